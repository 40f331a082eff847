package app.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import lib.study.util.activity.ActivityCallbacks;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {
    private final List<String> heard = new ArrayList<>();
    private final ActivityCallbacks callbacks = new ActivityCallbacks() {
        @Override
        public void onAppForeground(Activity activity) {
            heard.add("foreground");
        }

        @Override
        public void onAppBackground(Activity activity) {
            heard.add("background");
        }
    };

    @After
    public void tearDown() {
        ActivityStack.getInstance().unregisterCallbacks(callbacks);
    }

    @Test
    public void followsTheTopActivityAndTheAppGoingToAndFromTheBackground() {
        ActivityStack.getInstance().addCallback(callbacks);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), ActivityStack.getInstance().getTopActivity());
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        assertSame(second.get(), ActivityStack.getInstance().getCurrentActivity());

        second.pause().stop();
        second.restart().resume();
        second.pause().stop().destroy();
        assertSame(first.get(), ActivityStack.getInstance().getTopActivity());
        first.destroy();

        assertNull(ActivityStack.getInstance().getTopActivity());
        assertEquals("[foreground, background, foreground, background]", heard.toString());
    }

    @Test
    public void aConfigurationChangeIsNoTripToTheBackground() {
        ActivityStack.getInstance().addCallback(callbacks);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.recreate();

        assertSame(controller.get(), ActivityStack.getInstance().getTopActivity());
        assertEquals("[foreground]", heard.toString());
        controller.pause().stop().destroy();
    }
}
