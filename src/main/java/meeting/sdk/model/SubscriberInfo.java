package meeting.sdk.model;

/**
 * One member as the fallback conference engine reports it: the user id, whether the member's
 * audio and video are on and whether the member shares the screen, and whether this client
 * subscribes to the member's audio, video and screen.
 */
public class SubscriberInfo {
    private final String userId;
    private final boolean audioOn;
    private final boolean videoOn;
    private final boolean sharing;
    private final boolean enableSubscriberAudio;
    private final boolean enableSubscriberVideo;
    private final boolean enableSubscriberShare;

    public SubscriberInfo(String userId, boolean audioOn, boolean videoOn, boolean sharing,
                          boolean enableSubscriberAudio, boolean enableSubscriberVideo, boolean enableSubscriberShare) {
        this.userId = userId;
        this.audioOn = audioOn;
        this.videoOn = videoOn;
        this.sharing = sharing;
        this.enableSubscriberAudio = enableSubscriberAudio;
        this.enableSubscriberVideo = enableSubscriberVideo;
        this.enableSubscriberShare = enableSubscriberShare;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAudioOn() {
        return audioOn;
    }

    public boolean isVideoOn() {
        return videoOn;
    }

    public boolean isSharing() {
        return sharing;
    }

    public boolean getEnableSubscriberAudio() {
        return enableSubscriberAudio;
    }

    public boolean getEnableSubscriberVideo() {
        return enableSubscriberVideo;
    }

    public boolean getEnableSubscriberShare() {
        return enableSubscriberShare;
    }
}
