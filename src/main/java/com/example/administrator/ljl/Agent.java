/*
 * Agent dashboard. onCreate stores the instance in agentthis, builds the header and binds two
 * rows: one opens the balance log, the other opens the withdrawal screen with yuer passed as the
 * "jiner" extra. Each onResume starts a worker thread that calls Ksoap.Tuiguang.Agent_GetBalance
 * with this activity.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.ljl.base.BaseActivity;

public class Agent extends BaseActivity {
    LinearLayout daili_line1,daili_line2;
    /**
     * Static and starts as "". AgentTixian checks amounts against this value as the balance, so a
     * withdrawal can only pass once it holds a number.
     */
    static String yuer="";
    TextView daili_count;
    public static Agent agentthis;
    Singleton dd;
    {
        dd=Singleton.getInstance();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agentthis=this;
        setContentView(R.layout.activity_agent);

        new TuiguangTitle(this, "个人","代理商",null,null);

        initViews();
        initEvent();
    }

    private void initViews() {
        daili_count=(TextView)findViewById(R.id.daili_count);
        daili_line1= (LinearLayout) findViewById(R.id.daili_line1);
        daili_line2= (LinearLayout) findViewById(R.id.daili_line2);
    }

    private void initEvent() {
        daili_line1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Agent.this,AgentYueMingx.class));
            }
        });
        daili_line2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Agent.this,AgentTixian.class).putExtra("jiner",yuer));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is requested again every time the screen returns, off the UI thread.
        new Thread(){
            @Override
            public void run() {
                Ksoap.Tuiguang.Agent_GetBalance(Agent.this);
            }
        }.start();
    }
}
