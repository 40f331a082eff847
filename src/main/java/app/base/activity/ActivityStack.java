/*
 * Tracks the app's activities from lifecycle callbacks. Created or resumed activities move to the
 * end of a list and destroyed ones leave it, so the last entry is the top activity. A count of
 * started activities decides foreground and background: crossing 1 and 0 notifies the registered
 * ActivityCallbacks, except across a configuration-change recreation, which a flag bridges between
 * the stop and the next start. The list and register are guarded by the instance lock. The
 * callback list is copy-on-write, so listeners may be added or removed while notifications run.
 */
package app.base.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.base.AppContext;
import lib.study.util.activity.ActivityCallbacks;

/**
 * The app's live activities, most recently shown last, and whether the app is in the foreground.
 * {@link app.base.MobileApplication} registers it, so it sees every activity.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    /**
     * The single shared instance; it receives nothing until register has been called on it.
     */
    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();
    private final List<ActivityCallbacks> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Number of activities between onStart and onStop; 0 means the app is in the background.
     */
    private int startedCount;
    /**
     * Set when the last activity stops only to be recreated, so the matching start is not reported
     * as a return to the foreground. Example: a rotation stops the activity (count 1 to 0, flag
     * set), then the new one starts (0 to 1, flag cleared, no callback).
     */
    private boolean recreating;

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    /**
     * Starts following the activities of {@code application}, from none.
     */
    public synchronized void register(Application application) {
        activities.clear();
        startedCount = 0;
        recreating = false;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The activity on top: the one last created or resumed that is not yet destroyed; null when there is
     * none.
     */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Activity getCurrentActivity() {
        return getTopActivity();
    }

    public Context getAppContext() {
        return AppContext.get();
    }

    public void addCallback(ActivityCallbacks callback) {
        // Duplicates are skipped so one listener is not told twice about the same transition.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallbacks(ActivityCallbacks callback) {
        callbacks.remove(callback);
    }

    private synchronized void moveToTop(Activity activity) {
        // Removing first keeps each activity in the list once, so an activity resumed again moves
        // from the middle to the end.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        moveToTop(activity);
    }

    /**
     * The first started activity brings the app to the foreground, unless it replaces one recreated for a
     * configuration change.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1 && recreating) {
            recreating = false;
        } else if (startedCount == 1) {
            for (ActivityCallbacks callback : callbacks) {
                callback.onAppForeground(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        moveToTop(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * The last started activity stopping sends the app to the background, unless it only stops to be
     * recreated for a configuration change.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0 && activity.isChangingConfigurations()) {
            recreating = true;
        } else if (startedCount == 0) {
            for (ActivityCallbacks callback : callbacks) {
                callback.onAppBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
