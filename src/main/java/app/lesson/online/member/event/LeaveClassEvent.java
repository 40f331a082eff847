package app.lesson.online.member.event;

/**
 * Posted after the user has left the class room.
 */
public class LeaveClassEvent {
}
