/*
 * Static screen that shows the promotion explanation layout under a title bar that has no
 * right-hand action.
 */
package com.example.administrator.ljl;

import android.os.Bundle;

import com.example.administrator.ljl.base.BaseActivity;

public class Tuiguangshuoming extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguangshuoming);
        new TuiguangTitle(this,"我的推广","推广说明",null,null);
    }
}
