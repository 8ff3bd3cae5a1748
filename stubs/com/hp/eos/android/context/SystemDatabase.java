// Stand-in for the host framework's system database (com.hp.eos, reached through
// RuntimeContext.getSystemDatabase()): strings kept across runs, by key and scope, in
// SharedPreferences.
package com.hp.eos.android.context;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemDatabase {
    private final SharedPreferences prefs;

    SystemDatabase(Context context) {
        prefs = context.getSharedPreferences("eos_system_database", Context.MODE_PRIVATE);
    }

    /** Returns null when the key was never saved in that scope. */
    public String loadString(String key, String scope) {
        return prefs.getString(scope + "/" + key, null);
    }

    public void save(String key, String value, String scope) {
        prefs.edit().putString(scope + "/" + key, value).commit();
    }
}
