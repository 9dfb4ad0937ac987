/*
 * Exercises scheduled starts, system and alarm messages, push notifications, maintenance and
 * violations, entering each from the screen the app itself uses. Data is seeded through
 * WcbServer's admin calls. Each test logs in a different phone number, so server records for one
 * user do not show up in another test. The static helpers confirm the newest dialog, force a
 * ListView to lay out so that its row views exist, and read a TextView out of a row. Screens are
 * chained by taking the intent each click started and launching it, and replies from the server
 * are awaited with waitFor on toasts, list counts or view text.
 */
package com.example.administrator.ljl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import standin.WcbServer;

/** Scheduled starts, messages, push, maintenance and violations, from where the app starts them. */
public class ServicesTest extends AppTest {
    static void ok() {
        // android.R.id.button1 is the positive button of a platform AlertDialog. The looper is
        // idled so the click's listener and any toast it posts run before the next step.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(Activity a, int id) {
        // A ListView in a test is not laid out by itself, so getChildAt has no rows. Measuring
        // with zero specs and laying out at 480x2000 creates views for the rows that fit in that
        // height.
        ListView l = a.findViewById(id);
        l.measure(0, 0);
        l.layout(0, 0, 480, 2000);
        return l;
    }

    static String row(ListView l, int i, int id) {
        // i indexes the laid-out child views. This matches the adapter position only while the
        // list is not scrolled.
        return ((TextView) l.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void scheduledStartIsAddedEditedAndDeleted() throws Exception {
        // Using next year keeps the chosen date in the future, whatever day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        MainActivity home = seedAndLogin("13900000061", "secret123");
        click(home, R.id.yuyueanniu);
        orderStart list = start(orderStart.class, next(home));
        waitFor(() -> list.findViewById(R.id.meineirong).getVisibility() == View.VISIBLE);
        click(list, R.id.title2R);
        addOrder add = start(addOrder.class, next(list));
        // Submitting with no date or time is refused at once with a toast, before any server call,
        // so it is asserted without waiting.
        click(add, R.id.title2R);
        assertEquals("请完善预约启动日期或时间", ShadowToast.getTextOfLatestToast());
        click(add, R.id.orderData);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, 0, 5);
        ok();
        click(add, R.id.orderTime);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(8, 5);
        ok();
        click(add, R.id.title2R);
        waitFor(() -> "提交预约启动成功".equals(ShadowToast.getTextOfLatestToast()));

        orderStart afterAdd = start(orderStart.class, next(add));
        waitFor(() -> list(afterAdd, R.id.orderStartNonList).getCount() == 1);
        ListView rows = list(afterAdd, R.id.orderStartNonList);
        assertEquals(year + "-01-05 08:05", row(rows, 0, R.id.orderNonStartTime));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        orderStartContent edit = start(orderStartContent.class, next(afterAdd));
        assertEquals("08:05", text(edit, R.id.uorderTime));
        click(edit, R.id.uorderTime);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        ok();
        click(edit, R.id.updateOStartTime);
        // The dialog's custom view wraps a container whose first child is a NumberPicker. The
        // value 2 set here is what the list later shows as "20" under orderNonCurrentTime.
        ViewGroup box = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        ((NumberPicker) box.getChildAt(0)).setValue(2);
        ok();
        click(edit, R.id.updateOrder);
        waitFor(() -> "修改预约启动成功".equals(ShadowToast.getTextOfLatestToast()));

        orderStart afterEdit = start(orderStart.class, next(edit));
        waitFor(() -> list(afterEdit, R.id.orderStartNonList).getCount() == 1);
        rows = list(afterEdit, R.id.orderStartNonList);
        assertEquals(year + "-01-05 09:30", row(rows, 0, R.id.orderNonStartTime));
        assertEquals("20", row(rows, 0, R.id.orderNonCurrentTime));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        orderStartContent del = start(orderStartContent.class, next(afterEdit));
        click(del, R.id.deleteOrder);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        orderStart afterDelete = start(orderStart.class, next(del));
        waitFor(() -> afterDelete.findViewById(R.id.meineirong).getVisibility() == View.VISIBLE);
    }

    @Test
    public void systemMessagesAreListedReadAndDeleted() throws Exception {
        MainActivity home = seedAndLogin("13900000062", "secret123");
        // Two messages are added in this order. The later one, 系统升级, appears as row 0, so the list
        // shows the newest first.
        WcbServer.admin("addMessage", "phone", "13900000062", "title", "服务通知", "contents", "您的服务将于下月到期。");
        WcbServer.admin("addMessage", "phone", "13900000062", "title", "系统升级", "contents", "今晚系统升级。");
        click(home, R.id.id_tab_server);
        click(home, R.id.xiaoxi_tongzhi);
        msgCenter mc = start(msgCenter.class, next(home));
        waitFor(() -> list(mc, R.id.msgCenterlist).getCount() == 2);
        ListView rows = list(mc, R.id.msgCenterlist);
        assertEquals("系统升级", row(rows, 0, R.id.msgCentertitle));
        assertEquals("未读", row(rows, 0, R.id.msgCenterread));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        MsgCenContent read = start(MsgCenContent.class, next(mc));
        assertEquals("今晚系统升级。", text(read, R.id.msgCenContent));
        // Opening a message marks it read, and that is awaited through Singleton's cached msgList,
        // not the view.
        waitFor(() -> "true".equals(Singleton.getInstance().msgList.get(0).getMsgIsRead()));

        // The long-click listener is called directly for row 1, the older message, and ok confirms
        // the delete. The remaining message then shows as read.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1);
        ok();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        msgCenter again = start(msgCenter.class);
        waitFor(() -> list(again, R.id.msgCenterlist).getCount() == 1);
        assertEquals("已读", row(list(again, R.id.msgCenterlist), 0, R.id.msgCenterread));
    }

    @Test
    public void alarmMessagesFromTheCarTabHoldOnlyAlarms() throws Exception {
        MainActivity home = seedAndLogin("13900000063", "secret123");
        WcbServer.admin("addMessage", "phone", "13900000063", "title", "服务通知", "contents", "您的服务将于下月到期。");
        // The account gets one ordinary message and one alarm for its terminal. The alarm list
        // must show only the alarm, hence a count of 1.
        WcbServer.admin("alarm", "sn", Singleton.getInstance().getTerminalSN(), "title", "震动报警", "contents", "车辆发生震动。");
        click(home, R.id.jingbaotixing);
        AlamMsgCenter alarms = start(AlamMsgCenter.class, next(home));
        waitFor(() -> list(alarms, R.id.msgCenterlist).getCount() == 1);
        ListView rows = list(alarms, R.id.msgCenterlist);
        assertEquals("震动报警", row(rows, 0, R.id.msgCentertitle));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals("车辆发生震动。", text(start(MsgCenContent.class, next(alarms)), R.id.msgCenContent));
    }

    @Test
    public void messagesShowOnASlowNetworkAndTheConfirmedOneIsDeleted() throws Exception {
        MainActivity home = seedAndLogin("13900002301", "secret123");
        String sn = Singleton.getInstance().getTerminalSN();
        WcbServer.admin("alarm", "sn", sn, "title", "震动报警", "contents", "车辆发生震动。");
        WcbServer.admin("alarm", "sn", sn, "title", "防盗报警", "contents", "车门被打开。");
        WcbServer.admin("addMessage", "phone", "13900002301", "title", "服务通知", "contents", "您的服务将于下月到期。");
        // Both server calls are slowed, so the delete is still pending when the other row is
        // clicked.
        WcbServer.admin("slow", "GetSysMessages", 1500);
        WcbServer.admin("slow", "DeleteSysMessage", 1500);
        click(home, R.id.jingbaotixing);
        AlamMsgCenter alarms = start(AlamMsgCenter.class, next(home));
        waitFor(() -> list(alarms, R.id.msgCenterlist).getCount() == 2);
        ListView rows = list(alarms, R.id.msgCenterlist);
        // The title of row 1 is kept before the delete. After the long-click on row 0 and the
        // click on row 1, the kept title must be the one left at row 0, so the confirmed row and
        // not the clicked one was removed.
        String kept = row(rows, 1, R.id.msgCentertitle);
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        ok();
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(kept, row(list(alarms, R.id.msgCenterlist), 0, R.id.msgCentertitle));
        msgCenter all = start(msgCenter.class);
        // Three messages were seeded and one was deleted, so the full message centre shows 2.
        waitFor(() -> list(all, R.id.msgCenterlist).getCount() == 2);
        // The delays are set on WcbServer through static calls, so they are cleared here to keep
        // later tests from being slowed.
        WcbServer.admin("slow", "GetSysMessages", 0);
        WcbServer.admin("slow", "DeleteSysMessage", 0);
    }

    @Test
    public void pushNotificationsReachTheReceiverAndJgMainControlsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager bar = shadowOf(app.getSystemService(NotificationManager.class));
        // Delivering one push posts one notification, and MyReceiver logs its content. Sending the
        // notification's content intent then shows a toast made of the title and the content
        // joined together.
        JPushInterface.deliver(app, "车辆提醒", "您的车辆已熄火", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bar.size());
        assertTrue(ShadowLog.getLogsForTag("MyReceiver").toString().contains("您的车辆已熄火"));
        bar.getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("车辆提醒您的车辆已熄火", ShadowToast.getTextOfLatestToast());

        jgMain jg = start(jgMain.class);
        assertTrue(text(jg, R.id.et_alias).contains("alias"));
        // After stopjg, locInfo adds no notification and the count stays 1. After hfts, locInfo
        // adds one and the count becomes 2. clearts then removes them all.
        click(jg, R.id.stopjg);
        click(jg, R.id.locInfo);
        assertEquals(1, bar.size());
        click(jg, R.id.hfts);
        click(jg, R.id.locInfo);
        assertEquals(2, bar.size());
        click(jg, R.id.clearts);
        assertEquals(0, bar.size());
    }

    @Test
    public void maintenanceShowsWhatRemainsAndIsSetAndReset() throws Exception {
        MainActivity home = seedAndLogin("13900000065", "secret123");
        click(home, R.id.id_tab_control);
        click(home, R.id.xingcheLin4);
        // The activity is built through a controller and kept, so it can be paused and resumed
        // later to reload after the settings screen closes.
        ActivityController<Baoyang> screen = Robolectric.buildActivity(Baoyang.class, next(home)).setup();
        Baoyang by = screen.get();
        waitFor(() -> text(by, R.id.baoyangtext3).equals("5000") && text(by, R.id.baoyangtext2).equals("6"));
        // Sets the terminal's mileage to 1200 before the new interval is chosen. After the reload,
        // baoyangtext3 reads 6800, which is 8000 minus 1200.
        WcbServer.setTerminalState(Singleton.getInstance().getTerminalSN(), Collections.singletonMap("Mileage", "1200"));
        click(by, R.id.title2R);
        BaoyangSet set = start(BaoyangSet.class, next(by));
        ((Spinner) set.findViewById(R.id.baoyangsettext1)).setSelection(1);
        ((Spinner) set.findViewById(R.id.baoyangsettext2)).setSelection(0);
        click(set, R.id.title2R);
        waitFor(set::isFinishing);
        screen.pause().resume();
        waitFor(() -> text(by, R.id.baoyangtext3).equals("6800"));
        assertEquals("8000", text(by, R.id.baoyangtext1));
        assertEquals("3", text(by, R.id.baoyangtext4));
        // After a reset, baoyangtext3 returns to the full 8000 and baoyangtext4 stays 3.
        click(by, R.id.chongzhi);
        waitFor(() -> text(by, R.id.baoyangtext3).equals("8000"));
        assertEquals("保养已重置", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(by, R.id.baoyangtext4));
    }

    @Test
    public void violationsOfACarAreQueriedSummedAndShown() throws Exception {
        MainActivity home = seedAndLogin("13900000066", "secret123");
        // The summary adds both violations: 2 counts, 3 + 6 = 9 points and 150.5 + 200 = 350.5 in
        // fines.
        WcbServer.admin("addViolation", "carNumber", "湘A00066", "time", "2024-03-01 10:20:00", "place", "长沙市芙蓉路",
                "act", "违反禁令标志", "fine", "150.5", "points", "3");
        WcbServer.admin("addViolation", "carNumber", "湘A00066", "time", "2024-04-02 08:00:00", "place", "长沙市五一大道",
                "act", "超速行驶", "fine", "200", "points", "6");
        click(home, R.id.id_tab_control);
        click(home, R.id.faxian_tab_5);
        Weizhang wz = start(Weizhang.class, next(home));
        ListView cars = list(wz, R.id.weizhanglistview);
        assertEquals("湘A00066", row(cars, 0, R.id.weizhanglist_cartext));
        cars.getChildAt(0).findViewById(R.id.weizhanglist_button).performClick();
        // A one-element array lets the lambda store the started intent, because locals captured by
        // a lambda must be effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = next(wz)) != null);
        Weizhangxiangqing all = start(Weizhangxiangqing.class, found[0]);
        assertEquals("湘A00066", text(all, R.id.weizhangxiangqing_chepai));
        assertEquals("共违章2次，计9分，罚款350.5元。", text(all, R.id.weizhangxiangqing_tongji));
        ListView rows = list(all, R.id.weizhangxiangqinglistview);
        // Row 1 is the second violation added, 五一大道 with a fine of 200, so the list keeps the
        // order in which they were inserted.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Weizhangneirong one = start(Weizhangneirong.class, next(all));
        assertEquals("长沙市五一大道", text(one, R.id.weizhangneirong_text2));
        assertEquals("200", text(one, R.id.weizhangneirong_text4));
    }
}
