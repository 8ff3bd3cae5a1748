// Stand-in for the Salesforce Mobile SDK's UserAccountManager (sign-in service, not served by any
// registry): the signed-in users and the current one. Nobody is signed in until signIn is called;
// there is no network sign-in.
package com.salesforce.androidsdk.accounts;

import android.accounts.Account;

import java.util.ArrayList;
import java.util.List;

public class UserAccountManager {
    static final String ACCOUNT_TYPE = "com.salesforce.standin";

    private final List<UserAccount> users = new ArrayList<>();
    private UserAccount current;

    /**
     * The way in for a test or a caller playing the login page: adds the user (once) and makes it
     * the current user.
     */
    public synchronized void signIn(UserAccount user) {
        if (!users.contains(user)) {
            users.add(user);
        }
        current = user;
    }

    /**
     * Removes the user whose account this is (ClientManager.removeAccounts, SalesforceSDKManager
     * .logout). When it was the current user, nobody is current afterwards.
     */
    public synchronized void signOut(Account account) {
        for (UserAccount user : new ArrayList<>(users)) {
            if (account != null && user.username.equals(account.name)) {
                users.remove(user);
                if (user == current) {
                    current = null;
                }
            }
        }
    }

    public synchronized List<UserAccount> getAuthenticatedUsers() {
        return new ArrayList<>(users);
    }

    /** Null when nobody is signed in. */
    public synchronized UserAccount getCurrentUser() {
        return current;
    }

    public UserAccount getCachedCurrentUser() {
        return getCurrentUser();
    }

    /** The current user as an Android account (name = the user's name), or null. */
    public synchronized Account getCurrentAccount() {
        return current == null ? null : new Account(current.username, ACCOUNT_TYPE);
    }
}
