/*
 * Turns a map into JSON text in one of two ways: mapO2Json lets JSONObject wrap the values as they
 * are, while mapS2Json converts each value to a string first.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import org.json.JSONObject;

import java.util.Map;

/**
 * Map to JSON text. mapO2Json keeps value types (numbers, nested maps and lists); mapS2Json writes
 * every value as a string.
 */
public final class GADCMap2Json {

    private GADCMap2Json() {
    }

    public static String mapO2Json(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    public static String mapS2Json(Map<String, ?> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                // A null value becomes an empty string, so the key still appears; e.g. {a=1,
                // b=null} gives a as "1" and b as "".
                json.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        } catch (Exception e) {
            // Entries put before a failing put stay in the result.
            GADCLog.e(e, "mapS2Json");
        }
        return json.toString();
    }
}
