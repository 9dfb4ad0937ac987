/*
 * Shows a profit leaderboard. The list is fetched once on a background thread in onCreate, and an
 * adapter is installed on the UI thread only if the result is non-null. Each row shows the entry's
 * row id, name and profit followed by "元".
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

public class Tuiguangpaihang extends BaseActivity {
    ListView listView;
    /**
     * Null until the fetch returns; the adapter is only created after a non-null result, so
     * getCount never sees null.
     */
    List<Ksoap.json.GetMySellProfitTopDatajson.Data> list;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguangpaihang);
        listView = (ListView)findViewById(R.id.tuiguang_paihang_listview);
        // Null text and a null listener mean the title bar gets no right-hand action.
        new TuiguangTitle(Tuiguangpaihang.this ,"我的推广","财富排行榜",null,null);
        new Thread(){
            @Override
            public void run() {

                list = Ksoap.Tuiguang.GetMySellProfitTopData(Tuiguangpaihang.this);
                if (list!=null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.setAdapter(new Tuiguangpaihangadapter());
                        }
                    });
                }

            }
        }.start();

    }

    class Tuiguangpaihangadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Ksoap.json.GetMySellProfitTopDatajson.Data entry = list.get(i);
            // The recycled view is ignored, so every call inflates a new row.
            View row = LayoutInflater.from(Tuiguangpaihang.this).inflate(R.layout.tuiguangpaihanglist,viewGroup,false);
            TextView text1 = (TextView)row.findViewById(R.id.text1);
            TextView text2 = (TextView)row.findViewById(R.id.text2);
            TextView text3 = (TextView)row.findViewById(R.id.text3);
            text1.setText(entry.getRowId());
            text2.setText(entry.getName());
            // For example, a profit of 12.5 is shown as "12.5元".
            text3.setText(entry.getProfit()+"元");



            return row;
        }
    }
}
