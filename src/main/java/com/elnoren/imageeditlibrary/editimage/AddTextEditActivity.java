/*
 * Opens the add-text screen for a result and shows its layout; the screen reads no extras.
 */
package com.elnoren.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.imageeditlibrary.R;

/**
 * The image editor's add-text screen: a field for the text to add.
 */
public class AddTextEditActivity extends Activity {

    /** Opens the add-text screen; its result comes back to the activity under requestCode. */
    public static void start(Activity activity, int requestCode) {
        // Because this uses startActivityForResult, the caller gets the screen's result in
        // onActivityResult with the requestCode it passed in.
        activity.startActivityForResult(new Intent(activity, AddTextEditActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_edit_activity_add_text);
    }
}
