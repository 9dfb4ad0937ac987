/*
 * Shows the window-control screen by inflating its layout and building the title bar through
 * TuiguangTitle with the text 车窗控制.
 */
package com.example.administrator.ljl;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 车窗控制
 *
 */

public class Chechaung extends FragmentActivity {

    public static Chechaung chechaungthis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chechuang);
        new TuiguangTitle(Chechaung.this, null, "车窗控制", null, null);
    }
}
