package app.main.mobile.conference.event;

/**
 * Posted when the meeting's mute settings have been updated.
 */
public class MuteSettingUpdatedEvent {
}
