// Stand-in for the Salesforce Marketing Cloud SDK's PushModuleReadyListener (push service, not served
// by any registry): told when the push module is ready.
package com.salesforce.marketingcloud.sfmcsdk.modules.push;

public interface PushModuleReadyListener {
    void ready(PushModuleInterface pushModule);
}
