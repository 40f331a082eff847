/*
 * Opens VoiceActivity under Robolectric, pushing to a loopback ingest socket, and checks the
 * floating VoiceBallView. It covers the status text, the toasts, the elapsed-time clock, retries
 * after errors, stopping, and touch handling. setUp starts a BackendServer on a free port, points
 * ApiClient at it through a system property, and pauses the Choreographer. With the Choreographer
 * paused, frames and timers move only when a test idles the main looper for a given span. Start
 * events posted on the EventBus are collected here to count how many pushes began. The server
 * handles calls on its own threads, so checks on what it received poll with await rather than
 * idling.
 */
package live.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.voicelive.VoiceActivity;
import com.elnoren.mobile.live.voicelive.VoiceParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.base.net.ApiClient;
import floatwindow.FloatPositionKeeper;
import live.VoiceLiveState;
import live.event.VoiceLiveStartEvent;
import server.BackendServer;

/**
 * The voice ball as the voice live screen runs it in its floating window, pushing to an ingest socket here.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceBallViewTest {
    /** Long enough for the next frame, after which the main thread's reports are handled. */
    private static final long FRAME = 50;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onVoiceLiveStart, one entry for each push the app starts, first push and retries
     * alike.
     */
    private final List<VoiceLiveStartEvent> startEvents = new ArrayList<>();
    private BackendServer server;
    private ServerSocket ingest;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port. The resulting URL reaches the app through
        // ApiClient.SERVER_PROPERTY.
        server = BackendServer.start(0);
        System.setProperty(ApiClient.SERVER_PROPERTY, server.url());
        ingest = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Frames come when the clock gets there: the ball's animation must not move the clock on by itself.
        ShadowChoreographer.setPaused(true);
        // This lets onVoiceLiveStart receive start events. tearDown unregisters it, because the
        // default bus would otherwise keep this instance across tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // The window is a singleton, so it is stopped first to end any push and hide the ball
        // before the ingest socket and the server close.
        VoiceFloatWindow.getInstance().stop();
        EventBus.getDefault().unregister(this);
        ingest.close();
        server.stop();
        System.clearProperty(ApiClient.SERVER_PROPERTY);
    }

    @Subscribe
    public void onVoiceLiveStart(VoiceLiveStartEvent event) {
        startEvents.add(event);
    }

    @Test
    public void startingShowsReadyGoesLiveAndRunsTheClockFromTheFirstSuccess() throws Exception {
        // Opening the activity starts the push at once: the ready toast, the living flag and the
        // first start event are all in place before any idling.
        VoiceActivity activity = open(params(ingest.getLocalPort(), 1));
        VoiceBallView ball = VoiceFloatWindow.getInstance().getBallView();

        assertEquals(app.getString(R.string.vl_ready), ShadowToast.getTextOfLatestToast());
        assertTrue(VoiceLiveState.isLiving());
        assertEquals(1, startEvents.size());
        assertTrue(ball.streamer.isAudioOnly());
        // Until the first report is handled, the screen shows connecting.
        assertEquals(app.getString(R.string.vl_status_connecting), status(activity));

        // One frame later the first success has been handled, so the status reads live and the
        // clock starts at 00:00.
        idle(FRAME);
        assertEquals(app.getString(R.string.vl_status_live), status(activity));
        assertEquals("00:00", ball.timeText.getText().toString());
        // The clock counts from startTime, the first success. At 65.5 s it shows 01:05: the
        // part-second is dropped and 65 s carries over into minutes.
        idleUntil(ball.startTime + 65_500);
        assertEquals("01:05", ball.timeText.getText().toString());
        await(() -> server.liveLogs.size() == 1);
        // The success is logged with logType 1. The log's data field is itself a JSON string,
        // hence the nested parse.
        assertEquals(1, new JSONObject(new JSONObject(server.liveLogs.get(0)).getString("data")).getInt("logType"));
    }

    @Test
    public void aStreamErrorPushesAgainAfterThreeSecondsAndTheClockKeepsItsStart() throws Exception {
        int port = ingest.getLocalPort();
        // The port is kept but its socket is closed, so the first push is refused. The same port
        // can be bound again later to let the retry succeed.
        ingest.close();
        VoiceActivity activity = open(params(port, 1));
        VoiceBallView ball = VoiceFloatWindow.getInstance().getBallView();

        idle(FRAME);
        assertEquals(app.getString(R.string.vl_error), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.vl_status_error), status(activity));
        assertFalse(ball.streamer.isStreaming());
        // At 2.9 s after the error there is still no push, so the retry has not fired yet.
        idle(2_900);
        assertFalse(ball.streamer.isStreaming());
        ingest = new ServerSocket();
        // Address reuse is set before binding so that the port just closed can be taken again at
        // once.
        ingest.setReuseAddress(true);
        ingest.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        // 100 ms more reaches the 3-second retry, plus one frame for its report. The retry posts a
        // second start event, and as the first success it starts the clock at 00:00.
        idle(100 + FRAME);
        assertTrue(ball.streamer.isStreaming());
        assertEquals(2, startEvents.size());
        assertEquals(app.getString(R.string.vl_status_live), status(activity));
        assertEquals("00:00", ball.timeText.getText().toString());
        // Kept to show that a later restart does not move the clock's start.
        long firstSuccess = ball.startTime;

        // The push breaks later: the restart's success does not start the clock again.
        idle(10_000);
        // The error is delivered straight to the ball to break a running push.
        ball.onError(-1007, 0, 0);
        // Three seconds later the retry has run: there is a third start event and the push is
        // running again.
        idle(3_000);
        assertEquals(3, startEvents.size());
        assertTrue(ball.streamer.isStreaming());
        // Counted from the first success, 14.5 s shows 00:14. A clock restarted by the second
        // success would show less.
        idleUntil(firstSuccess + 14_500);
        assertEquals("00:14", ball.timeText.getText().toString());

        await(() -> server.liveLogs.size() == 4);
        // Only the first log is checked: the refused push, logged with logType 2 and the stream
        // name.
        JSONObject error = new JSONObject(server.liveLogs.get(0));
        assertEquals(2, error.getJSONObject("data").getInt("logType"));
        assertEquals("voice1001", error.getJSONObject("data").getString("streamName"));
    }

    @Test
    public void aMicrophoneErrorIsShownAndNotRetried() {
        // Denied before the screen opens, so the very first push fails on the microphone.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceActivity activity = open(params(ingest.getLocalPort(), 1));
        VoiceBallView ball = VoiceFloatWindow.getInstance().getBallView();

        idle(FRAME);
        String hint = "录音开启失败，请检查是否开启麦克风权限";
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.vl_status_error), status(activity));
        // Ten seconds is well past the three-second retry, yet there is no new push, no new start
        // event and no new toast: a microphone failure is not retried.
        idle(10_000);
        assertFalse(ball.streamer.isStreaming());
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertEquals(1, startEvents.size());
    }

    @Test
    public void stoppingTellsTheServerTheLiveEndedAndStopsTheClock() throws Exception {
        VoiceActivity activity = open(params(ingest.getLocalPort(), 1));
        VoiceBallView ball = VoiceFloatWindow.getInstance().getBallView();
        idle(FRAME);
        idleUntil(ball.startTime + 5_500);
        assertEquals("00:05", ball.timeText.getText().toString());

        // Stopping acts at once: the status, the button, the living flag, the push and the window
        // all change before any idling.
        activity.findViewById(R.id.btnVoiceStop).performClick();

        assertEquals(app.getString(R.string.vl_status_stopped), status(activity));
        assertFalse(activity.findViewById(R.id.btnVoiceStop).isEnabled());
        assertFalse(VoiceLiveState.isLiving());
        assertFalse(ball.streamer.isStreaming());
        assertFalse(VoiceFloatWindow.getInstance().isShowing());
        // Five more seconds leave the clock at 00:05, so its timer stopped with the live.
        idle(5_000);
        assertEquals("00:05", ball.timeText.getText().toString());
        // The server gets status "4" for the stream and has two logs. The status call carries
        // vdoid v42 from the params, and one of the logs has logType 0.
        await(() -> "4".equals(server.liveStatus.get("voice1001")) && server.liveLogs.size() == 2);
        assertEquals("v42", server.received("/live/updateLiveStatus").get(0).get("vdoid"));
        List<Integer> logTypes = new ArrayList<>();
        for (String log : server.liveLogs) {
            logTypes.add(new JSONObject(new JSONObject(log).getString("data")).getInt("logType"));
        }
        assertTrue(logTypes.contains(0));
    }

    @Test
    public void aTapOpensTheVoiceScreenWithItsParamsWhileADragMovesTheBall() {
        // funTag 0 here, where the other tests use 1.
        open(params(ingest.getLocalPort(), 0));
        VoiceBallView ball = VoiceFloatWindow.getInstance().getBallView();

        touch(ball, MotionEvent.ACTION_DOWN, 20, 20);
        // A drag moves the ball by the pointer's offset from the down point: (150 - 20, 200 - 20)
        // gives (130, 180).
        touch(ball, MotionEvent.ACTION_MOVE, 150, 200);
        assertEquals(130, ball.layoutParams.x);
        assertEquals(180, ball.layoutParams.y);
        // Moving to (5, 5) would give (-15, -15), but the position stops at 0 on both axes.
        touch(ball, MotionEvent.ACTION_MOVE, 5, 5);
        assertEquals(0, ball.layoutParams.x);
        assertEquals(0, ball.layoutParams.y);
        // A release after a drag opens nothing, and the ball's position is saved under the
        // window's class name.
        touch(ball, MotionEvent.ACTION_UP, 5, 5);
        assertNull(shadowOf(app).getNextStartedActivity());
        FloatPositionKeeper.Position saved = FloatPositionKeeper.getInstance().getPosition(VoiceFloatWindow.class.getName());
        assertEquals(0, saved.getX());

        // A move of 2 px by 1 px between down and up still counts as a tap.
        touch(ball, MotionEvent.ACTION_DOWN, 40, 40);
        touch(ball, MotionEvent.ACTION_UP, 42, 41);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(VoiceActivity.class.getName(), opened.getComponent().getClassName());
        // The screen is opened in a new task and gets the same params back as a serializable
        // extra.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        VoiceParams sent = (VoiceParams) opened.getSerializableExtra(VoiceActivity.EXTRA_PARAMS);
        assertEquals("voice1001", sent.getStreamName());
    }

    /**
     * The arguments are, in order: liveId, streamName, vdoid, a push URL on the given loopback
     * port, the mp4 URL, and the funTag config.
     */
    private VoiceParams params(int port, int funTag) {
        return new VoiceParams("1001", "voice1001", "v42", "rtmp://127.0.0.1:" + port + "/live/voice1001",
                "https://live.example/record/voice1001.mp4", new VoiceParams.FunConfigs(funTag));
    }

    private VoiceActivity open(VoiceParams params) {
        Intent intent = new Intent(app, VoiceActivity.class).putExtra(VoiceActivity.EXTRA_PARAMS, params);
        // setup runs the activity through create, start, resume and visible, so the voice live has
        // started when this returns.
        return Robolectric.buildActivity(VoiceActivity.class, intent).setup().get();
    }

    private static String status(VoiceActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvVoiceStatus)).getText().toString();
    }

    private static void touch(VoiceBallView ball, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both the down time and the event time are the current uptime. The event is recycled
        // after use because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        ball.onTouchEvent(event);
        event.recycle();
    }

    private static void idleUntil(long elapsedRealtime) {
        // Turns an absolute elapsedRealtime target into a span from now, so the caller must pass a
        // time that is not yet reached.
        idle(elapsedRealtime - SystemClock.elapsedRealtime());
    }

    private static void idle(long millis) {
        // Moves the paused clock on by the span, running each task and frame that falls due along
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits (up to 5 s) for the server to have got what the app sent in the background. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 250 tries of 20 ms make the 5 s limit. The wait uses real sleeping, because the server
        // thread does not follow the looper clock.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
