package com.example.administrator.ljl;

/** One point of a day's track: its time (ms) and position (decimal degrees as text). */
public class GuijiData {
    private final long time;
    private final String latitude1;
    private final String longitude1;

    public GuijiData(long time, String latitude1, String longitude1) {
        this.time = time;
        this.latitude1 = latitude1;
        this.longitude1 = longitude1;
    }

    public long getTime() {
        return time;
    }

    public String getLatitude1() {
        return latitude1;
    }

    public String getLongitude1() {
        return longitude1;
    }
}
