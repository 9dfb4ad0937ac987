/*
 * Shows the jifenmingxi layout and adds a title header with two labels. It passes null for the
 * right-side text and listener, so the header has no action.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 积分兑换明细
 */

public class Jifenmingxi  extends Activity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jifenmingxi);

        //添加标题头布局
        new TuiguangTitle(Jifenmingxi.this, "积分商城","积分兑换", null, null);

    }
}
