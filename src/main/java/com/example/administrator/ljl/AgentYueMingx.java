/*
 * Shows the agent's balance change log. onCreate starts a worker thread that fetches entries
 * through Ksoap.Tuiguang.Agent_GetMyBalanceLog into datalist. Only for a non-null result does it
 * install BalanceLogAdapter on the UI thread. Each row shows the signed amount, the time and the
 * remark.
 */
package com.example.administrator.ljl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.ljl.base.BaseActivity;

import java.util.List;

public class AgentYueMingx extends BaseActivity {
    ListView listview;
    List<Ksoap.json.GetMyBalanceLogjson.Data> datalist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_yue_mingx);
        new TuiguangTitle(this, "代理商","余额明细",null,null);
        listview=(ListView)findViewById(R.id.simple_tuiguang_lianchebimingxi_listview);
        new Thread(){
            @Override
            public void run() {
                datalist=Ksoap.Tuiguang.Agent_GetMyBalanceLog(AgentYueMingx.this);
                // The adapter calls datalist.size(), so it is installed only once a non-null list
                // exists; otherwise the list view stays empty.
                if (datalist!=null)
                AgentYueMingx.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listview.setAdapter(new BalanceLogAdapter());
                    }
                });
            }
        }.start();
    }
    class BalanceLogAdapter extends BaseAdapter{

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
        public View getView(int position, View v, ViewGroup parent) {
            Ksoap.json.GetMyBalanceLogjson.Data data=datalist.get(position);
            View view=LayoutInflater.from(AgentYueMingx.this).inflate(R.layout.simple_tuiguang_lianchebimingxi_listview,parent, false);
            TextView text1=(TextView) view.findViewById(R.id.text1);
            TextView text2=(TextView) view.findViewById(R.id.text2);
            TextView text3=(TextView) view.findViewById(R.id.text3);
            // Change type "1" is treated as a credit and gets "+". Every other type, including
            // unknown ones, is shown with "-".
            if (data.getChangeType().equals("1")){
                text1.setText("+");
            }else {
                text1.setText("-");
            }
            // The sign set above is put in front of the amount, so type "1" with change "50" shows
            // "+50" and type "2" with change "30" shows "-30".
            text1.setText(text1.getText()+data.getChange());
            text2.setText(data.getInTime());
            text3.setText(data.getRemark());
            return view;
        }
    }
}
