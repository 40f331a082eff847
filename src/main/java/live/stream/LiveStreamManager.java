/*
 * Holds one process-wide push streamer for live video. initializeWithQuality builds and configures
 * the KSYStreamer once and registers this instance as its info, error and log listener. Those
 * callbacks turn SDK codes into log lines, toasts, changes to atomic state flags and calls on the
 * registered StreamListener set. Other code reads and writes the shared flags through plain
 * getters and setters. reset releases the streamer and restores the defaults, so a later
 * initialize call builds a fresh one; getStreamer returns null until initialization has run.
 */
package live.stream;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.elnoren.mobile.live.LiveBeautyRatio;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.tby.fixcrash.FixAndroidPCrash;

import app.common.log.LogManager;
import app.core.util.toast.ToastUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/*****
 * 直播推流的管理类
 *   管理推流的状态 进行初始化 以及资源的释放 同时在sdk加持下 实现了消息和状态的回调
 */
public class LiveStreamManager implements KSYStreamer.OnInfoListener,
        KSYStreamer.OnErrorListener, StatsLogReport.OnLogEventListener {
    /**
     * The holder class defers creating the singleton until getInstance is first called, and JVM
     * class initialization runs that creation once without explicit locking.
     */
    private static class InstanceHolder {
        private static final LiveStreamManager INSTANCE = new LiveStreamManager();

        public static LiveStreamManager get() {
            return INSTANCE;
        }
    }

    public static LiveStreamManager getInstance() {
        // 单例实现
        return InstanceHolder.get();
    }

    /**
     * Created fresh by each effective initialization and cleared by reset, so it is null before
     * initialize and after reset.
     */
    private LiveBeautyRatio mBeautyRatio;

    private LiveStreamManager() {
    }

    public KSYStreamer getStreamer() {
        return mStreamer;
    }

    public LiveBeautyRatio getBeautyRatio() {
        return mBeautyRatio;
    }

    /**
     * Returns whatever was last stored through setLatency; this class never measures latency
     * itself, and reset sets it back to zero.
     */
    public long getLatency() {
        return mLatency.get();
    }

    /**
     * Null until initializeWithQuality runs and null again after reset; hasStreamer reports which
     * state applies.
     */
    private KSYStreamer mStreamer;
    private Context mContext;

    public void initialize(Context context) {
        // The default level 2 maps, in the switch below, to 15 fps and the 400/600/200 bitrate
        // triple.
        initializeWithQuality(context, 2);
    }

    // ======================核心代码============================
    public void initializeWithQuality(Context context, int qualityLevel) {
        // Repeated initialization is a no-op: a second call, even with a different quality level,
        // keeps the existing streamer and its settings until reset clears it.
        if (mStreamer != null) return;
        // 通过getApplicationContext设置Streamer的Context
        mContext = context.getApplicationContext();
        mBeautyRatio = new LiveBeautyRatio();

        // KSYStreamer载体
        mStreamer = new KSYStreamer(mContext);

        //设置推流URL
        String pushUrl = "rtmp://push.live.example/live/STREAM_KEY_PLACEHOLDER?vdoid=VIDEO_ID_PLACEHOLDER";
        mStreamer.setUrl(pushUrl);

        // 设置分辨率，目标分辨率和预览分辨率一致 480p
        mStreamer.setPreviewResolution(480, 0);
        mStreamer.setTargetResolution(480, 0);

        // 预览和推流目标帧率、最小/最大视频码率参数
        switch (qualityLevel) {
            // Level 1 uses 10 fps for both preview and target, with the bitrate triple
            // 300/400/200.
            case 1:
                // 画质1：低帧率、低码率
                mStreamer.setPreviewFps(10.f);
                mStreamer.setTargetFps(10.f);
                mStreamer.setVideoKBitrate(300, 400, 200);
                break;

            case 2:
            // Any level other than 1 or 3, including 0 or negative values, lands here and gets the
            // level-2 settings.
            default:
                mStreamer.setPreviewFps(15.f);
                mStreamer.setTargetFps(15.f);
                mStreamer.setVideoKBitrate(400, 600, 200);
                break;

            case 3:
                // 画质3：高码率
                mStreamer.setPreviewFps(15.f);
                mStreamer.setTargetFps(15.f);
                // This last case has no break, so a case added after it would receive fall-through
                // from level 3.
                mStreamer.setVideoKBitrate(800, 1200, 400);
        }

        mStreamer.getImgTexFilterMgt().setFilter(mStreamer.getGLRender(), 0);
        // Audio settings are fixed at 44100 Hz and 48 kbps whatever quality level was chosen.
        mStreamer.setAudioSampleRate(44100);
        mStreamer.setAudioKBitrate(48);
        mStreamer.setFrontCameraMirror(true);
        mStreamer.setEncodeMethod(3);

        // 设置屏幕的默认的横竖屏方向
        //竖屏推流
        int orientation = mContext.getResources().getConfiguration().orientation;
        // Orientation is read once, during initialization: portrait gives 0 degrees and any other
        // value gives 90. Later device rotation is not applied here.
        mStreamer.setRotateDegrees(orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 90);

        mStreamer.setEnableStreamStatModule(true);
        mStreamer.setAudioEncodeProfile(1);

        // 通过listener监听推流器的一些事件、状态和错误
        mStreamer.setOnInfoListener(this);
        // Registering this instance routes every SDK error, info and log callback into onError,
        // onInfo and onLogEvent below.
        mStreamer.setOnErrorListener(this);
        mStreamer.setOnLogEventListener(this);

        // The version check runs after the streamer is fully configured, and only on API 28 or
        // higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9 及以上调用 FixAndroidPCrash
            FixAndroidPCrash.fixAndroidPCrash();
        }
    }

    // 管理推流画质模式
    int qualityLevel = 1;

    // 获取画质等级
    public int getQualityLevel() {
        // This field is not read by initializeWithQuality. It is only stored and returned here,
        // and reset puts it back to 1.
        return qualityLevel;
    }

    // 设置画质等级
    public void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    public void setPaused(boolean paused) {
        mPaused.set(paused);
    }

    public void setRecordingEnabled(boolean recordingEnabled) {
        mRecordingEnabled.set(recordingEnabled);
    }

    public void setCapturing(boolean capturing) {
        mCapturing.set(capturing);
    }

    public void setStopped(boolean stopped) {
        mStopped.set(stopped);
    }

    public void setLatency(long averageLatency) {
        mLatency.set(averageLatency);
    }

    public void setElapsedMillis(long elapsed) {
        mElapsedMillis.set(elapsed);
    }

    public boolean isStopped() {
        return mStopped.get();
    }

    /**
     * mInitialized is a plain boolean, unlike the atomic flags. Only the 1000 info callback sets
     * it true, and reset sets it false.
     */
    public boolean isInitialized() {
        return mInitialized;
    }

    public boolean hasStreamer() {
        return mStreamer != null;
    }

    public boolean isPaused() {
        return mPaused.get();
    }


    public boolean isEnabled() {
        return mEnabled.get();
    }

    public boolean isRecordingEnabled() {
        return mRecordingEnabled.get();
    }

    public boolean isCapturing() {
        return mCapturing.get();
    }

    /**
     * True from an info code 0 callback until the next error callback of any kind, or until reset.
     */
    public boolean isPushSucceeded() {
        return mPushSucceeded.get();
    }

    // 重置管理器内的所有信息
    public void reset() {
        // The flags return to their field defaults, except mEnabled and mReady, which are set back
        // to true as on construction. The registered listeners are not cleared, so they survive a
        // reset.
        mElapsedMillis.set(0L);
        mLatency.set(0L);
        mInitialized = false;
        mCapturing.set(false);
        mPushSucceeded.set(false);
        mPaused.set(false);
        mRecordingEnabled.set(false);
        mStopped.set(false);
        mEnabled.set(true);
        mReady.set(true);

        mBeautyRatio = null;
        qualityLevel = 1;

        // Releasing and nulling the streamer lets the guard in initializeWithQuality pass on the
        // next call, so it builds a new one.
        if (mStreamer != null) {
            mStreamer.release();
            mStreamer = null;
        }
        mContext = null;
    }

    private final AtomicBoolean mCapturing = new AtomicBoolean();
    private final AtomicBoolean mPushSucceeded = new AtomicBoolean();

    private final AtomicBoolean mPaused = new AtomicBoolean();
    private final AtomicBoolean mRecordingEnabled = new AtomicBoolean();
    private final AtomicBoolean mStopped = new AtomicBoolean();
    /**
     * The copy-on-write set lets the callbacks iterate while listeners are added or removed from
     * other threads without ConcurrentModificationException. Adding the same listener twice has no
     * effect.
     */
    private final Set<StreamListener> listeners = new CopyOnWriteArraySet<>();


    private final AtomicLong mElapsedMillis = new AtomicLong();
    private final AtomicLong mLatency = new AtomicLong();
    private final AtomicBoolean mEnabled = new AtomicBoolean(true);
    private final AtomicBoolean mReady = new AtomicBoolean(true);

    private boolean mInitialized;

    public boolean isReady() {
        return mReady.get();
    }

    public void setReady(boolean ready) {
        this.mReady.set(ready);
    }

    public void addListener(StreamListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StreamListener listener) {
        listeners.remove(listener);
    }

    public void setEnabled(boolean enabled) {
        mEnabled.set(enabled);
    }

    public long getElapsedMillis() {
        return mElapsedMillis.get();
    }

    // =============================核心代码===============================
    // =============================消息处理===============================

    /**
     * 错误信息回调
     *
     * @param what 错误码
     * @param msg1 附加信息，音频采集PTS差值超过时为差值(ms)
     * @param msg2 附加信息
     */
    @Override
    public void onError(int what, int msg1, int msg2) {
        // Every error, whatever its code, first clears the push-succeeded flag.
        mPushSucceeded.set(false);
        // Stays null except for the four camera and microphone codes, which also show a toast;
        // only those codes pass it on to onDeviceError.
        String errorMsg = null;
        switch (what) {
            case -1009:
                LogManager.getInstance().i("live_tag", "URL域名解析失败");
                break;

            case -1010:
                LogManager.getInstance().i("live_tag", "向服务器推流失败");
                break;

            case -1007:
                LogManager.getInstance().i("live_tag", "网络连接断开");
                break;

            case -1006:
                LogManager.getInstance().i("live_tag", "网络连接失败");
                break;

            case -1003:
                LogManager.getInstance().i("live_tag", "视频编码失败");
                break;

            case -1004:
                LogManager.getInstance().i("live_tag", "视频编码器初始化失败");
                break;

            case -1011:
                LogManager.getInstance().i("live_tag", "音频编码失败");
                break;

            case -1008:
                LogManager.getInstance().i("live_tag", "音频编码初始化失败");
                break;

            case -2004:
                // msg1 is appended as the PTS gap in milliseconds, so msg1 = 120 ends the log line
                // with 120ms.
                LogManager.getInstance().i("live_tag", "音频采集PTS差值超过：" + msg1 + "ms");
                break;

            case -2003:
                LogManager.getInstance().i("live_tag", "录音开启失败");
                errorMsg = "录音开启失败，请检查是否开启麦克风权限";
                ToastUtil.show(mContext, "录音开启失败，请检查是否开启麦克风权限");
                break;

            case -2005:
                LogManager.getInstance().i("live_tag", "录音开启未知错误");
                errorMsg = "录音开启未知错误，请检查是否开启麦克风权限";
                ToastUtil.show(mContext, "录音开启未知错误，请检查是否开启麦克风权限");
                break;

            case -2001:
                LogManager.getInstance().i("live_tag", "摄像头未知错误");
                errorMsg = "摄像头未知错误，请检查是否开启摄像头权限";
                ToastUtil.show(mContext, "摄像头未知错误，请检查是否开启摄像头权限");
                break;

            case -2002:
                LogManager.getInstance().i("live_tag", "打开摄像头失败");
                errorMsg = "打开摄像头失败，请检查是否开启摄像头权限";
                ToastUtil.show(mContext, "打开摄像头失败，请检查是否开启摄像头权限");
                break;

            case -2006:
                LogManager.getInstance().i("live_tag", "系统Camera服务进程退出");
                break;

            default:
                LogManager.getInstance().i("live_tag", "onError() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }
        // The second switch picks the listener call. -2006 stops the camera preview and reports
        // eviction. The four device codes go to onDeviceError with their message. Every other
        // code, including -2004 and unknown codes, goes to onStreamError.
        switch (what) {
            case -2006:
                getInstance().getStreamer().stopCameraPreview();
                for (StreamListener listener : listeners) {
                    listener.onCameraEvicted();
                }
                break;

            case -2003:
            case -2002:
            case -2005:
            case -2001:
                for (StreamListener listener : listeners) {
                    listener.onDeviceError(what, errorMsg);
                }
                break;

            default:
                for (StreamListener listener : listeners) {
                    listener.onStreamError();
                }
                break;
        }
    }

    /****
     * 推流状态信息回调
     * @param what 状态码
     * @param msg1 附加信息，码率变化时为新码率
     * @param msg2 附加信息
     */
    @Override
    public void onInfo(int what, int msg1, int msg2) {
        // Only codes 1000 and 0 change state or notify listeners; every other code is just logged.
        switch (what) {
            case 3001:
                LogManager.getInstance().i("live_tag", "网络状态不佳，当前帧发送时长：" + msg1 + "ms");
                break;

            case 3002:
                // msg1 is divided by 1000 with integer division, so 1500000 logs as 1500 and 999
                // logs as 0.
                LogManager.getInstance().i("live_tag", "码率上调：" + msg1 / 1000 + "kbps");
                break;

            case 3003:
                LogManager.getInstance().i("live_tag", "码率下调：" + msg1 / 1000 + "kpbs");
                break;

            case 1000:
                LogManager.getInstance().i("live_tag", "推流初始化完成");
                // The flag is set before listeners are notified, so a listener that calls
                // isInitialized from onStreamInitialized sees true.
                mInitialized = true;
                for (StreamListener listener : listeners) {
                    listener.onStreamInitialized();
                }
                break;

            case 0:
                LogManager.getInstance().i("live_tag", "推流成功");
                // As with initialization, the flag is set before onPushSucceeded runs, so
                // listeners that query isPushSucceeded see true.
                mPushSucceeded.set(true);
                for (StreamListener listener : listeners) {
                    listener.onPushSucceeded();
                }
                break;

            default:
                LogManager.getInstance().i("live_tag", "OnInfo() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;

        }
    }

    @Override
    public void onLogEvent(StringBuilder singleLogContent) {
        // Each SDK log event is forwarded as one info line under the same tag the other callbacks
        // use.
        LogManager.getInstance().i("live_tag", "onLogEvent() ：" + singleLogContent);
    }
}
