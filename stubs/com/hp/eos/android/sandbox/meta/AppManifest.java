// Stand-in for the host framework's app manifest (com.hp.eos, reached through
// AppSandbox.getManifest()): the app's id.
package com.hp.eos.android.sandbox.meta;

public class AppManifest {
    private final String appId;

    public AppManifest(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
