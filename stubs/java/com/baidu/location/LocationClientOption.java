package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options (an outside SDK that can't be had here). Only GPS
 * and the scan span are used; the coordinate type is kept but fixes stay as GPS gives them.
 */
public class LocationClientOption {
    boolean openGps;
    String coorType;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
