// Stand-in for the host framework's JSONUtil (com.hp.eos): JSON to HashMap/ArrayList, recursively;
// JSON null becomes null. Malformed JSON throws IllegalArgumentException.
package com.hp.eos.android.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class JSONUtil {
    public static HashMap<String, Object> toHashMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, convert(json.opt(key)));
        }
        return map;
    }

    public static HashMap<String, Object> toHashMap(String json) {
        try {
            return toHashMap(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static ArrayList<Object> toArrayList(String json) {
        try {
            return toArrayList(new JSONArray(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static ArrayList<Object> toArrayList(JSONArray json) {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            list.add(convert(json.opt(i)));
        }
        return list;
    }

    private static Object convert(Object value) {
        if (value instanceof JSONObject) {
            return toHashMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toArrayList((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
