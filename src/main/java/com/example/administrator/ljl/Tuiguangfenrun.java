/*
 * Shows the user's profit screen. The title bar's right button opens the withdrawal screen. On
 * creation the activity stores itself in a static field and starts a background call that is given
 * this activity. Nothing in this class writes to the five profit TextViews or uses the handler;
 * both are reachable through the static instance.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.ljl.base.BaseActivity;

public class Tuiguangfenrun extends BaseActivity {
    TextView TotalProfit;
    TextView CurrentProfit;
    TextView TakeProfit;
    TextView DisableProfit;
    TextView CurrentCanTakeProfit;
    /**
     * Created while the activity is constructed on the main thread, so any Runnable posted to it
     * runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Each onCreate overwrites this field, and this class never clears it.
     */
    public static Tuiguangfenrun tuiguangfenrunthis;





    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguangfenrun);
        tuiguangfenrunthis=this;
        new TuiguangTitle(Tuiguangfenrun.this ,"我的推广","我的分润","提现",new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Tuiguangfenrun.this,Tuiguangtixian.class));
            }
        });

        TotalProfit =(TextView)findViewById(R.id.tuiguang_tuiguangfenrun_TotalProfit);
        CurrentProfit=(TextView)findViewById(R.id.tuiguang_tuiguangfenrun_CurrentProfit);
        TakeProfit=(TextView)findViewById(R.id.tuiguang_tuiguangfenrun_TakeProfit);
        DisableProfit=(TextView)findViewById(R.id.tuiguang_tuiguangfenrun_DisableProfit);
        CurrentCanTakeProfit=(TextView)findViewById(R.id.tuiguang_tuiguangfenrun_CurrentCanTakeProfit);
        new Thread(){
            @Override
            public void run() {
                // The return value is not used here.
                Ksoap.Tuiguang.GetMySellProfitData(Tuiguangfenrun.this);

            }
        }.start();


    }
}
