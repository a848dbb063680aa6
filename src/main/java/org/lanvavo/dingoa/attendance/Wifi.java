package org.lanvavo.dingoa.attendance;

/**
 * 考勤WiFi: a Wi-Fi access point (its BSSID, mac) at which a punch counts as on site.
 */
public class Wifi {

    /**
     * Filled by Gson from the key "mac". It holds the access point's BSSID.
     */
    public String mac; // BSSID
}
