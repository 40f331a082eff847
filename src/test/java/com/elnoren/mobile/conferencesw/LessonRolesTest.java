/*
 * Checks roles and removal from both sides of a lesson: as teacher the screen calls the server and
 * then sends setTeacher or kickPeer messages to members, and as a student it reacts to those
 * messages. The server's roles map and the role labels in the member list are read back.
 * setTeacher builds the message a teacher sends, where op 1 makes an assistant and op 0 a student
 * again. A refusing server route shows that a refused call sends no message.
 */
package com.elnoren.mobile.conferencesw;

import static com.elnoren.mobile.conferencesw.LessonHarness.TEACHER;
import static com.elnoren.mobile.conferencesw.LessonHarness.UUID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Roles (assistant, student, teacher) set by the teacher and seen by everyone; members removed. */
@RunWith(RobolectricTestRunner.class)
public class LessonRolesTest {
    private LessonHarness lesson;

    @Before
    public void setUp() throws Exception {
        lesson = new LessonHarness();
    }

    @After
    public void tearDown() {
        lesson.close();
    }

    private static String setTeacher(int op, String puid) {
        // Builds the channel message with 20001 as operator, both for comparing with what members
        // receive and for sending as the teacher.
        return "{\"setTeacher\":{\"op\":" + op + ",\"memberPuid\":\"" + puid + "\",\"operator\":\"20001\"}}";
    }

    /** The role shown in the member list's row of that name ("" when none, null while the row is not shown). */
    private String role(String name) {
        // The row is found by the name's place in the list; indexOf gives -1 for a missing name
        // and getChildAt returns null for it, so null means no row.
        List<String> rows = lesson.rows();
        RecyclerView list = lesson.screen.findViewById(R.id.rv_lesson_members);
        View row = list.getChildAt(rows.indexOf(name));
        if (row == null) {
            return null;
        }
        TextView role = row.findViewById(R.id.tv_role);
        // A hidden role label counts as no role.
        return role.getVisibility() == View.VISIBLE ? role.getText().toString() : "";
    }

    private Integer serverRole(String puid) {
        return lesson.server.meeting(UUID).roles.get(puid);
    }

    @Test
    public void theTeacherMakesAStudentAssistantAndStudentAgainForEveryone() throws Exception {
        LessonHarness.Member zhang = lesson.member("20002");
        LessonHarness.Member wang = lesson.member("20003");
        lesson.open(TEACHER, LessonHarness.AGORA);
        assertTrue(lesson.until(() -> lesson.rows().contains("Zhang Min")));
        assertEquals("", role("Zhang Min"));

        lesson.manager().setAssistant("20002", true);
        // Op 1 goes with role 2 on the server, and a member other than the one promoted must see
        // the broadcast too.
        assertTrue(lesson.until(() -> serverRole("20002") == 2 && wang.got("channel " + setTeacher(1, "20002"))));
        assertTrue(zhang.got("channel " + setTeacher(1, "20002")));
        assertTrue(lesson.until(() -> "Assistant".equals(role("Zhang Min"))));

        lesson.manager().setAssistant("20002", false);
        // Op 0 goes with role 3 on the server.
        assertTrue(lesson.until(() -> serverRole("20002") == 3 && wang.got("channel " + setTeacher(0, "20002"))));
        assertTrue(lesson.until(() -> "".equals(role("Zhang Min"))));
    }

    @Test
    public void aStudentMadeAssistantMayRecordAndMadeStudentAgainMayNot() throws Exception {
        LessonHarness.Member teacher = lesson.member(TEACHER);
        lesson.open("20002", LessonHarness.AGORA);
        assertTrue(lesson.until(() -> lesson.rows().contains("Li Wei")));

        teacher.send(setTeacher(1, "20002"));
        // The promoted user's own row reads "Me,Assistant", and as an assistant it gets the record
        // prompt, which is then dismissed.
        assertTrue(lesson.until(() -> "Me,Assistant".equals(role("Zhang Min"))));
        assertEquals("Li Wei made you an assistant", lesson.toast());
        lesson.manager().promptStartRecord();
        assertEquals("Record this lesson?", lesson.dialog());
        lesson.press(R.id.btn_dialog_negative);

        teacher.send(setTeacher(0, "20002"));
        assertTrue(lesson.until(() -> "Me".equals(role("Zhang Min"))));
        lesson.manager().promptStartRecord();
        // Back as a student, the prompt shows no dialog.
        assertNull(lesson.dialog());
    }

    @Test
    public void theTeacherRemovesAMemberWhoCannotRejoin() throws Exception {
        LessonHarness.Member zhang = lesson.member("20002");
        lesson.open(TEACHER, LessonHarness.AGORA);
        assertTrue(lesson.until(() -> lesson.rows().contains("Zhang Min")));

        lesson.manager().showKickMemberDialog(20002);
        assertEquals("Remove Zhang Min from the lesson?", lesson.dialog());
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cb)).setChecked(true);
        lesson.press(R.id.btn_dialog_positive);
        // The removed member hears of it by a kickPeer peer message.
        assertTrue(lesson.until(() -> zhang.got("peer kickPeer")));
        assertEquals(Integer.valueOf(1), lesson.server.meeting(UUID).micModes.get("20002"));
    }

    @Test
    public void aRemovedStudentIsToldAndLeaves() throws Exception {
        LessonHarness.Member teacher = lesson.member(TEACHER);
        lesson.open("20002", LessonHarness.AGORA);

        teacher.sendPeer("20002", "kickPeer");
        assertEquals("You have been removed from the lesson", lesson.dialog());
        lesson.press(R.id.btn_dialog_positive);
        assertTrue(lesson.screen.isFinishing());
        // Leaving also ends the live state LessonOnlineManager reports.
        assertFalse(LessonOnlineManager.isLiveActive());
        assertTrue(teacher.got("onMemberLeft"));
    }

    @Test
    public void whatTheServerRefusesReachesNoMember() throws Exception {
        // Every mic mode call is refused with result 0.
        lesson.server.route("/meet/member/micMode", params -> "{\"result\":0,\"errorMsg\":\"refused\"}");
        LessonHarness.Member wang = lesson.member("20003");
        lesson.open(TEACHER, LessonHarness.AGORA);

        // 20003 is no assistant: the server keeps its role.
        lesson.manager().setAssistant("20003", false);
        lesson.manager().showKickMemberDialog(20003);
        lesson.press(R.id.btn_dialog_positive);
        // Both calls still reach the server once each; removing a member goes through the mic mode
        // call.
        assertTrue(lesson.until(() -> lesson.server.received("/meet/changeToStudent").size() == 1
                && lesson.server.received("/meet/member/micMode").size() == 1));
        // No refused call is followed by a message, so wang receives neither setTeacher nor
        // kickPeer.
        assertFalse(lesson.until(() -> wang.received.stream().anyMatch(m -> m.contains("setTeacher") || m.contains("kickPeer"))));
    }
}
