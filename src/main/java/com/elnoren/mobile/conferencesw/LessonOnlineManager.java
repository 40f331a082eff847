package com.elnoren.mobile.conferencesw;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.chat.widget.FloatOnlineCourseView;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base.common.log.Logger;
import app.lesson.member.AgoraManager;
import app.base.meeting.online.RtcManager;
import app.lesson.member.UserStatusManager;

import io.agora.rtc.IRtcEngineEventHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@NBSInstrumented
public class LessonOnlineManager {

    public Context context;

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
    }

    public static LessonOnlineManager instance = null;
    public static final int ROLE_STUDENT = 0;
    public static final int ROLE_ASSISTANT = 2;
    public static final int STATE_ACTIVE = 1;
    public static int MSG_CHECK_TIMEOUT = 2000;
    public static int MSG_HEARTBEAT = 3000;
    public static int CHECK_MESSAGE_WHAT = 5000;
    public static int MSG_HAND_CHECK = 3001;
    public static int ERROR_CODE_KICKED = 4001;
    public static final int ERROR_TOKEN = -1008;
    public static final int ERROR_NETWORK = -2008;
    public static final int CODE_OK = 1001;
    public static int retryCount = 0;

    public static int audioMode = 1;
    public static int audioMode2 = 1;

    public static PowerManager.WakeLock wakeLock;
    public static boolean keepScreenOn = false;
    /**
     * The %s takes the uuid, and historyPageUrl has the same form.
     */
    public static String resultPageUrl = "https://k.example/app/meetCompare/resultPage?uuid=%s";
    public static String historyPageUrl = "https://k.example/app/meetCompare/historyPage?uuid=%s";
    public static boolean debugMode = false;
    public static String VIRTUAL_BG_TAG = "ONLINE_COURSE_VIRTURE_BG";
    public static String mirrorModeKey = "ONLINE_COURSE_MIRROR_MODE";

    public static final String TAG = "LessonOnlineManager";

    public String meetingCode;
    public String userId;
    public String liveToken;
    public String channelId;
    public String appId;
    public String channelName;
    public String classId;
    public String channelId2;
    public MeetingBean meetingBean;
    public List<LessonOnlineListener> listeners = new ArrayList<>();
    public String conferenceUuid;
    public String avatarUrl;
    public TelephonyManager telephonyManager;
    public TokenInfo tokenInfo;
    public MeetRecordData meetRecordData;
    public boolean recording;
    public List<HelpMessage> helpMessages = new ArrayList<>();
    public boolean cameraEnabled;
    public String liveHostPuid;
    public String hostName;

    public AgoraManager liveController;
    public RtcManager fallbackRtcManager;

    public FloatOnlineCourseView floatView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams floatLayoutParams;

    public int cameraState;
    public int micState;
    public boolean audioMuted = false;
    public String activityTitle;
    public int activeUid = -1;
    public int floatY = -1;
    public float volumeScale = 1.0f;
    public ElapsedTimeHandler elapsedTimer = new ElapsedTimeHandler();
    public CustomerDialog confirmDialog;
    public CustomerDialog exitDialog;
    /**
     * Single calls on this list are synchronized. Iterating over it still needs a synchronized
     * block on the list itself.
     */
    public List<RaiseHandsPerson> raiseHandsList = Collections.synchronizedList(new ArrayList<RaiseHandsPerson>());
    public MediatorLiveData<List<RaiseHandsPerson>> raiseHandsLiveData = new MediatorLiveData<>();
    public boolean isSharing = false;

    public int groupCountInterval = 60;

    public boolean audioLocked = false;

    public MutableLiveData<LessonGroupData> lessonGroupLiveData = new MutableLiveData<>();

    public LessonGroupData lessonGroupData;

    public boolean allowVideoSelf = false;

    /**
     * Same rule as raiseHandsList: iterate only while holding this list's lock.
     */
    public List<String> pendingUids = Collections.synchronizedList(new ArrayList<String>());

    public int counterMeet = 0;
    public boolean shouldShareVideo = false;

    public boolean audioAllowed = false;

    /**
     * Runs on the main looper, so every branch below executes on the UI thread. The heartbeat,
     * volume check and hand check each re-post themselves after running, so one initial message
     * keeps its loop going until that message is removed from the queue.
     */
    public Handler getSharePointerInterval = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The else-if chain tests the codes in this order, so all these what values must stay
            // distinct. The fields are not final, and each test uses whatever value the field
            // holds when the message arrives.
            if (msg.what == MSG_HEARTBEAT) {
                LessonOnlineManager.sendHeartbeat(LessonOnlineManager.this, 0, 0);
                // Intervals are in seconds. An interval of 15 becomes a 15000 ms delay before the
                // next heartbeat.
                getHandler(LessonOnlineManager.this).sendEmptyMessageDelayed(MSG_HEARTBEAT, LessonOnlineManager.this.getHeartbeatInterval() * 1000);
            } else if (msg.what == MSG_CHECK_TIMEOUT) {
                Logger.getInstance().i("AudioVolumeInfo", "-----myMaxVolumeInTenSeconds----" + UserStatusManager.maxVolume);
                // Report the loudest volume seen since the last check, then reset it
                if (UserStatusManager.maxVolume > LessonOnlineManager.this.getFilterVolume()) {
                    LessonOnlineManager.updateShareScreen(LessonOnlineManager.this, UserStatusManager.maxVolume);
                }
                // The reset runs whether or not a report was sent, so each check sees only the
                // peak from its own window.
                UserStatusManager.maxVolume = 0;
                getHandler(LessonOnlineManager.this).sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, LessonOnlineManager.this.getVolumeCheckInterval() * 1000);
            } else if (msg.what == MSG_HAND_CHECK) {
                LessonOnlineManager.refreshRaiseHands(LessonOnlineManager.this, 0);
                getHandler(LessonOnlineManager.this).sendEmptyMessageDelayed(MSG_HAND_CHECK, LessonOnlineManager.this.getHandCheckInterval() * 1000);
            } else if (msg.what == ERROR_CODE_KICKED) {
                // Kick-out and message-check codes are handled once and not re-posted. They run
                // again only when something sends them anew.
                LessonOnlineManager.handleKickedOut(LessonOnlineManager.this);
            } else if (msg.what == CHECK_MESSAGE_WHAT) {
                LessonOnlineManager.checkMessage(LessonOnlineManager.this);
            }
        }
    };

}
