/*
 * Drives the login form through three attempts against a user seeded in WcbServer: empty password,
 * wrong password, right password. Only the last attempt should set the home screen's denglu flag,
 * fill the Singleton session and make the car tab show the seeded plate. The login screen is
 * opened from the intent the main screen issued, so it reports back to that same home instance.
 */
package com.example.administrator.ljl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.administrator.ljl.config.AppStatusManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.WcbServer;

/** Log in from the Login screen that the main screen opens; the car tab then shows the user's car. */
public class LoginTest extends AppTest {
    @Test
    public void loginFillsTheSessionAndTheCarTabShowsTheCar() throws Exception {
        WcbServer.seedUser("13900000021", "secret123");
        AppStatusManager.getInstance().setAppStatus(1);
        MainActivity home = start(MainActivity.class);
        Login login = start(Login.class, next(home));

        // Only the phone is typed, so the empty-fields toast appears at once without any server
        // call.
        type(login, R.id.loginPho, "13900000021");
        click(login, R.id.loginBut);
        assertEquals("手机号和密码不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.loginPwd, "wrongpass1");
        click(login, R.id.loginBut);
        // The credential check answers asynchronously, so the toast is polled for instead of read
        // straight away.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.denglu);

        type(login, R.id.loginPwd, "secret123");
        click(login, R.id.loginBut);
        // A successful login closes the screen; denglu and the session are read only after that.
        waitFor(login::isFinishing);
        assertTrue(home.denglu);
        assertEquals("13900000021", Singleton.getInstance().getMobilePhone());
        // The plate arrives through a later load, so it is polled for as well.
        waitFor(() -> text(home, R.id.carNumBut).equals("湘A00021"));
    }
}
