/*
 * Lets the user place a circular fence on a Baidu map and save it. After any pan or zoom, the map
 * centre becomes the fence centre, marked by a pin and a circle, and the seek bar sets the radius
 * in kilometres and picks a zoom level. The right title button sends the centre and radius to
 * Ksoap.SetMapFence on a worker thread, and onCreate starts Ksoap.GetMapFence with the same
 * handler. drawweilan draws a given stored fence and, like the static weilanthis set in onCreate,
 * is public.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;

public class weilan extends Activity {
    /**
     * Set to the current instance in onCreate so other code can reach this activity.
     */
    public static weilan weilanthis;
    private ImageView titletrackl;
    private TextView titletrackr;
    private TextView titletrackc;
    MapView mMapView = null;
    SeekBar seekBar;
    TextView seektext;
    /**
     * Set when a map status change begins and cleared when it ends, so the finish callback redraws
     * only after a change that was seen to start.
     */
    Boolean mapChanging = false;

    private BaiduMap mBaiduMap;
    LatLng carLatLng;//当前位置
    private Overlay myOverlay;
    private Overlay myOverlay2;
    /**
     * Fence radius in metres; it stays 0 until the seek bar moves, and saving is refused while it
     * is 0.
     */
    int radius = 0;
    /**
     * Last circle options drawn, reused by the seek bar to redraw the circle with a new radius.
     */
    CircleOptions yuan;
    /**
     * Created during field setup on the UI thread, so messages sent to it from the Ksoap calls run
     * there.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK has to be initialised before setContentView inflates the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.weilan);
        weilanthis = this;

        titletrackl = (ImageView) findViewById(R.id.title2L);
        titletrackc = (TextView) findViewById(R.id.title2C);
        titletrackr = (TextView) findViewById(R.id.title2R);
        titletrackl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        mMapView = (MapView) findViewById(R.id.bmapView);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seektext = (TextView) findViewById(R.id.seektext);
        mBaiduMap = mMapView.getMap();
        // Both extras default to 0, so the map is recentred only when both coordinates are
        // nonzero.
        if (getIntent().getDoubleExtra("Latitude", 0) != 0 && getIntent().getDoubleExtra("Longtitude", 0) != 0) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(getIntent().getDoubleExtra("Latitude", 0), getIntent().getDoubleExtra("Longtitude", 0))));

        }
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {//地图状态改变
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                mapChanging = true;
            }//手势操作地图，设置地图状态等操作导致地图状态开始改变。

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {//地图状态变化中

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {//地图状态改变结束
                if (mapChanging) {
                    //定位当前位置
                    carLatLng = mapStatus.target;
                    MapStatusUpdate carMsu = MapStatusUpdateFactory.newLatLng(carLatLng);
                    mBaiduMap.animateMapStatus(carMsu);

                    //开始画一个标识物
                    BitmapDescriptor carBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.tingche_mark);
                    MarkerOptions markerOptions = new MarkerOptions().icon(carBitmap).position(carLatLng);
                    // Both overlays are only ever set together below, so a non-null myOverlay
                    // means myOverlay2 exists as well.
                    if (myOverlay != null) {
                        myOverlay.remove();
                        myOverlay2.remove();
                    }
                    myOverlay = mBaiduMap.addOverlay(markerOptions);

                    //再次画一个圆
                    yuan = new CircleOptions().fillColor(0x38DF3425).center(carLatLng)
                            .stroke(new Stroke(3, 0x78DF3425)).radius(radius);
                    myOverlay2 = mBaiduMap.addOverlay(yuan);
                }
                mapChanging = false;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step is one kilometre: progress 5 gives a radius of 5000 m and the label 5
                // 公里.
                radius = 1000 * progress;

                seektext.setText(progress + "公里");

                // The circle is redrawn only once a centre has been picked; before that the radius
                // is just stored.
                if (myOverlay2 != null) {
                    myOverlay2.remove();
                    yuan.radius(radius);
                    myOverlay2 = mBaiduMap.addOverlay(yuan);
                }
                // Wider fences zoom out further: progress 10 gives zoom 13, 30 gives 11, and 60
                // gives 10.
                if (progress < 15) {
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(13));
                } else if (progress < 50) {
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(11));
                } else {
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(10));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        titletrackr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs both a picked centre and a nonzero radius; otherwise a toast asks
                // for the fence range first.
                if (carLatLng != null && radius != 0)
                    //设置电子围栏
                    new Thread() {
                        @Override
                        public void run() {
                            // Longitude is passed before latitude, in the order this call takes
                            // them.
                            Ksoap.SetMapFence(weilan.this, handler, radius, carLatLng.longitude, carLatLng.latitude);
                        }
                    }.start();
                else {
                    Toast.makeText(weilan.this, "请先设置电子围栏范围", Toast.LENGTH_SHORT).show();
                }

            }
        });

        //获取电子围栏
        new Thread() {
            @Override
            public void run() {
                Ksoap.GetMapFence(weilan.this, handler);
            }
        }.start();


    }


    /**
     * Draws a stored fence. radiusKm is in kilometres and is multiplied by 1000 for the circle, so 3
     * gives 3000 m.
     */
    public void drawweilan(double centerLongitude, double centerLatitude, int radiusKm, Boolean isOpen) {
        // LatLng takes latitude first, while this method's parameters list longitude first.
        LatLng oldlatlng = new LatLng(centerLatitude, centerLongitude);
        MapStatusUpdate carMsu = MapStatusUpdateFactory.newLatLng(oldlatlng);
        mBaiduMap.animateMapStatus(carMsu);


        //开始画一个标识物
        BitmapDescriptor carBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.tingche_mark);
        MarkerOptions markerOptions = new MarkerOptions().icon(carBitmap).position(oldlatlng);
        if (myOverlay != null) {
            // clear removes every overlay on the map, including a pin and circle the user placed
            // earlier.
            mBaiduMap.clear();
        }
        // The overlays added here are not stored in myOverlay or myOverlay2.
        mBaiduMap.addOverlay(markerOptions);

        //再次画一个圆
        yuan = new CircleOptions().fillColor(0x384D73B3).center(oldlatlng)
                .stroke(new Stroke(3, 0x784D73B3)).radius(radiusKm * 1000);
        mBaiduMap.addOverlay(yuan);

    }


}
