/*
 * A stand-in for the Baidu location SDK's BDLocation (no registry serves it): one position fix,
 * with only the members the app reads. LocationClient fills it from Android's LocationManager
 * and, where asked for an address, from Android's Geocoder.
 */
package com.baidu.location;

import android.location.Address;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String time;
    private String addrStr;
    private String province;
    private String city;
    private String district;
    private String street;

    public BDLocation(double latitude, double longitude, long timeMillis) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(timeMillis));
    }

    void setAddress(Address a) {
        addrStr = a.getAddressLine(0);
        province = a.getAdminArea();
        city = a.getLocality();
        district = a.getSubLocality();
        street = a.getThoroughfare();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Time of the fix, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    /** Full address, or null when no address was found for the position. */
    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
