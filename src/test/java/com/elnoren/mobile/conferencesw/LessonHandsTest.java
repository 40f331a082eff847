/*
 * Runs raise-hand traffic over the lesson's group channel: the first three tests from a student's
 * screen, the last from the teacher's. hand, answer and answerAll build the raiseHands,
 * raiseOperatorHands and operateAllRaiseHandResult payloads. In these tests action 1 raises a hand
 * and 2 lowers it, while result 1 agrees and 2 rejects. mutedLesson has the server mute everyone
 * and forbid self-unmute before the screen opens, so a student can speak only when the teacher
 * agrees. Results come from the manager's raised-hands list and flags, from toasts and dialogs,
 * and from the teacher member's hears set.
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
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.lesson.member.CourseOnlineConfig;

/** Raising a hand, and the teacher's answer to one hand or to all. */
@RunWith(RobolectricTestRunner.class)
public class LessonHandsTest {
    /**
     * The toast text the screen shows when a hand is rejected, compared exactly.
     */
    private static final String REJECTED = "教师拒绝了你的举手发言请求";
    private LessonHarness lesson;

    @Before
    public void setUp() throws Exception {
        lesson = new LessonHarness();
    }

    @After
    public void tearDown() {
        lesson.close();
    }

    /**
     * raiseHandsTime is fixed at 1000, so the payload matches what sendHandupMessage(true, true,
     * 1000) sends for 20002.
     */
    private static String hand(int action, String puid, String name) {
        return "{\"raiseHands\":{\"action\":" + action + ",\"handPuid\":\"" + puid + "\",\"handName\":\"" + name
                + "\",\"raiseHandsTime\":1000}}";
    }

    /**
     * Always about 20002's hand with 20001 as operator, named as the harness's contacts name them.
     */
    private static String answer(int result) {
        return "{\"raiseOperatorHands\":{\"result\":" + result + ",\"handPuid\":\"20002\",\"handName\":\"Zhang Min\","
                + "\"operator\":\"20001\",\"operatorName\":\"Li Wei\"}}";
    }

    private static String answerAll(int result) {
        return "{\"operateAllRaiseHandResult\":{\"operator\":\"20001\",\"operatorName\":\"Li Wei\",\"result\":" + result + "}}";
    }

    /**
     * The puids of the raised hands, in the manager's list order.
     */
    private List<String> hands() {
        List<String> puids = new ArrayList<>();
        for (RaiseHandsPerson person : lesson.manager().getRaisedHandsList()) {
            puids.add(person.getHandPuid());
        }
        return puids;
    }

    /** The student 20002 opens the lesson while everyone is muted, with the teacher in the group channel. */
    private LessonHarness.Member mutedLesson() throws Exception {
        lesson.server.meeting(UUID).settings.put("isMuteAll", 1);
        lesson.server.meeting(UUID).settings.put("isAllowUnmuteSelf", 0);
        LessonHarness.Member teacher = lesson.member(TEACHER).joinGroup();
        lesson.open("20002", AGORA);
        // Waits until the settings fetched from the server have reached CourseOnlineConfig, before
        // any hand is raised.
        assertTrue(lesson.until(() -> CourseOnlineConfig.isAllowUnmuteSelf == 0));
        return teacher;
    }

    @Test
    public void aStudentRaisesAHandTheTeacherAgreesAndTheStudentSpeaks() throws Exception {
        LessonHarness.Member teacher = mutedLesson();

        lesson.manager().sendHandupMessage(true, true, 1000);
        lesson.idle();
        assertTrue(teacher.got("channel " + hand(1, "20002", "Zhang Min")));
        assertEquals(lesson.app.getString(R.string.lesson_state_hands), lesson.text(R.id.tv_lesson_state));
        assertTrue(lesson.manager().handRaised);

        // Agreement shows a confirm dialog; pressing OK unmutes the student, which sends
        // mediaOperate audio op 1 and makes 20002 audible to the teacher's engine.
        teacher.sendGroup(answer(1));
        assertEquals(lesson.app.getString(R.string.course_online_voice_allow_by_teacher), lesson.dialog());
        lesson.press(R.id.btn_dialog_positive);
        assertTrue(teacher.got("channel {\"mediaOperate\":{\"op\":1,\"type\":\"audio\"}}"));
        assertTrue(teacher.hears.contains(20002));
        assertFalse(lesson.manager().handRaised);
        assertTrue(hands().isEmpty());
    }

    @Test
    public void aRejectedHandIsLoweredWithATipOneByOneOrAll() throws Exception {
        LessonHarness.Member teacher = mutedLesson();

        lesson.manager().sendHandupMessage(true, true, 1000);
        lesson.idle();
        teacher.sendGroup(answer(2));
        assertEquals(REJECTED, ShadowToast.getTextOfLatestToast());
        // A rejection lowers the hand and leaves the audio off.
        assertFalse(lesson.manager().handRaised || lesson.manager().audioEnabled);
        assertTrue(hands().isEmpty());

        // Reset so the second toast check cannot pass on the first toast.
        ShadowToast.reset();
        lesson.manager().sendHandupMessage(true, true, 2000);
        lesson.idle();
        teacher.sendGroup(answerAll(2));
        assertEquals(REJECTED, ShadowToast.getTextOfLatestToast());
        assertFalse(lesson.manager().handRaised || lesson.manager().audioEnabled);

        // With no hand up, a later answer to all is no answer to this student.
        teacher.sendGroup(answerAll(1));
        assertNull(lesson.dialog());
        // Unmuting oneself still gets the limited-voice toast, and the teacher still cannot hear
        // 20002.
        lesson.manager().muteLocalAudio(false, false);
        assertEquals(lesson.app.getString(R.string.course_online_teacher_limited_voice), ShadowToast.getTextOfLatestToast());
        assertFalse(teacher.hears.contains(20002));
    }

    @Test
    public void lettingEveryoneSpeakAgainPutsTheHandsDown() throws Exception {
        LessonHarness.Member teacher = mutedLesson();
        lesson.manager().sendHandupMessage(true, true, 1000);
        lesson.idle();
        assertEquals(Arrays.asList("20002"), hands());

        // Mute-all is lifted on the server, then setMeet is sent; the screen must react by
        // clearing the hands and handRaised.
        lesson.server.meeting(UUID).settings.put("isMuteAll", 0);
        teacher.send("{\"setMeet\":\"setMeet\"}");
        assertTrue(lesson.until(() -> hands().isEmpty()));
        assertFalse(lesson.manager().handRaised);
    }

    @Test
    public void theTeacherAnswersOneHandThenAllAndResetsThem() throws Exception {
        LessonHarness.Member zhang = lesson.member("20002").joinGroup();
        LessonHarness.Member wang = lesson.member("20003").joinGroup();
        LessonHarness.Member chen = lesson.member("20004").joinGroup();
        lesson.open(TEACHER, AGORA);

        zhang.sendGroup(hand(1, "20002", "Zhang Min"));
        wang.sendGroup(hand(1, "20003", "Wang Fang"));
        chen.sendGroup(hand(1, "20004", "Chen Jie"));
        // 20004 raises a hand and then lowers it, so only 20002 and 20003 remain, in the order
        // they arrived.
        chen.sendGroup(hand(2, "20004", "Chen Jie"));
        assertEquals(Arrays.asList("20002", "20003"), hands());

        // Agreeing to one hand goes out on the group channel, so both students receive it, and
        // only that hand leaves the list.
        lesson.manager().sendHandupOperateMessage("20002", "Zhang Min", 1);
        lesson.idle();
        assertTrue(zhang.got("channel " + answer(1)) && wang.got("channel " + answer(1)));
        assertEquals(Arrays.asList("20003"), hands());

        // Rejecting all hands sends the result to the channel and empties the list.
        lesson.manager().handleAllRaiseHands(2);
        lesson.idle();
        assertTrue(wang.got("channel " + answerAll(2)));
        assertTrue(hands().isEmpty());

        // The reset goes to the server, which records one call carrying classId 301 from
        // meeting()'s meetClass.
        lesson.manager().resetRaisedHands();
        assertTrue(lesson.until(() -> lesson.server.meeting(UUID).handResets.size() == 1));
        assertEquals("301", lesson.server.meeting(UUID).handResets.get(0).get("classId"));
    }
}
