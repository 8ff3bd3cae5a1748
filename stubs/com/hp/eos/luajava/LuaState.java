// Stand-in for the host framework's LuaState (com.hp.eos.luajava): the Lua state of one page. It
// holds the page's global values (e.g. LuaFunctions) by name; a test plays the page's Lua code by
// putting them with setGlobal.
package com.hp.eos.luajava;

import com.hp.eos.android.sandbox.PageSandbox;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LuaState {
    private final PageSandbox pageSandbox;
    private final Map<String, Object> globals = new ConcurrentHashMap<>();

    public LuaState(PageSandbox pageSandbox) {
        this.pageSandbox = pageSandbox;
    }

    public PageSandbox getPageSandbox() {
        return pageSandbox;
    }

    public void setGlobal(String name, Object value) {
        if (value == null) {
            globals.remove(name);
        } else {
            globals.put(name, value);
        }
    }

    public Object getGlobal(String name) {
        return globals.get(name);
    }
}
