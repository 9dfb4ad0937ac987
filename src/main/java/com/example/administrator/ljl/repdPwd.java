/*
 * Runs the forgotten-password screen. The phone field is filled from the "phoNum" intent extra, a
 * verification code is requested through Ksoap.GetVerifyCode_v2, and the new password is submitted
 * as a SOAP ForgetPassword call. Both buttons pass interval_time.isFastClick() and
 * Isphone.checkPhoneAndPassword before any network work. repdPwdAsyncTask shows the shared dialog
 * on the main thread, getForgetPasswordInfo makes the call on a background thread, and UI updates
 * return through handler. A "true" reply closes the screen; "false" or an error only shows a
 * toast.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

//忘记密码界面
public class repdPwd extends BaseActivity {
    private ImageView repdpwdback;//返回
    private TextView repdpwdsavebut;//保存按钮
    private EditText mobpho;//手机号
    private EditText newpwd;//新密码
    private EditText msgcode;//验证码
    private Button gainmsgcode;//获取验证码
    //进度框
    LoadingAlertDialog dialog;
    //handler
    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repdpwd);
        //返回上一页面
        repdpwdback = (ImageView) findViewById(R.id.title2L);
        repdpwdback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repdPwd.this.finish();
            }
        });
        //保存按钮
        repdpwdsavebut = (TextView) findViewById(R.id.title2R);
        //接收传递来的数据
        Intent intent = getIntent();
        //找到手机号码
        mobpho = (EditText) findViewById(R.id.mobPho);
        // The phone is filled in only when the starting intent carries a "phoNum" string extra.
        mobpho.setText(intent.getStringExtra("phoNum"));
        //找到新密码
        newpwd = (EditText) findViewById(R.id.newPwd);
        //找到验证码
        msgcode = (EditText) findViewById(R.id.msgCode);
        //获取验证码
        gainmsgcode = (Button) findViewById(R.id.gainmsgCode);
        //点击获取验证码事件
        gainmsgcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interval_time.isFastClick()) {
                    //验证成功提交服务端
                    Isphone isphone = new Isphone();
                    // The new-password field is checked together with the phone, so a code can be
                    // requested only after the password also passes checkPhoneAndPassword.
                    if (isphone.checkPhoneAndPassword(repdPwd.this, mobpho.getText().toString(), newpwd.getText().toString())) {

                    // This dialog goes into the same dialog field that repdPwdAsyncTask later
                    // reassigns, so the field always holds the dialog created last.
                    dialog = new LoadingAlertDialog(repdPwd.this);
                    dialog.show("正在获取验证码......");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs off the main thread because it is network I/O. The first
                                // argument here is 3, where the sign-up screen passes 1. The phone
                                // is trimmed here, while the submit path sends it untrimmed.
                                Ksoap.GetVerifyCode_v2(3, mobpho.getText().toString().trim(), repdPwd.this, handler, gainmsgcode, dialog);
                            }
                        }).start();


                    }
                }

            }
        });
        //保存按钮事件
        repdpwdsavebut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interval_time.isFastClick()) {
                    Isphone isphone = new Isphone();
                    // Empty fields are rejected first, with a centred toast and an early return,
                    // so checkPhoneAndPassword only sees filled fields. Unlike sign-up, there is
                    // no repeated-password field.
                    if (mobpho.getText().toString().equals("") || newpwd.getText().toString().equals("") ||
                            msgcode.getText().toString().equals("")) {
                        Toast toast = Toast.makeText(repdPwd.this, "手机号码、密码或验证码为空", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    // Submission starts only if the phone and password pass checkPhoneAndPassword
                    // again, since either may have changed after the code was requested.
                    if (isphone.checkPhoneAndPassword(repdPwd.this, mobpho.getText().toString(), newpwd.getText().toString())) {
                        //提交服务器进行检验
                        new repdPwdAsyncTask().execute();

                    }
                }

            }
        });
    }

    //异步任务
    class repdPwdAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread in onPreExecute and dismissed by runnables posted from
            // getForgetPasswordInfo. Those runnables read the dialog field when they run, not when
            // they are posted.
            dialog = new LoadingAlertDialog(repdPwd.this);
            dialog.show("信息提交中......");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // There is no onPostExecute; results reach the screen only through handler posts.
            getForgetPasswordInfo();
            return null;
        }
    }

    //get提交信息,修改密码
    public void getForgetPasswordInfo() {
        //命名空间
        String NAMESPACE = "http://tempuri.org/";
        //调用方法名称
        String SoapAction = "ForgetPassword";
        // The request mirrors the sign-up call: phone, new password, code, and an EncryptionKey.
        // The key is md5.getMD5Str over the stringSplit.getStrSpl form of phone plus new password,
        // with a fixed suffix appended.
        String URL = IPAddress.getIpaddress();
        String soapActionUrl = NAMESPACE + IPAddress.soapAddress + "/" + SoapAction;

        //创建SoapObject对象
        SoapObject rpc = new SoapObject(NAMESPACE, SoapAction);
        //设置手机号
        rpc.addProperty("MobilePhone", mobpho.getText().toString());
        //设置密码
        rpc.addProperty("PassWord", newpwd.getText().toString());
        //设置验证码
        rpc.addProperty("VerificationCode", msgcode.getText().toString());
        //加密串
        rpc.addProperty("EncryptionKey", md5.getMD5Str(stringSplit.getStrSpl(mobpho.getText().toString() + newpwd.getText().toString()) + "YOUR_SALT"));
        //实例化SoapSerializationEnvelope，传入WebService的SOAP协议的版本号
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // bodyOut and setOutputSoapObject set the same rpc. MarshalBase64 adds base64 handling of
        // byte arrays, and dotNet selects the .NET parameter form.
        envelope.bodyOut = rpc;
        //设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        new MarshalBase64().register(envelope); //序列化
        envelope.setOutputSoapObject(rpc);
        HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
        httpTransportSE.debug = true;

        // Network errors, SOAP faults and a reply that is not a SoapPrimitive all end in the
        // catch, which dismisses the dialog and shows the failure toast.
        try {
            //调用WebService
            httpTransportSE.call(soapActionUrl, envelope);
            // The dismissal is posted before the reply is inspected, so a null reply closes the
            // dialog and shows nothing else.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });

            // 获取返回的数据
            if (envelope.getResponse() != null) {
                // The reply is compared as text. Exactly "true" shows a centred success toast and
                // finishes the screen, exactly "false" shows a centred failure toast, and anything
                // else, e.g. "True", shows nothing.
                final SoapPrimitive forgetPasswordResult = (SoapPrimitive) envelope.getResponse();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //主线程
                        if (forgetPasswordResult.toString().equals("false")) {
                            Toast toast = Toast.makeText(repdPwd.this, "修改失败", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else if (forgetPasswordResult.toString().equals("true")) {
                            Toast toast = Toast.makeText(repdPwd.this, "修改成功", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            //关闭改页面
                            repdPwd.this.finish();
                        }
                    }
                });
            }

        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //主线程
                    dialog.dismiss();
                    Toast.makeText(repdPwd.this, "修改失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
            Log.e("getForgetPasswordInfo()>>>", e.toString());

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen only on ACTION_DOWN. false is returned for every key, so no key
        // event is reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                repdPwd.this.finish();
            }
        }
        return false;
    }
}
