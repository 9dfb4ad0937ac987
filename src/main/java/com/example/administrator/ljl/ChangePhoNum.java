/*
 * Lets the user replace the account's mobile number. One button requests a verification code for
 * the typed number, and the title-bar button submits the number and code to a SOAP web service.
 * Each action checks the input, shows a LoadingAlertDialog and runs its request on a new Thread.
 * The worker posts the dialog dismissal and every toast back through the shared handler, because
 * views and toasts belong to the main thread. A status string in the reply chooses the message,
 * and success also stores the new number in the Singleton session.
 */
package com.example.administrator.ljl;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 修改手机号码 更新
 *
 */

public class ChangePhoNum extends BaseActivity {

    private ImageView changeback;
    private TextView changetext;
    private EditText msgnumpho;
    private EditText msgnum;
    private Button gainmsgnum;
    private Button obtainbut;


    /**
     * Created on the main thread during field initialisation, so Runnables that worker threads
     * post to it run on the main thread.
     */
    Handler handler=new Handler();
    /**
     * Replaced on every accepted click; a worker dismisses whichever dialog the field holds when
     * it finishes, which need not be the one its own click created.
     */
    LoadingAlertDialog dialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changephonum);

        // Title bar from the shared layout: the left image acts as the back button, the centre
        // text is the screen title, and the right button (title2R) is reused below as the submit
        // button.
        changeback= (ImageView) findViewById(R.id.title2L);
        changeback.setImageResource(R.mipmap.title_back);
        changetext= (TextView) findViewById(R.id.title2C);
        changetext.setText("修改手机号码");
        changeback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        msgnumpho= (EditText) findViewById(R.id.msgNumPho);
        msgnum= (EditText) findViewById(R.id.msgNum);
        gainmsgnum= (Button) findViewById(R.id.gainMsgNum);
        obtainbut= (Button) findViewById(R.id.title2R);
        obtainbut.setText("提交");

        gainmsgnum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes ahead only when interval_time.isFastClick() returns true;
                // otherwise the click does nothing.
                if (interval_time.isFastClick()){

                    // Only the length of the untrimmed text is checked. An entry of one space plus
                    // 10 digits passes, and the trimmed 10-digit value is what gets sent.
                    if (msgnumpho.getText().toString().length()!=11){
                        Toast toast=Toast.makeText(ChangePhoNum.this, "请输入正常的手机号！！！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }else {
                        dialog=new LoadingAlertDialog(ChangePhoNum.this);
                        dialog.show("正在获取验证码......");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs off the main thread; the Handler, the code button and the
                                // dialog are handed to the call so it can act on them, and the
                                // first argument 2 is passed as it stands.
                                Ksoap.GetVerifyCode_v2(2,msgnumpho.getText().toString().trim(),ChangePhoNum.this,handler,gainmsgnum,dialog);
                            }
                        }).start();
                    }
                }

            }
        });


        obtainbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interval_time.isFastClick()){

                    // Empty fields are checked before the length, so an empty number shows the
                    // empty-field message rather than the length one; the code field has no length
                    // check.
                    if (msgnumpho.getText().toString().equals("")||msgnum.getText().toString().equals("")){
                        Toast.makeText(ChangePhoNum.this, "手机号码或验证码不能为空", Toast.LENGTH_SHORT).show();
                    }else if (msgnumpho.getText().toString().length()!=11){
                        Toast.makeText(ChangePhoNum.this, "请输入正常的手机号码", Toast.LENGTH_SHORT).show();
                    }else {
                        dialog=new LoadingAlertDialog(ChangePhoNum.this);
                        dialog.show("正在提交信息......");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The submit path uses the JSON-based request, and its outcome
                                // reaches the screen only through posts to handler.
                                getChangPhoInfo_new();
                            }
                        }).start();
                    }
                }
            }
        });


    }
    /**
     * Worker-thread request to UpdateMobileNumber. All inputs are packed into one JSON string sent
     * as the single SOAP parameter "str", and the reply is itself JSON text whose status chooses a
     * toast. It reads the EditText fields from the background thread and touches the UI only
     * through handler.
     */
    public void getChangPhoInfo_new(){
        String nameSpace ="http://tempuri.org/";
        String methodName = "UpdateMobileNumber";
        String uri = IPAddress.getIpaddress();
        // SOAPAction header value; it has to name the same operation as methodName.
        String soapAction="http://tempuri.org/"+IPAddress.soapAddress+"/UpdateMobileNumber";

        SoapObject rpc = new SoapObject(nameSpace, methodName);
        Singleton dd=Singleton.getInstance();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId",dd.getUserID());
        map.put("SID",dd.getSID());
        // Proof value: MD5 of stringSplit.getStrSpl applied to UserID followed by SID, with the
        // fixed suffix appended; the other entries come through getters, while this one reads the
        // public fields.
        map.put("encryptKey",md5.getMD5Str(stringSplit.getStrSpl(dd.UserID+dd.SID)+"wcbkj"));
        map.put("appType",1);
        map.put("deviceType",1);
        map.put("mobile",msgnumpho.getText().toString());
        map.put("verifyCode",msgnum.getText().toString());
        Gson gson = new Gson();
        // Gson turns the map into one JSON object; because a HashMap is the source, the key order
        // in the string is not fixed.
        String jsonStr = gson.toJson(map);
        SoapPrimitive response;
        rpc.addProperty("str", jsonStr);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        // Tells ksoap2 the service is .NET, which changes how the body elements are namespaced.
        envelope.dotNet = true;
        MarshalBase64 mb64=new MarshalBase64();
        // Registers Base64 marshalling for byte arrays on this envelope.
        mb64.register(envelope);
        envelope.setOutputSoapObject(rpc);

        HttpTransportSE ht = new HttpTransportSE(uri);
        // Keeps the request and response dumps on the transport object.
        ht.debug = true;
        try {
            ht.call(soapAction, envelope);
            // Dismissal is posted as soon as the call returns, before the reply is inspected, so
            // it happens even when the response is null and no toast follows.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            if (envelope.getResponse()!=null){

                // A reply that is not a SoapPrimitive, or not valid JSON, throws here and ends in
                // the catch block.
                response = (SoapPrimitive) envelope.getResponse();
                final Ksoap.json.defaultjson json=gson.fromJson(response.toString(),Ksoap.json.defaultjson.class);
                // Toast 只能在主线程显示
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Status "0" means success, "1" a wrong or expired code, "2" a number
                        // already registered, and "3" too many code requests for this number; any
                        // other status shows the server's message text.
                        if (json.getStatus().equals("0")){
                            // The session copy of the phone number changes only on status "0", and
                            // it takes the field text as it stands when this post runs.
                            Singleton.getInstance().MobilePhone = msgnumpho.getText().toString();
                            Toast.makeText(ChangePhoNum.this,"更改手机号成功",Toast.LENGTH_SHORT).show();
                        }else if(json.getStatus().equals("1")){
                            Toast.makeText(ChangePhoNum.this, "验证码错误或过期", Toast.LENGTH_SHORT).show();
                        }else if (json.getStatus().equals("2")){
                            Toast.makeText(ChangePhoNum.this,"手机号已被注册",Toast.LENGTH_SHORT).show();
                        }else if (json.getStatus().equals("3")){
                            Toast.makeText(ChangePhoNum.this, "该手机号码获取验证码次数超限", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(ChangePhoNum.this, json.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        } catch (Exception e) {
            // Network, cast and parse failures dismiss the dialog and show a failure message.
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(ChangePhoNum.this, "更改手机号失败", Toast.LENGTH_SHORT).show();
                }
            });
        }


    }
    /**
     * Alternative request to UpdateMobilePhone. It passes credentials as a typed AppUserKey object
     * and sends number and code as separate SOAP properties, expecting a bare status string back;
     * failures here only dismiss the dialog and show no toast.
     */
    public void getChangPhoInfo(){
        String nameSpace ="http://tempuri.org/";
        String methodName = "UpdateMobilePhone";
        String uri = IPAddress.getIpaddress();
        String soapAction="http://tempuri.org/"+IPAddress.soapAddress+"/UpdateMobilePhone";

        SoapObject rpc = new SoapObject(nameSpace, methodName);
        Singleton dd=Singleton.getInstance();
        AppUserKey appUserKey=new AppUserKey();
        appUserKey.setSID(dd.SID);
        appUserKey.setUserID(dd.UserID);
        appUserKey.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID+dd.SID)+"wcbkj"));
        // A PropertyInfo with an explicit type lets ksoap2 serialize AppUserKey as a complex
        // element named AppUser.
        PropertyInfo appUserProperty = new PropertyInfo();
        appUserProperty.setName("AppUser");
        appUserProperty.setValue(appUserKey);
        appUserProperty.setType(appUserKey.getClass());
        rpc.addProperty(appUserProperty);

        rpc.addProperty("MobilePhone",msgnumpho.getText().toString());
        rpc.addProperty("VerificationCode",msgnum.getText().toString());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        //设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        MarshalBase64 mb64=new MarshalBase64();
        mb64.register(envelope);
        envelope.setOutputSoapObject(rpc);
        // Maps AppUserKey to its element name in AppUserKey.nameSpace so the envelope can write
        // the object.
        envelope.addMapping(AppUserKey.nameSpace,"AppUserKey",appUserKey.getClass());

        HttpTransportSE ht = new HttpTransportSE(uri);
        ht.debug = true;
        try {
            ht.call(soapAction, envelope);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            if (envelope.getResponse()!=null){

                final SoapPrimitive changePhoNumResult=(SoapPrimitive) envelope.getResponse();
                Log.i("更换手机号>>>",changePhoNumResult.toString());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the same status codes as the JSON request but reads them straight
                        // from the primitive; unknown values show a generic failure toast, and
                        // every toast here is centred.
                        if (changePhoNumResult.toString().equals("0")){
                            Toast toast=Toast.makeText(ChangePhoNum.this,"更改手机号成功",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }else if(changePhoNumResult.toString().equals("1")){
                            Toast toast=Toast.makeText(ChangePhoNum.this,"验证码错误或过期",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }else if (changePhoNumResult.toString().equals("2")){
                            Toast toast=Toast.makeText(ChangePhoNum.this,"手机号已被注册",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }else if (changePhoNumResult.toString().equals("3")){
                            Toast toast=Toast.makeText(ChangePhoNum.this, "该手机号码获取验证码次数超限", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }else {
                            Toast toast=Toast.makeText(ChangePhoNum.this,"更改失败",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity on key-down; the method returns false in every case,
        // so the event is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return false;
    }
}
