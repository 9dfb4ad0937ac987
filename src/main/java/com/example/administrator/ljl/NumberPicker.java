/*
 * Wraps the platform wheel, which only holds indexes 0..n-1 with the values shown as strings, so
 * that callers work in real values. setRange fills the wheel and stores start and step.
 * setSelectedItem and the confirm button use those two to convert between value and index, so
 * setRange has to run before either of them. show puts the same wheel and label into a new box and
 * places the dialog at the bottom of the screen, at the width set earlier.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog for picking one number of a range (start to end by step) on a wheel, with a unit label
 * beside it; "确定" reports the pick as (index in the range, value).
 */
public class NumberPicker {
    public interface OnNumberPickListener {
        void onNumberPicked(int index, Number item);
    }

    private final Activity activity;
    private final android.widget.NumberPicker wheel;
    private final TextView label;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * start and step map index i to the value start + i*step. step starts at 1, so a selection
     * made before setRange never divides by zero.
     */
    private int start, step = 1;
    private OnNumberPickListener listener;

    public NumberPicker(Activity activity) {
        this.activity = activity;
        wheel = new android.widget.NumberPicker(activity);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus, so
        // values are picked by scrolling, not typed.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        label = new TextView(activity);
    }

    public int getScreenWidthPixels() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setCycleDisable(boolean disable) {
        wheel.setWrapSelectorWheel(!disable);
    }

    public void setDividerVisible(boolean visible) {
        if (!visible && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setSelectionDividerHeight(0);
        }
    }

    /** Rows shown each side of the selection; the platform wheel has a fixed count, so ignored. */
    public void setOffset(int offset) {
    }

    public void setRange(int start, int end, int step) {
        this.start = start;
        this.step = step;
        // Counts the values by integer division. For example, start 30, end 100, step 10 gives
        // 70/10 + 1 = 8 values. With end 95 it gives 6 + 1 = 7, and the last value is 90.
        String[] values = new String[(end - start) / step + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(start + i * step);
        }
        // Old labels are cleared before min and max change, so the previous array never has to
        // cover the new range while it is being resized.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
    }

    /** Selects the value item (a value off the range's steps selects the step below it). */
    public void setSelectedItem(int item) {
        // For example, with start 30 and step 10, item 70 gives 40/10 = row 4. Item 10 gives -2,
        // which is clamped to row 0. A value past the end is clamped to the last row.
        wheel.setValue(Math.max(0, Math.min(wheel.getMaxValue(), (item - start) / step)));
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setOnNumberPickListener(OnNumberPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout box = new LinearLayout(activity);
        box.setGravity(Gravity.CENTER);
        box.addView(wheel);
        box.addView(label);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(box)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            int index = wheel.getValue();
                            listener.onNumberPicked(index, start + index * step);
                        }
                    }
                })
                .show();
        // The window exists only once show() has run, so gravity and size are set after it.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
