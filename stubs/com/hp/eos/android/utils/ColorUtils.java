// Stand-in for the host framework's ColorUtils (com.hp.eos): colours from Lua values: "#RRGGBB" or
// "#AARRGGBB" strings, or numbers 0xRRGGBB.
package com.hp.eos.android.utils;

import android.graphics.Color;

public class ColorUtils {
    /** The colour with its alpha multiplied by alpha (0..1); def when the value is not a colour. */
    public static int getColorFromObject(Object value, float alpha, int def) {
        int color = getColorFromObject(value, def);
        return (Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, alpha))) << 24) | (color & 0xFFFFFF);
    }

    public static int getColorFromObject(Object value, int def) {
        if (value instanceof Number) {
            return 0xFF000000 | (((Number) value).intValue() & 0xFFFFFF);
        }
        if (value instanceof String) {
            try {
                return Color.parseColor(((String) value).trim());
            } catch (IllegalArgumentException e) {
                return def;
            }
        }
        return def;
    }

    /** 0..1 to 0..255. */
    public static int toNativeAlpha(float alpha) {
        return Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
    }
}
