package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.chat.widget.FloatOnlineCourseView;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.MeetGroupInfo;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.common.request.HttpRequest;
import app.mobile.base.app.AppActivityManager;
import app.mobile.base.network.ApiClient;
import app.mobile.base.network.Resource;
import app.mobile.base.widget.ToastUtil;
import app.mobile.config.url.Urls;
import app.mobile.contacts.data.db.ContactsDao;
import app.mobile.core.RequestCallback;
import app.mobile.core.log.LogManager;
import app.mobile.meeting.api.service.MeetingApi;
import app.lesson.member.AgoraManager;
import app.lesson.member.CourseOnlineConfig;
import app.mobile.meeting.live.FallbackRtcManager;
import app.lesson.member.UserStatusManager;
import app.mobile.meeting.share.request.ShareScreenRequest;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class LessonOnlineManager {

    /**
     * %s is replaced by the conference uuid.
     */
    public static String historyPageUrl = "https://meeting.example/app/meetCompare/historyPage?uuid=%s";

    public FallbackRtcManager fallbackRtcManager;

    public static int MSG_CHECK_TIMEOUT = 2000;
    public List<LessonOnlineListener> listeners = new ArrayList<>();
    public List<HelpMessage> helpMessages = new ArrayList<>();
    public boolean audioMuted = false;

    public int activeUid = -1;

    public boolean recording;

    public int floatY = -1;

    public float volume = 1f;

    /**
     * Each single call is synchronized, but a contains-then-add pair is two separate calls, and
     * iterating the list needs an explicit synchronized block on the list.
     */
    public List<RaiseHandsPerson> raiseHandsList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Observers get the same list object that raiseHandsList refers to, not a snapshot, so later
     * changes show through it.
     */
    public MediatorLiveData<List<RaiseHandsPerson>> raiseHandsLiveData = new MediatorLiveData<>();
    public AudioManager audioManager;

    public static LessonOnlineManager instance;

    public Context context;

    public MeetingBean meetingBean;
    public AgoraManager liveController;
    public String conferenceUuid;
    public FloatOnlineCourseView floatView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams floatLayoutParams;
    public String userId;
    public String userName;
    public String courseId;
    public String classId;
    public String courseName;
    public String channelId2;
    public String chatId;
    public int screenWidth;
    public int screenHeight;
    public boolean floatViewShown = false;
    public boolean isSharing = false;
    public boolean audioLocked = false;
    public boolean getScale = false;
    public boolean audioEnabled = false;
    public boolean isLiveOpen = false;
    public Map<String, ContactPersonInfo> liveMembers = new HashMap<>();

    /**
     * Passes RTM results on to a RequestCallback. A null callback only logs.
     */
    public static class CallbackAdapter implements ResultCallback {
        public RequestCallback callback;

        public CallbackAdapter(RequestCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object o) {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "sendLiveMessage agroManager suceess");
            if (callback != null) {
                callback.onSuccess(o);
            }
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "sendLiveMessage agroManager onFailure");
            if (callback != null) {
                if (errorInfo != null) {
                    callback.onError(errorInfo.getErrorCode(), errorInfo.toString());
                } else {
                    // -100 is reported when the failure comes without any ErrorInfo.
                    callback.onError(-100, "未知错误");
                }
            }

        }
    }

    /**
     * Keeps only the application context, so the shared instance never holds on to the Activity
     * that first asked for it. Synchronized so two threads cannot both see null and build two
     * managers.
     */
    public static synchronized LessonOnlineManager getInstance(Context context) {
        if (instance == null) {
            instance = new LessonOnlineManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Needs a foreground Activity. With none, no dialog is shown and the request is dropped. The
     * name falls back to the raw uid when the contact is unknown.
     */
    private void showOpenVoiceDialog(String uid) {
        Activity activity = AppActivityManager.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            ContactPersonInfo info = ContactsDao.getInstance(context).getContact(uid);
            String name = info != null ? info.getShowName() : uid;
            dialog.setMessage(name + context.getString(com.elnoren.mobile.R.string.course_online_teacher_open_voice_tip));

            dialog.setPositiveButton(com.elnoren.mobile.R.string.validate_listview_Accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Flags are set and listeners told before the microphone is unmuted, so
                    // listeners see the call as connected first.
                    LessonOnlineManager manager = LessonOnlineManager.this;
                    manager.audioEnabled = true;
                    manager.getScale = false;
                    for (LessonOnlineListener listener : (List<LessonOnlineListener>) getListeners(manager)) {
                        listener.onCallConnected();
                    }
                    muteLocalAudio(false, true);
                }
            });
            // Refusing only closes the dialog and leaves audio state unchanged.
            dialog.setNegativeButton(com.elnoren.mobile.R.string.validate_listview_Refuse, (DialogInterface.OnClickListener) null);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.show();
        }

    }

    private void showOpenVideoDialog(String uid) {
        Activity activity = AppActivityManager.getInstance().getTopActivity();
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
            dialog.setNegativeButton(com.elnoren.mobile.R.string.validate_listview_Refuse, (DialogInterface.OnClickListener) null);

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
     * Ignored when there is no meeting or group info yet.
     */
    public void setActivityTitle(String activityTitle) {
        if (meetingBean != null && meetingBean.groupInfo != null) {
            meetingBean.groupInfo.activityTitle = activityTitle;
        }
    }


    /**
     * Each engine is updated only if it exists; with neither set the call does nothing.
     */
    public void updateVolume(int volume) {
        if (liveController != null) {
            liveController.updateVolume(volume);
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.updateVolume(volume);
        }
    }

    /**
     * Returns 0 when there is no meeting or group info.
     */
    public long getActivityId() {
        if (meetingBean != null && meetingBean.groupInfo != null) {
            return meetingBean.groupInfo.activityId;
        }
        return 0;
    }

    public void setVideoMode(int mode) {
        if (liveController != null) {
            liveController.setVideoMode(mode);
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.setVideoMode(mode);
        }
    }

    public void setGetScale(boolean getScale) {
        this.getScale = getScale;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    private void muteAllRemoteAudio(boolean mute) {
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "muteAllRemoteAudioStreams = " + mute);
        if (liveController != null) {
            liveController.muteAllRemoteAudioStreams(mute);
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.muteAllRemoteAudioStreams(mute);
        }
    }

    /**
     * Status 1 means recording has started. Any other status, including a missing one that reads
     * as 0, means it has stopped. A repeated start while already recording returns early, so the
     * tip and listeners fire only once. Bad JSON is only printed.
     */
    private void onRecordStatus(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            JSONObject recordStatus = new JSONObject(msg).optJSONObject("recordStatus");
            if (recordStatus != null) {
                int status = recordStatus.optInt("status");
                String recordUid = recordStatus.optString("recordUid");
                if (status == 1) {
                    if (recording) {
                        return;
                    }
                    recording = true;
                    // Recording was started by someone else
                    if (!TextUtils.equals(recordUid, AccountManager.getInstance().getAccount().getPuid())) {
                        showRecordingTip();
                    }
                } else {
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
     * Only uids already in liveMembers are updated, to status 2. Unknown uids are ignored and no
     * listener is called.
     */
    private void onLiveJoinMeet(String uid) {
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "onLiveJoinMeet = " + uid + "; isLiveOpen = " + isLiveOpen);
        if (isLiveOpen && !TextUtils.isEmpty(uid)) {
            Map<String, ContactPersonInfo> members = liveMembers;
            if (members != null) {
                ContactPersonInfo info = members.get(uid);
                if (info != null) {
                    info.setStatus(2);
                    liveMembers.put(uid, info);
                    for (LessonOnlineListener listener : listeners) {
                        listener.onLiveMemberChanged(uid);
                    }
                }
            }
        }
    }

    /**
     * Listeners are told only when the uid was actually present and has been removed.
     */
    private void onLiveLeftMeet(String uid) {
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "onLiveLeftMeet = " + uid + "; isLiveOpen = " + isLiveOpen);
        if (isLiveOpen && !TextUtils.isEmpty(uid)) {
            Map<String, ContactPersonInfo> members = liveMembers;
            if (members != null && members.get(uid) != null) {
                liveMembers.remove(uid);
                for (LessonOnlineListener listener : listeners) {
                    listener.onLiveMemberChanged(uid);
                }
            }
        }
    }

    /**
     * The int uid is turned into text for the contact lookup. The checkbox state is sent as
     * forbidRejoin: 1 when checked, 0 when not.
     */
    public void showKickMemberDialog(int uid) {
        Activity activity = AppActivityManager.getInstance().getTopActivity();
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
            CheckBox checkBox = (CheckBox) view.findViewById(com.elnoren.mobile.R.id.cb);
            dialog.setCustomView(view);
            dialog.setPositiveButton(com.elnoren.mobile.R.string.course_online_remove_class, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    requestKickMember(LessonOnlineManager.this, uid, checkBox.isChecked() ? 1 : 0);
                }
            });
            dialog.setNegativeButton(com.elnoren.mobile.R.string.cancel, (DialogInterface.OnClickListener) null);
            dialog.show();
        }
    }

    /**
     * The local raise-hand list is cleared only after the channel message succeeds. On failure it
     * stays as it was, and a null ErrorInfo fails silently. postValue is used because the callback
     * may not arrive on the main thread.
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
            sendChannelMessage(NBSJSONObjectInstrumentation.toString(message), new ResultCallback() {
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
                    if (getRaiseHandsList(LessonOnlineManager.this) != null) {
                        getRaiseHandsList(LessonOnlineManager.this).clear();
                    }
                    getRaiseHandsLiveData(LessonOnlineManager.this)
                            .postValue(getRaiseHandsList(LessonOnlineManager.this));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getInstance().getLogger().i("LessonOnlineManager", "sendAgreeAllHandUpOperateMessage...catch = " + e.toString());
        }
    }

    /**
     * Mode 0 mutes everyone at once; any other mode asks first with a dialog.
     */
    public void showMuteAllVoice(Context context) {
        LogManager.getInstance().i("LessonOnlineManager", "showMuteAllVoice = " + CourseOnlineConfig.allVoiceMuted);
        if (CourseOnlineConfig.muteAllVoiceMode == 0) {
            muteAllVoice(true, false);
        } else {
            showMuteAllVoiceDialog(context);
        }
    }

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
     * Entries with an empty handPuid are ignored. Duplicates are found through
     * RaiseHandsPerson.equals, so a second raise that equals an existing entry leaves the list
     * unchanged. Any action other than 1 or 2 is ignored. postValue lets this run off the main
     * thread.
     */
    private void onRaiseHandsMessage(int type, JSONObject object) {
        if (object != null) {
            String handPuid = object.optString("handPuid");
            String handName = object.optString("handName");
            long raiseHandsTime = object.optLong("raiseHandsTime");
            int action = object.optInt("action");
            if (!TextUtils.isEmpty(handPuid)) {
                RaiseHandsPerson person = new RaiseHandsPerson(handPuid, handName, raiseHandsTime);
                // 1: hand raised, 2: hand lowered
                if (action == 1) {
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
     * Runs as a posted task, so the view work happens later, not during the caller. There are
     * three paths. If a container already exists and status 1 is not set, the view is only shown
     * again. If a container exists and status 1 is set, the view is shown, the status is cleared
     * and all user views are refreshed. Otherwise a fresh TextureView is built into the container.
     */
    private void addRemoteVideo(int uid) {
        getSharePointerInterval.post(new Runnable() {
            @Override
            public void run() {
                LogManager.getInstance().getLogger().i("LessonOnlineManager", "------addRemoteVideo------------uid====" + uid);
                UserStatusData data = UserStatusManager.getInstance().getUserStatus(uid);
                if (data != null && data.mView != null) {
                    if (!data.containStatus(1)) {
                        if (getFallbackRtcManager(LessonOnlineManager.this) != null) {
                            getFallbackRtcManager(LessonOnlineManager.this).showRemoteView(data, true, data.mView);
                        }
                        return;
                    }
                    if (getFallbackRtcManager(LessonOnlineManager.this) != null) {
                        getFallbackRtcManager(LessonOnlineManager.this).showRemoteView(data, true, data.mView);
                    }
                    data.removeStatus(1);
                    UserStatusManager.getInstance().refreshUserViews();
                    return;
                }
                if (data == null) {
                    data = new UserStatusData();
                    data.setUid(uid);
                    data.mView = new RelativeLayout(getContext(LessonOnlineManager.this));
                    // -2 is WRAP_CONTENT and rule 13 is CENTER_IN_PARENT, so the remote video sits
                    // centred at its own size.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                    params.addRule(13);
                    data.mView.setLayoutParams(params);
                    UserStatusManager.getInstance().addUserStatus(data);
                }
                // Reaching here, mView is null only when existing data had no container. A freshly
                // created entry always has one, so it is cleared instead.
                ViewGroup mView = data.mView;
                if (mView == null) {
                    data.mView = new RelativeLayout(getContext(LessonOnlineManager.this));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                    params.addRule(13);
                    data.mView.setLayoutParams(params);
                } else {
                    // Old children are removed first so the container never holds two
                    // TextureViews.
                    mView.removeAllViews();
                }
                if (getLiveController(LessonOnlineManager.this) != null) {
                    TextureView view = getLiveController(LessonOnlineManager.this)
                            .createTextureView(getContext(LessonOnlineManager.this));
                    if (view != null) {
                        getLiveController(LessonOnlineManager.this).setupRemoteVideo(view, 2, uid);
                        data.mView.addView(view);
                    }
                }
                if (getFallbackRtcManager(LessonOnlineManager.this) != null) {
                    getFallbackRtcManager(LessonOnlineManager.this).showRemoteView(data, true, data.mView);
                }
                data.removeStatus(1);
                LogManager.getInstance().getLogger().i("LessonOnlineManager", "------addRemoteVideo------------");
            }
        });
    }

    /**
     * The local role becomes 0 and STUDENT only when the server answers with status true. Network
     * failures and false answers leave the role unchanged.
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
                        if (status) {
                            updateMemberRole(uid, 0);
                            UserStatusManager.getInstance().setRole(uid, MeetRole.STUDENT);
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
     * No-op unless live is open. The engine is stopped before the UI is removed and the live info
     * and contacts are cleared.
     */
    public void stopLive(String reason) {
        if (!isLiveOpen) {
            return;
        }
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "------stopLive-------");
        if (liveController != null) {
            liveController.stopLive(reason);
        }
        removeAllUI();
        clearLiveInfo();
        clearContacts();
    }

    public static void handleLiveMessage(LessonOnlineManager manager, JSONObject jsonObject) {
        manager.handleRoleChange(jsonObject);
    }

    public static void handleVoiceRequest(LessonOnlineManager manager, String uid) {
        manager.handleHelpMessage(uid);
    }

    public static void requestOpenVoice(LessonOnlineManager manager, String uid) {
        manager.showOpenVoiceDialog(uid);
    }

    /**
     * Forwards to handleAudioLevel with the uid.
     */
    public static void onKickMember(LessonOnlineManager manager, int uid) {
        manager.handleAudioLevel(uid);
    }

    public static void handleCommand(LessonOnlineManager manager, int type, JSONObject object) {
        manager.onCommandMessage(type, object);
    }

    public static void handleMemberUpdate(LessonOnlineManager manager, String uid, String msg) {
        manager.onMemberUpdate(uid, msg);
    }

    public static void strikeVoiceTimeFor(LessonOnlineManager manager, int type) {
        manager.strikeVoiceTime(type);
    }

    /**
     * Sets audioLocked, not recording, and returns the flag it was given.
     */
    public static boolean isRecordingFlag(LessonOnlineManager manager, boolean flag) {
        manager.audioLocked = flag;
        return flag;
    }

    public static void handleRecordStatus(LessonOnlineManager manager, String msg) {
        manager.onRecordStatus(msg);
    }

    public static void updateShareScreen(LessonOnlineManager manager, int status) {
        manager.stickShareScreen(status);
    }

    public static void handleMemberInfo(LessonOnlineManager manager, String uid, String msg) {
        manager.onMemberInfo(uid, msg);
    }

    public static void removeFromTranscoding(LessonOnlineManager manager, int uid) {
        manager.removeUserFromLiveTranscoding(uid);
    }

    /**
     * Returns the given flag so the call can be used inside an expression.
     */
    public static boolean setSharing(LessonOnlineManager manager, boolean flag) {
        manager.isSharing = flag;
        return flag;
    }

    public static void muteAllRemoteAudioFor(LessonOnlineManager manager, boolean flag) {
        manager.muteAllRemoteAudio(flag);
    }

    public static void updateMemberStatusFor(LessonOnlineManager manager, String uid, int status) {
        manager.onMemberStatusChanged(uid, status);
    }

    /**
     * forbidRejoin is 1 or 0, as chosen in the kick dialog.
     */
    public static void requestKickMember(LessonOnlineManager manager, int uid, int forbidRejoin) {
        manager.kickMember(uid, forbidRejoin);
    }

    private void addUserToLiveTranscoding(int uid) {
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "addUserToLiveTranscoding..");
        if (liveController != null) {
            liveController.addUserToLiveTranscoding(uid);
        }
    }

    /**
     * Does nothing unless the user is logged in and a conference uuid is set. With no share URL
     * the built-in request is used; otherwise a GET is built by hand.
     */
    private void stickShareScreen(int isEnd) {

        LogManager.getInstance().getLogger().i("LessonOnlineManager", "------stickShareScreen--------isEnd===" + isEnd);
        if (AccountManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(getConferenceUuid())) {
            // Without a share URL the default share-screen request is used
            if (TextUtils.isEmpty(getShareUrl())) {
                ShareScreenRequest.stickShareScreen("" + UserStatusManager.getInstance().selfVirtualUid, getConferenceUuid(),
                        isEnd, channelId2, new Observer<Resource<TData<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<TData<ContactPersonInfo>> response) {
                        if (response.isSuccess()) {
                            // Login is checked again because the user may have logged out while
                            // the request was in flight.
                            if (!AccountManager.getInstance().isLoggedIn()) {
                                return;
                            }
                            TData<ContactPersonInfo> data = response.data;
                            // A result of 0 shows the server's error message, if it has one.
                            if (data != null && data.getResult() == 0) {
                                String msg = data.getErrorMsg();
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtil.showToast(getContext(LessonOnlineManager.this), msg);
                                }
                            }
                        }
                    }
                });
                return;
            }
            // For example, selfVirtualUid 12, uuid "abc", isEnd 1 and channelId2 "c2" give
            // "<shareUrl>?shareUid=12&uuid=abc&isEnd=1&channelId=c2".
            StringBuilder url = new StringBuilder(getShareUrl());
            url.append("?").append("shareUid=%s")
                    .append("&uuid=%s")
                    .append("&isEnd=%d")
                    .append("&channelId=%s");
            String finalUrl = String.format(url.toString(), "" + UserStatusManager.getInstance().selfVirtualUid, getConferenceUuid(), isEnd, channelId2);
            LiveData<TData<String>> liveData = HttpRequest.get(finalUrl);
            liveData.observeForever(new Observer<TData<String>>() {
                @Override
                public void onChanged(@Nullable TData<String> response) {
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        return;
                    }
                    if (response != null && response.getResult() == 0) {
                        String msg = response.getErrorMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToast(getContext(LessonOnlineManager.this), msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Callbacks fan out to every registered listener in list order.
     */
    public interface LessonOnlineListener {

        void onClassEnd();

        void onAudioRouteSpeaker();

        void onAudioRouteHeadset();

        void onMeetingEnded();

        void onCallStarted();

        void onRecordingChanged();

        void onCallConnected();

        void onGroupChanged();

        void onMemberAudioChanged(int uid, boolean muted);

        void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

        void onCameraStateChanged();

        void onCameraChanged();

        void onAudioMuted();

        void onAudioUnmuted();

        void onTitleChanged(String activityName);

        void onHandLowered();

        void onErrorCode(int code);

        void onErrorMessage(String ms);

        void onLiveMemberChanged(String uid);

        void onHelpCleared();

        void onHandRaiseRejected();

        void onMemberCountUpdated(int num);
    }
}
