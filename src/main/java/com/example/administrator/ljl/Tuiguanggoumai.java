/*
 * Confirms a purchase, in one of two modes chosen by whether the launching Intent has a "text"
 * extra. That choice is stored in the shared Singleton's isNeedPay_750 flag. With the extra, the
 * screen shows a fixed 750.00元 and the confirm button calls TerminalFunc_Pay. Without it, the
 * price is loaded from the server, and confirm submits an order that uses the referrer id and
 * buyWay extras. Both calls run on a background thread and take the payMethod chosen with the two
 * payment rows.
 */
package com.example.administrator.ljl;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.administrator.ljl.base.BaseActivity;

import java.util.List;

public class Tuiguanggoumai extends BaseActivity {
    TextView tuijianren;
    TextView jiage;
    TextView yuanjiage;
    TextView tixing;
    LinearLayout weixinline;
    LinearLayout zhifubaoline;
    RadioButton weixin;
    RadioButton zhifubao;
    LinearLayout ll_tuijianren;
    Handler handler = new Handler();
    /**
     * 2 is the value set by the zhifubao row and 3 the value set by the weixin row; 2 is used if
     * neither row is tapped.
     */
    int payMethod = 2;
    /**
     * A process-wide instance, so the flag set in onCreate outlives this activity.
     */
    final Singleton dd = Singleton.getInstance();

    private List<Ksoap.json.GetMySellGoodsDatajson.Data> datas;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguanggoumai);
        // This must come before the title and initView, because both read the flag to pick their
        // texts and visibility.
        dd.setNeedPay_750(getIntent().hasExtra("text"));
        new TuiguangTitle(Tuiguanggoumai.this, dd.isNeedPay_750 ? "功能开通" :"我要购买", dd.isNeedPay_750 ? "确认支付" : "购买详情", "确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread() {
                    @Override
                    public void run() {
                        if (dd.isNeedPay_750) {
                            // The Intent extras and payMethod are read at click time on the worker
                            // thread, so the last row tapped decides the method.
                            Ksoap.Tuiguang.TerminalFunc_Pay(Tuiguanggoumai.this,handler,getIntent().getStringExtra("text"),payMethod);
                        }else{
                            // buyWay falls back to 2 when the Intent has no such extra.
                            Ksoap.Tuiguang.SubmitMySellLCBHOrder(Tuiguanggoumai.this, handler, getIntent().getStringExtra("tuijianrenid"), getIntent().getIntExtra("buyWay",2), payMethod);
                        }

                    }
                }.start();
            }

        });
        // initView must run before initListener, because the listeners are attached to views that
        // initView looks up.
        initView();
        initListener();
        new Thread() {
            @Override
            public void run() {
                datas = Ksoap.Tuiguang.GetMySellGoodsData(Tuiguanggoumai.this);
                // In pay mode the fetched list is ignored and the fixed price set in initView
                // stays.
                if (datas != null && !dd.isNeedPay_750) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first item is shown; a non-null but empty list would make
                            // get(0) throw on the UI thread.
                            jiage.setText(datas.get(0).getPrice());
                            yuanjiage.setText(datas.get(0).getMarketPrice());
                        }
                    });
                }
            }
        }.start();
    }

    private void initListener() {
        weixinline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row that is already chosen does nothing; otherwise both radio
                // buttons are set by hand so only one stays checked.
                if (!weixin.isChecked()) {
                    weixin.setChecked(true);
                    zhifubao.setChecked(false);
                    payMethod = 3;
                }
            }
        });
        zhifubaoline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!zhifubao.isChecked()) {
                    zhifubao.setChecked(true);
                    weixin.setChecked(false);
                    payMethod = 2;
                }
            }
        });
    }

    private void initView() {
        tuijianren = (TextView) findViewById(R.id.tuiguang_goumai_tuijianren);
        ll_tuijianren = (LinearLayout) findViewById(R.id.ll_tuijianren);
        jiage = (TextView) findViewById(R.id.tuiguang_goumai_jiage);
        yuanjiage = (TextView) findViewById(R.id.tuiguang_goumai_yuanjiage);
        // setFlags replaces all of the paint's flags with just strike-through, which draws the
        // original price crossed out.
        yuanjiage.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tixing = (TextView) findViewById(R.id.tuiguang_goumai_tixing);
        // Pay mode hides the reminder, the original price and the referrer row.
        if(dd.isNeedPay_750){
            tixing.setVisibility(View.GONE);
            jiage.setText("750.00元");
            yuanjiage.setVisibility(View.INVISIBLE);
            ll_tuijianren.setVisibility(View.GONE);
        }else{
            // The referrer text is only replaced when the extra is present; otherwise the layout's
            // text stays.
            if (getIntent().getStringExtra("tuijianrenxinxi") != null)
                tuijianren.setText(getIntent().getStringExtra("tuijianrenxinxi"));
        }

        weixinline = (LinearLayout) findViewById(R.id.tuiguang_goumai_weixinline);
        zhifubaoline = (LinearLayout) findViewById(R.id.tuiguang_goumai_zhifubaoline);
        weixin = (RadioButton) findViewById(R.id.tuiguang_goumai_weixin);
        zhifubao = (RadioButton) findViewById(R.id.tuiguang_goumai_zhifubao);
    }

}
