/*
 * Checks the two ways a lesson ends over Agora. In the first, the teacher backing out of the
 * screen ends the lesson for everyone. In the second, a student gets the teacher's
 * master_endMeeting message, sees a dialog and leaves. Every test builds a fresh LessonHarness and
 * closes it afterwards, so no manager or server state carries over. Results are read from the
 * screen's finishing flag, LessonOnlineManager.isLiveActive(), the other member's log and the end
 * statuses the server keeps per puid.
 */
package com.elnoren.mobile.conferencesw;

import static com.elnoren.mobile.conferencesw.LessonHarness.TEACHER;
import static com.elnoren.mobile.conferencesw.LessonHarness.UUID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LessonEndTest {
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
     * Runs the looper through until() until the server holds an end status for puid, then returns
     * it. If none arrives within until's steps, this returns null and the caller's next get
     * throws.
     */
    private Map<String, String> endStatus(String puid) {
        lesson.until(() -> lesson.server.meeting(UUID).endStatuses.containsKey(puid));
        return lesson.server.meeting(UUID).endStatuses.get(puid);
    }

    @Test
    public void theTeacherEndsTheLessonForEveryone() throws Exception {
        LessonHarness.Member student = lesson.member("20002");
        lesson.open(TEACHER, LessonHarness.AGORA);

        // Pressing back on the teacher's screen is the step under test. idle runs what it posts,
        // so the end message and the leave reach the student before the checks.
        lesson.screen.onBackPressed();
        lesson.idle();

        assertTrue(lesson.screen.isFinishing());
        assertTrue(student.got("channel master_endMeeting"));
        assertTrue(student.got("onMemberLeft"));
        assertFalse(LessonOnlineManager.isLiveActive());
        // The teacher's end is recorded as -1 and a student's as 0; classId 301 comes from the
        // meetClass that meeting() builds.
        assertEquals("-1", endStatus(TEACHER).get("endStatus"));
        assertEquals("301", endStatus(TEACHER).get("classId"));
    }

    @Test
    public void aStudentSeesTheEndAndLeaves() throws Exception {
        LessonHarness.Member teacher = lesson.member(TEACHER);
        lesson.open("20002", LessonHarness.AGORA);

        teacher.send("master_endMeeting");
        assertEquals("The lesson has ended", lesson.dialog());
        // Three seconds of looper clock let the work scheduled after the dialog run before
        // finishing is checked.
        lesson.idleFor(3000);

        assertTrue(lesson.screen.isFinishing());
        assertFalse(LessonOnlineManager.isLiveActive());
        assertEquals("0", endStatus("20002").get("endStatus"));
        assertTrue(teacher.got("onMemberLeft"));
    }
}
