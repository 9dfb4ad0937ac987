/*
 * Shows the agent's past withdrawal requests. onCreate starts a worker thread that loads them
 * through Ksoap.Tuiguang.Agent_GetBalanceWithdrawList into the list field. Only a non-null result
 * leads to the adapter being installed on the UI thread; a null result leaves the list empty on
 * screen. The load happens once per activity creation, not on resume.
 */
package com.example.administrator.ljl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.ljl.base.BaseActivity;

import java.util.List;

public class AgentTixianJilu extends BaseActivity {
    ListView listview;
    /**
     * Written by the worker thread before the adapter is created, then read by WithdrawLogAdapter
     * on the UI thread.
     */
    List<Ksoap.json.GetSellProfitWithdrawListjson.Data> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_tixian_jilu);
        listview=(ListView)findViewById(R.id.agent_tixianjilu_listview);
        new TuiguangTitle(this, "提现","申请记录",null,null);
        new Thread(){
            @Override
            public void run() {
                list=Ksoap.Tuiguang.Agent_GetBalanceWithdrawList(AgentTixianJilu.this);
                if(list!=null)
                AgentTixianJilu.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listview.setAdapter(new WithdrawLogAdapter());
                    }
                });
            }
        }.start();
    }
    class WithdrawLogAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            Ksoap.json.GetSellProfitWithdrawListjson.Data record=list.get(position);
            // Each row is freshly inflated; convertView is not reused.
            View view=LayoutInflater.from(AgentTixianJilu.this).inflate(R.layout.tuiguangtixianjilulist,parent, false);
            TextView amount=(TextView) view.findViewById(R.id.text1);
            TextView time=(TextView) view.findViewById(R.id.text2);
            TextView account=(TextView) view.findViewById(R.id.text3);
            TextView state=(TextView) view.findViewById(R.id.text4);
            amount.setText(record.getAmount());
            time.setText(record.getInTime());
            // Account types "2", "3" and "4" are shown as 支付宝, 微信 and 储蓄卡 before the account id,
            // so type "3" with id "abc" shows "微信 abc". Any other type leaves the text view as the
            // layout defines it.
            switch (record.getToAccountType()){
                case "2":
                    account.setText("支付宝 "+record.getToAccountId());
                    break;
                case "3":
                    account.setText("微信 "+record.getToAccountId());
                    break;
                case "4":
                    account.setText("储蓄卡 "+record.getToAccountId());
                    break;
            }
            // State codes map to 申请中 for "1", 申请成功 for "2", 已打款 for "3" and 申请失败 for "-2". Any
            // other code leaves the layout's text.
            switch (record.getWithdrawState()){
                case "1":
                    state.setText("申请中");
                    break;
                case "2":
                    state.setText("申请成功");
                    break;
                case "3":
                    state.setText("已打款");
                    break;
                case "-2":
                    state.setText("申请失败");
                    break;
            }
            return view;
        }
    }
}
