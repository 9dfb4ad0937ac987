// Replacement for the wevey "selector" dialog library, written from the app's callers:
// the views the two dialogs share, built in code (no layouts).
package com.wevey.selector.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weavey.utils.ScreenSizeUtils;

final class Views {
    static final int LINE = 0xFFDDDDDD;

    private Views() {
    }

    /** The callers pass colour resource ids; a value that is no resource is taken as a colour. */
    static int color(Context c, int value, int fallback) {
        if (value == 0) {
            return fallback;
        }
        try {
            return c.getResources().getColor(value);
        } catch (Resources.NotFoundException e) {
            return value;
        }
    }

    static int dp(Context c, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics());
    }

    static TextView text(Context c, String s, int color, float sp, int padDp) {
        TextView t = new TextView(c);
        t.setText(s);
        t.setTextColor(color);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setGravity(Gravity.CENTER);
        t.setPadding(dp(c, padDp), dp(c, padDp), dp(c, padDp), dp(c, padDp));
        return t;
    }

    static View line(Context c, int color, boolean vertical) {
        View v = new View(c);
        v.setBackgroundColor(color);
        v.setLayoutParams(vertical ? new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return v;
    }

    /** A button of the bottom row, sharing the row's width with its siblings. */
    static TextView button(Context c, String s, int color, float sp, View.OnClickListener l) {
        TextView b = text(c, s, color, sp, 12);
        b.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        b.setClickable(true);
        b.setOnClickListener(l);
        return b;
    }

    static LinearLayout column(Context c) {
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(c, 8));
        root.setBackgroundDrawable(bg);
        return root;
    }

    /** Puts the content in a title-less dialog sized as fractions of the screen (height 0: as needed). */
    static void place(Dialog d, View content, float width, float height) {
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(content);
        ScreenSizeUtils s = ScreenSizeUtils.getInstance(d.getContext());
        Window w = d.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        w.setLayout((int) (s.getScreenWidth() * width),
                height > 0 ? (int) (s.getScreenHeight() * height) : ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
