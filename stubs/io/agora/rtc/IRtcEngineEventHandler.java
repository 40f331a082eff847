/*
 * Stand-in for the Agora RTC SDK 3.x (its native engine cannot load here): what an RtcEngine
 * reports, each a no-op until overridden. The stand-in reports joining (onJoinChannelSuccess,
 * onConnectionStateChanged), role changes, other users joining and going offline, their audio
 * and video states and, once enabled, volumes. Speaker, network, statistics and subscription
 * reports need media and a network, which this process has not, so they never come.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /**
     * This stub has no vad field, unlike the SDK's AudioVolumeInfo, so voice activity is never
     * reported here.
     */
    public static class AudioVolumeInfo {
        /** 0 stands for the local user. */
        public int uid;
        public int volume;
        public String channelId;
    }

    public static class RemoteVideoStats {
        public int uid;
        public int width;
        public int height;
        public int receivedBitrate;
        public int decoderOutputFrameRate;
        public int rendererOutputFrameRate;
        public int frozenRate;
        public int packetLossRate;
        public int rxStreamType;
        public int totalFrozenTime;
    }

    /**
     * Empty in this stub; the SDK's RemoteAudioStats carries per-user fields such as uid and
     * quality.
     */
    public static class RemoteAudioStats {
    }

    /**
     * Empty in this stub; the SDK's RtcStats carries call statistics such as the call duration and
     * the bytes sent and received.
     */
    public static class RtcStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onError(int err) {
    }

    public void onActiveSpeaker(int uid) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    /** state: 1 disconnected, 2 connecting, 3 connected; reason: 0 connecting, 1 joined, 5 left. */
    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onNetworkTypeChanged(int type) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onVideoSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState) {
    }

    public void onClientRoleChanged(int oldRole, int newRole) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onRemoteAudioStats(RemoteAudioStats stats) {
    }

    /**
     * state: 0 stopped, 2 decoding; reason: 3/4 the local user stopped/resumed receiving, 5/6 the
     * remote user stopped/resumed sending, 7 the remote user left.
     */
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }

    /** Same states and reasons as onRemoteVideoStateChanged. */
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }

    /** reason: 0 the user left, 2 the user became audience (live broadcasting). */
    public void onUserOffline(int uid, int reason) {
    }

    /**
     * A user whom this engine can see: in live broadcasting (profile 1) only broadcasters are seen,
     * otherwise everyone. Also sent, on joining, for each such user already in the channel.
     */
    public void onUserJoined(int uid, int elapsed) {
    }
}
