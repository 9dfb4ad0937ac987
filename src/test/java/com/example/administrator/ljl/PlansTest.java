/*
 * Walks the paid flows against WcbServer: renewing a car's service from the account list,
 * activating a device by scanning its code, and the simple promotion path where a referrer's code
 * activates a device and credits him. Each test seeds users, logs in, then starts each screen from
 * the Intent the previous one issued. WcbServer.admin, markPaid and lastPayment change balances,
 * settle orders and read what was sent for payment. Assertions read both on-screen text and server
 * records.
 */
package com.example.administrator.ljl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import standin.WcbServer;

/** Service plans and renewal, function activation, simple promotion. */
public class PlansTest extends AppTest {
    /** Account -> plans -> details; a balance payment is refused until the balance covers it. */
    @Test
    public void renewalPaysAPlanFromTheBalanceOnceItCoversThePrice() throws Exception {
        WcbServer.seedUser("13900001101", "secret123");
        loginAs("13900001101", "secret123");
        // Renewal starts from the first car, so the test waits until login has filled Singleton's
        // car list.
        waitFor(() -> !Singleton.getInstance().carList.isEmpty());
        AccountManage account = start(AccountManage.class);
        View car = row(account, R.id.zhanghu_guanli_list_view, 0);
        assertEquals("湘A01101", text(car, R.id.lv_item_carNomber));
        // The days left start at 365; the check at the end expects 730 after the renewal is paid.
        assertEquals("365", text(car, R.id.lv_item_leftDay));
        car.findViewById(R.id.lv_item_btn_xufei).performClick();

        RenewalService plans = start(RenewalService.class, next(account));
        View plan = row(plans, R.id.xufei_fuwu_list_view, 0);
        assertEquals("120.00", text(plan, R.id.xufei_3));
        plan.findViewById(R.id.xufei_goumai).performClick();
        RenewalDetails details = start(RenewalDetails.class, next(plans));
        // renewalYue chooses payment from the balance; the seeded balance does not cover the
        // 120.00 price, so the first payment is refused.
        details.findViewById(R.id.renewalYue).performClick();
        click(details, R.id.renewalPay);
        waitFor(() -> toast("示例应用账户余额不足"));

        // Recharging 200 makes the balance cover 120.00; the same details screen is paid again
        // without being restarted.
        WcbServer.admin("recharge", "phone", "13900001101", "amount", 200);
        click(details, R.id.renewalPay);
        waitFor(details::isFinishing);
        assertTrue(toast("支付成功"));
        // A fresh account screen shows the days left grown from 365 to 730.
        assertEquals("730", text(row(start(AccountManage.class), R.id.zhanghu_guanli_list_view, 0), R.id.lv_item_leftDay));
    }

    /** Back on the account list when its reload fails (the user logged in on another phone), the list still shows. */
    @Test
    public void accountListStaysWhenItsReloadFails() throws Exception {
        WcbServer.seedUser("13900001103", "secret123");
        loginAs("13900001103", "secret123");
        // setup runs the full create-start-resume cycle so the screen's lifecycle can then be
        // driven by hand with pause and resume.
        ActivityController<AccountManage> screen = Robolectric.buildActivity(AccountManage.class).setup();
        // Reading row 0 makes sure the first load filled the list before the session is broken.
        row(screen.get(), R.id.zhanghu_guanli_list_view, 0);
        SoapObject rpc = new SoapObject("http://tempuri.org/", "UserLogin_v2");
        rpc.addProperty("MobilePhone", "13900001103");
        rpc.addProperty("PassWord", "secret123");
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.dotNet = true;
        env.setOutputSoapObject(rpc);
        // Logging the same user in directly over SOAP, outside the app, makes the server treat the
        // app's session as replaced, as a login on another phone would.
        new HttpTransportSE(IPAddress.getIpaddress()).call("http://tempuri.org/IWcbService1/UserLogin_v2", env);
        // Pause then resume triggers the screen's reload, which now fails with 登陆失效.
        screen.pause().resume();
        waitFor(() -> toast("登陆失效"));
        ListView list = (ListView) screen.get().findViewById(R.id.zhanghu_guanli_list_view);
        // A fresh layout pass is forced and awaited so getChildAt returns a row built from the
        // adapter as it stands after the failed reload.
        list.requestLayout();
        waitFor(() -> !list.isLayoutRequested());
        assertEquals("湘A01103", text(list.getChildAt(0), R.id.lv_item_carNomber));
    }

    /** Only a 16-digit code opens the 750.00 payment; billing completes it, and it is not taken twice. */
    @Test
    public void activationCodeLeadsTo750PaymentThatBillingCompletes() throws Exception {
        WcbServer.seedUser("13900001102", "secret123");
        loginAs("13900001102", "secret123");
        // Scanning needs the camera permission granted on the Robolectric application first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        GongnengKaitong kaitong = start(GongnengKaitong.class);
        click(kaitong, R.id.kaitong_saoma);
        // A code that is not a 16-digit device code is refused right away.
        scan(kaitong, "LCBH-123");
        assertTrue(toast("无效的二维码,请确认"));
        click(kaitong, R.id.kaitong_saoma);
        // After SN: come 16 digits, the terminal number 08000 plus the phone, which opens the
        // payment screen.
        scan(kaitong, "SN:0800013900001102");

        Tuiguanggoumai pay = start(Tuiguanggoumai.class, next(kaitong));
        assertEquals("确认支付", text(pay, R.id.centertext));
        // Choosing tuiguang_goumai_weixinline sets the method the order records as PayMethod 3.
        click(pay, R.id.tuiguang_goumai_weixinline);
        click(pay, R.id.righttext);
        waitFor(() -> toast("订单已提交，请完成支付"));
        assertEquals("750.00元", text(pay, R.id.tuiguang_goumai_jiage));
        Map<?, ?> order = lastPayment();
        assertEquals("750.00", order.get("Amount"));
        assertEquals("3", order.get("PayMethod"));
        // Submitting only places the order; the screen stays open until billing completes it.
        assertFalse(pay.isFinishing());

        // Once markPaid settles the order on the server, submitting again reports the device
        // already activated instead of placing a second 750.00 order.
        WcbServer.markPaid((String) order.get("orderNo"));
        click(pay, R.id.righttext);
        waitFor(() -> toast("该设备功能已开通"));
    }

    /** Activation through a referrer's code (once), his coins, a plan bought from the balance and the bill. */
    @Test
    public void simplePromotionActivatesByScanCreditsTheReferrerAndRenewsFromTheBalance() throws Exception {
        // seedUser returns an id that the QR link carries as id=, naming this user as referrer.
        String referrer = WcbServer.seedUser("13900001701", "secret123");
        WcbServer.seedUser("13900001702", "secret123");
        loginAs("13900001702", "secret123");
        waitFor(() -> !Singleton.getInstance().carList.isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SimpleTuiguang hub = start(SimpleTuiguang.class);
        click(hub, R.id.tuiguang_line2);
        // A link without an id names no referrer and is refused.
        scan(hub, "http://new.app.vendor.example/qr.png");
        assertTrue(toast("无效的二维码,请确认"));
        // The same scan runs twice: the first activates the device and the second is refused as
        // already activated, so a device is activated only once.
        for (String told : new String[]{"激活成功", "该设备已经激活,请勿重复操作"}) {
            click(hub, R.id.tuiguang_line2);
            scan(hub, "http://new.app.vendor.example/qr.png?id=" + referrer);
            SimpleTuiguangxieyi deal = start(SimpleTuiguangxieyi.class, next(hub));
            click(deal, R.id.simple_tuiguang_xieyi_packageType2l);
            click(deal, R.id.simple_tuiguang_xieyi_queding);
            waitFor(() -> toast(told));
        }

        loginAs("13900001701", "secret123");
        // After switching to the referrer, the test waits for the car list to hold his own car, so
        // nothing below reads the previous user's data.
        waitFor(() -> Singleton.getInstance().carList.get(0).getCarNumber().equals("湘A01701"));
        WcbServer.admin("recharge", "phone", "13900001701", "amount", 250);
        SimpleTuiguang mine = start(SimpleTuiguang.class);
        // The balance shown is the 250 recharged above; the coins are counted apart from it.
        waitFor(() -> text(mine, R.id.simple_tuiguang_balance).equals("250.00"));
        click(mine, R.id.tuiguang_line5);
        SimpleTuiguanglianchebi coins = start(SimpleTuiguanglianchebi.class, next(mine));
        // The activation credited the referrer 100 coins, listed as +100 in the first row of the
        // coin details.
        waitFor(() -> text(coins, R.id.simple_tuiguang_lianchebi_lcoin).equals("100"));
        click(coins, R.id.simple_tuiguang_lianchebi_mingxing);
        View earned = row(start(SimpleTuiguanglianchebimingxi.class, next(coins)), R.id.simple_tuiguang_lianchebimingxi_listview, 0);
        assertEquals("+100", text(earned, R.id.text1));
        // righttext on the coin page opens its explanation screen, which is only started to show
        // it opens.
        click(coins, R.id.righttext);
        start(SimpleTuiguanglianchebishuoming.class, next(coins));

        click(mine, R.id.tuiguang_line3);
        SimpleTuiguangxufei plans = start(SimpleTuiguangxufei.class, next(mine));
        // Row 1 of the plan list is bought from the balance; the bill then lists it as -220.00
        // under 购买服务套餐.
        row(plans, R.id.simple_tuiguang_xufei_listview, 1).findViewById(R.id.button).performClick();
        SimpleTuiguanggoumai buy = start(SimpleTuiguanggoumai.class, next(plans));
        // The purchase page shows the full 250.00 balance before paying.
        assertEquals("250.00", text(buy, R.id.simple_tuiguang_goumai_yue));
        click(buy, R.id.simple_tuiguang_goumai_yueline);
        click(buy, R.id.simple_tuiguang_goumai_tijiao);
        waitFor(buy::isFinishing);
        click(mine, R.id.tuiguang_line4);
        View paid = row(start(SimpleTuiguangzhangdan.class, next(mine)), R.id.simple_tuiguang_lianchebimingxi_listview, 0);
        assertEquals("-220.00", text(paid, R.id.text1));
        assertEquals("购买服务套餐", text(paid, R.id.text3));
    }
}
