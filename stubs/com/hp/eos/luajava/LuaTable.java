// Stand-in for the host framework's LuaTable (com.hp.eos.luajava): a Lua table built in Java.
package com.hp.eos.luajava;

import java.util.HashMap;
import java.util.Map;

public class LuaTable {
    public Map<String, Object> map = new HashMap<>();
}
