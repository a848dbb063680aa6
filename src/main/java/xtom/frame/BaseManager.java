/*
 * Base for data objects and managers. It reads JSON fields while mapping missing, JSON null and
 * empty values to null, 0 or an empty string. Its other helpers are an empty check, device
 * identifier lookups and logging tagged with the subclass name.
 */
package xtom.frame;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.util.DeviceUtil;
import xtom.frame.util.LogUtil;

/**
 * 框架内数据对象与管理器的基类：从JSONObject取值、判空、日志
 */
public class BaseManager {

    public BaseManager() {
    }

    /**
     * 取字符串值，键不存在或为null时返回null
     */
    protected String get(JSONObject json, String key) throws JSONException {
        // A null object, a missing key and a JSON null all return null instead of throwing.
        if (json == null || json.isNull(key))
            return null;
        return json.getString(key);
    }

    /**
     * 取整数值，键不存在、为null或为空串时返回0
     */
    protected int getInt(JSONObject json, String key) throws JSONException {
        String value = get(json, key);
        // Checking the string first turns "" into 0 instead of a JSONException. Example: {"n":""}
        // gives 0 and {"n":"12"} gives 12; a non-numeric text such as "ab" still throws.
        if (isNull(value))
            return 0;
        return json.getInt(key);
    }

    /**
     * 取小数值，键不存在、为null或为空串时返回0
     */
    protected double getdouble(JSONObject json, String key) throws JSONException {
        String value = get(json, key);
        // Same empty check as getInt, so "" gives 0.0 and other non-numeric text still throws.
        if (isNull(value))
            return 0;
        return json.getDouble(key);
    }

    /**
     * 取字符串值，键不存在或为null时返回空串
     */
    protected String getJsonString(JSONObject json, String key) throws JSONException {
        String value = get(json, key);
        return value == null ? "" : value;
    }

    protected boolean isNull(String str) {
        return str == null || "".equals(str);
    }

    public static String getDeviceSn(Context context) {
        return DeviceUtil.getDeviceSn(context);
    }

    public static String getDeviceId(Context context) {
        return DeviceUtil.getDeviceId(context);
    }

    protected void log_d(String str) {
        LogUtil.logDebug(getClass().getSimpleName(), str);
    }

    protected void log_i(String str) {
        LogUtil.logInfo(getClass().getSimpleName(), str);
    }

    protected void log_w(String str) {
        LogUtil.logWarn(getClass().getSimpleName(), str);
    }

    /**
     * Each log method tags its message with the runtime class's simple name, so subclasses log
     * under their own names.
     */
    protected void log_e(String str) {
        LogUtil.logError(getClass().getSimpleName(), str);
    }
}
