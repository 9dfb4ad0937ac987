/*
 * Drives the grant flow end to end. The owner fills the grant form with two dates and the rights,
 * enters a code from WcbServer and submits. The grantee then logs in and opens the record, and the
 * owner logs back in to switch its state and delete it. Each login goes through loginAs, so the
 * earlier user's screens are left behind and the list and record are reopened from the new main
 * screen.
 */
package com.example.administrator.ljl;

import static com.example.administrator.ljl.SecurityTest.press;
import static com.example.administrator.ljl.SecurityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.WcbServer;

/** The owner grants a car to another user, who sees it; the owner switches and deletes the grant. */
public class AuthorizeTest extends AppTest {
    /** Picks a date (5 January of the year) and a time (08:05) in the pickers a time field opens. */
    private static void pickTime(impowerCar a, int field, int year) {
        click(a, field);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January in DatePickerDialog, so the field ends as the 5th of January of the
        // year given.
        date.updateDate(year, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the date button runs its callback, which opens the time picker that the
        // next line fetches as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The authorisation list from the car tab, with its first record opened. */
    private static Authorizeinfo openFirst(MainActivity home, int rows) {
        click(home, R.id.impower);
        Authorize list = start(Authorize.class, next(home));
        ListView lv = list.findViewById(R.id.listView);
        // The row count is asserted before row 0 is tapped, so a wrong list fails here rather than
        // on the tap.
        assertEquals(rows, lv.getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        return start(Authorizeinfo.class, next(list));
    }

    @Test
    public void grantedUserSeesTheCarWithTheRightsGivenUntilTheOwnerDeletesIt() throws Exception {
        String owner = "13915000101", other = "13915000102";
        WcbServer.seedUser(owner, "secret123");
        WcbServer.seedUser(other, "secret123");
        MainActivity home = loginAs(owner, "secret123");
        click(home, R.id.impower);
        Authorize list = start(Authorize.class, next(home));
        click(list, R.id.title2R);
        impowerCar grant = start(impowerCar.class, next(list));
        type(grant, R.id.phoText, other);
        pickTime(grant, R.id.startTime, 2030);
        pickTime(grant, R.id.endTime, 2031);
        // performClick is called directly, so no listener is asserted and the looper is not idled
        // until the next click.
        grant.findViewById(R.id.powerFindCar).performClick();
        grant.findViewById(R.id.powerIsValid).performClick();
        click(grant, R.id.gainYanzhen);
        waitFor(() -> toast("验证码已发送"));
        // The grant code is read for the owner's number, not the grantee's.
        type(grant, R.id.yanZhen, WcbServer.lastCode(owner, 6));
        click(grant, R.id.title2R);
        waitFor(grant::isFinishing);
        assertTrue(toast("提交授权车辆成功"));
        assertEquals(1, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());

        // the granted user (who has a car of his own) sees the grant: not yet valid, without car finding
        Authorizeinfo info = openFirst(loginAs(other, "secret123"), 1);
        assertEquals("湘A00101 车主取消授权", text(info, R.id.chepai) + " " + text(info, R.id.zhuangtai_text));
        assertEquals(" 发动机  车窗  天窗  尾箱  中控锁  轨迹  诊断 ", text(info, R.id.impower_function));

        info = openFirst(loginAs(owner, "secret123"), 1);
        // The start field shows the picked values (2030, month 0 + 1, day 5, 08:05), formatted as
        // 2030-01-05 08:05.
        assertEquals(other + " 2030-01-05 08:05", text(info, R.id.shouji) + " " + text(info, R.id.kaishi));
        click(info, R.id.zhuangtai);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> toast("更改授权状态成功"));
        assertEquals("false", Singleton.getInstance().carList.get(0).getIsValid());
        click(info, R.id.changeCodeSubmit);
        Authorizeinfo deleting = info;
        waitFor(deleting::isFinishing);
        assertTrue(toast("取消授权成功"));
        // The list screen opened inside openFirst is reached through Authorize's static
        // authorizethis field, since openFirst does not return it.
        assertEquals(0, ((ListView) Authorize.authorizethis.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
