// Stand-in for the host framework's device service (com.hp.eos, GlobalSandbox.deviceService): window
// sizes in pixels.
package com.hp.eos.android.service;

import android.content.Context;
import android.util.DisplayMetrics;

import com.hp.eos.android.adapter.ESize;

public class DeviceService {
    private final Context context;

    public DeviceService(Context context) {
        this.context = context;
    }

    public ESize getAppWindowSize() {
        return getPhoneWindowSize();
    }

    public ESize getPhoneWindowSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new ESize(dm.widthPixels, dm.heightPixels);
    }
}
