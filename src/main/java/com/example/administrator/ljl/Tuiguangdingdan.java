/*
 * Shows the order menu of the promotion section. It opens the address screen, or the order list
 * screen with an "item" index for the chosen tab. Each entry only starts an activity, and no state
 * is kept between clicks.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.example.administrator.ljl.base.BaseActivity;

public class Tuiguangdingdan extends BaseActivity {

    LinearLayout shouhuodizhi, quanbudingdan, daifukuan, daifahuo, daishouhuo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguangdingdan);
        new TuiguangTitle(this, "我的推广", "我的订单", null, null);
        shouhuodizhi = (LinearLayout) findViewById(R.id.tuiguang_dingdan_shouhuodizhi);
        shouhuodizhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Tuiguangdingdan.this, Tuiguangdizhi.class));
            }
        });
        quanbudingdan = (LinearLayout) findViewById(R.id.tuiguang_dingdan_quanbudingdan);
        quanbudingdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list screen receives an index that picks the starting tab. Here 0 is the
                // full list, and the next three entries pass 1, 2 and 3 in the order they are laid
                // out.
                startActivity(new Intent(Tuiguangdingdan.this, Tuiguangquanbudingdan.class).putExtra("item", 0));
            }
        });
        daifukuan = (LinearLayout) findViewById(R.id.tuiguang_dingdan_daifukuan);
        daifahuo = (LinearLayout) findViewById(R.id.tuiguang_dingdan_daifahuo);
        daishouhuo = (LinearLayout) findViewById(R.id.tuiguang_dingdan_daishouhuo);
        daifukuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Tuiguangdingdan.this, Tuiguangquanbudingdan.class).putExtra("item", 1));
            }
        });
        daifahuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Tuiguangdingdan.this, Tuiguangquanbudingdan.class).putExtra("item", 2));
            }
        });
        daishouhuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Tuiguangdingdan.this, Tuiguangquanbudingdan.class).putExtra("item", 3));
            }
        });

    }
}
