// Stand-in for the AMap search SDK (com.amap.api.services.core.PoiItem): a place a search found.
// Searches need the map company's servers, which are not here, so none is ever made and there is
// nothing to give.
package com.amap.api.services.core;

public class PoiItem {

    public LatLonPoint getLatLonPoint() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getSnippet() {
        return null;
    }

    public String getAdName() {
        return null;
    }
}
