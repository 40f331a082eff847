package app.lesson.member.event;

/**
 * Posted when the lesson's "mute all" setting changes.
 */
public class MuteAllEvent {
}
