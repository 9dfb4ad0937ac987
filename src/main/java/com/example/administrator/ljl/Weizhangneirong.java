package com.example.administrator.ljl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Detail screen for one entry. Expects "carId", a serialized CarWZQueryjson.json3 list under
 * "intent", and an index into that list under "int".
 */
public class Weizhangneirong  extends Activity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.weizhangneirong);
        Intent intent=getIntent();


        TextView weifachepai=(TextView)findViewById(R.id.weizhangneirong_chepai);


        weifachepai.setText(intent.getStringExtra("carId"));

        // Without an "intent" extra the list is null and the get below throws. An index outside
        // the list also throws.
        List<CarWZQueryjson.json3> json3s=(List<CarWZQueryjson.json3>)intent.getSerializableExtra("intent");


        // The index defaults to 0 when "int" is absent.
        CarWZQueryjson.json3 json3=json3s.get(getIntent().getIntExtra("int",0));
        TextView weizhangneirong_text1=(TextView)findViewById(R.id.weizhangneirong_text1);
        TextView weizhangneirong_text2=(TextView)findViewById(R.id.weizhangneirong_text2);
        TextView weizhangneirong_text3=(TextView)findViewById(R.id.weizhangneirong_text3);
        TextView weizhangneirong_text4=(TextView)findViewById(R.id.weizhangneirong_text4);
        TextView weizhangneirong_text5=(TextView)findViewById(R.id.weizhangneirong_text5);
        weizhangneirong_text1.setText(json3.getWeiFaShiJian());
        weizhangneirong_text2.setText(json3.getWeiFaDiZhi());
        weizhangneirong_text3.setText(json3.getWeiFaXinWeiMingCheng());
        weizhangneirong_text4.setText(json3.getFaKuanJinE());
        weizhangneirong_text5.setText(json3.getDeductPoint());
        findViewById(R.id.title2L).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
