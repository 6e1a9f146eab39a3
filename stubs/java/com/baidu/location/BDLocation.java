package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the Baidu location SDK's fix (an outside SDK that can't be had here): it holds
 * the coordinates of an Android {@link Location} as they are.
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;

    BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
