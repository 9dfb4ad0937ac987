/*
 * Activity screen for registering a new car: the user enters plate, engine number, VIN and
 * insurer, picks brand, type and style through a cascading picker activity, and picks three dates
 * from dialogs. Picked IDs come back through onActivityResult, and choosing a higher level clears
 * the lower ones. On confirm, the plate is validated and an AsyncTask sends all fields as one
 * ksoap2 entity to the AddCar SOAP operation. A positive numeric reply selects the new car in the
 * shared Singleton's carList and moves on to bindCarTerminal. A loading dialog spans the call and
 * is dismissed through the UI-thread handler.
 */
package com.example.administrator.ljl;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.NormalAlertDialog;

import java.util.Hashtable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class addCar extends BaseActivity {
	private TextView addcarpre, addcaryes, carbrand, cartype, carstyle,
			buydate, checkdate, insuredate;
	/**
	 * IDs returned by the picker for brand, type and style; null means not chosen yet, and
	 * addCarInfo then sends "0".
	 */
	private String brandId,typeId,styleId;
	private EditText carnum, enginenum, VINnum, insurcompany;
	/**
	 * Loading dialog created in onPreExecute and dismissed from handler runnables in addCarInfo,
	 * so it must be shown before the background call starts.
	 */
	LoadingAlertDialog lad;
	private LinearLayout carbrandlinear,carstylelinear,cartypelinear;
	/**
	 * Shared session state: UserID and SID sign the request, carList decides first-run behaviour,
	 * and Position is set to the new car's index on success.
	 */
	private static Singleton dd = Singleton.getInstance();
	/**
	 * Created with the activity on the main thread, so runnables posted from the background SOAP
	 * call touch views on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * Holds the most recently created instance; assigned in onCreate.
	 */
	public static addCar addCarthis;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcar);
		addCarthis = this;


		addcarpre = (TextView) findViewById(R.id.title2L);
		addcaryes = (TextView) findViewById(R.id.title2R);
		carnum = (EditText) findViewById(R.id.carNum);
		carbrand = (TextView) findViewById(R.id.carBrand);
		cartype = (TextView) findViewById(R.id.carType);
		carstyle = (TextView) findViewById(R.id.carStyle);
		enginenum = (EditText) findViewById(R.id.engineNum);
		VINnum = (EditText) findViewById(R.id.VINNum);
		buydate = (TextView) findViewById(R.id.buyDate);
		checkdate = (TextView) findViewById(R.id.checkDate);
		insuredate = (TextView) findViewById(R.id.insureDate);
		insurcompany = (EditText) findViewById(R.id.insurCompany);
		
		carbrandlinear=(LinearLayout)findViewById(R.id.carBrandLinear);
		cartypelinear=(LinearLayout)findViewById(R.id.carTypeLinear);
		carstylelinear=(LinearLayout)findViewById(R.id.carStyleLinear);
		 
		if(dd.carList.size()>0){
			addcarpre.setVisibility(View.VISIBLE);
		}else{
			// With an empty carList the user gets a single-button notice asking them to add a car
			// first; the back key then also exits the process (see onKeyDown).
			addcarpre.setVisibility(View.VISIBLE);
			final NormalAlertDialog dialog = new NormalAlertDialog.Builder(this)
                    .setHeight(0.23f)  //屏幕高度*0.23
                    .setWidth(0.65f)  //屏幕宽度*0.65
                    .setTitleVisible(true)
                    .setTitleText("温馨提示")
                    .setTitleTextColor(R.color.black)
                    .setContentText("暂无车辆,请先添加车辆")
                    .setContentTextColor(R.color.colorPrimaryDark)
                    .setSingleMode(true)
                    .setSingleButtonText("确定")
                    .setSingleButtonTextColor(R.color.colorAccent)
                    .setCanceledOnTouchOutside(true)
                    .setSingleListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                        @Override
                        public void clickSingleButton(NormalAlertDialog dialog, View view) {
                            dialog.dismiss();
                        }
                    })
                    .build();
			dialog.show();
		}
		carbrandlinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(addCar.this, getAllCarBrandTypes.class);
				// parentId "0" asks the picker for top-level brands; the same picker is reused for
				// types and styles with the chosen parent ID.
				intent.putExtra("parentId", "0");
				intent.putExtra("intent", "0x111");
				// The picker must also return 0x111 as its result code.
				startActivityForResult(intent, 0x111);
			}
		});
		cartypelinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A type can only be listed under a brand, so without brandId the user is told to
				// pick a brand instead.
				if(brandId!=null){
				Intent intent = new Intent(addCar.this, getAllCarBrandTypes.class);
				intent.putExtra("parentId", brandId);
				intent.putExtra("intent", "0x222");
				startActivityForResult(intent, 0x222);
				}else{
					Toast.makeText(addCar.this, "请选择品牌", Toast.LENGTH_SHORT).show();
				}
				
				// This listener is registered inside the type row's click handler, so the style
				// row reacts only after the type row has been tapped at least once; each tap
				// installs a fresh listener.
				carstylelinear.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(typeId!=null){
							Intent intent = new Intent(addCar.this, getAllCarBrandTypes.class);
							intent.putExtra("parentId", typeId);
							intent.putExtra("intent", "0x333");
							startActivityForResult(intent, 0x333);
						}else{
							Toast.makeText(addCar.this, "请选择型号", Toast.LENGTH_SHORT).show();
						}
					}
				});
				
			}
		});
		
		addcarpre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addCar.this.finish();
			}
		});
		
		
		addcaryes.setOnClickListener(new View.OnClickListener(

		) {

			
			@Override
			public void onClick(View v) {
				// The whole submit path runs only when interval_time.isFastClick() returns true.
				if (interval_time.isFastClick()) {		
					
			    // The plate check runs first, so an empty plate gets the plate-error message; the
			    // completeness check then requires brand, type, engine number and VIN, while
			    // style, dates and insurer may stay blank.
			    if(chepai(carnum.getText().toString())==false){
			    	Toast.makeText(addCar.this, "车牌号错误！！",
							Toast.LENGTH_SHORT).show();
			    }else if(carnum.getText().toString().equals("")||carbrand.getText().toString().equals("") ||cartype.getText().toString().equals("")||enginenum.getText().toString().equals("")||VINnum.getText().toString().equals("")){
		    		Toast.makeText(addCar.this, "请完善并核对车辆信息！！",
							Toast.LENGTH_SHORT).show();
		    	}else{
		    		// Network work goes to the AsyncTask so the SOAP call never blocks the UI
		    		// thread.
		    		new addCarAsyncTask().execute();
		    	}
				}
			}

		});

	}
	 private boolean chepai(String plate){
	    	// Seven characters in all: one province character or letter, one letter, four letters
	    	// or digits, and one final letter, digit or suffix character. For example "京A12345"
	    	// matches, while "京A1234" (six characters) or lowercase "京a12345" fails.
	    	String platePattern="^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领A-Z]{1}[A-Z]{1}[A-Z0-9]{4}[A-Z0-9挂学警港澳]{1}$";  
	    	if(plate.matches(platePattern)){  
	    		return true;
	    	}else{
	    		return false;
	    	}
	    }
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         // Request and result codes must both match, so a cancelled or differently coded return
         // changes nothing. All three levels read the same "carBrand" and "carBrandID" extras.
         if (requestCode == 0x111 && resultCode == 0x111) {
             carbrand.setText(data.getStringExtra("carBrand"));
             brandId=data.getStringExtra("carBrandID");
             // A new brand invalidates earlier type and style picks, so both are cleared to keep
             // stale IDs out of the request.
             cartype.setText("");
             typeId=null;
             carstyle.setText("");
             styleId=null;
         }else if(requestCode == 0x222 && resultCode == 0x222){
        	 cartype.setText(data.getStringExtra("carBrand"));
        	 typeId=data.getStringExtra("carBrandID");
        	 // A new type invalidates only the style below it.
        	 carstyle.setText("");
        	 styleId=null;
         }else if(requestCode == 0x333 && resultCode == 0x333){
        	 carstyle.setText(data.getStringExtra("carBrand"));
        	 styleId=data.getStringExtra("carBrandID");
         }
     }

	/**
	 * 选择购车日期
	 * 
	 * @param view
	 */
	public void chooseDate(View view) {
		DatePickerDialog datepd;
		datepd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String ymd="";
				String newY = String.valueOf(year);
				// monthOfYear is zero-based, so one is added; values below 10 get a leading zero.
				// For example year 2017, monthOfYear 2, day 5 gives "2017-03-05".
				String newM = ((monthOfYear + 1) / 10 > 0) ? 
						String.valueOf(monthOfYear + 1) : 
							("0" + String.valueOf(monthOfYear + 1));
				String newD = (dayOfMonth / 10 > 0) ? 
						String.valueOf(dayOfMonth) : 
							("0" + String.valueOf(dayOfMonth));
				ymd=newY + "-" + newM + "-" + newD;
				buydate.setText(ymd);
			}
		}, 2016, 12, 1);
		datepd.setMessage("请选择购车日期");
		datepd.show();
	}

	/**
	 * 选择年审日期
	 * 
	 * @param view
	 */
	public void checkDate(View view) {
		DatePickerDialog datepd;
		datepd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String ymd="";
				String newY = String.valueOf(year);
				// Same zero-padded yyyy-MM-dd formatting as chooseDate, written to the
				// annual-check field.
				String newM = ((monthOfYear + 1) / 10 > 0) ? 
						String.valueOf(monthOfYear + 1) :
							("0" + String.valueOf(monthOfYear + 1));
				String newD = (dayOfMonth / 10 > 0) ? 
						String.valueOf(dayOfMonth) : 
							("0" + String.valueOf(dayOfMonth));
				ymd=newY + "-" + newM + "-" + newD;

				checkdate.setText(ymd);
			}
		}, 2016, 12, 1);
		datepd.setMessage("请选择年审日期");
		datepd.show();
	}

	/**
	 * 选择保险日期
	 * 
	 * @param view
	 */
	public void insureDate(View view) {
		DatePickerDialog datepd;
		datepd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String ymd="";
				String newY = String.valueOf(year);
				// Same yyyy-MM-dd formatting as the other two date pickers, written to the
				// insurance-date field.
				String newM = ((monthOfYear + 1) / 10 > 0) ? String.valueOf(monthOfYear + 1) : ("0" + String.valueOf(monthOfYear + 1));
				String newD = (dayOfMonth / 10 > 0) ? String.valueOf(dayOfMonth) : ("0" + String.valueOf(dayOfMonth));
				ymd=newY + "-" + newM + "-" + newD;
				insuredate.setText(ymd);
			}
		}, 2016, 12, 1);
		datepd.setMessage("请选择保险日期");
		datepd.show();
	}

	/**
	 * 添加车辆
	 */
	class addCarAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lad = new LoadingAlertDialog(addCar.this);
			lad.show("正在添加车辆......");
		}

		@Override
		protected Void doInBackground(Void... params) {
			addCarInfo();
			return null;
		}
	}

	/**
	 * Runs on the AsyncTask's background thread and blocks on the SOAP call; every view update is
	 * therefore wrapped in handler.post.
	 */
	public  void addCarInfo() {
		String nameSpace = "http://tempuri.org/";
		String methodName = "AddCar";
		String endPoint = IPAddress.getIpaddress();
		String soapAction = "http://tempuri.org/" + IPAddress.soapAddress
				+ "/AddCar";

		addCarEntity key = new addCarEntity();
		// The signing key is md5.getMD5Str applied to stringSplit.getStrSpl of UserID plus SID,
		// with a fixed suffix appended before hashing.
		key.setEncryptionKey(md5.getMD5Str(
				stringSplit.getStrSpl(dd.UserID + dd.SID) + "SALT_PLACEHOLDER"));
		key.setSID(dd.SID);
		key.setUserID(dd.UserID);
		key.setCarBrandID(brandId!=null?brandId:"0");
		key.setCarBuyDate(buydate.getText().toString());
		key.setCarCheckDate(checkdate.getText().toString());
		key.setCarEnginenumber(enginenum.getText().toString());
		// CarID is sent as "0"; the server's reply, not this field, carries the ID of the new car.
		key.setCarID("0");
		key.setCarInsuranceCompany(insurcompany.getText().toString());
		key.setCarInsuranceDate(insuredate.getText().toString());
		key.setCarNumber(carnum.getText().toString());
		key.setCarStyleID(styleId!=null?styleId:"0");
		key.setCarTypeID(typeId!=null?typeId:"0");
		key.setCarVIN(VINnum.getText().toString());

		SoapObject rpc = new SoapObject(nameSpace, methodName);

		PropertyInfo carInfo = new PropertyInfo();
		carInfo.setName("CarInfo");
		carInfo.setValue(key);
		// Declaring the entity's class as the property type lets the serializer write it as a
		// complex object through its KvmSerializable methods.
		carInfo.setType(key.getClass());
		
		rpc.addProperty(carInfo);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		envelope.bodyOut = rpc;

		// 设置是否调用的是.Net开发的webservice
		envelope.dotNet = true;

		new MarshalBase64().register(envelope);

		envelope.setOutputSoapObject(rpc);

		// Maps the server's "CarEntity" type in the entity namespace to addCarEntity so the
		// envelope writes the payload under that type name.
		envelope.addMapping(addCarEntity.addCarNameSpace, "CarEntity",
				key.getClass());
		HttpTransportSE transport = new HttpTransportSE(endPoint);
		transport.debug = true;
		try {
			// Blocking HTTP POST; any network, HTTP or parse failure lands in the catch below.
			transport.call(soapAction, envelope);
			handler.post(new Runnable() {
				@Override
				public void run() {
					lad.dismiss();
				}
			});
			// A null response only dismisses the dialog, with no toast shown.
			if (envelope.getResponse() != null) {
				final SoapPrimitive addCarResult = (SoapPrimitive) envelope.getResponse();
				// Called directly from this background thread, before the result toast is posted.
				MainActivity.mainActivitythis.GetMyCars_v2();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The reply is the new car's ID as a number; any value above zero counts
						// as success.
						if(Integer.valueOf(addCarResult.toString())>0){
							Toast toast = Toast.makeText(addCar.this, "添加成功",
	                                Toast.LENGTH_SHORT);
	                        toast.setGravity(Gravity.CENTER, 0, 0);
	                        toast.show();
	                        // Scans dd.carList as it stands when this runnable runs; if several
	                        // entries match, the last index wins, and if none match Position keeps
	                        // its old value.
	                        for (int i = 0; i < dd.carList.size(); i++) if (dd.carList.get(i).getCarID().equals(addCarResult.toString())) dd.Position = i;
	                        startActivity(new Intent(addCar.this, bindCarTerminal.class));
	                    	addCar.this.finish();	                        
						}else{
							Toast toast = Toast.makeText(addCar.this, "添加失败",
                                    Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
						}
					}

				});
			}
		} catch (final Exception e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					lad.dismiss();
					Toast.makeText(addCar.this, "添加失败", Toast.LENGTH_SHORT).show();
				}
			});
			// Failures are only logged and toasted; the form stays filled so the user can retry.
			e.printStackTrace();
			Log.e("addCarInfo()>>>", "" + e.toString());
		}
	}

	/**
	 * Request payload for AddCar. ksoap2 walks indices 0 to getPropertyCount()-1, reading names
	 * from getPropertyInfo and values from getProperty, so both switches must keep the same order
	 * as the count; adding a field means updating all three.
	 */
	static class addCarEntity extends User implements KvmSerializable {

		public static final String addCarNameSpace = infoNameSpace
				.infonamespace();
		public String EncryptionKey;
		public String SID;
		public String UserID;
		public String CarBrandID;
		public String CarBuyDate;
		public String CarCheckDate;
		public String CarEnginenumber;
		public String CarID;
		public String CarInsuranceCompany;
		public String CarInsuranceDate;
		public String CarNumber;
		public String CarStyleID;
		public String CarTypeID;
		public String CarVIN;

		@Override
		public Object getProperty(int index) {
			Object result = null;
			switch (index) {
			case 0:
				result = this.getEncryptionKey();
				break;
			case 1:
				result = this.getSID();
				break;
			case 2:
				result = this.getUserID();
				break;
			case 3:
				result = this.getCarBrandID();
				break;
			case 4:
				result = this.getCarBuyDate();
				break;
			case 5:
				result = this.getCarCheckDate();
				break;
			case 6:
				result = this.getCarEnginenumber();
				break;
			case 7:
				result = this.getCarID();
				break;
			case 8:
				result = this.getCarInsuranceCompany();
				break;
			case 9:
				result = this.getCarInsuranceDate();
				break;
			case 10:
				result = this.getCarNumber();
				break;
			case 11:
				result = this.getCarStyleID();
				break;
			case 12:
				result = this.getCarTypeID();
				break;
			case 13:
				result = this.getCarVIN();
				break;
			}
			return result;
		}

		@Override
		public int getPropertyCount() {
			// Must equal the number of cases in getProperty and getPropertyInfo; a larger count
			// would serialize null values with no name.
			return 14;
		}

		@Override
		public void setProperty(int index, Object value) {

		}

		@Override
		public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
			switch (index) {
			case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "EncryptionKey";
				info.namespace = addCarNameSpace;
				break;
			case 1:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "SID";
				info.namespace = addCarNameSpace;
				break;
			case 2:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "UserID";
				info.namespace = addCarNameSpace;
				break;
			case 3:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CarBrandID";
				info.namespace = addCarNameSpace;
				break;
			case 4:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CarBuyDate";
				info.namespace = addCarNameSpace;
				break;
			case 5:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CarCheckDate";
				info.namespace = addCarNameSpace;
				break;
			case 6:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CarEnginenumber";
				info.namespace = addCarNameSpace;
				break;
			case 7:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CarID";
				info.namespace = addCarNameSpace;
				break;
			case 8:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CarInsuranceCompany";
				info.namespace = addCarNameSpace;
				break;
			case 9:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CarInsuranceDate";
				info.namespace = addCarNameSpace;
				break;
			case 10:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CarNumber";
				info.namespace = addCarNameSpace;
				break;
			case 11:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CarStyleID";
				info.namespace = addCarNameSpace;
				break;
			case 12:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CarTypeID";
				info.namespace = addCarNameSpace;
				break;
			case 13:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CarVIN";
				info.namespace = addCarNameSpace;
				break;
			}
		}

	}

	/**
	 * 返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts to the back key on its down action only. With cars on record it just closes this
		// screen; with none it also ends the process.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (dd.carList.size() > 0) {
				finish();
			}else{
				finish();
				System.exit(0);
			}
		}
		// Returns false for every key, including back after finishing, so the event is not
		// reported as handled.
		return false;
	}
}
