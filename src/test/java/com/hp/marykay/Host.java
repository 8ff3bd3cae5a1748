package com.hp.marykay;

import com.hp.eos.android.activity.PageContainerActivity;
import com.hp.eos.android.sandbox.AppSandbox;
import com.hp.eos.android.sandbox.GlobalSandbox;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.luajava.LuaFunction;

import org.robolectric.Robolectric;

import java.util.List;

/** The host's part in the tests: starts the page container and opens a Lua app's page. */
public final class Host {
    private Host() {
    }

    public static PageContainerActivity start() {
        return Robolectric.buildActivity(PageContainerActivity.class).setup().get();
    }

    public static PageSandbox page(String appId) {
        return new PageSandbox(new AppSandbox(GlobalSandbox.sandbox(), appId));
    }

    /** A Lua function that records each call's arguments. */
    public static LuaFunction recorder(List<Object[]> calls) {
        return new LuaFunction(args -> {
            calls.add(args);
            return null;
        });
    }
}
