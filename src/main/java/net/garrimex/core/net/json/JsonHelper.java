/*
 * Static org.json helpers that catch parse and put errors, so callers need no try blocks.
 */
package net.garrimex.core.net.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json without checked exceptions: text that is no object or array gives an empty one.
 */
public class JsonHelper {
    public static JSONObject getJsonObject() {
        return new JSONObject();
    }

    public static JSONObject getJsonObject(String text) {
        try {
            // Malformed text, null, or a JSON array lands in the catch and gives a new empty
            // object.
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static JSONArray getJsonArray(String text) {
        try {
            // Text that is not a JSON array, such as an object, gives an empty array.
            return new JSONArray(text);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static void put(JSONObject object, String key, String value) {
        try {
            // A JSONException from put is printed, and the object keeps its earlier content.
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
