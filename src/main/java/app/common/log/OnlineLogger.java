package app.common.log;

import android.util.Log;

/**
 * The online lesson's logger: writes to the app's log under the lesson's tag.
 */
public class OnlineLogger {
    private static final String TAG = "onlineCourse";

    private static final OnlineLogger INSTANCE = new OnlineLogger();

    public static OnlineLogger getInstance() {
        return INSTANCE;
    }

    public OnlineLogger getLogger() {
        return this;
    }

    public void log(String msg) {
        i(TAG, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
