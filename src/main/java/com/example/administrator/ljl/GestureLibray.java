/*
 * Shows a pattern-lock screen whose mode comes from the "LockMode" intent extra and reports
 * results through one completion listener. onCreate configures the lock view with three attempts
 * and a four-point minimum, and stores the pattern under the user ID from the Singleton.
 * setLockMode then picks setting, verifying, editing or clearing. On success, an optional
 * "zhiling" extra is forwarded as a command to ControlFragment or CarFragment, the "tuan" lockout
 * date is removed and the screen closes. When the attempts run out, today's date is saved under
 * "tuan".
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.leo.gesturelibray.enums.LockMode;
import com.leo.gesturelibray.util.ConfigUtil;
import com.leo.gesturelibray.view.CustomLockView;

import java.text.SimpleDateFormat;
import java.util.Date;

/*图形密码界面*/
public class GestureLibray extends Activity {

    private TextView tvText; // 显示当前模式
    private TextView tvHint; // 显示密码提示
    private RippleView rvback; // 返回
    /**
     * Taken once in onCreate and reused by the listener, so the listener must not fire before
     * onCreate has run.
     */
    private SharedPreferences.Editor editor;
    /*基于安卓开源的图形密码库，主要类为CustomLockView*/
    private CustomLockView lvLock;

    /*图形校验结果监听器，用于获取结果*/
    CustomLockView.OnCompleteListener onCompleteListener = new CustomLockView.OnCompleteListener() {
        @Override
        public void onComplete(String password, int[] indexs) {
            // 车辆管理页面点击钥匙
            if (getIntent().getStringExtra("zhiling") != null){
                String mod = getIntent().getStringExtra("zhiling");
                if(mod.equals("closew")||mod.equals("openw")||mod.equals("fengw")||mod.equals("closet")||mod.equals("opent")){
                    ControlFragment.controlFragmentthis.startOrStop(mod);
                    ControlFragment.controlFragmentthis.seterjimimachaoshi();// 输入密码超时
                }else {
                    CarFragment.carfragmentthis.startOrStop(mod);
                }
            }
            // Runs on every success, with or without a command.
            CarFragment.carfragmentthis.seterjimimachaoshi();
            editor.remove("tuan");//输入正确，密码次数超限的时间就清空了
            editor.apply();
            tvHint.setText(getPassWordHint());
            finish();
        }

        @Override
        public void onError(String errorTimes) {
            tvHint.setText("密码错误，还可以输入" + errorTimes + "次");
        }

        @Override
        public void onPasswordIsShort(int passwordMinLength) {
            tvHint.setText("密码不能少于" + passwordMinLength + "个点");
        }

        /*新密码确认*/
        @Override
        public void onAginInputPassword(LockMode mode, String password, int[] indexs) {
            tvHint.setText("请再次输入密码");
        }

        @Override
        public void onInputNewPassword() {
            tvHint.setText("请输入新密码");
        }

        @Override
        public void onEnteredPasswordsDiffer() {
            tvHint.setText("两次输入的密码不一致");
        }


        @Override
        public void onErrorNumberMany() {
            tvHint.setText("密码错误次数超过限制，不能再输入");
            // Stored as yyyy-MM-dd, so the value records only the day of the lockout; a later
            // success removes it.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = sDateFormat.format(new Date());
            editor.putString("tuan", date);  //由共享参数保存，不管退不退出，时间都不清除
            editor.apply();
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturelibray);

        editor = MainActivity.mainActivitythis.sp.edit();        //用于记录超过限制的时间
        lvLock = (CustomLockView) findViewById(R.id.lv_lock);//自定义的控件，
        rvback = (RippleView) findViewById(R.id.rv_back);
        tvText = (TextView) findViewById(R.id.tv_text);
        tvHint = (TextView) findViewById(R.id.tv_hint);

        /*返回键*/
        rvback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /*基本属性设置*/
        lvLock.setShow(true);
        // Also reset in setLockMode, so the three-attempt limit applies in every mode.
        lvLock.setErrorNumber(3);  //次数
        lvLock.setPasswordMinLength(4);  //连接点数小于4无效
        lvLock.setSavePin(true);  //保存密码用的
        Singleton dd = Singleton.getInstance();
        // The pattern is saved under the user ID, which getPin reads back.
        lvLock.setSaveLockKey(dd.getUserID());  //保存密码用的
        /*根据Intent中传过来的LockMode值，设置相应指令*/
        setLockMode(getIntent().getStringExtra("LockMode"));

        /*设置结果监听器*/
        lvLock.setOnCompleteListener(onCompleteListener);
    }

    /*根据不同指令，设置相应参数*/
    private void setLockMode(String mode) {
        String title = "";
        // The "LockMode" extra must be present, since switching on a null String throws
        // NullPointerException. An unknown value leaves the lock mode unchanged and the title
        // empty.
        switch (mode) {
            case "SETTING_PASSWORD":
                title = "设置密码";
                setLockMode(LockMode.SETTING_PASSWORD, null, title);
                break;
            case "VERIFY_PASSWORD":
                title = "验证密码";
                setLockMode(LockMode.VERIFY_PASSWORD, getPin(getApplicationContext()), title);
                break;
            case "EDIT_PASSWORD":
                title = "修改密码";
                setLockMode(LockMode.EDIT_PASSWORD, getPin(getApplicationContext()), title);
                break;
            case "CLEAR_PASSWORD":
                title = "清除密码";
                setLockMode(LockMode.CLEAR_PASSWORD, getPin(getApplicationContext()), title);
                break;
            default:
                break;
        }
        tvText.setText(title);
    }

    /*根据id取出相应密码保存值*/
    public static String getPin(Context context) {
        Singleton dd = Singleton.getInstance();
        // The returned instance is discarded; the call binds ConfigUtil to the context before the
        // static read.
        ConfigUtil.getInstance(context);
        return ConfigUtil.getString(dd.getUserID());
    }

    private void setLockMode(LockMode mode, String password, String msg) {
        lvLock.setMode(mode);
        lvLock.setErrorNumber(3);
        // Every mode except setting checks against the saved pattern, so that pattern is given as
        // the old password.
        if (mode != LockMode.SETTING_PASSWORD) {
            tvHint.setText("请输入已经设置过的密码");
            lvLock.setOldPassword(password);
        } else {
            tvHint.setText("请输入要设置的密码");
        }
        tvText.setText(msg);
    }

    private String getPassWordHint() {
        // Returns null for a mode outside the four cases, which leaves the hint blank.
        String result = null;
        switch (lvLock.getMode()) {
            case VERIFY_PASSWORD:
                result = "密码正确";
                break;
            case SETTING_PASSWORD:
                result = "密码设置成功";
                break;
            case EDIT_PASSWORD:
                result = "密码修改成功";
                break;
            case CLEAR_PASSWORD:
                result = "密码已经清除";
                break;
            default:
                break;
        }
        return result;
    }
}
