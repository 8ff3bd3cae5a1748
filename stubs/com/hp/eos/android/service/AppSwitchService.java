// Stand-in for the host framework's app-switch service (com.hp.eos, GlobalSandbox.appSwitchService):
// Lua app and page navigation. With no Lua pages, each call is recorded in calls and its "appId"
// becomes the current app of ApplicationModelManager.
package com.hp.eos.android.service;

import android.util.Log;

import com.hp.eos.android.context.model.ApplicationModel;
import com.hp.eos.android.context.model.ApplicationModelManager;
import com.hp.eos.android.data.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppSwitchService {
    /** Every navigation call, in order. */
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<>());

    public static class Call {
        public final String method;
        public final AppContext context;

        Call(String method, AppContext context) {
            this.method = method;
            this.context = context;
        }

        @Override
        public String toString() {
            return method + " " + context;
        }
    }

    public void pushApp(AppContext context) {
        record("pushApp", context);
    }

    public void popApp(AppContext context) {
        record("popApp", context);
    }

    public void switchPage(AppContext context) {
        record("switchPage", context);
    }

    private void record(String method, AppContext context) {
        Call call = new Call(method, context);
        calls.add(call);
        Log.i("AppSwitchService", call.toString());
        Object appId = context.get("appId");
        if (appId != null) {
            ApplicationModelManager.getInstance().setCurrentApp(new ApplicationModel(appId.toString()));
        }
    }
}
