/*
 * Builds the intent that opens CropImageActivity. Each setter stores one option in a Bundle under
 * a fixed key, and start copies the whole Bundle into the intent's extras and launches it for a
 * result. Options that are never set are absent from the extras, and setting an option twice keeps
 * the last value.
 */
package com.elnoren.imageeditlibrary.coper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the crop screen on an image: {@code CropImage.builder(uri).set...(...).start(activity)}.
 */
public class CropImage {
    /** The request code under which the crop screen's result comes back. */
    public static final int CROP_IMAGE_REQUEST_CODE = 203;

    public static ActivityBuilder builder(Uri source) {
        return new ActivityBuilder(source);
    }

    /** Collects the crop screen's options as extras of the intent that opens it. */
    public static class ActivityBuilder {
        /**
         * The keys are the extras' names on the crop screen's intent. The source is put in by the
         * constructor, so every builder carries it.
         */
        private final Bundle options = new Bundle();

        ActivityBuilder(Uri source) {
            options.putParcelable("source", source);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putSerializable("guidelines", guidelines);
            return this;
        }

        public ActivityBuilder setBorderLineColor(int color) {
            options.putInt("borderLineColor", color);
            return this;
        }

        public ActivityBuilder setGuidelinesColor(int color) {
            options.putInt("guidelinesColor", color);
            return this;
        }

        public ActivityBuilder setBorderCornerOffset(float offset) {
            options.putFloat("borderCornerOffset", offset);
            return this;
        }

        public ActivityBuilder setBorderCornerLength(float length) {
            options.putFloat("borderCornerLength", length);
            return this;
        }

        public ActivityBuilder setBorderCornerThickness(float thickness) {
            options.putFloat("borderCornerThickness", thickness);
            return this;
        }

        public ActivityBuilder setOutputUri(Uri output) {
            options.putParcelable("output", output);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtras(options);
            // The result arrives in the caller's onActivityResult with requestCode
            // CROP_IMAGE_REQUEST_CODE (203), which tells it apart from the caller's other
            // requests.
            activity.startActivityForResult(intent, CROP_IMAGE_REQUEST_CODE);
        }
    }
}
