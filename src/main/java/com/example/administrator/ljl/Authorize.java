/*
 * Shows the cars in dd.carList whose EmpowerDirection is "1" or "2" as authorization rows and
 * opens Authorizeinfo with the tapped row's fields; the title's right icon opens impowerCar.
 * updatelist builds a fresh list of maps, keyed by the names SimpleAdapter binds to view ids, and
 * sets a new adapter each time it runs. authorizethis holds the latest instance in a static field,
 * so code outside this class can reach it, for example to call updatelist.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.administrator.ljl.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Authorize extends BaseActivity
{
    private ImageView titleBack;
    private TextView titleText;
    private ImageView titleAdd;
    public ListView listview;
    /**
     * Backing rows for simple_adapter. updatelist replaces this field, and the click listener
     * reads the field at click time, so it always indexes the current list.
     */
    public List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
    public SimpleAdapter simple_adapter;
    /**
     * Set in onCreate to the latest instance; nothing in this class clears it when the activity
     * finishes.
     */
    public  static Authorize authorizethis=null;
    Singleton dd = Singleton.getInstance();

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorize);
        authorizethis=this;

        titleBack = (ImageView) findViewById(R.id.title2L);
        titleText = (TextView) findViewById(R.id.title2C);
        titleAdd = (ImageView) findViewById(R.id.title2R);
        listview=(ListView)findViewById(R.id.listView);

        titleAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Authorize.this, impowerCar.class);
                startActivity(intent);
            }
        });
        titleBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        updatelist();

    }
    public void updatelist()
    {
        list=new ArrayList<Map<String,Object>>();
        // Set again on every call. Each row map has values under all seven keys read here, so no
        // lookup returns null for a row built below.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent,View v,int index,long id)
            {
                Intent intent=new Intent(Authorize.this,Authorizeinfo.class);
                intent.putExtra("EmpowerDirection",list.get(index).get("EmpowerDirection").toString());
                intent.putExtra("chepai",list.get(index).get("chepai").toString());
                intent.putExtra("shouji",list.get(index).get("shouji").toString());
                intent.putExtra("kaishi",list.get(index).get("kaishi").toString());
                intent.putExtra("jieshu",list.get(index).get("jieshu").toString());
                intent.putExtra("valid",list.get(index).get("valid").toString());
                intent.putExtra("empowerid",list.get(index).get("empowerid").toString());
                startActivity(intent);
            }
        });
        for (int i = 0; i < dd.carList.size(); i++)
        {
            User usercar = dd.carList.get(i);
            // Only directions "1" and "2" become rows, and the switch has exactly those two cases,
            // so every row gets an icon and a label.
            if(usercar.getEmpowerDirection().equals("1")||usercar.getEmpowerDirection().equals("2"))
            {
                // Made visible once any car qualifies; with none it keeps the visibility from the
                // layout.
                listview.setVisibility(View.VISIBLE);
                HashMap<String,Object> temp=new HashMap<String,Object>();
                switch (usercar.getEmpowerDirection())
                {
                    case "1":
                        temp.put("EmpowerDirection","1");
                        temp.put("tubiao", R.mipmap.shouquan_hongse);
                        temp.put("shouquanchezhu","授权车主");
                        break;
                    case "2":
                        temp.put("EmpowerDirection","2");
                        temp.put("tubiao", R.mipmap.shouquan_lanse);
                        temp.put("shouquanchezhu","授权用户");
                        break;
                }
                temp.put("chepai", usercar.getCarNumber());
                temp.put("shouji", usercar.getUserMobile());
                temp.put("kaishi", usercar.getBeginTime());
                temp.put("jieshu", usercar.getEndTime());
                temp.put("valid", usercar.getIsValid());
                temp.put("empowerid", usercar.getEmpowerId());
                list.add(temp);
            }
        }

        // Keys and ids pair up by position; "tubiao" holds an int drawable id, which SimpleAdapter
        // sets as the image when that view is an ImageView. EmpowerDirection, valid and empowerid
        // are carried for the click but not shown.
        simple_adapter=new SimpleAdapter(Authorize.this,list,R.layout.authorizelist,
                new String[]{"chepai","tubiao","shouquanchezhu","shouji","kaishi","jieshu"},
                new int[] { R.id.chepai,R.id.tubiao,R.id.shouquanchezhu,R.id.shouji,R.id.kaishi,R.id.jieshu});
        listview.setAdapter(simple_adapter);
    }
}
