package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.chat.widget.FloatOnlineCourseView;
import com.elnoren.mobile.common.service.CommonNotificationService;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.LessonGroupMember;
import com.elnoren.mobile.conferencesw.bean.MeetClass;
import com.elnoren.mobile.conferencesw.bean.MeetGroupInfo;
import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.mobile.conferencesw.bean.RecordData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base.activity.ActivityStack;
import app.base.net.ApiClient;
import app.config.ServerUrls;
import app.core.MessageCallback;
import app.core.log.LogManager;
import app.lesson.api.LessonApiService;
import app.lesson.floating.FloatWindowHelper;
import app.lesson.member.FallbackRtcManager;
import app.lesson.member.UserStatusManager;
import app.lesson.member.event.LessonFloatEvent;
import app.lesson.member.AgoraManager;
import app.lesson.member.CourseOnlineConfig;
import app.res.ResourceHelper;
import lib.base.util.DisplayUtil;
import lib.base.util.NumberUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.VirtualBackgroundSource;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import p.l_2;

@NBSInstrumented
public class LessonOnlineManager {

    public static final int ROLE_ASSISTANT = 2;

    public static int audioMode = 1;
    public static int audioMode2 = 1;

    public static int ERROR_CODE_KICKED = 4001;

    public static boolean debugMode = false;
    /**
     * The %s is filled with the meeting uuid through String.format.
     */
    public static String historyPageUrl = "https://k.meeting.example/app/meetCompare/historyPage?uuid=%s";
    public boolean recording;
    public static LessonOnlineManager instance;
    public List<LessonOnlineListener> listeners = new ArrayList<>();
    public List<HelpMessage> helpMessages = new ArrayList<>();

    public String conferenceUuid;
    public String activityTitle;
    public String groupName;
    public boolean audioMuted = false;
    public int cameraState;
    public String liveHostPuid;
    public String liveToken;
    public String appId;
    public String channelId;
    public String classId;
    public String channelId2;
    public String avatarUrl;

    public int micState;

    /**
     * -1 is the value leaveChannel restores.
     */
    public int activeUid = -1;
    public boolean cameraEnabled;
    /**
     * -1 is the value leaveChannel restores.
     */
    public int floatY = -1;
    public Context context;

    public FallbackRtcManager fallbackRtcManager;
    public AgoraManager liveController;
    /**
     * Synchronized list: single calls are atomic, but iterating needs a lock on the list.
     */
    public List<RaiseHandsPerson> raiseHandsList = Collections.synchronizedList(new ArrayList<RaiseHandsPerson>());//举手的人的队列
    public MediatorLiveData<List<RaiseHandsPerson>> raiseHandsLiveData = new MediatorLiveData<>();

    public AudioManager audioManager;
    public boolean isSharing = false;
    public MeetingBean meetingBean;
    public MeetRecordData meetRecordData;

    /**
     * In seconds; it is multiplied by 1000 for the handler delay.
     */
    public int groupCountInterval = 60;
    public boolean allowVideoSelf = false;

    /**
     * Same locking rule as raiseHandsList when iterating.
     */
    public List<String> pendingUids = Collections.synchronizedList(new ArrayList<>());

    /**
     * The MSG_* and CHECK_MESSAGE_WHAT values are handler message codes and must stay distinct
     * from each other.
     */
    public static int MSG_CHECK_TIMEOUT = 2000;
    public static int MSG_HEARTBEAT = 3000;
    public static int CHECK_MESSAGE_WHAT = 5000;

    public int counter = 0;
    public boolean getScale = false;
    public static int retryCount;

    public boolean audioEnabled = false;
    public boolean isLiveOpen = false;//直播标志

    public ElapsedTimeHandler elapsedTimer = new ElapsedTimeHandler();//计时器

    public boolean flagW = false;

    public String isBound;
    public static int MSG_HAND_CHECK = 3001;
    /**
     * Static, so one wake lock is shared by every instance.
     */
    public static PowerManager.WakeLock wakeLock = null;
    public FloatOnlineCourseView floatView;//浮窗
    public Map<String, ContactPersonInfo> contactMap = new HashMap<>();
    public LessonGroupData lessonGroupData;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    /**
     * Teardown runs in this order: leave the room, drop queued handler messages, then release
     * media, views, audio and controllers. Listeners are cleared only after notifyLeave.
     */
    public void leaveChannel(boolean force, int reason) {
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "------leaveChannel-------");
        leaveRoom(conferenceUuid);
        mainHandler.removeMessages(CHECK_MESSAGE_WHAT);
        mainHandler.removeMessages(MSG_HEARTBEAT);
        mainHandler.removeMessages(MSG_CHECK_TIMEOUT);
        // ERROR_CODE_KICKED is also used as a handler message code, so it is removed like the
        // others.
        mainHandler.removeMessages(ERROR_CODE_KICKED);
        clearPendingTasks();
        helpMessages.clear();
        debugMode = false;
        cameraEnabled = false;
        raiseHandsList.clear();
        getScale = false;
        audioEnabled = false;
        releaseResources(true);
        clearMeetingViews();
        updateAudioMode(0, 1);
        CourseOnlineConfig.reset();
        isSharing = false;
        // audioManager must already be set, or this throws. 0 is AudioManager.MODE_NORMAL.
        if (audioManager.getMode() != 0) {
            audioManager.setMode(0);
        }
        CommonNotificationService.stopService(context);
        // Read the member count here, before UserStatusManager is cleared further down; after that
        // clear the count would always be 0 and the notice would always use -1.
        int size = UserStatusManager.getInstance().getUsers().size();
        // other members still in the room: notify with 0, otherwise with -1
        if (!force && size > 1) {
            notifyLeave(0, reason);
        } else {
            notifyLeave(-1, reason);
        }
        recording = false;
        counter = 0;
        activeUid = -1;
        floatY = -1;
        if (elapsedTimer != null) {
            elapsedTimer.stop();
        }
        listeners.clear();
        clearMemberCache();
        audioMode2 = 1;
        if (liveController != null) {
            liveController.destroy();
            liveController = null;
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.release();
            fallbackRtcManager = null;
        }
        ActivityStack.getInstance().unregisterCallbacks(activityLifecycleCallbacks);
        UserStatusManager.getInstance().clear();
        cameraState = 0;
        micState = 0;
        // The wake lock is static and shared. Checking isHeld first avoids the exception release()
        // throws on a lock that is not held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    // Waits once for the group data, then refreshes (action 0) or enters the given group (action 1).
    private void observeGroupData(int action, long groupId, int position) {
        // The observer removes itself after its first onChanged, so each call handles exactly one
        // group-data value. observeForever has to be called on the main thread.
        getLessonGroupLiveData().observeForever(new Observer<LessonGroupData>() {
            @Override
            public void onChanged(@Nullable LessonGroupData data) {
                LessonOnlineManager.this.lessonGroupData = data;
                // Spectators skip both actions, but the observer is still removed below.
                if (UserStatusManager.getRole(AccountManager.getInstance().getAccount().getPuid()) != MeetRole.SPECTATOR) {
                    long activityId = LessonOnlineManager.this.getActivityId();
                    if (activityId >= 0L && activityId >= 0L) {
                        if (action == 0) {
                            LessonOnlineManager.this.onGroupDataReady();
                        } else if (action == 1) {
                            LessonGroup group = LessonOnlineManager.this.findGroup(groupId);
                            LessonOnlineManager.this.onJoinGroup(group == null ? "" : group.getGroupName(), position);
                        }
                    }
                }
                LessonOnlineManager.this.getLessonGroupLiveData().removeObserver(this);
            }
        });
    }

    private void dealCallStatus(JSONObject object) {
        try {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "dealCallStatus = " + object);
            // Only op 0 and op 1 change anything; other values leave the status untouched.
            int op = object.optInt("op");
            // A missing or unparsable memberPuid becomes -1 and the message is ignored.
            int memberPuid = NumberUtil.parseInt(object.optString("memberPuid"), -1);
            if (memberPuid < 0) {
                return;
            }
            UserStatusData data = UserStatusManager.getInstance().getUserStatus(memberPuid);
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
            // getInt and getString throw when a key is missing. The exception is caught below and
            // no status changes.
            int op = object.getInt("op");
            String type = object.getString("type");
            // Status 2 is audio and status 1 is video. Any op other than 0 counts as on.
            if (TextUtils.equals(type, "audio")) {
                if (op == 0) {
                    UserStatusManager.getInstance().removeStatus(uid, 2);
                } else {
                    UserStatusManager.getInstance().appendStatus(uid, 2);
                }
            } else if (TextUtils.equals(type, "video")) {
                // The video view is removed after the status is cleared, and added before the
                // status is set.
                if (op == 0) {
                    UserStatusManager.getInstance().removeStatus(uid, 1);
                    removeRemoteVideo(uid);
                } else {
                    addRemoteVideo(uid);
                    UserStatusManager.getInstance().appendStatus(uid, 1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void joinGroup(long groupId, int position) {
        fetchLessonGroupData();
        observeGroupData(1, groupId, position);
    }

    private void dismissFloatWindow(int type, Activity activity) {
        // Any type other than 1 only posts the event. Type 1 closes the float view if it is shown
        // and then always exits the lesson.
        if (type != 1) {
            EventBus.getDefault().post(new LessonFloatEvent());
        } else {
            if (floatView != null && floatView.isShown()) {
                // A null or finishing activity cannot host the close, so the top activity of the
                // stack is used instead.
                if (activity != null && !activity.isFinishing()) {
                    FloatWindowHelper.close(activity);
                } else {
                    FloatWindowHelper.close(ActivityStack.getInstance().getTopActivity());
                }
            }
            exitLesson();
        }
    }

    public Toast makeToast(Context context, String text) {
        Toast toast = new Toast(context);
        // 17 is Gravity.CENTER. The 100 px y offset moves the toast down from the centre.
        toast.setGravity(17, 0, 100);
        TextView view = new TextView(context);
        view.setText(text);
        view.setBackgroundResource(ResourceHelper.getResId(context, "drawable", "bg_toast"));
        view.setTextSize(15.0F);
        view.setPadding(DisplayUtil.dp2px(context, 16.0F), DisplayUtil.dp2px(context, 15.0F),
                DisplayUtil.dp2px(context, 16.0F), DisplayUtil.dp2px(context, 15.0F));
        // -1 is 0xFFFFFFFF, opaque white.
        view.setTextColor(-1);
        // Text wider than 200 dp wraps instead of stretching the toast.
        view.setMaxWidth(DisplayUtil.dp2px(context, 200.0F));
        view.setGravity(17);
        toast.setView(view);
        // 0 is Toast.LENGTH_SHORT.
        toast.setDuration(0);
        return toast;
    }

    /**
     * Both controllers can be set at once; each one that is present gets the message.
     */
    public void notifyPeer(int uid, int value) {
        if (liveController != null) {
            liveController.notifyPeer(uid, value);
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.notifyPeer(uid, value);
        }
    }

    public void sendPeerMessage(int uid, String message) {
        if (liveController != null) {
            liveController.sendPeerMessage(uid, message);
        }
        if (fallbackRtcManager != null) {
            // The fallback manager takes the uid as a string.
            fallbackRtcManager.sendPeerMessage("" + uid, message);
        }
    }

    public void onRecordStart(MeetRecordData data) {
        recording = true;
        // Listeners hear about every start, whoever started it.
        for (LessonOnlineListener listener : listeners) {
            listener.onRecordStarted();
        }
        if (data != null) {
            RecordData recordData = data.mRecordData;
            // only the member who started the recording keeps checking it
            if (recordData != null && TextUtils.equals(recordData.recordPuid, AccountManager.getInstance().getAccount().getPuid())) {
                meetRecordData = data;
                setRecordState(1);
                // groupCountInterval is in seconds, so the default 60 gives a 60000 ms delay.
                mainHandler.sendEmptyMessageDelayed(CHECK_MESSAGE_WHAT, groupCountInterval * 1000);
                return;
            }
        }
        onRecordByOthers();
    }

    /**
     * Only the positive button stops recording. Cancel and dismiss leave it running.
     */
    public void showEndRecordDialog(FragmentActivity activity) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(activity.getString(com.elnoren.mobile.R.string.course_online_endrecord_tip));
        dialog.setPositiveButton(com.elnoren.mobile.R.string.course_online_endrecord, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                LessonOnlineManager.this.stopRecord();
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
        if (!TextUtils.isEmpty(puid) && !TextUtils.isEmpty(getMeetId())) {
            if (!assistant) {
                removeAssistant(puid);
            } else {
                // Removing an assistant needs only puid and meet id. Adding one also needs the
                // meet uuid.
                if (TextUtils.isEmpty(getMeetUuid())) {
                    return;
                }
                // The role value "2" matches ROLE_ASSISTANT.
                ApiClient.of(ServerUrls.BASE_URL).create(LessonApiService.class)
                        .updateRole(getMeetUuid(), getMeetId(), "2", getUserCode(puid))
                        .a(new p.d_2<String>() {
                            @Override
                            public void a(p.b_2<String> call, l_2<String> response) {
                                try {
                                    // The local role changes only when response.e() holds and the
                                    // body's result is 1. Any other outcome, or a failed call,
                                    // changes nothing.
                                    if (response.e() && new JSONObject(response.a()).optInt("result") == 1) {
                                        LessonOnlineManager.this.notifyRoleChanged(puid, 1);
                                        UserStatusManager.getInstance().setRole(puid, MeetRole.ASSISTANT);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void a(p.b_2<String> call, Throwable t) {}
                        });
            }
        }
    }

    private void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
        if (liveController != null) {
            liveController.onRemoteVideoStats(stats);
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

    public void updateMeetingInfo(String uuid, String classId, long activityId, long meet_activityId, int activityGroupType,
            String activityTitle) {
        // With no meetingBean nothing is stored, but the group data is still fetched. A null
        // meetClass drops classId.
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
                // A missing groupInfo is created from the given values.
                meetingBean.groupInfo = new MeetGroupInfo(activityId, activityTitle, meet_activityId, activityGroupType);
            }
        }
        fetchLessonGroupData();
    }

    /**
     * The callback gets onFailure(null) when there is no group data or no members. If members
     * exist but liveController is null, the callback is never called.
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
                liveController.getChannelMembers(callback);
            }
        } else if (callback != null) {
            callback.onFailure(null);
        }
    }

    public void addHelpMessage(String cmd, String msg) {
        if (liveController != null) {
            liveController.sendForHelp(cmd, msg);
        }
        // Help entries are matched by msg. A new msg adds an entry, and a known msg adds the
        // current puid to the existing one.
        HelpMessage helpMessage = findHelpMessageByGroupId(msg);
        if (helpMessage == null) {
            HelpMessage message = new HelpMessage(cmd, msg, AccountManager.getInstance().getAccount().getPuid());
            helpMessages.add(message);
        } else {
            String puid = helpMessage.getPuid();
            // Puids accumulate as a comma-separated list: "101" becomes "101,102". Calling this
            // again from the same account appends the same puid again.
            puid = puid.concat("," + AccountManager.getInstance().getAccount().getPuid());
            helpMessage.setPuid(puid);
        }
        for (LessonOnlineListener listener : listeners) {
            listener.onCallStarted();
        }
    }

    public void dispatchHelpMessage(int uid, HelpMessage message) {
        if (liveController != null) {
            liveController.sendHelpMessage(uid, message);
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
        // The fields and isLiveOpen are set even when liveController is null. A join failure is
        // only logged.
        isLiveOpen = true;
        if (liveController != null) {
            liveController.createBaseChannel(this.groupName, new ResultCallback<Void>() {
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
            // The message is sent as {"agreelinkLiveHost":{"name":..,"qrcode":..,"puid":..}}. If
            // building it throws, the error is logged and the callback is never called.
            JSONObject tempJson = new JSONObject();
            tempJson.put("name", person.getShowName());//昵称
            tempJson.put("qrcode", getQrCode());
            tempJson.put("puid", person.getPuid());//用户身份id
            JSONObject commandJson = new JSONObject();
            commandJson.put("agreelinkLiveHost", tempJson);
            sendChannelMessage(commandJson.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getInstance().getLogger().e("LessonOnlineManager", " e = " + e.toString());
        }
    }

    public void addContact(ContactPersonInfo person) {
        if (contactMap != null && person != null) {
            // Entries are keyed by puid, so a later person with the same puid replaces the earlier
            // one.
            contactMap.put(person.getPuid(), person);
        }
    }

    public void sendChannelMessage(String message, final MessageCallback callback) {
        if (liveController != null) {
            liveController.sendCourseMessage(message, new CallbackAdapter(callback));
        }
    }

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
            // This is a plain substring test, so text containing "agreelinkLiveHost" also matches.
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

    public interface LessonOnlineListener {
        void onTitleChanged(String title);

        void onCallConnected();

        void onMemberCountUpdated(int memberCount);

        void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

        void onAudioMuted();

        void onAudioUnmuted();

        void onMemberAudioChanged(int uid, boolean mute);

        void onGroupChanged();

        void onHelpCleared();

        void onCameraChanged();

        void onCameraStateChanged();

        void onClassEnd();

        void onElapsedTime(String time);

        void onRecordStarted();

        void onHandLowered();

        void onCallStarted();

        void onHandRaiseRejected();

        void onErrorCode(int retry);

        void onErrorMessage(String errorMessage);

        void onAudioRouteSpeaker();

        void onAudioRouteHeadset();


        void onMeetingEnded();
    }

    public class ElapsedTimeHandler extends Handler {
        public final int tickWhat = 0;
        public long startTime = 0;

        public DateFormat hourFormat = new SimpleDateFormat("HH:mm:ss");
        public DateFormat minuteFormat = new SimpleDateFormat("mm:ss");

        /**
         * The no-argument Handler binds to the looper of the thread that builds this manager, so
         * ticks and listener calls run on that thread.
         */
        public ElapsedTimeHandler() {
            hourFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            minuteFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        /**
         * Each call queues one more self-repeating tick chain. stop() removes every pending tick.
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
                sendEmptyMessageDelayed(tickWhat, 1000);
            } else {
                super.handleMessage(message);
            }
        }

        /**
         * Elapsed millis are formatted as a UTC time of day, so no local offset is added. For
         * example, 125000 ms gives "02:05" and 3725000 ms gives "01:02:05". The hour field counts
         * modulo 24, so 25 hours shows as "01:00:00".
         */
        private String formatElapsed(long elapsed) {
            long hours = elapsed / 1000 / 60 / 60;
            if (hours > 0) {

                return hourFormat.format(elapsed);
            }

            return minuteFormat.format(elapsed);
        }
    }

    public enum NetWorkQuality {
        QUALITY_GOOD,
        QUALITY_POOR,
        QUALITY_BAD
    }

}
