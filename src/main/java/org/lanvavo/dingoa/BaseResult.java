/*
 * Reads the common envelope of a server reply and keeps its raw JSON text, telling old envelopes
 * from new ones by which status field is present. The raw text lets callers parse new-style
 * replies themselves.
 */
package org.lanvavo.dingoa;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 服务器返回结果的公共部分。旧接口的信封为 {status, error_code, msg, current_time, ...}，
 * status 1 成功、0 失败；error_code 200 表示登录令牌过期，1401 表示OAuth令牌过期。
 * 新接口的信封为 {errcode, msg, data}（没有status），此时 isNewApi 为 true，
 * 由页面的 callBackForServerData 按原始json自行解析。
 */
public class BaseResult extends BaseManager {

    protected int status;
    protected int error_code;
    protected String msg;
    protected String current_time;
    protected boolean isNewApi;
    /** 完整的返回json */
    protected String jsonString;

    public BaseResult() {
    }

    public BaseResult(JSONObject json) throws WrappedException {
        // A null json leaves every field at its default: status 0, no message, not new API.
        if (json == null)
            return;
        try {
            jsonString = json.toString();
            // isNull is true for a missing key and for JSON null, so
            // {"errcode":0,"msg":"ok","data":{}} counts as new API, while any reply that carries a
            // status value stays old-style.
            isNewApi = json.isNull("status") && json.has("errcode");
            // New-style replies leave status and error_code at 0, so check isNewApi before relying
            // on them.
            if (!isNewApi) {
                status = getInt(json, "status");
                error_code = getInt(json, "error_code");
            }
            msg = get(json, "msg");
            current_time = get(json, "current_time");
        } catch (JSONException e) {
            // Parse errors are rethrown wrapped, with no partial result.
            throw new WrappedException(e);
        }
    }

    public int getStatus() {
        return status;
    }

    public int getError_code() {
        return error_code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * 提示用的msg，没有时为空串
     */
    public String getMsgStr() {
        return msg == null ? "" : msg;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public boolean isNewApi() {
        return isNewApi;
    }

    public String getJsonString() {
        return jsonString;
    }
}
