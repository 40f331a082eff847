/*
 * Adapts ConferenceEngine to AgoraEventListener. joinChannel creates the engine once, under the
 * account's puid, and keeps the handler and channel. Join results, start and engine events pass
 * through post(), which drops them when no listener is set and otherwise runs them on the handler,
 * or inline when there is none. Mute flags and the call status live in fields, so that
 * sendStatusToPeer can report them, while member rows go to UserStatusManager. release drops the
 * engine, and engine calls are then skipped until joinChannel builds a new one.
 */
package app.lesson.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.ViewGroup;

import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.study.account.AccountManager;
import com.rkcloud.conferenceengine.ConferenceEngine;
import com.rkcloud.conferenceengine.constants.RKConfConstants;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.log.LogManager;
import app.lesson.member.listener.AgoraEventListener;
import app.rtc.sdk.callback.RtcCallback;
import app.rtc.sdk.exception.RtcException;
import app.rtc.sdk.model.error.RtcError;
import io.agora.rtm.RtmChannelMember;
import lib.rtc.sdk.capture.CaptureResult;

/**
 * The lesson over the second conference engine, for when AgoraManager is not used: one conference
 * carries media and messages. Its events reach the same AgoraEventListener as AgoraManager's, in
 * AgoraManager's terms (uids as ints, RTC state codes, RTM message and member objects), posted to
 * the handler given to joinChannel. The local user is the signed-in account. Calls before
 * joinChannel, or after release, do nothing.
 */
public class FallbackRtcManager {
    public static final String TAG = "FallbackRtcManager";
    /** Request code of the screen-capture permission that attach() asks for. */
    public static final int REQUEST_SCREEN_CAPTURE = 0x5c;

    /**
     * Used only to create the engine in joinChannel.
     */
    private final Context context;
    /**
     * Null until setEventListener is called; post() drops every event while it is null.
     */
    private AgoraEventListener listener;
    /**
     * The handler from the latest joinChannel; while it is null, events run on the calling thread.
     */
    private Handler handler;
    /**
     * Created on the first joinChannel and set to null by release; most calls check it and do
     * nothing while it is null.
     */
    private ConferenceEngine engine;
    private String channelId;
    /**
     * The account puid the engine was created with. It is parsed with Integer.parseInt for the
     * listener, so a non-numeric puid throws NumberFormatException.
     */
    private String selfId;
    /**
     * The last requested mute states. They are set even without an engine, and sendStatusToPeer
     * reports them as 0 or 1.
     */
    private boolean audioMuted;
    private boolean videoMuted;
    /**
     * The last op given to sendCallStatus, 0 until then; sendStatusToPeer repeats it.
     */
    private int callStatus;

    public FallbackRtcManager(Context context) {
        this.context = context;
    }

    public void setEventListener(AgoraEventListener listener) {
        this.listener = listener;
    }

    /**
     * Enters the conference channelId as the signed-in account. Success puts this user in the
     * member list (UserStatusManager) and is reported as onJoinChannelSuccess; a refusal as
     * onJoinError with the engine's error code, and a call the engine could not make as
     * onJoinError(-1).
     */
    public void joinChannel(final String channelId, int role, String token, Handler handler) {
        // The handler and channel are replaced on every call. The engine and selfId are made only
        // once, so a later join under another account keeps the first puid until release.
        this.handler = handler;
        this.channelId = channelId;
        if (engine == null) {
            selfId = AccountManager.getInstance().getAccount().getPuid();
            engine = new ConferenceEngine(context, selfId, engineListener);
        }
        // role and token pass to the engine as given. Each result goes through post(), so the
        // listener hears it on the handler's thread, or not at all when no listener is set.
        engine.join(channelId, role, token, new RtcCallback() {
            @Override
            public void onSuccess(Object result) {
                post(() -> {
                    // The others come by onMemberJoined; this user joins the member list here, as
                    // AgoraManager's member fetch lists it.
                    UserStatusManager.getInstance().addByUid(Integer.parseInt(selfId));
                    // The member list is published after the own row is added and before
                    // onJoinChannelSuccess; elapsed is always reported as 0.
                    UserStatusManager.getInstance().postStatuses();
                    listener.onJoinChannelSuccess(channelId, Integer.parseInt(selfId), 0);
                });
            }

            @Override
            public void onError(RtcError error) {
                // onError passes the engine's own code, while onException below always reports -1.
                post(() -> listener.onJoinError(error.getCode()));
            }

            @Override
            public void onException(RtcException exception) {
                post(() -> listener.onJoinError(-1));
            }
        });
    }

    /**
     * Starts sending the local audio and video (as far as they are not muted): the lesson is live,
     * reported as onLiveStarted, as AgoraManager's startLive reports it.
     */
    public void start() {
        // Without an engine, nothing is published and onLiveStarted is not sent.
        if (engine != null) {
            // onLiveStarted is posted right after publishing is requested, without waiting for the
            // engine to confirm it.
            engine.setPublishing(true);
            post(() -> listener.onLiveStarted());
        }
    }

    /** Stops sending the local audio and video until start(). */
    public void pause() {
        if (engine != null) {
            // Unlike start, pausing sends no listener event.
            engine.setPublishing(false);
        }
    }

    /** Leaves the conference and frees the engine. */
    public void release() {
        if (engine != null) {
            engine.release();
            // With the engine gone, later calls do nothing, and the next joinChannel builds a new
            // engine and reads selfId again. audioMuted, videoMuted and callStatus are kept and
            // still appear in later status messages.
            engine = null;
        }
    }

    /** The same as release(); the context is the screen that asked. */
    public void release(Context context) {
        // The context argument is not used.
        release();
    }

    /** True once the audio plays where asked; false without an engine. */
    public boolean switchAudioRoute(RKConfConstants.AudioSpeakModel model) {
        // Returns false at once without an engine; otherwise it returns the engine's own answer.
        return engine != null && engine.setSpeakModel(model);
    }

    /** The same as switchAudioRoute. */
    public boolean setSpeakModel(RKConfConstants.AudioSpeakModel model) {
        return switchAudioRoute(model);
    }

    /** Shows uid's video in container, or stops showing it (show false). */
    public void bindVideoView(String uid, boolean show, ViewGroup container) {
        if (engine != null) {
            // A null container tells the engine to stop showing uid's video.
            engine.setRemoteView(uid, show ? container : null);
        }
    }

    /** The same as bindVideoView. */
    public void bindRemoteView(String uid, boolean show, ViewGroup container) {
        bindVideoView(uid, show, container);
    }

    /** The same as bindVideoView. */
    public void setVideoShown(String uid, boolean show, ViewGroup container) {
        bindVideoView(uid, show, container);
    }

    /** bindVideoView for the member of data. */
    public void showRemoteView(UserStatusData data, boolean show, ViewGroup container) {
        // mUid becomes the engine's string id through String.valueOf; for example, 1234 becomes
        // "1234".
        bindVideoView(String.valueOf(data.mUid), show, container);
    }

    /** The same as showRemoteView. */
    public void setUserVideoShown(UserStatusData data, boolean show, ViewGroup container) {
        showRemoteView(data, show, container);
    }

    /** The playback volume, 0 to 100. */
    public void updateVolume(int volume) {
        if (engine != null) {
            // The value goes to the engine as given; it is not clamped here.
            engine.setPlaybackVolume(volume);
        }
    }

    public void setVideoMode(int mode) {
        if (engine != null) {
            // mode passes to the engine unchanged.
            engine.setVideoMode(mode);
        }
    }

    /** Stops or resumes hearing every other member. */
    public void muteAllRemoteAudioStreams(boolean mute) {
        if (engine != null) {
            engine.muteAllRemoteAudio(mute);
        }
    }

    /** Stops or resumes hearing uid. */
    public void muteRemoteAudio(String uid, boolean mute) {
        if (engine != null) {
            engine.muteRemoteAudio(uid, mute);
        }
    }

    /** Stops or resumes receiving uid's video. */
    public void muteRemoteVideo(String uid, boolean mute) {
        if (engine != null) {
            engine.muteRemoteVideo(uid, mute);
        }
    }

    public void muteRemoteVideo(int uid, boolean mute) {
        // Turns an int uid, as the listener events carry it, back into the engine's string id.
        muteRemoteVideo(String.valueOf(uid), mute);
    }

    /**
     * Mutes or unmutes the microphone. The engine has no meeting locks, so force (which skips them
     * in AgoraManager) changes nothing here.
     */
    public void muteLocalAudio(boolean mute, boolean force) {
        // The flag is stored before the engine check. A mute asked for before joinChannel is
        // therefore still reported by sendStatusToPeer, though the engine is never told.
        audioMuted = mute;
        if (engine != null) {
            engine.muteLocalAudio(mute);
            // The own row changes only when there is an engine, so the field and the member list
            // can disagree.
            setOwnFlag(2, mute);
        }
    }

    /** Mutes or unmutes the camera, whose preview goes to view; force as in muteLocalAudio. */
    public void muteLocalVideo(boolean muted, ViewGroup view, boolean force) {
        videoMuted = muted;
        if (engine != null) {
            // The preview container is handed over on every call, muting included.
            engine.setLocalView(view);
            engine.muteLocalVideo(muted);
            setOwnFlag(1, muted);
        }
    }

    /** The own row's flag 2 (mic off) or 1 (camera off), as AgoraManager's mutes set it. */
    private static void setOwnFlag(int flag, boolean on) {
        // Works on UserStatusManager's selfUid, not on selfId, so the row changed is whichever one
        // that manager holds as self.
        UserStatusManager manager = UserStatusManager.getInstance();
        if (on) {
            manager.appendStatus(manager.selfUid, flag);
        } else {
            manager.removeStatus(manager.selfUid, flag);
        }
    }

    /** Sends msg to every other member; callback may be null. */
    public void sendMessage(String msg, RtcCallback callback) {
        if (engine != null) {
            // callback passes straight through, so with null the result is not reported anywhere.
            engine.sendChannelMessage(msg, callback);
        }
    }

    public void sendOnlineText(String msg) {
        // No callback is given, so the send's result is dropped.
        sendMessage(msg, null);
    }

    /** Sends msg to the member uid; it fails (onError) when uid is not in the conference. */
    public void sendPeerMessage(String uid, String msg, RtcCallback callback) {
        if (engine != null) {
            engine.sendPeerMessage(uid, msg, callback);
        }
    }

    public void sendPeerMessage(String uid, String msg) {
        // Results are only logged.
        sendPeerMessage(uid, msg, logCallback("sendPeerMessage"));
    }

    /** Broadcasts {"userCallStatus":{"op":op,"memberPuid":puid}}: 1 while in a phone call, 0 after. */
    public void sendCallStatus(int op) {
        // Stored before sending, so sendStatusToPeer repeats it even if this broadcast fails. For
        // example, op 1 during a phone call sends {"userCallStatus":{"op":1,"memberPuid":selfId}}.
        callStatus = op;
        try {
            JSONObject callStatusObject = new JSONObject();
            callStatusObject.put("op", op);
            // selfId is null before the first joinChannel, and JSONObject.put with a null value
            // removes the key, so memberPuid is then left out.
            callStatusObject.put("memberPuid", selfId);
            JSONObject message = new JSONObject();
            message.put("userCallStatus", callStatusObject);
            sendMessage(message.toString(), logCallback("sendCallStatus"));
        } catch (JSONException e) {
            // The keys are constants, so this branch only logs.
            LogManager.get().e(TAG, "sendCallStatus e = " + e);
        }
    }

    /**
     * Tells the member uid this user's devices, in AgoraManager.sendStatusToPeer's form: video and
     * audio status 1 when on, and the call status.
     */
    public void sendStatusToPeer(int uid) {
        try {
            JSONObject callStatusObject = new JSONObject();
            callStatusObject.put("op", callStatus);
            callStatusObject.put("memberPuid", selfId);
            JSONObject status = new JSONObject();
            // A muted device reports 0 and an unmuted one 1. For example, a muted mic with the
            // camera on gives videoStatus 1 and audioStatus 0.
            status.put("videoStatus", videoMuted ? 0 : 1);
            status.put("audioStatus", audioMuted ? 0 : 1);
            status.put("userCallStatus", callStatusObject);
            JSONObject message = new JSONObject();
            message.put("userDevStatus", status);
            // Goes to one member only: the int uid becomes the engine's string id, and the result
            // is only logged.
            sendPeerMessage(String.valueOf(uid), message.toString());
        } catch (JSONException e) {
            LogManager.get().e(TAG, "sendStatusToPeer e = " + e);
        }
    }

    /** Tells the member uid the recording status value: {"recordStatus":{"status":value,"recordUid":puid}}. */
    public void notifyPeer(int uid, int value) {
        try {
            JSONObject recordStatus = new JSONObject();
            // value is passed on unchecked, and recordUid is this user's puid.
            recordStatus.put("status", value);
            recordStatus.put("recordUid", selfId);
            JSONObject message = new JSONObject();
            message.put("recordStatus", recordStatus);
            sendPeerMessage(String.valueOf(uid), message.toString());
        } catch (JSONException e) {
            LogManager.get().e(TAG, "notifyPeer e = " + e);
        }
    }

    /** Removes the member uid from the conference. */
    public void kickMember(String uid) {
        if (engine != null) {
            // The result of the kick is only logged.
            engine.kick(uid, logCallback("kickMember"));
        }
    }

    /**
     * Asks activity for the screen-capture permission (request REQUEST_SCREEN_CAPTURE); its result
     * goes to processIntent.
     */
    public void attach(Activity activity) {
        // Needs a real activity, because the answer comes back to that activity's onActivityResult
        // under REQUEST_SCREEN_CAPTURE. No engine is needed for this step.
        MediaProjectionManager projectionManager =
                (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    /** Starts sharing the screen with the permission's result (granted, its data). */
    public CaptureResult processIntent(boolean granted, Intent intent) {
        // Without an engine, a failed CaptureResult is returned instead of an exception being
        // thrown.
        if (engine == null) {
            return new CaptureResult(false, "not in a conference");
        }
        // granted and the intent both go to the engine, which decides what a refusal means.
        return engine.startScreenCapture(granted, intent);
    }

    private void post(Runnable task) {
        // Tasks are dropped here, not queued, so any event that comes before setEventListener is
        // lost.
        if (listener == null) {
            return;
        }
        // With a handler, the task runs later on that handler's thread; without one, it runs at
        // once on the caller's thread.
        if (handler != null) {
            handler.post(task);
        } else {
            task.run();
        }
    }

    /**
     * Builds a callback for results nobody waits on: each outcome is logged under TAG with the
     * operation's name, for example "kickMember onSuccess".
     */
    private RtcCallback logCallback(final String what) {
        return new RtcCallback() {
            @Override
            public void onSuccess(Object result) {
                LogManager.get().i(TAG, what + " onSuccess");
            }

            @Override
            public void onError(RtcError error) {
                LogManager.get().i(TAG, what + " onError " + error);
            }

            @Override
            public void onException(RtcException exception) {
                LogManager.get().i(TAG, what + " onException " + exception.getMessage());
            }
        };
    }

    /**
     * A minimal RtmChannelMember for the listener. channelId is copied when the member is built,
     * so a later joinChannel does not change a member already handed out.
     */
    private RtmChannelMember member(final String userId) {
        final String channel = channelId;
        return new RtmChannelMember() {
            @Override
            public String getUserId() {
                return userId;
            }

            @Override
            public String getChannelId() {
                return channel;
            }
        };
    }

    /**
     * Wraps raw text in an RtmTextMessage, so the listener gets messages in the RTM message type.
     */
    private static RtmTextMessage text(String text) {
        RtmTextMessage message = new RtmTextMessage();
        message.setText(text);
        return message;
    }

    /** Engine events in AgoraManager's terms. */
    private final ConferenceEngine.Listener engineListener = new ConferenceEngine.Listener() {
        @Override
        public void onMemberJoined(String userId, int memberCount) {
            // One engine join becomes three listener calls, in this order: the RTM member, the RTC
            // user with elapsed 0, then the count. userId has to parse as an int.
            post(() -> {
                listener.onMemberJoinedChannel(member(userId), channelId);
                listener.onUserJoined(Integer.parseInt(userId), 0);
                listener.onMemberCountUpdated(memberCount);
            });
        }

        @Override
        public void onMemberLeft(String userId, int memberCount) {
            // Leaving follows the same order as joining: the RTM member, then the RTC user with
            // reason 0, then the count.
            post(() -> {
                listener.onMemberLeftChannel(member(userId), channelId);
                listener.onUserOffline(Integer.parseInt(userId), 0);
                listener.onMemberCountUpdated(memberCount);
            });
        }

        @Override
        public void onMessage(String fromUserId, String text, boolean peer) {
            // Peer messages go to the overload that takes the sender's id string; channel messages
            // go to the one that takes a member object.
            if (peer) {
                post(() -> listener.onMessageReceived(text(text), fromUserId));
            } else {
                post(() -> listener.onMessageReceived(text(text), member(fromUserId)));
            }
        }

        /** State 2 decoding or 0 stopped; reason 3/4 by this user, 5/6 by the sender. */
        @Override
        public void onRemoteAudio(String userId, boolean on, boolean byLocal) {
            // For example, a member muting their own mic (on false, byLocal false) gives reason 5
            // and state 0. This user unmuting them locally gives reason 4 and state 2.
            int reason = byLocal ? (on ? 4 : 3) : (on ? 6 : 5);
            post(() -> listener.onRemoteAudioStateChanged(Integer.parseInt(userId), on ? 2 : 0, reason, 0));
        }

        @Override
        public void onRemoteVideo(String userId, boolean on, boolean byLocal) {
            int reason = byLocal ? (on ? 4 : 3) : (on ? 6 : 5);
            // Uses the same mapping as audio, applied to the video state.
            post(() -> listener.onRemoteVideoStateChanged(Integer.parseInt(userId), on ? 2 : 0, reason, 0));
        }

        /** As the RTC engine reports a ban: connection failed (5), banned by the server (3). */
        @Override
        public void onKicked(String byUserId) {
            // byUserId is not used, and the engine is not released here; the listener gets the
            // state change first, then onLeaveChannel.
            post(() -> {
                listener.onConnectionStateChanged(5, 3);
                listener.onLeaveChannel();
            });
        }

        /** As an audio route: 3 loudspeaker, 1 earpiece. */
        @Override
        public void onSpeakModelChanged(RKConfConstants.AudioSpeakModel model) {
            // Any model other than SPEAKER is reported as 1.
            post(() -> listener.onAudioRouteChanged(model == RKConfConstants.AudioSpeakModel.SPEAKER ? 3 : 1));
        }
    };
}
