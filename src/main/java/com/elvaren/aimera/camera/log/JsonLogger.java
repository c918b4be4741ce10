/*
 * Logs JSON text at debug level between two LogBorder lines. Text that starts with a brace or
 * bracket and parses is pretty-printed with a four-space indent; anything else prints unchanged.
 */
package com.elvaren.aimera.camera.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLogger {

    public static void printJson(String tag, String jsonContent, String header) {
        try {
            if (jsonContent.startsWith("{")) {
                jsonContent = new JSONObject(jsonContent).toString(4);
            } else if (jsonContent.startsWith("[")) {
                jsonContent = new JSONArray(jsonContent).toString(4);
            }
        } catch (JSONException e) {
        }
        LogBorder.print(tag, true);
        // Joining the header to the content before splitting gives every line, header included,
        // the border prefix.
        for (String line : (header + Logger.LINE_SEPARATOR + jsonContent).split(Logger.LINE_SEPARATOR)) {
            Log.d(tag, "\u2551 " + line);
        }
        LogBorder.print(tag, false);
    }
}
