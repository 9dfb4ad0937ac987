/*
 * Builds the service tab's view from R.layout.fuwu and attaches a click handler to each of
 * fourteen LinearLayout tiles, each handler either opening an Activity or showing a Toast. The
 * handlers read shared state they do not own: the login flag MainActivity.mainActivitythis.denglu,
 * and the car list and selected position held by Singleton.getInstance(). Three tiles check only
 * the login flag, three need a non-empty car list, and four also need the selected car's state to
 * equal "1" and pass interval_time.isFastClick(). The remaining four always show the same fixed
 * Toast.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

public class Fuwufragment extends Fragment {
    public static  Fuwufragment fuwufragmentthis;
    /**
     * Tile fields are filled in onCreateView, so they are null until the view has been created and
     * are set again on every recreation.
     */
    LinearLayout fuwu_daohang,fuwu_guiji,fuwu_jiuyuan,fuwu_guzhang_jilu,fuwu_zixun,fuwu_jifen,fuwu_map,fuwu_weizhang;
    /**
     * Six tiles bound to the xingcheLin1 to xingcheLin6 ids, each with its own handler below.
     */
    LinearLayout xingcheLin1, xingcheLin2, xingcheLin3,xingcheLin4,xingcheLin5,xingcheLin6;
    Singleton dd=Singleton.getInstance();
    /**
     * Looks up every tile, gives it a listener, and returns the inflated view; all checks happen
     * at click time, so state read by the handlers can change after this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Uses the Activity's inflater rather than the inflater parameter, with attachToRoot false
       // so the fragment manager attaches the returned view to container itself.
       View view= LayoutInflater.from(getActivity()).inflate(R.layout.fuwu,container,false);
        xingcheLin1=(LinearLayout)view.findViewById(R.id.xingcheLin1);
        xingcheLin2=(LinearLayout)view.findViewById(R.id.xingcheLin2);
        xingcheLin3=(LinearLayout)view.findViewById(R.id.xingcheLin3);
        xingcheLin4=(LinearLayout)view.findViewById( R.id.xingcheLin4);
        xingcheLin5=(LinearLayout)view.findViewById(R.id.xingcheLin5);
        xingcheLin6=(LinearLayout)view.findViewById(R.id.xingcheLin6);
        // The map and violation tiles use the faxian_tab_1 and faxian_tab_5 ids; the layout must
        // define every id looked up here, because a missing one yields null and the
        // setOnClickListener call below throws.
        fuwu_map=(LinearLayout)view.findViewById( R.id.faxian_tab_1);
        fuwu_weizhang=(LinearLayout)view.findViewById( R.id.faxian_tab_5);
        fuwu_daohang=(LinearLayout)view.findViewById(R.id.fuwu_daohang);
        fuwu_guiji=(LinearLayout)view.findViewById(R.id.fuwu_guiji);
        fuwu_jiuyuan=(LinearLayout)view.findViewById(R.id.fuwu_jiuyuan);
        fuwu_guzhang_jilu=(LinearLayout)view.findViewById(R.id.fuwu_guzhang_jilu);
        fuwu_zixun=(LinearLayout)view.findViewById(R.id.fuwu_zixun);
        fuwu_jifen=(LinearLayout)view.findViewById(R.id.fuwu_jifen);
        // Login-gated tile: when denglu is false it shows a Toast, otherwise it opens carManger;
        // the car list is not consulted.
        xingcheLin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.mainActivitythis.denglu==false){
                    Toast.makeText(getActivity(),"您当前未登录",Toast.LENGTH_SHORT).show();
                }else {
                    startActivity(new Intent(getActivity(), carManger.class));

                }
            }
        });
        // Bound-car tile: opens GPSterminSet only when isFastClick() returns true, at least one
        // car exists and the selected car's state equals "1".
        xingcheLin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isFastClick() returns false the click does nothing at all, with no Toast.
                if (interval_time.isFastClick()){
                    // Fetched again on each click so the current list and position are read rather
                    // than a value captured at creation.
                    Singleton dd=Singleton.getInstance();
                    if (dd.carList.size()>0){
                        // getcarPosition() must lie between 0 and carList.size() - 1; the size
                        // check above only guarantees the list is not empty.
                        User usercar=dd.carList.get(dd.getcarPosition());
                        // Any state other than the exact string "1" takes the unbound or
                        // unapproved branch, so "0" or "2" both show that Toast.
                        if (usercar.getCarState().equals("1")){
                            startActivity(new Intent(getActivity(),GPSterminSet.class));
                        }else {
                            Toast.makeText(getActivity(),"您的车辆未绑定设备或未审核",Toast.LENGTH_SHORT).show();

                        }
                    }else {
                        // The login flag is checked only when the list is empty;
                        // String.valueOf(false) is "false", so this matches denglu == false, and a
                        // logged-in user with no cars gets the no-car Toast instead.
                        if (String.valueOf(MainActivity.mainActivitythis.denglu).equals("false")){
                            Toast.makeText(getActivity(),"您当前未登录",Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(getActivity(),"暂无车辆",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        // Login-gated like the first tile, opening Authorize.
        xingcheLin3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.mainActivitythis.denglu==false){
                    Toast.makeText(getActivity(),"您当前未登录",Toast.LENGTH_SHORT).show();
                }else {
                    startActivity(new Intent(getActivity(), Authorize.class));
                }
            }
        });
        // Car-list tile: a non-empty list opens Baoyang without checking the login flag, the car
        // state or isFastClick(); with an empty list, the flag only picks which of two Toasts
        // appears.
        xingcheLin4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Singleton dd=Singleton.getInstance();
                if (dd.carList.size()>0){
                    startActivity(new Intent(getActivity(), Baoyang.class));
                }else {
                    if (String.valueOf(MainActivity.mainActivitythis.denglu).equals("false")){
                        Toast.makeText(getActivity(),"您当前未登录",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getActivity(),"暂无添加车辆",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Same car-list check as the previous tile, opening Chechaung.
        xingcheLin5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Singleton dd=Singleton.getInstance();
                if (dd.carList.size()>0){
                    startActivity(new Intent(getActivity(), Chechaung.class));
                }else {
                    if (String.valueOf(MainActivity.mainActivitythis.denglu).equals("false")){
                        Toast.makeText(getActivity(),"您当前未登录",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getActivity(),"暂无添加车辆",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Same car-list check again, opening tirePressureMatch.
        xingcheLin6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Singleton dd=Singleton.getInstance();
                if (dd.carList.size()>0){
                    startActivity(new Intent(getActivity(), tirePressureMatch.class));
                }else {
                    if (String.valueOf(MainActivity.mainActivitythis.denglu).equals("false")){
                        Toast.makeText(getActivity(),"您当前未登录",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getActivity(),"暂无添加车辆",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Login-gated map tile opening the map Activity.
        fuwu_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.mainActivitythis.denglu==false){
                    Toast.makeText(getActivity(),"您当前未登录",Toast.LENGTH_SHORT).show();
                }else {
                    startActivity(new Intent(getActivity(), map.class));
                }
            }
        });
        // Violation tile, same four-step check as the second tile, opening Weizhang.
        fuwu_weizhang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interval_time.isFastClick()){
                    Singleton dd=Singleton.getInstance();
                    if (dd.carList.size()>0){
                        User usercar=dd.carList.get(dd.getcarPosition());
                        if (usercar.getCarState().equals("1")){
                            startActivity(new Intent(getActivity(), Weizhang.class));
                        }else {
                            Toast.makeText(getActivity(),"您的车辆未绑定设备或未审核",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        if (String.valueOf(MainActivity.mainActivitythis.denglu).equals("false")){
                            Toast.makeText(getActivity(),"您当前未登录",Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(getActivity(),"暂无车辆",Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });
        // Navigation tile, which always shows the same Toast and never opens an Activity.
        fuwu_daohang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),"当前未开放",Toast.LENGTH_SHORT).show();
            }
        });
        // Track tile, same bound-car check, opening webTracks.
        fuwu_guiji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interval_time.isFastClick()){
                    Singleton dd=Singleton.getInstance();
                    if (dd.carList.size()>0){
                        User usercar=dd.carList.get(dd.getcarPosition());
                        if (usercar.getCarState().equals("1")){
                            startActivity(new Intent(getActivity(), webTracks.class));
                        }else {
                            Toast.makeText(getActivity(),"您的车辆未绑定设备或未审核",Toast.LENGTH_SHORT).show();

                        }
                    }else {
                        if (String.valueOf(MainActivity.mainActivitythis.denglu).equals("false")){
                            Toast.makeText(getActivity(),"您当前未登录",Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(getActivity(),"暂无车辆",Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });
        // Rescue tile, which only shows the same fixed Toast.
        fuwu_jiuyuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),"当前未开放",Toast.LENGTH_SHORT).show();
            }
        });
        // Fault-record tile, same bound-car check, opening faultCurrent.
        fuwu_guzhang_jilu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interval_time.isFastClick()){
                    Singleton dd=Singleton.getInstance();
                    if (dd.carList.size()>0){
                        User usercar=dd.carList.get(dd.getcarPosition());
                        if (usercar.getCarState().equals("1")){
                            startActivity(new Intent(getActivity(), faultCurrent.class));
                        }else {
                            Toast.makeText(getActivity(),"您的车辆未绑定设备或未审核",Toast.LENGTH_SHORT).show();

                        }
                    }else {
                        if (String.valueOf(MainActivity.mainActivitythis.denglu).equals("false")){
                            Toast.makeText(getActivity(),"您当前未登录",Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(getActivity(),"暂无车辆",Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });
        // Consultation tile, which also only shows the fixed Toast.
        fuwu_zixun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),"当前未开放",Toast.LENGTH_SHORT).show();
            }
        });
        // Points tile, the last of the four fixed-Toast tiles.
        fuwu_jifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),"当前未开放",Toast.LENGTH_SHORT).show();
            }
        });
        // The same view is returned for the fragment to display, with every listener already
        // attached.
        return view;
    }

}
