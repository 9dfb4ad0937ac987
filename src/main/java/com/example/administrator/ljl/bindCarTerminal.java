/*
 * Binds a device terminal to the currently selected car: the user types or scans a terminal serial
 * number, requests a verification code for the account phone, and submits both to a SOAP
 * BindTerminal service. Serial numbers must be 15 or 16 digits, and a 15-digit entry is padded
 * with a leading zero in the field itself before either request. The code request runs
 * Ksoap.GetVerifyCode_v2 on a plain thread, while binding runs bindTerminalInfo inside
 * bindTerminalAsyncTask; both share the dialog field and report back to the UI thread through
 * handler. On success it refreshes car data in MainActivity and CarFragment, finishes, and marks
 * the car selected.
 */
package com.example.administrator.ljl;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.Hashtable;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class bindCarTerminal extends BaseActivity{

    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    public static bindCarTerminal bindCarTerminalthis ;
    private ImageView scan;
    private TextView bindcarl;
    private TextView bindcarr;
    private EditText phonum;
    private EditText terminalnum;
    private EditText checknum;
    private Button obtbut;
    Singleton dd = Singleton.getInstance();
    /**
     * Created during construction on the main thread, so runnables posted from the worker threads
     * update views on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Shared by the verification and binding flows; each flow replaces it, and a posted dismiss
     * acts on whatever dialog the field holds when it runs.
     */
    LoadingAlertDialog dialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindcarterminal);
        bindCarTerminalthis =this;
        bindcarl = (TextView)findViewById(R.id.title2L);
        bindcarr = (TextView)findViewById(R.id.title2R);
        bindcarl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phonum = (EditText) findViewById(R.id.phoNum);
        // The phone number comes from the Singleton, and the field cannot take focus by touch, so
        // the verification code is requested for the account number.
        phonum.setText(dd.getMobilePhone());
        phonum.setFocusableInTouchMode(false);
        terminalnum = (EditText) findViewById(R.id.terminalNum);
        scan = (ImageView) findViewById(R.id.Scan);
        checknum = (EditText)findViewById(R.id.checkNum);
        obtbut = (Button)findViewById(R.id.obtBut);
        obtbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interval_time.isFastClick()){
                    // A 15-digit entry is padded and written back, so a second tap sees length 16
                    // and is not padded again; the 15 digits become 0 followed by them.
                    if (terminalnum.length() == 15) {
                        terminalnum.setText("0" + terminalnum.getText());
                        dialog = new LoadingAlertDialog(bindCarTerminal.this);
                        dialog.show( "正在获取验证码...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Passes request type 4 and the phone number along with the button
                                // and dialog; the terminal number is not part of this request.
                                Ksoap.GetVerifyCode_v2(4,phonum.getText().toString().trim(),bindCarTerminal.this,handler,obtbut,dialog);
                            }
                        }).start();
                    }else if  (terminalnum.length() == 16){
                        dialog = new LoadingAlertDialog(bindCarTerminal.this);
                        dialog.show( "正在获取验证码...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Ksoap.GetVerifyCode_v2(4,phonum.getText().toString().trim(),bindCarTerminal.this,handler,obtbut,dialog);

                            }
                        }).start();
                    }else {
                        Toast.makeText(bindCarTerminal.this,"请输入正常的设备号",Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 6.0 the camera is a runtime permission; without it, this tap only
                // asks for it with request code 1 and does not open the scanner.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(bindCarTerminal.this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                        //申请相机权限
                        ActivityCompat.requestPermissions(bindCarTerminal.this, new String[]{Manifest.permission.CAMERA},
                                1);//自定义的code
                    } else {
                        //跳转到扫码页面
                        Intent intent  = new Intent();
                        intent.setClass(bindCarTerminal.this, CaptureActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Request code 273 is matched in onActivityResult to read the scanned
                        // text.
                        startActivityForResult(intent, 273);
                    }
                } else {
                    //跳转到扫码页面
                    Intent intent  = new Intent();
                    intent.setClass(bindCarTerminal.this, CaptureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 273);
                }
            }
        });
        bindcarr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interval_time.isFastClick()){
                    // The terminal number and the verification code must both be filled in before
                    // the length is checked.
                    if(terminalnum.getText().toString().equals("")||checknum.getText().toString().equals("")){
                        Toast.makeText(bindCarTerminal.this, "请完善信息！！！", Toast.LENGTH_SHORT).show();
                    }else {
                        if (terminalnum.length() == 16|| terminalnum.length() == 15){
                            // Same 15-to-16 padding as the verification button; the padded field
                            // text is what bindTerminalInfo later reads.
                            if (terminalnum.length() == 15){
                                terminalnum.setText("0"+terminalnum.getText());
                                new bindTerminalAsyncTask().execute();
                            }else {
                                new bindTerminalAsyncTask().execute();
                            }

                        }else {
                            Toast.makeText(bindCarTerminal.this,"请输入正常的设备号",Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 273:
                // Only a successful scan is read, so a cancelled scan leaves the field unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // Every non-digit is removed from the scanned result, so a scan of A12-34 B5
                    // yields 12345. The length is not checked here but when a button is pressed.
                    terminalnum.setText(Pattern.compile("[^0-9]").matcher(bundle.getString("result")).replaceAll(""));
                }
                break;
            default:
                break;
        }
    }

    /*
    * 发送绑定信息
    * */
    public void bindTerminalInfo(){
        // Sends BindTerminal with the user key as the complex AppUser argument and the phone,
        // terminal serial, car ID and verification code as simple arguments, then maps the
        // returned code to a message. Runs on the AsyncTask's background thread, so all view
        // updates go through handler.
        String nameSpace = "http://tempuri.org/";
        String methodName = "BindTerminal";
        String endPoint = IPAddress.getIpaddress();
        String soapAction ="http://tempuri.org/"+ IPAddress.soapAddress+"/BindTerminal" ;
        // The car comes from dd.Position, while the success path selects the car at
        // dd.getcarPosition().
        User usercar = dd.carList.get(dd.Position);

        bindTerminalAppUserKey  bindTerminalObject = new bindTerminalAppUserKey();
        bindTerminalObject.setSID(dd.SID);
        bindTerminalObject.setUserID(dd.UserID);
        // Same key recipe as the booking request: MD5 over stringSplit.getStrSpl of UserID
        // followed by SID, plus the fixed suffix.
        bindTerminalObject.setEncryptionKey( md5.getMD5Str(stringSplit.getStrSpl(dd.UserID+dd.SID)+"YOUR_SALT"));

        //创建对象
        SoapObject soapObject = new SoapObject(nameSpace,methodName);

        PropertyInfo bindTerminalPropertyObject = new PropertyInfo();
        bindTerminalPropertyObject.setName("AppUser");
        bindTerminalPropertyObject.setValue(bindTerminalObject);
        bindTerminalPropertyObject.setType(bindTerminalObject.getClass());
        soapObject.addProperty(bindTerminalPropertyObject);
        soapObject.addProperty("MobilePhone",dd.MobilePhone);
        soapObject.addProperty("TerminalSerialNumber",terminalnum.getText().toString());
        soapObject.addProperty("CarId",usercar.getCarID());
        soapObject.addProperty("VerificationCode",checknum.getText().toString());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = soapObject;
        // 设置与.Net提供的Web Service保持较好的兼容性
        envelope.dotNet = true;

        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(soapObject);
        // Maps bindTerminalAppUserKey to type AppUserKey in bindTerminalNameSpace so its three
        // fields serialize under that namespace.
        envelope.addMapping( bindTerminalObject.bindTerminalNameSpace,
                "AppUserKey", bindTerminalObject.getClass());

        HttpTransportSE transport = new HttpTransportSE(endPoint);
        transport.debug = true;

        try {
            transport.call(soapAction, envelope);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            // Any non-null reply refreshes the car list through MainActivity.mainActivitythis
            // before the code is examined, whatever the code is, and this call runs on the
            // background thread.
            if(envelope.getResponse()!= null) {
                MainActivity.mainActivitythis.GetMyCars_v2();
                // Unlike the booking reply, this reply is a single primitive holding the status
                // code.
                final SoapPrimitive bindTerminalResult = (SoapPrimitive) envelope.getResponse();
                Log.e("bindTerminalResult>>>>", bindTerminalResult.toString());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 is success: it updates CarFragment, finishes this screen, then
                        // calls Ksoap.SetCarSelected_v2 for the car at the Singleton's selected
                        // position. Codes 1 through 6 each show a centered toast, and any other
                        // code goes to Returnflag.flag.
                        if (bindTerminalResult.toString().equals("0")){
                            Toast toast = Toast.makeText(bindCarTerminal.this,"绑定成功",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();

                            CarFragment.carfragmentthis.carfragmentupdate();
                            finish();

                            Ksoap.SetCarSelected_v2(bindCarTerminal.this,dd.carList.get(dd.getcarPosition()).getCarID());

                        }else if (bindTerminalResult.toString().equals("1")){
                            Toast toast = Toast.makeText(bindCarTerminal.this,"设备不存在",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }else if (bindTerminalResult.toString().equals("2")) {
                            Toast toast =Toast.makeText(bindCarTerminal.this,"设备已绑定",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }else if (bindTerminalResult.toString().equals("3")) {
                            Toast toast =Toast.makeText(bindCarTerminal.this,"设备正在请求绑定",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }else if (bindTerminalResult.toString().equals("4")) {
                            Toast toast =Toast.makeText(bindCarTerminal.this,"验证码错误或过期",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }else if (bindTerminalResult.toString().equals("5")) {
                            Toast toast =Toast.makeText(bindCarTerminal.this,"车辆不存在",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }else if (bindTerminalResult.toString().equals("6")) {
                            Toast toast =Toast.makeText(bindCarTerminal.this,"设备不可用",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }else {
                            Returnflag.flag(bindCarTerminal.this,bindTerminalResult.toString());
                        }
                    }
                });
            }else {
                // A null reply shows a toast saying the interface returned an empty value.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(bindCarTerminal.this,"接口返回空值",Toast.LENGTH_SHORT).show();
                    }
                });

            }
        } catch (final Exception e) {
            // Failures during the call or while reading the reply close the dialog and show code
            // -3 through Returnflag.flag.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Returnflag.flag(bindCarTerminal.this,"-3");
                }
            });
            e.printStackTrace();
            Log.e("bindTerminalInfo()>>>",e.toString());
        }
    }
    //后台发送绑定信息
    class bindTerminalAsyncTask extends AsyncTask<Void,Void,Void> {
        /**
         * onPreExecute runs on the UI thread, so the dialog is shown before doInBackground starts
         * bindTerminalInfo; the dialog is closed by bindTerminalInfo's posted runnables, not by
         * onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new LoadingAlertDialog(bindCarTerminal.this);
            dialog.show("绑定中......");
        }

        @Override
        protected Void doInBackground(Void... params) {
            bindTerminalInfo();
            return null;
        }
    }
    /*
  * 按返回键关闭页面
  * */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen on key down; the method returns false for every key, Back
        // included, reporting the event as not handled.
        if (keyCode==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return false;
    }
    /**
     * Serialized by ksoap2 as the AppUserKey argument; getProperty, getPropertyCount and
     * getPropertyInfo must agree that index 0 is EncryptionKey, 1 is SID and 2 is UserID, each a
     * string in bindTerminalNameSpace.
     */
    static class bindTerminalAppUserKey extends User implements KvmSerializable {
        /**
         * Resolved once when the class is initialized, from infoNameSpace.infonamespace().
         */
        public static final String bindTerminalNameSpace =  infoNameSpace.infonamespace();
        public String EncryptionKey;
        public String SID;
        public String UserID;

        @Override
        public Object getProperty(int i) {
            // Indexes outside 0 to 2 return null.
            Object value = null;
            switch (i) {
                case 0:
                    value = getEncryptionKey();
                    break;
                case 1:
                    value = getSID();
                    break;
                case 2:
                    value = getUserID();
                    break;
            }
            return value;
        }

        @Override
        public int getPropertyCount() {
            // Must match the number of cases in getProperty and getPropertyInfo, since ksoap2 asks
            // for indexes 0 up to this count minus one.
            return 3;
        }

        @Override
        public void setProperty(int index, Object value) {

        }

        @Override
        public void getPropertyInfo(int i, Hashtable properties, PropertyInfo propertyObject) {
            // Sets the name, type and namespace ksoap2 writes for each index; an unknown index
            // leaves propertyObject untouched.
            switch (i) {
                case 0:
                    propertyObject.type = PropertyInfo.STRING_CLASS;
                    propertyObject.name = "EncryptionKey";
                    propertyObject.namespace = bindTerminalNameSpace;
                    break;
                case 1:
                    propertyObject.type = PropertyInfo.STRING_CLASS;
                    propertyObject.name = "SID";
                    propertyObject.namespace = bindTerminalNameSpace;
                    break;
                case 2:
                    propertyObject.type = PropertyInfo.STRING_CLASS;
                    propertyObject.name = "UserID";
                    propertyObject.namespace = bindTerminalNameSpace;
                    break;
            }
        }
    }
}
