/*
 * Exercises car commands end to end: live logs a user in with the security switch set and binds
 * MinaTimeClient until WcbServer reports a live channel for the phone. Each test then taps a
 * command, passes any second check and confirmation, and reads the terminal state back with
 * terminal. The dialog helpers act on the dialog shown last, so each tap must follow the click
 * that opened that dialog. MinaTimeClient.minaTimeClientthis is shared static state:
 * closeLiveChannel disposes its connector after each test, and the heartbeat test drives its
 * unansweredBeats counter directly.
 */
package com.example.administrator.ljl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.fingerprint.FingerprintManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.gesturelibray.util.ConfigUtil;
import com.wevey.selector.dialog.NormalAlertDialog;

import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadow.api.Shadow;

import java.util.Collections;
import java.util.Map;

import standin.WcbServer;

/** Remote commands, the second check before them, SMS commands, anti-theft and the live channel. */
public class RemoteControlTest extends AppTest {
    /** A logged-in user with a car (terminal "08000" + phone) and the live channel bound as the framework binds it. */
    static MainActivity live(String phone, boolean securitySwitch) throws Exception {
        WcbServer.seedUser(phone, "secret123");
        // The switch is stored before login; tests whose commands reach their confirmation at once
        // pass true, and the second-check test passes false.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit()
                .putBoolean("securityCode_flag", securitySwitch).commit();
        MainActivity home = loginAs(phone, "secret123");
        // The car button shows a plate once the car list has loaded.
        waitFor(() -> text(home, R.id.carNumBut).startsWith("湘A"));
        // Creating and binding the service opens the live channel; the helper returns only once
        // WcbServer reports a live session for the phone.
        Robolectric.buildService(MinaTimeClient.class).create().bind();
        waitFor(() -> WcbServer.live(phone) != null);
        return home;
    }

    @After
    public void closeLiveChannel() {
        // minaTimeClientthis is static, so the channel would outlive the test; it is null when a
        // test never bound the service.
        MinaTimeClient c = MinaTimeClient.minaTimeClientthis;
        if (c != null && c.connector != null) {
            IoConnector connector = c.connector;
            c.connector = null;
            connector.dispose();
        }
    }

    static Object terminal(String phone, String field) {
        // A car's terminal serial is 08000 followed by the phone; admin terminal returns its state
        // map, from which one field such as Lock or Engine is read.
        return ((Map<?, ?>) WcbServer.admin("terminal", "sn", "08000" + phone)).get(field);
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view with this id, or showing this text, in the dialog shown last. */
    static void tap(Object idOrText) {
        // An Integer is taken as a view id, anything else as the text of a view searched for in
        // the dialog's window.
        View v = idOrText instanceof Integer ? latest().findViewById((Integer) idOrText)
                : find(latest().getWindow().getDecorView(), (String) idOrText);
        assertNotNull(idOrText.toString(), v);
        // performClick returns false when the view has no click listener, so tapping a view that
        // does nothing fails the test.
        assertTrue(v.performClick());
    }

    static View find(View v, String text) {
        // Depth-first: the view itself is checked, then each child in order until one matches;
        // contentEquals compares the shown CharSequence with the String.
        View f = v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? v : null;
        for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            f = find(((ViewGroup) v).getChildAt(i), text);
        }
        return f;
    }

    static void typeIn(int id, String text) {
        ((TextView) latest().findViewById(id)).setText(text);
    }

    static Context owner(Dialog d) {
        Context c = d.getContext();
        // A dialog's context is often a ContextWrapper around its Activity, so base contexts are
        // unwrapped until the Activity is reached; a chain with no Activity ends in a
        // ClassCastException.
        while (!(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    /** Clicks a command button and the choice in its confirmation; waits for the result message. */
    static void send(Activity a, int button, Object choice) throws Exception {
        // Clearing toasts first keeps a 命令下发成功 left by an earlier command from ending the wait at
        // once.
        ShadowToast.reset();
        click(a, button);
        tap(choice);
        waitFor(() -> "命令下发成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The command's confirmation shows on this screen (the second check passed); it is cancelled. */
    static void confirmationOn(Activity a) throws Exception {
        waitFor(() -> latest() instanceof NormalAlertDialog && latest().isShowing());
        // The confirmation must belong to the command's own screen, not to a screen left open
        // behind it.
        assertSame(a, owner(latest()));
        tap("取消");
    }

    static int image(Activity a, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the icon can
        // be compared with R.mipmap values.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Draws a pattern through the dots 0..8 (row by row) of the gesture lock. */
    static void draw(View lock, int... dots) {
        // The grid is a square of side min(w, h) centred in the view, split into thirds; for a 300
        // x 600 view the cell is 100, the grid starts 150 down, and dot 5 is touched at (250,
        // 300).
        float w = lock.getWidth(), h = lock.getHeight(), cell = Math.min(w, h) / 3;
        // The loop runs once more than there are dots: DOWN on the first dot, MOVE through the
        // rest, and the extra pass repeats the last dot as UP.
        for (int i = 0; i <= dots.length; i++) {
            int d = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < dots.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (w - 3 * cell) / 2 + cell * (d % 3 + 0.5f),
                    (h - 3 * cell) / 2 + cell * (d / 3 + 0.5f), 0));
        }
    }

    @Test
    public void carTabCommandsShowTheirResultAndTheNewState() throws Exception {
        String phone = "13900000131";
        MainActivity home = live(phone, true);
        send(home, R.id.kaisuo, "确定");
        // Unlocking sets the terminal's Lock to 0 and switches the lock icon to the unlocked
        // image.
        assertEquals("0", terminal(phone, "Lock"));
        waitFor(() -> image(home, R.id.suo) == R.mipmap.home_tianchuang_kaisuo);
        // The engine dialog is answered by view id: dstext starts the engine and stop stops it; a
        // running engine animates the fan icon.
        send(home, R.id.engine, R.id.dstext);
        assertEquals("1", terminal(phone, "Engine"));
        waitFor(() -> home.findViewById(R.id.fengshan).getAnimation() != null);
        send(home, R.id.engine, R.id.stop);
        assertEquals("0", terminal(phone, "Engine"));
        send(home, R.id.hLightoc, "确定");
        waitFor(() -> home.findViewById(R.id.hLight).getVisibility() == View.VISIBLE);
        // Finding the car is confirmed with that dialog's own button text 开始寻车.
        send(home, R.id.findCar, "开始寻车");
        send(home, R.id.closeSuo, "确定");
        waitFor(() -> image(home, R.id.suo) == R.mipmap.home_btn_tianchuang_suo);
    }

    @Test
    public void secondCheckByPasswordGestureOrFingerprintLetsTheCommandGoOn() throws Exception {
        String phone = "13900000132";
        WcbServer.seedUser(phone, "secret123");
        // setUser sets the user's numeric second password on the server; live is passed false so
        // commands ask for it.
        WcbServer.admin("setUser", "phone", phone, "Pwd2", "135790");
        MainActivity home = live(phone, false);
        click(home, R.id.kaisuo);
        typeIn(R.id.numberCode, "000000");
        tap("确定");
        // A wrong password is refused and no confirmation follows.
        waitFor(() -> "二级数字密码错误".equals(ShadowToast.getTextOfLatestToast()));
        click(home, R.id.kaisuo);
        typeIn(R.id.numberCode, "135790");
        tap("确定");
        confirmationOn(home);

        Application app = RuntimeEnvironment.getApplication();
        ConfigUtil.getInstance(app);
        // ConfigUtil is initialised with the application before putString; the gesture stored for
        // this user is the pattern drawn second below.
        ConfigUtil.putString(Singleton.getInstance().UserID, "0367");
        Chechaung windows = start(Chechaung.class);
        click(windows, R.id.openWindow);
        GestureLibray lock = start(GestureLibray.class, next(windows));
        // The lock can only be drawn once laid out, since draw places its touches from the view's
        // size.
        waitFor(() -> lock.findViewById(R.id.lv_lock).getWidth() > 0);
        draw(lock.findViewById(R.id.lv_lock), 0, 1, 2, 5);
        // The first, wrong pattern leaves two more tries.
        assertEquals("密码错误，还可以输入2次", text(lock, R.id.tv_hint));
        draw(lock.findViewById(R.id.lv_lock), 0, 3, 6, 7);
        assertTrue(lock.isFinishing());
        confirmationOn(windows);

        // The zhiwen flag for this user, with the permission granted, hardware reported and one
        // finger enrolled, sends the command through RxFinger.
        home.sp.edit().putBoolean("zhiwen" + Singleton.getInstance().UserID, true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fp = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fp.setIsHardwareDetected(true);
        fp.setDefaultFingerprints(1);
        Chechaung again = start(Chechaung.class);
        click(again, R.id.closeWindow);
        start(RxFinger.class, next(again));
        // A matching finger lets the command go on to its confirmation on the window screen.
        fp.authenticationSucceeds();
        confirmationOn(again);
        // five failed fingers: the numeric password is asked on the screen of the command
        Chechaung third = start(Chechaung.class);
        click(third, R.id.closeTian);
        start(RxFinger.class, next(third));
        // After five failures the numeric password dialog opens on the command's screen instead of
        // the fingerprint page.
        for (int i = 0; i < 5; i++) {
            fp.authenticationFails();
        }
        waitFor(() -> latest().findViewById(R.id.numberCode) != null && latest().isShowing());
        assertSame(third, owner(latest()));
        typeIn(R.id.numberCode, "135790");
        tap("确定");
        confirmationOn(third);
    }

    @Test
    public void windowScreenOpensWindowsAndSunroof() throws Exception {
        String phone = "13900000133";
        MainActivity home = live(phone, true);
        click(home, R.id.id_tab_control);
        // The control tab builds its views after the click, so the window entry is awaited first.
        waitFor(() -> home.findViewById(R.id.xingcheLin5) != null);
        click(home, R.id.xingcheLin5);
        Chechaung windows = start(Chechaung.class, next(home));
        send(windows, R.id.openWindow, "确定");
        // Opening the windows marks each one 打开 and shows its open image.
        waitFor(() -> text(windows, R.id.zuoqianchechuang).equals("打开") && text(windows, R.id.youhouchechuang).equals("打开"));
        assertEquals(View.VISIBLE, windows.findViewById(R.id.leftBefoopen).getVisibility());
        send(windows, R.id.openTian, "确定");
        waitFor(() -> text(windows, R.id.tianchuangtext).equals("打开"));
        assertEquals("1", terminal(phone, "Skylight"));
        send(windows, R.id.closeWindow, "确定");
        waitFor(() -> text(windows, R.id.zuoqianchechuang).equals("关闭"));
        // Closing the windows shows in the terminal state as WindowBR 0.
        assertEquals("0", terminal(phone, "WindowBR"));
    }

    @Test
    public void offlineTerminalTakesCommandsBySms() throws Exception {
        String phone = "13900000134";
        WcbServer.seedUser(phone, "secret123");
        // Setting Online to 0 before login leaves the terminal offline, so a command goes by SMS
        // instead of the live channel.
        WcbServer.setTerminalState("08000" + phone, Collections.singletonMap("Online", "0"));
        MainActivity home = live(phone, true);
        click(home, R.id.kaisuo);
        // The SMS commands open in a DialogFragment tagged sms; its own lock button is clicked,
        // then 确定 in the dialog that follows.
        waitFor(() -> home.getFragmentManager().findFragmentByTag("sms") != null);
        Dialog sms = ((DialogFragment) home.getFragmentManager().findFragmentByTag("sms")).getDialog();
        assertTrue(sms.findViewById(R.id.kaisuo).performClick());
        tap("确定");
        waitFor(() -> "短信指令已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The server applies the SMS command to the terminal's Lock.
        assertEquals("0", terminal(phone, "Lock"));
    }

    @Test
    public void antiTheftGoesOnWithPasswordAndCodeAndOffOnlyWithThePassword() throws Exception {
        String phone = "13900000135";
        MainActivity home = live(phone, false);
        click(home, R.id.fdq_state);
        SpecialCommand screen = start(SpecialCommand.class, next(home));
        CompoundButton sw = screen.findViewById(R.id.fandao_btn);
        assertFalse(sw.isChecked());
        // Turning on needs both the password 8888 and an SMS code.
        Dialog on = fandao(screen, "8888");
        assertTrue(on.findViewById(R.id.yanzhengma).performClick());
        waitFor(() -> toast("验证码已发送"));
        ((TextView) on.findViewById(R.id.yanzheng)).setText(WcbServer.lastCode(phone, 7));
        assertTrue(on.findViewById(R.id.ac_confirm).performClick());
        waitFor(() -> "防盗抢已开启".equals(ShadowToast.getTextOfLatestToast()) && sw.isChecked());
        // S03 in the terminal state holds the anti-theft switch, 1 when on.
        assertEquals("1", terminal(phone, "S03"));

        // Turning off shows no code row; the wrong password 1111 is refused and the switch stays
        // on.
        assertEquals(View.GONE, fandao(screen, "1111").findViewById(R.id.ac_yanzhen_layout).getVisibility());
        tap(R.id.ac_confirm);
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()) && sw.isChecked());
        assertEquals("1", terminal(phone, "S03"));
        // With the right password alone the switch goes off and S03 returns to 0.
        fandao(screen, "8888");
        tap(R.id.ac_confirm);
        waitFor(() -> "防盗抢已关闭".equals(ShadowToast.getTextOfLatestToast()) && !sw.isChecked());
        assertEquals("0", terminal(phone, "S03"));
    }

    /** Clicks the anti-theft switch and types the password into the dialog it opens. */
    static Dialog fandao(Activity screen, String pwd) {
        // The switch click opens the password dialog, which is then the latest one; its password
        // box is filled but nothing is confirmed yet.
        click(screen, R.id.fandao_btn);
        typeIn(R.id.mimakuang, pwd);
        return latest();
    }

    @Test
    public void liveChannelBringsTerminalReportsAndComesBackAfterABreak() throws Exception {
        String phone = "13900000136", sn = "08000" + phone;
        MainActivity home = live(phone, false);
        // Terminal state changes reach the home screen over the live channel and show in
        // wifi_text.
        WcbServer.setTerminalState(sn, Collections.singletonMap("Online", "0"));
        waitFor(() -> text(home, R.id.wifi_text).equals("离线"));
        // After the server drops the channel the client dials again; WcbServer then reports the
        // serial live, and later reports still arrive.
        WcbServer.dropLive(phone);
        waitFor(() -> sn.equals(WcbServer.live(phone)));
        WcbServer.setTerminalState(sn, Collections.singletonMap("Online", "1"));
        waitFor(() -> text(home, R.id.wifi_text).equals("在线"));
    }

    @Test
    public void anAlarmOverTheLiveChannelFlashesTheAlarmIcon() throws Exception {
        String phone = "13900000138";
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the voice prompt plays
        MainActivity home = live(phone, false);
        ShadowView icon = shadowOf((View) home.findViewById(R.id.jingbaoimg));
        // Animations set while loading are cleared, so the count below sees only the alarm's
        // blinks.
        icon.clearAnimations();
        WcbServer.admin("alarm", "sn", "08000" + phone);
        waitFor(() -> icon.getAnimations().size() >= 2); // the blink starts again every second
        click(home, R.id.jingbaotixing);
        // The alarm row leads to AlamMsgCenter.
        assertEquals(AlamMsgCenter.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void aSilentLiveChannelIsClosedByTheHeartbeatAndRedialled() throws Exception {
        String phone = "13900000137", sn = "08000" + phone;
        live(phone, false);
        MinaTimeClient client = MinaTimeClient.minaTimeClientthis;
        // The session open now is kept so its closing can be awaited after the server goes silent.
        IoSession silent = client.session;
        // silenceLive makes the server stop answering on this phone's live channel.
        WcbServer.admin("silenceLive", phone);
        client.unansweredBeats = 3; // three beats have gone unanswered (the timer beats every 10 s)
        // One more unanswered beat lifts the counter past three; the silent session must then
        // close and the client dial again, which WcbServer shows by reporting the serial live.
        waitFor(() -> client.unansweredBeats > 3);
        waitFor(silent::isClosing);
        waitFor(() -> sn.equals(WcbServer.live(phone)));
    }
}
