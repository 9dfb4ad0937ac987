/*
 * Lists the violations passed in the intent and totals them into one summary line. Tapping a row
 * forwards the same intent, plus the row index, to Weizhangneirong.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class Weizhangxiangqing extends Activity{
    private ListView listView;
    private TextView tongji,chepai;
    private List<CarWZQueryjson.Violation> violations;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weizhangxiangqing);
        listView=(ListView) findViewById(R.id.weizhangxiangqinglistview);
        tongji=(TextView)findViewById(R.id.weizhangxiangqing_tongji);
        chepai=(TextView)findViewById(R.id.weizhangxiangqing_chepai);
        Intent intent=getIntent();
        chepai.setText(intent.getStringExtra("carId"));
         violations=(List<CarWZQueryjson.Violation>) intent.getSerializableExtra("intent");
         // Without a list, both the list view and the summary are hidden.
         if (violations!=null){
        listView.setAdapter(new Weizhangxiangqingadapter(this,violations));
        int koufeng=0;
        double jiner=0;
        for (CarWZQueryjson.Violation violation:violations){
            // Points must parse as int and fines as decimals; otherwise NumberFormatException.
            koufeng+=Integer.parseInt(violation.getDeductPoint());
            jiner+=Double.parseDouble(violation.getFaKuanJinE());
        }
        // For example, points "3" and "6" with fines "200" and "50.5" give 2 violations, 9 points
        // and 250.5 yuan. The "#.##" format keeps at most two decimals and drops trailing zeros,
        // so 250.0 prints as "250".
        tongji.setText("共违章"+violations.size()+"次，计"+koufeng +"分，罚款"+new java.text.DecimalFormat("#.##").format(jiner)+"元。");}else{
             listView.setVisibility(View.GONE);
             tongji.setVisibility(View.GONE);
         }

         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // The incoming intent is reused, so "carId" and the "intent" list carry over and
                 // only "int" is added; these are the three extras that Weizhangneirong reads.
                 intent.setClass(Weizhangxiangqing.this,Weizhangneirong.class);
                 intent.putExtra("int",position);
                 startActivity(intent);
             }
         });
        findViewById(R.id.title2L).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
