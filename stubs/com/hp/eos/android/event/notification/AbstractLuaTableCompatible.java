// Stand-in for the host framework's AbstractLuaTableCompatible (com.hp.eos): base of objects whose
// public methods Lua can call.
package com.hp.eos.android.event.notification;

public abstract class AbstractLuaTableCompatible {
}
