/*
 * Opens an image file, shows its decoded bitmap, wires one EditModeHandler per tool panel into an
 * EditModeManager, and then adds the main menu fragment. The menu drives tool changes. changeMode
 * only updates the title text. backToMain leaves the current tool, clears the manager and the
 * shared SaveMode, and puts the untouched mainBitmap back on screen.
 */
package com.elnoren.imageeditlibrary.editimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode.EditMode;

import java.util.EnumMap;
import java.util.Map;

import app.common.image.edit.mode.EditModeHandler;
import app.common.image.edit.mode.EditModeManager;
import imageedit.menu.MainMenuFragment;

/**
 * The image editor: opened with the path of an image file (extra {@link #FILE_PATH}), it shows the image,
 * the tool that is on and the tool menu.
 */
public class EditImageActivity extends FragmentActivity {
    public static final String FILE_PATH = "file_path";

    public String filePath;
    public ImageView mainImage;
    public Bitmap mainBitmap;
    public EditModeManager editModeManager;
    private TextView toolTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_edit_activity_edit_image);
        filePath = getIntent().getStringExtra(FILE_PATH);
        // decodeFile returns null when the path is missing or the file cannot be decoded; the
        // image view then shows nothing and mainBitmap stays null.
        mainBitmap = BitmapFactory.decodeFile(filePath);
        mainImage = findViewById(R.id.main_image);
        mainImage.setImageBitmap(mainBitmap);
        toolTitle = findViewById(R.id.tool_title);
        // An EnumMap keyed by every tool except NONE; NONE has no panel, so it never gets a
        // handler.
        Map<EditMode, EditModeHandler> handlers = new EnumMap<>(EditMode.class);
        handlers.put(EditMode.STICKERS, new EditModeHandler(findViewById(R.id.panel_stickers)));
        handlers.put(EditMode.TEXT, new EditModeHandler(findViewById(R.id.panel_text)));
        handlers.put(EditMode.MOSAIC, new EditModeHandler(findViewById(R.id.panel_mosaic)));
        handlers.put(EditMode.PALETTE, new EditModeHandler(findViewById(R.id.panel_palette)));
        handlers.put(EditMode.PAINT, new EditModeHandler(findViewById(R.id.panel_paint)));
        handlers.put(EditMode.CROP, new EditModeHandler(findViewById(R.id.panel_crop)));
        editModeManager = new EditModeManager(handlers);
        // The fragment is handed this activity. By the time it is added, mainImage, mainBitmap and
        // editModeManager are all set.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.menu_container, MainMenuFragment.newInstance(this)).commit();
    }

    /** The screen shows the tool that is on. */
    public void changeMode(EditMode mode) {
        if (mode == EditMode.NONE) {
            toolTitle.setText(R.string.image_edit_no_tool);
        } else {
            // Example: mode TEXT looks up image_edit_text and formats it into image_edit_tool_on
            // as the single argument.
            toolTitle.setText(getString(R.string.image_edit_tool_on, getString(toolName(mode))));
        }
    }

    /** Back to the menu with no tool on: the current tool is left and the shared mode is NONE again. */
    public void backToMain() {
        EditModeHandler handler = editModeManager.getCurrentHandler();
        if (handler != null) {
            // The old tool must be left before the manager is cleared; once cleared, its handler
            // can no longer be reached to leave it.
            handler.leaveMode();
        }
        editModeManager.setCurrentHandler(null);
        SaveMode.getInstance().setEditMode(EditMode.NONE);
        // Restores the bitmap decoded at start, replacing any tool preview shown in mainImage.
        mainImage.setImageBitmap(mainBitmap);
        changeMode(EditMode.NONE);
    }

    private static int toolName(EditMode mode) {
        switch (mode) {
            case STICKERS:
                return R.string.image_edit_stickers;
            case TEXT:
                return R.string.image_edit_text;
            case MOSAIC:
                return R.string.image_edit_mosaic;
            case PALETTE:
                return R.string.image_edit_palette;
            case PAINT:
                return R.string.image_edit_paint;
            // Only CROP reaches the default case, because changeMode handles NONE before it calls
            // this.
            default:
                return R.string.image_edit_crop;
        }
    }
}
