/*
 * Shows a car's current and newest firmware version and sends a firmware upgrade command for it.
 * onCreate fetches both version numbers over SOAP on a worker thread and posts them to the text
 * views through the main-thread handler. After confirmation, the upgrade button runs setAsyncTask,
 * which sends command "132" with value "1" and schedules a status query 20 seconds later. Device
 * progress arrives through update(Intent), reachable from elsewhere via the static
 * versionCodethis. A success reply cancels the pending query and starts updateAsyncTask to drive
 * the progress dialog. Fields such as CommandId, count, current and dialog_v2 are shared across
 * these threads and tasks.
 */
package com.example.administrator.ljl;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;

import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class VersionCode extends BaseActivity {
    /**
     * Set in onCreate to the newest instance so other code can call update on it; nothing shown
     * here clears it.
     */
    public static VersionCode versionCodethis;
    private TextView visiontext, currcar, currversion, nversion;
    private ImageView visionback;
    private Button shengji;
    private LinearLayout currentcar;
    /**
     * Shared singleton; this screen reads its car list, selected position, GpsState, SID and
     * UserID.
     */
    Singleton dd = Singleton.getInstance();
    Handler handler = new Handler();
    private LoadingAlertDialog dialog_v2;
    private String CommandId;
    /**
     * Replies from the latest SendCommand_v3 call, written on worker threads; the first entry's
     * command id drives the status query.
     */
    private List<Ksoap.json.SendCommand_v3json.Data> commandReplies;
    Runnable runnable;
    ProgressDialog pgDialog;
    /**
     * Total and current progress taken from the last update intent; each defaults to 0 when its
     * extra is missing.
     */
    int count;
    int current;
    SoapPrimitive commandError;
    /**
     * Value sent with command "132": "1" when the upgrade is started, "0" when the progress
     * dialog's cancel button is pressed.
     */
    String commandvalue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.versioncode);
        versionCodethis = this;
        visionback = (ImageView) findViewById(R.id.title2L);
        visionback.setImageResource(R.mipmap.title_back);
        visiontext = (TextView) findViewById(R.id.title2C);
        visiontext.setText("固件版本");
        visionback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shengji = (Button) findViewById(R.id.shengji);
        currentcar = (LinearLayout) findViewById(R.id.currentCar);
        currcar = (TextView) findViewById(R.id.currCar);
        currversion = (TextView) findViewById(R.id.currVersion);
        nversion = (TextView) findViewById(R.id.nVersion);
        shengji.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirmation dialog opens only when interval_time.isFastClick returns true;
                // otherwise the tap does nothing.
                if (interval_time.isFastClick()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(VersionCode.this);
                    dialog.setMessage("亲，确定要下发固件升级命令吗？固件升级后，设备将会重启，请在升级成功后2分钟再进行操作！！！");
                    dialog.setIcon(R.mipmap.logo);
                    dialog.setTitle("提示信息");
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // pgDialog is only configured here; updateAsyncTask later sets its
                            // maximum, adds the cancel button and shows it once the device reports
                            // progress.
                            pgDialog = new ProgressDialog(VersionCode.this);
                            pgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            pgDialog.setIcon(R.mipmap.logo);
                            pgDialog.setTitle("固件升级");
                            pgDialog.setMessage("正在下载固件升级包...");
                            pgDialog.setIndeterminate(false);//设置进度条是否为不明确
                            new setAsyncTask().execute();
                        }
                    });
                    dialog.setNegativeButton("取消", null);
                    dialog.show();


                }
            }
        });
        currentcar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores the current selection in the singleton before getCar is opened.
                dd.setPosition(dd.getcarPosition());
                startActivity(new Intent(VersionCode.this, getCar.class));
            }
        });

        // GetTerminalVersionInfoCompare indexes carList without its own check, so it is started
        // only when the list has an entry. It runs on its own thread because the SOAP call blocks.
        if (dd.carList.size() > 0) {

            User usercar = dd.carList.get(dd.getcarPosition());
            currcar.setText(usercar.getCarNumber());
            new Thread(new Runnable() {
                @Override
                public void run() {

                    GetTerminalVersionInfoCompare();

                }
            }).start();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen on its down event; the method reports every key, back included,
        // as unhandled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return false;
    }

    /**
     * Called on setAsyncTask's worker thread right after the send. When the first reply carries a
     * command id, the id is stored and a status query is posted to the main-thread handler 20000
     * ms later. The posted runnable starts a new thread because the query is a blocking network
     * call. update removes this runnable if success arrives first.
     */
    private void checkCommandInfo() {

        if (commandReplies != null && commandReplies.size() > 0) {
            if (commandReplies.get(0).getCommandId() != null) {
                CommandId = commandReplies.get(0).getCommandId();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        new Thread() {
                            public void run() {
                                Ksoap.SelectSendCommandState_v1(VersionCode.this, CommandId, handler, dialog_v2);

                            }
                        }.start();
                    }
                };
                handler.postDelayed(runnable, 20000);
            }
        }
    }

    /**
     * Receives device progress as intent extras. Only GpsState "1" with a "0x84" extra equal to
     * the success text and a stored CommandId proceeds; with a non-empty car list, every other
     * case shows the same failure toast. For example, "current"=30 and "count"=120 with the
     * success text close the sending dialog and start updateAsyncTask, which shows 30 of 120.
     */
    public void update(Intent intent) {


        if (dd.carList.size() > 0) {

            User usercar = dd.carList.get(dd.carPosition);
            Log.e("--->>>dd.GpsState", dd.GpsState);
            if (dd.getGpsState().equals("1")) {
                String setCommd = intent.getStringExtra("0x84");
                current = intent.getIntExtra("current", 0);
                count = intent.getIntExtra("count", 0);
                if (setCommd != null) {
                    if (CommandId != null && setCommd.equals("下发升级命令成功")) {
                        handler.removeCallbacks(runnable);
                        dialog_v2.dismiss();
                        new updateAsyncTask().execute();
                    } else {
                        Toast.makeText(this, "命令下发失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "命令下发失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (usercar.getCarState().equals("1")) {
                    Toast.makeText(this, "命令下发失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "命令下发失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void sendCommandInfo() {
    }

    /**
     * Copies the latest current and count into pgDialog. A new instance runs for each successful
     * update intent, and doInBackground only publishes current so that onProgressUpdate applies it
     * on the main thread.
     */
    class updateAsyncTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pgDialog.setMax(count);
            // The cancel button shows a fresh loading dialog and sends command "132" with value
            // "0" on a new thread, replacing commandReplies.
            pgDialog.setButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    commandvalue = "0";
                    dialog_v2 = new LoadingAlertDialog(VersionCode.this);
                    dialog_v2.show("正在下发指令...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            commandReplies = Ksoap.SendCommand_v3(VersionCode.this, "132", commandvalue, handler, dialog_v2);
                        }
                    }).start();
                }
            });
            pgDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            publishProgress(current);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            pgDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only current == -1 together with count == -1 dismisses the dialog and reports success.
            if (current == -1 && count == -1) {
                pgDialog.dismiss();
                Toast.makeText(VersionCode.this, "固件更新成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the upgrade command. onPreExecute checks the car list and state on the main thread,
     * and doInBackground sends on a worker thread; its Bitmap result is always null.
     */
    class setAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        Singleton dd = Singleton.getInstance();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With no cars, offers to open addCar; doInBackground then sends nothing because it
            // checks the list again.
            if (dd.carList.size() <= 0) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(VersionCode.this);
                dialog.setMessage("亲，您当前还没有添加车辆，请先添加车辆！");
                dialog.setIcon(R.mipmap.logo);
                dialog.setTitle("提示信息");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        startActivity(new Intent(VersionCode.this, addCar.class));
                    }
                });
                dialog.setNegativeButton("取消", null);
                dialog.show();
            } else {
                User usercar = dd.carList.get(dd.getcarPosition());
                // CarState "1" with GpsState "1", the only state that sends, shows the loading
                // dialog. "0" and "3" show toasts, and any other value shows nothing.
                if (usercar.getCarState().equals("1")) {
                    if (dd.getGpsState().equals("1")) {
                        dialog_v2 = new LoadingAlertDialog(VersionCode.this);
                        dialog_v2.show("正在下发指令...");
                    } else {
                        Toast.makeText(VersionCode.this, getString(R.string.lixiantishi), Toast.LENGTH_SHORT).show();
                    }
                } else if (usercar.getCarState().equals("0")) {
                    Toast.makeText(VersionCode.this, "亲，您当前还没有绑定设备，请先绑定设备！", Toast.LENGTH_SHORT).show();
                } else if (usercar.getCarState().equals("3")) {
                    Toast.makeText(VersionCode.this, "设备正在绑定请求中", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (dd.carList.size() > 0) {
                if (dd.getGpsState().equals("1")) {
                    commandvalue = "1";
                    // Blocking SOAP call. commandReplies must be assigned before checkCommandInfo reads
                    // it.
                    commandReplies = Ksoap.SendCommand_v3(VersionCode.this, "132", commandvalue, handler, dialog_v2);
                    checkCommandInfo();
                } else {
                    // Toasts must be shown from the main thread, so the offline message is posted
                    // through handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(VersionCode.this, getString(R.string.lixiantishi), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            return null;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending status query so it cannot run after the screen is destroyed.
        handler.removeCallbacks(runnable);
    }

    /**
     * 获取当前设备固件版本号和当前最新固件版本号
     */
    public void GetTerminalVersionInfoCompare() {

        String currVersionNo;
        String newVersionNo;
        String nameSpace, methodName, endPoint, soapAction;
        nameSpace = "http://tempuri.org/";
        methodName = "GetTerminalVersionInfoCompare";

        endPoint = IPAddress.getIpaddress();
        // soapAction joins the namespace, IPAddress.soapAddress, a slash and the method name; the
        // request goes to the endpoint from IPAddress.getIpaddress.
        soapAction = nameSpace + IPAddress.soapAddress + "/" + methodName;


        // Requires a non-empty carList; the selected car supplies TerminalSN and TerminalID.
        final User user = dd.carList.get(dd.getcarPosition());
        SoapObject rpc = new SoapObject(nameSpace, methodName);
        final TerminalVerKeyEntity terminal = new TerminalVerKeyEntity();

        terminal.setSID(dd.SID);
        terminal.setUserID(dd.UserID);

        // EncryptionKey is derived from UserID followed by SID: stringSplit.getStrSpl transforms
        // that string, "wcbkj" is appended, and md5.getMD5Str of the result is sent.
        String key = dd.UserID + dd.SID;
        String key_md5 = stringSplit.getStrSpl(key);
        String key_key_md5 = key_md5 + "wcbkj";

        terminal.setEncryptionKey(md5.getMD5Str(key_key_md5));// MD5加密后得出值
        terminal.setTerminalSN(user.getTerminalSN());
        terminal.setTerminalID(user.getTerminalID());


        PropertyInfo info = new PropertyInfo();
        info.setName("TerminalKey");
        info.setValue(terminal);
        info.setType(terminal.getClass());
        rpc.addProperty(info);

        // SOAP 1.1 envelope. dotNet makes ksoap2 use .NET-style encoding, MarshalBase64 handles
        // byte arrays, and addMapping lets ksoap2 serialize terminal under the TerminalKeyEntity
        // name in TerminalKeyEntity.TerminalKeyNameSpace.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = rpc;//rpc:soapObject请求对象
        envelope.dotNet = true;
        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(rpc);
        envelope.addMapping(TerminalKeyEntity.TerminalKeyNameSpace, "TerminalKeyEntity", terminal.getClass());

        HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);
        // With debug on, ksoap2 keeps the raw request and response on the transport.
        httpTransportSE.debug = true;

        try {
            httpTransportSE.call(soapAction, envelope);
            if (envelope.getResponse() != null) {
                // The response must hold CurrentVersion and NewVersion objects, each with a
                // VersionNo. A missing property or wrong type throws into the catch and leaves the
                // version views unchanged.
                final SoapObject versionResult = (SoapObject) envelope.getResponse();


                SoapObject currentVersion = (SoapObject) versionResult.getProperty("CurrentVersion");
                SoapObject newVersion = (SoapObject) versionResult.getProperty("NewVersion");

                currVersionNo = currentVersion.getProperty("VersionNo").toString();//当前固件版本号
                newVersionNo = newVersion.getProperty("VersionNo").toString();//最新固件版本号

                if (currVersionNo != null && newVersionNo != null) {
                    // This method runs on a worker thread, so the views are set through the
                    // main-thread handler; a VersionNo of 1.2 shows as "V 1.2".
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            currversion.setText("V " + currVersionNo);
                            nversion.setText("V " + newVersionNo);
                        }
                    });

                }
                Log.e("versionResult>>>", versionResult.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
