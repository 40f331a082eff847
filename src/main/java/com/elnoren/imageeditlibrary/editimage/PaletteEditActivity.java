/*
 * Starts the palette screen with the caller's bundle as its extras.
 */
package com.elnoren.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The image editor's palette screen; it is given the image's "inputUrl" and an "outputUrl".
 */
public class PaletteEditActivity extends Activity {

    public static void start(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, PaletteEditActivity.class);
        intent.putExtras(bundle);
        // This is a plain startActivity, so the caller gets no result back from the screen.
        activity.startActivity(intent);
    }
}
