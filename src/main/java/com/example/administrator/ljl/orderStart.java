/*
 * Shows, for the car selected in the shared Singleton, two swipeable pages of scheduled start
 * records: those not yet executed on page 0 and those already executed on page 1. onCreate starts
 * a worker thread that makes two blocking SOAP calls in turn. When a call gets a response, it
 * posts a Runnable to the main-thread Handler, and that Runnable replaces the matching list in the
 * Singleton. An AsyncTask shows a loading dialog and joins that thread, then on the main thread
 * turns the Singleton lists into row beans for two BaseAdapters and resets the tab strip to page
 * 0. Tapping a not-yet-executed row opens orderStartContent with that record's position and fields
 * as extras.
 */
package com.example.administrator.ljl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.ljl.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Every view and list field here is touched only on the main thread; the worker thread only reads
 * dd and posts Runnables through handler.
 */
public class orderStart extends BaseActivity {
    /**
     * orderl, orderc and orderr are the title bar's left button, centre text and right button. The
     * other views form the two-tab strip, where the text colour and the visible indicator image
     * mark the selected tab.
     */
    private ImageView orderl,orderr,haveexecimg,nonexecimg;
    private TextView orderc,nonexec,haveexec;
    /**
     * meineirong is shown only when the list behind the selected tab is empty and hidden
     * otherwise. The tab clicks and onPostExecute set it.
     */
    private LinearLayout haveexeclinear,nonexeclinear,meineirong;
    /**
     * Holds the two inflated page views in page order, so index 0 is the not-yet-executed list and
     * index 1 the executed list. The PagerAdapter hands out these same two instances instead of
     * inflating new ones.
     */
    private List<View> viewlist;
    private ListView orderhavelist,ordernonlist;
    /**
     * Bean lists that back the two adapters; onPostExecute rebuilds them from dd.haveOrderList and
     * dd.nonOrderList and wraps each in a fresh adapter.
     */
    private List<orderHaveBean> orderhaveli;
    private List<orderNonBean> ordernonli;
    private orderHaveAdapter orderhaveadapter;
    private orderNonAdapter ordernonadapter;
    private View view1,view2;
    private ViewPager orderpager;
    /**
     * Shared state read and written here: the car list and selected car position (for the title
     * and TerminalID), SID and UserID (for the request key), and nonOrderList and haveOrderList.
     * The fetch results replace those two lists, and the adapters and the row click read them.
     */
    Singleton dd = Singleton.getInstance();
    /**
     * Created while the activity is constructed on the main thread, so this no-argument Handler
     * posts to the main looper. The worker thread uses it to apply SOAP results on the same thread
     * where onPostExecute runs.
     */
    Handler handler = new Handler();
    /**
     * Assigned and started at the top of onCreate, before orderStartAsyncTask is executed. That
     * order matters because doInBackground calls join on this field, and the field would still be
     * null if the task ran first.
     */
    Thread fetch;
    /**
     * loaddialog is created in onPreExecute and dismissed in onPostExecute.
     */
    LoadingAlertDialog orderdialog,loaddialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderstart);
        //后台获取预约记录
        (fetch = new Thread(new Runnable() {
            // The two calls run one after the other on this thread, so the executed-record request
            // starts only after the first request has finished or thrown. Each method catches its
            // own exceptions, so a failure in the first does not stop the second.
            @Override
            public void run() {
                //获取尚未执行的预约记录
                getCurrentBookingStartListInfo();
                //获取已执行的预约记录
                getRecordBookingStartListInfo();
            }
        })).start();

        orderl = (ImageView)findViewById(R.id.title2L);
        orderc = (TextView)findViewById(R.id.title2C);
        orderr = (ImageView)findViewById(R.id.title2R);
        haveexeclinear = (LinearLayout)findViewById(R.id.have_exec_linear);
        nonexeclinear = (LinearLayout)findViewById(R.id.non_exec_linear);
        meineirong = (LinearLayout)findViewById(R.id.meineirong);
        haveexec = (TextView)findViewById(R.id.have_exec);
        nonexec = (TextView)findViewById(R.id.non_exec);
        haveexecimg = (ImageView) findViewById(R.id.have_exec_img);
        nonexecimg = (ImageView)findViewById(R.id.non_exec_img);
        orderpager = (ViewPager)findViewById(R.id.order_pager);

        //创建两个页面
        LayoutInflater inflater = getLayoutInflater();
        // Inflating with a null parent gives detached views, which the PagerAdapter itself later
        // adds to and removes from the ViewPager.
        view1 = inflater.inflate(R.layout.orderstartnon,null);
        view2 = inflater.inflate(R.layout.orderstarthave,null);
        // The ListViews are looked up in the page views rather than through the activity, because
        // the pages are not attached to the activity layout yet.
        ordernonlist = (ListView)view1.findViewById(R.id.orderStartNonList);
        orderhavelist = (ListView)view2.findViewById(R.id.orderStartHaveList);

        //把两个页面加入列表
        viewlist = new ArrayList<>();
        viewlist.add(view1);
        viewlist.add(view2);

        //设置适配器
        PagerAdapter pagerAdapter = new PagerAdapter() {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough to match a key to its view.
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view==object;
            }

            @Override
            public int getCount() {
                return viewlist.size();
            }

            // Removes the same view that instantiateItem added. The view stays in viewlist, so its
            // ListView and adapter survive and are added back unchanged when the page returns.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewlist.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewlist.get(position));
                return viewlist.get(position);
            }
        };
        orderpager.setAdapter(pagerAdapter);

        //设置页面滑动监听
        orderpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Swiping only recolours the tabs: #29d9fe marks the selected tab and #CCCCCC the
            // other, and only the selected tab's indicator image is visible. meineirong keeps
            // whatever the last tab click or onPostExecute set.
            @Override
            public void onPageSelected(int position) {
                switch (position){
                    //设置图片点击颜色变化
                    case 0:
                        haveexec.setTextColor(Color.parseColor("#CCCCCC"));
                        nonexec.setTextColor(Color.parseColor("#29d9fe"));
                        haveexecimg.setVisibility(View.INVISIBLE);
                        nonexecimg.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        haveexec.setTextColor(Color.parseColor("#29d9fe"));
                        nonexec.setTextColor(Color.parseColor("#CCCCCC"));
                        haveexecimg.setVisibility(View.VISIBLE);
                        nonexecimg.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //设置左上角的监听事件
        orderl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出当前activity,返回上一个activity
                finish();
            }
        });

        //标题显示当前车辆的车牌号
        User usercar = dd.carList.get(dd.getcarPosition());
        // The title uses the car at dd.getcarPosition() in dd.carList, so that index must be valid
        // when this activity opens. The same lookup supplies the TerminalID for both requests.
        orderc.setText("预约启动（"+usercar.getCarNumber()+"）");

        //设置右上角的监听事件
        orderr.setOnClickListener(new View.OnClickListener() {
            // Opens addOrder on top of this activity. Nothing here reloads the lists on return,
            // because the fetch runs only in onCreate.
            @Override
            public void onClick(View v) {
                //打开addOrder创建预约
                startActivity(new Intent(orderStart.this,addOrder.class));
            }
        });

        //尚未执行选项的监听事件
        nonexeclinear.setOnClickListener(new View.OnClickListener() {
            // Selects the first tab by colouring it, showing its indicator and setting meineirong
            // from dd.nonOrderList: 3 records hide it and 0 records show it. It then moves the
            // pager to page 0, and if the page changes, onPageSelected applies the same colours
            // again.
            @Override
            public void onClick(View v) {
                //设置图片点击颜色变化
                haveexec.setTextColor(Color.parseColor("#CCCCCC"));
                nonexec.setTextColor(Color.parseColor("#29d9fe"));
                haveexecimg.setVisibility(View.INVISIBLE);
                nonexecimg.setVisibility(View.VISIBLE);
                if (dd.nonOrderList.size() != 0){
                    meineirong.setVisibility(View.GONE);
                }else {
                    meineirong.setVisibility(View.VISIBLE);
                }
                //跳转页卡
                orderpager.setCurrentItem(0);
            }
        });
        haveexeclinear.setOnClickListener(new View.OnClickListener() {
            // Mirrors the first tab's handler for page 1, deciding meineirong from
            // dd.haveOrderList instead.
            @Override
            public void onClick(View v) {
                haveexec.setTextColor(Color.parseColor("#29d9fe"));
                nonexec.setTextColor(Color.parseColor("#CCCCCC"));
                haveexecimg.setVisibility(View.VISIBLE);
                nonexecimg.setVisibility(View.INVISIBLE);
                if (dd.haveOrderList.size() != 0){
                    meineirong.setVisibility(View.GONE);
                }else {
                    meineirong.setVisibility(View.VISIBLE);
                }
                //跳转页卡
                orderpager.setCurrentItem(1);
            }
        });

        //异步刷新页面
        new orderStartAsyncTask().execute();

        //尚未执行页面的监听
        ordernonlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Row positions match dd.nonOrderList indexes because onPostExecute builds the
            // adapter's beans from that list in the same order. The position is passed on
            // unchanged as nonOrderPosition.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转一个Activity，并传递预约信息
                User nonorder = dd.nonOrderList.get(position);
                // StartTime is expected to hold a date part and a time part separated by a space.
                // temp[0] becomes nonOrderDate and temp[1] nonOrderTime, and anything after a
                // second space is dropped.
                String[] temp = nonorder.getStartTime().split(" ");
                String nonDate = temp[0];
                String nonTime = temp[1];

                Intent intent = new Intent(orderStart.this,orderStartContent.class);
                intent.putExtra("nonOrderPosition",position);
                intent.putExtra("nonOrderDate",nonDate);
                intent.putExtra("nonOrderTime",nonTime);
                // AutoOffTime is passed on unchanged under the key nonOrderAutofTime.
                intent.putExtra("nonOrderAutofTime",nonorder.getAutoOffTime());
                startActivity(intent);
            }
        });

    }

    //获取接口中的数据,查询尚未执行的预约记录
    public void getCurrentBookingStartListInfo(){
        //命名空间
        String nameSpace = "http://tempuri.org/";
        //调用的方法名称
        String methodName = "GetCurrentBookingStartList";
        //EndPoint
        String endPoint = IPAddress.getIpaddress();
        //SOAP Action
        String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/GetCurrentBookingStartList";

        // Runs on the fetch thread and blocks on the network. The request carries an AppUserKey
        // object and the selected car's TerminalID. Error and Datas are read from the response
        // here, and the records are copied into dd.nonOrderList later on the main thread.
        User usercar = dd.carList.get(dd.getcarPosition());
        //创建SoapObject对象，指定命名空间和方法名
        SoapObject rpc = new SoapObject(nameSpace,methodName);
        //设置AppUserKey
        getCarAppUserKey key = new getCarAppUserKey();
        // The key carries SID and UserID from dd plus an encryption key. That key is the MD5
        // string of stringSplit.getStrSpl applied to UserID followed by SID, with a fixed string
        // appended before hashing.
        key.setSID(dd.SID);
        key.setUserID(dd.UserID);
        key.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID+dd.SID)+"APP_SALT_PLACEHOLDER"));
        //使用PropertyInfo来构建传入参数，包括参数名，参数类型
        PropertyInfo userKeyProperty = new PropertyInfo();
        // The name becomes the element name in the request body, and the type is the class that
        // the addMapping call below registers for that element.
        userKeyProperty.setName("AppUserKey");
        userKeyProperty.setValue(key);
        userKeyProperty.setType(key.getClass());
        rpc.addProperty(userKeyProperty);
        //设置TerminalID
        rpc.addProperty("TerminalID",usercar.getTerminalID());

        //创建SoapSerializationEnvelope对象，同时指定soap版本号
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.bodyOut = rpc;
        //设置是否调用的是.Net开发的WebService
        envelope.dotNet=true;

        // 注册Base64编组
        new MarshalBase64().register(envelope);

        //使用envelope.bodyOut = rpc;也可以
        envelope.setOutputSoapObject(rpc);

        // Registers getCarAppUserKey under getCarAppUserKey.getCarNameSpace with the element name
        // AppUserKey, so the envelope can write the key object placed in rpc above.
        envelope.addMapping(getCarAppUserKey.getCarNameSpace, "AppUserKey", key.getClass());

        //创建HttpTransportSE对象，传递WebService服务器地址
        HttpTransportSE transport = new HttpTransportSE(endPoint);
		/*
		 *  transport.debug = true; 调用相应方法后，调试才有效 ,不调试设置为false
		 *  设置之后可通过transport.requestDump和transport.responseDump
		 *  查看请求和返回的xml
		 */
        transport.debug = true;

        try {
            //使用call方法调用WebService方法
            transport.call(soapAction, envelope);

            // When getResponse is null, no Runnable is posted and dd.nonOrderList keeps its
            // earlier contents, as it also does when call throws.
            if(envelope.getResponse() != null) {
                //获取服务器响应返回的SoapObject
                //取得第一层数据
                final SoapObject nonOrderResult = (SoapObject) envelope.getResponse();
                // Error and Datas are looked up here on the worker thread and captured as final
                // locals. Walking the children of Datas happens inside the posted Runnable.
                final SoapPrimitive nonOrderError = (SoapPrimitive)nonOrderResult.getProperty("Error");
                final SoapObject nonorderlist=(SoapObject)nonOrderResult.getProperty("Datas");
                //切换到主线程保存数据
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Error "0" replaces dd.nonOrderList with a fresh list instead of
                        // appending, so a second load does not duplicate records. Any other code
                        // is passed to Returnflag.flag with this activity, and the old list stays
                        // in place.
                        if (nonOrderError.toString().equals("0")){
                            //请求成功
                            //远程数据初始化
                            dd.nonOrderList = new ArrayList<>();
                            // An empty Datas gives an empty list, which leaves meineirong visible
                            // on page 0 after onPostExecute.
                            for(int i=0;i<nonorderlist.getPropertyCount();i++){
                                // Each child of Datas is one record. Its AutoOffTime, InTime, RID
                                // and StartTime are copied as strings into a new User.
                                SoapObject nonOrder=(SoapObject)nonorderlist.getProperty(i);
                                String nonautotime = nonOrder.getProperty("AutoOffTime").toString();
                                String nonintime = nonOrder.getProperty("InTime").toString();
                                String nonrid = nonOrder.getProperty("RID").toString();
                                String nonstarttime = nonOrder.getProperty("StartTime").toString();

                                User usernonstarttime = new User();
                                usernonstarttime.setAutoOffTime(nonautotime);
                                usernonstarttime.setInTime(nonintime);
                                usernonstarttime.setRID(nonrid);
                                usernonstarttime.setStartTime(nonstarttime);
                                dd.nonOrderList.add(usernonstarttime);
                                Log.i("getNonOrder",nonOrder.toString());
                            }
                        }else {
                            //返回错误码
                            Returnflag.flag(orderStart.this,nonOrderError.toString());
                        }
                    }
                });
            }
        }
        catch(Exception e) {
            // A failure in the call or in reading Error and Datas is only logged. The list in dd
            // stays as it was, and the AsyncTask proceeds as soon as the fetch thread ends.
            e.printStackTrace();
            Log.e("getCurrentBookingStartListInfo()",e.toString());
        }

    }

    //获取接口中的数据,查询已执行的预约记录
    public void getRecordBookingStartListInfo(){
        //命名空间
        String nameSpace = "http://tempuri.org/";
        //调用的方法名称
        String methodName = "GetRecordBookingStartList";
        //EndPoint
        String endPoint = IPAddress.getIpaddress();
        //SOAP Action
        String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/GetRecordBookingStartList";

        // Follows the same request flow as getCurrentBookingStartListInfo, but calls
        // GetRecordBookingStartList with two extra paging arguments and stores the results in
        // dd.haveOrderList.
        User usercar = dd.carList.get(dd.getcarPosition());
        //创建SoapObject对象，指定命名空间和方法名
        SoapObject rpc = new SoapObject(nameSpace,methodName);
        //设置AppUserKey
        getCarAppUserKey key = new getCarAppUserKey();
        key.setSID(dd.SID);
        key.setUserID(dd.UserID);
        key.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID+dd.SID)+"APP_SALT_PLACEHOLDER"));
        //使用PropertyInfo来构建传入参数，包括参数名，参数类型
        PropertyInfo userKeyProperty = new PropertyInfo();
        userKeyProperty.setName("AppUserKey");
        userKeyProperty.setValue(key);
        userKeyProperty.setType(key.getClass());
        rpc.addProperty(userKeyProperty);
        //设置TerminalID
        rpc.addProperty("TerminalID",usercar.getTerminalID());
        // LastID 0 and PageSize 10 are fixed and the method makes one call, so only the single
        // page returned for these values is loaded.
        rpc.addProperty("LastID",0);
        rpc.addProperty("PageSize",10);
        //创建SoapSerializationEnvelope对象，同时指定soap版本号
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);

        envelope.bodyOut = rpc;
        //设置是否调用的是.Net开发的WebService
        envelope.dotNet=true;

        // 注册Base64编组
        new MarshalBase64().register(envelope);

        //使用envelope.bodyOut = rpc;也可以
        envelope.setOutputSoapObject(rpc);

        envelope.addMapping(getCarAppUserKey.getCarNameSpace, "AppUserKey", key.getClass());

        //创建HttpTransportSE对象，传递WebService服务器地址
        HttpTransportSE transport = new HttpTransportSE(endPoint);
		/*
		 *  transport.debug = true; 调用相应方法后，调试才有效 ,不调试设置为false
		 *  设置之后可通过transport.requestDump和transport.responseDump
		 *  查看请求和返回的xml
		 */
        transport.debug = true;

        try {
            //使用call方法调用WebService方法
            transport.call(soapAction, envelope);

            // A null response or a thrown call leaves dd.haveOrderList unchanged, just as for the
            // current list.
            if(envelope.getResponse() != null) {
                //获取服务器响应返回的SoapObject
                //取得第一层数据
                final SoapObject haveOrderResult = (SoapObject) envelope.getResponse();
                final SoapPrimitive haveOrderError = (SoapPrimitive)haveOrderResult.getProperty("Error");
                final SoapObject haveorderlist=(SoapObject)haveOrderResult.getProperty("Datas");
                //切换到主线程保存数据
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the same replace-on-success rule as the current list.
                        if (haveOrderError.toString().equals("0")){
                            //请求成功
                            //远程数据初始化
                            dd.haveOrderList = new ArrayList<>();
                            for(int i=0;i<haveorderlist.getPropertyCount();i++){
                                // Executed records carry ActualStartTime in addition to the four
                                // fields of a not-yet-executed record, and it feeds the fourth row
                                // of each executed list item.
                                SoapObject haveOrder=(SoapObject)haveorderlist.getProperty(i);
                                String haveactualstarttime = haveOrder.getProperty("ActualStartTime").toString();
                                String haveautotime = haveOrder.getProperty("AutoOffTime").toString();
                                String haveintime = haveOrder.getProperty("InTime").toString();
                                String haverid = haveOrder.getProperty("RID").toString();
                                String havestarttime = haveOrder.getProperty("StartTime").toString();

                                User userhavestarttime = new User();
                                userhavestarttime.setActualStartTime(haveactualstarttime);
                                userhavestarttime.setAutoOffTime(haveautotime);
                                userhavestarttime.setInTime(haveintime);
                                userhavestarttime.setRID(haverid);
                                userhavestarttime.setStartTime(havestarttime);
                                dd.haveOrderList.add(userhavestarttime);
                                Log.i("getHaveOrder",haveOrder.toString());
                            }

                        }else {
                            //返回错误码
                            Returnflag.flag(orderStart.this,haveOrderError.toString());
                        }
                    }
                });
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            Log.e("getRecordBookingStartListInfo()>>>",e.toString());
        }

    }

    //创建数据适配器，已执行项
    class orderHaveAdapter extends BaseAdapter{

        /**
         * Renders orderHaveBean rows with the view-holder pattern. mDatas keeps the list passed
         * in, so reassigning orderhaveli in the activity does not change an adapter that already
         * exists.
         */
        private LayoutInflater mInflater;
        private List<orderHaveBean> mDatas;

        public orderHaveAdapter(Context context, List<orderHaveBean> datas) {
            super();
            mInflater = LayoutInflater.from(context);
            mDatas = datas;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, since the beans carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated, and its twelve child views looked up, only when the
            // ListView offers no view to recycle. A recycled view carries its ViewHolder in its
            // tag, so only the setter calls below run for it.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.orderstarthavelist, parent, false);

                holder.orderhaveCreateimg = (ImageView) convertView.findViewById(R.id.orderHaveCreateTimeImg);
                holder.orderhaveCreatetext = (TextView) convertView.findViewById(R.id.orderHaveCreateTimeText);
                holder.orderhaveCreatetime = (TextView) convertView.findViewById(R.id.orderHaveCreateTime);
                holder.orderhaveCurrentimg = (ImageView) convertView.findViewById(R.id.orderHaveCurrentTimeImg);
                holder.orderhaveCurrenttext = (TextView) convertView.findViewById(R.id.orderHaveCurrentTimeText);
                holder.orderhaveCurrenttime = (TextView) convertView.findViewById(R.id.orderHaveCurrentTime);
                holder.orderhaveStartimg = (ImageView) convertView.findViewById(R.id.orderHaveStartTimeImg);
                holder.orderhaveStarttext = (TextView) convertView.findViewById(R.id.orderHaveStartTimeText);
                holder.orderhaveStarttime = (TextView) convertView.findViewById(R.id.orderHaveStartTime);
                holder.orderhaveDoimg = (ImageView) convertView.findViewById(R.id.orderHaveDoTimeImg);
                holder.orderhaveDotext = (TextView) convertView.findViewById(R.id.orderHaveDoTimeText);
                holder.orderhaveDotime = (TextView) convertView.findViewById(R.id.orderHaveDoTime);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every child view is rewritten on each call, so a recycled view never shows values
            // left from its previous row.
            orderHaveBean bean = mDatas.get(position);
            holder.orderhaveCreateimg.setImageResource(bean.orderhavecreateimg);
            holder.orderhaveCreatetext.setText(bean.orderhavecreatetext);
            holder.orderhaveCreatetime.setText( bean.orderhavecreatetime);
            holder.orderhaveCurrentimg.setImageResource(bean.orderhavecurrentimg);
            holder.orderhaveCurrenttext.setText( bean.orderhavecurrenttext);
            holder.orderhaveCurrenttime.setText( bean.orderhavecurrenttime);
            holder.orderhaveStartimg.setImageResource(bean.orderhavestartimg);
            holder.orderhaveStarttext.setText( bean.orderhavestarttext);
            holder.orderhaveStarttime.setText( bean.orderhavestarttime);
            holder.orderhaveDoimg.setImageResource(bean.orderhavedoimg);
            holder.orderhaveDotext.setText( bean.orderhavedotext);
            holder.orderhaveDotime.setText( bean.orderhavedotime);
            return convertView;
        }

        //缓存列表项控件
        private class ViewHolder {

            //预约
            ImageView orderhaveCreateimg;
            TextView orderhaveCreatetext;
            TextView orderhaveCreatetime;
            ImageView orderhaveCurrentimg;
            TextView orderhaveCurrenttext;
            TextView orderhaveCurrenttime;
            ImageView orderhaveStartimg;
            TextView orderhaveStarttext;
            TextView orderhaveStarttime;
            ImageView orderhaveDoimg;
            TextView orderhaveDotext;
            TextView orderhaveDotime;
        }

    }

    /**
     * Row data for one executed record: four rows, each an icon resource id, a label and a value.
     * The adapter reads these private fields directly, which Java allows because both classes are
     * nested in orderStart.
     */
    public class orderHaveBean{

        private int orderhavecreateimg,orderhavecurrentimg,orderhavestartimg,orderhavedoimg;
        private String orderhavecreatetext,orderhavecreatetime,orderhavecurrenttext,orderhavecurrenttime,orderhavestarttext,orderhavestarttime,orderhavedotext,orderhavedotime;


        public orderHaveBean(int orderhavecreateimg, String orderhavecreatetext, String orderhavecreatetime, int orderhavecurrentimg, String orderhavecurrenttext, String orderhavecurrenttime, int orderhavestartimg, String orderhavestarttext, String orderhavestarttime, int orderhavedoimg, String orderhavedotext, String orderhavedotime) {
            this.orderhavecreateimg = orderhavecreateimg;
            this.orderhavecreatetext = orderhavecreatetext;
            this.orderhavecreatetime = orderhavecreatetime;
            this.orderhavecurrentimg = orderhavecurrentimg;
            this.orderhavecurrenttext = orderhavecurrenttext;
            this.orderhavecurrenttime = orderhavecurrenttime;
            this.orderhavestartimg = orderhavestartimg;
            this.orderhavestarttext = orderhavestarttext;
            this.orderhavestarttime = orderhavestarttime;
            this.orderhavedoimg = orderhavedoimg;
            this.orderhavedotext = orderhavedotext;
            this.orderhavedotime = orderhavedotime;
        }
    }

    //创建数据适配器，未执行项
    class orderNonAdapter extends BaseAdapter{

        /**
         * Works like orderHaveAdapter but for the not-yet-executed list: three icon/label/value
         * rows per item, so nine child views are held in each ViewHolder.
         */
        private LayoutInflater mInflater;
        private List<orderNonBean> mDatas;

        public orderNonAdapter(Context context, List<orderNonBean> datas) {
            super();
            mInflater = LayoutInflater.from(context);
            mDatas = datas;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.orderstartnonlist, parent, false);

                holder.ordernonCreateimg = (ImageView) convertView.findViewById(R.id.orderNonCreateTimeImg);
                holder.ordernonCreatetext = (TextView) convertView.findViewById(R.id.orderNonCreateTimeText);
                holder.ordernonCreatetime = (TextView) convertView.findViewById(R.id.orderNonCreateTime);
                holder.ordernonCurrentimg = (ImageView) convertView.findViewById(R.id.orderNonCurrentTimeImg);
                holder.ordernonCurrenttext = (TextView) convertView.findViewById(R.id.orderNonCurrentTimeText);
                holder.ordernonCurrenttime = (TextView) convertView.findViewById(R.id.orderNonCurrentTime);
                holder.ordernonStartimg = (ImageView) convertView.findViewById(R.id.orderNonStartTimeImg);
                holder.ordernonStarttext = (TextView) convertView.findViewById(R.id.orderNonStartTimeText);
                holder.ordernonStarttime = (TextView) convertView.findViewById(R.id.orderNonStartTime);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            orderNonBean bean = mDatas.get(position);
            holder.ordernonCreateimg.setImageResource(bean.ordernoncreateimg);
            holder.ordernonCreatetext.setText(bean.ordernoncreatetext);
            holder.ordernonCreatetime.setText( bean.ordernoncreatetime);
            holder.ordernonCurrentimg.setImageResource(bean.ordernoncurrentimg);
            holder.ordernonCurrenttext.setText( bean.ordernoncurrenttext);
            holder.ordernonCurrenttime.setText( bean.ordernoncurrenttime);
            holder.ordernonStartimg.setImageResource(bean.ordernonstartimg);
            holder.ordernonStarttext.setText( bean.ordernonstarttext);
            holder.ordernonStarttime.setText( bean.ordernonstarttime);

            return convertView;
        }

        //缓存列表项控件
        private class ViewHolder {

            //预约
            ImageView ordernonCreateimg;
            TextView ordernonCreatetext;
            TextView ordernonCreatetime;
            ImageView ordernonCurrentimg;
            TextView ordernonCurrenttext;
            TextView ordernonCurrenttime;
            ImageView ordernonStartimg;
            TextView ordernonStarttext;
            TextView ordernonStarttime;
        }

    }

    /**
     * Row data for one not-yet-executed record: three icon/label/value rows, with no actual start
     * time.
     */
    public class orderNonBean{

        private int ordernoncreateimg,ordernoncurrentimg,ordernonstartimg;
        private String ordernoncreatetext,ordernoncreatetime,ordernoncurrenttext,ordernoncurrenttime,ordernonstarttext,ordernonstarttime;


        public orderNonBean(int ordernoncreateimg, String ordernoncreatetext, String ordernoncreatetime, int ordernoncurrentimg, String ordernoncurrenttext, String ordernoncurrenttime, int ordernonstartimg, String ordernonstarttext, String ordernonstarttime) {
            this.ordernoncreateimg = ordernoncreateimg;
            this.ordernoncreatetext = ordernoncreatetext;
            this.ordernoncreatetime = ordernoncreatetime;
            this.ordernoncurrentimg = ordernoncurrentimg;
            this.ordernoncurrenttext = ordernoncurrenttext;
            this.ordernoncurrenttime = ordernoncurrenttime;
            this.ordernonstartimg = ordernonstartimg;
            this.ordernonstarttext = ordernonstarttext;
            this.ordernonstarttime = ordernonstarttime;
        }
    }

    //异步加载
    class orderStartAsyncTask extends AsyncTask<Void,Void,Bitmap> {

        /**
         * Shows a loading dialog and then, once the fetch is done, rebuilds both list adapters from
         * dd on the main thread.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opens on the main thread before doInBackground starts, so it covers the
            // whole wait on the fetch thread.
            loaddialog = new LoadingAlertDialog(orderStart.this);
            loaddialog.show("正在加载...");
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // Waits for the fetch thread started in onCreate, so its results are posted first.
                fetch.join();
            } catch (InterruptedException e) {
                // If interrupted, the wait ends early and onPostExecute builds the lists from
                // whatever dd holds at that moment.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Dismisses the dialog created in onPreExecute; the task is executed once per
            // onCreate, so each show has one matching dismiss.
            loaddialog.dismiss();

            //尚未执行项
            //list装item
            ordernonli = new ArrayList<>();
            // Each User in dd.nonOrderList becomes one bean in the same order, with InTime as
            // creation time, AutoOffTime as run duration and StartTime as scheduled start, each
            // marked with the dian_selected icon. For 2 stored records the list shows 2 items.
            for (int i=0;i<dd.nonOrderList.size();i++){
                User usernonorder = dd.nonOrderList.get(i);
                ordernonli.add(new orderNonBean(R.mipmap.dian_selected,"创建时间：",usernonorder.getInTime(),R.mipmap.dian_selected,"启动时长：",usernonorder.getAutoOffTime(),R.mipmap.dian_selected,"预约启动时间：",usernonorder.getStartTime()));
            }

            // list/item/adapter
            ordernonadapter = new orderNonAdapter(orderStart.this,ordernonli);
            // list/adapter
            ordernonlist.setAdapter(ordernonadapter);

            //已执行项
            //list装item
            orderhaveli = new ArrayList<>();
            // Applies the same mapping to dd.haveOrderList and adds ActualStartTime as a fourth
            // row, under the actual execution time label.
            for (int i = 0;i<dd.haveOrderList.size();i++){
                User userhaveorder = dd.haveOrderList.get(i);
                orderhaveli.add(new orderHaveBean(R.mipmap.dian_selected,"创建时间：",userhaveorder.getInTime(),R.mipmap.dian_selected,"启动时长：",userhaveorder.getAutoOffTime(),R.mipmap.dian_selected,"预约启动时间：",userhaveorder.getStartTime(),R.mipmap.dian_selected,"实际执行时间：",userhaveorder.getActualStartTime()));
            }

            orderhaveadapter = new orderHaveAdapter(orderStart.this,orderhaveli);
            orderhavelist.setAdapter(orderhaveadapter);

            //默认页面
            haveexec.setTextColor(Color.parseColor("#CCCCCC"));
            // Resets the tab strip to the first tab, matching setCurrentItem(0) below. meineirong
            // is decided by dd.nonOrderList, just as in the first tab's click handler.
            nonexec.setTextColor(Color.parseColor("#29d9fe"));
            haveexecimg.setVisibility(View.INVISIBLE);
            nonexecimg.setVisibility(View.VISIBLE);
            if (dd.nonOrderList.size() != 0){
                meineirong.setVisibility(View.GONE);
            }else {
                meineirong.setVisibility(View.VISIBLE);
            }
            orderpager.setCurrentItem(0);
        }
    }
}
