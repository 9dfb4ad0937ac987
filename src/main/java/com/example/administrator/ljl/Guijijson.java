/*
 * One track point, holding latitude, longitude and time as strings plus an engine on/off flag. All
 * four are set together by the package-private constructor and can be changed later through
 * setters.
 */
package com.example.administrator.ljl;

class Guijijson {
  private  String Latitude;
 private String Longitude;
 private String InDatetime;
 private boolean EngineState;

    /**
     * Package-private, so only code in this package can build track points, and it has to supply
     * all four values.
     */
    Guijijson(String latitude, String longitude, String inDatetime, boolean engineState ) {
        Latitude = latitude;
        Longitude = longitude;
        InDatetime = inDatetime;
        EngineState = engineState;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getInDatetime() {
        return InDatetime;
    }

    public void setInDatetime(String inDatetime) {
        InDatetime = inDatetime;
    }

    public boolean isEngineState() {
        return EngineState;
    }

    public void setEngineState(boolean engineState) {
        EngineState = engineState;
    }
}
