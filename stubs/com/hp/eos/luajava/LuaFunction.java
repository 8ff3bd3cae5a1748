// Stand-in for the host framework's LuaFunction (com.hp.eos.luajava). There is no Lua VM: a
// LuaFunction wraps a Java callback (the caller playing the Lua side makes one with
// new LuaFunction(args -> ...)) and runs it synchronously on the calling thread. The callback's
// return value is passed on as it is (Lua would give Double for numbers and Map for tables).
package com.hp.eos.luajava;

public class LuaFunction {
    private final Callback callback;
    private volatile boolean released;

    public interface Callback {
        Object call(Object... args);
    }

    public LuaFunction(Callback callback) {
        this.callback = callback;
    }

    public Object executeWithReturnValue(Object... args) {
        return callback.call(args);
    }

    public void executeWithoutReturnValue(Object... args) {
        callback.call(args);
    }

    /** Releases the Lua reference; the function can still be called here. */
    public void unref() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
