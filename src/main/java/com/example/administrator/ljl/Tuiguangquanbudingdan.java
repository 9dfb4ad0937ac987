/*
 * Shows the user's sales orders in four swipeable tabs: all, awaiting info, awaiting shipment, and
 * shipped. Each tab is a ListView held in a ViewPager. onResume fetches the full order list on a
 * worker thread, but only while the shuaxin flag is set. Back on the UI thread it sorts the orders
 * into three filtered lists and gives each ListView its own dingdanadapter. The adapter builds
 * each row and wires its buttons according to the order state. The "complete info" button sets
 * shuaxin again, so the list is fetched anew when the user returns.
 */
package com.example.administrator.ljl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class Tuiguangquanbudingdan extends BaseActivity {


    /**
     * Found in onCreate. It gets pagerAdapter only after stripset has styled the tab strip.
     */
    ViewPager viewPager;

    /**
     * Page i of this list pairs with title i of titleList, because the adapter reads both lists by
     * the same position.
     */
    private List<View> viewList;//view数组
    private List<String> titleList;//tab名的列表
    PagerTabStrip pagertab;

    /**
     * These are created empty in onCreate and get adapters only after a successful fetch. Until
     * then every tab shows nothing.
     */
    private ListView listView1, listView2, listView3, listView4;
    /**
     * Starts true, so the first onResume fetches. It is cleared before the fetch, so later resumes
     * reuse the lists. The "完善资料" button sets it back to true.
     */
    Boolean shuaxin = true;

    /**
     * Written on the worker thread and read inside the runOnUiThread callback. A null value makes
     * that callback show the failure toast.
     */
    private List<Ksoap.json.GetMySellOrderListjson.Data> orders;
    /**
     * This list and the next two are rebuilt on every successful fetch. They hold the same Data
     * objects as orders; only their grouping differs.
     */
    private List<Ksoap.json.GetMySellOrderListjson.Data> incompleteOrders;
    private List<Ksoap.json.GetMySellOrderListjson.Data> toShipOrders;
    private List<Ksoap.json.GetMySellOrderListjson.Data> shippedOrders;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguangquanbudingdan);
        new TuiguangTitle(this, "我的订单", "全部订单", null, null);
        titleList = new ArrayList<>();
        viewList = new ArrayList<>();
        titleList.add("全部");
        titleList.add("待完善资料");
        titleList.add("待发货");
        titleList.add("待收货");
        listView1 = new ListView(this);
        listView2 = new ListView(this);
        listView3 = new ListView(this);
        listView4 = new ListView(this);
        viewList.add(listView1);
        viewList.add(listView2);
        viewList.add(listView3);
        viewList.add(listView4);
        viewPager = findViewById(R.id.tuiguang_quanbudingdan_viewpage);
        stripset();
        viewPager.setAdapter(pagerAdapter);
        // Default 0 opens the "全部" tab. ViewPager clamps an out-of-range index to the first or
        // last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("item",0));
    }

    /**
     * Colours are ARGB, so the leading 0xff makes the text and the indicator fully opaque.
     */
    private void stripset() {
        pagertab = findViewById(R.id.tuiguang_quanbudingdan_pagertitlestrip);
        pagertab.setTextColor(0xff29d9fe);
        // 30 raw pixels, not scaled by screen density.
        pagertab.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        pagertab.setTabIndicatorColor(0xff29d9fe);
    }

    /**
     * This field initializer runs before onCreate. It is safe because the ViewPager calls these
     * methods only after setAdapter, when viewList and titleList already exist.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same four ListViews are reused each time a page is rebuilt. destroyItem must
            // detach a page before it can be added again; addView throws if the child still has a
            // parent.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView(viewList.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume while the flag is false skips the network entirely and leaves the current
        // lists as they are.
        if (shuaxin) {
            shuaxin = false;
            new Thread() {
                @Override
                public void run() {
                    // The network call runs off the main thread. Every view change below is posted
                    // back through runOnUiThread.
                    orders = Ksoap.Tuiguang.GetMySellOrderList(Tuiguangquanbudingdan.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the adapters set by an earlier fetch stay in place, so
                            // the tabs keep their old contents.
                            if (orders == null) {
                                Toast.makeText(Tuiguangquanbudingdan.this,"获取订单失败",Toast.LENGTH_SHORT).show();
                            } else {
                                incompleteOrders=new ArrayList<>();
                                toShipOrders=new ArrayList<>();
                                shippedOrders=new ArrayList<>();
                                // Example: an order in state 2 with orderIsOK "True" goes to
                                // toShipOrders, and one with "False" goes to incompleteOrders.
                                // State 3 goes to shippedOrders. States 1, 4 and -1 appear only in
                                // the "全部" tab. The comparison is case-sensitive, so "true" counts
                                // as incomplete.
                                for (Ksoap.json.GetMySellOrderListjson.Data order : orders) {
                                    if (order.getMemberOrder_orderState() == 2) {
                                        if (order.getMemberOrder_orderIsOK().equals("True")) {
                                            toShipOrders.add(order);
                                        } else {
                                            incompleteOrders.add(order);
                                        }
                                    } else if (order.getMemberOrder_orderState() == 3) {
                                        shippedOrders.add(order);
                                    }
                                }
                                // New adapters replace the old ones on each refresh, so every row
                                // is rebuilt from the new lists.
                                dingdanadapter adapter1 = new dingdanadapter(Tuiguangquanbudingdan.this, orders);
                                dingdanadapter adapter2 = new dingdanadapter(Tuiguangquanbudingdan.this, incompleteOrders);
                                dingdanadapter adapter3 = new dingdanadapter(Tuiguangquanbudingdan.this, toShipOrders);
                                dingdanadapter adapter4 = new dingdanadapter(Tuiguangquanbudingdan.this, shippedOrders);
                                listView1.setAdapter(adapter1);
                                listView2.setAdapter(adapter2);
                                listView3.setAdapter(adapter3);
                                listView4.setAdapter(adapter4);

                            }
                        }
                    });

                }
            }.start();
        }

    }

    /**
     * Row adapter for one tab. It keeps the given list by reference and reads it on every call.
     */
    class dingdanadapter extends BaseAdapter {
        Context context;
        List<Ksoap.json.GetMySellOrderListjson.Data> list;

        /**
         * The raw List parameter is assigned to the typed field unchecked. A list of another
         * element type fails only when getView reads an element.
         */
        public dingdanadapter(Context context, List list) {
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
            // The id is just the position, so it carries no order identity.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            convertView = null; // a recycled row keeps the order it was bound to, so every row is bound anew
            // convertView was just set to null, so this branch builds and binds a fresh row on
            // every call.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.tuiguangdingdanlist, parent, false);
                viewHolder.layout = convertView.findViewById(R.id.layout);
                viewHolder.goods_name = convertView.findViewById(R.id.goods_name);
                viewHolder.memberOrder_amount = convertView.findViewById(R.id.memberOrder_amount);
                viewHolder.memberOrder_amount2 = convertView.findViewById(R.id.memberOrder_amount2);
                viewHolder.goods_descr = convertView.findViewById(R.id.goods_descr);
                viewHolder.button1 = convertView.findViewById(R.id.button1);
                viewHolder.button2 = convertView.findViewById(R.id.button2);
                viewHolder.button3 = convertView.findViewById(R.id.button3);
                viewHolder.yuanjiage = convertView.findViewById(R.id.yuanjiage);
                viewHolder.textxinxi = convertView.findViewById(R.id.textxinxi);

                // Stored so that the switch below picks the buttons and status text for this row's
                // state.
                viewHolder.orderState = list.get(position).getMemberOrder_orderState();
                viewHolder.goods_name.setText(list.get(position).getGoods_name());
                viewHolder.memberOrder_amount.setText(list.get(position).getMemberOrder_amount());
                viewHolder.memberOrder_amount2.setText(list.get(position).getMemberOrder_amount() + "元");
                viewHolder.goods_descr.setText(list.get(position).getGoods_descr());
                // Draws yuanjiage with a strike-through. Paint.setFlags replaces the paint's whole
                // flag set rather than adding to it.
                viewHolder.yuanjiage.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                // Tapping anywhere on the row opens the detail screen. The order object for this
                // position is passed as the "bean" extra.
                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(context, Tuiguangdingdanxiangqing.class).putExtra("bean", list.get(position)));

                    }
                });
                // Every row's middle button reads "联系商家", whatever the order state.
                viewHolder.button2.setText("联系商家");
                viewHolder.button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a chat link through ACTION_VIEW. If no installed app handles the
                        // scheme, startActivity throws, and the catch shows a toast instead.
                        String qquri = "mqqwpa://im/chat?chat_type=wpa&uin=" + "12345678";
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qquri)));
                        } catch (Exception e) {
                            Toast.makeText(context, "联系失败,未安装手机QQ,或其他原因+\n+客服QQ:12345678", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // States 1, 2, 3, 4 and -1 are handled. For any other value the buttons and status
                // text keep their layout defaults.
                switch (viewHolder.orderState) {
                    case 1:
                        viewHolder.button1.setVisibility(View.INVISIBLE);
                        // In state 1 button3 is relabelled but gets no click listener here.
                        viewHolder.button3.setText("付款");
                        viewHolder.textxinxi.setText("等待买家付款");

                        break;
                    case 2:
                        // Uses the same "True" test as the tab split in onResume, so rows in the
                        // "待发货" tab always take this branch.
                        if (list.get(position).getMemberOrder_orderIsOK().equals("True")) {
                            viewHolder.button1.setVisibility(View.INVISIBLE);
                            viewHolder.button3.setText("查看订单");
                            viewHolder.textxinxi.setText("待发货");
                            viewHolder.button3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(context, Tuiguangdingdanxiangqing.class).putExtra("bean", list.get(position)));
                                }
                            });
                        } else {
                            viewHolder.button1.setVisibility(View.INVISIBLE);
                            viewHolder.button3.setText("完善资料");
                            viewHolder.textxinxi.setText("请完善资料");
                            viewHolder.button3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Raising the flag makes onResume fetch again after the info
                                    // screen closes, so the order can move to "待发货".
                                    shuaxin = true;
                                    // The order number reaches Tuiguangaichexinxi through
                                    // Ksoap.Tuiguang.orderNo, not as an intent extra.
                                    Ksoap.Tuiguang.orderNo = list.get(position).getMemberOrder_orderNo();
                                    startActivity(new Intent(Tuiguangquanbudingdan.this, Tuiguangaichexinxi.class));
                                }
                            });
                        }

                        break;
                    case 3:
                        viewHolder.button1.setVisibility(View.INVISIBLE);
                        viewHolder.button3.setText("查看订单");
                        viewHolder.textxinxi.setText("已发货");
                        viewHolder.button3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(context, Tuiguangdingdanxiangqing.class).putExtra("bean", list.get(position)));
                            }
                        });
                        break;
                    case 4:
                        // Finished orders in state 4 and closed ones in state -1 show only the
                        // status text and the contact button.
                        viewHolder.button1.setVisibility(View.INVISIBLE);
                        viewHolder.button3.setVisibility(View.INVISIBLE);
                        viewHolder.textxinxi.setText("订单完成");
                        break;
                    case -1:
                        viewHolder.button1.setVisibility(View.INVISIBLE);
                        viewHolder.button3.setVisibility(View.INVISIBLE);
                        viewHolder.textxinxi.setText("交易关闭");
                        break;

                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            return convertView;
        }

        /**
         * Holds the row's views and its order state. It is attached to the row with setTag.
         */
        class ViewHolder {
            TextView goods_name, memberOrder_amount, memberOrder_amount2, goods_descr,
                    yuanjiage, textxinxi;
            Button button1, button2, button3;
            RelativeLayout layout;
            int orderState;
        }
    }
}
