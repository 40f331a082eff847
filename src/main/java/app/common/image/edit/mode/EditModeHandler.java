/*
 * Shows or hides one tool panel through its visibility. GONE also frees the panel's layout space,
 * unlike INVISIBLE.
 */
package app.common.image.edit.mode;

import android.view.View;

/**
 * One edit tool of the image editor: its panel shows while the tool is on.
 */
public class EditModeHandler {
    private final View panel;

    public EditModeHandler(View panel) {
        this.panel = panel;
    }

    /** The tool is switched on: its panel shows. */
    public void enterMode() {
        panel.setVisibility(View.VISIBLE);
    }

    /** The tool is switched off: its panel hides. */
    public void leaveMode() {
        panel.setVisibility(View.GONE);
    }
}
