/*
 * Runs the login screen. The button checks the phone and password, shows a loading dialog and
 * sends a SOAP request on a new thread. On success the worker stores the returned user fields in
 * the Singleton, then posts back to the main thread, where showResult turns the result code into a
 * message or closes the screen. The worker and the UI share the logindialog field and the handler.
 * Opened with the extra "dialog" set to "show", the screen first shows a notice that cannot be
 * cancelled.
 */
package com.example.administrator.ljl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Login screen: phone and password go to UserLogin_v2; on success the user is kept in Singleton
 * and MainActivity and CarFragment start their logged-in work. Back leaves the app not logged in.
 */
public class Login extends BaseActivity {
    private EditText loginpho;//手机号
    private EditText loginpwd;//密码
    LoadingAlertDialog logindialog;
    /**
     * Activities are created on the main thread, so this handler binds to the main looper and the
     * worker's posts run on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        loginpho = (EditText) findViewById(R.id.loginPho);
        loginpwd = (EditText) findViewById(R.id.loginPwd);
        Button loginbut = (Button) findViewById(R.id.loginBut);
        TextView loginreg = (TextView) findViewById(R.id.loginReg);
        TextView loginforget = (TextView) findViewById(R.id.loginForget);

        loginbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = loginpho.getText().toString().trim();
                // The phone is trimmed, but the password is used exactly as typed, so spaces in it
                // count.
                final String pwd = loginpwd.getText().toString();
                if (phone.equals("") || pwd.equals("")) {
                    Toast.makeText(Login.this, "手机号和密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (new Isphone().checkPhoneAndPassword(Login.this, phone, pwd)) {
                    // Each attempt creates a new dialog in the shared field. The worker dismisses
                    // whatever dialog the field holds when its posted runnable runs.
                    logindialog = new LoadingAlertDialog(Login.this);
                    logindialog.show("正在登录...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Android does not allow network calls on the main thread, so the
                            // request runs on its own thread.
                            getLoginInfo(phone, pwd);
                        }
                    }).start();
                }
            }
        });
        loginreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, register.class));
            }
        });
        loginforget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the phone as currently typed under "phoNum".
                startActivity(new Intent(Login.this, repdPwd.class)
                        .putExtra("phoNum", loginpho.getText().toString().trim()));
            }
        });

        // 长连接登录被拒（MainActivity.checkLogin）：MainActivity 已关闭，确认后重新进入首页
        if ("show".equals(getIntent().getStringExtra("dialog"))) {
            new AlertDialog.Builder(this)
                    .setTitle("提示信息")
                    .setMessage("您的账号已在其他设备登录，请重新登录")
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // With the notice not cancelable, this button is the only way to close
                            // it; it reopens MainActivity and closes this screen.
                            startActivity(new Intent(Login.this, MainActivity.class));
                            finish();
                        }
                    }).show();
        }
    }

    //登录报文（工作线程）
    public void getLoginInfo(String phone, String pwd) {
        String NAMESPACE = "http://tempuri.org/";
        String SoapAction = "UserLogin_v2";
        String URL = IPAddress.getIpaddress();
        // The SOAP action header joins the namespace, IPAddress.soapAddress and the method name.
        // The request itself goes to the URL from IPAddress.getIpaddress().
        String soapActionUrl = NAMESPACE + IPAddress.soapAddress + "/" + SoapAction;

        SoapObject rpc = new SoapObject(NAMESPACE, SoapAction);
        rpc.addProperty("MobilePhone", phone);
        rpc.addProperty("PassWord", pwd);
        // A third field is built from the phone and password joined together, passed through
        // stringSplit.getStrSpl, given a fixed string suffix and handed to md5.getMD5Str.
        rpc.addProperty("EncryptionKey", md5.getMD5Str(stringSplit.getStrSpl(phone + pwd) + "YOUR_SALT"));
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        // Switches ksoap2 to the encoding that .NET web services expect.
        envelope.dotNet = true;
        // Registers Base64 marshalling so that byte arrays can be serialized.
        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(rpc);
        HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
        httpTransportSE.debug = true;

        try {
            httpTransportSE.call(soapActionUrl, envelope);
            // A response that is not a SoapObject throws ClassCastException here, which the catch
            // below reports the same way as a network failure.
            final SoapObject result = (SoapObject) envelope.getResponse();
            // Only result code "0" stores anything. String.valueOf turns a null property value
            // into "null" instead of throwing.
            if (result != null && "0".equals(String.valueOf(result.getProperty("Result")))) {
                Singleton dd = Singleton.getInstance();
                dd.UserID = str(result, "UserID");
                dd.SID = str(result, "SID");
                dd.MobilePhone = str(result, "MobilePhone");
                dd.setIs2Pwd(str(result, "Is2Pwd"));
                // 长连接地址：MainActivity.denglu 绑定 MinaTimeClient 时读取
                Ksoap.GetTerminalWhereGpsServerAddr(this);
            }
            // Success and failure codes both reach showResult. A null response arrives as null
            // there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    logindialog.dismiss();
                    showResult(result);
                }
            });
        } catch (Exception e) {
            // Every exception, whether from the transport or from parsing, gets the same toast.
            // The dialog is dismissed on both paths.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    logindialog.dismiss();
                    Toast.makeText(Login.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
            Log.e("getLoginInfo()>>>", e.toString());
        }
    }

    //主线程
    private void showResult(SoapObject result) {
        // A null response becomes "-5". No case matches "-5", so it goes to Returnflag.flag like
        // any other unlisted code, such as "3".
        String flag = result == null ? "-5" : String.valueOf(result.getProperty("Result"));
        switch (flag) {
            case "0":
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                // Both static references are checked for null before use, and CarFragment is only
                // told when MainActivity is present. The denglu field is set before denglu() is
                // called.
                if (MainActivity.mainActivitythis != null) {
                    MainActivity.mainActivitythis.denglu = true;
                    MainActivity.mainActivitythis.denglu();
                    if (CarFragment.carfragmentthis != null) {
                        CarFragment.carfragmentthis.denglu();
                    }
                }
                // Only success closes this screen; other codes leave it open for another try.
                finish();
                break;
            case "1":
                Toast.makeText(this, "手机号或密码错误", Toast.LENGTH_SHORT).show();
                break;
            case "2":
                Toast.makeText(this, "该手机号未注册", Toast.LENGTH_SHORT).show();
                break;
            default:
                Returnflag.flag(this, flag);
                break;
        }
    }

    /**
     * Returns null for a null property value rather than the text "null" that String.valueOf would
     * give.
     */
    private static String str(SoapObject o, String name) {
        Object v = o.getProperty(name);
        return v == null ? null : v.toString();
    }
}
