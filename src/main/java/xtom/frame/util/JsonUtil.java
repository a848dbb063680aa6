/*
 * Parses text into a JSONObject after dropping a leading byte order mark and surrounding
 * whitespace, wrapping any failure, including null input, in WrappedException.
 */
package xtom.frame.util;

import org.json.JSONObject;

import xtom.frame.error.WrappedException;

public class JsonUtil {
    public static JSONObject parseJson(String json) throws WrappedException {
        if(json != null && json.startsWith("\uFEFF")){
            json = json.substring(1);
        }

        try {
            return new JSONObject(json.trim());
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }
}
