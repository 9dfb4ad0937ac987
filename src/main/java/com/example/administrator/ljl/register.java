/*
 * Runs the sign-up screen. It reads the phone, verification code, password and repeated password,
 * and requests a code through Ksoap.GetVerifyCode_v2 on a worker thread. It then submits the
 * registration as a SOAP Register call. Each click passes through interval_time.isFastClick() and
 * local field checks before any network work starts. registerAsyncTask shows regdialog on the main
 * thread, getRegisterInfo then runs on a background thread, and every UI change goes back through
 * handler. The integer reply decides which toast appears, and only a 0 reply closes the screen.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class register extends BaseActivity {
    private ImageView regback;//注册返回
    private TextView regover;//注册完成
    private EditText pho;//手机号
    private EditText yanzhen;//验证码输入
    private Button gainyanzhen;//获取验证码
    private EditText regpwd;//密码
    private EditText rpdpwd;//重复密码
    private CheckBox regagree;//同意协议
    private TextView peoptl;//用户协议

    //进度框
    LoadingAlertDialog regdialog;

    //handler
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg);
        //找到返回按钮
        regback = (ImageView) findViewById(R.id.regBack);
        //找到完成按钮
        regover = (TextView) findViewById(R.id.rigOver);
        //找到输入的手机号
        pho = (EditText) findViewById(R.id.pho);
        //找到验证码
        yanzhen = (EditText) findViewById(R.id.yanZhen);
        gainyanzhen = (Button) findViewById(R.id.gainYanzhen);
        //找到输入的密码
        regpwd = (EditText) findViewById(R.id.regPwd);
        //找到输入的重复密码
        rpdpwd = (EditText) findViewById(R.id.rpdPwd);
        //找到用户协议是否同意
        regagree = (CheckBox) findViewById(R.id.regAgree);
        //找到用户协议
        peoptl = (TextView) findViewById(R.id.peoPtl);

        //返回按钮事件
        regback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register.this.finish();
            }
        });
        //获取验证码按钮事件
        gainyanzhen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole click body runs only when interval_time.isFastClick() returns true;
                // otherwise the click is silently ignored.
                if (interval_time.isFastClick()) {
                    // Only the trimmed length is checked, so any 11 characters pass; e.g. "
                    // 12345678901 " trims to 11 characters and is accepted.
                    if (pho.getText().toString().trim().length() != 11) {
                        Toast.makeText(register.this, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
                    } else {
                        final LoadingAlertDialog dialog = new LoadingAlertDialog(register.this);
                        dialog.show("正在获取验证码...");
                        // Requesting the code is network I/O, which Android does not allow on the
                        // main thread, so it runs on a plain thread. The handler, the button and
                        // the dialog are passed along with the first argument 1; the
                        // password-reset screen passes 3 instead.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Ksoap.GetVerifyCode_v2(1, pho.getText().toString().trim(),register.this, handler, gainyanzhen, dialog);
                            }
                        }).start();
                    }
                }

            }
        });
        //完成按钮事件
        regover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interval_time.isFastClick()) {
                    // Checks run in a fixed order: agreement box, empty fields, password length,
                    // then equality. The first failure shows its toast and nothing is submitted.
                    if (!regagree.isChecked()) {
                        //如果用户协议没有同意
                        Toast.makeText(register.this, "你首先需要确定“同意并阅读用户协议”", Toast.LENGTH_SHORT).show();
                    } else {
                        //信息全部填满
                        if (!pho.getText().toString().equals("") && !yanzhen.getText().toString().equals("") &&
                                !regpwd.getText().toString().equals("") && !rpdpwd.getText().toString().equals("")) {
                            // Both fields must be 8 to 15 characters inclusive; e.g. 7 or 16
                            // characters in either field fails, and both fields are cleared.
                            if (regpwd.getText().toString().length() >= 8 && regpwd.getText().toString().length() <= 15 &&
                                    rpdpwd.getText().toString().length() >= 8 && rpdpwd.getText().toString().length() <= 15) {
                                // Reached only when both passwords are non-empty and in range. On
                                // a mismatch both are cleared so the user retypes them together.
                                if (regpwd.getText().toString().equals(rpdpwd.getText().toString())) {
                                    //提交信息
                                    new registerAsyncTask().execute();
                                } else {
                                    //重复输入的密码和密码不一致
                                    Toast.makeText(register.this, "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                                    regpwd.setText("");
                                    rpdpwd.setText("");
                                }
                            } else {
                                //输入的密码不符合要求
                                Toast.makeText(register.this, "请输入8-15的密码", Toast.LENGTH_SHORT).show();
                                regpwd.setText("");
                                rpdpwd.setText("");
                            }
                        } else {
                            Toast.makeText(register.this, "输入的信息不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        //用户协议
        peoptl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(register.this, protocol.class);
                startActivity(intent);
            }
        });
    }

    //异步任务
    class registerAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the dialog is shown before doInBackground
            // starts. It is kept in regdialog so that getRegisterInfo can dismiss it later.
            regdialog = new LoadingAlertDialog(register.this);
            regdialog.show("注册信息提交中......");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The task has no onPostExecute; all results reach the screen through handler posts
            // inside getRegisterInfo, which reads the EditText values from this background thread.
            getRegisterInfo();
            return null;
        }
    }

    //get提交注册报文
    public void getRegisterInfo() {
        //命名空间
        String NAMESPACE = "http://tempuri.org/";
        //调用方法名称
        String SoapAction = "Register";

        // The endpoint comes from IPAddress, and the SOAPAction is the namespace, soapAddress, a
        // slash and the method name. The request carries the phone, password and code, plus an
        // EncryptionKey: md5.getMD5Str over the stringSplit.getStrSpl form of phone plus password,
        // with a fixed suffix appended.
        String URL = IPAddress.getIpaddress();
        String soapActionUrl = NAMESPACE + IPAddress.soapAddress + "/" + SoapAction;

        //创建SoapObject对象
        SoapObject rpc = new SoapObject(NAMESPACE, SoapAction);
        //设置手机号
        rpc.addProperty("MobilePhone", pho.getText().toString());
        //设置密码
        rpc.addProperty("PassWord", regpwd.getText().toString());
        //设置验证码
        rpc.addProperty("VerificationCode", yanzhen.getText().toString());
        //加密串
        rpc.addProperty("EncryptionKey", md5.getMD5Str(stringSplit.getStrSpl(pho.getText().toString() + regpwd.getText().toString()) + "YOUR_SALT"));
        //实例化SoapSerializationEnvelope，传入WebService的SOAP协议的版本号
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // bodyOut and setOutputSoapObject both set the same rpc object as the body.
        envelope.bodyOut = rpc;
        //设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        // Registering MarshalBase64 lets the envelope write byte arrays as base64. The dotNet flag
        // above makes ksoap2 write parameters in the form .NET services expect.
        new MarshalBase64().register(envelope); //序列化
        envelope.setOutputSoapObject(rpc);
        HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
        // debug keeps the raw request and response text on the transport; it does not change what
        // is sent.
        httpTransportSE.debug = true;

        // Any failure from here goes to the catch, which dismisses the dialog and shows the
        // failure toast. That covers network errors, SOAP faults and an unparsable reply.
        try {
            //调用WebService
            httpTransportSE.call(soapActionUrl, envelope);
            // The dismissal is posted as soon as the call returns, before the reply is read. A
            // null reply therefore leaves the screen open with no message.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    regdialog.dismiss();
                }
            });
            // 获取返回的数据
            if (envelope.getResponse() != null) {
                // The reply text must parse as an integer; e.g. "abc" throws
                // NumberFormatException, which the catch below turns into the failure toast.
                final Integer registerResult = Integer.valueOf(envelope.getResponse().toString());
                // These branches run on the main thread. A 0 shows a centred success toast and
                // finishes the screen, 1 and 2 show centred error toasts and keep it open, and any
                // other number shows nothing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //主线程
                        if (registerResult == 0) {
                            Toast toast = Toast.makeText(register.this, "注册成功", Toast.LENGTH_SHORT);
                            //弹出成功界面
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            //关闭当前界面
                            register.this.finish();

                        } else if (registerResult == 1) {
                            Toast toast = Toast.makeText(register.this, "验证码错误或过期", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                        } else if (registerResult == 2) {
                            Toast toast = Toast.makeText(register.this, "手机号码已经注册", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                        }
                    }
                });
            }
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //主线程
                    regdialog.dismiss();
                    Toast.makeText(register.this, "注册失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
            Log.e("getRegisterInfo()>>>", e.toString());

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen only on ACTION_DOWN. false is returned for every key, back
        // included, so no key event is reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                register.this.finish();
            }
        }
        return false;
    }
}
