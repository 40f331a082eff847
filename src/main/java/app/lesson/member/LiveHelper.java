/*
 * Keeps one share session in a lazily created singleton. startScreenShare builds a dedicated
 * RtcEngine, joins as audience, and reports onPrepared from the join callback. continueShare
 * switches the role to broadcaster, and stop leaves on the main thread and reports onStopped.
 * release leaves once more and destroys the engine. shareEngine is the only state, and while it is
 * non-null a new start is ignored.
 */
package app.lesson.member;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Shares the screen into a lesson channel: a second RTC engine joins under the user's virtual
 * (screen) uid and sends the screen as its video. The share is prepared first (joined as audience,
 * unseen by the others) so the caller can check for another sharer; continueShare() then makes it a
 * broadcaster, and the others see the share start. Stopping runs apart from the caller, as the share's own engine does, and ends with
 * onStopped; release() then frees that engine.
 */
public class LiveHelper {
    /** The share's engine could not be created. */
    public static final int ERROR_ENGINE = -1;
    /** The share's engine could not join the channel. */
    public static final int ERROR_JOIN = -2;

    private static LiveHelper instance;

    private LiveHelperCallback callback;
    /**
     * Non-null from creation until release or a failed join; stop does not clear it.
     */
    private RtcEngine shareEngine;

    public interface LiveHelperCallback {
        void onError(int error);

        /** The share has joined and waits for continueShare(). */
        void onPrepared();

        void onStopped();
    }

    /**
     * Creation of the instance is synchronized, but none of the other methods are.
     */
    public static synchronized LiveHelper getInstance() {
        if (instance == null) {
            instance = new LiveHelper();
        }
        return instance;
    }

    public void setCallback(LiveHelperCallback callback) {
        this.callback = callback;
    }

    /**
     * Ignored while a share's engine is still held. Failures come as onError(ERROR_ENGINE) or
     * onError(ERROR_JOIN).
     */
    public void startScreenShare(Context context, String appId, String token, String channelId, int uid,
                                 VideoEncoderConfiguration configuration) {
        // A second start, even one after stop, is ignored until release clears the engine.
        if (shareEngine != null) {
            return;
        }
        RtcEngine engine;
        try {
            // Created with the application context. Any exception becomes ERROR_ENGINE, and
            // nothing is stored.
            engine = RtcEngine.create(context.getApplicationContext(), appId, shareHandler);
        } catch (Exception e) {
            reportError(ERROR_ENGINE);
            return;
        }
        shareEngine = engine;
        // Profile 1 and role 2 are passed as raw ints; continueShare later switches the role to 1.
        engine.setChannelProfile(1);
        engine.setClientRole(2);
        engine.enableVideo();
        engine.setVideoEncoderConfiguration(configuration);
        // The screen carries no microphone; as audience it sends nothing before continueShare().
        engine.muteLocalAudioStream(true);
        // A negative return means the join call itself failed, so the engine leaves and is
        // destroyed at once, and a new start is possible. A non-negative return only means the
        // request went out; onPrepared arrives later through shareHandler.
        if (engine.joinChannel(token, channelId, "", uid) < 0) {
            engine.leaveChannel();
            RtcEngine.destroy();
            shareEngine = null;
            reportError(ERROR_JOIN);
        }
    }

    /** Starts sending the prepared share. */
    public void continueShare() {
        if (shareEngine != null) {
            // Role 1 makes the share visible to the others. Without a prepared engine, this does
            // nothing.
            shareEngine.setClientRole(1);
        }
    }

    /** The share leaves the channel a moment later, then onStopped follows. */
    public void stop(Context context) {
        // Kept in a final local, so the posted task works on this engine even if shareEngine
        // changes before it runs. The context is not used.
        final RtcEngine engine = shareEngine;
        if (engine == null) {
            return;
        }
        // Posted to the main looper, so leaveChannel and onStopped run after stop returns, and
        // always on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                engine.leaveChannel();
                if (callback != null) {
                    callback.onStopped();
                }
            }
        });
    }

    /** Frees the stopped share's engine. */
    public void release(Context context) {
        if (shareEngine != null) {
            // Leaves again even after stop, then destroys the engine and clears shareEngine, so a
            // new share can start.
            shareEngine.leaveChannel();
            RtcEngine.destroy();
            shareEngine = null;
        }
    }

    private void reportError(int error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * Handles only the join success, which reports onPrepared while the role is still audience.
     */
    private final IRtcEngineEventHandler shareHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            if (callback != null) {
                callback.onPrepared();
            }
        }
    };
}
