// Replacement for the wevey "selector" dialog library, written from the app's callers: a dialog with a
// title, one EditText over a coloured line, and a left and a right button; the listener reads the text
// with getEditTextContent().
package com.wevey.selector.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MDEditDialog extends Dialog {
    private final EditText edit;

    private MDEditDialog(Builder b) {
        super(b.context);
        Context c = b.context;
        final DialogInterface.OnLeftAndRightClickListener<MDEditDialog> listener = b.listener;
        LinearLayout root = Views.column(c);
        root.setMinimumHeight((int) (c.getResources().getDisplayMetrics().heightPixels * b.minHeight));
        if (b.titleVisible) {
            root.addView(Views.text(c, b.titleText, 0xFF000000, b.titleTextSize, 12));
        }
        edit = new EditText(c);
        edit.setId(android.R.id.edit);
        edit.setHint(b.hintText);
        edit.setTextColor(Views.color(c, b.contentTextColor, 0xFF333333));
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        edit.setBackgroundDrawable(null);
        if (b.maxLines > 0) {
            edit.setMaxLines(b.maxLines);
        }
        if (b.inputType != 0) {
            edit.setInputType(b.inputType);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int m = Views.dp(c, 16);
        lp.setMargins(m, m, m, 0);
        root.addView(edit, lp);
        View line = Views.line(c, Views.color(c, b.lineColor, 0xFF2196F3), false);
        ((LinearLayout.LayoutParams) line.getLayoutParams()).setMargins(m, 0, m, m);
        line.getLayoutParams().height = Views.dp(c, 1);
        root.addView(line);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    dismiss();
                } else if ("left".equals(v.getTag())) {
                    listener.clickLeftButton(MDEditDialog.this, v);
                } else {
                    listener.clickRightButton(MDEditDialog.this, v);
                }
            }
        };
        LinearLayout row = new LinearLayout(c);
        View left = Views.button(c, b.leftButtonText, Views.color(c, b.leftButtonTextColor, 0xFF333333),
                b.buttonTextSize, click);
        left.setTag("left");
        row.addView(left);
        row.addView(Views.button(c, b.rightButtonText, Views.color(c, b.rightButtonTextColor, 0xFF333333),
                b.buttonTextSize, click));
        root.addView(row);
        Views.place(this, root, b.width, 0);
    }

    public String getEditTextContent() {
        return edit.getText().toString();
    }

    public static class Builder {
        private final Context context;
        private boolean titleVisible = true;
        private String titleText = "";
        private int titleTextSize = 18;
        private String hintText = "";
        private int maxLines;
        private int contentTextColor;
        private int buttonTextSize = 15;
        private String leftButtonText = "";
        private int leftButtonTextColor;
        private String rightButtonText = "";
        private int rightButtonTextColor;
        private int lineColor;
        private int inputType;
        private DialogInterface.OnLeftAndRightClickListener<MDEditDialog> listener;
        private float minHeight;
        private float width = 0.8f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleVisible(boolean visible) {
            titleVisible = visible;
            return this;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        public Builder setTitleTextSize(int sp) {
            titleTextSize = sp;
            return this;
        }

        public Builder setHintText(String hint) {
            hintText = hint;
            return this;
        }

        public Builder setMaxLines(int lines) {
            maxLines = lines;
            return this;
        }

        public Builder setContentTextColor(int color) {
            contentTextColor = color;
            return this;
        }

        public Builder setButtonTextSize(int sp) {
            buttonTextSize = sp;
            return this;
        }

        public Builder setLeftButtonText(String text) {
            leftButtonText = text;
            return this;
        }

        public Builder setLeftButtonTextColor(int color) {
            leftButtonTextColor = color;
            return this;
        }

        public Builder setRightButtonText(String text) {
            rightButtonText = text;
            return this;
        }

        public Builder setRightButtonTextColor(int color) {
            rightButtonTextColor = color;
            return this;
        }

        public Builder setLineColor(int color) {
            lineColor = color;
            return this;
        }

        /** Spelt as the callers spell it. */
        public Builder setInputTpye(int type) {
            inputType = type;
            return this;
        }

        public Builder setOnclickListener(DialogInterface.OnLeftAndRightClickListener<MDEditDialog> l) {
            listener = l;
            return this;
        }

        /** Fraction of the screen height. */
        public Builder setMinHeight(float minHeight) {
            this.minHeight = minHeight;
            return this;
        }

        /** Fraction of the screen width. */
        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public MDEditDialog build() {
            return new MDEditDialog(this);
        }
    }
}
