// Stand-in for the host framework's UIModel (com.hp.eos): the model of a widget, filled from a Lua
// table through mergeFromModelData. Holds the common keys opaque, backgroundColor, backgroundAlpha,
// alpha and data (the key a widget reads from a data provider map).
package com.hp.eos.android.model;

import com.hp.eos.android.model.data.ModelData;

import java.io.Serializable;

public class UIModel implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public boolean opaque;
    public Object backgroundColor;
    /** NaN when not given. */
    public float backgroundAlpha = Float.NaN;
    /** NaN when not given. */
    public float alpha = Float.NaN;
    public Object data;

    public UIModel() {
    }

    /** Copies the keys present in the data; absent keys keep their values. */
    public void mergeFromModelData(ModelData modelData) {
        if (modelData.has("opaque")) {
            opaque = modelData.getBoolean("opaque");
        }
        if (modelData.has("backgroundColor")) {
            backgroundColor = modelData.getObject("backgroundColor");
        }
        if (modelData.has("backgroundAlpha")) {
            backgroundAlpha = modelData.getFloat("backgroundAlpha");
        }
        if (modelData.has("alpha")) {
            alpha = modelData.getFloat("alpha");
        }
        if (modelData.has("data")) {
            data = modelData.getObject("data");
        }
    }

    public boolean isOpaque() {
        return opaque;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    public float getAlpha() {
        return alpha;
    }

    public Object getData() {
        return data;
    }

    /** Shallow copy; the widget keeps one as its stableModel. */
    @Override
    public UIModel clone() {
        try {
            return (UIModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
