/*
 * Command-line run of the voice live screen. It parses KEY=VALUE arguments and starts a
 * BackendServer, plus a loopback ingest socket when no pushUrl is given. It then opens
 * VoiceActivity and prints the floating ball's state at start, after the first frame, after the
 * given seconds, and after the stop button is pressed. After stop it polls the server for the
 * stream's live status and prints that along with every live log. The Choreographer is paused, so
 * time moves only when the main looper is idled.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.voicelive.VoiceActivity;
import com.elnoren.mobile.live.voicelive.VoiceParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.base.net.ApiClient;
import live.VoiceLiveState;
import live.voice.VoiceBallView;
import live.voice.VoiceFloatWindow;
import server.BackendServer;

/**
 * Starts the voice live screen with the params given as KEY=VALUE (liveId, streamName, vdoid, mp4Url,
 * funTag, pushUrl; seconds: how long it broadcasts before the stop button is pressed), and prints the ball.
 * Without a pushUrl it pushes to an ingest socket opened here; the stand-in server takes the server's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class Voice {

    @Test
    public void run() throws Exception {
        Map<String, String> args = new HashMap<>();
        for (String arg : Launch.args()) {
            int eq = arg.indexOf('=');
            // A bare KEY with no '=' maps to the empty string.
            args.put(eq < 0 ? arg : arg.substring(0, eq), eq < 0 ? "" : arg.substring(eq + 1));
        }
        String streamName = args.getOrDefault("streamName", "voice1001");
        BackendServer server = BackendServer.start(0);
        // The app reaches the server through this property, so it is set before the screen opens.
        System.setProperty(ApiClient.SERVER_PROPERTY, server.url());
        ServerSocket ingest = null;
        String pushUrl = args.get("pushUrl");
        if (pushUrl == null) {
            ingest = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            // The default push URL ends in the stream name, matching the params.
            pushUrl = "rtmp://127.0.0.1:" + ingest.getLocalPort() + "/live/" + streamName;
        }
        VoiceParams params = new VoiceParams(args.getOrDefault("liveId", "1001"), streamName,
                args.getOrDefault("vdoid", "v1001"), pushUrl,
                args.getOrDefault("mp4Url", "https://live.example/record/" + streamName + ".mp4"),
                new VoiceParams.FunConfigs(Integer.parseInt(args.getOrDefault("funTag", "1"))));
        // 65 s by default, which carries the clock past one minute.
        long seconds = Long.parseLong(args.getOrDefault("seconds", "65"));
        System.out.println("server: " + server.url());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Paused so the ball's frames come only as the looper clock is moved on.
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(app, VoiceActivity.class).putExtra(VoiceActivity.EXTRA_PARAMS, params);
        VoiceActivity activity = Robolectric.buildActivity(VoiceActivity.class, intent).setup().get();
        VoiceBallView ball = VoiceFloatWindow.getInstance().getBallView();
        // The start toast appears during setup.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        print("started", activity, ball);
        // 50 ms is one frame, after which the first push report has been handled.
        idle(50);
        print("after the first report", activity, ball);
        // Moves the looper clock on by the whole span without real waiting.
        idle(seconds * 1000);
        print("after " + seconds + " s", activity, ball);

        activity.findViewById(R.id.btnVoiceStop).performClick();
        print("stop pressed", activity, ball);
        // Waits up to 2 s of real time for the server to record a status, then 200 ms more so that
        // later logs can arrive too.
        for (int i = 0; i < 100 && server.liveStatus.get(streamName) == null; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        System.out.println("server: live status of " + streamName + " = " + server.liveStatus.get(streamName));
        for (String log : server.liveLogs) {
            System.out.println("server: live log " + log);
        }
        if (ingest != null) {
            ingest.close();
        }
        server.stop();
    }

    private static void print(String when, VoiceActivity activity, VoiceBallView ball) {
        VoiceFloatWindow window = VoiceFloatWindow.getInstance();
        // The position is printed only while the window shows, and the animation counts as running
        // only if one exists.
        System.out.println(when + ": ball " + (window.isShowing() ? "shown at (" + ball.layoutParams.x + ","
                + ball.layoutParams.y + ")" : "gone") + ", pushing " + ball.streamer.isStreaming()
                + " to " + ball.streamer.getUrl() + ", living " + VoiceLiveState.isLiving()
                + ", clock " + ball.timeText.getText() + ", animating " + (ball.ballAnimation != null
                && ball.ballAnimation.isRunning()) + "; screen: "
                + ((TextView) activity.findViewById(R.id.tvVoiceStatus)).getText());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
