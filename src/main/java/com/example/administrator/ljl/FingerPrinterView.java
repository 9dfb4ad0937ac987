/*
 * Keeps one int state that drives both the drawing and an optional listener. setState stores the
 * state, asks for a redraw from any thread, and delivers the new value to the listener on the main
 * thread.
 */
package com.example.administrator.ljl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fingerprint symbol (concentric rings) coloured by the scan state: 0 idle (grey), 1 failed (red),
 * 2 recognised (green), 3 scanning (blue). A change of state is reported to the listener on the
 * main thread.
 */
public class FingerPrinterView extends View {
    public interface OnStateChangedListener {
        void onChange(int state);
    }

    private static final int[] COLORS = {0xFF9E9E9E, 0xFFE53935, 0xFF43A047, 0xFF1E88E5};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state;
    private OnStateChangedListener listener;

    public FingerPrinterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(final int state) {
        // Setting the same state again does nothing, so the listener hears only real changes.
        if (this.state == state) {
            return;
        }
        this.state = state;
        postInvalidate();
        if (listener == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                listener.onChange(state);
            }
        };
        // On the main thread the listener runs at once, before setState returns; from any other
        // thread it is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        // state & 3 keeps the colour index in 0..3 for any int.
        paint.setColor(COLORS[state & 3]);
        paint.setStrokeWidth(r / 12);
        // Rings start one stroke width inside the radius and step by two stroke widths: for r =
        // 120 the stroke is 10 and the rings sit at 110, 90, 70, 50, 30 and 10.
        for (float f = r - r / 12; f > 0; f -= r / 6) {
            canvas.drawCircle(cx, cy, f, paint);
        }
    }
}
