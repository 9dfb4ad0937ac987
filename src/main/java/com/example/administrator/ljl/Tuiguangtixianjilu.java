/*
 * Shows the list of withdrawal records. onCreate sets the layout and title, then starts a
 * background thread that fetches the records into the shared list field. Only when that result is
 * non-null does the thread post back to the UI thread to attach the inner adapter. The adapter
 * reads the same field for its count, items and rows, so it is attached only after the list has
 * been assigned.
 */
package com.example.administrator.ljl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.ljl.base.BaseActivity;

import java.util.List;

public class Tuiguangtixianjilu extends BaseActivity{
    ListView listview;
    List<Ksoap.json.GetSellProfitWithdrawListjson.Data> list;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguangtixianjilu);
        listview = (ListView) findViewById(R.id.tuiguang_tixianjilu_listview);
        new TuiguangTitle(this,"提现","申请记录",null,null);
        new Thread(){
            @Override
            public void run() {
                // The fetch runs off the main thread. Its result goes into the field that the
                // adapter later reads.
                list = Ksoap.Tuiguang.GetSellProfitWithdrawList(Tuiguangtixianjilu.this);
                if(list!=null){
                    // Views may only be changed on the UI thread, so the adapter is attached
                    // through runOnUiThread. On a null result no adapter is set and the list stays
                    // empty.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listview.setAdapter(new Tuiguangtixianjiluadapter());
                        }
                    });
                }
            }
        }.start();
    }

    class Tuiguangtixianjiluadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Ksoap.json.GetSellProfitWithdrawListjson.Data data = list.get(position);
            // A new row is inflated on every call, and convertView is not reused.
            convertView = LayoutInflater.from(Tuiguangtixianjilu.this).inflate(R.layout.tuiguangtixianjilulist, parent,false);
            TextView text1 = (TextView) convertView.findViewById(R.id.text1);
            TextView text2 = (TextView) convertView.findViewById(R.id.text2);
            TextView text3 = (TextView) convertView.findViewById(R.id.text3);
            TextView text4 = (TextView) convertView.findViewById(R.id.text4);
            text1.setText(data.getAmount());
            text2.setText(data.getInTime());
            // Account type codes 2, 3 and 4 each choose a label followed by the account id. Any
            // other code leaves text3 as the layout sets it.
            switch(data.getToAccountType()){
                case "2":text3.setText("支付宝 "+data.getToAccountId());break;
                case "3":text3.setText("微信 "+data.getToAccountId());break;
                case "4":text3.setText("储蓄卡 "+data.getToAccountId());break;
            }
            // State codes 1, 2, 3 and -2 each map to a status text; for example, "3" shows the
            // paid-out text. Any other code leaves text4 unchanged.
            switch (data.getWithdrawState()){
                case "1":text4.setText("申请中");break;
                case "2":text4.setText("申请成功");break;
                case "3":text4.setText("已打款");break;
                case "-2":text4.setText("申请失败");break;
            }
            return convertView;
        }
    }
}
