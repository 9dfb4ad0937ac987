/*
 * Reads the car's last position from the singleton and converts it with gpsToBd. It shows the
 * position centred at zoom 16 with a car marker, or shows a toast when there is no position. The
 * converted point is kept in carLatLng and passed on to the fence screen. The track button first
 * asks for a date. The map view is forwarded the activity's resume, pause and destroy.
 */
package com.example.administrator.ljl;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.administrator.ljl.base.BaseActivity;

import java.util.Calendar;

/**
 * The current car on the map, with the ways to its electronic fence (weilan) and to a day's track
 * (historyTracksActivity, extra "startDate" as yyyy/MM/dd).
 */
public class map extends BaseActivity {
    MapView mMapView = null;
    private BaiduMap mBaiduMap;
    LatLng carLatLng;//车辆位置（百度坐标）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before setContentView, because the layout's MapView needs it when
        // it is inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.map_screen);
        mMapView = (MapView) findViewById(R.id.carMapView);
        mBaiduMap = mMapView.getMap();

        findViewById(R.id.mapBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Singleton dd = Singleton.getInstance();
        try {
            double lat = dd.getLatitude();
            double lng = dd.getLongitude();
            // Converts only when the user has cars and the position is not 0,0, which is the value
            // the singleton holds before any position is set.
            if (dd.carList.size() > 0 && (lat != 0 || lng != 0)) {
                carLatLng = gpsToBd.getgpsToBd(lat, lng);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (carLatLng != null) {
            // The zoom is applied at once, then the centre is animated to the car.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(carLatLng));
            mBaiduMap.addOverlay(new MarkerOptions().position(carLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_car)));
        } else {
            Toast.makeText(this, "暂无车辆位置", Toast.LENGTH_SHORT).show();
        }

        //电子围栏
        findViewById(R.id.mapWeilan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(map.this, weilan.class);
                // Without a position, the fence screen opens with no coordinates. The keys are
                // "Latitude" and "Longtitude", spelled as written here.
                if (carLatLng != null) {
                    intent.putExtra("Latitude", carLatLng.latitude).putExtra("Longtitude", carLatLng.longitude);
                }
                startActivity(intent);
            }
        });
        //历史轨迹：先选日期
        findViewById(R.id.mapTrack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // The dialog opens on today's date. Calendar months run 0-11, the same as the
                // picker's.
                new DatePickerDialog(map.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // month + 1 turns the 0-based month into 1-12. For example, month index 2
                        // and day 5 are written as "03" and "05".
                        startActivity(new Intent(map.this, historyTracksActivity.class).putExtra("startDate",
                                String.format("%d/%02d/%02d", year, month + 1, day)));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed before super.onDestroy, the reverse of the order used in
        // onCreate.
        mMapView.onDestroy();
        super.onDestroy();
    }
}
