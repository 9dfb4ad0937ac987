// Replacement for the TimeLineView library, written from the app's callers (historyTracksActivity): a
// horizontal 0..24 h ruler dragged by the finger; the time under its centre line is getTime() (hours),
// and each change is reported as "HH:mm" to the NumberListener.
package com.time.view.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

public class TimeLineView extends View {

    public interface NumberListener {
        void onChanged(String value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int multiple = 16, markColor = 0xFF888888;
    private float time = 12, lastX;
    private NumberListener listener;

    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setTextSize(12);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(density);
    }

    /** In sp. */
    public TimeLineView setTextSize(int size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        invalidate();
        return this;
    }

    /** The hour shown under the centre line at first. */
    public TimeLineView setCenterNum(int hour) {
        time = Math.max(0, Math.min(24, hour));
        invalidate();
        return this;
    }

    /** Stretch of the ruler: an hour is multiple * 6 dp long. */
    public TimeLineView setMultiple(int multiple) {
        this.multiple = Math.max(1, multiple);
        invalidate();
        return this;
    }

    public TimeLineView setMarkColor(int color) {
        markColor = color;
        invalidate();
        return this;
    }

    public void setNumberListener(NumberListener listener) {
        this.listener = listener;
    }

    /** The chosen time in hours, 0..24. */
    public float getTime() {
        return time;
    }

    private float pxPerHour() {
        return multiple * 6 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getWidth() / 2f, h = getHeight(), per = pxPerHour();
        paint.setColor(markColor);
        int from = Math.max(0, (int) Math.floor((time - mid / per) * 4));
        int to = Math.min(96, (int) Math.ceil((time + mid / per) * 4));
        for (int q = from; q <= to; q++) {
            float x = mid + (q / 4f - time) * per;
            boolean hour = q % 4 == 0;
            canvas.drawLine(x, 0, x, h * (hour ? 0.4f : 0.2f), paint);
            if (hour) {
                canvas.drawText(String.format(Locale.US, "%02d:00", q / 4), x, h * 0.4f + paint.getTextSize() * 1.2f, paint);
            }
        }
        paint.setColor(0xFFFF5722);
        canvas.drawLine(mid, 0, mid, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float t = Math.max(0, Math.min(24, time + (lastX - x) / pxPerHour()));
            if (t != time) {
                time = t;
                invalidate();
                if (listener != null) {
                    int minutes = Math.round(t * 60);
                    listener.onChanged(String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60));
                }
            }
        }
        lastX = x;
        return true;
    }
}
