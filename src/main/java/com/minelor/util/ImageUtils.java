/*
 * Wraps a Bitmap in a BitmapDrawable through the constructor without Resources, suppressing its
 * deprecation warning.
 */
package com.minelor.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtils {

    @SuppressWarnings("deprecation")
    public static Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }
}
