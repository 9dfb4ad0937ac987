/*
 * Fetches the URL of the user's sales QR code once, on a background thread, when the screen is
 * created, and shares it through OnekeyShare when the share icon is tapped. The worker thread
 * writes the url field and the click handler reads it. If the field is still null, because the
 * fetch has not finished or returned null, a toast is shown instead of the share sheet. Both the
 * left icon and the left text close the screen.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class Tuiguangerweima extends Activity {
   public ImageView erweima;
    public TextView name;
    public TextView diqu;
    public Switch yinsi;
    public ImageView fenxiang;
    /**
     * Written by the worker thread and read on the UI thread; it is null until the fetch returns a
     * value.
     */
    String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguangerweima);
        initview();
        new Thread(){
            @Override
            public void run() {
                 url = Ksoap.Tuiguang.GetMySellQRCodeData(Tuiguangerweima.this);


            }
        }.start();

    }

    private void initview() {
        erweima = (ImageView)findViewById(R.id.tuiguang_erweima_erweima);
        name=(TextView)findViewById(R.id.tuiguang_erweima_name);
        diqu=(TextView)findViewById(R.id.tuiguang_erweima_diqu);
        yinsi=(Switch)findViewById(R.id.tuiguang_erweima_yinsi);
        fenxiang =(ImageView)findViewById(R.id.righttext);
        findViewById(R.id.leftimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.lefttext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        fenxiang.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // A null value covers both a fetch still in progress and one that failed.
                if(url!=null){

                    OnekeyShare oks = new OnekeyShare();
//关闭sso授权
                    oks.disableSSOWhenAuthorize();

                    oks.setTitle("联车宝盒");
                    // The same URL is used as the title link, the image, the page link and the
                    // site link.
                    oks.setTitleUrl(url);
                    oks.setText("扫码购买联车宝盒");
                    oks.setImageUrl(url);
                    oks.setUrl(url);
                    oks.setComment("扫码购买联车宝盒");
                    // The site name comes from the app_name string resource.
                    oks.setSite(getString(R.string.app_name));
                    oks.setSiteUrl(url);

// 启动分享GUI
                    oks.show(Tuiguangerweima.this);
                }else{
                    Toast.makeText(Tuiguangerweima.this,"二维码获取失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


}
