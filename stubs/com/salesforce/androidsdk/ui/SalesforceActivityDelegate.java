// Stand-in for the Salesforce Mobile SDK's SalesforceActivityDelegate (sign-in service, not served by
// any registry): on resume, when a user is signed in (UserAccountManager.signIn), the activity gets
// its RestClient and the login callback runs; when nobody is, nothing happens (there is no login page
// here, and no network sign-in).
package com.salesforce.androidsdk.ui;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;

import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.RestClient;

public class SalesforceActivityDelegate {
    private static final String TAG = "SalesforceActivityDelegate";

    public interface SuccessLoginCallBack {
        void success();
    }

    private final Activity activity;

    public SalesforceActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
    }

    public void onResume(boolean buildRestClient) {
        onResume(buildRestClient, null);
    }

    /**
     * With a current user: the activity (a SalesforceActivityInterface) gets onResume with a client
     * (null when buildRestClient is false), then callBack.success() runs. Without one: only a log line.
     */
    public void onResume(boolean buildRestClient, SuccessLoginCallBack callBack) {
        if (SalesforceSDKManager.getInstance().getUserAccountManager().getCurrentUser() == null) {
            Log.i(TAG, "nobody signed in: waiting for a sign-in");
            return;
        }
        if (activity instanceof SalesforceActivityInterface) {
            ((SalesforceActivityInterface) activity).onResume(buildRestClient ? new RestClient() : null);
        }
        if (callBack != null) {
            callBack.success();
        }
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** Consumes no key. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void onUserInteraction() {
    }
}
