// Stand-in for the Baidu location SDK: the receiver of LocationClient's fixes (main thread).
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
