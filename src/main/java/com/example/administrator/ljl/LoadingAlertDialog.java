/*
 * Builds a modal, untitled dialog that shows a spinner beside a line of text, and lets any thread
 * show it with a message. show(String) moves to the main looper before touching its views. Both
 * showing and dismissing swallow the window exceptions thrown once the owning activity's window is
 * gone.
 */
package com.example.administrator.ljl;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal "please wait" dialog: a spinner and a message. One instance may be shown again with a new
 * message; dismiss() is safe when it is not showing or its window is already gone.
 */
public class LoadingAlertDialog extends Dialog {
    private final TextView text;

    public LoadingAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 density-independent pixels to pixels; at density 2.0 this gives 32.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        box.addView(new ProgressBar(context));
        text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        box.addView(text);
        setContentView(box);
        // A touch outside the dialog does not close it, so only code dismisses it.
        setCanceledOnTouchOutside(false);
    }

    public void show(final String message) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                text.setText(message);
                try {
                    show();
                } catch (WindowManager.BadTokenException e) {
                    // the activity is gone
                }
            }
        };
        // Views may only be touched on the main thread. A caller already on it runs the update at
        // once; any other thread queues it, so the dialog appears after this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // the window was already removed with its activity
        }
    }
}
