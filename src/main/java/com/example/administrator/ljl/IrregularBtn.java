/*
 * Filters touches only at ACTION_DOWN. hit maps the touch to a bitmap pixel and tests that pixel's
 * alpha, and a refused down makes the whole gesture pass to other views.
 */
package com.example.administrator.ljl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Button shaped by its background image: a touch on a transparent pixel of the image is not taken,
 * so it reaches the view below (the control pad's parts overlap). A background without readable
 * opaque pixels (not a bitmap, unreadable or blank) takes touches on its whole rectangle.
 */
public class IrregularBtn extends View {
    private Bitmap checked;
    private boolean blank;

    public IrregularBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on a down means this view gets none of the gesture's later events.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !hit(event.getX(), event.getY())) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    private boolean hit(float x, float y) {
        Drawable d = getBackground();
        // Before layout the size is 0 and no mapping is possible, so the touch is taken.
        if (!(d instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
            return true;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        // Scales view coordinates to bitmap pixels: a 200 px wide view over a 100 px wide bitmap
        // maps x = 150 to bx = 75.
        int bx = (int) (x * w / getWidth()), by = (int) (y * h / getHeight());
        if (bx < 0 || by < 0 || bx >= w || by >= h) {
            return false;
        }
        try {
            // The all-transparent scan runs once per bitmap; checked and blank cache its result
            // until the background changes.
            if (b != checked) {
                int[] px = new int[w * h];
                b.getPixels(px, 0, w, 0, 0, w, h);
                blank = true;
                for (int p : px) {
                    if (p >>> 24 != 0) {
                        blank = false;
                        break;
                    }
                }
                checked = b;
            }
            // Alpha is the top byte of the ARGB pixel.
            return blank || b.getPixel(bx, by) >>> 24 != 0;
        } catch (RuntimeException e) {
            return true; // pixels not readable (e.g. a hardware bitmap)
        }
    }
}
