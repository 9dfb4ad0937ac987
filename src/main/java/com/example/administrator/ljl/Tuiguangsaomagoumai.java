/*
 * Turns the text of a scanned code into a purchase with a referrer. It rejects text without "id=",
 * keeps what follows as the referrer id, and asks the server for that referrer's details on a
 * worker thread. The "立即购买" action opens Tuiguanggoumai with buyWay 1, the referrer id, and the
 * referrer's shown name and phone.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;

public class Tuiguangsaomagoumai extends BaseActivity {
    TextView tuijianren, dianhua;
    Handler handler = new Handler();
    private String tuijianrenid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguangsaomagoumai);
        // The referrer id is everything after the first "id=", e.g. "a?id=42" gives "42". A code
        // without "id=" names no referrer.
        if (getIntent().getStringExtra("text").indexOf("id=") < 0) {
            Toast.makeText(this, "无效的二维码,请确认", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Takes everything after the first "id=". For "a?id=42&x=1" that is "42&x=1", because
        // later parameters are not cut off.
        tuijianrenid = getIntent().getStringExtra("text").substring(getIntent().getStringExtra("text").indexOf("id=") + 3);
        tuijianren = findViewById(R.id.tuiguang_saomagoumai_tuijianren);
        dianhua = findViewById(R.id.tuiguang_saomagoumai_dianhua);
        new TuiguangTitle(this, "我要购买", "扫码购买", "立即购买", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Tuiguangsaomagoumai.this, Tuiguanggoumai.class);
                intent.putExtra("buyWay", 1);
                intent.putExtra("tuijianrenid", tuijianrenid);
                // Sends whatever the two TextViews show at the moment of the tap, joined by two
                // spaces.
                intent.putExtra("tuijianrenxinxi", tuijianren.getText().toString() + "  " + dianhua.getText().toString());
                startActivity(intent);
            }
        });
        new Thread() {
            @Override
            public void run() {
                // Runs on a worker thread. The activity itself is passed to the call.
                Ksoap.Tuiguang.GetMySellSellMemberInfo(Tuiguangsaomagoumai.this, tuijianrenid);
            }
        }.start();
    }

}
