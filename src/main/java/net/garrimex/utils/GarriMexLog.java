package net.garrimex.utils;

import android.util.Log;

/**
 * Logs one HTTP exchange as a block: summary line, request headers, request body, response body.
 */
public class GarriMexLog {
    private static final String TAG = "GarriMex";

    public static void json(String summary, String requestBody, String headers, String responseBody) {
        Log.d(TAG, summary + "\nheaders: " + headers + "\nrequest: " + requestBody + "\nresponse: " + responseBody);
    }
}
