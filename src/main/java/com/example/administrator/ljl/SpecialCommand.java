/*
 * Screen that turns a vehicle's anti-theft mode on or off, showing the toggle's state from the S03
 * value held in the shared Singleton. Tapping the toggle builds a dialog. When S03 is "0" the
 * dialog asks for a password, phone and verification code and sends an enable command. Otherwise
 * it asks only for a password, sends a disable command and then reports the switch to the server
 * through SetTerminalSwitch_v2. Every network call runs on a new thread, hands results back
 * through the activity's Handler, and shows progress in the LoadingAlertDialog.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SpecialCommand extends Activity {
	
	/**
	 * Shared session state: the S03 switch value, user ID, SID, phone, car list and selected
	 * position are all read from this one instance.
	 */
	Singleton dd = Singleton.getInstance();
	private User usercar;//登录车辆
	TextView titler;
	ImageView titlel;
	Handler handler = new Handler();
	private LoadingAlertDialog dialog;
	/**
	 * Static, so it refers to the toggle of the most recently created instance of this screen.
	 */
	public static ToggleButton btn;
	
	public static SpecialCommand specialCommandthis;
	
	public static boolean quedingable=false;
	/**
	 * These dialog fields are reassigned each time a dialog is built, and the click listeners read
	 * them at click time, so they always point at the views of the latest dialog.
	 */
	EditText mimakuang,yanzheng;
	EditText numPho;
	Button yanzhengma,cancel,confirm;
	LinearLayout fangdaoqianglayout,ac_layout;
	TextView btntext;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initEvent, because initEvent attaches listeners to titlel and
		// btn, which stay null until initView finds them.
		setContentView(R.layout.specialcommand);
		// 初始化视图控件
		initView();
		// 初始化事件
		initEvent();
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Re-syncs the toggle with S03 whenever the screen returns: "0" shows it closed, "1" shows
		// it open, and any other value leaves the toggle as it was.
		if (dd.getS03().equals("0")) {
			btn.setBackgroundResource(R.mipmap.gps_close);
			btn.setChecked(false);
		
		} else if(dd.getS03().equals("1")){

				btn.setBackgroundResource(R.mipmap.gps_open);
				btn.setChecked(true);
			
		}
	}

	private void initEvent() {
		titlel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// S03 "0" means the feature is off, so this branch builds the enable dialog; every
				// other value falls to the disable branch.
				if(dd.getS03().equals("0")){//开启
		
					AlertDialog.Builder kongzhidialog = new AlertDialog.Builder(SpecialCommand.this);
					View dview=LayoutInflater.from(SpecialCommand.this).inflate(R.layout.fandao_dialog,null);
					kongzhidialog.setView(dview);

					mimakuang=(EditText)dview.findViewById(R.id.mimakuang);
					numPho=(EditText)dview.findViewById(R.id.ac_numPho);
					// The phone field is prefilled from the session but stays editable; the code
					// request and the enable command both use whatever it holds at click time.
					numPho.setText(dd.getMobilePhone());
					yanzheng=(EditText)dview.findViewById(R.id.yanzheng);
					yanzhengma=(Button)dview.findViewById(R.id.yanzhengma);
					cancel=(Button)dview.findViewById(R.id.ac_cancel);
					confirm=(Button)dview.findViewById(R.id.ac_confirm);
					final Dialog dg = kongzhidialog.create();

					yanzhengma.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.show("正在获取验证码......");
							// The SOAP request runs on a new thread because Android forbids
							// network I/O on the main thread; Ksoap gets the handler, the button
							// and the loading dialog so it can update the UI afterwards.
							new Thread() {
								@Override
								public void run() {
									Ksoap.GetVerifyCode_v2(7,numPho.getText().toString(),SpecialCommand.this,handler,yanzhengma,dialog);
							
								}
							}.start();
						}
					});

					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dg.dismiss();

						}
					});
					confirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog is dismissed before the inputs are checked, so an empty
							// password or code shows the toast and the user must tap the toggle
							// again to retry.
							dg.dismiss();
							if (!mimakuang.getText().toString().equals("") && !yanzheng.getText().toString().equals("")) {
								dialog.show("正在开启防盗抢");
								new Thread() {
									@Override
									public void run() {
										// Mode 1 together with password, phone and code requests
										// the enable command.
										Ksoap.SpecialCommand(SpecialCommand.this, handler,dialog,1,mimakuang.getText().toString(),numPho.getText().toString(),yanzheng.getText().toString());
									}
								}.start();
							} else {
								Toast.makeText(SpecialCommand.this, "输入框信息不能为空!", Toast.LENGTH_SHORT).show();
							}
						}
					});
					dg.show();
				}
				else {

					AlertDialog.Builder kongzhidialogClose = new AlertDialog.Builder(SpecialCommand.this);
					View dview=LayoutInflater.from(SpecialCommand.this).inflate(R.layout.fandao_dialog,null);
					kongzhidialogClose.setView(dview);
					mimakuang=(EditText)dview.findViewById(R.id.mimakuang);
					cancel=(Button)dview.findViewById(R.id.ac_cancel);
					confirm=(Button)dview.findViewById(R.id.ac_confirm);
					numPho=(EditText)dview.findViewById(R.id.ac_numPho);
					// The disable dialog reuses the same layout but hides the phone field and the
					// verification row, leaving only the password.
					numPho.setVisibility(View.GONE);
					ac_layout=(LinearLayout)dview.findViewById(R.id.ac_yanzhen_layout);
					ac_layout.setVisibility(View.GONE);

					final Dialog dg = kongzhidialogClose.create();
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dg.dismiss();

						}
					});
					confirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Here the check comes before dismissal, so an empty password keeps
							// the dialog open.
							if(mimakuang.getText().toString().equals("")){
								Toast.makeText(SpecialCommand.this,"请输入有效的密码!", Toast.LENGTH_SHORT).show();
							}else{
								dg.dismiss();
								dialog.show("正在关闭防盗抢");
								new Thread(){

									@Override
									public void run() {
										// Mode 0 sends no phone or code. SetTerminalSwitch_v2 then
										// runs on this same thread only after this call returns,
										// and it reads S03 at that moment: "0" sends 0 and
										// anything else sends 1.
										Ksoap.SpecialCommand(SpecialCommand.this,handler,dialog,0,mimakuang.getText().toString(),null,null);
										//更新手机网络终端开关防盗抢参数状态
										SetTerminalSwitch_v2(SpecialCommand.this,handler,"S03",dd.getS03().equals("0") ? 0 : 1);

									}
								}.start();
							}

						}
					});
					dg.show();
				}

			}
		});
		
	}
	
	private void initView() {
		// With no cars, usercar stays null; otherwise carPosition is used as an index into carList
		// and must be in range.
		if (dd.carList.size() == 0) {
			usercar = null;
		} else {
			usercar = dd.carList.get(dd.carPosition);
		}
		titler = (TextView) findViewById(R.id.title2R);
		titlel = (ImageView) findViewById(R.id.title2L);
		btn=(ToggleButton)findViewById(R.id.fandao_btn);
		// quedingable is static, so it is reset on each creation rather than keeping the last
		// instance's value.
		quedingable=false;
				dialog = new LoadingAlertDialog(this);
	}

	/**
	 * Unlike onResume, any S03 other than "0" shows the toggle open, so this always sets one of
	 * the two states.
	 */
	public void setkaiguan(){
		Singleton dd = Singleton.getInstance();
		if (dd.getS03().equals("0")) {
			btn.setBackgroundResource(R.mipmap.gps_close);
			btn.setChecked(false);

		} else{

			btn.setBackgroundResource(R.mipmap.gps_open);
			btn.setChecked(true);

		}
	}
	/*
*终端软件开关状态更新（手机网络）
*/
	public static void SetTerminalSwitch_v2(final Context context, final Handler handler, final String switchName, final int switchValue) {
		// Blocking SOAP call, so callers must be off the main thread, and all UI work is posted to
		// handler. Example: switchName "S03" with switchValue 1 sends S03=1 for the selected car.
		final String nameSpace = "http://tempuri.org/";
		String methodName = "SetTerminalSwitch_v2";
		final String endPoint = IPAddress.getIpaddress();
		// soapAction is the namespace, then IPAddress.soapAddress, then the method name.
		final String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/SetTerminalSwitch_v2";
		SoapObject rpc = new SoapObject(nameSpace, methodName);
		Singleton dd = Singleton.getInstance();
		// This runs before the try, so an empty carList or an out-of-range carPosition throws to
		// the caller instead of being reported as "-3". The same holds for a non-numeric car ID at
		// parseInt below.
		User usercar = dd.carList.get(dd.getcarPosition());
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("userId",dd.getUserID());
		map.put("SID",dd.getSID());
		// encryptKey is md5.getMD5Str of the stringSplit result for UserID followed by SID, with a
		// fixed suffix appended.
		map.put("encryptKey",md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID) + "YOUR_ENCRYPT_SALT"));
		map.put("carId",Integer.parseInt(usercar.getCarID()));
		map.put("switchName",switchName);
		map.put("switchValue",switchValue);
		Gson gson = new Gson();
		// All parameters travel as one JSON string in the "str" property; HashMap sets no key
		// order in that JSON.
		String json = gson.toJson(map);
		rpc.addProperty("str",json);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// dotNet true makes ksoap2 encode the request in the form .NET web services expect.
		envelope.dotNet = true;

		// Registers base64 marshalling so byte arrays can be serialized in the envelope.
		new MarshalBase64().register(envelope); // 序列化
		envelope.setOutputSoapObject(rpc);

		HttpTransportSE transport = new HttpTransportSE(endPoint);
		transport.debug = true;
		try {

			transport.call(soapAction, envelope);
			handler.post(new Runnable() {
				@Override
				public void run() {

				}

			});
			// A null response posts nothing, so the caller gets no feedback in that case.
			if (envelope.getResponse() != null) {
				SoapObject result = (SoapObject) envelope.getResponse();
				final SoapPrimitive error = (SoapPrimitive) result.getProperty("Error");
				handler.post(new Runnable() {
					public void run() {
						// Only Error "0" leads to re-reading switch states through
						// GetTerminalSwitch_v2. That runs on a fresh thread because this Runnable
						// runs on the handler's thread. Any other code goes to Returnflag.flag.
						if (error.toString().equals("0")) {
							new Thread() {
								@Override
								public void run() {
									Ksoap.GetTerminalSwitch_v2(context, handler);
								}
							}.start();
						} else {

							Returnflag.flag(context, error.toString());

						}
					}
				});

			}
		} catch (Exception e) {
			// Any exception inside the try is reported as code "-3" on the handler's thread,
			// whether it is a network error or a response without an Error property.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Returnflag.flag(context, "-3");
				}
			});
			e.printStackTrace();

		}
	}
}
