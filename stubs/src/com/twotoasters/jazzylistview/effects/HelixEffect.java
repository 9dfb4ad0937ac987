// Replacement for the JazzyListView library, written from the app's callers: rows turn in about
// their vertical axis as they scroll into view.
package com.twotoasters.jazzylistview.effects;

import android.view.View;

import com.twotoasters.jazzylistview.JazzyEffect;

public class HelixEffect implements JazzyEffect {
    @Override
    public void animate(View item, int direction) {
        item.setRotationY(direction * 180);
        item.animate().rotationY(0).setDuration(600).start();
    }
}
