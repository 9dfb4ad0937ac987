/*
 * Lets a logged-in user reset their six-digit numeric password using an SMS code sent to the phone
 * number stored in the Singleton. The phone field is pre-filled and locked. The get-code button
 * asks Ksoap.GetVerifyCode_v2 for a code only once six digits are entered, and submit runs
 * forgetNumCodeInfo on a worker thread. That method sends the request as a JSON string to the
 * ForgetLevel2BasicPwd SOAP operation, then posts the dialog dismissal and the outcome back to the
 * main thread through handler.
 */
package com.example.administrator.ljl;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ForgetNumCode extends BaseActivity {
    private ImageView forgetnumback;
    private EditText fnumcode,fnumpho,fmsgcode;
    private Button fgainmsg;
    private TextView forgetnumsubmit;
    /**
     * One dialog shared by submit and forgetNumCodeInfo, so the worker thread can dismiss the same
     * instance the click showed.
     */
    LoadingAlertDialog forgetdialog;
    Singleton dd = Singleton.getInstance();
    /**
     * Created on the main thread during construction; worker threads post through it to reach the
     * UI.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetnumcode);
        forgetnumback = (ImageView) findViewById(R.id.title2L);
        fnumcode = (EditText) findViewById(R.id.fNumCode);
        fnumpho = (EditText) findViewById(R.id.fNumPho);
        fmsgcode = (EditText)findViewById(R.id.fMsgCode);
        fgainmsg = (Button) findViewById(R.id.fGainMsg);
        forgetnumsubmit = (TextView) findViewById(R.id.forgetNumSubmit);
        forgetdialog = new LoadingAlertDialog(this);

        forgetnumback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

//        绑定当前手机号
        fnumpho.setText(Singleton.getInstance().getMobilePhone());
        // The phone number comes from the singleton and cannot be edited by touch, so the code is
        // always sent to the account's own number.
        fnumpho.setFocusableInTouchMode(false);

        fgainmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A code is requested only after the new password has exactly six characters, so
                // the user settles the password before the SMS is sent.
                if (fnumcode.length() ==6) {
                    final LoadingAlertDialog dialog = new LoadingAlertDialog(ForgetNumCode.this);
                    dialog.show("正在获取验证码......");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on a new thread; the handler, button and dialog are passed in
                            // so the call can update the UI and close the dialog from there.
                            Ksoap.GetVerifyCode_v2(9, fnumpho.getText().toString().trim(), ForgetNumCode.this, handler, fgainmsg, dialog);
                        }
                    }).start();
                } else if(fnumcode.length() != 6) {
                    Toast.makeText(ForgetNumCode.this, "您输入的六位数字密码", Toast.LENGTH_SHORT).show();
                }
            }
        });

        forgetnumsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both a six-character password and a non-empty SMS code are required; otherwise
                // the length check wins, so only one toast is shown even when both are wrong.
                if (fnumcode.length() == 6 && !fmsgcode.getText().toString().equals("")) {
                    forgetdialog.show("数字密码保存中...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            forgetNumCodeInfo();
                        }
                    }).start();
                } else if (fnumcode.length() != 6){
                    Toast.makeText(ForgetNumCode.this, "请输入六位数字密码", Toast.LENGTH_SHORT).show();
                }else if(fmsgcode.getText().toString().equals("")){
                    Toast.makeText(ForgetNumCode.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Blocking network call, run only from the submit thread. The password and code are read
     * straight from the EditTexts on that thread.
     */
    public void forgetNumCodeInfo() {
        final String nameSpace = "http://tempuri.org/";
        String methodName = "ForgetLevel2BasicPwd";
        String endPoint = IPAddress.getIpaddress();
        //SoapAction地址
        String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/" + methodName;
        SoapObject rpc = new SoapObject(nameSpace, methodName);

        Map<String, Object> map = new HashMap<>();

        map.put("userId",dd.getUserID());
        map.put("SID",dd.getSID());
        map.put("password",fnumcode.getText().toString());
        // Hash of stringSplit's output for user ID, SID and new password concatenated, with a
        // fixed suffix appended before MD5.
        map.put("encryptKey", md5.getMD5Str(stringSplit.getStrSpl(dd.getUserID() + dd.getSID() + fnumcode.getText().toString())+"wcbkj"));
        map.put("verifyNumber", fnumpho.getText().toString());
        map.put("verifyCode", fmsgcode.getText().toString());
        Gson gson = new Gson();
        String json = gson.toJson(map);
        // The whole request travels as a single string parameter named "str" holding the Gson JSON
        // of the map.
        rpc.addProperty("str", json);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        // 设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        new MarshalBase64().register(envelope); //序列化

        // 等价于envelope.bodyOut = rpc;
        envelope.setOutputSoapObject(rpc);
        //通过WebService的链接地址创建一个HttpTransportSE对象
        HttpTransportSE transport = new HttpTransportSE(endPoint);
        transport.debug=true;

        try {
            transport.call(soapAction, envelope);
            // Posted as soon as the call returns, so the dialog closes whether or not a response
            // body comes back.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    forgetdialog.dismiss();
                }
            });

            // A null response leaves the screen open with no message, because the dialog has
            // already been dismissed.
            if (envelope.getResponse() != null) {
                final SoapObject forgetNumCode = (SoapObject) envelope
                        .getResponse();
                Log.e("forgetNumCode>>>",forgetNumCode.toString() );
                final SoapPrimitive forgetNumError = (SoapPrimitive) forgetNumCode
                        .getProperty("Error");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Error "0" means success: confirm and close the screen; any other code is
                        // passed to Returnflag.flag.
                        if (forgetNumError.toString().equals("0")) {
                            Toast.makeText(ForgetNumCode.this, "数字密码设置成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Returnflag.flag(ForgetNumCode.this, forgetNumError.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Network or parsing failures also close the dialog, so the user is not stuck behind
            // it, and show a generic failure toast.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    forgetdialog.dismiss();
                    Toast.makeText(ForgetNumCode.this, "数字密码设置失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
            Log.e("forgetNumCodeInfo()>>>", e.toString());
        }
    }



}
