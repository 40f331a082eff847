/*
 * A read-only model: seven fields with getters only, no setters and no constructor arguments. The
 * values come from whatever fills the object, and every flag is false by default. The on flags
 * describe what the member sends, while the enableSubscriber flags describe what this client
 * receives.
 */
package meeting.sdk.model;

/**
 * One member as the fallback conference engine reports it: the user id, whether the member's
 * audio and video are on and whether the member shares the screen, and whether this client
 * subscribes to the member's audio, video and screen.
 */
public class SubscriberInfo {
    private String userId;
    private boolean audioOn;
    private boolean videoOn;
    private boolean sharing;
    private boolean enableSubscriberAudio;
    private boolean enableSubscriberVideo;
    private boolean enableSubscriberShare;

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
