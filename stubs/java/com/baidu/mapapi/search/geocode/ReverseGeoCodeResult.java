/*
 * A stand-in for the Baidu map SDK's ReverseGeoCodeResult (no registry serves it): the answer
 * type of the listener's reverse callback, which the stand-in GeoCoder never sends (the app asks
 * no reverse geocoding).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private LatLng location;

    public LatLng getLocation() {
        return location;
    }
}
