/*
 * Shows one vehicle's recorded route for a single day on a Baidu map and lets the user replay it
 * or jump to a moment in it. On creation the activity sets up the map, a location client and a
 * reverse geocoder. A background task then hands the intent and a loading dialog to
 * Ksoap.GetTrackDataSourceSwitch. bendiguiji turns Guijijson records into the time-stamped
 * dataList and the range-filtered latlngs and draws them, while yingyan instead queries the Baidu
 * trace service for one day and draws its result through yingyanguiji. Releasing the timeline
 * picks the nearest dataList record and marks it; the play buttons drive either mmHandler's
 * one-point-per-second steps on the main thread or the PlaybackTask worker, which blocks on a
 * shared lock while pause is set.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.TransportMode;
import com.time.view.library.TimeLineView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the geocoder listener itself, so init_new can register this activity and
 * onGetReverseGeoCodeResult fills current_loaction.
 */
public class historyTracksActivity extends Activity implements
        OnGetGeoCoderResultListener {
    private MapView mMapView = null;
    /**
     * Shared holder that supplies the terminal serial to yingyan and carries the point list and
     * moving marker from moveLooper to PlaybackTask.
     */
    Singleton dd = Singleton.getInstance();
    /**
     * Bound to the main thread's looper because the activity is constructed there; passed to Ksoap
     * together with the loading dialog.
     */
    Handler handler = new Handler();
    private BaiduMap mBaiduMap;
    private MyLocationConfiguration.LocationMode currentMode;
    private LocationClient locClient;
    /**
     * Raw points from the last successful trace-service response, stored by yingyan's listener.
     */
    private List<TrackPoint> points;
    /**
     * Main-looper handler that PlaybackTask uses to post marker rotations back to the UI thread.
     */
    private Handler mHandler;
    /**
     * Milliseconds between playback steps in PlaybackTask.
     */
    private static final int TIME_INTERVAL = 100;
    /**
     * Step length in degrees that getXMoveDistance scales by the slope.
     */
    private static final double DISTANCE = 0.0003;
    /**
     * True while playback runs; toggled by both bofang and playIv and cleared by mmHandler when a
     * run finishes.
     */
    private boolean routeFlag = false;
    /**
     * Points that passed the coordinate range check, in record order; rebuilt by bendiguiji or
     * yingyanguiji and walked by the ROUTE playback.
     */
    private List<LatLng> latlngs;
    private LBSTraceClient mTraceClient;
    LoadingAlertDialog dialog;
    private List<Object> time_list;
    private ImageView playIv;
    /**
     * what-code of the playback step messages that mmHandler handles and onDestroy removes.
     */
    public static final int ROUTE = -1;
    public static final int PROGRESS = -2;
    /**
     * The single marker shown for playback or for a timeline pick; addmarker, addmarker_new and
     * the ROUTE handler all replace or move this one field.
     */
    private Marker marker;
    public List<Guijijson> guiji_json;
    /**
     * Every record whose time parsed, with its raw GPS strings and epoch milliseconds, including
     * ones the range check left out of latlngs; searched by the timeline touch handler.
     */
    private List<GuijiData> dataList;
    Polyline mPolyline;
    /**
     * Scratch value written by bendiguiji, yingyanguiji and the PlaybackTask thread; only the last
     * write is kept.
     */
    Double distance;
    /**
     * Points of the line piece being collected for drawPolyLine.
     */
    private List<LatLng> tuoche;
    private ProgressBar bar;
    private TextView current_time;
    private TextView current_loaction;
    private TimeLineView timeLineView;
    /**
     * Delay in milliseconds between ROUTE messages, so the playback car moves one point per
     * second.
     */
    public static final long ROUTETIME = 1000; // 间隔时间
    private ImageView bofang;
    private ImageView titletrackl;
    private TextView titletrackc;
    /**
     * Index in latlngs of the next point the ROUTE handler shows; 0 means playback is at its
     * start, which playIv uses to drop the old marker reference.
     */
    private int routeIndex;

    /**
     * Order matters: init_new runs first because addmarker_new and bendiguiji use geoCoder and the
     * labels it finds, and initView must run before init because init reads the mMapView that
     * initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialized before setContentView so the MapView in the layout can be
        // created.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.historytrack);
        // Static reference that mmHandler uses as the toast context.
        historyTracksActivitythis = this;
        // 实例化轨迹服务客户端
        mTraceClient = new LBSTraceClient(getApplicationContext());
        init_new();
        playIv = (ImageView) findViewById(R.id.location_ivPlay);
        bofang = (ImageView) findViewById(R.id.iv_bofang);
        bar = (ProgressBar) findViewById(R.id.progressBar1);
        titletrackl= (ImageView) findViewById(R.id.title2L);
        titletrackc= (TextView) findViewById(R.id.title2C);
        titletrackl.setImageResource(R.mipmap.title_back);
        titletrackl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titletrackc.setText("轨迹");
        guiji_json = new ArrayList<Guijijson>();
        // 滚动轨道
        timeLineView = (TimeLineView) findViewById(R.id.timeline);
        // 设置字体大小
        timeLineView.setTextSize(10)
                // 设置滚动一圈正中间的数字  12：00、24：00
                .setCenterNum(12)
                // 设置时间伸缩的倍数
                .setMultiple(16)
                // 设置线分割的颜色
                .setMarkColor(0xBF5DCBE5)
                // 设置滚动条的背景颜色
                .setBackgroundColor(0xFF122543);
        timeLineView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the finger-up event triggers a lookup, so one lookup runs per drag;
                // returning false leaves the event to TimeLineView's own scrolling.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (dataList != null){
                        String startDate = getIntent().getStringExtra("startDate");
                        // startDate from the intent must be in year/month/day slash form to match
                        // the pattern below; a mismatch raises ParseException, which is only
                        // printed.
                        String dateTime = startDate + " " + getFormatTime();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        try {
                            Date date = sdf.parse(dateTime);
                            Log.i("nodeLocation>>>", " " + date.getTime());
                            long min = 0;
                            int minindex = 0;
                            // 查找与所选时间最接近的轨迹点
                            for (int i = 0; i < dataList.size(); i++) {
                                String lat = dataList.get(i).getLatitude();
                                String lng = dataList.get(i).getLongitude();
                                Log.i("轨迹点>>>", date + "--" + dataList.get(i) + "--" + (date.getTime() >= dataList.get(i).getTime()));
                                Log.i("轨迹点>>>>", lat + "--" + lng);
                                // Example: records at 10:00, 10:05 and 10:10 with 10:06 picked
                                // give differences of 6, 1 and 4 minutes, so index 1 wins; on a
                                // tie the strict comparison keeps the earlier record.
                                long diff = Math.abs(date.getTime() - dataList.get(i).getTime());
                                // The first record seeds the minimum, so no sentinel value is
                                // needed.
                                if (i == 0) {
                                    min = diff;
                                    minindex = i;
                                } else {
                                    if (diff < min) {
                                        min = diff;
                                        minindex = i;
                                    }
                                }
                            }
                            // The index passed is the dataList position, which can differ from the
                            // latlngs position when the range check dropped records.
                            addmarker_new(minindex, dataList.get(minindex));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(historyTracksActivity.this,"当前未查询到轨迹",Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
        // Only logs the value the timeline reports while it changes; the lookup happens on
        // touch-up instead.
        timeLineView.setNumberListener(new TimeLineView.NumberListener() {
            @Override
            public void onChanged(String s) {
                Log.i(TAG, s);
            }
        });
        mHandler = new Handler(Looper.getMainLooper());
        initView();
        init();
        // bofang drives the PlaybackTask thread, not the ROUTE messages: turning routeFlag true
        // sets pause so the thread blocks in onPauseThread at its next step, and turning it false
        // wakes it. routeFlag is shared with playIv, so pressing one button changes the state the
        // other toggles from.
        bofang.setOnClickListener(new View.OnClickListener() {// 播放
            @Override
            public void onClick(View arg0) {
                routeFlag = !routeFlag;
                bofang.setImageResource(routeFlag ? R.mipmap.pause_default
                        : R.mipmap.start_default);
                if (routeFlag) {
                    pauseThread();

                } else {
                    resumeThread();
                }
            }
        });
        playIv.setOnClickListener(new View.OnClickListener() {// 播放
            @Override
            public void onClick(View arg0) {
                // Playback needs at least one drawn point; otherwise the press is ignored.
                if (dataList!=null){
                    if (latlngs.size()>0){
                        // Starting sends ROUTE with no delay; stopping removes the pending ROUTE
                        // so the car stays put and routeIndex keeps its value, letting the next
                        // press resume from there.
                        routeFlag = !routeFlag;
                        playIv.setImageResource(routeFlag ? R.mipmap.iv_pause
                                : R.mipmap.iv_guiji_start);
                        if (routeFlag) {
                            if (routeIndex == 0) { // 置空marker
                                marker = null;
                            }
                            mmHandler.sendEmptyMessageDelayed(ROUTE, 0);
                        } else {
                            mmHandler.removeMessages(ROUTE);
                        }
                    }
                }
            }
        });
    }
    /**
     * Read by PlaybackTask before each segment; set by pauseThread and cleared by resumeThread.
     */
    private boolean pause = false;

    /**
     * Only raises the flag; the worker blocks at its next loop check, so the current segment's
     * sleep finishes first.
     */
    public void pauseThread() {
        pause = true;
    }

    /**
     * The flag is cleared before notifyAll so the woken thread sees it false and leaves its while
     * loop instead of waiting again.
     */
    public void resumeThread() {
        pause = false;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private final Object lock = new Object();

    /**
     * Called on the playback thread and blocks until resumeThread's notifyAll; an interruption is
     * printed and returns, after which PlaybackTask's loop checks pause again.
     */
    public void onPauseThread() {
        synchronized (lock) { // 同步锁
            try {
                lock.wait(); // 进入等待状态
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created in a field initializer with no looper argument, so it uses the main thread that
     * builds the activity, and every step touches the map from there. Each ROUTE message either
     * advances one point and schedules the next, or finishes the run.
     */
    private Handler mmHandler = new Handler() {
        // 用handler的延时函数调用刷新函数。
        public void handleMessage(Message msg) {
            if (msg.what == ROUTE) {
                // The finish check runs before moving, so with 3 points the car is shown at
                // indices 0 and 1 and the third message ends the run; with a single point the
                // first message ends it at once.
                if (routeIndex == latlngs.size() - 1) {
                    // 停止
                    routeFlag = false;
                    playIv.setImageResource(R.mipmap.iv_guiji_start);
                    // 信息条
                    Toast.makeText(historyTracksActivitythis, "播放完毕",
                            Toast.LENGTH_LONG).show();
                    // 移除最后一个marker
                    routeIndex = 0;
                    if (marker != null) {
                        marker.remove();
                        marker = null;
                    }
                    // addRouteLine clears every overlay, including the start and end markers from
                    // drawPolyLine, and redraws latlngs as a plain line centered on its middle
                    // point.
                    addRouteLine(latlngs);
                } else {
                    // 移动marker
                    if (routeIndex != 0) {
                    }
                    // The first step after a start creates the car marker; later steps move it.
                    // The post-increment leaves routeIndex naming the next point to show.
                    if (marker == null) {
                        OverlayOptions optionMarker = new MarkerOptions()
                                .position(latlngs.get(routeIndex++)) // 第一个点
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_car))
                                .perspective(false).anchor(0.5f, 0.5f).zIndex(10);
                        marker = (Marker) mBaiduMap.addOverlay(optionMarker);
                    } else {
                        // 标注点移动
                        marker.setPosition(latlngs.get(routeIndex++));
                    }
                    mmHandler.sendEmptyMessageDelayed(ROUTE, ROUTETIME);
                }
            }
        }
    };



    /**
     * Retry counter for yingyan.
     */
    int trackRetries = 0;

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    /**
     * Called back by geoCoder after the reverseGeoCode requests in bendiguiji and addmarker_new; a
     * null or failed result leaves the previous address on screen.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            current_loaction.setText(reverseGeoCodeResult.getAddress());
        }
    }
    private GeoCoder geoCoder;
    /**
     * 初始化地理编码以及当前时间、位置的显示控件。
     */
    private void init_new() {
        // geoCoder is created here and used later by bendiguiji and addmarker_new, so this has to
        // run before any track data is shown.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        current_time = (TextView) findViewById(R.id.current_time_his);
        current_loaction = (TextView) findViewById(R.id.current_loaction_his);
    }

    /**
     * Starts the track request right after finding the map view; the AsyncTask's background step
     * runs on another thread while onCreate continues to init.
     */
    public void initView() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        // 请求轨迹数据
        new carTrackAsyncTask().execute();
    }

    private void init() {// 设置地图显示，地图中心移动，设置中心点显示，定位。
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
        // 获取图对象
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 普通地图
        mBaiduMap.setMapStatus(msu);// 缩放比例
        // 中心显示
        currentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mBaiduMap.setMyLocationEnabled(true);

        // 定位初始化
        locClient = new LocationClient(this);
        // Requests a GPS-enabled fix every second in bd09ll coordinates; onDestroy stops the
        // client.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps

        option.setCoorType("bd09ll"); // 设置坐标类型

        option.setAddrType("all");// 设置定位地址信息

        option.setScanSpan(1000);// 每隔1秒发起一次定位请求
        locClient.setLocOption(option);
        locClient.start();// 启动定位
        // 修改定位数据后刷新图层生效
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                currentMode, true, null));
        // Tapping any marker, including the start and end markers, opens its info window;
        // returning false does not mark the click as consumed.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                showmarkerinfo(marker);
                return false;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                //当点击位置时，dialog消失
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

    }

    /**
     * Clears the whole map before drawing, so earlier markers and textured lines disappear. Lists
     * over 10000 points are cut to their first 10000; for example 12000 points draw the first
     * 10000 and center on index 5000. An empty list would fail at the get call; the ROUTE handler
     * reaches this only with latlngs non-empty.
     */
    private void addRouteLine(List<LatLng> routeList) {
        mBaiduMap.clear();
        if (routeList.size() > 10000) {
            routeList = routeList.subList(0, 10000);
        }
        OverlayOptions mOverlayOptions = new PolylineOptions().width(5)
                .color(0xFF1694FF)
                .points(routeList);
        mBaiduMap.addOverlay(mOverlayOptions);
        moveToLocation(routeList.get(routeList.size() / 2), true);
    }

    /**
     * 移动地图中心点到指定位置
     *
     * @param position
     * @param clearFlag
     */
    private void moveToLocation(LatLng position, boolean clearFlag) {
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(position);
        mBaiduMap.animateMapStatus(u);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    /**
     * Pending ROUTE messages are removed first so none fires against the destroyed map; mMapView
     * is set to null, which the runnables posted by PlaybackTask check before rotating the marker.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mmHandler.removeMessages(ROUTE);
        locClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
    }


    /**
     * 获取两点间的角度
     *
     * @param startIndex
     * @return
     */
    private double getAngle(int startIndex) {
        if ((startIndex + 1) >= mPolyline.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
//返回mPolyLine第index个点的坐标。
        LatLng startPoint = mPolyline.getPoints().get(startIndex);
        LatLng endPoint = mPolyline.getPoints().get(startIndex + 1);
        return getAngle(startPoint, endPoint);
    }

    /**
     * 根据两点算取图标转的角度
     *
     * @param fromPoint
     * @param toPoint
     * @return
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        double slope = getSlope(fromPoint, toPoint);
//用于求得直线的斜率。
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radian = Math.atan(slope);
        return 180 * (radian / Math.PI) + deltAngle - 90;
    }

    /**
     * 计算直线的截距
     *
     * @param slope
     * @param point
     * @return
     */
    private double getInterception(double slope, LatLng point) {

        return point.latitude - slope * point.longitude;
    }

    /**
     * 获取斜率
     *
     * @param fromPoint
     * @param toPoint
     * @return
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        return (toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 根据斜率算取每次移动对应的经度距离
     *
     * @param slope
     * @return
     */
    private double getXMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    /**
     * Centers on the first point, adds start and end markers, then draws the list as a textured
     * line and keeps it in mPolyline for getAngle. It adds without clearing the map, so
     * yingyanguiji can call it once per piece. An empty list fails at the first get, so nothing is
     * drawn; any other failure keeps what was added before it, and the exception is swallowed.
     */
    private void drawPolyLine(List<LatLng> polylines) {
        try {
            LatLng lg = polylines.get(0);
            LatLng point_start = new LatLng(lg.latitude, lg.longitude);
            // 移动到所要位置
            MapStatusUpdate carMsu = MapStatusUpdateFactory.newLatLng(point_start);
            mBaiduMap.animateMapStatus(carMsu);
            // 创建将要使用的marker的图标。

            // 设置两个点的图片！
            BitmapDescriptor startBitmap = BitmapDescriptorFactory
                    .fromResource(R.mipmap.map_start);
            OverlayOptions startOption = new MarkerOptions()
                    .position(point_start)
                    .icon(startBitmap)
                    .zIndex(8).draggable(true);

            LatLng lg_end = polylines.get(polylines.size() - 1);
            LatLng point_end = new LatLng(lg_end.latitude, lg_end.longitude);
            BitmapDescriptor endBitmap = BitmapDescriptorFactory
                    .fromResource(R.mipmap.map_end);
            OverlayOptions endOption = new MarkerOptions()
                    .position(point_end)
                    .icon(endBitmap)
                    .zIndex(8).draggable(true);
            List<OverlayOptions> overlay = new ArrayList<OverlayOptions>();
            overlay.add(startOption);
            overlay.add(endOption);
            mBaiduMap.addOverlays(overlay);


            // 设置轨道线的属性
            List<BitmapDescriptor> customList = new ArrayList<BitmapDescriptor>();
            customList.add(BitmapDescriptorFactory.fromResource(R.mipmap.guiji_blue));
            // The texture list holds the single guiji_blue bitmap, referenced by index 0.
            List<Integer> index = new ArrayList<Integer>();
            index.add(0);
            // 画线
            PolylineOptions polylineOptions = new PolylineOptions().points(polylines)
                    .width(15).color(R.mipmap.guiji_blue)
                    .customTextureList(customList)
                    .textureIndex(index);
            mPolyline = (Polyline) mBaiduMap.addOverlay(polylineOptions);

        } catch (Exception e) {
        }
    }

    /**
     * Returns at once; the marker moves on the new worker thread.
     */
    public void moveLooper(List<LatLng> polylines, Marker mMoveMarker) {

        // PlaybackTask reads the points and the marker from the Singleton, so both are stored before
        // the thread starts.
        dd.setPolylines(polylines);
        dd.setmMoveMarker(mMoveMarker);
        new Thread(new PlaybackTask()).start();
    }

    // 检索规划路线
    private RoutePlanSearch mSearch;

    /**
     * Creates the route search and registers a listener; only driving results are handled, and of
     * those only the first route line when the search reports no error.
     */
    public void luxianguihua() {
        mSearch = RoutePlanSearch.newInstance();
        OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
            public void onGetWalkingRouteResult(WalkingRouteResult result) {
            }

            public void onGetTransitRouteResult(TransitRouteResult result) {
            }

            public void onGetBikingRouteResult(BikingRouteResult result) {
            }

            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    DrivingRouteLine routeLine = result.getRouteLines().get(0);
                    drawDrivingRoute(routeLine);
                }
            }
        };
        mSearch.setOnGetRoutePlanResultListener(listener);
    }

    /**
     * Joins the way points of all steps, in order, into one red line of width 10. OverlayManager
     * pulls the list through getOverlayOptions, so the list is filled before addToMap; its click
     * callbacks return false and consume nothing.
     */
    private void drawDrivingRoute(DrivingRouteLine drivingRouteLine) {
        final ArrayList<OverlayOptions> list = new ArrayList<OverlayOptions>();
        PolylineOptions object = new PolylineOptions();
        List<LatLng> allPoints = new ArrayList<LatLng>();
        List<DrivingRouteLine.DrivingStep> allStep = drivingRouteLine.getAllStep();
        for (int i = 0; i < allStep.size(); i++) {
            DrivingRouteLine.DrivingStep drivingStep = allStep.get(i);
            List<LatLng> wayPoints = drivingStep.getWayPoints();
            allPoints.addAll(wayPoints);
        }
        object.color(0xffff0000).width(10).points(allPoints);
        list.add(object);
        final OverlayManager overlayManager = new OverlayManager(mBaiduMap) {

            @Override
            public boolean onPolylineClick(Polyline polyline) {
                return false;
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }

            @Override
            public List<OverlayOptions> getOverlayOptions() {
                return list;
            }
        };
        overlayManager.addToMap();
    }

    /**
     * guijilist must be non-empty, since the first record sets the time label and the first
     * reverse geocode before the loop. A record adds to dataList when its time parses with dashes,
     * and to latlngs when its converted position lies inside latitude 3.86 to 53.55 and longitude
     * 73.66 to 135.05, so the two lists can differ in length. The whole filtered list is drawn as
     * one line; unlike yingyanguiji, it is not split at long gaps.
     */
    public void bendiguiji(List<Guijijson> guijilist) {
        tuoche = new ArrayList<LatLng>();
        latlngs = new ArrayList<LatLng>();// 经过范围过滤后的坐标
        dataList = new ArrayList<GuijiData>();
        current_time.setText(guijilist.get(0).getInDatetime());
        LatLng ll = gpsToBd.getgpsToBd(Double.valueOf(guijilist.get(0).getLatitude()),
                Double.valueOf(guijilist.get(0).getLongitude()));
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                .location(ll));
        for (int i = 0; i < guijilist.size(); i++) {
            String tracklatitude = guijilist.get(i).getLatitude();
            String tracklongitude = guijilist.get(i).getLongitude();
            String currentTime = guijilist.get(i).getInDatetime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = sdf.parse(currentTime);
                long time_now = date.getTime();
                dataList.add(new GuijiData(time_now, tracklatitude, tracklongitude));
            } catch (ParseException e) {
            }
            // 12:00:00
            String my_time = currentTime.substring(11);
            Log.i("测试>>>", my_time);
            // 发动机状态
            boolean engineState = guijilist.get(i).isEngineState();
            // Converted through gpsToBd before the range check, so the check applies to the
            // converted values.
            LatLng la = gpsToBd.getgpsToBd(Double.parseDouble(tracklatitude),
                    Double.parseDouble(tracklongitude));
            if (la.latitude < 53.55 && la.latitude > 3.86
                    && la.longitude < 135.05 && la.longitude > 73.66) {
                latlngs.add(new LatLng(la.latitude, la.longitude));
                Log.e(">>>轨迹坐标", "纬度：" + la.latitude + "  经度："
                        + la.longitude + "  当前时间：" + currentTime + "  发动机状态："
                        + engineState);
            }
        }
        if (latlngs.size() > 0) {
            // Every filtered point is copied in order, then the last one, which the pair loop
            // stops short of.
            for (int x = 0; x < latlngs.size() - 1; x++) {
                distance = DistanceUtil.getDistance(latlngs.get(x),
                        latlngs.get(x + 1));
                tuoche.add(latlngs.get(x));
            }
            tuoche.add(latlngs.get(latlngs.size() - 1));
            drawPolyLine(tuoche);
        } else {
            Toast.makeText(historyTracksActivity.this, "查询不到轨迹", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queries one whole day: the date string in year/month/day slash form is parsed as local
     * midnight and converted to Unix seconds, and endTime adds 86399 so the window ends one second
     * before the next midnight. A date that fails to parse is printed and no request is sent. The
     * request asks for processed points, one page of up to 5000; the listener draws them through
     * yingyanguiji on success and retries by calling yingyan again with the same date on failure.
     */
    public void yingyan(final String starttime) {

        // 轨迹服务ID
        long serviceId = 148548;
        // 设备名称
        String entityName = dd.getTerminalSN();
        // 开始时间(Unix时间戳)
        DateFormat dayFormat = new SimpleDateFormat("yyyy/M/d");
        // 请求标识
        int tag = 1;
        Date day = null;
        try {
            day = dayFormat.parse(starttime);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        // Milliseconds to seconds, since the request takes Unix timestamps.
        long startTime = day.getTime() / 1000L;

        // 结束时间(Unix时间戳)
        long endTime = startTime + 86400 - 1;

        // 创建历史轨迹请求实例
        HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest(tag, serviceId, entityName);
        historyTrackRequest.setStartTime(startTime);// 设置开始时间
        historyTrackRequest.setEndTime(endTime);// 设置结束时间
        historyTrackRequest.setPageSize(5000);// 每页返回5000条
        historyTrackRequest.setProcessed(true);
        ProcessOption processOption = new ProcessOption(true, true, true, 0, TransportMode.driving);
        historyTrackRequest.setProcessOption(processOption);

        // 创建轨迹监听器（用于接收历史轨迹回调）
        OnTrackListener mTrackListener = new OnTrackListener() {
            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse response) {
                Log.i("鹰眼", response.toString());
                if (response.getStatus() != 0) {
                    // trackRetries counts failed responses in a row. Failures seen with it at 0 to 3
                    // retry the same day; the fifth failure in a row shows the toast and resets it.
                    if ((trackRetries++) > 3) {
                        Toast.makeText(historyTracksActivity.this, "获取历史轨迹失败", Toast.LENGTH_SHORT).show();
                        trackRetries = 0;
                    } else {
                        yingyan(starttime);
                    }
                } else {
                    trackRetries = 0;
                    // A success with no points draws nothing and shows no message.
                    if (response.getSize() > 0 && response.getTrackPoints() != null) {
                        try {
                            points = response.getTrackPoints();
                            Log.i("鹰眼", points.toString());
                            // 移动到所要位置
                            MapStatusUpdate carMsu = MapStatusUpdateFactory.newLatLng(new LatLng(points.get(0).getLocation().getLatitude(), points.get(0).getLocation().getLongitude()));
                            mBaiduMap.animateMapStatus(carMsu);
                            // 划线
                            yingyanguiji(points);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        };

        // 通过轨迹服务客户端请求历史轨迹服务
        mTraceClient.queryHistoryTrack(historyTrackRequest, mTrackListener);
    }

    /**
     * Rebuilds latlngs from the trace points that pass the same range check as bendiguiji, then
     * splits them wherever consecutive points are 5000 m or more apart, drawing each piece
     * separately so no line spans the gap. Example: A, B, C with B to C 6 km draws [A, B], then
     * [C] by itself at the end.
     */
    private void yingyanguiji(List<TrackPoint> points) {
        tuoche = new ArrayList<LatLng>();
        latlngs = new ArrayList<LatLng>();
        for (int i = 0; i < points.size(); i++) {
            LatLng la = new LatLng(points.get(i).getLocation().getLatitude(), points.get(i).getLocation().getLongitude());
            if (la.latitude < 53.55 && la.latitude > 3.86
                    && la.longitude < 135.05 && la.longitude > 73.66) {
                latlngs.add(la);
            }
            Log.e(">>>轨迹坐标", "纬度：" + la.latitude + "  经度："
                    + la.longitude);
        }
        if (latlngs.size() > 0) {
            for (int x = 0; x < latlngs.size() - 1; x++) {
                distance = DistanceUtil.getDistance(latlngs.get(x),
                        latlngs.get(x + 1));
                if (distance < 5000d) {
                    tuoche.add(latlngs.get(x));
                } else {
                    tuoche.add(latlngs.get(x));
                    // 画出来移动的线路
                    drawPolyLine(tuoche);
                    // Emptied after drawing so the next piece starts fresh.
                    tuoche.clear();
                }
            }
            tuoche.add(latlngs.get(latlngs.size() - 1));
            drawPolyLine(tuoche);
        } else {
            Toast.makeText(historyTracksActivity.this, "查询不到轨迹", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs mPolyline to hold at least two points, because the starting rotation comes from
     * getAngle(0); the flat car marker is anchored at its center and handed to moveLooper with
     * latlngs.
     */
    private void caranim() {
        if (latlngs != null) {
            if (latlngs.size() > 0) {
                OverlayOptions option = new MarkerOptions().flat(true)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.mipmap.map_car))
                        .position(latlngs.get(0))
                        .rotate((float) getAngle(0));
                Marker mMoveMarker = (Marker) mBaiduMap.addOverlay(option);
                moveLooper(latlngs, mMoveMarker);
            }
        }
    }

    /**
     * Walks each consecutive pair of Singleton points: it waits while pause is set, then, for
     * pairs under 5000 m apart, places the marker at the first point, posts its rotation toward
     * the second to the main thread and sleeps TIME_INTERVAL. Pairs 5000 m or more apart are
     * skipped without sleeping, so the marker jumps across the gap. An exception is logged and the
     * loop goes on with the next pair.
     */
    private class PlaybackTask implements Runnable {
        public void run() {

            for (int i = 0; i < dd.getPolylines().size() - 1; i++) {
                try {
                    while (pause) {
                        onPauseThread();
                    }
                    final LatLng startPoint = dd.getPolylines().get(i);
                    final LatLng endPoint = dd.getPolylines().get(i + 1);
                    distance = DistanceUtil.getDistance(startPoint, endPoint);
                    //<5000目的是过滤掉不必要的连线
                    if (distance < 5000d) {
                        dd.getmMoveMarker().setPosition(startPoint);
                        mHandler.post(new Runnable() {
                            public void run() {
                                // Skips the rotation once onDestroy has nulled mMapView.
                                if (mMapView != null) {
                                    dd.getmMoveMarker().setRotate((float) getAngle(startPoint, endPoint));
                                }
                            }
                        });
                        Thread.sleep(TIME_INTERVAL);
                    }

                } catch (Exception ex) {
                    Log.i("Exception>>>>", ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * onPreExecute runs on the UI thread before the background step, so the dialog exists when it
     * is passed to Ksoap together with handler and the launching intent; doInBackground returns
     * null and no completion step is overridden.
     */
    class carTrackAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new LoadingAlertDialog(historyTracksActivity.this);
            dialog.show("正在获取行车轨迹......");
        }

        @Override
        protected Void doInBackground(Void... params) {
            Ksoap.GetTrackDataSourceSwitch(historyTracksActivity.this, handler,
                    dialog, getIntent());
            return null;
        }

    }

    /**
     * Replaces the current marker with a pin at the trace point, centers on it and opens its info
     * window at once. The location time is in seconds and is multiplied by 1000 for Date, and the
     * title joins the index and the time, so index 3 at 08:15:30 gives "3. 08:15:30".
     */
    private void addmarker(int num, TrackPoint trackPoint) {
        if (marker != null) {
            marker.remove();
        }
        mBaiduMap.hideInfoWindow();
        // 定义Maker坐标点
        LatLng latLng = new LatLng(trackPoint.getLocation().getLatitude(), trackPoint.getLocation().getLongitude());
        // 移动地图到执行位置。
        MapStatusUpdate carMsu = MapStatusUpdateFactory.newLatLng(latLng);
        mBaiduMap.animateMapStatus(carMsu);
        Date date = new Date(trackPoint.getLocTime() * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String datestr = sdf.format(date);
        Bundle bundle = new Bundle();
        bundle.putString("信息", trackPoint.toString());
        bundle.putDouble("sudu", trackPoint.getSpeed());
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.img_position))
                .title((num) + ". " + datestr).extraInfo(bundle);
        // 在地图上添加Marker，并显示
        marker = (Marker) mBaiduMap.addOverlay(option);
        showmarkerinfo(marker);
    }

    /**
     * Works like addmarker for a GuijiData record, but it converts the GPS strings with gpsToBd,
     * writes the full date and time to current_time and starts a reverse geocode that later fills
     * current_loaction; it does not open the info window. Because marker is shared with the ROUTE
     * playback, a timeline pick removes the moving car marker.
     */
    private void addmarker_new(int number, GuijiData point) {
        if (marker != null) {
            marker.remove();
        }
        mBaiduMap.hideInfoWindow();
        // 定义Maker坐标点
        LatLng latLng = gpsToBd.getgpsToBd(Double.valueOf(point.getLatitude()), Double.valueOf(point.getLongitude()));
        // 移动地图到执行位置。
        MapStatusUpdate carMsu = MapStatusUpdateFactory.newLatLng(latLng);
        mBaiduMap.animateMapStatus(carMsu);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date(point.getTime());
        String sDateTime = sdf.format(date);
        current_time.setText(sDateTime);
        LatLng ll = gpsToBd.getgpsToBd(Double.valueOf(point.getLatitude()),
                Double.valueOf(point.getLongitude()));
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                .location(ll));
        Bundle bundle = new Bundle();
        bundle.putString("信息", point.toString());
        bundle.putDouble("sudu", point.getTime());
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.img_position))
                .title((number) + ". " + sDateTime).extraInfo(bundle);
        // 在地图上添加Marker，并显示
        marker = (Marker) mBaiduMap.addOverlay(option);
    }

    /**
     * Tapping the text shows the 信息 string of item's extraInfo, where it has one.
     */
    private void showmarkerinfo(Marker item) {
        // Inflated with the application context; item is captured by the click listener, so the
        // toast reads the extra info of the marker that opened this window.
        View markView = View.inflate(getApplicationContext(), R.layout.markerview, null);
        TextView titleText = (TextView) markView.findViewById(R.id.marker_text1);

        // 设置标题以及信息。
        titleText.setText(item.getTitle());

        titleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 显示信息
                // The start and end markers carry no extra info.
                if (item.getExtraInfo() != null) {
                    Toast.makeText(historyTracksActivity.this, item.getExtraInfo().getString("信息"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
        InfoWindow mInfoWindow = new InfoWindow(markView, item.getPosition(), -47);
        // 显示InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);

    }

    /**
     * Turns the timeline's hour value into HH:mm:ss, with hours and minutes from the whole minutes
     * and seconds from rounding what is left. Example: 9.2575 hours is 555.45 minutes, giving h 9
     * and m 15, and 33327 seconds % 60 is 27, so "09:15:27". A rounded 60 adds one minute and
     * keeps ":00"; seconds are not zero-padded.
     */
    private String getFormatTime() {

        float time = timeLineView.getTime();//单位为小时
        int m = 0;
        int h = 0;
        String ssecond = ":00";
        m = (int) (((time * 60) % 60));
        h = (int) (time * 60) / 60;
        //分秒
        int second = Math.round(3600 * time % 60);
        if (second == 60)
            m++;
        else if (second != 0) {
            ssecond = ":" + second;
        }
        return formatTime(h) + ":" + formatTime(m) + ssecond;
    }

    /**
     * 格式化小时和分钟
     *
     * @param time
     * @return
     */
    public String formatTime(int time) {

        String newTime = "";
        if (time < 10)
            newTime = "0" + time;
        else
            newTime += time;
        return newTime;
    }

    /**
     * Set in onCreate; mmHandler uses it as the toast context.
     */
    public static historyTracksActivity historyTracksActivitythis;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            historyTracksActivity.this.finish();

        }
        return false;
    }

    /**
     * Log tag for the timeline value listener.
     */
    private static final String TAG = "历史轨迹>>>";

}
