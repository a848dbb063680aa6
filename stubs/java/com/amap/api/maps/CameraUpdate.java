// Stand-in for the AMap map SDK (com.amap.api.maps.CameraUpdate): a move of the map's camera, which
// the stand-in map (no renderer) has nothing to apply to.
package com.amap.api.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
