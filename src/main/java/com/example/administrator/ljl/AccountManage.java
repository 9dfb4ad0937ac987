/*
 * Lists the user's vehicle service accounts and lets each one be renewed. On every onResume a
 * worker thread fetches the list through Ksoap.Tuiguang.GetTerminalServiceStateInfoView. The UI
 * thread then stores it in datalist and installs a fresh AccountManageAdapter, so the list is
 * fetched again each time the screen comes back to the front, for example after the renewal screen
 * closes. The adapter reads datalist directly, so it works only once datalist has been set.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.ljl.base.BaseActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 账户管理
 */

public class AccountManage extends BaseActivity {


    private ListView lv;
    /**
     * Loaded by the worker thread in onResume, but only set on the UI thread, together with the
     * new adapter, and only for a non-null result.
     */
    private List<Ksoap.json.GetTerminalServiceStateInfoViewjson.Data> datalist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);
        new TuiguangTitle(this, null, "账户管理", null, null);
        lv = (ListView) findViewById(R.id.zhanghu_guanli_list_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Thread() {
            @Override
            public void run() {
                super.run();
                final List<Ksoap.json.GetTerminalServiceStateInfoViewjson.Data> list = Ksoap.Tuiguang.GetTerminalServiceStateInfoView(AccountManage.this);
                // A null result leaves the list and its current adapter in place, which is none on
                // the first load.
                if (list != null) {
                    AccountManage.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            datalist = list;
                            lv.setAdapter(new AccountManageAdapter());
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Builds each row from datalist by position; a row's id is simply its position.
     */
    class AccountManageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Ksoap.json.GetTerminalServiceStateInfoViewjson.Data item=datalist.get(position);
            // A new row is inflated on every call and convertView is not reused, so changes made
            // to one row, such as hidden labels, never carry over to another row.
            convertView = LayoutInflater.from(AccountManage.this).inflate(R.layout.account_manage_list_item,
                    parent, false);
            ImageView carIcon= (ImageView) convertView.findViewById(R.id.lv_item_carIcon);
            TextView carNomber= (TextView) convertView.findViewById(R.id.lv_item_carNomber);
            TextView useDay= (TextView) convertView.findViewById(R.id.lv_item_useDay);
            TextView leftDay= (TextView) convertView.findViewById(R.id.lv_item_leftDay);
            Button xufei= (Button) convertView.findViewById(R.id.lv_item_btn_xufei);
            TextView tv1= (TextView) convertView.findViewById(R.id.tv1);
            TextView tv2= (TextView) convertView.findViewById(R.id.tv2);

            // A service plan of "0" is shown as unlimited service: the remaining-days field reads
            // "永久服务" and tv1 and tv2 are hidden. Any other plan shows the remaining day count as
            // text.
            if (item.getServicePlan().equals("0")){
                leftDay.setText("永久服务");
                tv1.setVisibility(View.INVISIBLE);
                tv2.setVisibility(View.INVISIBLE);
            } else {
                leftDay.setText(item.getLeftOverServiceDay());
            }
            // An empty logo URL falls back to the bundled logo; otherwise Picasso loads the image
            // from the URL into the icon asynchronously.
            if (item.getCarBrandLogoUrl().equals("")){
                carIcon.setImageResource(R.mipmap.logo);
            } else {
                Picasso.with(AccountManage.this).load(item.getCarBrandLogoUrl()).into(carIcon);
            }


            carNomber.setText(item.getCarNumber());
            useDay.setText(item.getUseServiceDay());
            // The renewal button opens RenewalService with the whole row item under the "json"
            // extra. putExtra accepts this only because Data is Serializable or Parcelable.
            xufei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AccountManage.this,RenewalService.class).putExtra("json", item));
                }
            });
            return convertView;
        }

    }
}
