// Stand-in for the Baidu location SDK: what LocationClient is asked for.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    /** Milliseconds between fixes; below 1000 only one fix per start/requestLocation. */
    int scanSpan;
    boolean cacheDisabled;
    String addrType;
    boolean needLocationDescribe;

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    /** The fixes carry Android's coordinates (WGS84) whatever is asked. */
    public void setCoorType(String type) {
    }

    public void setScanSpan(int millis) {
        scanSpan = millis;
    }

    public void disableCache(boolean disable) {
        cacheDisabled = disable;
    }

    /** "all" asks for city, street and address. */
    public void setAddrType(String type) {
        addrType = type;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        needLocationDescribe = need;
    }
}
