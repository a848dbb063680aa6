// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.RegeocodeQuery): a request for the
// address at a point; the stand-in search answers every query unavailable, so nothing of it is kept.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
    }
}
