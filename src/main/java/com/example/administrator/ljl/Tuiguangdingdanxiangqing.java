/*
 * Shows one order's details from the bean passed in the opening Intent. The first switch fills the
 * receiver lines according to the delivery mode. The second switch sets the status text and
 * reveals more timestamps and shipping details as the order state advances. All three action
 * buttons are hidden, so this screen only displays data.
 */
package com.example.administrator.ljl;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.administrator.ljl.base.BaseActivity;

public class Tuiguangdingdanxiangqing extends BaseActivity {

    TextView zhuangtai, toName, toAddress, orderNo, InTime, payTime, deliveryTime, express, waybillNo;
    Ksoap.json.GetMySellOrderListjson.Data bean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguangdingdanxiangqing);
        // The opener must put a Serializable of this exact type under "bean". Every field below is
        // read from it.
        bean = (Ksoap.json.GetMySellOrderListjson.Data) getIntent().getSerializableExtra("bean");
        new TuiguangTitle(this, "全部订单", "订单详情", null, null);
        zhuangtai = (TextView) findViewById(R.id.tuiguang_dingdanxiangqing_zhuangtai);
        toName = (TextView) findViewById(R.id.tuiguang_dingdanxiangqing_toName);
        toAddress = (TextView) findViewById(R.id.tuiguang_dingdanxiangqing_toAddress);
        TextView yuanjiage = (TextView) findViewById(R.id.yuanjiage);
        TextView textxinxi = (TextView) findViewById(R.id.textxinxi);
        TextView goods_name = (TextView) findViewById(R.id.goods_name);
        TextView memberOrder_amount = (TextView) findViewById(R.id.memberOrder_amount);
        TextView memberOrder_amount2 = (TextView) findViewById(R.id.memberOrder_amount2);
        TextView goods_descr = (TextView) findViewById(R.id.goods_descr);
        Button button1 = (Button) findViewById(R.id.button1);
        Button button2 = (Button) findViewById(R.id.button2);
        Button button3 = (Button) findViewById(R.id.button3);
        goods_name.setText(bean.getGoods_name());
        memberOrder_amount.setText(bean.getMemberOrder_amount());
        // The same amount is shown twice, the second time with a currency suffix appended.
        memberOrder_amount2.setText(bean.getMemberOrder_amount() + "元");
        goods_descr.setText(bean.getGoods_descr());
        // 中划线
        yuanjiage.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // INVISIBLE, unlike GONE, keeps the buttons' layout space. No click listeners are set on
        // them.
        button1.setVisibility(View.INVISIBLE);
        button2.setVisibility(View.INVISIBLE);
        button3.setVisibility(View.INVISIBLE);
        orderNo = (TextView) findViewById(R.id.tuiguang_dingdanxiangqing_orderNo);
        InTime = (TextView) findViewById(R.id.tuiguang_dingdanxiangqing_InTime);
        payTime = (TextView) findViewById(R.id.tuiguang_dingdanxiangqing_payTime);
        deliveryTime = (TextView) findViewById(R.id.tuiguang_dingdanxiangqing_deliveryTime);
        express = (TextView) findViewById(R.id.tuiguang_dingdanxiangqing_expressName);
        waybillNo = (TextView) findViewById(R.id.metuiguang_dingdanxiangqing_expressWaybillNo);
        // Uses the same delivery codes that Tuiguangaichexinxi submits. Any other value leaves
        // both receiver fields with their layout text.
        switch (bean.getMemberOrder_takeDeliveryType()) {
            case 1:
                toName.setText(bean.getMemberOrder_toName());
                toAddress.setText(bean.getMemberOrder_toArea() + bean.getMemberOrder_toAddress());
                break;
            case 2:
                toName.setText("到店安装");
                toAddress.setText("示例大道88号");
                break;
            case 3:
                toName.setText("无需发货");
                toAddress.setText("");
                break;
        }

        // Later states fill more fields. For example, state 2 adds payTime, and states 3 and 4
        // also add delivery time, courier and waybill number. A state outside -1 and 1 to 4 leaves
        // every status field untouched.
        switch (bean.getMemberOrder_orderState()) {
            case -1:
                zhuangtai.setText("交易关闭");
                textxinxi.setText("交易关闭");
                orderNo.setText(bean.getMemberOrder_orderNo());
                InTime.setText(bean.getMemberOrder_inTime());
                break;
            case 1:
                zhuangtai.setText("等待买家付款");
                textxinxi.setText("等待买家付款");
                orderNo.setText(bean.getMemberOrder_orderNo());
                InTime.setText(bean.getMemberOrder_inTime());
                break;
            case 2:
                // This is an exact, case-sensitive comparison with the string "True". Any other
                // value, such as "true", shows the prompt to complete the information.
                if (bean.getMemberOrder_orderIsOK().equals("True")) {
                    zhuangtai.setText("等待商家发货");
                    textxinxi.setText("等待商家发货");
                } else {
                    zhuangtai.setText("请完善资料");
                    textxinxi.setText("请完善资料");
                }
                orderNo.setText(bean.getMemberOrder_orderNo());
                InTime.setText(bean.getMemberOrder_inTime());
                payTime.setText(bean.getMemberOrder_payTime());
                break;
            case 3:
                zhuangtai.setText("商家已发货");
                textxinxi.setText("商家已发货");
                orderNo.setText(bean.getMemberOrder_orderNo());
                InTime.setText(bean.getMemberOrder_inTime());
                payTime.setText(bean.getMemberOrder_payTime());
                deliveryTime.setText(bean.getMemberOrder_deliveryTime());
                express.setText(bean.getMemberOrder_expressName());
                waybillNo.setText(bean.getMemberOrder_expressWaybillNo());
                break;
            case 4:
                zhuangtai.setText("交易成功");
                textxinxi.setText("交易成功");
                orderNo.setText(bean.getMemberOrder_orderNo());
                InTime.setText(bean.getMemberOrder_inTime());
                payTime.setText(bean.getMemberOrder_payTime());
                deliveryTime.setText(bean.getMemberOrder_deliveryTime());
                express.setText(bean.getMemberOrder_expressName());
                waybillNo.setText(bean.getMemberOrder_expressWaybillNo());
                break;
        }


    }
}
