// Stand-in for the host framework's BitmapUtils (com.hp.eos): image file loading and scaling to a
// widget frame.
package com.hp.eos.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.sandbox.meta.ScreenScale;

public class BitmapUtils {
    /** null when the file cannot be decoded. */
    public static Bitmap loadDataImage(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The bitmap stretched to width x height (reference units, converted with scale when given);
     * scaleMode and the third argument are not used. A zero size keeps the bitmap as it is.
     */
    public static Drawable scaleImage(Bitmap bitmap, String scaleMode, Object unused, int width, int height,
            ScreenScale scale) {
        int w = scale == null ? width : scale.getActualLength(width);
        int h = scale == null ? height : scale.getActualLength(height);
        Bitmap b = w > 0 && h > 0 ? Bitmap.createScaledBitmap(bitmap, w, h, true) : bitmap;
        return new BitmapDrawable(RuntimeContext.getContext().getResources(), b);
    }
}
