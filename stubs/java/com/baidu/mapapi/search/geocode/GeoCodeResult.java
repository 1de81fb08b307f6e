/*
 * A stand-in for the Baidu map SDK's GeoCodeResult (no registry serves it): the position found
 * for an address.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private LatLng location;

    GeoCodeResult(LatLng location) {
        this.location = location;
        if (location != null) {
            error = ERRORNO.NO_ERROR;
        }
    }

    public LatLng getLocation() {
        return location;
    }
}
