// Stand-in for Firebase Analytics' FirebaseAnalytics (not served by any registry): one instance that
// keeps in public fields, and logs, what it is given; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /** One logEvent call: the name and the bundle as given (may be null). */
    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    /** Every logged event, in order. */
    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    /** setUserProperty's name → value; the latest value wins. */
    public final Map<String, String> userProperties = Collections.synchronizedMap(new LinkedHashMap<>());
    public volatile String userId;
    /** setCurrentScreen's last screen name and class override. */
    public volatile String screenName;
    public volatile String screenClass;

    /** The one instance; the context is not used (it may be null). */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
        Log.i(TAG, "user property " + name + " = " + value);
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "user id " + id);
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Event(name, params));
        Log.i(TAG, "event " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        this.screenName = screenName;
        this.screenClass = screenClassOverride;
        Log.i(TAG, "screen " + screenName + " (" + screenClassOverride + ")");
    }
}
