// Stand-in for the host framework's PackedArray (com.hp.eos.luajava): several values returned to Lua
// at once.
package com.hp.eos.luajava;

public class PackedArray {
    public final Object[] values;

    public PackedArray(Object... values) {
        this.values = values;
    }
}
