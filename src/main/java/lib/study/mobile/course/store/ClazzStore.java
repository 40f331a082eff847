/*
 * A singleton over a private SharedPreferences file. It is created from the application context,
 * so holding it does not keep an activity alive. save writes the class as Gson JSON, keyed by the
 * class's id.
 */
package lib.study.mobile.course.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.fanya.common.model.Clazz;

import app.base.json.GsonProvider;

/**
 * Keeps the classes the user has opened on the device, as JSON under each class's id, so that the course screens
 * have them without asking the server again.
 */
public class ClazzStore {
    private static final String PREFS = "clazz_store";
    private static ClazzStore instance;

    private final SharedPreferences prefs;

    private ClazzStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ClazzStore getInstance(Context context) {
        if (instance == null) {
            instance = new ClazzStore(context.getApplicationContext());
        }
        return instance;
    }

    /** Saves the class (with its course), replacing an earlier copy of the same class. */
    public void save(Clazz clazz) {
        // apply writes in the background and returns at once. A later save with the same id
        // overwrites the entry.
        prefs.edit().putString(clazz.id, GsonProvider.getGson().toJson(clazz)).apply();
    }
}
