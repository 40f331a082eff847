package app.lesson.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

@RunWith(RobolectricTestRunner.class)
public class LiveHelperTest {

    @Test
    public void aShareIsSeenOnlyOnceContinuedAndGoesOfflineWhenStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> seen = new ArrayList<>();
        RtcEngine viewer = RtcEngine.create(app, "app-1", new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                seen.add("joined " + uid);
            }

            @Override
            public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
                seen.add("video " + uid + " " + state + " " + reason);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                seen.add("offline " + uid + " " + reason);
            }
        });
        viewer.setChannelProfile(1);
        viewer.joinChannel(null, "lesson-1", "", 7);

        final LiveHelper helper = LiveHelper.getInstance();
        final List<String> told = new ArrayList<>();
        helper.setCallback(new LiveHelper.LiveHelperCallback() {
            @Override
            public void onError(int error) {
                told.add("error " + error);
            }

            @Override
            public void onPrepared() {
                told.add("prepared");
            }

            @Override
            public void onStopped() {
                told.add("stopped");
                helper.release(null);
            }
        });
        VideoEncoderConfiguration config = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_1280x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30, 0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        helper.startScreenShare(app, "app-1", "token", "lesson-1", 1000000007, config);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("prepared"), told);
        assertEquals(Arrays.asList(), seen);

        helper.continueShare();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("joined 1000000007", "video 1000000007 2 6"), seen);

        seen.clear();
        helper.stop(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("prepared", "stopped"), told);
        assertEquals(Arrays.asList("video 1000000007 0 7", "offline 1000000007 0"), seen);

        // Released after stopping, the helper takes a new share.
        helper.startScreenShare(app, "app-1", "token", "lesson-1", 1000000007, config);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("prepared", "stopped", "prepared"), told);
        helper.stop(app);
        viewer.leaveChannel();
        RtcEngine.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
