// Stand-in for the host framework's PageContainerActivity (com.hp.eos): the activity that hosts the
// Lua pages. onCreate sets up RuntimeContext and the GlobalSandbox first, then shows `root` and
// runs initFrameWork(): initialEnvironment, registerWidgets, registerGlobalServices, the host's
// own "appmanagement" service, initLuaPages
// (no Lua pages run here). Activity results started through startActivityForResult(intent, code,
// callback) go to their callback; permission results go to PermissionHelper.
package com.hp.eos.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;

import com.hp.eos.android.conf.PermissionHelper;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.exception.InitializeException;
import com.hp.eos.android.sandbox.GlobalSandbox;
import com.hp.eos.android.service.appmanagement.AppManagementService;

public class PageContainerActivity extends ComponentActivity implements PageController {
    protected GlobalSandbox globalSandbox;
    protected RelativeLayout root;
    private final SparseArray<PageActivityIntentCallback> resultCallbacks = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RuntimeContext.init(this);
        globalSandbox = new GlobalSandbox(this);
        super.onCreate(savedInstanceState);
        root = new RelativeLayout(this);
        setContentView(root);
        setBackground(root);
        initFrameWork();
    }

    protected void setBackground(RelativeLayout relativeLayout) {
        relativeLayout.setBackgroundColor(Color.WHITE);
    }

    public void initFrameWork() {
        try {
            initialEnvironment(globalSandbox);
            registerWidgets();
            registerGlobalServices(globalSandbox);
            globalSandbox.getESRegistry().registerService("appmanagement", AppManagementService.class, globalSandbox);
        } catch (InitializeException e) {
            throw new RuntimeException(e);
        }
        initLuaPages();
    }

    public void initialEnvironment(GlobalSandbox globalSandbox) throws InitializeException {
    }

    public void registerWidgets() throws InitializeException {
    }

    public void registerGlobalServices(GlobalSandbox globalSandbox) throws InitializeException {
    }

    /** Would load the first Lua page; there is no Lua VM here. */
    public void initLuaPages() {
        Log.i("PageContainerActivity", "initLuaPages: no Lua pages are run");
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, PageActivityIntentCallback callback) {
        resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PageActivityIntentCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            resultCallbacks.remove(requestCode);
            callback.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
