// Stand-in for the Salesforce Mobile SDK's AdminSettingsManager (sign-in service, not served by any
// registry): each user's admin settings, which the org would send at sign-in. Here they start empty
// and the returned map is the stored one, so a test sets a value with getPrefs(user).put(key, value).
package com.salesforce.androidsdk.config;

import com.salesforce.androidsdk.accounts.UserAccount;

import java.util.HashMap;
import java.util.Map;

public class AdminSettingsManager {
    private final Map<UserAccount, Map<String, String>> prefs = new HashMap<>();

    public synchronized Map<String, String> getPrefs(UserAccount user) {
        return prefs.computeIfAbsent(user, u -> new HashMap<>());
    }
}
