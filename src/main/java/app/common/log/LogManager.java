/*
 * One shared instance is reached through several equivalent accessors. Every call goes straight to
 * android.util.Log, under a fixed tag or the caller's tag.
 */
package app.common.log;

import android.util.Log;

/**
 * The app's logger: writes to the app's log. The lesson, the member list and voice live all log through it.
 */
public class LogManager {
    private static final String TAG = "onlineCourse";

    private static final LogManager INSTANCE = new LogManager();

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public static LogManager get() {
        return INSTANCE;
    }

    public LogManager getLogger() {
        return this;
    }

    public LogManager logger() {
        return this;
    }

    public void log(String msg) {
        i(TAG, msg);
    }

    public void i(String tag, String msg) {
        // String.valueOf turns a null message into "null", because the Log methods reject a null
        // message.
        Log.i(tag, String.valueOf(msg));
    }

    public void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void e(String msg) {
        e(TAG, msg);
    }
}
