// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.RegeocodeResult): a query and the
// address found for it. The search service is not here (GeocodeSearch answers every query with no
// result), so none is ever made and there is nothing to give.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    public RegeocodeQuery getRegeocodeQuery() {
        return null;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return null;
    }
}
