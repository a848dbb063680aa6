// Stand-in for the AMap search SDK (com.amap.api.services.core.PoiItem): a place a search found.
// Searches need the map company's servers, which are not here, so none is ever found.
package com.amap.api.services.core;

public class PoiItem {

    private final LatLonPoint point;
    private final String title;
    private final String snippet;
    private final String adName;

    public PoiItem(LatLonPoint point, String title, String snippet, String adName) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
        this.adName = adName;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getAdName() {
        return adName;
    }
}
