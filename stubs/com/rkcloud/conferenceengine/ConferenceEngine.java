/*
 * Stand-in for the second conference engine (not served): a conference client of this process.
 * Every engine created here enters its conferences in one static registry, so engines in one
 * process meet: each is told, later on the main thread, who is in the conference, whose audio and
 * video reach it (following the others' publishing and mute calls and its own), the messages sent
 * to the conference or to it, and when it was removed. Views, playback volume, video mode and the
 * screen capture are kept as state: nothing is captured, drawn or played.
 */
package com.rkcloud.conferenceengine;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.rkcloud.conferenceengine.constants.RKConfConstants.AudioSpeakModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.rtc.sdk.callback.RtcCallback;
import app.rtc.sdk.exception.RtcException;
import app.rtc.sdk.model.error.RtcError;
import lib.rtc.sdk.capture.CaptureResult;

public class ConferenceEngine {
    private static final int ERROR_NOT_IN_CONFERENCE = 1;
    private static final int ERROR_IN_CONFERENCE = 2;
    private static final int ERROR_NO_SUCH_MEMBER = 3;
    private static final int ERROR_INVALID_ARGUMENT = 4;

    private static final Object LOCK = new Object();
    /** Engines in each conference, in the order they joined. */
    private static final Map<String, List<ConferenceEngine>> CONFERENCES = new HashMap<>();

    public interface Listener {
        /** Another member is in the conference: on joining, each one already there, then each newcomer. */
        void onMemberJoined(String userId, int memberCount);

        void onMemberLeft(String userId, int memberCount);

        /** A message sent to the conference (peer false) or to this user alone (peer true). */
        void onMessage(String fromUserId, String text, boolean peer);

        /** userId's audio started or stopped reaching this user; byLocal: through this user's own mute call. */
        void onRemoteAudio(String userId, boolean on, boolean byLocal);

        void onRemoteVideo(String userId, boolean on, boolean byLocal);

        /** byUserId removed this user from the conference. */
        void onKicked(String byUserId);

        void onSpeakModelChanged(AudioSpeakModel model);
    }

    private final AudioManager audioManager;
    private final String userId;
    private final Listener listener;
    private String conferenceId;
    private int role;
    private boolean released;
    /** Local audio and video go out only while publishing (start) and not muted. */
    private boolean publishing;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean allRemoteAudioMuted;
    private final Set<String> mutedRemoteAudio = new HashSet<>();
    private final Set<String> mutedRemoteVideo = new HashSet<>();
    private AudioSpeakModel speakModel;
    private int playbackVolume = 100;
    private int videoMode;
    private boolean capturing;
    private ViewGroup localView;
    private final Map<String, ViewGroup> remoteViews = new HashMap<>();

    public ConferenceEngine(Context context, String userId, Listener listener) {
        if (context == null || userId == null || userId.isEmpty() || listener == null) {
            throw new IllegalArgumentException("ConferenceEngine needs a context, a user id and a listener");
        }
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.userId = userId;
        this.listener = listener;
    }

    /** The token is not checked (no conference server here). */
    public void join(final String conferenceId, int role, String token, RtcCallback callback) {
        synchronized (LOCK) {
            if (released) {
                exception(callback, "the engine is released");
            } else if (conferenceId == null || conferenceId.isEmpty()) {
                error(callback, ERROR_INVALID_ARGUMENT, "no conference id");
            } else if (this.conferenceId != null) {
                error(callback, ERROR_IN_CONFERENCE, "already in conference " + this.conferenceId);
            } else {
                this.role = role;
                change(() -> {
                    List<ConferenceEngine> members = CONFERENCES.get(conferenceId);
                    if (members == null) {
                        members = new ArrayList<>();
                        CONFERENCES.put(conferenceId, members);
                    }
                    members.add(this);
                    this.conferenceId = conferenceId;
                    success(callback, conferenceId);
                    final int count = members.size();
                    for (final ConferenceEngine other : members) {
                        if (other != this) {
                            post(() -> listener.onMemberJoined(other.userId, count));
                            post(() -> other.listener.onMemberJoined(userId, count));
                        }
                    }
                });
            }
        }
    }

    public void leave() {
        synchronized (LOCK) {
            if (conferenceId != null) {
                change(this::quit);
            }
        }
    }

    /** Starts (true) or pauses (false) sending the local audio and video. */
    public void setPublishing(final boolean publishing) {
        synchronized (LOCK) {
            change(() -> this.publishing = publishing);
        }
    }

    public void muteLocalAudio(final boolean muted) {
        synchronized (LOCK) {
            change(() -> audioMuted = muted);
        }
    }

    public void muteLocalVideo(final boolean muted) {
        synchronized (LOCK) {
            change(() -> videoMuted = muted);
        }
    }

    /** Stops or resumes hearing every other member. */
    public void muteAllRemoteAudio(final boolean muted) {
        synchronized (LOCK) {
            change(() -> allRemoteAudioMuted = muted);
        }
    }

    /** Stops or resumes hearing userId. */
    public void muteRemoteAudio(final String userId, final boolean muted) {
        synchronized (LOCK) {
            change(() -> {
                if (muted) {
                    mutedRemoteAudio.add(userId);
                } else {
                    mutedRemoteAudio.remove(userId);
                }
            });
        }
    }

    /** Stops or resumes receiving userId's video. */
    public void muteRemoteVideo(final String userId, final boolean muted) {
        synchronized (LOCK) {
            change(() -> {
                if (muted) {
                    mutedRemoteVideo.add(userId);
                } else {
                    mutedRemoteVideo.remove(userId);
                }
            });
        }
    }

    public void setLocalView(ViewGroup view) {
        synchronized (LOCK) {
            localView = view;
        }
    }

    /** A null view unbinds userId's video. */
    public void setRemoteView(String userId, ViewGroup view) {
        synchronized (LOCK) {
            if (view == null) {
                remoteViews.remove(userId);
            } else {
                remoteViews.put(userId, view);
            }
        }
    }

    /** 0 to 100; other values are brought into that range. */
    public void setPlaybackVolume(int volume) {
        synchronized (LOCK) {
            playbackVolume = Math.max(0, Math.min(100, volume));
        }
    }

    public void setVideoMode(int mode) {
        synchronized (LOCK) {
            videoMode = mode;
        }
    }

    /** Routes the audio to the loudspeaker or the earpiece; false once released. */
    public boolean setSpeakModel(final AudioSpeakModel model) {
        synchronized (LOCK) {
            if (released || model == null) {
                return false;
            }
            audioManager.setSpeakerphoneOn(model == AudioSpeakModel.SPEAKER);
            if (model != speakModel) {
                speakModel = model;
                post(() -> listener.onSpeakModelChanged(model));
            }
            return true;
        }
    }

    /** Goes to every other member; callback may be null. */
    public void sendChannelMessage(final String text, RtcCallback callback) {
        synchronized (LOCK) {
            if (released) {
                exception(callback, "the engine is released");
            } else if (conferenceId == null) {
                error(callback, ERROR_NOT_IN_CONFERENCE, "not in a conference");
            } else if (text == null) {
                error(callback, ERROR_INVALID_ARGUMENT, "no text");
            } else {
                for (final ConferenceEngine other : CONFERENCES.get(conferenceId)) {
                    if (other != this) {
                        post(() -> other.listener.onMessage(userId, text, false));
                    }
                }
                success(callback, null);
            }
        }
    }

    /** Fails with ERROR_NO_SUCH_MEMBER when userId is not in this conference; callback may be null. */
    public void sendPeerMessage(String toUserId, final String text, RtcCallback callback) {
        synchronized (LOCK) {
            if (released) {
                exception(callback, "the engine is released");
            } else if (conferenceId == null) {
                error(callback, ERROR_NOT_IN_CONFERENCE, "not in a conference");
            } else if (text == null) {
                error(callback, ERROR_INVALID_ARGUMENT, "no text");
            } else {
                final ConferenceEngine peer = member(toUserId);
                if (peer == null) {
                    error(callback, ERROR_NO_SUCH_MEMBER, toUserId + " is not in the conference");
                } else {
                    post(() -> peer.listener.onMessage(userId, text, true));
                    success(callback, null);
                }
            }
        }
    }

    /** Removes userId from the conference: it is told, and the others see it leave. */
    public void kick(String kickedUserId, RtcCallback callback) {
        synchronized (LOCK) {
            if (released) {
                exception(callback, "the engine is released");
            } else if (conferenceId == null) {
                error(callback, ERROR_NOT_IN_CONFERENCE, "not in a conference");
            } else {
                final ConferenceEngine kicked = member(kickedUserId);
                if (kicked == null || kicked == this) {
                    error(callback, ERROR_NO_SUCH_MEMBER, kickedUserId + " is not another member");
                } else {
                    change(kicked::quit);
                    post(() -> kicked.listener.onKicked(userId));
                    success(callback, null);
                }
            }
        }
    }

    /** Starts capturing the screen with the capture permission's result. */
    public CaptureResult startScreenCapture(boolean granted, Intent data) {
        synchronized (LOCK) {
            if (released || conferenceId == null) {
                return new CaptureResult(false, "not in a conference");
            }
            if (!granted || data == null) {
                return new CaptureResult(false, "screen capture not permitted");
            }
            capturing = true;
            return new CaptureResult(true, "capturing the screen");
        }
    }

    /** Leaves the conference; the engine is of no further use. */
    public void release() {
        synchronized (LOCK) {
            leave();
            capturing = false;
            released = true;
        }
    }

    /** Leaves the conference; the others see this user leave. */
    private void quit() {
        String id = conferenceId;
        List<ConferenceEngine> members = CONFERENCES.get(id);
        members.remove(this);
        conferenceId = null;
        capturing = false;
        final int count = members.size();
        for (final ConferenceEngine other : members) {
            post(() -> other.listener.onMemberLeft(userId, count));
        }
        if (members.isEmpty()) {
            CONFERENCES.remove(id);
        }
    }

    private ConferenceEngine member(String id) {
        for (ConferenceEngine other : CONFERENCES.get(conferenceId)) {
            if (other.userId.equals(id)) {
                return other;
            }
        }
        return null;
    }

    private boolean sendsAudio() {
        return publishing && !audioMuted;
    }

    private boolean sendsVideo() {
        return publishing && !videoMuted;
    }

    /** Runs the change and tells every member whose audio or video now reaches it differently. */
    private static void change(Runnable mutation) {
        Map<ConferenceEngine, Map<String, boolean[]>> before = views();
        mutation.run();
        Map<ConferenceEngine, Map<String, boolean[]>> after = views();
        for (Map.Entry<ConferenceEngine, Map<String, boolean[]>> entry : after.entrySet()) {
            final Listener listener = entry.getKey().listener;
            Map<String, boolean[]> was = before.get(entry.getKey());
            for (Map.Entry<String, boolean[]> source : entry.getValue().entrySet()) {
                final String id = source.getKey();
                final boolean[] now = source.getValue();
                final boolean[] old = was == null ? null : was.get(id);
                if (old == null || old[1] != now[1]) {
                    final boolean byLocal = old != null && old[0] == now[0];
                    post(() -> listener.onRemoteAudio(id, now[1], byLocal));
                }
                if (old == null || old[3] != now[3]) {
                    final boolean byLocal = old != null && old[2] == now[2];
                    post(() -> listener.onRemoteVideo(id, now[3], byLocal));
                }
            }
        }
    }

    /** For each member, each other member's {audio sent, audio heard, video sent, video seen}. */
    private static Map<ConferenceEngine, Map<String, boolean[]>> views() {
        Map<ConferenceEngine, Map<String, boolean[]>> views = new HashMap<>();
        for (List<ConferenceEngine> members : CONFERENCES.values()) {
            for (ConferenceEngine viewer : members) {
                Map<String, boolean[]> seen = new LinkedHashMap<>();
                for (ConferenceEngine source : members) {
                    if (source != viewer) {
                        boolean audio = source.sendsAudio();
                        boolean video = source.sendsVideo();
                        seen.put(source.userId, new boolean[]{audio, audio && !viewer.allRemoteAudioMuted
                                && !viewer.mutedRemoteAudio.contains(source.userId),
                                video, video && !viewer.mutedRemoteVideo.contains(source.userId)});
                    }
                }
                views.put(viewer, seen);
            }
        }
        return views;
    }

    /** Answers and events come later on the main thread, in the order they were posted. */
    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static void success(final RtcCallback callback, final Object result) {
        if (callback != null) {
            post(() -> callback.onSuccess(result));
        }
    }

    private static void error(final RtcCallback callback, int code, String message) {
        if (callback != null) {
            final RtcError error = new RtcError(code, message);
            post(() -> callback.onError(error));
        }
    }

    private static void exception(final RtcCallback callback, String message) {
        if (callback != null) {
            final RtcException exception = new RtcException(message);
            post(() -> callback.onException(exception));
        }
    }
}
