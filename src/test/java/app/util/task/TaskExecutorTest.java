package app.util.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {
    private final List<String> heard = new ArrayList<>();
    private final CountDownLatch ran = new CountDownLatch(1);

    static class Owner implements LifecycleOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }

    private TaskCallback<String> callback() {
        return new TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                heard.add(result + " on " + Thread.currentThread().getName());
            }

            @Override
            public void onError(Throwable e) {
                heard.add("error " + e.getMessage());
            }
        };
    }

    private BackgroundTask<String> task(final boolean fail) {
        return () -> {
            ran.countDown();
            if (fail) {
                throw new IllegalStateException("boom");
            }
            return Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "worker";
        };
    }

    private void waitForTheWorker() throws InterruptedException {
        ran.await(5, TimeUnit.SECONDS);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void runsOnAWorkerAndAnswersOnTheMainThread() throws Exception {
        TaskExecutor.getInstance().submit(task(false)).execute(callback());
        waitForTheWorker();
        assertEquals("[worker on " + Looper.getMainLooper().getThread().getName() + "]", heard.toString());
    }

    @Test
    public void aThrowingTaskReachesOnError() throws Exception {
        TaskExecutor.getInstance().newTask(task(true)).execute(callback());
        waitForTheWorker();
        assertEquals("[error boom]", heard.toString());
    }

    @Test
    public void anObserverHearsOnlyWhileItsOwnerIsStarted() throws Exception {
        Owner owner = new Owner();
        LifecycleRegistry lifecycle = owner.lifecycle;
        lifecycle.markState(Lifecycle.State.CREATED);
        TaskExecutor.getInstance().submit(task(false)).observe(owner, callback());
        waitForTheWorker();
        assertEquals(0, heard.size());

        lifecycle.markState(Lifecycle.State.STARTED);
        assertEquals(1, heard.size());

        lifecycle.markState(Lifecycle.State.DESTROYED);
        TaskExecutor.getInstance().submit(task(false)).observe(owner, callback());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
    }
}
