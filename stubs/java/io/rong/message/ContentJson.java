// Stands in for the RongCloud IM SDK (not served): helpers shared by the stand-in's message
// contents, which encode their fields as a JSON object (UTF-8 bytes) and parcel those same bytes.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

final class ContentJson {

    /**
     * The JSON object in data, with its "user" key set as the content's user info; an empty object
     * when data is not JSON.
     */
    static JSONObject read(MessageContent content, byte[] data) {
        JSONObject json;
        try {
            json = new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException | NullPointerException e) {
            json = new JSONObject();
        }
        content.setUserInfo(content.parseJsonToUserInfo(json.optJSONObject("user")));
        return json;
    }

    /**
     * Encodes the given key/value pairs (null values left out) plus the content's user info.
     */
    static byte[] write(MessageContent content, Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2)
                json.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
            json.putOpt("user", content.getJSONUserInfo());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    static String string(JSONObject json, String key) {
        return json.has(key) ? json.optString(key) : null;
    }
}
