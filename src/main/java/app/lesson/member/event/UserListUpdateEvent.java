package app.lesson.member.event;

/**
 * Posted when the list of users allowed into the lesson has been reloaded.
 */
public class UserListUpdateEvent {
}
