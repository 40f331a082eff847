/*
 * Plays a live voice stream through a single shared KSYMediaPlayer reached via getInstance(). init
 * stores the application context and URL, builds the player once, and registers a sync-message
 * listener. play resets the player, sets the source and prepares asynchronously; onPrepared then
 * starts playback. On a player error, a failure toast is scheduled for three seconds later and a
 * reload for five. A matching end-sync message, or a release() call, frees the player and clears
 * both handlers.
 */
package live.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import app.common.log.LogManager;
import sync.SyncMessageManager;
import app.core.util.toast.ToastUtil;
import util.common.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音播放器
 */
public class VoicePlayer implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnSeekCompleteListener {

    public KSYMediaPlayer player;//播放器
    /**
     * Application context, not the caller's. release() sets it to null, and PlayErrorTask checks
     * it before showing the toast.
     */
    public Context appContext;
    /**
     * Only init sets this, not play. getUrl, isSameUrl and the sync check therefore keep answering
     * with the URL passed to init.
     */
    public String dataSource;//播放地址

    /**
     * Static handlers shared by the single instance. errorHandler only ever carries errorTask, so
     * clearing all of its messages cancels just the pending toast.
     */
    public static final Handler reloadHandler = new Handler();
    public static final Handler errorHandler = new Handler();

    /**
     * Stops and releases only when cmd matches, liveId equals dataSource and controlCode is 2.
     * getJSONObject throws when controlConfig is missing, and the catch then ignores the message.
     */
    public final SyncMessageManager.OnMessageListener syncListener = new SyncMessageManager.OnMessageListener() {
        @Override
        public void onMessage(String msg) {
            if (JsonUtil.isJson(msg)) {
                try {
                    JSONObject msgData = new JSONObject(msg);
                    String cmd = msgData.optString("cmd");
                    String liveId = msgData.optString("liveId");
                    JSONObject controlConfig = msgData.getJSONObject("controlConfig");
                    int controlCode = controlConfig.optInt("controlCode");
                    if ("endSyncClassroon".equals(cmd) && dataSource != null && dataSource.equals(liveId) && controlCode == 2) {//停止播放
                        stop();
                        release();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The holder class creates the instance when getInstance() is first called.
     */
    public static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        public static final VoicePlayer INSTANCE = new VoicePlayer();

        public static VoicePlayer get() {
            return INSTANCE;
        }
    }

    public static VoicePlayer getInstance() {
        return SingletonHolder.get();
    }

    public VoicePlayer() {

    }

    /**
     * The player and its listeners and timeouts are built only while player is null, so after
     * release() the next init builds a fresh one. The context and URL are replaced on every call.
     */
    public void init(Context context, String url) {
        appContext = context.getApplicationContext();
        dataSource = url;
        if (player == null) {
            player = new KSYMediaPlayer.Builder(context.getApplicationContext()).build();
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnInfoListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnErrorListener(this);
            player.setOnSeekCompleteListener(this);
            player.setScreenOnWhilePlaying(true);
            player.setBufferTimeMax(3);
            player.setTimeout(20, 30);
        }
        SyncMessageManager.getInstance().addListener(syncListener);
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    /**
     * A null or empty URL returns early. reset clears the previous source before the new one is
     * set, and any exception is printed and swallowed.
     */
    public void play(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (player != null) {
                player.reset();
                player.setDataSource(url);
                player.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sync listener is removed first, then the player is freed and nulled. Clearing both
     * handlers cancels any pending toast or reload.
     */
    public void release() {
        SyncMessageManager.getInstance().removeListener(syncListener);
        if (player != null) {
            player.release();
            player = null;
        }
        reloadHandler.removeCallbacksAndMessages(null);
        errorHandler.removeCallbacksAndMessages(null);
        appContext = null;
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public String getUrl() {
        return dataSource;
    }

    /**
     * Both null gives true, dataSource set compares with equals, and a null dataSource with a
     * non-null url gives false.
     */
    public boolean isSameUrl(String url) {
        if (dataSource == null && url == null) {
            return true;
        }
        if (dataSource != null) {
            return dataSource.equals(url);
        }
        return false;
    }

    /**
     * Zero volume on both channels mutes, full volume restores. Nothing happens without a player.
     */
    public void setMuted(boolean muted) {
        if (player != null) {
            player.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        LogManager.getInstance().e("live_tag", "onSeekComplete()");
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer player, int percent) {

    }

    /**
     * Removing before posting keeps at most one toast and one reload pending, so repeated errors
     * push them back. Example: errors at 0 s and 2 s give the toast at 5 s and the reload at 7 s.
     */
    @Override
    public boolean onError(IMediaPlayer player, int what, int extra) {
        switch (what) {
            case -1004://网络超时
                LogManager.getInstance().e("live_tag", "网络连接超时" + what + ",extra:" + extra);
                break;
            case 1:
                LogManager.getInstance().e("live_tag", "OnErrorListener, Error Unknown:" + what + ",extra:" + extra);
                break;
            default:
                LogManager.getInstance().e("live_tag", "OnErrorListener, Error:" + what + ",extra:" + extra);
        }
        //3秒后提示播放失败
        errorHandler.removeCallbacksAndMessages(null);
        errorHandler.postDelayed(errorTask, 3000);
        //5秒后重连下
        reloadHandler.removeCallbacks(reloadTask);
        reloadHandler.postDelayed(reloadTask, 5000);
        return false;
    }

    /**
     * Code 40020 reloads the current source in accurate mode. Code 50001 logs a successful reload,
     * and every path returns false.
     */
    @Override
    public boolean onInfo(IMediaPlayer player, int what, int extra) {
        switch (what) {
            case 701:
                LogManager.getInstance().d("live_tag", "Buffering Start.");
                break;
            case 702:
                LogManager.getInstance().d("live_tag", "Buffering End.");
                break;
            case 10002:
                break;
            case 3:
                break;
            case 50001:
                LogManager.getInstance().d("live_tag", "Succeed to reload video.");
                return false;
            case 40020:
                LogManager.getInstance().d("live_tag", "reload video");
                if (this.player != null)
                    this.player.reload(this.player.getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
                break;
        }
        return false;
    }

    /**
     * Starts as soon as preparation ends, so play() alone is enough to begin playback.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        LogManager.getInstance().d("live_tag", "onPrepared()");
        if (player != null) {
            player.setVideoScalingMode(2);
            player.start();
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        LogManager.getInstance().d("live_tag", "onVideoSizeChanged()");
        if (player != null) {
            player.setVideoScalingMode(2);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {

    }

    /**
     * Runs from errorHandler three seconds after an error and shows the play-error tip only while
     * appContext is set.
     */
    public class PlayErrorTask implements Runnable {
        @Override
        public void run() {
            if (appContext != null) {
                ToastUtil.showTip(appContext, appContext.getResources().getString(R.string.vl_play_error));
            }
        }
    }

    /**
     * Runs from reloadHandler five seconds after an error and reloads the player's own current
     * data source.
     */
    public class ReloadTask implements Runnable {
        @Override
        public void run() {
            if (player != null) {
                player.reload(player.getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
            }
        }
    }

    /**
     * Created with the instance, so both tasks exist before any player callback can post them.
     */
    public final PlayErrorTask errorTask = new PlayErrorTask();
    public final ReloadTask reloadTask = new ReloadTask();
}
