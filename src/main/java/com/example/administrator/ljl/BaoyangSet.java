/*
 * Lets the user pick maintenance settings from two spinners with fixed choices and sends the pair
 * to the server through Ksoap.SetCarMaintain on a worker thread. The screen closes only when that
 * call returns true; otherwise it stays open for another try. After it closes, Baoyang's onResume
 * fetches the values again.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class BaoyangSet extends Activity {
    private TextView titlebaoyangsetc, titlebaoyangsetr;
    private ImageView titlebaoyangsetl;
    Spinner baoyangsettext1, baoyangsettext2;
    LinearLayout baoyangset1, baoyangset2;
    /**
     * Passed to Ksoap so feedback from the worker thread can be posted to the UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baoyangset);
        titlebaoyangsetl = findViewById(R.id.title2L);
        titlebaoyangsetc = findViewById(R.id.title2C);
        titlebaoyangsetr = findViewById(R.id.title2R);
        baoyangsettext1 = findViewById(R.id.baoyangsettext1);
        baoyangsettext2 = findViewById(R.id.baoyangsettext2);
        baoyangset1 = findViewById(R.id.baoyangset1);
        baoyangset2 = findViewById(R.id.baoyangset2);
        // One adapter variable is reused: the first spinner gets the options 5000/8000/10000 and
        // the second gets 3/6/12, each with the platform's default dropdown row layout.
        ArrayAdapter<String> adapter;
        //将可选内容与ArrayAdapter连接起来
        adapter = new ArrayAdapter<>(this, R.layout.simple_text, new String[]{"5000", "8000", "10000"});
        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        baoyangsettext1.setAdapter(adapter);
        //将可选内容与ArrayAdapter连接起来
        adapter = new ArrayAdapter<>(this, R.layout.simple_text, new String[]{"3", "6", "12"});
        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        baoyangsettext2.setAdapter(adapter);
        titlebaoyangsetl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebaoyangsetr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs off the UI thread because SetCarMaintain does network I/O and
                // returns a result this thread waits for.
                new Thread() {
                    @Override
                    public void run() {
                        // The second spinner's value is passed before the first spinner's; each
                        // spinner always has a selection because its adapter is never empty, so
                        // getSelectedItem is never null here.
                        if (Ksoap.SetCarMaintain(BaoyangSet.this, handler, baoyangsettext2.getSelectedItem().toString(), baoyangsettext1.getSelectedItem().toString())) {
                            finish();
                        }
                    }
                }.start();
            }
        });
    }
}
