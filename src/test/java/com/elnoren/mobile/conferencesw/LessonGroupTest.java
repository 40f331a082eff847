/*
 * Messages that members post on two kinds of channel drive the group discussion. One is the
 * lesson's group channel (the lesson channel plus "group"); the other is GROUP_1, the group's own
 * channel. Whether the screen's user is in a channel is read from the onMemberJoined and
 * onMemberLeft entries that the harness's members log. grouped opens the screen with a meeting
 * that already carries groupInfo for activity 501. discuss and help build the groupDiscuss and
 * forOperateHelp payloads whose action and type the tests vary. The manager's help list, groups
 * LiveData and meeting bean are read directly for the state these messages leave.
 */
package com.elnoren.mobile.conferencesw;

import static com.elnoren.mobile.conferencesw.LessonHarness.TEACHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.MeetGroupInfo;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtm.RtmChannel;

/** Group discussion: into the group's channel and back, help asked and answered, the groups' counts. */
@RunWith(RobolectricTestRunner.class)
public class LessonGroupTest {
    /**
     * The harness's UUID plus "-g1"; mate joins it so the screen's arrival in group 1 and its
     * departure show up in mate's log.
     */
    private static final String GROUP_1 = "lesson-1001-g1";
    private LessonHarness lesson;

    @Before
    public void setUp() throws Exception {
        lesson = new LessonHarness();
    }

    @After
    public void tearDown() {
        lesson.close();
    }

    /** The screen's intent for puid in a lesson that runs data.json's group activity 501. */
    private Intent grouped(String puid) {
        MeetingBean meeting = LessonHarness.meeting(LessonHarness.AGORA);
        meeting.groupInfo = new MeetGroupInfo(501, "Waves", 0, 0);
        return lesson.intent(puid, meeting);
    }

    /**
     * As the tests use it, action 1 starts and 0 ends a discussion; grouptype goes as a string,
     * and type "2" only changes the state text.
     */
    private static String discuss(int action, String groupType) {
        return "{\"groupDiscuss\":{\"action\":" + action + ",\"activityId\":501,\"activityTitle\":\"Waves\",\"grouptype\":\""
                + groupType + "\"}}";
    }

    /**
     * As used here, action "2" is the teacher declining (the busy toast) and "1" is accepting;
     * unlike in discuss, activityId is a string.
     */
    private static String help(String action, String puid) {
        return "{\"forOperateHelp\":{\"action\":\"" + action + "\",\"activityId\":\"501\",\"groupId\":\"1\",\"helpPuid\":\""
                + puid + "\"}}";
    }

    @Test
    public void aStudentJoinsItsGroupAsksForHelpAndComesBack() throws Exception {
        LessonHarness.Member teacher = lesson.member(TEACHER);
        // The teacher listens on the group channel, where discussions start and help requests
        // travel.
        RtmChannel groups = teacher.join(lesson.channel + "group");
        LessonHarness.Member mate = lesson.signIn("20003");
        mate.join(GROUP_1);
        lesson.open("20002", LessonHarness.AGORA);

        teacher.send(groups, discuss(1, "0"));
        // Starting the discussion makes the screen fetch /meet/groups for activity 501, then move
        // into GROUP_1 and leave the lesson channel, which the teacher sees as onMemberLeft.
        assertTrue(lesson.until(() -> "The group discussion begins; you are joining your group's channel".equals(lesson.dialog())));
        assertEquals("501", lesson.server.received("/meet/groups").get(0).get("activityId"));
        lesson.idleFor(3000);
        assertTrue(lesson.until(() -> mate.got("onMemberJoined")));
        assertTrue(teacher.got("onMemberLeft"));

        // Asking for help posts forHelp with the activity and group ids, and keeps one entry in
        // the help list until an answer comes.
        lesson.manager().addHelpForGroup();
        lesson.idle();
        assertTrue(teacher.got("channel {\"forHelp\":{\"activityId\":\"501\",\"groupId\":\"1\"}}"));
        assertEquals(1, lesson.manager().getHelpMsgList().size());
        // A decline for 20002 shows the busy toast and empties the help list.
        teacher.send(groups, help("2", "20002"));
        assertEquals("The teacher is busy and cannot help now", lesson.toast());
        assertTrue(lesson.manager().getHelpMsgList().isEmpty());

        // Cleared so that onMemberJoined can only come from the screen's return to the lesson
        // channel.
        teacher.received.clear();
        teacher.send(groups, discuss(0, "0"));
        assertTrue(lesson.until(() -> mate.got("onMemberLeft") && teacher.got("onMemberJoined")));
        // Ending the discussion also drops the meeting's groupInfo.
        assertNull(lesson.manager().getMeetingBean().groupInfo);
    }

    @Test
    public void theTeacherSeesWhoIsInEachGroupAndAnswersTheirHelp() throws Exception {
        LessonHarness.Member student = lesson.signIn("20002");
        RtmChannel groups = student.join(lesson.channel + "group");
        student.join(GROUP_1);
        lesson.open(grouped(TEACHER));

        // Server: 2 members in group 1, 1 in group 2; online in the groups' channels: 1 and 0.
        assertTrue(lesson.until(() -> stuNums().equals(java.util.Arrays.asList(1, 0))));
        // The student's help request changes the state text and adds an entry whose puid is the
        // sender's.
        student.send(groups, "{\"forHelp\":{\"activityId\":\"501\",\"groupId\":\"1\"}}");
        assertEquals("Help requests changed", lesson.text(R.id.tv_lesson_state));
        HelpMessage asked = lesson.manager().getHelpMsgList().get(0);
        assertEquals("20002", asked.getPuid());

        // Answering with 1 must reach the student as the same help payload that help("1", "20002")
        // builds.
        lesson.manager().dispatchHelpMessage(1, asked);
        lesson.idle();
        assertTrue(student.got("channel " + help("1", "20002")));
    }

    /**
     * Collects each group's online count from the manager's LiveData, in group order; the list
     * stays empty until a value is posted, and until keeps polling through that.
     */
    private List<Integer> stuNums() {
        List<Integer> counts = new ArrayList<>();
        if (lesson.manager().getLessonGroupLiveData().getValue() != null) {
            for (LessonGroup group : lesson.manager().getLessonGroupLiveData().getValue().getGroups()) {
                counts.add(group.getStuNum());
            }
        }
        return counts;
    }

    @Test
    public void movedByTheTeacherItJoinsTheGroupOnceAndLeavesWithTheGroupsCleared() throws Exception {
        LessonHarness.Member teacher = lesson.member(TEACHER);
        LessonHarness.Member mate = lesson.signIn("20003");
        mate.join(GROUP_1);
        lesson.open(grouped("20002"));
        // A peer move into group 1 of activity 501.
        String move = "{\"groupManagerDiscussToPeer\":{\"action\":1,\"groupId\":\"1\",\"activityTitle\":\"Waves\",\"activityId\":501}}";

        teacher.sendPeer("20002", move);
        assertTrue(lesson.until(() -> "You have been moved to the group Group 1".equals(lesson.dialog())));
        lesson.press(R.id.btn_dialog_positive);
        // Confirming the move dialog takes the screen into GROUP_1, which mate sees as
        // onMemberJoined.
        assertTrue(lesson.until(() -> mate.got("onMemberJoined")));

        // Moved again to the group it is in: no new join.
        mate.received.clear();
        // Repeating the move still shows a dialog, but mate's log must stay empty for three
        // seconds and for all of until's run, so no second join happens.
        teacher.sendPeer("20002", move);
        assertTrue(lesson.until(() -> lesson.dialog() != null));
        lesson.idleFor(3000);
        assertFalse(lesson.until(() -> !mate.received.isEmpty()));

        teacher.received.clear();
        // Clearing the groups takes the screen out of GROUP_1 and back into the lesson channel.
        lesson.manager().clearLessonGroup();
        assertTrue(lesson.until(() -> mate.got("onMemberLeft") && teacher.got("onMemberJoined")));
    }

    @Test
    public void outsideAnyGroupNothingMovesAndNoHelpIsAsked() throws Exception {
        LessonHarness.Member student = lesson.member("20002");
        RtmChannel groups = student.join(lesson.channel + "group");
        lesson.open(TEACHER, LessonHarness.AGORA);

        // Type 2 activities only tell the screen; types 0 and 1 move those who have a group.
        student.send(groups, discuss(1, "2"));
        assertTrue(lesson.until(() -> "The group changed".equals(lesson.text(R.id.tv_lesson_state))));
        assertNull(lesson.dialog());
        // A type 0 start on the teacher's screen, which has no group, shows a dialog but joins
        // nothing.
        student.send(groups, discuss(1, "0"));
        assertTrue(lesson.until(() -> lesson.dialog() != null));
        student.received.clear();
        lesson.idleFor(3000);
        // Without a group, asking for help sends nothing, so the student's log stays empty for
        // until's whole run.
        lesson.manager().addHelpForGroup();
        assertFalse(lesson.until(() -> !student.received.isEmpty()));
    }
}
