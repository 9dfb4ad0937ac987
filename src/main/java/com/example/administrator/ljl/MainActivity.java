/*
 * Hosts the app's main screen: a bottom tab bar whose four tabs swap fragments in one container, a
 * shared title bar whose right button changes role per tab, and the SOAP calls this screen needs.
 * onCreate reads configuration and preferences, builds the views, selects tab 0, checks
 * connectivity and starts an update check on a worker thread. denglu later runs the single-login
 * check and the push registration. Each SOAP method here blocks on HTTP, so it runs off the main
 * thread, as denglu and logOutAsyncTask arrange, and results reach the UI through handler,
 * runOnUiThread or a fragment's handler. The Singleton held in dd carries the session IDs, the car
 * list and the selected car index across all of these calls, and the exit paths close
 * minaTimeClient's session before finishing.
 */
package com.example.administrator.ljl;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.administrator.ljl.config.AppStatusManager;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements View.OnClickListener itself, so the four tab layouts share one onClick that tells
 * them apart by view ID and maps each to a setSelect index.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private LinearLayout tab1, tab2, tab3, tab4, tab5;
    private ImageButton mtab1, mtab2, mtab3, mtab4, mtab5;
    private TextView ttab1, ttab2, ttab3, ttab4, ttab5;
    private LinearLayout mainTop;
    /**
     * Refreshed from getSupportFragmentManager at the start of every setSelect call.
     */
    public FragmentManager fm;


    gerenfragment gerenfragmentthis;


    /**
     * Tab fragments are created lazily by setSelect the first time their tab is chosen and are
     * only hidden and shown after that, so a null field means that tab has not been opened yet.
     */
    public Fragment mTab01;//车辆
    public Fragment mTab02;//控制
    public Fragment mTab03;
    public Fragment mTab04;
    private Fragment mTab05;//个人

    public MinaTimeClient minaTimeClient;
    public ImageView titlec;
    public LinearLayout titlecc;
    public TextView titletext;
    public ProgressBar titleprogressbar;
    private ImageView titler;
    /**
     * Set in onCreate; the static getFileFromServer and the title-bar listeners use it as their
     * Context, so it points at the most recently created instance.
     */
    public static MainActivity mainActivitythis;
    /**
     * Loading dialog of the refresh button; a new one is made on every refresh click and dismissed
     * by a delayed handler post.
     */
    public LoadingAlertDialog dialog;
    private LoadingAlertDialog outdialog;
    Singleton dd = Singleton.getInstance();
    /**
     * Filled by denglu on the calling thread before its worker starts, so SetJpushRelation_V2 on
     * that worker reads the current registration ID.
     */
    private String JPushId;
    /**
     * The two request codes keep the install-permission round trips apart: 101 comes back through
     * onRequestPermissionsResult, 102 through onActivityResult.
     */
    private final int INSTALL_PACKAGES_REQUESTCODE = 101;
    private final int GET_UNKNOWN_APP_SOURCES = 102;

    /**
     * Read from the application meta-data entry WeixinId in onCreate; it keeps its previous value
     * if the package lookup fails.
     */
    public static String wxid = "";

    /**
     * Created while the activity is constructed on the main thread, so runnables posted here from
     * worker threads run on the UI thread.
     */
    Handler handler = new Handler();
    Runnable runnable;

    /**
     * Login flag. It is a Boolean object, so the String.valueOf(denglu).equals("false") checks in
     * setSelect match only an actual false; a null would fall through to the no-cars toast.
     */
    public Boolean denglu = false;

    /**
     * Download URL, version number and change notes for an update; this class only reads them, in
     * downLoadApk, getFileFromServer and the install prompt.
     */
    public String fileUrl;
    public String versionNo;
    public String VersionDescription;

    /**
     * Opened in onCreate over the private userinfo file; the keys used in this class are
     * starttime, securityCode_flag, gengxin and bangding.
     */
    public SharedPreferences sp = null;
    IntentFilter loginFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Meta-data is read before super.onCreate; a failed package lookup only prints the stack
        // trace and leaves wxid as it was.
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            wxid = appInfo.metaData.getString("WeixinId");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        // Runs before setContentView so a recycled process is sent to bufferImg straight away.
        getAppStates();
        setContentView(R.layout.activity_main);
        // Published here so the tab listeners and the static getFileFromServer can reach this
        // instance.
        mainActivitythis = MainActivity.this;
        sp = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);

        // Resets the selected car index to 0 on every create, before tab 0 is built.
        dd.setcarPosition(0);
        initView();
        initEvent();
        // Builds tab 0, the CarFragment, as the start screen; the other tabs' fragments are not
        // created until they are clicked.
        setSelect(0);


        // The start time falls back to the string "10" when the key is absent; the security-code
        // switch falls back to off.
        dd.setStartTime(sp.getString("starttime", "10"));
        dd.setSecurityCodeSwitch(sp.getBoolean("securityCode_flag", false));
        Log.d("securityCode_flag", "onCreate:" + sp.getBoolean("securityCode_flag", false));

        // Only shows a settings prompt when offline; the update check below starts either way.
        checkNetworkState();


        // The version lookup goes over the network, so it runs on its own thread; it is skipped
        // once the gengxin preference is true.
        new Thread() {
            public void run() {
                if (!sp.getBoolean("gengxin", false)) {
                    Ksoap.GetNewAppVersionInfo(MainActivity.this);
                }
            }
        }.start();

    }

    /**
     * Redirects to bufferImg and finishes this activity when AppStatusManager reports -1; any
     * other status leaves the activity running.
     */
    private void getAppStates() {
        // -1 表示应用进程已被回收，需要重新走启动页
        if (AppStatusManager.getInstance().getAppStatus() == -1) {
            Intent intent = new Intent(this, bufferImg.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Starts the post-login work: reads the push registration ID on the calling thread, then on
     * one worker thread optionally binds MinaTimeClient, checks single login and registers the
     * push ID. The two SOAP calls run one after the other on that worker, so the single-login
     * dialog can be posted before registration has finished.
     */
    public void denglu() {
        JPushId = JPushInterface.getRegistrationID(this);
        new Thread() {
            public void run() {
                // Binding happens only when dd.getFlag() is true; BIND_AUTO_CREATE creates the
                // service if it is not running. The connection callbacks are empty, so binding
                // does not assign minaTimeClient.
                if (dd.getFlag()) {
                    try {
                        ServiceConnection conn = new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {

                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {

                            }
                        };
                        bindService(new Intent(MainActivity.this, MinaTimeClient.class), conn, BIND_AUTO_CREATE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Both calls block on HTTP, which is why they run here on the worker and not on
                // the main thread.
                getCheckSingleLogin();
                SetJpushRelation_V2();
            }
        }.start();

    }

    /**
     * Looks up the title bar and the four wired tabs; it must run after
     * setContentView(activity_main), or every lookup returns null.
     */
    private void initView() {
        titlec = (ImageView) findViewById(R.id.title2C);
        titlecc = (LinearLayout) findViewById(R.id.titleCC);
        titletext = (TextView) findViewById(R.id.titletext);
        titleprogressbar = (ProgressBar) findViewById(R.id.titleprogressbar);
        titler = (ImageView) findViewById(R.id.title2R);
        mainTop = (LinearLayout) findViewById(R.id.main_top);
        tab1 = (LinearLayout) findViewById(R.id.id_tab_car);
        tab2 = (LinearLayout) findViewById(R.id.id_tab_test);
        tab3 = (LinearLayout) findViewById(R.id.id_tab_control);
        tab5 = (LinearLayout) findViewById(R.id.id_tab_server);

        mtab1 = (ImageButton) findViewById(R.id.id_tab_car_img);
        mtab2 = (ImageButton) findViewById(R.id.id_tab_test_img);
        mtab3 = (ImageButton) findViewById(R.id.id_tab_control_img);
        mtab5 = (ImageButton) findViewById(R.id.id_tab_server_img);


        ttab1 = (TextView) findViewById(R.id.id_tab_car_text);
        ttab2 = (TextView) findViewById(R.id.id_tab_test_text);
        ttab3 = (TextView) findViewById(R.id.id_tab_control_text);
        ttab5 = (TextView) findViewById(R.id.id_tab_server_text);

    }


    /**
     * All four tabs report to this activity's onClick.
     */
    private void initEvent() {
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab5.setOnClickListener(this);
    }




    /**
     * Shows the fragment for index i and restyles the title bar for it. Index to tab: 0 is the car
     * tab (mTab01, mtab1), 1 the control tab (mTab02, highlights mtab3), 2 the test tab (mTab03,
     * highlights mtab2), 3 the server tab (mTab05, mtab5); any other value just hides everything.
     * Only the chosen tab is highlighted here, so callers reset the others first, as onClick does
     * through resetImgs.
     */
    public void setSelect(int i) {
         fm = getSupportFragmentManager();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragment(transaction);
        // hideFragment has already queued a hide for every existing fragment, so each case only
        // adds or shows its own.
        switch (i) {
            case 0:
                // First visit adds CarFragment under tag "0". titler is shared by all tabs, so
                // each case installs its own listener and replaces whatever the previous tab left.
                if (mTab01 == null) {
                    mTab01 = new CarFragment();
                    transaction.add(R.id.id_content, mTab01, "0");
                    mainTop.setVisibility(View.VISIBLE);
                    titler.setVisibility(View.VISIBLE);
                    titler.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            //若是有车辆的状况
                            if (dd.carList.size() > 0) {
                                if (dd.carList.size() > 0) {
                                    // Toggles CarFragment's static popup: dismiss when showing,
                                    // otherwise anchor it top-right, 200 px down. It needs
                                    // CarFragment.carfragmentthis and its popup to exist and does
                                    // nothing when the car list is empty.
                                    if (CarFragment.carfragmentthis.popup.isShowing()) {
                                        CarFragment.carfragmentthis.popup.dismiss();
                                    } else {
                                        CarFragment.carfragmentthis.popup.showAtLocation(v,
                                                Gravity.RIGHT | Gravity.TOP, 0,
                                                200);

                                    }
                                }
                            }
                        }
                    });
                } else {
                    // The re-show path also restores the car_right icon, because tab index 2 swaps
                    // titler to the refresh image.
                    transaction.show(mTab01);
                    mainTop.setVisibility(View.VISIBLE);
                    titler.setVisibility(View.VISIBLE);
                    titler.setImageResource(R.mipmap.car_right);
                    titler.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (dd.carList.size() > 0) {
                                if (CarFragment.carfragmentthis.popup.isShowing()) {
                                    CarFragment.carfragmentthis.popup.dismiss();
                                } else {
                                    CarFragment.carfragmentthis.popup.showAtLocation(v,
                                            Gravity.RIGHT | Gravity.TOP, 0, 200);

                                }
                            }
                        }
                    });
                }
                mtab1.setImageResource(R.mipmap.tab_cheliang_dianji);
                ttab1.setTextColor(0xFF29D9FE);
                break;
            case 1:
                // Index 1 hides the title's right button; INVISIBLE keeps its layout space, so the
                // rest of the title does not move.
                if (mTab02 == null) {
                    mTab02 = new Fuwufragment();
                    transaction.add(R.id.id_content, mTab02, "2");
                    mainTop.setVisibility(View.VISIBLE);
                    titler.setVisibility(View.INVISIBLE);
                } else {
                    transaction.show(mTab02);
                    mainTop.setVisibility(View.VISIBLE);
                    titler.setVisibility(View.INVISIBLE);

                }
                mtab3.setImageResource(R.mipmap.tab_kongzhi_dianji);
                ttab3.setTextColor(0xFF29D9FE);
                break;
            case 2:
                // Index 2 turns titler into a refresh button for DateFragment.
                if (mTab03 == null) {
                    mTab03 = new DateFragment();
                    transaction.add(R.id.id_content, mTab03, "3");
                    mainTop.setVisibility(View.VISIBLE);
                    titler.setVisibility(View.VISIBLE);
                    titler.setImageResource(R.mipmap.home_refresh);

                    titler.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // isFastClick gates the whole handler; when it returns false the click
                            // does nothing.
                            if (interval_time.isFastClick()) {
                                User usercar;
                                // A refresh needs at least one car, and the car at
                                // dd.getcarPosition() must have state "1"; otherwise one of three
                                // toasts says why: device unbound or not reviewed, not logged in,
                                // or no cars.
                                if (dd.carList.size() > 0) {
                                    usercar = dd.carList.get(dd.getcarPosition());
                                    if (usercar.getCarState().equals("1")) {
                                        dialog = new LoadingAlertDialog(mainActivitythis);
                                        dialog.show("正在刷新车辆状态...");
                                        // Ksoap.GetTerminalImmedState and the two DateFragpag1
                                        // calls run on a worker thread, one after another; they
                                        // need DateFragpag1.dateFragpag1this to be set.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Ksoap.GetTerminalImmedState(mainActivitythis);
                                                DateFragpag1.dateFragpag1this.GetDrivingDataCountInfo();
                                                DateFragpag1.dateFragpag1this.centerToCarLocation();
                                                // Posting through handler moves the dismissal to the
                                                // UI thread; the 1000 ms delay counts from when the
                                                // three calls return, not from the click.
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialog.dismiss();
                                                    }
                                                }, 1000);

                                            }
                                        }).start();
                                    } else {
                                        Toast.makeText(mainActivitythis, "您的车辆未绑定设备或未审核", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (String.valueOf(mainActivitythis.denglu).equals("false")) {
                                    Toast.makeText(mainActivitythis, "您当前未登录", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mainActivitythis, "暂无车辆,请添加", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } else {
                    // The re-show path installs the same refresh listener as the first visit, so a
                    // change to one copy has to be made to the other as well.
                    transaction.show(mTab03);
                    mainTop.setVisibility(View.VISIBLE);
                    titler.setVisibility(View.VISIBLE);
                    titler.setImageResource(R.mipmap.home_refresh);

                    titler.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (interval_time.isFastClick()) {
                                User usercar;
                                if (dd.carList.size() > 0) {
                                    usercar = dd.carList.get(dd.getcarPosition());
                                    if (usercar.getCarState().equals("1")) {
                                        dialog = new LoadingAlertDialog(mainActivitythis);
                                        dialog.show("正在刷新车辆状态...");
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {

                                                Ksoap.GetTerminalImmedState(mainActivitythis);
                                                DateFragpag1.dateFragpag1this.GetDrivingDataCountInfo();
                                                DateFragpag1.dateFragpag1this.centerToCarLocation();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialog.dismiss();
                                                    }
                                                }, 1000);
                                            }
                                        }).start();
                                    } else {
                                        Toast.makeText(mainActivitythis, "您的车辆未绑定设备或未审核", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (String.valueOf(mainActivitythis.denglu).equals("false")) {
                                    Toast.makeText(mainActivitythis, "您当前未登录", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mainActivitythis, "暂无车辆,请添加", Toast.LENGTH_SHORT).show();
                                }
                            }


                        }
                    });
                }
                mtab2.setImageResource(R.mipmap.tab_zhenduan_dianji);
                ttab2.setTextColor(0xFF29D9FE);
                break;
            case 3:
                // Index 3 leaves mainTop as the previous tab set it, which every other case makes
                // VISIBLE.
                if (mTab05 == null) {
                    mTab05 = new gerenfragment();
                    // Tags are "0", "2", "3" and "4" for indices 0 to 3, so for the last three the
                    // tag differs from the index.
                    transaction.add(R.id.id_content, mTab05, "4");
                    titler.setVisibility(View.INVISIBLE);
                } else {
                    transaction.show(mTab05);

                    titler.setVisibility(View.INVISIBLE);
                    // On later visits the static gerenfragment.tuichu view is shown when logged
                    // in; this method never hides it again.
                    if (denglu) {
                        gerenfragment.tuichu.setVisibility(View.VISIBLE);
                    }
                }
                mtab5.setImageResource(R.mipmap.tab_5_dianji);
                ttab5.setTextColor(0xFF29D9FE);
                break;
            default:
                break;
        }
        // 提交事务
        transaction.commit();
    }


    /**
     * 隐藏所有Fragment
     *
     * @param transaction 事物
     */
    private void hideFragment(FragmentTransaction transaction) {
        // Each null check skips a tab whose fragment has not been created yet.
        if (mTab01 != null) {
            transaction.hide(mTab01);
        }
        if (mTab02 != null) {
            transaction.hide(mTab02);
        }
        if (mTab03 != null) {
            transaction.hide(mTab03);
        }
        if (mTab05 != null) {
            transaction.hide(mTab05);
        }

    }

    @Override
    public void onClick(View v) {
        // 首先将控件图片置为暗色
        resetImgs();
        // id_tab_control maps to index 1 and id_tab_test to 2, the reverse of the tab2 and tab3
        // field order.
        switch (v.getId()) {
            case R.id.id_tab_car:
                // 并设置当前点到的控件图片高亮显示
                setSelect(0);
                break;
            case R.id.id_tab_control:
                setSelect(1);
                // Calls ControlFragment.controlFragmentthis.state() after switching; any
                // exception, including a NullPointerException when that static reference is unset,
                // is swallowed.
                try {
                    ControlFragment.controlFragmentthis.state();
                } catch (Exception e) {
                }
                break;
            case R.id.id_tab_test:
                setSelect(2);
                break;
            case R.id.id_tab_server:
                setSelect(3);
                break;
            default:
                break;

        }
    }

    /**
     * 将四个tab图片置为暗色
     *
     **/
    private void resetImgs() {
        mtab1.setImageResource(R.mipmap.tab_cheliang_moren);
        mtab2.setImageResource(R.mipmap.tab_zhenduan_moren);
        mtab3.setImageResource(R.mipmap.tab_kongzhi_moren);
        mtab5.setImageResource(R.mipmap.tab_5_moren);
        ttab1.setTextColor(Color.WHITE);
        ttab2.setTextColor(Color.WHITE);
        ttab3.setTextColor(Color.WHITE);
        ttab5.setTextColor(Color.WHITE);
    }

    //极光推送
    public void SetJpushRelation() {
        // Registers the push ID through the SetJpushRelation operation: an AppUser key object plus
        // JPushRegID and PlatformID 1. It blocks on HTTP; the true/false reply is only logged,
        // through handler on the UI thread.
        final String nameSpace = "http://tempuri.org/";
        final String methodName = "SetJpushRelation";
        final String endPoint = IPAddress.getIpaddress();
        final String soapAction = "http://tempuri.org/" + IPAddress.soapAddress
                + "/SetJpushRelation";

        // 指定web service的命名空间和调用的方法名
        SoapObject rpc = new SoapObject(nameSpace, methodName);

        logOutAppUserKey key = new logOutAppUserKey();
        key.setSID(dd.SID);
        key.setUserID(dd.UserID);
        // The key is md5.getMD5Str over stringSplit.getStrSpl(UserID + SID) followed by the same
        // suffix every key builder in this class appends, so a change to that scheme has to be
        // made in all of them.
        key.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID) + "YOUR_KEY_SALT"));
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName("AppUser");
        propertyInfo.setValue(key);
        propertyInfo.setType(key.getClass());
        rpc.addProperty(propertyInfo);
        rpc.addProperty("JPushRegID", JPushInterface.getRegistrationID(this));
        rpc.addProperty("PlatformID", 1);
        // SOAP 1.1 envelope with dotNet set, which makes ksoap2 write the request in the form .NET
        // services expect; MarshalBase64 lets byte arrays travel as base64 text.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);

        envelope.bodyOut = rpc;
        // 设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        (new MarshalBase64()).register(envelope);
        envelope.setOutputSoapObject(rpc);
        // Maps the AppUserKey type in logOutNameSpace to logOutAppUserKey, so ksoap2 writes the
        // key with that type name and namespace.
        envelope.addMapping(key.logOutNameSpace, "AppUserKey", key.getClass());

        HttpTransportSE transport = new HttpTransportSE(endPoint);
        transport.debug = true;

        try {
            transport.call(soapAction, envelope);
            // A null response means nothing is logged; transport errors and a failed cast both end
            // in the catch below.
            if (envelope.getResponse() != null) {
                final SoapPrimitive setJpushRelationResult = (SoapPrimitive) envelope.getResponse();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (setJpushRelationResult.toString().equals("true")) {
                            Log.e("setJpushRelationResult", "极光推送设置成功");
                        } else {
                            Log.e("setJpushRelationResult", "极光推送设置失败");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //极光推送
    public void SetJpushRelation_V2() {
        // Newer registration: one JSON string parameter "str" instead of a typed key. The hash
        // mixes UserID with JPushId instead of SID, so JPushId must already be set, which denglu
        // does before starting its worker.
        final String nameSpace = "http://tempuri.org/";
        final String methodName = "SetJPushRegistration_v2";
        final String endPoint = IPAddress.getIpaddress();
        final String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/SetJPushRegistration_v2";

        // 指定web service的命名空间和调用的方法名
        SoapObject rpc = new SoapObject(nameSpace, methodName);

        // Gson serializes the map as one JSON object with userId, deviceType, encryptKey, appType
        // and registrationId; deviceType and appType are both sent as 1.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", dd.getUserID());
        map.put("deviceType", 1);   //设备类型
        map.put("encryptKey", md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + JPushId) + "YOUR_KEY_SALT"));
        map.put("appType", 1);  //APP类型
        map.put("registrationId", JPushId);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        rpc.addProperty("str", json);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        // 设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        (new MarshalBase64()).register(envelope);
        envelope.setOutputSoapObject(rpc);

        HttpTransportSE transport = new HttpTransportSE(endPoint);
        transport.debug = true;

        try {
            transport.call(soapAction, envelope);
            if (envelope.getResponse() != null) {
                final SoapPrimitive setJpushRelationResult = (SoapPrimitive) envelope.getResponse();
                // The reply is parsed as Ksoap.json.defaultjson and status "0" means success; a
                // reply that is not JSON or has no status throws and is printed by the catch.
                Ksoap.json.defaultjson result = gson.fromJson(setJpushRelationResult.toString(), Ksoap.json.defaultjson.class);
                if (result.getStatus().equals("0")) {
                    Log.e("setJpushRelationResult", "极光推送设置成功");
                } else {
                    Log.e("setJpushRelationResult", "极光推送设置失败");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Written by the download thread and later read by checkIsAndroidO, installApk and the
     * permission callbacks; it stays null until a download has returned a file.
     */
    private File downfile;

    /**
     * Downloads fileUrl on a worker thread, then on the UI thread either installs at once (silent
     * false, progress dialog shown) or asks first (silent true, dialog with the change notes).
     * Progress is written into pd even when it is never shown.
     */
    protected void downLoadApk(final Boolean silent) {
        final ProgressDialog pd = new ProgressDialog(this); // 进度条对话框
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        if (!silent) {
            pd.show();
        }


        new Thread() {
            @Override
            public void run() {
                try {
                    downfile = getFileFromServer(fileUrl, pd);
                    // Waits one second after the download before switching to the UI thread.
                    sleep(1000);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!silent) {
                                // The install check runs before the progress dialog is dismissed.
                                checkIsAndroidO();
                                pd.dismiss();
                            } else {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                                dialog.setMessage("亲，APP已经下载完成,立即安装\n" + VersionDescription);
                                dialog.setIcon(R.mipmap.logo);
                                dialog.setTitle("版本更新内容");
                                dialog.setPositiveButton("安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        checkIsAndroidO();
                                    }
                                });
                                dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                // When the activity is finishing, the prompt is skipped and
                                // installation starts directly.
                                if (isFinishing()) {
                                    checkIsAndroidO();
                                } else {
                                    dialog.show();
                                }
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    //安装软件
    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.example.administrator.ljl.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        }
        // The APK MIME type makes the system package installer handle the ACTION_VIEW.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Install gate. From Android 8 (O) installing needs this app's unknown-sources permission, so
     * it installs only when canRequestPackageInstalls is true and otherwise requests
     * REQUEST_INSTALL_PACKAGES with code 101; below O it installs directly.
     * onRequestPermissionsResult and onActivityResult both lead back here.
     */
    private void checkIsAndroidO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                installApk(downfile);//安装应用
            } else {
                //请求安装未知应用来源的权限
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);
            }
        } else {
            installApk(downfile);
        }
    }

    //生成文件
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        // The file name follows versionNo: "12" gives lianchebaohe12.apk in the app's external
        // files folder, and a null versionNo gives lianchebaohenull.apk.
        File file = new File(mainActivitythis.getExternalFilesDir(null).getPath(), "lianchebaohe" + mainActivitythis.versionNo + ".apk");
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only the connect step is bounded, at 5000 ms; no read timeout is set.
        conn.setConnectTimeout(5000);
        //获取到文件的大小
        pd.setMax(conn.getContentLength() / 1024);
        // The response stream is opened before the cached-file check and closed on the early
        // return.
        InputStream is = conn.getInputStream();
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            // available() on a file stream gives its remaining bytes, used here as the file's
            // size; an earlier partial download has a different size and is written again.
            int fileLen = fis.available();
            fis.close();
            if (fileLen == conn.getContentLength()) {
                is.close();
                conn.disconnect();
                return file;
            }
        }
        // FileOutputStream truncates an existing file before the copy starts.
        FileOutputStream fos = new FileOutputStream(file);
        BufferedInputStream bis = new BufferedInputStream(is);
        try {
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            // Copies in 1024-byte chunks and reports whole KB: after 3000 bytes the progress is 2.
            // The finally block closes the streams even when a read fails.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                //获取当前下载量
                pd.setProgress(total / 1024);
            }
        } finally {
            fos.close();
            bis.close();
            is.close();
        }
        return file;
    }

    /**
     * Returns this package's versionCode; NameNotFoundException comes only from a failed package
     * lookup.
     */
    public Integer getVersionCode() throws PackageManager.NameNotFoundException {
        PackageManager manager = getPackageManager();
        PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
        return info.versionCode;
    }






    //检查单点登录状态
    public void getCheckSingleLogin() {
        // Asks the server whether this session is still the account's only login. A "false" reply
        // shows a warning dialog on the UI thread, and closing it closes the long connection and
        // finishes the activity; any other reply or an error changes nothing.
        final String nameSpace = "http://tempuri.org/";
        final String methodName = "CheckSingleLogin";
        final String endPoint = IPAddress.getIpaddress();
        final String soapAction = "http://tempuri.org/" + IPAddress.soapAddress
                + "/CheckSingleLogin";

        // 指定web service的命名空间和调用的方法名
        SoapObject rpc = new SoapObject(nameSpace, methodName);

        logOutAppUserKey key = new logOutAppUserKey();
        key.setSID(dd.SID);
        key.setUserID(dd.UserID);
        key.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID) + "YOUR_KEY_SALT"));
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName("AppUser");
        propertyInfo.setValue(key);
        propertyInfo.setType(key.getClass());
        rpc.addProperty(propertyInfo);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        // 设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        (new MarshalBase64()).register(envelope);
        envelope.setOutputSoapObject(rpc);
        envelope.addMapping(key.logOutNameSpace, "AppUserKey", key.getClass());
        HttpTransportSE transport = new HttpTransportSE(endPoint);
        transport.debug = true;

        try {
            transport.call(soapAction, envelope);
            if (envelope.getResponse() != null) {
                final SoapPrimitive checkSingleLoginResult = (SoapPrimitive) envelope
                        .getResponse();
                Log.e("checkSignalResult>>>", checkSingleLoginResult.toString());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (checkSingleLoginResult.toString().equals("false")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                            dialog.setMessage("亲，您的账号已在另一台手机登录。如非本人操作，则密码可能已泄露，请尽快修改密码！！！");
                            dialog.setIcon(R.mipmap.logo);
                            dialog.setTitle("提示信息");
                            // The button has no action of its own; the work sits in the dismiss
                            // listener, so every way of closing the dialog takes the same path.
                            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // Same teardown as onKeyDown, onDestroy and logOutAsyncTask:
                                    // close the session, dispose the connector and drop it; if any
                                    // step throws, the process exits at once.
                                    if (minaTimeClient != null
                                            && minaTimeClient.session != null
                                            && minaTimeClient.session.isConnected()) {
                                        try {
                                            minaTimeClient.session.close();
                                            minaTimeClient.connector.dispose();
                                            minaTimeClient.connector = null;// 断开连接，将它设为空
                                        } catch (Exception ex) {
                                            System.exit(0);
                                        }
                                    }
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getCheckSingleLogin()", e.toString());
        }
    }


    //处理登录失败消息
    public void checkLogin(Intent intent) {
        // Reacts only when the "0x61" extra holds the login-failed text; a missing extra or any
        // other value is ignored.
        String checklogin = intent.getStringExtra("0x61");
        if (checklogin != null) {
            if ((checklogin.equals("登陆失败"))) {
                Log.e(">>>onReceive", "登陆失败");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // CLEAR_TASK together with NEW_TASK removes every activity in the task
                        // before Login starts, and the dialog=show extra goes along to Login.
                        Intent intent = new Intent(MainActivity.this, Login.class)
                                .putExtra("dialog", "show").
                                        setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }
    }

    //获取车辆
    public void GetMyCars_v2() {

        // Fetches the user's cars, rebuilds dd.carList from the Datas list, then updates the title
        // logo, CarFragment and the long connection's terminal. It blocks on HTTP for up to 30000
        // ms.
        final String nameSpace = "http://tempuri.org/";
        final String methodName = "GetMyCars_v2";
        final String endPoint = IPAddress.getIpaddress();
        final String soapAction = "http://tempuri.org/" + IPAddress.soapAddress
                + "/GetMyCars_v2";

        final getCarAppUserKey getcarkey = new getCarAppUserKey();
        getcarkey.setSID(dd.SID);
        getcarkey.setUserID(dd.UserID);
        getcarkey.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID) + "YOUR_KEY_SALT"));
        SoapObject rpc = new SoapObject(nameSpace, methodName);
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName("userKey");
        propertyInfo.setValue(getcarkey);
        propertyInfo.setType(getcarkey.getClass());
        rpc.addProperty(propertyInfo);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        // 设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        (new MarshalBase64()).register(envelope);
        envelope.setOutputSoapObject(rpc);
        envelope.addMapping(getcarkey.getCarNameSpace, "AppUserKey", getcarkey.getClass());
        // A 30000 ms timeout here, where the other calls use the transport's default.
        HttpTransportSE transport = new HttpTransportSE(endPoint, 30000);
        transport.debug = true;
        try {
            transport.call(soapAction, envelope);
            if (envelope.getResponse() != null) {
                SoapObject result = (SoapObject) envelope.getResponse();
                SoapObject cars = (SoapObject) result.getProperty("Datas");
                // The list is replaced before it is filled, so readers of dd.carList see the new
                // list grow car by car.
                dd.carList = new ArrayList<User>();
                // Each entry is one car record; values that come back null are stored as empty
                // strings, so the User getters set here return "" for them.
                for (int i = 0; i < cars.getPropertyCount(); i++) {
                    User usercar = new User();
                    //GetCar是对应着车辆信息
                    SoapObject dataset = (SoapObject) cars.getProperty(i);
                    usercar.setCarNumber(dataset.getProperty("CarNumber") == null ? "" : dataset.getProperty("CarNumber").toString());
                    usercar.setCarBrand(dataset.getProperty("CarBrand") == null ? "" : dataset.getProperty("CarBrand").toString());
                    usercar.setCarType(dataset.getProperty("CarType") == null ? "" : dataset.getProperty("CarType").toString());
                    usercar.setCarStyle(dataset.getProperty("CarStyle") == null ? "" : dataset.getProperty("CarStyle").toString());
                    usercar.setCarBrandID(dataset.getProperty("CarBrandID") == null ? "" : dataset.getProperty("CarBrandID").toString());
                    usercar.setCarTypeID(dataset.getProperty("CarTypeID") == null ? "" : dataset.getProperty("CarTypeID").toString());
                    usercar.setCarStyleID(dataset.getProperty("CarStyleID") == null ? "" : dataset.getProperty("CarStyleID").toString());
                    usercar.setCarVIN(dataset.getProperty("CarVIN") == null ? "" : dataset.getProperty("CarVIN").toString());
                    usercar.setCarBuyDate(dataset.getProperty("CarBuyDate") == null ? "" : dataset.getProperty("CarBuyDate").toString());
                    usercar.setCarCheckDate(dataset.getProperty("CarCheckDate") == null ? "" : dataset.getProperty("CarCheckDate").toString());
                    usercar.setCarInsuranceDate(dataset.getProperty("CarInsuranceDate") == null ? "" : dataset.getProperty("CarInsuranceDate").toString());
                    usercar.setCarInsuranceCompany(dataset.getProperty("CarInsuranceCompany") == null ? "" : dataset.getProperty("CarInsuranceCompany").toString());
                    usercar.setCarState(dataset.getProperty("CarState") == null ? "" : dataset.getProperty("CarState").toString());
                    usercar.setTerminalSN(dataset.getProperty("TerminalSN") == null ? "" : dataset.getProperty("TerminalSN").toString());
                    usercar.setTerminalID(dataset.getProperty("TerminalId") == null ? "" : dataset.getProperty("TerminalId").toString());
                    usercar.setCarID(dataset.getProperty("CarID") == null ? "" : dataset.getProperty("CarID").toString());
                    usercar.setCarEnginenumber(dataset.getProperty("CarEnginenumber") == null ? "" : dataset.getProperty("CarEnginenumber").toString());
                    // Authorization details come from the nested CarEmpower object and, below it,
                    // EmpowerFun, each cast directly; if either is missing or null, an exception
                    // ends the whole update in the catch, with the list only partly filled.
                    SoapObject CarEmpower = (SoapObject) dataset.getProperty("CarEmpower");

                    usercar.setBeginTime(CarEmpower.getProperty("BeginTime") == null ? "" : CarEmpower.getProperty("BeginTime").toString());
                    usercar.setEndTime(CarEmpower.getProperty("EndTime") == null ? "" : CarEmpower.getProperty("EndTime").toString());
                    usercar.setInTime(CarEmpower.getProperty("InTime") == null ? "" : CarEmpower.getProperty("InTime").toString());
                    usercar.setUserMobile(CarEmpower.getProperty("UserMobile") == null ? "" : CarEmpower.getProperty("UserMobile").toString());
                    usercar.setUserName(CarEmpower.getProperty("UserName") == null ? "" : CarEmpower.getProperty("UserName").toString());
                    usercar.setUserNickName(CarEmpower.getProperty("UserNickName") == null ? "" : CarEmpower.getProperty("UserNickName").toString());
                    usercar.setEmpowerDirection(CarEmpower.getProperty("EmpowerDirection") == null ? "" : CarEmpower.getProperty("EmpowerDirection").toString());
                    usercar.setEmpowerId(CarEmpower.getProperty("EmpowerID") == null ? "" : CarEmpower.getProperty("EmpowerID").toString());
                    usercar.setIsValid(CarEmpower.getProperty("IsValid") == null ? "" : CarEmpower.getProperty("IsValid").toString());
                    usercar.setUserId(CarEmpower.getProperty("UserId") == null ? "" : CarEmpower.getProperty("UserId").toString());
                    SoapObject EmpowerFun = (SoapObject) CarEmpower.getProperty("EmpowerFun");

                    usercar.setDiagnosis(EmpowerFun.getProperty("Diagnosis") == null ? "" : EmpowerFun.getProperty("Diagnosis").toString());
                    usercar.setDoorLock(EmpowerFun.getProperty("DoorLock") == null ? "" : EmpowerFun.getProperty("DoorLock").toString());
                    usercar.setEngine(EmpowerFun.getProperty("Engine") == null ? "" : EmpowerFun.getProperty("Engine").toString());
                    usercar.setFindCar(EmpowerFun.getProperty("FindCar") == null ? "" : EmpowerFun.getProperty("FindCar").toString());
                    usercar.setSkylight(EmpowerFun.getProperty("Skylight") == null ? "" : EmpowerFun.getProperty("Skylight").toString());
                    usercar.setTrack(EmpowerFun.getProperty("Track") == null ? "" : EmpowerFun.getProperty("Track").toString());
                    usercar.setTrunk(EmpowerFun.getProperty("Trunk") == null ? "" : EmpowerFun.getProperty("Trunk").toString());
                    usercar.setWindow(EmpowerFun.getProperty("Window") == null ? "" : EmpowerFun.getProperty("Window").toString());
                    dd.carList.add(usercar);
                    Log.e("dataset>>>", dataset.toString());
                    // Any car with state "1" sets bangding to true; this method never sets it back
                    // to false.
                    if (usercar.getCarState().equals("1")) {
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putBoolean("bangding", true);
                        edit.apply();
                    }
                }
                // Ksoap.GetCarSelectedCarId runs on this thread before the UI post, so
                // dd.carPosition is read only after that call has returned.
                if (dd.carList.size() != 0) {
                    Ksoap.GetCarSelectedCarId(this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            User selectedCar = dd.carList.get(dd.carPosition);
                            try {
                                // The logo file name is the selected car's brand ID plus .png;
                                // Picasso loads it into titlec asynchronously, and a failure to
                                // start the load is printed.
                                Picasso.with(MainActivity.this).load("http://app.vendor.example/res/upload/carBrandLogo/" + selectedCar.getCarBrandID() + ".png")
                                        .into(titlec);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                }

                // The CarFragment refresh is posted whether or not any car was found; it needs
                // CarFragment.carfragmentthis to be set.
                CarFragment.carfragmentthis.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CarFragment.carfragmentthis.carfragmentupdate();
                    }
                });

                if (dd.carList.size() > 0) {
                    // Polls in 100 ms steps while the previous session is still closing, then
                    // calls setTerminal; minaTimeClient must be set, or the exception ends in the
                    // catch.
                    while (minaTimeClient.session != null && minaTimeClient.session.isClosing()) {
                        Thread.sleep(100);
                    }
                    minaTimeClient.setTerminal();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //发送23包，获取胎压信息
    public void GetCarStateInfoCurrent23() {
        // Fetches the current tire pressures for the selected car and writes them to CarFragment's
        // four labels on the UI thread. The car lookup sits outside the try, so an empty list or
        // an out-of-range carPosition throws to the caller.
        final String nameSpace = "http://tempuri.org/";
        final String methodName = "GetCarStateInfoCurrent23";
        final String endPoint = IPAddress.getIpaddress();
        final String soapAction = "http://tempuri.org/" + IPAddress.soapAddress
                + "/GetCarStateInfoCurrent23";

        final User selectedCar = dd.carList.get(dd.carPosition);

        getCarStateKey stateKey = new getCarStateKey();
        stateKey.setSID(dd.SID);
        stateKey.setUserID(dd.UserID);
        // This key also hashes the car's TerminalID after UserID and SID, and sends it as a fourth
        // field.
        stateKey.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID + selectedCar.getTerminalID()) + "YOUR_KEY_SALT"));
        stateKey.setTerminalID(selectedCar.getTerminalID());

        SoapObject rpc = new SoapObject(nameSpace, methodName);
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName("TerminalKey");
        propertyInfo.setValue(stateKey);
        propertyInfo.setType(stateKey.getClass());
        rpc.addProperty(propertyInfo);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        // 设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        (new MarshalBase64()).register(envelope);
        envelope.setOutputSoapObject(rpc);
        // The key type is registered as TerminalKeyEntity in getCarStateSpace, not as AppUserKey.
        envelope.addMapping(stateKey.getCarStateSpace, "TerminalKeyEntity", stateKey.getClass());
        HttpTransportSE transport = new HttpTransportSE(endPoint);
        transport.debug = true;

        try {
            transport.call(soapAction, envelope);
            if (envelope.getResponse() != null) {
                SoapObject getCarStateResult = (SoapObject) envelope
                        .getResponse();
                // Each pressure is parsed as a double and shown with one decimal, so "2.46"
                // becomes "2.5".
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //左前轮
                        CarFragment.carfragmentthis.zqtaiya.setText(String.format("%.1f", Double.valueOf(getCarStateResult.getProperty("TirePressureFL").toString())));
                        //右前轮
                        CarFragment.carfragmentthis.yqtaiya.setText(String.format("%.1f", Double.valueOf(getCarStateResult.getProperty("TirePressureFR").toString())));
                        //左后轮
                        CarFragment.carfragmentthis.zhtaiya.setText(String.format("%.1f", Double.valueOf(getCarStateResult.getProperty("TirePressureBL").toString())));
                        //右后轮
                        CarFragment.carfragmentthis.yhtaiya.setText(String.format("%.1f", Double.valueOf(getCarStateResult.getProperty("TirePressureBR").toString())));
                    }
                });


                Log.e(">>>23包getCarStateResult", getCarStateResult.toString());
            }
        } catch (Exception e) {
            Log.e(">>>23包提示信息", e.toString());
        }
    }


    //获取退出信息
    public void getLogOutInfo() {


        // Tells the server to end this SID's session. The reply is only logged on "true"; nothing
        // is returned to the caller, so a "false" reply and an error look the same from outside.
        final String nameSpace = "http://tempuri.org/";
        final String methodName = "LogOut";
        final String endPoint = IPAddress.getIpaddress();
        final String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/LogOut";

        SoapObject rpc = new SoapObject(nameSpace, methodName);
        logOutAppUserKey logOut = new logOutAppUserKey();

        logOut.setSID(dd.SID);
        logOut.setUserID(dd.UserID);
        logOut.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID) + "YOUR_KEY_SALT"));
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName("User");
        propertyInfo.setValue(logOut);
        propertyInfo.setType(logOut.getClass());
        rpc.addProperty(propertyInfo);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        // 设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        (new MarshalBase64()).register(envelope);
        envelope.setOutputSoapObject(rpc);
        // Same AppUserKey mapping as the other calls, but the property is named "User" here, not
        // "AppUser".
        envelope.addMapping(logOut.logOutNameSpace, "AppUserKey", logOut.getClass());
        HttpTransportSE transport = new HttpTransportSE(endPoint);

        transport.debug = true;

        try {
            transport.call(soapAction, envelope);
            if (envelope.getResponse() != null) {
                SoapPrimitive result = (SoapPrimitive) envelope
                        .getResponse();
                if (result.toString().equals("false")) {

                } else if (result.toString().equals("true")) {
                    Log.e("LogOutResult.toString().equals(\"true\")", "成功退出");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True for 2000 ms after the first back press; a second press inside that window exits.
     */
    boolean isExit = false;

    /*双击返回键退出，退出时断开长连接*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!isExit) {
                isExit = true;
                Toast.makeText(this, "再按一次返回键退出！！！", Toast.LENGTH_SHORT)
                        .show();
                // A new Timer per first press clears isExit on its own thread after 2000 ms;
                // presses at 0 ms and 1500 ms exit, presses at 0 ms and 2500 ms only show the
                // toast twice.
                Timer timer = new Timer();

                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            } else {
                if (minaTimeClient != null
                        && minaTimeClient.session != null
                        && minaTimeClient.session.isConnected()) {
                    try {
                        minaTimeClient.session.close();
                        minaTimeClient.connector.dispose();
                        minaTimeClient.connector = null;// 断开连接，将它设为空
                    } catch (Exception ex) {
                        System.exit(0);
                    }
                }
                // finish followed by System.exit(0) ends the whole process, not just this
                // activity.
                finish();
                System.exit(0);

            }
        }
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Second step of the install gate: a grant installs downfile; anything else, including an
        // empty result array from a cancelled request, opens the unknown-sources settings page
        // with code 102.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case INSTALL_PACKAGES_REQUESTCODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    installApk(downfile);//安装应用
                } else {
                    //跳转到设置界面去向用户授权
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
                }
                break;
            default:
                break;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from that settings page, code 102 runs checkIsAndroidO again, which installs if the
        // user allowed it and otherwise requests once more; the result code is not looked at.
        switch (requestCode) {
            case GET_UNKNOWN_APP_SOURCES:
                checkIsAndroidO();
                break;
            default:
                break;
        }
    }

    /**
     * 检查网络状态
     *
     * @return true：有网络 false：无网络
     */
    private boolean checkNetworkState() {
        // Counts as online only when there is an active network that reports isAvailable;
        // otherwise the settings dialog is shown and false is returned, a value onCreate does not
        // use.
        boolean flag = false;
        // 得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // 去进行判断网络是否连接
        if (manager.getActiveNetworkInfo() != null) {
            flag = manager.getActiveNetworkInfo().isAvailable();
        }
        if (!flag) {
            setNetwork();
        }
        return flag;
    }

    /**
     * 自定义方法，设置网络
     */
    private void setNetwork() {
        // Offers to open the network settings; Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo);
        builder.setTitle("网络提示信息");
        builder.setMessage("网络不可用，如果继续，请先设置网络！");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = null;
                /**
                 * 判断手机系统的版本！如果API大于10 就是3.0+ 因为3.0以上的版本的设置和3.0以下的设置不一样， 调用的方法不同
                 */
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    // 3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
                    intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    // Before API 11 the Wi-Fi settings are opened by naming the settings component
                    // directly.
                    intent = new Intent();
                    ComponentName component = new ComponentName(
                            "com.android.settings",
                            "com.android.settings.WIFISettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The dialog from create() is not kept; show() builds and shows its own.
        builder.create();
        builder.show();
    }


    @Override
    protected void onDestroy() {
        // Closes the long connection if it is still connected before the activity is destroyed; a
        // failure during teardown exits the process.
        if (minaTimeClient != null && minaTimeClient.session != null && minaTimeClient.session.isConnected()) {
            try {
                minaTimeClient.session.close();
                minaTimeClient.connector.dispose();
                minaTimeClient.connector = null;// 断开连接，将它设为空
            } catch (Exception ex) {
                System.exit(0);
            }
        }
        super.onDestroy();
    }

    /**
     * ksoap2-serializable key of EncryptionKey, SID and UserID used by the single-login, push and
     * logout calls. The index order 0 to 2 in getProperty and getPropertyInfo sets the element
     * order on the wire and has to match the count of 3 from getPropertyCount.
     */
    static class logOutAppUserKey extends User implements KvmSerializable {
        public String EncryptionKey;
        public String SID;
        public String UserID;
        /**
         * Computed once when the class loads; used for each element and for the envelope mappings.
         */
        public static final String logOutNameSpace = infoNameSpace.infonamespace();


        /**
         * Indices outside 0 to 2 yield null.
         */
        @Override
        public Object getProperty(int i) {
            Object object = null;
            switch (i) {
                case 0:
                    object = getEncryptionKey();
                    break;
                case 1:
                    object = getSID();
                    break;
                case 2:
                    object = getUserID();
                    break;
                default:
                    break;
            }
            return object;
        }

        @Override
        public int getPropertyCount() {
            return 3;
        }

        /**
         * Empty, so ksoap2 can write this key but cannot fill one from a response.
         */
        @Override
        public void setProperty(int i, Object o) {

        }

        @Override
        public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
            switch (i) {
                case 0:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "EncryptionKey";
                    propertyInfo.namespace = logOutNameSpace;
                    break;
                case 1:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "SID";
                    propertyInfo.namespace = logOutNameSpace;
                    break;
                case 2:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "UserID";
                    propertyInfo.namespace = logOutNameSpace;
                    break;
                default:
                    break;
            }
        }
    }

    //  退出异步加载对话框
    public class logOutAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Logout flow: a loading dialog on the UI thread, getLogOutInfo on the background thread,
         * then dismiss, toast and exit. The success toast appears whatever the server answered,
         * because getLogOutInfo returns nothing.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            outdialog = new LoadingAlertDialog(MainActivity.this);
            outdialog.show("正在退出中......");
        }

        @Override
        protected Void doInBackground(Void... params) {
            getLogOutInfo();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            outdialog.dismiss();
            Toast toast = Toast.makeText(MainActivity.this, "成功退出", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);//居中显示
            toast.show();
            // Tears down the long connection like the other exit paths before finishing and ending
            // the process.
            if (minaTimeClient != null
                    && minaTimeClient.session != null
                    && minaTimeClient.session.isConnected()) {
                try {
                    minaTimeClient.session.close();
                    minaTimeClient.connector.dispose();
                    minaTimeClient.connector = null;// 断开连接，将它设为空
                } catch (Exception ex) {
                    System.exit(0);
                }
            }
            finish();
            System.exit(0);
        }
    }
}
