/*
 * Base class for the screen tests. Before each test it starts WcbServer and drops the app's
 * Singleton, so no user, car list or GPS state carries over. After each test it disposes the
 * channel MinaTimeClient bound. The main looper is paused, so posted work runs only when a helper
 * idles it; waitFor idles it in a loop while worker threads talk to the server. The other helpers
 * build each activity from the intent an earlier screen started, type into and click views, and
 * pass results back; loginAs and seedAndLogin chain them into a full login.
 */
package com.example.administrator.ljl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.ljl.config.AppStatusManager;

import org.apache.mina.core.service.IoConnector;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.WcbServer;

/** Runs the app's screens in Robolectric against the backend stand-in, as a person would use them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    @Before
    public void freshApp() throws Exception {
        WcbServer.start(80, 9988);
        // The Singleton's static instance field is set to null through reflection (null target,
        // since the field is static), so the next getInstance call in the app builds a fresh one.
        Field f = Singleton.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Ends the live channel a test bound (no reconnect), so it can't report into the next test. */
    @After
    public void endLiveChannel() {
        MinaTimeClient live = MinaTimeClient.minaTimeClientthis;
        if (live != null && live.connector != null) {
            // The connector is taken off the client before dispose runs, so the client holds none
            // during or after disposal; minaTimeClientthis is cleared even when no connector was
            // bound.
            IoConnector connector = live.connector;
            live.connector = null;
            connector.dispose();
        }
        MinaTimeClient.minaTimeClientthis = null;
    }

    /** Lets the main looper and the worker threads run until the condition holds (15 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper before the check, so results the worker threads posted
        // get delivered. A condition already true returns after one idle; once 15000 ms have
        // passed the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The screen that an activity started last, or null. */
    static Intent next(Activity from) {
        // Robolectric removes the intent it returns, so each call yields the next started screen
        // and never the same one twice.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Logs in on the Login screen that the main screen opens; returns the main screen once its car tab has loaded. */
    static MainActivity loginAs(String phone, String pwd) throws Exception {
        // requests still running for another user logged in before in this test finish first
        waitFor(() -> Singleton.getInstance().UserID == null || Thread.getAllStackTraces().entrySet().stream()
                .noneMatch(t -> t.getKey() != Thread.currentThread()
                        && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("com.example"))));
        AppStatusManager.getInstance().setAppStatus(1);
        MainActivity home = start(MainActivity.class);
        Login login = start(Login.class, next(home));
        type(login, R.id.loginPho, phone);
        type(login, R.id.loginPwd, pwd);
        click(login, R.id.loginBut);
        // The car-number button drops its loading text once the car tab has loaded, which is the
        // state the returned screen promises.
        waitFor(() -> login.isFinishing() && !text(home, R.id.carNumBut).equals("加载中..."));
        // Each next call pops one intent, so this empties the queue; later next(home) calls in a
        // test see only screens the test itself opened.
        while (next(home) != null) {
            // the screens the main screen opened meanwhile (a second Login) are not the test's
        }
        return home;
    }

    /** Seeds the user (with a car on an online terminal) and logs in; returns the main screen once the car is online. */
    static MainActivity seedAndLogin(String phone, String pwd) throws Exception {
        WcbServer.seedUser(phone, pwd);
        MainActivity home = loginAs(phone, pwd);
        waitFor(() -> "1".equals(Singleton.getInstance().GpsState));
        return home;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick returns true only when a click listener ran, so a view without one fails
        // here; the idle then runs what the click posted.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean toast(String text) {
        // Only the latest toast counts, so an older toast with the same text does not match; with
        // no toast yet the result is false.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row pos of a list, once the list shows it. */
    static View row(Activity a, int list, int pos) throws Exception {
        ListView lv = a.findViewById(list);
        // getChildAt counts only the rows laid out, so pos is taken among the rows shown; the wait
        // ends once there are more than pos of them.
        waitFor(() -> lv.getChildCount() > pos);
        return lv.getChildAt(pos);
    }

    /** Hands what the screen `to` (started by `from` for a result) returned back to `from`. */
    static void answer(Activity from, Intent asked, Activity to) {
        shadowOf(from).receiveResult(asked, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** The person points the camera screen that `from` opened at a code. */
    static void scan(Activity from, String code) {
        Intent asked = next(from);
        CaptureActivity camera = start(CaptureActivity.class, asked);
        type(camera, android.R.id.edit, code);
        click(camera, android.R.id.button1);
        answer(from, asked, camera);
    }

    /** The payment the stand-in recorded last (orderNo, Kind, Amount, PayMethod, Paid). */
    static Map<?, ?> lastPayment() {
        List<?> all = (List<?>) WcbServer.admin("payments");
        // The last entry is the newest payment; with no payments recorded, get(-1) throws.
        return (Map<?, ?>) all.get(all.size() - 1);
    }
}
