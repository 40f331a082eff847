/*
 * Drives a lesson screen through LessonHarness and checks recording from both sides: the harness's
 * BackendServer keeps the recording state and counts status polls, while harness members receive
 * the channel and peer messages the screen sends. Each test opens the screen as the teacher or a
 * student, advances the clock with idleFor and waits on conditions with until. A new harness for
 * each test, closed afterwards, keeps server state and members from carrying over between tests.
 */
package com.elnoren.mobile.conferencesw;

import static com.elnoren.mobile.conferencesw.LessonHarness.TEACHER;
import static com.elnoren.mobile.conferencesw.LessonHarness.UUID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.agora.rtm.RtmChannel;
import server.BackendServer;

/** Recording: started, polled each interval and stopped by a teacher; the members told of it. */
@RunWith(RobolectricTestRunner.class)
public class LessonRecordTest {
    /**
     * The channel message expected once recording starts, status 1 with 20001 as recordUid; the
     * stop message differs only by status 0.
     */
    private static final String STARTED = "{\"recordStatus\":{\"status\":1,\"recordUid\":\"20001\"}}";
    private LessonHarness lesson;

    @Before
    public void setUp() throws Exception {
        lesson = new LessonHarness();
    }

    @After
    public void tearDown() {
        lesson.close();
    }

    private BackendServer.Recording recording() {
        return lesson.server.meeting(UUID).recording;
    }

    private String state() {
        return lesson.text(R.id.tv_lesson_state);
    }

    /** Starts the recording as the teacher does: the prompt, then its start button. */
    private void startRecording() {
        lesson.manager().promptStartRecord();
        assertEquals("Record this lesson?", lesson.dialog());
        lesson.press(R.id.btn_dialog_positive);
        // The state label changes after the press, so until waits for it instead of checking at
        // once.
        assertTrue(lesson.until(() -> "The lesson is being recorded".equals(state())));
    }

    @Test
    public void theTeacherRecordsItIsPolledEachMinuteAndStopped() throws Exception {
        LessonHarness.Member student = lesson.member("20002");
        // The student joins the group channel, the lesson channel plus "group", before the teacher
        // opens, so it is there to receive the start broadcast.
        student.join(lesson.channel + "group");
        lesson.open(TEACHER, LessonHarness.AGORA);

        startRecording();
        assertEquals("20001", recording().recordPuid);
        // The start request carries an empty centerFilter.
        assertEquals("", recording().centerFilter);
        assertTrue(student.got("channel " + STARTED));

        // One status poll comes per 60000 ms of idle time: two intervals give exactly two polls,
        // and the false until shows no third poll arrives without more time passing.
        lesson.idleFor(60000);
        assertTrue(lesson.until(() -> recording().polls.get() == 1));
        lesson.idleFor(60000);
        assertTrue(lesson.until(() -> recording().polls.get() == 2));
        assertFalse(lesson.until(() -> recording().polls.get() > 2));

        // A member who joins now is told by a peer message.
        LessonHarness.Member late = lesson.member("20003");
        assertTrue(late.got("peer " + STARTED));

        lesson.manager().showEndRecordDialog(lesson.screen);
        assertEquals("Stop recording this lesson?", lesson.dialog());
        lesson.press(R.id.btn_dialog_positive);
        // Stopping clears the server's running flag and changes the label; group members then get
        // the status-0 message.
        assertTrue(lesson.until(() -> !recording().running && "The recording has stopped".equals(state())));
        assertEquals("The recording has stopped", lesson.toast());
        assertTrue(student.got("channel {\"recordStatus\":{\"status\":0,\"recordUid\":\"20001\"}}"));
        assertFalse(lesson.manager().isRecording());
    }

    @Test
    public void aStudentIsToldOfTheRecordingAndMayLeaveTheClass() throws Exception {
        LessonHarness.Member teacher = lesson.member(TEACHER);
        RtmChannel groups = teacher.join(lesson.channel + "group");
        lesson.open("20002", LessonHarness.AGORA);
        lesson.manager().promptStartRecord();
        // A student gets no record prompt, so the dialog stays null.
        assertNull(lesson.dialog());

        // The teacher's status-1 message on the group channel is what puts the student into
        // recording state and shows the notice.
        teacher.send(groups, STARTED);
        assertEquals("Your voice and video are recorded while you stay in the lesson.", lesson.dialog());
        assertTrue(lesson.manager().isRecording());
        // The negative button leaves the lesson: the screen finishes and the teacher sees the
        // member leave.
        lesson.press(R.id.btn_dialog_negative);
        assertTrue(lesson.screen.isFinishing());
        assertTrue(teacher.got("onMemberLeft"));
    }

    @Test
    public void aRecordingThatStopsAnsweringIsStoppedAfterTheFourthFailedPoll() throws Exception {
        lesson.open(TEACHER, LessonHarness.AGORA);
        startRecording();
        // A second press while recording starts nothing new.
        lesson.manager().promptStartRecord();
        lesson.press(R.id.btn_dialog_positive);

        // With running false the server answers status polls as failed, and four failures in a row
        // bring the stop request.
        recording().running = false;
        for (int poll = 1; poll <= 4; poll++) {
            // Before the fourth interval passes no stop has been sent, so three failures are not
            // enough.
            if (poll == 4) {
                assertFalse(lesson.until(() -> !lesson.server.received("/meet/record/stop").isEmpty()));
            }
            lesson.idleFor(60000);
            // The loop counter is copied because a lambda can only capture an effectively final
            // local.
            int polls = poll;
            assertTrue(lesson.until(() -> lesson.server.received("/meet/record/status").size() == polls));
        }
        assertTrue(lesson.until(() -> !lesson.server.received("/meet/record/stop").isEmpty()));
        // The second prompt and press sent no new start request.
        assertEquals(1, lesson.server.received("/meet/record/start").size());
    }
}
