/*
 * Renewal page listing GPS service plans. A worker thread fills datalist from
 * GetGPSServicePlanList and, only when the result is non-null, sets the adapter on the UI thread,
 * since views may only be touched there. Each row shows a plan's name and description, and its
 * button opens SimpleTuiguanggoumai with that plan.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SimpleTuiguangxufei extends Activity {

    ListView listview;
    /**
     * Written by the fetch thread and read by the adapter on the UI thread.
     */
    List<Ksoap.json.GetGPSServicePlanListjson.Data> datalist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_tuiguangxufei);

        new TuiguangTitle(this, "我的推广", "续费", null, null);
        listview = (ListView) findViewById(R.id.simple_tuiguang_xufei_listview);
        new Thread() {
            @Override
            public void run() {
                datalist = Ksoap.Tuiguang.GetGPSServicePlanList(SimpleTuiguangxufei.this);
                // A null result leaves the list without an adapter and shows no error; the adapter
                // itself assumes a non-null datalist.
                if (datalist != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listview.setAdapter(new SimpleTuiguangxufeiadapter());
                        }
                    });

                }
            }
        }.start();
    }

    class SimpleTuiguangxufeiadapter extends BaseAdapter {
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
            // plan is final so that the click listener below captures this row's plan rather than
            // a later one.
            final Ksoap.json.GetGPSServicePlanListjson.Data plan = datalist.get(position);
            // Inflates a fresh row each time rather than reusing convertView, so the listener set
            // below always belongs to this row's plan.
            convertView = LayoutInflater.from(SimpleTuiguangxufei.this).inflate(R.layout.simple_tuiguang_xufei_listview, parent, false);
            TextView text1 = (TextView) convertView.findViewById(R.id.text1);
            TextView text2 = (TextView) convertView.findViewById(R.id.text2);
            Button button = (Button) convertView.findViewById(R.id.button);
            text1.setText(plan.getName());
            text2.setText(plan.getDescr());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The plan is passed whole under the "json" key; Intent.putExtra takes an
                    // object only if it is Serializable or Parcelable, so the data class must stay
                    // one of these.
                    startActivity(new Intent(SimpleTuiguangxufei.this, SimpleTuiguanggoumai.class).putExtra("json", plan));
                }
            });
            return convertView;
        }
    }
}
