/*
 * Android screen where the user picks one of three actions for each of four tire positions and
 * sends the choices to a SOAP web service as JSON: pair a typed sensor number, keep the old
 * setting, or clear it. buttonset finds the views and sets the click listeners. The per-tire
 * buttons record the choice in taiya and highlight the chosen button. The title-bar action starts
 * a background thread that sets a 30-second timeout on the main-thread handler and then calls
 * SetTirePressureSensor. The arrays weizhi, edit and taiya share one index per tire, and runnable
 * is the timeout that the validation, error and success paths cancel.
 */
package com.example.administrator.ljl;

import android.graphics.Color;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 胎压模块配置界面
 */

public class tirePressureMatch extends BaseActivity {
    private ImageView tireback;
    /**
     * tireobtain is the title-bar action that starts the submission, and noteview only shows the
     * help text explaining the three choices.
     */
    private TextView tireobtain,noteview;     //【确认/配置】
    private EditText zqnum, zhnum, yqnum, yhnum;        //编号输入栏
    private Button zqset, yqset, zhset, yhset;          //【配置】
    private Button zqsave, yqsave, zhsave, yhsave;      //【保留】
    private Button zqclear, yqclear, zhclear, yhclear;  //【清空】
    /**
     * Public static handle to the most recently created instance, assigned in onCreate.
     */
    public static tirePressureMatch tirePressureMatchthis;
    /**
     * Created during construction on the main thread, so the no-arg Handler binds to the main
     * looper and anything posted from the worker thread runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Holds the timeout task of the latest submission; removeCallbacks elsewhere cancels only this
     * instance, so each new submit replaces the one being tracked.
     */
    Runnable runnable;  // 定时器
    LoadingAlertDialog dialog;

    // 轮胎位置数组（与界面位置对应）
    private ArrayList<String> weizhi = new ArrayList<>();      // 轮胎位置
    /**
     * Index i of weizhi, edit and taiya always describes the same tire: 0 front left, 1 back left,
     * 2 front right, 3 back right.
     */
    private ArrayList<EditText> edit = new ArrayList<>();      // 轮胎编号输入栏
    // 各轮胎的选择状态：0 配置，1 保留，2 清空（与轮胎位置一一对应）
    int[] taiya = {0, 0, 0, 0};
    /**
     * Minimum trimmed length of a typed sensor number; for example "12345" (5 chars) is rejected
     * and "123456" passes, and no upper limit is checked.
     */
    private int bianhaochangdu = 6;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tireressurematch);
        // Assigned after setContentView so the static handle never points at an instance without
        // its layout.
        tirePressureMatchthis = this;
        dialog = new LoadingAlertDialog(this);
        // Must run after setContentView, because findViewById returns views only from the inflated
        // layout.
        buttonset();
    }

    /**
     * Finds all views, fills the parallel position/input lists, and sets every click listener; the
     * submission path reads the state these listeners write.
     */
    private void buttonset() {
        tireback = (ImageView) findViewById(R.id.title2L);      // 返回键
        tireobtain = (TextView) findViewById(R.id.title2R);     // 【完成】键

        zqnum = (EditText) findViewById(R.id.zqNum);            // 左前轮（位置上）
        zqset = (Button) findViewById(R.id.zqSet);              // 【配置】
        zqsave = (Button) findViewById(R.id.zqSave);            // 【保留】
        zqclear = (Button) findViewById(R.id.zqClear);          // 【清空】

        zhnum = (EditText) findViewById(R.id.zhNum);            // 左后轮（位置下）
        zhset = (Button) findViewById(R.id.zhSet);              // 【配置】
        zhsave = (Button) findViewById(R.id.zhSave);            // 【保留】
        zhclear = (Button) findViewById(R.id.zhClear);          // 【清空】

        yqnum = (EditText) findViewById(R.id.yqNum);            // 右前轮（位置右上）
        yqset = (Button) findViewById(R.id.yqSet);              // 【配置】
        yqsave = (Button) findViewById(R.id.yqSave);            // 【保留】
        yqclear = (Button) findViewById(R.id.yqClear);          // 【清空】

        yhnum = (EditText) findViewById(R.id.yhNum);            // 右后轮（位置右下）
        yhset = (Button) findViewById(R.id.yhSet);              // 【配置】
        yhsave = (Button) findViewById(R.id.yhSave);            // 【保留】
        yhclear = (Button) findViewById(R.id.yhClear);          // 【清空】

        noteview = (TextView) findViewById(R.id.noteView);
        noteview.setText("配置：选择此项会根据输入的胎压传感器编号重新配对\n" +
                "保留：选择此项会保留原有的设置\n" +
                "清空：选择此项会清空原有的设置");


        // 依次存储轮胎位置对应信息
        weizhi.add("TireFL");
        // The order of these add calls fixes the shared index, so reordering them would send one
        // tire's number under another tire's key.
        edit.add(zqnum);        // 左前轮
        weizhi.add("TireBL");
        edit.add(zhnum);        // 左后轮
        weizhi.add("TireFR");
        edit.add(yqnum);        // 右前轮
        weizhi.add("TireBR");
        edit.add(yhnum);        // 右后轮


        // 返回键
        tireback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // 【配置】左前轮 —— 手动输入
        zqset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choice 0 makes SetTirePressureSensor send the typed number, so the field is made
                // editable again; both focus flags are restored because the keep/clear handlers
                // turn off both.
                taiya[0] = 0;
                zqnum.setFocusable(true);
                zqnum.setFocusableInTouchMode(true);
                // Exactly one of the three buttons per tire is highlighted (0xFF29D9FE). The other
                // two are transparent.
                zqset.setBackgroundColor(0xFF29D9FE);
                zqset.setTextColor(Color.WHITE);    // 白色
                zqsave.setBackgroundColor(Color.TRANSPARENT);    // 透明
                zqsave.setTextColor(Color.WHITE);
                zqclear.setBackgroundColor(Color.TRANSPARENT);
                zqclear.setTextColor(Color.WHITE);
            }
        });


        // 【保留】左前轮 —— 原配置不变
        zqsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choice 1 sends the literal "FFFFFF" for this tire; the field keeps its text but
                // it is ignored on submit.
                taiya[0] = 1;
                zqnum.setFocusable(false);   // 不可选中状态
                zqnum.setFocusableInTouchMode(false);
                zqset.setBackgroundColor(Color.TRANSPARENT);    // 透明
                zqset.setTextColor(Color.WHITE);
                zqsave.setBackgroundColor(0xFF29D9FE);
                zqsave.setTextColor(Color.WHITE);
                zqclear.setBackgroundColor(Color.TRANSPARENT);
                zqclear.setTextColor(Color.WHITE);
            }
        });


        // 【清空】左前轮 —— 清空原有配置信息
        zqclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choice 2 sends the literal "000000"; clearing the field is enough visually
                // because the text is not read for this choice.
                taiya[0] = 2;
                zqnum.setFocusable(false);   // 不可选中状态
                zqnum.setFocusableInTouchMode(false);
                zqnum.setText("");          // 清空文本框足已
                zqset.setBackgroundColor(Color.TRANSPARENT);    // 透明
                zqset.setTextColor(Color.WHITE);
                zqsave.setBackgroundColor(Color.TRANSPARENT);
                zqsave.setTextColor(Color.WHITE);
                zqclear.setBackgroundColor(0xFF29D9FE);
                zqclear.setTextColor(Color.WHITE);
            }
        });


        // 【配置】左后轮 —— 手动输入
        zhset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same three handlers as the front-left tire, for index 1 (TireBL) and its
                // widgets.
                taiya[1] = 0;
                zhnum.setFocusable(true);
                zhnum.setFocusableInTouchMode(true);
                zhset.setBackgroundColor(0xFF29D9FE);
                zhset.setTextColor(Color.WHITE);    // 白色
                zhsave.setBackgroundColor(Color.TRANSPARENT);
                zhsave.setTextColor(Color.WHITE);
                zhclear.setBackgroundColor(Color.TRANSPARENT);
                zhclear.setTextColor(Color.WHITE);
            }
        });


        // 【保留】左后轮 —— 原配置不变
        zhsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1 keep: "FFFFFF" is sent for TireBL.
                taiya[1] = 1;
                zhnum.setFocusable(false);   // 不可选中状态
                zhnum.setFocusableInTouchMode(false);
                zhset.setBackgroundColor(Color.TRANSPARENT);    // 透明
                zhset.setTextColor(Color.WHITE);    // 白色
                zhsave.setBackgroundColor(0xFF29D9FE);
                zhsave.setTextColor(Color.WHITE);
                zhclear.setBackgroundColor(Color.TRANSPARENT);
                zhclear.setTextColor(Color.WHITE);
            }
        });


        // 【清空】左后轮 —— 清空原有配置信息
        zhclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1 clear: "000000" is sent for TireBL.
                taiya[1] = 2;
                zhnum.setFocusable(false);   // 不可选中状态
                zhnum.setFocusableInTouchMode(false);
                zhnum.setText("");          // 清空文本框足已
                zhset.setBackgroundColor(Color.TRANSPARENT);    // 透明
                zhset.setTextColor(Color.WHITE);    // 白色
                zhsave.setBackgroundColor(Color.TRANSPARENT);
                zhsave.setTextColor(Color.WHITE);
                zhclear.setBackgroundColor(0xFF29D9FE);
                zhclear.setTextColor(Color.WHITE);
            }
        });


        // 【配置】右前轮 —— 手动输入
        yqset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for index 2 (TireFR), the right-front widgets.
                taiya[2] = 0;
                yqnum.setFocusable(true);
                yqnum.setFocusableInTouchMode(true);
                yqset.setBackgroundColor(0xFF29D9FE);
                yqset.setTextColor(Color.WHITE);    // 白色
                yqsave.setBackgroundColor(Color.TRANSPARENT);
                yqsave.setTextColor(Color.WHITE);
                yqclear.setBackgroundColor(Color.TRANSPARENT);
                yqclear.setTextColor(Color.WHITE);
            }
        });


        // 【保留】右前轮 —— 原配置不变
        yqsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 keep: "FFFFFF" is sent for TireFR.
                taiya[2] = 1;
                yqnum.setFocusable(false);   // 不可选中状态
                yqnum.setFocusableInTouchMode(false);
                yqset.setBackgroundColor(Color.TRANSPARENT);    // 透明
                yqset.setTextColor(Color.WHITE);    // 白色
                yqsave.setBackgroundColor(0xFF29D9FE);
                yqsave.setTextColor(Color.WHITE);
                yqclear.setBackgroundColor(Color.TRANSPARENT);
                yqclear.setTextColor(Color.WHITE);
            }
        });


        // 【清空】右前轮 —— 清空原有配置信息
        yqclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 clear: "000000" is sent for TireFR.
                taiya[2] = 2;
                yqnum.setFocusable(false);   // 不可选中状态
                yqnum.setFocusableInTouchMode(false);
                yqnum.setText("");          // 清空文本框足已
                yqset.setBackgroundColor(Color.TRANSPARENT);    // 透明
                yqset.setTextColor(Color.WHITE);    // 白色
                yqsave.setBackgroundColor(Color.TRANSPARENT);
                yqsave.setTextColor(Color.WHITE);
                yqclear.setBackgroundColor(0xFF29D9FE);
                yqclear.setTextColor(Color.WHITE);
            }
        });


        // 【配置】右后轮 —— 手动输入
        yhset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for index 3 (TireBR), the right-rear widgets.
                taiya[3] = 0;
                yhnum.setFocusable(true);
                yhnum.setFocusableInTouchMode(true);
                yhset.setBackgroundColor(0xFF29D9FE);
                yhset.setTextColor(Color.WHITE);    // 白色
                yhsave.setBackgroundColor(Color.TRANSPARENT);
                yhsave.setTextColor(Color.WHITE);
                yhclear.setBackgroundColor(Color.TRANSPARENT);
                yhclear.setTextColor(Color.WHITE);
            }
        });


        // 【保留】右后轮 —— 原配置不变
        yhsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 3 keep: "FFFFFF" is sent for TireBR.
                taiya[3] = 1;
                yhnum.setFocusable(false);   // 不可选中状态
                yhnum.setFocusableInTouchMode(false);
                yhset.setBackgroundColor(Color.TRANSPARENT);    // 透明
                yhset.setTextColor(Color.WHITE);    // 白色
                yhsave.setBackgroundColor(0xFF29D9FE);
                yhsave.setTextColor(Color.WHITE);
                yhclear.setBackgroundColor(Color.TRANSPARENT);
                yhclear.setTextColor(Color.WHITE);
            }
        });


        // 【清空】右后轮 —— 清空原有配置信息
        yhclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 3 clear: "000000" is sent for TireBR.
                taiya[3] = 2;
                yhnum.setFocusable(false);   // 不可选中状态
                yhnum.setFocusableInTouchMode(false);
                yhnum.setText("");          // 清空文本框足已
                yhset.setBackgroundColor(Color.TRANSPARENT);    // 透明
                yhset.setTextColor(Color.WHITE);    // 白色
                yhsave.setBackgroundColor(Color.TRANSPARENT);
                yhsave.setTextColor(Color.WHITE);
                yhclear.setBackgroundColor(0xFF29D9FE);
                yhclear.setTextColor(Color.WHITE);
            }
        });


        // 【确认/配置】—— 确认车辆胎压配对信息（SetTirePressureSensor_v2）
        tireobtain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog stays up until one of these runs: the timeout, a validation
                // failure, a nonzero Error reply, or peizhichenggong.
                dialog.show("正在进行胎压配对...");

                // The SOAP call blocks on the network, which Android forbids on the main thread,
                // so it runs on a new worker thread.
                new Thread() {
                    @Override
                    public void run() {
                        // 开启30秒定时器，如果30秒还没有接收到指令，则提示“胎压配对失败”
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Skips the dialog and toast if the screen is already closing, for
                                // example after the user pressed back during the wait.
                                if (!isFinishing()) {
                                    dialog.dismiss();
                                    Toast.makeText(tirePressureMatch.this, "胎压配对失败!",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        // The timer is set before validation, so every early exit in
                        // SetTirePressureSensor must remove it; otherwise a "pairing failed" toast
                        // would appear 30 seconds later.
                        handler.postDelayed(runnable, 30000);

                        SetTirePressureSensor();
                    }
                }.start();
            }
        });
    }


    /**
     * SetTirePressureSensor_v2     提交胎压传感器编号（Json格式）
     */
    private void SetTirePressureSensor() {
        // 1.接口部分
        String nameSpace = "http://tempuri.org/", methodName = "SetTirePressureSensor_v2";      // 接口名
        // Service URL and SOAP action both come from IPAddress; the action is the namespace plus
        // soapAddress plus "/" plus the method name.
        String endPoint = IPAddress.getIpaddress();
        String soapAction = nameSpace + IPAddress.soapAddress + "/" + methodName;
        Singleton dd = Singleton.getInstance();
        // Picks the car currently selected in the Singleton's list; its terminal ID identifies the
        // device being configured.
        User usercar = dd.carList.get(dd.getcarPosition());

        SoapObject rpc = new SoapObject(nameSpace, methodName);

        // 2.Json数据部分
        Map<String, Object> map = new HashMap<>();
        // Parsed to int so the JSON carries numbers for UserId and TerminalId, while SID stays as
        // stored.
        map.put("UserId", Integer.parseInt(dd.UserID));       // 用户ID
        map.put("SID", dd.SID);     // SID
        map.put("TerminalId", Integer.parseInt(usercar.getTerminalID()));   // 终端ID（车机号）
        // Key is the MD5 of stringSplit.getStrSpl applied to UserID+SID+TerminalID, with the fixed
        // suffix "wcbkj" appended before hashing.
        map.put("EncryptionKey", md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID + usercar.getTerminalID()) + "wcbkj"));  // md5加密
        // 胎压编号数据
        for (int i = 0; i < weizhi.size(); i++) {
            // taiya is only ever set to 0, 1 or 2 by the buttons, so the default branch is never
            // taken.
            switch (taiya[i]) {
                case 0:
                    if (!edit.get(i).getText().toString().trim().isEmpty() && edit.get(i).getText().toString().trim().length() >= bianhaochangdu) {
                        map.put(weizhi.get(i), edit.get(i).getText().toString());
                    } else {
                        // Validation failure: back on the UI thread it warns the user, cancels the
                        // pending timeout and closes the dialog. The return then drops the whole
                        // submission, so one short number (e.g. front left "1234") blocks all four
                        // tires.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(tirePressureMatch.this, "请填写并核对胎压编号", Toast.LENGTH_SHORT).show();
                                handler.removeCallbacks(runnable);
                                dialog.dismiss();
                            }
                        });
                        return;
                    }
                    break;
                case 1:
                    map.put(weizhi.get(i), "FFFFFF");
                    break;
                case 2:
                    map.put(weizhi.get(i), "000000");
                    break;
                default:
                    break;
            }
        }

        // Gson serializes the HashMap with no guaranteed key order; the service gets one flat
        // object with credentials and the four Tire* keys.
        String jsonString = new Gson().toJson(map);
        Log.e("json", jsonString);
        // The entire JSON goes as a single string parameter named "str", not as separate SOAP
        // fields.
        rpc.addProperty("str", jsonString);

        // 3.url调用
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        // dotNet mode makes ksoap2 write parameters in the namespaced form that ASP.NET SOAP
        // services expect.
        envelope.dotNet = true;
        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(rpc);

        HttpTransportSE transport = new HttpTransportSE(endPoint);
        // debug makes the transport keep the raw request and response dumps.
        transport.debug = true;

        try {
            // Blocks this worker thread until the service answers or the connection fails.
            transport.call(soapAction, envelope);
            // 根据回执返回值判断此条指令是否发送成功，“0”为发送成功
            if (envelope.getResponse() != null) {
                SoapObject result = (SoapObject) envelope.getResponse();
                // Declared final so the posted Runnable can read it on the UI thread.
                final SoapPrimitive error = (SoapPrimitive) result.getProperty("Error");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A nonzero code cancels the timeout and closes the dialog; the code is
                        // then passed to Returnflag.flag.
                        if (!error.toString().equals("0")) {
                            handler.removeCallbacks(runnable);
                            dialog.dismiss();
                            Returnflag.flag(tirePressureMatch.this, error.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Network or parsing exceptions are only printed; the user sees the result only when
            // the 30-second timeout shows "pairing failed".
            e.printStackTrace();
        }
    }

    // 收到回执命令，胎压配置成功
    public void peizhichenggong() {
        // Removes the pending timeout first, so a failure toast cannot follow the success toast.
        handler.removeCallbacks(runnable);
        // Skips the dialog, toast and finish when the screen is already closing.
        if (!isFinishing()) {
            dialog.dismiss();
            Toast.makeText(tirePressureMatch.this, "胎压配置成功!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
