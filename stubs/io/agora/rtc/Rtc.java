/*
 * Stand-in for the Agora RTC SDK 3.x (its native engine cannot load here): the RTC system of this
 * process. Every RtcEngine and RtcChannel created here joins its channels in this one registry, so
 * engines in one process meet. What each engine sees of the others is worked out before and after
 * every change, and the difference is reported to it, as the SDK reports what its server tells it.
 * A run sets what each user's microphone picks up with setLevel.
 */
package io.agora.rtc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Rtc {
    static final Object LOCK = new Object();
    /** Each user's microphone level, 0 to 255, by uid: what the engines report as its volume. */
    private static final Map<Integer, Integer> LEVELS = new HashMap<>();
    /** Endpoints in a channel, by app id and channel name, in the order they joined. */
    static final Map<String, List<Endpoint>> CHANNELS = new HashMap<>();
    /** Engines not destroyed, the one used last at the end. */
    static final LinkedList<RtcEngine> ENGINES = new LinkedList<>();
    /** Uids handed out for joins with uid 0. */
    private static int nextUid = 10000;

    private Rtc() {
    }

    /** Sets what the microphone of the user uid picks up, 0 (silence, the default) to 255. */
    public static void setLevel(int uid, int level) {
        synchronized (LOCK) {
            LEVELS.put(uid, level);
        }
    }

    static int level(int uid) {
        Integer level = LEVELS.get(uid);
        return level == null ? 0 : level;
    }

    /**
     * Events come later, in the order they were posted: the SDK reports on its own thread, and
     * here the main thread stands in for it.
     */
    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Runs the change and reports to every engine what it now sees differently. */
    static void change(Runnable mutation) {
        Map<Endpoint, Map<Integer, Seen>> before = views();
        mutation.run();
        report(before, views());
    }

    /** One user in one channel: an engine's own join, or an RtcChannel's. */
    static final class Endpoint {
        final RtcEngine engine;
        /** Null for an RtcChannel, whose events nobody here listens to. */
        final IRtcEngineEventHandler handler;
        String channel;
        String key;
        int uid;
        long joinedAt;
        /** 1 broadcaster, 2 audience. */
        int role = 2;
        boolean publishAudio = true;
        boolean publishVideo = true;
        boolean localAudioMuted;
        boolean localVideoMuted;
        boolean allRemoteAudioMuted;
        final Set<Integer> mutedRemoteAudio = new HashSet<>();
        final Set<Integer> mutedRemoteVideo = new HashSet<>();

        Endpoint(RtcEngine engine, IRtcEngineEventHandler handler) {
            this.engine = engine;
            this.handler = handler;
        }

        boolean joined() {
            return channel != null;
        }

        void join(String channelName, int uid) {
            this.channel = channelName;
            this.key = engine.appId + "/" + channelName;
            // Joins with uid 0 get uids counting up from 10000 in this stub; the SDK assigns a
            // random uid instead.
            this.uid = uid != 0 ? uid : nextUid++;
            this.joinedAt = SystemClock.elapsedRealtime();
            List<Endpoint> members = CHANNELS.get(key);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(key, members);
            }
            members.add(this);
        }

        void leave() {
            List<Endpoint> members = CHANNELS.get(key);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(key);
            }
            channel = null;
            key = null;
        }

        /** In live broadcasting only broadcasters are seen; otherwise everyone is. */
        boolean visible() {
            return engine.profile != 1 || role == 1;
        }

        boolean sendsAudio() {
            return visible() && publishAudio && engine.audioEnabled && !localAudioMuted;
        }

        boolean sendsVideo() {
            return visible() && publishVideo && engine.videoEnabled && engine.localVideoEnabled && !localVideoMuted;
        }
    }

    /** What one engine gets of one remote user. */
    static final class Seen {
        final boolean audioSent;
        final boolean audioHeard;
        final boolean videoSent;
        final boolean videoSeen;

        Seen(Endpoint viewer, Endpoint source) {
            audioSent = source.sendsAudio();
            audioHeard = audioSent && !viewer.allRemoteAudioMuted && !viewer.mutedRemoteAudio.contains(source.uid);
            videoSent = source.sendsVideo();
            videoSeen = videoSent && !viewer.mutedRemoteVideo.contains(source.uid);
        }
    }

    private static Map<Endpoint, Map<Integer, Seen>> views() {
        Map<Endpoint, Map<Integer, Seen>> views = new HashMap<>();
        for (List<Endpoint> members : CHANNELS.values()) {
            for (Endpoint viewer : members) {
                if (viewer.handler == null) {
                    continue;
                }
                Map<Integer, Seen> seen = new LinkedHashMap<>();
                for (Endpoint source : members) {
                    if (source != viewer && source.visible()) {
                        seen.put(source.uid, new Seen(viewer, source));
                    }
                }
                views.put(viewer, seen);
            }
        }
        return views;
    }

    private static void report(Map<Endpoint, Map<Integer, Seen>> before, Map<Endpoint, Map<Integer, Seen>> after) {
        for (Map.Entry<Endpoint, Map<Integer, Seen>> entry : after.entrySet()) {
            final Endpoint viewer = entry.getKey();
            final IRtcEngineEventHandler handler = viewer.handler;
            final int elapsed = (int) (SystemClock.elapsedRealtime() - viewer.joinedAt);
            Map<Integer, Seen> was = before.get(viewer);
            if (was == null) {
                was = new HashMap<>();
            }
            Map<Integer, Seen> now = entry.getValue();
            for (Map.Entry<Integer, Seen> old : was.entrySet()) {
                final int uid = old.getKey();
                if (now.containsKey(uid)) {
                    continue;
                }
                if (old.getValue().audioHeard) {
                    post(() -> handler.onRemoteAudioStateChanged(uid, 0, 7, elapsed));
                }
                if (old.getValue().videoSeen) {
                    post(() -> handler.onRemoteVideoStateChanged(uid, 0, 7, elapsed));
                }
                final int reason = inChannel(viewer, uid) ? 2 : 0;
                post(() -> handler.onUserOffline(uid, reason));
            }
            for (Map.Entry<Integer, Seen> current : now.entrySet()) {
                final int uid = current.getKey();
                Seen s = current.getValue();
                Seen p = was.get(uid);
                if (p == null) {
                    post(() -> handler.onUserJoined(uid, elapsed));
                }
                if (p == null || p.audioHeard != s.audioHeard) {
                    final int state = s.audioHeard ? 2 : 0;
                    final int reason = reason(p == null || p.audioSent != s.audioSent, s.audioHeard, s.audioSent);
                    post(() -> handler.onRemoteAudioStateChanged(uid, state, reason, elapsed));
                }
                if (p == null || p.videoSeen != s.videoSeen) {
                    final int state = s.videoSeen ? 2 : 0;
                    final int reason = reason(p == null || p.videoSent != s.videoSent, s.videoSeen, s.videoSent);
                    post(() -> handler.onRemoteVideoStateChanged(uid, state, reason, elapsed));
                }
            }
        }
    }

    /** 3/4 the local user stopped/resumed receiving, 5/6 the remote user stopped/resumed sending. */
    private static int reason(boolean senderChanged, boolean received, boolean sent) {
        if (!sent) {
            return 5;
        }
        if (!received) {
            return 3;
        }
        return senderChanged ? 6 : 4;
    }

    private static boolean inChannel(Endpoint viewer, int uid) {
        for (Endpoint member : CHANNELS.get(viewer.key)) {
            if (member.uid == uid) {
                return true;
            }
        }
        return false;
    }
}
