/*
 * Shows the selected car's driving summary and position on a Baidu map. onCreateView initializes
 * the map SDK, inflates the layout, centers the map on the car when the user is logged in, wires
 * tap handlers on the summary tiles and starts a background thread that fetches driving statistics
 * over SOAP. GetDrivingDataCountInfo runs off the main thread and hands its results to the views
 * through handler. The car list, selected index, GPS state, coordinates and login data all come
 * from the shared Singleton. Other code can reach this instance through the static
 * dateFragpag1this to push voltage updates or re-center the map.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DateFragpag1 extends Fragment {
    private LinearLayout lin1, lin2, lin3, lin4, lin5, lin6;

    /**
     * Shared state holder: carList, getcarPosition(), getGpsState(), coordinates, SID and UserID
     * are all read from here rather than kept in the fragment.
     */
    Singleton dd = Singleton.getInstance();
    /**
     * Set in onCreateView, so it is null until the first view is built and then points at the most
     * recently created instance.
     */
    public static DateFragpag1 dateFragpag1this;
    String avgfc;//平均油耗
    String avgSpeed;//平均车速
    String mileage;//里程
    String mileagetime;//耗时
    String MaintainRemainMileage;//保养提醒公里
    String MaintainRemainTime;//保养提醒时间
    String RunState;//行驶状态 0 静止     1 行驶
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper; the network
     * thread uses it to touch the TextViews.
     */
    Handler handler = new Handler();

    public TextView xingchedistance, xingchetime, xingcheyhao, avgspeed, xingchedianya, enginetemp;
    MapView mMapView = null;
    private BaiduMap mBaiduMap;
    LatLng carLatLng;
    /**
     * The car marker currently on the map, kept so centerToCarLocation can remove it before adding
     * a new one and only one marker is ever shown.
     */
    private Overlay myOverlay;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_1, null, false);
        // Runs before the TextViews are looked up; it only touches the map and, when logged in,
        // the car marker.
        baiduditu(view);

        dateFragpag1this = this;
        xingchedistance = (TextView) view.findViewById(R.id.xingcheDistance);
        xingchetime = (TextView) view.findViewById(R.id.xingcheTime);
        xingcheyhao = (TextView) view.findViewById(R.id.xingcheYhao);
        avgspeed = (TextView) view.findViewById(R.id.avgSpeed);
        xingchedianya = (TextView) view.findViewById(R.id.xingcheDianya);
        // A null voltage shows a dash; otherwise the value gets a " V" suffix, e.g. "12.6" becomes
        // "12.6 V".
        xingchedianya.setText(dd.getBatteryVoltage() == null ? "——" : dd.getBatteryVoltage() + " V");
        enginetemp = (TextView) view.findViewById(R.id.engineTemperature);
        lin1 = (LinearLayout) view.findViewById(R.id.xingcheLin1);
        lin2 = (LinearLayout) view.findViewById(R.id.xingcheLin2);
        lin3 = (LinearLayout) view.findViewById(R.id.xingcheLin3);
        lin6 = (LinearLayout) view.findViewById(R.id.xingcheLin6);
        lin5 = (LinearLayout) view.findViewById(R.id.xingcheLin5);
        lin4 = (LinearLayout) view.findViewById(R.id.xingcheLin4);
        xingchedistance.getPaint().setFakeBoldText(true);
        xingchetime.getPaint().setFakeBoldText(true);
        xingcheyhao.getPaint().setFakeBoldText(true);
        avgspeed.getPaint().setFakeBoldText(true);
        xingchedianya.getPaint().setFakeBoldText(true);
        enginetemp.getPaint().setFakeBoldText(true);

        lin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setMessage("安装《联车宝盒》后的累计行驶里程");
                dialog.setIcon(R.mipmap.logo);
                dialog.setTitle("提示信息");
                dialog.setPositiveButton("确定", null);
                dialog.show();
            }
        });

        lin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setMessage("安装《联车宝盒》后的的累计行驶时间");
                dialog.setIcon(R.mipmap.logo);
                dialog.setTitle("提示信息");
                dialog.setPositiveButton("确定", null);
                dialog.show();
            }
        });

        // Opens the maintenance screen only when a car exists, its car state is "1" and the GPS
        // state is "1"; each failed check shows its own toast instead.
        lin3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Singleton dd = Singleton.getInstance();
                if (dd.carList.size() > 0) {
                    // The selected index from the singleton is assumed valid for carList once the
                    // list is non-empty.
                    User usercar = dd.carList.get(dd.getcarPosition());
                    if (usercar.getCarState().equals("1")) {
                        if (dd.getGpsState().equals("1")) {
                            startActivity(new Intent(getActivity(), Baoyang.class));
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.lixiantishi), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "您的车辆未绑定设备或未审核", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no cars, the login flag tells the two cases apart:
                    // String.valueOf(false) is "false", so a logged-out user gets the "not logged
                    // in" toast and a logged-in one gets "no vehicle".
                    if (String.valueOf(MainActivity.mainActivitythis.denglu).equals("false")) {
                        Toast.makeText(getActivity(), "您当前未登录", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "暂无车辆", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        lin6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        lin5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        lin4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Network calls cannot run on the main thread, so both requests run here in sequence; the
        // GPS state is read only after GetCarStateInfoCurrent22 returns, so any value that call
        // stores in the singleton is the one checked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (dd.carList.size() > 0) {
                    Ksoap.GetCarStateInfoCurrent22();
                    if (dd.getGpsState().equals("1")) {
                        // Called only when carList is non-empty, which GetDrivingDataCountInfo
                        // relies on when it indexes the list.
                        GetDrivingDataCountInfo();
                    }
                }
            }
        }).start();
        return view;
    }

    /**
     * MapView 是地图主控件
     */
    private void baiduditu(View view) {
        // 获取地图控件引用
        mMapView = (MapView) view.findViewById(R.id.bmapView);
        // Lets the map take touch input for panning and zooming.
        mMapView.setClickable(true);

        mBaiduMap = mMapView.getMap();

//        创建地图缩放级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);

        // Sets zoom level 16 before any centering, so the later animateMapStatus only moves the
        // center and keeps this zoom.
        mBaiduMap.setMapStatus(msu);

        // Centering needs car data that only exists after login; logged-out users see the map at
        // the SDK's default center.
        if (MainActivity.mainActivitythis.denglu) {
            centerToCarLocation();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // The Baidu MapView has to receive the host's resume, pause and destroy callbacks to
        // manage its rendering and resources; these three overrides forward them.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * Chooses a position, animates the map to it and replaces the car marker. It reads the car
     * fragment's GPS text as the switch: "0" or "关闭" selects the fixed coordinates below, any
     * other text selects the singleton's latitude and longitude.
     */
    public void centerToCarLocation() {
        try {
//        定位到当前车辆位置
            if (CarFragment.carfragmentthis.gpstext.getText().equals("0") || CarFragment.carfragmentthis.gpstext.getText().equals("关闭")) {
                carLatLng = new LatLng(28.239604, 113.136367);
            } else {
                carLatLng = new LatLng(dd.getLatitude(),
                        dd.getLongitude());
            }

            // Only the map center changes here; the zoom set in baiduditu is kept.
            MapStatusUpdate carMsu = MapStatusUpdateFactory.newLatLng(carLatLng);
            mBaiduMap.animateMapStatus(carMsu);
//定义Maker坐标点
            BitmapDescriptor carBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.map_car);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions carOption = new MarkerOptions().icon(carBitmap)
                    .position(carLatLng);
            // Removing the previous marker first keeps repeated calls from stacking several car
            // icons on the map.
            if (myOverlay != null) myOverlay.remove();

            //在地图上添加Marker，并显示
            myOverlay = mBaiduMap.addOverlay(carOption);
        } catch (Exception e) {
            // Any exception, for example when the car fragment reference is not set yet, is
            // printed and ignored, so a failed center leaves the screen usable.
            e.printStackTrace();
        }
    }


//    车辆电压广播
    public void databc(Intent intent) {
        // With GPS state "1" the raw "batteryVoltage" extra is shown as sent, without the " V"
        // suffix used at startup; any other state shows a dash.
        if (dd.getGpsState().equals("1")) {
            String batteryvoltage = intent.getStringExtra("batteryVoltage");
            xingchedianya.setText(batteryvoltage);
        } else {
            xingchedianya.setText("——");
        }
    }

    //    胎压状态发生改变广播
    public void StateBC(Intent intent) {
        if (dd.getGpsState().equals("1")) {
            String tirePressureFL = intent.getStringExtra("tirePressureFL");
            String tirePressureFR = intent.getStringExtra("tirePressureFR");
            String tirePressureBL = intent.getStringExtra("tirePressureBL");
            String tirePressureBR = intent.getStringExtra("tirePressureBR");
        }
    }


    /**
     * Blocking SOAP call, so it must run off the main thread. It authenticates with the selected
     * car's terminal serial number and ID plus the user's SID and UserID. On Error "0" it copies
     * the statistics into fields and posts them to the views; otherwise it posts the error code to
     * Returnflag.flag.
     */
    public void GetDrivingDataCountInfo() {
        final String nameSpace = "http://tempuri.org/";
        String methodName = "GetDrivingDataCount";
        String endPoint = IPAddress.getIpaddress();
        //SoapAction地址
        String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/" + methodName;
        Singleton dd = Singleton.getInstance();
        User usercar = dd.carList.get(dd.getcarPosition());
        SoapObject rpc = new SoapObject(nameSpace, methodName);

        TerminalVerKeyEntity TKE = new TerminalVerKeyEntity();

        TKE.setSID(dd.SID);
        TKE.setUserID(dd.UserID);
        // The key is an MD5 hash of stringSplit's output for UserID followed by SID, with a fixed
        // suffix appended before hashing.
        TKE.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID) + "wcbkj"));
        TKE.setTerminalSN(usercar.getTerminalSN());
        TKE.setTerminalID(usercar.getTerminalID());
        PropertyInfo pro = new PropertyInfo();
        pro.setName("TerminalKey");
        pro.setValue(TKE);

        // Declaring the property type as the entity class lets ksoap2 serialize it as a complex
        // object instead of a string.
        pro.setType(TKE.getClass());
        rpc.addProperty(pro);

        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.bodyOut = rpc;

        // 设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        // Registers base64 marshalling for byte arrays on this envelope.
        new MarshalBase64().register(envelope); //序列化

        // 等价于envelope.bodyOut = rpc;
        envelope.setOutputSoapObject(rpc);
        // Maps the entity class to the element name "TerminalKeyEntity" in its namespace so the
        // request XML uses the type name the service expects.
        envelope.addMapping(TerminalVerKeyEntity.terminalNameSpace,
                "TerminalKeyEntity", TKE.getClass());
        //通过WebService的链接地址创建一个HttpTransportSE对象
        HttpTransportSE transport = new HttpTransportSE(endPoint);
        transport.debug = true;

        try {
            transport.call(soapAction, envelope);

            if (envelope.getResponse() != null) {
                final SoapObject response = (SoapObject) envelope
                        .getResponse();
                final SoapPrimitive errorCode = (SoapPrimitive) response
                        .getProperty("Error");
                final SoapObject data = (SoapObject) response.getProperty("Data");
                // Reads "Data" before checking the error code and logs it, so a response whose
                // Data property is missing throws here and lands in the catch below.
                Log.e("dataresult>>>", data.toString());
                if (errorCode.toString().equals("0")) {
                    // The results go into fields rather than locals so the Runnable posted below
                    // can read them later on the main thread.
                    avgSpeed = data.getProperty("AgeSpeed").toString();
                    mileage = data.getProperty("Mileage").toString();
                    mileagetime = data.getProperty("MileageTime").toString();
                    MaintainRemainMileage = data.getProperty("MaintainRemainMileage").toString();
                    MaintainRemainTime = data.getProperty("MaintainRemainTime").toString();
                    RunState = data.getProperty("RunState").toString();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            xingchedistance.setText(mileage);
                            xingchetime.setText(mileagetime);
                            // This tile is filled with the maintenance-reminder mileage.
                            xingcheyhao.setText(MaintainRemainMileage);
                            avgspeed.setText(avgSpeed);
                            // RunState "0" shows "静止" and any other value shows "行驶", e.g. "1"
                            // gives "行驶".
                            enginetemp.setText(RunState.equals("0") ? "静止" : "行驶");
                        }
                    });

                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Error handling is delegated with the activity as context, posted so
                            // it runs on the main thread.
                            Returnflag.flag(getActivity(), errorCode.toString());
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Network or parsing failures are only logged, and the tiles keep whatever text they
            // had.
            e.printStackTrace();
            Log.e("GetDrivingDataCountInfo()>>>e", e.toString());
        }
    }
}
