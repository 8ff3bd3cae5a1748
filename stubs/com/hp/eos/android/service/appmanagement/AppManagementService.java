// Stand-in for the host framework's "appmanagement" service (com.hp.eos): the sandboxes of the
// installed Lua apps, by id.
package com.hp.eos.android.service.appmanagement;

import com.hp.eos.android.sandbox.AppSandbox;
import com.hp.eos.android.sandbox.GlobalSandbox;
import com.hp.eos.android.service.IService;

import java.util.HashMap;
import java.util.Map;

public class AppManagementService implements IService {
    private final GlobalSandbox globalSandbox;
    private final Map<String, AppSandbox> apps = new HashMap<>();

    public AppManagementService(GlobalSandbox globalSandbox) {
        this.globalSandbox = globalSandbox;
    }

    public synchronized AppSandbox getAppSandbox(String appId) {
        AppSandbox app = apps.get(appId);
        if (app == null) {
            app = new AppSandbox(globalSandbox, appId);
            apps.put(appId, app);
        }
        return app;
    }

    @Override
    public boolean singleton() {
        return true;
    }
}
