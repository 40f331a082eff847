/*
 * Builds an explicit intent by class name and starts it, reusing a running lesson activity instead
 * of stacking a new one.
 */
package app.lesson.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the online lesson's screen again, e.g. from its floating window.
 */
public class MeetingLauncher {
    /** The lesson screen; named here so that this launcher needs nothing of the lesson's classes. */
    static final String LESSON_ACTIVITY = "com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw";

    /**
     * Brings the lesson screen forward, or starts it; from a context that is not an activity, in a new task.
     */
    public static void open(Context context) {
        Intent intent = new Intent();
        // setClassName takes the context's package, so the lesson activity has to be in this app's
        // package.
        intent.setClassName(context, LESSON_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
