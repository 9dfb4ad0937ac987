/*
 * Promotion hub showing the account balance, with rows for the promotion QR code, scanning a
 * referrer's code, renewal, bills and coins. onResume refreshes the balance through
 * Ksoap.Tuiguang.GetMyBalance on a new thread each time the screen shows. The static
 * simpleTuiguangthis and yue let other classes reach this activity and read the balance;
 * SimpleTuiguanggoumai displays yue. Scanning opens CaptureActivity for result 0x111, after a
 * camera-permission check on Android 6.0 and up, and onActivityResult turns the scanned text into
 * a referrer id for SimpleTuiguangxieyi.
 */
package com.example.administrator.ljl;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xys.libzxing.zxing.activity.CaptureActivity;

public class SimpleTuiguang extends Activity {
	TextView disableBalance,balance;
	/**
	 * Static so the purchase screen can show it; stays "" until something stores a balance.
	 */
	static String yue="";
	/**
	 * Set in onCreate, so it holds the most recently created instance.
	 */
	public static SimpleTuiguang simpleTuiguangthis;
	LinearLayout qrCodeLayout,scanLayout,renewalLayout,billLayout,coinLayout;
	Handler handler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		simpleTuiguangthis=this;
		setContentView(R.layout.activity_simple_tuiguang);
		initview();
	}
	private void initview() {
		new TuiguangTitle(this, "个人", "我的推广", null, null);
		disableBalance=(TextView)findViewById(R.id.simple_tuiguang_disableBalance);
		balance=(TextView)findViewById(R.id.simple_tuiguang_balance);

		qrCodeLayout=(LinearLayout)findViewById(R.id.tuiguang_line1);
		qrCodeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SimpleTuiguang.this, Tuiguangerweima.class));
			}
		});
		scanLayout=(LinearLayout)findViewById(R.id.tuiguang_line2);
		scanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//兼容6.0
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// When permission is missing, only the request (code 1) is made; the scanner
					// opens on a later tap once it is granted.
					if(ContextCompat.checkSelfPermission(SimpleTuiguang.this, Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED)
					{
						ActivityCompat.requestPermissions(SimpleTuiguang.this,new String[]{Manifest.permission.CAMERA},1);
					}else {
						Intent intent = new Intent();
						intent.setClass(SimpleTuiguang.this, CaptureActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The request code 0x111 is the one onActivityResult checks.
                        startActivityForResult(intent, 0x111);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(SimpleTuiguang.this, CaptureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 0x111);
                }
            }
        });
		renewalLayout=(LinearLayout)findViewById(R.id.tuiguang_line3);
		renewalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SimpleTuiguang.this,SimpleTuiguangxufei.class));
			}
		});
		billLayout=(LinearLayout)findViewById(R.id.tuiguang_line4);
		billLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SimpleTuiguang.this,SimpleTuiguangzhangdan.class));
			}
		});
		coinLayout=(LinearLayout)findViewById(R.id.tuiguang_line5);
		coinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SimpleTuiguang.this,SimpleTuiguanglianchebi.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		//刷新余额
		new Thread(){
			@Override
			public void run() {
				Ksoap.Tuiguang.GetMyBalance(SimpleTuiguang.this);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case 0x111:
				// A cancelled scan does nothing.
				if(resultCode==RESULT_OK){
					String url=data.getExtras().getString("result");
					// The id is everything after "id=": for "...?id=42", indexOf finds "id=", +3
					// skips it, giving "42". A code without "id=" names no referrer.
					if(url.indexOf("id=")<0){
						Toast.makeText(this,"无效的二维码,请确认",Toast.LENGTH_SHORT).show();
						break;
					}
					// Takes everything from the first "id=" to the end: "a?id=42&x=1" gives
					// "42&x=1", and "a?uid=5" also matches, giving "5".
					String tuijianrenid=url.substring(url.indexOf("id=")+3);
					startActivity(new Intent(this,SimpleTuiguangxieyi.class).putExtra("tuijianrenid",tuijianrenid));
				}
				break;
		}
	}
}
