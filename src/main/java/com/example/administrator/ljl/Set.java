/*
 * Settings menu linking to phone-number change, password change, security code and the about page,
 * and showing the app's version name. The security-code entry is gated: it needs a car in
 * Singleton.carList whose selected entry has state "1", and a non-null Is2Pwd. Is2Pwd "1" then
 * either opens SecurityCode directly when the security switch is on or goes through
 * CarFragment.Is2Pwd with "setChoosed" when it is off; any other value opens numberCode. With no
 * cars, a toast says whether the user isn't logged in or simply has no car.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;

public class Set extends BaseActivity {

    private LinearLayout changephonum;
    private LinearLayout changepassword;
    private ImageView setback;
    private TextView settext;
    private LinearLayout securitycode;
    private LinearLayout aboutwcb;
    private TextView vCode;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set);
        setback= (ImageView) findViewById(R.id.title2L);
        setback.setImageResource(R.mipmap.title_back);
        settext= (TextView) findViewById(R.id.title2C);
        settext.setText("设置");
        setback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        changephonum= (LinearLayout) findViewById(R.id.changePhoNum);
        changepassword= (LinearLayout) findViewById(R.id.changePassWord);
        securitycode= (LinearLayout) findViewById(R.id.securityCode);
        aboutwcb= (LinearLayout) findViewById(R.id.aboutWcb);
        vCode= (TextView) findViewById(R.id.VCode);
        changephonum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Set.this,ChangePhoNum.class));
            }
        });
        changepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Set.this,ChangePassWord.class));
            }
        });
        //版本号显示
        try {
            // If the package lookup fails, the error is only logged and the version text keeps its
            // layout value.
            vCode.setText("V "+getVersionNum());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        securitycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Singleton singleton=Singleton.getInstance();
                if (singleton.carList.size() > 0) {
                    // Uses the car at Singleton's current car position.
                    User usercar = singleton.carList.get(singleton.getcarPosition());
                    if (usercar.getCarState().equals("1")) {
                        // A null Is2Pwd makes the click do nothing.
                        if (singleton.getIs2Pwd() != null) {
                            if (singleton.getIs2Pwd().equals("1")) {
                                // Switch off: CarFragment.Is2Pwd handles the prompt with this
                                // activity and the "setChoosed" tag; switch on: the settings
                                // screen opens at once.
                                if (!singleton.isSecurityCodeSwitch()) {
                                    CarFragment.carfragmentthis.Is2Pwd(Set.this, "setChoosed");
                                } else {
                                    startActivity(new Intent(Set.this,SecurityCode.class));
                                }
                            } else {
                                startActivity(new Intent(Set.this, numberCode.class));
                            }
                        }
                    } else {
                        Toast.makeText(Set.this, "您的车辆未绑定设备或未审核", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Compares the text form of denglu with "false" to tell "not logged in" from
                    // "logged in but no car".
                    if (String.valueOf(MainActivity.mainActivitythis.denglu).equals("false")) {
                        Toast.makeText(Set.this, "您当前未登录", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Set.this, "暂无车辆", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        aboutwcb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Set.this,AboutWcb.class));
            }
        });
    }

    /**
     * @return 当前应用的版本号
     */
    public String getVersionNum() throws PackageManager.NameNotFoundException {
        // Looks up this app's own package with no flags and returns versionName, which can throw
        // NameNotFoundException, handled by the caller in onCreate.
        PackageManager manager = this.getPackageManager();
        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
        return info.versionName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press finishes on key down; every key returns false and super is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return false;
    }
}
