package com.elnoren.mobile.chat.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lesson.floating.FloatWindowHelper;

@RunWith(RobolectricTestRunner.class)
public class FloatOnlineCourseViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    private int clicks;

    private void touch(FloatOnlineCourseView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aTapClicksADragMovesTheWindowAndCloseRemovesIt() {
        FloatOnlineCourseView view = new FloatOnlineCourseView(app);
        view.setOnClickListener(v -> clicks++);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.x = 100;
        params.y = 200;
        windowManager.addView(view, params);
        shadowOf(Looper.getMainLooper()).idle();

        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 11, 10);
        assertEquals(1, clicks);

        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 60, 90);
        touch(view, MotionEvent.ACTION_UP, 60, 90);
        assertEquals(1, clicks);
        assertEquals(150, params.x);
        assertEquals(280, params.y);

        assertTrue(view.isAttachedToWindow());
        FloatWindowHelper.close(null);
        assertFalse(view.isAttachedToWindow());
    }
}
