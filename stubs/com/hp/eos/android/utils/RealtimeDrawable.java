// Stand-in for the host framework's RealtimeDrawable (com.hp.eos): the bitmap drawable that an
// asynchronous image load delivers.
package com.hp.eos.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RealtimeDrawable extends BitmapDrawable {
    public RealtimeDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
