/*
 * Shows one authorization record passed in through Intent extras and lets the user either flip its
 * valid state or delete it through two SOAP calls. onCreate fills the views from the extras and
 * looks up the matching car in Singleton to list which functions are granted. Each button starts a
 * LoadingAlertDialog and then runs SetCarEmpowerValid or DeleteCarEmpower on a new worker thread.
 * Those methods post every view change, toast and dialog dismissal back through the shared
 * handler. The valid flag is both sent to the server and flipped after a successful toggle, so the
 * image and the next request stay in step.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds the extras-derived state between onCreate and the two worker-thread requests; authordialog
 * is reassigned on each click, so the request that finishes dismisses whichever dialog was shown
 * last.
 */
public class Authorizeinfo extends Activity {
    private TextView titleText,cancelEmpower,chepai,shouji,kaishi,jieshu,zhuangtaitext,impowerfunction;
    private ImageView titleBack,zhuangtaibtn;
    /**
     * empowerid is parsed with Integer.parseInt in both requests, and empowerdirection picks the
     * read-only or toggle layout and is sent as-is to DeleteCarEmpower.
     */
    String empowerid,empowerdirection;
    /**
     * Starts from the "valid" extra and is read and written only on the main thread through
     * handler posts, apart from the read in SetCarEmpowerValid.
     */
    Boolean valid;
    LoadingAlertDialog authordialog;
    /**
     * Created on the main thread in field init, so its posts run on the UI thread where views and
     * toasts may be touched.
     */
    Handler handler=new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorizeinfo);
        titleBack=findViewById(R.id.title2L);
        titleText=findViewById(R.id.title2C);
        cancelEmpower=findViewById(R.id.changeCodeSubmit);
        chepai=findViewById(R.id.chepai);
        shouji=findViewById(R.id.shouji);
        kaishi=findViewById(R.id.kaishi);
        jieshu=findViewById(R.id.jieshu);
        zhuangtaibtn=findViewById(R.id.zhuangtai);
        zhuangtaitext=findViewById(R.id.zhuangtai_text);
        impowerfunction=findViewById(R.id.impower_function);
        Intent intent=getIntent();
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing or
        // other value leaves valid false.
        valid=Boolean.parseBoolean(intent.getStringExtra("valid"));
        empowerid=intent.getStringExtra("empowerid");
        empowerdirection=intent.getStringExtra("EmpowerDirection");
        // Direction "1" gets a read-only layout: status text instead of the toggle image, and the
        // cancel button hidden but still taking its space (INVISIBLE, not GONE).
        if(empowerdirection.equals("1")) {
            zhuangtaibtn.setVisibility(View.GONE);
            zhuangtaitext.setVisibility(View.VISIBLE);
            cancelEmpower.setVisibility(View.INVISIBLE);
            // The displayed status is the inverse of the flag: valid false shows the success text,
            // valid true shows the owner-cancelled text.
            if (!valid) {
                zhuangtaitext.setText("授权成功");
            } else {
                zhuangtaitext.setText("车主取消授权");
            }
        }else {
            zhuangtaibtn.setVisibility(View.VISIBLE);
            zhuangtaitext.setVisibility(View.GONE);
            // Same inversion for the toggle image: valid false shows gps_open, valid true shows
            // gps_close; the success branch of SetCarEmpowerValid keeps this mapping when it flips
            // the flag.
            if (!valid) {
                zhuangtaibtn.setImageResource(R.mipmap.gps_open);
            } else {
                zhuangtaibtn.setImageResource(R.mipmap.gps_close);
            } }
        chepai.setText(intent.getStringExtra("chepai"));
        shouji.setText(intent.getStringExtra("shouji"));
        kaishi.setText(intent.getStringExtra("kaishi"));
        jieshu.setText(intent.getStringExtra("jieshu"));
        zhuangtaibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog=new AlertDialog.Builder(Authorizeinfo.this);
                dialog.setMessage("是否更改授权状态");
                dialog.setIcon(R.mipmap.logo);
                dialog.setTitle("提示信息");
                // Only the positive button sends the request; the negative button has a null
                // listener, so it just closes the dialog.
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        authordialog=new LoadingAlertDialog(Authorizeinfo.this);
                        authordialog.show("正在更改授权...");
                        new Thread(){
                            @Override
                            public void run() {
                                SetCarEmpowerValid();
                            }
                        }.start();
                    }
                });
                dialog.setNegativeButton("取消",null);
                dialog.show();
            }
        });
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Unlike the toggle, the cancel button has no confirmation step and starts the delete
        // request straight away.
        cancelEmpower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authordialog=new LoadingAlertDialog(Authorizeinfo.this);
                authordialog.show("正在取消授权...");
                new Thread(){
                    @Override
                    public void run() {
                        DeleteCarEmpower();
                    }
                }.start();
            }
        });
        Singleton dd=Singleton.getInstance();
        // Defaults to the car at carPosition and switches to any car whose EmpowerId equals this
        // record's id; if several match, the last one in the list wins.
        User usercar=dd.carList.get(dd.carPosition);
        for (User u : dd.carList) if (u.getEmpowerId().equals(empowerid)) usercar = u;
        // The five base functions are always listed; each optional one is appended only when the
        // car's field is the exact string "true".
        impowerfunction.setText(" 发动机  车窗  天窗  尾箱  中控锁 ");
        if(usercar.getFindCar().equals("true")) {
            impowerfunction.append(" 寻车 ");
        }
        if(usercar.getTrack().equals("true")) {
            impowerfunction.append(" 轨迹 ");
        }
        if(usercar.getDiagnosis().equals("true")) {
            impowerfunction.append(" 诊断 ");
        }
    }

    /**
     * Runs on a worker thread and blocks on the network call, so it must never be called from the
     * UI thread.
     */
    public void SetCarEmpowerValid() {
        String nameSpace = "http://tempuri.org/";
        String methodName = "SetCarEmpowerValid";
        String endPoint = IPAddress.getIpaddress();
        String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/SetCarEmpowerValid";
        Singleton dd=Singleton.getInstance();
        SoapObject rpc=new SoapObject(nameSpace, methodName);
        Map<String,Object> map=new HashMap<>();
        // Builds the JSON payload that goes in a single SOAP string parameter named "str", with
        // the ids as numbers rather than strings.
        map.put("UserId",Integer.parseInt(dd.UserID));
        map.put("SID",dd.SID);
        // The key is the MD5 of stringSplit.getStrSpl applied to UserID+SID, with a fixed suffix
        // appended before hashing; DeleteCarEmpower computes it the same way.
        map.put("EncryptionKey",md5.getMD5Str(stringSplit.getStrSpl(dd.UserID+dd.SID)+"SALT_PLACEHOLDER"));
        map.put("EmpowerId",Integer.parseInt(empowerid));
        // Sends the negation of the current flag: with valid true, IsLock is false, and a success
        // then sets valid to false and shows gps_open.
        map.put("IsLock",!valid);
        Gson gson=new Gson();
        String json=gson.toJson(map);
        rpc.addProperty("str", json );
        SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        //设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        (new MarshalBase64()).register(envelope);
        envelope.setOutputSoapObject(rpc);
        HttpTransportSE transport=new HttpTransportSE(endPoint);
        transport.debug=true;
        try {
            transport.call(soapAction, envelope);
            // The loading dialog is dismissed as soon as the call returns, before the response is
            // parsed, so a null response just ends with no message.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    authordialog.dismiss();
                }
            });
            if(envelope.getResponse() != null ) {
                SoapObject result = (SoapObject) envelope.getResponse();
                // Reads the "Error" field of the response; the string "0" is handled as success
                // and any other code is passed to Returnflag.
                final SoapPrimitive powerResult = (SoapPrimitive) result.getProperty("Error");
                // Runs on this worker thread for any non-null response, whatever the error code;
                // DeleteCarEmpower calls it only on success.
                MainActivity.mainActivitythis.GetMyCars_v2();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(powerResult.toString().equals("0")){
                            Authorize.authorizethis.updatelist();
                            // Flips both the image and the flag so the next toggle sends the
                            // opposite IsLock value.
                            if (valid){
                                zhuangtaibtn.setImageResource(R.mipmap.gps_open);
                                valid=false;
                            }
                            else {
                                zhuangtaibtn.setImageResource(R.mipmap.gps_close);
                                valid=true;
                            }
                            Toast.makeText(Authorizeinfo.this,"更改授权状态成功",Toast.LENGTH_SHORT).show();
                        }
                        else  {
                            Returnflag.flag(Authorizeinfo.this,powerResult.toString());
                        }
                    }
                });
            }
        } catch (Exception e1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    authordialog.dismiss();
                }
            });
            e1.printStackTrace();
        }
    }

    /**
     * Follows the same request steps as SetCarEmpowerValid but sends EmpowerDirection instead of
     * IsLock, and closes the screen on success.
     */
    public void DeleteCarEmpower() {
        String nameSpace = "http://tempuri.org/";
        String methodName = "DeleteCarEmpower";
        String endPoint = IPAddress.getIpaddress();
        String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/DeleteCarEmpower";
        Singleton dd=Singleton.getInstance();
        SoapObject rpc=new SoapObject(nameSpace, methodName);
        Map<String,Object> map=new HashMap<>();
        map.put("UserId",Integer.parseInt(dd.UserID));
        map.put("SID",dd.SID);
        map.put("EncryptionKey",md5.getMD5Str(stringSplit.getStrSpl(dd.UserID+dd.SID)+"SALT_PLACEHOLDER"));
        map.put("EmpowerId",Integer.parseInt(empowerid));
        // Sent as the raw extra string, while the ids beside it are parsed to integers.
        map.put("EmpowerDirection",empowerdirection);
        Gson gson=new Gson();
        String json=gson.toJson(map);
        rpc.addProperty("str", json );
        SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        //设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        (new MarshalBase64()).register(envelope);
        envelope.setOutputSoapObject(rpc);
        HttpTransportSE transport=new HttpTransportSE(endPoint);
        transport.debug=true;
        try {
            transport.call(soapAction, envelope);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    authordialog.dismiss();
                }
            });
            if(envelope.getResponse() != null ) {
                SoapObject result = (SoapObject) envelope.getResponse();
                final SoapPrimitive powerResult = (SoapPrimitive) result.getProperty("Error");
                // Parsed on the worker thread; only the toast, the list update and finish are
                // posted to the UI thread.
                if(powerResult.toString().equals("0")){
                    MainActivity.mainActivitythis.GetMyCars_v2();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Authorizeinfo.this,"取消授权成功",Toast.LENGTH_SHORT).show();
                            Authorize.authorizethis.updatelist();
                            // Closes this detail screen after a success because the record no
                            // longer exists; on an error code the screen stays open.
                            finish();
                        }
                    });
                }
                else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Returnflag.flag(Authorizeinfo.this,powerResult.toString());
                        }
                    });

                }
            }
        } catch (Exception e1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    authordialog.dismiss();
                }
            });
            e1.printStackTrace();
        }
    }
}
