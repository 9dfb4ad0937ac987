/*
 * Covers the referrer side of promotion against WcbServer: a sale credited to a referrer and
 * withdrawn to a checked settlement account, sharing and scanning a referrer's QR code, a device
 * order after an unpaid activation, agent withdrawals and the points pages. Most flows switch
 * users with loginAs midway, so what one user does is checked on another's screens. Orders are
 * placed through the payment screen, read back with lastPayment and settled with markPaid before
 * their effects are checked.
 */
package com.example.administrator.ljl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

import standin.WcbServer;

/** Promotion hub and profit, buying a device, agent, points pages. */
public class PromotionTest extends AppTest {
    /** Types into the amount check dialog that is open and taps 确定. */
    static void confirmAmount(String amount) {
        // The amount dialog is the one shown last; android.R.id.edit is its text field.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(android.R.id.edit)).setText(amount);
        ArrayList<View> ok = new ArrayList<>();
        // The 确定 button is found by its text anywhere in the dialog's decor view; get(0) throws if
        // no such button is shown.
        d.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
    }

    /** Hub and profit; a withdrawal needs a settlement account with a valid ID, checked by the amount sent to it. */
    @Test
    public void profitIsWithdrawnOnlyToAVerifiedSettlementAccount() throws Exception {
        String referrer = WcbServer.seedUser("13900001301", "secret123");
        WcbServer.seedUser("13900001302", "secret123");
        loginAs("13900001302", "secret123");
        Tuiguanggoumai order = start(Tuiguanggoumai.class, new Intent(RuntimeEnvironment.getApplication(), Tuiguanggoumai.class)
                .putExtra("buyWay", 1).putExtra("tuijianrenid", referrer));
        click(order, R.id.righttext);
        waitFor(() -> toast("订单已提交，请完成支付"));
        // Settling the 599.00 order credits the referrer, whose hub then shows it as TotalSales.
        WcbServer.markPaid((String) lastPayment().get("orderNo"));

        loginAs("13900001301", "secret123");
        Tuiguang hub = start(Tuiguang.class);
        waitFor(() -> text(hub, R.id.tuiguang_tuiguang_TotalSales).equals("599.00"));
        click(hub, R.id.tuiguang_line1);
        Tuiguangfenrun profit = start(Tuiguangfenrun.class, next(hub));
        // 59.90 is one tenth of the 599.00 sale, the profit that can be taken now.
        waitFor(() -> text(profit, R.id.tuiguang_tuiguangfenrun_CurrentCanTakeProfit).equals("59.90"));
        click(profit, R.id.righttext);
        Tuiguangtixian draw = start(Tuiguangtixian.class, next(profit));
        type(draw, R.id.tuiguang_tixian_jine, "50");
        click(draw, R.id.righttext);
        // With no settlement account on file, the 50 withdrawal is refused; this draw screen stays
        // open and is used again once the account is verified.
        waitFor(() -> toast("结算账户信息不存在"));

        click(hub, R.id.tuiguang_line4);
        Tuiguangziliao account = start(Tuiguangziliao.class, next(hub));
        type(account, R.id.tuiguang_ziliao_accountName, "张三");
        // The ID number ending in a lowercase x is refused; the same number with an uppercase X is
        // accepted below.
        type(account, R.id.tuiguang_ziliao_idCardNo, "11010119900307123x");
        type(account, R.id.tuiguang_ziliao_accountId, "13900001301");
        click(account, R.id.righttext);
        assertTrue(toast("请填写正确的资料信息"));
        type(account, R.id.tuiguang_ziliao_idCardNo, "11010119900307123X");
        click(account, R.id.righttext);
        // Submitting the account shows the amount dialog right after the toast.
        waitFor(() -> toast("资料已提交") && ShadowDialog.getLatestDialog() != null);
        TextView amount = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.edit);
        // The mask keeps only the class bits, so flags such as decimal or signed on the field do
        // not break the comparison.
        assertEquals(InputType.TYPE_CLASS_NUMBER, amount.getInputType() & InputType.TYPE_MASK_CLASS); // a number keyboard
        confirmAmount("1.00");
        // 1.00 is not the amount sent to the account, so verification fails.
        waitFor(() -> toast("结算账户验证未完成或验证不通过"));
        Tuiguangziliao again = start(Tuiguangziliao.class);
        // A fresh account screen loads the saved details and shows the amount dialog again, since
        // the account is still unverified.
        waitFor(() -> text(again, R.id.tuiguang_ziliao_accountName).equals("张三") && ShadowDialog.getLatestDialog().isShowing());
        // admin settlement returns the amount WcbServer sent to the account, which is the value
        // that verifies it.
        confirmAmount((String) WcbServer.admin("settlement", "phone", "13900001301"));
        waitFor(again::isFinishing);

        // The draw screen from before is reused; with the account verified, the same 50 is now
        // accepted.
        click(draw, R.id.righttext);
        waitFor(draw::isFinishing);
        assertTrue(toast("提现申请已提交"));
        click(profit, R.id.righttext);
        Tuiguangtixian records = start(Tuiguangtixian.class, next(profit));
        click(records, R.id.tuiguang_tixian_jilu);
        View applied = row(start(Tuiguangtixianjilu.class, next(records)), R.id.tuiguang_tixianjilu_listview, 0);
        assertEquals("50.00", text(applied, R.id.text1));
        // The record shows the account type and the number typed as accountId.
        assertEquals("支付宝 13900001301", text(applied, R.id.text3));
        assertEquals("申请中", text(applied, R.id.text4));
    }

    /** QR share and ranking: the shared code names the referrer; a code of nobody is refused. */
    @Test
    public void aBuyerScansTheReferrersSharedCodeAndOrdersTheDevice() throws Exception {
        WcbServer.seedUser("13900001401", "secret123");
        WcbServer.seedUser("13900001402", "secret123");
        loginAs("13900001401", "secret123");
        Tuiguangerweima qr = start(Tuiguangerweima.class);
        // The QR page names the user once it has loaded, so sharing happens after that.
        waitFor(() -> text(qr, R.id.tuiguang_erweima_name).equals("用户1401"));
        click(qr, R.id.righttext);
        // The share button sends a chooser; the real share Intent sits in its EXTRA_INTENT, and
        // that Intent's text holds the link.
        String shared = next(qr).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);

        loginAs("13900001402", "secret123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Tuiguangwoyaogoumai buy = start(Tuiguangwoyaogoumai.class);
        click(buy, R.id.tuiguang_woyaogoumai_saoma);
        // id=1 names no qualifying referrer, so the scanned-buy page refuses it.
        scan(buy, "http://new.app.vendor.example/qr.png?id=1");
        start(Tuiguangsaomagoumai.class, next(buy));
        waitFor(() -> toast("推荐人不是直销会员，或资格取消"));
        click(buy, R.id.tuiguang_woyaogoumai_saoma);
        // The shared text may carry words before the link, so only the part from http on is
        // scanned.
        scan(buy, shared.substring(shared.indexOf("http")));
        Tuiguangsaomagoumai scanned = start(Tuiguangsaomagoumai.class, next(buy));
        // The referrer's phone shows only its first three and last four digits.
        waitFor(() -> text(scanned, R.id.tuiguang_saomagoumai_dianhua).equals("139****1401"));
        click(scanned, R.id.righttext);
        Tuiguanggoumai pay = start(Tuiguanggoumai.class, next(scanned));
        assertEquals("用户1401  139****1401", text(pay, R.id.tuiguang_goumai_tuijianren));
        waitFor(() -> text(pay, R.id.tuiguang_goumai_jiage).equals("599.00"));
        click(pay, R.id.righttext);
        waitFor(() -> toast("订单已提交，请完成支付"));
        Map<?, ?> order = lastPayment();
        assertEquals("599.00", order.get("Amount"));
        WcbServer.markPaid((String) order.get("orderNo"));

        Tuiguangpaihang ranking = start(Tuiguangpaihang.class);
        View top = row(ranking, R.id.tuiguang_paihang_listview, 0);
        // The referrer's rank is not fixed, so rows are read until his name shows; his row shows
        // the 59.90 profit from this sale.
        for (int i = 1; !text(top, R.id.text2).equals("用户1401"); i++) {
            top = row(ranking, R.id.tuiguang_paihang_listview, i);
        }
        assertEquals("59.90元", text(top, R.id.text3));
    }

    /** An activation left unpaid does not turn a later device purchase into a 750.00 payment. */
    @Test
    public void aDevicePurchaseAfterAnUnpaidActivationIsAnOrderAgain() throws Exception {
        WcbServer.seedUser("13900001403", "secret123");
        loginAs("13900001403", "secret123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        GongnengKaitong kaitong = start(GongnengKaitong.class);
        click(kaitong, R.id.kaitong_saoma);
        // The bare 16-digit terminal code, without the SN: prefix, also opens the activation
        // payment, which is then left unpaid.
        scan(kaitong, "0800013900001403");
        assertEquals("确认支付", text(start(Tuiguanggoumai.class, next(kaitong)), R.id.centertext));

        Tuiguangwoyaogoumai buy = start(Tuiguangwoyaogoumai.class);
        click(buy, R.id.tuiguang_woyaogoumai_goumai);
        Tuiguanggoumai pay = start(Tuiguanggoumai.class, next(buy));
        // The title 购买详情 instead of 确认支付 shows the payment screen is in purchase mode, not left in
        // activation mode.
        assertEquals("购买详情", text(pay, R.id.centertext));
        waitFor(() -> text(pay, R.id.tuiguang_goumai_jiage).equals("599.00"));
        click(pay, R.id.righttext);
        waitFor(() -> toast("订单已提交，请完成支付"));
        // The placed payment is of kind goods, not an activation.
        assertEquals("goods", lastPayment().get("Kind"));
    }

    /** The agent entry, balance, withdrawal rules (at least 200, whole hundreds, at most the balance), records, log. */
    @Test
    public void agentWithdrawsWholeHundredsUpToHisBalance() throws Exception {
        WcbServer.seedUser("13900001801", "secret123");
        // setUser makes the user an agent with a 350.00 balance before login, so the agent entry
        // shows on the service tab.
        WcbServer.admin("setUser", "phone", "13900001801", "Agent", "true", "AgentBalance", "350.00");
        MainActivity home = loginAs("13900001801", "secret123");
        waitFor(() -> Singleton.getInstance().isShowAgent());
        click(home, R.id.id_tab_server);
        // The service tab builds its views after the click, so the agent entry is awaited before
        // it is clicked.
        waitFor(() -> home.findViewById(R.id.daili_shan) != null);
        click(home, R.id.daili_shan);
        Agent agent = start(Agent.class, next(home));
        waitFor(() -> text(agent, R.id.daili_count).equals("350.00"));
        click(agent, R.id.daili_line2);
        AgentTixian draw = start(AgentTixian.class, next(agent));
        // Each is refused: 250 is not whole hundreds, 100 is under 200, 400 is over the 350.00
        // balance and a lone point is no number.
        for (String wrong : new String[]{"250", "100", "400", "."}) {
            type(draw, R.id.agent_tixian_jine, wrong);
            click(draw, R.id.righttext);
            assertTrue(toast("请填写有效的金额数"));
        }
        // 300 is whole hundreds, at least 200 and within 350.00.
        type(draw, R.id.agent_tixian_jine, "300");
        click(draw, R.id.righttext);
        waitFor(draw::isFinishing);
        assertTrue(toast("提现申请已提交"));

        click(agent, R.id.daili_line1);
        View log = row(start(AgentYueMingx.class, next(agent)), R.id.simple_tuiguang_lianchebimingxi_listview, 0);
        // The withdrawal shows at once as -300.00 in the balance details.
        assertEquals("-300.00", text(log, R.id.text1));
        click(agent, R.id.daili_line2);
        AgentTixian records = start(AgentTixian.class, next(agent));
        click(records, R.id.agent_tixian_jilu);
        View applied = row(start(AgentTixianJilu.class, next(records)), R.id.agent_tixianjilu_listview, 0);
        assertEquals("300.00", text(applied, R.id.text1));
        assertEquals("申请中", text(applied, R.id.text4));
        Agent back = start(Agent.class);
        // A fresh agent screen shows 350.00 - 300 = 50.00 left.
        waitFor(() -> text(back, R.id.daili_count).equals("50.00"));
    }

    /** The points pages, started from their manifest entries (nothing in the app opens Jifen). */
    @Test
    public void pointsPagesLeadToExchangeTasksAndDetails() throws Exception {
        // The points pages are started without a login; each link is followed by starting the
        // Intent it issued.
        Jifen points = start(Jifen.class);
        assertEquals("积分商城", text(points, R.id.centertext));
        click(points, R.id.righttext);
        // The exchange page is checked by class name only, without being started.
        assertEquals(Jifenduihuan.class.getName(), next(points).getComponent().getClassName());
        click(points, R.id.huoqu_jifen);
        Renwuzhongxin tasks = start(Renwuzhongxin.class, next(points));
        click(tasks, R.id.righttext);
        Jifenmingxi details = start(Jifenmingxi.class, next(tasks));
        click(details, R.id.leftimg);
        assertTrue(details.isFinishing());
        // These two pages are only started, to show they open.
        start(Jifenduihuanjilu.class);
        start(Jifenqiandao.class);
    }
}
