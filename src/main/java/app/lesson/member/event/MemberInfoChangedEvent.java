package app.lesson.member.event;

/**
 * Posted when a lesson member's info (name, picture) has loaded or the active member changed.
 */
public class MemberInfoChangedEvent {
}
