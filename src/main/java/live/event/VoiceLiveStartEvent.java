package live.event;

/**
 * Posted on EventBus each time the voice ball asks its streamer to push.
 */
public class VoiceLiveStartEvent {
}
