// Stand-in for the Salesforce Mobile SDK's ClientManager (sign-in service, not served by any
// registry): the current user's Android account, and removing accounts, which signs their users out.
package com.salesforce.androidsdk.rest;

import android.accounts.Account;

import com.salesforce.androidsdk.app.SalesforceSDKManager;

public class ClientManager {

    /** The current user's account, or null when nobody is signed in. */
    public Account getAccount() {
        return SalesforceSDKManager.getInstance().getUserAccountManager().getCurrentAccount();
    }

    public void removeAccounts(Account[] accounts) {
        for (Account account : accounts) {
            SalesforceSDKManager.getInstance().getUserAccountManager().signOut(account);
        }
    }
}
