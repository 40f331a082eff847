/*
 * Stand-in for the Agora RTC SDK 3.x engine (the served SDK cannot load its native engine here).
 * Joining puts the engine's user in this process's channel registry (Rtc), so engines created here
 * meet: each is told, later on the main thread, who joined and left and when the others' audio and
 * video start or stop, following their mute, enable, role and channel profile calls, and, once
 * asked, of the levels of what it sends and hears (Rtc.setLevel). Views, encoder settings,
 * beauty, virtual background, parameters and CDN pushes are kept as state: nothing is captured,
 * drawn or pushed. Calls return 0 or the SDK's negative error codes
 * (-2 invalid argument, -7 destroyed, -17 already in a channel).
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtc.video.VirtualBackgroundSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RtcEngine {
    final String appId;
    final IRtcEngineEventHandler handler;
    final Rtc.Endpoint main;
    final List<RtcChannel> channels = new ArrayList<>();
    boolean destroyed;

    /** 0 communication, 1 live broadcasting. */
    int profile = 0;
    boolean audioEnabled = true;
    /** The video module is off until enableVideo(), as in the SDK. */
    boolean videoEnabled = false;
    boolean localVideoEnabled = true;

    boolean frontCamera = true;
    boolean previewing;
    VideoCanvas localCanvas;
    final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    int renderMode = 1;
    int mirrorMode = 0;
    String logFile;
    final Map<String, Object> parameters = new HashMap<>();
    boolean beautyEnabled;
    BeautyOptions beautyOptions;
    boolean virtualBackgroundEnabled;
    VirtualBackgroundSource virtualBackground;
    VideoEncoderConfiguration encoderConfiguration;
    boolean dualStream;
    int audioProfile;
    int audioScenario;
    int volumeIndicationInterval;
    private final Handler volumeHandler = new Handler(Looper.getMainLooper());
    /** The playback volume of every remote user, 0 to 400 (100 as received). */
    int playbackSignalVolume = 100;
    LiveTranscoding transcoding;
    final Set<String> rtmpUrls = new HashSet<>();

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
        this.main = new Rtc.Endpoint(this, handler);
    }

    /**
     * Throws, as the SDK does, without a context or an app id. The real SDK holds one engine per
     * process; here several may live side by side.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("RtcEngine needs a context and an app id");
        }
        RtcEngine engine = new RtcEngine(appId, handler);
        synchronized (Rtc.LOCK) {
            Rtc.ENGINES.addLast(engine);
        }
        return engine;
    }

    /**
     * Destroys the engine used last, leaving its channels first (the app leaves, then destroys).
     * The SDK's destroy() has one engine to destroy; here several may live, so it takes the one
     * the calling code has just worked with.
     */
    public static void destroy() {
        synchronized (Rtc.LOCK) {
            final RtcEngine engine = Rtc.ENGINES.pollLast();
            if (engine == null) {
                return;
            }
            Rtc.change(() -> {
                if (engine.main.joined()) {
                    engine.main.leave();
                }
                for (RtcChannel channel : engine.channels) {
                    if (channel.endpoint.joined()) {
                        channel.endpoint.leave();
                    }
                    channel.destroyed = true;
                }
                engine.channels.clear();
            });
            engine.destroyed = true;
        }
    }

    public static TextureView CreateTextureView(Context context) {
        return new TextureView(context);
    }

    /** False once destroyed; otherwise marks this engine as the one used last. */
    boolean use() {
        if (destroyed) {
            return false;
        }
        Rtc.ENGINES.remove(this);
        Rtc.ENGINES.addLast(this);
        return true;
    }

    /** Keeps each key of the JSON object; -2 for text that is not one. */
    public int setParameters(String parameters) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            try {
                JSONObject json = new JSONObject(parameters);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    this.parameters.put(key, json.get(key));
                }
                return 0;
            } catch (JSONException | NullPointerException e) {
                return -2;
            }
        }
    }

    public int setLogFile(String filePath) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            // Only the path is kept in this stub; the SDK writes its log to that file.
            logFile = filePath;
            return 0;
        }
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            beautyEnabled = enabled;
            beautyOptions = options;
            return 0;
        }
    }

    /** 0 communication, 1 live broadcasting (2 game counts as communication here). */
    public int setChannelProfile(final int profile) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            if (profile < 0 || profile > 2) {
                return -2;
            }
            Rtc.change(() -> this.profile = profile);
            return 0;
        }
    }

    /**
     * 1 broadcaster, 2 audience. In a channel the change is reported to this engine
     * (onClientRoleChanged) and, in live broadcasting, the others see this user join or go offline.
     */
    public int setClientRole(final int role) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            if (role != 1 && role != 2) {
                return -2;
            }
            final int old = main.role;
            Rtc.change(() -> {
                main.role = role;
                if (main.joined() && old != role && handler != null) {
                    Rtc.post(() -> handler.onClientRoleChanged(old, role));
                }
            });
            return 0;
        }
    }

    public int enableAudio() {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            Rtc.change(() -> audioEnabled = true);
            return 0;
        }
    }

    public int enableVideo() {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            Rtc.change(() -> videoEnabled = true);
            return 0;
        }
    }

    /**
     * Every interval ms (never for 0 or less), while in a channel, this engine reports on the main
     * thread the microphone levels (Rtc.setLevel) of the local user, as uid 0, while its audio is
     * sent, and of each remote user it hears, with the loudest as the total.
     */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            // The smooth and reportVad arguments are ignored here, and any positive interval is
            // taken, whereas the SDK needs at least 10 ms.
            volumeIndicationInterval = interval;
            volumeHandler.removeCallbacks(volumeReport);
            if (interval > 0) {
                volumeHandler.postDelayed(volumeReport, interval);
            }
            return 0;
        }
    }

    private final Runnable volumeReport = new Runnable() {
        @Override
        public void run() {
            List<IRtcEngineEventHandler.AudioVolumeInfo> speakers = new ArrayList<>();
            int total = 0;
            synchronized (Rtc.LOCK) {
                if (destroyed) {
                    return;
                }
                volumeHandler.postDelayed(this, volumeIndicationInterval);
                if (!main.joined() || handler == null) {
                    return;
                }
                for (Rtc.Endpoint source : Rtc.CHANNELS.get(main.key)) {
                    if (source == main ? source.sendsAudio() : source.visible() && new Rtc.Seen(main, source).audioHeard) {
                        IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
                        info.uid = source == main ? 0 : source.uid;
                        info.volume = Rtc.level(source.uid);
                        info.channelId = main.channel;
                        speakers.add(info);
                        total = Math.max(total, info.volume);
                    }
                }
            }
            // This stub reports the local user (uid 0) and every heard remote user in one
            // callback, with the loudest as totalVolume. The SDK reports local and remote volumes
            // in separate callbacks, lists at most the three loudest remote users, and gives the
            // mixed volume as the total.
            handler.onAudioVolumeIndication(speakers.toArray(new IRtcEngineEventHandler.AudioVolumeInfo[0]), total);
        }
    };

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            encoderConfiguration = configuration;
            return 0;
        }
    }

    /** 0 to 400; other values are refused (-2). */
    public int adjustPlaybackSignalVolume(int volume) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            if (volume < 0 || volume > 400) {
                return -2;
            }
            playbackSignalVolume = volume;
            return 0;
        }
    }

    public int enableDualStreamMode(boolean enabled) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            dualStream = enabled;
            return 0;
        }
    }

    public int setAudioProfile(int profile, int scenario) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            audioProfile = profile;
            audioScenario = scenario;
            return 0;
        }
    }

    /**
     * The token is not checked (no token service here). A uid of 0 gets one assigned. The joiner
     * gets onConnectionStateChanged and onJoinChannelSuccess, then onUserJoined for each user it
     * can see; they see it join when they can see it.
     */
    public int joinChannel(String token, final String channelName, String optionalInfo, final int uid) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            // This stub checks only the name's length in characters; the SDK limits the name to 64
            // bytes from a fixed character set.
            if (channelName == null || channelName.isEmpty() || channelName.length() > 64) {
                return -2;
            }
            if (main.joined()) {
                return -17;
            }
            Rtc.change(() -> {
                main.join(channelName, uid);
                if (handler != null) {
                    final int joinedUid = main.uid;
                    Rtc.post(() -> handler.onConnectionStateChanged(2, 0));
                    Rtc.post(() -> handler.onConnectionStateChanged(3, 1));
                    // Here elapsed is always 0; the SDK gives the time in ms since joinChannel was
                    // called.
                    Rtc.post(() -> handler.onJoinChannelSuccess(channelName, joinedUid, 0));
                }
            });
            return 0;
        }
    }

    /** The others see this user go offline (reason 0); 0 also when not in a channel. */
    public int leaveChannel() {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            if (main.joined()) {
                Rtc.change(() -> {
                    main.leave();
                    if (handler != null) {
                        Rtc.post(() -> handler.onConnectionStateChanged(1, 5));
                    }
                });
            }
            return 0;
        }
    }

    /** A further channel this engine may join; null for an invalid name or a destroyed engine. */
    public RtcChannel createRtcChannel(String channelId) {
        synchronized (Rtc.LOCK) {
            if (!use() || channelId == null || channelId.isEmpty() || channelId.length() > 64) {
                return null;
            }
            RtcChannel channel = new RtcChannel(this, channelId);
            channels.add(channel);
            return channel;
        }
    }

    /** -1 while the camera is off (video module or local video disabled). */
    public int switchCamera() {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            if (!videoEnabled || !localVideoEnabled) {
                return -1;
            }
            frontCamera = !frontCamera;
            return 0;
        }
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            localCanvas = canvas;
            return 0;
        }
    }

    /** A canvas without a view unbinds the uid. */
    public int setupRemoteVideo(VideoCanvas canvas) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            if (canvas == null) {
                return -2;
            }
            if (canvas.view == null) {
                remoteCanvases.remove(canvas.uid);
            } else {
                remoteCanvases.put(canvas.uid, canvas);
            }
            return 0;
        }
    }

    public int startPreview() {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            previewing = true;
            return 0;
        }
    }

    public int stopPreview() {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            previewing = false;
            return 0;
        }
    }

    /** 1 hidden, 2 fit, 3 adaptive, 4 fill; mirror 0 auto, 1 on, 2 off. */
    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            if (renderMode < 1 || renderMode > 4 || mirrorMode < 0 || mirrorMode > 2) {
                return -2;
            }
            this.renderMode = renderMode;
            this.mirrorMode = mirrorMode;
            return 0;
        }
    }

    public int enableVirtualBackground(boolean enabled, VirtualBackgroundSource source) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            virtualBackgroundEnabled = enabled;
            virtualBackground = source;
            return 0;
        }
    }

    /** Stops or resumes sending the local video; the others see it stop or start (reason 5/6). */
    public int muteLocalVideoStream(final boolean muted) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            Rtc.change(() -> main.localVideoMuted = muted);
            return 0;
        }
    }

    /** Turns the camera off or on: nothing is sent while off, in every channel of this engine. */
    public int enableLocalVideo(final boolean enabled) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            Rtc.change(() -> localVideoEnabled = enabled);
            return 0;
        }
    }

    /** Stops or resumes sending the local audio; the others see it stop or start (reason 5/6). */
    public int muteLocalAudioStream(final boolean muted) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            Rtc.change(() -> main.localAudioMuted = muted);
            return 0;
        }
    }

    /** Stops or resumes receiving every remote audio; this engine is told (reason 3/4). */
    public int muteAllRemoteAudioStreams(final boolean muted) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            Rtc.change(() -> main.allRemoteAudioMuted = muted);
            return 0;
        }
    }

    public int muteRemoteAudioStream(final int uid, final boolean muted) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            Rtc.change(() -> {
                if (muted) {
                    main.mutedRemoteAudio.add(uid);
                } else {
                    main.mutedRemoteAudio.remove(uid);
                }
            });
            return 0;
        }
    }

    public int muteRemoteVideoStream(final int uid, final boolean muted) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            Rtc.change(() -> {
                if (muted) {
                    main.mutedRemoteVideo.add(uid);
                } else {
                    main.mutedRemoteVideo.remove(uid);
                }
            });
            return 0;
        }
    }

    /** Kept only: nothing is pushed from here. */
    public int updateRtmpTranscoding(LiveTranscoding transcoding) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            this.transcoding = transcoding;
            return 0;
        }
    }

    /** Records the push (nothing is sent); -2 for a URL that is not rtmp(s)://. */
    public int startRtmpStreamWithTranscoding(String url, LiveTranscoding transcoding) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            // This stub needs neither a channel nor live broadcasting and sends no streaming-state
            // callback. The SDK pushes only from within a channel and reports the push state
            // through onRtmpStreamingStateChanged.
            if (!isRtmpUrl(url) || transcoding == null) {
                return -2;
            }
            this.transcoding = transcoding;
            rtmpUrls.add(url);
            return 0;
        }
    }

    public int startRtmpStreamWithoutTranscoding(String url) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            if (!isRtmpUrl(url)) {
                return -2;
            }
            rtmpUrls.add(url);
            return 0;
        }
    }

    public int stopRtmpStream(String url) {
        synchronized (Rtc.LOCK) {
            if (!use()) {
                return -7;
            }
            if (url == null || url.isEmpty()) {
                return -2;
            }
            rtmpUrls.remove(url);
            return 0;
        }
    }

    private static boolean isRtmpUrl(String url) {
        return url != null && (url.startsWith("rtmp://") || url.startsWith("rtmps://"));
    }
}
