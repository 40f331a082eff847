/*
 * Shows a draggable floating ball that pushes an audio-only live stream and shows the time elapsed
 * since the first successful push. start() stores the parameters, points the streamer at the push
 * URL and starts the ball animation. The streamer then calls back into onInfo, onError and
 * onLogEvent. The first success records startTime and starts a one-second timer loop through
 * timerTask. Errors other than the microphone and camera ones stop the stream and post restartTask
 * to push again after three seconds. stop() cancels any pending restart, stops the stream and
 * timer, and reports the live status; a drag moves the window, and a tap opens VoiceActivity with
 * the same parameters.
 */
package live.voice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.voicelive.VoiceActivity;
import com.elnoren.mobile.live.voicelive.VoiceParams;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tby.fixcrash.FixAndroidPCrash;

import app.common.log.LogManager;
import floatwindow.FloatPositionKeeper;
import live.VoiceLiveState;
import live.api.LiveApi;
import live.event.VoiceLiveStartEvent;
import logreport.LiveLogReporter;
import app.core.util.toast.ToastUtil;
import lib.utils.DisplayUtils;
import app.base.net.ApiClient;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


/**
 * 语音直播小球
 */
@NBSInstrumented
public class VoiceBallView extends LinearLayout implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener, StatsLogReport.OnLogEventListener {

    public final String TAG = VoiceBallView.class.getSimpleName();

    /*视图*/
    public WindowManager windowManager;
    /**
     * Window parameters of the floating window, stored by setLayoutParams. moveView changes them
     * in place and ACTION_UP reads them to save the position. While null, dragging does nothing.
     */
    public WindowManager.LayoutParams layoutParams;
    public View contentView;
    public ImageView ballIcon;
    public TextView timeText;

    /*直播参数*/
    public static final String PARAMS_KEY = "voice_params";
    /**
     * Null until start(). The push URL, every log field, the status report and the tap intent
     * extra all come from it.
     */
    public VoiceParams voiceParams;

    /*直播*/
    public KSYStreamer streamer;
    public AnimationDrawable ballAnimation;
    /**
     * Restarts the stream. onStreamError schedules it 3 seconds after a failure, and stop()
     * cancels it.
     */
    public final StreamStartTask restartTask = new StreamStartTask();
    /**
     * Set only on the first success code and never reset in this class, so startTime and the timer
     * loop begin once per view even across restarts.
     */
    public boolean started = false;//是否正式开始推流

    /*时间记录*/
    public long startTime = 0L;
    /**
     * Each run calls updateTimer, which posts this same task again after one second; cancelTimer
     * breaks the loop by removing it.
     */
    public final TimerTask timerTask = new TimerTask();

    /*控制*/
    public float maxX = 0;
    /**
     * maxX and maxY are the largest left and top the window may take; moveView recomputes them on
     * every move.
     */
    public float maxY = 0;
    /**
     * Touch offset inside the view at ACTION_DOWN. Subtracting it from the raw position keeps the
     * grabbed point under the finger while dragging.
     */
    public float downX;
    public float downY;
    public float rawX;
    public float rawY;
    /**
     * Screen position at ACTION_DOWN, compared with the ACTION_UP position to tell a tap from a
     * drag.
     */
    public float downRawX;
    public float downRawY;

    /*事件监听*/
    public VoiceBallListener listener;

    /**
     * The listener gets status 1 on each successful push, 2 on every streamer error and 3 when
     * recording stops. It is nullable and checked before each call.
     */
    public void setListener(VoiceBallListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public VoiceBallView(Context context) {
        super(context);
        initView();
    }

    public VoiceBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VoiceBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor runs this, so the views are bound and the streamer is built before start()
     * can be called.
     */
    private void initView() {
        bindViews();
        initStreamer();
    }

    private void bindViews() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // View.inflate with a non-null root attaches the layout to this view and returns that
        // root. So contentView is this ball view, and showView and hideView toggle the whole ball.
        contentView = LinearLayout.inflate(this.getContext(), R.layout.voice_recording_ball, this);
        ballIcon = findViewById(R.id.iv);
        timeText = findViewById(com.fanzhou.R.id.tvTime);
        timeText.setText("00:00");
    }

    public void showView() {
        if (contentView != null) {
            contentView.setVisibility(VISIBLE);
        }
    }

    public void hideView() {
        if (contentView != null) {
            contentView.setVisibility(GONE);
        }
    }

    /**
     * Takes WindowManager.LayoutParams, so calls typed that way bind to this overload. It only
     * stores the parameters and does not apply them to the view.
     */
    public void setLayoutParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    /**
     * The pending restart is removed first, so it cannot start pushing again after stop.
     * reportLiveStatus reads voiceParams, so stop() relies on start() having run.
     */
    public void stop() {
        removeCallbacks(restartTask);
        stopRecording();
        reportLiveStatus();
        if (ballAnimation != null) {
            ballAnimation.stop();
        }
    }

    /**
     * If the streamer is null, nothing is pushed, but the animation still starts.
     */
    public void start(VoiceParams voiceParams) {
        this.voiceParams = voiceParams;
        startStreamer();
        ballIcon.setBackgroundResource(R.drawable.voice_record_ball_anim);
        // The cast needs voice_record_ball_anim to be an animation drawable. setOneShot(false)
        // makes it loop until stop() stops it.
        ballAnimation = (AnimationDrawable) ballIcon.getBackground();
        ballAnimation.setOneShot(false);
        ballAnimation.start();
    }

    /**
     * restartTask also calls this. So each restart sets the living flag again, posts another
     * VoiceLiveStartEvent and shows the ready toast again.
     */
    private void startStreamer() {
        if (streamer != null) {
            streamer.setUrl(voiceParams.getPushUrl());
            streamer.startStream();
            VoiceLiveState.setLiving(true);
            EventBus.getDefault().post(new VoiceLiveStartEvent());
            ToastUtil.show(getContext(), R.string.vl_ready);
        }
    }

    /**
     * Unlike stopRecording, this only stops the push and leaves the living flag, the listener and
     * the timer alone, because a restart follows.
     */
    private void stopStreamer() {
        if (streamer != null) {
            streamer.stopStream();
        }
    }

    /**
     * The elapsed milliseconds are formatted as a clock time in GMT, so the epoch offset adds
     * nothing. Example: 65,000 ms shows "01:05", and 3,725,000 ms passes the one-hour check and
     * shows "1:02:05". The hour field wraps each day, so 90,000,000 ms (25 hours) shows "1:00:00".
     */
    private void updateTimer() {
        long number = SystemClock.elapsedRealtime() - this.startTime;
        SimpleDateFormat formatter;
        if (number >= 3600000) {//超过1小时
            formatter = new SimpleDateFormat("H:mm:ss");
        } else {
            formatter = new SimpleDateFormat("mm:ss");
        }
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String time = formatter.format(number);
        timeText.setText(time);
        //1秒后再更新显示
        postDelayed(timerTask, 1000);
    }

    /**
     * Stops the push and clears the living flag, then sends the stop log only when funTag is 1. It
     * then tells the listener status 3 and ends the timer loop.
     */
    private void stopRecording() {
        if (streamer != null) {
            streamer.stopStream();
            VoiceLiveState.setLiving(false);
        }
        if (voiceParams != null && voiceParams.getFunConfigs() != null && voiceParams.getFunConfigs().getFunTag() == 1) {
            LiveLogReporter.getInstance().report(getContext(), buildStopLog());
        }
        if (listener != null) {
            listener.onStatusChanged(3);
        }
        cancelTimer();
    }

    /**
     * Only removes the next tick. The text keeps its last value.
     */
    private void cancelTimer() {
        removeCallbacks(timerTask);
    }

    /**
     * The error log goes out only when funTag is 1, and the error toast shows on every call.
     */
    private void onStreamError() {
        if (voiceParams != null && voiceParams.getFunConfigs() != null && voiceParams.getFunConfigs().getFunTag() == 1) {
            LiveLogReporter.getInstance().report(getContext(), buildErrorLog());
        }
        ToastUtil.show(getContext(), R.string.vl_error);
        // The stream is stopped first, then restarted by restartTask after 3 seconds. Removing the
        // task before posting keeps at most one restart pending, even when errors repeat.
        stopStreamer();
        removeCallbacks(restartTask);
        postDelayed(restartTask, 3000);
    }

    /**
     * Sends the stream name, vdoid and the fixed values 4 and 0 without waiting. Both callbacks
     * ignore the outcome.
     */
    private void reportLiveStatus() {
        ApiClient.forBaseUrl("https://live.example/").create(LiveApi.class)
                .updateLiveStatus(voiceParams.getStreamName(), voiceParams.getVdoid(), 4, 0)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                    }
                });
    }

    /**
     * Runs only while streamer is null, so repeated calls keep the first configured instance. The
     * streamer is switched to audio only and its camera preview stopped, and this view is
     * registered for info, error and log callbacks. The Android P crash fix runs only on API 28
     * and above.
     */
    public void initStreamer() {
        if (streamer == null) {
            //create streamer
            streamer = new KSYStreamer(getContext());
            //set preview resolution
            streamer.setPreviewResolution(480, 0);
            //set target resolution
            streamer.setTargetResolution(480, 0);
            //set preview frame rate
            streamer.setPreviewFps(15);
            //set target frame rate
            streamer.setTargetFps(15);
            //set video bit rate
            streamer.setVideoKBitrate(400, 600, 200);
            //set video filter
            streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 0);
            //set audio sample rate
            streamer.setAudioSampleRate(44100);
            //set audio bit rate
            streamer.setAudioKBitrate(48);
            // option the flip feature
            streamer.setFrontCameraMirror(false);
            //set encode method
            streamer.setEncodeMethod(3);
            //set report log
            streamer.setEnableStreamStatModule(true);
            //set audio encode profile
            streamer.setAudioEncodeProfile(1);
            //配置仅开启音频
            streamer.setAudioOnly(true);
            //停止摄像头预览
            streamer.stopCameraPreview();
            //option the info listener
            streamer.setOnInfoListener(this);
            //option the err listener
            streamer.setOnErrorListener(this);
            //option the log report listener
            streamer.setOnLogEventListener(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                FixAndroidPCrash.fixAndroidPCrash();
            }
        }
    }

    /**
     * Always returns true, so the view consumes the whole gesture and ACTION_MOVE and ACTION_UP
     * keep arriving. rawX and rawY are refreshed for every action before the switch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveView();
                break;
            case MotionEvent.ACTION_UP:
                // Clears the grab offset at the end of each gesture.
                downX = 0;
                downY = 0;
                //保存小球位置
                FloatPositionKeeper.getInstance().savePosition(VoiceFloatWindow.class.getName(),
                        new FloatPositionKeeper.Position()
                                .setSize(DisplayUtils.dp2px(getContext(), 72f))
                                .setX(layoutParams.x)
                                .setY(layoutParams.y));
                // A tap is a release within 3 px of the down point on both axes. Example: down at
                // (100, 200) and up at (102, 201) opens VoiceActivity, while up at (105, 200)
                // counts as a drag. The position has already been saved either way.
                if (Math.abs(rawX - downRawX) < 3 && Math.abs(rawY - downRawY) < 3) {
                    Intent intent = new Intent(getContext(), VoiceActivity.class);
                    // Starting an activity from a context that is not an activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(VoiceActivity.EXTRA_PARAMS, voiceParams);
                    getContext().startActivity(intent);
                }
                break;
        }
        return true;
    }

    /**
     * The window's top-left is the finger's screen position minus the grab offset, clamped to the
     * range 0 to the display size minus the view size. Example: display width 1080 and view width
     * 200 give maxX 880; rawX 1000 with downX 50 gives 950, which is clamped to 880.
     */
    private void moveView() {
        if (layoutParams != null) {
            maxX = windowManager.getDefaultDisplay().getWidth() - getWidth();
            maxY = windowManager.getDefaultDisplay().getHeight() - getHeight();
            float moveX = rawX - downX;
            float moveY = rawY - downY;
            // Top-left gravity makes x and y count from the display's top-left corner, which
            // matches the clamping bounds.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            if (moveX < 0) {
                moveX = 0;
            }
            if (moveY < 0) {
                moveY = 0;
            }
            if (moveX > maxX) {
                moveX = maxX;
            }
            if (moveY > maxY) {
                moveY = maxY;
            }
            layoutParams.x = (int) moveX;
            layoutParams.y = (int) moveY;
            // The window manager applies the new position only on this call; editing layoutParams
            // alone does not move the window.
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    //推流出错日志
    private String buildErrorLog() {
        // Error log with logType 2. Here "data" is nested as a JSON object, while the stop and
        // success logs nest it as a string.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("type", 2);
            JSONObject data = new JSONObject();
            data.put("liveId", voiceParams.getLiveId());
            data.put("streamName", voiceParams.getStreamName());
            data.put("vdoid", voiceParams.getVdoid());
            data.put("mp4Url", voiceParams.getMp4Url());
            data.put("logType", 2);
            jsonData.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failing put is caught, so whatever was added before it is still returned.
        return NBSJSONObjectInstrumentation.toString(jsonData);
    }

    /**
     * Stop log with logType 0, which stopRecording sends when funTag is 1.
     */
    private String buildStopLog() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("type", 2);
            JSONObject data = new JSONObject();
            data.put("liveId", voiceParams.getLiveId());
            data.put("streamName", voiceParams.getStreamName());
            data.put("mp4Url", voiceParams.getMp4Url());
            data.put("vdoid", voiceParams.getVdoid());
            data.put("logType", 0);
            jsonData.put("data", NBSJSONObjectInstrumentation.toString(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(jsonData);
    }

    /**
     * Success log with logType 1, which onInfo sends once per successful push.
     */
    private String buildSuccessLog() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("type", 2);
            JSONObject data = new JSONObject();
            data.put("liveId", voiceParams.getLiveId());
            data.put("streamName", voiceParams.getStreamName());
            data.put("vdoid", voiceParams.getVdoid());
            data.put("logType", 1);
            data.put("mp4Url", voiceParams.getMp4Url());
            jsonData.put("data", NBSJSONObjectInstrumentation.toString(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(jsonData);
    }

    /**
     * Posted by onStreamError and removed by stop() and before each new post, so at most one
     * restart is pending.
     */
    public class StreamStartTask implements Runnable {
        @Override
        public void run() {
            startStreamer();
        }
    }

    /**
     * Posted only from updateTimer, which keeps the one-second loop going.
     */
    public class TimerTask implements Runnable {
        @Override
        public void run() {
            updateTimer();
        }
    }

    /**
     * The first switch logs each known code and adds a permission toast for the microphone and
     * camera failures. The second decides whether to retry. Every error, retried or not, reports
     * status 2 first.
     */
    @Override
    public void onError(int what, int msg1, int msg2) {
        if (listener != null) {
            listener.onStatusChanged(2);
        }
        switch (what) {
            case -2003:
                LogManager.getInstance().e(TAG, "录音开启失败");
                ToastUtil.showText(
                        getContext(),
                        "录音开启失败，请检查是否开启麦克风权限"
                );
                break;
            case -2005:
                LogManager.getInstance().e(TAG, "录音开启未知错误");
                ToastUtil.showText(
                        getContext(),
                        "录音开启未知错误，请检查是否开启麦克风权限"
                );
                break;
            case -2006:
                LogManager.getInstance().e(TAG, "系统Camera服务进程退出");
                break;
            case -2004:
                LogManager.getInstance().e(TAG, "音频采集PTS差值超过：" + msg1 + "ms");
                break;
            case -2001:
                LogManager.getInstance().e(TAG, "摄像头未知错误");
                ToastUtil.showText(
                        getContext(),
                        "摄像头未知错误，请检查是否开启摄像头权限"
                );
                break;
            case -2002:
                LogManager.getInstance().e(TAG, "打开摄像头失败");
                ToastUtil.showText(
                        getContext(),
                        "打开摄像头失败，请检查是否开启摄像头权限"
                );
                break;
            case -1008:
                LogManager.getInstance().e(TAG, "音频编码初始化失败");
                break;
            case -1011:
                LogManager.getInstance().e(TAG, "音频编码失败");
                break;
            case -1004:
                LogManager.getInstance().e(TAG, "视频编码器初始化失败");
                break;
            case -1003:
                LogManager.getInstance().e(TAG, "视频编码失败");
                break;
            case -1010:
                LogManager.getInstance().e(TAG, "向服务器推流失败");
                break;
            case -1006:
                LogManager.getInstance().e(TAG, "网络连接失败");
                break;
            case -1007:
                LogManager.getInstance().e(TAG, "网络连接断开");
                break;
            case -1009:
                LogManager.getInstance().e(TAG, "URL域名解析失败");
                break;
            default:
                LogManager.getInstance().e(TAG, "onError() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
        }
        //录音和摄像头错误不重试推流
        switch (what) {
            case -2003:
            case -2006:
            case -2005:
            case -2001:
            case -2002:
                break;
            default:
                onStreamError();
                break;
        }
    }

    /**
     * Code 0 marks a successful push. Other codes are only logged, and bitrate changes are shown
     * in kbps using integer division, so msg1 512000 logs 512.
     */
    @Override
    public void onInfo(int what, int msg1, int msg2) {
        switch (what) {
            case 0:
                LogManager.getInstance().e(TAG, "推流成功");
                // started is checked before it changes, so each success sends exactly one success
                // log. The first success is logged by the block below, and later successes after
                // restarts are logged here.
                if (started) {
                    LiveLogReporter.getInstance().report(getContext(), buildSuccessLog());
                }
                if (!started) {
                    started = true;
                    startTime = SystemClock.elapsedRealtime();
                    LiveLogReporter.getInstance().report(getContext(), buildSuccessLog());
                    updateTimer();
                }
                if (listener != null) {
                    listener.onStatusChanged(1);
                }
                break;
            case 1000:
                //推流初始化完成
                LogManager.getInstance().e(TAG, "推流初始化完成");
                break;
            case 3001:
                LogManager.getInstance().e(TAG, "网络状态不佳，当前帧发送时长：" + msg1 + "ms");
                break;
            case 3002:
                LogManager.getInstance().e(TAG, "码率上调：" + msg1 / 1000 + "kbps");
                break;
            case 3003:
                LogManager.getInstance().e(TAG, "码率下调：" + msg1 / 1000 + "kpbs");
                break;
            default:
                LogManager.getInstance().e(TAG, "OnInfo() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
        }
    }

    /**
     * Only forwards the streamer's statistics text to the log.
     */
    @Override
    public void onLogEvent(StringBuilder msg) {
        LogManager.getInstance().e(TAG, "onLogEvent() ：" + msg);
    }
}
