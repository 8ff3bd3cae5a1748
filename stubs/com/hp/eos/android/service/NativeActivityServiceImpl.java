// Stand-in for the host framework's native activity service (com.hp.eos,
// GlobalSandbox.nativeActivityService): starts the Android activity registered under a name, with
// the parameters as intent extra "param" (a HashMap), also kept in the static params, beside the
// pushing page in the static pageSandbox.
package com.hp.eos.android.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.sandbox.PageSandbox;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class NativeActivityServiceImpl {
    /** The parameters of the last pushActivity. */
    public static Object params;
    /** The page that pushed the last activity. */
    public static PageSandbox pageSandbox;

    private final Map<String, Class<? extends Activity>> activities = new HashMap<>();

    public void regist(String name, Class<? extends Activity> activityClass) {
        activities.put(name, activityClass);
    }

    /** The registered native activity names with their classes. */
    public Map<String, Class<? extends Activity>> registered() {
        return new TreeMap<>(activities);
    }

    public void pushActivity(PageSandbox pageSandbox, String name, Map<String, Object> parameters) {
        Class<? extends Activity> cls = activities.get(name);
        if (cls == null) {
            Log.w("NativeActivityService", "no native activity registered as " + name);
            return;
        }
        HashMap<String, Object> param = parameters == null ? null : new HashMap<>(parameters);
        params = param;
        NativeActivityServiceImpl.pageSandbox = pageSandbox;
        Context context = RuntimeContext.getCurrentActivity() != null ? RuntimeContext.getCurrentActivity()
                : pageSandbox.getGlobalSandbox().getContext();
        Intent intent = new Intent(context, cls);
        intent.putExtra("param", param);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
