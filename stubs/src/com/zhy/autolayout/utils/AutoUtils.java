// Replacement for the zhy AutoLayout library, written from the app's callers: the app's layouts are
// used at their own sizes here, so rows are not rescaled to a design size.
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {
    /**
     * The body is empty, so the view keeps the size, margins and padding it was laid out with,
     * where the library's autoSize rescales them.
     */
    public static void autoSize(View view) {
    }
}
