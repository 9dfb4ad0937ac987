/*
 * Lists the renewal plans for one vehicle and opens a details screen for the chosen plan. onCreate
 * reads the vehicle record from the launching Intent and binds the ListView. It then fetches the
 * plans on a worker thread using the car id, and attaches the adapter on the UI thread once a
 * non-null list arrives. The adapter reads the shared datalist_V2 field directly, and each buy
 * button passes its plan and the car id to RenewalDetails.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.ljl.base.BaseActivity;

import java.util.List;

public class RenewalService extends BaseActivity {

    private ListView list;
    private List<Ksoap.json.GetGPSServicePlanListjson.Data> datalist;
    private List<Ksoap.json.GPSServicePlan_GetListjson.Data> datalist_V2;
    Ksoap.json.GetTerminalServiceStateInfoViewjson.Data carInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renewal_service);
        new TuiguangTitle(this,"账户管理","续费服务",null,null);

        // The vehicle record comes from the Intent extra "json". The worker thread and every buy
        // click read its car id, so a missing extra ends in a NullPointerException there.
        carInfo = (Ksoap.json.GetTerminalServiceStateInfoViewjson.Data) getIntent().getSerializableExtra("json");

        // This must run before the thread starts, because the UI-thread callback sets the adapter
        // on the list field that this assigns.
        initView();

    new Thread(){
        @Override
        public void run() {
            super.run();
            datalist_V2 = Ksoap.Tuiguang.GPSServicePlan_GetList(RenewalService.this, carInfo.getCarId());
            // A null result leaves the list without an adapter, so the screen shows no rows and no
            // error.
            if(datalist_V2!=null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list.setAdapter(new RenewalServiceAdapter());
                    }
                });
            }
        }
    }.start();
    }

    private void initView() {
        list = (ListView) findViewById(R.id.xufei_fuwu_list_view);
    }


    class RenewalServiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datalist_V2.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist_V2.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final Ksoap.json.GPSServicePlan_GetListjson.Data plan = datalist_V2.get(i);

            // A fresh row is inflated on every call instead of reusing the passed-in view, so no
            // text or listener carries over between positions.
            view = LayoutInflater.from(RenewalService.this).inflate(R.layout.renewal_service_list_item, viewGroup, false);

            TextView xufei_1 = (TextView) view.findViewById(R.id.xufei_1);
            TextView xufei_2 = (TextView) view.findViewById(R.id.xufei_2);
            TextView xufei_3 = (TextView) view.findViewById(R.id.xufei_3);

            Button goumai = (Button) view.findViewById(R.id.xufei_goumai);

            xufei_1.setText(plan.getName());

            xufei_2.setText(plan.getDescr());

            xufei_3.setText(plan.getPrice());

            goumai.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    startActivity(new Intent(RenewalService.this, RenewalDetails.class).putExtra("json", plan).putExtra("carId", carInfo.getCarId()));
                }
            });



            return view;
        }

    }
        }
