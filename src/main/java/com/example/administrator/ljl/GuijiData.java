/*
 * Immutable value object; the coordinates stay as the text they arrived in, so any caller that
 * draws them must parse them.
 */
package com.example.administrator.ljl;

/** One point of a day's track: its time (ms) and position (decimal degrees as text). */
public class GuijiData {
    private final long time;
    private final String latitude;
    private final String longitude;

    public GuijiData(long time, String latitude, String longitude) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
