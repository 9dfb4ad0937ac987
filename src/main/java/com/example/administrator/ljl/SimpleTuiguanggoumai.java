/*
 * Purchase-details screen for one GPS service plan passed in as the serializable extra "json". It
 * shows the plan's name, description and price, plus the balance from SimpleTuiguang.yue. Three
 * clickable rows act as one payment choice by setting all three radio buttons and payMethod.
 * Submitting, when the selected car is bound and approved (state "1"), calls
 * Ksoap.Tuiguang.GPSServicePlanPay_BaseV on a new thread with the handler, payMethod and the plan
 * id.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class SimpleTuiguanggoumai extends Activity {
Ksoap.json.GetGPSServicePlanListjson.Data json;
	Button tijiao;
	RadioButton yueradio,weixin,zhifubao;
	LinearLayout yueline,weixinline,zhifubaoline;
	/**
	 * Balance row sets 1, zhifubao row 2, weixin row 3; starts at 2, the value the zhifubao row
	 * sets.
	 */
	int payMethod=2;
	/**
	 * Created when the activity is constructed and passed to the payment call made from the worker
	 * thread.
	 */
	Handler handler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_tuiguanggoumai);
		new TuiguangTitle(this, "续费", "购买详情", null, null);
		// The "json" extra is required; without it json is null and the getName call below throws.
		json=(Ksoap.json.GetGPSServicePlanListjson.Data)getIntent().getSerializableExtra("json");
		TextView text1=(TextView)findViewById(R.id.text1);
		TextView text2=(TextView)findViewById(R.id.text2);
		Button button=(Button)findViewById(R.id.button);
		text1.setText(json.getName());
		text2.setText(json.getDescr());
		button.setText(json.getPrice());
		TextView yue=(TextView)findViewById(R.id.simple_tuiguang_goumai_yue);
		// Shows whatever SimpleTuiguang last stored, "" if nothing has been.
		yue.setText(SimpleTuiguang.yue);
		yueradio=(RadioButton)findViewById(R.id.simple_tuiguang_goumai_yueradio);
		weixin=(RadioButton)findViewById(R.id.simple_tuiguang_goumai_weixin);
		zhifubao=(RadioButton)findViewById(R.id.simple_tuiguang_goumai_zhifubao);
		yueline=(LinearLayout)findViewById(R.id.simple_tuiguang_goumai_yueline);
		weixinline=(LinearLayout)findViewById(R.id.simple_tuiguang_goumai_weixinline);
		zhifubaoline=(LinearLayout)findViewById(R.id.simple_tuiguang_goumai_zhifubaoline);
		tijiao=(Button)findViewById(R.id.simple_tuiguang_goumai_tijiao);
		yueline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A row acts only when its radio isn't already checked, and sets all three radios
				// by hand so exactly one stays checked.
				if(!yueradio.isChecked()){
					yueradio.setChecked(true);
					weixin.setChecked(false);
					zhifubao.setChecked(false);
					payMethod=1;
				}
			}
		});
		weixinline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!weixin.isChecked()){
					yueradio.setChecked(false);
					weixin.setChecked(true);
					zhifubao.setChecked(false);
					payMethod=3;
				}
			}
		});
		zhifubaoline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!zhifubao.isChecked()){
					yueradio.setChecked(false);
					zhifubao.setChecked(true);
					weixin.setChecked(false);
					payMethod=2;
				}
			}
		});
		tijiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Singleton singleton=Singleton.getInstance();
				// Same gating as the security-code entry in Set: a car must exist and the selected
				// one must have state "1".
				if(singleton.carList.size()>0){
					User usercar=singleton.carList.get(singleton.getcarPosition());
					if(usercar.getCarState().equals("1")) {
						new Thread() {
							@Override
							public void run() {
								// payMethod is read when the thread runs, so it uses the choice
								// current at that moment.
								Ksoap.Tuiguang.GPSServicePlanPay_BaseV(SimpleTuiguanggoumai.this, handler, payMethod, json.getPlanId());
							}
						}.start();
					}else {
						Toast.makeText(SimpleTuiguanggoumai.this, "您的车辆未绑定设备或未审核", Toast.LENGTH_SHORT).show();
					}
				}else {
					if(String.valueOf(MainActivity.mainActivitythis.denglu).equals("false")){
						Toast.makeText(SimpleTuiguanggoumai.this,"您当前未登录",Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(SimpleTuiguanggoumai.this,"暂无车辆",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
}
