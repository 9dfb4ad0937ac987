/*
 * Agreement page where the user picks package type 1 or 2 and confirms terminal activation.
 * Confirm checks the shared Singleton car list. For a selected car with state "1", it calls
 * TerminalActivation on a worker thread with the launching intent's "tuijianrenid" extra and
 * packageType, and closes with a toast on success. In the other cases it explains by toast why it
 * stopped. The two row layouts act as a radio pair that keeps packageType in step, and cancel just
 * closes.
 */
package com.example.administrator.ljl;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;

public class SimpleTuiguangxieyi extends BaseActivity {

        Button queding ,quxiao;
        RadioButton type1,type2;
        LinearLayout type1l,type2l;
        /**
         * Changed only by the two row listeners, and read by the activation thread at confirm
         * time.
         */
        int packageType=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_tuiguangxieyi);
        new TuiguangTitle(this, "我的推广", "电子协议", null, null);
        queding = (Button) findViewById(R.id.simple_tuiguang_xieyi_queding);
        quxiao = (Button) findViewById(R.id.simple_tuiguang_xieyi_quxiao);
        type1l = (LinearLayout) findViewById(R.id.simple_tuiguang_xieyi_packageType1l);
        type2l = (LinearLayout) findViewById(R.id.simple_tuiguang_xieyi_packageType2l);
        type1 = (RadioButton) findViewById(R.id.simple_tuiguang_xieyi_packageType1);
        type2 = (RadioButton) findViewById(R.id.simple_tuiguang_xieyi_packageType2);
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Singleton dd = Singleton.getInstance();

                // An empty car list means there is no car to activate, so the else branch tells
                // apart not being logged in and having no cars.
                if (dd.carList.size() > 0) {
                    User usercar = dd.carList.get(dd.getcarPosition());
                    // Only state "1" proceeds; any other state shows the unbound or unreviewed
                    // message.
                    if (usercar.getCarState().equals("1")) {
                        new Thread(){
                            @Override
                            public void run() {
                                // A false return shows nothing and leaves the page open, so the
                                // user can confirm again.
                                if(Ksoap.Tuiguang.TerminalActivation(SimpleTuiguangxieyi.this,getIntent().getStringExtra("tuijianrenid"),packageType)){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SimpleTuiguangxieyi.this,"激活成功",Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });

                                }
                            }
                        }.start();


                    } else {
                        Toast.makeText(SimpleTuiguangxieyi.this, "您的车辆未绑定设备或未审核", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // String.valueOf lets this match both a boolean false and the text "false".
                    if(String.valueOf(MainActivity.mainActivitythis.denglu).equals("false")){
                        Toast.makeText(SimpleTuiguangxieyi.this, "您当前未登录", Toast.LENGTH_SHORT).show();

                    }else{
                        Toast.makeText(SimpleTuiguangxieyi.this, "暂无车辆", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        type1l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when this option is not already checked, and clears the other button
                // itself so only one stays checked.
                if(!type1.isChecked()){
                    type1.setChecked(true);
                    type2.setChecked(false);
                    packageType=1;
                }
            }
        });
        type2l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!type2.isChecked()){
                    type2.setChecked(true);
                    type1.setChecked(false);
                    packageType=2;
                }
            }
        });


    }
}
