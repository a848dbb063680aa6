/*
 * Base parser for an older-style JSON response. It maps errcode to status and error_code, copies
 * msg and current_time, and turns the data field into a list of typed items through the subclass's
 * parse. data may be an array of objects, an object with totalCount and listItems, or a single
 * object that becomes one item.
 */
package org.lanvavo.dingoa;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.error.WrappedException;

public abstract class GResult<T> extends BaseResult {

    private String workmate_time;
    private String jsonInfoString;
    private ArrayList<T> objects = new ArrayList<T>();
    private String totalCount;

    public GResult(JSONObject json) throws WrappedException {
        try {
            if (json != null) {
                // Marks the result as the old format before any field is read.
                isNewApi = false;
                // 记录完整json
                jsonString = json.toString();
                // 200 gives status 1 and code 0, 401 gives code 1401, and any other code is kept
                // with status 0. Without errcode, the inherited status is left untouched.
                if (!json.isNull("errcode")) {
                    int errcode = json.getInt("errcode");
                    if (errcode == 200) {// 正常数据
                        status = 1;
                        error_code = 0;
                    } else if (errcode == 401) {// 401 映射为 1401
                        status = 0;
                        error_code = 1401;
                    } else {
                        status = 0;
                        error_code = errcode;
                    }
                }
                msg = get(json, "msg");
                current_time = get(json, "current_time");
                // The inherited isNull also screens the text form of data. When it treats data as
                // empty, no items are parsed and jsonInfoString stays null.
                if (!json.isNull("data") && !isNull(json.getString("data"))) {
                    // 记录完整的JsonInfo
                    jsonInfoString = json.getString("data");
                    Object obj = json.get("data");
                    if (obj instanceof JSONArray) {
                        JSONArray array = (JSONArray) obj;
                        int size = array.length();// 列表总数
                        // Only the first element is type-checked. An array of primitives yields no
                        // items, and a later non-object element makes getJSONObject throw, which
                        // ends up wrapped in WrappedException.
                        boolean isobj = size > 0 && array.get(0) instanceof JSONObject;
                        for (int index = 0; index < size; index++) {
                            if (isobj) {
                                objects.add(parse(array.getJSONObject(index)));
                            }
                        }
                    } else {
                        JSONObject data = json.getJSONObject("data");
                        if (!data.isNull("totalCount")
                                && !isNull(data.getString("totalCount"))) {
                            totalCount = get(data, "totalCount");
                        }
                        // A missing totalCount stays null, which is not "0", so parsing continues.
                        // With listItems each element becomes an item; without it the data object
                        // itself is parsed once.
                        if (!"0".equals(totalCount)) {// 为0不需要解析
                            if (!data.isNull("listItems") && !isNull(data.getString("listItems"))) {// 二级列表
                                JSONArray array = data.getJSONArray("listItems");
                                int size = array.length();// 列表总数
                                for (int i = 0; i < size; i++) {
                                    objects.add(parse(array.getJSONObject(i)));
                                }
                            } else {// 只有一级子集对象
                                objects.add(parse(data));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            throw new WrappedException(e);
        }
    }

    public abstract T parse(JSONObject element) throws WrappedException;

    public String getJsonInfoString() {
        return jsonInfoString;
    }

    public ArrayList<T> getObjects() {
        return objects;
    }

    public String getTotalCount() {
        return totalCount;
    }

    /**
     * A null or non-numeric totalCount makes parseInt throw NumberFormatException, which is
     * caught, so 0 is returned.
     */
    public int getTotalCount_int() {
        int total = 0;
        try {
            total = Integer.parseInt(totalCount);
        } catch (NumberFormatException e) {
        }
        return total;
    }

    public String getWorkmate_time() {
        return workmate_time;
    }

    public T parseint(int index) {
        return null;
    }
}
