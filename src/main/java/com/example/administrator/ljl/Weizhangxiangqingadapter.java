/*
 * Turns each violation into one multi-line TextView, reusing a recycled row when the list passes
 * one back.
 */
package com.example.administrator.ljl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** Rows of the violation list: time, place, offence, fine and points of each violation. */
public class Weizhangxiangqingadapter extends BaseAdapter {
    private final Context context;
    private final List<CarWZQueryjson.Violation> list;

    public Weizhangxiangqingadapter(Context context, List<CarWZQueryjson.Violation> list) {
        this.context = context;
        this.list = list;
    }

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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are only ever plain TextViews created below, so any convertView handed back is one
        // of them and the cast holds.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            // 12dp of padding converted to pixels by the screen density, e.g. 36 px at density 3.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
        }
        CarWZQueryjson.Violation item = list.get(position);
        // The text is set on every call, for new and reused rows alike, so a recycled row never
        // keeps the previous violation.
        row.setText(item.getWeiFaShiJian() + "\n" + item.getWeiFaDiZhi() + "\n"
                + item.getWeiFaXinWeiMingCheng() + "\n罚款" + item.getFaKuanJinE() + "元，扣"
                + item.getDeductPoint() + "分");
        return row;
    }
}
