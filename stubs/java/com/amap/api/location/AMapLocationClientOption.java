// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClientOption): how the client
// locates; of these settings the stand-in client uses only once-location, the others have nothing
// to act on (there is no positioning hardware or service here).
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private boolean onceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
    }

    public void setLocationCacheEnable(boolean locationCacheEnable) {
    }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        return this;
    }
}
