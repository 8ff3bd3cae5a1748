// Stand-in for the host framework's Delegate (com.hp.eos): marks the interface whose methods Lua
// may call on a widget.
package com.hp.eos.android.delegate;

public interface Delegate {
}
