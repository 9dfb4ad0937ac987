/*
 * Runs a vehicle diagnosis screen: it shows the selected car's number, and when confirmed it sends
 * a diagnosis command, then animates the car and two side images while it waits for the reply.
 * testCarOC sets the shared test flag and starts testbutAsyncTask. onPreExecute validates the car
 * and GPS and starts the visuals. doInBackground sends the command and schedules a status poll.
 * onPostExecute reacts to the returned wait state. sendcom, called from outside through the static
 * instance, opens faultCurrent once a command id exists, the wait state is "1" and the test flag
 * is still set. CommandId, IsWaitState, runnable, dialog and clipDrawable are shared across these
 * threads and callbacks.
 */
package com.example.administrator.ljl;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapPrimitive;

public class TestFragment extends Fragment {
    private TextView testbut;
    private ImageView imagecar;
    private LoadingAlertDialog dialog;
    private LinearLayout testlin1;
    private ImageView imagecar_copy;
    private AnimationDrawable clipDrawable;
    /**
     * Shared singleton holding the car list, the selected car position, GPS state, permission flag
     * F12 and the test flag that gates sendcom.
     */
    Singleton dd = Singleton.getInstance();
    private ListView testli;
    private SimpleAdapter simp_adapter;
    private List<Map<String, Object>> testList;
    Map<String, Object> map;
    /**
     * Written on the AsyncTask's background thread and read on the main thread by onPostExecute
     * and sendcom; "0" and "1" are the only values handled.
     */
    private String IsWaitState;
    /**
     * Created during fragment construction on the main thread, so every Runnable posted here
     * updates views on the UI thread.
     */
    Handler handler = new Handler();
    private String CommandId;
    private List<Ksoap.json.SendCommand_v3json.Data> commandReplies;
    private TextView carname;
    SoapPrimitive commandError;
    private AnimationDrawable animationDrawable;
    private ImageView buleleft;
    private ImageView redright;
    TranslateAnimation animation1;
    TranslateAnimation animation2;
    View view;
    /**
     * Static handle set in initViews so other screens can call sendcom or testfragmentupdate on
     * the current instance.
     */
    public static TestFragment testFragmentthis;
    /**
     * The pending 20-second status poll; it is removed on result "0", in sendcom, and by
     * onDestroy.
     */
    Runnable runnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run first because testfragmentupdate writes to carname and the inflated
        // view is what gets returned.
        initViews(container);
        initAnimation();
        testfragmentupdate();// 车牌号更新方法
        return view;
    }

    private void initAnimation() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Example: a 1080 px wide display gives 1080 * 3 / 4 = 810 px of travel for each sliding
        // image.
        int width = wm.getDefaultDisplay().getWidth();
        // animation1 slides right and animation2 slides left by the same distance, each repeating
        // every second until clearAnimation is called.
        animation1 = new TranslateAnimation(0, width * 3 / 4, 0, 0);
        animation1.setDuration(1000);
        animation1.setRepeatCount(Animation.INFINITE);
        animation2 = new TranslateAnimation(0, -(width * 3 / 4), 0, 0);
        animation2.setDuration(1000);
        animation2.setRepeatCount(Animation.INFINITE);
    }

    private void initViews(ViewGroup container) {
        view = LayoutInflater
                .from(getActivity())
                .inflate(R.layout.tab02, container, false);
        testFragmentthis = this;
        testbut = (TextView) view.findViewById(R.id.testBut);
        imagecar = (ImageView) view.findViewById(R.id.imageCar);
        testlin1 = (LinearLayout) view.findViewById(R.id.testLin1);
        imagecar_copy = (ImageView) view.findViewById(R.id.imageCar_copy);
        testli = (ListView) view.findViewById(R.id.testli);
        carname = (TextView) view.findViewById(R.id.carName);
        buleleft = (ImageView) view.findViewById(R.id.bule_left_img);
        redright = (ImageView) view.findViewById(R.id.red_right_img);
    }

    @Override
    public void onResume() {
        super.onResume();
        testlin1.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                // Blocks the feature only when denglu is true and F12 is not "1"; otherwise the
                // second-password prompt in CarFragment runs with the "testChoose" tag.
                if(MainActivity.mainActivitythis.denglu && !dd.getF12().equals("1")){
                    Toast.makeText(getActivity(),"您无法使用该功能",Toast.LENGTH_SHORT).show();
                }else {
                    CarFragment.carfragmentthis.twoPassWord(getActivity(), "testChoose");
                }
            }
        });

        // A fresh list on every resume keeps getData's seven rows from piling up, because getData
        // appends to testList rather than replacing it.
        testList = new ArrayList<Map<String, Object>>();
        simp_adapter = new SimpleAdapter(getActivity(), getData(),
                R.layout.testlist, new String[]{"testlist1", "testlist2"},
                new int[]{R.id.testlist1, R.id.testlist2});
        testli.setAdapter(simp_adapter);
        // Scrolls so the second row is at the top of the list.
        testli.setSelection(1);
    }

    public void testfragmentupdate() {
        // With an empty car list the placeholder text is shown; otherwise getcarPosition must be a
        // valid index into carList.
        if (dd.carList.size() > 0) {
            User usercar = dd.carList.get(dd.getcarPosition());
            carname.setText(usercar.getCarNumber());
        } else {
            carname.setText("暂无车辆,请先添加车辆");
        }
    }

    /**
     * Appends seven fixed status rows to testList and returns that same list; keys testlist1 and
     * testlist2 must match the adapter's from-array.
     */
    private List<Map<String, Object>> getData() {
        map = new HashMap<String, Object>();
        map.put("testlist1", "悬挂系统");
        map.put("testlist2", "检测完成");
        testList.add(map);
        map = new HashMap<String, Object>();
        map.put("testlist1", "中控系统");
        map.put("testlist2", "正在检测中...");
        testList.add(map);
        map = new HashMap<String, Object>();
        map.put("testlist1", "安全系统");
        map.put("testlist2", "等待中");
        testList.add(map);
        map = new HashMap<String, Object>();
        map.put("testlist1", "监控系统");
        map.put("testlist2", "等待中");
        testList.add(map);
        map = new HashMap<String, Object>();
        map.put("testlist1", "燃油系统");
        map.put("testlist2", "等待中");
        testList.add(map);
        map = new HashMap<String, Object>();
        map.put("testlist1", "排气系统");
        map.put("testlist2", "等待中");
        testList.add(map);
        map = new HashMap<String, Object>();
        map.put("testlist1", "遥控系统");
        map.put("testlist2", "等待中");
        testList.add(map);
        return testList;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void loadBitmap() {
        // One options object is reused for all 21 decodes.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        int carImgId[] = {R.mipmap.img1, R.mipmap.img2,
                R.mipmap.img3, R.mipmap.img4,
                R.mipmap.img5, R.mipmap.img6,
                R.mipmap.img7, R.mipmap.img8,
                R.mipmap.img9, R.mipmap.img10,
                R.mipmap.img11, R.mipmap.img12,
                R.mipmap.img13, R.mipmap.img14,
                R.mipmap.img15, R.mipmap.img16,
                R.mipmap.img17, R.mipmap.img18,
                R.mipmap.img19, R.mipmap.img20,
                R.mipmap.img21};
        // The loop stops at whichever is shorter, the id array or numberOfFrames; both are 21
        // here, so every slot of mbitMap is filled.
        int numberOfFrames = 21;
        Bitmap mbitMap[] = new Bitmap[numberOfFrames];
        // 解码图片资源
        int n, j;
        for (n = 0, j = 0; n < carImgId.length && j < numberOfFrames; n++, j++) {
            mbitMap[j] = BitmapFactory.decodeStream(getResources().openRawResource(carImgId[n]), null, options);
        }
        clipDrawable = new AnimationDrawable();
        for (int i = 0; i < numberOfFrames; i++) {
            // Each frame lasts 100 ms, so one cycle of 21 frames takes 2.1 s, and
            // setOneShot(false) makes it loop until stop().
            clipDrawable.addFrame(new BitmapDrawable(mbitMap[i]), 100);
        }
        clipDrawable.setOneShot(false);
        animationDrawable = clipDrawable;
        // setBackground needs API 16, which is why this method carries the JELLY_BEAN target
        // annotation.
        imagecar.setBackground(animationDrawable);
        clipDrawable.start();
    }

    /**
     * Posts to the main handler so it can be called from any thread; it does nothing unless every
     * condition below holds at the time the post runs.
     */
    public void sendcom(Intent intent) {
        // 在主线程中检查诊断结果并跳转到故障页面
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (CommandId != null && IsWaitState != null && IsWaitState.equals("1") && dd.gettestFlag()) {
                    dialog.dismiss();
                    // Cancelling the pending poll keeps it from resetting views or querying state
                    // after the fault screen is opened.
                    handler.removeCallbacks(runnable);
                    imagecar.setVisibility(View.GONE);
                    imagecar_copy.setVisibility(View.VISIBLE);
                    clipDrawable.stop();
                    testli.setVisibility(View.GONE);
                    buleleft.clearAnimation();
                    redright.clearAnimation();

                    buleleft.setVisibility(View.GONE);
                    redright.setVisibility(View.GONE);

                    Intent intent = new Intent(getActivity(), faultCurrent.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Clearing the flag makes later sendcom calls no-ops until testCarOC confirms
                    // a new diagnosis.
                    dd.settestFlag(false);
                }
            }
        });
    }

    public void testCarOC() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage("亲，确定要下发诊断命令吗？");
        dialog.setIcon(R.mipmap.logo);
        dialog.setTitle("提示信息");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before the task starts so a reply arriving during the task can
                // pass sendcom's check.
                dd.settestFlag(true);
                new testbutAsyncTask().execute();
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the status poll and the delayed dismiss so neither runs against a destroyed
        // fragment.
        handler.removeCallbacksAndMessages(null);
    }

    private class testbutAsyncTask extends AsyncTask<Void, Void, String> {
        boolean started; // onPreExecute showed the dialog and started the animations

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the innermost branch, with a car present, car state "1" and GPS "1", sets
            // started; each other branch just tells the user why nothing started.
            if (dd.carList.size() > 0) {
                User usercar = dd.carList.get(dd.getcarPosition());
                if (usercar.getCarState().equals("1")) {
                    if (dd.getGpsState().equals("1")) {
                        started = true;
                        dialog = new LoadingAlertDialog(getActivity());
                        dialog.show("正在诊断");
                        // Builds the 21-frame car animation on the UI thread; clipDrawable stays
                        // null until this runs, which is why the stop paths check started first.
                        loadBitmap();
                        testli.startLayoutAnimation();
                        testli.setVisibility(View.VISIBLE);
                        imagecar.setVisibility(View.VISIBLE);
                        imagecar_copy.setVisibility(View.GONE);

                        buleleft.setVisibility(View.VISIBLE);
                        redright.setVisibility(View.VISIBLE);
                        // 动画开始
                        buleleft.setAnimation(animation1);
                        // startNow begins the animation immediately instead of waiting for the
                        // next layout pass.
                        animation1.startNow();
                        redright.setAnimation(animation2);
                        animation2.startNow();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.lixiantishi), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "您的车辆未绑定设备或未审核", Toast.LENGTH_SHORT).show();

                }
            } else {
                // With no cars, the user is offered the add-car screen, and the hosting activity
                // is finished when they accept.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setMessage("亲，您当前还没有添加车辆，请先添加车辆！");
                dialog.setIcon(R.mipmap.logo);
                dialog.setTitle("提示信息");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getActivity(), addCar.class));
                        getActivity().finish();
                    }
                });
                dialog.setNegativeButton("取消", null);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Only what onPreExecute started is sent, and GPS is checked again here. Otherwise
                // no command is sent and the result is null.
                if (started && dd.getGpsState().equals("1")) {
                    // Keeps the loading dialog and animations visible for 10 s before the command
                    // is sent; this runs off the main thread.
                    Thread.sleep(10000);
                    commandReplies = Ksoap.SendCommand_v3(getActivity(), "57", "1", handler, dialog);
                     // A failed call gives one empty entry, so the result is null and onPostExecute
                     // stops what onPreExecute started.
                     IsWaitState = commandReplies.get(0).getIsWaitState();
                    // Schedules the status poll only when the first reply carries a command id.
                    checkCommandInfo();
                    if (IsWaitState != null) {
                        return IsWaitState;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                // "0" means the command was accepted; the poll is cancelled and the dialog closes
                // 1 s later with a toast.
                if (result.equals("0")) {
                    Log.d("sendCommand", "IsWaitState:0;诊断命令下发成功");
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Toast.makeText(getActivity().getApplicationContext(), "命令下发成功", Toast.LENGTH_SHORT).show();
                        }
                    }, 1000);
                } else if (result.equals("1")) {
                    // For "1" nothing is torn down here; the dialog and animations stay until
                    // sendcom acts or the 20-second poll runs.
                    Log.d("sendCommand", "IsWaitState:1;等长连接回复");
                }
            } else if (started) {
                // A null result after a started run undoes the visuals from onPreExecute, leaving
                // the static car image shown.
                dialog.dismiss();
                imagecar_copy.setVisibility(View.VISIBLE);
                clipDrawable.stop();
                testli.setVisibility(View.INVISIBLE);
                buleleft.clearAnimation();
                redright.clearAnimation();
                buleleft.setVisibility(View.GONE);
                redright.setVisibility(View.GONE);
            }
        }

        private void checkCommandInfo() {
            // Guards against a null list, an empty list and a missing id before anything is stored
            // or scheduled.
            if (commandReplies != null && commandReplies.size() > 0 && commandReplies.get(0).getCommandId() != null) {
                CommandId = commandReplies.get(0).getCommandId();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The status query runs on a new thread so the network call stays off the
                        // main thread; the view reset is posted back through handler.
                        new Thread() {
                            @Override
                            public void run() {
                                Ksoap.SelectSendCommandState_v1(getActivity(), CommandId, handler, dialog);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imagecar_copy.setVisibility(View.VISIBLE);
                                        clipDrawable.stop();
                                        testli.setVisibility(View.INVISIBLE);
                                        buleleft.clearAnimation();
                                        redright.clearAnimation();
                                        buleleft.setVisibility(View.GONE);
                                        redright.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }.start();
                    }
                };
                // Fires 20 s after the send, about 30 s after the task started when the 10 s sleep
                // is counted.
                handler.postDelayed(runnable, 20000);
            }
        }

    }

}
