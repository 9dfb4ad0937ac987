/*
 * Security-password settings screen with entries for the pattern, numeric and fingerprint
 * passwords and a master on/off switch. onResume reloads "securityCode_flag" and the per-user
 * "zhiwen"+userID flag from MainActivity's shared preferences and paints both toggles, so changes
 * made in GestureLibray, numberCode or RxFinger show once the user comes back. All clicks write
 * through the one Editor created in initView. Fingerprint control is turned off here by removing
 * its key, but turned on only by RxFinger after a successful scan. The master switch flips its
 * stored flag and mirrors the new value into Singleton.
 */
package com.example.administrator.ljl;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.administrator.ljl.base.BaseActivity;
import com.leo.gesturelibray.util.StringUtils;

public class SecurityCode extends BaseActivity {
    private ImageView secback;
    private TextView sectext;
    private LinearLayout piccode;
    private LinearLayout numcode;
    private LinearLayout fingercode;
    /**
     * Set only in onResume and used only to choose the toggle images there.
     */
    private boolean securityCodeOn;
    private boolean zhiwen_flag;
    private ToggleButton zhiwenbut;
    private LinearLayout securityCodeSwitch;
    private ToggleButton securityCodeBut;
    /**
     * Shared by every click handler below; each change is committed with apply.
     */
    private SharedPreferences.Editor edit;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.securitycode);
        // initView must run first because initEvent attaches listeners to the views it looks up.
        initView();
        initEvent();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Singleton singleton=Singleton.getInstance();
        // Read in onResume rather than onCreate so the toggles repaint after returning from
        // RxFinger or another screen.
        securityCodeOn = MainActivity.mainActivitythis.sp.getBoolean("securityCode_flag", false);
        zhiwen_flag=MainActivity.mainActivitythis.sp.getBoolean("zhiwen"+singleton.getUserID(), false);
        // The toggles show their state only through the background image, never through their
        // checked state.
        zhiwenbut.setBackgroundResource(zhiwen_flag?R.mipmap.gps_open:R.mipmap.gps_close);
        securityCodeBut.setBackgroundResource(securityCodeOn?R.mipmap.gps_open:R.mipmap.gps_close);
        Log.d("securityCode_flag", "onResume:"+securityCodeOn);
    }


    private void initView() {
        // Depends on MainActivity.mainActivitythis already holding the preferences.
        edit = MainActivity.mainActivitythis.sp.edit();
        secback= (ImageView) findViewById(R.id.title2L);
        sectext= (TextView) findViewById(R.id.title2C);
        piccode= (LinearLayout) findViewById(R.id.picCode);
        numcode=(LinearLayout) findViewById(R.id.numCode);
        fingercode= (LinearLayout) findViewById(R.id.fingerCode);
        zhiwenbut= (ToggleButton) findViewById(R.id.zhiwenbut);
        securityCodeSwitch= (LinearLayout) findViewById(R.id.securityCodeSwitch);
        securityCodeBut= (ToggleButton) findViewById(R.id.securityCodeBut);
        secback.setImageResource(R.mipmap.title_back);
        sectext.setText("安全密码");
    }

    private void initEvent() {
        secback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        piccode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SecurityCode.this, GestureLibray.class);
                // With no pattern stored, the click goes straight to setting one; otherwise a
                // dialog offers clear or reset, both reusing this intent with a different
                // LockMode.
                if (StringUtils.isEmpty(GestureLibray.getPin(getApplicationContext()))) {
                    intent.putExtra("LockMode", "SETTING_PASSWORD");
                    startActivity(intent);
                } else {
                    AlertDialog.Builder dialog=new AlertDialog.Builder(SecurityCode.this);
                    dialog.setMessage("清除密码或者修改密码");
                    dialog.setIcon(R.mipmap.logo);
                    dialog.setTitle("图案密码");
                    dialog.setNeutralButton("取消",null);
                    dialog.setNegativeButton("清除密码", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            intent.putExtra("LockMode", "CLEAR_PASSWORD");
                            startActivity(intent);
                        }
                    });
                    dialog.setPositiveButton("重设密码", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            intent.putExtra("LockMode", "SETTING_PASSWORD");
                            startActivity(intent);
                        }
                    });
                    dialog.show();
                }
            }
        });
        numcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SecurityCode.this, numberCode.class));
            }
        });
        fingercode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Singleton singleton=Singleton.getInstance();
                // Read fresh from preferences instead of the cached zhiwen_flag, so a change since
                // onResume still counts.
                boolean fingerprintOn=MainActivity.mainActivitythis.sp.getBoolean("zhiwen"+singleton.getUserID(), false);
                if(fingerprintOn){
                    //关闭指纹控制
                    edit.remove("zhiwen" +singleton.getUserID()).apply();
                    zhiwenbut.setBackgroundResource(R.mipmap.gps_close);
                }else {
                    //开启指纹控制
                    startActivity(new Intent(SecurityCode.this,RxFinger.class));
                }
            }
        });
        securityCodeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Singleton singleton = Singleton.getInstance();
                // The current value comes from preferences; Singleton is only written to mirror
                // it.
                if (MainActivity.mainActivitythis.sp.getBoolean("securityCode_flag", false)) {
                    securityCodeBut.setBackgroundResource(R.mipmap.gps_close);
                    singleton.setSecurityCodeSwitch(false);
                    edit.putBoolean("securityCode_flag", false);
                } else {
                    securityCodeBut.setBackgroundResource(R.mipmap.gps_open);
                    singleton.setSecurityCodeSwitch(true);
                    edit.putBoolean("securityCode_flag", true);
                }
                // One apply commits whichever value the branch above put.
                edit.apply();
            }
        });
    }
}
