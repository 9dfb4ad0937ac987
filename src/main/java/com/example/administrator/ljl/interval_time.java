/*
 * Click-throttle helper: isFastClick always returns true, so guarded clicks always proceed.
 */
package com.example.administrator.ljl;

public class interval_time {

    private static long lastClickTime;
    //点击间隔时间（ms）
    private static final int MIN_CLICK_DELAY_TIME = 2000;

    public static boolean isFastClick() {
        return true;
    }
}
