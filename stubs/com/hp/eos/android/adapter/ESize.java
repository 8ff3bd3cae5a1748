// Stand-in for the host framework's ESize (com.hp.eos): a width/height pair.
package com.hp.eos.android.adapter;

public class ESize {
    public float width;
    public float height;

    public ESize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "ESize(" + width + ", " + height + ")";
    }
}
