package com.elnoren.mobile.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class CommonNotificationServiceTest {

    @Test
    public void showsTheOngoingNoticeUntilItIsCancelledAndStopsOnRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PendingIntent back = PendingIntent.getActivity(activity, 0, new Intent(activity, Activity.class),
                PendingIntent.FLAG_IMMUTABLE);

        CommonNotificationService.showNotification(activity, "Study", "In a lesson", null, back);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        ServiceController<CommonNotificationService> controller =
                Robolectric.buildService(CommonNotificationService.class, started).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        Notification notification = service.getLastForegroundNotification();
        assertEquals(CommonNotificationService.NOTIFICATION_ID, service.getLastForegroundNotificationId());
        assertEquals("Study", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("In a lesson", notification.extras.getString(Notification.EXTRA_TEXT));
        assertSame(back, notification.contentIntent);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        CommonNotificationService.cancelNotification(activity);
        assertTrue(service.isForegroundStopped());

        CommonNotificationService.stopService(activity);
        assertEquals(CommonNotificationService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        CommonNotificationService.cancelNotification(activity);
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }
}
