/*
 * A single static instance owns at most one ball view at a time. start creates the ball and adds
 * it to the window manager, stop removes it, and ballView being non-null is what marks a broadcast
 * as on. The window is also the ball's listener: each status is stored in status and then passed
 * to the one outside listener. That lets a screen that attaches late read getStatus first and then
 * follow the changes.
 */
package live.voice;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.elnoren.mobile.live.voicelive.VoiceParams;

import floatwindow.FloatPositionKeeper;
import lib.utils.DisplayUtils;

/**
 * Hosts the voice ball in a floating window over other apps while a voice live is on: starts the broadcast,
 * keeps the last status the ball reported and hands it on to a listener (the voice live screen), and stops it.
 */
public class VoiceFloatWindow implements VoiceBallListener {
    /** Status before the ball has reported anything: the push is being opened. */
    public static final int STATUS_CONNECTING = 0;

    /**
     * An eager singleton, so ballView, status and listener are shared by every caller.
     */
    private static final VoiceFloatWindow INSTANCE = new VoiceFloatWindow();

    private WindowManager windowManager;
    private VoiceBallView ballView;
    private VoiceBallListener listener;
    private int status = STATUS_CONNECTING;

    public static VoiceFloatWindow getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the ball where it was last left (at first on the right, a third down the screen) and starts
     * broadcasting; does nothing while a broadcast is on.
     */
    public void start(Context context, VoiceParams params) {
        if (ballView != null) {
            return;
        }
        // Uses the application context so the floating view does not keep the calling activity
        // alive after it finishes.
        Context app = context.getApplicationContext();
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ballView = new VoiceBallView(app);
        // The ball is 72 dp square; at density 3 that is 216 px.
        int size = DisplayUtils.dp2px(app, 72f);
        // On Android O and later an overlay must use TYPE_APPLICATION_OVERLAY, and older versions
        // use TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to whatever is underneath.
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Top-left gravity makes x and y offsets from the screen's corner, which is how Position
        // stores them.
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        FloatPositionKeeper.Position saved = FloatPositionKeeper.getInstance().getPosition(VoiceFloatWindow.class.getName());
        // The default is flush right and a third of the way down. For example, a 1080 by 2340
        // screen with a 216 px ball gives x 864 and y 780.
        windowParams.x = saved != null ? saved.getX() : DisplayUtils.getScreenWidth(app) - size;
        windowParams.y = saved != null ? saved.getY() : DisplayUtils.getScreenHeight(app) / 3;
        ballView.setLayoutParams(windowParams);
        windowManager.addView(ballView, windowParams);
        // Reset before the ball starts, so the previous broadcast's final status is not reported
        // for this one.
        status = STATUS_CONNECTING;
        // The listener is set before start, so every status the ball reports from the start onward
        // reaches this window.
        ballView.setListener(this);
        ballView.start(params);
        ballView.showView();
    }

    /**
     * Stops the broadcast, takes the ball off the screen and frees its streamer.
     */
    public void stop() {
        if (ballView == null) {
            return;
        }
        // The order is: stop the push, detach the listener, remove the view, then release the
        // streamer. ballView is cleared last, so isShowing stays true until the teardown has
        // finished.
        ballView.stop();
        ballView.clearListener();
        windowManager.removeView(ballView);
        ballView.streamer.release();
        ballView = null;
    }

    public boolean isShowing() {
        return ballView != null;
    }

    public VoiceBallView getBallView() {
        return ballView;
    }

    /** The last status the ball reported (1 pushing, 2 error, 3 stopped), or {@link #STATUS_CONNECTING}. */
    public int getStatus() {
        return status;
    }

    public void setListener(VoiceBallListener listener) {
        this.listener = listener;
    }

    /** Forgets the listener if it is still the one given. */
    public void clearListener(VoiceBallListener listener) {
        // An identity comparison, so an older screen's clear cannot remove a newer screen's
        // listener.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    @Override
    public void onStatusChanged(int status) {
        // Stored before forwarding, so getStatus already returns the new value while the listener
        // runs.
        this.status = status;
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }
}
