/*
 * Drives the shared LiveStreamManager through its quality presets, its push lifecycle and reset. A
 * Recorder listener saves each callback's name in order, so a test can compare the whole sequence
 * with one equality check. Push outcomes come from running the streamer against three targets: its
 * own URL, a loopback socket that accepts the connection, and a denied microphone permission.
 * After each of these the main looper is idled so the posted reports arrive. Because the manager
 * is a singleton, tearDown takes the listener off and resets the manager after every test.
 */
package live.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.ksyun.media.streamer.kit.KSYStreamer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera push manager as a host uses it (see the README): initialize, listen, push through the streamer.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same instance serves every test, so any state a test leaves behind reaches the next one
     * unless tearDown clears it.
     */
    private final LiveStreamManager manager = LiveStreamManager.getInstance();
    private final Recorder recorder = new Recorder();

    @After
    public void tearDown() {
        // The listener is removed before reset so that reset cannot report into the recorder of a
        // finished test. The third test shows that reset by itself keeps its listeners.
        manager.removeListener(recorder);
        manager.reset();
    }

    @Test
    public void eachQualityLevelSetsItsFrameRateAndBitrates() {
        // Level 1 gives 10 fps with 300/400/200 kbps for the initial, maximum and minimum
        // bitrates.
        manager.initializeWithQuality(app, 1);
        assertLevel(10f, 300, 400, 200);
        // A second initialize call with level 3 leaves the level-1 values in place, so only the
        // first initialization after a reset takes effect.
        manager.initializeWithQuality(app, 3);
        assertLevel(10f, 300, 400, 200);

        manager.reset();
        // After a reset, level 3 gives 15 fps with 800/1200/400 kbps.
        manager.initializeWithQuality(app, 3);
        assertLevel(15f, 800, 1200, 400);

        manager.reset();
        // Plain initialize sits between the two presets at 15 fps with 400/600/200, and it also
        // creates a beauty ratio.
        manager.initialize(app);
        assertLevel(15f, 400, 600, 200);
        assertNotNull(manager.getBeautyRatio());
    }

    @Test
    public void pushProgressAndErrorsReachTheListener() throws Exception {
        // Granting audio lets the push start. The last phase of the test denies it again to get
        // the microphone failure.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        manager.initialize(app);
        manager.addListener(recorder);
        KSYStreamer streamer = manager.getStreamer();

        // The built-in push URL cannot be reached: the host has to set its own.
        streamer.startStream();
        // Reports are posted to the main looper, so without idling the recorder would still be
        // empty here.
        idle();
        assertEquals(Arrays.asList("streamError"), recorder.calls);

        // A socket on a free loopback port, with a backlog of 50, accepts the RTMP connection, and
        // that is enough for the manager to count the push as succeeded. The try block keeps the
        // socket open until the looper has run.
        try (ServerSocket ingest = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            streamer.setUrl("rtmp://127.0.0.1:" + ingest.getLocalPort() + "/live/camera1");
            streamer.startStream();
            idle();
        }
        assertTrue(manager.isPushSucceeded());
        // onInfo with 1000 marks the stream as initialized, so streamInitialized is reported after
        // pushSucceeded.
        manager.onInfo(1000, 0, 0);
        assertTrue(manager.isInitialized());
        assertEquals(Arrays.asList("streamError", "pushSucceeded", "streamInitialized"), recorder.calls);

        recorder.calls.clear();
        // The stream is stopped before the permission is denied, so the next start begins from
        // idle.
        streamer.stopStream();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        streamer.startStream();
        idle();
        // With audio denied, the start fails and shows the microphone hint as a toast. The
        // listener then gets deviceError with -2003 and that hint, not streamError.
        assertFalse(manager.isPushSucceeded());
        String hint = "录音开启失败，请检查是否开启麦克风权限";
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        // onError with -2006 reaches the listener as onCameraEvicted.
        manager.onError(-2006, 0, 0);
        assertEquals(Arrays.asList("deviceError -2003 " + hint, "cameraEvicted"), recorder.calls);
    }

    @Test
    public void resetReleasesTheStreamerAndKeepsTheListeners() {
        manager.initializeWithQuality(app, 3);
        manager.addListener(recorder);
        KSYStreamer streamer = manager.getStreamer();
        // Every flag is moved away from its default before the reset: the level, initialized
        // (through onInfo 1000), push succeeded (through onInfo 0) and paused.
        manager.setQualityLevel(3);
        manager.onInfo(1000, 0, 0);
        manager.onInfo(0, 0, 0);
        manager.setPaused(true);

        manager.reset();

        // The streamer taken before reset has been released, not only dropped.
        assertTrue(streamer.isReleased());
        assertNull(manager.getStreamer());
        assertNull(manager.getBeautyRatio());
        assertFalse(manager.isInitialized());
        assertFalse(manager.isPushSucceeded());
        assertFalse(manager.isPaused());
        // The quality level goes back to 1 whichever level was set.
        assertEquals(1, manager.getQualityLevel());
        manager.initialize(app);
        manager.onInfo(0, 0, 0);
        // The third entry comes from the onInfo call after reset and re-initialize, which shows
        // the recorder is still registered.
        assertEquals(Arrays.asList("streamInitialized", "pushSucceeded", "pushSucceeded"), recorder.calls);
    }

    private void assertLevel(float fps, int init, int max, int min) {
        KSYStreamer streamer = manager.getStreamer();
        // The frame rate is compared with a delta of 0, so it must match exactly.
        assertEquals(fps, streamer.getTargetFps(), 0f);
        assertEquals(init, streamer.getInitVideoKBitrate());
        assertEquals(max, streamer.getMaxVideoKBitrate());
        assertEquals(min, streamer.getMinVideoKBitrate());
    }

    private static void idle() {
        // Runs every task queued on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Saves one string per callback, and deviceError carries its code and message, so one list
     * comparison checks both the order and the arguments.
     */
    private static class Recorder implements StreamListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onCameraEvicted() {
            calls.add("cameraEvicted");
        }

        @Override
        public void onDeviceError(int what, String errorMsg) {
            calls.add("deviceError " + what + " " + errorMsg);
        }

        @Override
        public void onStreamError() {
            calls.add("streamError");
        }

        @Override
        public void onStreamInitialized() {
            calls.add("streamInitialized");
        }

        @Override
        public void onPushSucceeded() {
            calls.add("pushSucceeded");
        }
    }
}
