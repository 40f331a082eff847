/*
 * Covers the window that floats over other apps once the lesson screen is stopped; toBackground
 * produces it by pausing and stopping the activity and then reads the manager's floatView. The
 * first test follows a student's screen share from its periodic reports on the server to its end,
 * when clicking the float reopens the screen. The second test checks that a drag moves the window
 * and that the new place survives a trip to the foreground and back. The third shows that a
 * removal notice closes both the window and the lesson. Evidence comes from the server's
 * shareReports, UserStatusManager's active user and the teacher member's received log.
 */
package com.elnoren.mobile.conferencesw;

import static com.elnoren.mobile.conferencesw.LessonHarness.TEACHER;
import static com.elnoren.mobile.conferencesw.LessonHarness.UUID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.FloatOnlineCourseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.lesson.member.UserStatusManager;

@RunWith(RobolectricTestRunner.class)
public class LessonFloatTest {
    private LessonHarness lesson;

    @Before
    public void setUp() throws Exception {
        lesson = new LessonHarness();
    }

    @After
    public void tearDown() {
        lesson.close();
    }

    /** The app goes to the background: the lesson floats over other apps. */
    private FloatOnlineCourseView toBackground() {
        // Pause then stop is the order Android uses when the app leaves the screen; idle lets the
        // manager attach its float view before it is returned.
        lesson.controller.pause().stop();
        lesson.idle();
        return lesson.manager().floatView;
    }

    /**
     * Builds one event with down time and event time both at the current uptime and hands it
     * straight to onTouchEvent, bypassing window dispatch.
     */
    private static void touch(FloatOnlineCourseView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void theFloatWindowEndsMyShareAndReopensTheLesson() throws Exception {
        LessonHarness.Member teacher = lesson.member(TEACHER);
        lesson.open("20002", LessonHarness.AGORA);
        lesson.manager().attachActivity(lesson.screen);
        List<Map<String, String>> reports = lesson.server.meeting(UUID).shareReports;
        // Sharing starts only once an active user is set; five seconds of clock then bring a
        // second report.
        assertTrue(lesson.until(() -> UserStatusManager.getInstance().getActiveUser() != null));
        lesson.idleFor(5000);
        assertTrue(lesson.until(() -> reports.size() == 2));
        // The second report is the student's share under uid 1000020002, with isEnd 0 while it
        // runs.
        assertEquals("1000020002", reports.get(1).get("shareUid"));
        assertEquals("0", reports.get(1).get("isEnd"));

        FloatOnlineCourseView floatView = toBackground();
        assertTrue(floatView.isAttachedToWindow());
        // Cleared so that the video entry checked below can only come from the click.
        teacher.received.clear();
        floatView.performClick();
        lesson.idle();

        Intent intent = shadowOf(lesson.app).getNextStartedActivity();
        assertEquals(LesssonOnlineActivitySw.class.getName(), intent.getComponent().getClassName());
        assertFalse(floatView.isAttachedToWindow());
        assertNull(UserStatusManager.getInstance().getActiveUser());
        // The teacher's engine reports that uid's video in state 0, which also drops it from the
        // member's sees set.
        assertTrue(teacher.got("video 1000020002 0"));
        lesson.idleFor(10000);
        // Ten more seconds must bring no third report: until gives up after its steps and the
        // count stays at 2.
        lesson.until(() -> reports.size() > 2);
        assertEquals(2, reports.size());
    }

    @Test
    public void theWindowComesBackWhereItWasDragged() {
        lesson.open(TEACHER, LessonHarness.AGORA);
        FloatOnlineCourseView floatView = toBackground();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
        int x = params.x;
        int y = params.y;
        // Dragging from (300,300) to (200,100) gives dx = -100 and dy = -200, which the last two
        // assertions expect added to the window's x and y.
        touch(floatView, MotionEvent.ACTION_DOWN, 300, 300);
        touch(floatView, MotionEvent.ACTION_MOVE, 200, 100);
        touch(floatView, MotionEvent.ACTION_UP, 200, 100);
        // Restart and resume bring the screen to the foreground, which removes the float;
        // toBackground then shows it again so its position can be read.
        lesson.controller.restart().resume();
        lesson.idle();
        assertFalse(floatView.isAttachedToWindow());

        params = (WindowManager.LayoutParams) toBackground().getLayoutParams();
        assertEquals(x - 100, params.x);
        assertEquals(y - 200, params.y);
    }

    @Test
    public void removedWhileFloatingTheWindowAndTheLessonClose() throws Exception {
        LessonHarness.Member teacher = lesson.member(TEACHER);
        lesson.open("20002", LessonHarness.AGORA);
        FloatOnlineCourseView floatView = toBackground();

        // A peer kickMember message aimed at 20002, whose tip is the text the dialog must show.
        teacher.sendPeer("20002", "{\"kickMember\":{\"kickType\":1,\"memberPuid\":20002,\"tipType\":2,"
                + "\"tip\":\"You were removed\"}}");
        assertEquals("You were removed", lesson.dialog());
        // Confirming the dialog is what closes both the float and the lesson.
        lesson.press(R.id.btn_dialog_positive);

        assertFalse(floatView.isAttachedToWindow());
        assertTrue(lesson.screen.isFinishing());
        assertFalse(LessonOnlineManager.isLiveActive());
    }
}
