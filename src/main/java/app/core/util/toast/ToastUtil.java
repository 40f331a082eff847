/*
 * Every entry ends in show(Context, String), which ignores a null context or null text and shows a
 * short toast through the application context.
 */
package app.core.util.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts; the lesson, the member list and voice live call it under their own names.
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        if (context != null && text != null) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The resource id is resolved through the given context first, so a null context returns
     * before getString is called.
     */
    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }

    /**
     * showToast, showText and showTip only forward to show, with the same null checks and the same
     * short length.
     */
    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showText(Context context, String text) {
        show(context, text);
    }

    public static void showTip(Context context, String text) {
        show(context, text);
    }
}
