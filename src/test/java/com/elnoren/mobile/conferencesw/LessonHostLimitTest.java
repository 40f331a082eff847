package com.elnoren.mobile.conferencesw;

import static com.elnoren.mobile.conferencesw.LessonHarness.TEACHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.conferencesw.bean.MeetingBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.lesson.member.UserStatusManager;

/** The meeting's broadcaster limit: no microphone or camera is turned on while that many members broadcast. */
@RunWith(RobolectricTestRunner.class)
public class LessonHostLimitTest {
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
    public void aFullBroadcasterLimitKeepsTheMicrophoneAndCameraOffUntilASlotFrees() throws Exception {
        LessonHarness.Member teacher = lesson.member(TEACHER);
        LessonHarness.Member wang = lesson.member("20003");
        MeetingBean meeting = LessonHarness.meeting(LessonHarness.AGORA);
        meeting.hosterLimit = 2;
        lesson.open(lesson.intent("20002", meeting));
        assertTrue(lesson.until(() -> UserStatusManager.getInstance().getUserStatuses().size() == 3));
        teacher.received.clear();

        lesson.manager().muteLocalAudio(false, false);
        assertEquals("Too many members have their camera or microphone on; the microphone cannot be turned on now", lesson.toast());
        lesson.manager().setLocalVideoMuted(false);
        assertEquals("Too many members have their camera or microphone on; the camera cannot be turned on now", lesson.toast());
        lesson.idle();
        assertTrue(UserStatusManager.getInstance().getSelfStatus().containStatus(1)
                && UserStatusManager.getInstance().getSelfStatus().containStatus(2));
        assertFalse(teacher.received.stream().anyMatch(m -> m.contains("mediaOperate")));

        wang.leave();
        assertTrue(lesson.until(() -> UserStatusManager.getInstance().getUserStatuses().size() == 2));
        lesson.manager().muteLocalAudio(false, false);
        lesson.idle();
        assertTrue(teacher.got("channel {\"mediaOperate\":{\"op\":1,\"type\":\"audio\"}}"));
    }
}
