/*
 * Carries one message to the game: an error code that starts at 0 for success, and a JSON object
 * that callers fill key by key. toString prints both for logging.
 */
package com.quadania.mobileappsdk.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message to the game: errcode plus the JSON handed to the listener.
 */
public class ZTMessage {
    public int errcode = 0;
    private JSONObject json_obj = new JSONObject();

    public void put(String key, Object value) {
        try {
            // JSONObject.put throws for a null key or a non-finite number; such a value is logged
            // and left out, not thrown.
            json_obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJson_obj() {
        return json_obj;
    }

    public void setJson_obj(JSONObject json) {
        // Null is replaced with an empty object, so getJson_obj never returns null.
        json_obj = json == null ? new JSONObject() : json;
    }

    @Override
    public String toString() {
        return "errcode=" + errcode + ", json=" + json_obj;
    }
}
