/*
 * Checks the periodic reports the lesson screen posts to BackendServer: a time heartbeat sent on
 * open and then every 60000 ms until the screen is left, and voice-level reports sent only while
 * the microphone is on and the level passes the filter. Rtc.setLevel sets the level the engine
 * gives for a uid, and idleFor advances the clock so intervals pass.
 */
package com.elnoren.mobile.conferencesw;

import static com.elnoren.mobile.conferencesw.LessonHarness.TEACHER;
import static com.elnoren.mobile.conferencesw.LessonHarness.UUID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import io.agora.rtc.Rtc;

@RunWith(RobolectricTestRunner.class)
public class LessonReportsTest {
    private LessonHarness lesson;

    @Before
    public void setUp() throws Exception {
        lesson = new LessonHarness();
    }

    @After
    public void tearDown() {
        // The level is reset so a later test does not start with sound left over from this one.
        Rtc.setLevel(20002, 0);
        lesson.close();
    }

    /** This user's microphone picks up the level while a talk interval passes. */
    private void speak(int level) {
        Rtc.setLevel(20002, level);
        lesson.idleFor(10000);
    }

    @Test
    public void theHeartbeatReportsEachStatIntervalUntilTheEndAndTheTimerShowsHours() {
        lesson.open(TEACHER, LessonHarness.AGORA);
        List<Map<String, String>> reports = lesson.server.meeting(UUID).timeReports;
        // The first heartbeat comes at open, before any interval passes.
        assertTrue(lesson.until(() -> reports.size() == 1));
        lesson.idleFor(60000);
        assertTrue(lesson.until(() -> reports.size() == 2));
        Map<String, String> beat = reports.get(1);
        assertEquals("0", beat.get("join"));
        assertEquals("0", beat.get("out"));
        assertEquals(TEACHER, beat.get("puid"));
        assertEquals(lesson.channel, beat.get("meetcode"));

        // An hour, two minutes and five seconds into the lesson.
        lesson.manager().elapsedTimer.startTime -= 3725000;
        // 3725000 ms is 3600000 + 120000 + 5000; one more second makes the timer read about
        // 01:02:06, so only the prefix is checked.
        lesson.idleFor(1000);
        assertTrue(lesson.text(R.id.tv_lesson_time).startsWith("01:02:0"));

        lesson.screen.onBackPressed();
        lesson.idleFor(120000);
        // Gives any late report time to arrive; still two reports after two idle minutes shows the
        // heartbeat stopped on leaving.
        lesson.until(() -> reports.size() > 2);
        assertEquals(2, reports.size());
    }

    @Test
    public void speakingAboveTheFilterVolumeIsReportedWhileTheMicIsOn() {
        lesson.open(lesson.intent("20002", LessonHarness.meeting(LessonHarness.AGORA))
                .putExtra(LesssonOnlineActivitySw.EXTRA_MIC, 1));
        List<Map<String, String>> reports = lesson.server.meeting(UUID).voiceReports;
        // Level 20 stays under the filter and level 60 comes while muted, so neither is reported.
        speak(20);
        lesson.manager().muteLocalAudio(true, false);
        speak(60);
        lesson.until(() -> !reports.isEmpty());
        assertTrue(reports.isEmpty());

        lesson.manager().muteLocalAudio(false, false);
        // Once unmuted, the same level of 60 gives exactly one report, for this uid.
        speak(60);
        assertTrue(lesson.until(() -> reports.size() == 1));
        assertEquals("60", reports.get(0).get("level"));
        assertEquals("20002", reports.get(0).get("puid"));
    }
}
