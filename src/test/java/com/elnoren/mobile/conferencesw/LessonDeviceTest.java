/*
 * Robolectric tests of how an online lesson reacts to phone calls and to going into the
 * background. Each test opens the lesson through LessonHarness as member 20002, with the camera
 * and microphone set as given. It then drives the telephony shadow or the activity controller.
 * Finally it checks what the teacher's member received and the local status in UserStatusManager.
 * The harness is built fresh for each test and closed after it, and each action is followed by
 * lesson.idle so queued work runs before the asserts.
 */
package com.elnoren.mobile.conferencesw;

import static com.elnoren.mobile.conferencesw.LessonHarness.TEACHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.elnoren.mobile.common.service.CommonNotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.stream.Collectors;

import app.lesson.member.UserStatusManager;

@RunWith(RobolectricTestRunner.class)
public class LessonDeviceTest {
    /**
     * Templates for the channel messages the teacher should get: a call status for 20002 and an
     * audio operation, each with its op filled in by String.format.
     */
    private static final String CALL = "channel {\"userCallStatus\":{\"op\":%d,\"memberPuid\":\"20002\"}}";
    private static final String MIC = "channel {\"mediaOperate\":{\"op\":%d,\"type\":\"audio\"}}";
    private LessonHarness lesson;
    private LessonHarness.Member teacher;

    @Before
    public void setUp() throws Exception {
        lesson = new LessonHarness();
        teacher = lesson.member(TEACHER);
    }

    @After
    public void tearDown() {
        lesson.close();
    }

    /** Zhang Min joins with her camera and microphone as given (1 on). */
    private void join(int camera, int mic) {
        // The teacher's messages from joining are cleared, so each test sees only what its own
        // actions produce.
        lesson.open(lesson.intent("20002", LessonHarness.meeting(LessonHarness.AGORA))
                .putExtra(LesssonOnlineActivitySw.EXTRA_CAMERA, camera).putExtra(LesssonOnlineActivitySw.EXTRA_MIC, mic));
        teacher.received.clear();
    }

    private void call(int state) {
        // Setting the shadow's call state notifies the phone-state listeners; lesson.idle then
        // runs the work this queued.
        shadowOf((TelephonyManager) lesson.app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        lesson.idle();
    }

    private static boolean micOff() {
        // This class reads status 2 in the user's own status set as the microphone being off.
        return UserStatusManager.getInstance().getSelfStatus().containStatus(2);
    }

    @Test
    public void aPhoneCallMutesTheMicAndTellsTheOthersThenRestoresIt() {
        join(0, 1);
        call(TelephonyManager.CALL_STATE_RINGING);
        // Ringing alone must send the call-started message and then the mute, in that order, and
        // nothing else.
        assertEquals(Arrays.asList(String.format(CALL, 1), String.format(MIC, 0)), teacher.received);
        assertTrue(micOff());

        teacher.received.clear();
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        call(TelephonyManager.CALL_STATE_IDLE);
        // Offhook repeats call op 1. Going idle then sends mic 1 before call op 0, so the
        // microphone is restored before the call's end is announced. Only messages starting with
        // "channel" are compared.
        assertEquals(Arrays.asList(String.format(CALL, 1), String.format(MIC, 1), String.format(CALL, 0)),
                teacher.received.stream().filter(m -> m.startsWith("channel")).collect(Collectors.toList()));
        assertFalse(micOff());
    }

    @Test
    public void aMicThatWasOffStaysOffAfterTheCall() {
        join(0, 0);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        call(TelephonyManager.CALL_STATE_IDLE);

        // The microphone was off before the call, so it is not turned on afterward, but the end of
        // the call is still sent.
        assertFalse(teacher.got(String.format(MIC, 1)));
        assertTrue(teacher.got(String.format(CALL, 0)));
        assertTrue(micOff());
    }

    @Test
    public void inTheBackgroundTheCameraPausesUnderAnOngoingNotification() throws Exception {
        join(1, 0);
        // pause then stop moves the activity into the background.
        lesson.controller.pause().stop();
        lesson.idle();

        // Going into the background must start a service with the notification text and a tap
        // intent back to the lesson activity, and report the camera as video 20002 0.
        Intent service = shadowOf(lesson.app).getNextStartedService();
        assertEquals("The online lesson goes on. Tap to return.", service.getStringExtra("content"));
        PendingIntent back = service.getParcelableExtra("contentIntent");
        assertEquals(LesssonOnlineActivitySw.class.getName(),
                shadowOf(back).getSavedIntent().getComponent().getClassName());
        assertTrue(teacher.got("video 20002 0"));
        // The service is run by hand, because Robolectric records a started service without
        // creating it.
        Robolectric.buildService(CommonNotificationService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) lesson.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        teacher.received.clear();
        // Returning to the foreground must send only video 20002 2 and remove the notification.
        lesson.controller.restart().resume();
        lesson.idle();
        assertEquals(Arrays.asList("video 20002 2"), teacher.received);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aCameraThatWasOffStaysOffAfterTheBackground() {
        join(0, 0);
        lesson.controller.pause().stop();
        lesson.idle();
        lesson.controller.restart().resume();
        lesson.idle();

        // A camera that was off before going into the background is not reported back on, and
        // status 1 stays set in the user's own status.
        assertFalse(teacher.got("video 20002 2"));
        assertTrue(UserStatusManager.getInstance().getSelfStatus().containStatus(1));
    }
}
