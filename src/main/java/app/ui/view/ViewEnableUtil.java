/*
 * Always sets the enabled state and the alpha together, so the view's look follows its state:
 * alpha 1 when enabled, 0.4 when disabled. Any alpha set earlier is overwritten.
 */
package app.ui.view;

import android.view.View;

/**
 * Enables or disables a view so that the difference shows: a disabled view is dimmed.
 */
public class ViewEnableUtil {
    private static final float DISABLED_ALPHA = 0.4f;

    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }
}
