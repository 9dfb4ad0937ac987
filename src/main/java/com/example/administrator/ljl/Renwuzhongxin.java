/*
 * Shows the points-exchange layout under a TuiguangTitle bar, passing it three title labels and a
 * click listener that opens the Jifenmingxi screen.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public class Renwuzhongxin extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renwuzhongxin);

       new TuiguangTitle(this, "积分商城", "积分兑换", "积分明细", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Renwuzhongxin.this,Jifenmingxi.class));
            }
        });
    }
}
