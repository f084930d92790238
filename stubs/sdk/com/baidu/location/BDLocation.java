// Stand-in for the Baidu location SDK: one fix, as LocationClient fills it from Android's
// LocationManager and Geocoder.
package com.baidu.location;

public class BDLocation {

    /** Fix types, the values the app compares getLocType with. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    int locType;
    double latitude;
    double longitude;
    /** km/h */
    float speed;
    /** metres */
    float radius;
    /** degrees clockwise from north */
    float direction;
    int satelliteNumber;
    String city;
    String street;
    String addrStr;
    String locationDescribe;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    /** The same value as getDirection. */
    public float getDerect() {
        return direction;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    /** Null until the Geocoder has named the place. */
    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
