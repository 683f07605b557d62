package com.zr.webview.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A map kept in the preferences as JSON text (e.g. "events_data": event id to media id).
 */
public class StringCommonUtil {

    public static String MapToString(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    /** The map that MapToString wrote; empty when the text is not a JSON object. */
    public static Map<String, Object> StringToMap(String str) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(str);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
