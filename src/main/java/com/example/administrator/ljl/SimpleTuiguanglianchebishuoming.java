/*
 * Static explanation page for the coin: it shows its layout and a title bar with no right-hand
 * text or action.
 */
package com.example.administrator.ljl;

import android.os.Bundle;

import com.example.administrator.ljl.base.BaseActivity;

public class SimpleTuiguanglianchebishuoming extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_tuiguanglianchebishuoming);
        new TuiguangTitle(this, "说明", "联车币", null, null);
    }
}
