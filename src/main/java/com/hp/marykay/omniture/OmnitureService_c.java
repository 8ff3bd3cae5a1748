/*
 * Analytics-tracking service exposed to the Lua runtime through AbstractLuaTableCompatible and
 * IService, and it reports itself as a singleton. The constructor runs configureMeasurement once
 * and only prints a failure, so an instance is still created when configuration throws. The query
 * methods return fixed values: an empty string for getVersion and ReadFile, and zero for
 * getTrackingQueueSize.
 */
package com.hp.marykay.omniture;

import android.content.Context;

import com.hp.eos.android.event.notification.AbstractLuaTableCompatible;
import com.hp.eos.android.service.IService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class OmnitureService_c extends AbstractLuaTableCompatible implements IService {

    String tempAppState;
    String tempChannel;
    HashMap<String,Object> eVars = new HashMap<String, Object>();
    static String TAG = OmnitureService_c.class.getSimpleName();

    public OmnitureService_c(Context applicationContext) {

        // Any exception from configuration is printed and swallowed here, so this constructor
        // never throws and the received Context is not kept.
        try {
            this.configureMeasurement();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getVersion() {
        return "";
    }

    public String ReadFile(InputStream aXmlStream) {
        return "";
    }

    public void setAppState(String appState) {
    }

    public void setChannel(String channel) {
    }

    public void setEvar(int pos, String value) {
    }

    public void trackState(String pageName) {

    }

    public void trackState(String pageName,HashMap<String, Object> data) {

    }

    public void track(HashMap<String, Object> contextData, HashMap<String, Object> variables) {
    }

    public void trackAction(String actionName) {
    }

    public void trackAction(String actionName,HashMap<String, Object> data) {

    }

    public void setDebugLogging(boolean value) {

    }

    public int getTrackingQueueSize() {
        return 0;
    }

    public void trackingClearQueue() {

    }

    public void configureMeasurement() throws Exception {

    }

    /**
     * Copies the map into a Hashtable, which rejects null keys and values. Null or empty input
     * returns null rather than an empty table, so callers must handle a null result.
     */
    private Hashtable<String, Object> wrap(Map<String, Object> data) {
        if ((data == null) || (data.isEmpty())) {
            return null;
        }
        return new Hashtable<String, Object>(data);
    }

    @Override
    public boolean singleton() {
        return true;
    }
}
