/*
 * Holds a static list of floating views. Each view adds itself with onShown and drops itself with
 * onHidden, and close() removes every view still listed from the window manager.
 */
package app.lesson.floating;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the app's floating windows (views added straight to the window manager, such as
 * {@link com.elnoren.mobile.chat.widget.FloatOnlineCourseView}), so that they can be closed from anywhere.
 * A floating view registers itself while it is attached.
 */
public class FloatWindowHelper {
    /**
     * Not synchronized and kept free of duplicates; a view stays referenced here until onHidden or
     * close drops it.
     */
    private static final List<View> shown = new ArrayList<>();

    public static void onShown(View floatView) {
        if (!shown.contains(floatView)) {
            shown.add(floatView);
        }
    }

    public static void onHidden(View floatView) {
        shown.remove(floatView);
    }

    /**
     * Removes every floating window that is shown.
     *
     * @param activity the activity to reach the window manager through; when null, each view's own context
     */
    public static void close(Activity activity) {
        // Loops over a copy, because removing a view can lead to onHidden, which changes shown
        // while the loop runs.
        for (View view : new ArrayList<>(shown)) {
            Context context = activity != null ? activity : view.getContext();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeViewImmediate(view);
            shown.remove(view);
        }
    }
}
