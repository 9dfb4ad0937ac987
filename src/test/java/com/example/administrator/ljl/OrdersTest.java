/*
 * Takes a seeded user through the order screens, with payments and payment state controlled
 * through WcbServer. pick stands in for the user in a picker screen: it starts the picker from the
 * intent the caller issued, taps a row and hands the result back to the caller through answer.
 * order finds the list on the pager page currently shown, because the pager keeps several page
 * lists as children. Each tab and form is started from the intent the previous screen asked for,
 * so results flow back to the right instance.
 */
package com.example.administrator.ljl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.WcbServer;

/** Device orders and their car data, delivery addresses. */
public class OrdersTest extends AppTest {
    /** Picks row pos in the picker (brands, provinces/cities) that `from` opened. */
    static void pick(Activity from, Class<? extends Activity> picker, int list, int pos) throws Exception {
        // The intent must be taken before the picker starts, because answer needs it to match the
        // result to the caller.
        Intent asked = next(from);
        Activity p = start(picker, asked);
        View item = row(p, list, pos);
        ((ListView) p.findViewById(list)).performItemClick(item, pos, pos);
        answer(from, asked, p);
    }

    /** Row pos of the order list on the tab that the orders screen shows. */
    static View order(Tuiguangquanbudingdan screen, int pos) throws Exception {
        ViewPager pager = screen.findViewById(R.id.tuiguang_quanbudingdan_viewpage);
        // A one-element array lets the polling lambda hand back the list it found.
        ListView[] shown = new ListView[1];
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View v = pager.getChildAt(i);
                // Only the child whose left edge equals the pager's scroll offset is on screen,
                // and it must already hold more than pos rows.
                if (v instanceof ListView && v.getLeft() == pager.getScrollX() && ((ListView) v).getChildCount() > pos) {
                    shown[0] = (ListView) v;
                }
            }
            return shown[0] != null;
        });
        return shown[0].getChildAt(pos);
    }

    /** Unpaid, then paid and awaiting data; the data completed, it waits for delivery. */
    @Test
    public void aPaidOrderGetsItsCarDataAndThenWaitsForDelivery() throws Exception {
        WcbServer.seedUser("13900001501", "secret123");
        loginAs("13900001501", "secret123");
        // buyWay 2 is the purchase path whose details later show in-store installation.
        Tuiguanggoumai buy = start(Tuiguanggoumai.class, new Intent(RuntimeEnvironment.getApplication(), Tuiguanggoumai.class)
                .putExtra("buyWay", 2));
        click(buy, R.id.righttext);
        waitFor(() -> toast("订单已提交，请完成支付"));
        Tuiguangdingdan orders = start(Tuiguangdingdan.class);
        click(orders, R.id.tuiguang_dingdan_quanbudingdan);
        assertEquals("等待买家付款", text(order(start(Tuiguangquanbudingdan.class, next(orders)), 0), R.id.textxinxi));

        // The order number is read from the last payment WcbServer recorded, then marked paid.
        WcbServer.markPaid((String) lastPayment().get("orderNo"));
        click(orders, R.id.tuiguang_dingdan_daifukuan);
        Tuiguangquanbudingdan toComplete = start(Tuiguangquanbudingdan.class, next(orders));
        View paid = order(toComplete, 0);
        assertEquals("请完善资料", text(paid, R.id.textxinxi));
        paid.findViewById(R.id.button3).performClick();
        Tuiguangaichexinxi car = start(Tuiguangaichexinxi.class, next(toComplete));
        car.findViewById(R.id.radioButton2).performClick();
        click(car, R.id.righttext);
        // Submitting with a type chosen but the brand, plate, year and displacement still empty is
        // rejected.
        assertTrue(toast("请填写正确信息"));
        click(car, R.id.carBrandLinear);
        pick(car, getAllCarBrandTypes.class, R.id.carBrandList, 0);
        click(car, R.id.carTypeLinear);
        // Brand and model both come from the same picker screen and list, each taking its first
        // row.
        pick(car, getAllCarBrandTypes.class, R.id.carBrandList, 0);
        type(car, R.id.tuiguang_aichexinxi_chepai, "湘A88888");
        type(car, R.id.tuiguang_aichexinxi_nianfen, "2017");
        type(car, R.id.tuiguang_aichexinxi_pailiang, "1.6L");
        click(car, R.id.righttext);
        // The form closes only after the server accepts the car data.
        waitFor(car::isFinishing);
        assertTrue(toast("填写资料完成"));

        click(orders, R.id.tuiguang_dingdan_daifahuo);
        Tuiguangquanbudingdan toShip = start(Tuiguangquanbudingdan.class, next(orders));
        order(toShip, 0).findViewById(R.id.layout).performClick();
        Tuiguangdingdanxiangqing details = start(Tuiguangdingdanxiangqing.class, next(toShip));
        assertEquals("等待商家发货", text(details, R.id.tuiguang_dingdanxiangqing_zhuangtai));
        assertEquals("到店安装", text(details, R.id.tuiguang_dingdanxiangqing_toName));
    }

    /** A row scrolled into view shows its own order, not the one its recycled view showed. */
    @Test
    public void ordersScrolledIntoViewShowTheirOwnState() throws Exception {
        WcbServer.seedUser("13900001502", "secret123");
        loginAs("13900001502", "secret123");
        Tuiguanggoumai buy = start(Tuiguanggoumai.class, new Intent(RuntimeEnvironment.getApplication(), Tuiguanggoumai.class));
        // Payments already on record are counted first, so each wait looks only for the new ones.
        int made = ((List<?>) WcbServer.admin("payments")).size();
        for (int n = 1; n <= 6; n++) {
            click(buy, R.id.righttext);
            int now = made + n;
            // Waiting after every click keeps the orders in a fixed sequence; only the first is
            // paid, the other five stay unpaid.
            waitFor(() -> ((List<?>) WcbServer.admin("payments")).size() == now);
            if (n == 1) {
                WcbServer.markPaid((String) lastPayment().get("orderNo"));
            }
        }
        Tuiguangdingdan orders = start(Tuiguangdingdan.class);
        click(orders, R.id.tuiguang_dingdan_quanbudingdan);
        // The parent of the first row is the order list itself.
        ListView all = (ListView) order(start(Tuiguangquanbudingdan.class, next(orders)), 0).getParent();
        waitFor(() -> {
            // Scrolls in small steps until the sixth row is the last visible one, so rows are
            // recycled on the way.
            all.scrollListBy(100);
            return all.getLastVisiblePosition() == 5;
        });
        // The bottom row must show the paid order's prompt rather than the unpaid state of the
        // view it reuses.
        assertEquals("请完善资料", text(all.getChildAt(all.getChildCount() - 1), R.id.textxinxi));
    }

    /** Add (form checked), edit, delete; the default set on the row tapped after a delete. */
    @Test
    public void addressesAreAddedMadeDefaultEditedAndDeleted() throws Exception {
        WcbServer.seedUser("13900001601", "secret123");
        loginAs("13900001601", "secret123");
        Tuiguangdingdan orders = start(Tuiguangdingdan.class);
        click(orders, R.id.tuiguang_dingdan_shouhuodizhi);
        // The controller is kept so that pause and resume can make the list reload after each form
        // closes.
        ActivityController<Tuiguangdizhi> screen = Robolectric.buildActivity(Tuiguangdizhi.class, next(orders)).setup();
        Tuiguangdizhi list = screen.get();
        for (String name : new String[]{"李四", "王五", "赵六"}) {
            click(list, R.id.righttext);
            Tuiguangtianjiadizhi form = start(Tuiguangtianjiadizhi.class, next(list));
            click(form, R.id.righttext);
            // An empty form is rejected before any picker has been used.
            assertTrue(toast("请填写正确的资料信息"));
            click(form, R.id.tuiguang_tianjiadizhi_sheng);
            // Province row 2 and then city row 0 are picked; both are needed for the joined
            // address checked below.
            pick(form, getAllProvinceCity.class, R.id.proCityList, 2);
            click(form, R.id.tuiguang_tianjiadizhi_shi);
            pick(form, getAllProvinceCity.class, R.id.proCityList, 0);
            type(form, R.id.tuiguang_tianjiadizhi_xian, "岳麓区");
            type(form, R.id.tuiguang_tianjiadizhi_shouhuoren, name);
            type(form, R.id.tuiguang_tianjiadizhi_dianhua, "13900001601");
            type(form, R.id.tuiguang_tianjiadizhi_dizhi, "麓山路1号");
            click(form, R.id.righttext);
            waitFor(form::isFinishing);
            // Pause and resume make the list fetch the newly added address.
            screen.pause().resume();
        }
        // The shown address joins province, city, district and street with no separators.
        assertEquals("湖南省长沙市岳麓区麓山路1号", text(row(list, R.id.tuiguang_tuiguangdizhi_listview, 1), R.id.text3));
        row(list, R.id.tuiguang_tuiguangdizhi_listview, 0).findViewById(R.id.bianji).performClick();
        // The edit form opens already filled with the first name entered.
        Tuiguangtianjiadizhi edit = start(Tuiguangtianjiadizhi.class, next(list));
        assertEquals("李四", text(edit, R.id.tuiguang_tianjiadizhi_shouhuoren));
        type(edit, R.id.tuiguang_tianjiadizhi_shouhuoren, "李四娘");
        click(edit, R.id.righttext);
        waitFor(edit::isFinishing);
        screen.pause().resume();
        waitFor(() -> text(row(list, R.id.tuiguang_tuiguangdizhi_listview, 0), R.id.text1).equals("李四娘"));

        row(list, R.id.tuiguang_tuiguangdizhi_listview, 0).findViewById(R.id.shanchu).performClick();
        // After the delete, the second address moves up into row 0.
        waitFor(() -> text(row(list, R.id.tuiguang_tuiguangdizhi_listview, 0), R.id.text1).equals("王五"));
        CompoundButton left = (CompoundButton) row(list, R.id.tuiguang_tuiguangdizhi_listview, 0).findViewById(R.id.radioButton);
        left.performClick();
        // Setting the default makes the radio button unclickable, which marks the server's
        // acceptance.
        waitFor(() -> !left.isClickable());
        assertTrue(left.isChecked());
        row(list, R.id.tuiguang_tuiguangdizhi_listview, 1).findViewById(R.id.shanchu).performClick(); // the rows redrawn
        waitFor(() -> ((ListView) list.findViewById(R.id.tuiguang_tuiguangdizhi_listview)).getChildCount() == 1);
        // The default must stay checked on the only row left after the other row is deleted.
        assertTrue(((CompoundButton) row(list, R.id.tuiguang_tuiguangdizhi_listview, 0).findViewById(R.id.radioButton)).isChecked());
    }
}
