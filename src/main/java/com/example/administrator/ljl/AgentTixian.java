/*
 * Withdrawal request screen. The header's "申请" action checks the typed amount against the "jiner"
 * balance passed in by the caller. If the amount is valid, it is submitted through
 * Ksoap.Tuiguang.Agent_ApplyBalanceWithdraw on a worker thread; if not, a toast is shown instead.
 * The record link opens AgentTixianJilu.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;

public class AgentTixian extends BaseActivity {
    EditText jine;
    TextView jilu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_tixian);
        jine=(EditText)findViewById(R.id.agent_tixian_jine);
        jilu=(TextView)findViewById(R.id.agent_tixian_jilu);
        new TuiguangTitle(this, "代理商","提现","申请", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole submit path runs only when interval_time.isFastClick() returns true; a
                // tap it rejects does nothing and shows no toast.
                if (interval_time.isFastClick()){

                    String amount=jine.getText().toString();
                    String jiner=getIntent().getStringExtra("jiner");
                    // A valid amount is a number, at least 200, a whole multiple of 100, and no
                    // more than the "jiner" balance, which is "" until the balance has loaded.
                    // With a balance of 350, 300 passes, 250 fails (remainder 50) and 100 fails
                    // (below 200).
                    if (amount!=null&&amount.matches("\\d+\\.?\\d*")&&jiner.matches("\\d+\\.?\\d*")&&Double.valueOf(amount)>=200&&Double.valueOf(amount)%100==0&&Double.valueOf(amount)<=Double.valueOf(jiner)    ){
                        // The network call runs off the UI thread and reads the field's text again
                        // at that point instead of reusing amount.
                        new Thread(){
                            @Override
                            public void run() {
                                Ksoap.Tuiguang.Agent_ApplyBalanceWithdraw(AgentTixian.this,jine.getText().toString());
                            }
                        }.start();
                    }else{
                        Toast.makeText(AgentTixian.this, "请填写有效的金额数", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });
        // Opens the list of past withdrawal requests.
        jilu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AgentTixian.this,AgentTixianJilu.class));
            }
        });
    }
}
