// Stand-in for the Salesforce Marketing Cloud SDK's SFMCSdkReadyListener (push service, not served by
// any registry): told when the SDK is ready.
package com.salesforce.marketingcloud.sfmcsdk;

public interface SFMCSdkReadyListener {
    void ready(SFMCSdk sdk);
}
