// Stand-in for the host framework's EOSMap (com.hp.eos): a flat map of global values whose keys may
// contain dots ("device.resolutionWidth", "app.version").
package com.hp.eos.android.data;

import java.util.HashMap;

public class EOSMap extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public void put_value(String key, Object value) {
        put(key, value);
    }
}
