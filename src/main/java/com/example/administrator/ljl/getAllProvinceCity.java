/*
 * Lists provinces or cities fetched from the same SOAP tree service and returns the chosen one to
 * the calling activity. onCreate starts GetTreeDatasAsyncTask, which shows procitydialog and then
 * calls GetTreeDatas on a worker thread. That method sends the signed AppUser request with typeId
 * 1 and the caller's parentId, then posts the dismissal and the parsing back through handler.
 * Parsing fills proarraylist and getprocitylist in the same order and attaches
 * getAllProCityAdapter, so a tapped position indexes proarraylist directly to build the result.
 */
package com.example.administrator.ljl;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.ljl.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class getAllProvinceCity extends BaseActivity {
    private ImageView procityback;
    private List<getProCityBean> getprocitylist;
    private ListView procitylist;
    private getAllProCityAdapter getprocityadapter;
    /**
     * Parsed entries with name and ID, kept in the same order as the rows; onItemClick relies on
     * that order.
     */
    private ArrayList<proCity> proarraylist;
    Singleton dd = Singleton.getInstance();
    /**
     * Bound to the main thread because it is created with the activity, so Runnables posted from
     * the worker may touch views.
     */
    Handler handler = new Handler();
    LoadingAlertDialog procitydialog;
    /**
     * Kept as a field so the posted parsing Runnable can read it after GetTreeDatas has moved on.
     */
    SoapObject getProCityResult;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getallprovincecity);
        // execute comes before the views and lists below are assigned, but only onPreExecute runs
        // right away; the Runnables posted from the worker wait in the main thread's queue until
        // onCreate returns, so the lists exist by then.
        new GetTreeDatasAsyncTask().execute();
        procityback = (ImageView) findViewById(R.id.title2L);
        procitylist = (ListView) findViewById(R.id.proCityList);
        getprocitylist = new ArrayList<getProCityBean>();
        proarraylist = new ArrayList<proCity>();
        procityback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        procitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = getIntent();
                Bundle data = new Bundle();
                // Position i maps straight into proarraylist because the adapter's rows are built
                // one to one from it, with no filtering.
                data.putString("proCity", proarraylist.get(i).gettypeName());
                data.putString("proCityID",proarraylist.get(i).gettypeId());
                // Extras are added to the launching intent, which goes back as the result together
                // with its original extras.
                intent.putExtras(data);
                //判断哪个调用这个Activity；
                if (intent.getStringExtra("intent").equals("0x222")) {
                    getAllProvinceCity.this.setResult(0x222, intent);
                } else if (intent.getStringExtra("intent").equals("0x444")) {
                    getAllProvinceCity.this.setResult(0x444, intent);
                }
                finish();
            }
        });

    }

    /**
     * onPreExecute creates and shows procitydialog on the main thread before doInBackground runs
     * GetTreeDatas on a worker thread.
     */
    class GetTreeDatasAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            procitydialog = new LoadingAlertDialog(getAllProvinceCity.this);
            procitydialog.show("正在获取数据");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            GetTreeDatas();
            return null;
        }

    }

    /**
     * Blocking SOAP call made on the worker thread; it sends the same request as the brand screen
     * except that typeId is 1, and it changes views only from Runnables posted to handler.
     */
    public void GetTreeDatas() {
        // 1、创建jsoapObject对象并指定WebService的命名空间和调用的方法名
        String namespace = "http://tempuri.org/";
        String methodName = "GetTreeDatasByTypeIdAndParentId";
        String url = IPAddress.getIpaddress();
        String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/GetTreeDatasByTypeIdAndParentId";//接口操作的方法名
        Intent intent = getIntent();
        //特征：添加webservice中方法对应的参数名及参数值

        getCarAppUserKey users = new getCarAppUserKey();
        users.setSID(dd.SID);
        users.setUserID(dd.UserID);
        String encryptionKey = stringSplit.getStrSpl(dd.UserID + dd.SID);
        String Keys = "SALT_PLACEHOLDER";
        String key = md5.getMD5Str(encryptionKey + Keys);
        users.setEncryptionKey(key);
        //2、创建SoapObject对象
        SoapObject soapObject = new SoapObject(namespace, methodName);
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName("AppUser");
        propertyInfo.setValue(users);//加载对象
        propertyInfo.setType(users.getClass());
        soapObject.addProperty(propertyInfo);
        soapObject.addProperty("typeId", 1);
        soapObject.addProperty("parentId", intent.getStringExtra("parentId"));
        //3、使用soapObject对象创建soapSerializationEnvelope对象，
        //并传入webservice的版本已指定soapObject对象位soap数据
        int soapVersion = SoapEnvelope.VER11; //webService版本为1.1时传SoapEnvelope.VER11，版本为1.2是传SoapEnvelope.VER12
        SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(soapVersion);
        soapSerializationEnvelope.bodyOut = soapObject;
        soapSerializationEnvelope.dotNet = true;//以.NET工程建立另.NET中写的webservice需要将此设置为true
//————注册这些映射关系
        new MarshalBase64().register(soapSerializationEnvelope);
        soapSerializationEnvelope.setOutputSoapObject(soapObject);
        // Maps the AppUserKey element in getCarNameSpace to the key class so the envelope can
        // write the AppUser argument.
        soapSerializationEnvelope.addMapping(getCarAppUserKey.getCarNameSpace, "AppUserKey", users.getClass());
        HttpTransportSE httpTransportSE = new HttpTransportSE(url); //这个:IP地址
        httpTransportSE.debug = true;
        //4、请求webService接口，并获取返回结果对象
        try {
            httpTransportSE.call(soapAction, soapSerializationEnvelope);
            // Dismissed before the response is checked, so the dialog also closes when nothing
            // comes back.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    procitydialog.dismiss();
                }
            });
            // A null response leaves the list without an adapter.
            if (soapSerializationEnvelope.getResponse() != null) {
                getProCityResult = (SoapObject) soapSerializationEnvelope.getResponse();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread; each child is cast to SoapObject and must have
                        // ID and Name properties.
                        for (int i = 0; i < getProCityResult.getPropertyCount(); i++) {
                            SoapObject region = (SoapObject) getProCityResult.getProperty(i);
                            String id = region.getProperty("ID").toString();
                            String name = region.getProperty("Name").toString();
                            proCity procity = new proCity();
                            procity.settypeName(name);
                            procity.settypeId(id);
                            proarraylist.add(procity);
                            Log.e(">>>>>>>>>carset", region.toString());
                        }
                        //获取getProCityBean
                        for (int i = 0; i < proarraylist.size(); i++) {
                            proCity list = proarraylist.get(i);
                            getprocitylist.add(new getProCityBean(list.gettypeName()));
                        }
                        // The adapter reads getprocitylist, the same list filled just above.
                        getprocityadapter = new getAllProCityAdapter(getAllProvinceCity.this, getprocitylist);
                        procitylist.setAdapter(getprocityadapter);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception from the call or the cast still dismisses the dialog, and the list
            // stays empty.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    procitydialog.dismiss();
                }
            });

            e.printStackTrace();
            Log.e("GetTreeDatas()>>>", e.toString());
        }
    }

    /**
     * Holds one display name; getAllProCityAdapter reads its procity field directly.
     */
    public class getProCityBean {
        private String procity;

        public getProCityBean(String procity) {

            this.procity = procity;
        }
    }

    /**
     * Holder for one entry's display name and service ID, both kept as the strings read from the
     * response.
     */
    public class proCity {
        private String typeName;
        private String typeId;

        public String gettypeId() {
            return typeId;
        }

        public void settypeId(String typeId) {
            this.typeId = typeId;
        }

        public String gettypeName() {
            return typeName;
        }

        public void settypeName(String typeName) {
            this.typeName = typeName;
        }
    }

    /**
     * BaseAdapter that renders each getProCityBean name into the proCityName view of the
     * procitylist layout; item ids are positions.
     */
    class getAllProCityAdapter extends BaseAdapter {
        private List<getProCityBean> mDatas;
        private LayoutInflater mInflater;

        public getAllProCityAdapter(Context context, List<getProCityBean> datas) {
            mInflater = LayoutInflater.from(context);
            mDatas = datas;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return mDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;

            // A row is inflated only when no recycled view is passed in; the ViewHolder tag saves
            // the lookup on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.procitylist, viewGroup, false);
                holder.proCity = (TextView) convertView.findViewById(R.id.proCityName);
                convertView.setTag(holder);


            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            getProCityBean bean = mDatas.get(i);
            holder.proCity.setText(bean.procity);
            return convertView;
        }

        private class ViewHolder {
            TextView proCity;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is acted on at key down by finishing the activity; returning false leaves the event
        // marked as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            getAllProvinceCity.this.finish();
        }
        return false;
    }
}
