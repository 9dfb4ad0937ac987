/*
 * Robolectric tests drive the service tab's terminal screens (settings, firmware version, tyre
 * sensor pairing, fault codes) against a WcbServer instance, checking both what the screens show
 * and the terminal state the server keeps. The helpers derive each seeded car's terminal serial
 * from the user's phone number and read the server's record for that terminal. `press` clicks
 * buttons on whichever dialog is showing. `live` opens the MinaTimeClient link that the server's
 * pushed answers travel over, and `closeLive` tears it down after every test. Pairing and upgrade
 * succeed only when `live` ran first; the offline test skips it on purpose so the confirmation
 * never arrives.
 */
package com.example.administrator.ljl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.apache.mina.core.service.IoConnector;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.WcbServer;

/** Terminal settings, firmware upgrade, tyre sensor pairing and fault codes, from the service tab. */
public class TerminalTest extends AppTest {
    /** The serial of the terminal the stand-in binds to a seeded user's car, and that terminal's state. */
    static String sn(String phone) {
        // Zero-pads the phone number to 14 digits behind "08", e.g. 13900001401 gives
        // "0800013900001401". A phone number that is not all digits throws NumberFormatException.
        return String.format("08%014d", Long.parseLong(phone));
    }

    static Map<?, ?> terminal(String phone) {
        // The server's admin op returns a copy of the terminal's record, or null when no terminal
        // has that serial. A returned map is a snapshot, so read it again after each action
        // instead of holding it.
        return (Map<?, ?>) WcbServer.admin("terminal", "sn", sn(phone));
    }

    /** Presses "确定" (or another button) on the newest dialog that shows one (platform, support or selector dialog). */
    static void confirm() {
        press("确定");
    }

    static void press(String label) {
        // Searches from the newest dialog backwards, so a dialog on top wins over one beneath it.
        // Dialogs that were dismissed but are still listed are skipped through isShowing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View ok = shown.get(i).isShowing() ? find(shown.get(i).getWindow().getDecorView(), label) : null;
            if (ok != null) {
                assertTrue(ok.performClick());
                // Runs the work the click posted to the main looper before returning, so callers
                // see the dialog's effect (toast, new text) at once.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no showing dialog has a view with exactly this text.
        throw new AssertionError("no dialog shows " + label);
    }

    static View find(View v, String label) {
        // Matches the whole text exactly, so "确定" does not match a longer label that contains it.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Depth-first in child order; the first match found is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), label);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Opens a tile of the service tab; returns the screen it starts. */
    static Intent serviceTile(MainActivity home, int tile) throws Exception {
        click(home, R.id.id_tab_control);
        // The tile exists only once the control tab's content has been built, so clicking it
        // earlier would find nothing.
        waitFor(() -> home.findViewById(tile) != null);
        click(home, tile);
        return next(home);
    }

    /** Gets the live channel's address (as picking the car does), binds it as the framework would, waits for the link. */
    static void live(MainActivity home) throws Exception {
        Ksoap.GetTerminalWhereGpsServerAddr(home);
        Robolectric.buildService(MinaTimeClient.class).create().bind();
        // Waits for a connected session, so pushes the server sends next reach the app and are not
        // lost.
        waitFor(() -> MinaTimeClient.minaTimeClientthis.session != null && MinaTimeClient.minaTimeClientthis.session.isConnected());
    }

    @After
    public void closeLive() {
        MinaTimeClient m = MinaTimeClient.minaTimeClientthis;
        // Disposes the connector so its connection does not outlive the test.
        if (m != null && m.connector != null) {
            IoConnector c = m.connector;
            m.connector = null;
            c.dispose();
        }
        // Clears the static instance, so the next test's `live` waits for its own session and
        // never sees this test's session.
        MinaTimeClient.minaTimeClientthis = null;
    }

    /** Clicks a switch of the settings screen; waits until its request has finished (dialog gone, "设置成功" shown). */
    static void switchOver(GPSterminSet set, int id) throws Exception {
        // Clears earlier toasts so the wait below can only be satisfied by this click's "设置成功".
        ShadowToast.reset();
        click(set, id);
        waitFor(() -> !set.dialog.isShowing() && toast("设置成功"));
    }

    @Test
    public void settingsSwitchTheTerminalKeepWindowLocksAndIdleMinutes() throws Exception {
        MainActivity home = seedAndLogin("13900001401", "secret123");
        GPSterminSet set = start(GPSterminSet.class, serviceTile(home, R.id.xingcheLin2));
        ToggleButton gps = set.findViewById(R.id.gpsTolbut), fence = set.findViewById(R.id.gpsTolbut2);
        // The switch states load from the server after the screen opens. A new terminal starts
        // with S01 "1" and S02 "0", so GPS is on and the fence is off.
        waitFor(gps::isChecked);
        assertFalse(fence.isChecked());

        // Each switch click sends the new value, turning S02 on and then S01 off on the server.
        switchOver(set, R.id.gpsTolbut2);
        assertEquals("1", terminal("13900001401").get("S02"));
        switchOver(set, R.id.gpsTolbut);
        assertEquals("0", terminal("13900001401").get("S01"));

        click(set, R.id.carWinLock);
        assertEquals("禁用车窗按钮", ShadowToast.getTextOfLatestToast());
        click(set, R.id.skyWinLock);
        // The second click of the sunroof lock brings up a confirmation dialog, and the toast
        // follows only after "确定".
        click(set, R.id.skyWinLock);
        confirm();
        assertEquals("启用天窗按钮", ShadowToast.getTextOfLatestToast());

        click(set, R.id.startTime);
        ViewGroup box = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((android.widget.NumberPicker) box.getChildAt(0)).setValue(3);
        confirm();
        assertEquals("25", text(set, R.id.startTime));
        assertEquals("25", home.sp.getString("starttime", null));

        // A fresh screen must restore the lock toggles and the idle minutes from the device, and
        // the two switches from the server.
        GPSterminSet again = start(GPSterminSet.class);
        assertFalse(((ToggleButton) again.findViewById(R.id.carWinLock)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.skyWinLock)).isChecked());
        assertEquals("25", text(again, R.id.startTime));
        // Waited for, because the switch states arrive asynchronously after the screen starts.
        waitFor(() -> !((ToggleButton) again.findViewById(R.id.gpsTolbut)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.gpsTolbut2)).isChecked());
        click(again, R.id.firmVersion);
        assertEquals(VersionCode.class.getName(), next(again).getComponent().getClassName());
        click(again, R.id.fanghuoqiang);
        assertEquals(SpecialCommand.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void firmwareUpgradeShowsProgressUntilTheNewVersionRuns() throws Exception {
        MainActivity home = seedAndLogin("13900001402", "secret123");
        // Upgrade progress reaches the app only as 0x84 pushes over the live channel.
        live(home);
        GPSterminSet set = start(GPSterminSet.class, serviceTile(home, R.id.xingcheLin2));
        click(set, R.id.firmVersion);
        VersionCode v = start(VersionCode.class, next(set));
        assertEquals("湘A01402", text(v, R.id.currCar));
        // The new version comes from the server's "firmware" setting, and it appears once the
        // version comparison call returns.
        waitFor(() -> text(v, R.id.nVersion).equals("V 2.1.8"));
        assertEquals("V 2.1.6", text(v, R.id.currVersion));

        click(v, R.id.shengji);
        confirm();
        // The server pushes steps 1 to 3 of 3 at 0.6 s intervals, so the dialog's maximum becomes
        // 3.
        waitFor(() -> v.pgDialog.isShowing() && v.pgDialog.getProgress() > 0);
        assertEquals(3, v.pgDialog.getMax());
        // The final push (0xFF, 0xFF) sets the terminal's version on the server, and it closes the
        // dialog with the success toast.
        waitFor(() -> "固件更新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(v.pgDialog.isShowing());
        assertEquals("2.1.8", terminal("13900001402").get("Version"));
        VersionCode after = start(VersionCode.class);
        waitFor(() -> text(after, R.id.currVersion).equals("V 2.1.8"));
    }

    @Test
    public void tyreSensorsArePairedAndTheTerminalConfirms() throws Exception {
        MainActivity home = seedAndLogin("13900001403", "secret123");
        // Presets the rear-left sensor; the server skips fields sent as "FFFFFF", so the value
        // shows whether a field left untouched survives pairing.
        WcbServer.setTerminalState(sn("13900001403"), Collections.singletonMap("TireBL", "B10001"));
        live(home);
        tirePressureMatch t = start(tirePressureMatch.class, serviceTile(home, R.id.xingcheLin6));
        // Five characters are too short. The app refuses to send, so the server still holds
        // "000000" even though a rear-right number was typed.
        type(t, R.id.zqNum, "A1B2C");
        click(t, R.id.zhSave);
        // Clears the front-right entry, which is why TireFR stays "000000" at the end.
        click(t, R.id.yqClear);
        type(t, R.id.yhNum, "D4E5F6");
        click(t, R.id.title2R);
        waitFor(() -> "请填写并核对胎压编号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("000000", terminal("13900001403").get("TireBR"));

        type(t, R.id.zqNum, "A1B2C3");
        click(t, R.id.title2R);
        // Success needs the server's 0x64 0x21 0x41 push, which it sends 1.5 s after accepting the
        // sensors.
        waitFor(() -> "胎压配置成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(t.isFinishing());
        Map<?, ?> tyres = terminal("13900001403");
        assertEquals("A1B2C3", tyres.get("TireFL"));
        assertEquals("B10001", tyres.get("TireBL"));
        assertEquals("000000", tyres.get("TireFR"));
        assertEquals("D4E5F6", tyres.get("TireBR"));
    }

    @Test
    public void faultCodesAreListedAndCleared() throws Exception {
        MainActivity home = seedAndLogin("13900001404", "secret123");
        // Each added fault is also announced to the car's watchers as state 0x25.
        WcbServer.admin("addFault", "sn", sn("13900001404"), "code", "P0301", "ch", "1缸失火", "range", "通用");
        WcbServer.admin("addFault", "sn", sn("13900001404"), "code", "P0420", "ch", "催化效率低", "range", "通用");
        faultCurrent f = start(faultCurrent.class, serviceTile(home, R.id.fuwu_guzhang_jilu));
        // The list fills asynchronously from the fault query.
        waitFor(() -> ((ListView) f.findViewById(R.id.faultLi)).getCount() == 2);
        assertEquals("2", text(f, R.id.scanFaultNum));
        assertEquals("异 常", text(f, R.id.faultState));
        assertEquals("湘A01404", text(f, R.id.scanCarNum));

        click(f, R.id.title2R);
        // Confirms the clear, which the server carries out as command 57 with value 2, emptying
        // the terminal's fault list.
        confirm();
        waitFor(() -> "清除故障码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(f.isFinishing());
        assertTrue(((List<?>) terminal("13900001404").get("Faults")).isEmpty());
        faultCurrent again = start(faultCurrent.class);
        // An empty fault list brings this toast, a count of 0 and the normal state.
        waitFor(() -> "您的车辆当前无故障码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(again, R.id.scanFaultNum));
        assertEquals("正 常", text(again, R.id.faultState));
    }

    @Test
    public void faultCodesAreListedWhenTheServerAnswersLate() throws Exception {
        MainActivity home = seedAndLogin("13900002302", "secret123");
        WcbServer.admin("addFault", "sn", sn("13900002302"), "code", "P0301");
        // Delays the server's answer to the fault query by 2000 ms, so the list must still appear
        // once the late answer lands.
        WcbServer.admin("slow", "GetFaultInfoCurrent25", 2000);
        faultCurrent f = start(faultCurrent.class, serviceTile(home, R.id.fuwu_guzhang_jilu));
        waitFor(() -> ((ListView) f.findViewById(R.id.faultLi)).getCount() == 1);
        // Restores the normal answer time for the fault query.
        WcbServer.admin("slow", "GetFaultInfoCurrent25", 0);
    }

    @Test
    public void aSilentOrOfflineTerminalFailsPairingAndClearing() throws Exception {
        MainActivity home = seedAndLogin("13900001407", "secret123");
        WcbServer.admin("addFault", "sn", sn("13900001407"), "code", "P0301");
        // `live` is not called here, so the server's pairing confirmation has no channel to reach
        // the app.
        tirePressureMatch t = start(tirePressureMatch.class, serviceTile(home, R.id.xingcheLin6));
        type(t, R.id.zqNum, "A1B2C3");
        click(t, R.id.zhSave);
        click(t, R.id.yqSave);
        click(t, R.id.yhSave);
        click(t, R.id.title2R);
        // The server still stores the sensor; only the confirmation is missing.
        waitFor(() -> "A1B2C3".equals(terminal("13900001407").get("TireFL")));
        // Advances the main looper 30 s so the app's wait for the confirmation runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("胎压配对失败!", ShadowToast.getTextOfLatestToast());
        assertFalse(t.isFinishing());

        // Every command path of the server refuses a terminal whose "Online" is not "1", so the
        // clear fails and the one fault remains.
        WcbServer.setTerminalState(sn("13900001407"), Collections.singletonMap("Online", "0"));
        faultCurrent f = start(faultCurrent.class, serviceTile(home, R.id.fuwu_guzhang_jilu));
        waitFor(() -> ((ListView) f.findViewById(R.id.faultLi)).getCount() == 1);
        click(f, R.id.title2R);
        confirm();
        waitFor(() -> "清除故障码失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(f.isFinishing());
        assertEquals(1, ((List<?>) terminal("13900001407").get("Faults")).size());
    }
}
