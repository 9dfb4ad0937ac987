/*
 * Shows the activity_jifenduihuanjilu layout when created and adds nothing beyond what
 * BaseActivity provides.
 */
package com.example.administrator.ljl;

import android.os.Bundle;

import com.example.administrator.ljl.base.BaseActivity;

public class Jifenduihuanjilu extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifenduihuanjilu);
    }
}
