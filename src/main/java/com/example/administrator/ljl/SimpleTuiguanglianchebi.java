/*
 * Shows the promotion coin page: a title bar whose right-hand action opens the explanation screen,
 * a background request for the coin balance, and a detail label that opens the change log.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class SimpleTuiguanglianchebi extends Activity {

    TextView lcoin, mingxi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_tuiguanglianchebi);

        new TuiguangTitle(this, "我的推广", "联车币", "说明", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SimpleTuiguanglianchebi.this, SimpleTuiguanglianchebishuoming.class));
            }
        });
        lcoin = (TextView) findViewById(R.id.simple_tuiguang_lianchebi_lcoin);
        // Started off the UI thread; the call is handed the activity itself, and no code in this
        // class reads a result or writes lcoin.
        new Thread() {
            @Override
            public void run() {
                Ksoap.Tuiguang.GetMyLcoin(SimpleTuiguanglianchebi.this);
            }
        }.start();

        mingxi = (TextView) findViewById(R.id.simple_tuiguang_lianchebi_mingxing);
        mingxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SimpleTuiguanglianchebi.this, SimpleTuiguanglianchebimingxi.class));
            }
        });
    }
}
