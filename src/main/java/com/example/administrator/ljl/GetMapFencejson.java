/*
 * Holds a map fence as a center longitude and latitude, an integer radius and an open flag,
 * exposed by plain getters and setters.
 */
package com.example.administrator.ljl;

class GetMapFencejson {
    private double CenterLongitude;
    private double CenterLatitude;
    private int Radius;
    /**
     * This is a boxed Boolean, so it stays null when never set, and unboxing the result of getOpen
     * into a boolean would then throw.
     */
    private Boolean IsOpen;

    public double getCenterLongitude() {
        return CenterLongitude;
    }

    public void setCenterLongitude(double centerLongitude) {
        CenterLongitude = centerLongitude;
    }

    public double getCenterLatitude() {
        return CenterLatitude;
    }

    public void setCenterLatitude(double centerLatitude) {
        CenterLatitude = centerLatitude;
    }

    public int getRadius() {
        return Radius;
    }

    public void setRadius(int radius) {
        Radius = radius;
    }

    public Boolean getOpen() {
        return IsOpen;
    }

    public void setOpen(Boolean open) {
        IsOpen = open;
    }
}
