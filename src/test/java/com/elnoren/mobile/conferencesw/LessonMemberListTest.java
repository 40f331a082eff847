/*
 * Checks the lesson's member list. It checks the row order and the online count, the name search,
 * and opening a member's details. It also checks that live media updates reach the list's rows
 * only once, that the list's periodic refresh stops when the screen is destroyed, and that simple
 * mode keeps its rows through a search. The rows come from the harness's reading of the
 * RecyclerView, and members join as fake peers whose messages drive the updates.
 */
package com.elnoren.mobile.conferencesw;

import static com.elnoren.mobile.conferencesw.LessonHarness.TEACHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import app.contacts.ui.PersonInfoActivity;
import app.contacts.ui.PersonInfoIntents;
import app.lesson.member.LessonMemberAdapter;

@RunWith(RobolectricTestRunner.class)
public class LessonMemberListTest {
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
    public void listsTheMembersFindsThemByNameAndOpensAPerson() throws Exception {
        lesson.member(TEACHER);
        lesson.open("20002", LessonHarness.AGORA);
        lesson.member("20003");
        // The list puts the signed-in member first, then the teacher, then the member who joined
        // later.
        assertTrue(lesson.until(() -> lesson.rows().equals(Arrays.asList("Zhang Min", "Li Wei", "Wang Fang"))));
        assertEquals("3 online", lesson.text(R.id.tv_lesson_members));

        EditText search = lesson.screen.findViewById(R.id.et_member_search);
        // Filtering by name takes effect at once, while clearing the search needs an idle pass
        // before all three rows return.
        search.setText("Wang");
        assertEquals(Arrays.asList("Wang Fang"), lesson.rows());
        search.setText("");
        lesson.idle();
        assertEquals(3, lesson.rows().size());

        RecyclerView list = lesson.screen.findViewById(R.id.rv_lesson_members);
        // The second row is the teacher's, so clicking its name starts PersonInfoActivity with the
        // teacher's puid.
        list.getChildAt(1).findViewById(R.id.tv_name).performClick();
        Intent person = shadowOf(lesson.screen).getNextStartedActivity();
        assertEquals(PersonInfoActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(TEACHER, person.getStringExtra(PersonInfoIntents.EXTRA_PUID));
    }

    /** A live update that reaches the list: Wang Fang's microphone (op 1 on, 0 off). */
    private static void mic(LessonHarness.Member member, int op) {
        member.send("{\"mediaOperate\":{\"op\":" + op + ",\"type\":\"audio\"}}");
    }

    @Test
    public void aRowFollowsItsMemberOnceAndTheRefreshEndsWithTheScreen() throws Exception {
        lesson.member(TEACHER);
        lesson.open("20002", LessonHarness.AGORA);
        LessonHarness.Member student = lesson.member("20003");
        assertTrue(lesson.until(() -> lesson.rows().size() == 3));
        // The microphone toggles off, on, off, on, with a second of idle time and a read of the
        // rows after each, which would pile up any duplicate observers.
        for (int i = 0; i < 4; i++) {
            mic(student, i % 2);
            lesson.idleFor(1000);
            lesson.rows();
        }

        ShadowLog.clear();
        mic(student, 0);
        // After those toggles, a single update still logs exactly one onChanged.
        assertEquals(1, ShadowLog.getLogsForTag("LessonMemberAdapter").stream()
                .filter(log -> log.msg.contains("updateAvaterBg()----onChanged")).count());

        lesson.controller.pause().stop().destroy();
        lesson.idleFor(2000);
        StringBuilder queue = new StringBuilder();
        // After destroy and two idle seconds, the main looper's queue is dumped, and it must hold
        // no message posted by the adapter.
        Looper.getMainLooper().dump(line -> queue.append(line).append('\n'), "");
        assertFalse(queue.toString(), queue.toString().contains(LessonMemberAdapter.class.getName()));
    }

    @Test
    public void aSimpleListsSearchKeepsItsOfflineMembersWhileTheOthersChange() throws Exception {
        lesson.open("20002", LessonHarness.AGORA);
        LessonHarness.Member student = lesson.member("20003");
        assertTrue(lesson.until(() -> lesson.rows().size() == 2));
        RecyclerView list = lesson.screen.findViewById(R.id.rv_lesson_members);
        ((LessonMemberAdapter) list.getAdapter()).setSimpleMode(true);
        // With the teacher never joined, simple mode leaves only "Li Wei", the teacher's row.
        assertTrue(lesson.until(() -> lesson.rows().equals(Arrays.asList("Li Wei"))));

        ((EditText) lesson.screen.findViewById(R.id.et_member_search)).setText("Li");
        assertTrue(lesson.until(() -> lesson.rows().equals(Arrays.asList("Li Wei"))));
        // Wang's microphone update must not bring any other row into the filtered simple list.
        mic(student, 0);
        lesson.idleFor(1000);
        assertEquals(Arrays.asList("Li Wei"), lesson.rows());
    }
}
