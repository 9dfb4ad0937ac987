/*
 * Lists the user's coin change log. onCreate starts a thread that fills datalist from
 * GetMyLcoinLog and, only for a non-null result, attaches the adapter on the UI thread. The
 * adapter reads datalist directly, so the field must be set before setAdapter runs. A null result
 * leaves the list empty with no message. Each row shows a signed amount and its time.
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

public class SimpleTuiguanglianchebimingxi extends BaseActivity {
    ListView listview;
    List<Ksoap.json.GetMyBalanceLogjson.Data> datalist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_tuiguanglianchebimingxi);
        new TuiguangTitle(this, "联车币", "联车币明细", null, null);
        listview = (ListView) findViewById(R.id.simple_tuiguang_lianchebimingxi_listview);
        new Thread() {
            @Override
            public void run() {
                datalist = Ksoap.Tuiguang.GetMyLcoinLog(SimpleTuiguanglianchebimingxi.this);
                // Guards the adapter, whose getCount calls datalist.size() and would throw on
                // null.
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
            // A new row is inflated on every call; convertView is never reused.
            convertView = LayoutInflater.from(SimpleTuiguanglianchebimingxi.this).inflate(R.layout.simple_tuiguang_lianchebimingxi_listview, parent, false);
            TextView text1 = (TextView) convertView.findViewById(R.id.text1);
            TextView text2 = (TextView) convertView.findViewById(R.id.text2);
            TextView text3 = (TextView) convertView.findViewById(R.id.text3);

            // Only a change type of exactly "1" gets "+"; any other string gets "-", and a null
            // type would throw here.
            if (entry.getChangeType().equals("1")) {
                text1.setText("+");
            } else {
                text1.setText("-");
            }
            // Appends the amount to the sign just set, e.g. type "1" with change "20" shows "+20".
            text1.setText(text1.getText()+entry.getChange());
            text2.setText(entry.getInTime());
            return convertView;
        }
    }
}
