/*
 * Reads either response shape into one object, and isSuccess accepts either convention. The data
 * field is filled only when a class is given. NetWorkBuilder also creates failure results with
 * only a message.
 */
package org.lanvavo.dingoa.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * NetWorkBuilder 使用的返回结果。新接口 {errcode, msg, data} 以 errcode 0 为成功，
 * 旧接口 {status, msg, ...} 以 status 1 为成功；data 按给定的类用 Gson 解析。
 */
public class BaseResult_New<T> {

    /**
     * It starts at -1 so that an old-style response without errcode is not taken as success;
     * status defaults to 0 for the same reason.
     */
    private int errcode = -1;
    private int status;
    private String msg;
    private T data;

    public BaseResult_New() {
    }

    public BaseResult_New(String msg) {
        // This constructor leaves errcode at -1 and status at 0, so isSuccess is false;
        // NetWorkBuilder uses it for network failures.
        this.msg = msg;
    }

    public static BaseResult_New fromJsonObject(String json) {
        // Without a class, data is never parsed and getData returns null.
        return fromJsonObject(json, null);
    }

    public static <T> BaseResult_New<T> fromJsonObject(String json, Class<T> clazz) {
        BaseResult_New<T> result = new BaseResult_New<T>();
        // Text that is not a JSON object makes Gson throw here, before any field is read.
        JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
        if (obj.has("errcode") && !obj.get("errcode").isJsonNull())
            result.errcode = obj.get("errcode").getAsInt();
        if (obj.has("status") && !obj.get("status").isJsonNull())
            result.status = obj.get("status").getAsInt();
        if (obj.has("msg") && !obj.get("msg").isJsonNull())
            result.msg = obj.get("msg").getAsString();
        JsonElement data = obj.get("data");
        if (clazz != null && data != null && !data.isJsonNull())
            result.data = new Gson().fromJson(data, clazz);
        return result;
    }

    public boolean isSuccess() {
        // Either convention is enough. {"status":1} and {"errcode":0} both succeed,
        // {"errcode":5,"status":1} still succeeds, and {} fails.
        return errcode == 0 || status == 1;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
