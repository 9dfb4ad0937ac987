/*
 * Shows the user's shipping addresses, reloading them from the server each time the screen
 * resumes, and lets the user add, edit, delete or pick a default address. The activity and its
 * inner adapter share the `datalist` field. `onResume` replaces that list on the UI thread and
 * then installs a fresh adapter that reads it directly. Row actions call the server on a
 * background thread and update the list or radio buttons on the UI thread only when the call
 * returns true.
 */
package com.example.administrator.ljl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.administrator.ljl.base.BaseActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Tuiguangdizhi extends  BaseActivity{
    /**
     * Replaced on each successful load and read directly by the adapter, so an adapter may only be
     * installed after this has been assigned.
     */
    List<Ksoap.json.GetMyAddressListjson.Data> datalist;
    ListView listView;
    /**
     * Raw JSON from the last fetch; it stays null when the server call returns null.
     */
    String data;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguangdizhi);
        // The right-hand button opens the address editor with only the title extra "添加新地址"; unlike
        // the edit button, it attaches no "json" extra.
        new TuiguangTitle(Tuiguangdizhi.this ,"我的订单","收货地址","添加",new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Tuiguangdizhi.this,Tuiguangtianjiadizhi.class).putExtra("biaoti","添加新地址"));
            }
        });
        // The list stays empty until the first successful load in onResume sets an adapter.
        listView = (ListView) findViewById(R.id.tuiguang_tuiguangdizhi_listview);





    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network call runs off the main thread and the list and adapter are swapped on the UI
        // thread. If the call returns null, the previous list and adapter stay in place.
        new Thread(){
            @Override
            public void run() {
                // Because the fetch runs in onResume, coming back from the add or edit screen
                // reloads the list.
                data = Ksoap.Tuiguang.GetMyAddressList(Tuiguangdizhi.this);
                Gson gson = new Gson();
                if(data!=null){
                    // Parsing happens on the worker thread, but the list field is only assigned on
                    // the UI thread, so the list and the adapter that reads it change together.
                    final Ksoap.json.GetMyAddressListjson json = gson.fromJson(data, Ksoap.json.GetMyAddressListjson.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            datalist = json.getData();

                            // A new adapter per load also starts a new, empty radioButtonList.
                            listView.setAdapter(new tuiguangdizhiadapter(Tuiguangdizhi.this));
                        }
                    });


                }
            }
        }.start();


    }

    /**
     * Builds one row per address from the activity's datalist. It keeps every row's radio button
     * so that choosing a new default can uncheck the buttons of the other rows.
     */
    class tuiguangdizhiadapter extends BaseAdapter {
        Context context;
       /**
        * Each getView call adds its row's button and nothing removes them, so after scrolling or a
        * redraw this can hold buttons of rows no longer on screen.
        */
       List<RadioButton> radioButtonList = new ArrayList<>();
        public tuiguangdizhiadapter(Context context){
            this.context =context;



        }
        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int i) {
            return datalist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // The recycled view argument is ignored, so a new row is inflated on every call.
            View row = LayoutInflater.from(context).inflate(R.layout.tuiguangdizhilist,viewGroup,false);
            TextView text1 = (TextView)row.findViewById(R.id.text1);
            TextView text2 = (TextView)row.findViewById(R.id.text2);
            TextView text3 = (TextView)row.findViewById(R.id.text3);
            final RadioButton radioButton = (RadioButton)row.findViewById(R.id.radioButton);
            radioButtonList.add(radioButton);
            LinearLayout bianji = (LinearLayout)row.findViewById(R.id.bianji);
            LinearLayout shanchu = (LinearLayout)row.findViewById(R.id.shanchu);






            text1.setText(datalist.get(i).getToName());
            text2.setText(datalist.get(i).getTelNumber());
            // The four area parts and the street address are joined with no separator; for example
            // "A", "B", "C", "D" and "E" show as "ABCDE".
            text3.setText(datalist.get(i).getArea1()+datalist.get(i).getArea2()+datalist.get(i).getArea3()+datalist.get(i).getArea4()+datalist.get(i).getAddress());
            // The check state is rebuilt from the data's default flag each time a row is drawn.
            if(datalist.get(i).isDefault()){
                radioButton.setChecked(true);
            }else{
                radioButton.setChecked(false);
            }
            radioButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {



                    // Tapping an unchecked radio button checks it before this listener runs, so
                    // the server is only asked when the tap left the button checked.
                    if(radioButton.isChecked()){
                        new Thread(){
                            @Override
                            public void run() {

                                // The row's id is sent. If the server returns false, nothing in
                                // the UI is updated here.
                                if(Ksoap.Tuiguang.UpdateMyAddressIsDefault(context,datalist.get(i).getId())){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // First every collected button is unchecked and made
                                            // clickable again. Then this row's button is checked
                                            // and locked, so the current default cannot be sent a
                                            // second time.
                                            for (RadioButton r:radioButtonList) {
                                                r.setChecked(false);

                                                r.setClickable(true);
                                            }
                                            radioButton.setChecked(true);
                                            // The rows are redrawn from the list, so it keeps the
                                            // new default too.
                                            for (Ksoap.json.GetMyAddressListjson.Data d : datalist) {
                                                d.setDefault(d == datalist.get(i));
                                            }

                                            radioButton.setClickable(false);
                                        }
                                    });

                                }

                            }
                        }.start();
                    }
                }
            });
            // Editing sends the row's data as JSON with the title "修改地址".
            bianji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Gson gson = new Gson();
                    String json = gson.toJson(datalist.get(i));
                    startActivity(new Intent(context,Tuiguangtianjiadizhi.class).putExtra("biaoti","修改地址").putExtra("json",json));
                }
            });
            shanchu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Thread(){
                        @Override
                        public void run() {
                            // Deletion uses the position i that was captured when this row was
                            // built. On success that index is removed from the list and the rows
                            // are redrawn.
                            if(Ksoap.Tuiguang.DeleteMyAddress(Tuiguangdizhi.this,datalist.get(i).getId())){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        datalist.remove(i);
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }.start();
                }
            });




            return row;
        }
    }
}
