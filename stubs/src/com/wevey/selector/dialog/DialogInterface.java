// Replacement for the wevey "selector" dialog library, written from the app's callers:
// the button listeners of NormalAlertDialog and MDEditDialog.
package com.wevey.selector.dialog;

import android.view.View;

public interface DialogInterface {

    interface OnLeftAndRightClickListener<T> {
        void clickLeftButton(T dialog, View view);

        void clickRightButton(T dialog, View view);
    }

    interface OnSingleClickListener<T> {
        void clickSingleButton(T dialog, View view);
    }
}
