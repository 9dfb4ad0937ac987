/*
 * Builds the control-settings screen for a vehicle terminal and keeps its toggles in step with
 * stored values. onCreate wires the views and restores the two window-control toggles from the
 * shared preferences of MainActivity. It also starts a background Ksoap query of the terminal
 * switches, passing this activity and the handler. The GPS and fence toggles decide what to send
 * from the S01 and S02 values in the Singleton instance, not from their own checked state, and
 * each request runs on a new thread with a loading dialog. setkaiguan copies those two values onto
 * the toggles, and onNumberPicker edits the idle time saved under "starttime".
 */
package com.example.administrator.ljl;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.administrator.ljl.base.BaseActivity;

public class GPSterminSet extends BaseActivity {

    private ImageView gpsback;
    private TextView gpstext;
    private ToggleButton gpstolbut, gpstolbut2,carwinlock,skywinlock; // 开关按钮
    private TextView starttime;
    private LinearLayout firmversion, fangdaoqiang; // 固件版本&防盗枪
    /**
     * Created during construction on the main thread, so the worker threads below are given a
     * handler tied to the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Replaced on every GPS or fence tap and handed to that request, so it refers only to the most
     * recent request's dialog.
     */
    LoadingAlertDialog dialog; //等待条
    private Singleton dd; // 保存的参数
    /**
     * Assigned in onCreate to the newest instance and never cleared in this class, giving other
     * code a static path to the screen.
     */
    public static GPSterminSet GPSterminSetthis;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gpsterminset);
        GPSterminSetthis = this;
        dd = Singleton.getInstance(); // 全局保存的参数
        gpsback = (ImageView) findViewById(R.id.title2L);
        gpstext = (TextView) findViewById(R.id.title2C);
        gpstolbut = (ToggleButton) findViewById(R.id.gpsTolbut);
        gpstolbut2 = (ToggleButton) findViewById(R.id.gpsTolbut2);
        carwinlock = (ToggleButton) findViewById(R.id.carWinLock);
        skywinlock = (ToggleButton) findViewById(R.id.skyWinLock);
        starttime = (TextView) findViewById(R.id.startTime); // 点火静置时间
        // The stored start time is shown as is; onNumberPicker later parses the same string as an
        // integer.
        starttime.setText(dd.getStartTime()); // 显示一些信息
        firmversion = (LinearLayout) findViewById(R.id.firmVersion);
        fangdaoqiang = (LinearLayout) findViewById(R.id.fanghuoqiang);

        gpsback.setImageResource(R.mipmap.title_back);
        gpstext.setText("控制设置");

        gpsback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // 一开始进入这个界面的按钮初始化状态
        if(MainActivity.mainActivitythis.sp.getBoolean("ocBoolean", true)){
            // A missing "ocBoolean" key reads as true, so window control starts enabled until it
            // is switched off.
            carwinlock.setBackgroundResource(R.mipmap.gps_open);
            carwinlock.setChecked(true);
        }
        else {
            carwinlock.setBackgroundResource(R.mipmap.gps_close);
            carwinlock.setChecked(false);
        }
        // The sunroof toggle follows the same rule with "ocSkyBoolean".
        if(MainActivity.mainActivitythis.sp.getBoolean("ocSkyBoolean", true)){
            skywinlock.setBackgroundResource(R.mipmap.gps_open);
            skywinlock.setChecked(true);
        }
        else {
            skywinlock.setBackgroundResource(R.mipmap.gps_close);
            skywinlock.setChecked(false);
        }

        // 查询车载终端开关
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread, so the switch values are not yet known when onCreate
                // returns.
                Ksoap.GetTerminalSwitch_v2(GPSterminSet.this, handler);
            }
        }).start();




        gpstolbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" means the GPS switch is off, so the tap requests 1; any other stored value
                // requests 0. The icon changes at once, before the request finishes, and the
                // checked state is left to setkaiguan.
                if (dd.getS01().equals("0")) {
                    gpstolbut.setBackgroundResource(R.mipmap.gps_open);
                    dialog = new LoadingAlertDialog(GPSterminSet.this);
                    dialog.show("GPS开启中...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Ksoap.SetTerminalSwitch_v2(GPSterminSet.this, handler, dialog, "S01", 1);
                        }
                    }).start();
                } else {
                    gpstolbut.setBackgroundResource(R.mipmap.gps_close);
                    dialog = new LoadingAlertDialog(GPSterminSet.this);
                    dialog.show("GPS关闭中...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Ksoap.SetTerminalSwitch_v2(GPSterminSet.this, handler, dialog, "S01", 0);
                        }
                    }).start();
                }
            }
        });
        gpstolbut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the GPS toggle, applied to S02 with the fence messages.
                if (dd.getS02().equals("0")) {
                    gpstolbut2.setBackgroundResource(R.mipmap.gps_open);
                    dialog = new LoadingAlertDialog(GPSterminSet.this);
                    dialog.show("电子围栏开启中...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Ksoap.SetTerminalSwitch_v2(GPSterminSet.this, handler, dialog, "S02", 1);
                        }
                    }).start();
                } else {
                    gpstolbut2.setBackgroundResource(R.mipmap.gps_close);
                    dialog = new LoadingAlertDialog(GPSterminSet.this);
                    dialog.show("电子围栏关闭中...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Ksoap.SetTerminalSwitch_v2(GPSterminSet.this, handler, dialog, "S02", 0);
                        }
                    }).start();
                }
            }
        });

        //启用禁用车窗按钮
        carwinlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton flips its checked state before the click listener runs, so true
                // here means the user has just tried to switch it on.
                if (carwinlock.isChecked()){
                    // Switching on is saved only after "确定"; "取消" writes nothing to preferences
                    // and keeps the old icon and state.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(GPSterminSet.this);
                    dialog.setMessage("请确认已经购买此功能配套的车窗控制系列产品，安装成功后才可正常使用");
                    dialog.setIcon(R.mipmap.logo);
                    dialog.setTitle("提示信息");
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = MainActivity.mainActivitythis.sp.edit();
                            editor.putBoolean("ocBoolean", true);
                            editor.apply();
                            carwinlock.setBackgroundResource(R.mipmap.gps_open);
                            Toast.makeText(GPSterminSet.this, "启用车窗按钮", Toast.LENGTH_SHORT).show();
                            carwinlock.setChecked(true);
                        }
                    });
                    dialog.setNegativeButton("取消", null);
                    // Undoes the flip right away so the toggle ends up checked only through the
                    // positive button; the dialog is shown after this reset.
                    carwinlock.setChecked(false);
                    dialog.show();
                }
                else {
                    // Switching off needs no confirmation and is saved immediately with apply,
                    // which writes in the background.
                    SharedPreferences.Editor editor = MainActivity.mainActivitythis.sp.edit();
                    editor.putBoolean("ocBoolean", false);
                    editor.apply();
                    carwinlock.setBackgroundResource(R.mipmap.gps_close);
                    Toast.makeText(GPSterminSet.this, "禁用车窗按钮", Toast.LENGTH_SHORT).show();
                    carwinlock.setChecked(false);
                }
            }
        });

        //启用禁用天窗按钮
        skywinlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skywinlock.isChecked()){
                    // Same confirm-before-enable flow as the window toggle, stored under
                    // "ocSkyBoolean".
                    AlertDialog.Builder dialog = new AlertDialog.Builder(GPSterminSet.this);
                    dialog.setMessage("请确认已经购买此功能配套的天窗控制系列产品，安装成功后才可正常使用");
                    dialog.setIcon(R.mipmap.logo);
                    dialog.setTitle("提示信息");
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = MainActivity.mainActivitythis.sp.edit();
                            editor.putBoolean("ocSkyBoolean" ,true );
                            editor.apply();
                            skywinlock.setBackgroundResource(R.mipmap.gps_open);
                            Toast.makeText(GPSterminSet.this,"启用天窗按钮", Toast.LENGTH_SHORT).show();
                            skywinlock.setChecked(true);
                        }
                    });
                    dialog.setNegativeButton("取消",null);
                    // Resets the automatic flip so cancelling leaves the sunroof toggle off.
                    skywinlock.setChecked(false);
                    dialog.show();
                }
                else {
                    SharedPreferences.Editor editor = MainActivity.mainActivitythis.sp.edit();
                    editor.putBoolean("ocSkyBoolean",false);
                    editor.apply();
                    skywinlock.setBackgroundResource(R.mipmap.gps_close);
                    Toast.makeText(GPSterminSet.this,"禁用天窗按钮", Toast.LENGTH_SHORT).show();
                    skywinlock.setChecked(false);

                }

            }
        });

        // 固件版本点击事件
        firmversion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cars the user is sent to add one; otherwise the car at the current
                // position is checked by its state string.
                if (dd.carList.size() > 0) {
                    // 判断设备是否绑定了
                    User usercar = dd.carList.get(dd.getcarPosition());
                    // State "1" opens the firmware version screen, "0" records the position and
                    // opens binding, "3" only shows a toast, and any other value does nothing.
                    if (usercar.getCarState().equals("1")) {
                        startActivity(new Intent(GPSterminSet.this,VersionCode.class));

                    } else if (usercar.getCarState().equals("0")) {
                        Toast.makeText(GPSterminSet.this, "设备未绑定，请先绑定设备", Toast.LENGTH_SHORT).show();
                        // Copies the current car position so the binding screen works on the same
                        // car.
                        dd.setPosition(dd.getcarPosition());
                        startActivity(new Intent(GPSterminSet.this, bindCarTerminal.class));
                    } else if (usercar.getCarState().equals("3")) {
                        Toast.makeText(GPSterminSet.this, "设备未审核", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(GPSterminSet.this, "当前没有车辆，请先添加车辆", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(GPSterminSet.this, addCar.class));
                }
            }

        });
        // 点击防盗枪
        fangdaoqiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(GPSterminSet.this,SpecialCommand.class));
            }
        });
    }

    // 停留车机多久进入空熄模式
    public void onNumberPicker(View view) {
        // Offers 10 to 60 minutes in steps of 5: eleven values, each two digits wide.
        NumberPicker picker = new NumberPicker(this);
        picker.setWidth(picker.getScreenWidthPixels());
        picker.setCycleDisable(false);// 不禁用循环
        picker.setDividerVisible(false);// 不显示分隔线
        picker.setOffset(3);
        picker.setRange(10, 60, 5);//数字范围
        // Throws NumberFormatException if the stored start time is not a plain integer string, so
        // that value must stay numeric.
        picker.setSelectedItem(Integer.parseInt(dd.getStartTime()));
        picker.setLabel("分钟");
        picker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {

            @Override
            public void onNumberPicked(int index, Number item) {
                // The label keeps the last two characters of "index,value". For example, index 2
                // with value 20 gives "2,20" and then "20". This works because every value in the
                // range has exactly two digits.
                String picked = index + "," + item.intValue();
                starttime.setText(picked.substring(picked.length() - 2));
                // The new value goes to both the Singleton and the "starttime" preference, so it
                // persists after the app closes.
                Singleton dd = Singleton.getInstance();
                dd.setStartTime(starttime.getText().toString());
                SharedPreferences.Editor editor = MainActivity.mainActivitythis.sp.edit();
                editor.putString("starttime", starttime.getText().toString());
                editor.apply();
            }
        });
        picker.show();
    }

    // 设置开关按钮的状态
    public void setkaiguan() {
        // Unlike the click handlers, this sets both the icon and the checked state; "0" means off
        // and any other value means on.
        Singleton dd = Singleton.getInstance();
        if (dd.getS01().equals("0")) {
            gpstolbut.setBackgroundResource(R.mipmap.gps_close);
            gpstolbut.setChecked(false);
        } else {
            gpstolbut.setBackgroundResource(R.mipmap.gps_open);
            gpstolbut.setChecked(true);
        }
        if (dd.getS02().equals("0")) {
            gpstolbut2.setBackgroundResource(R.mipmap.gps_close);
            gpstolbut2.setChecked(false);
        } else {
            gpstolbut2.setBackgroundResource(R.mipmap.gps_open);
            gpstolbut2.setChecked(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key's down event closes the screen; the method returns false for every key
        // and does not call the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return false;
    }


}
