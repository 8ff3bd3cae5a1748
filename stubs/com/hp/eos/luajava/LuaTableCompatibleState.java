// Stand-in for the host framework's LuaTableCompatibleState (com.hp.eos.luajava): a service that is
// told the Lua state of the caller before a Lua call (here the caller does it).
package com.hp.eos.luajava;

public interface LuaTableCompatibleState {
    void setCurrentState(LuaState state);
}
