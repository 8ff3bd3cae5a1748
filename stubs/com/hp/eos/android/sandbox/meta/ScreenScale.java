// Stand-in for the host framework's ScreenScale (com.hp.eos): converts between reference units
// (here: density-independent pixels) and pixels.
package com.hp.eos.android.sandbox.meta;

import com.hp.eos.android.adapter.ESize;

public class ScreenScale {
    private final float density;

    public ScreenScale(float density) {
        this.density = density;
    }

    /** Reference units to pixels. */
    public int getActualLength(float length) {
        return Math.round(length * density);
    }

    /** A size in pixels to reference units. */
    public ESize getRefSize(ESize size) {
        return new ESize(size.width / density, size.height / density);
    }
}
