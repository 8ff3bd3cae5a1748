/*
 * Checks the "salesforce" Lua service's login flow under Robolectric. A login asked for before
 * anyone has signed in holds back its callback. After a sign-in, the next resume answers it once,
 * with the account's tokens and the stored contact id as the marketing profile id. The main looper
 * is idled by hand after each step, so posted work runs before each check.
 */
package com.hp.marykay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hp.eos.android.sandbox.GlobalSandbox;
import com.hp.eos.android.service.ESRegistry;
import com.hp.marykay.service.LUA_SalesForceService;
import com.salesforce.androidsdk.accounts.UserAccount;
import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The "salesforce" Lua service, registered with MaryKayActivity as it registers it. */
@RunWith(RobolectricTestRunner.class)
public class SalesforceTest {

    @Test
    public void loginWaitsForTheSignInThenCallsBackOnceWithTheProfileSet() {
        // Host.start runs first because the registry read two lines below is the global sandbox's,
        // which the host sets up for this activity.
        Host.start();
        MaryKayActivity activity = Robolectric.buildActivity(MaryKayActivity.class).get();
        ESRegistry registry = GlobalSandbox.sandbox().getESRegistry();
        LUA_SalesForceService salesforce = (LUA_SalesForceService) registry.getService("salesforce");
        List<Object[]> loggedIn = new ArrayList<>();

        // Host.recorder adds one entry to loggedIn per call, so the list's size counts how often
        // the login callback ran.
        salesforce.loginIfRequired(Host.recorder(loggedIn));
        shadowOf(Looper.getMainLooper()).idle();
        // With no signed-in account, idling runs the posted work, but nothing calls back and the
        // access token reads as an empty string.
        assertTrue("nobody signed in yet", loggedIn.isEmpty());
        assertEquals("", salesforce.getAccessToken());
        shadowOf(Looper.getMainLooper()).idle();

        // the login page's part
        UserAccount user = new UserAccount("user@x", "tok", "refresh");
        // The contact id is stored in the user's prefs before signIn, so it is already there when
        // the resume reads it.
        SalesforceSDKManager.getInstance().getAdminSettingsManager().getPrefs(user).put("contact_system_id", "C-7");
        SalesforceSDKManager.getInstance().getUserAccountManager().signIn(user);
        // A resume once someone is signed in is what answers the pending login; the idle lets its
        // posted callback run.
        salesforce.loginOnResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loggedIn.size());
        SFMCSdk.requestSdk(sdk -> assertEquals("C-7", sdk.identity.profileId));
        assertEquals("tok", salesforce._LUA_getAccessToken());
        assertEquals("refresh", salesforce.getRefreshToken());

        // A second resume with the same user must not answer again, since the one pending login
        // was already answered.
        salesforce.loginOnResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("called back once", 1, loggedIn.size());
        salesforce.logout();
        assertEquals("", salesforce.getAccessToken());
    }
}
