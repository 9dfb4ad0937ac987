/*
 * Fills the plan's name, description and price from the serialized plan. On pay, it turns the
 * radio buttons into a pay method and starts the pay call on a new thread. The call gets this
 * activity and a handler made on the UI thread, so the call's answer can be posted back there.
 */
package com.example.administrator.ljl;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;

/**
 * Details of the GPS service plan chosen in RenewalService (extras "json" = the plan, "carId") and
 * its payment. The pay call (GPSServicePlanPay_BaseV) pays for the selected car, so "carId" must be it.
 */
public class RenewalDetails extends BaseActivity {
    /**
     * Created during field initialisation on the main thread, so messages posted to it run on the
     * UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renewal_details);
        new TuiguangTitle(this, "续费服务", "续费详情", null, null);
        final Ksoap.json.GPSServicePlan_GetListjson.Data json =
                (Ksoap.json.GPSServicePlan_GetListjson.Data) getIntent().getSerializableExtra("json");
        final String carId = getIntent().getStringExtra("carId");
        ((TextView) findViewById(R.id.renewalName)).setText(json.getName());
        ((TextView) findViewById(R.id.renewalDescr)).setText(json.getDescr());
        ((TextView) findViewById(R.id.renewalPrice)).setText("¥" + json.getPrice());
        final RadioButton yue = (RadioButton) findViewById(R.id.renewalYue);
        final RadioButton weixin = (RadioButton) findViewById(R.id.renewalWeixin);
        findViewById(R.id.renewalPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Singleton dd = Singleton.getInstance();
                // Paying is refused unless the user has cars and the car currently selected in the
                // singleton is the one this plan was opened for. An empty car list also takes the
                // toast branch.
                if (dd.carList.size() > 0 && dd.carList.get(dd.getcarPosition()).getCarID().equals(carId)) {
                    //1 余额  2 支付宝  3 微信
                    final int payMethod = yue.isChecked() ? 1 : weixin.isChecked() ? 3 : 2;
                    new Thread() {
                        @Override
                        public void run() {
                            Ksoap.Tuiguang.GPSServicePlanPay_BaseV(RenewalDetails.this, handler, payMethod, json.getPlanId());
                        }
                    }.start();
                } else {
                    Toast.makeText(RenewalDetails.this, "请先在首页选择该车辆", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
