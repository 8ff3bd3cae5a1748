// Stand-in for the host framework's AppContext (com.hp.eos): the parameter bag of an app or page
// switch (appId, pageId, sandbox, toTop, ...), written through to the map it wraps.
package com.hp.eos.android.data;

import java.util.Map;

public class AppContext {
    private final Map<String, Object> map;

    public AppContext(Map<String, Object> map) {
        this.map = map;
    }

    public void put(String key, Object value) {
        map.put(key, value);
    }

    public Object get(String key) {
        return map.get(key);
    }

    @Override
    public String toString() {
        return "AppContext" + map;
    }
}
