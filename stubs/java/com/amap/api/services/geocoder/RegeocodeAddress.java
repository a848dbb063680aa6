// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.RegeocodeAddress): the address a
// reverse geocode found. The search service is not here, so none is ever made.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    public String getFormatAddress() {
        return null;
    }
}
