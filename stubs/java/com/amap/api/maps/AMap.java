// Stand-in for the AMap map SDK (com.amap.api.maps.AMap): the map of a MapView. The map renderer is
// not here: camera moves and markers have nothing to draw on, and the map never reports itself
// loaded.
package com.amap.api.maps;

import com.amap.api.maps.model.MarkerOptions;

public final class AMap {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final UiSettings uiSettings = new UiSettings();

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void addMarker(MarkerOptions options) {
    }
}
