package org.lanvavo.dingoa.attendance;

import java.util.List;

/**
 * 考勤地点: a place where punches count: its coordinates, the allowed distance (scope, in units
 * of 100 m) and its Wi-Fi access points.
 */
public class AttendanceSignDetailLocationEntity {

    private String latitude;
    private String longitude;
    /**
     * A string that must be parsed before use. For example, "3" means 300 m.
     */
    private String scope; // 范围(百米)
    private List<Wifi> wifi;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getScope() {
        return scope;
    }

    public List<Wifi> getWifi() {
        return wifi;
    }
}
