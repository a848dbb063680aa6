// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient). Positioning is a
// device and a server, neither of which is here: the position is a setting, the Java system
// property dingoa.location="lat,lng" (default 39.9087,116.3975). startLocation delivers that
// position to the listener on the main thread, once in once-location mode, else every two seconds
// until stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    public static final String LOCATION_PROPERTY = "dingoa.location";
    private static final double DEFAULT_LAT = 39.9087;
    private static final double DEFAULT_LNG = 116.3975;
    private static final long INTERVAL_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, INTERVAL_MS);
            }
            if (listener != null) {
                listener.onLocationChanged(currentLocation());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(deliver);
        started = true;
        handler.post(deliver);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    /** The set position, or the default when the setting is missing or not two numbers. */
    static AMapLocation currentLocation() {
        double lat = DEFAULT_LAT;
        double lng = DEFAULT_LNG;
        String setting = System.getProperty(LOCATION_PROPERTY);
        if (setting != null) {
            String[] parts = setting.split(",");
            if (parts.length == 2) {
                try {
                    double a = Double.parseDouble(parts[0].trim());
                    double b = Double.parseDouble(parts[1].trim());
                    lat = a;
                    lng = b;
                } catch (NumberFormatException e) {
                    // keep the default
                }
            }
        }
        AMapLocation location = new AMapLocation("setting");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(0);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
