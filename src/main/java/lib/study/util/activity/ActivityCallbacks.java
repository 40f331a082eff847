package lib.study.util.activity;

import android.app.Activity;

/**
 * Told when the app as a whole comes to the foreground (its first activity starts) or goes to the background
 * (its last started activity stops). Registered with {@link app.base.activity.ActivityStack#addCallback}.
 */
public interface ActivityCallbacks {

    /** @param activity the activity that brought the app forward */
    void onAppForeground(Activity activity);

    /** @param activity the last activity that stopped */
    void onAppBackground(Activity activity);
}
