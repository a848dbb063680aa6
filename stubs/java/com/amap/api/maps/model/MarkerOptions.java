// Stand-in for the AMap map SDK (com.amap.api.maps.model.MarkerOptions): where and how a marker sits;
// the stand-in map (no renderer) draws no marker, so nothing of it is kept.
package com.amap.api.maps.model;

public final class MarkerOptions {

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
