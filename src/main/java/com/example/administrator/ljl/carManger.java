/*
 * Car list screen built from the shared Singleton's carList. onResume rebuilds the rows each time
 * the screen returns, mapping each car's state code to a label. A tap on a row stores its index in
 * the Singleton's Position and opens getCar. The right title button opens addCar. The left button
 * refreshes CarFragment and then closes the screen.
 */
package com.example.administrator.ljl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class carManger extends BaseActivity{
    private ImageView titlecarmangerl;
    private ImageView titlecarmangerr;
    private ListView carmangerlist;
    private carMangerAdapter carmangeradapter;
    public static carManger carMangerthis;
    private List<carMangerBean> carlist;
    /**
     * Shared state: carList supplies the rows, and Position is written here for the next screen to
     * read.
     */
    Singleton dd = Singleton.getInstance();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carmanger);
        carMangerthis = this;
        titlecarmangerl =(ImageView)findViewById(R.id.title2L);
        titlecarmangerr = (ImageView)findViewById(R.id.title2R);
        titlecarmangerl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment is refreshed before this screen finishes, so it shows any changes
                // made here.
                CarFragment.carfragmentthis.carfragmentupdate();
                finish();
            }
        });
        titlecarmangerr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(carManger.this,addCar.class));

            }
        });
                // The backing list is created once and cleared on each resume, not recreated.
                carmangerlist = (ListView)findViewById(R.id.carMangerList);
                carlist=new ArrayList<>();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // With no cars the list is emptied of any rows set earlier and a toast is shown.
        if(dd.carList.size()>0) {
            carlist.clear();
            for (int i = 0; i < dd.carList.size(); i++) {
                User usercar = dd.carList.get(i);
                // Only codes "0", "1" and "3" get a label, meaning not bound, bound and binding
                // requested. Any other code leaves the label null.
                String stateLabel = null;
                if(usercar.getCarState().equals("0")){
                    stateLabel = "未绑定";
                } else if(usercar.getCarState().equals("1")){
                    stateLabel = "已绑定";
                } else if(usercar.getCarState().equals("3")){
                    stateLabel = "绑定请求中";
                }
                // Rows are added in carList order, so a row's position is also that car's index in
                // dd.carList.
                carlist.add(new carMangerBean(R.mipmap.sm_car, usercar.getCarNumber(), stateLabel));
            }
            // A new adapter is set on each resume, so the list redraws from the rebuilt data.
            carmangeradapter = new carMangerAdapter(carManger.this, carlist);
            carmangerlist.setAdapter(carmangeradapter);
        }else {
            carlist.clear();
            carmangerlist.setAdapter(new carMangerAdapter(carManger.this, carlist));
            Toast.makeText(this, "暂无车辆,请先添加车辆", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
            finish();
        }
        // After handling back, false is returned for every key.
        return false;
    }
    class  carMangerAdapter extends BaseAdapter
    {

        private LayoutInflater mInflater;
        private List<carMangerBean> mDatas;

        public carMangerAdapter(Context context, List<carMangerBean> datas)
        {
            mInflater = LayoutInflater.from(context);
            mDatas = datas;
        }

        @Override
        public int getCount()
        {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // A row view is inflated only when none is recycled. Its views are cached in a
            // ViewHolder tag, and autoSize scales it once at inflation.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.carmangerlist, parent, false);
                holder.carMangerlogo = (ImageView) convertView.findViewById(R.id.carLogo);
                holder.carMangerbrandnum = (TextView) convertView.findViewById(R.id.carBrandNum);
                holder.carMangerstate = (TextView) convertView.findViewById(R.id.carState);
                convertView.setTag(holder);
                AutoUtils.autoSize(convertView);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            carMangerBean bean = mDatas.get(position);
            holder.carMangerlogo.setImageResource(bean.carmangerlogo);
            holder.carMangerbrandnum.setText(bean.carmangerbrandnum);
            holder.carMangerstate.setText(bean.carmangerstate);
            // The list's click listener is reset on every getView call, each replacing the last.
            // It uses the position of the clicked row.
            carmangerlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Because rows follow carList order, this position selects the matching car
                    // for getCar.
                    dd.Position = position;
                    startActivity(new Intent(carManger.this,getCar.class));
                }
            });


            return convertView;
        }

        private class ViewHolder
        {
            ImageView carMangerlogo;
            TextView carMangerbrandnum;
            TextView carMangerstate;
        }
    }

    /**
     * Row data: the logo resource, the car number and the state label shown in one list row.
     */
    public class carMangerBean
    {
        private String carmangerbrandnum;
        private String carmangerstate;
        private int carmangerlogo;

        public carMangerBean(int carmangerlogo, String carmangerbrandnum,String carmangerstate)
        {
            this.carmangerlogo =carmangerlogo;
            this.carmangerbrandnum = carmangerbrandnum;
            this.carmangerstate = carmangerstate;
        }
    }
}
