/*
 * Lets the user change a numeric password: the activity reads the old and new codes, checks that
 * neither is empty, then sends both to a SOAP service on a background thread. The request is a
 * single JSON string that carries the user id, SID, both codes and a digest key. Results come back
 * to the main thread through the shared Handler, which closes the loading dialog and shows either
 * a success toast or the outcome chosen by Returnflag for the returned error code.
 */
package com.example.administrator.ljl;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ChangeNumCode extends BaseActivity {
    private EditText oldnumcode;
    private EditText newnumcode;
    private TextView changecodesubmit;
    private ImageView changenumback;
    /**
     * Shared singleton; only its user id and SID are used, both in the request map and in the
     * digest input.
     */
    Singleton dd = Singleton.getInstance();
    LoadingAlertDialog changedialog;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted from the
     * worker thread run on the UI thread, where toasts and dialog calls belong.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changenumcode);
        changenumback = (ImageView) findViewById(R.id.title2L);
        newnumcode = (EditText) findViewById(R.id.newNumCode);
        oldnumcode = (EditText) findViewById(R.id.oldNumCode);
        changecodesubmit = (TextView) findViewById(R.id.changeCodeSubmit);
        changedialog = new LoadingAlertDialog(this);
        changenumback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        changecodesubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; whitespace-only input passes this check, and no
                // length or format rule is applied here.
                if (newnumcode.getText().toString().equals("") || oldnumcode.getText().toString().equals("")) {
                    Toast.makeText(ChangeNumCode.this, "新密码或旧密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    changedialog.show("数字密码保存中...");
                    // The SOAP call blocks, so it runs on a new plain thread; the dialog shown
                    // just above stays up until changeNumCodeInfo posts a dismiss.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            changeNumCodeInfo();
                        }
                    }).start();
                }
            }
        });

    }

    //更换数字密码
    public void changeNumCodeInfo() {
        final String nameSpace = "http://tempuri.org/";
        final String methodName = "ChangeLevel2BasicPwd";
        String endPoint = IPAddress.getIpaddress();
        final String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/ChangeLevel2BasicPwd";
        SoapObject rpc = new SoapObject(nameSpace, methodName);
        Map<String, Object> map = new HashMap<>();
        map.put("userId", dd.getUserID());
        map.put("SID", dd.getSID());
        map.put("password", newnumcode.getText().toString());
        map.put("oldPassword", oldnumcode.getText().toString());
        // The digest input joins user id, SID, new code and old code in that order, passes the
        // result through stringSplit, appends a fixed suffix and then hashes it with md5; changing
        // the order or any part changes the key.
        map.put("encryptKey", md5.getMD5Str(stringSplit.getStrSpl(dd.getUserID() + dd.getSID() + newnumcode.getText().toString() + oldnumcode.getText().toString()) + "wcbkj"));

        //实例化Gson对象
        Gson gson = new Gson();
        //将键值对转换为json
        String jsonMap = gson.toJson(map);
        // The whole map goes as one string parameter named "str" rather than as separate SOAP
        // fields, so the service receives JSON text.
        rpc.addProperty("str", jsonMap);
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.bodyOut = rpc;
        envelope.dotNet = true;
        (new MarshalBase64()).register(envelope);
        //绑定请求对象
        envelope.setOutputSoapObject(rpc);
        HttpTransportSE transport = new HttpTransportSE(endPoint);
        transport.debug = true;
        try {
            transport.call(soapAction, envelope);
            // The dismiss is posted as soon as the call returns, before the response is examined,
            // so when getResponse is null the dialog closes and no toast appears.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    changedialog.dismiss();
                }
            });
            if (envelope.getResponse() != null) {
                // If the response is not a SoapObject, the cast throws and control reaches the
                // catch block, which shows the failure toast.
                SoapObject result = (SoapObject) envelope.getResponse();
                Log.e("setNumCode>>>", result.toString());
                final SoapPrimitive changeNumError = (SoapPrimitive) result.getProperty("Error");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The code "0" means success; any other value, for example "3", is passed
                        // as text to Returnflag.flag to decide what the user sees.
                        if (changeNumError.toString().equals("0")) {
                            Toast.makeText(ChangeNumCode.this, "数字密码修改成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Returnflag.flag(ChangeNumCode.this, changeNumError.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Covers transport, parsing and cast failures alike: the dialog is closed and a
            // generic failure toast is shown.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    changedialog.dismiss();
                    Toast.makeText(ChangeNumCode.this, "数字密码修改失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
            Log.e("changeNumCodeInfo()>>>", e.toString());
        }
    }
}
