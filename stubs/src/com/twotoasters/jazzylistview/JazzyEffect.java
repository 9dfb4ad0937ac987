// Replacement for the JazzyListView library, written from the app's callers: an effect played on a
// list row as it scrolls into view.
package com.twotoasters.jazzylistview;

import android.view.View;

/**
 * The library's interface has initView and setupAnimation, both taking the position; this stub has
 * only this one method.
 */
public interface JazzyEffect {
    /** direction: 1 when the row comes in at the bottom, -1 at the top. */
    void animate(View item, int direction);
}
