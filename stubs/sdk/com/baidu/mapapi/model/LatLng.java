// Stand-in for the Baidu map SDK: a point in degrees.
package com.baidu.mapapi.model;

public class LatLng {

    /**
     * Keeps neither value, unlike the SDK's LatLng, which holds them in its latitude and longitude
     * fields.
     */
    public LatLng(double latitude, double longitude) {
    }
}
