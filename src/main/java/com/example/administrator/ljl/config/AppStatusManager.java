/*
 * Lazily created holder of one int, kept only in memory, so a fresh process always reads the
 * initial -1 until something sets it. getInstance is synchronized, so only one holder is ever
 * created.
 */
package com.example.administrator.ljl.config;

/**
 * App status of this process: -1 until the splash screen (bufferImg) has run, then 1. MainActivity
 * finding -1 means the process was recreated, and it goes back to the splash screen.
 */
public class AppStatusManager {
    private static AppStatusManager instance;
    private int appStatus = -1;

    public static synchronized AppStatusManager getInstance() {
        if (instance == null) {
            instance = new AppStatusManager();
        }
        return instance;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
