package lib.study.mobile.lesson;

/**
 * Follows a running lesson's status.
 */
public interface LessonStatusListener {
    /**
     * The time the lesson has run, as text.
     */
    void onElapsedTime(String elapsedTime);
}
