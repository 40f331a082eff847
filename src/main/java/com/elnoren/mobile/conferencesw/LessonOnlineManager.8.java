package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerCountDownDialog;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.chat.widget.FloatOnlineCourseView;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.LessonGroupMember;
import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import lib.json.model.JsonList;
import lib.json.model.JsonMap;
import lib.main.base.data.Resource;
import lib.main.base.lifecycle.AppLifecycle;
import lib.main.base.widget.ToastUtils;
import lib.main.common.AppContext;
import lib.main.common.util.DisplayUtils;
import lib.main.contacts.data.dao.ContactsDao;
import lib.main.core.log.Logger;
import lib.main.course.api.meeting.MeetingApi;
import lib.main.course.api.record.RecordApi;
import app.lesson.member.AgoraManager;
import app.lesson.member.CourseOnlineConfig;
import lib.main.course.online.RtcClient;
import app.lesson.member.UserStatusManager;
import lib.main.course.online.event.MuteSettingsChangedEvent;
import lib.main.course.online.event.RoleChangedEvent;
import lib.rtc.sdk.capture.CaptureResult;
import lib.support.util.ParseUtils;
import lib.support.util.ToastCompat;

import io.agora.rtc.IRtcEngineEventHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one online lesson session: channel and token data, group membership,
 * raise-hand and help queues, and the listeners told about changes. Server messages are handled
 * here and UI work is posted to mainHandler.
 */
@NBSInstrumented
public class LessonOnlineManager {

    public static LessonOnlineManager instance;

    public static int MSG_CHECK_TIMEOUT = 2000;

    public static int MSG_HAND_CHECK = 3001;

    public static int MSG_CODE_4001 = 4001;

    public static int sessionSeq;
    public static int audioMode = 1;

    public static boolean debugMode;

    public LessonGroupData lessonGroupData;
    public TokenInfo tokenInfo;
    public MeetRecordData meetRecordData;
    public AgoraManager liveController;
    public RtcClient fallbackRtcManager;
    public String uuid;
    public FloatOnlineCourseView floatView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams windowLayoutParams;
    public String appId;
    public String channelName;
    public String channelId;
    public String userId;
    public String channelToken;
    public String channelId2;
    public String activityTitle;
    public int cameraState;
    public int micState;

    public List<LessonOnlineListener> listeners = new ArrayList<>();
    public List<HelpMessage> helpMessages = new ArrayList<>();

    public boolean audioMuted = false;
    public int activeUid = -1;
    public int floatY = -1;
    public float volume = 1.f;
    public LessonState elapsedTimer = new LessonState();

    /**
     * Each call is synchronized. Iterating still needs a lock on the list itself.
     */
    public List<RaiseHandsPerson> raiseHandsList = Collections.synchronizedList(new ArrayList<RaiseHandsPerson>());
    public MediatorLiveData<List<RaiseHandsPerson>> raiseHandsLiveData = new MediatorLiveData<List<RaiseHandsPerson>>();

    public boolean isSharing = false;

    public boolean allowVideoSelf = false;

    public boolean getScale = false;

    public boolean audioEnabled = false;

    public Map<String, ContactPersonInfo> contactMap = new HashMap<>();

    public Context context;

    public AudioManager audioManager;

    /**
     * Collects help requests keyed by forHelp.groupId: one HelpMessage per group, with every
     * requesting puid in it. An empty message or one without forHelp does nothing. Malformed JSON
     * is printed and dropped.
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
                        // The duplicate check is a substring test on the comma-joined string. New
                        // puids are appended as "a,b,c".
                        if (!helpMessage.getPuid().contains(puid + "")) {
                            String tmpPuid = helpMessage.getPuid();
                            helpMessage.setPuid(tmpPuid + "," + puid);
                        }
                    }

                    // Listeners are told after each accepted forHelp entry, whether a new message
                    // was created or only a puid was added.
                    for (LessonOnlineListener listener : listeners) {
                        listener.onHelpCleared();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public interface LessonOnlineListener {
        void onElapsedTime(String text);

        void onTitleChanged(String title);

        void onMemberCountUpdated(int count);

        void onHelpCleared();

        void onHandRaiseRejected();

        void onMemberAudioChanged(int uid, boolean mute);

        void onCameraChanged();

        void onCameraStateChanged();

        void onHandLowered();

        void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] votes, int type);

        void onErrorMessage(String msg);

        void onErrorCode(int code);

        void onGroupChanged();

        void onCallStarted();

        void onCallConnected();

        void onAudioMuted();

        void onAudioUnmuted();

        void onAudioRouteHeadset();

        void onAudioRouteSpeaker();

        void onClassEnd();

        void onMeetingEnded();

        void onStateReset();
    }

    public void moveMemberGroup(String tmpActId, String classId, long fromGroupId, long toGroupId, String tmpPuid) {
        if (lessonGroupData == null) {
            return;
        }
        // Only act id "1" moves members. With no group data or no matching member nothing changes.
        if (!TextUtils.equals(tmpActId, "1")) {
            return;
        }
        LessonGroupMember lessonGroupMember = findGroupMemberByUid(tmpPuid);
        if (lessonGroupMember == null) {
            return;
        } else {
            LessonGroup fromGroup = findGroupById(fromGroupId);
            LessonGroup toGroup = findGroupById(toGroupId);
            // Member group id, name and target count change together, and only when the target
            // group exists.
            if (toGroup != null) {
                lessonGroupMember.setGroupId(toGroupId);
                lessonGroupMember.setTaskGroupName(toGroup.getGroupName());
                toGroup.setStuNum((toGroup.getStuNum()) + 1);
            }
            // The source group count is lowered only while above 1, so it never drops below 1. It
            // is lowered even when the target group is unknown and the member stays put.
            if (fromGroup != null && fromGroup.getStuNum() > 1) {
                fromGroup.setStuNum(fromGroup.getStuNum() - 1);
            }
        }
    }

    public void showMuteAllVoiceDialog(final Context context) {
        CustomerDialog dialog = new CustomerDialog(context);
        View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.layout_checkbox_textview, null);
        ((TextView) view.findViewById(com.elnoren.mobile.R.id.tvTips)).setText(com.elnoren.mobile.R.string.course_online_mute_voice_lock);
        CheckBox checkBox = (CheckBox) view.findViewById(com.elnoren.mobile.R.id.cb);
        int padding = DisplayUtils.dp2px(context, 30.0F);
        view.setPadding(padding, 0, padding, 0);
        // The checkbox starts from the current lock setting. Confirming always mutes everyone and
        // sends the checkbox as the lock flag.
        checkBox.setChecked(CourseOnlineConfig.isAllowUnmuteSelf == 1);
        dialog.setCustomView(view);
        dialog.setMessage(context.getString(com.elnoren.mobile.R.string.course_online_sure_to_mute_all));
        dialog.setPositiveButton(com.elnoren.mobile.R.string.course_online_mute_all_voice, (dialog1, which) -> {
            muteAllVoice(checkBox.isChecked(), true);
        }).setNegativeButton(com.elnoren.mobile.R.string.cancel, null);
        dialog.show();
    }

    public void showMuteAllVideoDialog(final Context context) {
        Logger.getInstance().i("LessonOnlineManager", "showMuteAllVideoDialog...");
        CustomerDialog dialog = new CustomerDialog(context);
        View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.layout_checkbox_textview, null);
        ((TextView) view.findViewById(com.elnoren.mobile.R.id.tvTips)).setText(com.elnoren.mobile.R.string.course_online_mute_vedio_lock);
        CheckBox checkBox = (CheckBox) view.findViewById(com.elnoren.mobile.R.id.cb);
        int padding = DisplayUtils.dp2px(context, 30.0F);
        view.setPadding(padding, 0, padding, 0);
        // Starts from the current self-video setting. Confirming passes it to updateMuteSettings
        // with the second argument true.
        checkBox.setChecked(CourseOnlineConfig.isAllowVideoSelf == 1);
        dialog.setCustomView(view);
        dialog.setMessage(context.getString(com.elnoren.mobile.R.string.course_online_sure_to_mute_all_video));
        dialog.setPositiveButton(com.elnoren.mobile.R.string.course_online_mute_video, (dialog1, which) -> {
            updateMuteSettings(checkBox.isChecked(), true);
        }).setNegativeButton(com.elnoren.mobile.R.string.cancel, null);
        dialog.show();
    }

    /**
     * Returns null when no RtcClient is active.
     */
    public CaptureResult processIntent(boolean bp, Intent intent) {
        if (fallbackRtcManager != null) {
            return fallbackRtcManager.processIntent(bp, intent);
        }
        return null;
    }

    public void muteMemberAudio(int uid, boolean mute) {
        if (liveController != null) liveController.muteRemoteVideo(uid, mute);
        if (fallbackRtcManager != null) {
            fallbackRtcManager.muteRemoteVideo(uid + "", mute);
        }
    }

    private void handleRoleChange(final JSONObject data) {
        try {
            // getInt and getString throw when a key is missing. The catch below then drops the
            // message and nothing is posted.
            final int op = data.getInt("op"); //1:设置为助教 0:设置为学生
            final String memberPuid = data.getString("memberPuid");
            String operator = data.getString("operator");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Any op other than 1 maps to STUDENT.
                    UserStatusManager.getInstance().updateRole(memberPuid, op == 1 ? MeetRole.ASSISTANT : MeetRole.STUDENT);
                    // The toast is shown only when the current account is the one promoted. The
                    // operator's show name is used, or the raw puid when no contact matches.
                    if (TextUtils.equals(memberPuid, AccountManager.getInstance().getCurrentAccount().getPuid()) && op > 0) {
                        ContactPersonInfo person = ContactsDao.getInstance(context).findByPuid(operator);
                        String name = memberPuid;
                        if (person != null) {
                            name = person.getShowName();
                        }
                        toast(name + context.getString(com.elnoren.mobile.R.string.course_online_has_been_set_assistant));
                    }
                    for (LessonOnlineListener listener : listeners) {
                        listener.onCallConnected();
                    }
                    loadData();
                    EventBus.getDefault().post(new RoleChangedEvent(op == 1 ? MeetRole.ASSISTANT : MeetRole.STUDENT, activityTitle));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void muteAllVoice(final boolean isLockAll, final boolean isMuteAll) {
        Logger.getInstance().i("LessonOnlineManager", "muteAllVoice = " + isLockAll + " " + isMuteAll);
        JsonMap settings = new JsonMap();
        settings.put("type", "setAllowUnmuteSelf");
        settings.put("value", isLockAll ? "1" : "0");

        JsonMap mute = new JsonMap();
        mute.put("type", "setMuteAll");
        mute.put("value", isMuteAll ? "1" : "0");

        JsonList body = new JsonList();
        body.add(settings);
        body.add(mute);

        // Sends both settings in one request: setAllowUnmuteSelf and setMuteAll, each as "1" or
        // "0".
        MeetingApi.updateSettings(AccountManager.getInstance().getCurrentAccount().getPuid(),
                getUuid(),
                body.toString(), new Observer<Resource<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<TData<String>> data) {
                        if (data.isSuccess()) {
                            if (data.data != null) {
                                // Local flags change only after the server returns result 1, so a
                                // failed call leaves CourseOnlineConfig as it was. Loading and
                                // failed resources fall through silently.
                                if (data.data.getResult() == 1) {
                                    //更新状态
                                    if (isMuteAll) {
                                        // When muting everyone, the local user is muted first,
                                        // before the flag and the event go out.
                                        muteSelf();
                                        setCameraId("muteAudioAll");
                                        CourseOnlineConfig.isMuteAll = 1;
                                    } else {
                                        CourseOnlineConfig.isMuteAll = 0;
                                        setCameraId("unmuteAudioAll");
                                    }
                                    CourseOnlineConfig.isAllowUnmuteSelf = isLockAll ? 1 : 0;
                                    EventBus.getDefault().post(new MuteSettingsChangedEvent());
                                    setCameraId(settings.toString());
                                    refreshSettings();
                                } else {
                                    ToastUtils.showToast(AppContext.getContext(), data.data.getErrorMsg());
                                }
                            } else {
                                Logger.getInstance().e("LessonOnlineManager", "muteAllVoice data error");
                            }
                        }
                    }
                });

    }

    public void promptOpenVideo(final Context context) {
        // A plain member cannot open video while the teacher has closed all video and
        // self-enabling is off. Only a toast is shown, no dialog.
        if (CourseOnlineConfig.isAllowVideoSelf == 0 && CourseOnlineConfig.isCloseVideoAll == 1 && UserStatusManager.isPlainMember(AccountManager.getInstance().getCurrentAccount().getPuid())) {
            ToastCompat.show(AppContext.getContext(), AppContext.getString(com.elnoren.mobile.R.string.course_online_teacher_lock_all_video));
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
        // Uploads only when a record session exists and no token is set. The response is ignored.
        if (meetRecordData != null && meetRecordData.mRecordData != null && tokenInfo == null) {
            RecordApi.getInstance().uploadRecord(AccountManager.getInstance().getCurrentAccount().getPuid(),
                    getUuid(),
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

    private void updateMemberMic(final int Uid, int mModel) {
        MeetingApi.setMemberMicMode(getUuid(),
                Uid + "",
                getClassId(),
                mModel,
                new Observer<Resource<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<TData<String>> result) {
                        // Loading states are skipped. Only a success with result 1 goes on to
                        // kickPeer.
                        if (result.isLoading()) {
                            return;
                        }
                        if (result.isSuccess()) {
                            if (result.data != null && result.data.getResult() == 1) {
                                kickPeer(Uid);
                            }
                        } else {
                            result.getError();
                        }
                    }
                });
    }

    public void muteAudioPeer(final int uid) {
        UserStatusData data = UserStatusManager.getInstance().findStatusByUid(uid);
        // Flag 2 is added only if absent, so repeated mute events do not stack it.
        if (data != null && !data.containStatus(2)) {
            data.appendStatus(2);
        }
        // The event is sent even when no status entry exists for the uid.
        dispatchStringEvent(uid, "muteAudioPeer");
    }

    /**
     * Returns the controller's result, or -1 when no AgoraManager is active.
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
        // The list is cleared and published on every result, before the getScale check. A result
        // that arrives when no request is pending still empties the raise-hand queue.
        if (raiseHandsList != null) raiseHandsList.clear();
        if (raiseHandsLiveData != null) raiseHandsLiveData.postValue(raiseHandsList);
        if (!getScale) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    // getScale is cleared for any non-null payload, so a result other than 1 or 2
                    // ends the pending request without notifying listeners.
                    getScale = false;
                    int result = data.optInt("result");
                    // 1 means accepted: audio is enabled and the client switches to audio only. 2
                    // means rejected: the hand is lowered with a toast.
                    if (result == 1) {
                        audioEnabled = true;
                        for (LessonOnlineListener listener : listeners) {
                            listener.onHandLowered();
                            listener.onCallConnected();
                        }
                        onlyAudio();
                    } else if (result == 2) {
                        ToastUtils.showToast(context, "教师拒绝了你的举手发言请求");
                        for (LessonOnlineListener listener : listeners) {
                            listener.onHandLowered();
                        }
                    }
                }
            }
        });
    }

    private void reportEndStatus(int endStatus, int exitChat) {
        Map<String, String> map = new HashMap<>();
        map.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        map.put("uuid", getUuid());
        map.put("endStatus", endStatus + "");
        map.put("classId", getClassId());
        // A negative exitChat leaves exitClassChat out of the report, so callers pass -1 to omit
        // it.
        if (exitChat >= 0) {
            map.put("exitClassChat", exitChat + "");
        }
        MeetingApi.reportEndStatus(map, null);
    }

    public void startLesson(Activity activity, int audioMode) {
        debugMode = false;
        if (audioMode == LessonOnlineManager.audioMode) {
            // The parameter shadows the static field of the same name. Passing a value equal to
            // LessonOnlineManager.audioMode (1 unless reassigned) selects RtcClient; any other
            // value uses AgoraManager.
            fallbackRtcManager = new RtcClient(this.context);
            fallbackRtcManager.setEventListener(rtcEventListener);
            fallbackRtcManager.joinChannel(channelId2, getClazzMemberRole(), channelToken, mainHandler);
            fallbackRtcManager.start();
        } else {
            liveController = new AgoraManager(context, mainHandler);
            liveController.setEventListener(rtcEventListener);
            liveController.init(appId, channelId2, getClazzMemberRole(), channelName, channelId, userId, cameraState, micState, getHosterLimit());
            liveController.start(activity);
        }
        // The lifecycle callback is added on every call.
        AppLifecycle.getInstance().addCallback(activityLifecycleCallbacks);
    }

    public void clearContacts() {
        if (contactMap == null) return;
        contactMap.clear();
    }

    public void showGroupChangeDialog(String groupName, int method) {
        Activity activity = AppLifecycle.getInstance().getCurrentActivity();
        if (activity != null) {
            CustomerCountDownDialog dialog = new CustomerCountDownDialog(activity);
            // Method 1 selects the move text. Any other value selects the removal text.
            if (method == 1) {
                dialog.setMessage(String.format(activity.getString(com.elnoren.mobile.R.string.course_online_move_group_tip), groupName));
            } else {
                dialog.setMessage(String.format(activity.getString(com.elnoren.mobile.R.string.course_online_remove_group_tip), groupName));
            }
            dialog.setCountDownButton(com.elnoren.mobile.R.string.course_online_join_immediate, (dialog1, which) -> {

            }, 3, 1);
            // The meeting is left when the dialog closes by any path. Without a foreground
            // activity it is left at once.
            dialog.setOnDismissListener((dialog12) -> {
                leaveMeeting2();
            });
            dialog.show();
        } else {
            leaveMeeting2();
        }
    }


    private void updateUserDevStatus(String msgContent, String memberPuid) {
        try {
            Logger.getInstance().getRecorder().i("LessonOnlineManager", "updateStatus = " + memberPuid + " ;msg = " + msgContent);
            JSONObject msg = new JSONObject(msgContent);
            JSONObject devStatus = msg.optJSONObject("userDevStatus");
            if (devStatus == null) return;
            int videoStatus = devStatus.optInt("videoStatus");
            int audioStatus = devStatus.optInt("audioStatus");
            JSONObject userCallStatus = devStatus.optJSONObject("userCallStatus");
            int callSender = 0;
            if (userCallStatus != null) {
                callSender = userCallStatus.optInt("op", 0);
            }
            // Non-numeric or negative puids end here, before any status change and before the
            // delayed refresh.
            int uid = ParseUtils.parseInt(memberPuid, -1);
            if (uid < 0) {
                return;
            }
            UserStatusData data = UserStatusManager.getInstance().getStatusByUid(uid);
            if (data != null) {
                // Status flags as this method uses them: 2 is set while the microphone is off, 1
                // while the camera is off, and 8 while userCallStatus.op is 1. Each flag is set or
                // cleared from the message, so replaying the same message leaves the same state.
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
            // Runs whenever userDevStatus is present and the puid parses, even if no status entry
            // exists for the uid. A missing userDevStatus returns earlier with no refresh.
            UserStatusManager.getInstance().refreshDelayed(1000L);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.getInstance().getRecorder().e("LessonOnlineManager", "updateStatus e = " + e.toString());
        }
    }

    public void changeChannel(long groupId) {
        if (groupId < 0) {
            // A negative id means the current group. Without a current group there is nothing to
            // switch to.
            groupId = getCurrentGroupId();
            if (groupId < 0) {
                return;
            }
        }
        TokenInfo findTokenInfo = findTokenInfoByGroupId(groupId);
        if (findTokenInfo == null) return;
        // Rejoining is skipped when the target token equals the one in use, and always in debug
        // mode. Only the AgoraManager path can rejoin.
        if (findTokenInfo.equals(tokenInfo)) return;
        if (debugMode) {
            return;
        }
        if (liveController != null) {
            liveController.rejoinWithToken(findTokenInfo);
        }
    }

    private void handleGroupAction(JSONObject data) {
        // Members with role 3 ignore group actions entirely.
        if (getClazzMemberRole() == 3) {
            return;
        }
        int action = data.optInt("action");
        if (action == 1) {
            long activityId = data.optLong("activityId");
            String activityTitle = data.optString("activityTitle");
            // grouptype is read as a string. A missing or non-numeric value becomes -1 and the
            // message is dropped. Types above 2 are also ignored.
            int groupType = ParseUtils.parseInt(data.optString("grouptype"), -1);
            if (groupType < 0) {
                return;
            }
            // Types 0 and 1 start the activity and then switch channel. Type 2 only starts it and
            // notifies listeners.
            if (groupType == 0 || groupType == 1) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startGroupActivity(getUuid(), getClassId(), activityId, getCourseId(), groupType, activityTitle);
                        switchChannel(0, -1L, 1);
                    }
                });
            } else if (groupType == 2) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startGroupActivity(getUuid(), getClassId(), activityId, getCourseId(), groupType, activityTitle);
                        for (LessonOnlineListener listener : listeners) {
                            listener.onGroupChanged();
                        }
                    }
                });

            }
        } else if (action == 0) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    endGroupActivity();
                }
            });
        }
    }


    public TokenInfo findTokenByChannel(String channel) {
        if (lessonGroupData != null) {
            ArrayList<TokenInfo> tokenInfoList = lessonGroupData.getTokenInfos();
            // Returns the first token whose channel id matches, or null when group data, tokens or
            // a match are missing.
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
}
