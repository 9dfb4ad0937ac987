/*
 * Runs account flows end to end under Robolectric. Each test starts screens with the shared
 * helpers, follows the intent each screen launches through next(), and talks to WcbServer both
 * through the app and directly. Direct calls seed users, read SMS codes and inspect stored
 * sessions. Server answers arrive on other threads, so checks on toasts, dialogs and finished
 * screens go through waitFor. Tests that change global state, such as the advertised app version
 * or the security manager, put it back in finally blocks.
 */
package com.example.administrator.ljl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.administrator.ljl.config.AppStatusManager;

import org.apache.mina.core.service.IoConnector;
import org.junit.Test;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.security.Permission;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import standin.WcbServer;

/** Register, forgotten password, log out, single login and push, app update. */
public class AccountTest extends AppTest {
    /**
     * Reads one user's stored record by phone through the server's admin hook, as a raw map. Tests
     * then check fields such as SID or JPushRegID.
     */
    static Map<?, ?> user(String phone) {
        return (Map<?, ?>) WcbServer.admin("user", "phone", phone);
    }

    /**
     * Gives a code that always differs from the real one: add 1 modulo a million, then pad to six
     * digits. For example, "000123" gives "000124" and "999999" gives "000000".
     */
    static String other(String code) {
        return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
    }

    /**
     * Toasts follow server answers, so this polls until a toast with the given text has appeared.
     */
    static void toastSays(String text) throws Exception {
        waitFor(() -> toast(text));
    }

    /**
     * Sets the status to 1 first, as if the splash screen had run, so MainActivity does not send
     * the test back to it.
     */
    static MainActivity home() {
        AppStatusManager.getInstance().setAppStatus(1);
        return start(MainActivity.class);
    }

    /**
     * Walks from home to Login and on to register. It opens and closes the agreement, requests a
     * code, and fails first without agreeing and then with a wrong code. It then registers and
     * logs in with the new account.
     */
    @Test
    public void registerWithTheAgreementAndAnSmsCodeThenLogIn() throws Exception {
        MainActivity home = home();
        Login login = start(Login.class, next(home));
        click(login, R.id.loginReg);
        register reg = start(register.class, next(login));
        click(reg, R.id.peoPtl);
        protocol terms = start(protocol.class, next(reg));
        assertTrue(text(terms, R.id.protocolText).startsWith("欢迎使用本应用"));
        click(terms, R.id.protocolBack);
        assertTrue(terms.isFinishing());

        type(reg, R.id.pho, "13900000031");
        // Requesting a code disables the button, as the assertion below checks.
        click(reg, R.id.gainYanzhen);
        toastSays("验证码已发送");
        assertFalse(reg.findViewById(R.id.gainYanzhen).isEnabled());
        // Reads the code the server stored for this phone. Register uses 1 here, and the reset
        // test uses 3.
        String code = WcbServer.lastCode("13900000031", 1);
        type(reg, R.id.yanZhen, other(code));
        type(reg, R.id.regPwd, "regpass12");
        type(reg, R.id.rpdPwd, "regpass12");
        // The refusal for the unticked agreement is read at once, not waited for.
        click(reg, R.id.rigOver);
        assertEquals("你首先需要确定“同意并阅读用户协议”", ShadowToast.getTextOfLatestToast());
        reg.findViewById(R.id.regAgree).performClick();
        click(reg, R.id.rigOver);
        toastSays("验证码错误或过期");
        type(reg, R.id.yanZhen, code);
        click(reg, R.id.rigOver);
        toastSays("注册成功");
        assertTrue(reg.isFinishing());

        // The Login screen is still open underneath. Logging in finishes it and stores the phone
        // in the singleton. With no cars, home shows "暂无车辆" and its next screen is addCar.
        type(login, R.id.loginPho, "13900000031");
        type(login, R.id.loginPwd, "regpass12");
        click(login, R.id.loginBut);
        waitFor(login::isFinishing);
        assertEquals("13900000031", Singleton.getInstance().getMobilePhone());
        waitFor(() -> text(home, R.id.carNumBut).equals("暂无车辆"));
        assertEquals(addCar.class.getName(), next(home).getComponent().getClassName());
    }

    /**
     * A phone that already exists is refused a registration code. Passwords that differ are
     * refused. A reset code for an unknown phone is refused.
     */
    @Test
    public void refusedCodeRequestsAndMismatchedPasswordsStopWithAMessage() throws Exception {
        WcbServer.seedUser("13900000035", "secret123");
        register reg = start(register.class);
        type(reg, R.id.pho, "13900000035");
        click(reg, R.id.gainYanzhen);
        toastSays("用户已存在");
        // After the refusal, the progress dialog is closed and the button is enabled again, so the
        // user can retry.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(reg.findViewById(R.id.gainYanzhen).isEnabled());
        type(reg, R.id.yanZhen, "123456");
        type(reg, R.id.regPwd, "regpass12");
        type(reg, R.id.rpdPwd, "regpass13");
        reg.findViewById(R.id.regAgree).performClick();
        click(reg, R.id.rigOver);
        assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // A mismatch clears the first password field.
        assertEquals("", text(reg, R.id.regPwd));

        // Opened directly with a phone the server does not know, so no code may be stored for it.
        repdPwd reset = start(repdPwd.class, new Intent(RuntimeEnvironment.getApplication(), repdPwd.class)
                .putExtra("phoNum", "13900000036"));
        type(reset, R.id.newPwd, "newpass12");
        click(reset, R.id.gainmsgCode);
        toastSays("用户不存在");
        assertNull(WcbServer.lastCode("13900000036"));
    }

    /**
     * Resets a seeded user's password through an SMS code, first with a wrong code and then with
     * the right one. It then logs in with the new password.
     */
    @Test
    public void forgottenPasswordWithAnSmsCodeThenLogInWithTheNewOne() throws Exception {
        WcbServer.seedUser("13900000032", "oldpass12");
        MainActivity home = home();
        Login login = start(Login.class, next(home));
        type(login, R.id.loginPho, "13900000032");
        click(login, R.id.loginForget);
        repdPwd reset = start(repdPwd.class, next(login));
        // The phone typed on Login is carried over to the reset screen.
        assertEquals("13900000032", text(reset, R.id.mobPho));
        type(reset, R.id.newPwd, "newpass12");
        click(reset, R.id.gainmsgCode);
        toastSays("验证码已发送");
        String code = WcbServer.lastCode("13900000032", 3);
        type(reset, R.id.msgCode, other(code));
        click(reset, R.id.title2R);
        toastSays("修改失败");
        type(reset, R.id.msgCode, code);
        click(reset, R.id.title2R);
        toastSays("修改成功");
        assertTrue(reset.isFinishing());

        type(login, R.id.loginPwd, "newpass12");
        click(login, R.id.loginBut);
        // The seeded user's car plate shows on home once the new password works.
        waitFor(() -> text(home, R.id.carNumBut).equals("湘A00032"));
    }

    /**
     * Logs out from the personal tab and checks that the app exits, the home screen finishes and
     * the server drops the session id.
     */
    @Test
    public void logOutFromThePersonalTabEndsTheSessionAndTheApp() throws Exception {
        WcbServer.seedUser("13900000033", "secret123");
        MainActivity home = loginAs("13900000033", "secret123");
        click(home, R.id.id_tab_server);
        // Running the main looper lets the tab switch finish before the logout button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Turns exit into a SecurityException so the app's System.exit can be observed without
        // ending the test JVM. The empty checkPermission lets every other action through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            assertTrue(home.findViewById(R.id.geren_tuichu).performClick()); // the app exits when the logout answer arrives
            // The condition never holds, so waitFor can only end through the exception thrown from
            // the app's exit call.
            assertThrows(SecurityException.class, () -> waitFor(() -> false));
        } finally {
            // Restored in finally, so later tests can run under the normal security manager again.
            System.setSecurityManager(null);
        }
        assertEquals("成功退出", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        assertNull(user("13900000033").get("SID"));
    }

    /**
     * Checks that the push id reaches the server after login. A second login by the same user must
     * then end this session: first through the single-login check's dialog, then through the live
     * channel sending the app back to Login.
     */
    @Test
    public void pushIdIsRegisteredAndASecondLoginElsewhereEndsThisSession() throws Exception {
        WcbServer.seedUser("13900000034", "secret123");
        MainActivity home = loginAs("13900000034", "secret123");
        String regId = JPushInterface.getRegistrationID(home);
        waitFor(() -> regId.equals(user("13900000034").get("JPushRegID")));

        // Logs the same user in again straight over SOAP, as another phone would, so the server
        // issues a newer session.
        SoapObject rpc = new SoapObject("http://tempuri.org/", "UserLogin_v2"); // another phone logs in
        rpc.addProperty("MobilePhone", "13900000034");
        rpc.addProperty("PassWord", "secret123");
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.dotNet = true;
        env.setOutputSoapObject(rpc);
        new HttpTransportSE(IPAddress.getIpaddress()).call("http://tempuri.org/IWcbService1/UserLogin_v2", env);

        // The check runs on its own thread. Its warning is a support-library AlertDialog, which is
        // why it is matched by that class and not through ShadowAlertDialog.
        new Thread(home::getCheckSingleLogin).start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog warn = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        TextView says = warn.findViewById(android.R.id.message);
        assertTrue(says.getText().toString().startsWith("亲，您的账号已在另一台手机登录"));
        warn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());

        // the live channel that the login binds logs in now, with this (older) session
        MinaTimeClient live = Robolectric.buildService(MinaTimeClient.class).create().bind().get();
        // Waits for home to start its next screen, which comes after the old session has been
        // refused.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        IoConnector connector = live.connector; // the test ends the live channel (no reconnect)
        live.connector = null;
        connector.dispose();
        Intent back = next(home);
        assertEquals(Login.class.getName(), back.getComponent().getClassName());
        // The "dialog" extra makes Login ask the user to log in again.
        assertEquals("show", back.getStringExtra("dialog"));
        Login again = start(Login.class, back);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的账号已在其他设备登录，请重新登录", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the question leads on to MainActivity.
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
    }

    /**
     * Makes the server advertise a newer version. It then checks the update dialog, the download,
     * and the handover of the file to the package installer.
     */
    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // The finally block resets the version, so other tests are not offered an update.
        WcbServer.setAppVersion("2", "修复了若干问题");
        try {
            MainActivity home = home();
            // Takes the first screen home launches, so the next started activity checked below is
            // the installer.
            next(home);
            // Lets the app request package installs, so confirming the dialog goes on to the
            // installer.
            shadowOf(home.getPackageManager()).setCanRequestPackageInstalls(true);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("修复了若干问题", shadowOf(ask).getMessage().toString());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
            Intent install = next(home);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getData().toString().endsWith("/lianchebaohe2.apk"));
            File apk = new File(home.getExternalFilesDir(null), "lianchebaohe2.apk");
            // Checks that the whole file was downloaded: its size equals the Content-Length that
            // home.fileUrl reports.
            assertEquals(new URL(home.fileUrl).openConnection().getContentLength(), apk.length());
        } finally {
            WcbServer.setAppVersion("0", "");
        }
    }
}
