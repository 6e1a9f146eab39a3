package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (an outside SDK that can't be had here).
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
