package com.hp.marykay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.hp.eos.android.activity.PageContainerActivity;
import com.hp.eos.android.sandbox.AppSandbox;
import com.hp.eos.android.sandbox.GlobalSandbox;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.luajava.LuaFunction;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The host's part in the tests: starts the app and opens a Lua app's page. */
public final class Host {
    private Host() {
    }

    /** MaryKayActivity, taken through create, start and resume: the framework is set up and the app's widgets and services registered. */
    public static PageContainerActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return Robolectric.buildActivity(MaryKayActivity.class).setup().get();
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
