/*
 * Dialog of five command buttons plus a close icon. onCreate picks a no-title style before any
 * view exists, and onCreateView styles and sizes the dialog window, then wires the buttons. Every
 * command button reuses one shared confirmation builder: it sets a fresh left/right listener and
 * warning text, then builds and shows a new dialog. Cancel just dismisses, while confirm starts a
 * thread that calls Ksoap.SendCommandBySMS with a fixed command string and dismisses at once
 * without waiting for the result.
 */
package com.example.administrator.ljl;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.weavey.utils.ScreenSizeUtils;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.NormalAlertDialog;

public class SmsDialogFragment extends DialogFragment {

    /**
     * Custom buttons for the five commands, assigned in init.
     */
    IrregularBtn qidong, xihuo, kaisuo, guansuo, xunche;
    ImageView guanbi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the activity's inflater rather than the one passed in, and not attached to
        // container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sms_dialog, container, false);
        /* 将对话框的大小按屏幕大小的百分比设置 */
        Window window = getDialog().getWindow();
        /* 设置对话框背景 */
        window.setBackgroundDrawableResource(R.mipmap.sms_background);
       /* 去除dialog默认的padding */
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Centered, with width derived from the screen and height following content; the edited
        // params take effect through setAttributes below.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Width is 86.15% of screen width truncated to int, e.g. a 1080-pixel-wide screen gives
        // 1080 × 0.8615 = 930.42, so 930.
        wlp.width = (int) (ScreenSizeUtils.getInstance(getActivity()).getScreenWidth() * 0.8615f);
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        init(view);
        return view;
    }

    /**
     * Looks up the six views in the given view and attaches listeners; a missing id would leave a
     * null field and throw at setOnClickListener.
     */
    private void init(View view) {
        qidong = (IrregularBtn) view.findViewById(R.id.qidong);
        xihuo = (IrregularBtn) view.findViewById(R.id.xihuo);
        kaisuo = (IrregularBtn) view.findViewById(R.id.kaisuo);
        guansuo = (IrregularBtn) view.findViewById(R.id.guansuo);
        xunche = (IrregularBtn) view.findViewById(R.id.xunche);
        guanbi = (ImageView) view.findViewById(R.id.guanbi);
        // One builder is shared by all five buttons; each click overwrites its listener and
        // content text before build, so each dialog shows the text and sends the command set by
        // the button pressed.
        final NormalAlertDialog.Builder dialog = new NormalAlertDialog.Builder(getActivity())
                .setTitleVisible(false)
                .setTitleText("确认操作")
                .setTitleTextColor(R.color.black_light)
                .setContentTextColor(R.color.black_light)
                .setLeftButtonText("取消")
                .setLeftButtonTextColor(R.color.color1)
                .setRightButtonText("确定")
                .setRightButtonTextColor(R.color.color1);
        // Asks for confirmation, then sends "EngineON".
        qidong.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setOnclickListener returns the builder, so the text can be set and the dialog
                // built and shown in one chain; each build makes a new dialog.
                dialog.setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        // The send runs off the UI thread, and the dialog is dismissed right after
                        // starting it, so nothing here reports whether the command was sent.
                        new Thread() {
                            @Override
                            public void run() {
                                // getActivity() is read inside the thread when it runs, not when
                                // the click happened.
                                Ksoap.SendCommandBySMS(getActivity(), "EngineON");
                            }
                        }.start();
                        dialog.dismiss();
                    }
                }).setContentText("亲，确定要下发启动命令吗？因此造成的后果个人自负，本公司概不负责！请谨慎操作！！！").build().show();
            }
        });

        // Same confirm flow as above, sending "EngineOFF".
        xihuo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        new Thread() {
                            @Override
                            public void run() {
                                Ksoap.SendCommandBySMS(getActivity(), "EngineOFF");
                            }
                        }.start();
                        dialog.dismiss();
                    }
                }).setContentText("亲，确定要下发熄火命令吗？因此造成的后果个人自负，本公司概不负责！请谨慎操作！！！").build().show();

            }
        });
        // Same confirm flow, sending "LockON".
        kaisuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        new Thread() {
                            @Override
                            public void run() {
                                Ksoap.SendCommandBySMS(getActivity(), "LockON");
                            }
                        }.start();
                        dialog.dismiss();
                    }
                }).setContentText("亲，确定要下发开锁命令吗？因此造成的后果个人自负，本公司概不负责！请谨慎操作！！！").build().show();
            }
        });
        // Same confirm flow, sending "LockOFF".
        guansuo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        new Thread() {
                            @Override
                            public void run() {
                                Ksoap.SendCommandBySMS(getActivity(), "LockOFF");
                            }
                        }.start();
                        dialog.dismiss();
                    }
                }).setContentText("亲，确定要下发关锁命令吗？因此造成的后果个人自负，本公司概不负责！请谨慎操作！！！").build().show();
            }
        });
        // Same confirm flow, sending "FindCarON".
        xunche.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        new Thread() {
                            @Override
                            public void run() {
                                //发送命令
                                Ksoap.SendCommandBySMS(getActivity(), "FindCarON");
                            }
                        }.start();
                        dialog.dismiss();
                    }
                }).setContentText("亲，确定要下发寻车命令吗？因此造成的后果个人自负，本公司概不负责！请谨慎操作！！！").build().show();
            }
        });
        // Closes this dialog fragment without sending any command.
        guanbi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击关闭弹出框
                SmsDialogFragment.this.dismiss();
            }
        });

    }

    /**
     * Runs before onCreateView, so the no-title style and AppTheme apply when the dialog and its
     * window are created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉窗口默认的 title
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
    }
}
