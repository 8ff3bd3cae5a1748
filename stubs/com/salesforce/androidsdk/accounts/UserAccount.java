// Stand-in for the Salesforce Mobile SDK's UserAccount (sign-in service, not served by any registry):
// a signed-in user's name and tokens. A test makes one and signs it in through
// SalesforceSDKManager.getInstance().getUserAccountManager().signIn(user).
package com.salesforce.androidsdk.accounts;

public class UserAccount {
    final String username;
    private final String authToken;
    private final String refreshToken;

    public UserAccount(String username, String authToken, String refreshToken) {
        this.username = username;
        this.authToken = authToken;
        this.refreshToken = refreshToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
