// Stand-in for the Salesforce Mobile SDK's SalesforceActivityInterface (sign-in service, not served
// by any registry): what an activity using SalesforceActivityDelegate is told.
package com.salesforce.androidsdk.ui;

import com.salesforce.androidsdk.rest.RestClient;

public interface SalesforceActivityInterface {
    void onResume(RestClient client);

    void onLogoutComplete();

    void onUserSwitched();
}
