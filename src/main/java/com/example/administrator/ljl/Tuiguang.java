/*
 * Shows the promotion overview screen. It binds the shared title bar and six clickable rows, each
 * opening its own activity, and fetches data through Ksoap.Tuiguang on background threads.
 * onCreate sets the static tuiguangthis and asks once whether the user is a sell member. onResume,
 * which runs after onCreate and on every return to the screen, reloads the profit data. A new
 * intent carrying tiaozhuan true opens one more activity on top.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.ljl.base.BaseActivity;

public class Tuiguang extends BaseActivity {
	/**
	 * Static reference to the most recently created instance; it is set in onCreate and never
	 * cleared here.
	 */
	public static Tuiguang tuiguangthis;
	TextView TotalSales,DisableProfit;
	LinearLayout profitLayout,qrCodeLayout,rankingLayout,profileLayout,purchaseLayout,orderLayout,extraLayout;
	/**
	 * new Handler() binds to the looper of the thread that constructs the activity, so posts run
	 * on that thread.
	 */
	Handler handler = new Handler();
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuiguang);
		// Assigned before initview and before the membership fetch thread starts.
		tuiguangthis = this;
		initview();
		new Thread() {
			@Override
			public void run(){
				Ksoap.Tuiguang.GetUserIsSellMember(Tuiguang.this);
			}
		}.start();
	}

	private void initview() {
		// Must run after setContentView, because the title bar looks up its views in the
		// activity's layout.
		new TuiguangTitle(this,"个人","我的推广",null,null);
		TotalSales = (TextView)findViewById(R.id.tuiguang_tuiguang_TotalSales);
		DisableProfit = (TextView)findViewById(R.id.tuiguang_tuiguang_DisableProfit);
		profitLayout = (LinearLayout)findViewById(R.id.tuiguang_line1);
		profitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Tuiguang.this,Tuiguangfenrun.class));
			}
		});
		qrCodeLayout = (LinearLayout)findViewById(R.id.tuiguang_line2);
		qrCodeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Tuiguang.this,Tuiguangerweima.class));
			}
		});
		rankingLayout = (LinearLayout)findViewById(R.id.tuiguang_line3);
		rankingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Tuiguang.this,Tuiguangpaihang.class));
			}
		});
		profileLayout = (LinearLayout)findViewById(R.id.tuiguang_line4);
		profileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Tuiguang.this,Tuiguangziliao.class));
			}
		});
		purchaseLayout = (LinearLayout)findViewById(R.id.tuiguang_line5);
		purchaseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Tuiguang.this,Tuiguangwoyaogoumai.class));
			}
		});
		orderLayout = (LinearLayout)findViewById(R.id.tuiguang_line6);
		orderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Tuiguang.this,Tuiguangdingdan.class));
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the profit figures reload whenever the user comes back from one
		// of the opened screens.
		new Thread() {
			@Override
			public void run(){
				Ksoap.Tuiguang.GetMySellProfitData(Tuiguang.this);
			}
		}.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// getBooleanExtra returns false when the extra is absent, so only intents that set
		// tiaozhuan to true open the extra screen. That activity is started before the superclass
		// call.
		if(intent.getBooleanExtra("tiaozhuan" ,false)){
			startActivity(new Intent(Tuiguang.this,Tuiguangaichexinxi.class));
		}
		super.onNewIntent(intent);
	}
}
