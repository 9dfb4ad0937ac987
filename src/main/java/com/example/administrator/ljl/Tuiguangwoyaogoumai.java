/*
 * Offers two ways to buy: scanning a code or opening a purchase screen. The scan button launches
 * the zxing CaptureActivity with request code 0x111, first asking for camera permission on Android
 * 6.0 and above. onActivityResult takes the "result" string from the returned extras and hands it
 * to Tuiguangsaomagoumai as the "text" extra. The buy button opens Tuiguanggoumai with buyWay set
 * to 2.
 */
package com.example.administrator.ljl;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.example.administrator.ljl.base.BaseActivity;
import com.xys.libzxing.zxing.activity.CaptureActivity;

public class Tuiguangwoyaogoumai extends BaseActivity{
    LinearLayout saoma;
    LinearLayout goumai;
    Handler handler = new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguangwoyaogoumai);
        new TuiguangTitle(this,"我的推广","我要购买",null,null);
        saoma = (LinearLayout) findViewById(R.id.tuiguang_woyaogoumai_saoma);
        goumai = (LinearLayout) findViewById(R.id.tuiguang_woyaogoumai_goumai);
        saoma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permissions exist only from API 23, so older devices go straight to the
                // scanner.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(Tuiguangwoyaogoumai.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // When the permission is missing, it is requested with code 1 and the
                        // scanner does not open on this tap. After the user grants it, a later tap
                        // passes the check and opens the scanner.
                        ActivityCompat.requestPermissions(Tuiguangwoyaogoumai.this, new String[]{Manifest.permission.CAMERA}, 1);
                    } else {
                        Intent i = new Intent();
                        i.setClass(Tuiguangwoyaogoumai.this, CaptureActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //打开扫描界面扫描条形码或二维码
                        startActivityForResult(i, 0x111);
                    }
                } else {
                    Intent i = new Intent();
                    i.setClass(Tuiguangwoyaogoumai.this, CaptureActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(i, 0x111);
                }
            }
        });
        goumai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Tuiguangwoyaogoumai.this,Tuiguanggoumai.class).putExtra("buyWay",2));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0x111 is handled here, which matches the code both scanner launches
        // use.
        switch (requestCode){
            case 0x111:
                // Only a successful scan is forwarded. A cancelled scan falls through and does
                // nothing.
                if(resultCode==RESULT_OK){
                    // The scanner returns the decoded text under the "result" key, and that text
                    // is passed on unchanged.
                    String result = data.getExtras().getString("result");
                    startActivity(new Intent(this,Tuiguangsaomagoumai.class).putExtra("text",result));
                }
                break;
        }
    }
}
