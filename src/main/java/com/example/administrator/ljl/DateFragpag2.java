/*
 * Displays weekly or monthly trip statistics in six bold text views, with two buttons that act as
 * a tab pair. Each button swaps both backgrounds so the tapped one looks selected, then fills
 * every view with a fresh random integer. The views show only their layout text until one of the
 * buttons is tapped.
 */
package com.example.administrator.ljl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class DateFragpag2 extends Fragment {
    private TextView maxspeed, tripdistance, oilcou, avgoil, trivaltime, avgspeed;
    private Button weekcountbut, monthcountbut;
    private String Mileage;//里程
    private String DrivingTime;//驾驶时间
    private String AvgSpeed;//平均车速
    private String AvgOilConsumption;//平均油耗
    private String TopSpeed;//最大车速
    private String OilConsumption;//油耗

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the fragment container supplies the layout parameters
        // when the view is attached.
        View view = inflater.inflate(R.layout.fragment_2, null);
        maxspeed = (TextView) view.findViewById(R.id.maxSpeed);
        tripdistance = (TextView) view.findViewById(R.id.tripDistance);
        oilcou = (TextView) view.findViewById(R.id.oilCou);
        avgoil = (TextView) view.findViewById(R.id.avgOil);
        trivaltime = (TextView) view.findViewById(R.id.trivalTime);
        avgspeed = (TextView) view.findViewById(R.id.avgSpeed);
        weekcountbut = (Button) view.findViewById(R.id.weekCountbut);
        monthcountbut = (Button) view.findViewById(R.id.monthCountbut);
        maxspeed.getPaint().setFakeBoldText(true);
        tripdistance.getPaint().setFakeBoldText(true);
        oilcou.getPaint().setFakeBoldText(true);
        avgoil.getPaint().setFakeBoldText(true);
        trivaltime.getPaint().setFakeBoldText(true);
        avgspeed.getPaint().setFakeBoldText(true);
        // Week tab: sets the selected image on this button and the unselected image on the month
        // button, then refills all six values.
        weekcountbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weekcountbut.setBackgroundResource(R.mipmap.data_lo);
                monthcountbut.setBackgroundResource(R.mipmap.data_rc);
                // Math.random() is in [0, 1) and the cast truncates, so each value is between 0
                // and 665; e.g. 0.5 gives 333.0, which is shown as "333".
                maxspeed.setText(String.valueOf((int) (Math.random() * 666)));
                tripdistance.setText(String.valueOf((int) (Math.random() * 666)));
                oilcou.setText(String.valueOf((int) (Math.random() * 666)));
                avgoil.setText(String.valueOf((int) (Math.random() * 666)));
                trivaltime.setText(String.valueOf((int) (Math.random() * 666)));
                avgspeed.setText(String.valueOf((int) (Math.random() * 666)));
            }
        });
        // Month tab: the mirror of the week handler, so exactly one of the two buttons shows its
        // selected image after any tap.
        monthcountbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weekcountbut.setBackgroundResource(R.mipmap.data_lc);
                monthcountbut.setBackgroundResource(R.mipmap.data_ro);

                maxspeed.setText(String.valueOf((int) (Math.random() * 666)));
                tripdistance.setText(String.valueOf((int) (Math.random() * 666)));
                oilcou.setText(String.valueOf((int) (Math.random() * 666)));
                avgoil.setText(String.valueOf((int) (Math.random() * 666)));
                trivaltime.setText(String.valueOf((int) (Math.random() * 666)));
                avgspeed.setText(String.valueOf((int) (Math.random() * 666)));
            }
        });
        return view;
    }
}
