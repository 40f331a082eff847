package app.lesson.member.event;

/**
 * Posted when the lesson's floating window is to be dismissed while the lesson goes on.
 */
public class LessonFloatEvent {
}
