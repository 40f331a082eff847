package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.app.PendingIntent;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.elnoren.core.widget.CustomerCountDownDialog;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.FloatOnlineCourseView;
import com.elnoren.mobile.common.service.CommonNotificationService;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import lib.study.clazz.CourseService;
import lib.study.clazz.config.ServiceConfig;
import lib.study.common.logging.AppLogger;
import lib.study.mobile.ApiUrls;
import lib.study.mobile.course.store.ClazzStore;
import lib.study.mobile.lesson.LessonStatusListener;
import app.lesson.member.UserStatusManager;
import lib.study.mobile.lesson.event.LessonExitEvent;
import lib.study.mobile.meet.api.LiveService;
import lib.study.mobile.meet.repository.MeetRecordRepository;
import lib.study.util.activity.ActivityCallbacks;
import lib.study.util.activity.ActivityCallbacksAdapter;
import lib.study.util.activity.AppActivityStack;
import lib.study.util.net.Resource;
import lib.study.util.net.RetrofitClient;
import lib.study.util.net.cache.CacheFiles;
import lib.study.util.net.converter.ResponseParser;
import lib.study.util.task.BackgroundTask;
import lib.study.util.task.TaskExecutor;

import io.agora.rtc.IRtcEngineEventHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import p.l_2;

@NBSInstrumented
public class LessonOnlineManager {
    public static LessonOnlineManager instance;
    /**
     * The message code for the recording poll. Removing messages with this code stops the polling.
     */
    public static int CHECK_MESSAGE_WHAT = 5000;
    public static PowerManager.WakeLock wakeLock;
    public static boolean isICL;
    public static String VIRTUAL_BG_KEY = "ONLINE_COURSE_VIRTURE_BG";
    public LessonGroupData lessonGroupData;
    public TokenInfo tokenInfo;
    public MeetingBean meetingBean;
    public TelephonyManager telephonyManager;
    public MeetRecordData meetRecordData;
    public LessonStatusListener statusListener;
    public boolean pausedInBackground;
    public String liveUrl;
    public String livePushUrl;
    public String liveStreamName;
    public String liveToken;
    public String liveId;
    public String liveRoomId;
    public FloatOnlineCourseView floatView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public String channelId;
    public String channelName;
    public String groupName;
    public String activityId;
    public String activityTitle;
    public String appId;
    public String userId;
    public int cameraState;
    public List<LessonOnlineListener> listeners = new ArrayList<>();
    public List<HelpMessage> helpMessages = new ArrayList<>();
    public boolean audioMuted = false;
    public int floatX = -1;
    public int floatY = -1;
    /**
     * Single calls on this list are synchronized. Iterating it still needs a lock on the list
     * itself.
     */
    public List<RaiseHandsPerson> raiseHandsList = Collections.synchronizedList(new ArrayList<RaiseHandsPerson>());
    public MediatorLiveData<List<RaiseHandsPerson>> raiseHandsLiveData = new MediatorLiveData<>();
    public boolean recording = false;
    // seconds between two recording status checks
    public int groupCountInterval = 60;
    public boolean isSharing = false;
    public MutableLiveData<LessonGroupData> lessonGroupLiveData = new MutableLiveData<>();
    public boolean allowVideoSelf = false;
    public List<String> pendingUids = Collections.synchronizedList(new ArrayList<String>());
    public int retryCount = 0;
    public boolean getScale = false;

    public interface LessonOnlineListener {
        void onCameraChanged();

        void onCallConnected();

        void onGroupChanged();

        void onCallStarted();

        void onCallStat();

        void onCourseFinished();

        void onAudioMuted();

        void onAudioUnmuted();

        void onMemberAudioChanged(int uid, boolean speaking);

        void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

        void onClassEnd();

        void onHelpCleared();

        void onAudioRouteHeadset();

        void onAudioRouteSpeaker();

        void onErrorMessage(String message);

        void onMeetingEnded();

        void onErrorCode(int code);

        void onTitleChanged(String title);

        void onElapsedTime(String time);

        void onHandRaiseRejected();

        void onCameraStateChanged();

        void onMemberCountUpdated(int nums);
    }

    /**
     * Around a phone call, the mic is muted only if it was on before the call. That earlier state
     * is kept so the idle branch can restore it.
     */
    public PhoneStateListener getStatInterval = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            AppLogger.getInstance().logger()
                    .i("LessonOnlineManager",
                    "onCallStateChanged state = " + state + " ; preAudioStatus = "
                    + getPreAudioStatus(LessonOnlineManager.this));
            // Only ringing and off-hook reach the inner branch. Both are treated as being in a
            // call.
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    setCallState(1);
                    UserStatusData statusData = UserStatusManager.getInstance().getSelfStatus();
                    if (statusData != null) {
                        // The mic counts as on when the self status lacks status 2. With no status
                        // at all, it counts as off, so nothing is muted and it will not be turned
                        // back on.
                        setPreAudioStatus(LessonOnlineManager.this, !statusData.containStatus(2));
                    } else {
                        setPreAudioStatus(LessonOnlineManager.this, false);
                    }
                    if (getPreAudioStatus(LessonOnlineManager.this)) {
                        muteLocalAudio(true, false);
                    }
                    setInPhoneCall(LessonOnlineManager.this, true);
                }
            } else {
                LessonOnlineManager manager = LessonOnlineManager.this;
                // Returning to idle restores the state from before the call. The mic is unmuted if
                // it was on and kept muted if it was off.
                manager.muteLocalAudio(!getPreAudioStatus(manager), false);
                setInPhoneCall(LessonOnlineManager.this, false);
                setCallState(0);
            }
        }
    };

    public ActivityCallbacks activityCallbacks = new ActivityCallbacksAdapter() {
        @Override
        public void onAppForeground(Activity activity) {
            LessonOnlineManager manager = LessonOnlineManager.this;
            // The flag is checked before clearing it, so setPausedInBackground(false) only runs
            // after a real pause.
            if (manager.pausedInBackground) {
                manager.pausedInBackground = false;
                manager.setPausedInBackground(false);
            }
            if (activity != null) {
                CommonNotificationService.cancelNotification(activity);
            }
            // This runs on every return to the foreground, even if background mode was never
            // entered.
            exitBackgroundMode();
        }

        @Override
        public void onAppBackground(Activity activity) {
            // The lesson is marked paused only when the self status lacks status 1. With no
            // status, or with status 1 present, the flag is simply cleared.
            UserStatusData statusData = UserStatusManager.getInstance().getSelfStatus();
            if (statusData != null && !statusData.containStatus(1)) {
                LessonOnlineManager manager = LessonOnlineManager.this;
                manager.pausedInBackground = true;
                manager.setPausedInBackground(true);
            } else {
                pausedInBackground = false;
            }
            // The ongoing notification is only shown while a status listener or video controller
            // exists. It needs a non-null activity to post.
            if ((getStatusListener(LessonOnlineManager.this) != null
                    || getVideoController(LessonOnlineManager.this) != null) && activity != null) {
                Intent intent = new Intent(getContext(LessonOnlineManager.this), LesssonOnlineActivitySw.class);
                intent.putExtra("fromPop", true);
                // REORDER_TO_FRONT brings an existing lesson screen forward instead of stacking a
                // new one. FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent
                // with request code 0.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                PendingIntent pendingIntent = PendingIntent.getActivity(getContext(LessonOnlineManager.this), 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                CommonNotificationService.showNotification(activity, activity.getString(R.string.app_name_study),
                        getContext(LessonOnlineManager.this).getString(R.string.course_online_operating), null, pendingIntent);
                enterBackgroundMode();
            }
            // The proximity wake lock is released in the background. Otherwise it could keep
            // turning the screen off while another app is in use.
            if (getWakeLock() != null && getWakeLock().isHeld()) {
                getWakeLock().release();
            }
        }
    };
    public boolean liveStarted = false;
    public boolean liveStreaming = false;
    public Map<String, ContactPersonInfo> contactMap = new HashMap<>();
    public Context context;
    public AudioManager audioManager;

    public LessonOnlineManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The wake lock is static and created only once. Later managers reuse the one made from
        // the first context. A proximity screen-off lock blanks the screen while something is
        // close to the sensor.
        if (wakeLock == null) {
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "app:ketang");
        }
    }

    /**
     * Static accessors that let the anonymous listeners reach private members of a given manager.
     */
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
     * Unlike resetState, these fields are set to null, and both live flags drop to false.
     */
    private void cleanLiveInfo() {
        AppLogger.getInstance().logger().i("LessonOnlineManager", "cleanLiveInfo...");
        liveRoomId = null;
        liveId = null;
        livePushUrl = null;
        liveStarted = false;
        liveStreaming = false;
        liveStreamName = null;
        liveToken = null;
        liveUrl = null;
    }

    private void endLive() {
        // Only a started live is ended. Live fields are not cleared here, and a failed request is
        // only logged.
        if (!liveStarted) {
            return;
        }
        AppLogger.getInstance().logger().i("LessonOnlineManager", "endLive...");
        String puid = AccountManager.getInstance().getAccount().getPuid();
        RetrofitClient.forBaseUrl("https://k.example/").a(LiveService.class).endLive(puid, liveId).a(new p.d_2<TData<String>>() {
            @Override
            public void a(p.b_2<TData<String>> call, l_2<TData<String>> response) {
                if (response.e()) {
                    // A result of 1 counts as success. Anything else logs the server's error
                    // message.
                    if (response.a().getResult() == 1) {
                        AppLogger.getInstance().logger().i("LessonOnlineManager", "endLive.success..");
                    } else {
                        AppLogger.getInstance().logger().e("LessonOnlineManager", "endLive = " + response.a().getErrorMsg());
                    }
                }
            }

            @Override
            public void a(p.b_2<TData<String>> call, Throwable t) {
                AppLogger.getInstance().logger().e("LessonOnlineManager", "endLive onFailure = " + t.toString());
            }
        });
    }

    /**
     * Polls the recording status and schedules the next poll after groupCountInterval * 1000 ms,
     * so 60000 ms by default. The next poll is queued before this result arrives, so a stop in the
     * callback must remove the already-queued message. Without record data, the retry count is
     * reset and polling stops.
     */
    private void requestRecordingStatus() {
        if (meetRecordData == null || meetRecordData.mRecordData == null) {
            retryCount = 0;
            checkRecordingStatHandler.removeMessages(CHECK_MESSAGE_WHAT);
            return;
        }
        MeetRecordRepository.getInstance().queryRecordStatus(AccountManager.getInstance().getAccount().getPuid(), getConferenceUuid(), meetRecordData.idStr, meetRecordData.mRecordData.resourceId, meetRecordData.mRecordData.sid)
                .observeForever(new Observer<Resource<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<TData<String>> recorderStatus) {
                        if (recorderStatus.isLoading()) {
                            return;
                        }
                        if (recorderStatus.isSuccess()) {
                            if (recorderStatus.data != null && recorderStatus.data.getResult() == 1) {
                                setCurrentStatus(LessonOnlineManager.this, 0);
                                setVideoMode(1);
                                // Listeners get onCourseFinished only on the first successful
                                // check. Later successes return here because the recording flag is
                                // already set.
                                if (isRecording(LessonOnlineManager.this)) {
                                    return;
                                }
                                setRecording(LessonOnlineManager.this, true);
                                for (LessonOnlineListener listener : (List<LessonOnlineListener>) getListeners(LessonOnlineManager.this)) {
                                    listener.onCourseFinished();
                                }
                                return;
                            }
                        }
                        LessonOnlineManager manager = LessonOnlineManager.this;
                        // Each failed or unsuccessful check adds one. Checks one to three keep
                        // polling; the fourth resets the count, stops polling and stops recording.
                        // A result of 1 resets the count to zero.
                        setCurrentStatus(manager, getCurrentStatus(manager) + 1);
                        // give up after more than three failed checks
                        if (getCurrentStatus(LessonOnlineManager.this) > 3) {
                            setCurrentStatus(LessonOnlineManager.this, 0);
                            getCheckRecordingStatHandler(LessonOnlineManager.this).removeMessages(CHECK_MESSAGE_WHAT);
                            stopRecording();
                        }
                    }
                });
        checkRecordingStatHandler.sendEmptyMessageDelayed(CHECK_MESSAGE_WHAT, groupCountInterval * 1000);
    }

    public static boolean isLiveActive() {
        LessonOnlineManager current = instance;
        // Returns false when no manager exists.
        return current != null && current.isMeetingActive();
    }

    private void stopMeetingSession() {
        UserStatusManager.getInstance().appendStatusToNonHosts();
    }

    private void onTeacherJoin() {
        AppLogger.getInstance().logger().i("LessonOnlineManager", "onTeacherJoin...");
        // Nothing is re-sent unless getScale is set.
        if (!getScale) {
            return;
        }
        AccountManager accountManager = AccountManager.getInstance();
        String selfUid = accountManager.getAccount().getPuid();
        // Only the first entry matching the user's own uid is re-sent, keeping its original raise
        // time.
        for (RaiseHandsPerson raiseHandsPerson : raiseHandsList) {
            if (raiseHandsPerson != null && TextUtils.equals(selfUid, raiseHandsPerson.getHandPuid())) {
                sendHandupMessage(false, getScale, raiseHandsPerson.getRaiseHandsTime());
                return;
            }
        }
    }

    private void unregisterPhoneListener() {
        // LISTEN_NONE stops every phone state callback for this listener.
        if (getStatInterval != null && telephonyManager != null) {
            telephonyManager.listen(getStatInterval, PhoneStateListener.LISTEN_NONE);
        }
    }

    private void clearContacts() {
        // Does nothing without a cache directory. Deletion runs off the calling thread, and
        // failures are only printed.
        if (TextUtils.isEmpty(getCacheDir())) {
            return;
        }
        TaskExecutor.getInstance().newTask(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    CacheFiles.delete(LessonOnlineManager.this.getCacheDir());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).execute();
    }

    /**
     * Strings are reset to empty, not null, so later reads get "" instead of null. isICL is static
     * and is cleared for every instance. Live fields are left alone and are cleared in
     * cleanLiveInfo.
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
        pendingUids.clear();
        allowVideoSelf = false;
    }

    private void sendSetMeetMessage() {
        d.p.b.k_2 message = new d.p.b.k_2();
        message.a("setMeet", "setMeet");
        sendCommand(message.toString());
    }

    private void sendElapsedTime() {
        LessonStatusListener listener = statusListener;
        if (listener != null) {
            // The elapsed time is passed on as a string, and only when a status listener is set.
            listener.onElapsedTime("" + getElapsedTime());
        }
    }

    private void showCourseFinishedDialog() {
        // The cached contacts are removed before the dialog is shown.
        clearContacts();
        dismissOverlay();
        Activity activity = AppActivityStack.getInstance().getTopActivity();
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
                    // The exit event is posted when the dialog closes by any means. Without a top
                    // activity, it is posted at once, so every path leaves the lesson.
                    EventBus.getDefault().post(new LessonExitEvent());
                }
            });
            customerDialog.show();
        } else {
            EventBus.getDefault().post(new LessonExitEvent());
        }
    }

    /**
     * Follows the same pattern: the exit is posted on dismiss, or at once when no activity is on
     * top.
     */
    private void showRemovedFromClassDialog() {
        dismissOverlay();
        Activity activity = AppActivityStack.getInstance().getTopActivity();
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

    private void showMutedDialog() {
        UserStatusData statusData = UserStatusManager.getInstance().getStatusByUid(UserStatusManager.getInstance().selfUid);
        // Shown only when status 2 is absent, the same test the phone listener uses for an active
        // mic.
        if (statusData != null && !statusData.containStatus(2)) {
            Activity activity = AppActivityStack.getInstance().getTopActivity();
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

    private void showAllowVoiceDialog() {
        Activity activity = AppActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog customerDialog = new CustomerDialog(activity);
            customerDialog.setMessage(context.getString(R.string.course_online_voice_allow_by_teacher));
            customerDialog.setPositiveButton(R.string.course_online_unmute_voice, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Unmutes only on the positive button. Cancel just closes the dialog.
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
        // The overlay is dismissed first. Closing the dialog, or having no activity on top, leaves
        // the lesson.
        dismissOverlay();
        Activity activity = AppActivityStack.getInstance().getTopActivity();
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
        AppLogger.getInstance().i("LessonOnlineManager", "showTeacherMuteVideoDialog..");

        UserStatusData statusData = UserStatusManager.getInstance().getStatusByUid(UserStatusManager.getInstance().selfUid);
        // Shown only when status 1 is absent, the same test used to pause the lesson in the
        // background.
        if (statusData != null && !statusData.containStatus(1)) {
            Activity activity = AppActivityStack.getInstance().getTopActivity();
            if (activity != null) {
                CustomerDialog customerDialog = new CustomerDialog(activity);
                customerDialog.setMessage(activity.getString(R.string.course_online_video_been_muted));
                customerDialog.setPositiveButton(R.string.common_dialog_know, null);
                customerDialog.show();
            }
        }
    }

    private void showStartRecordDialog() {
        Activity activity = AppActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog customerDialog = new CustomerDialog(activity);
            customerDialog.setMessage(activity.getString(R.string.course_online_startrecord_tip));
            customerDialog.setPositiveButton(R.string.course_online_startrecord, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If a recording is already running, a toast is shown and no new record query
                    // is sent.
                    if (isRecording(LessonOnlineManager.this)) {
                        LessonOnlineManager manager = LessonOnlineManager.this;
                        manager.showToast(getContext(manager), "已有其他老师开启的录制");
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
        RetrofitClient.defaultClient().responseParser(new ResponseParser<Clazz>() {
            @Override
            public Clazz parse(ResponseBody responseBody) throws IOException {
                // The body is read as text and parsed here instead of by the default converter.
                return parseClazzOf(responseBody.string());
            }
        }).baseUrl(ServiceConfig.DEFAULT).a(CourseService.class).getClazz(url).observeForever(new Observer<Resource<Clazz>>() {
            @Override
            public void onChanged(@Nullable Resource<Clazz> result) {
                if (result.isSuccess() && result.data != null) {
                    Clazz clazz = result.data;
                    BaseGearBean course = clazz.course;
                    // The class is saved only when it has a course with a non-empty id. Failed or
                    // empty results are ignored.
                    if (course != null && !TextUtils.isEmpty(course.id)) {
                        ClazzStore.getInstance(getContext(LessonOnlineManager.this)).save(clazz);
                    }
                }
            }
        });
    }
}
