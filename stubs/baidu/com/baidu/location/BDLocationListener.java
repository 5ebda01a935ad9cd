// Stand-in for the Baidu location SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
