/*
 * Drives the shared VoicePlayer through a fixed run on the source named on the command line: init,
 * play, mute, pause, start, stop and release. After each step it prints the inner player's data
 * source, playing flag and volume. Under Robolectric the main looper moves only when idle()
 * advances it, so reports posted to the main thread arrive only at those points. If the player is
 * not playing once those reports are delivered, it lets 5 simulated seconds pass and prints the
 * latest toast before going on.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import live.voice.VoicePlayer;

/**
 * Runs the README's player example on the source given on the command line (a file, or a URL on this
 * machine), printing the player's state at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayerExample {

    @Test
    public void run() {
        String[] args = Launch.args();
        // Without a source the test fails here, before the player singleton is touched.
        if (args.length == 0) {
            throw new IllegalArgumentException("give a source: a file or a URL on this machine");
        }
        String liveUrl = args[0];
        Context context = RuntimeEnvironment.getApplication();

        VoicePlayer player = VoicePlayer.getInstance();
        player.init(context, liveUrl);
        player.play(liveUrl);
        print("play", player);
        // A zero duration runs the main-thread tasks already queued without moving the simulated
        // clock.
        idle(0);
        print("after preparing", player);
        if (!player.player.isPlaying()) {
            // Moves the simulated clock 5 s ahead, so tasks posted with delays up to that now run.
            idle(5_000);
            System.out.println("tip: " + ShadowToast.getTextOfLatestToast());
            print("reloaded after 5 s", player);
        }
        player.setMuted(true);
        print("muted", player);
        // Unmuted without a print, so the "paused" line already shows the volume after unmuting.
        player.setMuted(false);
        player.pause();
        print("paused", player);
        player.start();
        print("started", player);
        player.stop();
        print("stopped", player);
        player.release();
        // Only the field itself is shown here, because print() calls methods on it.
        System.out.println("released: player " + player.player);
    }

    private static void print(String step, VoicePlayer player) {
        System.out.println(step + ": " + player.player.getDataSource() + ", playing " + player.player.isPlaying()
                + ", volume " + player.player.getVolume());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
