/*
 * Runs the VoicePlayer singleton on local files in a TemporaryFolder. Playback starts only once
 * the main looper has run the prepare step. The player stops and is released only by a
 * SyncMessageManager end message that names this source and carries controlCode 2. The error test
 * checks the timers on a missing file: a tip toast 3 s and a reload 5 s after the latest error.
 * tearDown releases the player so each test starts from a fresh singleton.
 */
package live.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elnoren.mobile.R;
import com.ksyun.media.player.KSYMediaPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import sync.SyncMessageManager;

/**
 * The voice player as a listener's screen uses it (see the README), on a recorded live in a file.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayerTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final VoicePlayer voicePlayer = VoicePlayer.getInstance();

    @After
    public void tearDown() {
        voicePlayer.release();
    }

    @Test
    public void aSourcePlaysOncePreparedAndTheEndMessageOfThisLiveStopsAndReleasesThePlayer() throws Exception {
        // An empty file is enough for the player to prepare and play here.
        String source = folder.newFile("live1001.aac").getPath();
        voicePlayer.init(app, source);
        voicePlayer.play(source);
        // Captured before the end message, which sets voicePlayer.player to null.
        KSYMediaPlayer player = voicePlayer.player;
        assertFalse(player.isPlaying());
        // The prepare step completes on the looper; until then play has not started.
        idle(0);
        SyncMessageManager sync = SyncMessageManager.getInstance();

        // Each of these is ignored: another live, controlCode 1, no controlConfig, the start
        // command, and a bare string that is not JSON.
        sync.dispatch(end("endSyncClassroon", "other.aac", "{\"controlCode\":2}"));
        sync.dispatch(end("endSyncClassroon", source, "{\"controlCode\":1}"));
        sync.dispatch(end("endSyncClassroon", source, null));
        sync.dispatch(end("startSyncClassroon", source, "{\"controlCode\":2}"));
        sync.dispatch("endSyncClassroon");
        assertTrue(player.isPlaying());

        // Only an end command for this source with controlCode 2 stops the player and drops it.
        sync.dispatch(end("endSyncClassroon", source, "{\"controlCode\":2}"));
        assertFalse(player.isPlaying());
        assertNull(voicePlayer.player);
    }

    @Test
    public void anErrorShowsTheTipAfterThreeSecondsAndReloadsAfterFive() throws Exception {
        // The file is not created yet, so the first play fails.
        File file = new File(folder.getRoot(), "live1001.aac");
        voicePlayer.init(app, file.getPath());
        voicePlayer.play(file.getPath());
        idle(0);
        KSYMediaPlayer player = voicePlayer.player;
        assertFalse(player.isPlaying());

        // A second error a second later: one tip and one reload, counted from it.
        idle(1_000);
        // A second error at 1 s restarts both timers. The file is created now so that the reload
        // can succeed.
        voicePlayer.play(file.getPath());
        idle(0);
        assertTrue(file.createNewFile());
        // No toast 2.5 s after the second error. At 3.5 s there is exactly one, so the first
        // error's tip, which was due at 3 s, never showed.
        idle(2_500);
        assertEquals(0, ShadowToast.shownToastCount());
        idle(1_000);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.vl_play_error), ShadowToast.getTextOfLatestToast());
        idle(1_000);
        // At 4.5 s after the second error, which is 5.5 s after the first, playback has still not
        // started, so the first error's reload did not run.
        assertFalse(player.isPlaying());
        idle(1_000);
        // Playback starts 5.5 s after the second error, and no second toast has appeared.
        assertTrue(player.isPlaying());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * Builds the sync message. controlConfig goes in as a raw JSON object, or is left out when
     * null.
     */
    private static String end(String cmd, String liveId, String controlConfig) {
        return "{\"cmd\":\"" + cmd + "\",\"liveId\":\"" + liveId + "\""
                + (controlConfig == null ? "" : ",\"controlConfig\":" + controlConfig) + "}";
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
