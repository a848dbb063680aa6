// Stand-in for the AMap search SDK (com.amap.api.services.help.Tip): an input suggestion. They come
// from the map company's servers, which are not here, so none is ever made.
package com.amap.api.services.help;

public class Tip {

    private final String name;
    private final String address;
    private final String district;

    public Tip(String name, String address, String district) {
        this.name = name;
        this.address = address;
        this.district = district;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDistrict() {
        return district;
    }
}
