/*
 * Lets the user replace the terminal bound to the currently selected car, by typing or scanning
 * the new device number and confirming with an SMS verification code. Views are wired in onCreate;
 * the verify-code button calls Ksoap.GetVerifyCode_v2 on a plain thread, and the confirm button
 * starts rebindTerminalAsyncTask. That task shows the shared dialog, then runs BindTerminalChange
 * in the background, which calls the SOAP service BindTerminalChange and posts its outcome to the
 * UI thread through handler. The dialog field is shared by all these paths, and the main thread
 * must create it before any background call reaches dismiss.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;
import com.google.gson.Gson;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class unBindTerminal extends BaseActivity {
    private TextView unbindcarl, unbindcarr;
    private EditText unbindphonum, unbindchecknum, unbindterminalnum, terminalnum;
    private Button unbindcheckbut;
    private ImageView scan;
    /**
     * Replaced on each verify-code or bind request; the background work dismisses whichever
     * instance was stored last.
     */
    LoadingAlertDialog dialog;

    Singleton appState = Singleton.getInstance();
    /**
     * Read when the activity is constructed, so it is the car at appState.Position at that moment;
     * BindTerminalChange looks the car up again.
     */
    User usercar = appState.carList.get(appState.Position);
    /**
     * Created on the main thread, so Runnables posted to it from the SOAP worker run on the UI
     * thread and may touch views and toasts.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unbindterminal);

        unbindcarl = (TextView) findViewById(R.id.title2L);
        unbindcarr = (TextView) findViewById(R.id.title2R);
        unbindphonum = (EditText) findViewById(R.id.unBindPhoNum);
        // The phone number comes from the shared session and cannot be edited in the field, so the
        // verification code always goes to the logged-in number.
        unbindphonum.setText(appState.getMobilePhone());
        unbindphonum.setFocusableInTouchMode(false);
        unbindchecknum = (EditText) findViewById(R.id.unBindCheckNum);
        unbindcheckbut = (Button) findViewById(R.id.unBindCheckBut);
        unbindterminalnum = (EditText) findViewById(R.id.unBindterminalNum);
        terminalnum = (EditText) findViewById(R.id.terminalNum_new);
        scan = (ImageView) findViewById(R.id.Scan_new);

        unbindcarl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        unbindcarr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when interval_time.isFastClick() returns true, and both the new device
                // number and the verification code must be non-empty.
                if (interval_time.isFastClick()) {
                    if (!terminalnum.getText().toString().equals("") && !unbindchecknum.getText().toString().equals("")) {
                        if (terminalnum.length() == 16 || terminalnum.length() == 15) {
                            // A 15-digit number gets a leading zero so a 16-character value is
                            // sent; for example 123456789012345 becomes 0123456789012345. Any
                            // other length shows a "please enter a valid device number" toast.
                            if (terminalnum.length() == 15){
                                terminalnum.setText("0" + terminalnum.getText());
                                new rebindTerminalAsyncTask().execute();
                            }else{
                                new rebindTerminalAsyncTask().execute();
                            }

                        } else {
                            Toast.makeText(unBindTerminal.this, "请输入正常的设备号", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(unBindTerminal.this, "请完善信息！！！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On Android 6.0 and above without camera permission, this click only requests
                    // it with request code 1 and does not open the scanner.
                    if (ContextCompat.checkSelfPermission(unBindTerminal.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(unBindTerminal.this, new String[]{Manifest.permission.CAMERA}, 1);
                    } else {
                        Intent intent = new Intent();//启动来自com.xys.libzxing.zxing.activity的类
                        intent.setClass(unBindTerminal.this, CaptureActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The result comes back in onActivityResult under request code 0x111.
                        startActivityForResult(intent, 0x111);
                    }
                } else {
                    Intent intent = new Intent();//启动来自com.xys.libzxing.zxing.activity的类
                    intent.setClass(unBindTerminal.this, CaptureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 0x111);
                }

            }
        });
        // Shows the serial of the terminal currently bound to the car, for reference only.
        unbindterminalnum.setText(usercar.getTerminalSN());
        unbindcheckbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interval_time.isFastClick()) {
                    // The device number is checked and padded here too, even though the code
                    // request itself only sends the phone number.
                    if (terminalnum.length() == 15) {
                        terminalnum.setText("0" + terminalnum.getText());
                        dialog = new LoadingAlertDialog(unBindTerminal.this);
                        dialog.show("正在获取验证码...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The first argument 4 is passed as is; the dialog and button are
                                // handed over so Ksoap.GetVerifyCode_v2 can close the dialog and
                                // update the button.
                                Ksoap.GetVerifyCode_v2(4, unbindphonum.getText().toString().trim(), unBindTerminal.this, handler, unbindcheckbut, dialog);
                            }
                        }).start();
                    } else if (terminalnum.length() == 16) {
                        dialog = new LoadingAlertDialog(unBindTerminal.this);
                        dialog.show("正在获取验证码...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Ksoap.GetVerifyCode_v2(4, unbindphonum.getText().toString().trim(), unBindTerminal.this, handler, unbindcheckbut, dialog);
                            }
                        }).start();
                    } else {
                        Toast.makeText(unBindTerminal.this, "请输入正常的设备号", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0x111:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    // Every non-digit is stripped from the scanned text, so "IMEI:8612-34" becomes
                    // "861234"; the length is checked only when the user confirms.
                    String num = Pattern.compile("[^0-9]").matcher(scanResult).replaceAll("");
                    terminalnum.setText(num);
                }
                break;
        }
    }

    public void UnbindTerminalInfo() {
    }

    /**
     * Runs on the AsyncTask worker thread and blocks on the network call, so all UI work below is
     * posted to handler.
     */
    public void BindTerminalChange() {
        String nameSpace = "http://tempuri.org/";
        String methodName = "BindTerminalChange";

        String endPoint = IPAddress.getIpaddress();
        String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/BindTerminalChange";

        SoapObject rpc = new SoapObject(nameSpace, methodName);
        final Singleton appState = Singleton.getInstance();
        final User usercar = appState.carList.get(appState.Position);
        Map<String, Object> mapjson = new HashMap<String, Object>();
        mapjson.put("userId", appState.getUserID());
        mapjson.put("SID", appState.getSID());
        mapjson.put("carId", Integer.parseInt(usercar.getCarID()));
        // The key is the MD5 of stringSplit's output for user ID, SID and device number
        // concatenated, with a fixed suffix added after the split and before hashing.
        mapjson.put("encryptKey", md5.getMD5Str(stringSplit.getStrSpl(appState.UserID + appState.SID + terminalnum.getText().toString()) + "wcbkj"));
        mapjson.put("terminalImei", terminalnum.getText().toString());
        mapjson.put("mobile", appState.MobilePhone);
        mapjson.put("verifyCode", unbindchecknum.getText().toString());
        Gson gson = new Gson();
        String json = gson.toJson(mapjson);
        Log.e("json", json);
        // The whole request goes as one JSON string in the "str" parameter rather than as separate
        // SOAP fields.
        rpc.addProperty("str", json);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        // dotNet = true makes ksoap2 encode the request for a .NET-style service.
        envelope.dotNet = true;

        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(rpc);

        HttpTransportSE transport = new HttpTransportSE(endPoint);
        transport.debug = true;
        try {
            transport.call(soapAction, envelope);
            // The loading dialog is dismissed as soon as the call returns, before the response is
            // read.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            if (envelope.getResponse() != null) {
                // The car list is refreshed through MainActivity before the status is checked, so
                // it runs even when the status is not "0".
                MainActivity.mainActivitythis.GetMyCars_v2();
                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                Log.e("bindTerminalResult>>>>", result.toString());
                final BindTerminalChangejson bindTerminalChangejson = gson.fromJson(result.toString(), BindTerminalChangejson.class);
                // Status "0" means the call succeeded and the outcome is in the first element of
                // data; any other status just shows the server message.
                if (bindTerminalChangejson.getStatus().equals("0")) {
                    final BindTerminalChangejson.RequestState data = bindTerminalChangejson.getData().get(0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // requState "1" means pending review, "2" bound, "0" unbound, "-2"
                            // failed. Only "-2" and unknown states keep the activity open so the
                            // user can retry.
                            if (data.getRequState().equals("1")) {
                                Toast.makeText(unBindTerminal.this, "审核中，请稍等", Toast.LENGTH_SHORT).show();
                                CarFragment.carfragmentthis.carfragmentupdate();
                                finish();
                                // Runs after finish() using appState.getcarPosition(), which can
                                // differ from the Position used for the request.
                                Ksoap.SetCarSelected_v2(unBindTerminal.this, appState.carList.get(appState.getcarPosition()).getCarID());
                            } else if (data.getRequState().equals("2")) {
                                finish();
                                Toast.makeText(unBindTerminal.this, "绑定成功", Toast.LENGTH_SHORT).show();
                            } else if (data.getRequState().equals("0")) {
                                finish();
                                Toast.makeText(unBindTerminal.this, "解绑成功", Toast.LENGTH_SHORT).show();
                            } else if (data.getRequState().equals("-2")) {
                                Toast.makeText(unBindTerminal.this, "绑定失败", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(unBindTerminal.this, bindTerminalChangejson.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(unBindTerminal.this, bindTerminalChangejson.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        } catch (final Exception e) {
            // Any failure, including a parse error, only closes the dialog and logs; the user gets
            // no toast.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });

            e.printStackTrace();
            Log.e("bindTerminalInfo()>>>", e.toString());
        }
    }

    /**
     * onPreExecute runs on the main thread, so the dialog exists before doInBackground can dismiss
     * it.
     */
    class rebindTerminalAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new LoadingAlertDialog(unBindTerminal.this);
            dialog.show("绑定中......");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            BindTerminalChange();
            return null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity on key down.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return false;
    }

    /**
     * Gson maps the reply onto this class; status and message come from defaultjson, and data
     * holds one RequestState per result.
     */
    class BindTerminalChangejson extends defaultjson {
        private List<RequestState> data;

        public List<RequestState> getData() {
            return data;
        }

        public void setData(List<RequestState> data) {
            this.data = data;
        }

        /**
         * An inner class, so Gson must build it without an outer instance; only requState is read.
         */
        public class RequestState {
            private String requState;

            public String getRequState() {
                return requState;
            }

            public void setRequState(String requState) {
                this.requState = requState;
            }
        }
    }
}
