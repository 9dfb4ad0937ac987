/*
 * One row per active car, showing its plate and a query button. A click runs Ksoap.CarWZQuery for
 * that row's car on a new thread, passing the context and handler given to the constructor.
 * Results therefore arrive through that handler, not through the adapter.
 */
package com.example.administrator.ljl;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists only cars in state "1", copied from the singleton when the adapter is built. Later changes
 * to the car list are not reflected.
 */
class weizhangadapter extends BaseAdapter {
    Context context;
    Singleton dd = Singleton.getInstance();
    Handler handler;
    private List<User> carlist;
    public weizhangadapter(Context context, Handler handler) {
        this.context=context;
        this.handler=handler;
        carlist=new ArrayList<>();
        if (dd.carList.size() > 0) {
            for (int i = 0; i < dd.carList.size(); i++) {
                User usercar = dd.carList.get(i);
                // Cars in state "0" or "3", or any other state, are left out.
                if (!usercar.getCarState().equals("0")) {
                    if (usercar.getCarState().equals("1")) {
                        carlist.add(usercar);
                    } else if (usercar.getCarState().equals("3")) {//设备正在绑定请求中
                    }
                }

            }
        }

    }

    @Override
    public int getCount() {
        return carlist.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A new row is inflated on every call and the recycled view is not used, so each row gets
        // its own fresh listener. Passing the parent with false gives the row its layout params
        // without attaching it.
        View mview = LayoutInflater.from(context).inflate(R.layout.weizhanglist, viewGroup, false);
        TextView cartext=(TextView)mview.findViewById(R.id.weizhanglist_cartext);
        // position indexes the filtered copy, not dd.carList.
        cartext.setText(carlist.get(position).getCarNumber());

        Button scan_query=(Button)mview.findViewById(R.id.weizhanglist_button);
        scan_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query runs off the UI thread and reports back through handler. The final
                // position ties each button to its own row's car.
                new Thread(){
                    @Override
                    public void run() {
                        // The car's id and number are both read from the copied list when the
                        // click happens.
                        Ksoap.CarWZQuery(context,handler,carlist.get(position).getCarID(),carlist.get(position).getCarNumber());
                    }
                }.start();

            }
        });

        return mview;
    }
}
