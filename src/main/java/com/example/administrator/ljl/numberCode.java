/*
 * Lets the user set a six-digit second-level password, confirmed by an SMS code sent to the
 * account's phone. onCreate fills in the phone from the Singleton session and shows the change and
 * forget buttons only when Is2Pwd is "1". Requesting a code goes through Ksoap.GetVerifyCode_v2 on
 * a worker thread, and saving runs setNumCodeInfo on another. setNumCodeInfo sends the
 * credentials, password, key, phone and code as one JSON string over SOAP. It then posts the
 * outcome to the main-thread handler, which closes the loading dialog and either records Is2Pwd
 * "1" and finishes or hands the error code to Returnflag.
 */
package com.example.administrator.ljl;

import android.content.Intent;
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

public class numberCode extends BaseActivity {
    private ImageView numback;
    private Button gainmsg, changenc, forgetnc;
    private EditText numpassword, numpho, msgcode;
    private TextView numcodesave;
    /**
     * Shared loading dialog, shown before each worker starts and dismissed by posted callbacks; it
     * is also handed to Ksoap for the code request.
     */
    LoadingAlertDialog setdialog;
    Singleton dd = Singleton.getInstance();
    /**
     * Bound to the main looper; all UI work from the worker threads goes through it.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.numbercode);

        numback = (ImageView) findViewById(R.id.title2L);
        numpassword = (EditText) findViewById(R.id.numPassWord);
        numpho = (EditText) findViewById(R.id.numPho);
        msgcode = (EditText) findViewById(R.id.msgCode);
        gainmsg = (Button) findViewById(R.id.gainMsg);
        changenc = (Button) findViewById(R.id.changeNumCode);
        forgetnc = (Button) findViewById(R.id.forgetNumCode);
        numcodesave = (TextView) findViewById(R.id.numCodeSave);
        setdialog = new LoadingAlertDialog(this);

        // The phone comes from the session and cannot be edited by touch, so the code request and
        // the save use the account's number.
        numpho.setText(dd.getMobilePhone());
        numpho.setFocusableInTouchMode(false);
        // Is2Pwd becomes "1" after a successful save below; otherwise the two buttons keep their
        // layout default.
        if (dd.getIs2Pwd().equals("1")) {
            changenc.setVisibility(View.VISIBLE);
            forgetnc.setVisibility(View.VISIBLE);
        }

        numback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberCode.this.finish();
            }
        });

        gainmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked. For example, "12345" is rejected with a toast before
                // any request is made.
                if (numpassword.length() == 6) {
                    setdialog.show("正在获取验证码......");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The argument 8 and the button, handler and dialog are passed through
                            // to Ksoap, which handles the response.
                            Ksoap.GetVerifyCode_v2(8, numpho.getText().toString().trim(), numberCode.this,
                                    handler, gainmsg, setdialog);
                        }
                    }).start();
                } else {
                    Toast.makeText(numberCode.this, "您输入的六位数字密码无效", Toast.LENGTH_SHORT).show();
                }
            }
        });

        changenc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(numberCode.this, ChangeNumCode.class));
            }
        });

        forgetnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(numberCode.this, ForgetNumCode.class));
            }
        });

        numcodesave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks must pass before the dialog shows; the else branches report the
                // first one that fails, password length first.
                if (numpassword.length() == 6 && !msgcode.getText().toString().equals("")) {
                    setdialog.show("数字密码保存中...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            setNumCodeInfo();
                        }
                    }).start();

                } else if (numpassword.length() != 6) {
                    Toast.makeText(numberCode.this, "请输入六位数字密码", Toast.LENGTH_SHORT).show();
                } else if (msgcode.getText().toString().equals("")) {
                    Toast.makeText(numberCode.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public void setNumCodeInfo() {
        String nameSpace = "http://tempuri.org/";
        String methodName = "SetLevel2BasicPwd";
        String endPoint = IPAddress.getIpaddress();
        String soapAction = nameSpace + IPAddress.soapAddress + "/SetLevel2BasicPwd";

        SoapObject soapObject = new SoapObject(nameSpace, methodName);
        // Parameters travel as one JSON object under the SOAP argument str rather than as separate
        // SOAP properties.
        Map<String, Object> user = new HashMap<>();
        user.put("userId", dd.getUserID());
        user.put("SID", dd.getSID());
        user.put("password", numpassword.getText().toString());
        // The key covers UserID, SID and the entered password run through stringSplit.getStrSpl,
        // with a fixed suffix appended before MD5.
        user.put("encryptKey",
                md5.getMD5Str(stringSplit.getStrSpl(dd.getUserID() + dd.getSID() + numpassword.getText().toString()) + "wcbkj"));

        user.put("verifyNumber", numpho.getText().toString());
        user.put("verifyCode", msgcode.getText().toString());

        Gson gson = new Gson();
        String json = gson.toJson(user);
        soapObject.addProperty("str", json);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = soapObject;
        envelope.dotNet = true;

        MarshalBase64 base64 = new MarshalBase64();
        base64.register(envelope);
        envelope.setOutputSoapObject(soapObject);
        HttpTransportSE transport = new HttpTransportSE(endPoint);
        transport.debug = true;

        try {
            transport.call(soapAction, envelope);
            // The dialog closes as soon as the call returns, whatever the response holds.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setdialog.dismiss();
                }
            });

            if (envelope.getResponse() != null) {
                final SoapObject setNumCode = (SoapObject) envelope.getResponse();
                Log.e("setNumCode>>>", setNumCode.toString());
                // Error "0" is the success code; any other value is passed to Returnflag.flag.
                final SoapPrimitive setNumError = (SoapPrimitive) setNumCode.getProperty("Error");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (setNumError.toString().equals("0")) {
                            // Updates the session, so the change and forget buttons show the next
                            // time this screen opens.
                            dd.setIs2Pwd("1");
                            Toast.makeText(numberCode.this, "数字密码设置成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Returnflag.flag(numberCode.this, setNumError.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {

            // Network or cast failures close the dialog and show a generic failure toast.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setdialog.dismiss();
                    Toast.makeText(numberCode.this, "数字密码设置失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
            Log.e("setNumCodeInfo()>>>", e.toString());

        }
    }


}
