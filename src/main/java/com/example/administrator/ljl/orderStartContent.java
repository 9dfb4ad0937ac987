/*
 * Lets the user change or delete one pending booked start for the currently selected car, then
 * returns to orderStart. onCreate fills the form from the shared Singleton (the car number) and
 * from intent extras (date, time, auto-off minutes and list position), and the three picker
 * methods overwrite those text views. The update and delete buttons each show a loading dialog and
 * run a blocking ksoap2 call on a new thread. That thread reads the shared Singleton and
 * nonOrderPosition, and posts every dialog and toast change back through handler to the main
 * thread. The server's Error code decides the outcome, and only a successful delete changes the
 * shared list.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class orderStartContent extends BaseActivity {
    private ImageView updateorderl;
    private TextView updateorderc;
    private TextView updateocar;
    private Button updateorder;
    private Button deleteorder;
    private TextView updateorderdata;
    private TextView updateordertime;
    private TextView updateostarttime;
    /**
     * A new dialog is created on each click and dismissed from runnables the worker posts, so the
     * worker methods rely on the matching click having assigned these fields first.
     */
    private LoadingAlertDialog orderdeletedialog;
    private LoadingAlertDialog orderupdatedialog;
    /**
     * Process-wide state shared with other screens: the car list and selected car index, the
     * pending-booking list, and the SID/UserID pair used to sign every request.
     */
    Singleton appState=Singleton.getInstance();
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; the worker threads post through it to touch views and show toasts.
     */
    Handler handler = new Handler();

    /**
     * Index into appState.nonOrderList of the booking being edited; it falls back to 0 when the
     * extra is absent, and a successful delete removes the entry at this index.
     */
    int nonOrderPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderstartcontent);

        updateorderl = (ImageView) findViewById(R.id.title2L);
        updateorderc = (TextView) findViewById(R.id.title2C);
        updateorderdata=(TextView) findViewById(R.id.uorderData);
        updateordertime=(TextView) findViewById(R.id.uorderTime);
        updateocar=(TextView)findViewById(R.id.updateOCar);
        updateostarttime=(TextView)findViewById(R.id.updateOStartTime);
        updateorder=(Button)findViewById(R.id.updateOrder);
        deleteorder=(Button)findViewById(R.id.deleteOrder);


        updateorderl.setImageResource(R.mipmap.title_back);
        updateorderc.setText("修改预约启动");
        updateorderl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });


        // The car number comes from the shared list at the shared selected index, so that index
        // must be valid before this screen opens.
        User usercar = appState.carList.get(appState.getcarPosition());
        updateocar.setText(usercar.getCarNumber());

        Intent intent=getIntent();
        nonOrderPosition=intent.getIntExtra("nonOrderPosition",0);
        String nonOrderDate=intent.getStringExtra("nonOrderDate");
        String nonOrderTime=intent.getStringExtra("nonOrderTime");
        String nonOrderAutofTime=intent.getStringExtra("nonOrderAutofTime");


        // The extras are shown as received, and the update request reads these same views, so they
        // are sent unchanged unless the user picks new values.
        updateorderdata.setText(nonOrderDate);
        updateordertime.setText(nonOrderTime);
        updateostarttime.setText(nonOrderAutofTime);




        updateorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network call blocks, so it runs off the main thread; the dialog is dismissed
                // by a runnable the worker posts once the call returns or fails.
                orderupdatedialog = new LoadingAlertDialog(orderStartContent.this);
                orderupdatedialog.show("正在更改预约启动中...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updateBookingStartInfo();
                    }
                }).start();
            }
        });

        deleteorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as update: a blocking delete call on a worker thread, with the
                // dialog closed through handler.
                orderdeletedialog = new LoadingAlertDialog(orderStartContent.this);
                orderdeletedialog.show("正在删除预约启动...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deleteBookingStartInfo();
                    }
                }).start();
            }
        });



    }

    public void uData(View view){
        // The listener's month is zero-based, so one is added: picking month index 4 writes
        // year/5/day followed by a trailing space. The initial month argument below is zero-based
        // as well.
        DatePickerDialog datepd=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                updateorderdata.setText(year+"/"+(monthOfYear+1)+"/"+dayOfMonth+" ");
            }
        },2017,11,1);

        datepd.setMessage("请选择预约启动日期");
        datepd.show();
    }

    public void uTime(View view){
        // The true argument selects the 24-hour view, so hourOfDay runs from 0 to 23.
        TimePickerDialog timepd=new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Minutes are not zero-padded: choosing 8 and 5 writes 8:5, and that text goes
                // into StartTime unchanged.
                updateordertime.setText(hourOfDay+":"+minute);
            }
        },8,00,true);
        timepd.setMessage("请选择预约启动时间");
        timepd.show();
    }

    /**
     * Builds a minute picker whose chosen value replaces the auto-off text shown in
     * updateostarttime.
     */
    public void onNumberPicker(View view){
        NumberPicker picker = new NumberPicker(this);
        picker.setWidth(picker.getScreenWidthPixels());
        picker.setCycleDisable(false); // 循环设置为可以
        picker.setDividerVisible(false);
        picker.setOffset(3);
        //设置起始值
        picker.setRange(10, 60, 5);
        picker.setSelectedItem(10);
        picker.setLabel("分钟");
        picker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number item) {
                // keep only the last two characters, i.e. the picked minute value
                String pickedValue=index + "," + item.intValue();
                // For index 2 and item 20, the joined string is 2,20 and the substring is 20.
                String minutes=pickedValue.substring(pickedValue.length()-2);
                updateostarttime.setText(minutes);
            }
        });
        picker.show();
    }

    /**
     * Runs on a worker thread. It builds a SOAP 1.1 request holding the signed AppUserKey and a
     * BookingStart object assembled from the form and the shared lists, sends it to the configured
     * endpoint, and maps the returned Error code to a toast. Success navigates back to orderStart;
     * the local nonOrderList entry is not changed here.
     */
    public void updateBookingStartInfo() {

        String nameSpace = "http://tempuri.org/";
        String methodName ="UpdateBookingStart";
        String endPoint = IPAddress.getIpaddress();
        // The SOAPAction header joins the namespace, the configured service segment and the method
        // name with slashes.
        String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/UpdateBookingStart";

        final User usercar = appState.carList.get(appState.getcarPosition());
        User userupdate = appState.nonOrderList.get(nonOrderPosition);
        SoapObject rpc = new SoapObject(nameSpace, methodName);

        getCarAppUserKey key = new getCarAppUserKey();
        key.setSID(appState.SID);
        key.setUserID(appState.UserID);
        // The signature is the MD5 of the stringSplit result for UserID followed by SID, with a
        // fixed string appended before hashing.
        key.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(appState.UserID + appState.SID) + "KEY_SALT_PLACEHOLDER"));
        PropertyInfo userKeyProperty = new PropertyInfo();
        userKeyProperty.setName("AppUserKey");
        userKeyProperty.setValue(key);
        userKeyProperty.setType(key.getClass());
        rpc.addProperty(userKeyProperty);


        getBookStartKey bs = new getBookStartKey();
        // AutoOffTime is the minutes text as displayed, and StartTime joins the date text and the
        // time text with a space.
        bs.setAutoOffTime(updateostarttime.getText().toString());
        bs.setRID(userupdate.getRID());
        bs.setStartTime(updateorderdata.getText().toString()+" "+updateordertime.getText().toString());
        // The booking is tied to the selected car's terminal and to the RID of the list entry
        // being edited.
        bs.setTerminalID(usercar.getTerminalID());
        PropertyInfo bookingProperty = new PropertyInfo();
        bookingProperty.setName("BookingStart");
        bookingProperty.setValue(bs);
        bookingProperty.setType(bs.getClass());
        rpc.addProperty(bookingProperty);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.bodyOut = rpc;
        // dotNet makes ksoap2 write .NET-style qualified elements without xsi type attributes.
        envelope.dotNet = true;
        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(rpc);
        // These mappings tell ksoap2 which XML name and namespace each custom class serializes
        // under.
        envelope.addMapping(getCarAppUserKey.getCarNameSpace, "AppUserKey", key.getClass());
        envelope.addMapping(getBookStartKey.getBookStarNameSpace, "IS_BookingStart", bs.getClass());

        HttpTransportSE transport = new HttpTransportSE(endPoint);
        // With debug on, the transport keeps the raw request and response text for inspection.
        transport.debug = true;

        try {
            transport.call(soapAction, envelope);
            // The dialog is closed as soon as the call returns, before the response is examined;
            // if the response is null, nothing else is shown.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    orderupdatedialog.dismiss();
                }
            });
            if (envelope.getResponse() != null) {
                final SoapObject updateOrderResult = (SoapObject) envelope.getResponse();
                // The response is read as an object whose Error child holds the status code; a
                // different shape throws ClassCastException and ends up in the catch.
                final SoapPrimitive orderResult = (SoapPrimitive)updateOrderResult.getProperty("Error");

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The codes are 0 for success, -1 for failure, -2 for not logged in and -3
                        // for a server-side error; any other value shows nothing.
                        if (orderResult.toString().equals("0")){
                            Toast.makeText(orderStartContent.this,"修改预约启动成功",Toast.LENGTH_SHORT).show();
                            Intent intent=new Intent(orderStartContent.this,orderStart.class);
                            // If orderStart is already in the task, CLEAR_TOP brings it forward
                            // and finishes the activities above it, this one included.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                        }else if (orderResult.toString().equals("-1")){
                            Toast.makeText(orderStartContent.this,"修改失败",Toast.LENGTH_SHORT).show();
                        }else if (orderResult.toString().equals("-2")){
                            Toast.makeText(orderStartContent.this,"没有登录",Toast.LENGTH_SHORT).show();
                        }else if (orderResult.toString().equals("-3")){
                            Toast.makeText(orderStartContent.this,"程序执行错误或其他异常",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        }catch (Exception e){
            // Any exception, whether from the network or from casting the response, closes the
            // dialog, tells the user the change failed and logs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    orderupdatedialog.dismiss();
                    Toast.makeText(orderStartContent.this,"修改失败",Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
            Log.e("updateBookingStartInfo()>>>",e.toString());
        }
    }

    /**
     * Runs on a worker thread. It sends only the signed AppUserKey and the RID of the booking at
     * nonOrderPosition. On code 0 it removes that entry from the shared list before returning to
     * orderStart, so the list matches what the server reported.
     */
    public void deleteBookingStartInfo() {

        String nameSpace = "http://tempuri.org/";
        String methodName ="DeleteBookingStart";
        String endPoint = IPAddress.getIpaddress();
        String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/DeleteBookingStart";

        final User userdelete = appState.nonOrderList.get(nonOrderPosition);
        SoapObject rpc = new SoapObject(nameSpace, methodName);

        getCarAppUserKey key = new getCarAppUserKey();
        key.setSID(appState.SID);
        key.setUserID(appState.UserID);
        key.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(appState.UserID + appState.SID) + "KEY_SALT_PLACEHOLDER"));
        PropertyInfo userKeyProperty = new PropertyInfo();
        userKeyProperty.setName("AppUserKey");
        userKeyProperty.setValue(key);
        userKeyProperty.setType(key.getClass());
        rpc.addProperty(userKeyProperty);

        // RID is added as a plain property, so unlike update no BookingStart mapping is
        // registered.
        rpc.addProperty("RID", userdelete.getRID());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.bodyOut = rpc;
        envelope.dotNet = true;
        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(rpc);
        envelope.addMapping(getCarAppUserKey.getCarNameSpace, "AppUserKey", key.getClass());

        HttpTransportSE transport = new HttpTransportSE(endPoint);
        transport.debug = true;

        try {
            transport.call(soapAction, envelope);
            // As in update, dismissal is posted before the response is parsed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    orderdeletedialog.dismiss();
                }
            });
            if (envelope.getResponse() != null) {
                final SoapObject deleteOrderResult = (SoapObject) envelope.getResponse();
                final SoapPrimitive orderResult = (SoapPrimitive)deleteOrderResult.getProperty("Error");

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (orderResult.toString().equals("0")){
                            // The removal runs on the main thread inside the posted runnable and
                            // works by position, so later entries shift down one index.
                            appState.nonOrderList.remove(nonOrderPosition);
                            Toast.makeText(orderStartContent.this,"删除成功",Toast.LENGTH_SHORT).show();
                            Intent intent=new Intent(orderStartContent.this,orderStart.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                        }else if (orderResult.toString().equals("-1")){
                            Toast.makeText(orderStartContent.this,"删除失败",Toast.LENGTH_SHORT).show();
                        }else if (orderResult.toString().equals("-2")){
                            Toast.makeText(orderStartContent.this,"没有登录",Toast.LENGTH_SHORT).show();
                        }else if (orderResult.toString().equals("-3")){
                            Toast.makeText(orderStartContent.this,"程序执行错误或其他异常",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        }catch (Exception e){
            // Network, parsing and cast failures all end here: the dialog is closed, a generic
            // delete-failed toast is shown, and the stack trace and an error log entry are
            // written.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    orderdeletedialog.dismiss();
                    Toast.makeText(orderStartContent.this,"删除失败",Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
            Log.e("deleteBookingStartInfo()>>>",e.toString());
        }
    }



}
