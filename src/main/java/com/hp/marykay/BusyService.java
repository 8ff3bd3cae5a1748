/*
 * Exposes the host's busy dialog to Lua. Each call looks up the most recent global sandbox through
 * CAPManager and forwards to its dialogService, so startBusy and stopBusy act on whichever sandbox
 * was registered last.
 */
package com.hp.marykay;

import android.content.Context;

import com.hp.eos.android.conf.CAPManager;
import com.hp.eos.android.event.notification.AbstractLuaTableCompatible;
import com.hp.eos.android.service.IService;

public class BusyService {

    /**
     * Lua service "busyservice": shows and hides the host's busy dialog.
     */
    public static class BusyServiceImpl extends AbstractLuaTableCompatible implements IService {

        /**
         * The context is not kept, and the service holds no state of its own.
         */
        public BusyServiceImpl(Context context) {
        }

        public void startBusy(String message) {
            CAPManager.getLastGlobalSandbox().dialogService.startBusy(this, message);
        }

        public void stopBusy() {
            CAPManager.getLastGlobalSandbox().dialogService.stopBusy();
        }

        @Override
        public boolean singleton() {
            return true;
        }
    }
}
