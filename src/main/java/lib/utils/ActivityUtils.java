/*
 * One null-safe check that combines isFinishing and isDestroyed before an activity is used for UI.
 */
package lib.utils;

import android.app.Activity;

/**
 * Checks on an activity before it is used to show something.
 */
public class ActivityUtils {

    /**
     * True when there is no activity, or it is finishing or already destroyed.
     */
    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
