/*
 * Splash screen: it shows its layout and removes the "gengxin" key from the private "userinfo"
 * preferences. After a 2000 ms delay it opens MainActivity if the "banner" flag is set, or Banner
 * if not. It then sets the app status to 1 and closes itself. When it is not the root of its task,
 * init finishes it straight away and the preferences step is skipped.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.example.administrator.ljl.config.AppStatusManager;

public class bufferImg extends AppCompatActivity {
    public SharedPreferences sp;
    private LinearLayout buffer_img;
    /**
     * Static handle to the latest instance, assigned in init each time the screen is created.
     */
    public  static  bufferImg bufferImgthis;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bufferimg);
        init();
        postDelay();
    }

    private void init() {
        bufferImgthis=this;
        buffer_img=(LinearLayout)findViewById(R.id.buffer_img);
        // Only a task-root launch reads the preferences, so sp is assigned only on this branch.
        if(!isTaskRoot()){
            finish();
        }else {
            sp = getSharedPreferences("userinfo",MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("gengxin");
            editor.apply();
        }
    }

    private void postDelay() {
        buffer_img.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A missing "banner" key counts as false, so the Banner screen is opened.
                if(sp.getBoolean("banner",false)){
                    startActivity(new Intent(bufferImg.this,MainActivity.class));
                }else {
                    startActivity(new Intent(bufferImg.this,Banner.class));
                }
                // The status is set after the next screen is started and before this one finishes.
                AppStatusManager.getInstance().setAppStatus(1);
                finish();
            }
        },2000);
    }
}
