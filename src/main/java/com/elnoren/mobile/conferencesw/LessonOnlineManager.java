/*
 * Runs one online class session from start to finish. startLesson picks a backend by sdkType,
 * connects rtcEventListener to it and registers app lifecycle callbacks; leaveChannel undoes all
 * of that. Engine and RTM events arrive in rtcEventListener, which updates the shared
 * UserStatusManager flags and turns peers' text commands into dialogs, role changes, help entries,
 * raise-hand queue edits and group moves, then tells every LessonOnlineListener. Outgoing commands
 * go through small send helpers that call whichever backend is set, and both when both are.
 * Periodic work (heartbeats, talk-volume reports, share reports, group member counts and record
 * polling) runs as mainHandler messages that either re-post themselves or are sent again by their
 * own callbacks, while session-wide switches live in static CourseOnlineConfig fields.
 */
package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.elnoren.core.widget.CustomerCountDownDialog;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.chat.widget.FloatOnlineCourseView;
import com.elnoren.mobile.common.service.CommonNotificationService;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.LessonGroupMember;
import com.elnoren.mobile.conferencesw.bean.MeetClass;
import com.elnoren.mobile.conferencesw.bean.MeetExtend;
import com.elnoren.mobile.conferencesw.bean.MeetGroupInfo;
import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.mobile.conferencesw.bean.RecordData;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataListNew;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.rkcloud.conferenceengine.constants.RKConfConstants;

import app.base.AppContext;
import app.base.ResourceUtils;
import app.base.activity.ActivityStack;
import app.base.json.GsonProvider;
import app.base.net.ApiClient;
import app.base.util.StringUtils;
import app.common.log.LogManager;
import app.common.request.HttpRequest;
import app.config.ServerUrls;
import app.contacts.data.dao.ContactsDao;
import app.core.MessageCallback;
import app.core.social.data.remote.ContactLoader;
import app.core.study.attach.AttachmentUtils;
import app.core.study.group.helper.GroupHelper;
import app.core.study.group.helper.GroupSettings;
import app.core.study.group.model.ChatGroup;
import app.core.study.record.report.StrikeReporter;
import app.core.util.toast.ToastUtil;
import app.lesson.api.LessonApiService;
import app.lesson.floating.FloatWindowHelper;
import app.lesson.meet.chat.event.ChatIdChangedEvent;
import app.lesson.meeting.MeetingLauncher;
import app.lesson.meeting.api.MeetingApi;
import app.lesson.member.AgoraManager;
import app.lesson.member.CourseOnlineConfig;
import app.lesson.member.FallbackRtcManager;
import app.lesson.member.UserStatusManager;
import app.lesson.member.event.LessonFloatEvent;
import app.lesson.member.event.LessonGroupClearEvent;
import app.lesson.member.event.MuteAllEvent;
import app.lesson.member.event.UserListUpdateEvent;
import app.lesson.member.listener.AgoraEventListener;
import app.lesson.online.api.record.MeetRecordRepository;
import app.lesson.online.member.event.LeaveClassEvent;
import app.lesson.window.FloatWindowParams;
import app.main.live.callback.CompletionCallback;
import app.main.mobile.audio.HeadsetUtil;
import app.main.mobile.conference.event.MeetingSettingChangedEvent;
import app.main.mobile.conference.event.MuteSettingUpdatedEvent;
import app.main.mobile.conference.event.WaterMarkChangedEvent;
import app.mobile.config.url.Urls;
import app.mobile.meeting.share.request.ShareScreenRequest;
import app.rtc.sdk.callback.RtcCallback;
import app.rtc.sdk.exception.RtcException;
import app.rtc.sdk.model.error.RtcError;
import app.util.task.BackgroundTask;
import app.util.task.TaskCallback;
import app.util.task.TaskExecutor;
import base.util.NumberUtil;
import lib.main.base.data.Resource;
import lib.main.course.online.event.RoleChangedEvent;
import lib.rtc.sdk.capture.CaptureResult;
import lib.study.clazz.CourseService;
import lib.study.clazz.config.ServiceConfig;
import lib.study.mobile.ApiUrls;
import lib.study.mobile.course.store.ClazzStore;
import lib.study.mobile.lesson.LessonStatusListener;
import lib.study.mobile.lesson.event.LessonExitEvent;
import lib.study.mobile.meet.api.LiveService;
import lib.study.util.activity.ActivityCallbacks;
import lib.study.util.activity.ActivityCallbacksAdapter;
import lib.study.util.net.converter.ResponseParser;
import lib.utils.ActivityUtils;
import lib.utils.DisplayUtils;
import lib.utils.FileUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.VirtualBackgroundSource;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmChannelMemberCount;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the state of one online lesson. This includes the meeting data, the RTC controllers, the
 * raise-hand and help lists, the recording and sharing flags, and the registered listeners. The
 * public static instance field is the shared access point.
 *
 * Runs one online lesson over two RTC backends, liveController and fallbackRtcManager. Most calls
 * go to whichever is non-null, and to both when both are set. Server messages are handled here
 * and UI work is posted to mainHandler.
 */
@NBSInstrumented
public class LessonOnlineManager {

    /**
     * Holds the application context when built through getInstance, which passes
     * getApplicationContext(). The constructor itself stores whatever it is given, and dialogs use
     * the top activity, not this context.
     */
    public Context context;

    /**
     * Callbacks the manager sends to the UI. Each dispatch loop calls every registered listener in
     * list order. Several events arrive under methods whose names fit them loosely, so check the
     * call sites. For example, onLiveStarted calls onClassEnd, and onNetworkQuality reports
     * through onMemberAudioChanged with a quality ordinal in place of the uid.
     */
    public interface LessonOnlineListener {
        void onJoined();

        void onLeft();

        void onMeetingEnded();

        void onKickedOut();

        void onRecordStarted();

        void onRecordStopped();

        void onShareStarted();

        void onShareStopped();

        void onUserStateChanged(int uid, boolean enabled);

        void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

        void onHandsRaised();

        void onHandsLowered();

        void onHostChanged();

        void onNetworkLost();

        void onMessageReceived(String message);

        void onNetworkRecovered();

        void onRoleChanged(int role);

        void onTitleChanged(String title);

        void onError(String error);

        void onTokenExpired();

        void onGroupChanged();

        void onMemberCountUpdated(int count);

        /**
         * Fired when an RTM member joins or leaves the main channel, and after a local help
         * request is added in addHelpMessage(String,String).
         */
        void onCallStarted();

        /**
         * Fired after a teacher lets us speak, after a role change, and from
         * onMeetingSettingChange when a mute setting changed.
         */
        void onCallConnected();

        void onCallDisconnected();

        /**
         * Receives text from ElapsedTimeHandler once a second: mm:ss under one hour, otherwise
         * HH:mm:ss.
         */
        void onElapsedTime(String time);

        void onAudioRouteHeadset();

        void onAudioRouteSpeaker();

        void onAudioMuted();

        void onAudioUnmuted();

        void onCameraChanged();

        void onCameraStateChanged();

        void onHandRaiseRejected();

        void onHandLowered();

        void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

        /**
         * onNetworkQuality passes a NetWorkQuality ordinal as the first argument, not a uid. The
         * second argument is true for our own link and false for a remote member with poor upload
         * quality.
         */
        void onMemberAudioChanged(int uid, boolean mute);

        /**
         * Called from onLiveStarted, so listeners hear it when the live session begins.
         */
        void onClassEnd();

        /**
         * The int passed here is a uid, sent by the remote video and subscribe state callbacks
         * when that user's video reports certain states.
         */
        void onErrorCode(int code);

        /**
         * onLinkLiveHost passes the host's puid here once that contact is stored in contactMap.
         */
        void onErrorMessage(String message);

        /**
         * Fired by addHelpMessage(String,int) after a peer's help request has been merged into
         * helpMessages.
         */
        void onHelpCleared();

        void onCallStat();

        /**
         * requestRecordingStatus fires this the first time a poll finds recording active while the
         * local flag was still false.
         */
        void onCourseFinished();

        void onRecordEnded();

        void onLessonUpdated();

        void onMemberStateChanged();

        void onMeetingInfoChanged();

        void onRecordingStarted();

        void onScreenShareChanged();

        void onRecordingStopped();

        void onLeaveClass();

        void onMessage(String message);

        void onClassEnded();

        void onNotice(String notice);

        void onHelpMessageChanged();

        void onRaiseHandsChanged();

        void onRecordingChanged();

        void onLiveMemberChanged(String uid);

        void onStateReset();

        void onCallFailed();

        void onHandsChanged();
    }

    //单例
    public static LessonOnlineManager instance;
    public static final int ROLE_STUDENT = 0;
    public static final int ROLE_ASSISTANT = 2;
    /**
     * Passed as the join count to strikeMeetingTime when the live session starts.
     */
    public static final int STATE_ACTIVE = 1;

    /**
     * Each time this message is handled, it reports the peak volume and re-posts itself after
     * getStatTalkInterval() seconds. leaveChannel removes it.
     */
    public static int MSG_UPDATE_VOLUME = 2000;
    /**
     * onLiveStarted sends it first, and only when getStatInterval() is positive. After that it
     * re-posts itself every getStatInterval() seconds, which is 60 without meeting data.
     */
    public static int MSG_HEARTBEAT = 3000;
    /**
     * The message code for the recording poll. Removing messages with this code stops the polling.
     */
    //录课计时
    public static int CHECK_MESSAGE_WHAT = 5000;
    /**
     * startStickShareScreen sends it at once. Each run reports the share with isEnd 0 and re-posts
     * after getSharePointerInterval() seconds (5 without meeting data), until stopStickShareScreen
     * removes it.
     */
    public static int MSG_SHARE_REPORT = 3001;
    /**
     * Starts a group member count round through collectChannelIds. Its value equals MSG_CODE_4001,
     * so removing either code removes both.
     */
    public static int MSG_MEMBER_COUNT = 4001;
    public static final int ERROR_TOKEN = -1008;
    public static final int ERROR_NETWORK = -2008;
    public static final int CODE_OK = 1001;
    /**
     * Static, so the count of failed record polls is shared by every manager.
     * requestRecordingStatus resets it to 0 on a success, when it gives up, and when no record
     * data exists.
     */
    public static int retryCount;

    /**
     * startLesson compares sdkType with this value. A match builds FallbackRtcManager and any
     * other value builds AgoraManager.
     */
    public static int audioMode = 1;
    /**
     * leaveChannel sets it back to 1.
     */
    public static int audioMode2 = 1;
    /**
     * Static, so one wake lock is shared by every instance.
     */
    //屏幕锁
    public static PowerManager.WakeLock wakeLock;
    public static boolean keepScreenOn = false;
    /**
     * Format string whose single %s takes the meeting uuid.
     */
    public static String resultPageUrl = "https://k.example/app/meetCompare/resultPage?uuid=%s";
    public static String historyPageUrl = "https://k.example/app/meetCompare/historyPage?uuid=%s";
    /**
     * Static. startLesson, disableDebugMode and leaveChannel clear it, and while it is set
     * changeChannel returns without switching group channels.
     */
    public static boolean debugMode;
    /**
     * True while AgoraManager rejoins the channels; RejoinCallback and RejoinReadyTask clear it.
     */
    public static boolean rejoining = false;
    public static String VIRTUAL_BG_TAG = "ONLINE_COURSE_VIRTURE_BG";
    public static String mirrorModeKey = "ONLINE_COURSE_MIRROR_MODE";

    public static final String TAG = "LessonOnlineManager";

    public String meetingCode;
    public String userId;
    public String liveToken;
    /**
     * Passed to AgoraManager.initConfig along with channelName and channelId2.
     */
    public String channelId;
    public String appId;
    /**
     * With no group token, volume reports count as the current channel only when their channelId
     * matches this name.
     */
    public String channelName;
    public String classId;
    /**
     * The channel both backends join in startLesson. It is also the meeting code in the voice,
     * heartbeat and share reports.
     */
    public String channelId2;
    //直播间信息
    public MeetingBean meetingBean;

    /**
     * A plain ArrayList, so a listener must not add or remove listeners from inside a callback
     * while one of the loops below walks this list.
     */
    //监听
    public List<LessonOnlineListener> listeners = new ArrayList<>();
    /**
     * Set by startLive. leaveChannel passes it to stopLive as the stop reason, and muteLocalVideo
     * restarts the RTMP stream with it.
     */
    public String conferenceUuid;
    /**
     * Set by startLive. getLiveAttachment parses it as JSON to read liveIntroduce, so a value that
     * is not JSON makes that method log and return null.
     */
    public String avatarUrl;
    //电话状态
    //电话管理器，用于监听是否有电话呼叫
    public TelephonyManager telephonyManager;
    //当前所在分组信息
    public TokenInfo tokenInfo;
    //录课信息
    public MeetRecordData meetRecordData;
    //当前是否在录制
    public boolean recording;
    /**
     * One entry per group id. The entry's puid field gathers the comma-joined puids of everyone in
     * that group who asked for help.
     */
    public List<HelpMessage> helpMessages = new ArrayList<>();
    /**
     * Cleared when a muteVideoPeer message arrives and in leaveChannel.
     */
    public boolean cameraEnabled;
    public String liveHostPuid;
    public String hostName;

    /**
     * The Agora backend. It is non-null only after startLesson chooses it, and leaveChannel sets
     * it back to null after leaving.
     */
    public AgoraManager liveController;
    /**
     * Built by startLesson instead of liveController when sdkType equals audioMode. Most send
     * helpers call it as well when both are set.
     */
    public FallbackRtcManager fallbackRtcManager;

    //直播时候小窗
    //浮窗
    public FloatOnlineCourseView floatView;
    /**
     * Obtained in showFloatView. hideFloatView uses it to remove the float view, so it must be set
     * before any removal.
     */
    public WindowManager windowManager;
    public WindowManager.LayoutParams floatLayoutParams;

    /**
     * cameraState and micState are handed to AgoraManager.initConfig. leaveChannel resets both to
     * 0.
     */
    public int cameraState;
    public int micState;
    public boolean audioMuted = false;
    // 课程标题
    public String activityTitle;

    /**
     * -1 is the value leaveChannel restores.
     */
    //小窗的x坐标
    public int floatX = -1;
    /**
     * -1 is the value leaveChannel restores.
     */
    //小窗的y坐标
    public int floatY = -1;
    public float volumeScale = 1.0f;
    //计时器
    public ElapsedTimeHandler elapsedTimer = new ElapsedTimeHandler();
    /**
     * showAlertDialog dismisses a showing dialog before replacing it, so this field tracks at most
     * one alert.
     */
    public CustomerDialog confirmDialog;
    public CustomerDialog exitDialog;
    /**
     * Single calls on this list are synchronized. Iterating over it still needs a synchronized
     * block on the list itself.
     */
    //举手的人的队列
    public List<RaiseHandsPerson> raiseHandsList = Collections.synchronizedList(new ArrayList<RaiseHandsPerson>());
    /**
     * Every post hands over raiseHandsList itself, so observers read the current list each time.
     */
    public MediatorLiveData<List<RaiseHandsPerson>> raiseHandsLiveData = new MediatorLiveData<>();
    /**
     * Written through setSharing and cleared by leaveChannel.
     */
    public boolean isSharing = false;
    // seconds between two recording status checks
    public int recordCheckInterval = 60;

    /**
     * True from ringing or off-hook until the call goes idle. It makes phoneStateListener save the
     * mic state and mute only once per call.
     */
    public boolean audioLocked = false;

    /**
     * refreshLessonGroupLive feeds it with postValue. observeGroupData registers a one-shot
     * observer here to react to the next group data.
     */
    public MutableLiveData<LessonGroupData> lessonGroupLiveData = new MutableLiveData<>();
    /**
     * 学习组数据
     */
    //分组缓存
    public LessonGroupData lessonGroupData;

    /**
     * Keeps one RTM count request in flight at a time. The count callbacks, clearLessonGroup and
     * resetState clear it.
     */
    public boolean memberCountRunning = false;

    /**
     * Queue of group channel ids still to be counted. collectChannelIds adds ids without
     * duplicates, and updateMemberCounts takes up to 32 per round.
     */
    public List<String> pendingChannelIds = Collections.synchronizedList(new ArrayList<String>());

    public int counterMeet = 0;
    public boolean shouldShareVideo = false;

    public boolean audioAllowed = false;

    /**
     * Main-looper handler for posted UI work and for the timed loops. Heartbeat, volume and share
     * reports re-post themselves with their interval in seconds times 1000, so each keeps going
     * until something removes its message code.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HEARTBEAT) {
                // A heartbeat reports join 0 and out 0. With a statInterval of 60 the next one
                // comes 60000 ms later.
                LessonOnlineManager.this.strikeMeetingTime(0, 0);
                mainHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, LessonOnlineManager.this.getStatInterval() * 1000);
            } else if (msg.what == MSG_UPDATE_VOLUME) {
                LogManager.getInstance().i("AudioVolumeInfo", "-----myMaxVolumeInTenSeconds----" + UserStatusManager.maxVolume);
                // Report the loudest volume seen since the last check, then reset it
                if (UserStatusManager.maxVolume > LessonOnlineManager.this.getFilterVolume()) {
                    // The peak must be strictly above getFilterVolume(), which is 20 without
                    // meeting data. A peak of 35 is reported and a peak of exactly 20 is not.
                    LessonOnlineManager.strikeVoiceTimeFor(LessonOnlineManager.this, UserStatusManager.maxVolume);
                }
                // Reset so the next window of getStatTalkInterval() seconds (10 by default) starts
                // again from 0.
                UserStatusManager.maxVolume = 0;
                mainHandler.sendEmptyMessageDelayed(MSG_UPDATE_VOLUME, LessonOnlineManager.this.getStatTalkInterval() * 1000);
            } else if (msg.what == MSG_SHARE_REPORT) {
                // The status 0 becomes the isEnd value of the share report.
                LessonOnlineManager.updateShareScreen(LessonOnlineManager.this, 0);
                mainHandler.sendEmptyMessageDelayed(MSG_SHARE_REPORT, LessonOnlineManager.this.getSharePointerInterval() * 1000);
            } else if (msg.what == MSG_MEMBER_COUNT) {
                // The member-count round and record-check codes are handled once and not
                // re-posted. They run again only when something sends them anew.
                LessonOnlineManager.this.collectChannelIds();
            } else if (msg.what == CHECK_MESSAGE_WHAT) {
                // requestRecordingStatus queues the next poll itself, so this branch does not
                // re-post.
                LessonOnlineManager.this.requestRecordingStatus();
            }
        }
    };
    public WindowManager.LayoutParams layoutParams;
    public float volume = 1f;
    public List<String> userIds = Collections.synchronizedList(new ArrayList<>());
    public boolean waiting = false;
    public Map<String, ContactPersonInfo> contactCache = new HashMap<>();

    /**
     * Only ordinals leave this class, through onMemberAudioChanged: QUALITY_GOOD is 0,
     * QUALITY_POOR is 1 and QUALITY_BAD is 2.
     */
    public enum NetWorkQuality {
        QUALITY_GOOD,
        QUALITY_POOR,
        QUALITY_BAD
    }

    // Forwards RTC and RTM engine events to the listeners and the member status list.
    public AgoraEventListener rtcEventListener = new AgoraEventListener() {
        // A non-null token means we rejoined into a group, so the group's chat id becomes
        // activityTitle. A null token means we are back in the main channel, and the class chat id
        // from meetingBean is used instead.
        @Override
        public void onRejoin(TokenInfo info) {
            if (info != null) {
                tokenInfo = info;
                activityTitle = tokenInfo.getChatId();
                // The group flag for the chat id is loaded before subscribers get
                // ChatIdChangedEvent.
                loadGroupSetting(activityTitle);
                EventBus.getDefault().post(new ChatIdChangedEvent(activityTitle));
            } else {
                tokenInfo = null;
                activityTitle = getChatId();
                loadGroupSetting(activityTitle);
                EventBus.getDefault().post(new ChatIdChangedEvent(activityTitle));
            }
        }

        @Override
        public void onJoinError(int state) {
            // The join state is shown as the error code in the init-failed dialog. That dialog
            // also clears the static instance and exits the lesson when it is dismissed.
            LessonOnlineManager.this.showInitFailedDialog(state);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "------onUserJoined--------uid===" + uid + "----elapsed===" + elapsed);
            // Real uids get our device status as soon as they join. Virtual uids, whose video is
            // drawn by setupRemoteScreenView, are skipped here.
            if (!UserStatusManager.isVirtualUid(uid)) sendStatusToPeer(uid);
            LessonOnlineManager.this.onLiveJoinMeet(String.valueOf(uid));
            // Of all virtual uids, only our own is added to the live transcoding layout when it
            // joins.
            if (UserStatusManager.getInstance().selfVirtualUid == uid) {
                LessonOnlineManager.this.addUserToLiveTranscoding(uid);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "onUserOffline====uid" + uid + "----reason===" + reason);
            // A virtual uid going offline is taken out of the transcoding layout. For a real uid
            // only a second log line is written, and only when the reason is not 2.
            if (UserStatusManager.isVirtualUid(uid)) {
                LessonOnlineManager.removeFromTranscoding(LessonOnlineManager.this, uid);
            } else if (reason != 2) {
                LogManager.getInstance().getLogger().i("LessonOnlineManager", "onUserOffline====uid" + uid + "----reason===" + reason);
            }
            // Both branches update the live contact map and then remove the user's remote view on
            // the main thread.
            LessonOnlineManager.this.onLiveLeftMeet(String.valueOf(uid));
            LessonOnlineManager.removeRemoteUiFor(LessonOnlineManager.this, uid);
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "-----onConnectionStateChanged----state:" + state + ";reason====" + reason);
            // Only reason 8 opens the device conflict dialog. The posted runnable is needed
            // because this callback may not run on the main thread, and dismissing the dialog
            // posts LessonExitEvent.
            if (reason == 8) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LessonOnlineManager.this.showDevicesConflictDialog();
                    }
                });
            }
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "------onRemoteVideoStateChanged--------uid===" + uid + "----state===" + state + "---reason===" + reason);
            boolean isVirtual = UserStatusManager.isVirtualUid(uid);
            // States 1 and 2 both count as video arriving. A virtual uid gets the shared screen
            // view and a real uid gets its camera view.
            if (state == 2 || state == 1) {
                if (isVirtual) {
                    LessonOnlineManager.this.setupRemoteScreenView(uid);
                } else {
                    LessonOnlineManager.this.addRemoteVideo(uid);
                }
                // For a virtual uid, status 4 is added to the matching real uid. The uid is also
                // added to the live layout, but only when isCurrentUser holds for it.
                if (isVirtual) {
                    if (liveController != null && UserStatusManager.isCurrentUser(uid)) {
                        liveController.addLiveUser(uid);
                    }
                    UserStatusManager.getInstance().appendStatus(UserStatusManager.toRealUid(uid), 4);
                } else {
                    // For a real uid, flag 1 (camera off) is cleared. With reason 4 or 2,
                    // listeners also get onErrorCode with that uid.
                    UserStatusManager.getInstance().removeStatus(uid, 1);
                    if (reason == 4 || reason == 2) {
                        for (LessonOnlineListener l : listeners) {
                            l.onErrorCode(uid);
                        }
                    }
                }
            } else if (state == 0 && reason != 3) {
                // State 0 with any reason except 3 means the video stopped. For a virtual uid, the
                // active sharer and status 4 are cleared right away, and the view and report work
                // is posted to the main thread.
                if (isVirtual) {
                    UserStatusManager.getInstance().clearActiveUser(uid);
                    UserStatusManager.getInstance().removeStatus(UserStatusManager.toRealUid(uid), 4);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fallbackRtcManager != null) {
                                fallbackRtcManager.setVideoShown(UserStatusManager.toRealUid(uid) + "", false, null);
                            }
                            // Reports the value 0 under the virtual uid key to the meeting record,
                            // so the record knows the shared screen ended.
                            LessonOnlineManager.uploadRecordDataFor(LessonOnlineManager.this, uid + "", "0");
                            // If the stopped share was our own, listeners get onMeetingEnded, and
                            // a host also closes the live room.
                            if (uid == UserStatusManager.getInstance().selfVirtualUid) {
                                for (LessonOnlineListener l : listeners) {
                                    l.onMeetingEnded();
                                }
                                if (UserStatusManager.isHostRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid()))) closeLiveRoom();
                            }
                        }
                    });
                } else {
                    // For a real uid, the fallback backend hides that user's video and flag 1
                    // (camera off) is set.
                    UserStatusData user = UserStatusManager.getInstance().getStatusByUid(uid);
                    if (fallbackRtcManager != null && user != null)
                        fallbackRtcManager.setUserVideoShown(user, false, null);
                    UserStatusManager.getInstance().appendStatus(uid, 1);
                }
            }
        }

        @Override
        public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "------onRemoteVideoStats--------uid===" + stats.uid + "----width=" + stats.width + "---height=" + stats.height + "---receivedBitrate=" + stats.receivedBitrate
                    + "---decoderOutputFrameRate=" + stats.decoderOutputFrameRate + "---rendererOutputFrameRate=" + stats.rendererOutputFrameRate + "---frozenRate=" + stats.frozenRate + "---packetLossRate=" + stats.packetLossRate
                    + "---rxStreamType=" + stats.rxStreamType + "---totalFrozenTime=" + stats.totalFrozenTime);
            // Stats for virtual uids go to AgoraManager.updateRemoteVideoStats. For real uids, a
            // frame size above 0 can bring a camera view back.
            if (UserStatusManager.isVirtualUid(stats.uid)) {
                LessonOnlineManager.accessOnRemoteVideoStats(LessonOnlineManager.this, stats);
            } else {
                // A camera view is rebuilt when it is missing or flagged off, and only if more
                // than 1000 ms have passed since the video stop time. A stop recorded 400 ms ago
                // therefore keeps its view off.
                if (stats.width > 0 && stats.height > 0) {
                    UserStatusData statusData = UserStatusManager.getInstance().getStatusByUid(stats.uid);
                    if (statusData != null && (statusData.mView == null || statusData.containStatus(1)) && System.currentTimeMillis() - statusData.getVideoStopTime() > 1000) {
                        LessonOnlineManager.this.addRemoteVideo(stats.uid);
                    }
                }
            }
        }

        @Override
        public void onVideoSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState) {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "------onVideoSubscribeStateChanged-------channel==" + channel + "---uid==" + uid + "----oldState===" + oldState + "----newState===" + newState + "----elapseSinceLastState===" + elapseSinceLastState);
            // New state 3 reports onErrorCode with the uid. New state 2 un-mutes that uid's remote
            // video on both backends through setPeerMuted.
            if (newState == 3) {
                for (LessonOnlineListener l : listeners) {
                    l.onErrorCode(uid);
                }
            } else if (newState == 2) {
                setPeerMuted(uid, false);
            }
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "onRemoteAudioStateChanged:" + uid + ";" + reason);
            // Virtual uids are ignored. Reason 5 sets flag 2 (mic off) on the uid, reason 6 clears
            // it, and other reasons change nothing.
            if (UserStatusManager.isVirtualUid(uid)) return;
            if (reason == 5) {
                UserStatusManager.getInstance().appendStatus(uid, 2);
            } else if (reason == 6) {
                UserStatusManager.getInstance().removeStatus(uid, 2);
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            // This branch handles a remote member. The else branches handle our own link, meaning
            // uid 0 or selfUid.
            if (uid != 0 && uid != UserStatusManager.getInstance().selfUid) {
                // A known remote member with upload quality 4 or 5 is reported as QUALITY_POOR,
                // with false as the second argument.
                if (UserStatusManager.getInstance().getStatusByUid(uid) != null && !UserStatusManager.isCurrentUser(uid) && (txQuality == 4 || txQuality == 5)) {
                    for (LessonOnlineListener l : listeners) {
                        l.onMemberAudioChanged(NetWorkQuality.QUALITY_POOR.ordinal(), false);
                    }
                }
            } else if (txQuality != 6 && rxQuality != 6) {
                // For our own link, a 6 in either direction means BAD. Otherwise a receive quality
                // of 4 or 5 means POOR, and anything else means GOOD. For example, tx 1 and rx 5
                // gives POOR, ordinal 1.
                if (rxQuality != 4 && rxQuality != 5) {
                    for (LessonOnlineListener l : listeners) {
                        l.onMemberAudioChanged(NetWorkQuality.QUALITY_GOOD.ordinal(), true);
                    }
                } else {
                    for (LessonOnlineListener l : listeners) {
                        l.onMemberAudioChanged(NetWorkQuality.QUALITY_POOR.ordinal(), true);
                    }
                }
            } else {
                for (LessonOnlineListener l : listeners) {
                    l.onMemberAudioChanged(NetWorkQuality.QUALITY_BAD.ordinal(), true);
                }
            }
        }

        @Override
        public void onRtcChannelJoined() {
            // Joining an RTC channel, main or group, is reported as onGroupChanged.
            for (LessonOnlineListener l : listeners) {
                l.onGroupChanged();
            }
        }

        public void onCallConnected() {
            for (LessonOnlineListener l : listeners) {
                l.onCallConnected();
            }
        }

        public void onHandRejected() {
            for (LessonOnlineListener l : listeners) {
                l.onHandRaiseRejected();
            }
        }

        public void onHandLowered() {
            for (LessonOnlineListener l : listeners) {
                l.onHandLowered();
            }
        }

        @Override
        public void onLiveStarted() {
            // Listeners get onClassEnd first. The join is then reported with STATE_ACTIVE as the
            // count.
            for (LessonOnlineListener l : listeners) {
                l.onClassEnd();
            }
            LessonOnlineManager.this.strikeMeetingTime(STATE_ACTIVE, 0);
            // The heartbeat starts only when the interval is positive. A 60 s interval gives the
            // first beat after 60000 ms, and the loop then re-posts itself.
            if (getStatInterval() > 0) {
                mainHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, getStatInterval() * 1000);
            }
            // Starts the one-second ticker that sends onElapsedTime text to listeners.
            LessonOnlineManager.this.elapsedTimer.start();
        }

        public void onRtcFailure() {
            // Clears debugMode and makes AgoraManager rejoin its channel.
            disableDebugMode();
        }

        @Override
        public void onLeaveChannel() {
            // Each listener gets onMeetingEnded followed by onHandRaiseRejected. The active sharer
            // is then cleared.
            for (LessonOnlineListener l : listeners) {
                l.onMeetingEnded();
                l.onHandRaiseRejected();
            }
            UserStatusManager.getInstance().setActiveUser(null);
        }

        @Override
        public void onMemberCountUpdated(int members) {
            for (LessonOnlineListener l : listeners) {
                l.onMemberCountUpdated(members);
            }
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            LogManager.getInstance().i("LessonOnlineManager", "----onAudioRouteChanged----routing==" + routing);
            // Routes 0, 2 and 5 are reported as headset, and every other route as speaker.
            if (routing == 0 || routing == 2 || routing == 5) {
                for (LessonOnlineListener l : listeners) {
                    l.onAudioRouteHeadset();
                }
            } else {
                for (LessonOnlineListener l : listeners) {
                    l.onAudioRouteSpeaker();
                }
            }
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            // Listeners see every report. UserStatusManager also gets a flag that is derived from
            // the first speaker only.
            for (LessonOnlineListener l : listeners) {
                l.onAudioVolume(speakers, totalVolume);
            }
            // Defaults to true, so a null or empty speaker array counts as coming from the current
            // channel.
            boolean fromCurrentChannel = true;
            if (speakers != null && speakers.length > 0) {
                IRtcEngineEventHandler.AudioVolumeInfo info = speakers[0];
                // With a group token, the speaker's channel must equal the token's channel id.
                // Without a token, it must equal channelName.
                fromCurrentChannel = (tokenInfo != null && TextUtils.equals(tokenInfo.getChannelId(), info.channelId))
                        || (tokenInfo == null && TextUtils.equals(channelName, info.channelId));
            }
            UserStatusManager.getInstance().onAudioVolume(speakers, fromCurrentChannel);
        }

        @Override
        public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
            // Drops messages from ourselves, from a null sender, and with null or empty text.
            if (fromMember != null && !TextUtils.equals(fromMember.getUserId(), UserStatusManager.getInstance().selfUid + "") && message != null && !TextUtils.isEmpty(message.getText())) {
                LogManager.getInstance().getLogger().i("LessonOnlineManager", "onMessageReceived:" + fromMember.getUserId() + ";" + message.getText());
                String text = message.getText();
                // muteAudioAll only affects plain members. It sets the mute-all flag and posts
                // MuteAllEvent, then on the main thread shows the dialog before muting with block
                // true, so the dialog appears only if the mic was still on.
                if (TextUtils.equals(text, "muteAudioAll") && UserStatusManager.isPlainMember(String.valueOf(UserStatusManager.getInstance().selfUid))) {
                    CourseOnlineConfig.isMuteAll = 1;
                    EventBus.getDefault().post(new MuteAllEvent());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LessonOnlineManager.this.showMutedDialog();
                            muteLocalAudio(true, true);
                        }
                    });
                } else if (TextUtils.equals(text, "master_endMeeting")) {
                    // The end-of-course dialog clears the cache and float window, and posts
                    // LessonExitEvent when it is dismissed.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LessonOnlineManager.this.showCourseFinishedDialog();
                        }
                    });
                } else if (TextUtils.equals(text, "unmuteAudioAll")) {
                    // Clears the flag for everyone and posts MuteAllEvent, but no mic is switched
                    // on.
                    CourseOnlineConfig.isMuteAll = 0;
                    EventBus.getDefault().post(new MuteAllEvent());
                } else {
                    // Every other message is JSON. A sender id that is not a number is dropped
                    // before parsing.
                    int uid = NumberUtil.parseInt(fromMember.getUserId(), -1);
                    if (uid < 0) return;
                    try {
                        // Only the first key found is handled, in this order: setTeacher,
                        // mediaOperate, raiseOperatorHands, operateAllRaiseHandResult, raiseHands,
                        // groupDiscuss, recordStatus, forHelp, forOperateHelp, setMeet,
                        // userCallStatus, userRole.
                        JSONObject jsonObject = new JSONObject(text);
                        JSONObject setTeacher = jsonObject.optJSONObject("setTeacher");
                        if (setTeacher != null) {
                            LessonOnlineManager.handleRoleChangeFor(LessonOnlineManager.this, setTeacher);
                            return;
                        }
                        JSONObject mediaStatus = jsonObject.optJSONObject("mediaOperate");
                        if (mediaStatus != null) {
                            LessonOnlineManager.this.onMediaOperateMsg(uid, mediaStatus);
                            return;
                        }
                        JSONObject raiseHands = jsonObject.optJSONObject("raiseOperatorHands");
                        if (raiseHands != null) {
                            LessonOnlineManager.this.handleRaiseHandResult(uid, raiseHands);
                            return;
                        }
                        JSONObject operatorResult = jsonObject.optJSONObject("operateAllRaiseHandResult");
                        if (operatorResult != null) {
                            LessonOnlineManager.this.handleRaiseHandsResult(uid, operatorResult);
                            return;
                        }
                        JSONObject raiseHandsTips = jsonObject.optJSONObject("raiseHands");
                        if (raiseHandsTips != null) {
                            LessonOnlineManager.this.onRaiseHandsMessage(uid, raiseHandsTips);
                            return;
                        }
                        JSONObject groupInfo = jsonObject.optJSONObject("groupDiscuss");
                        if (groupInfo != null) {
                            LessonOnlineManager.this.handleGroupAction(groupInfo);
                            return;
                        }
                        JSONObject record = jsonObject.optJSONObject("recordStatus");
                        if (record != null) {
                            // The whole text is handed on, not the inner object, because
                            // onRecordStatus parses recordStatus from the top again.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LessonOnlineManager.handleRecordStatus(LessonOnlineManager.this, text);
                                }
                            });
                            return;
                        }
                        JSONObject forHelp = jsonObject.optJSONObject("forHelp");
                        if (forHelp != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // addHelpMessage(String,int) merges the sender's uid into the
                                    // help entry for the request's group.
                                    LessonOnlineManager.this.addHelpMessage(text, uid);
                                }
                            });
                            return;
                        }
                        JSONObject forHand = jsonObject.optJSONObject("forOperateHelp");
                        if (forHand != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LessonOnlineManager.handleHelpMessageFor(LessonOnlineManager.this, text);
                                }
                            });
                            return;
                        }
                        String setMeet = jsonObject.optString("setMeet");
                        // setMeet is a plain string, not an object. Settings are then reloaded
                        // with needTip true so listeners and mute rules react to changes.
                        if (TextUtils.equals(setMeet, "setMeet")) {
                            mainHandler.post(() -> getMeetingSetting(true));
                            return;
                        }
                        JSONObject userCallStatus = jsonObject.optJSONObject("userCallStatus");
                        if (userCallStatus != null) {
                            LessonOnlineManager.this.dealCallStatus(userCallStatus);
                            return;
                        }
                        JSONObject userRole = jsonObject.optJSONObject("userRole");
                        if (userRole != null) {
                            // userRole makes the sender a spectator in UserStatusManager even when
                            // no status entry exists yet for that uid.
                            UserStatusData user = UserStatusManager.getInstance().getStatusByUid(uid);
                            UserStatusManager.getInstance().addSpectator(uid + "");
                            if (user != null) {
                                user.setRole(MeetRole.SPECTATOR);
                            }
                            UserStatusManager.getInstance().postStatuses();
                            return;
                        }
                        if (text.contains("setAllowToLeave") || text.contains("setAllowExitChat") || text.contains("setAllowUnmuteSelf")
                                || text.contains("setLockMeet")) {
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onMemberJoinedChannel(RtmChannelMember member, String currentGroup) {
            // Logs with the member's id and channel before the filters below.
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "onMemberJoined====" + member.getUserId() + "----" + member.getChannelId());
            String channelId = member.getChannelId();
            // User ids that are not numbers are dropped.
            int uid = NumberUtil.parseInt(member.getUserId(), -1);
            if (uid < 0) return;
            // Channel ids ending in group are breakout channels. For these, only a host joining
            // our current group is reported, as onCameraStateChanged, and nothing else happens.
            if (!TextUtils.isEmpty(channelId) && channelId.endsWith("group")) {
                if (UserStatusManager.isHostRole(UserStatusManager.getRoleByUid(uid)) && TextUtils.equals(member.getChannelId(), currentGroup)) {
                    for (LessonOnlineListener l : listeners) {
                        l.onCameraStateChanged();
                    }
                }
                return;
            }
            // A host entering the main channel clears the whole help list.
            if (UserStatusManager.isHostRole(UserStatusManager.getRoleByUid(uid))) {
                LessonOnlineManager.getHelpMessages(LessonOnlineManager.this).clear();
            }
            // A manager joining makes onTeacherJoin send our raised hand again if one is pending.
            if (UserStatusManager.isManager(String.valueOf(uid))) {
                LessonOnlineManager.onTeacherJoin(LessonOnlineManager.this);
            }
            for (LessonOnlineListener l : listeners) {
                l.onCallStarted();
            }
            // Everything after this line applies only to members of the channel we are in now.
            if (!TextUtils.equals(member.getChannelId(), currentGroup)) return;
            // Non-virtual members get our status. With clazzMemberRole 3 they also get our role,
            // and when record data exists they get the recording flag, 1 or 0.
            if (!UserStatusManager.isVirtualUid(uid)) {
                sendStatusToPeer(uid);
                if (getClazzMemberRole() == 3) {
                    if (liveController != null) liveController.sendUserRoleToPeer(uid);
                }
                if (LessonOnlineManager.getMeetRecordData(LessonOnlineManager.this) != null) {
                    if (liveController != null) liveController.sendRecordStatusTo(isRecording() ? 1 : 0, uid);
                }
            }
            UserStatusManager.getInstance().addFromRtm(member);
            UserStatusManager.getInstance().postStatuses();
        }

        @Override
        public void onMemberLeftChannel(RtmChannelMember member, String currentGroup) {
            // Logs with the member's id and channel before the filters below.
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "onMemberLeft====" + member.getUserId() + "----" + member.getChannelId());
            String channelId = member.getChannelId();
            int uid = NumberUtil.parseInt(member.getUserId(), -1);
            if (uid < 0) return;
            if (!TextUtils.isEmpty(channelId) && channelId.endsWith("group")) {
                if (UserStatusManager.isHostRole(UserStatusManager.getRoleByUid(uid)) && TextUtils.equals(member.getChannelId(), currentGroup)) {
                    for (LessonOnlineListener l : listeners) {
                        l.onCameraStateChanged();
                    }
                }
                return;
            }
            // A host leaving the main channel also clears the help list, matching the join path.
            if (UserStatusManager.isHostRole(UserStatusManager.getRoleByUid(uid))) {
                LessonOnlineManager.getHelpMessages(LessonOnlineManager.this).clear();
            }
            for (LessonOnlineListener l : listeners) {
                l.onCallStarted();
            }
            if (!TextUtils.equals(member.getChannelId(), currentGroup)) return;
            // Only members of our current channel are removed from the status list, and the change
            // is posted.
            UserStatusManager.getInstance().removeByUid(uid);
            UserStatusManager.getInstance().postStatuses();
        }

        @Override
        public void onMessageReceived(RtmMessage message, String userId) {
            // Handles one-to-one peer messages. Our own messages and a null message are ignored.
            if (message != null && !TextUtils.equals(userId, UserStatusManager.getInstance().selfUid + "")) {
                LogManager.getInstance().getLogger().i("LessonOnlineManager", "peer_onMessageReceived:" + userId + ";" + message.getText());
                // These checks follow one another with no else, so text that matches several keys
                // triggers each matching branch.
                if (message.getText().contains("userDevStatus")) {
                    LessonOnlineManager.accessUpdateUserDevStatus(LessonOnlineManager.this, message.getText(), userId);
                }
                if (message.getText().contains("kickMember")) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LessonOnlineManager.this.handleKickMessage(message.getText(), userId);
                        }
                    });
                }
                // muteVideoPeer mutes our camera with block true, which shows the camera-muted
                // dialog while the camera is still on. cameraEnabled is cleared at once, before
                // the posted mute runs.
                if (TextUtils.equals(message.getText(), "muteVideoPeer")) {
                    mainHandler.post(() -> muteLocalVideo(true, true));
                    cameraEnabled = false;
                }
                // unmuteAudioPeer and unmuteVideoPeer only ask through a dialog. Nothing is
                // switched on until the user accepts.
                if (TextUtils.equals(message.getText(), "unmuteAudioPeer")) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LessonOnlineManager.requestOpenVoice(LessonOnlineManager.this, userId);
                        }
                    });
                }
                if (TextUtils.equals(message.getText(), "unmuteVideoPeer")) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LessonOnlineManager.this.showOpenVideoDialog(userId);
                        }
                    });
                }
                // Here the sender is looked up by puid, unlike the channel path, which looks the
                // sender up by uid.
                if (message.getText().contains("userRole")) {
                    UserStatusData user = UserStatusManager.getInstance().getStatusByPuid(userId);
                    UserStatusManager.getInstance().addSpectator(userId);
                    if (user != null) {
                        user.setRole(MeetRole.SPECTATOR);
                    }
                    UserStatusManager.getInstance().postStatuses();
                }
                if (TextUtils.equals(message.getText(), "muteAudioPeer")) {
                    mainHandler.post(() -> {
                        LessonOnlineManager.this.showMutedDialog();
                        muteLocalAudio(true, true);
                    });
                }
                if (TextUtils.equals(message.getText(), "kickPeer")) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LessonOnlineManager.this.showRemovedFromClassDialog();
                        }
                    });
                }
                // Group moves sent by a spectator are ignored.
                if (message.getText().contains("groupManagerDiscussToPeer") && UserStatusManager.getRoleByPuid(userId) != MeetRole.SPECTATOR) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getText());
                        JSONObject groupManage = jsonObject.optJSONObject("groupManagerDiscussToPeer");
                        if (groupManage != null) {
                            int action = groupManage.optInt("action");
                            String groupId = groupManage.optString("groupId");
                            String activityTitle = groupManage.optString("activityTitle");
                            long activityId = groupManage.optLong("activityId");
                            // An empty groupId skips the join. Otherwise the join runs on the main
                            // thread with the message's action as the method.
                            if (!TextUtils.isEmpty(groupId)) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LessonOnlineManager.joinGroupFor(LessonOnlineManager.this, Long.parseLong(groupId), action);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // groupToPeer only updates local group membership and counts. moveMemberGroup acts
                // on action 1 alone.
                if (message.getText().contains("groupToPeer")) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getText());
                        JSONObject groupManage = jsonObject.optJSONObject("groupToPeer");
                        if (groupManage != null) {
                            String action = groupManage.optString("action");
                            String activityId = groupManage.optString("activityId");
                            long groupId = groupManage.optLong("groupId");
                            long targetGroupId = groupManage.optLong("targetGroupId");
                            // A missing puid becomes the string 0, which then matches no group
                            // member.
                            String puid = groupManage.optLong("puid") + "";
                            LessonOnlineManager.this.moveMemberGroup(action, activityId, groupId, targetGroupId, puid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "onJoinChannelSuccess====" + channel + "----uid===" + uid);
            // Every channel join, main or group, is reported as onJoined.
            for (LessonOnlineListener l : listeners) {
                l.onJoined();
            }
        }

        @Override
        public void onActiveSpeaker(int uid) {
            // The talking highlight follows onAudioVolumeIndication.
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            // Only the new role is passed on; the old role is dropped.
            for (LessonOnlineListener l : listeners) {
                l.onRoleChanged(newRole);
            }
        }

        @Override
        public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats) {
            // Only video stats are used.
        }

        // Reported to listeners as onCallDisconnected.
        @Override
        public void resetAudioPermission() {
            for (LessonOnlineListener l : listeners) {
                l.onCallDisconnected();
            }
        }

        @Override
        public void refreshAudioState() {
            // A missing self entry counts as muted, as does flag 2.
            UserStatusData self = UserStatusManager.getInstance().getSelfStatus();
            for (LessonOnlineListener l : listeners) {
                if (self == null || self.containStatus(2)) l.onAudioMuted(); else l.onAudioUnmuted();
            }
        }

        @Override
        public void onGuestMode() {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "onGuestMode: a guest joins without audio and video");
        }

        @Override
        public void onEngineCreated() {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "onEngineCreated");
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> attributes) {
            // The lesson keeps no channel attributes.
        }

        @Override
        public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember) {
            // Only text messages carry the lesson's commands.
        }

        @Override
        public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember) {
            // Only text messages carry the lesson's commands.
        }
    };
    /**
     * Static; resetState clears it.
     */
    public static boolean isICL;
    public static String VIRTUAL_BG_KEY = "ONLINE_COURSE_VIRTURE_BG";
    /**
     * Gets the elapsed milliseconds from sendElapsedTime. Either this or a live controller makes
     * onAppBackground show the return notification.
     */
    public LessonStatusListener statusListener;
    /**
     * Set when the app went to background with the camera on, so that onAppForeground turns the
     * camera back on only in that case.
     */
    public boolean pausedInBackground;
    /**
     * These live stream fields are cleared together by cleanLiveInfo when stopLive runs.
     */
    public String liveUrl;
    public String livePushUrl;
    public String liveStreamName;
    public String liveId;
    public String liveRoomId;
    public String groupName;
    public String activityId;
    //是否举手
    public boolean handRaised = false;

    /**
     * Whether the mic was on when the phone call began.
     */
    public boolean preAudioStatus = false;

    /**
     * initPhoneListener registers this listener, and unregisterPhoneListener removes it during
     * leaveChannel.
     */
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            LogManager.getInstance().logger()
                    .i("LessonOnlineManager",
                    "onCallStateChanged state = " + state + " ; preAudioStatus = "
                    + preAudioStatus);
            // Idle ends a call. Ringing and off-hook start one or continue it.
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    // Peers are told status 1 on each ringing or off-hook change, even within the
                    // same call.
                    sendCallStatus(1);
                    // Within one call (audioLocked) the state is saved and the mic muted once: an
                    // off-hook after ringing keeps what ringing saved.
                    if (!audioLocked) {
                        UserStatusData statusData = UserStatusManager.getInstance().getSelfStatus();
                        if (statusData != null) {
                            // Flag 2 means mic off, so preAudioStatus is true when the mic was on
                            // before the call.
                            preAudioStatus = !statusData.containStatus(2);
                        } else {
                            preAudioStatus = false;
                        }
                        if (preAudioStatus) {
                            muteLocalAudio(true, false);
                        }
                    }
                    setAudioLocked(LessonOnlineManager.this, true);
                }
            } else {
                // On idle the mic goes back to its saved state. For example, with the mic on
                // before ringing it is muted on ringing and unmuted here; with it off, it stays
                // muted.
                muteLocalAudio(!preAudioStatus, false);
                setAudioLocked(LessonOnlineManager.this, false);
                sendCallStatus(0);
            }
        }
    };

    /**
     * startLesson adds these callbacks and leaveChannel removes them.
     */
    public ActivityCallbacks activityLifecycleCallbacks = new ActivityCallbacksAdapter() {
        @Override
        public void onAppForeground(Activity activity) {
            // The flag is checked before clearing it, so the camera is only turned back on after a
            // real pause.
            if (pausedInBackground) {
                pausedInBackground = false;
                setCameraMode(true);
            }
            // Cancels the return notification, then hides the float window unless we are the
            // active sharer.
            if (activity != null) {
                CommonNotificationService.cancelNotification(activity);
            }
            hideFloatOnly();
        }

        @Override
        public void onAppBackground(Activity activity) {
            // The camera is turned off in background only if it is on (flag 1 not set), and
            // pausedInBackground records that it was.
            UserStatusData statusData = UserStatusManager.getInstance().getSelfStatus();
            if (statusData != null && !statusData.containStatus(1)) {
                pausedInBackground = true;
                setCameraMode(false);
            } else {
                pausedInBackground = false;
            }
            // During a lesson, a notification that reopens LesssonOnlineActivitySw with
            // REORDER_TO_FRONT is shown, and the float window appears.
            if ((statusListener != null
                    || liveController != null) && activity != null) {
                Intent intent = new Intent(context, LesssonOnlineActivitySw.class);
                intent.putExtra("fromPop", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                CommonNotificationService.showNotification(activity, activity.getString(R.string.app_name_study),
                        context.getString(R.string.course_online_operating), null, pendingIntent);
                showFloatView();
            }
            // The proximity wake lock is released while the app is in background.
            if (getWakeLock() != null && getWakeLock().isHeld()) {
                getWakeLock().release();
            }
        }
    };
    public boolean liveStarted = false;
    public boolean liveStreaming = false;
    public Map<String, ContactPersonInfo> contactMap = new HashMap<>();
    public AudioManager audioManager;

    public LessonOnlineManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The wake lock is static and built only once, even when several managers are constructed.
        // It uses the proximity mode that turns the screen off near the ear.
        if (wakeLock == null) {
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "app:ketang");
        }
    }

    public static void sendElapsedTime(LessonOnlineManager lessonOnlineManager) {
        lessonOnlineManager.sendElapsedTime();
    }

    public static List getHelpMessages(LessonOnlineManager manager) {
        return manager.helpMessages;
    }

    public static void onTeacherJoin(LessonOnlineManager manager) {
        manager.onTeacherJoin();
    }

    public static MeetRecordData getMeetRecordData(LessonOnlineManager manager) {
        return manager.meetRecordData;
    }

    public static PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }

    /**
     * Clears only the live stream fields. isLiveOpen is left unchanged, and stopLive decides that.
     */
    private void cleanLiveInfo() {
        LogManager.getInstance().logger().i("LessonOnlineManager", "cleanLiveInfo...");
        liveRoomId = null;
        liveId = null;
        livePushUrl = null;
        liveStarted = false;
        liveStreaming = false;
        liveStreamName = null;
        liveToken = null;
        liveUrl = null;
    }

    /**
     * Does nothing unless liveStarted is set. The server call uses our puid and liveId.
     */
    private void endLive() {
        if (!liveStarted) {
            return;
        }
        LogManager.getInstance().logger().i("LessonOnlineManager", "endLive...");
        String puid = AccountManager.getInstance().getAccount().getPuid();
        ApiClient.forBaseUrl("https://k.example/").create(LiveService.class).endLive(puid, liveId).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                // A result other than 1 is logged as an error. A response that is not successful
                // is ignored without a log entry.
                if (response.isSuccessful()) {
                    if (response.body().getResult() == 1) {
                        LogManager.getInstance().logger().i("LessonOnlineManager", "endLive.success..");
                    } else {
                        LogManager.getInstance().logger().e("LessonOnlineManager", "endLive = " + response.body().getErrorMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable t) {
                LogManager.getInstance().logger().e("LessonOnlineManager", "endLive onFailure = " + t.toString());
            }
        });
    }

    /**
     * Polls the recording status and schedules the next poll after recordCheckInterval * 1000 ms,
     * so 60000 ms by default. The next poll is queued before this result arrives, so a stop in the
     * callback must remove the already-queued message. Without record data, the retry count is
     * reset and polling stops.
     */
    private void requestRecordingStatus() {
        if (meetRecordData == null || meetRecordData.mRecordData == null) {
            retryCount = 0;
            mainHandler.removeMessages(CHECK_MESSAGE_WHAT);
            return;
        }
        MeetRecordRepository.getInstance().queryRecordStatus(AccountManager.getInstance().getAccount().getPuid(), getConferenceUuid(), meetRecordData.idStr, meetRecordData.mRecordData.resourceId, meetRecordData.mRecordData.sid)
                .observeForever(new Observer<Resource<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<TData<String>> recorderStatus) {
                        // Loading states are skipped, so only the final state of each poll counts.
                        if (recorderStatus.isLoading()) {
                            return;
                        }
                        if (recorderStatus.isSuccess()) {
                            // Result 1 means the recording is alive. The failure count resets and
                            // video mode 1 is set, and only the first success marks recording and
                            // tells listeners.
                            if (recorderStatus.data != null && recorderStatus.data.getResult() == 1) {
                                retryCount = 0;
                                setVideoMode(1);
                                if (isRecording()) {
                                    return;
                                }
                                setRecording(true);
                                for (LessonOnlineListener listener : listeners) {
                                    listener.onCourseFinished();
                                }
                                return;
                            }
                        }
                        // Any other outcome counts as a failure. Failures one to three keep
                        // polling; the fourth in a row stops the queued poll and calls
                        // stopRecording.
                        retryCount = retryCount + 1;
                        // give up after more than three failed checks
                        if (retryCount > 3) {
                            retryCount = 0;
                            mainHandler.removeMessages(CHECK_MESSAGE_WHAT);
                            stopRecording();
                        }
                    }
                });
        mainHandler.sendEmptyMessageDelayed(CHECK_MESSAGE_WHAT, recordCheckInterval * 1000);
    }

    /**
     * True when the static instance exists and has either backend. It turns false after
     * leaveChannel sets both to null.
     */
    public static boolean isLiveActive() {
        LessonOnlineManager current = instance;
        return current != null && current.hasLiveController();
    }

    private void markNonHostsAudioOff() {
        UserStatusManager.getInstance().appendStatusToNonHosts();
    }

    /**
     * Sends our raised hand again when a manager joins, so a teacher who arrives late still sees
     * it.
     */
    private void onTeacherJoin() {
        LogManager.getInstance().logger().i("LessonOnlineManager", "onTeacherJoin...");
        // Nothing is re-sent unless handRaised is set.
        if (!handRaised) {
            return;
        }
        AccountManager accountManager = AccountManager.getInstance();
        String selfUid = accountManager.getAccount().getPuid();
        synchronized (raiseHandsList) {
            // Our entry is sent with its original raise time and fromSelf false. The loop stops at
            // the first match and holds the list lock while it runs.
            for (RaiseHandsPerson raiseHandsPerson : raiseHandsList) {
                if (raiseHandsPerson != null && TextUtils.equals(selfUid, raiseHandsPerson.getHandPuid())) {
                    sendHandupMessage(false, handRaised, raiseHandsPerson.getRaiseHandsTime());
                    return;
                }
            }
        }
    }

    /**
     * Stops call-state updates. It does nothing if initPhoneListener never ran.
     */
    private void unregisterPhoneListener() {
        if (phoneStateListener != null && telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Deletes the whole app cache directory on a background task, not only contact files.
     */
    private void clearContactCache() {
        if (TextUtils.isEmpty(context.getCacheDir().getPath())) {
            return;
        }
        TaskExecutor.getInstance().newTask(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    FileUtils.delete(context.getCacheDir().getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).execute();
    }

    /**
     * Clears ids, group data, tokens, meeting and record data, and the member count queue.
     * Backends, listeners and handler loops are left alone. leaveMeeting calls this.
     */
    private void resetState() {
        channelId = "";
        channelName = "";
        groupName = "";
        appId = "";
        activityId = "";
        userId = "";
        isICL = false;
        lessonGroupData = null;
        tokenInfo = null;
        meetingBean = null;
        meetRecordData = null;
        pendingChannelIds.clear();
        memberCountRunning = false;
    }

    /**
     * Peers that receive this reload meeting settings with needTip true, so each settings change
     * is announced this way after the server accepts it.
     */
    private void sendSetMeetMessage() {
        JsonObject message = new JsonObject();
        message.addProperty("setMeet", "setMeet");
        sendTextMessage(message.toString());
    }

    /**
     * Sends raw milliseconds since elapsedTimer.start as text. For example, 90.5 s sends 90500.
     */
    private void sendElapsedTime() {
        LessonStatusListener listener = statusListener;
        if (listener != null) {
            listener.onElapsedTime("" + (System.currentTimeMillis() - elapsedTimer.startTime));
        }
    }

    /**
     * Clears the cache and the float window first. LessonExitEvent goes out when the dialog is
     * dismissed, or at once when there is no activity.
     */
    private void showCourseFinishedDialog() {
        clearContactCache();
        hideFloatView(true);
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerCountDownDialog customerDialog = new CustomerCountDownDialog(activity);
            customerDialog.setMessage(activity.getString(R.string.course_online_has_finished));
            customerDialog.setCountDownButton(R.string.common_dialog_know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }, 3, 1);
            customerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new LessonExitEvent());
                }
            });
            customerDialog.show();
        } else {
            EventBus.getDefault().post(new LessonExitEvent());
        }
    }

    /**
     * The exit is tied to dismiss, so closing the dialog in any way leaves the lesson.
     */
    private void showRemovedFromClassDialog() {
        hideFloatView(true);
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog customerDialog = new CustomerDialog(activity);
            customerDialog.setMessage(activity.getString(R.string.course_online_has_been_removed_from_class));
            customerDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            customerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new LessonExitEvent());
                }
            });
            customerDialog.show();
        } else {
            EventBus.getDefault().post(new LessonExitEvent());
        }
    }

    /**
     * Shown only while our mic is on (no flag 2). Callers therefore show it before muting; muting
     * first would hide it.
     */
    private void showMutedDialog() {
        UserStatusData statusData = UserStatusManager.getInstance().getStatusByUid(UserStatusManager.getInstance().selfUid);
        if (statusData != null && !statusData.containStatus(2)) {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            if (activity != null) {
                CustomerDialog customerDialog = new CustomerDialog(activity);
                customerDialog.setMessage(activity.getString(R.string.course_online_voice_been_muted));
                customerDialog.setPositiveButton(R.string.common_dialog_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                customerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                customerDialog.show();
            }
        }
    }

    /**
     * Accepting unmutes with block true. Cancelling leaves the mic as it is.
     */
    private void showAllowVoiceDialog() {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog customerDialog = new CustomerDialog(activity);
            customerDialog.setMessage(context.getString(R.string.course_online_voice_allow_by_teacher));
            customerDialog.setPositiveButton(R.string.course_online_unmute_voice, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    muteLocalAudio(false, true);
                }
            });
            customerDialog.setNegativeButton(R.string.cancel, null);
            customerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            customerDialog.show();
        }
    }

    /*设备兼容性弹窗*/
    private void showDevicesConflictDialog() {
        // Removes the float window first. The exit event follows on dismiss, or at once when there
        // is no activity.
        hideFloatView(true);
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog customerDialog = new CustomerDialog(activity);
            customerDialog.setMessage(activity.getString(R.string.course_online_devices_conflict_tip));
            customerDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            customerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new LessonExitEvent());
                }
            });
            customerDialog.show();
        } else {
            EventBus.getDefault().post(new LessonExitEvent());
        }
    }

    private void showVideoMutedDialog() {
        LogManager.getInstance().i("LessonOnlineManager", "showTeacherMuteVideoDialog..");

        // Shown only while our camera is on (flag 1 not set). muteLocalVideo calls this before it
        // turns the camera off.
        UserStatusData statusData = UserStatusManager.getInstance().getStatusByUid(UserStatusManager.getInstance().selfUid);
        if (statusData != null && !statusData.containStatus(1)) {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            if (activity != null) {
                CustomerDialog customerDialog = new CustomerDialog(activity);
                customerDialog.setMessage(activity.getString(R.string.course_online_video_been_muted));
                customerDialog.setPositiveButton(R.string.common_dialog_know, null);
                customerDialog.show();
            }
        }
    }

    private void showStartRecordDialog() {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog customerDialog = new CustomerDialog(activity);
            customerDialog.setMessage(activity.getString(R.string.course_online_startrecord_tip));
            customerDialog.setPositiveButton(R.string.course_online_startrecord, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The recording state is checked again on click, because it may have changed
                    // while the dialog was open. If it is already recording, a toast is shown and
                    // no record is requested.
                    if (isRecording()) {
                        makeToast(context, "已有其他老师开启的录制").show();
                        return;
                    }
                    queryMeetRecord();
                }
            });
            customerDialog.setNegativeButton(R.string.cancel, null);
            customerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            customerDialog.show();
        }
    }

    private void fetchClazzInfo() {
        String url = ApiUrls.getClazzUrl(context, getClassId());
        ApiClient.defaultClient().responseParser(new ResponseParser<Clazz>() {
            @Override
            public Clazz parse(ResponseBody responseBody) throws IOException {
                return parseClazz(responseBody.string());
            }
        }).baseUrl(ServiceConfig.DEFAULT).create(CourseService.class).getClazz(url).observeForever(new Observer<Resource<Clazz>>() {
            @Override
            public void onChanged(@Nullable Resource<Clazz> result) {
                if (result.isSuccess() && result.data != null) {
                    Clazz clazz = result.data;
                    BaseGearBean course = clazz.course;
                    // The class is stored only when it carries a course with a non-empty id.
                    // Failed or empty results are ignored.
                    if (course != null && !TextUtils.isEmpty(course.id)) {
                        ClazzStore.getInstance(context).save(clazz);
                    }
                }
            }
        });
    }

    public String classId2;
    //直播标志
    public boolean isLiveOpen = false;

    /**
     * String set by startLive. isBound() reads meetingBean.bind instead of this field.
     */
    public String isBound;

    public boolean flagW=false;

    //录课计时器
    public int counter = 0;
    public boolean started = false;

    /**
     * Set when a teacher lets us speak. Meeting settings and leaveChannel clear it.
     */
    public boolean audioEnabled = false;

    public boolean isLiveOpenFlag = false;

    /**
     * 更新分组在线人数，每次最多查询32个频道
     */
    private void updateMemberCounts() {
        // A round already running makes this call a no-op. The callbacks schedule the next round
        // themselves.
        if (memberCountRunning) return;
        // The MSG_MEMBER_COUNT message is the delayed trigger for the next count round here, so a
        // pending one is dropped before a new round starts.
        mainHandler.removeMessages(MSG_MEMBER_COUNT);
        memberCountRunning = true;
        // Start time used to make each round last at least one second.
        long recordNow = System.currentTimeMillis();
        if (!pendingChannelIds.isEmpty() && liveController != null) {
            List<String> updateList = new ArrayList<>();
            // Takes at most 32 ids in queue order. For example, 70 queued ids are counted in three
            // rounds of 32, 32 and 6.
            while (pendingChannelIds.size() > 0) {
                updateList.add(pendingChannelIds.remove(0));
                if (updateList.size() == 32) break;
            }
            if (liveController != null) {
                liveController.getChannelMemberCount(updateList, new ResultCallback<List<RtmChannelMemberCount>>() {
                    @Override
                    public void onSuccess(List<RtmChannelMemberCount> rtmChannelMembers) {
                        if (rtmChannelMembers != null && !rtmChannelMembers.isEmpty()) {
                            for (RtmChannelMemberCount member : rtmChannelMembers) {
                                String channelId = member.getChannelID();
                                TokenInfo token = findTokenByChannel(channelId);
                                // A reported channel with no matching token is skipped. A match
                                // writes the member count as that group's student number.
                                if (token != null) {
                                    findGroupById(token.getGroupid()).setStuNum(member.getMemberCount());
                                }
                            }
                        }
                        // The group live data is refreshed on the main thread so observers see the
                        // new counts.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLessonGroupLive();
                            }
                        });
                        // Pads the round to one second on the callback's thread. A reply after 300
                        // ms sleeps 700 ms; a reply after 1200 ms does not sleep.
                        if (System.currentTimeMillis() - recordNow < 1000) {
                            SystemClock.sleep(1000 - (System.currentTimeMillis() - recordNow));
                        }
                        // Cleared only after the padding, so no other round can start within that
                        // second.
                        memberCountRunning = false;
                        if (lessonGroupData != null) {
                            // With an empty queue, the next round comes in 5000 ms. With ids left,
                            // the next batch runs straight away on the main thread.
                            if (pendingChannelIds.isEmpty()) {
                                mainHandler.removeMessages(MSG_MEMBER_COUNT);
                                mainHandler.sendEmptyMessageDelayed(MSG_MEMBER_COUNT, 5000);
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateMemberCounts();
                                    }
                                });
                            }
                        } else {
                            // With no group data left, grouping has ended, so the queue and any
                            // pending trigger are dropped.
                            pendingChannelIds.clear();
                            mainHandler.removeMessages(MSG_MEMBER_COUNT);
                        }
                    }

                    // A failure follows the same padding and rescheduling as a success, only
                    // without new counts.
                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        LogManager.getInstance().getLogger().i(TAG, "---updateLessonGroupCount----onFailure----" + errorInfo.toString());
                        if (System.currentTimeMillis() - recordNow < 1000) {
                            SystemClock.sleep(1000 - (System.currentTimeMillis() - recordNow));
                        }
                        memberCountRunning = false;
                        if (lessonGroupData != null) {
                            if (pendingChannelIds.isEmpty()) {
                                mainHandler.removeMessages(MSG_MEMBER_COUNT);
                                mainHandler.sendEmptyMessageDelayed(MSG_MEMBER_COUNT, 5000);
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateMemberCounts();
                                    }
                                });
                            }
                        } else {
                            pendingChannelIds.clear();
                            mainHandler.removeMessages(MSG_MEMBER_COUNT);
                        }
                    }
                });
            }
        } else {
            // Nothing is queued, or no RTM client counts: only the 5000 ms re-poll is scheduled, and
            // only while group data exists.
            memberCountRunning = false;
            // Outside a group nothing is rescheduled, which ends the loop.
            if (lessonGroupData != null) {
                mainHandler.removeMessages(MSG_MEMBER_COUNT);
                mainHandler.sendEmptyMessageDelayed(MSG_MEMBER_COUNT, 5000);
            }
        }
    }

    /**
     * 收集分组频道id并更新人数
     */
    private void collectChannelIds() {
        // Without group data or tokens nothing is queued and no round starts, which also ends the
        // count loop.
        if (lessonGroupData != null) {
            List<TokenInfo> tokenInfos = lessonGroupData.getTokenInfos();
            if (tokenInfos == null || tokenInfos.isEmpty()) return;
            for (TokenInfo tokenInfo : tokenInfos) {
                String s = tokenInfo.getChannelId();
                if (!pendingChannelIds.contains(s)) pendingChannelIds.add(s);
            }
            if (!pendingChannelIds.isEmpty()) {
                updateMemberCounts();
            }
        }
    }

    /**
     * 停止共享屏幕
     */
    public void stopStickShareScreen() {
        LogManager.getInstance().getLogger().i(TAG, "------stopStrickShareScreen--------");
        // Stops the share report loop and switches both backends back to video mode 1.
        mainHandler.removeMessages(MSG_SHARE_REPORT);
        setVideoMode(1);
    }

    public void pauseMedia() {
        if (liveController != null) {
            liveController.switchCamera();
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.pause();
        }
    }

    /**
     * 取消全部静音
     */
    public void unmuteAll() {
        // Local state, the peer broadcast and the event come first. The server setting is only
        // updated afterwards.
        CourseOnlineConfig.isMuteAll = 0;
        sendTextMessage("unmuteAudioAll");
        EventBus.getDefault().post(new MuteAllEvent());
        MeetingApi.updateMeetingSetting(
                AccountManager.getInstance().getAccount().getPuid(),
                getConferenceUuid(),
                "setMuteAll",
                0,
                new Observer<Resource<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<TData<String>> tDataResource) {
                        tDataResource.isSuccessful();
                    }
                });
    }

    /**
     * 0 without meeting data. The report URLs format it with %d or %s.
     */
    public int getMeetingId() {
        return meetingBean == null ? 0 : meetingBean.id;
    }

    public LiveData<LessonGroupData> getLessonGroupLiveData() {
        return lessonGroupLiveData;
    }

    /**
     * Returns a new sorted list: higher status first and null entries last. For example, statuses
     * 0, 2, 1 come out as 2, 1, 0.
     */
    public List<ContactPersonInfo> getContactList() {
        if (contactMap == null) return null;
        List<ContactPersonInfo> contacts = new ArrayList<>(contactMap.values());
        Collections.sort(contacts, (info1, info2) -> {
            if (info1 == null) return 1;
            if (info2 == null) return -1;
            return info2.getStatus() - info1.getStatus();
        });
        return contacts;
    }

    public MediatorLiveData<List<RaiseHandsPerson>> getRaiseHandsLiveData() {
        return raiseHandsLiveData;
    }

    public MeetRecordData getMeetRecordData() {
        return meetRecordData;
    }

    /**
     * 0 when meeting or group info is missing.
     */
    public long getMeetActivityId() {
        if (meetingBean != null && meetingBean.groupInfo != null) {
            return meetingBean.groupInfo.meet_activityId;
        }
        return 0;
    }

    public MeetingBean getMeetingBean() {
        return meetingBean;
    }

    public void suspendMedia() {
        if (liveController != null) {
            liveController.refreshMembers();
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.release();
        }
    }

    public String getMeetQrcode() {
        return meetingBean == null ? "" : meetingBean.qrcode;
    }

    public String getMeetQrcodeUrl() {
        return meetingBean == null ? "" : meetingBean.qrcode_url;
    }

    public float getScale() {
        return volume;
    }

    public int getSdkType() {
        return meetingBean == null ? 0 : meetingBean.sdkType;
    }

    /**
     * These interval defaults (share 5 s, stat 60 s, talk 10 s) apply only while meetingBean is
     * null. A bean's own values are used as given, including 0.
     */
    public int getSharePointerInterval() {
        return meetingBean == null ? 5 : meetingBean.sharePointerInterval;
    }

    public String getSharePointerUrl() {
        return meetingBean == null ? "" : meetingBean.sharePointerURL;
    }

    public int getStatInterval() {
        return meetingBean == null ? 60 : meetingBean.statInterval;
    }

    public String getStatPointerUrl() {
        return meetingBean == null ? "" : meetingBean.statPointerURL;
    }

    public int getStatTalkInterval() {
        return meetingBean == null ? 10 : meetingBean.statTalkInterval;
    }

    public String getStatTalkPointerUrl() {
        return meetingBean == null ? "" : meetingBean.statTalkPointerURL;
    }

    public String getActivityTitle() {
        if (meetingBean != null && meetingBean.groupInfo != null) {
            return meetingBean.groupInfo.activityTitle;
        }
        return "";
    }

    public String getTitle() {
        return meetingBean == null ? "" : meetingBean.title;
    }

    public String getConferenceUuid() {
        return meetingBean == null ? "" : meetingBean.uuid;
    }

    /**
     * Sends our account data to the server and asks for the list of allowed users.
     */
    public void registerUser() {
        MeetingApi.loadAllowedUsers(
                getConferenceUuid(),
                AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getName(),
                AccountManager.getInstance().getAccount().getFid(),
                AccountManager.getInstance().getAccount().getSchoolname(),
                AccountManager.getInstance().getAccount().getPhone(),
                AccountManager.getInstance().getAccount().getUname(),
                new Observer<Resource<TDataListNew<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<TDataListNew<String>> tDataResource) {
                        // On result 1 with data, CourseOnlineConfig.allowedUsers is replaced
                        // completely and UserListUpdateEvent is posted. Any other outcome keeps
                        // the old list.
                        if (tDataResource.isSuccessful()) {
                            TDataListNew<String> tDataListNew = tDataResource.data;
                            if (tDataListNew != null && tDataListNew.getResult() == 1) {
                                if (tDataListNew.getData() != null) {
                                    CourseOnlineConfig.allowedUsers.clear();
                                    CourseOnlineConfig.allowedUsers.addAll(tDataListNew.getData());
                                    EventBus.getDefault().post(new UserListUpdateEvent());
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Compares our group id, as text, with each entry's groupId. Outside a group this is always
     * false.
     */
    public boolean hasHelpMessage() {
        if (tokenInfo != null) {
            String mg = tokenInfo.getGroupid() + "";
            if (helpMessages != null && !helpMessages.isEmpty()) {
                for (HelpMessage message : helpMessages) {
                    String other = message.getGroupId();
                    if (TextUtils.equals(mg, other)) return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when meetingBean exists and its bind is 1.
     */
    public boolean isBound() {
        return meetingBean != null && meetingBean.bind == 1;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Either backend counts. updateProximityWakeLock and isLiveActive depend on this.
     */
    public boolean hasLiveController() {
        return liveController != null || fallbackRtcManager != null;
    }

    /**
     * 当前是否在录课
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * 退出频道
     */
    public void leaveLesson() {
        // Not forced and with reason -1. The end report therefore leaves out exitClassChat, and
        // the end status depends on how many members remain.
        leaveChannel(false, -1);
    }

    /**
     * 清空分组信息
     */
    public void clearLessonGroup() {
        // Also removes groupInfo from meetingBean, so the activity id getters fall back to 0 and
        // the group type to -1.
        this.lessonGroupData = null;
        if (this.meetingBean != null) {
            this.meetingBean.groupInfo = null;
        }
        pendingChannelIds.clear();
        memberCountRunning = false;
        // Stops the member count loop along with its queue.
        mainHandler.removeMessages(MSG_MEMBER_COUNT);
        EventBus.getDefault().post(new LessonGroupClearEvent());
        // If we were in a group channel, disableDebugMode makes AgoraManager rejoin its channel.
        if (tokenInfo != null) {
            disableDebugMode();
        }
    }

    /**
     * 获取分组信息
     */

    public void fetchLessonGroupData() {
        MeetingApi.getLessonGroups(
                getConferenceUuid(),
                getClassId(),
                getActivityId() + "",
                getCourseId(),
                new Observer<Resource<TData<LessonGroupData>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<TData<LessonGroupData>> tDataResource) {
                        if (tDataResource.isSuccessful()) {
                            TData<LessonGroupData> tData = tDataResource.data;
                            // On result 1 the new data replaces lessonGroupData. Hosts also start
                            // counting group members, and everyone gets the data through the live
                            // data.
                            if (tData.getResult() == 1) {
                                lessonGroupData = tData.getData();
                                if (UserStatusManager.isHostRole(
                                        UserStatusManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid()))) {
                                    collectChannelIds();
                                }
                                refreshLessonGroupLive();
                            }
                        }
                    }
                }
        );
    }

    /**
     * 全员禁言
     */
    public void muteAllAudio() {
        // Unlike muteAllVoice, this marks members, sets the flag and broadcasts before the server
        // replies.
        markNonHostsAudioOff();
        CourseOnlineConfig.isMuteAll = 1;
        EventBus.getDefault().post(new MuteAllEvent());
        sendTextMessage("muteAudioAll");
        MeetingApi.updateMeetingSetting(
                AccountManager.getInstance().getAccount().getPuid(),
                getConferenceUuid(),
                "setMuteAll",
                1,
                new Observer<Resource<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<TData<String>> tDataResource) {
                        tDataResource.isSuccessful();
                    }
                }
        );
    }

    /**
     * 通知分组数据更新
     */
    public void refreshLessonGroupLive() {
        // postValue allows calls from any thread. Observers get the latest value on the main
        // thread.
        lessonGroupLiveData.postValue(lessonGroupData);
    }

    /**
     * 切换扬声器
     */
    public boolean switchToSpeaker() {
        // Returns true when only AgoraManager exists; otherwise the fallback backend's route
        // switch decides. The proximity lock is updated afterwards, since the speaker is now on.
        if (this.liveController != null) this.liveController.enableSpeakerphone();
        boolean switchResult = true;
        if (this.fallbackRtcManager != null) {
            switchResult = this.fallbackRtcManager.switchAudioRoute(RKConfConstants.AudioSpeakModel.SPEAKER);
        }
        updateProximityWakeLock();
        return switchResult;
    }

    /**
     * Clears the flag so changeChannel works again, and asks AgoraManager to rejoin.
     */
    public void disableDebugMode() {
        debugMode = false;
        if (liveController != null) liveController.rejoinChannel();
    }

    /**
     * 结束录课
     */
    public void endRecording() {
        // Record data is cleared first, so later uploads and polls stop. Peers get status 0, the
        // poll message is removed and listeners get onRecordEnded.
        meetRecordData = null;
        recording = false;
        if (liveController != null) liveController.sendRecordStatus(0);
        makeToast(context, context.getString(R.string.course_online_endrecord_toast)).show();
        counter = 0;
        mainHandler.removeMessages(CHECK_MESSAGE_WHAT);
        for (LessonOnlineListener listener : listeners) {
            listener.onRecordEnded();
        }
    }

    /**
     * hideFloatView(false) keeps the float window while we are the active sharer.
     */
    public void hideFloatOnly() {
        hideFloatView(false);
    }

    /**
     * 把当前分组加入求助列表
     */
    public void addHelpForGroup() {
        // Works only inside a group. It sends our activity and group ids and records the request
        // locally.
        if (tokenInfo != null) {
            addHelpMessage(getActivityId() + "", tokenInfo.getGroupid() + "");
        }
    }

    /**
     * Reads the same field as getActivityId, with 0 when group info is missing.
     */
    public long getGroupActivityId() {
        if (meetingBean != null && meetingBean.groupInfo != null) {
            return meetingBean.groupInfo.activityId;
        }
        return 0;
    }

    /**
     * 加入分组提示对话框
     */
    public void showJoinGroupDialog() {
        Activity context = ActivityStack.getInstance().getTopActivity();
        if (context != null) {
            CustomerCountDownDialog dialog = new CustomerCountDownDialog(context);
            dialog.setMessage(context.getString(R.string.course_online_join_group_tip));
            dialog.setCountDownButton(
                    R.string.course_online_join_immediate,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    },
                    3, 1);
            // Joining happens only from the dismiss listener, so any way the dialog closes leads
            // to leaveGroupChannel, which moves to the group's channel. The button listener does
            // nothing by itself.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    leaveGroupChannel();
                }
            });
            dialog.show();
        } else {
            // Without an activity, the switch to our group's channel happens at once.
            leaveGroupChannel();
        }
    }

    /**
     * 显示小窗
     */
    public void showFloatView() {
        // Any float window is hidden first. If it stayed because we are sharing, the next check
        // stops the view from being added twice.
        hideFloatOnly();
        if (floatView != null && floatView.isShown()) return;
        if (floatView == null) {
            floatView = new FloatOnlineCourseView(this.context);
        }
        // A click first closes our own share if we are the sharer. It then reopens the meeting
        // screen from the top activity, or from the app context when that activity is gone.
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                UserStatusData activeUser = UserStatusManager.getInstance().getActiveUser();
                if (activeUser != null && UserStatusManager.isCurrentUser(activeUser.mUid)) {
                    closeLiveRoom();
                }
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity == null || activity.isFinishing()) {
                    MeetingLauncher.open(ActivityStack.getInstance().getAppContext());
                } else {
                    MeetingLauncher.open(activity);
                }
                hideFloatOnly();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = FloatWindowParams.getInstance().getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }
        // The overlay type is used from Android O on, and TYPE_PHONE on older versions.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so touches outside the window reach the app below it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = (Gravity.TOP | Gravity.LEFT);
        // A default position is computed only when neither coordinate has been set. With a
        // 1080 px wide screen at density 3, x = 1080 - 237 = 843, and the 222 px wide view ends
        // 15 px before the right edge.
        if (floatX < 0 && floatY < 0) {
            this.floatX = DisplayUtils.getScreenWidth(this.context)
                    - DisplayUtils.dp2px(this.context, 79.0F);
            // The y value follows the same rule. A 1920 px tall screen at density 3 gives 1920 -
            // 492 = 1428.
            this.floatY = DisplayUtils.getScreenHeight(this.context)
                    - DisplayUtils.dp2px(this.context, 164.0F);
        }
        layoutParams.x = floatX;
        layoutParams.y = floatY;
        layoutParams.width = DisplayUtils.dp2px(this.context, 74.0F);
        layoutParams.height = DisplayUtils.dp2px(this.context, 74.0F);
        // The view is 74 dp square, placed at floatX and floatY from the top left.
        windowManager.addView(floatView, layoutParams);
    }

    public AgoraManager getLiveController() {
        return liveController;
    }

    /**
     * Only manager roles see the start-record dialog. Everyone else gets nothing.
     */
    public void promptStartRecord() {
        if (UserStatusManager.isManagerRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid()))) {
            showStartRecordDialog();
        }
    }

    private void showAlertDialog(String msg) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            confirmDialog = new CustomerDialog(activity);
            confirmDialog.setTitle(msg);
            confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            confirmDialog.show();
        }
    }

    /**
     * The negative button leaves the lesson. The positive button only closes the tip.
     */
    public void showLeaveClassDialog() {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setTitle(context.getString(R.string.course_online_record_tip));
            dialog.setMessage(context.getString(R.string.course_online_record_content_tip));
            dialog.setNegativeButton(R.string.course_online_leave_class, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The room is left before the event is posted, so subscribers run after
                    // leaveLesson has left the channel.
                    leaveLesson();
                    EventBus.getDefault().post(new LeaveClassEvent());
                }
            });
            dialog.setPositiveButton(R.string.common_dialog_know, null);
            dialog.show();
        }
    }

    /**
     * 检测共享屏幕是否发生冲突
     */
    public boolean checkSharingConflict() {
        // Returns true and shows a toast when someone already shares, naming them by LessonMember
        // username or else by puid. It also returns true for a plain member while self screen
        // share is locked.
        UserStatusData activeUser = UserStatusManager.getInstance().getActiveUser();
        if (activeUser != null) {
            String userName = activeUser.getPuid();
            LessonMember member = activeUser.getLessonMember();
            if (member != null) {
                userName = member.getUsername();
            }
            makeToast(context, userName + context.getString(R.string.course_online_sharing_conflict)).show();
            return true;
        } else {
            if (CourseOnlineConfig.isAllowScreenSelf == 0 && UserStatusManager.isPlainMember(String.valueOf(UserStatusManager.getInstance().selfUid))) {
                String userName = context.getString(R.string.course_online_sharing_lock);
                makeToast(context, userName).show();
                return true;
            }
        }
        return false;
    }

    public void queryMeetRecord() {
        String username = AccountManager.getInstance().getAccount().getPuid();
        // The active sharer's uid goes to the server as the center filter, or an empty string when
        // no one shares.
        String centerFilter = UserStatusManager.getInstance().getActiveUser() != null
                ? "" + UserStatusManager.getInstance().getActiveUser().mUid : "";
        MeetRecordRepository.getInstance().getMeetRecord(username, getConferenceUuid(), centerFilter).observeForever(new Observer<Resource<TData<MeetRecordData>>>() {
            @Override
            public void onChanged(@Nullable Resource<TData<MeetRecordData>> dataLiveData) {
                if (dataLiveData.isSuccess()) {
                    TData<MeetRecordData> result = dataLiveData.data;
                    // Needs result 1 and a non-empty recordData string, which is parsed into
                    // mRecordData before the recording starts.
                    if (result != null && result.getResult() == 1 && result.getData() != null && !TextUtils.isEmpty(result.getData().recordData)) {
                        MeetRecordData recordData = result.getData();
                        Gson gson = GsonProvider.getGson();
                        String json = result.getData().recordData;
                        Type type = new TypeToken<RecordData>() {
                        }.getType();
                        recordData.mRecordData = !(gson instanceof Gson) ? gson.fromJson(json, type)
                                : NBSGsonInstrumentation.fromJson(gson, json, type);

                        // onRecordStart runs before the flag is set and before listeners are
                        // told, so listeners find the recording already started.
                        onRecordStart(recordData);
                        recording = true;
                        for (LessonOnlineListener listener : listeners) {
                            listener.onRecordingStarted();
                        }
                        // Video mode 1 is set after listeners have been told.
                        setVideoMode(1);
                    }
                }
            }
        });
    }

    public void startStickShareScreen() {
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "------startStickShareScreen--------");
        // Sends the first report now. The handler repeats it every getSharePointerInterval()
        // seconds.
        mainHandler.sendEmptyMessage(MSG_SHARE_REPORT);
    }

    public void resetRaisedHands() {
        // On result 1 the status listener gets the elapsed time, all help requests are cleared and
        // group data is refreshed.
        MeetingApi.resetRaisedHands(getConferenceUuid(), getClassId(), "" + getActivityId(), new Observer<Resource<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource<TData<String>> dataResource) {
                if (dataResource.isSuccess() && dataResource.data.getResult() == 1) {
                    sendElapsedTime(LessonOnlineManager.this);
                    getHelpMessages(LessonOnlineManager.this).clear();
                    refreshLessonGroupLive();
                }
            }
        });
    }

    public void closeLiveRoom() {
        // Teardown order is: stop the share report loop, report "0" for our virtual uid, stop the
        // live session, then release the fallback engine. Release prefers the top activity and
        // falls back to the stored context.
        stopStickShareScreen();
        // uploadRecordData skips this unless record data exists and we are outside a group.
        uploadRecordData("" + UserStatusManager.getInstance().selfVirtualUid, "0");
        if (liveController != null) {
            liveController.stopLiveSession();
        }
        if (fallbackRtcManager != null) {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            if (activity != null) {
                fallbackRtcManager.release(activity);
            } else {
                fallbackRtcManager.release(context);
            }
        }
    }

    /**
     * Returns the first entry with that group id, or null.
     */
    private HelpMessage findHelpMessageByGroupId(String groupId) {
        if (helpMessages != null && !helpMessages.isEmpty()) {
            for (HelpMessage message : helpMessages) {
                if (TextUtils.equals(groupId, message.getGroupId())) {
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * Matches member uids as text. Returns null without group data or members.
     */
    private LessonGroupMember findGroupMemberByUid(String uid) {
        if (lessonGroupData != null) {
            ArrayList<LessonGroupMember> groupMembers = lessonGroupData.getGroupMembers();
            if (groupMembers != null && !groupMembers.isEmpty()) {
                for (LessonGroupMember member : groupMembers) {
                    if (TextUtils.equals(member.getUid(), uid)) {
                        return member;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds {"memberInfo":[contact]}. An unknown puid gets a blank contact holding only that
     * puid, and any exception returns null.
     */
    private String buildMemberInfoJson(String uid) {

        try {
            ContactPersonInfo contact = ContactsDao.getInstance(context).findByPuid(uid);
            if (contact == null) {
                contact = new ContactPersonInfo();
                contact.setPuid(uid);
            }
            JSONArray memberInfoArray = new JSONArray();
            JSONObject contactObj = contactToJson(contact);
            if (contactObj != null) {
                memberInfoArray.put(contactObj);
            }
            JSONObject targetJObj = new JSONObject();
            targetJObj.put("memberInfo", memberInfoArray);

            return NBSJSONObjectInstrumentation.toString(targetJObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes the uid from the live layout. It does nothing without AgoraManager.
     */
    private void removeUserFromLiveTranscoding(int uid) {
        // 去掉转码合流中对此人的渲染
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "removeUserToLiveTranscoding.. isLiveOpen = " + isLiveOpen);
        if (liveController != null) {
            liveController.removeLiveUser(uid);
        }
    }

    private void setupRemoteScreenView(final int uid) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogManager.getInstance().getLogger().i("LessonOnlineManager", "------setupRemoteScreenView------------uid===" + uid);
                // Only one shared screen is shown. While an active user exists, a new share is
                // ignored.
                if (UserStatusManager.getInstance().getActiveUser() != null) {
                    LogManager.getInstance().getLogger().i("LessonOnlineManager", "------setupRemoteScreenView------------1111");
                    return;
                }
                RelativeLayout container = new RelativeLayout(context);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                container.setLayoutParams(params);
                // A null texture view ends setup before the fallback backend binds, the report is
                // sent or the active user is set.
                if (liveController != null) {
                    TextureView textureView = liveController.createTextureView(context);
                    if (textureView == null) {
                        return;
                    }
                    // 2 为远端共享画面的渲染模式
                    liveController.setupRemoteVideo(textureView, 2, uid);
                    container.addView(textureView);
                }
                if (fallbackRtcManager != null) {
                    fallbackRtcManager.bindVideoView("" + UserStatusManager.toRealUid(uid), true, container);
                }
                // The share is tracked as the active user, with its own container.
                UserStatusData data = new UserStatusData(uid, container);
                // Reports value 1 under the share's uid key to the meeting record.
                uploadRecordDataFor(LessonOnlineManager.this, "" + uid, "1");
                UserStatusManager.getInstance().setActiveUser(data);
                UserStatusManager.getInstance().postStatuses();

                LogManager.getInstance().getLogger().i("LessonOnlineManager", "------setupRemoteScreenView------------");
                // For our own share, listeners get onAudioUnmuted and the share report loop
                // starts.
                if (uid == UserStatusManager.getInstance().selfVirtualUid) {
                    for (LessonOnlineListener listener : listeners) {
                        listener.onAudioUnmuted();
                    }
                    startStickShareScreen();
                }
            }
        });
    }

    /**
     * Reads only the first entry of data. The course list inside course.data is parsed with Gson,
     * and its first element gets isteacher as its role. Returns null for empty content or an empty
     * data array.
     */
    public static Clazz parseClazz(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Clazz clazz = null;
        try {
            JSONObject jSONObject = new JSONObject(content);
            JSONArray jsonArray = jSONObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject o = (JSONObject) jsonArray.get(0);
                clazz = new Clazz();
                clazz.id = o.optString("id");
                clazz.chatid = o.optString("chatid");
                clazz.bbsid = o.optString("bbsid");
                clazz.name = o.optString("name");
                clazz.isfiled = o.optInt("isfiled");
                int isteacher = o.optInt("isteacher");

                JSONObject jsonCourse = o.optJSONObject("course");
                if (jsonCourse != null) {
                    Gson gson = GsonProvider.getGson();
                    String json = jsonCourse.optString("data");
                    Type type = new TypeToken<List<Course>>() {
                    }.getType();
                    List<Course> dataList = !(gson instanceof Gson) ? gson.fromJson(json, type)
                            : NBSGsonInstrumentation.fromJson(gson, json, type);
                    if (dataList != null && dataList.size() > 0) {
                        clazz.course = dataList.get(0);
                        if (clazz.course != null) {
                            clazz.course.role = isteacher;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Removes only the first entry for the group, then stops.
     */
    private void removeHelpMessage(String groupId) {
        if (helpMessages != null && !helpMessages.isEmpty()) {
            for (int i = 0; i < helpMessages.size(); i++) {
                if (TextUtils.equals(groupId, helpMessages.get(i).getGroupId())) {
                    helpMessages.remove(i);
                    return;
                }
            }
        }
    }

    // 上报语音等级：未配置上报地址时走默认接口
    private void strikeVoiceTime(int level) {
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "------strikeVoiceTime--------leavel===" + level);
        // Logged-out users report nothing.
        if (!AccountManager.getInstance().isLogin()) {
            return;
        }
        if (TextUtils.isEmpty(getStatTalkPointerUrl())) {
            MeetingApi.reportVoiceLevel(channelId2, getMeetingId(), level);
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(getStatTalkPointerUrl());
        builder.append("?");
        builder.append("meetid=%d");
        builder.append("&meetcode=%s");
        builder.append("&puid=%s");
        builder.append("&level=%d");
        // The %d slots need ints. For example, meeting id 12 and level 35 put meetid=12 and
        // level=35 in the query.
        String url = String.format(builder.toString(), getMeetingId(), channelId2, AccountManager.getInstance().getAccount().getPuid(), level);
        HttpRequest.get(url);
    }

    public String conferenceId;
    public String userName;

    public List<RaiseHandsPerson> getRaisedHandsList() {
        return raiseHandsList;
    }

    public List<HelpMessage> getHelpMsgList() {
        return helpMessages;
    }

    /**
     * Returns null unless forwardCon has a resUrl. The page copies the content, logo, url, title,
     * text and cataid.
     */
    public AttWebPage getForwardPage() {
        if (null != meetingBean && null != meetingBean.forwardCon && !TextUtils.isEmpty(meetingBean.forwardCon.resUrl)) {
            AttWebPage attWebPage = new AttWebPage();
            attWebPage.setShowContent(meetingBean.forwardCon.showContent);
            attWebPage.setLogo(meetingBean.forwardCon.resLogo);
            attWebPage.setUrl(meetingBean.forwardCon.resUrl);
            attWebPage.setTitle(meetingBean.forwardCon.resTitle);
            attWebPage.setContent(meetingBean.forwardCon.resContent);
            SourceConfig sourceConfig = new SourceConfig();
            sourceConfig.setCataid(meetingBean.forwardCon.cataid);
            attWebPage.setSourceConfig(sourceConfig);
            return attWebPage;
        }
        return null;
    }

    /**
     * -1 when meeting or group info is missing.
     */
    public int getActivityGroupType() {
        return meetingBean != null ? (meetingBean.groupInfo != null ? meetingBean.groupInfo.activityGroupType : -1) : -1;
    }

    public void setActivityGroupType(int activityGroupType) {
        if (meetingBean != null && meetingBean.groupInfo != null) {
            meetingBean.groupInfo.activityGroupType = activityGroupType;
        }
    }

    public String getChannelId2() {
        return channelId2;
    }

    /**
     * 10000 without meeting data. The value is handed to AgoraManager.initConfig.
     */
    public int getHosterLimit() {
        return meetingBean != null ? meetingBean.hosterLimit : 10000;
    }

    /**
     * Both compare limits fall back to 500 without meeting data.
     */
    public int getCompareMemLimit() {
        return meetingBean != null ? meetingBean.compareMemLimit : 500;
    }

    public int getCompareChosenMemLimit() {
        return meetingBean != null ? meetingBean.compareChosenMemLimit : 500;
    }

    /**
     * These class getters return an empty string, or 0 for the role, when meetingBean or meetClass
     * is missing.
     */
    public String getChatId() {
        return meetingBean != null ? (meetingBean.meetClass != null ? meetingBean.meetClass.chatId : "") : "";
    }

    public String getClassId() {
        return meetingBean != null ? (meetingBean.meetClass != null ? meetingBean.meetClass.classId : "") : "";
    }

    public String getCourseId() {
        return meetingBean != null ? (meetingBean.meetClass != null ? meetingBean.meetClass.courseId : "") : "";
    }

    public String getClassName() {
        return meetingBean != null ? (meetingBean.meetClass != null ? meetingBean.meetClass.className : "") : "";
    }

    public String getCreaterName() {
        return meetingBean != null ? meetingBean.createrName : "";
    }

    /**
     * A role of 3 skips group actions and sends our role to new members.
     */
    public int getClazzMemberRole() {
        return meetingBean != null ? (meetingBean.meetClass != null ? meetingBean.meetClass.clazzMemberRole : 0) : 0;
    }

    public String getJobUrl() {
        return meetingBean != null ? meetingBean.jobUrl : "";
    }

    /**
     * Unlike the other getters, this returns null without meeting data.
     */
    public String getFeedbackUrl() {
        return meetingBean != null ? meetingBean.feedbackUrl : null;
    }

    // 当前用户所在分组的ID，未分组时为 -1
    public long getCurrentGroupId() {
        // Compares our puid with each member's uid and returns that member's group id.
        if (lessonGroupData != null) {
            ArrayList<LessonGroupMember> groupMembers = lessonGroupData.getGroupMembers();
            if (groupMembers != null && !groupMembers.isEmpty()) {
                for (LessonGroupMember member : groupMembers) {
                    if (TextUtils.equals(member.getUid(), AccountManager.getInstance().getAccount().getPuid())) {
                        return member.getGroupId();
                    }
                }
            }
        }
        return -1L;
    }

    public String courseId;
    public String courseName;
    public String chatId;
    public int screenWidth;
    public int screenHeight;
    public boolean floatViewShown = false;

    /**
     * Synchronized so two threads cannot build two managers. It stores the application context,
     * not the caller's.
     */
    public static synchronized LessonOnlineManager getInstance(Context context) {
        if (instance == null) {
            instance = new LessonOnlineManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The name comes from local contacts, or the raw uid when none matches. Accepting enables
     * audio, clears the raised hand, tells listeners and unmutes; refusing does nothing.
     */
    private void showOpenVoiceDialog(String uid) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            ContactPersonInfo info = ContactsDao.getInstance(context).getContact(uid);
            String name = info != null ? info.getShowName() : uid;
            dialog.setMessage(name + context.getString(com.elnoren.mobile.R.string.course_online_teacher_open_voice_tip));

            dialog.setPositiveButton(com.elnoren.mobile.R.string.validate_listview_Accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    audioEnabled = true;
                    handRaised = false;
                    for (LessonOnlineListener listener : listeners) {
                        listener.onCallConnected();
                    }
                    muteLocalAudio(false, true);
                }
            });
            dialog.setNegativeButton(com.elnoren.mobile.R.string.validate_listview_Refuse, null);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.show();
        }

    }

    /**
     * Accepting unmutes our camera with block true. Refusing or dismissing leaves the camera off.
     */
    private void showOpenVideoDialog(String uid) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            ContactPersonInfo info = ContactsDao.getInstance(context).getContact(uid);
            String name = info != null ? info.getShowName() : uid;
            dialog.setMessage(name + context.getString(com.elnoren.mobile.R.string.course_online_teacher_open_video_tip));

            dialog.setPositiveButton(com.elnoren.mobile.R.string.validate_listview_Accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    muteLocalVideo(false, true);
                }
            });
            dialog.setNegativeButton(com.elnoren.mobile.R.string.validate_listview_Refuse, null);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.show();
        }

    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    /**
     * Writes into meetingBean.groupInfo, not into the activityTitle field. Without group info the
     * value is dropped.
     */
    public void setActivityTitle(String activityTitle) {
        if (meetingBean != null && meetingBean.groupInfo != null) {
            meetingBean.groupInfo.activityTitle = activityTitle;
        }
    }

    /**
     * Applied to both backends when both are present.
     */
    public void updateVolume(int volume) {
        if (liveController != null) {
            liveController.updateVolume(volume);
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.updateVolume(volume);
        }
    }

    public long getActivityId() {
        if (meetingBean != null && meetingBean.groupInfo != null) {
            return meetingBean.groupInfo.activityId;
        }
        return 0;
    }

    /**
     * Mode 1 is set after sharing stops and when recording is confirmed.
     */
    public void setVideoMode(int mode) {
        if (liveController != null) {
            liveController.setVideoMode(mode);
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.setVideoMode(mode);
        }
    }

    public void setHandRaised(boolean handRaised) {
        this.handRaised = handRaised;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * Applies to all remote audio on each backend present.
     */
    private void muteAllRemoteAudio(boolean mute) {
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "muteAllRemoteAudioStreams = " + mute);
        if (liveController != null) {
            liveController.muteAllRemoteAudio(mute);
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.muteAllRemoteAudioStreams(mute);
        }
    }

    private void onRecordStatus(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            JSONObject recordStatus = new JSONObject(msg).optJSONObject("recordStatus");
            if (recordStatus != null) {
                int status = recordStatus.optInt("status");
                String recordUid = recordStatus.optString("recordUid");
                // Status 1 while already recording is ignored, so listeners are not told twice.
                if (status == 1) {
                    if (recording) {
                        return;
                    }
                    recording = true;
                    // Recording was started by someone else
                    if (!TextUtils.equals(recordUid, AccountManager.getInstance().getAccount().getPuid())) {
                        showLeaveClassDialog();
                    }
                } else {
                    // Any status other than 1 counts as stopped.
                    recording = false;
                }
                for (LessonOnlineListener listener : listeners) {
                    listener.onRecordingChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only uids already in contactMap are updated, to status 2. Unknown uids are ignored and no
     * listener is called.
     */
    private void onLiveJoinMeet(String uid) {
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "onLiveJoinMeet = " + uid + "; isLiveOpen = " + isLiveOpen);
        if (isLiveOpen && !TextUtils.isEmpty(uid)) {
            Map<String, ContactPersonInfo> members = contactMap;
            if (members != null) {
                ContactPersonInfo info = members.get(uid);
                if (info != null) {
                    info.setStatus(2);
                    contactMap.put(uid, info);
                    for (LessonOnlineListener listener : listeners) {
                        listener.onLiveMemberChanged(uid);
                    }
                }
            }
        }
    }

    /**
     * Removes a known uid from contactMap and tells listeners. Unknown uids, or a live that is not
     * open, cause nothing.
     */
    private void onLiveLeftMeet(String uid) {
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "onLiveLeftMeet = " + uid + "; isLiveOpen = " + isLiveOpen);
        if (isLiveOpen && !TextUtils.isEmpty(uid)) {
            Map<String, ContactPersonInfo> members = contactMap;
            if (members != null && members.get(uid) != null) {
                contactMap.remove(uid);
                for (LessonOnlineListener listener : listeners) {
                    listener.onLiveMemberChanged(uid);
                }
            }
        }
    }

    /**
     * The name comes from local contacts, or the uid when none matches.
     */
    public void showKickMemberDialog(int uid) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            String uidText = "" + uid;
            ContactPersonInfo info = ContactsDao.getInstance(context).getContact(uidText);
            String name = info != null ? info.getShowName() : uidText;
            dialog.setMessage(String.format(context.getString(com.elnoren.mobile.R.string.course_online_remove_people_tip), name));
            View view = LayoutInflater.from(activity)
                    .inflate(com.elnoren.mobile.R.layout.layout_checkbox_textview, null);
            ((TextView) view.findViewById(com.elnoren.mobile.R.id.tvTips))
                    .setText(com.elnoren.mobile.R.string.course_online_kick_member_dialog_tip);
            CheckBox checkBox = view.findViewById(com.elnoren.mobile.R.id.cb);
            dialog.setCustomView(view);
            dialog.setPositiveButton(com.elnoren.mobile.R.string.course_online_remove_class, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A checked box sends forbidRejoin 1, otherwise 0. The kick goes out only
                    // after the server accepts.
                    requestKickMember(LessonOnlineManager.this, uid, checkBox.isChecked() ? 1 : 0);
                }
            });
            dialog.setNegativeButton(com.elnoren.mobile.R.string.cancel, null);
            dialog.show();
        }
    }

    /**
     * The whole raise-hand queue is cleared only after the send succeeds. A failure is only
     * logged.
     */
    public void sendAgreeAllHandUpOperateMessage(int result) {
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "sendAgreeAllHandUpOperateMessage..." + result);
        try {
            JSONObject message = new JSONObject();
            JSONObject operateResult = new JSONObject();
            operateResult.put("operator", AccountManager.getInstance().getAccount().getPuid());
            operateResult.put("operatorName", AccountManager.getInstance().getAccount().getName());
            operateResult.put("result", result);
            message.put("operateAllRaiseHandResult", operateResult);
            sendRtmMessage(NBSJSONObjectInstrumentation.toString(message), new ResultCallback() {
                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    if (errorInfo == null) {
                        return;
                    }
                    LogManager.getInstance().getLogger().e("LessonOnlineManager", "sendAgreeAllHandUpOperateMessage--error = " + errorInfo);
                }

                @Override
                public void onSuccess(Object o) {
                    LogManager.getInstance().getLogger().i("LessonOnlineManager", "sendAgreeAllHandUpOperateMessage..onSuccess." + result);
                    // The cleared list is posted so observers empty their view.
                    if (raiseHandsList != null) {
                        raiseHandsList.clear();
                    }
                    raiseHandsLiveData
                            .postValue(raiseHandsList);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "sendAgreeAllHandUpOperateMessage...catch = " + e.toString());
        }
    }

    /**
     * While everyone is muted this unmutes them at once; otherwise it asks first with a dialog.
     */
    public void showMuteAllVoice(Context context) {
        // While everyone is muted this calls muteAllVoice(true, false), which turns mute-all off
        // and locks self unmute.
        LogManager.getInstance().i("LessonOnlineManager", "showMuteAllVoice = " + CourseOnlineConfig.isMuteAll);
        if (CourseOnlineConfig.isMuteAll == 1) {
            muteAllVoice(true, false);
        } else {
            showMuteAllVoiceDialog(context);
        }
    }

    /**
     * 1 while a phone call is active and 0 after it. Both backends relay it.
     */
    public void sendCallStatus(int status) {
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "sendCallStatus status = " + status);
        if (liveController != null) {
            liveController.sendCallStatus(status);
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.sendCallStatus(status);
        }
    }

    /**
     * Action 1 adds the person and action 2 removes them. Any other action, or an empty handPuid,
     * is ignored.
     */
    private void onRaiseHandsMessage(int uid, JSONObject object) {
        if (object != null) {
            String handPuid = object.optString("handPuid");
            String handName = object.optString("handName");
            long raiseHandsTime = object.optLong("raiseHandsTime");
            int action = object.optInt("action");
            if (!TextUtils.isEmpty(handPuid)) {
                RaiseHandsPerson person = new RaiseHandsPerson(handPuid, handName, raiseHandsTime);
                // 1: hand raised, 2: hand lowered
                if (action == 1) {
                    // Duplicates are found with contains, which depends on
                    // RaiseHandsPerson.equals.
                    if (!raiseHandsList.contains(person)) {
                        raiseHandsList.add(person);
                        raiseHandsLiveData.postValue(raiseHandsList);
                    }
                } else if (action == 2 && raiseHandsList.contains(person)) {
                    raiseHandsList.remove(person);
                    raiseHandsLiveData.postValue(raiseHandsList);
                }
            }
        }
    }

    /**
     * All work runs on the main thread because it creates views.
     */
    private void addRemoteVideo(int uid) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogManager.getInstance().getLogger().i("LessonOnlineManager", "------addRemoteVideo------------uid====" + uid);
                UserStatusData data = UserStatusManager.getInstance().getStatusByUid(uid);
                // When a view exists, nothing is rebuilt. A camera already on only refreshes the
                // fallback view; one flagged off also clears flag 1 and posts statuses.
                if (data != null && data.mView != null) {
                    if (!data.containStatus(1)) {
                        if (fallbackRtcManager != null) {
                            fallbackRtcManager.showRemoteView(data, true, data.mView);
                        }
                        return;
                    }
                    if (fallbackRtcManager != null) {
                        fallbackRtcManager.showRemoteView(data, true, data.mView);
                    }
                    data.removeStatus(1);
                    UserStatusManager.getInstance().postStatuses();
                    return;
                }
                // A new uid gets a status entry with a centred, wrap-content container.
                if (data == null) {
                    data = new UserStatusData();
                    data.setUid(uid);
                    data.mView = new RelativeLayout(context);
                    // The remote video sits centred at its own size.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    data.mView.setLayoutParams(params);
                    UserStatusManager.getInstance().addStatusData(data);
                }
                ViewGroup mView = data.mView;
                // An entry that still lacks a view gets a new container here. Otherwise the
                // container is emptied before rendering.
                if (mView == null) {
                    data.mView = new RelativeLayout(context);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    data.mView.setLayoutParams(params);
                } else {
                    mView.removeAllViews();
                }
                // Agora renders into a new texture view with render mode 2. The fallback backend
                // draws into the same container.
                if (liveController != null) {
                    TextureView view = liveController
                            .createTextureView(context);
                    if (view != null) {
                        liveController.setupRemoteVideo(view, 2, uid);
                        data.mView.addView(view);
                    }
                }
                if (fallbackRtcManager != null) {
                    fallbackRtcManager.showRemoteView(data, true, data.mView);
                }
                // Flag 1 is cleared here without calling postStatuses.
                data.removeStatus(1);
                LogManager.getInstance().getLogger().i("LessonOnlineManager", "------addRemoteVideo------------");
            }
        });
    }

    /**
     * Asks the server to make the uid a student.
     */
    private void changeRoleToStudent(String uid) {
        ApiClient.forBaseUrl(Urls.MEETING_BASE).create(MeetingApi.class).changeToStudent(getMeetingId(), uid).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        JSONObject object = new JSONObject(response.body());
                        boolean status = object.optBoolean("status", false);
                        object.optString("msg");
                        // On status true, peers are told with setTeacher op 0 and the local role
                        // becomes student. Failures are ignored.
                        if (status) {
                            setTeacher(uid, 0);
                            UserStatusManager.getInstance().updateRole(uid, MeetRole.STUDENT);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * No-op unless live is open. The engine is stopped before the float window is removed, the
     * live is ended on the server and the live info and contacts are cleared.
     */
    public void stopLive(String reason) {
        if (!isLiveOpen) {
            return;
        }
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "------stopLive-------");
        if (liveController != null) {
            liveController.stopLive(reason);
        }
        hideFloatView(true);
        endLive();
        cleanLiveInfo();
        clearContacts();
    }

    public static void handleRoleChangeFor(LessonOnlineManager manager, JSONObject jsonObject) {
        manager.handleRoleChange(jsonObject);
    }

    public static void handleHelpMessageFor(LessonOnlineManager manager, String message) {
        manager.handleHelpMessage(message);
    }

    public static void requestOpenVoice(LessonOnlineManager manager, String uid) {
        manager.showOpenVoiceDialog(uid);
    }

    /**
     * Forwards to removeRemoteUi with the uid.
     */
    public static void removeRemoteUiFor(LessonOnlineManager manager, int uid) {
        manager.removeRemoteUi(uid);
    }

    /**
     * The type argument is used as the uid.
     */
    public static void handleCommand(LessonOnlineManager manager, int type, JSONObject object) {
        manager.onMediaOperateMsg(type, object);
    }

    public static void uploadRecordDataFor(LessonOnlineManager manager, String key, String value) {
        manager.uploadRecordData(key, value);
    }

    public static void strikeVoiceTimeFor(LessonOnlineManager manager, int type) {
        manager.strikeVoiceTime(type);
    }

    /**
     * Returns the flag it was given.
     */
    public static boolean setAudioLocked(LessonOnlineManager manager, boolean flag) {
        manager.audioLocked = flag;
        return flag;
    }

    public static void handleRecordStatus(LessonOnlineManager manager, String msg) {
        manager.onRecordStatus(msg);
    }

    /**
     * The status becomes the isEnd value of the share report.
     */
    public static void updateShareScreen(LessonOnlineManager manager, int status) {
        manager.stickShareScreen(status);
    }

    public static void handleMemberInfo(LessonOnlineManager manager, String uid, String msg) {
        manager.updateUserDevStatus(uid, msg);
    }

    public static void removeFromTranscoding(LessonOnlineManager manager, int uid) {
        manager.removeUserFromLiveTranscoding(uid);
    }

    public static boolean setSharing(LessonOnlineManager manager, boolean flag) {
        manager.isSharing = flag;
        return flag;
    }

    public static void muteAllRemoteAudioFor(LessonOnlineManager manager, boolean flag) {
        manager.muteAllRemoteAudio(flag);
    }

    /**
     * Calls addHelpMessage(String,int) with uid as the message text and status as the puid.
     */
    public static void updateMemberStatusFor(LessonOnlineManager manager, String uid, int status) {
        manager.addHelpMessage(uid, status);
    }

    /**
     * Goes to updateMemberMic, which kicks the peer only after the server accepts.
     */
    public static void requestKickMember(LessonOnlineManager manager, int uid, int forbidRejoin) {
        manager.updateMemberMic(uid, forbidRejoin);
    }

    /**
     * Adds the uid to the live layout. It does nothing without AgoraManager.
     */
    private void addUserToLiveTranscoding(int uid) {
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "addUserToLiveTranscoding..");
        if (liveController != null) {
            liveController.addLiveUser(uid);
        }
    }

    private void stickShareScreen(int isEnd) {

        LogManager.getInstance().getLogger().i("LessonOnlineManager", "------stickShareScreen--------isEnd===" + isEnd);
        // Reports only while logged in and with a conference uuid.
        if (AccountManager.getInstance().isLogin() && !TextUtils.isEmpty(getConferenceUuid())) {
            // Without a share URL the default share-screen request is used
            if (TextUtils.isEmpty(getSharePointerUrl())) {
                ShareScreenRequest.stickShareScreen("" + UserStatusManager.getInstance().selfVirtualUid, getConferenceUuid(),
                        isEnd, channelId2, new Observer<Resource<TData<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<TData<ContactPersonInfo>> response) {
                        if (response.isSuccess()) {
                            if (!AccountManager.getInstance().isLogin()) {
                                return;
                            }
                            TData<ContactPersonInfo> data = response.data;
                            // Result 0 with a message shows that message as a toast. Other results
                            // are silent.
                            if (data != null && data.getResult() == 0) {
                                String msg = data.getErrorMsg();
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtil.showToast(context, msg);
                                }
                            }
                        }
                    }
                });
                return;
            }
            StringBuilder url = new StringBuilder(getSharePointerUrl());
            url.append("?").append("shareUid=%s")
                    .append("&uuid=%s")
                    .append("&isEnd=%d")
                    .append("&channelId=%s");
            // The virtual uid goes in as text and isEnd as an int. For example, isEnd 0 puts
            // isEnd=0 in the query.
            String finalUrl = String.format(url.toString(), "" + UserStatusManager.getInstance().selfVirtualUid, getConferenceUuid(), isEnd, channelId2);
            LiveData<TData<String>> liveData = HttpRequest.get(finalUrl);
            liveData.observeForever(new Observer<TData<String>>() {
                @Override
                public void onChanged(@Nullable TData<String> response) {
                    if (!AccountManager.getInstance().isLogin()) {
                        return;
                    }
                    if (response != null && response.getResult() == 0) {
                        String msg = response.getErrorMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToast(context, msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Static; loadGroupSetting sets it from the cached or loaded group.
     */
    public static boolean groupFlag;
    /**
     * Set whenever onLinkLiveHost stores a host contact.
     */
    public boolean hostInfoUpdated = false;

    /**
     * Uses the cached group when there is one. Otherwise it loads the group and sets the flag only
     * if the result is an EMGroup.
     */
    public void loadGroupSetting(String gid) {
        final ChatGroup mGroup = GroupHelper.getCachedGroup(gid);
        if (null != mGroup) {
            groupFlag = GroupSettings.getGroupFlag(mGroup);

        } else {
            GroupHelper.loadGroup(gid, false, new TaskCallback() {
                @Override
                public void onComplete(Object result) {
                    if (result != null) {

                        if (result instanceof EMGroup) {
                            EMGroup group = (EMGroup) result;
                            groupFlag = GroupSettings.getEmGroupFlag(group);
                        }
                    }

                }

                @Override
                public void onError(Throwable e) {
                    // A failed load leaves the flag as it was.
                }
            });
        }
    }

    /**
     * Removes only the first entry with that puid.
     */
    public void removeRaiseHand(String handPUid) {
        for (int i = 0; i < raiseHandsList.size(); i++) {
            if (TextUtils.equals(handPUid, raiseHandsList.get(i).getHandPuid())) {
                raiseHandsList.remove(i);
                break;
            }
        }
    }

    /**
     * Passes the text first and the puid second, which matches updateUserDevStatus.
     */
    public static void accessUpdateUserDevStatus(LessonOnlineManager manager, String msgContent, String memberPuid) {
        manager.updateUserDevStatus(msgContent, memberPuid);
    }

    /**
     * Removes one listener. leaveChannel clears the whole list.
     */
    public void removeListener(LessonOnlineListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends unmuteVideoPeer. The peer gets a dialog and decides. With the fallback backend a toast
     * follows on success.
     */
    public void unmuteRemoteVideo(final int uid) {
        if (liveController != null) {
            UnmuteVideoCallback result = new UnmuteVideoCallback(uid, uid);
            liveController.sendPeerMessageWithCallback(uid, "unmuteVideoPeer", result);
        }

        if (fallbackRtcManager != null) {
            fallbackRtcManager.sendPeerMessage("" + uid, "unmuteVideoPeer", new RtcCallback() {
                @Override
                public void onSuccess(Object o) {
                    if (uid == uid) {
                        ToastUtil.show(context, context.getString(R.string.course_online_open_others_video));
                    }
                }

                @Override
                public void onError(RtcError e) {

                }

                @Override
                public void onException(RtcException e) {

                }
            });
        }
    }

    /**
     * The code goes out as the result in a message to all members.
     */
    public void handleAllRaiseHands(int code) {
        LogManager.getInstance().getLogger().i(TAG, "refuseOrAgreeAllRaiseHand..result = " + code);
        sendAgreeAllHandUpOperateMessage(code);
    }

    public static void joinGroupFor(LessonOnlineManager manager, long groupId, int method) {
        manager.joinGroup(groupId, method);
    }

    /**
     * On AgoraManager this starts screen share with the current group token, which is null in the
     * main channel. The fallback backend attaches the activity.
     */
    public void attachActivity(Activity activity) {
        if (liveController != null) {
            liveController.startScreenShare(tokenInfo);
        }

        if (fallbackRtcManager != null) {
            fallbackRtcManager.attach(activity);
        }
    }

    /**
     * Passes -1, so changeChannel looks up the group we belong to and switches to its channel.
     */
    public void leaveGroupChannel() {
        changeChannel(-1L);
    }

    /**
     * 20 without meeting data. The volume loop reports peaks above this value.
     */
    public int getFilterVolume() {
        int volume = 20;
        if (meetingBean != null) {
            volume = meetingBean.filterVolume;
        }
        return volume;
    }

    public static void accessOnRemoteVideoStats(LessonOnlineManager manager, IRtcEngineEventHandler.RemoteVideoStats stats) {
        manager.onRemoteVideoStats(stats);
    }

    /**
     * block is passed on to both backends.
     */
    public void muteLocalAudio(boolean mute, boolean block) {
        LogManager.getInstance().i(TAG, "muteLocalAudioStream.." + mute + " " + block);
        if (liveController != null) {
            liveController.muteLocalAudio(mute, block);
        }

        if (fallbackRtcManager != null) {
            fallbackRtcManager.muteLocalAudio(mute, block);
        }

    }

    /**
     * Broadcasts to the channel on each backend present. No result is reported.
     */
    public void sendTextMessage(String text) {
        if (liveController != null) {
            liveController.sendOnlineText(text);
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.sendOnlineText(text);
        }
    }

    public static void accessSendKickMessage(LessonOnlineManager manager, int first, int second, String message, int third) {
        manager.sendKickMessage(first, second, message, third);
    }

    /**
     * Handles a teacher's answer to a group help request.
     */
    private void handleHelpMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject jsonOperateHelp = new JSONObject(message).optJSONObject("forOperateHelp");
                if (jsonOperateHelp != null) {
                    String type = jsonOperateHelp.optString("action");
                    String groupId = jsonOperateHelp.optString("groupId");
                    String helpPuid = jsonOperateHelp.optString("helpPuid");
                    // Action 2 addressed to us shows the teacher-busy toast.
                    if (TextUtils.equals(type, "2") && TextUtils.equals(helpPuid, AccountManager.getInstance().getAccount().getPuid())) {
                        makeToast(context, context.getString(R.string.course_online_teacher_busy_tip)).show();
                    }
                    // Any action removes that group's help entry.
                    removeHelpMessage(groupId);

                    // Action 1 reports onAudioMuted and action 2 onHandRaiseRejected. Other
                    // actions only remove the entry.
                    if (TextUtils.equals(type, "1")) {
                        for (LessonOnlineListener listener : listeners) {
                            listener.onAudioMuted();
                        }
                    } else if (TextUtils.equals(type, "2")) {
                        for (LessonOnlineListener listener : listeners) {
                            listener.onHandRaiseRejected();
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends unmuteAudioPeer. The peer sees a dialog and decides.
     */
    public void unmuteRemoteAudio(final int uid) {

        if (liveController != null) {
            UnmuteAudioCallback result = new UnmuteAudioCallback(uid, uid);
            liveController.sendPeerMessageWithCallback(uid, "unmuteAudioPeer", result);
        }

        if (fallbackRtcManager != null) {
            fallbackRtcManager.sendPeerMessage("" + uid, "unmuteAudioPeer", new RtcCallback() {
                @Override
                public void onSuccess(Object o) {
                    if (uid == uid) {
                        ToastUtil.show(context, context.getString(R.string.course_online_open_others_voice));
                    }
                }

                @Override
                public void onError(RtcError e) {

                }

                @Override
                public void onException(RtcException e) {

                }
            });
        }


    }

    /**
     * Forwards to observeGroupData, which reacts once to the next group data.
     */
    public static void accessObserveGroupAndNotify(LessonOnlineManager manager, int uid, long groupId, int mode) {
        manager.observeGroupData(uid, groupId, mode);
    }

    private void removeRemoteUi(final int uid) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogManager.getInstance().getLogger().i(TAG, "------doRemoveRemoteUi--------uid===" + uid);
                // A leaving active sharer is unbound, reported with 0 and cleared. If it was our
                // own share, listeners get onMeetingEnded and a host closes the live room;
                // otherwise they get onCameraChanged.
                if (UserStatusManager.isVirtualUid(uid) && UserStatusManager.getInstance().isActiveUid(uid)) {
                    LogManager.getInstance().getLogger().i(TAG, "------doRemoveRemoteUi------------00000");
                    if (fallbackRtcManager != null) {
                        fallbackRtcManager.bindRemoteView("" + UserStatusManager.toRealUid(uid), false, null);
                    }
                    uploadRecordDataFor(LessonOnlineManager.this, "" + uid, "0");
                    UserStatusManager.getInstance().clearActiveUser(uid);
                    if (uid == UserStatusManager.getInstance().selfVirtualUid) {
                        for (LessonOnlineListener listener : listeners) {
                            listener.onMeetingEnded();
                        }
                        if (UserStatusManager.isHostRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid()))) {
                            closeLiveRoom();
                        }

                    } else {
                        for (LessonOnlineListener listener : listeners) {
                            listener.onCameraChanged();
                        }
                    }
                    return;
                }
                // Any other uid only loses its status entry, if it has one.
                UserStatusData cacheData = UserStatusManager.getInstance().getStatusByUid(uid);
                if (cacheData == null) {
                    return;
                }
                UserStatusManager.getInstance().removeByUid(uid);
                LogManager.getInstance().getLogger().i(TAG, "doRemoveRemoteUi====uid" + uid
                        + "---size====" + UserStatusManager.getInstance().getUserStatuses().size());
            }
        });
    }

    /**
     * Creates a new texture view on each call, or returns null with only the fallback backend.
     */
    public TextureView getLocalVideoView() {
        TextureView textureView = null;
        if (liveController != null) {
            textureView = liveController.createTextureView(context);
        }
        return textureView;
    }

    /**
     * Forwards to dismissFloatWindow, with the uid used as the type.
     */
    public static void accessOnFloatViewAction(LessonOnlineManager manager, int uid, Activity activity) {
        manager.dismissFloatWindow(uid, activity);
    }

    /**
     * Applied to both backends when both are present.
     */
    public void setPeerMuted(int uid, boolean mute) {
        if (liveController != null) {
            liveController.muteRemoteVideo(uid, mute);
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.muteRemoteVideo(uid, mute);
        }

    }

    private void strikeMeetingTime(int joinnum, int outnum) {
        LogManager.getInstance().getLogger().i(TAG, "------strikeMeetingTime--------join===" + joinnum + "------out====" + outnum);
        if (!AccountManager.getInstance().isLogin()) {
            return;
        }
        // createPuid is empty without meeting data.
        String createPuid = meetingBean == null ? "" : meetingBean.puid;
        // Without a stat URL, StrikeReporter sends the report.
        if (TextUtils.isEmpty(getStatPointerUrl())) {
            StrikeReporter.report(channelId2, getMeetingId(), createPuid, joinnum, outnum);
        } else {
            String strikeUrl = new StringBuilder(getStatPointerUrl())
                    .append("?")
                    .append("puid=%s")
                    .append("&meetcode=%s")
                    .append("&meetid=%s")
                    .append("&createid=%s")
                    .append("&join=%d")
                    .append("&out=%d")
                    .toString();
            // Placeholders are filled in order: puid, channelId2, getMeetingId(), createPuid,
            // then join and out as %d integers. For example, join 1 and out 0 end the query with
            // "&join=1&out=0".
            String url = String.format(strikeUrl,
                    AccountManager.getInstance().getAccount().getPuid(),
                    channelId2,
                    getMeetingId(),
                    createPuid, joinnum, outnum);
            HttpRequest.get(url);
        }

    }

    public void setHostPuid(String conferenceUuid, String hostPuid, String courseChannel, String courseTitle, String ConferenceId, int commentLimit, int stopLimit, int isAllowVideoSelf) {
        this.activityTitle = courseTitle;
    }

    /**
     * A host broadcasts master_endMeeting and leaves when the send callback answers. Other roles
     * leave at once. Both paths pass force true, so the end status is -1.
     */
    public void endMeeting() {
        LogManager.getInstance().getLogger().i(TAG, "-------endMeeting---------");
        if (UserStatusManager.isHostRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid()))) {
            String command = "master_endMeeting";
            sendMessageWithCallback(command, new CompletionCallback() {

                @Override
                public void onComplete() {
                    leaveChannel(true, -1);
                }
            });

        } else {
            leaveChannel(true, -1);
        }
    }

    /**
     * Most getters read from this bean and fall back to defaults while it is null.
     */
    public void setMeetingBean(MeetingBean meetingBean) {
        this.meetingBean = meetingBean;
    }

    /**
     * Returns null when the group is absent, so callers must check.
     */
    public LessonGroup findGroupById(long groupId) {
        LessonGroup lessonGroup = null;
        if (lessonGroupData != null) {
            ArrayList<LessonGroup> groups = lessonGroupData.getGroups();
            if (groups != null && !groups.isEmpty()) {
                for (LessonGroup group : groups) {
                    if (group.getGroupId() == groupId) {
                        lessonGroup = group;
                        break;
                    }
                }
            }
        }
        return lessonGroup;
    }

    public void dumpAudio() {
        if (liveController != null) {
            liveController.dumpAudio();
        }

    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * avatarUrl is read as JSON. liveIntroduce is empty when the key is missing.
     */
    public Attachment getLiveAttachment() {
        if (!TextUtils.isEmpty(avatarUrl)) {
            try {
                JSONObject jsonObject = new JSONObject(avatarUrl);
                String introduce = jsonObject.optString("liveIntroduce");
                return AttachmentUtils.createLiveWebPage(avatarUrl, introduce);
            } catch (Exception e) {
                LogManager.getInstance().getLogger().e(TAG, "getAttWebPageLive e = " + e.toString());
            }
        }
        return null;
    }

    /**
     * There is no duplicate check, so adding the same listener twice doubles its callbacks.
     */
    public void addListener(LessonOnlineListener listener) {
        listeners.add(listener);
    }

    public void setLocalVideoMuted(boolean muted) {
        muteLocalVideo(muted, false);
    }

    public void muteLocalVideo(boolean muted, boolean block) {
        LogManager.getInstance().i(TAG, "muteLocalVideo.." + muted + " " + block);
        // Only a blocked mute shows the dialog, and it does so before the camera turns off.
        if (muted && block) {
            showVideoMutedDialog();
        }
        if (liveController != null) {
            liveController.updateLocalVideoMute(muted, block);

            // During a live, the transcoding layout follows the camera, and unmuting restarts the
            // RTMP stream for conferenceUuid.
            if (isLiveOpen) {
                liveController.updateTranscodingUser(!muted);
                if (!muted) {
                    liveController.startRtmpStream(conferenceUuid);
                }
            }

        }
        if (fallbackRtcManager != null) {
            UserStatusData statusData = UserStatusManager.getInstance().getSelfStatus();
            // Without our status entry, a temporary container with selfUid is built for the
            // fallback backend. It is not added to UserStatusManager.
            if (statusData == null) {
                statusData = new UserStatusData();
                RelativeLayout localView = new RelativeLayout(context);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                localView.setLayoutParams(params);
                statusData.mUid = UserStatusManager.getInstance().selfUid;
                statusData.mView = localView;
            }

            fallbackRtcManager.muteLocalVideo(muted, statusData.mView, block);
        }
    }

    /**
     * Call this before startLesson, which passes these values to the backend.
     */
    public void setLiveParams(String appId, String channelName, String channelId,
                              String userId, String classId, String channelId2, int cameraState, int micState) {

        this.appId = appId;
        this.channelName = channelName;
        this.channelId = channelId;
        this.classId = classId;
        this.channelId2 = channelId2;
        this.userId = userId;
        this.cameraState = cameraState;
        this.micState = micState;
    }

    /**
     * Returns the first token for the group id, or null.
     */
    public TokenInfo findTokenInfoByGroupId(long groupId) {
        TokenInfo tokenInfo = null;
        if (lessonGroupData != null) {
            ArrayList<TokenInfo> tokenInfos = lessonGroupData.getTokenInfos();
            if (tokenInfos != null && !tokenInfos.isEmpty()) {
                for (TokenInfo tokenInfo0 : tokenInfos) {
                    if (tokenInfo0.getGroupid() == groupId) {
                        tokenInfo = tokenInfo0;
                        break;
                    }
                }
            }
        }
        return tokenInfo;
    }

    /**
     * Needs both meetRecordData and its mRecordData. endRecording runs only for a successful
     * resource whose result is 1.
     */
    public void stopRecording() {
        if (meetRecordData != null
                && meetRecordData.mRecordData != null) {
            MeetRecordRepository.getInstance().stopRecord(AccountManager.getInstance().getAccount().getPuid(),
                    getConferenceUuid(), meetRecordData.idStr,
                    meetRecordData.mRecordData.resourceId,
                    meetRecordData.mRecordData.sid).observeForever(new Observer<Resource<TData<String>>>() {
                @Override
                public void onChanged(@Nullable Resource<TData<String>> tDataResource) {
                    if (tDataResource.isSuccess()) {
                        if (tDataResource.data != null && tDataResource.data.getResult() == 1) {
                            endRecording();
                        }
                    }
                }
            });
        }
    }

    /**
     * When members may not open video, settings are sent at once with allowVideo true and
     * closeVideoAll false. Otherwise a dialog asks.
     */
    public void handleStartup(Context context) {
        if (CourseOnlineConfig.isAllowVideoSelf == 0) {
            // 不允许打开视频
            updateMuteSettings(true, false);
        } else {
            showMuteAllVideoDialog(context);
        }

    }

    /**
     * The host contact is looked up in three tiers: the in-memory map, then the local ContactsDao,
     * then a network load. Each hit resets status and cata to 0, sets hostInfoUpdated and hands
     * the puid to listeners.
     */
    public void onLinkLiveHost(String msg) {
        LogManager.getInstance().getLogger().i(TAG, "onLinkLiveHost..." + msg);
        try {
            JSONObject rootObj = new JSONObject(msg);
            JSONObject obj = rootObj.optJSONObject("linkLiveHost");
            // A message without a linkLiveHost object makes optString throw, and the catch below
            // logs it.
            final String puid = obj.optString("puid");
            // First tier: the contact is already in memory.
            ContactPersonInfo contact = contactMap.get(puid);
            if (contact != null) {
                contact.setStatus(0);
                contact.setCata(0);
                contactMap.put(puid, contact);
                hostInfoUpdated = true;
                for (LessonOnlineListener listener : listeners) {
                    listener.onErrorMessage(puid);
                }
                return;
            }
            // Second tier: the local contact store.
            contact = ContactsDao.getInstance(context).findByPuid(puid);
            if (contact != null) {
                contact.setStatus(0);
                contact.setCata(0);
                contactMap.put(puid, contact);
                hostInfoUpdated = true;
                for (LessonOnlineListener listener : listeners) {
                    listener.onErrorMessage(puid);
                }
            } else {
                // Third tier: a network load, which is handled asynchronously.
                ContactLoader.getInstance(context).loadContact(puid, new ContactLoader.LoadCallback() {
                    @Override
                    public void onLoadSuccess(ContactPersonInfo contactPersonInfo) {
                        LogManager.getInstance().getLogger().i(TAG, "onLinkLiveHost loadSuccess ");
                        if (contactPersonInfo != null) {
                            contactPersonInfo.setCata(0);
                            contactPersonInfo.setStatus(0);
                            contactMap.put(puid, contactPersonInfo);
                            hostInfoUpdated = true;
                            for (LessonOnlineListener listener : listeners) {
                                listener.onErrorMessage(puid);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        LogManager.getInstance().getLogger().i(TAG, "onLinkLiveHost loadFail ");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getInstance().getLogger().e(TAG, " e = " + e.toString());
        }

    }

    private void showInitFailedDialog(int errorId) {
        // Clears the static instance first, so the next getInstance builds a new manager.
        instance = null;
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            // The code appears in brackets after the message. For example, state 5 adds [5].
            dialog.setMessage(activity.getString(R.string.course_online_init_failed) + "[" + errorId + "]");
            dialog.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            // LessonExitEvent is posted on dismiss, so it goes out however the dialog is closed.
            // The button itself does nothing.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    EventBus.getDefault().post(new LessonExitEvent());
                }
            });
            dialog.show();
        } else {
            EventBus.getDefault().post(new LessonExitEvent());
        }
    }

    /**
     * Compares as text. For example, "12" matches group 12 but "012" does not.
     */
    public LessonGroup findGroupByIdString(String groupId) {
        LessonGroup lessonGroup = null;
        if (lessonGroupData != null) {
            ArrayList<LessonGroup> groups = lessonGroupData.getGroups();
            if (groups != null && !groups.isEmpty()) {
                for (LessonGroup group : groups) {
                    if (TextUtils.equals(groupId, "" + group.getGroupId())) {
                        lessonGroup = group;
                        break;
                    }
                }
            }
        }
        return lessonGroup;
    }

    /**
     * Flag 1 is set locally at once, then the peer is asked with muteVideoPeer.
     */
    public void muteRemoteVideo(int uid) {
        UserStatusData statusData = UserStatusManager.getInstance().getStatusByUid(uid);
        if (statusData != null) {
            if (!statusData.containStatus(1)) {
                UserStatusManager.getInstance().appendStatus(uid, 1);
            }
        }

        sendPeerMessage(uid, "muteVideoPeer");
    }

    /**
     * Registers phoneStateListener for call-state changes. leaveChannel unregisters it.
     */
    public void initPhoneListener() {
        //获取TelephonyManager对象
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //监听电话状态改变事件
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    /**
     * All of this runs on the main thread because it shows dialogs and toasts.
     */
    private void handleRaiseHandResult(final int uid, final JSONObject handsInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handsInfo != null) {
                    String handPuid = handsInfo.optString("handPuid");
                    handsInfo.optString("handName");
                    int result = handsInfo.optInt("result");
                    // The handled person leaves the queue for everyone. The rest applies only to
                    // the account named.
                    removeRaiseHand(handPuid);
                    raiseHandsLiveData.postValue(raiseHandsList);
                    if (TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), handPuid)) {
                        // Result 1 enables audio and shows the allow-voice dialog. Result 2 clears
                        // the hand and shows a refusal toast.
                        if (result == 1) {
                            audioEnabled = true;
                            handRaised = false;
                            for (LessonOnlineListener listener : listeners) {
                                listener.onGroupChanged();
                                listener.onCallConnected();
                            }
                            showAllowVoiceDialog();

                        } else if (result == 2) {
                            handRaised = false;
                            ToastUtil.show(context, "教师拒绝了你的举手发言请求");
                            for (LessonOnlineListener listener : listeners) {
                                listener.onGroupChanged();
                            }
                        }
                    }

                }

            }
        });
    }

    /**
     * Sends our device status to one peer on each backend.
     */
    public void sendStatusToPeer(int userId) {
        if (liveController != null) {
            liveController.sendStatusToPeer(userId);
        }

        if (fallbackRtcManager != null) {
            fallbackRtcManager.sendStatusToPeer(userId);
        }
    }

    /**
     * Same value as MSG_MEMBER_COUNT.
     */
    public static int MSG_CODE_4001 = 4001;

    public static int sessionSeq;
    public String uuid;
    public WindowManager.LayoutParams windowLayoutParams;
    /**
     * Passed to the fallback backend's joinChannel in startLesson.
     */
    public String channelToken;

    /**
     * Merges a peer's help request into the entry for its group.
     */
    private void addHelpMessage(String cMessage, int puid) {
        if (!TextUtils.isEmpty(cMessage)) {
            try {
                JSONObject jsonObject = new JSONObject(cMessage);
                JSONObject forHelp = jsonObject.optJSONObject("forHelp");
                if (forHelp != null) {
                    String actId = forHelp.optString("activityId");
                    String groupId = forHelp.optString("groupId");
                    HelpMessage helpMessage = findHelpMessageByGroupId(groupId);
                    if (helpMessage == null) {
                        helpMessage = new HelpMessage(actId, groupId, puid + "");
                        helpMessages.add(helpMessage);
                    } else {
                        // The duplicate check looks for the puid among the comma-joined ones. New
                        // puids are appended as "a,b,c".
                        if (!Arrays.asList(helpMessage.getPuid().split(",")).contains(puid + "")) {
                            String tmpPuid = helpMessage.getPuid();
                            helpMessage.setPuid(tmpPuid + "," + puid);
                        }
                    }

                    // Listeners get onHelpCleared even when the puid was already listed.
                    for (LessonOnlineListener listener : listeners) {
                        listener.onHelpCleared();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps group membership and counts in step with a move made elsewhere.
     */
    public void moveMemberGroup(String action, String activityId, long fromGroupId, long toGroupId, String puid) {
        if (lessonGroupData == null) {
            return;
        }
        // Only action "1" moves members. With no group data or no matching member nothing changes.
        if (!TextUtils.equals(action, "1")) {
            return;
        }
        LessonGroupMember lessonGroupMember = findGroupMemberByUid(puid);
        if (lessonGroupMember == null) {
            return;
        } else {
            LessonGroup fromGroup = findGroupById(fromGroupId);
            LessonGroup toGroup = findGroupById(toGroupId);
            // The target gains one member.
            if (toGroup != null) {
                lessonGroupMember.setGroupId(toGroupId);
                lessonGroupMember.setTaskGroupName(toGroup.getGroupName());
                toGroup.setStuNum((toGroup.getStuNum()) + 1);
            }
            // The source loses one only while above 1, so it never drops below 1. For example,
            // source 3 and target 5 become 2 and 6, and a source of 1 stays 1.
            if (fromGroup != null && fromGroup.getStuNum() > 1) {
                fromGroup.setStuNum(fromGroup.getStuNum() - 1);
            }
        }
    }

    /**
     * The checkbox starts from isAllowUnmuteSelf. Confirming calls muteAllVoice with the box as
     * the lock and mute set to true.
     */
    public void showMuteAllVoiceDialog(final Context context) {
        CustomerDialog dialog = new CustomerDialog(context);
        View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.layout_checkbox_textview, null);
        ((TextView) view.findViewById(com.elnoren.mobile.R.id.tvTips)).setText(com.elnoren.mobile.R.string.course_online_mute_voice_lock);
        CheckBox checkBox = view.findViewById(com.elnoren.mobile.R.id.cb);
        int padding = DisplayUtils.dp2px(context, 30.0F);
        view.setPadding(padding, 0, padding, 0);
        checkBox.setChecked(CourseOnlineConfig.isAllowUnmuteSelf == 1);
        dialog.setCustomView(view);
        dialog.setMessage(context.getString(com.elnoren.mobile.R.string.course_online_sure_to_mute_all));
        dialog.setPositiveButton(com.elnoren.mobile.R.string.course_online_mute_all_voice, (dialog1, which) -> {
            muteAllVoice(checkBox.isChecked(), true);
        }).setNegativeButton(com.elnoren.mobile.R.string.cancel, null);
        dialog.show();
    }

    /**
     * The checkbox starts from isAllowVideoSelf. Confirming calls updateMuteSettings with the box
     * as allowVideo and closeVideoAll set to true.
     */
    public void showMuteAllVideoDialog(final Context context) {
        LogManager.getInstance().i("LessonOnlineManager", "showMuteAllVideoDialog...");
        CustomerDialog dialog = new CustomerDialog(context);
        View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.layout_checkbox_textview, null);
        ((TextView) view.findViewById(com.elnoren.mobile.R.id.tvTips)).setText(com.elnoren.mobile.R.string.course_online_mute_vedio_lock);
        CheckBox checkBox = view.findViewById(com.elnoren.mobile.R.id.cb);
        int padding = DisplayUtils.dp2px(context, 30.0F);
        view.setPadding(padding, 0, padding, 0);
        checkBox.setChecked(CourseOnlineConfig.isAllowVideoSelf == 1);
        dialog.setCustomView(view);
        dialog.setMessage(context.getString(com.elnoren.mobile.R.string.course_online_sure_to_mute_all_video));
        dialog.setPositiveButton(com.elnoren.mobile.R.string.course_online_mute_video, (dialog1, which) -> {
            updateMuteSettings(checkBox.isChecked(), true);
        }).setNegativeButton(com.elnoren.mobile.R.string.cancel, null);
        dialog.show();
    }

    /**
     * Returns null when no fallback engine is active.
     */
    public CaptureResult processIntent(boolean granted, Intent intent) {
        // Passes the screen capture permission result to the fallback backend.
        if (fallbackRtcManager != null) {
            return fallbackRtcManager.processIntent(granted, intent);
        }
        return null;
    }

    /**
     * Applied to both backends when both are present.
     */
    public void muteMemberAudio(int uid, boolean mute) {
        if (liveController != null) liveController.muteRemoteAudio(uid, mute);
        if (fallbackRtcManager != null) {
            fallbackRtcManager.muteRemoteAudio(uid + "", mute);
        }
    }

    private void handleRoleChange(final JSONObject data) {
        // getInt and getString throw when a key is missing, so such a message is dropped in the
        // catch.
        try {
            final int op = data.getInt("op"); //1:设置为助教 0:设置为学生
            final String memberPuid = data.getString("memberPuid");
            String operator = data.getString("operator");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    UserStatusManager.getInstance().updateRole(memberPuid, op == 1 ? MeetRole.ASSISTANT : MeetRole.STUDENT);
                    // The toast is shown only when the current account is the one promoted. The
                    // operator's show name is used, or the operator's puid when no contact matches.
                    if (TextUtils.equals(memberPuid, AccountManager.getInstance().getAccount().getPuid()) && op > 0) {
                        ContactPersonInfo person = ContactsDao.getInstance(context).findByPuid(operator);
                        String name = operator;
                        if (person != null) {
                            name = person.getShowName();
                        }
                        makeToast(context, name + context.getString(com.elnoren.mobile.R.string.course_online_has_been_set_assistant)).show();
                    }
                    // Listeners get onCallConnected. Group data then reloads, and RoleChangedEvent
                    // carries the new role and activityTitle.
                    for (LessonOnlineListener listener : listeners) {
                        listener.onCallConnected();
                    }
                    fetchLessonGroupData();
                    EventBus.getDefault().post(new RoleChangedEvent(op == 1 ? MeetRole.ASSISTANT : MeetRole.STUDENT, activityTitle));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void muteAllVoice(final boolean isLockAll, final boolean isMuteAll) {
        LogManager.getInstance().i("LessonOnlineManager", "muteAllVoice = " + isLockAll + " " + isMuteAll);
        // Both settings go in one array. Local state changes only after the server returns result
        // 1.
        JsonObject settings = new JsonObject();
        settings.addProperty("type", "setAllowUnmuteSelf");
        settings.addProperty("value", isLockAll ? "1" : "0");

        JsonObject mute = new JsonObject();
        mute.addProperty("type", "setMuteAll");
        mute.addProperty("value", isMuteAll ? "1" : "0");

        JsonArray body = new JsonArray();
        body.add(settings);
        body.add(mute);

        MeetingApi.updateSettings(AccountManager.getInstance().getAccount().getPuid(),
                getConferenceUuid(),
                body.toString(), new Observer<Resource<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<TData<String>> data) {
                        if (data.isSuccess()) {
                            if (data.data != null) {
                                if (data.data.getResult() == 1) {
                                    //更新状态
                                    if (isMuteAll) {
                                        // When muting everyone, every non-host is marked mic-off
                                        // first, before the flag and the event go out.
                                        markNonHostsAudioOff();
                                        sendTextMessage("muteAudioAll");
                                        CourseOnlineConfig.isMuteAll = 1;
                                    } else {
                                        CourseOnlineConfig.isMuteAll = 0;
                                        sendTextMessage("unmuteAudioAll");
                                    }
                                    CourseOnlineConfig.isAllowUnmuteSelf = isLockAll ? 1 : 0;
                                    EventBus.getDefault().post(new MuteSettingUpdatedEvent());
                                    // Peers get the setAllowUnmuteSelf object itself, then a
                                    // setMeet message so they reload the settings.
                                    sendTextMessage(settings.toString());
                                    sendSetMeetMessage();
                                } else {
                                    // Any other result shows the server's error message.
                                    ToastUtil.showToast(AppContext.getContext(), data.data.getErrorMsg());
                                }
                            } else {
                                LogManager.getInstance().e("LessonOnlineManager", "muteAllVoice data error");
                            }
                        }
                    }
                });

    }

    /**
     * Plain members get a toast and no dialog while self video is not allowed and all video is
     * closed.
     */
    public void promptOpenVideo(final Context context) {
        if (CourseOnlineConfig.isAllowVideoSelf == 0 && CourseOnlineConfig.isCloseVideoAll == 1 && UserStatusManager.isPlainMember(AccountManager.getInstance().getAccount().getPuid())) {
            ToastUtil.show(AppContext.getContext(), AppContext.getString(com.elnoren.mobile.R.string.course_online_teacher_lock_all_video));
            return;
        }
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessage(context.getString(com.elnoren.mobile.R.string.course_online_open_video_tip));
        dialog.setNegativeButton(com.elnoren.mobile.R.string.cancel, null).setPositiveButton(com.elnoren.mobile.R.string.ok, (dialog1, which) -> {
            setLocalVideoMuted(false);
        });
        dialog.setOnDismissListener(dialog1 -> {
        });
        dialog.show();

    }

    /**
     * Uploads a key/value pair for the current meeting record.
     *
     * @param key   the key
     * @param value the value
     */
    private void uploadRecordData(String key, String value) {
        // Needs record data and no group token, so nothing is uploaded from inside a group.
        if (meetRecordData != null && meetRecordData.mRecordData != null && tokenInfo == null) {
            MeetRecordRepository.getInstance().uploadRecord(AccountManager.getInstance().getAccount().getPuid(),
                    getConferenceUuid(),
                    meetRecordData.idStr,
                    meetRecordData.mRecordData.resourceId,
                    meetRecordData.mRecordData.sid, key,
                    value).observeForever(new Observer<Resource<TData<String>>>() {
                @Override
                public void onChanged(@Nullable Resource<TData<String>> data) {
                }
            });
        }
    }

    /**
     * kickPeer runs only for a successful result 1. Loading states are skipped.
     */
    private void updateMemberMic(final int uid, int forbidRejoin) {
        MeetingApi.setMemberMicMode(getConferenceUuid(),
                uid + "",
                getClassId(),
                forbidRejoin,
                new Observer<Resource<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<TData<String>> result) {
                        if (result.isLoading()) {
                            return;
                        }
                        if (result.isSuccess()) {
                            if (result.data != null && result.data.getResult() == 1) {
                                kickPeer(uid);
                            }
                        } else {
                            result.getError();
                        }
                    }
                });
    }

    /**
     * Flag 2 is set locally before the peer is asked to mute.
     */
    public void muteAudioPeer(final int uid) {
        UserStatusData data = UserStatusManager.getInstance().getStatusByUid(uid);
        if (data != null && !data.containStatus(2)) {
            data.appendStatus(2);
        }
        sendPeerMessage(uid, "muteAudioPeer");
    }

    /**
     * Returns AgoraManager's result, or -1 when it is absent.
     */
    public int setCameraMode(boolean onOff) {
        if (liveController != null) {
            return liveController.setLocalVideoEnabled(onOff);
        }
        if (fallbackRtcManager != null) {

        }
        return -1;
    }

    private void handleRaiseHandsResult(final int uid, final JSONObject data) {
        // The list is cleared and published on every result, before the handRaised check. A result
        // that arrives when no request is pending still empties the raise-hand queue.
        if (raiseHandsList != null) raiseHandsList.clear();
        if (raiseHandsLiveData != null) raiseHandsLiveData.postValue(raiseHandsList);
        if (!handRaised) {
            return;
        }
        // Runs on the main thread because it shows dialogs and toasts.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    // handRaised is cleared for any non-null payload, so a result other than 1 or 2
                    // ends the pending request without notifying listeners.
                    handRaised = false;
                    int result = data.optInt("result");
                    // Result 1 enables audio and shows the allow-voice dialog. Result 2 shows a
                    // refusal toast.
                    if (result == 1) {
                        audioEnabled = true;
                        for (LessonOnlineListener listener : listeners) {
                            listener.onHandLowered();
                            listener.onCallConnected();
                        }
                        showAllowVoiceDialog();
                    } else if (result == 2) {
                        ToastUtil.showToast(context, "教师拒绝了你的举手发言请求");
                        for (LessonOnlineListener listener : listeners) {
                            listener.onHandLowered();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reports how we left the meeting to the server.
     */
    private void reportEndStatus(int endStatus, int exitChat) {
        Map<String, String> map = new HashMap<>();
        map.put("puid", AccountManager.getInstance().getAccount().getPuid());
        map.put("uuid", getConferenceUuid());
        map.put("endStatus", endStatus + "");
        map.put("classId", getClassId());
        // exitClassChat is sent only for a reason of 0 or more. With -1 it is left out.
        if (exitChat >= 0) {
            map.put("exitClassChat", exitChat + "");
        }
        MeetingApi.reportEndStatus(map, null);
    }

    /**
     * Builds exactly one backend and wires its events into rtcEventListener.
     */
    public void startLesson(Activity activity, int sdkType) {
        // Cleared so a new lesson can switch group channels.
        debugMode = false;
        if (sdkType == LessonOnlineManager.audioMode) {
            // An sdkType equal to LessonOnlineManager.audioMode (1 unless reassigned) selects the
            // fallback engine; any other value uses AgoraManager.
            fallbackRtcManager = new FallbackRtcManager(this.context);
            fallbackRtcManager.setEventListener(rtcEventListener);
            // The fallback backend joins channelId2 with channelToken and shares mainHandler.
            fallbackRtcManager.joinChannel(channelId2, getClazzMemberRole(), channelToken, mainHandler);
            fallbackRtcManager.start();
        } else {
            liveController = new AgoraManager(context, mainHandler);
            liveController.setListener(rtcEventListener);
            // AgoraManager takes the ids from setLiveParams and logs into RTM with the activity.
            liveController.initConfig(appId, channelId2, getClazzMemberRole(), channelName, channelId, userId, cameraState, micState, getHosterLimit());
            liveController.loginRtm(activity);
        }
        // Lifecycle callbacks are added for either backend. leaveChannel removes them.
        ActivityStack.getInstance().addCallback(activityLifecycleCallbacks);
    }

    /**
     * Empties contactMap; stopLive and leaveChannel call this.
     */
    public void clearContacts() {
        if (contactMap == null) return;
        contactMap.clear();
    }

    /**
     * Uses getCurrentActivity, unlike the other dialogs. Method 1 shows the moved-to message and
     * any other method the removed-from message.
     */
    public void showGroupChangeDialog(String groupName, int method) {
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity != null) {
            CustomerCountDownDialog dialog = new CustomerCountDownDialog(activity);
            if (method == 1) {
                dialog.setMessage(String.format(activity.getString(com.elnoren.mobile.R.string.course_online_move_group_tip), groupName));
            } else {
                dialog.setMessage(String.format(activity.getString(com.elnoren.mobile.R.string.course_online_remove_group_tip), groupName));
            }
            dialog.setCountDownButton(com.elnoren.mobile.R.string.course_online_join_immediate, (dialog1, which) -> {

            }, 3, 1);
            dialog.setOnDismissListener((dialog12) -> {
                leaveGroupChannel();
            });
            dialog.show();
        } else {
            leaveGroupChannel();
        }
    }

    /**
     * Applies a peer's reported device state to its status flags.
     */
    private void updateUserDevStatus(String msgContent, String memberPuid) {
        try {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "updateStatus = " + memberPuid + " ;msg = " + msgContent);
            JSONObject msg = new JSONObject(msgContent);
            JSONObject devStatus = msg.optJSONObject("userDevStatus");
            if (devStatus == null) return;
            // Missing keys read as 0, so they count as off. For example, {"audioStatus":1} clears
            // flag 2 and sets flag 1.
            int videoStatus = devStatus.optInt("videoStatus");
            int audioStatus = devStatus.optInt("audioStatus");
            JSONObject userCallStatus = devStatus.optJSONObject("userCallStatus");
            int callSender = 0;
            if (userCallStatus != null) {
                callSender = userCallStatus.optInt("op", 0);
            }
            // A puid that is not a number ends here.
            int uid = NumberUtil.parseInt(memberPuid, -1);
            if (uid < 0) {
                return;
            }
            UserStatusData data = UserStatusManager.getInstance().getStatusByUid(uid);
            if (data != null) {
                if (audioStatus == 1) {//开启了麦克风
                    data.removeStatus(2);
                } else {
                    data.appendStatus(2);
                }
                if (videoStatus == 1) {//开启了摄像头
                    data.removeStatus(1);
                } else {
                    data.appendStatus(1);
                }
                if (callSender == 1) {
                    data.appendStatus(8);
                } else {
                    data.removeStatus(8);
                }
            }
            // A delayed refresh of 1000 ms is requested even when the uid has no entry.
            UserStatusManager.getInstance().refreshDelayed(1000L);
        } catch (JSONException e) {
            e.printStackTrace();
            LogManager.getInstance().getLogger().e("LessonOnlineManager", "updateStatus e = " + e.toString());
        }
    }

    /**
     * A negative id means our own group. Having no group, no token, the same token, or debugMode
     * set leaves the channel unchanged.
     */
    public void changeChannel(long groupId) {
        if (groupId < 0) {
            groupId = getCurrentGroupId();
            if (groupId < 0) {
                return;
            }
        }
        // Finds the token for the target group.
        TokenInfo findTokenInfo = findTokenInfoByGroupId(groupId);
        if (findTokenInfo == null) return;
        if (findTokenInfo.equals(tokenInfo)) return;
        if (debugMode) {
            return;
        }
        if (liveController != null) {
            // Only AgoraManager can switch. The fallback backend stays where it is.
            liveController.rejoinWithToken(findTokenInfo);
        }
    }

    /**
     * Handles a group discussion command from the channel.
     */
    private void handleGroupAction(JSONObject data) {
        // Role 3 ignores group commands.
        if (getClazzMemberRole() == 3) {
            return;
        }
        int action = data.optInt("action");
        if (action == 1) {
            long activityId = data.optLong("activityId");
            String activityTitle = data.optString("activityTitle");
            // grouptype arrives as text. A missing or non-numeric value ends here.
            int groupType = NumberUtil.parseInt(data.optString("grouptype"), -1);
            if (groupType < 0) {
                return;
            }
            // Types 0 and 1 update meeting info, then wait for group data to ask us to join. Type
            // 2 only updates and reports onGroupChanged.
            if (groupType == 0 || groupType == 1) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateMeetingInfo(getConferenceUuid(), getClassId(), activityId, getMeetActivityId(), groupType, activityTitle);
                        observeGroupData(0, -1L, 1);
                    }
                });
            } else if (groupType == 2) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateMeetingInfo(getConferenceUuid(), getClassId(), activityId, getMeetActivityId(), groupType, activityTitle);
                        for (LessonOnlineListener listener : listeners) {
                            listener.onGroupChanged();
                        }
                    }
                });

            }
        } else if (action == 0) {

            // Action 0 ends grouping on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    clearLessonGroup();
                }
            });
        }
    }

    /**
     * Returns the first token with that channel id, or null.
     */
    public TokenInfo findTokenByChannel(String channel) {
        if (lessonGroupData != null) {
            ArrayList<TokenInfo> tokenInfoList = lessonGroupData.getTokenInfos();
            if (tokenInfoList == null || tokenInfoList.isEmpty()) return null;
            TokenInfo t = null;
            for (TokenInfo info : tokenInfoList) {
                if (TextUtils.equals(channel, info.getChannelId())) {
                    t = info;
                    break;
                }
            }
            return t;
        } else {
            return null;
        }
    }

    /**
     * showCloseScreenShareDialog replaces one that is still showing.
     */
    public CustomerDialog closeScreenShareDialog;

    //发送举手/放下手消息
    public void sendHandupMessage(boolean fromSelf, boolean raise, long raiseHandsTime) {
        LogManager.getInstance().getLogger().i(TAG, "sendHandupMessage...");
        try {
            // Action 1 raises and 2 lowers. HandupResultCallback gets the same fields.
            String puid = AccountManager.getInstance().getAccount().getPuid();
            String name = AccountManager.getInstance().getAccount().getName();
            JSONObject obj = new JSONObject();
            JSONObject raiseHands = new JSONObject();
            raiseHands.put("action", raise ? 1 : 2);
            raiseHands.put("handPuid", puid);
            raiseHands.put("handName", name);
            raiseHands.put("raiseHandsTime", raiseHandsTime);
            obj.put("raiseHands", raiseHands);
            sendRtmMessage(NBSJSONObjectInstrumentation.toString(obj),
                    new HandupResultCallback(this, raise, fromSelf, puid, name, raiseHandsTime));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 处理被移出/关闭共享的消息，按 tipType 决定是否弹窗提示
    private void handleKickMessage(String message, String sender) {
        if (!TextUtils.isEmpty(message)) {
            try {
                // getJSONObject throws when kickMember is missing, and the catch drops the
                // message.
                JSONObject jsonObject = new JSONObject(message).getJSONObject("kickMember");
                if (jsonObject != null) {
                    int kickType = jsonObject.optInt("kickType");
                    String tip = jsonObject.optString("tip");
                    int memberPuid = jsonObject.optInt("memberPuid");
                    int tipType = jsonObject.optInt("tipType");
                    // A memberPuid above uidOffset that is the active sharer only closes the live
                    // room. Anything else calls leaveMeeting.
                    if (memberPuid > UserStatusManager.uidOffset
                            && UserStatusManager.getInstance().isActiveUid(memberPuid)) {
                        closeLiveRoom();
                    } else {
                        leaveMeeting();
                    }
                    // tipType 1 shows a countdown dialog and tipType 2 a plain one, and both call
                    // dismissFloatWindow on dismiss. Any other tipType shows nothing and does not
                    // call it.
                    if (tipType == 1) {
                        Activity activity = ActivityStack.getInstance().getTopActivity();
                        if (activity != null) {
                            CustomerCountDownDialog dialog = new CustomerCountDownDialog(activity);
                            dialog.setMessage(tip);
                            dialog.setCountDownButton(R.string.common_dialog_know,
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {}
                            }, 3, 1);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface di) {
                                    dismissFloatWindow(kickType, activity);
                                }
                            });
                            dialog.show();
                        } else {
                            dismissFloatWindow(kickType, activity);
                        }
                    } else if (tipType == 2) {
                        Activity activity = ActivityStack.getInstance().getTopActivity();
                        if (activity != null) {
                            CustomerDialog dialog = new CustomerDialog(activity);
                            dialog.setMessage(tip);
                            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {}
                            });
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface di) {
                                    dismissFloatWindow(kickType, activity);
                                }
                            });
                            dialog.show();
                        } else {
                            dismissFloatWindow(kickType, activity);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches audio back to the earpiece and resets state. It returns the fallback backend's
     * result, or true without it, and does not leave the channel.
     */
    public boolean leaveMeeting() {
        AgoraManager controller = liveController;
        if (controller != null) {
            controller.disableSpeakerphone();
        }

        // 结束会议/课程时强制恢复听筒模式
        boolean ok;
        FallbackRtcManager rtcManager = fallbackRtcManager;
        if (rtcManager != null) {
            ok = rtcManager.setSpeakModel(RKConfConstants.AudioSpeakModel.PHONE);
        } else {
            ok = true;
        }

        resetState();

        return ok;
    }

    /**
     * With onlyOnline false, the window stays while we are the sharer.
     */
    public void hideFloatView(boolean onlyOnline) {
        if (!onlyOnline) {
            UserStatusData activeData = UserStatusManager.getInstance().getActiveUser();
            if (activeData != null && UserStatusManager.isCurrentUser(activeData.mUid)) {
                return;
            }
        }
        // The last position is kept so the next showFloatView reuses it.
        if (floatView != null) {
            WindowManager.LayoutParams params = layoutParams;
            if (params != null) {
                floatX = params.x;
                floatY = params.y;
            } else {
                floatX = -1;
                floatY = -1;
            }
            // Removal errors are ignored, and floatView is set to null either way.
            try {
                windowManager.removeViewImmediate(floatView);
            } catch (Exception e) {
            } finally {
                floatView = null;
            }
        }
    }

    //发送举手操作消息
    public void sendHandupOperateMessage(final String handPuid, String handName, int result) {

        // The person is removed from the local queue only after a successful send.
        try {
            JSONObject obj = new JSONObject();
            JSONObject raiseHands = new JSONObject();
            raiseHands.put("result", result);
            raiseHands.put("handPuid", handPuid);
            raiseHands.put("handName", handName);
            raiseHands.put("operator", AccountManager.getInstance().getAccount().getPuid());
            raiseHands.put("operatorName", AccountManager.getInstance().getAccount().getName());
            obj.put("raiseOperatorHands", raiseHands);


            sendRtmMessage(NBSJSONObjectInstrumentation.toString(obj), new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    removeRaiseHand(handPuid);

                    raiseHandsLiveData.postValue(raiseHandsList);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    if(errorInfo == null){
                        return;
                    }
                    LogManager.getInstance().getLogger().i(TAG, "------sendHandupOperateMessage-------handPuid==" + handPuid+"----"+errorInfo);
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeContact(String uid) {
        Map<String, ContactPersonInfo> map = contactMap;
        if (map == null) return;
        map.remove(uid);
    }

    /**
     * AgoraManager gets ret directly. With both backends present, ret can hear from each of them.
     */
    public void sendRtmMessage(String message, ResultCallback ret) {
        if (liveController != null) {
            liveController.sendGroupMessage(message, ret);
        }

        if (fallbackRtcManager != null) {
            fallbackRtcManager.sendMessage(message, new RtcCallback() {
                @Override
                public void onError(RtcError error) {
                    // A fallback error is turned into an ErrorInfo with the same code and message.
                    ErrorInfo errorInfo = null;
                    if (error != null) {
                        errorInfo = new ErrorInfo(error.getCode(), error.getMessage());
                    }
                    if (ret != null) {
                        ret.onFailure(errorInfo);
                    }
                }

                @Override
                public void onException(RtcException exception) {

                }

                @Override
                public void onSuccess(Object respInfo) {
                    if (ret != null) {
                        ret.onSuccess(respInfo);
                    }
                }
            });
        }
    }

    /**
     * Success and failure both end in callback.onComplete on the main thread.
     */
    public void sendMessageWithCallback(String message, final CompletionCallback callback) {
        if (liveController != null) {
            liveController.sendOnlineMessage(message, new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    });
                }
            });
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.sendMessage(message, new RtcCallback() {
                @Override
                public void onError(RtcError error) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    });
                }

                @Override
                public void onException(RtcException exception) {

                }

                @Override
                public void onSuccess(Object respInfo) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * AgoraManager gets a kickPeer message. The fallback backend removes the member directly.
     */
    public void kickPeer(int uid) {
        if (liveController != null) {
            sendPeerMessage(uid, "kickPeer");
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.kickMember("" + uid);
        }
    }

    /**
     * Returns null for a contact without a puid.
     */
    private JSONObject contactToJson(ContactPersonInfo info) {
        if (info == null || StringUtils.isEmpty(info.getPuid())) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", info.getPuid());
            json.put("uname", info.getUname());
            json.put("name", info.getName());
            json.put("email", info.getEmail());
            json.put("phone", info.getPhone());
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Skips a finishing activity. Confirming calls muteAllAudio.
     */
    public void showMuteAllDialog(final Activity activity) {
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(activity.getString(R.string.course_online_sure_to_mute_all));

        dialog.setPositiveButton(R.string.course_online_mute_all_voice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                muteAllAudio();
            }
        }).setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * 部分更新视频设置
     *
     * @param allowVideo    是否允许成员自己开启视频
     * @param closeVideoAll 是否关闭所有人视频
     */
    public void updateMuteSettings(boolean allowVideo, final boolean closeVideoAll) {
        // Local flags change only on result 1. Peers then get a setMeet message.
        LogManager.getInstance().i(TAG, "muteAllVideo = " + allowVideo + " " + closeVideoAll);

        JsonObject isAllowVideoSelf = new JsonObject();
        isAllowVideoSelf.addProperty("type", "setAllowVideoSelf");
        isAllowVideoSelf.addProperty("value", allowVideo ? "1" : "0");

        JsonObject isCloseVideoAll = new JsonObject();
        isCloseVideoAll.addProperty("type", "setCloseVideoAll");
        isCloseVideoAll.addProperty("value", closeVideoAll ? "1" : "0");

        JsonArray fastLiveBO = new JsonArray();
        fastLiveBO.add(isAllowVideoSelf);
        fastLiveBO.add(isCloseVideoAll);

        MeetingApi.modifyMeetingSettings(AccountManager.getInstance().getAccount().getPuid(),
                getConferenceUuid(), fastLiveBO.toString(), new Observer<Resource<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<TData<String>> responseT) {

                        if (responseT.isSuccess()) {
                            if (responseT.data != null) {
                                if (responseT.data.getResult() == 1) {
                                    CourseOnlineConfig.isCloseVideoAll = closeVideoAll ? 1 : 0;
                                    CourseOnlineConfig.isAllowVideoSelf = allowVideo ? 1 : 0;
                                    // 更新会议设置
                                    EventBus.getDefault().post(new MuteSettingUpdatedEvent());

                                    sendSetMeetMessage();
                                } else {
                                    ToastUtil.show(AppContext.getContext(),
                                            responseT.data.getErrorMsg());
                                }
                            } else {
                                LogManager.getInstance().e(TAG, "muteAllVoice data error");
                            }
                        }
                    }
                });
    }

    public void setRemoteView(int uid, TextureView view, int renderMode) {
        if (liveController != null) {
            liveController.setupRemoteVideo(view, renderMode, uid);
        }
    }

    /**
     * Sets the render mode with the mirror model. Returns -1 without AgoraManager.
     */
    public int queryVideoState(int uid, int mirrorModel) {
        if (liveController != null) {
            return liveController.setLocalRenderMode(uid, mirrorModel);
        }
        return -1;
    }

    // 使用听筒通话时持有距离感应锁，否则释放
    public void updateProximityWakeLock() {
        // The lock is held only while a backend exists, no headset is connected and the speaker is
        // off.
        if (hasLiveController() && !HeadsetUtil.isHeadsetConnected() && !audioManager.isSpeakerphoneOn()) {
            PowerManager.WakeLock lock = wakeLock;
            if (lock != null && !lock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            PowerManager.WakeLock lock = wakeLock;
            if (lock != null && lock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * 会议设置
     */
    public void getMeetingSetting(final boolean needTip) {
        LogManager.getInstance().i(TAG, "getMeetingSetting");

        // All settings are copied into CourseOnlineConfig at once, after comparing them with the
        // old values.
        MeetingApi.getMeetingSetting(AccountManager.getInstance().getAccount().getPuid(), getConferenceUuid(), response -> {
            if (response.isSuccess()) {
                if (response.data != null) {
                    if (response.data.getResult() == 1) {
                        MeetExtend meet = response.data.getData();
                        if (meet != null) {
                            // 设置当前课堂设置判断值
                            int isAllowToLeave = meet.isAllowToLeave;
                            int isAllowUnmuteSelf = meet.isAllowUnmuteSelf;
                            int isLockMeet = meet.isLockMeet;
                            int isMuteAll = meet.isMuteAll;
                            int isAllowExitChat = meet.isAllowExitChat;
                            int isCloseVideoAll = meet.isCloseVideoAll;

                            int waterMark = meet.waterMark;
                            int dynamicWaterMark = meet.dynamicWaterMark;

                            // The change flags compare the new values with the config before
                            // setConfig overwrites it.
                            boolean unMuteChange = isAllowUnmuteSelf != CourseOnlineConfig.isAllowUnmuteSelf;
                            boolean muteChange = isMuteAll != CourseOnlineConfig.isMuteAll;
                            boolean closeChange = isCloseVideoAll != CourseOnlineConfig.isCloseVideoAll;


                            boolean noVaryWaterMark = waterMark == CourseOnlineConfig.waterMark && dynamicWaterMark == CourseOnlineConfig.dynamicWaterMark;
                            // After the negation, the flag is true when either watermark value
                            // changed.
                            noVaryWaterMark = !noVaryWaterMark;

                            CourseOnlineConfig.setConfig(
                                    isAllowToLeave,
                                    isAllowUnmuteSelf,
                                    isLockMeet,
                                    isMuteAll,
                                    isAllowExitChat,
                                    isCloseVideoAll,
                                    meet.isAllowVideoSelf,
                                    meet.isCloseScreenAll,
                                    meet.isAllowScreenSelf,
                                    waterMark,
                                    dynamicWaterMark
                            );

                            if (noVaryWaterMark) {
                                //当水印变化 发送通知
                                EventBus.getDefault().post(new WaterMarkChangedEvent());
                            }

                            // When members may unmute themselves or mute-all is off, the queue and
                            // hand state are cleared. The list is posted either way.
                            if (CourseOnlineConfig.isAllowUnmuteSelf == 1 || CourseOnlineConfig.isMuteAll == 0) {
                                raiseHandsList.clear();
                                audioEnabled = false;
                                handRaised = false;
                            }
                            raiseHandsLiveData.postValue(raiseHandsList);

                            // Changes are announced only when the reload came from a peer's
                            // setMeet message.
                            if (needTip) {
                                onMeetingSettingChange(muteChange, unMuteChange, closeChange);
                            }
                        }

                    } else {
                        LogManager.getInstance().getLogger().i(TAG, "getMeetingSetting getErrorMsg" + response.data.getErrorMsg());
                    }
                }
            }
        });
    }

    public void startRtmpStreamWithTranscoding(String url, MessageCallback listener) {
        LogManager.getInstance().getLogger().i(TAG, "startRtmpStreamWithTranscoding..");
        AgoraManager controller = liveController;
        if (controller != null) {
            controller.startRtmpStreamWithTranscoding(url, listener);
        }
    }

    /**
     * Sends endLinkLive with the person's name and the meeting qrcode.
     */
    public void endLinkLive(ContactPersonInfo info, MessageCallback listener) {
        LogManager.getInstance().getLogger().i(TAG, "endLinkLive...");
        try {
            JSONObject obj = new JSONObject();
            obj.put("name", info.getShowName());
            obj.put("qrcode", getMeetQrcode());
            JSONObject endLinkLive = new JSONObject();
            endLinkLive.put("endLinkLive", obj);
            // Integer.valueOf throws for a puid that is not a number, and the catch logs it.
            sendChannelMessageTo(Integer.valueOf(info.getPuid()).intValue(),
                    NBSJSONObjectInstrumentation.toString(endLinkLive), listener);
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getInstance().getLogger().e(TAG, " e = " + e.toString());
        }
    }

    private void onMeetingSettingChange(boolean muteAllChanged, boolean muteSelfChanged, boolean closeChanged) {
        LogManager.getInstance().i(TAG, "onMeetingSettingChange");
        //用来通知会议设置变化
        EventBus.getDefault().post(new MeetingSettingChangedEvent());

        if (muteAllChanged || muteSelfChanged) {
            for (LessonOnlineListener l : listeners) {
                l.onCallConnected();
                l.onGroupChanged();
            }
        }
        // Plain members are muted, or have video closed, only when the setting just turned on and
        // their own device is still on.
        if (UserStatusManager.isPlainMember(String.valueOf(UserStatusManager.getInstance().selfUid))) {
            if (muteAllChanged && CourseOnlineConfig.isMuteAll == 1
                    && !UserStatusManager.getInstance().getSelfStatus().containStatus(2)) {
                muteLocalAudio(true, true);
            }
            if (closeChanged && CourseOnlineConfig.isCloseVideoAll == 1
                    && !UserStatusManager.getInstance().getSelfStatus().containStatus(1)) {
                muteLocalVideo(true, true);
            }
        }
    }

    /**
     * 提示关闭屏幕共享，确认后通知对应成员
     *
     * @param uid 屏幕共享成员的 uid
     */
    public void showCloseScreenShareDialog(int uid) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            Dialog oldDialog = closeScreenShareDialog;
            if (oldDialog != null && oldDialog.isShowing()) {
                closeScreenShareDialog.dismiss();
                closeScreenShareDialog = null;
            }
            closeScreenShareDialog = new CustomerDialog(activity);
            closeScreenShareDialog.setMessage(context.getString(R.string.course_online_close_screen_share_tip));
            closeScreenShareDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checked again on click, since the share may have ended in the meantime.
                    if (UserStatusManager.getInstance().isActiveUid(uid)) {
                        // kickType 1 and tipType 1 make the sharer show a countdown tip and close
                        // their float window.
                        sendKickMessage(uid, 1,
                                context.getString(R.string.course_online_close_screen_share_dialog_tip), 1);
                    }
                }
            });
            closeScreenShareDialog.setNegativeButton(R.string.cancel, null);
            closeScreenShareDialog.show();
        }
    }

    private void sendKickMessage(int memberPuid, int kickType, String tip, int tipType) {
        // A virtual uid is mapped to its real uid for addressing, while the payload keeps the
        // original. For example, uidOffset + 123 is sent to 123.
        int newMemberPuid = memberPuid;
        if (newMemberPuid > UserStatusManager.uidOffset) {
            newMemberPuid = newMemberPuid - UserStatusManager.uidOffset;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("kickType", kickType);
            obj.put("memberPuid", memberPuid);
            obj.put("tipType", tipType);
            obj.put("tip", tip);

            JSONObject kickMember = new JSONObject();
            kickMember.put("kickMember", obj);
            sendPeerMessage(newMemberPuid, NBSJSONObjectInstrumentation.toString(kickMember));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送设置老师消息
     * @param memberPuid
     * @param op
     */
    public void setTeacher(String memberPuid,int op){
        // op 1 promotes and 0 demotes, as the receiving handleRoleChange reads it.
        try {
            JSONObject obj = new JSONObject();
            obj.put("op", op);
            obj.put("memberPuid", memberPuid);
            obj.put("operator", AccountManager.getInstance().getAccount().getPuid());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("setTeacher", obj);

            sendTextMessage(NBSJSONObjectInstrumentation.toString(jsonObject));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Teardown runs in this order: leave the room, drop queued handler messages, then release
     * media, views, audio and controllers. Listeners are cleared only after reportEndStatus.
     */
    public void leaveChannel(boolean force, int reason) {
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "------leaveChannel-------");
        // stopLive returns at once unless live is open.
        stopLive(conferenceUuid);
        mainHandler.removeMessages(CHECK_MESSAGE_WHAT);
        mainHandler.removeMessages(MSG_HEARTBEAT);
        mainHandler.removeMessages(MSG_UPDATE_VOLUME);
        mainHandler.removeMessages(MSG_MEMBER_COUNT);
        pendingChannelIds.clear();
        helpMessages.clear();
        debugMode = false;
        cameraEnabled = false;
        raiseHandsList.clear();
        handRaised = false;
        audioEnabled = false;
        unregisterPhoneListener();
        hideFloatView(true);
        CourseOnlineConfig.resetConfig();
        isSharing = false;
        // audioManager must already be set, or this throws.
        if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        CommonNotificationService.stopService(context);
        // For example, 3 entries with force false give end status 0. force true, or a single
        // entry, gives -1.
        int size = UserStatusManager.getInstance().getUserStatuses().size();
        // other members still in the room: notify with 0, otherwise with -1
        if (!force && size > 1) {
            reportEndStatus(0, reason);
        } else {
            reportEndStatus(-1, reason);
        }
        recording = false;
        counter = 0;
        floatX = -1;
        floatY = -1;
        if (elapsedTimer != null) {
            elapsedTimer.stop();
        }
        // Listeners are cleared before the backends are told to leave.
        listeners.clear();
        clearContacts();
        audioMode2 = 1;
        // Setting the controllers to null makes hasLiveController false, so isLiveActive reports
        // no lesson.
        if (liveController != null) {
            liveController.leaveChannel();
            liveController = null;
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.release();
            fallbackRtcManager = null;
        }
        ActivityStack.getInstance().unregisterCallbacks(activityLifecycleCallbacks);
        UserStatusManager.getInstance().clearAll();
        cameraState = 0;
        micState = 0;
        // The proximity lock is released last.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    // Waits once for the group data, then refreshes (action 0) or enters the given group (action 1).
    private void observeGroupData(int action, long groupId, int method) {
        getLessonGroupLiveData().observeForever(new Observer<LessonGroupData>() {
            @Override
            public void onChanged(@Nullable LessonGroupData data) {
                // The observed value replaces lessonGroupData, null included.
                LessonOnlineManager.this.lessonGroupData = data;
                // Spectators get no dialog.
                if (UserStatusManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid()) != MeetRole.SPECTATOR) {
                    long activityId = LessonOnlineManager.this.getActivityId();
                    if (activityId >= 0L && activityId >= 0L) {
                        if (action == 0) {
                            LessonOnlineManager.this.showJoinGroupDialog();
                        } else if (action == 1) {
                            LessonGroup group = LessonOnlineManager.this.findGroupById(groupId);
                            LessonOnlineManager.this.showGroupChangeDialog(group == null ? "" : group.getGroupName(), method);
                        }
                    }
                }
                // Removed after the first value, so it acts only once.
                LessonOnlineManager.this.getLessonGroupLiveData().removeObserver(this);
            }
        });
    }

    private void dealCallStatus(JSONObject object) {
        try {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "dealCallStatus = " + object);
            int op = object.optInt("op");
            // memberPuid is parsed from text. A value that is not a number ends here.
            int memberPuid = NumberUtil.parseInt(object.optString("memberPuid"), -1);
            if (memberPuid < 0) {
                return;
            }
            UserStatusData data = UserStatusManager.getInstance().getStatusByUid(memberPuid);
            if (data != null) {
                // op 0 removes the calling status (8), op 1 adds it
                if (op == 0 && data.containStatus(8)) {
                    data.removeStatus(8);
                } else if (op == 1 && !data.containStatus(8)) {
                    data.appendStatus(8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "dealCallStatus--e = " + e);
        }
    }

    private void onMediaOperateMsg(int uid, JSONObject object) {
        try {
            LogManager.getInstance().getLogger().i("LessonOnlineManager",
                    "-----onMediaOperateMsg-----uid====" + uid + "------json===" + object.toString());
            // getInt and getString throw when op or type is missing, and the catch drops the
            // message.
            int op = object.getInt("op");
            String type = object.getString("type");
            // Flag 2 marks the mic off and flag 1 the camera off: op 0 (turned off) sets the flag,
            // any other op counts as on and clears it.
            if (TextUtils.equals(type, "audio")) {
                if (op == 0) {
                    UserStatusManager.getInstance().appendStatus(uid, 2);
                } else {
                    UserStatusManager.getInstance().removeStatus(uid, 2);
                }
            } else if (TextUtils.equals(type, "video")) {
                // The video view is added before the flag is cleared.
                if (op == 0) {
                    UserStatusManager.getInstance().appendStatus(uid, 1);
                } else {
                    addRemoteVideo(uid);
                    UserStatusManager.getInstance().removeStatus(uid, 1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches first, then waits for the posted data before showing the group change dialog.
     */
    private void joinGroup(long groupId, int method) {
        fetchLessonGroupData();
        observeGroupData(1, groupId, method);
    }

    /**
     * A type other than 1 only posts LessonFloatEvent. Type 1 closes a visible float window and
     * exits the lesson.
     */
    private void dismissFloatWindow(int type, Activity activity) {
        if (type != 1) {
            EventBus.getDefault().post(new LessonFloatEvent());
        } else {
            if (floatView != null && floatView.isShown()) {
                if (activity != null && !activity.isFinishing()) {
                    FloatWindowHelper.close(activity);
                } else {
                    FloatWindowHelper.close(ActivityStack.getInstance().getTopActivity());
                }
            }
            EventBus.getDefault().post(new LessonExitEvent());
        }
    }

    /**
     * Builds a custom toast: white 15 sp text on bg_toast, 16 by 15 dp padding, at most 200 dp
     * wide.
     */
    public Toast makeToast(Context context, String text) {
        Toast toast = new Toast(context);
        // The 100 px y offset moves the toast down from the centre.
        toast.setGravity(Gravity.CENTER, 0, 100);
        TextView view = new TextView(context);
        view.setText(text);
        view.setBackgroundResource(ResourceUtils.getIdentifier(context, "drawable", "bg_toast"));
        view.setTextSize(15.0F);
        view.setPadding(DisplayUtils.dp2px(context, 16.0F), DisplayUtils.dp2px(context, 15.0F),
                DisplayUtils.dp2px(context, 16.0F), DisplayUtils.dp2px(context, 15.0F));
        view.setTextColor(Color.WHITE);
        view.setMaxWidth(DisplayUtils.dp2px(context, 200.0F));
        view.setGravity(Gravity.CENTER);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

    /**
     * Sends the record status value to one peer on each backend.
     */
    public void notifyPeer(int uid, int value) {
        if (liveController != null) {
            liveController.sendRecordStatusTo(value, uid);
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.notifyPeer(uid, value);
        }
    }

    /**
     * The fallback backend takes the uid as text.
     */
    public void sendPeerMessage(int uid, String message) {
        if (liveController != null) {
            liveController.sendPeerMessage(uid, message);
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.sendPeerMessage("" + uid, message);
        }
    }

    public void onRecordStart(MeetRecordData data) {
        recording = true;
        for (LessonOnlineListener listener : listeners) {
            listener.onRecordStarted();
        }
        // The record data is kept and polled only by the member who started the recording.
        if (data != null) {
            RecordData recordData = data.mRecordData;
            // only the member who started the recording keeps checking it
            if (recordData != null && TextUtils.equals(recordData.recordPuid, AccountManager.getInstance().getAccount().getPuid())) {
                meetRecordData = data;
                if (liveController != null) liveController.sendRecordStatus(1);
                // recordCheckInterval is in seconds, so the default 60 gives a 60000 ms delay.
                mainHandler.sendEmptyMessageDelayed(CHECK_MESSAGE_WHAT, recordCheckInterval * 1000);
                return;
            }
        }
        // Other members are offered to leave the class.
        showLeaveClassDialog();
    }

    /**
     * Confirming calls stopRecording.
     */
    public void showEndRecordDialog(FragmentActivity activity) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(activity.getString(com.elnoren.mobile.R.string.course_online_endrecord_tip));
        dialog.setPositiveButton(com.elnoren.mobile.R.string.course_online_endrecord, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                LessonOnlineManager.this.stopRecording();
            }
        });
        dialog.setNegativeButton(com.elnoren.mobile.R.string.cancel, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {}
        });
        dialog.show();
    }

    public void setAssistant(String puid, boolean assistant) {
        if (!TextUtils.isEmpty(puid) && !TextUtils.isEmpty(String.valueOf(getMeetingId()))) {
            if (!assistant) {
                // Demotion goes to changeRoleToStudent. Promotion needs a conference uuid and
                // sends role 2.
                changeRoleToStudent(puid);
            } else {
                if (TextUtils.isEmpty(getConferenceUuid())) {
                    return;
                }
                // On success, peers get setTeacher op 1 and the local role becomes assistant.
                ApiClient.of(ServerUrls.BASE_URL).create(LessonApiService.class)
                        .updateRole(getConferenceUuid(), String.valueOf(getMeetingId()), "2", puid)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    // The local role changes only when response.isSuccessful() holds and the
                                    // body's result is 1. Any other outcome, or a failed call,
                                    // changes nothing.
                                    if (response.isSuccessful() && new JSONObject(response.body()).optInt("result") == 1) {
                                        LessonOnlineManager.this.setTeacher(puid, 1);
                                        UserStatusManager.getInstance().updateRole(puid, MeetRole.ASSISTANT);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {}
                        });
            }
        }
    }

    /**
     * Stats are used only by AgoraManager.
     */
    private void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
        if (liveController != null) {
            liveController.updateRemoteVideoStats(stats);
        }
    }

    public void setupRemoteVideo(int uid, TextureView view, int renderMode) {
        if (liveController != null) {
            liveController.setupRemoteVideo(view, renderMode, uid);
        }
    }

    public void enableVirtualBackground(boolean enabled, VirtualBackgroundSource source) {
        if (liveController != null) {
            liveController.enableVirtualBackground(enabled, source);
        }
    }

    /**
     * Writes into the existing group info or creates it. Without meeting data only the fetch runs.
     */
    public void updateMeetingInfo(String uuid, String classId, long activityId, long meet_activityId, int activityGroupType,
            String activityTitle) {
        if (meetingBean != null) {
            meetingBean.uuid = uuid;
            MeetClass meetClass = meetingBean.meetClass;
            if (meetClass != null) {
                meetClass.classId = classId;
            }
            MeetGroupInfo groupInfo = meetingBean.groupInfo;
            if (groupInfo != null) {
                groupInfo.activityId = activityId;
                groupInfo.meet_activityId = meet_activityId;
                groupInfo.activityGroupType = activityGroupType;
                groupInfo.activityTitle = activityTitle;
            } else {
                meetingBean.groupInfo = new MeetGroupInfo(activityId, activityTitle, meet_activityId, activityGroupType);
            }
        }
        fetchLessonGroupData();
    }

    /**
     * Fails with a null ErrorInfo when there is no group data or no members. Only AgoraManager
     * fetches the list.
     */
    public void getChannelMembers(ResultCallback<List<RtmChannelMember>> callback) {
        if (lessonGroupData != null) {
            ArrayList<LessonGroupMember> groupMembers = lessonGroupData.getGroupMembers();
            if (groupMembers == null || groupMembers.isEmpty()) {
                if (callback != null) {
                    callback.onFailure(null);
                }
                return;
            }
            if (liveController != null) {
                liveController.getGroupMembers(callback);
            }
        } else if (callback != null) {
            callback.onFailure(null);
        }
    }

    /**
     * Sends a help request for a group and records it locally.
     */
    public void addHelpMessage(String activityId, String groupId) {
        if (liveController != null) {
            liveController.sendForHelp(activityId, groupId);
        }
        // Help entries are matched by groupId. A new groupId adds an entry, and a known groupId
        // adds the current puid to the existing one.
        HelpMessage helpMessage = findHelpMessageByGroupId(groupId);
        if (helpMessage == null) {
            HelpMessage message = new HelpMessage(activityId, groupId, AccountManager.getInstance().getAccount().getPuid());
            helpMessages.add(message);
        } else {
            String puid = helpMessage.getPuid();
            puid = puid.concat("," + AccountManager.getInstance().getAccount().getPuid());
            helpMessage.setPuid(puid);
        }
        // Listeners get onCallStarted after the local list changes.
        for (LessonOnlineListener listener : listeners) {
            listener.onCallStarted();
        }
    }

    /**
     * Only AgoraManager sends this.
     */
    public void dispatchHelpMessage(int action, HelpMessage message) {
        if (liveController != null) {
            liveController.sendHelpMessage(action, message);
        }
    }

    public void startLive(String conferenceUuid, String isBound, String groupName,
                          String liveHostPuid, String liveToken, String avatarUrl) {
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "------startLive-------");
        this.isBound = isBound;
        this.groupName = groupName;
        this.liveHostPuid = liveHostPuid;
        this.conferenceUuid = conferenceUuid;
        this.liveToken = liveToken;
        this.avatarUrl = avatarUrl;
        // Set before the channel join result, so stopLive works even if the join fails.
        isLiveOpen = true;
        if (liveController != null) {
            // Joins the course channel named by groupName. LiveChannelListener handles its
            // messages.
            liveController.createCourseChannel(this.groupName, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    LogManager.getInstance().getLogger().i("LessonOnlineManager", "joinLiveChannel onSuccess");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    LogManager.getInstance().getLogger().e("LessonOnlineManager", "joinLiveChannel errorInfo = " + errorInfo.toString());
                }
            }, new LiveChannelListener());
        }
    }

    /**
     * 同意链接直播的直播人
     *
     * @param person 要连接的人
     * @param callback
     */
    public void agreeLinkLiveHost(ContactPersonInfo person, final MessageCallback callback) {
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "onAgreeLinkLiveHost...");
        try {
            // Sends agreelinkLiveHost with the name, meeting qrcode and puid to the whole course
            // channel.
            JSONObject tempJson = new JSONObject();
            tempJson.put("name", person.getShowName());//昵称
            tempJson.put("qrcode", getMeetQrcode());
            tempJson.put("puid", person.getPuid());//用户身份id
            JSONObject commandJson = new JSONObject();
            commandJson.put("agreelinkLiveHost", tempJson);
            sendChannelMessage(commandJson.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getInstance().getLogger().e("LessonOnlineManager", " e = " + e.toString());
        }
    }

    /**
     * Keyed by puid, so a later contact replaces an earlier one.
     */
    public void addContact(ContactPersonInfo person) {
        if (contactMap != null && person != null) {
            contactMap.put(person.getPuid(), person);
        }
    }

    /**
     * Only AgoraManager sends this. Without it the callback is not called.
     */
    public void sendChannelMessage(String message, final MessageCallback callback) {
        if (liveController != null) {
            liveController.sendCourseMessage(message, new CallbackAdapter(callback));
        }
    }

    /**
     * Only AgoraManager sends this. Without it the callback is not called.
     */
    public void sendChannelMessageTo(int puid, String message, final MessageCallback callback) {
        if (liveController != null) {
            liveController.sendPeerMessageWithCallback(puid, message, new CallbackAdapter(callback));
        }
    }

    public static void logEvent(String event) {}

    public void setLiveInfo(String first, String second, String third, String fourth) {}

    /**
     * Passes the RTM send result on to a {@link MessageCallback}.
     */
    public static class CallbackAdapter implements ResultCallback {
        public MessageCallback callback;

        public CallbackAdapter(MessageCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object aVoid) {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "sendLiveMessage agroManager suceess");
            if (callback != null) {
                callback.onSuccess(aVoid);
            }
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "sendLiveMessage agroManager onFailure");
            if (callback != null) {
                // A null ErrorInfo is reported as code -100.
                if (errorInfo != null) {
                    callback.onError(errorInfo.getErrorCode(), errorInfo.toString());
                } else {
                    callback.onError(-100, "未知错误");
                }
            }
        }
    }

    /**
     * Listens to the live channel; link-live-host commands are handed on.
     */
    public class LiveChannelListener implements RtmChannelListener {

        @Override
        public void onMemberCountUpdated(int memberCount) {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "Live onMemberCountUpdated====" + memberCount);
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> list) {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "Live onAttributesUpdated====");
        }

        @Override
        public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {
            if (rtmChannelMember == null || rtmMessage == null) {
                return;
            }
            String message = rtmMessage.getText();
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "Live onMessageReceived:" + rtmChannelMember.getUserId() + ";" + message);
            // This is a substring match, so any text holding linkLiveHost, agreelinkLiveHost
            // included, goes to onLinkLiveHost.
            if (message.contains("linkLiveHost")) {
                onLinkLiveHost(rtmMessage.getText());
            }
        }

        @Override
        public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "Live onImageMessageReceived====");
        }

        @Override
        public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "Live onFileMessageReceived====");
        }

        /**
         * Joins and leaves of the live channel are only logged.
         */
        @Override
        public void onMemberJoined(RtmChannelMember rtmChannelMember) {
            if (rtmChannelMember == null) {
                return;
            }
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "Live onMemberJoined====");
        }

        @Override
        public void onMemberLeft(RtmChannelMember rtmChannelMember) {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "Live onMemberLeft====");
        }
    }

    /**
     * Built during manager construction, so its ticks run on that thread's looper.
     */
    public class ElapsedTimeHandler extends Handler {
        public final int tickWhat = 0;
        public long startTime = 0;

        /**
         * UTC, so a duration in milliseconds formats as clock time without a zone shift. For
         * example, 3725000 ms gives 01:02:05.
         */
        public DateFormat hourFormat = new SimpleDateFormat("HH:mm:ss");
        /**
         * For example, 65000 ms gives 01:05.
         */
        public DateFormat minuteFormat = new SimpleDateFormat("mm:ss");

        public ElapsedTimeHandler() {
            hourFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            minuteFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        /**
         * The first tick comes one second after start.
         */
        public void start() {
            startTime = System.currentTimeMillis();
            sendEmptyMessageDelayed(tickWhat, 1000);
        }

        public void stop() {
            removeMessages(tickWhat);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == tickWhat) {
                long time = System.currentTimeMillis() - startTime;
                String s = formatElapsed(time);
                for (LessonOnlineListener listener : listeners) {
                    listener.onElapsedTime(s);
                }
                // Re-posts itself every second until stop removes it.
                sendEmptyMessageDelayed(tickWhat, 1000);
            } else {
                super.handleMessage(message);
            }
        }

        private String formatElapsed(long elapsed) {
            long hours = elapsed / 1000 / 60 / 60;
            // One hour or more switches to HH:mm:ss. For example, 59:59 is followed by 01:00:00.
            if (hours > 0) {

                return hourFormat.format(elapsed);
            }

            return minuteFormat.format(elapsed);
        }
    }
}
