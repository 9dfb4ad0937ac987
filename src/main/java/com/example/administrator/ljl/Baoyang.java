/*
 * Shows four maintenance values and refreshes them each time the screen resumes by calling
 * Ksoap.GetCarMaintain on a worker thread with this activity's handler. The reset button calls
 * Ksoap.CompleteCarMaintain the same way, and the right title opens BaoyangSet. Because loading
 * happens in onResume, returning from BaoyangSet fetches the values again. A static reference to
 * the latest instance is kept in baoyangthis so other code can reach it.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Baoyang extends Activity {
    private TextView titlebaoyangc,titlebaoyangr;
    private ImageView titlebaoyangl;
    TextView baoyangtext1,baoyangtext2,baoyangtext3,baoyangtext4;
    Button chongzhi;
    /**
     * Set in onCreate and never cleared, so it points at the most recently created instance even
     * after that screen is finished.
     */
    public static Baoyang baoyangthis;
    /**
     * Handed to Ksoap so its results can be posted back to the UI thread from the worker threads
     * started here.
     */
    Handler handler=new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baoyang);
        baoyangthis=this;
        titlebaoyangl=findViewById(R.id.title2L);
        titlebaoyangc=findViewById(R.id.title2C);
        titlebaoyangr=findViewById(R.id.title2R);
        baoyangtext1=findViewById(R.id.baoyangtext1);
        baoyangtext2=findViewById(R.id.baoyangtext2);
        baoyangtext3=findViewById(R.id.baoyangtext3);
        baoyangtext4=findViewById(R.id.baoyangtext4);
        chongzhi=findViewById(R.id.chongzhi);
        chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs on a new thread because the Ksoap calls do network I/O, which Android
                // forbids on the main thread.
                new Thread(){
                    @Override
                    public void run() {
                        Ksoap.CompleteCarMaintain(Baoyang.this,handler);
                    }
                }.start();
            }
        });
        titlebaoyangl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebaoyangr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Baoyang.this,BaoyangSet.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Thread(){
            @Override
            public void run() {
                Ksoap.GetCarMaintain(Baoyang.this,handler);
            }
        }.start();
    }

    /**
     * Sets views directly, so callers must be on the UI thread; the arguments go in order to
     * baoyangtext1 through baoyangtext4.
     */
    public void setbaoyang(String PlanMileage,String PlanTime,String RemainMileage,String RemainTime){
        baoyangtext1.setText(PlanMileage);
        baoyangtext2.setText(PlanTime);
        baoyangtext3.setText(RemainMileage);
        baoyangtext4.setText(RemainTime);
    }
}
