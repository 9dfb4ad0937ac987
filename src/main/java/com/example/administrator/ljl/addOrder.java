/*
 * Lets the user schedule a remote start for the currently selected car and submit it to a SOAP web
 * service. Tapping the views wired to oData and oTime opens date and time pickers that fill the
 * two text fields and the startcal calendar, and onNumberPicker fills the auto-off minutes field.
 * The submit button checks both fields, shows a loading dialog and runs addBookingStartInfo on a
 * new thread. That method builds the request from the fields and the shared Singleton state, then
 * posts results back to the main thread through handler. There the dialog is dismissed and the app
 * either opens orderStart or passes the error code to Returnflag.
 */
package com.example.administrator.ljl;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class addOrder extends BaseActivity {
    private ImageView addorderl;
    private TextView addorderc;
    private EditText orderdata;
    private EditText ordertime;

    private TextView addocar;
    private TextView addostarttime;
    private Button submitorder;
    /**
     * Holds the date and time chosen in the pickers; whichever picker finishes first creates it,
     * and the other updates it.
     */
    public Calendar startcal;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * request thread run on the UI thread, where dialogs and toasts are touched.
     */
    Handler handler = new Handler();
    Singleton dd = Singleton.getInstance();

    /*定义年月日*/
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * mHour and mMinute are filled only by oData and seed the time picker; until oData has run
     * they are zero, so the time picker opens at 0:00.
     */
    private int mHour;
    private int mMinute;

    /**
     * Created on each valid submit and dismissed from addBookingStartInfo's posted runnables, so
     * it is assigned before the request thread starts.
     */
    LoadingAlertDialog addorderdialog ;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addorder);
        //标题栏
        addorderl = (ImageView) findViewById(R.id.title2L);
        addorderc = (TextView) findViewById(R.id.title2C);
        orderdata = (EditText) findViewById(R.id.orderData);
        ordertime = (EditText) findViewById(R.id.orderTime);
        addocar = (TextView)findViewById(R.id.addOCar);
        addostarttime =(TextView)findViewById(R.id.addOStartTime);
        submitorder = (Button) findViewById(R.id.title2R);
        submitorder.setText("提交");
        addorderl.setImageResource(R.mipmap.title_back);
        addorderc.setText("新增预约启动");
        addorderl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Uses the car at the Singleton's selected position; carList must already hold that index
        // or get throws.
        User usercar = dd.carList.get(dd.getcarPosition());
        addocar.setText(usercar.getCarNumber());
        /*点击提交按钮*/
        submitorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The whole submission runs only when interval_time.isFastClick() returns true.
                if(interval_time.isFastClick()) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/M/dd");
                    Calendar cal = Calendar.getInstance();
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    try {
                        format.parse(String.valueOf(day));
                        format.parse(orderdata.getText().toString());
                    } catch(ParseException e){
                        e.printStackTrace();
                    }
                    // Both fields must be non-empty; otherwise a toast asks for the date and time
                    // and nothing is sent.
                    if (!orderdata.getText().toString().equals("")&&!ordertime.getText().toString().equals("")){
                        addorderdialog = new LoadingAlertDialog(addOrder.this);
                        addorderdialog.show("提交预约中...");
                        // The network call blocks, so it runs on a plain thread rather than on the
                        // UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                addBookingStartInfo();
                            }
                        }).start();
                    }else {
                        Toast.makeText(addOrder.this, "请完善预约启动日期或时间", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }
    public void oData(View view){
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR); //获取当前年份
        mMonth = c.get(Calendar.MONTH);//获取当前月份
        mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        // The picker reports monthOfYear counting from 0, so the text adds one: month index 0 is
        // shown as 1. The written date text ends with a space.
        DatePickerDialog   datepd = new DatePickerDialog(addOrder.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                startcal = Calendar.getInstance();
                startcal.set(Calendar.YEAR,year);
                startcal.set(Calendar.MONTH,monthOfYear);
                startcal.set(Calendar.DAY_OF_MONTH,dayOfMonth);

                orderdata.setText(year+"/"+(monthOfYear+1)+"/" + dayOfMonth+" ");
            }
        }, mYear, mMonth, mDay);
        datepd.setMessage("请选择预约启动日期");
        datepd.show();
    }
    public void oTime(View view){
        TimePickerDialog timepd = new TimePickerDialog(addOrder.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // 未先选择日期时，以当天为准
                if (startcal == null) {
                    startcal = Calendar.getInstance();
                }
                startcal.set(Calendar.HOUR_OF_DAY,hourOfDay);
                startcal.set(Calendar.MINUTE,minute);
                // Minutes are not zero-padded: hour 9 and minute 5 give the text 9:5, and that
                // text is what StartTime carries.
                ordertime.setText(hourOfDay+":"+minute);
            }
        },  mHour, mMinute,true);
        timepd.setMessage("请选择预约启动时间");
        timepd.show();
    }

    public void onNumberPicker(View view) {
        NumberPicker picker = new NumberPicker(this);
        picker.setWidth(picker.getScreenWidthPixels());
        picker.setCycleDisable(false);
        picker.setDividerVisible(false);
        //设置偏移量（显示item个数）
        picker.setOffset(3);
        picker.setRange(10, 60, 5);
        picker.setSelectedItem(10);
        picker.setLabel("分钟");
        picker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number item) {

                String pickedValue = index+","+ item.intValue();
                // Keeps the last two characters of "index,value", which equal the picked value
                // whenever it has two digits: index 2 with item 20 gives "2,20", so the field gets
                // "20".
                String minutes = pickedValue.substring(pickedValue.length()-2);
                addostarttime.setText(minutes);
            }
        });
        picker.show();
    }
    /*
*  发送请求方法
* */
    public void addBookingStartInfo(){
        // Builds an AddBookingStart request with two complex arguments, the user key and the
        // booking, sends it, and posts every UI change to handler because it runs on the thread
        // started by the submit button.
        String nameSpace = "http://tempuri.org/";
        String methodName = "AddBookingStart";
        String endPoint = IPAddress.getIpaddress();
        String soapAction ="http://tempuri.org/"+ IPAddress.soapAddress+"/AddBookingStart";
        User usercar = dd.carList.get(dd.getcarPosition());

        //创建对象
        SoapObject soapObject = new SoapObject(nameSpace,methodName);
        getCarAppUserKey carAppUserKey = new getCarAppUserKey();
        carAppUserKey.setSID(dd.SID);
        carAppUserKey.setUserID(dd.UserID);
        // The key is the MD5 of stringSplit.getStrSpl applied to UserID followed by SID, with the
        // fixed suffix appended; bindCarTerminal builds its key the same way.
        carAppUserKey.setEncryptionKey( md5.getMD5Str(stringSplit.getStrSpl(dd.UserID+dd.SID)+"YOUR_SALT"));
        //添加到对象中
        //传递复杂类型的对象
        PropertyInfo userKeyProperty = new PropertyInfo();
        userKeyProperty.setName("AppUserKey");
        userKeyProperty.setValue(carAppUserKey);
        userKeyProperty.setType(carAppUserKey.getClass());
        soapObject.addProperty(userKeyProperty);
        getBookStartKey bookingStart = new getBookStartKey();
        bookingStart.setAutoOffTime(addostarttime.getText().toString());
        // RID is sent as "0", and the auto-off time is the raw text of the minutes field, which is
        // empty if no minutes were picked.
        bookingStart.setRID("0");
        // StartTime joins the date and time field text; because the date text already ends with a
        // space, the two parts are separated by two spaces.
        bookingStart.setStartTime(orderdata.getText().toString()+" "+ordertime.getText().toString());
        bookingStart.setTerminalID(usercar.getTerminalID());
        //添加到对象中
        //传递复杂类型的对象
        PropertyInfo bookingProperty = new PropertyInfo();
        bookingProperty.setName("BookingStart");
        bookingProperty.setValue(bookingStart);
        bookingProperty.setType(bookingStart.getClass());
        soapObject.addProperty(bookingProperty);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = soapObject;
        // 设置与.Net提供的Web Service保持较好的兼容性
        envelope.dotNet = true;

        // Registers base64 marshalling on the envelope before the call is made.
        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(soapObject);
        // Maps each request class to its namespace and XML type name, AppUserKey and
        // IS_BookingStart, so ksoap2 serializes the two arguments under those types.
        envelope.addMapping( carAppUserKey.getCarNameSpace,
                "AppUserKey",carAppUserKey.getClass());
        envelope.addMapping(bookingStart.getBookStarNameSpace,"IS_BookingStart",bookingStart.getClass());

        HttpTransportSE transport = new HttpTransportSE(endPoint);
        transport.debug = true;
        try {
            // Blocks until the service answers; any failure, including a network error or a reply
            // of an unexpected type in the casts below, lands in the catch.
            transport.call(soapAction, envelope);
            // The dialog is dismissed as soon as the call returns, before the reply is inspected,
            // so a null reply closes the dialog without any message.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addorderdialog.dismiss();
                }
            });
            if(envelope.getResponse()!= null){
                SoapObject addOrderResult = (SoapObject) envelope.getResponse();
                // The reply is a structure whose Error field carries the status code; "0" means
                // success, and any other code goes to Returnflag.flag for display.
                final SoapPrimitive orderResult = (SoapPrimitive) addOrderResult.getProperty("Error");
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if(orderResult.toString().equals("0")){
                            Toast.makeText(addOrder.this, "提交预约启动成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(addOrder.this, orderStart.class);
                            // If orderStart is already in the task, the activities above it, this
                            // one included, are finished instead of stacking a new screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        else {
                            Returnflag.flag(addOrder.this,orderResult.toString());
                        }
                    }
                });

            }

        }catch (final Exception e){
            // Any exception closes the dialog and is reported to the user as code -3 through
            // Returnflag.flag.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addorderdialog.dismiss();
                    Returnflag.flag(addOrder.this,"-3");
                }
            });
            e.printStackTrace();
            Log.e("addBookingStartInfo()",e.toString());

        }
    }
}
