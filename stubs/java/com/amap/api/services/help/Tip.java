// Stand-in for the AMap search SDK (com.amap.api.services.help.Tip): an input suggestion. They come
// from the map company's servers, which are not here, so none is ever made and there is nothing to
// give.
package com.amap.api.services.help;

public class Tip {

    public String getName() {
        return null;
    }

    public String getAddress() {
        return null;
    }

    public String getDistrict() {
        return null;
    }
}
