/*
 * Covers a member's own microphone and camera. It checks the status markers on the member's own
 * row, the mediaOperate messages and media the other members receive, the server locks that hold
 * back students but not the teacher, and the broadcaster limit. The markers come from the code's
 * usage: 2 marks the microphone off and 1 marks the camera off. lockAll writes the locks into the
 * fake server's settings before the screen opens, so the join fetches them.
 */
package com.elnoren.mobile.conferencesw;

import static com.elnoren.mobile.conferencesw.LessonHarness.AGORA;
import static com.elnoren.mobile.conferencesw.LessonHarness.TEACHER;
import static com.elnoren.mobile.conferencesw.LessonHarness.UUID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.lesson.member.CourseOnlineConfig;
import app.lesson.member.UserStatusManager;

/** Own microphone and camera: what the others get, the teacher's locks and the broadcaster limit. */
@RunWith(RobolectricTestRunner.class)
public class LessonMediaTest {
    /**
     * The channel messages a member sends when it turns its microphone or camera on, using op 1.
     */
    private static final String AUDIO_ON = "channel {\"mediaOperate\":{\"op\":1,\"type\":\"audio\"}}";
    private static final String VIDEO_ON = "channel {\"mediaOperate\":{\"op\":1,\"type\":\"video\"}}";
    private LessonHarness lesson;

    @Before
    public void setUp() throws Exception {
        lesson = new LessonHarness();
    }

    @After
    public void tearDown() {
        lesson.close();
    }

    private UserStatusData self() {
        return UserStatusManager.getInstance().getSelfStatus();
    }

    /** The server's settings: every member muted and without camera, none may turn them on. */
    private void lockAll() {
        Map<String, Integer> settings = lesson.server.meeting(UUID).settings;
        settings.put("isMuteAll", 1);
        settings.put("isAllowUnmuteSelf", 0);
        settings.put("isCloseVideoAll", 1);
        settings.put("isAllowVideoSelf", 0);
    }

    @Test
    public void overTheSecondEngineTheOwnRowFollowsTheOwnMicAndCamera() {
        lesson.engineMember(TEACHER);
        lesson.open("20002", LessonHarness.SECOND_ENGINE);

        lesson.manager().muteLocalAudio(true, false);
        lesson.manager().setLocalVideoMuted(true);
        lesson.idle();
        // Over the second engine, muting through the manager sets both markers on the member's own
        // row, and unmuting clears them.
        assertTrue(self().containStatus(1) && self().containStatus(2));
        lesson.manager().muteLocalAudio(false, false);
        lesson.manager().setLocalVideoMuted(false);
        lesson.idle();
        assertFalse(self().containStatus(1) || self().containStatus(2));
    }

    @Test
    public void aMemberTurnsMicAndCameraOnAndOffAndTheOthersFollow() throws Exception {
        LessonHarness.Member teacher = lesson.member(TEACHER);
        lesson.open("20002", AGORA);
        // Without the mic or camera extras, a student joins with both markers set.
        assertTrue(self().containStatus(1) && self().containStatus(2));

        lesson.manager().muteLocalAudio(false, false);
        // Turning the camera on goes through a confirmation dialog, and only the positive button
        // opens it.
        lesson.manager().promptOpenVideo(lesson.screen);
        assertEquals("Turn on your camera?", lesson.dialog());
        lesson.press(R.id.btn_dialog_positive);
        lesson.idle();

        assertFalse(self().containStatus(1) || self().containStatus(2));
        assertTrue(teacher.got(AUDIO_ON) && teacher.got(VIDEO_ON));
        assertTrue(teacher.hears.contains(20002) && teacher.sees.contains(20002));

        lesson.manager().muteLocalAudio(true, false);
        lesson.manager().setLocalVideoMuted(true);
        lesson.idle();
        assertTrue(teacher.got("channel {\"mediaOperate\":{\"op\":0,\"type\":\"audio\"}}"));
        assertTrue(self().containStatus(1) && self().containStatus(2));
        // Turning off sends op 0 and removes the student from what the teacher hears and sees.
        assertFalse(teacher.hears.contains(20002) || teacher.sees.contains(20002));
    }

    @Test
    public void theTeachersLocksKeepAStudentsMicAndCameraOff() throws Exception {
        lockAll();
        LessonHarness.Member teacher = lesson.member(TEACHER);
        lesson.open("20002", AGORA);
        // The locks arrive with the settings after the join, so the test waits for them before it
        // tries to open anything.
        assertTrue(lesson.until(() -> CourseOnlineConfig.isAllowVideoSelf == 0));

        lesson.manager().muteLocalAudio(false, false);
        assertEquals(lesson.app.getString(R.string.course_online_teacher_limited_voice), ShadowToast.getTextOfLatestToast());
        lesson.manager().muteLocalVideo(false, false);
        assertEquals(lesson.app.getString(R.string.course_online_teacher_lock_all_video), ShadowToast.getTextOfLatestToast());
        // The toast is reset, so the next assertion sees promptOpenVideo's own toast, and no
        // dialog is shown at all.
        ShadowToast.reset();
        lesson.manager().promptOpenVideo(lesson.screen);
        assertNull(lesson.dialog());
        assertEquals(lesson.app.getString(R.string.course_online_teacher_lock_all_video), ShadowToast.getTextOfLatestToast());

        lesson.idle();
        assertTrue(self().containStatus(1) && self().containStatus(2));
        // No message or audio leaves a locked student.
        assertFalse(teacher.got(AUDIO_ON) || teacher.got(VIDEO_ON) || teacher.hears.contains(20002));
    }

    @Test
    public void theLocksDoNotHoldTheTeacher() throws Exception {
        lockAll();
        LessonHarness.Member student = lesson.member("20002");
        lesson.open(TEACHER, AGORA);
        assertTrue(lesson.until(() -> CourseOnlineConfig.isAllowVideoSelf == 0));

        lesson.manager().muteLocalAudio(false, false);
        lesson.manager().muteLocalVideo(false, false);
        lesson.idle();
        // The same locks leave the teacher free to be heard and seen.
        assertTrue(student.hears.contains(20001) && student.sees.contains(20001));
    }

    @Test
    public void aFullBroadcasterLimitKeepsMicAndCameraOffUntilASlotFrees() throws Exception {
        LessonHarness.Member teacher = lesson.member(TEACHER);
        LessonHarness.Member wang = lesson.member("20003");
        MeetingBean meeting = LessonHarness.meeting(AGORA);
        // A limit of 2 with three members in the lesson leaves 20002 no broadcaster slot.
        meeting.hosterLimit = 2;
        lesson.open(lesson.intent("20002", meeting));
        assertTrue(lesson.until(() -> UserStatusManager.getInstance().getUserStatuses().size() == 3));
        // The join's own messages are cleared, so only the attempts below are checked for
        // mediaOperate.
        teacher.received.clear();

        lesson.manager().muteLocalAudio(false, false);
        assertEquals(lesson.app.getString(R.string.course_online_brocaster_limited_voice), ShadowToast.getTextOfLatestToast());
        lesson.manager().muteLocalVideo(false, false);
        assertEquals(lesson.app.getString(R.string.course_online_brocaster_limited_video), ShadowToast.getTextOfLatestToast());
        lesson.idle();
        assertTrue(self().containStatus(1) && self().containStatus(2));
        assertFalse(teacher.hears.contains(20002) || teacher.sees.contains(20002));
        assertFalse(teacher.received.stream().anyMatch(m -> m.contains("mediaOperate")));

        wang.leave();
        // Once Wang leaves, two statuses remain, and the next attempt to open the mic goes
        // through.
        assertTrue(lesson.until(() -> UserStatusManager.getInstance().getUserStatuses().size() == 2));
        lesson.manager().muteLocalAudio(false, false);
        lesson.idle();
        assertTrue(teacher.got(AUDIO_ON));
    }
}
