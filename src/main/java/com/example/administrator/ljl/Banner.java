/*
 * Shows a three-page swipeable intro with autoplay turned off, and reveals the enter button only
 * on the last page. Tapping it records a "banner" flag in the preferences held by
 * bufferImg.bufferImgthis, opens MainActivity and closes the intro.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import cn.bingoogolapple.bgabanner.BGABanner;

public class Banner extends Activity {
    private Button jinru;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banner);
        jinru=findViewById(R.id.banner_jinru);
        BGABanner bannerview=findViewById(R.id.bannerview);
        bannerview.setAutoPlayAble(false);
        bannerview.setData(new int[]{R.mipmap.banner1, R.mipmap.banner2, R.mipmap.banner3});
        bannerview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages are zero-based, so position 2 is the third and last image; on every other
                // page the button stays INVISIBLE and keeps its layout space.
                if(position==2){
                    jinru.setVisibility(View.VISIBLE);
                }else jinru.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Skip view id 0 means only the enter button is wired to this delegate.
        bannerview.setEnterSkipViewIdAndDelegate(0, R.id.banner_jinru, new BGABanner.GuideDelegate() {
            @Override
            public void onClickEnterOrSkip() {
                SharedPreferences.Editor editor = bufferImg.bufferImgthis.sp.edit();
                // apply() writes the flag in the background, so startActivity does not wait for
                // the disk write.
                editor.putBoolean("banner", true);
                editor.apply();
                startActivity(new Intent(Banner.this, MainActivity.class));
                finish();
            }
        });
    }
}
