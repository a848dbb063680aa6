/*
 * Parses the legacy reply envelope on top of BaseResult. Unless the JSON is null or the envelope
 * is flagged as the new API, it reads workmate_time and the infor value, keeps infor as raw text,
 * and turns each JSON object found in infor into a T through the subclass's parse. Callers read
 * the typed list with getObjects or the raw text with getJsonInfoString.
 */
package org.lanvavo.dingoa;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.error.WrappedException;

/**
 * 旧接口（webservice.php / system_service.php / index.php）的返回结果：
 * {status, error_code, msg, current_time, workmate_time, infor}，infor 为对象数组
 * （或单个对象），每个对象由子类的 parse 解析。新接口的信封不解析 infor。
 */
public abstract class MResult<T> extends BaseResult {

    private String workmate_time;
    private String jsonInfoString;
    /**
     * Stays empty, never null, when infor is absent or null, holds no objects, or the envelope is
     * skipped.
     */
    private ArrayList<T> objects = new ArrayList<T>();

    public MResult(JSONObject json) throws WrappedException {
        super(json);
        if (json == null || isNewApi)
            return;
        try {
            workmate_time = get(json, "workmate_time");
            if (!json.isNull("infor")) {
                // 记录完整的 infor（如字符串数组，由调用者自行解析）
                jsonInfoString = json.getString("infor");
                Object infor = json.get("infor");
                // An array such as [{…}, "x", {…}] yields two objects, a single object yields a
                // one-element list, and any other value leaves the list empty.
                if (infor instanceof JSONArray) {
                    JSONArray array = (JSONArray) infor;
                    // 只解析对象元素，字符串等其他元素跳过
                    for (int i = 0; i < array.length(); i++) {
                        if (array.get(i) instanceof JSONObject)
                            objects.add(parse(array.getJSONObject(i)));
                    }
                } else if (infor instanceof JSONObject) {
                    objects.add(parse((JSONObject) infor));
                }
            }
        } catch (JSONException e) {
            // Any JSON read or parse failure surfaces to the caller as WrappedException, so a
            // partly filled result is never handed back.
            throw new WrappedException(e);
        }
    }

    public abstract T parse(JSONObject json) throws WrappedException;

    public ArrayList<T> getObjects() {
        return objects;
    }

    public String getJsonInfoString() {
        return jsonInfoString;
    }

    public String getWorkmate_time() {
        return workmate_time;
    }
}
