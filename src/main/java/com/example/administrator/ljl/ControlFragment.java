/*
 * Shows the selected car's window and sunroof state and sends window and sunroof commands for that
 * car to a remote SOAP service. Buttons wired in onResume go through twoPassWord, which picks
 * fingerprint, gesture, numeric password or no check, then startOrStop, which asks for
 * confirmation and hands a command name/value pair to controlFragmentAsyncTask. That task calls
 * Ksoap.SendCommand_v3 off the main thread, and the outcome arrives in one of three ways: at once
 * through IsWaitState "0", later through an Intent passed to sendcom, or through the 20-second
 * poll that checkCommandInfo schedules. The shared fields runnable, CommandId, IsWaitState and the
 * loading dialog link these paths, and state() and bc() redraw the indicators from Singleton or
 * from Intent extras.
 */
package com.example.administrator.ljl;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.leo.gesturelibray.util.StringUtils;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.NormalAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ControlFragment extends Fragment {

    private View view;
    /**
     * The six command buttons. onResume attaches their click listeners, and setanniuable picks
     * their backgrounds from the same F05 to F08 flags that gate those listeners.
     */
    public IrregularBtn openwin, closewin, fengwin, controlwin, opentian, closetian;
    private ImageView leftbefoopen, leftaftopen, rightbefoopen, rightaftopen, tianchuang;
    private TextView tianchuangtext;
    private TextView zuoqianchechuang, zuohouchechuang, youqianchechuang, youhouchechuang;
    /**
     * Shared app state read throughout: car list and selected position, GPS state, the window and
     * sunroof strings, the user ID and SID, and the permission flags.
     */
    Singleton singleton = Singleton.getInstance();
    /**
     * Pending timer that clears erjiyanzheng five minutes after a command goes through without a
     * new check. Each restart replaces it, so at most one clear is scheduled at a time.
     */
    private Timer erjichaoshi;
    /**
     * Loading dialog shared by every path: onPreExecute shows it, and the success, error, timeout
     * and reply paths dismiss it. It is also handed to the Ksoap calls.
     */
    private LoadingAlertDialog dialog;
    /**
     * Error property of the last sendCommandInfo reply. It is kept in a field because the Runnable
     * posted to the handler reads it later.
     */
    SoapPrimitive commandError;
    /**
     * Command pairs set by the confirm dialogs: "1"/"1" closes the windows, "1"/"2" opens them,
     * "1"/"3" leaves a gap, "2"/"2" closes the sunroof and "2"/"1" opens it.
     */
    String commandname;
    String commandvalue;
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper. Background
     * work reaches the views only through this handler.
     */
    Handler handler = new Handler();
    private EditText numbercode;
    /**
     * Set to the latest instance in onCreateView so that code holding no reference can reach this
     * fragment.
     */
    public static ControlFragment controlFragmentthis;
    /**
     * Holds whichever delayed task is pending, either the 30-second timeout or the 20-second
     * status poll, so a later reply can cancel it with removeCallbacks. Each assignment drops the
     * reference to the previous task.
     */
    Runnable runnable;
    /**
     * Replies from SendCommand_v3. Only the first element is read, and it supplies both
     * IsWaitState and CommandId.
     */
    private List<Ksoap.json.SendCommand_v3json.Data> commandReplies;
    /**
     * Both values come from the first reply. IsWaitState "0" means the command finished at once,
     * and "1" means the result comes later through sendcom. A non-null CommandId is one of the
     * conditions sendcom requires.
     */
    private String CommandId, IsWaitState;
    /**
     * True while the five-minute window after a verified command is open. While it is true,
     * twoPassWord skips every verification step.
     */
    public Boolean erjiyanzheng = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container (false), because the fragment returns the
        // view and the framework adds it.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.tab03, container, false);
        controlFragmentthis = this;
        dialog = new LoadingAlertDialog(getActivity());

        closewin = (IrregularBtn) view.findViewById(R.id.closeWindow);
        openwin = (IrregularBtn) view.findViewById(R.id.openWindow);
        fengwin = (IrregularBtn) view.findViewById(R.id.fengWindow);
        controlwin = (IrregularBtn) view.findViewById(R.id.controlWindow);
        closetian = (IrregularBtn) view.findViewById(R.id.closeTian);
        opentian = (IrregularBtn) view.findViewById(R.id.openTian);

        leftbefoopen = (ImageView) view.findViewById(R.id.leftBefoopen);
        leftaftopen = (ImageView) view.findViewById(R.id.leftAftopen);
        rightbefoopen = (ImageView) view.findViewById(R.id.rightBefoopen);
        rightaftopen = (ImageView) view.findViewById(R.id.rightAftopen);
        tianchuang = (ImageView) view.findViewById(R.id.tianChuang);
        tianchuangtext = (TextView) view.findViewById(R.id.tianchuangtext);

        zuoqianchechuang = (TextView) view.findViewById(R.id.zuoqianchechuang);
        zuohouchechuang = (TextView) view.findViewById(R.id.zuohouchechuang);
        youqianchechuang = (TextView) view.findViewById(R.id.youqianchechuang);
        youhouchechuang = (TextView) view.findViewById(R.id.youhouchechuang);

        // These calls must come after the findViewById lookups above, because both write to those
        // views.
        state();
        setanniuable();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored switch is read only when a car exists. With no cars, the flag keeps its
        // previous value, which starts as false.
        if (singleton.carList.size() > 0) {
            erjiyanzheng = singleton.isSecurityCodeSwitch();
        }
        // Listeners are attached again on every resume and replace the earlier ones. A click does
        // anything only when the user is logged out or flag F06 is "1". A logged-in user without
        // that flag gets no response.
        closewin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MainActivity.mainActivitythis.denglu||singleton.getF06().equals("1")) {
                    twoPassWord(getActivity(), "closew");
                }
            }
        });
        // Both the open-window and gap buttons check flag F05.
        openwin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MainActivity.mainActivitythis.denglu||singleton.getF05().equals("1")) {
                    twoPassWord(getActivity(), "openw");
                }
            }
        });
        fengwin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MainActivity.mainActivitythis.denglu||singleton.getF05().equals("1")) {
                    twoPassWord(getActivity(), "fengw");
                }
            }
        });
        // isFastClick filters repeated taps. The GPS settings screen opens only when the selected
        // car's state is "1". Otherwise a toast tells the user that no device is bound or
        // approved, that they are not logged in, or that they have no car.
        controlwin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interval_time.isFastClick()) {
                    Singleton singleton = Singleton.getInstance();
                    if (singleton.carList.size() > 0) {
                        User usercar = singleton.carList.get(singleton.getcarPosition());
                        if (usercar.getCarState().equals("1")) {
                            twoPassWord(getActivity(), "GPSterminSet");
                        } else {
                            Toast.makeText(getActivity(), "您的车辆未绑定设备或未审核", Toast.LENGTH_SHORT).show();
                        }
                    } else if (String.valueOf(MainActivity.mainActivitythis.denglu).equals("false")) {
                        Toast.makeText(getActivity(), "您当前未登录", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "暂无车辆", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The close-sunroof button filters fast taps and checks F08. The open-sunroof button below
        // checks F07 without the tap filter.
        closetian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interval_time.isFastClick()) {
                    if(!MainActivity.mainActivitythis.denglu||singleton.getF08().equals("1")) {
                        twoPassWord(getActivity(), "closet");
                    }
                }
            }
        });
        opentian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MainActivity.mainActivitythis.denglu||singleton.getF07().equals("1")) {
                    twoPassWord(getActivity(), "opent");
                }
            }
        });
    }

    /**
     * When the five-minute window is open, the command runs at once and the window restarts. When
     * Is2Pwd is null, the command runs only for a logged-out user, and a logged-in user gets no
     * response. When Is2Pwd is "1", the order is fingerprint, then gesture, then numeric password.
     * Any other Is2Pwd value opens numberCode instead.
     */
    public void twoPassWord(Context context, String mod) {
        //判断是否处于二级验证5分钟有效期内
        if(!erjiyanzheng) {
            //判断是否设置二级验证
            if (singleton.getIs2Pwd() != null) {
                //判断是否开启二级密码
                if (singleton.getIs2Pwd().equals("1")) {
                    //判断是否设置指纹解锁
                    if (MainActivity.mainActivitythis.sp.getBoolean("zhiwen" + singleton.getUserID(),false)) {
                        // The fingerprint flag is stored per user under "zhiwen" plus the user ID.
                        // The command travels to RxFinger in the "zhiling" extra.
                        startActivity(new Intent(getActivity(),RxFinger.class).putExtra("zhiling", mod));
                    } else
                    //判断是否开启手势密码
                    if(!StringUtils.isEmpty(GestureLibray.getPin(getActivity().getApplicationContext()))) {
                        //判断今日图案绘制错误是否已达三次
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // Today's date as year-month-day text. The gesture lockout stored under
                        // "tuan" matches only on the same day, so it ends when the date changes.
                        String date = sDateFormat.format(new Date());
                        if(MainActivity.mainActivitythis.sp.getString("tuan","").equals(date)){
                            Toast.makeText(getActivity(), "今日图案绘制错误已达3次", Toast.LENGTH_SHORT).show();
                            // A locked-out gesture falls back to the numeric password dialog
                            // rather than refusing the command.
                            Is2Pwd(context, mod);
                        }else {
                            Intent intent = new Intent(getActivity(), GestureLibray.class);
                            intent.putExtra("LockMode", "VERIFY_PASSWORD");
                            intent.putExtra("zhiling", mod);
                            startActivity(intent);
                        }
                    }else {
                        Is2Pwd(context, mod);
                    }
                }else{
                    // The mod value is not passed to numberCode, so the requested command is not
                    // carried along.
                    startActivity(new Intent(context,numberCode.class));
                }
            }else {
                if (!MainActivity.mainActivitythis.denglu) {
                    startOrStop(mod);
                }
            }
        }else {
            // The command runs first, and then the five-minute window restarts from now.
            startOrStop(mod);
            seterjimimachaoshi();
        }
    }

    //二级密码设置5分钟超时
    public void seterjimimachaoshi() {
        erjiyanzheng = true;
        // Cancelling the old timer keeps an earlier schedule from clearing the flag before the new
        // five minutes are up.
        if (erjichaoshi != null) {
            erjichaoshi.cancel();
        }
        erjichaoshi = new Timer();
        // The task runs on the Timer's own thread and writes the flag from there. 5 * 60 * 1000 is
        // 300000 ms.
        erjichaoshi.schedule(new TimerTask() {
            @Override
            public void run() {
                erjiyanzheng = false;
            }
        }, 5 * 60 * 1000);
    }

    /**
     * Every case shares this builder. The five command cases add a listener and text and then show
     * it, while the navigation cases ignore it and start an activity. An unmatched mod does
     * nothing, and a null mod throws NullPointerException in the string switch.
     */
    public void startOrStop(String zhiling) {
        final NormalAlertDialog.Builder normalAlertDialog = new NormalAlertDialog.Builder(getActivity())
                .setTitleVisible(false).setTitleText("提示信息")
                .setTitleTextColor(R.color.black_light)
                .setContentTextColor(R.color.black_light)
                .setLeftButtonText("取消")
                .setLeftButtonTextColor(R.color.color1)
                .setRightButtonText("确定")
                .setRightButtonTextColor(R.color.color1);
        switch (zhiling) {
            case "closew":
                normalAlertDialog.setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        // Confirming stores the pair in the fields and starts the send, and
                        // cancelling only closes the dialog. The four cases below follow the same
                        // pattern with different pairs.
                        commandname = "1";
                        commandvalue = "1";
                        controlFragmentAsyncTask(commandname, commandvalue);
                        dialog.dismiss();
                    }
                }).setContentText("亲，确定要下发关闭车窗命令吗？因此造成的后果个人自负，本公司概不负责！请谨慎操作！！！").build().show();
                break;
            case "openw":
                normalAlertDialog.setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        commandname = "1";
                        commandvalue = "2";
                        controlFragmentAsyncTask(commandname, commandvalue);
                        dialog.dismiss();
                    }
                }).setContentText("亲，确定要下发打开车窗命令吗？因此造成的后果个人自负，本公司概不负责！请谨慎操作！！！").build().show();
                break;
            case "fengw":
                normalAlertDialog.setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        commandname = "1";
                        commandvalue = "3";
                        controlFragmentAsyncTask(commandname, commandvalue);
                        dialog.dismiss();
                    }
                }).setContentText("亲，确定要下发车窗留缝命令吗？因此造成的后果个人自负，本公司概不负责！请谨慎操作！！！").build().show();
                break;
            case "closet":
                normalAlertDialog.setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        commandname = "2";
                        commandvalue = "2";
                        controlFragmentAsyncTask(commandname, commandvalue);
                        dialog.dismiss();
                    }
                }).setContentText("亲，确定要下发关闭天窗命令吗？因此造成的后果个人自负，本公司概不负责！请谨慎操作！！！").build().show();
                break;
            case "opent":
                normalAlertDialog.setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        commandname = "2";
                        commandvalue = "1";
                        controlFragmentAsyncTask(commandname, commandvalue);
                        dialog.dismiss();
                    }
                }).setContentText("亲，确定要下发打开天窗命令吗？因此造成的后果个人自负，本公司概不负责！请谨慎操作！！！").build().show();
                break;
            case "testChoose":
                // Calls the TestFragment instance through its static field, so that fragment must
                // already have been created.
                TestFragment.testFragmentthis.testCarOC();
                break;
            case "setChoosed":
                startActivity(new Intent(getActivity(), SecurityCode.class));
                break;
            case "GPSterminSet":
                startActivity(new Intent(getActivity(), GPSterminSet.class));
                break;
            case "bluetooth":
                startActivity(new Intent(getActivity(), Bluetooth.class));
                break;
        }
    }

    /**
     * Asks for the six-digit numeric password and checks it on a worker thread. When context is
     * null, the dialog uses the host activity instead.
     */
    public void Is2Pwd(final Context context, final String mod) {
        AlertDialog.Builder ncdialog = new AlertDialog.Builder(context == null ? getActivity() : context);
        ncdialog.setIcon(R.mipmap.logo);
        ncdialog.setTitle("请输入数字密码");
        View ncview = LayoutInflater.from(getActivity()).inflate(R.layout.ncdialogview, null);
        ncdialog.setView(ncview);
        // The field is overwritten each time this dialog opens, and the confirm button reads
        // whatever this field holds.
        numbercode = (EditText) ncview.findViewById(R.id.numberCode);
        ncdialog.setNeutralButton("忘记密码", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialogInterface, int i) {
                startActivity(new Intent(getActivity(), ForgetNumCode.class));
            }
        });
        // A null listener only closes the dialog.
        ncdialog.setNegativeButton("取消", null);
        ncdialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                // Only the length is checked here, not whether the characters are digits. A wrong
                // length shows a toast, and the dialog still closes as AlertDialog buttons do.
                if (numbercode.getText().length() != 6) {
                    Toast.makeText(getActivity(), "请输入6位数字密码", Toast.LENGTH_SHORT).show();
                } else {
                    // CheckLevel2BasicPwd gets the handler to report back. Only for "bluetooth"
                    // does a successful check also store the same code through SetBluetoothPwd.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (Ksoap.CheckLevel2BasicPwd(getActivity(), handler, mod, numbercode.getText().toString())) {
                                if(mod.equals("bluetooth")) {
                                    Ksoap.SetBluetoothPwd(getActivity(), handler, numbercode.getText().toString());
                                }
                            }
                        }
                    }).start();
                }
            }
        });
        ncdialog.show();
    }

    /**
     * Updates the indicators from Intent extras, and only while GPS state is "1". A missing extra
     * or unknown text leaves that indicator unchanged. For example, windowFL "左前窗打开" (front-left
     * window open) shows leftbefoopen and sets its label to "打开".
     */
    public void bc(Intent intent) {
        intent.getStringExtra("terminalId");
        String skylight = intent.getStringExtra("skylight");
        String windowFL = intent.getStringExtra("windowFL");
        String windowFR = intent.getStringExtra("windowFR");
        String windowBL = intent.getStringExtra("windowBL");
        String windowBR = intent.getStringExtra("windowBR");
        if (singleton.getGpsState().equals("1")) {
            if(skylight!=null) {
                if (skylight.equals("天窗关闭")) {
                    tianchuang.setVisibility(View.INVISIBLE);
                    tianchuangtext.setText("关闭");
                } else if (skylight.equals("天窗打开")) {
                    tianchuang.setVisibility(View.VISIBLE);
                    tianchuangtext.setText("打开");
                }
            }
            if(windowFL!=null) {
                if (windowFL.equals("左前窗关闭")) {
                    leftbefoopen.setVisibility(View.INVISIBLE);
                    zuoqianchechuang.setText("关闭");
                } else if (windowFL.equals("左前窗打开")) {
                    leftbefoopen.setVisibility(View.VISIBLE);
                    zuoqianchechuang.setText("打开");
                }
            }
            if(windowFR!=null) {
                if (windowFR.equals("右前窗关闭")) {
                    rightbefoopen.setVisibility(View.INVISIBLE);
                    youqianchechuang.setText("关闭");
                } else if (windowFR.equals("右前窗打开")) {
                    rightbefoopen.setVisibility(View.VISIBLE);
                    youqianchechuang.setText("打开");
                }
            }
            // The rear (B) windows map to the "aft" image views and the "hou" labels.
            if(windowBL!=null) {
                if (windowBL.equals("左后窗关闭")) {
                    leftaftopen.setVisibility(View.INVISIBLE);
                    zuohouchechuang.setText("关闭");
                } else if (windowBL.equals("左后窗打开")) {
                    leftaftopen.setVisibility(View.VISIBLE);
                    zuohouchechuang.setText("打开");
                }
            }
            if(windowBR!=null) {
                if (windowBR.equals("右后窗关闭")) {
                    rightaftopen.setVisibility(View.INVISIBLE);
                    youhouchechuang.setText("关闭");
                } else if (windowBR.equals("右后窗打开")) {
                    rightaftopen.setVisibility(View.VISIBLE);
                    youhouchechuang.setText("打开");
                }
            }
        }
    }

    /**
     * Same text-to-view mapping as bc, but read from Singleton. Because equals is called directly,
     * the five values must be non-null while GPS state is "1". When GPS state is not "1", every
     * indicator is forced to closed.
     */
    public void state() {
        if (singleton.getGpsState().equals("1")) {
            if (singleton.getSkylight().equals("天窗关闭")) {
                tianchuang.setVisibility(View.INVISIBLE);
                tianchuangtext.setText("关闭");
            } else if (singleton.getSkylight().equals("天窗打开")) {
                tianchuang.setVisibility(View.VISIBLE);
                tianchuangtext.setText("打开");
            }
            if (singleton.getWindowFL().equals("左前窗关闭")) {
                leftbefoopen.setVisibility(View.INVISIBLE);
                zuoqianchechuang.setText("关闭");
            } else if (singleton.getWindowFL().equals("左前窗打开")) {
                leftbefoopen.setVisibility(View.VISIBLE);
                zuoqianchechuang.setText("打开");
            }
            if (singleton.getWindowFR().equals("右前窗关闭")) {
                rightbefoopen.setVisibility(View.INVISIBLE);
                youqianchechuang.setText("关闭");
            } else if (singleton.getWindowFR().equals("右前窗打开")) {
                rightbefoopen.setVisibility(View.VISIBLE);
                youqianchechuang.setText("打开");
            }
            // The rear windows are read from the Singleton fields directly rather than through
            // getters.
            if (singleton.WindowBL.equals("左后窗关闭")) {
                leftaftopen.setVisibility(View.INVISIBLE);
                zuohouchechuang.setText("关闭");
            } else if (singleton.WindowBL.equals("左后窗打开")) {
                leftaftopen.setVisibility(View.VISIBLE);
                zuohouchechuang.setText("打开");
            }
            if (singleton.WindowBR.equals("右后窗关闭")) {
                rightaftopen.setVisibility(View.INVISIBLE);
                youhouchechuang.setText("关闭");
            } else if (singleton.WindowBR.equals("右后窗打开")) {
                rightaftopen.setVisibility(View.VISIBLE);
                youhouchechuang.setText("打开");
            }
        } else {
            // With GPS state not "1", all images are hidden and all labels read "关闭" (closed),
            // whatever Singleton holds.
            tianchuang.setVisibility(View.INVISIBLE);
            tianchuangtext.setText("关闭");
            leftbefoopen.setVisibility(View.INVISIBLE);
            rightbefoopen.setVisibility(View.INVISIBLE);
            leftaftopen.setVisibility(View.INVISIBLE);
            rightaftopen.setVisibility(View.INVISIBLE);

            zuoqianchechuang.setText("关闭");
            zuohouchechuang.setText("关闭");
            youqianchechuang.setText("关闭");
            youhouchechuang.setText("关闭");

        }
    }

    /**
     * Sends a command through SendCommand_v2 as a single JSON string property and blocks until the
     * reply arrives. It must run off the main thread because transport.call does network I/O.
     */
    public void sendCommandInfo(String commandname, String commandvalue) {

        final String nameSpace = "http://tempuri.org/";
        final String methodName = "SendCommand_v2";
        final String endPoint = IPAddress.getIpaddress();
        final String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/SendCommand_v2";

        // carPosition is read as a field here, where other methods use getcarPosition().
        User usercar = singleton.carList.get(singleton.carPosition);
        SoapObject rpc = new SoapObject(nameSpace, methodName);
        Map<String, Object> map = new HashMap<String, Object>();
        // parseInt runs before the try block, so a non-numeric user, car or terminal ID throws
        // NumberFormatException to the caller.
        map.put("UserId", Integer.parseInt(singleton.UserID));
        map.put("SID", singleton.SID);
        // The key is the MD5 of stringSplit applied to user ID + SID + terminal ID, with a fixed
        // suffix appended before hashing.
        map.put("EncryptionKey", md5.getMD5Str(stringSplit.getStrSpl(singleton.UserID + singleton.SID + usercar.getTerminalID()) + "API_SALT_PLACEHOLDER"));
        map.put("CarId", Integer.parseInt(usercar.getCarID()));
        map.put("TerminalId", Integer.parseInt(usercar.getTerminalID()));
        map.put("CommandName", commandname);
        map.put("CommandValue", commandvalue);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        Log.e("json", json);
        rpc.addProperty("str", json);
        // SOAP 1.1 with .NET-style encoding. MarshalBase64 lets byte arrays be marshalled as
        // base64.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        envelope.dotNet = true;
        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(rpc);

        HttpTransportSE transport = new HttpTransportSE(endPoint);
        transport.debug = true;
        try {
            transport.call(soapAction, envelope);
            if (envelope.getResponse() != null) {
                SoapObject result = (SoapObject) envelope.getResponse();
                commandError = (SoapPrimitive) result.getProperty("Error");
                    // A missing Error or an Error of "0" means the request was accepted. The
                    // dialog then stays open, and a 30-second timeout is armed and stored in
                    // runnable so a later reply can cancel it.
                    if (commandError == null || commandError.toString().equals("0")) {
                        handler.post(new Runnable() {
                            public void run() {
                                runnable = new Runnable() {
                                    public void run() {
                                        dialog.dismiss();
                                        Toast.makeText(getActivity(), "下发指令超时！！！", Toast.LENGTH_SHORT).show();
                                    }
                                };
                                handler.postDelayed(runnable, 30000);
                            }
                        });
                    } else {
                        // Any other code closes the dialog and hands the code to Returnflag for
                        // the user message.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Returnflag.flag(getActivity(), commandError.toString());
                            }
                        });
                    }

            }


        } catch (Exception e) {
            // Any failure, whether in transport, cast or a missing property, only closes the
            // dialog and logs.
            handler.post(new Runnable() {
                public void run() {
                    dialog.dismiss();
                }
            });
            e.printStackTrace();
        }
    }


    /**
     * onPreExecute only checks state and shows either the dialog or a message. It never cancels
     * the task.
     */
    public void controlFragmentAsyncTask(final String commandname, final String commandvalue) {
        AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() {

            @Override
            protected void onPreExecute() {
                Singleton singleton = Singleton.getInstance();
                if (singleton.carList.size() > 0) {
                    User usercar = singleton.carList.get(singleton.getcarPosition());
                    if (usercar.getCarState().equals("1")) {
                        // The loading dialog appears only for a bound car (state "1") with GPS
                        // state "1". An offline car gets the lixiantishi message instead.
                        if (singleton.getGpsState().equals("1")) {
                            dialog.show("正在下发指令...");
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.lixiantishi), Toast.LENGTH_SHORT).show();
                        }
                    } else if (usercar.getCarState().equals("0")) {
                        Toast.makeText(getActivity(), "亲，您当前还没有绑定设备，请先绑定设备！", Toast.LENGTH_SHORT).show();
                    } else if (usercar.getCarState().equals("3")) {
                        Toast.makeText(getActivity(), "设备正在绑定请求中", Toast.LENGTH_SHORT).show();
                    }
                } else if (String.valueOf(MainActivity.mainActivitythis.denglu).equals("false")) {
                    Toast.makeText(getActivity(), "您当前未登录", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage("亲，您当前还没有添加车辆，请先添加车辆！");
                    dialog.setIcon(R.mipmap.logo);
                    dialog.setTitle("提示信息");
                    dialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            startActivity(new Intent(getActivity(), addCar.class));
                        }
                    });
                    dialog.setNegativeButton("取消", null);
                    dialog.show();
                }
            }

            @Override
            protected String doInBackground(Object... params) {
                String isWaitState = null;
                // Only GPS state is checked again here, not car state. When GPS state is not "1",
                // nothing is sent and the result is null.
                if (singleton.getGpsState().equals("1")) {
                    commandReplies = Ksoap.SendCommand_v3(getActivity(), commandname, commandvalue, handler, dialog);
                    // These fields are written on the background thread and read later on the main
                    // thread by sendcom and onPostExecute.
                    IsWaitState = commandReplies.get(0).getIsWaitState();
                    // Schedules the 20-second poll before returning, so it is already pending when
                    // onPostExecute runs.
                    checkCommandInfo();
                    if (IsWaitState != null) {
                        isWaitState = IsWaitState;
                    }
                }

                return isWaitState;
            }

            @Override
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (result.equals("0")) {
                        Log.d("sendCommand", "IsWaitState:0;车窗命令下发成功");
                        // An immediate success cancels the pending poll. The dialog closes and the
                        // success toast appears after a one-second delay.
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(getActivity().getApplicationContext(), "命令下发成功", Toast.LENGTH_SHORT).show();
                            }
                        }, 1000);
                    } else if (result.equals("1")) {
                        // Nothing is done here, so the dialog stays open until sendcom or the poll
                        // resolves the command.
                        Log.d("sendCommand", "IsWaitState:1;等长连接回复");
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Called from doInBackground, but postDelayed runs the task on the handler's looper after
     * 20000 ms. That task then starts its own thread for the status query because it is network
     * I/O.
     */
    private void checkCommandInfo() {
        if (commandReplies != null && commandReplies.size() > 0) {
            if (commandReplies.get(0).getCommandId() != null) {
                // Stored in a field so that both the poll and sendcom can match the command later.
                CommandId = commandReplies.get(0).getCommandId();
                //下发命令20秒后查询下发结果
                runnable = new Runnable() {
                    public void run() {
                        new Thread() {
                            public void run() {
                                Ksoap.SelectSendCommandState_v1(getActivity(), CommandId, handler, dialog);
                            }
                        }.start();
                    }

                };
                handler.postDelayed(runnable, 20000);
            }

        }
    }

    public void sendcom(Intent intent) {
        // A reply counts as success only when a CommandId exists, the text is "下发指令成功" (command
        // sent successfully) and IsWaitState is "1". Success cancels the pending poll and closes
        // the dialog.
        String carCommd = intent.getStringExtra("0x63");
        if (carCommd != null) {
            Log.i("sendcom>>>", "carCommd:" + carCommd + "---CommandId:" + CommandId);

            if (CommandId != null && carCommd.equals("下发指令成功") && IsWaitState != null && IsWaitState.equals("1")) {
                handler.removeCallbacks(runnable);
                dialog.dismiss();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "命令下发成功", Toast.LENGTH_SHORT).show();

                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        } else {
            // A missing extra reports failure but leaves the loading dialog open and the poll
            // still pending.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "命令下发失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Runs only for logged-in users. Logged-out users keep the layout's default backgrounds, which
     * matches onResume letting them use every button. For each flag, any value other than "1"
     * picks the fixed mipmap image, and "1" picks the drawable background. F05 covers both open
     * and gap.
     */
    public void setanniuable() {
        if (MainActivity.mainActivitythis.denglu) {
            if (!singleton.getF05().equals("1")) {
                openwin.setBackgroundResource(R.mipmap.dakaichechuang_03);
                fengwin.setBackgroundResource(R.mipmap.chechuangliufeng_03);
            } else {
                openwin.setBackgroundResource(R.drawable.jiangchuang_bg);
                fengwin.setBackgroundResource(R.drawable.liufeng_bg);
            }
            if (!singleton.getF06().equals("1")) {
                closewin.setBackgroundResource(R.mipmap.guanbichechuang_03);
            } else {
                closewin.setBackgroundResource(R.drawable.shengchuang_bg);
            }
            if (!singleton.getF07().equals("1")) {
                opentian.setBackgroundResource(R.mipmap.kaiqitianchuang_03);
            } else {
                opentian.setBackgroundResource(R.drawable.kaitianchuang_bg);
            }

            if (!singleton.getF08().equals("1")) {
                closetian.setBackgroundResource(R.mipmap.guanbitianchuang_03);
            } else {
                closetian.setBackgroundResource(R.drawable.guantianchuang_bg);
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending timeout, poll and delayed toast so that none of them runs after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
