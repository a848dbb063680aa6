// Stand-in for the AMap map SDK (com.amap.api.maps.model.BitmapDescriptor): a marker image, which the
// stand-in map (no renderer) never draws.
package com.amap.api.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
