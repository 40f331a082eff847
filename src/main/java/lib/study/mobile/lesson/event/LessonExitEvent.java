package lib.study.mobile.lesson.event;

/**
 * Posted when the user is to leave the lesson (it has ended, or the user was sent out).
 */
public class LessonExitEvent {
}
