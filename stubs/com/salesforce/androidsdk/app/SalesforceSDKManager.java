// Stand-in for the Salesforce Mobile SDK's SalesforceSDKManager (sign-in service, not served by any
// registry): one instance holding the login servers, the signed-in users, their admin settings and
// the client manager. logout signs the account's user out; it shows no login page.
package com.salesforce.androidsdk.app;

import android.accounts.Account;
import android.app.Activity;

import com.salesforce.androidsdk.accounts.UserAccountManager;
import com.salesforce.androidsdk.config.AdminSettingsManager;
import com.salesforce.androidsdk.config.LoginServerManager;
import com.salesforce.androidsdk.rest.ClientManager;
import com.salesforce.androidsdk.ui.SalesforceActivityInterface;

public class SalesforceSDKManager {
    private static SalesforceSDKManager instance;

    private final LoginServerManager loginServerManager = new LoginServerManager();
    private final UserAccountManager userAccountManager = new UserAccountManager();
    private final AdminSettingsManager adminSettingsManager = new AdminSettingsManager();
    private final ClientManager clientManager = new ClientManager();

    private SalesforceSDKManager() {
    }

    public static synchronized SalesforceSDKManager getInstance() {
        if (instance == null) {
            instance = new SalesforceSDKManager();
        }
        return instance;
    }

    public LoginServerManager getLoginServerManager() {
        return loginServerManager;
    }

    public UserAccountManager getUserAccountManager() {
        return userAccountManager;
    }

    public AdminSettingsManager getAdminSettingsManager() {
        return adminSettingsManager;
    }

    public ClientManager getClientManager() {
        return clientManager;
    }

    /**
     * Signs the account's user out (a null account signs nobody out) and tells the activity, when it
     * is a SalesforceActivityInterface, that logout is complete. showLoginPage has no effect.
     */
    public void logout(Account account, Activity frontActivity, boolean showLoginPage) {
        userAccountManager.signOut(account);
        if (frontActivity instanceof SalesforceActivityInterface) {
            ((SalesforceActivityInterface) frontActivity).onLogoutComplete();
        }
    }
}
