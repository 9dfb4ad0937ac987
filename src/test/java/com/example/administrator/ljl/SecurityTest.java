/*
 * Drives the app's security screens end to end under Robolectric, with WcbServer holding the
 * server-side data. Each test seeds a user, logs in through the AppTest helpers, and then clicks,
 * types and draws through the numeric password, gesture lock or fingerprint flow. The static
 * helpers handle the repeated steps: opening a personal-tab entry, reading a user record back from
 * the server, matching the newest toast, filling the numeric password dialog and building touch
 * paths over the lock grid. Assertions check what the screens show and what was persisted, in
 * Singleton, in the home activity's shared preferences or in the server's user record.
 */
package com.example.administrator.ljl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.wevey.selector.dialog.NormalAlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.WcbServer;

/** Security settings, the numeric password, the gesture lock and the fingerprint. */
public class SecurityTest extends AppTest {
    /** Opens an entry of the personal tab; returns the screen it starts. */
    static Intent personal(MainActivity home, int entry) throws Exception {
        // The entry view only exists once the server tab's content is shown. So the tab is clicked
        // first and then polled until the entry id resolves, and only then is the entry clicked.
        click(home, R.id.id_tab_server);
        waitFor(() -> home.findViewById(entry) != null);
        click(home, entry);
        // Returns the intent that the entry click started, so the caller can launch the target
        // screen itself with start.
        return next(home);
    }

    /**
     * Reads the server's user record for this phone. Casting it to a Map lets tests check
     * persisted fields such as Pwd2 directly.
     */
    static Map<?, ?> user(String phone) {
        return (Map<?, ?>) WcbServer.admin("user", "phone", phone);
    }

    /**
     * Only the newest toast is compared, so an older toast with the same text does not count. With
     * no toast shown the latest text is null and equals returns false.
     */
    static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Types into the numeric password dialog and confirms. */
    private static void numberDialog(String pwd) {
        // Assumes the numeric password dialog is the most recently shown dialog; the code is
        // written into its numberCode field before confirming.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.numberCode)).setText(pwd);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button of the dialog shown last. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the work the button click posted before the caller asserts
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a pattern over the lock's dots (0..8, rows of three) as a finger would. */
    private static void draw(GestureLibray g, int... dots) {
        // At least one dot is required, because the last dot is read as dots[dots.length - 1].
        View v = g.findViewById(R.id.lv_lock);
        // The grid is a square of three cells per side, centred in the view. For a 300x600 view
        // the cell is 100, the x offset is 0 and the y offset is 150, so dot 5 (column 2, row 1)
        // lands at (250, 300).
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs one step more than there are dots. For 0,1,2,5 it sends DOWN on 0, MOVE on
        // 1, 2 and 5, then UP again on 5, because the index is clamped to the last dot.
        for (int i = 0; i <= dots.length; i++) {
            int d = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < dots.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (v.getWidth() - 3 * cell) / 2 + cell * (d % 3 + 0.5f),
                    (v.getHeight() - 3 * cell) / 2 + cell * (d / 3 + 0.5f), 0));
        }
    }

    @Test
    public void settingsAskTheNumericPasswordBeforeSecurityUnlessTheSwitchIsOn() throws Exception {
        WcbServer.seedUser("13915000011", "secret123");
        // Stores a known Pwd2 on the server, so the dialog has a password to compare against.
        WcbServer.admin("user", "phone", "13915000011", "Pwd2", "246810");
        MainActivity home = loginAs("13915000011", "secret123");
        Set set = start(Set.class, personal(home, R.id.shezhi));
        assertEquals("V 1.0", text(set, R.id.VCode));

        // A wrong code only shows the error toast and starts no screen. The correct code then
        // opens SecurityCode, which the waitFor detects.
        click(set, R.id.securityCode);
        numberDialog("135790");
        waitFor(() -> toast("二级数字密码错误"));
        click(set, R.id.securityCode);
        numberDialog("246810");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        SecurityCode sec = start(SecurityCode.class, next(home));

        // Once the switch is on, the flag lives both in Singleton and in the preferences under
        // securityCode_flag. From then on, clicking securityCode opens SecurityCode directly,
        // without the dialog.
        click(sec, R.id.securityCodeSwitch);
        assertTrue(Singleton.getInstance().isSecurityCodeSwitch());
        assertTrue(home.sp.getBoolean("securityCode_flag", false));
        click(set, R.id.securityCode);
        assertEquals(SecurityCode.class.getName(), next(set).getComponent().getClassName());
    }

    @Test
    public void numericPasswordIsSetChangedAndResetWithSmsCodes() throws Exception {
        String phone = "13915000021";
        WcbServer.seedUser(phone, "secret123");
        MainActivity home = loginAs(phone, "secret123");
        Set set = start(Set.class, personal(home, R.id.shezhi));
        click(set, R.id.securityCode);
        numberCode num = start(numberCode.class, next(set));
        assertEquals(phone, text(num, R.id.numPho));
        type(num, R.id.numPassWord, "112233");
        click(num, R.id.gainMsg);
        waitFor(() -> toast("验证码已发送"));
        // A made-up code of "1" is refused with the expired-or-wrong toast, and the screen stays
        // open.
        type(num, R.id.msgCode, "1");
        click(num, R.id.numCodeSave);
        waitFor(() -> toast("验证码错误或过期"));
        // Uses the last SMS code the server issued for this phone, so the save succeeds and the
        // screen finishes.
        type(num, R.id.msgCode, WcbServer.lastCode(phone, 8));
        click(num, R.id.numCodeSave);
        waitFor(num::isFinishing);
        assertEquals("1", Singleton.getInstance().getIs2Pwd());
        assertEquals("112233", user(phone).get("Pwd2"));

        // Reopens numberCode now that a password exists, to reach the change and forget entries.
        num = start(numberCode.class);
        click(num, R.id.changeNumCode);
        ChangeNumCode change = start(ChangeNumCode.class, next(num));
        // An old password that does not match Pwd2 is refused, and the server value stays 112233
        // until the correct old one is given.
        type(change, R.id.oldNumCode, "999999");
        type(change, R.id.newNumCode, "445566");
        click(change, R.id.changeCodeSubmit);
        waitFor(() -> toast("二级数字密码错误"));
        type(change, R.id.oldNumCode, "112233");
        click(change, R.id.changeCodeSubmit);
        waitFor(() -> toast("数字密码修改成功"));
        assertEquals("445566", user(phone).get("Pwd2"));

        // The forget flow replaces Pwd2 with a new SMS code alone, without asking for the old
        // password.
        click(num, R.id.forgetNumCode);
        ForgetNumCode forget = start(ForgetNumCode.class, next(num));
        assertEquals(phone, text(forget, R.id.fNumPho));
        type(forget, R.id.fNumCode, "778899");
        click(forget, R.id.fGainMsg);
        waitFor(() -> toast("验证码已发送"));
        type(forget, R.id.fMsgCode, WcbServer.lastCode(phone, 9));
        click(forget, R.id.forgetNumSubmit);
        waitFor(forget::isFinishing);
        assertEquals("778899", user(phone).get("Pwd2"));
    }

    @Test
    public void gestureLockIsSetVerifiedChangedAndCleared() throws Exception {
        WcbServer.seedUser("13915000031", "secret123");
        MainActivity home = loginAs("13915000031", "secret123");
        SecurityCode sec = start(SecurityCode.class);
        click(sec, R.id.picCode);
        GestureLibray lock = start(GestureLibray.class, next(sec));
        // Three dots are below the four-dot minimum, so the hint changes and nothing is recorded.
        draw(lock, 0, 1, 2);
        assertEquals("密码不能少于4个点", text(lock, R.id.tv_hint));
        // The two draws differ in their last dot, so the pair is rejected as a mismatch. The next
        // identical pair is saved as the dot indices in drawing order, "0125".
        draw(lock, 0, 1, 2, 5);
        draw(lock, 0, 1, 2, 4);
        assertEquals("两次输入的密码不一致", text(lock, R.id.tv_hint));
        draw(lock, 0, 1, 2, 5);
        draw(lock, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
        assertEquals("0125", GestureLibray.getPin(home));

        // before a command the car tab asks for the pattern: three wrong ones lock it for the day
        Intent verify = new Intent(home, GestureLibray.class).putExtra("LockMode", "VERIFY_PASSWORD").putExtra("zhiling", "fcar");
        lock = start(GestureLibray.class, verify);
        // The pattern 3,4,5,8 is not the saved 0125. Each wrong try lowers the remaining count
        // shown in the hint, and the third one locks input.
        draw(lock, 3, 4, 5, 8);
        assertEquals("密码错误，还可以输入2次", text(lock, R.id.tv_hint));
        draw(lock, 3, 4, 5, 8);
        draw(lock, 3, 4, 5, 8);
        assertEquals("密码错误次数超过限制，不能再输入", text(lock, R.id.tv_hint));
        // After the lockout a value is stored under tuan, and it is cleared again once the correct
        // pattern is drawn below.
        assertFalse(home.sp.getString("tuan", "").isEmpty());
        waitFor(() -> "1".equals(Singleton.getInstance().getGpsState()));
        lock = start(GestureLibray.class, verify);
        // The correct pattern finishes the lock screen and leads on to a NormalAlertDialog.
        draw(lock, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
        assertEquals("", home.sp.getString("tuan", ""));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NormalAlertDialog);

        // With a pattern already saved, picCode first shows a dialog. Its positive button leads to
        // drawing a new pattern twice, which replaces 0125 with 3678.
        click(sec, R.id.picCode);
        press(DialogInterface.BUTTON_POSITIVE);
        lock = start(GestureLibray.class, next(sec));
        draw(lock, 3, 6, 7, 8);
        draw(lock, 3, 6, 7, 8);
        assertEquals("3678", GestureLibray.getPin(home));
        // The negative button instead asks for the current pattern. A wrong one counts down as in
        // verify mode, and the right one clears the saved pin to an empty string.
        click(sec, R.id.picCode);
        press(DialogInterface.BUTTON_NEGATIVE);
        lock = start(GestureLibray.class, next(sec));
        draw(lock, 0, 1, 2, 5);
        assertEquals("密码错误，还可以输入2次", text(lock, R.id.tv_hint));
        draw(lock, 3, 6, 7, 8);
        assertTrue(lock.isFinishing());
        assertEquals("", GestureLibray.getPin(home));
    }

    @Test
    public void fingerprintIsEnabledAndThenChecksACommand() throws Exception {
        WcbServer.seedUser("13915000041", "secret123");
        MainActivity home = loginAs("13915000041", "secret123");
        // The permission, the detected hardware and one enrolled fingerprint must all be set
        // before RxFinger starts listening.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fp = Shadow.extract(home.getSystemService(FingerprintManager.class));
        fp.setIsHardwareDetected(true);
        fp.setDefaultFingerprints(1);
        SecurityCode sec = start(SecurityCode.class);
        click(sec, R.id.fingerCode);
        RxFinger finger = start(RxFinger.class, next(sec));
        // A successful touch finishes the screen and stores true in preferences under zhiwen
        // followed by the user ID.
        fp.authenticationSucceeds();
        assertTrue(finger.isFinishing());
        assertTrue(home.sp.getBoolean("zhiwen" + Singleton.getInstance().getUserID(), false));

        // before a command: a failed touch is told, too many fall back to the numeric password
        Intent check = new Intent(home, RxFinger.class).putExtra("zhiling", "fcar");
        finger = start(RxFinger.class, check);
        fp.authenticationFails();
        // Idling lets the failure toast posted by the callback appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("指纹识别失败", ShadowToast.getTextOfLatestToast());
        // These four failures make five in all, which finishes the screen, shows the too-many
        // toast and falls back to the numeric password dialog.
        for (int i = 0; i < 4; i++) {
            fp.authenticationFails();
        }
        assertTrue(finger.isFinishing());
        assertTrue(toast("指纹识别失败次数过多，请稍后再试"));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.numberCode).isShown());
        waitFor(() -> "1".equals(Singleton.getInstance().getGpsState()));
        finger = start(RxFinger.class, check);
        fp.authenticationSucceeds();
        assertTrue(finger.isFinishing());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NormalAlertDialog);
    }
}
