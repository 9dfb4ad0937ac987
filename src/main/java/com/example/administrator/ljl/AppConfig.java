/*
 * Holds a compile-time debug switch, set off, and a debug log tag.
 */
package com.example.administrator.ljl;

public class AppConfig {
    public static final boolean DEBUG_ENABLE = false;

    public static final String DEBUG_TAG = "appdebug";
}
