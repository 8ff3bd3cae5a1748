/*
 * Forwards analytics calls from the scripting side to Firebase Analytics: user properties, the
 * user id, plain events and events with string parameters. Each method works through the
 * application class's shared static FirebaseAnalytics instance, not through the instance the
 * constructor obtains.
 */
package com.hp.marykay.gtm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hp.eos.android.event.notification.AbstractLuaTableCompatible;
import com.hp.eos.android.service.IService;
import com.hp.marykay.MaryKayApplication;

import java.util.Map;

public class GtmService extends AbstractLuaTableCompatible implements IService {
    private FirebaseAnalytics mFirebaseAnalytics;
    private Context context;
    private String TAG = "GtmService";
    public GtmService(Context context) {
        this.context = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
    }


    public void setUserProperty(String name, String value) {
        MaryKayApplication.mFirebaseAnalytics.setUserProperty(name, value);
    }

    public void setUserID(String id) {
        MaryKayApplication.mFirebaseAnalytics.setUserId(id);
    }

    public void logEvent(String name) {
        MaryKayApplication.mFirebaseAnalytics.logEvent(name, null);
    }

    /**
     * Every map entry becomes a string value in the bundle. A null map throws inside the first try
     * and is logged, and the event is still sent with an empty bundle.
     */
    public void logEventParam(String name, Map<String, String> param) {
        Bundle bundle = new Bundle();
        try {
            for (Map.Entry<String, String> data : param.entrySet()) {
                bundle.putString(data.getKey(), data.getValue());
            }
        } catch (Throwable e) {
            Log.e(TAG, "" + e);
        }
        try {
            // Only for "screen_view" is the current screen also set, from the map's "screen_name"
            // value. This needs the stored context to be an Activity; a failed cast is logged and
            // the event is still logged.
            if(name.equals("screen_view")){
                Log.e(TAG, "founded screen_view, setting current screen");
                MaryKayApplication.mFirebaseAnalytics.setCurrentScreen((Activity) context, param.get("screen_name"), null);
            }
        } catch (Throwable e) {
            Log.e(TAG, "" + e);
        }
        MaryKayApplication.mFirebaseAnalytics.logEvent(name, bundle);
    }

    @Override
    public boolean singleton() {
        return true;
    }
}
