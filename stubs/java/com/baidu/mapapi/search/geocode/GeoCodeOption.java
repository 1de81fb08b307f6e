/*
 * A stand-in for the Baidu map SDK's GeoCodeOption (no registry serves it): the city and
 * address to geocode.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
    String city;
    String address;

    public GeoCodeOption city(String city) {
        this.city = city;
        return this;
    }

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }
}
