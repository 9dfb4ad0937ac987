/*
 * Shows one violation's details. The extras are read once in onCreate: the car id goes to the
 * plate view, and the chosen list entry fills five views with time, place, offence name, fine and
 * deducted points. Tapping the title's left view closes the screen.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Detail screen for one entry. Expects "carId", a serialized CarWZQueryjson.Violation list under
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

        // Unchecked cast of the serialized list; the extra must be present, because get is called
        // on the result without a null check.
        List<CarWZQueryjson.Violation> violations=(List<CarWZQueryjson.Violation>)intent.getSerializableExtra("intent");


        // A missing "int" extra falls back to index 0; the index must lie inside the list.
        CarWZQueryjson.Violation violation=violations.get(getIntent().getIntExtra("int",0));
        TextView timeText=(TextView)findViewById(R.id.weizhangneirong_text1);
        TextView placeText=(TextView)findViewById(R.id.weizhangneirong_text2);
        TextView offenceText=(TextView)findViewById(R.id.weizhangneirong_text3);
        TextView fineText=(TextView)findViewById(R.id.weizhangneirong_text4);
        TextView pointsText=(TextView)findViewById(R.id.weizhangneirong_text5);
        timeText.setText(violation.getWeiFaShiJian());
        placeText.setText(violation.getWeiFaDiZhi());
        offenceText.setText(violation.getWeiFaXinWeiMingCheng());
        fineText.setText(violation.getFaKuanJinE());
        pointsText.setText(violation.getDeductPoint());
        findViewById(R.id.title2L).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
