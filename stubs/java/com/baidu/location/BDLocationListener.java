/*
 * A stand-in for the Baidu location SDK's BDLocationListener (no registry serves it): the
 * callback LocationClient hands each fix to.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String message, int code);
}
