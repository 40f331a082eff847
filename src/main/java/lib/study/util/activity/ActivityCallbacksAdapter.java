/*
 * Both callbacks are no-ops, so a subclass overrides only the one it needs.
 */
package lib.study.util.activity;

import android.app.Activity;

/**
 * {@link ActivityCallbacks} with empty bodies, for callers that override only what they need.
 */
public class ActivityCallbacksAdapter implements ActivityCallbacks {

    @Override
    public void onAppForeground(Activity activity) {
    }

    @Override
    public void onAppBackground(Activity activity) {
    }
}
