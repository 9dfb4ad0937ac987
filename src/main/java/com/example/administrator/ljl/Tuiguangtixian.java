/*
 * Withdrawal screen. "申请" sends the typed amount as raw text to ApplySellProfitWithdraw on a
 * worker thread, without local checks. The jilu text opens the withdrawal record list in
 * Tuiguangtixianjilu.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.ljl.base.BaseActivity;

public class Tuiguangtixian extends BaseActivity {
    EditText jine;
    TextView jilu;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguangtixian);
        jine = findViewById(R.id.tuiguang_tixian_jine);
        jilu = findViewById(R.id.tuiguang_tixian_jilu);
        new TuiguangTitle(this, "我的分润", "提现", "申请", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    public void run() {
                        // The amount goes out exactly as typed, including an empty string or
                        // non-numeric text. Any checking is left to the called method.
                        Ksoap.Tuiguang.ApplySellProfitWithdraw(Tuiguangtixian.this, jine.getText().toString());
                    }
                }.start();
            }
        });
        jilu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Tuiguangtixian.this, Tuiguangtixianjilu.class));
            }
        });
    }
}
