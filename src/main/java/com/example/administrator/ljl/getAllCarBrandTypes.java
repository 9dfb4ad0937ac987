/*
 * Shows a searchable list of car brands fetched from a SOAP web service and returns the chosen
 * brand to the calling activity. onCreate wires the views and starts GetTreeDatasAsyncTask, whose
 * onPreExecute shows branddialog on the main thread before doInBackground calls GetTreeDatas on a
 * worker thread. GetTreeDatas builds a signed AppUser request, calls the service, and posts two
 * kinds of work back to the main thread through handler: the dialog dismissal, and the parsing
 * that fills brandlist and strlist and attaches an ArrayAdapter. The search box filters that
 * adapter, and a tap matches the shown name back to brandlist to put its name and ID into the
 * result.
 */
package com.example.administrator.ljl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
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

public class getAllCarBrandTypes extends BaseActivity {
    private ListView carbrandlist;
    private ImageView getcarbrandback;
    private SearchView searchview;
    /**
     * Shared session holder whose SID and UserID fields feed the AppUser key built in
     * GetTreeDatas.
     */
    Singleton dd = Singleton.getInstance();
    /**
     * Filled with one getCarBrandBean per entry of brandlist after the response arrives, while the
     * list view itself is fed from strlist through adapter.
     */
    private List<getCarBrandBean> getcarbrandlist;
    private ArrayAdapter adapter;
    /**
     * Brand names in response order; this is the backing data of adapter, so filtering and
     * adapter.getItem lookups work on these strings.
     */
    private List<String> strlist;
    /**
     * Parsed brands with name and ID; onItemClick searches it by name to recover the ID of the
     * tapped row.
     */
    private ArrayList<carBrand> brandlist;
    /**
     * Created with the activity on the main thread, so Runnables posted from the worker thread in
     * GetTreeDatas run on the main thread, where views may be touched.
     */
    Handler handler = new Handler();
    /**
     * Created in onPreExecute before the worker starts, so it is already set when GetTreeDatas
     * posts its dismissal.
     */
    LoadingAlertDialog branddialog;
    Runnable runnable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getallcarbrandtypes);
        getcarbrandback = (ImageView) findViewById(R.id.title2L);
        carbrandlist = (ListView) findViewById(R.id.carBrandList);
        searchview = (SearchView) findViewById(R.id.searchview);
        // The SearchView offers no accessor for its inner text field, so the framework id is
        // looked up by name and the field found by that id to recolour both query text and hint.
        int searchSrcTextId = searchview.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView searchSrcText = (TextView) searchview.findViewById(searchSrcTextId);
        searchSrcText.setTextColor(Color.parseColor("#CCCCCC"));
        searchSrcText.setHintTextColor(Color.parseColor("#CCCCCC"));

        // search_plate is the framework container behind the query text; its id is looked up the
        // same way so its background drawable can be replaced.
        int search_plate_id = getResources().getIdentifier("android:id/search_plate", null, getPackageName());
        //设置搜索框SearchView的下划线
        LinearLayout linearLayout = (LinearLayout) searchview.findViewById(search_plate_id);
        linearLayout.setBackgroundResource(R.drawable.searchview_line);

        // These three lists start empty and are appended to only by the Runnable posted from
        // GetTreeDatas.
        brandlist = new ArrayList<carBrand>();
        getcarbrandlist = new ArrayList<getCarBrandBean>();
        strlist = new ArrayList<String>();
        // The lists already exist at this point; in any case the posted Runnables are queued on
        // the main thread and cannot run until onCreate has returned.
        new GetTreeDatasAsyncTask().execute();
        getcarbrandback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        carbrandlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView,
                                    View view, int position, long l) {
                // The launching intent is reused as the result, so it carries back its original
                // extras, including the "intent" tag, plus carBrand and carBrandID.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                // Matching by name instead of indexing brandlist by position is needed because,
                // with a filter active, position counts filtered rows: brands A, B, C filtered
                // down to C give position 0 for C, not A. If several brands share a name, each
                // match overwrites the extras and the last one wins.
                for (carBrand car : brandlist) {
                    if (car.gettypeName().equals(carbrandlist.getAdapter().getItem(position).toString())) {
                        bundle.putString("carBrand", car.gettypeName());
                        bundle.putString("carBrandID", car.gettypeId());
                        intent.putExtras(bundle);
                        // The result code mirrors the caller's "intent" extra: "0x222" gives
                        // setResult(0x222), that is 546. Any other tag sets no code here, leaving
                        // the activity's default result.
                        if (intent.getStringExtra("intent").equals("0x111")) {
                            getAllCarBrandTypes.this.setResult(0x111, intent);
                        } else if (intent.getStringExtra("intent").equals("0x222")) {
                            getAllCarBrandTypes.this.setResult(0x222, intent);
                        } else if (intent.getStringExtra("intent").equals("0x333")) {
                            getAllCarBrandTypes.this.setResult(0x333, intent);
                        }
                    }

                }
                // Finishes whether or not a brand matched.
                finish();

            }
        });
        searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submission to the SearchView's default handling;
                // filtering is driven by onQueryTextChange alone.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String texts) {
                // An empty query removes the filter so the full list returns; other text goes to
                // the list's text filter, which has an effect only after the response has set
                // adapter and enabled filtering.
                if (texts == null || texts.length() == 0) {
                    carbrandlist.clearTextFilter();
                } else {
                    carbrandlist.setFilterText(texts);
                }
                // true marks the text change as handled by this listener.
                return true;
            }
        });
    }

    /**
     * Runs on the GetTreeDatasAsyncTask worker thread and blocks on the SOAP call, so it changes
     * views only inside Runnables posted to handler. It asks for the entries with typeId 2 under
     * the parent given by the "parentId" extra.
     */
    public void GetTreeDatas() {
        // 1、创建jsoapObject对象并指定WebService的命名空间和调用的方法名
        String namespace = "http://tempuri.org/";
        String methodName = "GetTreeDatasByTypeIdAndParentId";
        String url = IPAddress.getIpaddress();
        String soap_action = "http://tempuri.org/" + IPAddress.soapAddress + "/GetTreeDatasByTypeIdAndParentId";//接口操作的方法名
        Intent intent = getIntent();

        //特征：添加webservice中方法对应的参数名及参数值

        getCarAppUserKey userKey = new getCarAppUserKey();
        userKey.setSID(dd.SID);
        userKey.setUserID(dd.UserID);
        String encryptionKey = stringSplit.getStrSpl(dd.UserID + dd.SID);
        String Keys = "SALT_PLACEHOLDER";
        String key = md5.getMD5Str(encryptionKey + Keys);
        userKey.setEncryptionKey(key);
        //2、创建SoapObject对象
        SoapObject soapObject = new SoapObject(namespace, methodName);
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName("AppUser");
        propertyInfo.setValue(userKey);//加载对象
        // Declaring the value's class lets the envelope write userKey through the AppUserKey
        // mapping added below.
        propertyInfo.setType(userKey.getClass());
        soapObject.addProperty(propertyInfo);
        // typeId 2 and the caller's parentId choose which list the service returns;
        // getAllProvinceCity calls the same method with typeId 1.
        soapObject.addProperty("typeId", 2);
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
        // Maps the AppUserKey element in getCarNameSpace to the key class so the envelope knows
        // how to handle that type.
        soapSerializationEnvelope.addMapping(getCarAppUserKey.getCarNameSpace, "AppUserKey", userKey.getClass());
        HttpTransportSE httpTransportSE = new HttpTransportSE(url); //这个:IP地址
        // debug makes the transport keep the raw request and response text.
        httpTransportSE.debug = true;
        //4、请求webService接口，并获取返回结果对象
        try {
            httpTransportSE.call(soap_action, soapSerializationEnvelope);
            // The dialog is dismissed as soon as the call returns, before the response is checked,
            // so it also closes when the service returns nothing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    branddialog.dismiss();
                }
            });
            // A null response leaves the lists empty and the list view without an adapter.
            if (soapSerializationEnvelope.getResponse() != null) {
                // Declared final so the posted Runnable can read it; every child is expected to be
                // a SoapObject with ID and Name properties, which the casts and getProperty calls
                // below rely on.
                final SoapObject getCarBrandResult = (SoapObject) soapSerializationEnvelope.getResponse();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs on the main thread inside the Runnable, so brandlist and
                        // strlist are modified on the same thread where onItemClick reads them.
                        for (int i = 0; i < getCarBrandResult.getPropertyCount(); i++) {
                            SoapObject carset = (SoapObject) getCarBrandResult.getProperty(i);
                            String id = carset.getProperty("ID").toString();
                            String name = carset.getProperty("Name").toString();
                            carBrand brand = new carBrand();
                            brand.settypeName(name);
                            brand.settypeId(id);
                            brandlist.add(brand);
                            strlist.add(name);
                            Log.e(">>>>>>>>>carset", carset.toString());
                        }
                        //获取getCarBrandBean
                        for (int i = 0; i < brandlist.size(); i++) {
                            carBrand brand = brandlist.get(i);
                            getcarbrandlist.add(new getCarBrandBean(brand.gettypeName()));
                        }
                        // The ArrayAdapter shows each string of strlist in the carBrandNum
                        // TextView of the carbrandlist row layout and supplies the Filter used by
                        // the search box.
                        adapter = new ArrayAdapter<>(getAllCarBrandTypes.this, R.layout.carbrandlist, R.id.carBrandNum, strlist);
                        carbrandlist.setAdapter(adapter);
                        // Filtering is enabled only here, once an adapter exists to filter.
                        carbrandlist.setTextFilterEnabled(true);
                    }
                });

            }
        } catch (Exception e) {
            // Any exception from the call, getResponse or the cast of the response lands here; the
            // dialog is still dismissed and the list stays empty.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    branddialog.dismiss();
                }
            });
            Log.e("GetTreeDatas()>>>", e.toString());
        }
    }



    /**
     * Holds one brand name; getAllCarBrandAdapter reads its carbrand field directly for each row.
     */
    public class getCarBrandBean {
        private String carbrand;

        public getCarBrandBean(String carbrand) {

            this.carbrand = carbrand;
        }
    }

    /**
     * BaseAdapter over getCarBrandBean items that renders each name into the carBrandNum view of
     * the carbrandlist layout; item ids are simply positions.
     */
    class getAllCarBrandAdapter extends BaseAdapter {
        private List<getCarBrandBean> mDatas;
        private LayoutInflater mInflater;

        public getAllCarBrandAdapter(Context context, List<getCarBrandBean> datas) {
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
            // A row is inflated only when no recycled view is passed in; the ViewHolder stored as
            // its tag saves the findViewById lookup on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.carbrandlist, viewGroup, false);
                holder.carBrand = (TextView) convertView.findViewById(R.id.carBrandNum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            getCarBrandBean bean = mDatas.get(i);
            holder.carBrand.setText(bean.carbrand);
            return convertView;
        }

        private class ViewHolder {
            TextView carBrand;
        }
    }

    /**
     * onPreExecute runs on the main thread and shows branddialog before doInBackground runs
     * GetTreeDatas on a worker thread; the task returns nothing because GetTreeDatas posts its own
     * UI updates.
     */
    class GetTreeDatasAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            branddialog = new LoadingAlertDialog(getAllCarBrandTypes.this);
            branddialog.show("正在获取数据");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            GetTreeDatas();
            return null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is acted on at key down by finishing the activity; returning false reports the
        // event as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            getAllCarBrandTypes.this.finish();
        }
        return false;
    }
}
