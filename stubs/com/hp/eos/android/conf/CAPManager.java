// Stand-in for the host framework's CAPManager (com.hp.eos): the last global sandbox, alerts and
// UI-thread helpers.
package com.hp.eos.android.conf;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.sandbox.GlobalSandbox;

public class CAPManager {
    public static GlobalSandbox getLastGlobalSandbox() {
        return GlobalSandbox.sandbox();
    }

    public static void alert(String title, String message, String button) {
        GlobalSandbox.sandbox().dialogService.alertAsync(title, message, button);
    }

    public static boolean isMainThread() {
        return RuntimeContext.isMainThread();
    }

    public static void runOnUiThread(Runnable r) {
        RuntimeContext.runOnUiThread(r);
    }
}
