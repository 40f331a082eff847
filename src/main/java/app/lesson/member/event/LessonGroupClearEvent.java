package app.lesson.member.event;

/**
 * Posted when the lesson's groups are cleared (the group activity has ended).
 */
public class LessonGroupClearEvent {
}
