/*
 * Wraps each BackgroundTask in a Task, and execute or observe then hands the work to one shared
 * cached thread pool. When a callback is given, the worker builds a Runnable that calls onComplete
 * or onError and passes it to a Deliver. execute(callback) posts that Runnable to a Handler on the
 * main looper. observe sends it through a one-shot LiveData instead, so delivery waits until the
 * lifecycle owner is started.
 */
package app.util.task;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.common.log.LogManager;

/**
 * Runs {@link BackgroundTask}s on worker threads and hands their outcome to the main thread.
 * <pre>
 * TaskExecutor.getInstance().submit(task).execute(callback);
 * TaskExecutor.getInstance().newTask(() -> ...).execute();
 * TaskExecutor.getInstance().submit(task).observe(lifecycleOwner, callback);
 * </pre>
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * A cached pool has no thread limit: idle threads are reused and are ended after sixty seconds
     * unused, and each task that finds no idle thread gets a new one.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /** Wraps the work; nothing runs until {@link Task#execute} or {@link Task#observe}. */
    public <T> Task<T> submit(BackgroundTask<T> task) {
        return new Task<>(task);
    }

    /**
     * Only another name for submit; the task is not started here either.
     */
    public <T> Task<T> newTask(BackgroundTask<T> task) {
        return submit(task);
    }

    /**
     * One piece of work, ready to run.
     */
    public class Task<T> {
        private final BackgroundTask<T> task;

        Task(BackgroundTask<T> task) {
            this.task = task;
        }

        /** Runs the work; its result is dropped, an error only logged. */
        public void execute() {
            // Passing a null Deliver is allowed because run never uses it when the callback is
            // null.
            run(null, null);
        }

        /** Runs the work and tells {@code callback} on the main thread how it ended. */
        public void execute(final TaskCallback<T> callback) {
            run(new Deliver() {
                @Override
                public void post(Runnable outcome) {
                    mainHandler.post(outcome);
                }
            }, callback);
        }

        /**
         * Runs the work and tells {@code callback} how it ended once {@code owner} is started; nothing is told
         * when the owner is destroyed first. Must be called on the main thread.
         */
        public void observe(LifecycleOwner owner, TaskCallback<T> callback) {
            // The outcome is held in a LiveData so that it runs only while owner is at least
            // started, and is dropped together with the observer if owner is destroyed first.
            final MutableLiveData<Runnable> outcome = new MutableLiveData<>();
            outcome.observe(owner, new Observer<Runnable>() {
                @Override
                public void onChanged(@Nullable Runnable runnable) {
                    // The observer removes itself first, so the outcome runs at most once.
                    outcome.removeObserver(this);
                    // Never null: postValue is only ever called with a Runnable built in run.
                    runnable.run();
                }
            });
            run(new Deliver() {
                @Override
                public void post(Runnable runnable) {
                    // postValue hands the value over from the worker thread to the main thread,
                    // where the observer runs it once owner is active.
                    outcome.postValue(runnable);
                }
            }, callback);
        }

        private void run(final Deliver deliver, final TaskCallback<T> callback) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Runnable outcome;
                    try {
                        // Every Throwable is caught, Errors included, so a failing task ends
                        // inside this Runnable instead of escaping on the pool thread.
                        final T result = task.doInBackground();
                        outcome = new Runnable() {
                            @Override
                            public void run() {
                                callback.onComplete(result);
                            }
                        };
                    } catch (final Throwable e) {
                        // Without a callback there is nowhere else to report the error, so it is
                        // logged; the onError Runnable built below is then never posted.
                        if (callback == null) {
                            LogManager.get().e("TaskExecutor", "task failed: " + e);
                        }
                        outcome = new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        };
                    }
                    // A null callback means plain execute(): the outcome is dropped, so the null
                    // callback is never called.
                    if (callback != null) {
                        deliver.post(outcome);
                    }
                }
            });
        }
    }

    private interface Deliver {
        void post(Runnable outcome);
    }
}
