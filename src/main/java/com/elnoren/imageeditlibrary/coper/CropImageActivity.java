package com.elnoren.imageeditlibrary.coper;

import android.app.Activity;

/**
 * The crop screen that {@link CropImage.ActivityBuilder#start} opens with its options as extras.
 */
public class CropImageActivity extends Activity {
}
