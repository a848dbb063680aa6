// Stand-in for the AMap map SDK (com.amap.api.maps.UiSettings): which map controls show; the
// stand-in map (no renderer) shows none.
package com.amap.api.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
