/*
 * An eagerly built singleton that creates one LayoutParams on first request and returns that same
 * mutable object to every caller. The getter is synchronized, so two threads can never create two
 * of them.
 */
package app.lesson.window;

import android.view.WindowManager;

/**
 * The window parameters of the lesson's small floating window, one set for the whole app: the window is
 * shown again with the same object, so a place it was dragged to stays in it.
 */
public class FloatWindowParams {
    private static final FloatWindowParams INSTANCE = new FloatWindowParams();

    private WindowManager.LayoutParams layoutParams;

    public static FloatWindowParams getInstance() {
        return INSTANCE;
    }

    public synchronized WindowManager.LayoutParams getLayoutParams() {
        if (layoutParams == null) {
            // The object is created with the framework defaults only; nothing here sets its size,
            // type or flags.
            layoutParams = new WindowManager.LayoutParams();
        }
        return layoutParams;
    }
}
