/*
 * Holds one tracked location record for a user: position, address, how long the user stayed, how
 * far the user moved, and online state. The JSON constructor fills it from a server object, and
 * the copy constructor clones an existing record field by field. The no-arg constructor leaves
 * everything at defaults. The SerializedName annotations let Gson map the JSON keys lng and lat
 * onto lng_d and lat_d.
 */
package org.lanvavo.dingoa.entity;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 监测地址对象
 */
public class StuffTrace extends BaseManager {
    /**
     * id
     */
    public String id;

    /**
     * user id
     */
    public String uid;
    /**
     * 状态
     */
    public String status;
    /**
     * 开始时间,结束时间
     */
    public int start,end;
    /**
     * 详细地址
     */
    public String address;

    /**
     * 经度
     */
    @SerializedName("lng") public double lng_d;

    /**
     * 纬度
     */
    @SerializedName("lat") public double lat_d;

    /**
     * 停留时间
     */
    public String remain_time;

    /**
     * 停留长
     */
    public String remain_long;

    /**
     * 移动的距离
     */
    public String move_long;

    /**
     * 开始时间
     */
    public String starttime;

    /**
     * 结束时间
     */
    public String endtime;

    /**
     * 离线或在线
     */
    public int offline;

    /**
     * 离线时间
     */
    public String offline_long;

    /**
     * A null object leaves all fields at their defaults, and a JSONException is rethrown as
     * WrappedException. The int fields start and end are not read here.
     */
    public StuffTrace(JSONObject json) throws WrappedException {
        if (json == null)
            return;
        try {
            this.id = get(json, "id");
            this.uid = get(json, "uid");
            this.status = get(json, "status");
            this.address = get(json, "address");
            // lng and lat are read as doubles through getdouble. The distance and time values stay
            // as the strings the server sent.
            this.lng_d = getdouble(json,"lng");
            this.lat_d = getdouble(json,"lat");
            this.remain_time = get(json, "remain_time");
            this.remain_long = get(json, "remain_long");
            this.move_long = get(json, "move_long");
            this.starttime = get(json, "starttime");
            this.endtime = get(json, "endtime");
            // offline is read as an int, and its values are not interpreted in this class.
            this.offline = getInt(json, "offline");
            this.offline_long = get(json, "offline_long");
        } catch (JSONException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Copies each field the JSON constructor sets. All of them are strings, ints or doubles, so
     * the copy shares no mutable state with trace. A null trace throws NullPointerException.
     */
    public StuffTrace(StuffTrace trace) {
        this.id = trace.id;
        this.uid = trace.uid;
        this.status = trace.status;
        this.address = trace.address;
        this.lng_d = trace.lng_d;
        this.lat_d = trace.lat_d;
        this.remain_time = trace.remain_time;
        this.remain_long = trace.remain_long;
        this.move_long = trace.move_long;
        this.starttime = trace.starttime;
        this.endtime = trace.endtime;
        this.offline = trace.offline;
        this.offline_long = trace.offline_long;
    }

    public StuffTrace() {

    }
}
