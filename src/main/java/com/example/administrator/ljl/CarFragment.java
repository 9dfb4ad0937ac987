/*
 * Drives the home tab for the selected car. It draws the car's live state: doors, lock, trunk,
 * alarm lights, an engine fan animation and tire pressures. It also sends remote commands to the
 * car through SOAP calls. Control buttons pass through twoPassWord for the second-level check,
 * then startOrStop for confirmation, then carFragmentAsyncTask, which calls sendCommand and
 * checkCommandInfo. The outcome arrives either in onPostExecute or in a later broadcast that
 * sendcom handles. State pushes from outside reach the views through bc. The Singleton holds the
 * car list, the selected position, feature flags and the GPS state that nearly every method reads.
 * The handler carries all UI work from worker threads back to the main thread.
 */
package com.example.administrator.ljl;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.leo.gesturelibray.util.StringUtils;
import com.wevey.selector.dialog.NormalAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * A static reference to the instance (carfragmentthis) is set in initView so other components can
 * call bc, sendcom, setkaiguan and the other public methods. Command state in commandname,
 * commandvalue, CommandId and dialog is shared between dialog callbacks, the async task and
 * broadcast handling, so only one command is tracked at a time.
 */
public class CarFragment extends Fragment {



    private ConnectivityManager manager;
    private ImageView llight, rlight, hlight; // 车灯
    private ImageView zhdoor, yhdoor, zqdoor, yqdoor, fengshan, suo; // 车门、风扇、锁
    public IrregularBtn kaisuo, closesuo, hlightoc, findcar; // 控制按钮
    private IrregularBtn engineToggle;

    private LinearLayout dianlinear, wifilinear, gpslinear, bluelinear,
	    dingweilinear;
    public LinearLayout fdq_state;
    private LinearLayout fenxiang, refresh, ipower;

    public Button carnumbut;

    private ListView carframlist;
    public TextView dianLiang, wifitext, gpstext,yqtaiya,yhtaiya,zhtaiya,zqtaiya;

    public ImageView wifiimg; // wifi图标
    private LinearLayout jingbaotixing; // 报警提醒
    private ImageView jingbaoimg; // 报警图标
    /**
     * Cached Singleton, assigned in initView. Several methods use it directly instead of calling
     * getInstance again; both refer to the same instance.
     */
    private Singleton dd;
    private Context context;

    /**
     * Stays null until screenshot obtains a drawing cache and builds the file path; the share
     * handler tests it before sharing.
     */
    private String url; // 截图保存路径

    /**
     * Replaced each time a refresh or command starts, then handed to Ksoap calls. It is dismissed
     * from sendcom, from onPostExecute, or from the refresh thread's posted runnable, so it always
     * refers to the most recent operation.
     */
    public LoadingAlertDialog dialog; // 加载框
    private EditText numbercode; // 数字密码输入框
    /**
     * bluepwd keeps the last 6-digit code accepted by the dialog in Is2Pwd. IsWaitState comes from
     * the first command reply: "0" is handled as immediate completion and "1" as waiting for a
     * long-connection reply (see onPostExecute).
     */
    public String bluepwd, IsWaitState;
    private SimpleAdapter simple_adapter; // 车辆列表适配器
    private List<Map<String, Object>> carmap;
    public PopupWindow popup;
    private LinearLayout yuyueanniu; // 预约启动
    /**
     * The id of the last sent command. The delayed status query reads it, and sendcom treats a
     * success broadcast as valid only when it is non-null.
     */
    private String CommandId;
    private List<Ksoap.json.SendCommand_v3json.Data> commandReplies;
    Animation operatingAnim; // 风扇旋转动画
    public static  CarFragment carfragmentthis;

    User usercar;
    SoapPrimitive commandError;

    /**
     * Created with the fragment on the main thread, so everything posted here runs on the UI
     * thread. Background threads use it for view updates, and onDestroy clears it.
     */
    Handler handler = new Handler();
    /**
     * The 20-second status query scheduled by checkCommandInfo. sendcom and onPostExecute remove
     * it once success is known, so the query does not run after the result is already in.
     */
    Runnable runnable; // 查询指令状态
    public Runnable jiazhuangtairunnable; // 延时更新风扇动画
    /**
     * Set when a start command is sent. jiazhuangtairunnable reads and clears them 5 seconds after
     * a success broadcast, so the fan animation changes only after the server confirms the
     * command.
     */
    Boolean qidongjiazhuangtai = false, xihuojiazhuangtai = false; // 启动/熄火后待更新的状态
    /**
     * The command code and argument that a dialog button sets just before starting
     * carFragmentAsyncTask; sendCommand reads them on the background thread. For example, the
     * engine start button sets "4" and "1,10".
     */
    String commandname, commandvalue;
    /**
     * When true, twoPassWord skips verification and goes straight to startOrStop. onResume reloads
     * it from the Singleton, and seterjimimachaoshi holds it true for five minutes.
     */
    public Boolean erjiyanzheng=false;
    private MediaPlayer findCarMp, engineMp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {

	// attachToRoot is false because the fragment returns the view and the framework attaches it.
	View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab01,
		container, false);
	// initView must run first: initEvent and the listeners below dereference the views and the
	// animation it assigns.
	initView(view);
	initEvent();

	carnumbut.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {

		// Routes by state. Users who are not logged in go to Login. When the button text is the
		// no-car label that carfragmentupdate sets, the user goes to addCar. Otherwise the current
		// car position is copied into position before getCar opens.
		if (MainActivity.mainActivitythis.denglu == false) {
		    startActivity(new Intent(getActivity(), Login.class));
		    getActivity().overridePendingTransition(
			    R.anim.in_from_right, R.anim.out_to_left);
		} else if (carnumbut.getText().equals("暂无车辆")) {
		    startActivity(new Intent(getActivity(), addCar.class));
		} else {
		    Singleton dd = Singleton.getInstance();
		    dd.setPosition(dd.getcarPosition());
		    startActivity(new Intent(getActivity(), getCar.class));
		}

	    }
	});
	// The car-selection popup is built once here with an empty list. carfragmentupdate attaches
	// the adapter later.
	View carListView = getActivity().getLayoutInflater().inflate(R.layout.carlistlinear,null);
	carframlist = (ListView) carListView.findViewById(R.id.carList);
	popup = new PopupWindow(carListView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT , true);
	// A background drawable is set because older platform versions dismiss a PopupWindow on
	// outside touches only when it has one.
	popup.setBackgroundDrawable(new BitmapDrawable());
	popup.setAnimationStyle(R.style.PopupAnimationRight);
	popup.setOutsideTouchable(true);
	popup.setFocusable(true);

	carframlist.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,
		    long id) {
		// Selection changes first, so carfragmentupdate redraws the list with the new highlight.
		// caid is read before the thread starts, so the worker uses this selection even if another
		// tap follows.
		Singleton dd = Singleton.getInstance();
		dd.setcarPosition(position);
		carfragmentupdate();
		final String caid = dd.carList.get(dd.getcarPosition()).getCarID();
		new Thread(new Runnable() {
		    public void run() {
			// The server is told which car is selected before the state packets are requested. The
			// calls run one after another on this worker thread because each one blocks.
			Ksoap.SetCarSelected_v2(getActivity(), caid);
			Ksoap.GetCarStateInfoCurrent21();
			Ksoap.GetCarStateInfoCurrent22();
			Ksoap.GetTerminalImmedState(getActivity());
			GetCarStateInfoCurrent23();
			Ksoap.GetTerminalWhereGpsServerAddr(getActivity());
		    }
		}).start();

	    }
	});

	// Checked again when the view is created, so an app start without a login lands on the login
	// screen.
	if (MainActivity.mainActivitythis.denglu == false) {
	    startActivity(new Intent(getActivity(), Login.class));
	}

	setanniuable();
    return  view;
}

    private void initEvent() {
	dingweilinear.setOnClickListener(new View.OnClickListener() { // 定位

	    @Override
	    public void onClick(View v) {
		// The handler continues only when interval_time.isFastClick returns true; otherwise the
		// tap is ignored.
		if (interval_time.isFastClick()) {
		    Singleton dd = Singleton.getInstance();
		    if (dd.carList.size() > 0) {

			User usercar = dd.carList.get(dd.getcarPosition());
			// The map opens only for CarState "1". Any other value shows the
			// not-bound-or-not-reviewed message.
			if (usercar.getCarState().equals("1")) {
			    startActivity(new Intent(getActivity(),
				    map.class));
			} else {
			    Toast.makeText(getActivity(), "您的车辆未绑定设备或未审核",
				    Toast.LENGTH_SHORT).show();
			}
		    } else {

			// String.valueOf on the boolean gives "false" exactly when denglu is false, so this
			// branch tells a logged-out user apart from a user with no cars.
			if (String.valueOf(MainActivity.mainActivitythis.denglu)
				.equals("false")) {
			    Toast.makeText(getActivity(), "您当前未登录",
				    Toast.LENGTH_SHORT).show();
			} else {
			    Toast.makeText(getActivity(), "暂无车辆",
				    Toast.LENGTH_SHORT).show();
			}
		    }

		}
	    }
	});

	fdq_state.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (interval_time.isFastClick()) {
		    if (dd.carList.size() > 0) {
			startActivity(new Intent(getActivity(),
				SpecialCommand.class));
		    } else {
			Toast.makeText(getActivity(), "暂无车辆",
				Toast.LENGTH_SHORT).show();
		    }
		}
	    }

	});
	fenxiang.setOnClickListener(new View.OnClickListener() { // 分享功能，分享当前屏幕截图

		public void onClick(View v) {

			// The screenshot is written synchronously on the main thread before sharing. The share
			// sheet opens only if url was set.
			screenshot();
			if (url != null) {
				OnekeyShare oks = new OnekeyShare();
				// 关闭sso授权
				oks.disableSSOWhenAuthorize();
				oks.setImagePath(url);
				oks.show(getActivity());
			} else {
				Toast.makeText(getActivity(), "分享失败",
						Toast.LENGTH_SHORT).show();
			}

		}

		private void screenshot() {

			// 獲取屏幕
			View dView = getActivity().getWindow().getDecorView();
			dView.setDrawingCacheEnabled(true);
			dView.buildDrawingCache();
			Bitmap bmp = dView.getDrawingCache();
			if (bmp != null) {
				try {
					// 獲取內置SD卡路徑
					String sdCardPath = Environment.getExternalStorageDirectory().getPath();

					// 圖片文件路徑
					url = sdCardPath + File.separator + "screenshot.png";

					File file = new File(url);
					FileOutputStream os = new FileOutputStream(file);
					// PNG is lossless, so the quality argument of 100 is ignored by the
					// compressor.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
					os.flush();
					os.close();
				} catch (Exception e) {
				}
			}
		}
	});
	refresh.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (interval_time.isFastClick()) {
		    Singleton dd = Singleton.getInstance();
		    if (dd.carList.size() > 0) {
			User usercar = dd.carList.get(dd.getcarPosition());
			if (usercar.getCarState().equals("1")) {
			    // The three state requests and GetCarStateInfoCurrent23 run in order on the
			    // worker. Only the dismissal is posted back, because dialog is a view and must be
			    // touched on the main thread.
			    dialog = new LoadingAlertDialog(getActivity());
			    dialog.show("正在刷新车辆状态...");
			    new Thread(new Runnable() {
				public void run() {
				    Ksoap.GetCarStateInfoCurrent21();
				    Ksoap.GetCarStateInfoCurrent22();
				    Ksoap.GetTerminalImmedState(getActivity());
				    GetCarStateInfoCurrent23();
				    handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});

				}
			    }).start();
			} else {
			    Toast.makeText(getActivity(), "您的车辆未绑定设备或未审核",
				    Toast.LENGTH_SHORT).show();
			}
		    } else {

			if (String.valueOf(MainActivity.mainActivitythis.denglu)
				.equals("false")) {
			    Toast.makeText(getActivity(), "您当前未登录",
				    Toast.LENGTH_SHORT).show();
			} else {
			    Toast.makeText(getActivity(), "暂无车辆",
				    Toast.LENGTH_SHORT).show();
			}
		    }

		}
	    }
	});
	ipower.setOnClickListener(new View.OnClickListener() {// 授权界面

		    @Override
		    public void onClick(View v) {
			Singleton dd = Singleton.getInstance();
			if (dd.carList.size() > 0) {
			    startActivity(new Intent(getActivity(), Authorize.class));
			} else {

			    if (String.valueOf(MainActivity.mainActivitythis.denglu)
				    .equals("false")) {
				Toast.makeText(getActivity(), "您当前未登录",
					Toast.LENGTH_SHORT).show();
			    } else {
				Toast.makeText(getActivity(), "暂无车辆",
					Toast.LENGTH_SHORT).show();
			    }
			}
		    }
	});

	wifilinear.setOnClickListener(new View.OnClickListener() { // 显示信号强度（以对话框的形式显示）
	    @Override
	    public void onClick(View v) {

		Singleton dd = Singleton.getInstance();
		if (dd.carList.size() > 0) {
		    User usercar = dd.carList.get(dd.getcarPosition());
		    if (usercar.getCarState().equals("1")) {
			// The signal dialog appears only when the GPS state is exactly "1"; for any other
			// value the tap does nothing. A signal level of -1 means no reading is available.
			if (dd.getGpsState().equals("1")) {
			    AlertDialog.Builder dialog = new AlertDialog.Builder(
				    getActivity());
			    dialog.setMessage(usercar.getSignalLevel() == -1 ? "未获取到设备当前信号强度"
				    : "您设备目前的信号强度为:" + usercar.getSignalLevel());
			    dialog.setIcon(R.mipmap.logo);
			    dialog.setTitle("信号强度");
			    dialog.setPositiveButton("确定", null);
			    dialog.show();
			}

		    } else {
			Toast.makeText(getActivity(), "您的车辆未绑定设备或未审核",
				Toast.LENGTH_SHORT).show();
		    }
		} else {

		    if (String.valueOf(MainActivity.mainActivitythis.denglu)
			    .equals("false")) {
			Toast.makeText(getActivity(), "您当前未登录",
				Toast.LENGTH_SHORT).show();
		    } else {
			Toast.makeText(getActivity(), "暂无车辆",
				Toast.LENGTH_SHORT).show();
		    }
		}

	    }
	});
	gpslinear.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		Singleton dd = Singleton.getInstance();
		if (dd.carList.size() > 0) {
		    User usercar = dd.carList.get(dd.getcarPosition());
		    if (usercar.getCarState().equals("1")) {

			// The choice depends on the text currently shown in gpstext, which setkaiguan sets to
			// the closed label when S01 is "0". Text matching neither label shows nothing.
			if (gpstext.getText().equals("关闭")) {
			    AlertDialog.Builder dialog = new AlertDialog.Builder(
				    getActivity());
			    dialog.setMessage("您的设备GPS开关已关闭，是否打开GPS开关！");
			    dialog.setIcon(R.mipmap.logo);
			    dialog.setTitle("提示信息");
			    dialog.setPositiveButton("确定",
				    new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
						DialogInterface dialogInterface, int which) {
					    startActivity(new Intent(
						    getActivity(),
						    GPSterminSet.class));
					}
				    });
			    dialog.setNegativeButton("取消", null);
			    dialog.show();
			} else if (gpstext.getText().equals("开启")) {
			    AlertDialog.Builder dialog = new AlertDialog.Builder(
				    getActivity());
			    dialog.setMessage("您的设备GPS开关已开启");
			    dialog.setIcon(R.mipmap.logo);
			    dialog.setTitle("提示信息");
			    dialog.setPositiveButton("确定", null);
			    dialog.show();
			}

		    } else {
			Toast.makeText(getActivity(), "您的车辆未绑定设备或未审核",
				Toast.LENGTH_SHORT).show();
		    }
		} else {

		    if (String.valueOf(MainActivity.mainActivitythis.denglu)
			    .equals("false")) {
			Toast.makeText(getActivity(), "您当前未登录",
				Toast.LENGTH_SHORT).show();
		    } else {
			Toast.makeText(getActivity(), "暂无车辆",
				Toast.LENGTH_SHORT).show();
		    }
		}

	    }
	});

	bluelinear.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View view) {
		if (interval_time.isFastClick()) {
		// 该功能已屏蔽
		    Toast.makeText(getActivity(),"该区域暂未开放!",Toast.LENGTH_SHORT).show();
		}
	    }
	});
	yuyueanniu.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Singleton dd = Singleton.getInstance();
		if (dd.carList.size() > 0) {
		    User usercar = dd.carList.get(dd.getcarPosition());
		    if (usercar.getCarState().equals("1")) {
			// Booking start is allowed for any GPS state except "0", which is treated as the
			// device being offline.
			if (!dd.getGpsState().equals("0")) {
			    startActivity(new Intent(getActivity(),
				    orderStart.class));
			} else {
			    Toast.makeText(getActivity(),
				    getString(R.string.lixiantishi),
				    Toast.LENGTH_SHORT).show();
			}

		    } else {
			Toast.makeText(getActivity(), "您的车辆未绑定设备或未审核",
				Toast.LENGTH_SHORT).show();
		    }
		} else {
		    Toast.makeText(getActivity(), "暂无车辆", Toast.LENGTH_SHORT)
			    .show();
		}

	    }
	});
	jingbaotixing.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		Singleton dd = Singleton.getInstance();
		if (dd.carList.size() > 0) {
		    // The blinking timer started by yuyinbobao is cancelled before the alarm list opens,
		    // so the warning icon stops blinking once the user views the alarms.
		    if (timer != null) {
			timer.cancel();
		    }
		    startActivity(new Intent(getActivity(), AlamMsgCenter.class));
		} else {

		    if (String.valueOf(MainActivity.mainActivitythis.denglu)
			    .equals("false")) {
			Toast.makeText(getActivity(), "您当前未登录",
				Toast.LENGTH_SHORT).show();
		    } else {
			Toast.makeText(getActivity(), "暂无车辆",
				Toast.LENGTH_SHORT).show();
		    }
		}

	    }
	});
	// All five control buttons follow the same pattern. They need at least one car, then call
	// twoPassWord with a mode string, and startOrStop later switches on that string to pick the
	// command dialog.
	engineToggle.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		Singleton dd = Singleton.getInstance();
		if (dd.carList.size() > 0) {
		    twoPassWord(getActivity(),"enginetoggle");
		} else {
		    if (String.valueOf(MainActivity.mainActivitythis.denglu)
			    .equals("false")) {
			Toast.makeText(getActivity(), "您当前未登录",
				Toast.LENGTH_SHORT).show();
		    } else {
			Toast.makeText(getActivity(), "暂无车辆,请添加",
				Toast.LENGTH_SHORT).show();
		    }
		}

	    }

	});
	closesuo.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		Singleton dd = Singleton.getInstance();
		if (dd.carList.size() > 0) {
		    twoPassWord(getActivity(),"csuo");

		} else {
		    if (String.valueOf(MainActivity.mainActivitythis.denglu)
			    .equals("false")) {
			Toast.makeText(getActivity(), "您当前未登录",
				Toast.LENGTH_SHORT).show();
		    } else {
			Toast.makeText(getActivity(), "暂无车辆,请添加",
				Toast.LENGTH_SHORT).show();
		    }
		}
	    }
	});
	kaisuo.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		Singleton dd = Singleton.getInstance();
		if (dd.carList.size() > 0) {
		    twoPassWord(getActivity(),"ksuo");
		} else {
		    if (String.valueOf(MainActivity.mainActivitythis.denglu)
			    .equals("false")) {
			Toast.makeText(getActivity(), "您当前未登录",
				Toast.LENGTH_SHORT).show();
		    } else {

			Toast.makeText(getActivity(), "暂无车辆,请添加",
				Toast.LENGTH_SHORT).show();
		    }
		}

	    }
	});
	hlightoc.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		Singleton dd = Singleton.getInstance();
		if (dd.carList.size() > 0) {
		    twoPassWord(getActivity(),"hligoc");
		} else {
		    if (String.valueOf(MainActivity.mainActivitythis.denglu)
			    .equals("false")) {
			Toast.makeText(getActivity(), "您当前未登录",
				Toast.LENGTH_SHORT).show();
		    } else {
			Toast.makeText(getActivity(), "暂无车辆,请添加",
				Toast.LENGTH_SHORT).show();
		    }
		}

	    }
	});

	findcar.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		Singleton dd = Singleton.getInstance();
		if (dd.carList.size() > 0) {
		    twoPassWord(getActivity(),"fcar");
		} else {
		    if (String.valueOf(MainActivity.mainActivitythis.denglu)
			    .equals("false")) {
			Toast.makeText(getActivity(), "您当前未登录",
				Toast.LENGTH_SHORT).show();
		    } else {
			Toast.makeText(getActivity(), "暂无车辆,请添加",
				Toast.LENGTH_SHORT).show();
		    }
		}

	    }
	});
	/* 报警图标闪烁动画 */
	animation = new AlphaAnimation(1.0f, 0.0f);
	animation.setDuration(500);
	animation.setInterpolator(new LinearInterpolator());
	animation.setRepeatMode(Animation.REVERSE);
	jingbaoimg.setAnimation(animation);
    }

    private void initView(View view) {
	// Published before anything else so other components can reach this instance as soon as the
	// view exists.
	carfragmentthis = this;
	dd = Singleton.getInstance();
	operatingAnim = AnimationUtils.loadAnimation(getActivity(),
		R.anim.fsrotate);
	operatingAnim.setInterpolator(new LinearInterpolator());// 匀速旋转
	llight = (ImageView) view.findViewById(R.id.lLight);
	rlight = (ImageView) view.findViewById(R.id.rLight);
	hlight = (ImageView) view.findViewById(R.id.hLight);
	zqdoor = (ImageView) view.findViewById(R.id.zqDoor);
	yqdoor = (ImageView) view.findViewById(R.id.yqDoor);
	zhdoor = (ImageView) view.findViewById(R.id.zhDoor);
	yhdoor = (ImageView) view.findViewById(R.id.yhDoor);
	fengshan = (ImageView) view.findViewById(R.id.fengshan);
	suo = (ImageView) view.findViewById(R.id.suo);

	engineToggle = (IrregularBtn) view.findViewById(R.id.engine);
	closesuo = (IrregularBtn) view.findViewById(R.id.closeSuo);
	kaisuo = (IrregularBtn) view.findViewById(R.id.kaisuo);
	hlightoc = (IrregularBtn) view.findViewById(R.id.hLightoc);
	findcar = (IrregularBtn) view.findViewById(R.id.findCar);
	dingweilinear = (LinearLayout) view.findViewById(R.id.dingwei_Linear);
	dianlinear = (LinearLayout) view.findViewById(R.id.dian_Linear);
	wifilinear = (LinearLayout) view.findViewById(R.id.wifi_Linear);
	gpslinear = (LinearLayout) view.findViewById(R.id.gps_Linear);
	bluelinear = (LinearLayout) view.findViewById(R.id.blue_Linear);

	fenxiang = (LinearLayout) view.findViewById(R.id.orStart);
	refresh = (LinearLayout) view.findViewById(R.id.refresh);
	ipower = (LinearLayout) view.findViewById(R.id.impower);
	yuyueanniu = (LinearLayout) view.findViewById(R.id.yuyueanniu);
	carnumbut = (Button) view.findViewById(R.id.carNumBut);
	jingbaotixing = (LinearLayout) view.findViewById(R.id.jingbaotixing);
	jingbaoimg = (ImageView) view.findViewById(R.id.jingbaoimg);

	dianLiang = (TextView) view.findViewById(R.id.dianLiang);
	wifitext = (TextView) view.findViewById(R.id.wifi_text);
	gpstext = (TextView) view.findViewById(R.id.gps_text);
	wifiimg = (ImageView) view.findViewById(R.id.wifi_img);

	zqtaiya = (TextView) view.findViewById(R.id.zQtaiya);
	yqtaiya = (TextView) view.findViewById(R.id.yQtaiya);
	zhtaiya = (TextView) view.findViewById(R.id.zHtaiya);
	yhtaiya = (TextView) view.findViewById(R.id.yHtaiya);


	// Created once and reused: getData clears and refills this same list on every call.
	carmap = new ArrayList<Map<String, Object>>();

	fdq_state = (LinearLayout) view.findViewById(R.id.fdq_state);
    }

    @Override
    public void onResume() {
	super.onResume();
	Singleton dd = Singleton.getInstance();
	Log.d("securityCode_flag", "onResume():进来了");
	// Reloaded on every resume, so a verification window opened elsewhere, or one that has
	// expired, is honored when the user returns to this tab.
	erjiyanzheng=dd.isSecurityCodeSwitch();
	Log.d("securityCode_flag", "erjiyanzheng:" + erjiyanzheng);
    }


    /**
     * Shows a loading label, then fetches the car list on a worker thread through MainActivity,
     * because that call blocks on the network.
     */
    public void denglu() {
	carnumbut.setText("加载中...");

	new Thread() {
	    public void run() {
		MainActivity.mainActivitythis.GetMyCars_v2();

	    }
	}.start();

    }

    /**
     * With cars present, refreshes the state packets, terminal switches, terminal functions and
     * main menu on one worker thread, then posts the plate number and offline indicator to the UI.
     * With no cars, it sets the label that the carnumbut listener recognizes and opens addCar. The
     * popup adapter is rebuilt in both cases.
     */
    public void carfragmentupdate() {

	if (dd.carList.size() > 0) {
	    new Thread() {
		public void run() {

		    Ksoap.GetCarStateInfoCurrent21();

		    Ksoap.GetTerminalImmedState(getActivity());

		    GetCarStateInfoCurrent23();

		    Ksoap.GetTerminalSwitch_v2(getActivity() ,handler);
		    Ksoap.GetTerminalFunc(getActivity() , handler);

		    Ksoap.Tuiguang.GetMainMenu(getActivity());

		    handler.post(new Runnable() {
			@Override
			public void run() {
			    // The position is read when the post runs, so a selection changed during the fetch
			    // shows the newer car.
			    User usercar = dd.carList.get(dd.getcarPosition());
			    carnumbut.setText(usercar.getCarNumber());
			    if (!usercar.getCarState().equals("1")) {
				wifitext.setText(getString(R.string.lixian));
				wifiimg.setImageResource(R.mipmap.wifi);
			    }

			}
		    });

		}
	    }.start();

	} else {
	    carnumbut.setText("暂无车辆");
	    startActivity(new Intent(getActivity(), addCar.class));
	}

	simple_adapter = new SimpleAdapter(getActivity(), getData(),
		R.layout.carfragmentlist, new String[] { "logo", "carnum" },
		new int[] { R.id.carFramLogo, R.id.carFramNum });
	carframlist.setAdapter(simple_adapter);
    }

    /**
     * Builds one row per car. The selected row gets the selected dot, and as a side effect stores
     * that car's terminal SN in the Singleton. For example, with three cars and carPosition 1, row
     * 1 gets dian_selected, rows 0 and 2 get dian_unselsect, and the SN of car 1 is stored.
     */
    private List<Map<String, Object>> getData() {
	Singleton dd = Singleton.getInstance();
	carmap.clear();
	for (int i = 0; i < dd.carList.size(); i++) {
	    User usercar = dd.carList.get(i);
	    Map<String, Object> map = new HashMap<String, Object>();
	    if(dd.getcarPosition() == i){
		map.put("logo", R.mipmap.dian_selected);
		dd.setTerminalSN(usercar.getTerminalSN());
	    }else{
		map.put("logo", R.mipmap.dian_unselsect);
	    }
	    map.put("carnum", usercar.getCarNumber());
	    carmap.add(map);
	}


	return carmap;
    }

    /**
     * One flag each for alarm codes 48 to 52. Each voice prompt plays at most once per fragment
     * instance, because nothing in this class resets the flags.
     */
    private boolean yibofang1 = false, yibofang2 = false, yibofang3 = false,
	    yibofang4 = false, yibofang5 = false;
    private Animation animation; // 报警图标闪烁动画

    /**
     * Applies a pushed state broadcast to the car picture. Every extra is optional, and an
     * unrecognized value leaves its view unchanged. Any exception, such as an empty car list, is
     * caught; a toast is shown unless the device is offline.
     */
    public void bc(Intent intent) {
	try {
	    String terminalId = intent.getStringExtra("terminalId");
	    Log.e("terminalId", "bc:" + terminalId);
	    String engine = intent.getStringExtra("engine");
	    String doorlock = intent.getStringExtra("doorLock");
	    String trunk = intent.getStringExtra("trunk");
	    String antitheft = intent.getStringExtra("antiTheft");

	    String doorbl = intent.getStringExtra("doorBL");
	    String doorbr = intent.getStringExtra("doorBR");
	    String doorfl = intent.getStringExtra("doorFL");
	    String doorfr = intent.getStringExtra("doorFR");

	    Singleton dd = Singleton.getInstance();
	    User usercar = dd.carList.get(dd.getcarPosition());
	    Log.e("getTerminalID()>>>", terminalId+"---"+usercar.getTerminalID());

	    // The broadcast is dropped unless it belongs to the selected car's terminal. A null
	    // terminalId throws here and ends up in the catch below.
	    if (!terminalId.equals(usercar.getTerminalID()))
	    {
		return;
	    }

	    // Updates are skipped when the GPS state is "0", the value treated as offline throughout
	    // this class.
	    if (dd.getGpsState().equals("0")) {
		return;
	    }

	    // The fan rotation stands for the engine: the engine-off value clears it and the
	    // engine-start value starts it.
	    if (engine != null) {
		if (engine.equals("熄火")) {
		    fengshan.clearAnimation();
		} else if (engine.equals("启动")) {
		    if (operatingAnim != null) {
			fengshan.startAnimation(operatingAnim);
		    }
		}
	    }
	    if (doorlock != null) {
		if (doorlock.equals("开锁")) {
		    suo.setImageResource(R.mipmap.home_tianchuang_kaisuo);

		} else if (doorlock.equals("关锁")) {
		    suo.setImageResource(R.mipmap.home_btn_tianchuang_suo);
		}
	    }
	    // An open trunk makes hlight visible with the trunk image; a closed trunk hides it.
	    if (trunk != null) {
		if (trunk.equals("后备箱关闭")) {
		    hlight.setVisibility(View.INVISIBLE);
		} else if (trunk.equals("后备箱打开")) {
		    hlight.setVisibility(View.VISIBLE);
		    hlight.setBackgroundResource(R.mipmap.home_tab_weixiang);
		}

	    }
	    // Both side lights show while the car is armed and hide when it is disarmed.
	    if (antitheft != null) {
		if (antitheft.equals("解除设防")) {
		    llight.setVisibility(View.INVISIBLE);
		    rlight.setVisibility(View.INVISIBLE);

		} else if (antitheft.equals("设防状态")) {
		    llight.setVisibility(View.VISIBLE);
		    rlight.setVisibility(View.VISIBLE);
		}

	    }
	    // Each door image switches between the closed (_off) and open drawable. The same rule
	    // repeats for all four doors.
	    if (doorbl != null) {
		if (doorbl.equals("左后门关闭")) {
		    zhdoor.setImageResource(R.mipmap.cardoor_leftdown_off);
		} else if (doorbl.equals("左后门打开")) {
		    zhdoor.setImageResource(R.mipmap.cardoor_leftdown);

		}
	    }

	    if (doorbr != null) {
		if (doorbr.equals("右后门关闭")) {
		    yhdoor.setImageResource(R.mipmap.cardoor_rightdown_off);

		} else if (doorbr.equals("右后门打开")) {
		    yhdoor.setImageResource(R.mipmap.cardoor_rightdown);

		}
	    }

	    if (doorfl != null) {
		if (doorfl.equals("左前门关闭")) {
		    zqdoor.setImageResource(R.mipmap.cardoor_leftup_off);

		} else if (doorfl.equals("左前门打开")) {
		    zqdoor.setImageResource(R.mipmap.cardoor_leftup);

		}
	    }

	    if (doorfr != null) {
		if (doorfr.equals("右前门关闭")) {
		    yqdoor.setImageResource(R.mipmap.cardoor_rightup_off);
		} else if (doorfr.equals("右前门打开")) {
		    yqdoor.setImageResource(R.mipmap.cardoor_rightup);
		}

	    }

	} catch (Exception e) {
	    e.printStackTrace();
	    if (!dd.getGpsState().equals("0")) {
		Toast.makeText(getActivity(), "获取车辆信息失败!", Toast.LENGTH_SHORT)
			.show();
	    }
	}
    }

    /**
     * Only ever sets the closed label, when S01 is "0". Nothing here sets the open label back.
     */
    public void setkaiguan() {

	if (dd.getS01().equals("0")) {
	    gpstext.setText("关闭");
	}
    }

    /**
     * Runs on carFragmentAsyncTask's background thread because SendCommand_v3 blocks. It stores
     * the first reply's wait state for doInBackground, then lets checkCommandInfo schedule the
     * follow-up query.
     */
    public void sendCommand() {
	commandReplies = Ksoap.SendCommand_v3(getActivity(), commandname,
		commandvalue, handler, dialog);

	IsWaitState = commandReplies.get(0).getIsWaitState();

	checkCommandInfo();

    }

    /**
     * When the reply carries a command id, a status query is queued on the main handler for 20000
     * ms later. The queued runnable starts its own thread because SelectSendCommandState_v1 does
     * network work, which the main thread cannot do.
     */
    private void checkCommandInfo() {
	if (commandReplies != null && commandReplies.size() > 0) {
	    if (commandReplies.get(0).getCommandId() != null) {
		CommandId = commandReplies.get(0).getCommandId();
		// 20秒后查询指令执行状态
		runnable = new Runnable() {
		    @Override
		    public void run() {
			new Thread() {
			    public void run() {
				Ksoap.SelectSendCommandState_v1(getActivity(), CommandId,
						handler, dialog);
			    }
			}.start();

		    }
		};
		handler.postDelayed(runnable, 20000);
	    }

	}
    }

    /**
     * Handles the command-result broadcast carried in extra "0x63". Success needs both a pending
     * CommandId and the success text. It then cancels the 20-second query, closes the loading
     * dialog, and five seconds later applies the engine animation for a start command. Any other
     * value, or a missing extra, reports failure.
     */
    public void sendcom(Intent intent) {
	String carCommd = intent.getStringExtra("0x63");
	if (carCommd != null)
	{
	    Log.i("sendcom>>>", "carCommd:" + carCommd + "---CommandId:" + CommandId);

	    if (CommandId != null && carCommd.equals("下发指令成功")) {
		handler.removeCallbacks(runnable);
		dialog.dismiss();
		handler.post(new Runnable() {

		    @Override
		    public void run() {
			Toast.makeText(
				getActivity().getApplicationContext(),
				"命令下发成功", Toast.LENGTH_SHORT).show();

		    }
		});
		jiazhuangtairunnable = new Runnable() {
		    @Override
		    public void run() {
			// The start flag is checked before the stop flag, and each flag is cleared when used,
			// so one confirmation drives at most one animation change.
			if (qidongjiazhuangtai) {
			    qidongjiazhuangtai = false;
			    fengshan.startAnimation(operatingAnim);

			} else if (xihuojiazhuangtai) {
			    xihuojiazhuangtai = false;
			    fengshan.clearAnimation();

			}

		    }
		};
		handler.postDelayed(jiazhuangtairunnable, 5000);

	    } else {
		handler.post(new Runnable() {

		    @Override
		    public void run() {
			Toast.makeText(
				getActivity().getApplicationContext(),
				"命令下发失败", Toast.LENGTH_SHORT).show();

		    }
		});
	    }
	} else {
	    handler.post(new Runnable() {

		@Override
		public void run() {
		    Toast.makeText(getActivity().getApplicationContext(),
			    "命令下发失败", Toast.LENGTH_SHORT).show();

		}
	    });
	}
    }

    /**
     * Demo mode: after a 3-second fake wait it applies the command locally with the same codes as
     * real commands. "3" is the lock, where "1" shows unlocked. "4" is the engine, where "1,10" or
     * "255,10" spins the fan and anything else stops it. "5" is the trunk light, where "1" shows
     * it.
     */
    public void tiyan(final String commandname, final String commandvalue) {
	final LoadingAlertDialog kuang = new LoadingAlertDialog(getActivity());
	kuang.show("体验模式,并非真车操作");
	handler.postDelayed(new Runnable() {

	    @Override
	    public void run() {
		kuang.dismiss();
		switch (commandname) {
		case "3":
		    if (commandvalue.equals("1")) {
			suo.setImageResource(R.mipmap.home_tianchuang_kaisuo);
		    } else {
			suo.setImageResource(R.mipmap.home_btn_tianchuang_suo);
		    }

		    break;
		case "4":
		    if (commandvalue.equals("1,10")) {
			if (operatingAnim != null) {
			    fengshan.startAnimation(operatingAnim);
			}

		    } else if (commandvalue.equals("255,10")) {
			if (operatingAnim != null) {
			    fengshan.startAnimation(operatingAnim);
			}
		    } else {
			fengshan.clearAnimation();
		    }
		    break;
		case "5":
		    if (commandvalue.equals("1")) {
			hlight.setVisibility(View.VISIBLE);
		    } else {
			hlight.setVisibility(View.INVISIBLE);
		    }
		    break;

		default:
		    break;
		}

		Toast.makeText(getActivity(), "指令下发成功", Toast.LENGTH_SHORT)
			.show();
	    }
	}, 3000);

    }
    /**
     * Asks for the 6-digit code. On OK it checks the code on a worker thread with
     * CheckLevel2BasicPwd, passing mod. Only the "bluetooth" mode has a follow-up in this method,
     * where the same code is also sent to SetBluetoothPwd.
     */
    public void  Is2Pwd(Context context,final String mod){
	AlertDialog.Builder ncdialog = new AlertDialog.Builder(
		context == null ?getActivity():context);
	ncdialog.setIcon(R.mipmap.logo);
	ncdialog.setTitle("请输入数字密码");
	View ncview = LayoutInflater.from(getActivity()).inflate(
		R.layout.ncdialogview, null);
	ncdialog.setView(ncview);
	numbercode = (EditText) ncview.findViewById(R.id.numberCode);

	ncdialog.setNeutralButton("忘记密码",
		new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialogInterface, int i) {
			startActivity(new Intent(getActivity(),ForgetNumCode.class));
		    }
		});
	ncdialog.setNegativeButton("取消", null);
	ncdialog.setPositiveButton("确定",
		new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			// Only the character count is checked here; the server call decides whether the code
			// is correct.
			if (numbercode.getText().length() != 6) {
			    Toast.makeText(getActivity(), "请输入6位数字密码",
				    Toast.LENGTH_SHORT).show();
			} else {
			    bluepwd = numbercode.getText().toString();

			    new Thread(new Runnable() {
				@Override
				public void run() {
				    if (Ksoap.CheckLevel2BasicPwd(
					    getActivity(), handler,
					    mod, numbercode
						    .getText()
						    .toString())) {
					if (mod.equals("bluetooth")) {
					    Ksoap.SetBluetoothPwd(
						    getActivity(),
						    handler,
						    numbercode
							    .getText()
							    .toString());
					}
				    }

				}
			    }).start();
			}

		    }
		});
	ncdialog.show();
    }

    /**
     * Inside an open verification window (erjiyanzheng true), the command dialog opens at once and
     * the five-minute window restarts. Otherwise Is2Pwd "1" picks fingerprint if this user enabled
     * it, then the gesture pattern if one exists and is not locked today, then the numeric dialog.
     * Any other non-null value opens numberCode, and a null value does nothing.
     */
    public void  twoPassWord(Context context,final String mod){
	if(!erjiyanzheng) {
	    if (dd.getIs2Pwd() != null) {
		if (dd.getIs2Pwd().equals("1")) {
			if (MainActivity.mainActivitythis.sp.getBoolean("zhiwen"+dd.getUserID(), false)) {// 指纹支持
				startActivity(new Intent(getActivity(), RxFinger.class).putExtra("zhiling",mod));
			} else {
				if (!StringUtils.isEmpty(GestureLibray.getPin(getActivity().getApplicationContext()))) {
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					String date = sDateFormat.format(new Date());
					// "tuan" holds the date on which pattern entry was locked. When it equals
					// today's date in yyyy-MM-dd form, the numeric dialog is used instead of the
					// pattern.
					if (MainActivity.mainActivitythis.sp.getString("tuan", "").equals(date)) { // 今日图案输错已达三次，改用数字密码
						Toast.makeText(getActivity(), "今日图案绘制错误已达3次",Toast.LENGTH_SHORT).show();
						Is2Pwd(context, mod);
					} else {
						Intent intent = new Intent(getActivity(), GestureLibray.class);
						intent.putExtra("LockMode", "VERIFY_PASSWORD");
						intent.putExtra("zhiling",mod);
						startActivity(intent);
					}
				} else {
					Is2Pwd(context, mod);
				}
			}
		} else {
		    startActivity(new Intent(context, numberCode.class));
		}
	    }
	}else{
	    startOrStop(mod);
	    seterjimimachaoshi();
	}


    }



    // 二级验证通过后5分钟内无需再次验证
    public void  seterjimimachaoshi(){
	erjiyanzheng=true;
	if (erjichaoshi!=null){
	    erjichaoshi.cancel();
	}

	erjichaoshi=new Timer();
	erjichaoshi.schedule(new TimerTask() {
	    @Override
	    public void run() {
		erjiyanzheng=false;
	    }
	},300000);
    }

    private Timer erjichaoshi;


    /**
     * Shows the confirmation UI for a mode string from twoPassWord. The codes are: "4" engine,
     * with "255,<duration>" or "1,<duration>" to start and "2" to stop. "3" lock, with "1" to open
     * and "2" to close. "5" trunk, with "1". "7" find car, with "1" to start and "2" to stop. When
     * the GPS state is "0", the engine, lock and find modes show SmsDialogFragment instead.
     */
    public void startOrStop(String zhiling) {
	NormalAlertDialog.Builder normalAlertDialog = new NormalAlertDialog.Builder(
		getActivity()).setTitleVisible(false).setTitleText("提示信息")
		.setTitleTextColor(R.color.black_light)
		.setContentTextColor(R.color.black_light)
		.setLeftButtonText("取消")
		.setLeftButtonTextColor(R.color.color1).setRightButtonText("确定")
		.setRightButtonTextColor(R.color.color1);
	switch (zhiling) {
	case "enginetoggle":

	    if (dd.getGpsState().equals("0")) {
		FragmentManager fragmentManager = getActivity().getFragmentManager();
		SmsDialogFragment dialog = new SmsDialogFragment();
		dialog.show(fragmentManager, "sms");

	    } else {
		AlertDialog.Builder kongzhidialog = new AlertDialog.Builder(
			getActivity());
		View dview = LayoutInflater.from(getActivity()).inflate(
			R.layout.dialogview, null);
		kongzhidialog.setView(dview);
		final TextView shijian = (TextView) dview
			.findViewById(R.id.dialog_shijian);
		// The duration defaults to "10" when the Singleton has none. The start buttons use the
		// same default, so commandvalue becomes "1,10" or "255,10".
		shijian.setText(dd.getStartTime() == null ? "10" : dd.getStartTime()); // 启动时长，默认10
		Button yrstart = (Button) dview.findViewById(R.id.dostext);
		Button start = (Button) dview.findViewById(R.id.dstext);
		Button stop = (Button) dview.findViewById(R.id.stop);

		Button cancel = (Button) dview.findViewById(R.id.cancel);

		final Dialog dg = kongzhidialog.create();
		dg.show();
		yrstart.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			// F01 gates both start buttons and F02 gates stop; the buttons keep working either way
			// but only toast when the flag is not "1".
			if (dd.getF01().equals("1")) {
			    commandname = "4";
			    commandvalue = "255,"
				    + (dd.getStartTime() == null ? "10" : dd.getStartTime());

			    dg.dismiss();
			    new carFragmentAsyncTask().execute();

			    // The flag is set after execute returns but before any success broadcast can
			    // arrive, and only the runnable posted from sendcom reads it.
			    qidongjiazhuangtai = true;
			} else {
			    Toast.makeText(getActivity(), "您无法使用该功能",
				    Toast.LENGTH_SHORT).show();
			}
		    }
		});
		start.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			if (dd.getF01().equals("1")) {
			    commandname = "4";
			    commandvalue = "1,"
				    + (dd.getStartTime() == null ? "10" : dd.getStartTime());
			    dg.dismiss();
			    new carFragmentAsyncTask().execute();
			    qidongjiazhuangtai = true;

			} else {
			    Toast.makeText(getActivity(), "您无法使用该功能",
				    Toast.LENGTH_SHORT).show();
			}
		    }
		});
		stop.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {

			if (dd.getF02().equals("1")) {
			    commandname = "4";
			    commandvalue = "2";
			    dg.dismiss();
			    new carFragmentAsyncTask().execute();
			} else {
			    Toast.makeText(getActivity(), "您无法使用该功能",
				    Toast.LENGTH_SHORT).show();
			}
		    }
		});

		cancel.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			dg.dismiss();
		    }
		});
	    }

	    break;
	case "csuo": // 关锁

	    if (dd.getGpsState().equals("0")) {
		FragmentManager fragmentManager = getActivity().getFragmentManager();
		SmsDialogFragment dialog = new SmsDialogFragment();
		dialog.show(fragmentManager, "sms");

	    } else {
		normalAlertDialog
			.setOnclickListener(
				new com.wevey.selector.dialog.DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
				    @Override
				    public void clickLeftButton(
					    NormalAlertDialog dialog, View view) {
					dialog.dismiss();
				    }

				    @Override
				    public void clickRightButton(
					    NormalAlertDialog dialog, View view) {
					commandname = "3";
					commandvalue = "2";
					new carFragmentAsyncTask().execute();
					dialog.dismiss();
				    }
				})
			.setContentText(
				"亲，确定要下发关锁命令吗？因此造成的后果个人自负，本公司概不负责！请谨慎操作！！！")
			.build().show();

	    }

	    break;
	case "ksuo": // 开锁
	    if (dd.getGpsState().equals("0")) {
		FragmentManager fragmentManager = getActivity().getFragmentManager();
		SmsDialogFragment dialog = new SmsDialogFragment();
		dialog.show(fragmentManager, "sms");

	    } else {
		normalAlertDialog
			.setOnclickListener(
				new com.wevey.selector.dialog.DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
				    @Override
				    public void clickLeftButton(
					    NormalAlertDialog dialog, View view) {
					dialog.dismiss();
				    }

				    @Override
				    public void clickRightButton(
					    NormalAlertDialog dialog, View view) {
					commandname = "3";
					commandvalue = "1";
					new carFragmentAsyncTask().execute();
					dialog.dismiss();
				    }
				})
			.setContentText(
				"亲，确定要下发开锁命令吗？因此造成的后果个人自负，本公司概不负责！请谨慎操作！！！")
			.build().show();
	    }

	    break;
	// The trunk mode has no SMS fallback. The GPS state is checked only when the user confirms,
	// and it must be exactly "1".
	case "hligoc": // 开关尾箱

	    normalAlertDialog
		    .setOnclickListener(
			    new com.wevey.selector.dialog.DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
				@Override
				public void clickLeftButton(
					NormalAlertDialog dialog, View view) {
				    dialog.dismiss();
				}

				@Override
				public void clickRightButton(
					NormalAlertDialog dialog, View view) {
				    if (dd.getGpsState().equals("1")) {
					commandname = "5";
					commandvalue = "1";
					new carFragmentAsyncTask().execute();
					dialog.dismiss();
				    } else {
					Toast.makeText(getActivity(),
						getString(R.string.lixiantishi),
						Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				    }
				}
			    })
		    .setContentText(
			    "亲，确定要下发开关尾箱命令吗？因此造成的后果个人自负，本公司概不负责！请谨慎操作！！！")
		    .build().show();

	    break;
	// The left button sends stop (value "2") and the right button sends start (value "1"); both
	// need the GPS state "1".
	case "fcar": // 寻车
	    if (dd.getGpsState().equals("0")) {
		FragmentManager fragmentManager = getActivity().getFragmentManager();
		SmsDialogFragment dialog = new SmsDialogFragment();
		dialog.show(fragmentManager, "sms");

	    } else {

		normalAlertDialog
			.setOnclickListener(
				new com.wevey.selector.dialog.DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
				    @Override
				    public void clickLeftButton(
					    NormalAlertDialog dialog, View view) {
					if (dd.getGpsState().equals("1")) {


					    commandname = "7";
					    commandvalue = "2";
					    new carFragmentAsyncTask().execute();

					    dialog.dismiss();

					} else {
					    Toast.makeText(getActivity(),
						    getString(R.string.lixiantishi),
						    Toast.LENGTH_SHORT).show();
					    dialog.dismiss();
					}
				    }

				    @Override
				    public void clickRightButton(
					    NormalAlertDialog dialog, View view) {
					if (dd.getGpsState().equals("1")) {
					    commandname = "7";
					    commandvalue = "1";
					    new carFragmentAsyncTask().execute();

					    dialog.dismiss();

					} else {
					    Toast.makeText(getActivity(),
						    getString(R.string.lixiantishi),
						    Toast.LENGTH_SHORT).show();
					    dialog.dismiss();
					}
				    }
				})
			.setLeftButtonText("停止寻车")
			.setLeftButtonTextColor(R.color.color1)
			.setRightButtonText("开始寻车")
			.setContentText(
				"亲，确定要下发寻车或停止寻车命令吗？因此造成的后果个人自负，本公司概不负责！请谨慎操作！！！")
			.build().show();

	    }

	    break;
	// The remaining modes only navigate after verification. testChoose goes through TestFragment's
	// static instance.
	case "testChoose":
	    TestFragment.testFragmentthis.testCarOC();
	    break;
	case "setChoosed":
	    startActivity(new Intent(getActivity(), SecurityCode.class));
	    break;
	case "GPSterminSet":
	    startActivity(new Intent(getActivity(), GPSterminSet.class));
	    break;
	case "bluetooth":
	    startActivity(new Intent(getActivity(), Bluetooth.class));
	    break;
	}

    }

    /**
     * When logged in, shows the dimmed background for each control whose feature flag is not "1":
     * F03 for closing the lock, F04 for opening it, F11 for find car. The trunk button looks
     * enabled if either F09 or F10 is "1".
     */
    public void setanniuable(){
	if (MainActivity.mainActivitythis.denglu) {

	    if(!dd.getF03().equals("1")){
		closesuo.setBackgroundResource(R.mipmap.guansuo_02);
	    }else {
		closesuo.setBackgroundResource(R.drawable.home_tab_guansuobg);
	    }
	    if(!dd.getF04().equals("1")){
		kaisuo.setBackgroundResource(R.mipmap.kaisuo_02);
	    }else{
		kaisuo.setBackgroundResource(R.drawable.home_kaisuobg);
	    }
	    if(!dd.getF09().equals("1")&&!dd.getF10().equals("1")){
		hlightoc.setBackgroundResource(R.mipmap.weixiang_02);
	    }else {
		hlightoc.setBackgroundResource(R.drawable.home_btn_weixiangbg);
	    }
	    if(!dd.getF11().equals("1")){
		findcar.setBackgroundResource(R.mipmap.xunche_02);
	    }else {
		findcar.setBackgroundResource(R.drawable.home_btn_chachebg);
	    }
	}
    }

    /**
     * A blocking SOAP request for the tire-pressure packet. Every caller in this class runs it on
     * a worker thread. The request carries SID, UserID, TerminalID and an MD5 key built from those
     * three values, and the pressures are posted to the UI with one decimal, so 2.46 shows as 2.5.
     * Request or parse failures are only logged.
     */
    public void GetCarStateInfoCurrent23(){

	String nameSpace = "http://tempuri.org/";
	String methodName = "GetCarStateInfoCurrent23";
	// EndPoint
	String endPoint = IPAddress.getIpaddress();
	// SOAP Action
	String soapAction = nameSpace + IPAddress.soapAddress + "/"
		+ methodName;
	// Reads the carPosition field directly; it is the same value that getcarPosition returns
	// elsewhere.
	User usercar = dd.carList.get(dd.carPosition);
	getCarStateKey getCarstateKey = new getCarStateKey();
	getCarstateKey.setSID(dd.SID);
	getCarstateKey.setUserID(dd.UserID);
	// 加密串：用户ID+SID+设备ID处理后加盐再做MD5
	getCarstateKey.setEncryptionKey(md5.getMD5Str(stringSplit
		.getStrSpl(dd.UserID + dd.SID + usercar.getTerminalID())
		+ "SALT_PLACEHOLDER"));
	getCarstateKey.setTerminalID(usercar.getTerminalID());

	SoapObject rpc = new SoapObject(nameSpace, methodName);

	PropertyInfo info = new PropertyInfo();
	info.setName("TerminalKey");
	info.setValue(getCarstateKey);
	info.setType(getCarstateKey.getClass());
	rpc.addProperty(info);

	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
		SoapEnvelope.VER11);
	envelope.bodyOut = rpc;
	// 调用.Net的WebService
	envelope.dotNet = true;

	(new MarshalBase64()).register(envelope);
	envelope.setOutputSoapObject(rpc);

	// Maps the server type TerminalKeyEntity to the key class, so the envelope can serialize the
	// TerminalKey property as a complex object.
	envelope.addMapping(getCarStateKey.getCarStateSpace, "TerminalKeyEntity",
		getCarstateKey.getClass());

	HttpTransportSE transport = new HttpTransportSE(endPoint);
	transport.debug = true;
	try {
	    transport.call(soapAction, envelope);
	    if (envelope.getResponse() != null) {
		final SoapObject getCarStateResult = (SoapObject) envelope.getResponse();
		// 显示胎压
		handler.post(new Runnable() {

		    @Override
		    public void run() {
			zqtaiya.setText(String.format("%.1f", Double.valueOf(getCarStateResult.getProperty("TirePressureFL").toString())));
			yqtaiya.setText(String.format("%.1f", Double.valueOf(getCarStateResult.getProperty("TirePressureFR").toString())));
			zhtaiya.setText(String.format("%.1f", Double.valueOf(getCarStateResult.getProperty("TirePressureBL").toString())));
			yhtaiya.setText(String.format("%.1f", Double.valueOf(getCarStateResult.getProperty("TirePressureBR").toString())));

		    }
		});

		Log.e("23包getCarStateResult", getCarStateResult.toString());

	    }

	} catch (Exception e) {

	    Log.e(">>>23包提示信息", e.toString());

	}
    }

    /**
     * Maps alarm codes 48 to 52 to voice clips. A clip that has played before is dropped after it
     * is created, so it never plays again. The first clip that plays starts a daemon timer that
     * runs the blink task immediately and then every 1000 ms. Other codes do nothing.
     */
    public void yuyinbobao(int alarmCode) {
	MediaPlayer yuyin = null;
	switch (alarmCode) {
	case 48:
	    yuyin = MediaPlayer.create(getActivity(),
		    R.raw.taiyayichang);
	    if (yibofang1)
		yuyin = null;
	    yibofang1 = true;
	    break;
	case 49:
	    yuyin = MediaPlayer.create(getActivity(),
		    R.raw.fangdaoqiang);
	    if (yibofang2)
		yuyin = null;
	    yibofang2 = true;
	    break;
	case 50:
	    yuyin = MediaPlayer.create(getActivity(),
		    R.raw.weisuoche);
	    if (yibofang3)
		yuyin = null;
	    yibofang3 = true;
	    break;
	case 51:
	    yuyin = MediaPlayer.create(getActivity(), R.raw.findcar);
	    if (yibofang4)
		yuyin = null;
	    yibofang4 = true;
	    break;
	case 52:
	    yuyin = MediaPlayer.create(getActivity(),
		    R.raw.dianyaguodi);
	    if (yibofang5)
		yuyin = null;
	    yibofang5 = true;
	    break;

	default:
	    break;
	}

	if (yuyin != null) {
	    yuyin.start();
	    // Scheduling happens only while timer is null, because a single TimerTask instance can be
	    // scheduled only once.
	    if (timer == null) {
		timer = new Timer(true);
		timer.schedule(task, 0, 1000);
	    }

	}
    }

    /**
     * Removing every pending callback stops the delayed status query, the fan update and the demo
     * runnables from touching views after the fragment is gone.
     */
    @Override
    public void onDestroy() {
	super.onDestroy();
	popup.dismiss();
	handler.removeCallbacksAndMessages(null);
    }

    Timer timer;
    /**
     * Runs on the timer thread and posts to the handler, because animations must start on the main
     * thread.
     */
    TimerTask task = new TimerTask() {

	@Override
	public void run() {
	    handler.post(new Runnable() { // 在主线程播放闪烁动画
		@Override
		public void run() {
		    jingbaoimg.startAnimation(animation);
		}
	    });

	}
    };

    /**
     * Sends the command in commandname and commandvalue. onPreExecute runs on the main thread and
     * shows either the loading dialog or the reason the car cannot be controlled. doInBackground
     * sends only when the GPS state is not "0". onPostExecute acts on the returned wait state.
     */
    private class carFragmentAsyncTask extends AsyncTask<Void, Void, String> {
	Singleton dd = Singleton.getInstance();

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    if (dd.carList.size() > 0) {
		User usercar = dd.carList.get(dd.getcarPosition());
		if (usercar.getCarState().equals("1")) {

		    if (!dd.getGpsState().equals("0")) {

			dialog = new LoadingAlertDialog(getActivity());
			dialog.show("正在下发指令...");
		    } else {
			Toast.makeText(getActivity(),
				getString(R.string.lixiantishi),
				Toast.LENGTH_SHORT).show();
		    }
		} else if (usercar.getCarState().equals("0")) {
		    Toast.makeText(getActivity(), "亲，您当前还没有绑定设备，请先绑定设备！",
			    Toast.LENGTH_SHORT).show();
		} else if (usercar.getCarState().equals("3")) {
		    Toast.makeText(getActivity(), "设备正在绑定请求中",
			    Toast.LENGTH_SHORT).show();
		}
	    } else {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
			getActivity());
		dialog.setMessage("亲，您当前还没有添加车辆，请先添加车辆！");
		dialog.setIcon(R.mipmap.logo);
		dialog.setTitle("提示信息");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialogInterface, int which) {
			startActivity(new Intent(getActivity(), addCar.class));
		    }
		});
		dialog.setNegativeButton("取消", null);
		dialog.show();
	    }
	}

	@Override
	protected String doInBackground(Void... params) {
	    String waitState = null;
	    // With the GPS state "0" nothing is sent and null is returned, so onPostExecute does
	    // nothing.
	    if (!dd.getGpsState().equals("0")) {
		sendCommand();
		if (IsWaitState != null) {
		    waitState = IsWaitState; // 交给onPostExecute处理
		}
	    }
	    return waitState;
	}

	@Override
	protected void onPostExecute(String result) {
	    super.onPostExecute(result);

	    // "0" means the command finished with no wait: the 20-second query is cancelled and the
	    // dialog closes after 500 ms with a success toast. "1" leaves the dialog open until
	    // sendcom receives the result broadcast.
	    if (result != null) {
		if (result.equals("0")) {
		    handler.removeCallbacks(runnable);
		    handler.postDelayed(new Runnable() {

			@Override
			public void run() {
			    dialog.dismiss();
			    Toast.makeText(
				    getActivity().getApplicationContext(),
				    "命令下发成功", Toast.LENGTH_SHORT).show();
			}
		    }, 500);
		} else if (result.equals("1")) {

		    Log.d("sendCommand", "IsWaitState:1;等长连接回复");
		}
	    }
	}
    }

}
