/*
 * Drives the personal-centre screens end to end against WcbServer: a user is seeded and logged in,
 * each screen is started from the Intent the previous one issued, and fields are typed and tapped
 * before results are checked on screen and in the server's user record. Screens that return a
 * value, such as the nickname, region list and address pages, are started from the request Intent,
 * and their result is handed back to the profile screen with back. So each hand-back must follow
 * the click that issued its request. The toast, personal and user helpers come from SecurityTest.
 */
package com.example.administrator.ljl;

import static com.example.administrator.ljl.SecurityTest.personal;
import static com.example.administrator.ljl.SecurityTest.toast;
import static com.example.administrator.ljl.SecurityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Map;

import standin.WcbServer;

/** Profile, login password, phone number, feedback and about. */
public class PersonalTest extends AppTest {
    /** Hands the result a screen finished with to the screen that started it for one. */
    private static void back(Activity caller, Intent request, Activity callee) {
        // The result code and Intent the callee set are delivered to the caller's onActivityResult
        // through Robolectric, as the framework would do when the callee finishes; without this
        // the profile screen never sees the value chosen.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Picks a province or a city by name in the list the profile row opens. */
    private static void pick(personCenter pc, int row, String name) throws Exception {
        // The row click makes the profile screen issue a request; that same Intent both starts the
        // list screen and is matched when the result is handed back.
        click(pc, row);
        Intent request = next(pc);
        getAllProvinceCity list = start(getAllProvinceCity.class, request);
        ListView lv = list.findViewById(R.id.proCityList);
        // The list fills its adapter only after loading, so rows are read only once an adapter is
        // set.
        waitFor(() -> lv.getAdapter() != null);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row, enough to read its name without
            // laying out the list. Every row whose name matches is clicked; if none matches,
            // nothing is clicked and whatever result the list holds is passed back.
            if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.proCityName)).getText().equals(name)) {
                lv.performItemClick(null, i, i);
            }
        }
        back(pc, request, list);
    }

    @Test
    public void profileSavesNameRegionAndAddressAndKeepsTheRegionItLoaded() throws Exception {
        String phone = "13915000051";
        WcbServer.seedUser(phone, "secret123");
        MainActivity home = loginAs(phone, "secret123");
        Intent open = personal(home, R.id.geren_zilao);
        personCenter pc = start(personCenter.class, open);
        // The seeded user's default nickname is expected to be 用户 plus the phone's last four
        // digits, 0051 here, so this wait shows the profile has loaded.
        waitFor(() -> text(pc, R.id.perCenterNaText).equals("用户0051"));
        assertEquals(phone, text(pc, R.id.perCenterPhoNumText));
        click(pc, R.id.perCenterName);
        Intent request = next(pc);
        NickName nick = start(NickName.class, request);
        type(nick, R.id.nickNameEdit, "老王");
        click(nick, R.id.nickNameSave);
        back(pc, request, nick);
        pick(pc, R.id.perCenterProvince, "湖南省");
        pick(pc, R.id.perCenterCity, "长沙市");
        click(pc, R.id.perCenterAddress);
        // request is reassigned here so the back call below matches the address screen's result to
        // its own request, not to the nickname one.
        detailAddress address = start(detailAddress.class, request = next(pc));
        type(address, R.id.detailAddress, "岳麓区1号");
        click(address, R.id.title2R);
        back(pc, request, address);
        // All four values are checked on screen before saving, showing each returned result was
        // applied to its row.
        assertEquals("老王 湖南省 长沙市 岳麓区1号", text(pc, R.id.perCenterNaText) + " " + text(pc, R.id.perCenterProvinceIDText)
                + " " + text(pc, R.id.perCenterCityIDText) + " " + text(pc, R.id.perCenterAddressText));
        // title2R saves; the screen finishes only after the save, and the toast confirms it.
        click(pc, R.id.title2R);
        waitFor(pc::isFinishing);
        assertTrue(toast("个人信息修改成功"));

        // another visit picks a province and leaves unsaved; the next one changes the city of the saved province
        personCenter left = start(personCenter.class, open);
        // Waiting on the province shows the earlier save is loaded back into a fresh screen.
        waitFor(() -> text(left, R.id.perCenterProvinceIDText).equals("湖南省"));
        pick(left, R.id.perCenterProvince, "广东省");
        // title2L leaves without saving, so this province pick must reach neither the server nor
        // the next visit.
        click(left, R.id.title2L);
        personCenter again = start(personCenter.class, open);
        waitFor(() -> text(again, R.id.perCenterProvinceIDText).equals("湖南省"));
        // Only the city changes, so the save must keep the province it loaded, including its ID.
        pick(again, R.id.perCenterCity, "株洲市");
        click(again, R.id.title2R);
        waitFor(again::isFinishing);
        Map<?, ?> u = user(phone);
        // The server record holds each region's ID beside its name, so this checks the IDs sent
        // with the kept province and the new city, not only the names.
        assertEquals("老王 湖南省 43 株洲市 4302 岳麓区1号", u.get("NickName") + " " + u.get("Province") + " " + u.get("ProvinceID")
                + " " + u.get("City") + " " + u.get("CityID") + " " + u.get("Address"));

        // a new province saved without a new city keeps no city of the old province
        personCenter moved = start(personCenter.class, open);
        waitFor(() -> text(moved, R.id.perCenterProvinceIDText).equals("湖南省"));
        pick(moved, R.id.perCenterProvince, "广东省");
        click(moved, R.id.title2R);
        waitFor(moved::isFinishing);
        // A CityID of 0 beside the new province's ID shows the old province's city was dropped
        // rather than saved under the new province.
        assertEquals("广东省 44 0", user(phone).get("Province") + " " + user(phone).get("ProvinceID") + " " + user(phone).get("CityID"));
    }

    @Test
    public void loginPasswordChangeChecksTheNewOneAndTheOldOne() throws Exception {
        WcbServer.seedUser("13915000061", "secret123");
        MainActivity home = loginAs("13915000061", "secret123");
        Set set = start(Set.class, personal(home, R.id.shezhi));
        click(set, R.id.changePassWord);
        ChangePassWord pw = start(ChangePassWord.class, next(set));
        type(pw, R.id.oldPassWord, "wrongpass1");
        // The five-character new password breaks the 8-15 rule; the toast is asserted without
        // waiting, so the refusal is immediate.
        type(pw, R.id.newPassWord, "short");
        type(pw, R.id.repPassWord, "short");
        click(pw, R.id.passWordSave);
        assertTrue(toast("请输入8-15位的新密码"));
        type(pw, R.id.newPassWord, "newpass123");
        type(pw, R.id.repPassWord, "newpass124");
        click(pw, R.id.passWordSave);
        // Repeats that differ are refused by clearing both new-password fields, which the empty
        // concatenation checks.
        assertEquals("", text(pw, R.id.newPassWord) + text(pw, R.id.repPassWord));
        type(pw, R.id.newPassWord, "newpass123");
        type(pw, R.id.repPassWord, "newpass123");
        click(pw, R.id.passWordSave);
        // The new fields now agree, so the request reaches the server, which refuses it because
        // the old password is still wrong.
        waitFor(() -> toast("修改密码失败"));
        type(pw, R.id.oldPassWord, "secret123");
        // Only the old password changes; the new and repeated ones typed before are still in
        // place.
        click(pw, R.id.passWordSave);
        waitFor(pw::isFinishing);
        assertTrue(toast("修改密码成功"));
        // The server record now holds the new password.
        assertEquals("newpass123", user("13915000061").get("PassWord"));
    }

    @Test
    public void phoneNumberChangesWithACodeSentToTheNewNumber() throws Exception {
        String phone = "13915000071", fresh = "13915000072";
        WcbServer.seedUser(phone, "secret123");
        MainActivity home = loginAs(phone, "secret123");
        Set set = start(Set.class, personal(home, R.id.shezhi));
        click(set, R.id.changePhoNum);
        ChangePhoNum change = start(ChangePhoNum.class, next(set));
        type(change, R.id.msgNumPho, phone);
        // Asking a code for a number already registered, the user's own, is refused.
        click(change, R.id.gainMsgNum);
        waitFor(() -> toast("用户已存在"));
        type(change, R.id.msgNumPho, fresh);
        click(change, R.id.gainMsgNum);
        waitFor(() -> toast("验证码已发送"));
        // A code of 1 is wrong, so the change is refused before the real code is typed.
        type(change, R.id.msgNum, "1");
        click(change, R.id.title2R);
        waitFor(() -> toast("验证码错误或过期"));
        // lastCode returns the code WcbServer issued to the new number, so the right code is typed
        // without reading an SMS.
        type(change, R.id.msgNum, WcbServer.lastCode(fresh, 2));
        click(change, R.id.title2R);
        waitFor(() -> toast("更改手机号成功"));
        assertEquals(fresh, user(fresh).get("MobilePhone"));
        // The change also reaches the in-app Singleton, not only the server record.
        assertEquals(fresh, Singleton.getInstance().getMobilePhone());
    }

    @Test
    public void feedbackNeedsEveryFieldAndReachesTheServer() throws Exception {
        WcbServer.seedUser("13915000081", "secret123");
        MainActivity home = loginAs("13915000081", "secret123");
        feedBack fb = start(feedBack.class, personal(home, R.id.yijian_fankui));
        type(fb, R.id.titleText, "建议");
        type(fb, R.id.contentText, "希望增加夜间模式");
        // Without email and QQ the form is refused at once.
        click(fb, R.id.title2R);
        assertTrue(toast("请完善您的反馈信息"));
        type(fb, R.id.emailText, "a@b.cn");
        type(fb, R.id.qqText, "12345");
        click(fb, R.id.title2R);
        waitFor(() -> toast("提交成功"));
        Map<?, ?> sent = (Map<?, ?>) user("13915000081").get("Feedback");
        // Tel is never typed on the form; the server record shows it was filled from the logged-in
        // phone.
        assertEquals("希望增加夜间模式 13915000081", sent.get("Content") + " " + sent.get("Tel"));
    }

    @Test
    public void aboutOpensFromSettings() throws Exception {
        // No login is done first, so the About page opens from Settings without a session.
        Set set = start(Set.class);
        click(set, R.id.aboutWcb);
        AboutWcb about = start(AboutWcb.class, next(set));
        assertEquals("关于", text(about, R.id.title2C));
        assertTrue(text(about, R.id.text1).contains("公司愿景"));
        click(about, R.id.title2L);
        assertTrue(about.isFinishing());
    }
}
