/*
 * Decodes a picture from a content uri in two passes. The first pass reads only its size; the
 * second decodes it with a power-of-two sample size chosen from that size.
 */
package com.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageCompress {

    /**
     * Decodes the picture behind the uri, sampled down so that neither side is much over 1280 px.
     */
    public static Bitmap getBitmapFormUri(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight and allocates no pixels. The stream is
        // opened again below because this pass consumed it.
        options.inJustDecodeBounds = true;
        InputStream input = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(input, null, options);
        input.close();
        int sample = 1;
        // Doubles the sample while one more halving would still leave the longer side at 1280 or
        // more. For example, 4000 px: 4000/2=2000 gives sample 2, then 4000/4=1000 stops, so the
        // result is about 2000 px. Unknown bounds (-1) skip the loop.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 1280) {
            sample *= 2;
        }
        // New options, so inJustDecodeBounds is false again for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        return bitmap;
    }
}
