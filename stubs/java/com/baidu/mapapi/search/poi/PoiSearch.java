/*
 * A stand-in for the Baidu map SDK's PoiSearch (no registry serves it): the app only declares a
 * field of this type and never searches.
 */
package com.baidu.mapapi.search.poi;

public class PoiSearch {
}
