package com.elnoren.mobile.conferencesw;

import static com.elnoren.mobile.conferencesw.LessonHarness.TEACHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.contacts.ui.PersonInfoActivity;
import app.contacts.ui.PersonInfoIntents;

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
        assertTrue(lesson.until(() -> lesson.rows().equals(Arrays.asList("Zhang Min", "Li Wei", "Wang Fang"))));
        assertEquals("3 online", lesson.text(R.id.tv_lesson_members));

        EditText search = lesson.screen.findViewById(R.id.et_member_search);
        search.setText("Wang");
        assertEquals(Arrays.asList("Wang Fang"), lesson.rows());
        search.setText("");
        lesson.idle();
        assertEquals(3, lesson.rows().size());

        RecyclerView list = lesson.screen.findViewById(R.id.rv_lesson_members);
        list.getChildAt(1).findViewById(R.id.tv_name).performClick();
        Intent person = shadowOf(lesson.screen).getNextStartedActivity();
        assertEquals(PersonInfoActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(TEACHER, person.getStringExtra(PersonInfoIntents.EXTRA_PUID));
    }
}
