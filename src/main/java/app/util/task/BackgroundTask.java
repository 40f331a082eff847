package app.util.task;

/**
 * Work to run off the main thread, handed to {@link TaskExecutor}.
 *
 * @param <T> what the work yields
 */
public interface BackgroundTask<T> {

    /** Runs on a worker thread. */
    T doInBackground();
}
