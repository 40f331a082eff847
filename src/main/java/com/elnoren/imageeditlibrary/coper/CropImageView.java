/*
 * Holds the crop view's option types; Guidelines has the single value ON.
 */
package com.elnoren.imageeditlibrary.coper;

/**
 * The crop view's settings; only the guidelines setting is used.
 */
public class CropImageView {

    /** When the crop view draws its guidelines. */
    public enum Guidelines {
        ON
    }
}
