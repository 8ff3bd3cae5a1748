// Stand-in for the host framework's OSUtils (com.hp.eos): dp to pixels, releasing Lua references,
// the page of a Lua state, and running Lua source (recorded in the page's luaBuffers, not run).
package com.hp.eos.android.utils;

import android.content.res.Resources;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.luajava.LuaFunction;
import com.hp.eos.luajava.LuaState;

public class OSUtils {
    public static int dip2pix(float dp) {
        Resources res = RuntimeContext.getContext() != null ? RuntimeContext.getContext().getResources()
                : Resources.getSystem();
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }

    /** Releases a LuaFunction; anything else is ignored. */
    public static void unref(Object value) {
        if (value instanceof LuaFunction) {
            ((LuaFunction) value).unref();
        }
    }

    public static PageSandbox getSandbox(LuaState state) {
        return state.getPageSandbox();
    }

    public static void executeDirect(Object luaSource, PageSandbox pageSandbox) {
        pageSandbox.runLuaBufferDirect(String.valueOf(luaSource), "executeDirect");
    }
}
