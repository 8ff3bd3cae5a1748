// Stand-in for the host framework's ModelData (com.hp.eos): read access to a Lua table that arrives
// as a Map.
package com.hp.eos.android.model.data;

import java.util.Map;

public class ModelData {
    private final Map<?, ?> map;

    public ModelData(Map<?, ?> map) {
        this.map = map;
    }

    public boolean has(String key) {
        return map.containsKey(key);
    }

    public Object getObject(String key) {
        return map.get(key);
    }

    /** A number, or a numeric string; NaN for anything else. */
    public float getFloat(String key) {
        Object v = map.get(key);
        if (v instanceof Number) {
            return ((Number) v).floatValue();
        }
        try {
            return Float.parseFloat(String.valueOf(v));
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /** A Boolean, "true" or a non-zero number. */
    public boolean getBoolean(String key) {
        Object v = map.get(key);
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return v instanceof Boolean ? (Boolean) v : "true".equalsIgnoreCase(String.valueOf(v));
    }
}
