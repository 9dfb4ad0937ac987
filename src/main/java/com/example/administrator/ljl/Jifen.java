/*
 * Points screen. Its title action "兑换" opens Jifenduihuan, and the get-points button opens
 * Renwuzhongxin. Every time the screen comes to the foreground, onResume calls
 * Ksoap.Tuiguang.GetMySellProfitData with this activity.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 我的积分界面
 */

public class Jifen extends Activity {


    private TextView tv_jifen;
    private Button huoqu_jifen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jifen);
        //添加标题头布局
        new TuiguangTitle(Jifen.this, "服务", "积分商城", "兑换", new View
                .OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Jifen.this, Jifenduihuan.class));
            }
        });
        // Must run before initEvent, which uses huoqu_jifen and would throw NullPointerException
        // if the view were not yet found.
        initViews();
        initEvent();
        new Thread() {
            public void run() {
            }
        }.start();

    }

    private void initViews() {
        tv_jifen = findViewById(R.id.tv_jifen);
        huoqu_jifen = findViewById(R.id.huoqu_jifen);//获取积分按钮
    }

    private void initEvent() {
        huoqu_jifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Jifen.this, Renwuzhongxin.class));


            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Ksoap.Tuiguang.GetMySellProfitData(Jifen.this);
    }
}
