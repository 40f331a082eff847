/*
 * Drives the lesson screen through a real join and checks what each step leaves behind. Each test
 * opens the screen as the teacher over one of the two media engines, or reopens a running lesson,
 * or lets the join fail. Each test then reads the screen's views, the messages another member
 * received and the backend's records. A fresh harness per test holds the screen controller, the
 * fake server and the members, and tearDown closes it so that no lesson carries into the next
 * test.
 */
package com.elnoren.mobile.conferencesw;

import static com.elnoren.mobile.conferencesw.LessonHarness.TEACHER;
import static com.elnoren.mobile.conferencesw.LessonHarness.UUID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.TextureView;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.lesson.meeting.MeetingLauncher;

@RunWith(RobolectricTestRunner.class)
public class LessonJoinTest {
    private LessonHarness lesson;

    @Before
    public void setUp() throws Exception {
        lesson = new LessonHarness();
    }

    @After
    public void tearDown() {
        lesson.close();
    }

    @Test
    public void joinsOverAgoraWithItsVideoMembersTimerAndReports() throws Exception {
        // The student exists before the screen opens, so it is already in the channel when the
        // teacher's join announcement and device-status message go out.
        LessonHarness.Member student = lesson.member("20002");
        LesssonOnlineActivitySw screen = lesson.open(TEACHER, LessonHarness.AGORA);

        assertEquals("Physics: waves", lesson.text(R.id.tv_lesson_title));
        assertEquals("In the lesson", lesson.text(R.id.tv_lesson_state));
        assertEquals("2 online", lesson.text(R.id.tv_lesson_members));
        ViewGroup video = screen.findViewById(R.id.fl_local_video);
        // The local video frame wraps a container, and the rendering TextureView is that
        // container's first child.
        assertTrue(((ViewGroup) video.getChildAt(0)).getChildAt(0) instanceof TextureView);
        assertTrue(student.got("onMemberJoined"));
        assertTrue(student.got("peer {\"userDevStatus\":{\"videoStatus\":0,\"audioStatus\":0,"
                + "\"userCallStatus\":{\"op\":0,\"memberPuid\":\"20001\"}}}"));
        // Two seconds of idle time let the lesson timer tick, so it shows a value between 00:00
        // and 00:09.
        lesson.idleFor(2000);
        assertTrue(lesson.text(R.id.tv_lesson_time).matches("00:0\\d"));
        // The registration and the single time report arrive asynchronously, so until polls for
        // both instead of asserting right away.
        assertTrue(lesson.until(() -> lesson.server.meeting(UUID).registered.containsKey(TEACHER)
                && lesson.server.meeting(UUID).timeReports.size() == 1));
        assertEquals("1", lesson.server.meeting(UUID).timeReports.get(0).get("join"));
    }

    @Test
    public void joinsOverTheSecondEngine() {
        LessonHarness.Member student = lesson.engineMember("20002");
        lesson.open(TEACHER, LessonHarness.SECOND_ENGINE);

        // Over the second engine only fallbackRtcManager is built, and liveController stays null.
        assertNull(lesson.manager().liveController);
        assertNotNull(lesson.manager().fallbackRtcManager);
        assertEquals("2 online", lesson.text(R.id.tv_lesson_members));
        assertTrue(lesson.until(() -> lesson.rows().equals(Arrays.asList("Li Wei", "Zhang Min"))));
        assertTrue(student.got("onMemberJoined"));
        assertTrue(student.got("onRemoteAudio"));
        lesson.idleFor(1000);
        assertTrue(lesson.text(R.id.tv_lesson_time).matches("00:0\\d"));
        assertTrue(lesson.until(() -> lesson.server.meeting(UUID).timeReports.size() == 1));
    }

    @Test
    public void reopenedFromTheFloatWindowItReturnsToTheRunningLesson() {
        lesson.open(TEACHER, LessonHarness.AGORA);
        Object engine = lesson.manager().liveController;
        // The controller is closed while the lesson keeps running, and MeetingLauncher must then
        // start the same screen class again.
        lesson.controller.close();

        MeetingLauncher.open(lesson.app);
        Intent intent = shadowOf(lesson.app).getNextStartedActivity();
        assertEquals(LesssonOnlineActivitySw.class.getName(), intent.getComponent().getClassName());
        lesson.open(intent);

        // The reopened screen reuses the engine object that was already running instead of
        // creating a new one.
        assertSame(engine, lesson.manager().liveController);
        assertEquals("Back in the lesson", lesson.text(R.id.tv_lesson_state));
        assertEquals("Physics: waves", lesson.text(R.id.tv_lesson_title));
        assertTrue(lesson.until(() -> lesson.rows().equals(Arrays.asList("Li Wei"))));
        assertFalse(lesson.screen.isFinishing());
    }

    @Test
    public void aJoinThatFailsReports2000PlusTheCodeAndCloses() throws Exception {
        // The activity is only created here, not resumed, so the sign-in below can happen between
        // the screen's login and its channel join.
        lesson.controller = Robolectric.buildActivity(LesssonOnlineActivitySw.class,
                lesson.intent(TEACHER, LessonHarness.meeting(LessonHarness.AGORA))).create();
        lesson.screen = lesson.controller.get();
        // The same account signs in elsewhere after the screen's login, before it joins the channel (102).
        lesson.signIn(TEACHER);
        lesson.idle();

        // The shown code is 2000 plus the join's error 102, which gives 2102.
        assertEquals("The lesson could not be joined[2102]", lesson.dialog());
        lesson.press(R.id.btn_dialog_positive);
        assertTrue(lesson.screen.isFinishing());
    }
}
