/*
 * Loads a drawable resource, resizes it to an exact size with filtering, and frees the full-size
 * bitmap once the scaled copy exists.
 */
package com.evvenia.gup.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UIUtils {

    /** The drawable resource as a bitmap scaled to width x height; null when it cannot be decoded. */
    public static Bitmap decodeScaledBitmap(Resources resources, int resId, int width, int height) {
        Bitmap source = BitmapFactory.decodeResource(resources, resId);
        if (source == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        // createScaledBitmap can return the source itself when the size already matches. Recycling
        // it in that case would hand back a dead bitmap.
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }
}
