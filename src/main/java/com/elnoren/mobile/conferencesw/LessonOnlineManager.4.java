package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.core.widget.CustomerCountDownDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.FloatOnlineCourseView;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataListNew;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.rkcloud.conferenceengine.constants.RKConfConstants;

import app.base.activity.ActivityStack;
import app.base.resource.Resource;
import app.common.log.LogManager;
import app.helper.view.ScreenUtils;
import app.lesson.meeting.MeetingLauncher;
import app.lesson.meeting.api.MeetingApi;
import app.lesson.member.AgoraManager;
import app.lesson.member.ConferenceEngineManager;
import app.lesson.member.CourseOnlineConfig;
import app.lesson.member.UserStatusManager;
import app.lesson.member.event.LessonGroupClearEvent;
import app.lesson.member.event.MuteAllEvent;
import app.lesson.member.event.UserListUpdateEvent;
import app.lesson.window.FloatWindowParams;
import shared.ui.util.DisplayUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelMemberCount;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class LessonOnlineManager {
    public static final String TAG = "LessonOnlineManager";

    public static final int ERROR_NETWORK = -2008;
    public static final int CODE_OK = 1001;
    public static final int ROLE_ASSISTANT = 2;

    //单例
    public static LessonOnlineManager instance;


    public Context context;
    public List<LessonOnlineListener> listeners = new ArrayList<>();//监听
    public List<HelpMessage> helpMessages = new ArrayList<>();

    public String appId;
    public String userId;
    public String classId;
    public String classId2;

    public String channelId;
    public String channelName;
    public MeetingBean meetingBean;//直播间信息
    public MeetRecordData meetRecordData;//录课信息
    public TokenInfo tokenInfo;//当前所在分组信息
    public LessonGroupData lessonGroupData;//分组缓存
    public boolean isLiveOpen = false;


    public static int MSG_CHECK_TIMEOUT = 2000;
    public static int CHECK_MESSAGE_WHAT = 5000;//录课计时
    public static int MSG_HAND_CHECK = 3001;
    public static int ERROR_CODE_KICKED = 4001;

    public static int retryCount;
    public static int audioMode = 1;
    public static int audioMode2 = 1;
    public static boolean keepScreenOn;
    public static boolean debugMode;
    public static PowerManager.WakeLock wakeLock;//屏幕锁
    public static final int STATE_ACTIVE = 1;

    public AgoraManager liveController;
    public ConferenceEngineManager fallbackRtcManager;

    public AudioManager audioManager;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public FloatOnlineCourseView floatView;//直播时候小窗

    public String isBound;
    public String avatarUrl;
    public String activityTitle;
    public String channelId2;
    public int activeUid = -1;//小窗的x坐标
    public float volume = 1.0F;
    public int floatY = -1;//小窗的y坐标

    public boolean flagW=false;
    public boolean isSharing=false;
    public int groupCountInterval=60;
    public boolean audioLocked = false;
    public TelephonyManager telephonyManager;//电话状态
    public boolean cameraEnabled;
    public int cameraState;
    public int micState;
    public String conferenceUuid;
    public MutableLiveData<LessonGroupData> lessonGroupLiveData = new MutableLiveData<>();
    public boolean allowVideoSelf = false;
    public List<String> pendingUids = Collections.synchronizedList(new ArrayList<>());

    public int counter = 0;//录课计时器
    public boolean started = false;

    public boolean audioEnabled = false;

    public boolean isLiveOpenFlag = false;
    public LessonState elapsedTimer = new LessonState();

    public Map<String, ContactPersonInfo> contactMap = new HashMap<>();
    public boolean recording;//当前是否在录制
    //举手成员数据
    public List<RaiseHandsPerson> raiseHandsList = Collections.synchronizedList(new ArrayList<>());
    public MediatorLiveData<List<RaiseHandsPerson>> raiseHandsLiveData =
            new MediatorLiveData<>();

    /**
     * 更新分组在线人数，每次最多查询32个频道
     */
    private void updateMemberCounts() {
        // Acts as an in-flight guard so only one member-count query runs at a time. It is cleared
        // in both callbacks and in the empty branch, and reset by clearLessonGroup.
        if (allowVideoSelf) return;
        // The ERROR_CODE_KICKED message is the delayed trigger for the next count round here, so a
        // pending one is dropped before a new round starts.
        handler.removeMessages(ERROR_CODE_KICKED);
        allowVideoSelf = true;
        long recordNow = System.currentTimeMillis();
        if (!pendingUids.isEmpty()) {
            List<String> updateList = new ArrayList<>();
            // Takes at most 32 channel ids per query and leaves the rest queued. For example, 70
            // queued ids go out as 32, 32 and 6 over three rounds.
            while (pendingUids.size() > 0) {
                updateList.add(pendingUids.remove(0));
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
                                if (token != null) {
                                    findGroupById(token.getGroupid()).setStuNum(member.getMemberCount());
                                }
                            }
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLessonGroupLive();
                            }
                        });
                        // Pads each round to at least one second from its start. A reply after 300
                        // ms sleeps another 700 ms, so rounds are never sent faster than about one
                        // per second. This blocks whatever thread delivers the callback.
                        if (System.currentTimeMillis() - recordNow < 1000) {
                            SystemClock.sleep(1000 - (System.currentTimeMillis() - recordNow));
                        }
                        allowVideoSelf = false;
                        if (lessonGroupData != null) {
                            // While group data exists, the cycle continues: leftover ids start the
                            // next batch at once; an empty queue schedules a fresh round in 5000
                            // ms.
                            if (pendingUids.isEmpty()) {
                                handler.removeMessages(ERROR_CODE_KICKED);
                                handler.sendEmptyMessageDelayed(ERROR_CODE_KICKED, 5000);
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateMemberCounts();
                                    }
                                });
                            }
                        } else {
                            // Group data was cleared while the query was in flight, so the queue
                            // and the scheduled round are dropped and the cycle stops.
                            pendingUids.clear();
                            handler.removeMessages(ERROR_CODE_KICKED);
                        }
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        LogManager.getInstance().getLogger().i(TAG, "---updateLessonGroupCount----onFailure----" + errorInfo.toString());
                        // Failure uses the same one-second padding and rescheduling as success, so
                        // one failed batch does not stop the polling cycle.
                        if (System.currentTimeMillis() - recordNow < 1000) {
                            SystemClock.sleep(1000 - (System.currentTimeMillis() - recordNow));
                        }
                        allowVideoSelf = false;
                        if (lessonGroupData != null) {
                            if (pendingUids.isEmpty()) {
                                handler.removeMessages(ERROR_CODE_KICKED);
                                handler.sendEmptyMessageDelayed(ERROR_CODE_KICKED, 5000);
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateMemberCounts();
                                    }
                                });
                            }
                        } else {
                            pendingUids.clear();
                            handler.removeMessages(ERROR_CODE_KICKED);
                        }
                    }
                });
            }
        } else {
            // Nothing is queued: only the 5000 ms re-poll is scheduled, and only while group data
            // exists.
            allowVideoSelf = false;
            if (lessonGroupData != null) {
                handler.removeMessages(ERROR_CODE_KICKED);
                handler.sendEmptyMessageDelayed(ERROR_CODE_KICKED, 5000);
            }
        }
    }
    /**
     * 收集分组频道id并更新人数
     */
    private void collectChannelIds() {
        if (lessonGroupData != null) {
            List<TokenInfo> tokenInfos = lessonGroupData.getTokenInfos();
            if (tokenInfos == null || tokenInfos.isEmpty()) return;
            for (TokenInfo tokenInfo : tokenInfos) {
                String s = tokenInfo.getChannelId();
                // Skips ids already queued, so repeated calls do not send the same channel twice.
                if (!pendingUids.contains(s)) pendingUids.add(s);
            }
            if (!pendingUids.isEmpty()) {
                updateMemberCounts();
            }
        }
    }

    /**
     * 停止共享屏幕
     */
    public void stopStickShareScreen() {
        LogManager.getInstance().getLogger().i(TAG, "------stopStrickShareScreen--------");
        handler.removeMessages(MSG_HAND_CHECK);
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
        // As with muting, the local state changes first and the server reply is ignored.
        CourseOnlineConfig.isMuteAll = 0;
        setCameraId("unmuteAudioAll");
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

    public int getMeetingId() {
        return meetingBean == null ? 0 : meetingBean.id;
    }

    public LiveData<LessonGroupData> getLessonGroupLiveData() {
        return lessonGroupLiveData;
    }

    public List<ContactPersonInfo> getContactList() {
        // Returns null only when contactMap itself is null; an empty map gives an empty list.
        if (contactMap == null) return null;
        List<ContactPersonInfo> contacts = new ArrayList<>(contactMap.values());
        // Null entries sort last; the rest are ordered by status, highest first. For example,
        // statuses 0, 2, 1 come out as 2, 1, 0. Each call returns a new list.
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

    public int getSharePointerInterval() {
        // The values 5, 60 and 10 are the defaults used by these interval getters when no meeting
        // is loaded.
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
                        if (tDataResource.isSuccessful()) {
                            TDataListNew<String> tDataListNew = tDataResource.data;
                            if (tDataListNew != null && tDataListNew.getResult() == 1) {
                                if (tDataListNew.getData() != null) {
                                    // The allowed-user list is replaced only on result 1 with
                                    // non-null data. In every other case the previous list is
                                    // kept.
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

    public boolean hasHelpMessage() {
        if (tokenInfo != null) {
            // Group ids are compared as strings, since HelpMessage stores its group id as text.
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

    public boolean isBound() {
        return meetingBean != null && meetingBean.bind == 1;
    }

    public boolean isStarted() {
        return started;
    }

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
    public void hideFloat() {
        // This leaves the channel rather than only hiding the small window; hideFloatOnly removes
        // just the view.
        leaveChannel(false, -1);
    }

    /**
     * 清空分组信息
     */
    public void clearLessonGroup() {
        this.lessonGroupData = null;
        if (this.meetingBean != null) {
            this.meetingBean.groupInfo = null;
        }
        // Emptying the queue, releasing the in-flight guard and removing the scheduled message
        // together stop the count cycle. A reply still in flight then sees null group data and
        // clears itself.
        pendingUids.clear();
        allowVideoSelf = false;
        handler.removeMessages(ERROR_CODE_KICKED);
        EventBus.getDefault().post(new LessonGroupClearEvent());
        if (tokenInfo != null) {
            // Runs only when the user is in a group, which asks the live controller to rejoin its
            // channel.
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
                            if (tData.getResult() == 1) {
                                lessonGroupData = tData.getData();
                                // Only a host role starts the member-count polling. Every role
                                // still gets the group data published.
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
        leaveMeetingFromSelf();
        // The local flag and the event are updated before the server call. The server result is
        // not checked, so a failed request leaves the local state as set.
        CourseOnlineConfig.isMuteAll = 1;
        EventBus.getDefault().post(new MuteAllEvent());
        setCameraId("muteAudioAll");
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
        // postValue may be called from any thread. Several posts before the main thread runs
        // deliver only the last value.
        lessonGroupLiveData.postValue(lessonGroupData);
    }

    public void resetState() {
        updateWakeLock();
    }

    /**
     * 切换扬声器
     */
    public boolean switchToSpeaker() {
        if (this.liveController != null) this.liveController.enableSpeakerphone();
        // Defaults to true when there is no fallback manager; only the fallback manager's route
        // result is reported.
        boolean switchResult = true;
        if (this.fallbackRtcManager != null) {
            switchResult = this.fallbackRtcManager.switchAudioRoute(RKConfConstants.AudioSpeakModel.SPEAKER);
        }
        resetState();
        return switchResult;
    }

    public void disableDebugMode() {
        debugMode = false;
        if (liveController != null) liveController.rejoinChannel();
    }

    /**
     * 结束录课
     */
    public void endRecording() {
        meetRecordData = null;
        recording = false;
        setRecordState(0);
        // Requires a non-null context. Listeners are told only after the record state, counter and
        // timer message are reset.
        createToast(context, context.getString(R.string.course_online_endrecord_toast));
        counter = 0;
        handler.removeMessages(CHECK_MESSAGE_WHAT);
        for (LessonOnlineListener listener : listeners) {
            listener.onRecordEnded();
        }
    }

    public void hideFloatOnly() {
        hideFloatView(false);
    }

    /**
     * 把当前分组加入求助列表
     */
    public void addHelpForGroup() {
        if (tokenInfo != null) {
            addHelpMessage(getActivityId() + "", tokenInfo.getGroupid() + "");
        }
    }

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
            // to joinGroup. The button listener does nothing by itself.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    joinGroup();
                }
            });
            dialog.show();
        } else {
            joinGroup();
        }
    }

    /**
     * 显示小窗
     */
    public void showFloatView() {
        // Any attached view is removed first, so the window is re-added with the current layout
        // parameters.
        hideFloatOnly();
        if (floatView != null && floatView.isShown()) return;
        if (floatView == null) {
            floatView = new FloatOnlineCourseView(this.context);
        }
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                UserStatusData activeUser = UserStatusManager.getInstance().getActiveUser();
                // If the current user is the active speaker, the live room is closed before the
                // meeting screen is reopened.
                if (activeUser != null && UserStatusManager.isCurrentUser(activeUser.mUid)) {
                    closeLiveRoom();
                }
                Activity activity = ActivityStack.getInstance().getTopActivity();
                // Falls back to the application context when there is no usable activity to launch
                // from.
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
        // TYPE_APPLICATION_OVERLAY exists only from API 26, so older systems fall back to
        // TYPE_PHONE.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so keys and touches outside the small window still
        // reach the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = (Gravity.TOP | Gravity.LEFT);
        // A default position is computed only when neither coordinate has been set. activeUid
        // holds the x coordinate. With a 1080 px wide screen at density 3, x = 1080 - 237 = 843,
        // and the 222 px wide view ends 15 px before the right edge.
        if (activeUid < 0 && floatY < 0) {
            this.activeUid = ScreenUtils.getScreenWidth(this.context)
                    - ScreenUtils.dp2px(this.context, 79.0F);
            this.floatY = ScreenUtils.getScreenHeight(this.context)
                    - DisplayUtils.dp2px(this.context, 164.0F);
        }
        layoutParams.x = activeUid;
        layoutParams.y = floatY;
        layoutParams.width = ScreenUtils.dp2px(this.context, 74.0F);
        layoutParams.height = ScreenUtils.dp2px(this.context, 74.0F);
        windowManager.addView(floatView, layoutParams);
    }

    public interface LessonOnlineListener {
        void onMeetingEnded();

        void onClassEnd();

        void onErrorCode(int errorCode);

        void onErrorMessage(String errorMessage);

        void onAudioMuted();

        void onAudioUnmuted();

        void onCameraChanged();

        void onElapsedTime(String elapsedTime);

        void onMemberAudioChanged(int uid, boolean mute);

        void onGroupChanged();

        void onMemberCountUpdated(int count);


        void onCameraStateChanged();

        void onHelpCleared();

        void onTitleChanged(String title);

        void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

        void onCallStarted();

        void onCallConnected();

        void onRecordEnded();

        void onHandLowered();

        void onHandRaiseRejected();

        void onAudioRouteHeadset();

        void onAudioRouteSpeaker();

    }

}
