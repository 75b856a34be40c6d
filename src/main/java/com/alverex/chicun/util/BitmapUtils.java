/*
 * Loads a picture file at a reduced size: it reads the dimensions first, decodes at a power-of-two
 * subsample, then scales the result down exactly.
 */
package com.alverex.chicun.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * Decodes the picture scaled down, keeping its proportions, to fit width x height.
     */
    public static Bitmap createBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving once more would still leave either side at or above its
        // target; e.g. 4000x3000 into 1000x1000 stops at sample 4, giving about 1000x750.
        while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Already fits, as the 1000x750 above gives scale 1; otherwise 1200x900 into 1000x1000
        // gives scale 0.833 and a 1000x750 result.
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
