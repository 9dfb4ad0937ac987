/*
 * Calls the input checks and message helpers directly on the Robolectric application, with no
 * screen, and reads back the toast each one shows. Isphone both returns a verdict and toasts the
 * reason for a rejection. Returnflag turns server codes into toasts.
 */
package com.example.administrator.ljl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The checks and server-code messages that the screens show a person. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void isphoneWantsElevenDigitsAndAPasswordOfEightToFifteen() {
        // Ten digits fail the eleven-digit phone rule before the password is looked at.
        assertFalse(new Isphone().checkPhoneAndPassword(app, "1380013800", "password1"));
        assertEquals("请输入11位长度手机号", ShadowToast.getTextOfLatestToast());
        // A five-character password is under the eight-character minimum.
        assertFalse(new Isphone().checkPhoneAndPassword(app, "13800138000", "short"));
        assertEquals("请输入正确长度的密码", ShadowToast.getTextOfLatestToast());
        // Sixteen characters are over the fifteen-character maximum.
        assertFalse(new Isphone().checkPhoneAndPassword(app, "13800138000", "0123456789abcdef"));
        // Exactly eight characters pass, so the lower bound is inclusive.
        assertTrue(new Isphone().checkPhoneAndPassword(app, "13800138000", "12345678"));
    }

    @Test
    public void returnflagNamesKnownCodesAndFallsBackForOthers() {
        Returnflag.flag(app, "-2");
        assertEquals("登陆失效", ShadowToast.getTextOfLatestToast());
        Returnflag.flag(app, "-6");
        assertEquals("验证码错误或过期", ShadowToast.getTextOfLatestToast());
        // Codes are compared as strings, so -01 is not among the known codes and gets the busy
        // fallback.
        Returnflag.flag(app, "-01");
        assertEquals("平台繁忙,稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showStateNamesTheThreeSendStatesOnly() {
        Returnflag.showState(app, "2");
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so that a null afterwards proves code 3 showed nothing.
        ShadowToast.reset();
        Returnflag.showState(app, "3");
        assertNull(ShadowToast.getLatestToast());
    }
}
