package app.main.mobile.conference.event;

/**
 * Posted when the meeting's watermark setting changes.
 */
public class WaterMarkChangedEvent {
}
