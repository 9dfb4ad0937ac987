// Stand-in for the Baidu location SDK's LocationClientOption (SDK not served by any Maven
// repository): holds the settings the app makes.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    String coorType = "gcj02";
    String addrType;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
