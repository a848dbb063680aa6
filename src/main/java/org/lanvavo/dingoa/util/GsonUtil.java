/*
 * Converts objects to JSON, and JSON objects back to string maps, through one shared Gson
 * instance.
 */
package org.lanvavo.dingoa.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Gson 序列化，用于把上传任务的参数存进数据库。
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** JSON 对象 → Map；空串或 null 返回空 Map */
    public static Map<String, String> toMap(String json) {
        if (json == null || json.length() == 0) {
            return new HashMap<String, String>();
        }
        Map<String, String> map = GSON.fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType());
        // fromJson returns null for the literal text "null", and this line still gives callers an
        // empty map in that case.
        return map == null ? new HashMap<String, String>() : map;
    }
}
