/*
 * A stand-in for the Baidu navigation SDK's BNOuterLogUtil (no registry serves it): the engine's
 * log switch; the stand-in engine logs nothing.
 */
package com.baidu.navisdk.adapter;

public class BNOuterLogUtil {
    public static void setLogSwitcher(boolean on) {
    }
}
