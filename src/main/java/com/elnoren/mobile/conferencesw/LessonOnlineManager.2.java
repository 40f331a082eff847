package com.elnoren.mobile.conferencesw;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;
import com.elnoren.mobile.chat.widget.FloatOnlineCourseView;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.lesson.common.log.LogHelper;
import app.lesson.meet.chat.event.ChatIdChangedEvent;
import app.lesson.member.UserStatusManager;
import app.lesson.meet.member.rtc.AgoraEventListener;
import app.lesson.meet.member.event.MuteAllChangedEvent;
import app.lesson.member.AgoraManager;
import app.lesson.member.CourseOnlineConfig;
import app.base.util.ParseUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmMessage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class LessonOnlineManager {

    public static LessonOnlineManager instance;
    public static int MSG_CHECK_TIMEOUT = 2000;
    public static int MSG_HEARTBEAT = 3000;
    public static int MSG_HAND_CHECK = 3001;
    public static final int STATE_ACTIVE = 1;

    public LessonGroupData lessonGroupData;
    public TokenInfo tokenInfo;
    public MeetingBean meetingBean;
    public String appId;
    public String channelId;
    public String channelName;
    public String classId;
    public String activityTitle;
    public String userId;
    public Context context;
    public FloatOnlineCourseView floatView;
    public List<LessonOnlineListener> listeners = new ArrayList<>();
    public List<HelpMessage> helpMessages = new ArrayList<>();
    public AgoraManager liveController;
    public boolean audioMuted = false;
    public boolean cameraEnabled;
    public int activeUid = -1;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public int floatY = -1;
    public float volume = 1.0f;
    public List<RaiseHandsPerson> raiseHandsList = Collections.synchronizedList(new ArrayList<>());
    public boolean audioLocked = false;
    public MutableLiveData<LessonGroupData> lessonGroupLiveData = new MutableLiveData<>();
    public List<String> userIds = Collections.synchronizedList(new ArrayList<>());
    public boolean waiting = false;
    public Map<String, ContactPersonInfo> contactCache = new HashMap<>();

    public interface LessonOnlineListener {
        void onCallStarted();
        void onCallConnected();
        void onCallDisconnected();
        void onElapsedTime(String time);
        void onAudioRouteHeadset();
        void onAudioRouteSpeaker();
        void onAudioMuted();
        void onAudioUnmuted();
        void onCameraChanged();
        void onCameraStateChanged();
        void onMemberCountUpdated(int members);
        void onHandRaiseRejected();
        void onHandLowered();
        void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);
        void onMemberAudioChanged(int audioQuality, boolean audioOpen);
        void onClassEnd();
        void onTitleChanged(String title);
        void onGroupChanged();
        void onMeetingEnded();
        void onErrorCode(int uid);
        void onErrorMessage(String message);
        void onHelpCleared();
    }

    public enum NetWorkQuality {
        QUALITY_GOOD, QUALITY_POOR, QUALITY_BAD
    }

    // Forwards RTC and RTM engine events to the listeners and the member status list.
    public AgoraEventListener agoraListener = new AgoraEventListener() {
        @Override
        public void onTokenUpdated(TokenInfo info) {
            if (info != null) {
                tokenInfo = info;
                activityTitle = tokenInfo.getChatId();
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
        public void onTranscodeChanged(int state) {
            LessonOnlineManager.dispatchTranscode(LessonOnlineManager.this, state);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            LogHelper.getInstance().getFileLogger().i("LessonOnlineManager", "------onUserJoined--------uid===" + uid + "----elapsed===" + elapsed);
            if (!UserStatusManager.isVirtualUid(uid)) setVideoMode2(uid);
            LessonOnlineManager.dispatchRemoveUser(LessonOnlineManager.this, String.valueOf(uid));
            if (UserStatusManager.getInstance().selfVirtualUid == uid) {
                LessonOnlineManager.handlePresence(LessonOnlineManager.this, uid);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            LogHelper.getInstance().getFileLogger().i("LessonOnlineManager", "onUserOffline====uid" + uid + "----reason===" + reason);
            if (UserStatusManager.isVirtualUid(uid)) {
                LessonOnlineManager.handleInviteStatus(LessonOnlineManager.this, uid);
            } else if (reason != 2) {
                LogHelper.getInstance().getFileLogger().i("LessonOnlineManager", "onUserOffline====uid" + uid + "----reason===" + reason);
            }
            LessonOnlineManager.dispatchScreenName(LessonOnlineManager.this, String.valueOf(uid));
            LessonOnlineManager.onKickMember(LessonOnlineManager.this, uid);
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            LogHelper.getInstance().getFileLogger().i("LessonOnlineManager", "-----onConnectionStateChanged----state:" + state + ";reason====" + reason);
            if (reason == 8) {
                LessonOnlineManager.getHandler(LessonOnlineManager.this).post(new Runnable() {
                    @Override
                    public void run() {
                        LessonOnlineManager.handleReconnect(LessonOnlineManager.this);
                    }
                });
            }
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            LogHelper.getInstance().getFileLogger().i("LessonOnlineManager", "------onRemoteVideoStateChanged--------uid===" + uid + "----state===" + state + "---reason===" + reason);
            boolean isVirtual = UserStatusManager.isVirtualUid(uid);
            if (state == 2 || state == 1) {
                if (isVirtual) {
                    LessonOnlineManager.handleVideoStart(LessonOnlineManager.this, uid);
                } else {
                    LessonOnlineManager.handleAudioLevel(LessonOnlineManager.this, uid);
                }
                if (isVirtual) {
                    if (getLiveControllerOf(LessonOnlineManager.this) != null && UserStatusManager.isCurrentUser(uid)) {
                        getLiveControllerOf(LessonOnlineManager.this).updateVideo(uid, true);
                    }
                    UserStatusManager.getInstance().appendStatus(UserStatusManager.toRealUid(uid), 4);
                } else {
                    UserStatusManager.getInstance().removeStatus(uid, 1);
                    if (reason == 4 || reason == 2) {
                        for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                            l.onErrorCode(uid);
                        }
                    }
                }
            } else if (state == 0 && reason != 3) {
                if (isVirtual) {
                    UserStatusManager.getInstance().clearActiveUser(uid);
                    UserStatusManager.getInstance().removeStatus(UserStatusManager.toRealUid(uid), 4);
                    LessonOnlineManager.getHandler(LessonOnlineManager.this).post(new Runnable() {
                        @Override
                        public void run() {
                            if (LessonOnlineManager.getStatusTracker(LessonOnlineManager.this) != null) {
                                LessonOnlineManager.getStatusTracker(LessonOnlineManager.this).setVideoShown(UserStatusManager.toRealUid(uid) + "", false, null);
                            }
                            LessonOnlineManager.handleMemberUpdate(LessonOnlineManager.this, uid + "", "0");
                            if (uid == UserStatusManager.getInstance().selfVirtualUid) {
                                for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                                    l.onMeetingEnded();
                                }
                                if (isHostSelf(LessonOnlineManager.this)) closeLiveRoom();
                            }
                        }
                    });
                } else {
                    UserStatusData user = UserStatusManager.getInstance().getStatusByUid(uid);
                    if (LessonOnlineManager.getStatusTracker(LessonOnlineManager.this) != null && user != null)
                        LessonOnlineManager.getStatusTracker(LessonOnlineManager.this).setUserVideoShown(user, false, null);
                    UserStatusManager.getInstance().appendStatus(uid, 1);
                }
            }
        }

        @Override
        public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
            LogHelper.getInstance().getFileLogger().i("LessonOnlineManager", "------onRemoteVideoStats--------uid===" + stats.uid + "----width=" + stats.width + "---height=" + stats.height + "---receivedBitrate=" + stats.receivedBitrate
                    + "---decoderOutputFrameRate=" + stats.decoderOutputFrameRate + "---rendererOutputFrameRate=" + stats.rendererOutputFrameRate + "---frozenRate=" + stats.frozenRate + "---packetLossRate=" + stats.packetLossRate
                    + "---rxStreamType=" + stats.rxStreamType + "---totalFrozenTime=" + stats.totalFrozenTime);
            if (UserStatusManager.isVirtualUid(stats.uid)) {
                LessonOnlineManager.handleRemoteStats(LessonOnlineManager.this, stats);
            } else {
                if (stats.width > 0 && stats.height > 0) {
                    UserStatusData statusData = UserStatusManager.getInstance().getStatusByUid(stats.uid);
                    if (statusData != null && (statusData.mView == null || statusData.containStatus(1)) && System.currentTimeMillis() - statusData.getVideoStopTime() > 1000) {
                        LessonOnlineManager.handleAudioLevel(LessonOnlineManager.this, stats.uid);
                    }
                }
            }
        }

        @Override
        public void onVideoSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState) {
            LogHelper.getInstance().getFileLogger().i("LessonOnlineManager", "------onVideoSubscribeStateChanged-------channel==" + channel + "---uid==" + uid + "----oldState===" + oldState + "----newState===" + newState + "----elapseSinceLastState===" + elapseSinceLastState);
            if (newState == 3) {
                for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                    l.onErrorCode(uid);
                }
            } else if (newState == 2) {
                setPeerMuted(uid, false);
            }
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int oldState, int newState, int elapse) {
            LogHelper.getInstance().getFileLogger().i("LessonOnlineManager", "onRemoteAudioStateChanged:" + uid + ";" + newState);
            if (UserStatusManager.isVirtualUid(uid)) return;
            if (newState == 5) {
                UserStatusManager.getInstance().appendStatus(uid, 2);
            } else if (newState == 6) {
                UserStatusManager.getInstance().removeStatus(uid, 2);
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            if (uid != 0 && uid != UserStatusManager.getInstance().selfUid) {
                if (UserStatusManager.getInstance().hasUser(uid) && !UserStatusManager.isCurrentUser(uid) && (txQuality == 4 || txQuality == 5)) {
                    for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                        l.onMemberAudioChanged(NetWorkQuality.QUALITY_POOR.ordinal(), false);
                    }
                }
            } else if (txQuality != 6 && rxQuality != 6) {
                if (rxQuality != 4 && rxQuality != 5) {
                    for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                        l.onMemberAudioChanged(NetWorkQuality.QUALITY_GOOD.ordinal(), true);
                    }
                } else {
                    for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                        l.onMemberAudioChanged(NetWorkQuality.QUALITY_POOR.ordinal(), true);
                    }
                }
            } else {
                for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                    l.onMemberAudioChanged(NetWorkQuality.QUALITY_BAD.ordinal(), true);
                }
            }
        }

        @Override
        public void onChannelJoined() {
            for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                l.onGroupChanged();
            }
        }

        @Override
        public void onCallConnected() {
            for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                l.onCallConnected();
            }
        }

        @Override
        public void onHandRejected() {
            for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                l.onHandRaiseRejected();
            }
        }

        @Override
        public void onHandLowered() {
            for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                l.onHandLowered();
            }
        }

        @Override
        public void onClassStarted() {
            for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                l.onClassEnd();
            }
            LessonOnlineManager.updateLayoutState(LessonOnlineManager.this, STATE_ACTIVE, 0);
            if (getStatInterval() > 0) {
                LessonOnlineManager.getHandler(LessonOnlineManager.this).sendEmptyMessageDelayed(MSG_HEARTBEAT, getStatInterval() * 1000);
            }
            LessonOnlineManager.getLiveController(LessonOnlineManager.this).start();
            LessonOnlineManager.this.startSession();
        }

        @Override
        public void onRtcFailure() {
            rejoinRtc();
        }

        @Override
        public void onCallEnded() {
            for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                l.onMeetingEnded();
                l.onHandRaiseRejected();
            }
            UserStatusManager.getInstance().setActiveUser(null);
        }

        @Override
        public void onMemberCountUpdated(int members) {
            for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                l.onMemberCountUpdated(members);
            }
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            LogHelper.getInstance().i("LessonOnlineManager", "----onAudioRouteChanged----routing==" + routing);
            if (routing == 0 || routing == 2 || routing == 5) {
                for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                    l.onAudioRouteHeadset();
                }
            } else {
                for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                    l.onAudioRouteSpeaker();
                }
            }
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                l.onAudioVolume(speakers, totalVolume);
            }
            boolean multiChannel = true;
            if (speakers != null && speakers.length > 0) {
                IRtcEngineEventHandler.AudioVolumeInfo info = speakers[0];
                multiChannel = (tokenInfo != null && TextUtils.equals(tokenInfo.getChannelId(), info.channelId))
                        || (tokenInfo == null && TextUtils.equals(LessonOnlineManager.getChannelName(LessonOnlineManager.this), info.channelId));
            }
            UserStatusManager.getInstance().onAudioVolume(speakers, multiChannel);
        }

        @Override
        public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
            if (fromMember != null && !TextUtils.equals(fromMember.getUserId(), UserStatusManager.getInstance().selfUid + "") && message != null && !TextUtils.isEmpty(message.getText())) {
                LogHelper.getInstance().getFileLogger().i("LessonOnlineManager", "onMessageReceived:" + fromMember.getUserId() + ";" + message.getText());
                String text = message.getText();
                if (TextUtils.equals(text, "muteAudioAll") && UserStatusManager.isPlainMember(String.valueOf(UserStatusManager.getInstance().selfUid))) {
                    CourseOnlineConfig.isMuteAll = 1;
                    EventBus.getDefault().post(new MuteAllChangedEvent());
                    LessonOnlineManager.getHandler(LessonOnlineManager.this).post(new Runnable() {
                        @Override
                        public void run() {
                            LessonOnlineManager.handleMuteAll(LessonOnlineManager.this);
                            muteLocalAudio(true, true);
                        }
                    });
                } else if (TextUtils.equals(text, "master_endMeeting")) {
                    LessonOnlineManager.getHandler(LessonOnlineManager.this).post(new Runnable() {
                        @Override
                        public void run() {
                            LessonOnlineManager.handleMasterEnd(LessonOnlineManager.this);
                        }
                    });
                } else if (TextUtils.equals(text, "unmuteAudioAll")) {
                    CourseOnlineConfig.isMuteAll = 0;
                    EventBus.getDefault().post(new MuteAllChangedEvent());
                } else {
                    int uid = ParseUtils.parseInt(fromMember.getUserId(), -1);
                    if (uid < 0) return;
                    try {
                        JSONObject jsonObject = new JSONObject(text);
                        JSONObject setTeacher = jsonObject.optJSONObject("setTeacher");
                        if (setTeacher != null) {
                            LessonOnlineManager.handleLiveMessage(LessonOnlineManager.this, setTeacher);
                            return;
                        }
                        JSONObject mediaStatus = jsonObject.optJSONObject("mediaOperate");
                        if (mediaStatus != null) {
                            LessonOnlineManager.handleRaiseHandsMessage(LessonOnlineManager.this, uid, mediaStatus);
                            return;
                        }
                        JSONObject raiseHands = jsonObject.optJSONObject("raiseOperatorHands");
                        if (raiseHands != null) {
                            LessonOnlineManager.dispatchUserEvent(LessonOnlineManager.this, uid, raiseHands);
                            return;
                        }
                        JSONObject operatorResult = jsonObject.optJSONObject("operateAllRaiseHandResult");
                        if (operatorResult != null) {
                            LessonOnlineManager.dispatchRemoteEvent(LessonOnlineManager.this, uid, operatorResult);
                            return;
                        }
                        JSONObject raiseHandsTips = jsonObject.optJSONObject("raiseHands");
                        if (raiseHandsTips != null) {
                            LessonOnlineManager.dispatchNotice(LessonOnlineManager.this, uid, raiseHandsTips);
                            return;
                        }
                        JSONObject groupInfo = jsonObject.optJSONObject("groupDiscuss");
                        if (groupInfo != null) {
                            LessonOnlineManager.sendJson(LessonOnlineManager.this, groupInfo);
                            return;
                        }
                        JSONObject record = jsonObject.optJSONObject("recordStatus");
                        if (record != null) {
                            LessonOnlineManager.getHandler(LessonOnlineManager.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    LessonOnlineManager.handleRecordStatus(LessonOnlineManager.this, text);
                                }
                            });
                            return;
                        }
                        JSONObject forHelp = jsonObject.optJSONObject("forHelp");
                        if (forHelp != null) {
                            LessonOnlineManager.getHandler(LessonOnlineManager.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    LessonOnlineManager.sendLiveStatus(LessonOnlineManager.this, text, uid);
                                }
                            });
                            return;
                        }
                        JSONObject forHand = jsonObject.optJSONObject("forOperateHelp");
                        if (forHand != null) {
                            LessonOnlineManager.getHandler(LessonOnlineManager.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    LessonOnlineManager.handleVoiceRequest(LessonOnlineManager.this, text);
                                }
                            });
                            return;
                        }
                        String setMeet = jsonObject.optString("setMeet");
                        if (TextUtils.equals(setMeet, "setMeet")) {
                            LessonOnlineManager.getHandler(LessonOnlineManager.this).post(() -> getMeetingSetting(true));
                            return;
                        }
                        JSONObject userCallStatus = jsonObject.optJSONObject("userCallStatus");
                        if (userCallStatus != null) {
                            LessonOnlineManager.sendJsonRequest(LessonOnlineManager.this, userCallStatus);
                            return;
                        }
                        JSONObject userRole = jsonObject.optJSONObject("userRole");
                        if (userRole != null) {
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
        public void onMemberJoined(RtmChannelMember member, String currentGroup) {
            LogHelper.getInstance().getFileLogger().i("LessonOnlineManager", "onMemberJoined====" + member.getUserId() + "----" + member.getChannelId());
            String channelId = member.getChannelId();
            int uid = ParseUtils.parseInt(member.getUserId(), -1);
            if (uid < 0) return;
            if (!TextUtils.isEmpty(channelId) && channelId.endsWith("group")) {
                if (UserStatusManager.isHostRole(UserStatusManager.getRoleByUid(uid)) && TextUtils.equals(member.getChannelId(), currentGroup)) {
                    for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                        l.onCameraStateChanged();
                    }
                }
                return;
            }
            if (UserStatusManager.isHostRole(UserStatusManager.getRoleByUid(uid))) {
                LessonOnlineManager.getHelpMessages(LessonOnlineManager.this).clear();
            }
            if (UserStatusManager.isManager(String.valueOf(uid))) {
                LessonOnlineManager.handleTeacherJoin(LessonOnlineManager.this);
            }
            for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                l.onCallStarted();
            }
            if (!TextUtils.equals(member.getChannelId(), currentGroup)) return;
            if (!UserStatusManager.isVirtualUid(uid)) {
                setVideoMode2(uid);
                if (getClazzMemberRole() == 3) {
                    updateVolume(uid);
                }
                if (getMeetRecordDataOf(LessonOnlineManager.this) != null) {
                    dispatchIntPair(isAudioOnly(LessonOnlineManager.this) ? 1 : 0, uid);
                }
            }
            UserStatusManager.getInstance().addFromRtm(member);
            UserStatusManager.getInstance().postStatuses();
        }

        @Override
        public void onMemberLeft(RtmChannelMember member, String currentGroup) {
            LogHelper.getInstance().getFileLogger().i("LessonOnlineManager", "onMemberLeft====" + member.getUserId() + "----" + member.getChannelId());
            String channelId = member.getChannelId();
            int uid = ParseUtils.parseInt(member.getUserId(), -1);
            if (uid < 0) return;
            if (!TextUtils.isEmpty(channelId) && channelId.endsWith("group")) {
                if (UserStatusManager.isHostRole(UserStatusManager.getRoleByUid(uid)) && TextUtils.equals(member.getChannelId(), currentGroup)) {
                    for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                        l.onCameraStateChanged();
                    }
                }
                return;
            }
            if (UserStatusManager.isHostRole(UserStatusManager.getRoleByUid(uid))) {
                LessonOnlineManager.getHelpMessages(LessonOnlineManager.this).clear();
            }
            for (LessonOnlineListener l : (List<LessonOnlineListener>) LessonOnlineManager.getListeners(LessonOnlineManager.this)) {
                l.onCallStarted();
            }
            if (!TextUtils.equals(member.getChannelId(), currentGroup)) return;
            UserStatusManager.getInstance().removeByUid(uid);
            UserStatusManager.getInstance().postStatuses();
        }

        @Override
        public void onMessageReceived(RtmMessage message, String userId) {
            if (message != null && !TextUtils.equals(userId, UserStatusManager.getInstance().selfUid + "")) {
                LogHelper.getInstance().getFileLogger().i("LessonOnlineManager", "peer_onMessageReceived:" + userId + ";" + message.getText());
                if (message.getText().contains("userDevStatus")) {
                    LessonOnlineManager.handleUserDevStatus(LessonOnlineManager.this, message.getText(), userId);
                }
                if (message.getText().contains("kickMember")) {
                    LessonOnlineManager.getHandler(LessonOnlineManager.this).post(new Runnable() {
                        @Override
                        public void run() {
                            LessonOnlineManager.handleRemoteState(LessonOnlineManager.this, message.getText(), userId);
                        }
                    });
                }
                if (TextUtils.equals(message.getText(), "muteVideoPeer")) {
                    LessonOnlineManager.getHandler(LessonOnlineManager.this).post(() -> muteLocalVideo(true, true));
                    cameraEnabled = false;
                }
                if (TextUtils.equals(message.getText(), "unmuteAudioPeer")) {
                    LessonOnlineManager.getHandler(LessonOnlineManager.this).post(new Runnable() {
                        @Override
                        public void run() {
                            LessonOnlineManager.requestOpenVoice(LessonOnlineManager.this, userId);
                        }
                    });
                }
                if (TextUtils.equals(message.getText(), "unmuteVideoPeer")) {
                    LessonOnlineManager.getHandler(LessonOnlineManager.this).post(new Runnable() {
                        @Override
                        public void run() {
                            LessonOnlineManager.handleNoticeText(LessonOnlineManager.this, userId);
                        }
                    });
                }
                if (message.getText().contains("userRole")) {
                    UserStatusData user = UserStatusManager.getInstance().getStatusByPuid(userId);
                    UserStatusManager.getInstance().addSpectator(userId);
                    if (user != null) {
                        user.setRole(MeetRole.STUDENT);
                    }
                    UserStatusManager.getInstance().postStatuses();
                }
                if (TextUtils.equals(message.getText(), "muteAudioPeer")) {
                    LessonOnlineManager.getHandler(LessonOnlineManager.this).post(() -> {
                        LessonOnlineManager.handleMuteAll(LessonOnlineManager.this);
                        muteLocalAudio(true, true);
                    });
                }
                if (TextUtils.equals(message.getText(), "kickPeer")) {
                    LessonOnlineManager.getHandler(LessonOnlineManager.this).post(new Runnable() {
                        @Override
                        public void run() {
                            LessonOnlineManager.handleKickPeer(LessonOnlineManager.this);
                        }
                    });
                }
                if (message.getText().contains("groupManagerDiscussToPeer") && UserStatusManager.getRoleByPuid(userId) != MeetRole.SPECTATOR) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getText());
                        JSONObject groupManage = jsonObject.optJSONObject("groupManagerDiscussToPeer");
                        if (groupManage != null) {
                            int action = groupManage.optInt("action");
                            String groupId = groupManage.optString("groupId");
                            String activityTitle = groupManage.optString("activityTitle");
                            long activityId = groupManage.optLong("activityId");
                            if (!TextUtils.isEmpty(groupId)) {
                                LessonOnlineManager.getHandler(LessonOnlineManager.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LessonOnlineManager.handleGroupDiscuss(LessonOnlineManager.this, Long.parseLong(groupId), action);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (message.getText().contains("groupToPeer")) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getText());
                        JSONObject groupManage = jsonObject.optJSONObject("groupToPeer");
                        if (groupManage != null) {
                            String action = groupManage.optString("action");
                            String activityId = groupManage.optString("activityId");
                            long groupId = groupManage.optLong("groupId");
                            long targetGroupId = groupManage.optLong("targetGroupId");
                            String puid = groupManage.optLong("puid") + "";
                            LessonOnlineManager.this.moveMemberGroup(action, activityId, groupId, targetGroupId, puid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
}
