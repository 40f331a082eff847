package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.widget.FloatOnlineCourseView;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base.net.HttpUtil;
import app.base.task.TaskCallback;
import app.core.common.log.LogManager;
import app.core.social.callback.ActionCallback;
import app.core.social.data.local.ContactDao;
import app.core.social.data.remote.ContactLoader;
import app.core.study.attach.AttachmentUtils;
import app.core.study.group.helper.GroupHelper;
import app.core.study.group.helper.GroupSettings;
import app.core.study.group.model.ChatGroup;
import app.lesson.member.AgoraManager;
import app.lesson.member.CourseOnlineConfig;
import app.core.study.lesson.FallbackRtcManager;
import app.lesson.member.UserStatusManager;
import app.core.study.lesson.event.ExitLessonEvent;
import app.core.study.record.report.StrikeReporter;
import app.core.study.record.repository.RecordRepository;
import app.core.util.activity.ActivityStack;
import app.core.util.resource.Resource;
import app.core.util.toast.ToastUtil;
import app.rtc.sdk.callback.RtcCallback;
import app.rtc.sdk.exception.RtcException;
import app.rtc.sdk.model.error.RtcError;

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
 * Runs one online lesson over two RTC backends, liveController and fallbackRtcManager. Most calls
 * go to whichever is non-null, and to both when both are set.
 */
@NBSInstrumented
public class LessonOnlineManager {
    public static final String TAG = "LessonOnlineManager";
    public static int MSG_HAND_CHECK = 3001;

    public static final int CODE_OK = 1001;

    /**
     * A plain ArrayList, so a listener must not add or remove listeners from inside a callback
     * while one of the loops below walks this list.
     */
    public List<LessonOnlineListener> listeners = new ArrayList<>();
    public static LessonOnlineManager instance;

    public String avatarUrl;
    public TelephonyManager telephonyManager;     //电话管理器，用于监听是否有电话呼叫

    public Context context;
    public AudioManager audioManager;

    public AgoraManager liveController;
    public FallbackRtcManager fallbackRtcManager;
    public TokenInfo tokenInfo;
    public MeetingBean meetingBean;
    public LessonGroupData lessonGroupData;
    public String appId;
    public String channelName;
    public String channelId;
    public String channelId2;
    public String classId;
    public String userId;
    public int cameraState;
    public int micState;

    public static boolean groupFlag;
    public static final int STATE_ACTIVE = 1;

    public List<HelpMessage> helpMessages = new ArrayList<>();
    public int activeUid = -1;
    public boolean hostInfoUpdated = false;

    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public FloatOnlineCourseView floatView;
    public boolean cameraEnabled;
    public boolean audioEnabled = false;
    public int floatY = -1;
    public float volume = 1f;

    public ElapsedTimeHandler elapsedTimer = new ElapsedTimeHandler();
    /**
     * Synchronized because raise-hand entries are added and removed from more than one callback;
     * raiseHandsLiveData is posted with this same list instance.
     */
    public List<RaiseHandsPerson> raiseHandsList = Collections.synchronizedList(new ArrayList<RaiseHandsPerson>());
    public MediatorLiveData<List<RaiseHandsPerson>> raiseHandsLiveData = new MediatorLiveData<>();

    public String conferenceUuid;
    public MeetRecordData meetRecordData;
    public boolean isSharing = false;
    public boolean allowVideoSelf = false;
    public boolean getScale = false;//是否举手
    public boolean isLiveOpen = false;
    public String activityTitle; // 课程标题

    public Map<String, ContactPersonInfo> contactMap = new HashMap<>();

    public interface LessonOnlineListener {
        void onGroupChanged();

        void onMemberCountUpdated(int num);

        void onMemberAudioChanged(int uid, boolean mute);

        void onAudioMuted();

        void onAudioUnmuted();

        void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

        void onAudioRouteSpeaker();

        void onAudioRouteHeadset();

        void onCallConnected();

        void onClassEnd();

        void onCameraStateChanged();

        void onCallStarted();

        void onElapsedTime(String time);

        void onErrorCode(int code);

        void onErrorMessage(String message);

        void onHandLowered();

        void onHelpCleared();

        void onCameraChanged();

        void onMeetingEnded();

        void onHandRaiseRejected();

        void onRecordStopped();

        void onTitleChanged(String title);

    }


    /**
     * A cached group sets groupFlag at once; otherwise the flag changes later, from the load
     * callback. It is static, so every manager shares the last value written.
     */
    public void loadGroupSetting(String gid) {
        final ChatGroup mGroup = GroupHelper.getCachedGroup(gid);
        if (null != mGroup) {
            groupFlag = GroupSettings.getGroupFlag(mGroup);

        } else {
            GroupHelper.loadGroup(gid, false, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result != null) {

                        // Only an EMGroup result updates the flag; any other result type leaves
                        // the previous value.
                        if (result instanceof EMGroup) {
                            EMGroup group = (EMGroup) result;
                            groupFlag = GroupSettings.getEmGroupFlag(group);
                        }
                    }

                }
            });
        }
    }

    /**
     * Removes only the first entry whose hand puid matches. TextUtils.equals makes a null id match
     * only entries with a null puid.
     */
    public void removeRaiseHand(String handPUid) {
        for (int i = 0; i < raiseHandsList.size(); i++) {
            if (TextUtils.equals(handPUid, raiseHandsList.get(i).getHandPuid())) {
                raiseHandsList.remove(i);
                break;
            }
        }
    }

    public static void accessUpdateUserDevStatus(LessonOnlineManager manager, String puid, String status) {
        manager.updateUserDevStatus(puid, status);
    }


    public void removeListener(LessonOnlineListener listener) {
        listeners.remove(listener);
    }

    /**
     * Both backends get the request when both exist, each with its own success path.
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
                        ToastUtil.show(contextOf(LessonOnlineManager.this), contextOf(LessonOnlineManager.this).getString(R.string.course_online_open_others_video));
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

    public void handleAllRaiseHands(int code) {
        LogManager.getInstance().getLogger().i(TAG, "refuseOrAgreeAllRaiseHand..result = " + code);
        sendAgreeAllHandUp(code);
    }

    public static void accessResetAndObserve(LessonOnlineManager manager, long groupId, int mode) {
        manager.resetAndObserve(groupId, mode);
    }

    public void attachActivity(Activity activity) {
        if (liveController != null) {
            liveController.joinWithToken(tokenInfo);
        }

        if (fallbackRtcManager != null) {
            fallbackRtcManager.attach(activity);
        }
    }

    public void leaveGroupChannel() {
        changeChannel(-1L);
    }


    /**
     * 20 is used only when no meeting bean is set; a bean's own filterVolume is returned as is,
     * including 0.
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


    public void muteLocalAudio(boolean mute, boolean block) {
        LogManager.getInstance().i(TAG, "muteLocalAudioStream.." + mute + " " + block);
        if (liveController != null) {
            liveController.muteLocalAudio(mute, block);
        }

        if (fallbackRtcManager != null) {
            fallbackRtcManager.muteLocalAudio(mute, block);
        }

    }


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
     * Expects {"forOperateHelp": {"action", "groupId", "helpPuid"}}. A missing inner object is
     * ignored, and text that is not JSON is only printed.
     */
    private void handleHelpMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject jsonOperateHelp = new JSONObject(message).optJSONObject("forOperateHelp");
                if (jsonOperateHelp != null) {
                    String type = jsonOperateHelp.optString("action");
                    String groupId = jsonOperateHelp.optString("groupId");
                    String helpPuid = jsonOperateHelp.optString("helpPuid");
                    // The busy toast shows only when action "2" targets this account, but the
                    // rejection callback below fires for every action "2".
                    if (TextUtils.equals(type, "2") && TextUtils.equals(helpPuid, AccountManager.getInstance().getAccount().getPuid())) {
                        createToast(context, context.getString(R.string.course_online_teacher_busy_tip)).show();
                    }
                    // Runs for every action, including unknown ones. A missing groupId arrives as
                    // "" from optString.
                    removeHelpMessage(groupId);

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
                        ToastUtil.show(contextOf(LessonOnlineManager.this), contextOf(LessonOnlineManager.this).getString(R.string.course_online_open_others_voice));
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

    public static void accessObserveGroupAndNotify(LessonOnlineManager manager, int uid, long groupId, int mode) {
        manager.observeGroupAndNotify(uid, groupId, mode);
    }


    /**
     * Posted to the main handler because it touches views and listeners.
     */
    private void removeRemoteUi(final int uid) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogManager.getInstance().getLogger().i(TAG, "------doRemoveRemoteUi--------uid===" + uid);
                // An active virtual uid is handled fully here. Its view is unbound under the real
                // uid, its device status is set to "0" and the active slot is cleared. The return
                // skips the status-cache removal below.
                if (UserStatusManager.isVirtualUid(uid) && UserStatusManager.getInstance().isActiveUid(uid)) {
                    LogManager.getInstance().getLogger().i(TAG, "------doRemoveRemoteUi------------00000");
                    if (fallbackOf(LessonOnlineManager.this) != null) {
                        fallbackOf(LessonOnlineManager.this).bindRemoteView("" + UserStatusManager.toRealUid(uid), false, null);
                    }
                    updateRemoteDevStatus(LessonOnlineManager.this, "" + uid, "0");
                    UserStatusManager.getInstance().clearActiveUser(uid);
                    // When the cleared virtual uid is our own, the meeting is treated as ended for
                    // listeners, and a host also closes the live room.
                    if (uid == UserStatusManager.getInstance().selfVirtualUid) {
                        for (LessonOnlineListener listener : (List<LessonOnlineListener>) listenersOf(LessonOnlineManager.this)) {
                            listener.onMeetingEnded();
                        }
                        if (isHostOf(LessonOnlineManager.this)) {
                            closeLiveRoom();
                        }

                    } else {
                        for (LessonOnlineListener listener : (List<LessonOnlineListener>) listenersOf(LessonOnlineManager.this)) {
                            listener.onCameraChanged();
                        }
                    }
                    return;
                }
                // Uids with no cached status are ignored, so a repeated removal does nothing.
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
     * Returns null when only the fallback backend is present.
     */
    public TextureView getLocalVideoView() {
        TextureView textureView = null;
        if (liveController != null) {
            textureView = liveController.createTextureView(context);
        }
        return textureView;
    }

    public static void accessOnFloatViewAction(LessonOnlineManager manager, int uid, Activity activity) {
        manager.onFloatViewAction(uid, activity);
    }


    public void setPeerMuted(int uid, boolean mute) {
        if (liveController != null) {
            liveController.muteRemoteVideo(uid, mute);
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.muteRemoteVideo(uid, mute);
        }

    }

    /**
     * Does nothing when no one is logged in. An empty strike URL routes the report through
     * StrikeReporter instead of a direct GET.
     */
    private void strikeMeetingTime(int joinnum, int outnum) {
        LogManager.getInstance().getLogger().i(TAG, "------strikeMeetingTime--------join===" + joinnum + "------out====" + outnum);
        if (!AccountManager.getInstance().isLogin()) {
            return;
        }
        String createPuid = meetingBean == null ? "" : meetingBean.puid;
        if (TextUtils.isEmpty(getStrikeUrl())) {
            StrikeReporter.report(channelId2, getStrikeRole(), createPuid, joinnum, outnum);
        } else {
            String strikeUrl = new StringBuilder(getStrikeUrl())
                    .append("?")
                    .append("puid=%s")
                    .append("&meetcode=%s")
                    .append("&meetid=%s")
                    .append("&createid=%s")
                    .append("&join=%d")
                    .append("&out=%d")
                    .toString();
            // Placeholders are filled in order: puid, channelId2, getStrikeRole(), createPuid,
            // then join and out as %d integers. For example, join 1 and out 0 end the query with
            // "&join=1&out=0".
            String url = String.format(strikeUrl,
                    AccountManager.getInstance().getAccount().getPuid(),
                    channelId2,
                    getStrikeRole(),
                    createPuid, joinnum, outnum);
            HttpUtil.get(url);
        }

    }


    public void setHostPuid(String conferenceUuid, String hostPuid, String courseChannel, String courseTitle, String ConferenceId, int commentLimit, int stopLimit, int isAllowVideoSelf) {
        this.activityTitle = courseTitle;
    }

    /**
     * A host sends "master_endMeeting" and leaves only in its onComplete, so the command goes out
     * before the channel is left. Everyone else leaves at once.
     */
    public void endMeeting() {
        LogManager.getInstance().getLogger().i(TAG, "-------endMeeting---------");
        if (UserStatusManager.isHostRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid()))) {
            String command = "master_endMeeting";
            sendMessageWithCallback(command, new ActionCallback() {

                @Override
                public void onComplete() {
                    leaveChannel(true, -1);
                }
            });

        } else {
            leaveChannel(true, -1);
        }
    }

    public void setMeetingBean(MeetingBean meetingBean) {
        this.meetingBean = meetingBean;
    }

    /**
     * Returns the first group with this id, or null when no group data or no match exists.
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

    public void releaseRtc() {
        if (liveController != null) {
            liveController.dumpAudio();
        }

    }

    public void setVolume(float volume) {
        this.volume = volume;
    }


    /**
     * avatarUrl is parsed as a JSON object holding "liveIntroduce". Text that is not JSON is
     * logged and yields null, and so does an empty value.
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

    public void addListener(LessonOnlineListener listener) {
        listeners.add(listener);
    }

    public void setLocalVideoMuted(boolean muted) {
        muteLocalVideo(muted, false);
    }

    /**
     * The blocking dialog appears only when the video is both muted and blocked.
     */
    public void muteLocalVideo(boolean muted, boolean block) {
        LogManager.getInstance().i(TAG, "muteLocalVideo.." + muted + " " + block);
        if (muted && block) {
            showVideoMutedDialog();
        }
        if (liveController != null) {
            liveController.updateLocalVideoMute(muted, block);

            // With live streaming on, the transcoding layout follows the mute state. The RTMP push
            // is restarted only on unmute.
            if (isLiveOpen) {
                liveController.updateTranscodingUser(!muted);
                if (!muted) {
                    liveController.startRtmpStream(conferenceUuid);
                }
            }

        }
        if (fallbackRtcManager != null) {
            UserStatusData statusData = UserStatusManager.getInstance().getSelfStatus();
            // With no self status yet, a centered RelativeLayout tagged with selfUid is built just
            // to hand the fallback backend a view for this call.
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
     * Returns the first token whose group id matches, or null when nothing is loaded or found.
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
     * Needs both meetRecordData and its mRecordData. onRecordUploaded runs only for a successful
     * resource whose result is 1.
     */
    public void stopRecording() {
        if (meetRecordData != null
                && meetRecordData.mRecordData != null) {
            RecordRepository.getInstance().stopRecord(AccountManager.getInstance().getAccount().getPuid(),
                    getUuid(), meetRecordData.idStr,
                    meetRecordData.mRecordData.resourceId,
                    meetRecordData.mRecordData.sid).observeForever(new Observer<Resource<TData<String>>>() {
                @Override
                public void onChanged(@Nullable Resource<TData<String>> tDataResource) {
                    if (tDataResource.isSuccess()) {
                        if (tDataResource.data != null && tDataResource.data.getResult() == 1) {
                            onRecordUploaded();
                        }
                    }
                }
            });
        }
    }

    /**
     * isAllowVideoSelf 0 forces video off without asking. Any other value shows the mute-all
     * dialog instead.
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
     * The host contact is looked up in three tiers: the in-memory map, then the local ContactDao,
     * then a network load. Each hit resets status and cata to 0, sets hostInfoUpdated and hands
     * the puid to listeners.
     */
    public void onLinkLiveHost(String msg) {
        LogManager.getInstance().getLogger().i(TAG, "onLinkLiveHost..." + msg);
        try {
            JSONObject rootObj = new JSONObject(msg);
            JSONObject obj = rootObj.optJSONObject("linkLiveHost");
            // A missing "linkLiveHost" object makes obj null. The resulting exception lands in the
            // catch below and is only logged.
            final String puid = obj.optString("puid");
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
            contact = ContactDao.getInstance(context).findByPuid(puid);
            if (contact != null) {
                contact.setStatus(0);
                contact.setCata(0);
                contactMap.put(puid, contact);
                hostInfoUpdated = true;
                for (LessonOnlineListener listener : listeners) {
                    listener.onErrorMessage(puid);
                }
            } else {
                ContactLoader.getInstance(context).loadContact(puid, new ContactLoader.LoadCallback() {
                    @Override
                    public void onLoadSuccess(ContactPersonInfo contactPersonInfo) {
                        LogManager.getInstance().getLogger().i(TAG, "onLinkLiveHost loadSuccess ");
                        if (contactPersonInfo != null) {
                            contactPersonInfo.setCata(0);
                            contactPersonInfo.setStatus(0);
                            contactMap.put(puid, contactPersonInfo);
                            hostInfoUpdated = true;
                            for (LessonOnlineListener listener : (List<LessonOnlineListener>) listenersOf(LessonOnlineManager.this)) {
                                listener.onErrorMessage(puid);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        // On a failed load the map and listeners are left untouched.
                        LogManager.getInstance().getLogger().i(TAG, "onLinkLiveHost loadFail ");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getInstance().getLogger().e(TAG, " e = " + e.toString());
        }

    }

    /**
     * The instance is released before anything is shown. The error id is appended in brackets, so
     * 17 reads "...[17]".
     */
    private void showInitFailedDialog(int errorId) {
        releaseInstance();
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setMessage(activity.getString(R.string.course_online_init_failed) + "[" + errorId + "]");
            dialog.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            // ExitLessonEvent is posted on dismiss, so it goes out however the dialog is closed.
            // The button itself does nothing.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    EventBus.getDefault().post(new ExitLessonEvent());
                }
            });
            dialog.show();
        } else {
            // With no activity to host the dialog, the exit event is posted at once.
            EventBus.getDefault().post(new ExitLessonEvent());
        }
    }

    /**
     * Compares against the decimal string of the long id, so "7" matches group 7 but "007" or " 7"
     * do not.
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
     * Status 1 is appended only once per user, and only for uids with a cached status. The
     * "muteVideoPeer" event is sent either way.
     */
    public void muteRemoteVideo(int uid) {
        UserStatusData statusData = UserStatusManager.getInstance().getStatusByUid(uid);
        if (statusData != null) {
            if (!statusData.containStatus(1)) {
                UserStatusManager.getInstance().appendStatus(uid, 1);
            }
        }

        dispatchStringEvent(uid, "muteVideoPeer");
    }

    /**
     * context must be set before this call. Only call-state changes are delivered to
     * phoneStateListener.
     */
    public void initPhoneListener() {
        //获取TelephonyManager对象
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //监听电话状态改变事件
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    /**
     * Runs on the main handler. The entry for handPuid is removed and the list re-posted whatever
     * the result, before checking whether the hand is ours.
     */
    private void handleRaiseHandResult(final int type, final JSONObject handsInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handsInfo != null) {
                    String handPuid = handsInfo.optString("handPuid");
                    handsInfo.optString("handName");
                    int result = handsInfo.optInt("result");
                    removeRaiseHand(handPuid);
                    raiseHandsLiveDataOf(LessonOnlineManager.this).postValue(raiseHandsOf(LessonOnlineManager.this));
                    if (TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), handPuid)) {
                        // Result 1 accepts the hand: audio is enabled and the raised-hand flag
                        // cleared. Result 2 only clears the flag and shows a toast. Other results
                        // change nothing beyond the list update.
                        if (result == 1) {
                            audioEnabled = true;
                            getScale = false;
                            for (LessonOnlineListener listener : (List<LessonOnlineListener>) listenersOf(LessonOnlineManager.this)) {
                                listener.onGroupChanged();
                                listener.onCallConnected();
                            }
                            onRaiseHandAccepted(LessonOnlineManager.this);

                        } else if (result == 2) {
                            getScale = false;
                            ToastUtil.show(contextOf(LessonOnlineManager.this), "教师拒绝了你的举手发言请求");
                            for (LessonOnlineListener listener : (List<LessonOnlineListener>) listenersOf(LessonOnlineManager.this)) {
                                listener.onGroupChanged();
                            }
                        }
                    }

                }

            }
        });
    }

    public void setVideoMode(int userId) {
        if (liveController != null) {
            liveController.sendStatusToPeer(userId);
        }

        if (fallbackRtcManager != null) {
            fallbackRtcManager.sendStatusToPeer(userId);
        }
    }


}
