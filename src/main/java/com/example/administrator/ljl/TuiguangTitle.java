/*
 * Fills in a title bar that already exists in an activity's layout. It looks up the back image and
 * three text views, sets the texts with null shown as empty, and makes both the back image and the
 * left text finish the activity. A right-side click listener is attached only when one is given.
 * All the work happens in the constructor, so it must run after setContentView.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class TuiguangTitle {
    ImageView leftimg;
    TextView left, center, right;
    Activity activity;
    Context context;
    public TuiguangTitle(Context context, String lefttext, String centertext, String righttext, View.OnClickListener rightclick) {
        this.context = context;
        // The Context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException.
        this.activity = (Activity) context;
        init(lefttext, centertext, righttext, rightclick);
    }

    private void init(String lefttext, String centertext, String righttext, View.OnClickListener rightclick) {
            leftimg = (ImageView)activity.findViewById(R.id.leftimg);
            left = (TextView) activity.findViewById(R.id.lefttext);
            center = (TextView) activity.findViewById(R.id.centertext);
            right = (TextView) activity.findViewById(R.id.righttext);
        left.setText(lefttext == null ? "" : lefttext);
        right.setText(righttext == null ? "" : righttext);
        center.setText(centertext == null ? "" : centertext);
            leftimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // With a null listener, this code attaches no click handler to the right text.
        if (rightclick != null)
            right.setOnClickListener(rightclick);
    }
}
