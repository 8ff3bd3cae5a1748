// Stand-in for the host framework's ERect (com.hp.eos): a widget frame in reference units.
package com.hp.eos.android.adapter;

public class ERect {
    public float x;
    public float y;
    public float width;
    public float height;

    public ERect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public ESize getSize() {
        return new ESize(width, height);
    }

    @Override
    public String toString() {
        return "ERect(" + x + ", " + y + ", " + width + ", " + height + ")";
    }
}
