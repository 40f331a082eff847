/*
 * Keeps one process-wide SaveMode, created eagerly, whose mode starts at NONE. It outlives any
 * editor screen, so a mode stays set until something sets it again.
 */
package com.elnoren.imageeditlibrary.editimage.contorl;

/**
 * The image editor's shared state: which edit tool is on. The tool menu reads it to tell whether a click
 * switches a tool on or off.
 */
public class SaveMode {
    private static final SaveMode INSTANCE = new SaveMode();

    private EditMode editMode = EditMode.NONE;

    public static SaveMode getInstance() {
        return INSTANCE;
    }

    public EditMode getEditMode() {
        return editMode;
    }

    public void setEditMode(EditMode editMode) {
        this.editMode = editMode;
    }

    /** The editor's tools; NONE is the menu with no tool on. */
    public enum EditMode {
        NONE, STICKERS, TEXT, MOSAIC, PALETTE, PAINT, CROP
    }
}
