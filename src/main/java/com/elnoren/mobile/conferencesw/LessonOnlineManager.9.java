package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.WindowManager;

import com.elnoren.core.widget.CustomerCountDownDialog;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.FloatOnlineCourseView;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.MeetExtend;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.rkcloud.conferenceengine.constants.RKConfConstants;

import app.base.util.ActivityUtils;
import app.base.util.StringUtils;
import app.main.common.ResultListener;
import app.main.common.log.Logger;
import app.main.global.AppGlobal;
import app.main.live.callback.CompletionCallback;
import app.main.mobile.audio.HeadsetUtil;
import app.lesson.member.AgoraManager;
import app.main.mobile.conference.FallbackRtcManager;
import app.main.mobile.conference.LessonOnlineConfig;
import app.main.mobile.conference.OnlineUserManager;
import app.main.mobile.conference.event.MeetingSettingChangedEvent;
import app.main.mobile.conference.event.MuteSettingUpdatedEvent;
import app.main.mobile.conference.event.WaterMarkChangedEvent;
import app.main.mobile.meeting.api.MeetingApi;
import app.main.util.activity.ActivityStack;
import app.main.util.network.Resource;
import app.main.util.toast.ToastUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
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
    public static final String TAG = "LessonOnlineManager";
    public static LessonOnlineManager instance;
    public static int MSG_CHECK_TIMEOUT = 2000;
    public static int CHECK_MESSAGE_WHAT = 5000;
    public static int ERROR_CODE_KICKED = 4001;
    public static int retryCount;
    public static PowerManager.WakeLock wakeLock;
    public static final int STATE_ACTIVE = 1;
    public AgoraManager liveController;
    public FallbackRtcManager fallbackRtcManager;
    public String conferenceUuid;
    public FloatOnlineCourseView floatView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public String appId;
    public String channelId;
    public String channelId2;
    public String activityTitle;
    public String classId;
    public String userId;
    public int micState;
    public CustomerDialog closeScreenShareDialog;
    public List<LessonOnlineListener> listeners = new ArrayList<>();
    public List<HelpMessage> helpMessages = new ArrayList<>();
    public int floatX = -1;
    public int floatY = -1;
    public List<RaiseHandsPerson> raiseHandsList = Collections.synchronizedList(new ArrayList<>());
    public MediatorLiveData<List<RaiseHandsPerson>> raiseHandsLiveData = new MediatorLiveData<>();
    public boolean allowVideoSelf = false;
    public boolean getScale = false;
    public boolean audioEnabled = false;
    public Map<String, ContactPersonInfo> contactMap = new HashMap<>();
    public Context context;
    public AudioManager audioManager;

    public interface LessonOnlineListener {
        void onCallStarted();

        void onMeetingEnded();

        void onAudioMuted();

        void onAudioUnmuted();

        void onCameraChanged();

        void onCameraStateChanged();

        void onCallConnected();

        void onCallFailed();

        void onMemberAudioChanged(int uid, boolean mute);

        void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

        void onHandsChanged();

        void onHandLowered();

        void onHandRaiseRejected();

        void onClassEnd();

        void onElapsedTime(String time);

        void onHelpCleared();

        void onErrorCode(int code);

        void onErrorMessage(String message);

        void onTitleChanged(String title);

        void onGroupChanged();

        void onAudioRouteHeadset();

        void onMemberCountUpdated(int num);
    }

    //发送举手/放下手消息
    public void sendHandupMessage(boolean fromSelf, boolean raise, long raiseHandsTime) {
        Logger.getInstance().getLogger().i(TAG, "sendHandupMessage...");
        try {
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
                JSONObject jsonObject = new JSONObject(message).getJSONObject("kickMember");
                if (jsonObject != null) {
                    int kickType = jsonObject.optInt("kickType");
                    String tip = jsonObject.optString("tip");
                    int memberPuid = jsonObject.optInt("memberPuid");
                    int tipType = jsonObject.optInt("tipType");
                    if (memberPuid > OnlineUserManager.UID_OFFSET
                            && OnlineUserManager.getInstance().hasMember(memberPuid)) {
                        stopScreenShare();
                    } else {
                        exitMeeting();
                    }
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
                                    handleKick(kickType, activity);
                                }
                            });
                            dialog.show();
                        } else {
                            handleKick(kickType, activity);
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
                                    handleKick(kickType, activity);
                                }
                            });
                            dialog.show();
                        } else {
                            handleKick(kickType, activity);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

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

        releaseState();

        return ok;
    }

    public void hideFloatView(boolean onlyOnline) {
        if (!onlyOnline) {
            UserStatusData activeData = OnlineUserManager.getInstance().getActiveStatus();
            if (activeData != null && OnlineUserManager.isFloatDisabled(activeData.mUid)) {
                return;
            }
        }
        if (floatView != null) {
            WindowManager.LayoutParams params = layoutParams;
            if (params != null) {
                floatX = params.x;
                floatY = params.y;
            } else {
                floatX = -1;
                floatY = -1;
            }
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
                    Logger.getInstance().getLogger().i(TAG, "------sendHandupOperateMessage-------handPuid==" + handPuid+"----"+errorInfo);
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

    public void sendRtmMessage(String message, ResultCallback ret) {
        if (liveController != null) {
            liveController.sendGroupMessage(message, ret);
        }

        if (fallbackRtcManager != null) {
            fallbackRtcManager.sendMessage(message, new d.e0.a.l.b_2() {
                @Override
                public void a(d.e0.a.j.a_2 b) {
                    ErrorInfo errorInfo = null;
                    if (b != null) {
                        errorInfo = new ErrorInfo(b.a(), b.b());
                    }
                    if (ret != null) {
                        ret.onFailure(errorInfo);
                    }
                }

                @Override
                public void a(d.e0.a.h.b.a_2 a) {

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

    public void sendMessageWithCallback(String message, final CompletionCallback callback) {
        if (liveController != null) {
            liveController.sendOnlineMessage(message, new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    getHandler().post(new Runnable() {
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
                    getHandler().post(new Runnable() {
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
            fallbackRtcManager.sendMessage(message, new d.e0.a.l.b_2() {
                @Override
                public void a(d.e0.a.j.a_2 error) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    });
                }

                @Override
                public void a(d.e0.a.h.b.a_2 a) {

                }

                @Override
                public void onSuccess(Object respInfo) {
                    getHandler().post(new Runnable() {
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

    public void kickPeer(int uid) {
        if (liveController != null) {
            dispatchStringEvent(uid, "kickPeer");
        }
        if (fallbackRtcManager != null) {
            fallbackRtcManager.kickMember("" + uid);
        }
    }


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

    public void showMuteAllDialog(final Activity activity) {
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(activity.getString(R.string.course_online_sure_to_mute_all));

        dialog.setPositiveButton(R.string.course_online_mute_all_voice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onMuteAllConfirmed();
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
        Logger.getInstance().i(TAG, "muteAllVideo = " + allowVideo + " " + closeVideoAll);

        d.p.b.k_2 isAllowVideoSelf = new d.p.b.k_2();
        isAllowVideoSelf.a("type", "setAllowVideoSelf");
        isAllowVideoSelf.a("value", allowVideo ? "1" : "0");

        d.p.b.k_2 isCloseVideoAll = new d.p.b.k_2();
        isCloseVideoAll.a("type", "setCloseVideoAll");
        isCloseVideoAll.a("value", closeVideoAll ? "1" : "0");

        d.p.b.f_2 fastLiveBO = new d.p.b.f_2();
        fastLiveBO.a(isAllowVideoSelf);
        fastLiveBO.a(isCloseVideoAll);

        ((MeetingApi) null).modifyMeetingSettings(AccountManager.getInstance().getAccount().getPuid(),
                getConferenceUuid(), fastLiveBO.toString(), new Observer<Resource<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<TData<String>> responseT) {

                        if (responseT.isSuccess()) {
                            if (responseT.data != null) {
                                if (responseT.data.getResult() == 1) {
                                    LessonOnlineConfig.isCloseVideoAll = closeVideoAll ? 1 : 0;
                                    LessonOnlineConfig.isAllowVideoSelf = allowVideo ? 1 : 0;
                                    // 更新会议设置
                                    EventBus.getDefault().post(new MuteSettingUpdatedEvent());

                                    refreshMuteState();
                                } else {
                                    ((ToastUtils) null).show(((AppGlobal) null).getContext(),
                                            responseT.data.getErrorMsg());
                                }
                            } else {
                                Logger.getInstance().e(TAG, "muteAllVoice data error");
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

    public int queryVideoState(int uid, int mirrorModel) {
        if (liveController != null) {
            return liveController.setLocalRenderMode(uid, mirrorModel);
        }
        return -1;
    }

    // 使用听筒通话时持有距离感应锁，否则释放
    public void updateProximityWakeLock() {
        if (isJoined() && !HeadsetUtil.isHeadsetConnected() && !audioManager.isSpeakerphoneOn()) {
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
        Logger.getInstance().i(TAG, "getMeetingSetting");

        MeetingApi.getMeetingSetting(AccountManager.getInstance().getAccount().getPuid(), getConferenceUuid(), response -> {
            if (response.isSuccess()) {
                Object result = response.data;
                if (result != null) {
                    if (((TData) result).getResult() == 1) {
                        MeetExtend meet = (MeetExtend) ((TData) response.data).getData();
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

                            boolean unMuteChange = isAllowUnmuteSelf != LessonOnlineConfig.isAllowUnmuteSelf;
                            boolean muteChange = isMuteAll != LessonOnlineConfig.isMuteAll;
                            boolean closeChange = isCloseVideoAll != LessonOnlineConfig.isCloseVideoAll;


                            boolean noVaryWaterMark = waterMark == LessonOnlineConfig.waterMark && dynamicWaterMark == LessonOnlineConfig.dynamicWaterMark;
                            noVaryWaterMark = !noVaryWaterMark;

                            LessonOnlineConfig.setConfig(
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

                            if (LessonOnlineConfig.isAllowUnmuteSelf == 1 || LessonOnlineConfig.isMuteAll == 0) {
                                raiseHandsList.clear();
                                audioEnabled = false;
                                getScale = false;
                            }
                            raiseHandsLiveData.postValue(raiseHandsList);

                            if (needTip) {
                                onMeetingSettingChange(muteChange, unMuteChange, closeChange);
                            }
                        }

                    } else {
                        Logger.getInstance().getLogger().i(TAG, "getMeetingSetting getErrorMsg" + ((TData) response.data).getErrorMsg());
                    }
                }
            }
        });
    }

    public void startRtmpStreamWithTranscoding(String url, ResultListener listener) {
        Logger.getInstance().getLogger().i(TAG, "startRtmpStreamWithTranscoding..");
        AgoraManager controller = liveController;
        if (controller != null) {
            controller.startRtmpStreamWithTranscoding(url, listener);
        }
    }

    public void endLinkLive(ContactPersonInfo info, ResultListener listener) {
        Logger.getInstance().getLogger().i(TAG, "endLinkLive...");
        try {
            JSONObject obj = new JSONObject();
            obj.put("name", info.getShowName());
            obj.put("qrcode", getQrCode());
            JSONObject endLinkLive = new JSONObject();
            endLinkLive.put("endLinkLive", obj);
            sendPeerMessage(Integer.valueOf(info.getPuid()).intValue(),
                    NBSJSONObjectInstrumentation.toString(endLinkLive), listener);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().getLogger().e(TAG, " e = " + e.toString());
        }
    }

    private void onMeetingSettingChange(boolean muteAllChanged, boolean muteSelfChanged, boolean closeChanged) {
        Logger.getInstance().i(TAG, "onMeetingSettingChange");
        //用来通知会议设置变化
        EventBus.getDefault().post(new MeetingSettingChangedEvent());

        if (muteAllChanged || muteSelfChanged) {
            for (LessonOnlineListener l : listeners) {
                l.onCallConnected();
                l.onGroupChanged();
            }
        }
        if (OnlineUserManager.isOnStage(String.valueOf(OnlineUserManager.getInstance().currentUid))) {
            if (muteAllChanged && LessonOnlineConfig.isMuteAll == 1
                    && !OnlineUserManager.getInstance().getMyStatus().containStatus(2)) {
                muteAllRemoteAudioFor(true, true);
            }
            if (closeChanged && LessonOnlineConfig.isCloseVideoAll == 1
                    && !OnlineUserManager.getInstance().getMyStatus().containStatus(1)) {
                muteAllRemoteVideoFor(true, true);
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
                    if (OnlineUserManager.getInstance().hasMember(uid)) {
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
        int newMemberPuid = memberPuid;
        if (newMemberPuid > OnlineUserManager.UID_OFFSET) {
            newMemberPuid = newMemberPuid - OnlineUserManager.UID_OFFSET;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("kickType", kickType);
            obj.put("memberPuid", memberPuid);
            obj.put("tipType", tipType);
            obj.put("tip", tip);

            JSONObject kickMember = new JSONObject();
            kickMember.put("kickMember", obj);
            dispatchStringEvent(newMemberPuid, NBSJSONObjectInstrumentation.toString(kickMember));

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
        try {
            JSONObject obj = new JSONObject();
            obj.put("op", op);
            obj.put("memberPuid", memberPuid);
            obj.put("operator", AccountManager.getInstance().getAccount().getPuid());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("setTeacher", obj);

            sendGroupMessage(NBSJSONObjectInstrumentation.toString(jsonObject));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
