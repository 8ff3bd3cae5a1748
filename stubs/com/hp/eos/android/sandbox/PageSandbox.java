// Stand-in for the host framework's PageSandbox (com.hp.eos): one Lua page of an app, with its Lua
// state (globals) and environment reference. Lua source given to runLuaBufferDirect is recorded in
// luaBuffers and logged, not run: there is no Lua VM.
package com.hp.eos.android.sandbox;

import android.util.Log;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.luajava.LuaState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageSandbox {
    private static int nextEnvRef = 1;

    public int envRef;
    /** Every Lua buffer handed to runLuaBufferDirect (and OSUtils.executeDirect), in order. */
    public final List<String> luaBuffers = Collections.synchronizedList(new ArrayList<>());

    private final AppSandbox appSandbox;
    private final LuaState state;
    private final Page page;

    public PageSandbox(AppSandbox appSandbox) {
        this.appSandbox = appSandbox;
        this.state = new LuaState(this);
        this.page = new Page(RuntimeContext.getCurrentActivity());
        synchronized (PageSandbox.class) {
            envRef = nextEnvRef++;
        }
    }

    public AppSandbox getAppSandbox() {
        return appSandbox;
    }

    public GlobalSandbox getGlobalSandbox() {
        return appSandbox.getGlobalSandbox();
    }

    public Page getPage() {
        return page;
    }

    public LuaState getState() {
        return state;
    }

    /** A file of the app bundle. */
    public File getFile(String path) {
        return new File(appSandbox.bundleFolder, path);
    }

    /** A file of the app data folder. */
    public File getDataFile(String path) {
        return new File(appSandbox.dataFolder, path);
    }

    public String getDataPath() {
        return appSandbox.dataFolder.getAbsolutePath();
    }

    /** A folder of the app bundle; the bundle folder itself for null. */
    public File getFolder(String path) {
        return path == null ? appSandbox.bundleFolder : new File(appSandbox.bundleFolder, path);
    }

    public File resolveFile(String path) {
        return appSandbox.resolveFile(path);
    }

    public void runLuaBufferDirect(String code, String chunkName) {
        luaBuffers.add(code);
        Log.i("PageSandbox", "Lua buffer not run (no Lua VM) [" + chunkName + "]: " + code);
    }
}
