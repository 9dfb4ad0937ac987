/*
 * Bill detail page. A worker thread fills datalist from GetMyBalanceLog and, only for a non-null
 * result, attaches the adapter on the UI thread. Each row shows a signed amount, its time and its
 * remark.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SimpleTuiguangzhangdan extends Activity {
    ListView listview;
    List<Ksoap.json.GetMyBalanceLogjson.Data> datalist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_tuiguangzhangdan);

        new TuiguangTitle(this, "我的推广", "账单明细", null, null);
        // The list id and the row layout used below share their names with the coin log screen;
        // the id must still exist in this activity's layout, or setAdapter would throw.
        listview = (ListView) findViewById(R.id.simple_tuiguang_lianchebimingxi_listview);
        new Thread() {
            @Override
            public void run() {
                datalist = Ksoap.Tuiguang.GetMyBalanceLog(SimpleTuiguangzhangdan.this);
                if (datalist != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listview.setAdapter(new SimpleTuiguanglianchebimingxiadapter());
                        }
                    });
                }
            }
        }.start();


    }

    class SimpleTuiguanglianchebimingxiadapter extends BaseAdapter {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Ksoap.json.GetMyBalanceLogjson.Data entry = datalist.get(position);
            // A new row is inflated for every position; convertView is not reused.
            convertView = LayoutInflater.from(SimpleTuiguangzhangdan.this).inflate(R.layout.simple_tuiguang_lianchebimingxi_listview, parent, false);
            TextView text1 = (TextView) convertView.findViewById(R.id.text1);
            TextView text2 = (TextView) convertView.findViewById(R.id.text2);
            TextView text3 = (TextView) convertView.findViewById(R.id.text3);

            // Only change type "1" gets "+"; any other string gets "-", e.g. type "2" with change
            // "15.00" shows "-15.00".
            if (entry.getChangeType().equals("1")) {
                text1.setText("+");
            } else {
                text1.setText("-");
            }
            text1.setText(text1.getText()+entry.getChange());
            text2.setText(entry.getInTime());
            // The remark goes to the third text view, so rows here have three filled fields.
            text3.setText(entry.getRemark());
            return convertView;
        }
    }
}
