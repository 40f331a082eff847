package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.chat.widget.FloatOnlineCourseView;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.LessonGroupMember;
import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.mobile.conferencesw.bean.RecordData;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.base.json.GsonProvider;
import app.base.net.HttpRequester;
import app.lesson.contacts.data.db.ContactsDao;
import app.lesson.core.log.LogManager;
import app.lesson.online.api.meet.MeetApi;
import app.lesson.online.api.record.MeetRecordRepository;
import app.lesson.member.AgoraManager;
import app.lesson.member.CourseOnlineConfig;
import app.lesson.online.member.RtcManager;
import app.lesson.member.UserStatusManager;
import app.lesson.online.member.event.LeaveClassEvent;
import app.lesson.util.activity.ActivityStack;
import app.lesson.util.data.Resource;

import io.agora.rtc.IRtcEngineEventHandler;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one online lesson. This includes the meeting data, the RTC controllers, the
 * raise-hand and help lists, the recording and sharing flags, and the registered listeners. The
 * public static instance field is the shared access point.
 */
@NBSInstrumented
public class LessonOnlineManager {
    public static final int ROLE_STUDENT = 0;
    public static final int ROLE_ASSISTANT = 2;
    public static int MSG_CHECK_TIMEOUT = 2000;
    public static int CHECK_MESSAGE_WHAT = 5000;
    public static int MSG_HAND_CHECK = 3001;

    public static LessonOnlineManager instance;
    public int micState;
    public int cameraState;
    public boolean recording;
    public boolean isLiveOpen = false;
    public CustomerDialog confirmDialog;
    /**
     * 学习组数据
     */
    public LessonGroupData lessonGroupData;
    public AudioManager audioManager;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Raise hands may change from several threads, so the list is synchronized. Iterating it still
     * needs a lock on the list, while helpMessages is a plain list.
     */
    public List<RaiseHandsPerson> raiseHandsList = Collections.synchronizedList(new ArrayList<RaiseHandsPerson>());
    public List<HelpMessage> helpMessages = new ArrayList<>();
    public int activeUid = -1;
    public FloatOnlineCourseView floatView;
    public TokenInfo tokenInfo;
    public int floatY = -1;
    public float volume = 1;
    public LessonState elapsedTimer = new LessonState();
    /**
     * %s is filled with the conference uuid before use.
     */
    public static String resultPageUrl = "https://meet.example/app/meetCompare/resultPage?uuid=%s";
    public static String historyPageUrl = "https://meet.example/app/meetCompare/historyPage?uuid=%s";
    public MediatorLiveData<List<RaiseHandsPerson>> raiseHandsLiveData = new MediatorLiveData<>();

    public boolean isSharing = false;
    public int groupCountInterval = 60;

    public interface LessonOnlineListener {
        void onLessonUpdated();

        void onMemberStateChanged();

        void onMeetingInfoChanged();

        void onGroupChanged();

        void onAudioUnmuted();

        void onRecordingStarted();

        void onScreenShareChanged();

        void onCameraStateChanged();

        void onUserStateChanged(int uid, boolean enabled);

        void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

        void onHandLowered();

        void onHandRaiseRejected();

        void onRecordingStopped();

        void onLeaveClass();

        void onMessage(String message);

        void onClassEnded();

        void onErrorCode(int code);

        void onNotice(String notice);

        void onTitleChanged(String title);

        void onHelpMessageChanged();

        void onRaiseHandsChanged();

        void onMemberCountUpdated(int count);
    }

    public AgoraManager getLiveController() {
        return liveController;
    }


    public MeetingBean meetingBean;
    public AgoraManager liveController;
    public List<LessonOnlineListener> listeners = new ArrayList<>();
    public RtcManager fallbackRtcManager;
    public Context context;
    public String conferenceUuid;
    public MutableLiveData<LessonGroupData> lessonGroupLiveData = new MutableLiveData<>();

    public void checkUserPuid() {
        // Only teachers and assistants are offered the recording prompt.
        if (UserStatusManager.isTeacherOrAssistant(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid()))) {
            showStartRecordDialog();
        }
    }

    private void showAlertDialog(String msg) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            // Any visible dialog is dismissed before a new one replaces it, so at most one confirm
            // dialog is shown. If there is no top activity, nothing is shown and the old dialog
            // stays.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            confirmDialog = new CustomerDialog(activity);
            confirmDialog.setTitle(msg);
            // The OK handler does nothing further; the dialog only informs.
            confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            confirmDialog.show();
        }
    }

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
                    // leaveClassRoom has been called.
                    leaveClassRoom();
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
        // A non-null active user means someone is already sharing. Their puid is shown when no
        // LessonMember is attached.
        UserStatusData activeUser = UserStatusManager.getInstance().getActiveUser();
        if (activeUser != null) {
            String userName = activeUser.getPuid();
            LessonMember member = activeUser.getLessonMember();
            if (member != null) {
                userName = member.getUsername();
            }
            createToast(context, userName + context.getString(R.string.course_online_sharing_conflict)).show();
            return true;
        } else {
            // This check applies only when nobody is sharing: plain members may not share while
            // allowScreenSelf is 0.
            if (CourseOnlineConfig.allowScreenSelf == 0 && UserStatusManager.isPlainMember(String.valueOf(UserStatusManager.getInstance().selfUid))) {
                String userName = context.getString(R.string.course_online_sharing_lock);
                createToast(context, userName).show();
                return true;
            }
        }
        return false;
    }

    public void queryMeetRecord() {
        String username = AccountManager.getInstance().getAccount().getPuid();
        // With no one sharing, the center filter is an empty string and not a uid.
        String centerFilter = UserStatusManager.getInstance().getActiveUser() != null
                ? "" + UserStatusManager.getInstance().getActiveUser().mUid : "";
        MeetRecordRepository.getInstance().getMeetRecord(username, getConferenceUuid(), centerFilter).observeForever(new Observer<Resource<TData<MeetRecordData>>>() {
            @Override
            public void onChanged(@Nullable Resource<TData<MeetRecordData>> dataLiveData) {
                if (dataLiveData.isSuccess()) {
                    TData<MeetRecordData> result = dataLiveData.data;
                    // Recording state changes only when the result code is 1 and recordData is a
                    // non-empty string. Any other response leaves recording false and schedules
                    // nothing.
                    if (result != null && result.getResult() == 1 && result.getData() != null && !TextUtils.isEmpty(result.getData().recordData)) {
                        MeetRecordData recordData = result.getData();
                        Gson gson = GsonProvider.getGson();
                        String json = result.getData().recordData;
                        Type type = new TypeToken<RecordData>() {
                        }.getType();
                        // A non-null Gson always takes the instrumented parsing path. The ternary
                        // only chooses which parser call is made.
                        recordData.mRecordData = (RecordData) (!(gson instanceof Gson) ? gson.fromJson(json, type)
                                : NBSGsonInstrumentation.fromJson(gson, json, type));

                        // startRecording runs before the flag is set and before listeners are
                        // told, so listeners find the recording already started.
                        startRecording(recordData);
                        recording = true;
                        for (LessonOnlineListener listener : (List<LessonOnlineListener>) getListeners(LessonOnlineManager.this)) {
                            listener.onRecordingStarted();
                        }
                        setVideoMode(1);
                        // The interval is in seconds. For example, 60 gives a check delayed by 60
                        // * 1000 = 60000 ms.
                        getSharePointerInterval.sendEmptyMessageDelayed(CHECK_MESSAGE_WHAT, getGroupCountInterval(LessonOnlineManager.this) * 1000);
                    }
                }
            }
        });
    }


    public void startStickShareScreen() {
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "------startStickShareScreen--------");
        getSharePointerInterval.sendEmptyMessage(MSG_HAND_CHECK);
    }

    public void resetRaisedHands() {
        MeetApi.resetRaisedHands(getConferenceUuid(), getClassId(), "" + getActivityId(), new Observer<Resource<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource<TData<String>> dataResource) {
                // The help list and group view are reset only when the server answers with result
                // 1.
                if (dataResource.isSuccess() && dataResource.data.getResult() == 1) {
                    sendElapsedTime(LessonOnlineManager.this);
                    getHelpMessages(LessonOnlineManager.this).clear();
                    refreshAfterGroupChange();
                }
            }
        });
    }

    public void closeLiveRoom() {
        // Teardown order is: clear local recording state, report "0" for our virtual uid, stop the
        // live session, then release the fallback engine. Release prefers the top activity and
        // falls back to the stored context.
        clearRecordingState();
        uploadRecordData("" + UserStatusManager.getInstance().selfVirtualUid, "0");
        if (liveController != null) {
            liveController.stopLiveSession();
        }
        if (fallbackRtcManager != null) {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            if (activity != null) {
                fallbackRtcManager.release((Context) activity);
            } else {
                fallbackRtcManager.release(context);
            }
        }
    }

    /**
     * Returns the first message whose group id matches, or null. TextUtils.equals also matches two
     * null ids.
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
     * Returns the first member with the given uid, or null when there is no group data or no
     * members.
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
     * Produces {"memberInfo":[contact]}. A contact missing from the local store is replaced by one
     * carrying only the puid. The array stays empty if contactToJson gives null, and the method
     * returns null on any exception.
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

    private void removeUserFromLiveTranscoding(int uid) {
        // 去掉转码合流中对此人的渲染
        LogManager.getInstance().getLogger().i("LessonOnlineManager", "removeUserToLiveTranscoding.. isLiveOpen = " + isLiveOpen);
        // Removal does not depend on isLiveOpen, which is only logged. It is skipped when there is
        // no live controller.
        if (liveController != null) {
            liveController.removeUserFromTranscoding(uid);
        }
    }

    /**
     * The work is posted to the handler, so it runs later on that handler's thread and not inside
     * the caller. Only one shared screen is shown at a time, so nothing happens while an active
     * user already exists.
     */
    private void setupRemoteScreenView(final int uid) {
        getSharePointerInterval.post(new Runnable() {
            @Override
            public void run() {
                LogManager.getInstance().getLogger().i("LessonOnlineManager", "------setupRemoteScreenView------------uid===" + uid);
                if (UserStatusManager.getInstance().getActiveUser() != null) {
                    LogManager.getInstance().getLogger().i("LessonOnlineManager", "------setupRemoteScreenView------------1111");
                    return;
                }
                RelativeLayout container = new RelativeLayout(getContext(LessonOnlineManager.this));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                container.setLayoutParams(params);
                if (liveController != null) {
                    TextureView textureView = liveController.createTextureView(getContext(LessonOnlineManager.this));
                    // If no texture view can be created, the method returns before any active user
                    // is set, so a later call for the same uid can still succeed.
                    if (textureView == null) {
                        return;
                    }
                    // 2 为远端共享画面的渲染模式
                    liveController.setupRemoteVideo(textureView, 2, uid);
                    container.addView(textureView);
                }
                if (getFallbackRtcManager(LessonOnlineManager.this) != null) {
                    // The fallback engine is keyed by the real uid, not the virtual uid that the
                    // screen share arrives with.
                    getFallbackRtcManager(LessonOnlineManager.this).bindVideoView("" + UserStatusManager.toRealUid(uid), true, container);
                }
                // The views are bound first, then the member is marked as "1", then it becomes the
                // active user, and only then are the statuses posted. This way observers see a
                // complete active user.
                UserStatusData data = new UserStatusData(uid, container);
                handleMemberUpdate(LessonOnlineManager.this, "" + uid, "1");
                UserStatusManager.getInstance().setActiveUser(data);
                UserStatusManager.getInstance().postStatuses();

                LogManager.getInstance().getLogger().i("LessonOnlineManager", "------setupRemoteScreenView------------");
                // Only our own share, identified by the virtual uid, unmutes audio for listeners
                // and starts the periodic share check.
                if (uid == UserStatusManager.getInstance().selfVirtualUid) {
                    for (LessonOnlineListener listener : (List<LessonOnlineListener>) getListeners(LessonOnlineManager.this)) {
                        listener.onAudioUnmuted();
                    }
                    startStickShareScreen();
                }
            }
        });
    }

    /**
     * Only the first element of "data" is read. Returns null for empty content, a missing or empty
     * array, or no parsed object. A JSONException thrown after the object was created returns the
     * partly filled Clazz.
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
                    // The course's "data" field holds a JSON string that is parsed again as a list
                    // of Course. Only the first course is kept.
                    String json = jsonCourse.optString("data");
                    Type type = new TypeToken<List<Course>>() {
                    }.getType();
                    List<Course> dataList = (List<Course>) (!(gson instanceof Gson) ? gson.fromJson(json, type)
                            : NBSGsonInstrumentation.fromJson(gson, json, type));
                    if (dataList != null && dataList.size() > 0) {
                        clazz.course = dataList.get(0);
                        if (clazz.course != null) {
                            // isteacher from the class entry becomes the course role; optInt
                            // yields 0 when it is absent.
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

    private void removeHelpMessage(String groupId) {
        if (helpMessages != null && !helpMessages.isEmpty()) {
            // Only the first matching entry is removed. Returning right away avoids the index
            // shift that remove(i) causes in the loop.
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
        if (!AccountManager.getInstance().isLogin()) {
            return;
        }
        // For example, meetId 12 and level 3 produce
        // "<voiceUrl>?meetid=12&meetcode=<channelId2>&puid=<puid>&level=3".
        if (TextUtils.isEmpty(getVoiceUrl())) {
            MeetApi.reportVoiceLevel(channelId2, getMeetId(), level);
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(getVoiceUrl());
        builder.append("?");
        builder.append("meetid=%d");
        builder.append("&meetcode=%s");
        builder.append("&puid=%s");
        builder.append("&level=%d");
        String url = String.format(builder.toString(), getMeetId(), channelId2, AccountManager.getInstance().getAccount().getPuid(), level);
        HttpRequester.request(url);
    }

    public static boolean debugMode;
    public static final int STATE_ACTIVE = 1;
    public static String VIRTUAL_BG_TAG = "ONLINE_COURSE_VIRTURE_BG";
    public static String mirrorModeKey = "ONLINE_COURSE_MIRROR_MODE";
    public boolean audioLocked = false;
    public String conferenceId;
    public String channelId;
    public String channelName;
    public String channelId2;
    public String appId;
    public String userId;
    public String userName;
    public boolean allowVideoSelf = false;
    public int counter = 0;
    public boolean getScale = false;

    public List<RaiseHandsPerson> getRaisedHandsList() {
        return raiseHandsList;
    }

    public List<HelpMessage> getHelpMsgList() {
        return helpMessages;
    }

    /**
     * Returns a new page on each call, or null unless forwardCon has a non-empty resUrl.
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

    public int getActivityGroupType() {
        // Returns -1 when either the meeting bean or its group info is missing.
        return meetingBean != null ? (meetingBean.groupInfo != null ? meetingBean.groupInfo.activityGroupType : -1) : -1;
    }

    /**
     * Does nothing when there is no group info to hold the value.
     */
    public void setActivityGroupType(int activityGroupType) {
        if (meetingBean != null && meetingBean.groupInfo != null) {
            meetingBean.groupInfo.activityGroupType = activityGroupType;
        }
    }

    public String getChannelId2() {
        return channelId2;
    }

    /**
     * Without a meeting bean, the limits fall back to 10000 hosts and 500 for both compare limits.
     */
    public int getHosterLimit() {
        return meetingBean != null ? meetingBean.hosterLimit : 10000;
    }

    public int getCompareMemLimit() {
        return meetingBean != null ? meetingBean.compareMemLimit : 500;
    }

    public int getCompareChosenMemLimit() {
        return meetingBean != null ? meetingBean.compareChosenMemLimit : 500;
    }

    /**
     * Class fields fall back to an empty string when the meeting or its class is missing.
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

    public int getClazzMemberRole() {
        // The fallback 0 equals ROLE_STUDENT.
        return meetingBean != null ? (meetingBean.meetClass != null ? meetingBean.meetClass.clazzMemberRole : 0) : 0;
    }

    public String getJobUrl() {
        return meetingBean != null ? meetingBean.jobUrl : "";
    }

    public String getFeedbackUrl() {
        // Unlike jobUrl, this returns null and not an empty string when there is no meeting.
        return meetingBean != null ? meetingBean.feedbackUrl : null;
    }

    // 当前用户所在分组的ID，未分组时为 -1
    public long getCurrentGroupId() {
        if (lessonGroupData != null) {
            ArrayList<LessonGroupMember> groupMembers = lessonGroupData.getGroupMembers();
            if (groupMembers != null && !groupMembers.isEmpty()) {
                for (LessonGroupMember member : groupMembers) {
                    // Matches against the logged-in account's puid; the first match wins.
                    if (TextUtils.equals(member.getUid(), AccountManager.getInstance().getAccount().getPuid())) {
                        return member.getGroupId();
                    }
                }
            }
        }
        return -1L;
    }

}
