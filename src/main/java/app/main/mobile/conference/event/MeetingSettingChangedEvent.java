package app.main.mobile.conference.event;

/**
 * Posted when the meeting's settings have changed.
 */
public class MeetingSettingChangedEvent {
}
