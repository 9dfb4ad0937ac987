/*
 * Screen for opening a feature by scanning a code. Tapping the scan row starts CaptureActivity
 * with request code 5, first asking for camera permission on Android 6.0 and up. onActivityResult
 * keeps only the digits of the scanned text. A 16-digit result sets the singleton's need-pay flag
 * and opens Tuiguanggoumai with those digits as the "text" extra, and any other length shows a
 * toast.
 */
package com.example.administrator.ljl;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GongnengKaitong extends BaseActivity {
    LinearLayout saoma;
    /**
     * Shared app-wide state, and this screen only writes the need-pay flag on it.
     */
    Singleton dd = Singleton.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gongneng_kaitong);
        new TuiguangTitle(this, "个人", "功能开通", null, null);

        saoma = findViewById(R.id.kaitong_saoma);
        saoma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断sdk版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If the camera is not yet granted, this branch only requests it with code 1
                    // and does not start the scanner.
                    if (ContextCompat.checkSelfPermission(GongnengKaitong.this, Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(GongnengKaitong.this, new String[]{Manifest.permission
                                .CAMERA}, 1);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(GongnengKaitong.this, CaptureActivity.class);
                        // If the scanner is already in the task, activities above it are cleared
                        // rather than stacking a second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 5);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(GongnengKaitong.this, CaptureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 5);
                }
            }
        });
    }
    //解析扫码的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                // A cancelled scan returns nothing here, so no toast and no navigation happen.
                if (resultCode == RESULT_OK) {
                    // Assumes the scanner puts its text in the "result" extra when it returns
                    // RESULT_OK.
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    // Removes every non-digit, so "1234-5678 9012 3456" becomes
                    // "1234567890123456", which has 16 digits and is accepted.
                    Pattern p = Pattern.compile("[^0-9]");
                    Matcher m = p.matcher(scanResult);
                    scanResult = m.replaceAll("");
                    Log.i("功能开通>>>", scanResult.toString());
                    if (scanResult != null && scanResult.length() == 16) {
                        dd.setNeedPay_750(true);
                        startActivity(new Intent(GongnengKaitong.this, Tuiguanggoumai.class).putExtra("text", scanResult));
                    } else {
                        Toast.makeText(GongnengKaitong.this, "无效的二维码,请确认", Toast.LENGTH_SHORT).show();

                    }
                }
                break;
            default:
                break;
        }
    }
}
