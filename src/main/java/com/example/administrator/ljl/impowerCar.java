/*
 * Screen where the signed-in user grants another phone number access to one of their cars.
 * onCreate fills the car spinner from the shared Singleton car list and wires the verify-code
 * button, the submit button and the permission checkboxes. The chosen car id and the permission
 * flags are kept in fields. The two picker methods write formatted text into the start and end
 * fields. Submitting runs addCarEmpowerInfo on a worker thread, which reads all of this, sends it
 * as one JSON string over SOAP, and posts every UI step back through handler.
 */
package com.example.administrator.ljl;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class impowerCar extends BaseActivity {

    private ImageView titleback;
    private TextView submitpower;
    private Spinner carspinner;
    private EditText photext;
    private EditText starttime,endtime;
    private CheckBox powerengine,powerwindow,powerskylight,powertrunk,powerfindcar,powerlock,powertrack,powerdiagnosis,powerisvalid;
    /**
     * Spinner labels. Filled in the same loop as carid_list, so the same index in both lists
     * always refers to the same car.
     */
    private List<String> data_list;
    private ArrayAdapter<String> arr_adapter;
    private List<String> carid_list;
    /**
     * Replaced by a new dialog on every verify or submit click. Worker code dismisses whatever
     * instance the field holds at that moment.
     */
    LoadingAlertDialog addimpowerdialog;
    private EditText pho,yanzheng;
    private Button gainyanzhen;

    /**
     * These start true and change only through the checkbox listeners below. They do not read the
     * checkboxes' initial checked state, and addCarEmpowerInfo reads them when building the
     * request.
     */
    Boolean powerfcar=true,powertra=true,powerdiag=true,powerisval=true;
    /**
     * Date part chosen in the picker, kept with a trailing space so the time can be appended
     * directly.
     */
    String endDate,startDate;

    /**
     * Set only in onItemSelected. It stays 0 if no car is ever selected, for example when the list
     * is empty.
     */
    int carid;
    String carnum;

    /**
     * Created while the activity is constructed, so it is bound to the UI thread's looper and
     * Runnables posted from worker threads run on the UI thread.
     */
    Handler handler=new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impowercar);
        titleback=(ImageView)findViewById(R.id.title2L);
        submitpower=(TextView)findViewById(R.id.title2R);
        carspinner=(Spinner)findViewById(R.id.carSpinner);
        photext=(EditText)findViewById(R.id.phoText);
        starttime=(EditText)findViewById(R.id.startTime);
        endtime=(EditText)findViewById(R.id.endTime);
        powerengine=(CheckBox)findViewById(R.id.powerEngine);
        powerwindow=(CheckBox)findViewById(R.id.powerWindow);
        powerskylight=(CheckBox)findViewById(R.id.powerSkyLight);
        powertrunk=(CheckBox)findViewById(R.id.powerTrunk);
        powerfindcar=(CheckBox)findViewById(R.id.powerFindCar);
        powerlock=(CheckBox)findViewById(R.id.powerLock);
        powertrack=(CheckBox)findViewById(R.id.powerTrack);
        powerdiagnosis=(CheckBox)findViewById(R.id.powerDiagnosis);
        powerisvalid=(CheckBox)findViewById(R.id.powerIsValid);
        pho=(EditText)findViewById(R.id.pho);
        yanzheng=(EditText)findViewById(R.id.yanZhen);
        gainyanzhen=(Button)findViewById(R.id.gainYanzhen);


        // 数据
        data_list = new ArrayList<String>();
        carid_list=new ArrayList<String>();
        final Singleton dd=Singleton.getInstance();

        // Keeps only cars whose state is "1" and whose empower direction is "0", adding the number
        // and the id in step so that a spinner position maps to an id.
        for(int i=0;i<dd.carList.size();i++){
            User usercar=dd.carList.get(i);
            if(usercar.getCarState().equals("1")&&usercar.getEmpowerDirection().equals("0")){
                data_list.add(usercar.getCarNumber());
                carid_list.add(usercar.getCarID());
            }
        }


        //适配器
        arr_adapter= new ArrayAdapter<String>(impowerCar.this, R.layout.simple_text, data_list);
        //设置样式
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        carspinner.setAdapter(arr_adapter);



        carspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // parseInt throws if the stored car id is not numeric, since no check is made
                // here.
                carid=Integer.parseInt(carid_list.get(position));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        titleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Prefills the account phone number and blocks touch editing. The same field is later sent
        // as VerifyNumber.
        pho.setText(dd.getMobilePhone());
        pho.setFocusableInTouchMode(false);

        gainyanzhen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick always returns true, so every click passes this guard.
                if(interval_time.isFastClick()){
                    // A trimmed length other than 11 stops here, before any dialog or thread is
                    // created.
                    if(pho.getText().toString().trim().length()!=11){
                        Toast.makeText(impowerCar.this,"请输入有效的手机号",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    addimpowerdialog = new LoadingAlertDialog(impowerCar.this);
                    addimpowerdialog.show("正在获取验证码...");
                    new Thread() {
                        @Override
                        public void run() {
                            // Runs off the UI thread and reads pho's text from there. handler, the
                            // button and the dialog are passed so the callee can act on them.
                            Ksoap.GetVerifyCode_v2(6, pho.getText().toString().trim(), impowerCar.this, handler, gainyanzhen, addimpowerdialog);
                        }
                    }.start();
                }
            }
        });


        submitpower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No field is validated before submitting, so empty inputs are sent as empty
                // strings.
                addimpowerdialog = new LoadingAlertDialog(impowerCar.this);
                addimpowerdialog.show("正在提交授权...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        addCarEmpowerInfo();
                    }
                }).start();
            }
        });

        powerfindcar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    powerfcar=true;
                else
                    powerfcar=false;
            }
        });

        powertrack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    powertra=true;
                else
                    powertra=false;
            }
        });

        powerdiagnosis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    powerdiag=true;
                else
                    powerdiag=false;
            }
        });

        // This flag is sent inverted as IsLock, so an unchecked box means IsLock is true.
        powerisvalid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    powerisval=true;
                else
                    powerisval=false;
            }
        });

    }

    /**
     * Two-step picker: the chosen date is written first, and only then is the time dialog shown,
     * which appends the time to it.
     */
    public void powerStartTime(View view){
        //设置日历
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        final int hour = c.get(Calendar.HOUR_OF_DAY);
        final int minute = c.get(Calendar.MINUTE);
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);


        // false selects a 12-hour display, but onTimeSet still receives hourOfDay in the range 0
        // to 23.
        final TimePickerDialog timepd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // startDate is always set at this point, because this dialog is opened only from
                // onDateSet. Minutes are not zero-padded: hour 9 and minute 5 give "9:5:00".
                starttime.setText(
                        startDate+hourOfDay+":"+minute+":00"
                );
            }
        }, hour, minute, false);
        timepd.setMessage("请选择起始时间");
        final DatePickerDialog datepd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // monthOfYear is zero-based, hence +1, so index 0 is written as 1.
                starttime.setText(
                        year+"/"+ (monthOfYear + 1)+"/"+dayOfMonth+" "
                );
                startDate=starttime.getText().toString();
                timepd.show();
            }
        }, year, month, day);
        datepd.setMessage("请选择起始日期");
        datepd.show();

    }

    /**
     * Same two-step flow as powerStartTime, but it writes endtime and endDate.
     */
    public void powerEndTime(View view){
        //设置日历
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        final int hour = c.get(Calendar.HOUR_OF_DAY);
        final int minute = c.get(Calendar.MINUTE);
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);


        final TimePickerDialog timepd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                endtime.setText(
                        endDate+hourOfDay+":"+minute+":00"
                );
            }
        }, hour, minute, false);
        timepd.setMessage("请选择结束时间");
        final DatePickerDialog datepd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                endtime.setText(
                        year+"/"+ (monthOfYear + 1)+"/"+dayOfMonth+" "
                );
                endDate=endtime.getText().toString();
                timepd.show();
            }
        }, year, month, day);
        datepd.setMessage("请选择结束日期");
        datepd.show();

    }



    /**
     * Runs on a worker thread. It reads the form fields and flags, sends one SOAP call, dismisses
     * the loading dialog, and then shows success, a server error code or "-3" through
     * Returnflag.flag, always via handler.
     */
    public void addCarEmpowerInfo() {
        String nameSpace = "http://tempuri.org/";

        // 调用的方法名称
        String methodName = "AddCarEmpower_2";
        // EndPoint
        String endPoint = IPAddress.getIpaddress();
        // SOAP Action
        String soapAction = "http://tempuri.org/"+IPAddress.soapAddress+"/AddCarEmpower_2";

        // 指定WebService的命名空间和调用的方法名
        final Singleton dd=Singleton.getInstance();
        SoapObject rpc = new SoapObject(nameSpace, methodName);

        // 设置需调用WebService接口需要传入的参数
        Map<String, Object> map = new HashMap<String, Object>();

        // Still 0 here if the spinner never reported a selection.
        map.put("CarId",carid);
        map.put("ToUserNumber",photext.getText().toString());
        map.put("BeginTime",starttime.getText().toString());
        map.put("EndTime", endtime.getText().toString());
        map.put("IsLock",!powerisval);
        // Engine, Window, Skylight, Trunk and DoorLock are always sent as true. The matching
        // checkboxes are never read.
        map.put("Engine",true);
        map.put("Window", true);
        map.put("Skylight", true);
        map.put("Trunk", true);
        map.put("FindCar", powerfcar);
        map.put("DoorLock", true);
        map.put("Track", powertra);
        map.put("Diagnosis", powerdiag);
        map.put("UserId",dd.UserID);
        map.put("SID", dd.SID);
        // Built from md5.getMD5Str applied to stringSplit.getStrSpl of UserID concatenated with
        // SID, followed by a fixed suffix.
        map.put("EncryptionKey", md5.getMD5Str(
                stringSplit.getStrSpl(dd.UserID+dd.SID)+"SALT_PLACEHOLDER"));
        map.put("VerifyCode",yanzheng.getText().toString());
        map.put("VerifyType",1);
        map.put("VerifyNumber",pho.getText().toString());


        final Gson gson = new Gson();
        String jsonStr = gson.toJson(map);

        // The entire map goes to the service as a single string parameter named str.
        rpc.addProperty("str", jsonStr);

        // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.bodyOut = rpc;
        // 设置是否调用的是.NET开发的WebService
        envelope.dotNet = true;

        // Registering MarshalBase64 lets the envelope serialize byte arrays as base64.
        MarshalBase64 mar = new MarshalBase64();
        mar.register(envelope);
        envelope.setOutputSoapObject(rpc);

        HttpTransportSE transport = new HttpTransportSE(endPoint);
        transport.debug = true;

        // 调用WebService
        try {

            transport.call(soapAction, envelope);
            // Posted right after the call returns and before the response is inspected, so the
            // dialog closes on every non-exception path, including a null response.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addimpowerdialog.dismiss();
                }
            });
            // 使用getResponse()方法获得WebService方法的返回值
            if (envelope.getResponse() != null) {

                // Reached only when the response is non-null; a null response leaves the screen
                // open with no message. A response that is not a SoapObject makes this cast throw,
                // which lands in the catch below.
                SoapObject addPowerResult = (SoapObject) envelope.getResponse();
                final SoapPrimitive powerResult=(SoapPrimitive) addPowerResult.getProperty("Error");
                // "0" means success. Any other Error value is handed to Returnflag.flag.
                if(powerResult.toString().equals("0")){
                    // Called synchronously on this worker thread through a static reference. Any
                    // exception it throws falls into the catch below and is reported as "-3".
                    MainActivity.mainActivitythis.GetMyCars_v2();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Refreshes the list on the Authorize screen through its static
                            // reference, then closes this screen.
                            Authorize.authorizethis.updatelist();
                            Toast.makeText(impowerCar.this,"提交授权车辆成功",Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });

                }else{

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Returnflag.flag(impowerCar.this,powerResult.toString());
                        }
                    });

                }


            }
        } catch (Exception e1) {

            // Network, cast and null-reference failures all end here: the dialog is dismissed and
            // the fixed code "-3" is reported.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addimpowerdialog.dismiss();
                    Returnflag.flag(impowerCar.this,"-3");
                }
            });


            e1.printStackTrace();
        }
    }

}
