/*
 * Bridges a web page's JavaScript to the Firebase Analytics instance created in
 * MaryKayApplication.onCreate. logEvent turns its JSON parameter string into a Bundle, and
 * setUserProperty passes its two strings straight through. Both rely on that static instance being
 * set before the page calls in.
 */
package com.hp.marykay.customwebview;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.hp.marykay.MaryKayApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The page's analytics calls (window.AnalyticsWebInterface) go to Firebase Analytics, as GtmService
 * sends Lua's.
 */
public class AnalyticsWebInterface {
    private static final String TAG = "AnalyticsWebInterface";

    /**
     * The context is not kept.
     */
    public AnalyticsWebInterface(Context context) {
    }

    /**
     * jsonParams is a JSON object of strings and numbers, or empty.
     */
    @JavascriptInterface
    public void logEvent(String name, String jsonParams) {
        MaryKayApplication.mFirebaseAnalytics.logEvent(name, bundleFromJson(jsonParams));
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        MaryKayApplication.mFirebaseAnalytics.setUserProperty(name, value);
    }

    /**
     * Builds the event Bundle from a flat JSON object. A null or empty string gives an empty
     * Bundle, and a string that does not parse also gives an empty Bundle, because the parse fails
     * before any put.
     */
    private Bundle bundleFromJson(String json) {
        Bundle result = new Bundle();
        if (json == null || json.isEmpty()) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                if (value instanceof String) {
                    result.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    result.putInt(key, (Integer) value);
                } else if (value instanceof Number) {
                    result.putDouble(key, ((Number) value).doubleValue());
                } else {
                    Log.w(TAG, "Value for key " + key + " not one of [String, Integer, Double]");
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "Failed to parse JSON, returning empty Bundle.", e);
        }
        return result;
    }
}
