// Replacement for the JazzyListView library, written from the app's callers: a ListView that plays
// the effect given to setTransitionEffect on each row scrolled into view.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class JazzyListView extends ListView implements AbsListView.OnScrollListener {
    private JazzyEffect effect;
    private int first = -1, last = -1;

    public JazzyListView(Context context) {
        this(context, null);
    }

    public JazzyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the library's list, which passes setOnScrollListener on to its helper, here a
        // later setOnScrollListener call replaces this listener and stops the effects.
        setOnScrollListener(this);
    }

    public void setTransitionEffect(JazzyEffect effect) {
        this.effect = effect;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        int lastVisible = firstVisible + visibleCount - 1;
        if (effect != null && first >= 0 && visibleCount > 0) {
            for (int p = firstVisible; p < Math.min(first, lastVisible + 1); p++) {
                effect.animate(getChildAt(p - firstVisible), -1);
            }
            for (int p = Math.max(last + 1, firstVisible); p <= lastVisible; p++) {
                effect.animate(getChildAt(p - firstVisible), 1);
            }
        }
        first = firstVisible;
        last = lastVisible;
    }
}
