/*
 * Shows a fixed "about" screen. onCreate inflates the layout, puts a back arrow and the title "关于"
 * into the header views, fills one text view with a hard-coded company description, and wires the
 * arrow to close the activity. The hardware back key is also routed to finish in onKeyDown.
 */
package com.example.administrator.ljl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.ljl.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutWcb extends BaseActivity {

    /**
     * Header's left view, used here as the back button.
     */
    private ImageView aboutback;
    private TextView abouttext;
    private TextView text;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutwcb);
        //头
        aboutback = (ImageView) findViewById(R.id.title2L);
        aboutback.setImageResource(R.mipmap.title_back);
        abouttext = (TextView) findViewById(R.id.title2C);
        text = (TextView) findViewById(R.id.text1);

        abouttext.setText("关于");

        // Paragraphs are split with "\n" and indented with leading spaces, so the text's layout
        // comes from the string itself rather than from the view.
        text.setText(   "    “示例”是由示例科技开发，" +
                        "拥有完全自主知识产权。\n" +
                        "    示例科技成立于2012年，" +
                        "主要从事汽车后市场行业，公司主要产品领域汽车电子、汽车养护、汽车能源。" +
                        "公司拥有自主知识产权的汽车智能车窗系统、后视镜系统，天窗关闭系统、" +
                        "自动大灯系统、自动雨刷系统、汽车防盗系统、无钥匙进入系统、车辆远程控制系统、" +
                        "发动机多功能可视除碳还原机等。目前，公司示例品牌系列产品， " +
                        "经相关专家和和汽车行业鉴定，研究成果达到同行业先进水平。\n" +
                        "    公司的服务理念 秉承以人为本，诚信合作的原则，在接下来的时间里，" +
                        "示例还将继续努力，为现今的汽车科技时代贡献自己的一份力量，" +
                        "成为真正的汽车后市场行业领跑者！\n" +
                        "    企业宗旨：以质量求生存，以服务求发展。\n" +
                        "    经营理念：诚信、合作、共赢、发展。\n" +
                        "    公司愿景：成为汽车后市场行业领跑者。");

        //头监听
        aboutback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    /**
     * 跳回上一页
     *
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the down action of the back key finishes the activity. Every key, handled or not,
        // returns false, which tells Android the event was not consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {

            finish();
        }

        return false;
    }
}
