/*
 * Drives Salesforce login for Lua callers and gives them the current user's tokens.
 * loginIfRequired stores the Lua callback in a static field. It then selects or registers the
 * configured login server on the UI thread and resumes the activity delegate. Once login succeeds,
 * each authenticated user's contact_system_id is sent to the Marketing Cloud SDK as the profile
 * id, the callback runs once, and it is cleared. loginOnResume and a failed getAccessToken replay
 * a stored callback, so a login that has not yet succeeded is retried with the same callback.
 */
package com.hp.marykay.service;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.hp.eos.android.event.notification.AbstractLuaTableCompatible;
import com.hp.eos.android.service.IService;
import com.hp.eos.android.utils.OSUtils;
import com.hp.eos.luajava.LuaFunction;
import com.hp.marykay.MaryKayActivity;
import com.hp.marykay.R;
import com.salesforce.androidsdk.accounts.UserAccount;
import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.config.LoginServerManager;
import com.salesforce.androidsdk.rest.ClientManager;
import com.salesforce.androidsdk.ui.SalesforceActivityDelegate;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkReadyListener;

import java.util.List;

public class LUA_SalesForceService extends AbstractLuaTableCompatible implements IService {
    static final String TAG = "LUA_SalesForceService";

    /**
     * Taken from the activity at construction; its onResume call starts or resumes login and
     * reports success through a callback.
     */
    private final SalesforceActivityDelegate delegate;
    /**
     * Holds the most recently constructed instance so other code can reach the service statically.
     */
    public static LUA_SalesForceService service;
    Context context;

    public LUA_SalesForceService(Context context) {
        // Throws ClassCastException unless the context is the activity type that supplies the
        // delegate; later calls cast it again to run on the UI thread.
        delegate = ((MaryKayActivity) context).getDelegate();
        this.context = context;
        service = this;
        // The field is static, so a new instance drops any callback still held by a previous
        // instance.
        lastcallback = null;
    }

    boolean loginInited = false;
    /**
     * Set before each login attempt and cleared once its callback has run, so it is non-null only
     * while a login is pending.
     */
    static LuaFunction lastcallback;

    public void loginIfRequired(final LuaFunction callback) {
        lastcallback = callback;
        loginInited = false;
        Log.i(TAG, "set loginInited " + loginInited);
        ((MaryKayActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String loginUrl = context.getResources().getString(R.string.loginUrlSF);
                final LoginServerManager loginServerManager = SalesforceSDKManager.getInstance().getLoginServerManager();
                final LoginServerManager.LoginServer loginServer = loginServerManager.getLoginServerFromURL(loginUrl);
                // A login URL the manager does not know yet is added as a custom server; a known
                // one is selected.
                if (loginServer == null) {
                    loginServerManager.addCustomLoginServer("name", loginUrl);
                } else {
                    loginServerManager.setSelectedLoginServer(loginServer);
                }

                delegate.onResume(true, new SalesforceActivityDelegate.SuccessLoginCallBack() {
                    @Override
                    public void success() {
                        final List<UserAccount> accounts = SalesforceSDKManager.getInstance().getUserAccountManager().getAuthenticatedUsers();

                        // Each authenticated user gets its own SDK request, and a throw for one
                        // user is logged without stopping the others or the callback; the success
                        // log follows the request call, not the ready callback.
                        for (final UserAccount ua : accounts) {
                            try {
                                SFMCSdk.requestSdk(new SFMCSdkReadyListener() {
                                    @Override
                                    public void ready(SFMCSdk sfmcSdk) {
                                        sfmcSdk.identity.setProfileId(SalesforceSDKManager.getInstance().getAdminSettingsManager().getPrefs(ua).get("contact_system_id"));
                                    }
                                });
                                Log.i(TAG, "contact_system_id set ok");
                            } catch (Throwable ex) {
                                Log.e(TAG, "contact_system_id set error " + ex);
                            }
                        }
                        // The callback runs once per successful login, then the stored reference
                        // is cleared and released so loginOnResume will not replay it.
                        callback.executeWithoutReturnValue();
                        lastcallback = null;
                        OSUtils.unref(callback);
                    }
                });
            }
        });
    }

    public void loginOnResume() {
        // A login is replayed only when the previous one has not reached success.
        if (lastcallback != null) {
            loginIfRequired(lastcallback);
        } else {
            Log.i(TAG, "call loginOnResume no callback");
        }

    }


    @Override
    public boolean singleton() {
        return true;
    }

    public String _LUA_getAccessToken() {
        return getAccessToken();
    }

    public String _LUA_getRefreshToken() {
        return getRefreshToken();
    }

    /**
     * Returns the current user's auth token; on any throw, such as having no current user, it
     * logs, retries the pending login if a callback is stored, and returns an empty string.
     */
    public String getAccessToken() {
        try {
            return SalesforceSDKManager.getInstance().getUserAccountManager().getCurrentUser().getAuthToken();
        } catch (Throwable ex) {
            Log.i(TAG, "getAccessToken error");

            loginOnResume();
        }
        return "";
    }

    public String getRefreshToken() {
        return SalesforceSDKManager.getInstance().getUserAccountManager().getCachedCurrentUser().getRefreshToken();
    }

    /**
     * Removes the client account and then logs out the current account through the SDK; each step
     * swallows its own exceptions so the second still runs, and the context must be an Activity
     * for it.
     */
    public void logout() {
        try {
            final ClientManager clientManager = SalesforceSDKManager.getInstance().getClientManager();
            final Account account = clientManager.getAccount();
            clientManager.removeAccounts(new Account[]{account});
        } catch (Throwable ex) {
        }
        try {
            SalesforceSDKManager.getInstance().logout(SalesforceSDKManager.getInstance().getUserAccountManager().getCurrentAccount(), (Activity) context, true);
        } catch (Throwable ex) {
        }
    }
}
