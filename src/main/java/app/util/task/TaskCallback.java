/*
 * For each run of a task, TaskExecutor calls exactly one of these two methods; the result passed
 * to onComplete may be null.
 */
package app.util.task;

/**
 * Hears how a {@link BackgroundTask} ended; called on the main thread.
 *
 * @param <T> what the task yields
 */
public interface TaskCallback<T> {

    void onComplete(T result);

    /** The task threw {@code e}. */
    void onError(Throwable e);
}
