// Replacement for the wevey "selector" dialog library, written from the app's callers: an alert with an
// optional title, a text and either a left and a right button or one single button. The Builder keeps
// its settings, so a caller may change a few and build() again.
package com.wevey.selector.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NormalAlertDialog extends Dialog {
    private final DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog> listener;
    private final DialogInterface.OnSingleClickListener<NormalAlertDialog> singleListener;

    private NormalAlertDialog(Builder b) {
        super(b.context);
        listener = b.listener;
        singleListener = b.singleListener;
        Context c = b.context;
        LinearLayout root = Views.column(c);
        if (b.titleVisible) {
            root.addView(Views.text(c, b.titleText, Views.color(c, b.titleTextColor, 0xFF000000), 18, 12));
        }
        TextView content = Views.text(c, b.contentText, Views.color(c, b.contentTextColor, 0xFF333333), 15, 16);
        content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(content);
        root.addView(Views.line(c, Views.LINE, false));
        LinearLayout row = new LinearLayout(c);
        if (b.singleMode) {
            row.addView(Views.button(c, b.singleButtonText, Views.color(c, b.singleButtonTextColor, 0xFF333333), 15,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (singleListener != null) {
                                singleListener.clickSingleButton(NormalAlertDialog.this, v);
                            } else {
                                dismiss();
                            }
                        }
                    }));
        } else {
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean left = "left".equals(v.getTag());
                    if (listener == null) {
                        dismiss();
                    } else if (left) {
                        listener.clickLeftButton(NormalAlertDialog.this, v);
                    } else {
                        listener.clickRightButton(NormalAlertDialog.this, v);
                    }
                }
            };
            View l = Views.button(c, b.leftButtonText, Views.color(c, b.leftButtonTextColor, 0xFF333333), 15, click);
            l.setTag("left");
            row.addView(l);
            row.addView(Views.line(c, Views.LINE, true));
            row.addView(Views.button(c, b.rightButtonText, Views.color(c, b.rightButtonTextColor, 0xFF333333), 15, click));
        }
        root.addView(row);
        setCanceledOnTouchOutside(b.canceledOnTouchOutside);
        Views.place(this, root, b.width, b.height);
    }

    public static class Builder {
        private final Context context;
        private boolean titleVisible = true;
        private String titleText = "";
        private int titleTextColor;
        private String contentText = "";
        private int contentTextColor;
        private String leftButtonText = "";
        private int leftButtonTextColor;
        private String rightButtonText = "";
        private int rightButtonTextColor;
        private boolean singleMode;
        private String singleButtonText = "";
        private int singleButtonTextColor;
        private DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog> listener;
        private DialogInterface.OnSingleClickListener<NormalAlertDialog> singleListener;
        private float width = 0.8f;
        private float height;
        private boolean canceledOnTouchOutside = true;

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

        public Builder setTitleTextColor(int color) {
            titleTextColor = color;
            return this;
        }

        public Builder setContentText(String text) {
            contentText = text;
            return this;
        }

        public Builder setContentTextColor(int color) {
            contentTextColor = color;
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

        public Builder setSingleMode(boolean single) {
            singleMode = single;
            return this;
        }

        public Builder setSingleButtonText(String text) {
            singleButtonText = text;
            return this;
        }

        public Builder setSingleButtonTextColor(int color) {
            singleButtonTextColor = color;
            return this;
        }

        public Builder setOnclickListener(DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog> l) {
            listener = l;
            return this;
        }

        public Builder setSingleListener(DialogInterface.OnSingleClickListener<NormalAlertDialog> l) {
            singleListener = l;
            return this;
        }

        /** Fraction of the screen height. */
        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        /** Fraction of the screen width. */
        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        public NormalAlertDialog build() {
            return new NormalAlertDialog(this);
        }
    }
}
