// Stand-in for the Salesforce Marketing Cloud SDK's SFMCSdk (push service, not served by any
// registry): one SDK, ready at once. requestSdk and mp call their listener straight away, on the
// caller's thread, with the single SDK and its single push module.
package com.salesforce.marketingcloud.sfmcsdk;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

public class SFMCSdk {
    private static final SFMCSdk instance = new SFMCSdk();

    /** The contact's identity; setProfileId is recorded in identity.profileId. */
    public final Identity identity = new Identity();
    private final PushMessageManager pushMessageManager = new PushMessageManager();

    private SFMCSdk() {
    }

    public static void requestSdk(SFMCSdkReadyListener listener) {
        listener.ready(instance);
    }

    public void mp(PushModuleReadyListener listener) {
        listener.ready(() -> pushMessageManager);
    }
}
