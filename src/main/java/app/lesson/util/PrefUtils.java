/*
 * Opens the preferences file named after the package plus "_preferences", the name Android's
 * default preferences use, and returns the stored value, or def when the key is absent.
 */
package app.lesson.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the app's default preferences (the lesson's saved virtual background, mirror mode, ...).
 */
public class PrefUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    /**
     * As with SharedPreferences itself, this throws ClassCastException when the key holds a value
     * that is not an int.
     */
    public static int get(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }
}
