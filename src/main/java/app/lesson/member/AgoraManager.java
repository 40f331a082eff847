/*
 * Runs one lesson's real-time session on a single RTC engine and a single RTM client. initConfig
 * stores the tokens and start states. loginRtm then starts a callback chain: login, join the
 * online channel, fetch members, then startLive creates the engine and joins RTC, and the group
 * channel is joined last. Each member's media state lives in UserStatusManager as status flags,
 * set by the code below: 1 when video is muted, 2 when audio is muted, 8 when a call op is open.
 * State changes go out to others as JSON text over the online channel, the group channel or a peer
 * message. Engine and channel events are handed to one AgoraEventListener. A LiveTranscoding
 * layout of up to four users drives RTMP pushing, LiveHelper drives screen sharing, and SDK logs
 * and audio dumps can be zipped and uploaded.
 */
package app.lesson.member;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.utils.DateUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base.AppContext;
import app.base.ResourceUtils;
import app.core.MessageCallback;
import app.common.log.LogManager;
import app.common.storage.StorageManager;
import app.core.callback.ReadyListener;
import app.lesson.member.event.ChannelEvent;
import app.lesson.member.listener.AgoraEventListener;
import app.lesson.upload.api.LogUploadService;
import app.lesson.util.PrefUtils;
import app.lesson.util.ZipUtils;
import app.base.net.ApiClient;
import app.util.task.TaskExecutor;
import app.core.util.toast.ToastUtil;
import lib.utils.DisplayUtils;
import lib.utils.FileUtils;
import base.util.NumberUtil;
import lib.utils.ProductConfig;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcChannel;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtc.video.VirtualBackgroundSource;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmChannelMemberCount;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every SDK handle sits in a public field. A handle is null until its create step runs and goes
 * back to null in its leave or release step, so many public methods first test the handle and do
 * nothing when it is null.
 */
@NBSInstrumented
/**
 * 声网
 */
public class AgoraManager {
    /**
     * addLiveUser refuses to add past this many users. updateLiveLayout's grid has two columns and
     * at most two rows, which fits exactly four tiles.
     */
    public static final int MAX_LIVE_USERS = 4;
    public static final String TAG = "AgroManager";
    /**
     * startRtmpStreamWithTranscoding reads this through getRetryCount as its number of attempts.
     * It sleeps 10 seconds after every failed attempt, so three failures take about 30 seconds
     * before onError fires.
     */
    public static final Integer MAX_RETRY_COUNT = 3;
    /**
     * startLive creates the engine and leaveChannel destroys it. leaveChannel returns early when
     * this is null, so null means no live session exists.
     */
    public RtcEngine rtcEngine;
    /**
     * A second RTC channel that joinRtcChannel joins with nothing published. It is used only by
     * RejoinReadyTask, for members without a host role.
     */
    public RtcChannel rtcChannel;
    /**
     * Set by createCourseChannel with the caller's own listener. leaveCourseChannel leaves and
     * releases it, and stopLive calls that method.
     */
    public RtmChannel courseChannel;
    public AudioManager audioManager;

    /**
     * Comes from the constructor. Failure callbacks and handler-bound steps post here before
     * reaching the listener. muteLocalAudio also sends or removes
     * LessonOnlineManager.MSG_UPDATE_VOLUME on it.
     */
    public Handler handler;
    /**
     * loginRtm creates the client and leaveAllRtm logs it out and releases it. Every RTM channel
     * in this class is made from it, so with no client each create call fails at once with a null
     * ErrorInfo.
     */
    public RtmClient rtmClient;
    public Context context;
    /**
     * onlineChannel carries member lists, member counts and media-operate broadcasts. It uses
     * channelName, or the TokenInfo's channel id on rejoin. groupChannel uses channelName with
     * "group" appended, and ChannelListener relies on that suffix to drop group member counts.
     */
    public RtmChannel onlineChannel, groupChannel;
    /**
     * The background retry loop of startRtmpStreamWithTranscoding. stopLive cancels it, and so
     * does stopRtmpStream when there is no engine.
     */
    public AsyncTask liveTask;
    public AgoraEventListener listener;
    /**
     * Holds the layout pushed with the RTMP stream. This class only ever replaces it with a fresh,
     * empty instance (in stopLive) and never nulls it, so isTranscoding stays true here.
     */
    public LiveTranscoding transcoding = new LiveTranscoding();
    /**
     * Both are built in startLive with fixed portrait orientation: 640x360 at 15 fps and 1280x720
     * at 30 fps. The low one is the camera's starting encoder setting. The high one goes to screen
     * sharing and to setVideoMode for any mode other than 1.
     */
    public VideoEncoderConfiguration lowEncoderConfig, highEncoderConfig;
    //是否开启rtmlive
    public boolean liveActive = false;
    //客户端角色，1 主播 2 观众
    public int clientRole = 2;
    /**
     * startLive takes the LiveHelper singleton and installs liveCallback on it. startScreenShare
     * and stopLiveSession return early while it is still null.
     */
    public LiveHelper liveHelper;
    /**
     * Starts true and flips only when rtcEngine.switchCamera returns 0 or more. A failed switch
     * leaves it unchanged.
     */
    public boolean frontCamera = true;
    /**
     * All set by initConfig. startLive needs a non-empty appId, loginRtm logs in with rtmToken,
     * and joinAgoraChannel uses accessToken with channelName. startScreenShare falls back to
     * appId, screenToken and channelName when it gets no TokenInfo.
     */
    public String appId, channelName, accessToken, rtmToken, screenToken;
    /**
     * A role of 3 makes startLive register the user as a spectator and makes joinGroupChannel
     * announce role 3. A videoStatus or audioStatus of 0 starts that stream muted.
     * broadcasterLimit is the host count at which unmuting is refused.
     */
    public int role, videoStatus, audioStatus, broadcasterLimit;


    /**
     * Call this before loginRtm and startLive, which read these fields. Calling it again only
     * replaces the fields; channels already joined are not changed.
     */
    public void initConfig(String appId, String channelName, int role, String accessToken, String rtmToken, String screenToken,
                           int videoStatus, int audioStatus, int broadcasterLimit) {
        this.appId = appId;
        this.channelName = channelName;
        this.role = role;
        this.accessToken = accessToken;
        this.rtmToken = rtmToken;
        this.screenToken = screenToken;
        this.videoStatus = videoStatus;
        this.audioStatus = audioStatus;
        this.broadcasterLimit = broadcasterLimit;
    }

    private void logMessage(String msg) {
    }

    /**
     * Sends the zip as the multipart field "files" with product id, a fixed type value and the
     * account puid. A response whose result is 1 deletes the zip. Any other result logs the
     * server's message and keeps the file. A transport error also deletes it.
     */
    private void uploadLog(String zipPath) {
        LogManager.get().logger().i(TAG, "uploadLog  = " + zipPath);
        File zipFile = new File(zipPath);

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), zipFile);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("files", zipFile.getName(), requestFile)
                .addFormDataPart("productId", String.valueOf(ProductConfig.productId))
                .addFormDataPart("type", "5")
                .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());

        ApiClient.forBaseUrl("https://files.example/").create(LogUploadService.class)
                .upload(multipartBuilder.build())
                .observeForever(result -> {
                    if (result.isSuccess()) {
                        if (result.data.getResult() == 1) {
                            LogManager.get().logger().i(TAG, "uploadLog.success..");
                            FileUtils.delete(zipFile);
                        } else {
                            LogManager.get().logger().e(TAG, "uploadLog = " + result.data.getErrorMsg());
                        }
                    } else if (result.isError()) {
                        LogManager.get().logger().i(TAG, "uploadLog.isError..");
                        FileUtils.delete(zipFile);
                    }
                });

    }

    /**
     * Joins channelName plus "group", for example "abc" becomes "abcgroup". On success a spectator
     * (role 3) sends {"userRole":{"role":3}} to the group through the handler. On failure the
     * listener gets 2000 plus the SDK code, or plain 2000 when errorInfo is null.
     */
    private void joinGroupChannel() {
        String groupChannelName = channelName + "group";
        groupChannel = rtmClient.createChannel(groupChannelName, new ChannelListener(groupChannelName));
        groupChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                if (role == 3) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendGroupText(buildUserRoleJson());
                        }
                    });
                }
            }

            @Override
            public void onFailure(final ErrorInfo errorInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int code = 2000;
                        if (errorInfo != null) {
                            code += errorInfo.getErrorCode();
                        }

                        if (listener != null) {
                            listener.onJoinError(code);
                        }
                    }
                });
            }
        });
    }

    /**
     * The order matters. Turning off beauty and stopping the preview both need the engine, so
     * leaveRtcChannel runs before RtcEngine.destroy, and rtcEngine is nulled only after that. RTM
     * channels and the client are released last. Because of the early return, RTM is not released
     * either when the engine was never created.
     */
    public void leaveChannel() {
        LogManager.get().i("APPPPPPPPP", "------leaveChannel-------");
        if (rtcEngine == null) {
            return;
        }
        disableBeautyEffect();
        // Resets only the clientRole field to audience. The engine is destroyed two steps later
        // anyway.
        setRole(2);
        leaveRtcChannel();
        // This static SDK call destroys the engine made by RtcEngine.create. Any later engine call
        // needs a new startLive.
        RtcEngine.destroy();
        rtcEngine = null;
        leaveAllRtm();
    }

    /**
     * rtm频道
     */
    private void leaveAllRtm() {
        if (onlineChannel != null) {
            onlineChannel.leave(null);
            onlineChannel.release();
            onlineChannel = null;
        }

        if (groupChannel != null) {
            groupChannel.leave(null);
            groupChannel.release();
            groupChannel = null;
        }

        if (rtmClient != null) {
            rtmClient.logout(null);
            rtmClient.release();
            rtmClient = null;
        }
    }


    /**
     * Sends the engine a start-dump parameter. Only a 0 result, meaning the engine accepted it,
     * starts dumpAndZipLogs. Without an engine nothing happens.
     */
    public void dumpAudio() {
        LogManager.get().logger().i(TAG, "dump...");
        if (rtcEngine == null) {
            return;
        }

        int result = rtcEngine.setParameters("{\"che.audio.start_audio_dump\":\"\"}");
        if (result == 0) {
            dumpAndZipLogs();
        }
    }

    // 打包声网日志、音频 dump 和 logcat 后上传
    private void dumpAndZipLogs() {
        LogManager.get().logger().i(TAG, "zipDump...");
        TaskExecutor.getInstance().newTask(() -> {
            try {
                // The 2 second wait and all file work run on the TaskExecutor thread, so dumpAudio
                // returns at once.
                Thread.sleep(2000L);
                String time = DateUtils.getNowDateFormat("yyyyMMddHHmmssSSS");
                File agoraLogDir = StorageManager.of(AgoraConfig.class).getStorage().getDir("agora", "log");
                File filesDir = AppContext.get().getExternalFilesDir("");
                // The name ends in a millisecond timestamp, so two dumps in the same second still
                // get separate zip files. Every file below is added into this same zip path.
                String zipPath = filesDir.getPath() + File.separator + "ketang_android_"
                        + AccountManager.getInstance().getAccount().getPuid() + "_5_logs_" + time + ".zip";
                // Picks only this account's Agora logs, "<puid>_rtc.log" and "<puid>_rtm.log", so
                // logs of other accounts on the device are left out.
                for (File file : agoraLogDir.listFiles()) {
                    if (file.getName().startsWith(AccountManager.getInstance().getAccount().getPuid() + "_")) {
                        String result = ZipUtils.addToZip(file.getPath(), zipPath, null);
                        LogManager.get().logger().i(TAG, !TextUtils.isEmpty(result) + "; zip agora log = " + file.getName());
                    }
                }
                // Only the top level of the external files folder is scanned. Every .wav and .pcm
                // file there goes into the zip, together with agorasdk.log.
                for (File file : filesDir.listFiles()) {
                    if (file.getName().endsWith(".wav") || file.getName().endsWith(".pcm")
                            || TextUtils.equals(file.getName(), "agorasdk.log")) {
                        String result = ZipUtils.addToZip(file.getPath(), zipPath, null);
                        LogManager.get().logger().i(TAG, !TextUtils.isEmpty(result) + "; zip  agora audio = " + file.getName());
                    }
                }
                File logcatDir = new File(AppContext.get().getExternalCacheDir(), "log");
                // The whole logcat folder under the external cache is added. A non-empty ZipUtils
                // result is logged as true.
                String result = ZipUtils.addToZip(logcatDir.getPath(), zipPath, null);
                LogManager.get().logger().i(TAG, !TextUtils.isEmpty(result) + "; zip  fileLogcat = " + logcatDir.getName());
                uploadLog(zipPath);
                return null;
            } catch (Exception e) {
                LogManager.get().logger().e(TAG, "zipDump..e = " + e.toString());
            }
            return null;
        }).execute();
    }

    /**
     * Creates the agora/log folder and the file "<puid>_rtc.log" if missing, then points the
     * engine's log there. Any failure is swallowed and the engine keeps its previous log setting.
     * startLive calls this right after RtcEngine.create, before any other engine setup.
     */
    private void setupRtcLog() {
        if (rtcEngine == null) {
            return;
        }

        File logPath = StorageManager.of(AgoraConfig.class).getStorage().getDir("agora", "log");
        String logFileName = AccountManager.getInstance().getAccount().getPuid() + "_rtc.log";
        File logFile = new File(logPath, logFileName);
        try {
            if (!logPath.exists()) {
                logPath.mkdirs();
            }

            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            rtcEngine.setLogFile(logFile.getPath());
        } catch (Exception e) {

        }
    }

    /**
     * The RTM counterpart, writing to "<puid>_rtm.log". loginRtm calls it between createInstance
     * and login. dumpAndZipLogs later finds both files by the "<puid>_" prefix.
     */
    private void setupRtmLog() {
        if (rtmClient == null) {
            return;
        }

        File logPath = StorageManager.of(AgoraConfig.class).getStorage().getDir("agora", "log");
        String logFileName = AccountManager.getInstance().getAccount().getPuid() + "_rtm.log";
        File logFile = new File(logPath, logFileName);
        try {
            if (!logPath.exists()) {
                logPath.mkdirs();
            }

            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            rtmClient.setLogFile(logFile.getPath());

        } catch (Exception e) {

        }
    }

    /**
     * Uses the global BeautyConfig. joinAgoraChannel calls this after every join, so a rejoin
     * applies the effect again. disableBeautyEffect passes the same options with false.
     */
    public void applyBeautyEffect() {
        if (BeautyConfig.enabled && rtcEngine != null)
            rtcEngine.setBeautyEffectOptions(true, BeautyConfig.options);
    }

    /**
     * Reads the background path saved under VIRTUAL_BG_TAG + "_" + puid. An empty value turns the
     * virtual background off. A value naming an existing regular file turns it on with that path.
     * A saved path whose file no longer exists calls nothing, so the engine keeps its current
     * setting.
     */
    private void applyVirtualBackground() {
        String result = PrefUtils.get(context, LessonOnlineManager.VIRTUAL_BG_TAG + "_" + AccountManager.getInstance().getAccount().getPuid(), "");
        if (TextUtils.isEmpty(result)) {
            enableVirtualBackground(false, new VirtualBackgroundSource(2, 0, "", 0));
        } else {
            File file = new File(result);
            if (file.isFile()) {
                VirtualBackgroundSource source = new VirtualBackgroundSource(2, 0, result, 0);
                enableVirtualBackground(true, source);
            }
        }
    }

    public void disableBeautyEffect() {
        if (rtcEngine != null)
            rtcEngine.setBeautyEffectOptions(false, BeautyConfig.options);
    }


    /**
     * Falls back to mirror mode 2 when nothing is saved for this puid. The render mode is always
     * 2.
     */
    private void restoreLocalState() {
        // 恢复上次保存的本地镜像模式
        setLocalRenderMode(2, PrefUtils.get(context, LessonOnlineManager.mirrorModeKey + "_" + AccountManager.getInstance().getAccount().getPuid(), 2));
    }

    /**
     * Broadcasts {"mediaOperate":{"op":op,"type":type}} on the online channel. For example, muting
     * video sends op 0 with type "video" and unmuting sends op 1. Nothing is sent while the online
     * channel is null.
     */
    private void sendMediaOperate(int op, String type) {
        try {
            JSONObject mediaOperate = new JSONObject();
            mediaOperate.put("op", op);
            mediaOperate.put("type", type);
            JSONObject mediaOp = new JSONObject();
            mediaOp.put("mediaOperate", mediaOperate);
            sendOnlineText(mediaOp.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the step after login. JoinCallback fetches members on success and then posts startLive
     * and the group join to the handler.
     */
    private void joinRtmChannel(Activity act, String channelId) {
        createOnlineChannel(channelId, new JoinCallback(this, act));
    }

    /**
     * Starts the join chain. It creates the client, sets the RTM log, then logs in with rtmToken
     * and selfUid as the user id. LoginCallback leads to LoginSuccessTask, which calls
     * joinRtmChannel. If createInstance throws, the listener gets -2008 and no login is tried.
     */
    public void loginRtm(Activity act) {
        try {
            rtmClient = RtmClient.createInstance(act, this.appId, clientListener);
            setupRtmLog();
            loginRtmClient(this.rtmToken, UserStatusManager.getInstance().selfUid + "", new LoginCallback(this, act));
        } catch (Exception e) {
            if (listener != null) {
                listener.onJoinError(-2008);
            }
            e.printStackTrace();
        }
    }

    /**
     * With more than 500 known statuses and no rejoin running, the network call is skipped and
     * ready fires at once; for example 501 statuses never reach getMembers. Otherwise backupAll
     * runs first, each RTM member is merged in, the statuses are posted, and the count sent to the
     * listener is the total status count, not the RTM list size. Success runs on the callback
     * thread, while failure posts to the handler.
     */
    public void fetchMembers(final ReadyListener readyCallback) {
        if (onlineChannel != null) {
            if (UserStatusManager.getInstance().getUserStatuses().size() > 500 && !LessonOnlineManager.rejoining) {
                if (readyCallback != null)
                    readyCallback.onReady();

                return;
            }
            onlineChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
                @Override
                public void onSuccess(List<RtmChannelMember> rtmChannelMembers) {
                    UserStatusManager.getInstance().backupAll();
                    if (rtmChannelMembers != null && !rtmChannelMembers.isEmpty()) {
                        for (RtmChannelMember member : rtmChannelMembers) {
                            UserStatusManager.getInstance().addFromRtm(member);
                        }
                    }
                    LogManager.get().i("onlineCourse", "getMembers====" + UserStatusManager.getInstance().getUserStatuses().size());
                    UserStatusManager.getInstance().postStatuses();
                    int size = UserStatusManager.getInstance().getUserStatuses().size();
                    if (listener != null)
                        listener.onMemberCountUpdated(size);
                    if (readyCallback != null)
                        readyCallback.onReady();

                }

                @Override
                public void onFailure(final ErrorInfo errorInfo) {
                    // The flag is cleared before the post, so a failed fetch during a rejoin ends
                    // the rejoin state. The error passed on here is the raw SDK code, or 0, with
                    // no 2000 added.
                    LessonOnlineManager.rejoining = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int code = 0;
                            if (errorInfo != null)
                                code = errorInfo.getErrorCode();
                            if (listener != null)
                                listener.onJoinError(code);
                        }
                    });
                }
            });
        } else {
            // Without an online channel the listener gets error 0 at once and readyCallback is
            // never called, so the join or rejoin chain stops here.
            LessonOnlineManager.rejoining = false;
            if (listener != null)
                listener.onJoinError(0);
        }
    }

    /**
     * Joins the second RTC channel with local audio and video both unpublished, so this user sends
     * nothing there. onRtcChannelJoined fires straight after the join call, not on a join-success
     * event.
     */
    private void joinRtcChannel(String token, String channelName, int selfUid) {
        rtcChannel = rtcEngine.createRtcChannel(channelName);
        ChannelMediaOptions options = new ChannelMediaOptions();
        options.publishLocalAudio = false;
        options.publishLocalVideo = false;
        rtcChannel.joinChannel(token, null, selfUid, options);
        if (listener != null) {
            listener.onRtcChannelJoined();
        }
    }


    /**
     * Passed to RtmClient.createInstance in loginRtm. Only peer text messages and connection-state
     * changes reach the listener. Image and file messages, media progress, peer online status and
     * token expiry are dropped.
     */
    public RtmClientListener clientListener = new RtmClientListener() {
        @Override
        public void onMessageReceived(RtmMessage rtmMessage, String peerId) {
            if (listener != null) {
                listener.onMessageReceived(rtmMessage, peerId);
            }
        }

        @Override
        public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {

        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {

        }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

        }

        @Override
        public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

        }

        @Override
        public void onTokenExpired() {

        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            if (listener != null) {
                listener.onConnectionStateChanged(state, reason);
            }
        }
    };

    /**
     * Passed to RtcEngine.create in startLive. Most events go straight to the listener on the
     * SDK's callback thread with no handler post. onError, network-type changes and RtcStats are
     * not forwarded.
     */
    public final IRtcEngineEventHandler engineEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            LogManager.get().i("LessonOnlineManager", "------onJoinChannelSuccess--------uid===" + uid + "----channel===" + channel);
            if (listener != null) {
                listener.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onError(final int err) {
            logMessage("------onError--------i===" + err);
        }

        @Override
        public void onActiveSpeaker(final int uid) {
            if (listener != null) {
                listener.onActiveSpeaker(uid);
            }
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            if (listener != null) {
                listener.onAudioRouteChanged(routing);
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            if (listener != null) {
                listener.onConnectionStateChanged(state, reason);
            }
        }

        @Override
        public void onNetworkTypeChanged(int i) {

        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfo, int totalVolume) {
            if (listener != null) {
                listener.onAudioVolumeIndication(audioVolumeInfo, totalVolume);
            }
        }

        @Override
        public void onRtcStats(RtcStats rtcStats) {


        }

        @Override
        public void onVideoSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState) {
            if (listener != null) {
                listener.onVideoSubscribeStateChanged(channel, uid, oldState, newState, elapseSinceLastState);
            }
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            LogManager.get().i("LessonOnlineManager", "------onClientRoleChanged--------oldRole===" + oldRole + "----newRole===" + newRole);
            if (listener != null) {
                listener.onClientRoleChanged(oldRole, newRole);
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            if (listener != null) {
                listener.onNetworkQuality(uid, txQuality, rxQuality);
            }
        }

        @Override
        public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats remoteVideoStats) {

            if (listener != null) {
                listener.onRemoteVideoStats(remoteVideoStats);
            }
        }

        @Override
        public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats remoteAudioStats) {
            if (listener != null) {
                listener.onRemoteAudioStats(remoteAudioStats);
            }
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            if (listener != null) {
                listener.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            }
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            if (listener != null) {
                listener.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            }
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            if (listener != null) {
                listener.onUserOffline(uid, reason);
            }

        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            if (listener != null) {
                listener.onUserJoined(uid, elapsed);
            }
        }
    };

    /**
     * Only takes the system AudioManager, which the speakerphone methods use. No SDK object is
     * created here.
     */
    public AgoraManager(Context context, Handler handler) {
        super();
        this.context = context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.handler = handler;
    }


    public AgoraEventListener getListener() {
        return listener;
    }

    public void setListener(AgoraEventListener listener) {
        this.listener = listener;
    }

    /**
     * With no client the callback gets onFailure(null), which LoginCallback reports as error 2000.
     */
    private void loginRtmClient(String token, String userId, ResultCallback<Void> callback) {
        if (rtmClient != null)
            rtmClient.login(token, userId, callback);
        else if (callback != null) {
            callback.onFailure(null);
        }
    }

    /**
     * The channel is stored in onlineChannel before the join finishes, so it stays set after a
     * failed join until leaveOnlineChannel or leaveAllRtm. With no client the callback gets
     * onFailure(null).
     */
    private void createOnlineChannel(String id, ResultCallback<Void> callback) {
        if (rtmClient != null) {
            onlineChannel = rtmClient.createChannel(id, new ChannelListener(id));
            onlineChannel.join(callback);
        } else if (callback != null) {
            callback.onFailure(null);
        }
    }

    /**
     * Writes the AudioManager setting only when it differs from the wanted state.
     * disableSpeakerphone mirrors this.
     */
    public void enableSpeakerphone() {
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
    }

    public void disableSpeakerphone() {
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }
    }


    /**
     * Rebuilds the session with the stored channelName and accessToken. It leaves RTC and the
     * online channel, tells the listener onRejoin(null), rejoins online, fetches members, then
     * rejoins the main RTC channel on the handler. Unlike rejoinWithToken, it does not set
     * rejoining and joins no second channel. Failure reports 2000 plus the code.
     */
    public void rejoinChannel() {
        leaveRtcChannel();
        leaveOnlineChannel();
        if (listener != null) {
            listener.onRejoin(null);
        }

        createOnlineChannel(this.channelName, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                fetchMembers(new ReadyListener() {
                    @Override
                    public void onReady() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                joinAgoraChannel(accessToken, channelName, UserStatusManager.getInstance().selfUid);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(final ErrorInfo errorInfo) {
                LogManager.get().log("----onFailure22222---" + errorInfo);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int code = 2000;
                        if (errorInfo != null) {
                            code += errorInfo.getErrorCode();
                        }

                        if (listener != null) {
                            listener.onJoinError(code);
                        }
                    }
                });
            }
        });

    }

    /**
     * rtcEngine must be non-null because it is used without a check. The second channel is left
     * and destroyed before the main channel is left. Then the preview stops, an active screen
     * share is ended, and onLeaveChannel fires.
     */
    private void leaveRtcChannel() {
        if (rtcChannel != null) {
            rtcChannel.leaveChannel();
            rtcChannel.destroy();
            rtcChannel = null;
        }
        rtcEngine.leaveChannel();
        setupPreview(false, null, 0);
        if (liveActive && liveHelper != null) {
            stopLiveSession();
        }
        if (listener != null)
            listener.onLeaveChannel();
    }

    /**
     * Only the online channel is dropped. The group and course channels stay joined through a
     * rejoin.
     */
    private void leaveOnlineChannel() {
        if (onlineChannel != null) {
            onlineChannel.leave(null);
            onlineChannel.release();
            onlineChannel = null;
        }
    }

    /**
     * Fetches members with no ready callback. When the 500-status shortcut applies, nothing
     * happens at all.
     */
    public void refreshMembers() {
        fetchMembers(null);
    }

    /**
     * Returns true when someone other than this user is the active user. It then shows a toast
     * naming their lesson username, or their puid when no LessonMember is attached. It returns
     * false when nobody is active or this user is. liveCallback.onPrepared uses it to stop a
     * share.
     */
    public boolean hasSharingConflict() {
        UserStatusData activeUser = UserStatusManager.getInstance().getActiveUser();
        if (activeUser != null && !UserStatusManager.isCurrentUser(activeUser.mUid)) {
            String uname = activeUser.getPuid();
            LessonMember member = activeUser.getLessonMember();
            if (member != null) {
                uname = member.getUsername();
            }
            makeToast(context, uname + context.getString(R.string.course_online_sharing_conflict)).show();
            return true;
        }
        return false;
    }

    /**
     * Passes this user's virtual uid to clearActiveUser, stops the helper and clears liveActive.
     * It does nothing before startLive has set liveHelper.
     */
    public void stopLiveSession() {
        if (liveHelper == null) {
            return;
        }
        UserStatusManager.getInstance().clearActiveUser(UserStatusManager.getInstance().selfVirtualUid);
        liveHelper.stop(context);
        liveActive = false;
    }

    /**
     * Acts only when this user's status exists and lacks flag 1, so switching is skipped while
     * local video is muted. A negative engine result shows the failure toast and leaves
     * frontCamera unchanged.
     */
    public void switchCamera() {
        UserStatusData data = UserStatusManager.getInstance().getSelfStatus();
        if (data != null && !data.containStatus(1)) {
            if (rtcEngine != null) {
                int result = rtcEngine.switchCamera();
                if (result >= 0) {
                    frontCamera = !frontCamera;
                    String message = context.getString(R.string.course_online_switch_front_camera);
                    if (!frontCamera)
                        message = context.getString(R.string.course_online_switch_back_camera);
                    ToastUtil.show(context, message);
                } else {
                    ToastUtil.show(context, context.getString(R.string.course_online_switch_failed));
                }
            }
        }
    }

    /**
     * With no users it returns before pushing, so the engine keeps the last layout. Otherwise the
     * layout is sent with updateRtmpTranscoding, which needs rtcEngine to be set.
     */
    public void updateLiveLayout() {
        int userCount = transcoding.getUserCount();
        if (userCount == 0) {
            return;
        }
        LogManager.get().log("updateLiveUserView..userCount = " + userCount);
        if (userCount == 1) {
            // A single user gets the 640x360 sizes swapped, so the tile fills a portrait canvas
            // 360 wide and 640 tall.
            transcoding.width = VideoEncoderConfiguration.VD_640x360.height;
            transcoding.height = VideoEncoderConfiguration.VD_640x360.width;
            LiveTranscoding.TranscodingUser user0 = transcoding.getUsers().get(0);
            user0.x = (0);
            user0.y = (0);
            user0.width = (transcoding.width);
            user0.height = (transcoding.height);

            LogManager.get().log("transcoding.width = " + transcoding.width + "; transcoding.height = " + transcoding.height);
        } else {
            int col = 2;
            transcoding.width = VideoEncoderConfiguration.VD_1280x720.width;
            transcoding.height = VideoEncoderConfiguration.VD_1280x720.height;
            // With 2 users there is one row of 405x720 tiles, and the margin = (1280 - 2*405) / 3 =
            // 156, so x = 156 and 717. With 3 or 4 users there are two rows of 202x360 tiles, the
            // margin = (1280 - 404) / 3 = 292, x = 292 and 786, and the second row sits at y = 360.
            int lineCont = userCount > col ? 2 : 1;
            /**
             * 高
             */
            int height = 720 / lineCont;
            /**
             * 宽
             */
            int width = 405 / lineCont;
            /**
             * 边距
             */
            int margin = (transcoding.width - width * col) / 3;
            LogManager.get().log("userCount = " + userCount + "；col = " + col + ", lineCont" + lineCont + " ; width = " + width + " , height = " + height);
            for (int i = 0; i < userCount; i++) {
                LiveTranscoding.TranscodingUser user = transcoding.getUsers().get(i);
                //本地屏幕
                if (UserStatusManager.getInstance().getActiveUser() != null) {
                    int activeUid = UserStatusManager.getInstance().getActiveUser().mUid;
                    if (UserStatusManager.isCurrentUser(activeUid)) {
                        final String currentPuid = AccountManager.getInstance().getAccount().getPuid();
                        if (String.valueOf(user.uid).equals(currentPuid)) {
                            LogManager.get().log("isScreenShoting remove video");
                            continue;
                        }
                    }
                }
                // Index maps to cell like this: i = 2 gives row 1, column 0, at x = 292, y = 360;
                // i = 3 gives row 1, column 1, at x = 786, y = 360. With two users both stay in
                // row 0.
                int nowLine = i / col;
                int position = i;
                if (nowLine > 0)
                    position = i % col;
                user.x = (position * width + position * margin + margin);
                user.y = (nowLine * height);
                user.width = width;
                user.height = height;
                LogManager.get().log("i = " + i + "; nowLine = " + nowLine + " ；" + " x = " + user.x + " , y = " + user.y);
                LogManager.get().log("user.width  = " + user.width + "; user.height = " + user.height);
            }
        }
        rtcEngine.updateRtmpTranscoding(transcoding);
    }

    /**
     * Always builds {"userRole":{"role":3}}, whatever the current role. joinGroupChannel sends it
     * to the group, and sendUserRoleToPeer sends it to one member.
     */
    public String buildUserRoleJson() {
        JSONObject userObject = new JSONObject();
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put("role", 3);
            userObject.put("userRole", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userObject.toString();
    }

    /**
     * Builds its flags from this user's own status: flag 1 gives videoStatus 0, flag 2 gives
     * audioStatus 0, flag 8 gives call op 1. For example, only flag 2 set sends videoStatus 1,
     * audioStatus 0 and op 0, with this user's puid. Nothing is sent when no own status exists.
     */
    public void sendStatusToPeer(int uid) {
        LogManager.get().logger().i(TAG, "sendStatusToPeer = " + uid);
        try {
            UserStatusData statusData = UserStatusManager.getInstance().getStatusByUid(UserStatusManager.getInstance().selfUid);
            if (statusData != null) {
                JSONObject statusObject = new JSONObject();
                int videoStatusOfSelf = statusData.containStatus(1) ? 0 : 1;
                int audioStatusOfSelf = statusData.containStatus(2) ? 0 : 1;
                int callOp = statusData.containStatus(8) ? 1 : 0;
                statusObject.put("videoStatus", videoStatusOfSelf);
                statusObject.put("audioStatus", audioStatusOfSelf);

                JSONObject callStatus = new JSONObject();
                callStatus.put("op", callOp);
                callStatus.put("memberPuid", AccountManager.getInstance().getAccount().getPuid());
                statusObject.put("userCallStatus", callStatus);

                JSONObject result = new JSONObject();
                result.put("userDevStatus", statusObject);
                sendPeerMessage(uid, result.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only the local field. Callers that need the engine to change pair it with
     * rtcEngine.setClientRole.
     */
    private void setRole(int role) {
        clientRole = role;
    }

    /**
     * Updates flag 8 first: op 0 removes it and any other op sets it. Then it broadcasts
     * {"userCallStatus":{op, memberPuid}} on the online channel, even when there is no own status
     * to update.
     */
    public void sendCallStatus(final int op) {
        try {
            UserStatusData data = UserStatusManager.getInstance().getSelfStatus();
            if (data != null) {
                if (op == 0) {
                    data.removeStatus(8);
                } else {
                    data.appendStatus(8);
                }
            }
            JSONObject statusObject = new JSONObject();
            JSONObject callStatus = new JSONObject();
            callStatus.put("op", op);
            callStatus.put("memberPuid", AccountManager.getInstance().getAccount().getPuid());
            statusObject.put("userCallStatus", callStatus);
            sendOnlineMessage(statusObject.toString(), new ResultCallback() {
                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    LogManager.get().logger().e(TAG, "sendCallStatus onFailure = " + errorInfo.toString());
                }

                @Override
                public void onSuccess(Object o) {
                    LogManager.get().logger().i(TAG, "sendCallStatus onSuccess");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            LogManager.get().logger().e(TAG, "sendCallStatus e = " + e.toString());
        }
    }

    public void sendUserRoleToPeer(int uid) {
        sendPeerMessage(uid, buildUserRoleJson());
    }

    /**
     * Sends the status with this user's puid as recordUid to the group channel. sendRecordStatusTo
     * sends the same payload to a single member.
     */
    public void sendRecordStatus(int status) {
        try {
            JSONObject statusObject = new JSONObject();
            JSONObject recordStatus = new JSONObject();
            recordStatus.put("status", status);
            recordStatus.put("recordUid", AccountManager.getInstance().getAccount().getPuid());
            statusObject.put("recordStatus", recordStatus);
            sendGroupText(statusObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendRecordStatusTo(int status, int to) {
        try {
            JSONObject statusObject = new JSONObject();
            JSONObject recordStatus = new JSONObject();
            recordStatus.put("status", status);
            recordStatus.put("recordUid", AccountManager.getInstance().getAccount().getPuid());
            statusObject.put("recordStatus", recordStatus);
            sendPeerMessage(to, statusObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public TextureView createTextureView(Context context) {
        return RtcEngine.CreateTextureView(context);
    }


    /**
     * All three senders are silently dropped while their channel field is null, and the callback
     * is never called then. The null check is in sendTextToChannelWithCallback.
     */
    public void sendOnlineMessage(String msg, ResultCallback callback) {
        sendTextToChannelWithCallback(msg, onlineChannel, callback);
    }

    public void sendGroupText(String msg) {
        sendTextToChannel(msg, groupChannel);
    }


    public void sendOnlineText(String msg) {
        sendTextToChannel(msg, onlineChannel);
    }


    /**
     * Enabling binds view to localUid with render mode 2 and starts the preview. Disabling only
     * stops the preview, ignores view and uid, and leaves the canvas bound.
     */
    public void setupPreview(boolean enable, TextureView view, int localUid) {
        if (rtcEngine == null) {
            return;
        }
        if (enable) {
            rtcEngine.setupLocalVideo(new VideoCanvas(view, 2, localUid));
            rtcEngine.startPreview();
        } else {
            rtcEngine.stopPreview();
        }
    }

    public void setupLocalVideo(TextureView view, int mode, int uid) {
        if (rtcEngine == null) {
            return;
        }
        rtcEngine.setupLocalVideo(new VideoCanvas(view, mode, uid));
    }

    public void setupRemoteVideo(TextureView view, int mode, int uid) {
        if (rtcEngine == null) {
            return;
        }
        rtcEngine.setupRemoteVideo(new VideoCanvas(view, mode, uid));
    }

    /**
     * Returns -1 when there is no engine, otherwise the SDK result. Callers treat any negative
     * value as failure, and enableLocalVideo uses the same rule.
     */
    public int muteLocalVideo(boolean muted) {
        if (rtcEngine == null) {
            return -1;
        }
        return rtcEngine.muteLocalVideoStream(muted);
    }


    public int enableLocalVideo(boolean enabled) {
        if (rtcEngine == null) {
            return -1;
        }
        return rtcEngine.enableLocalVideo(enabled);
    }


    /**
     * Returns a negative enable result as is. On enable, the stream is unmuted too, and the result
     * of muteLocalVideo(false) is returned instead.
     */
    public int setLocalVideoEnabled(boolean enabled) {
        int enabledResult = enableLocalVideo(enabled);
        if (enabledResult < 0) {
            return enabledResult;
        }
        // Disabling does not set the mute flag, so only a later enable unmutes the stream again.
        if (enabled)
            return muteLocalVideo(!enabled);
        return enabledResult;
    }

    /**
     * Not forced, so the teacher's lock on video can refuse the unmute.
     */
    public void setLocalVideoMuted(boolean muted) {
        updateLocalVideoMute(muted, false);
    }

    /**
     * Unless forced, unmuting is refused with a toast when self-video is not allowed, all video is
     * closed, and the user is a plain member. Muting while audio is also muted (flag 2) drops to
     * audience, since nothing would be published. Unmuting is refused once hosts reach
     * broadcasterLimit, for example 4 hosts against a limit of 4. Otherwise it becomes a
     * broadcaster. Flag 1 and the broadcast change only after enableLocalVideo succeeds.
     */
    public void updateLocalVideoMute(boolean muted, boolean force) {
        if (rtcEngine == null) {
            return;
        }
        LogManager.get().i(TAG, "muteLocalVideo.." + muted + " " + force);
        if (!force && !muted) {
            if (CourseOnlineConfig.isAllowVideoSelf == 0 && CourseOnlineConfig.isCloseVideoAll == 1 &&
                    UserStatusManager.isPlainMember(AccountManager.getInstance().getAccount().getPuid())) {
                ToastUtil.showText(context, context.getString(R.string.course_online_teacher_lock_all_video));
                return;
            }
        }

        if (muted) {
            UserStatusData selfStatus = UserStatusManager.getInstance().getSelfStatus();
            if (selfStatus != null && selfStatus.containStatus(2)) {
                int result = rtcEngine.setClientRole(2);
                LogManager.get().i("LessonOnlineManager", "------muteLocalVideo--------result1===" + result);
                setRole(2);
            }
        } else {
            int hosterCount = UserStatusManager.getInstance().getHosterCount();
            if (hosterCount >= broadcasterLimit) {
                ToastUtil.showText(context, context.getString(R.string.course_online_brocaster_limited_video));
                return;
            } else {
                int result = rtcEngine.setClientRole(1);
                LogManager.get().i("LessonOnlineManager", "------muteLocalVideo--------result2===" + result);
                setRole(1);
            }
        }
        int ret = enableLocalVideo(!muted);
        if (ret < 0) {
            ToastUtil.showText(context, context.getString(R.string.control_failed));
            return;
        }

        if (muted) {
            UserStatusManager.getInstance().appendStatus(UserStatusManager.getInstance().selfUid, 1);
        } else {
            UserStatusManager.getInstance().removeStatus(UserStatusManager.getInstance().selfUid, 1);
        }
        sendMediaOperate(muted ? 0 : 1, "video");
    }

    public void muteAllRemoteAudio(boolean mute) {
        if (rtcEngine != null)
            rtcEngine.muteAllRemoteAudioStreams(mute);
    }

    /**
     * The volume at which every other member is heard, 0 to 100 (FallbackRtcManager's scale).
     */
    public void updateVolume(int volume) {
        if (rtcEngine != null)
            rtcEngine.adjustPlaybackSignalVolume(volume);
    }

    /**
     * The camera's encoder settings: mode 1 is the 360p one startLive sets, any other mode the
     * 720p one of the screen share.
     */
    public void setVideoMode(int mode) {
        if (rtcEngine != null)
            rtcEngine.setVideoEncoderConfiguration(mode == 1 ? lowEncoderConfig : highEncoderConfig);
    }


    /**
     * Works like updateLocalVideoMute but for audio and flag 2, using muteLocalAudioStream rather
     * than disabling audio. The teacher lock does not apply while LessonOnlineManager.audioEnabled
     * is true. Muting while video is already muted (flag 1) drops to audience. On success, muting
     * also stops the volume-update message and zeroes maxVolume, and unmuting starts that message
     * again.
     */
    public void muteLocalAudio(boolean muted, boolean force) {
        if (rtcEngine == null) {
            return;
        }
        if (!force && !muted) {
            if (CourseOnlineConfig.isAllowUnmuteSelf == 0 && CourseOnlineConfig.isMuteAll == 1 &&
                    UserStatusManager.isPlainMember(AccountManager.getInstance().getAccount().getPuid()) && !LessonOnlineManager.getInstance(context).audioEnabled) {
                ToastUtil.showText(context, context.getString(R.string.course_online_teacher_limited_voice));
                return;
            }
        }

        if (muted) {
            UserStatusData selfStatus = UserStatusManager.getInstance().getSelfStatus();
            if (selfStatus != null && selfStatus.containStatus(1)) {
                //当主动mute时，直接close connect
                int result = rtcEngine.setClientRole(2);
                LogManager.get().i("LessonOnlineManager", "------muteLocalAudioStream--------result2===" + result);
                setRole(2);
            }
        } else {
            int hosterCount = UserStatusManager.getInstance().getHosterCount();
            if (hosterCount >= broadcasterLimit) {
                ToastUtil.showText(context, context.getString(R.string.course_online_brocaster_limited_voice));
                return;
            } else {
                int result = rtcEngine.setClientRole(1);
                LogManager.get().i("LessonOnlineManager", "------muteLocalAudioStream--------result2===" + result);
                setRole(1);
            }
        }
        int ret = rtcEngine.muteLocalAudioStream(muted);
        if (ret < 0) {
            ToastUtil.showText(context, context.getString(R.string.control_failed));
            return;
        }
        // This runs only when audioEnabled is true, so the assignment always sets it to false. A
        // granted speaking permission is used up by the first successful mute, and the listener is
        // told on the handler.
        if (LessonOnlineManager.getInstance(context).audioEnabled && muted) {
            LessonOnlineManager.getInstance(context).audioEnabled = !LessonOnlineManager.getInstance(context).audioEnabled;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.resetAudioPermission();
                        listener.refreshAudioState();
                    }
                }
            });
        }
        if (muted) {
            UserStatusManager.getInstance().appendStatus(UserStatusManager.getInstance().selfUid, 2);
            if (handler != null) {
                handler.removeMessages(LessonOnlineManager.MSG_UPDATE_VOLUME);
            }
            UserStatusManager.maxVolume = 0;
        } else {
            UserStatusManager.getInstance().removeStatus(UserStatusManager.getInstance().selfUid, 2);
            if (handler != null) {
                handler.sendEmptyMessage(LessonOnlineManager.MSG_UPDATE_VOLUME);
            }
        }
        sendMediaOperate(muted ? 0 : 1, "audio");
    }

    /**
     * Virtual uids and this user's own uid are ignored. The engine result is only logged.
     */
    public void muteRemoteVideo(int uid, boolean muted) {
        logMessage("------muteRemoteVideo--------uid===" + uid + "----mute===" + muted);
        LogManager.get().i("LessonOnlineManager", "------muteRemoteVideo--------uid===" + uid + "----mute===" + muted);
        if (rtcEngine == null) {
            return;
        }
        if (UserStatusManager.isVirtualUid(uid)) {
            //屏幕共享人，不可操作
            return;
        }
        if (UserStatusManager.getInstance().selfUid == uid) {
            return;
        }
        int result = rtcEngine.muteRemoteVideoStream(uid, muted);
        LogManager.get().i("LessonOnlineManager", "------muteRemoteVideo--------result===" + result);
    }

    public void muteRemoteAudio(int uid, boolean muted) {
        if (rtcEngine != null) {
            rtcEngine.muteRemoteAudioStream(uid, muted);
        }
    }

    /**
     * Returns -1 when there is no engine, otherwise the SDK's result.
     */
    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        if (rtcEngine == null) {
            return -1;
        }
        return rtcEngine.setLocalRenderMode(renderMode, mirrorMode);
    }

    /**
     * rtcEngine must already exist because there is no null check. The one caller in this class,
     * applyVirtualBackground, runs near the end of startLive.
     */
    public void enableVirtualBackground(boolean enable, VirtualBackgroundSource source) {
        rtcEngine.enableVirtualBackground(enable, source);
    }

    /**
     * Sends {"forHelp":{activityId, groupId}} to the group channel.
     */
    public void sendForHelp(String activityId, String groupId) {
        try {
            JSONObject helpObject = new JSONObject();
            JSONObject forHelp = new JSONObject();
            forHelp.put("activityId", activityId);
            forHelp.put("groupId", groupId);
            helpObject.put("forHelp", forHelp);
            sendGroupText(helpObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * action is sent as a string, for example 2 becomes "2", alongside the activity, group and the
     * puid being helped.
     */
    public void sendOperateHelp(String activityId, String groupId, int action, String helpPuid) {
        try {
            JSONObject helpObject = new JSONObject();
            JSONObject forOperateHelp = new JSONObject();
            forOperateHelp.put("action", "" + action);
            forOperateHelp.put("activityId", activityId);
            forOperateHelp.put("groupId", groupId);
            forOperateHelp.put("helpPuid", helpPuid);
            helpObject.put("forOperateHelp", forOperateHelp);
            sendGroupText(helpObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both a group channel and data. An empty puid sends nothing. A comma-separated list
     * sends one message per entry, so "a,b" sends two messages with the same action, activity and
     * group.
     */
    public void sendHelpMessage(int action, HelpMessage data) {
        if (groupChannel == null || data == null) {
            return;
        }
        String helpPuid = data.getPuid();
        if (!TextUtils.isEmpty(helpPuid)) {
            if (helpPuid.contains(",")) {
                String[] puids = helpPuid.split(",");
                if (puids != null && puids.length > 0) {
                    for (String puid : puids) {
                        sendOperateHelp(data.getActivityId(), data.getGroupId(), action, puid);
                    }
                }
            } else {
                sendOperateHelp(data.getActivityId(), data.getGroupId(), action, helpPuid);
            }
        }
    }

    /**
     * Without a group channel nothing is sent and callback is never called.
     */
    public void sendGroupMessage(String msg, ResultCallback callback) {
        if (groupChannel != null)
            sendTextToChannelWithCallback(msg, groupChannel, callback);
    }

    /**
     * Sends {"groupDiscuss":{"action":0,"activityId":...}} to the group.
     */
    public void sendGroupDiscuss(String activityId) {
        if (groupChannel != null) {
            try {
                JSONObject page = new JSONObject();
                JSONObject msg = new JSONObject();
                msg.put("action", 0);
                msg.put("activityId", activityId);
                page.put("groupDiscuss", msg);
                sendTextToChannel(page.toString(), groupChannel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The result is only logged, never reported to the caller.
     */
    public void sendPeerMessage(int puid, String msg) {
        sendPeerMessageWithCallback(puid, msg, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogManager.get().logger().i(TAG, "sendMessageToPeer:onSuccess");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogManager.get().logger().i(TAG, "sendMessageToPeer:onFailure");
            }
        });
    }


    /**
     * The peer id is the int written as a decimal string. Offline delivery is on and history is
     * off. Without a client nothing is sent and callback is never called.
     */
    public void sendPeerMessageWithCallback(int puid, String msg, ResultCallback<Void> callback) {
        if (rtmClient != null) {
            LogManager.get().logger().i(TAG, "-----sendMessageToPeer------uid===" + puid + "------msg====" + msg);
            SendMessageOptions sendMessageOptions = new SendMessageOptions();
            sendMessageOptions.enableOfflineMessaging = true;
            sendMessageOptions.enableHistoricalMessaging = false;
            RtmTextMessage message = new RtmTextMessage();
            message.setText(msg);
            rtmClient.sendMessageToPeer(puid + "", message, sendMessageOptions, callback);
        }
    }

    /**
     * Static bridge that lets LoginSuccessTask reach the private joinRtmChannel.
     */
    public static void joinRtmChannelFor(AgoraManager manager, final Activity activity, final String channelName) {
        manager.joinRtmChannel(activity, channelName);
    }

    public void sendTextToChannel(String msg, RtmChannel channel) {
        sendTextToChannelWithCallback(msg, channel, null);
    }

    /**
     * callback may be null, as sendTextToChannel passes it. Each message uses offline delivery on
     * and history off, the same as peer messages.
     */
    public void sendTextToChannelWithCallback(String msg, RtmChannel channel, ResultCallback callback) {
        if (channel != null) {
            SendMessageOptions options = new SendMessageOptions();
            options.enableOfflineMessaging = true;
            options.enableHistoricalMessaging = false;
            RtmTextMessage message = new RtmTextMessage();
            message.setText(msg);
            LogManager.get().i("LessonOnlineManager", "-----sendMessage------msg====" + msg);
            channel.sendMessage(message, options, callback);
        }
    }

    public void startLive(final Activity act) {
        // A guest only triggers onGuestMode. No engine is created, but liveHelper is still unset
        // at that point.
        if (AccountManager.getInstance().isGuest()) {
            if (listener != null) {
                listener.onGuestMode();
            }
            return;
        }
        liveHelper = LiveHelper.getInstance();
        liveHelper.setCallback(liveCallback);

        if (TextUtils.isEmpty(appId)) {
            if (listener != null) {
                listener.onJoinError(-1008);
            }
            return;
        }

        // Creation failure reports 1001 and returns before onEngineCreated, leaving rtcEngine
        // null.
        try {
            rtcEngine = RtcEngine.create(act.getApplicationContext(), appId, engineEventHandler);
        } catch (Exception e) {
            if (listener != null) {
                listener.onJoinError(1001);
            }
            e.printStackTrace();
            return;
        }
        if (listener != null) {
            listener.onEngineCreated();
        }

        // Everything from here up to joinAgoraChannel is engine setup that must come before the
        // join. The volume report runs every 360 ms with smoothing 3 and local voice detection on.
        setupRtcLog();
        rtcEngine.setChannelProfile(1);
        rtcEngine.enableAudio();
        rtcEngine.enableVideo();
        rtcEngine.enableAudioVolumeIndication(360, 3, true);
        rtcEngine.setParameters("{\"che.audio.nonmixable.option\":true}");
        lowEncoderConfig = new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);

        highEncoderConfig = new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_1280x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);

        //开启双流
        rtcEngine.setVideoEncoderConfiguration(lowEncoderConfig);
        rtcEngine.enableDualStreamMode(true);

        // Every session joins as audience (2). The mute calls below raise it to broadcaster (1)
        // only when a stream is unmuted and the broadcaster limit allows it.
        rtcEngine.setClientRole(2);
        rtcEngine.setAudioProfile(0, 1);
        joinAgoraChannel(accessToken, channelName, UserStatusManager.getInstance().selfUid);
        // The ChannelEvent is posted right after the join call, not when the join succeeds.
        EventBus.getDefault().post(new ChannelEvent(channelName));
        TextureView view = createTextureView(context);
        setupPreview(true, view, UserStatusManager.getInstance().selfUid);
        // The preview view is placed inside this user's status view. The status data is created if
        // missing; an existing one is reused, gets a view if it has none, or has its old views
        // removed.
        UserStatusData data = UserStatusManager.getInstance().getStatusByUid(UserStatusManager.getInstance().selfUid);
        if (data == null) {
            RelativeLayout layout = new RelativeLayout(context);
            data = new UserStatusData(UserStatusManager.getInstance().selfUid, layout);
            UserStatusManager.getInstance().addStatusData(data);
        } else {
            if (data.mView == null) {
                data.mView = new RelativeLayout(context);
            } else {
                data.mView.removeAllViews();
            }
        }
        data.mView.addView(view);

        if (role == 3) {
            UserStatusManager.getInstance().addSpectator(UserStatusManager.getInstance().selfUid + "");
            data.setRole(MeetRole.SPECTATOR);
        }

        boolean isHost = UserStatusManager.isHostRole(UserStatusManager.getRoleByPuid(UserStatusManager.getInstance().selfUid + ""));
        // A non-host with all four teacher locks set and both start states at 1 gets only a toast,
        // and no mute call runs.
        if (!isHost && CourseOnlineConfig.isMuteAll == 1
                && CourseOnlineConfig.isAllowUnmuteSelf == 0 && CourseOnlineConfig.isCloseVideoAll == 1
                && CourseOnlineConfig.isAllowVideoSelf == 0 && videoStatus == 1 && audioStatus == 1) {
            ToastUtil.show(context, context.getString(R.string.course_online_teacher_lock_all));
        } else {
            // For example, videoStatus 0 mutes video, while audioStatus 1 tries to unmute audio.
            // That unmute can still be refused by the teacher lock or the broadcaster limit.
            setLocalVideoMuted(videoStatus == 0);
            muteLocalAudio(audioStatus == 0, false);
        }
        applyVirtualBackground();
        restoreLocalState();
        if (listener != null) {
            listener.onLiveStarted();
        }
    }

    /**
     * An empty token is sent as null. "OpenVCall" is passed as the join's optional info. Each join
     * also sets the dump parameter and reapplies beauty. Needs rtcEngine, and startLive,
     * rejoinChannel and RejoinReadyTask call it.
     */
    public void joinAgoraChannel(String token, String channelName, int uid) {
        if (TextUtils.equals(token, "")) {
            token = null;
        }
        //开启 audio dump
        rtcEngine.setParameters("{\"che.audio.enable_audio_dump\":true}");
        rtcEngine.joinChannel(token, channelName, "OpenVCall", uid);
        applyBeautyEffect();

    }

    /**
     * With a TokenInfo the share uses its group app id, screen token and channel id, otherwise the
     * stored fields. Both use this user's virtual uid and the 1280x720 config. liveActive is set
     * right after the call, not on success, and leaveRtcChannel reads it.
     */
    public void startScreenShare(TokenInfo tokenInfo) {
        if (liveHelper == null) {
            return;
        }

        if (tokenInfo != null) {
            liveHelper.startScreenShare(context, tokenInfo.getGrouptokens().getRtc_appid(), tokenInfo.getGrouptokens().getRtc_screen_token(),
                    tokenInfo.getChannelId(), UserStatusManager.getInstance().selfVirtualUid, highEncoderConfig);
            liveActive = true;
        } else {
            liveHelper.startScreenShare(context, appId, screenToken, channelName, UserStatusManager.getInstance().selfVirtualUid, highEncoderConfig);
            liveActive = true;
        }
    }

    /**
     * rejoining is set before anything else so fetchMembers skips its 500-status shortcut. It is
     * cleared by RejoinReadyTask, RejoinCallback's failure or a failed fetch. tokenInfo must be
     * non-null, and its channel id names the new online channel.
     */
    public void rejoinWithToken(TokenInfo tokenInfo) {
        if (rtcEngine == null) {
            return;
        }
        LessonOnlineManager.rejoining = true;
        leaveRtcChannel();
        leaveOnlineChannel();
        if (listener != null) {
            listener.onRejoin(tokenInfo);
        }

        createOnlineChannel(tokenInfo.getChannelId(), new RejoinCallback(this, tokenInfo));
    }

    /**
     * Stops the stream, cancels any pending retry, and resets the user list by replacing
     * transcoding with an empty layout. It then leaves the course channel, and the result is only
     * logged.
     */
    public void stopLive(String url) {
        LogManager.get().log("stopLive...");
        stopRtmpStream(url);
        if (liveTask != null) {
            liveTask.cancel(true);
        }
        transcoding = new LiveTranscoding();
        leaveCourseChannel(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogManager.get().log("leaveLiveChannel onSuccess");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogManager.get().e("leaveLiveChannel errorInfo = " + errorInfo.toString());
            }
        });
    }

    /**
     * The channel is released and nulled right after leave is requested. Without a course channel
     * the callback is never called.
     */
    public void leaveCourseChannel(ResultCallback<Void> callback) {
        if (courseChannel != null) {
            courseChannel.leave(callback);
            courseChannel.release();
            courseChannel = null;
        }
    }

    public void startRtmpStreamWithTranscoding(String url, final MessageCallback callback) {
        LogManager.get().log("startRtmpStreamWithTranscoding..");
        // This user's camera is added to the layout before the first push attempt.
        updateTranscodingUser(true);
        liveTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                Integer result = null;
                // Up to getRetryCount attempts, with a 10 second sleep after each non-zero result.
                // Cancelling interrupts the sleep and ends the loop. For example, -1, -1, 0
                // succeeds after about 20 seconds. The callback runs on the background thread; a
                // failure passes the last result, such as -100 with no engine.
                for (int i = 0; i < getRetryCount(); i++) {
                    try {
                        result = startRtmpStream(url);
                        if (result != 0) {
                            Thread.sleep(10 * 1000);
                        } else {
                            break;
                        }
                    } catch (InterruptedException e) {
                        LogManager.get().e("startRtmpStreamWithTranscoding e = " + e.getMessage());
                        break;
                    }
                }
                if (result == 0) {
                    callback.onSuccess(0);
                } else {
                    callback.onError(result, "");
                }
                return result;
            }
        };
        liveTask.execute();
    }

    public boolean isTranscoding() {
        return transcoding != null;
    }

    public void updateTranscodingUser(boolean add) {
        // The camera's uid in the layout is the account puid parsed as an int, and addLiveUser
        // compares against the same value.
        Integer cameraUid = NumberUtil.parseInt(AccountManager.getInstance().getAccount().getPuid());
        if (add)
            addLiveUser(cameraUid);
        else
            removeLiveUser(cameraUid);
    }

    /**
     * Stores the stats on whichever user is active at the moment. The stats' own uid is not
     * compared.
     */
    public void updateRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats remoteVideoStats) {
        if (rtcEngine == null) {
            return;
        }
        UserStatusData activeData = UserStatusManager.getInstance().getActiveUser();
        if (activeData != null) {
            activeData.setVideoStats(remoteVideoStats);
        }
    }

    /**
     * Returns -100 without an engine, a value kept apart from SDK results, otherwise the SDK's
     * start result.
     */
    public int startRtmpStream(final String rtmpStreamUrl) {
        int result = -100;
        if (rtcEngine == null) {
            return result;
        }
        if (isTranscoding()) {
            result = rtcEngine.startRtmpStreamWithTranscoding(rtmpStreamUrl, transcoding);
        } else {
            result = rtcEngine.startRtmpStreamWithoutTranscoding(rtmpStreamUrl);
        }
        LogManager.get().log("startRtmpStreaming = " + result);
        return result;
    }

    /**
     * With an engine it returns the SDK result and leaves liveTask alone. Without one it cancels
     * liveTask and returns -1.
     */
    public int stopRtmpStream(final String rtmpStreamUrl) {
        if (rtcEngine != null) {
            return rtcEngine.stopRtmpStream(rtmpStreamUrl);
        } else if (liveTask != null) {
            liveTask.cancel(true);
        }
        return -1;
    }

    /**
     * The camera and the screen of the same user never appear together. Adding the camera is
     * skipped while the user's virtual uid is in the layout, and adding the virtual uid first
     * removes the camera. For example, [camera, a, b] plus the virtual uid becomes [a, b,
     * virtual]. The cap is checked after that removal, and the layout is redone only when addUser
     * returns 0.
     */
    public void addLiveUser(int uid) {
        LogManager.get().log("addUserToLiveTranscoding..");
        if (!isTranscoding()) {
            LogManager.get().log(" isTranscoding false.");
            return;
        }
        Integer currentUid = NumberUtil.parseInt(AccountManager.getInstance().getAccount().getPuid());
        if (currentUid == uid) {
            for (LiveTranscoding.TranscodingUser user : transcoding.getUsers()) {
                if (user.uid == UserStatusManager.getInstance().selfVirtualUid) {
                    return;
                }
            }
        }
        if (UserStatusManager.getInstance().selfVirtualUid == uid) {
            boolean cameraEntryPresent = false;
            for (LiveTranscoding.TranscodingUser user : transcoding.getUsers()) {
                if (user.uid == currentUid) {
                    cameraEntryPresent = true;
                    break;
                }
            }
            if (cameraEntryPresent) {
                transcoding.removeUser(currentUid);
            }
        }

        if (transcoding.getUsers().size() >= MAX_LIVE_USERS) {
            LogManager.get().e("user size max ed..");
            return;
        }
        LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();
        user.uid = uid;
        int result = transcoding.addUser(user);
        if (result == 0) {
            updateLiveLayout();
        }
    }


    /**
     * The layout is redone only when removeUser returns 0. Removing the last user leaves the
     * engine with its previous layout, because updateLiveLayout returns early with zero users.
     */
    public void removeLiveUser(int uid) {
        LogManager.get().log("removeUserToLiveTranscoding..");
        int result = transcoding.removeUser(uid);
        if (result == 0) {
            updateLiveLayout();
        }
    }

    /**
     * Join or engine errors end the share, and other error codes are ignored. onPrepared checks
     * for another sharer on the handler and either stops or continues the share. onStopped
     * releases the helper.
     */
    public LiveHelper.LiveHelperCallback liveCallback = new LiveHelper.LiveHelperCallback() {

        @Override
        public void onError(int error) {
            if (error == LiveHelper.ERROR_JOIN || error == LiveHelper.ERROR_ENGINE) {
                stopLiveSession();
            }
        }

        @Override
        public void onPrepared() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (hasSharingConflict()) {
                        stopLiveSession();
                    } else {
                        liveHelper.continueShare();
                    }
                }
            });
        }

        @Override
        public void onStopped() {
            liveHelper.release(null);
        }
    };

    /**
     * These static bridges give the package's callback and task classes access to private joins
     * and fields of a given manager.
     */
    public static void joinRtcChannelFor(AgoraManager manager, String token, String channelName, int uid) {
        manager.joinRtcChannel(
                token,
                channelName, uid);
    }

    public static Handler getHandler(AgoraManager manager) {
        return manager.handler;
    }

    /**
     * Replaces the toast's view with a TextView: white 15sp text, 16/15 dp padding, at most 200 dp
     * wide, and a background looked up by the name "bg_toast" at runtime. It is centered and
     * shifted down 100 px. The caller must call show().
     */
    public Toast makeToast(Context context, String msg) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 100);
        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setBackgroundResource(ResourceUtils.getIdentifier(context, "drawable", "bg_toast"));
        textView.setTextSize(15);
        textView.setPadding(DisplayUtils.dp2px(context, 16), DisplayUtils.dp2px(context, 15), DisplayUtils.dp2px(context, 16), DisplayUtils.dp2px(context, 15));
        textView.setTextColor(0xffffffff);
        textView.setMaxWidth(DisplayUtils.dp2px(context, 200));
        textView.setGravity(Gravity.CENTER);
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

    public static String getAccessToken(AgoraManager manager) {
        return manager.accessToken;
    }

    public static String getChannelName(AgoraManager manager) {
        return manager.channelName;
    }

    public static void joinGroupChannelFor(AgoraManager manager) {
        manager.joinGroupChannel();
    }

    public static LiveHelper getLiveHelper(AgoraManager manager) {
        return manager.liveHelper;
    }

    public static AgoraEventListener getListener(AgoraManager manager) {
        return manager.listener;
    }

    /**
     * Without a client the callback gets onFailure(null).
     */
    public void getChannelMemberCount(List<String> channelIds, ResultCallback<List<RtmChannelMemberCount>> callback) {
        if (rtmClient != null) {
            rtmClient.getChannelMemberCount(channelIds, callback);
        } else if (callback != null) {
            callback.onFailure(null);
        }
    }

    /**
     * The listener parameter hides the field, so this channel's events go to the given
     * LiveChannelListener, not to this.listener. Without a client the callback gets
     * onFailure(null).
     */
    public void createCourseChannel(String id, ResultCallback<Void> callback, LessonOnlineManager.LiveChannelListener listener) {
        if (rtmClient != null) {
            courseChannel = rtmClient.createChannel(id, listener);
            courseChannel.join(callback);
        } else if (callback != null) {
            callback.onFailure(null);
        }
    }

    /**
     * Without a group channel the callback is never called.
     */
    public void getGroupMembers(ResultCallback<List<RtmChannelMember>> callback) {
        if (groupChannel != null) {
            groupChannel.getMembers(callback);
        }
    }

    /**
     * Dropped silently while courseChannel is null.
     */
    public void sendCourseMessage(String msg, ResultCallback callback) {
        sendTextToChannelWithCallback(msg, courseChannel, callback);
    }

    /**
     * Created per joined channel with that channel's id, and forwards every event to the outer
     * listener. Member join and leave events carry channelId so the listener can tell the online
     * channel from the group channel.
     */
    public class ChannelListener implements RtmChannelListener {
        public String channelId;

        public ChannelListener(String id) {
            super();
            this.channelId = id;
        }

        @Override
        public void onMemberCountUpdated(int memberCount) {
            // Counts from the group channel (id ending in "group") are dropped, so
            // listener.onMemberCountUpdated here gets only the online channel's count.
            if (!TextUtils.isEmpty(channelId) && this.channelId.endsWith("group")) {
                return;
            }
            logMessage("----onMemberCountUpdated====" + memberCount);
            LogManager.get().i("onlineCourse", "onMemberCountUpdated====" + memberCount);
            if (listener != null) {
                listener.onMemberCountUpdated(memberCount);
            }
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> list) {
            if (listener != null) {
                listener.onAttributesUpdated(list);
            }
        }

        @Override
        public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {
            if (listener != null) {
                listener.onMessageReceived(rtmMessage, rtmChannelMember);
            }
        }

        @Override
        public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {
            if (listener != null) {
                listener.onImageMessageReceived(rtmImageMessage, rtmChannelMember);
            }
        }

        @Override
        public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {
            if (listener != null) {
                listener.onFileMessageReceived(rtmFileMessage, rtmChannelMember);
            }
        }

        @Override
        public void onMemberJoined(RtmChannelMember rtmChannelMember) {
            if (listener != null) {
                listener.onMemberJoinedChannel(rtmChannelMember, channelId);
            }
        }

        @Override
        public void onMemberLeft(RtmChannelMember rtmChannelMember) {
            if (listener != null) {
                listener.onMemberLeftChannel(rtmChannelMember, channelId);
            }
        }
    }

    public static void logDebugMessage(AgoraManager manager, String msg) {
        manager.logMessage(msg);
    }

    /**
     * Used as the loop bound in startRtmpStreamWithTranscoding.
     */
    public static Integer getRetryCount() {
        return AgoraManager.MAX_RETRY_COUNT;
    }
}
