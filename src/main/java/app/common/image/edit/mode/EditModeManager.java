/*
 * Maps editor modes to their handlers and remembers which handler is current. Switching only
 * updates that reference and never calls enterMode or leaveMode.
 */
package app.common.image.edit.mode;

import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode.EditMode;

import java.util.Map;

/**
 * The image editor's tool handlers, one per mode, and the one that is current.
 */
public class EditModeManager {
    private final Map<EditMode, EditModeHandler> handlers;
    private EditModeHandler currentHandler;

    public EditModeManager(Map<EditMode, EditModeHandler> handlers) {
        this.handlers = handlers;
    }

    /** The handler of the mode, or null for a mode without one (NONE). */
    public EditModeHandler getHandler(EditMode mode) {
        return handlers.get(mode);
    }

    public EditModeHandler getCurrentHandler() {
        return currentHandler;
    }

    public void setCurrentHandler(EditModeHandler handler) {
        this.currentHandler = handler;
    }

    /** Makes the mode's handler the current one; entering it is left to the caller. */
    public void setCurrentMode(EditMode mode) {
        // A mode absent from the map makes the current handler null, so callers must check it
        // before use.
        this.currentHandler = handlers.get(mode);
    }
}
