/*
 * A stand-in for the Baidu map SDK's GeoCoder (no registry serves it). Geocoding is a server's
 * work: this one asks Android's Geocoder (context from SDKInitializer) for the position of
 * "city address" and answers the listener on the main thread, RESULT_NOT_FOUND when nothing is
 * found.
 */
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.Locale;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        if (listener == null || option == null || option.address == null) {
            return false;
        }
        LatLng found = null;
        Context context = SDKInitializer.getContext();
        if (context != null && Geocoder.isPresent()) {
            String text = (option.city == null ? "" : option.city + " ") + option.address;
            try {
                List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocationName(text, 1);
                if (list != null && !list.isEmpty() && list.get(0).hasLatitude()) {
                    found = new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude());
                }
            } catch (Exception e) {
                // 地址服务不可用
            }
        }
        final GeoCodeResult result = new GeoCodeResult(found);
        final OnGetGeoCoderResultListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onGetGeoCodeResult(result);
            }
        });
        return true;
    }

    /** Releases the search; later answers are dropped. */
    public void destroy() {
        listener = null;
    }
}
