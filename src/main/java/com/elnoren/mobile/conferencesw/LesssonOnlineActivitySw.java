/*
 * Reads the lesson's setup from intent extras, feeds it into the shared LessonOnlineManager, and
 * mirrors the manager's callbacks on screen. onCreate first checks whether a lesson is already
 * live. If it is, the screen only rebuilds the title, member list and local video from the
 * manager. If not, start() signs the user in, records manager roles, passes tokens and meeting
 * info, and starts the engine. Almost every listener callback overwrites the single state line, so
 * the newest event wins. Leaving goes through exit(), which is posted and guarded. onDestroy
 * undoes the EventBus and listener registrations.
 */
package com.elnoren.mobile.conferencesw;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.bean.MeetGroupInfo;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

import app.lesson.member.LessonMemberAdapter;
import app.lesson.member.UserStatusManager;
import app.lesson.member.model.RoleEntry;
import app.lesson.online.member.event.LeaveClassEvent;
import io.agora.rtc.IRtcEngineEventHandler;
import lib.study.mobile.lesson.event.LessonExitEvent;

/**
 * The online lesson's screen. Started with a meeting in its extras, it signs the user in, hands the
 * meeting to {@link LessonOnlineManager} and starts the lesson over the engine the meeting names
 * ({@link MeetingBean#sdkType}: 1 the second engine, otherwise Agora). It shows the lesson's title,
 * elapsed time, member count and state, the local video and the member list with its search box.
 * Opened again while the lesson runs (its notification, the float window), it returns to that lesson
 * without joining again. Back leaves the lesson (a host ends it for everyone); the lesson's exit
 * events close the screen.
 */
public class LesssonOnlineActivitySw extends FragmentActivity implements LessonOnlineManager.LessonOnlineListener {
    /** The meeting (a {@link MeetingBean}). */
    public static final String EXTRA_MEETING = "meetingBean";
    /** The signed-in user: puid and name. */
    public static final String EXTRA_PUID = "puid";
    public static final String EXTRA_NAME = "name";
    /** The RTC app id, the lesson's channel and its RTC, RTM and screen-share tokens. */
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_RTC_TOKEN = "rtcToken";
    public static final String EXTRA_RTM_TOKEN = "rtmToken";
    public static final String EXTRA_SCREEN_TOKEN = "screenToken";
    /** 1 to join with the camera / microphone on. */
    public static final String EXTRA_CAMERA = "cameraState";
    public static final String EXTRA_MIC = "micState";
    /** The lesson's roles, puid to {@link MeetRole#value} (a HashMap&lt;String, Integer&gt;). */
    public static final String EXTRA_ROLES = "roles";

    private LessonOnlineManager manager;
    private LessonMemberAdapter memberAdapter;
    /**
     * Created on the main thread, so the posts made by exit run there too.
     */
    private final Handler handler = new Handler();
    private TextView titleView;
    private TextView timeView;
    private TextView countView;
    private TextView stateView;
    private FrameLayout localVideo;
    private RecyclerView memberList;
    private EditText searchBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_online);
        titleView = findViewById(R.id.tv_lesson_title);
        timeView = findViewById(R.id.tv_lesson_time);
        countView = findViewById(R.id.tv_lesson_members);
        stateView = findViewById(R.id.tv_lesson_state);
        localVideo = findViewById(R.id.fl_local_video);
        memberList = findViewById(R.id.rv_lesson_members);
        searchBox = findViewById(R.id.et_member_search);
        memberList.setLayoutManager(new LinearLayoutManager(this));
        // Unregistered in onDestroy; the two Subscribe methods run on the main thread.
        EventBus.getDefault().register(this);

        // Checked before any setup: when a lesson is already live, this screen never calls
        // start(), so it neither signs in nor joins a second time.
        boolean running = LessonOnlineManager.isLiveActive();
        manager = LessonOnlineManager.getInstance(this);
        // The listener is added before start() so that callbacks fired while the lesson starts
        // reach this screen.
        manager.addListener(this);
        if (running) {
            titleView.setText(manager.getTitle());
            state(R.string.lesson_state_returned);
            showMembers();
            showLocalVideo();
        } else if (!start()) {
            state(R.string.lesson_state_no_meeting);
            // Without a meeting extra there is nothing to join, so the screen closes.
            finish();
        }
    }

    /** Signs the user in, hands the meeting to the manager and starts the lesson; false without a meeting. */
    @SuppressWarnings("unchecked")
    private boolean start() {
        MeetingBean meeting = getIntent().getParcelableExtra(EXTRA_MEETING);
        // With no meeting, nothing is set up and onCreate closes the screen.
        if (meeting == null) {
            return false;
        }
        // The account is built only from the puid and name extras and replaces the one in
        // AccountManager; missing extras leave those fields null.
        Account account = new Account();
        account.puid = getIntent().getStringExtra(EXTRA_PUID);
        account.name = getIntent().getStringExtra(EXTRA_NAME);
        AccountManager.getInstance().setAccount(account);
        // Null when the extra is missing, in which case no roles are recorded.
        Map<String, Integer> roles = (Map<String, Integer>) getIntent().getSerializableExtra(EXTRA_ROLES);
        if (roles != null) {
            for (Map.Entry<String, Integer> role : roles.entrySet()) {
                // The stored number is used as an index into MeetRole.values(), so it must lie
                // between 0 and the number of roles minus one.
                MeetRole meetRole = MeetRole.values()[role.getValue()];
                // Only manager roles are recorded. Entries are appended to the shared list, and
                // earlier entries are not cleared here.
                if (UserStatusManager.isManagerRole(meetRole)) {
                    RoleEntry entry = new RoleEntry();
                    entry.setPuid(role.getKey());
                    entry.setRole(meetRole);
                    UserStatusManager.getRoleEntries().add(entry);
                }
            }
        }
        manager.setMeetingBean(meeting);
        // A meeting without meetClass passes "" as the class id. Camera and mic default to 0 when
        // their extras are missing.
        manager.setLiveParams(getIntent().getStringExtra(EXTRA_APP_ID), getIntent().getStringExtra(EXTRA_RTC_TOKEN),
                getIntent().getStringExtra(EXTRA_RTM_TOKEN), getIntent().getStringExtra(EXTRA_SCREEN_TOKEN),
                meeting.meetClass == null ? "" : meeting.meetClass.classId, getIntent().getStringExtra(EXTRA_CHANNEL),
                getIntent().getIntExtra(EXTRA_CAMERA, 0), getIntent().getIntExtra(EXTRA_MIC, 0));
        // channelToken gets the same RTC token already passed to setLiveParams.
        manager.channelToken = getIntent().getStringExtra(EXTRA_RTC_TOKEN);
        MeetGroupInfo group = meeting.groupInfo;
        if (group != null) {
            // Runs after setLiveParams, so manager.getClassId() is read once the live params are
            // in place.
            manager.updateMeetingInfo(meeting.uuid, manager.getClassId(), group.activityId, group.meet_activityId,
                    group.activityGroupType, group.activityTitle);
        }
        // The title is read from the manager after the meeting has been set.
        titleView.setText(manager.getTitle());
        state(R.string.lesson_state_joining);
        manager.registerUser();
        manager.getMeetingSetting(false);
        manager.initPhoneListener();
        // The engine starts last, after registration, the settings request and the phone listener.
        manager.startLesson(this, manager.getSdkType());
        return true;
    }

    /** The member list, once this user is among the members (the adapter closes the screen otherwise). */
    private void showMembers() {
        // Builds the adapter only once, and later calls return early. Until the user's own status
        // exists, the build waits for the next onJoined or onMemberCountUpdated.
        if (memberAdapter != null || UserStatusManager.getInstance().getSelfStatus() == null) {
            return;
        }
        memberAdapter = new LessonMemberAdapter(this);
        memberList.setAdapter(memberAdapter);
        // The watcher is added on the same one-time path, so watchers never stack.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box turns search mode off and passes an empty keyword.
                memberAdapter.setSearchMode(!TextUtils.isEmpty(s));
                memberAdapter.setKeyword(s.toString());
            }
        });
    }

    /** This user's video: the view the engine previews into. */
    private void showLocalVideo() {
        UserStatusData self = UserStatusManager.getInstance().getSelfStatus();
        // Does nothing when there is no preview view or when the view already sits in localVideo,
        // so repeated calls don't re-add it.
        if (self == null || self.mView == null || self.mView.getParent() == localVideo) {
            return;
        }
        // A view can have only one parent, and addView throws otherwise, so the view is taken off
        // its old container first.
        if (self.mView.getParent() != null) {
            ((ViewGroup) self.mView.getParent()).removeView(self.mView);
        }
        // Clears whatever localVideo held before, leaving the user's view as its only child.
        localVideo.removeAllViews();
        localVideo.addView(self.mView);
    }

    private void state(int text) {
        stateView.setText(text);
    }

    /** Leaves the lesson and closes; posted, as the manager's listeners must not change while it calls them. */
    private void exit() {
        handler.post(() -> {
            // Several callbacks may call exit for one ending; isFinishing lets only the first of
            // them leave the lesson.
            if (!isFinishing()) {
                manager.leaveLesson();
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLessonExit(LessonExitEvent event) {
        exit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassLeft(LeaveClassEvent event) {
        // Closes the screen without calling leaveLesson, unlike exit.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back calls endMeeting, not leaveLesson, and finishes at once, bypassing the posted exit
        // path.
        manager.endMeeting();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The manager comes from a static getInstance and can outlive this screen. The listener
        // must be removed here, or the manager would call a destroyed activity.
        EventBus.getDefault().unregister(this);
        manager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onJoined() {
        // Joining is the first point at which the member list and local video can appear, so both
        // are retried here.
        state(R.string.lesson_state_joined);
        showMembers();
        showLocalVideo();
    }

    @Override
    public void onLeft() {
        exit();
    }

    @Override
    public void onMeetingEnded() {
        // Only the state line changes; the screen stays open.
        state(R.string.lesson_state_channel_left);
    }

    @Override
    public void onKickedOut() {
        // Being removed leaves the lesson like any other ending, through exit.
        exit();
    }

    @Override
    public void onRecordStarted() {
        state(R.string.lesson_state_recording);
    }

    @Override
    public void onRecordStopped() {
        state(R.string.lesson_state_record_stopped);
    }

    @Override
    public void onShareStarted() {
        state(R.string.lesson_state_sharing);
    }

    @Override
    public void onShareStopped() {
        state(R.string.lesson_state_share_stopped);
    }

    @Override
    public void onUserStateChanged(int uid, boolean enabled) {
        // uid and enabled are ignored; only the state line changes.
        state(R.string.lesson_state_members_changed);
    }

    /**
     * Volume reports change nothing on this screen.
     */
    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
    }

    @Override
    public void onHandsRaised() {
        state(R.string.lesson_state_hands);
    }

    @Override
    public void onHandsLowered() {
        state(R.string.lesson_state_hands);
    }

    @Override
    public void onHostChanged() {
        state(R.string.lesson_state_members_changed);
    }

    @Override
    public void onNetworkLost() {
        state(R.string.lesson_state_network_lost);
    }

    @Override
    public void onMessageReceived(String message) {
        // The message text replaces the state line as it is.
        stateView.setText(message);
    }

    @Override
    public void onNetworkRecovered() {
        state(R.string.lesson_state_joined);
    }

    @Override
    public void onRoleChanged(int role) {
        // A role of 1 shows the broadcaster text; any other value shows the audience text.
        state(role == 1 ? R.string.lesson_state_broadcaster : R.string.lesson_state_audience);
    }

    @Override
    public void onTitleChanged(String title) {
        titleView.setText(title);
    }

    @Override
    public void onError(String error) {
        stateView.setText(error);
    }

    @Override
    public void onTokenExpired() {
        // An expired token shows the same network-lost line as onNetworkLost.
        state(R.string.lesson_state_network_lost);
    }

    @Override
    public void onGroupChanged() {
        state(R.string.lesson_state_group_changed);
    }

    @Override
    public void onMemberCountUpdated(int count) {
        // Example: a count of 12 is formatted into lesson_members_count. The call also retries
        // showMembers in case the user's status has just appeared.
        countView.setText(getString(R.string.lesson_members_count, count));
        showMembers();
    }

    @Override
    public void onCallStarted() {
        state(R.string.lesson_state_members_changed);
    }

    @Override
    public void onCallConnected() {
        state(R.string.lesson_state_settings_changed);
    }

    @Override
    public void onCallDisconnected() {
        state(R.string.lesson_state_mic_off);
    }

    @Override
    public void onElapsedTime(String time) {
        timeView.setText(time);
    }

    @Override
    public void onAudioRouteHeadset() {
        state(R.string.lesson_state_route_earpiece);
    }

    @Override
    public void onAudioRouteSpeaker() {
        state(R.string.lesson_state_route_speaker);
    }

    @Override
    public void onAudioMuted() {
        state(R.string.lesson_state_mic_off);
    }

    @Override
    public void onAudioUnmuted() {
        state(R.string.lesson_state_mic_on);
    }

    @Override
    public void onCameraChanged() {
        state(R.string.lesson_state_video_changed);
    }

    @Override
    public void onCameraStateChanged() {
        state(R.string.lesson_state_video_changed);
    }

    @Override
    public void onHandRaiseRejected() {
        state(R.string.lesson_state_hand_rejected);
    }

    @Override
    public void onHandLowered() {
        state(R.string.lesson_state_hands);
    }

    @Override
    public void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
    }

    @Override
    public void onMemberAudioChanged(int uid, boolean mute) {
    }

    @Override
    public void onClassEnd() {
        state(R.string.lesson_state_live);
        // Re-attaches the local preview if it is not already in localVideo.
        showLocalVideo();
    }

    @Override
    public void onErrorCode(int code) {
    }

    @Override
    public void onErrorMessage(String message) {
        stateView.setText(message);
    }

    @Override
    public void onHelpCleared() {
        state(R.string.lesson_state_help);
    }

    @Override
    public void onCallStat() {
    }

    @Override
    public void onCourseFinished() {
        // Shows the recording state line, the same as onRecordStarted.
        state(R.string.lesson_state_recording);
    }

    @Override
    public void onRecordEnded() {
        state(R.string.lesson_state_record_stopped);
    }

    @Override
    public void onLessonUpdated() {
        // Re-reads the title from the manager, since this callback carries none.
        titleView.setText(manager.getTitle());
    }

    @Override
    public void onMemberStateChanged() {
        state(R.string.lesson_state_members_changed);
    }

    @Override
    public void onMeetingInfoChanged() {
        titleView.setText(manager.getTitle());
    }

    @Override
    public void onRecordingStarted() {
        state(R.string.lesson_state_recording);
    }

    @Override
    public void onScreenShareChanged() {
        state(R.string.lesson_state_sharing);
    }

    @Override
    public void onRecordingStopped() {
        state(R.string.lesson_state_record_stopped);
    }

    @Override
    public void onLeaveClass() {
        // Leaves through exit, so the isFinishing guard applies.
        exit();
    }

    @Override
    public void onMessage(String message) {
        stateView.setText(message);
    }

    @Override
    public void onClassEnded() {
        // A class end closes the screen through exit, unlike onClassEnd, which only changes the
        // state line.
        exit();
    }

    @Override
    public void onNotice(String notice) {
        stateView.setText(notice);
    }

    @Override
    public void onHelpMessageChanged() {
        state(R.string.lesson_state_help);
    }

    @Override
    public void onRaiseHandsChanged() {
        state(R.string.lesson_state_hands);
    }

    @Override
    public void onRecordingChanged() {
        // Reads the manager's current recording flag instead of relying on which callback fired.
        state(manager.isRecording() ? R.string.lesson_state_recording : R.string.lesson_state_record_stopped);
    }

    @Override
    public void onLiveMemberChanged(String uid) {
        state(R.string.lesson_state_members_changed);
    }

    @Override
    public void onStateReset() {
        state(R.string.lesson_state_joined);
    }

    @Override
    public void onCallFailed() {
        state(R.string.lesson_state_network_lost);
    }

    @Override
    public void onHandsChanged() {
        state(R.string.lesson_state_hands);
    }
}
