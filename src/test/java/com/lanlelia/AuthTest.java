/*
 * Robolectric tests of sign-in, registration, password recovery, saved auto-login, settings and
 * logout, driven through the real activities. Each test either logs in with the shared helper or
 * opens a screen with Host.open, then follows every activity a click starts via Host.waitStarted,
 * so its steps must follow the order in which the screens appear. Results are checked in three
 * places: the toasts shown, the rows the test server stores, and the PreferenceUtils values the
 * app writes.
 */
package com.lanlelia;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.lanlelia.Untils.PreferenceUtils;
import com.lanlelia.activity.FindPasswordActivity;
import com.lanlelia.activity.HomeActivity;
import com.lanlelia.activity.LoginActivity;
import com.lanlelia.activity.RegisterActivity;
import com.lanlelia.activity.SetActivity;
import com.lanlelia.activity.WelComeActivity;
import com.lanlelia.data.DataSource;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import host.Host;
import host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AuthTest extends AppTest {
    /**
     * Phone used for every new registration; registerRefusals ends by asserting that no specialist
     * row exists for it, so no test may leave it registered.
     */
    private static final String NEW_PHONE = "13900000009";

    /**
     * Reads the same preferences the activities write, taken from the Robolectric application, so
     * assertions see what the app persisted.
     */
    private static PreferenceUtils prefs() {
        return PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The reset comes first so assertToast can only match a toast raised by this click, not one
     * left over from an earlier step.
     */
    private static void tap(Activity a, int id, String toast) {
        ShadowToast.reset();
        click(a, id);
        assertToast(toast);
    }

    /**
     * The settings entry sits on the fourth ViewPager page (index 3), so that page is selected
     * before tv_set is clicked; the SetActivity that the click starts is returned.
     */
    private SetActivity openSettings(HomeActivity home) {
        ((ViewPager) home.findViewById(R.id.vp)).setCurrentItem(3);
        click(home, R.id.tv_set);
        return Host.open(Host.waitStarted());
    }

    @Test
    public void loginStoresTheUserAndOpensHome() {
        login(PHONE, PASSWORD);
        assertEquals("王心怡", DataSource.getInstance().getUser().name);
        // A successful login turns on auto-login; logoutClosesTheScreensAndEndsAutoLogin checks
        // that it is turned off again.
        assertTrue(prefs().getAuto());
    }

    @Test
    public void loginRefusalsShowTheirToastAndFreeTheButton() {
        LoginActivity a = Host.open(LoginActivity.class);
        type(a, R.id.et_phone, PHONE);
        // With only the phone typed, the missing password is refused before any request is sent.
        tap(a, R.id.btn, "请填写手机号码和密码后重试");
        // Each row holds a phone, a password and the expected toast: an unknown account, a wrong
        // password and a blacklisted account.
        String[][] cases = {{"13899999999", PASSWORD, "账号不存在！"}, {PHONE, "654321", "密码错误！"},
                {"13800000003", PASSWORD, "该用户已被加入黑名单，如有异议请联系客服"}};
        for (String[] c : cases) {
            type(a, R.id.et_phone, c[0]);
            type(a, R.id.et_password, c[1]);
            tap(a, R.id.btn, c[2]);
            // After each refusal the button must be clickable again, or a second attempt on the
            // same screen would be blocked.
            assertTrue(a.findViewById(R.id.btn).isClickable());
        }
        // No refusal may start another activity.
        assertNull(Host.nextStarted());
    }

    @Test
    public void registerCreatesAnUnapprovedAccountThatLogsIn() {
        LoginActivity login = Host.open(LoginActivity.class);
        click(login, R.id.tv_regist);
        RegisterActivity reg = Host.open(Host.waitStarted());
        type(reg, R.id.et_phone, NEW_PHONE);
        // Sending the code makes the server record it, and lastCode reads it back, so the test
        // types exactly the code that was sent.
        tap(reg, R.id.ll_code, "发送验证码成功");
        type(reg, R.id.et_code, server.lastCode(NEW_PHONE));
        type(reg, R.id.et_password, "abc123");
        type(reg, R.id.et_name, "周新");
        tap(reg, R.id.btn, "注册成功");
        assertTrue(reg.isFinishing());
        // A new account is stored as not yet audited, yet the login just below still succeeds.
        assertEquals("未审核", server.get("specialists", server.specialistId(NEW_PHONE), "audit_status"));
        login(NEW_PHONE, "abc123");
        assertEquals("周新", DataSource.getInstance().getUser().name);
    }

    @Test
    public void registerRefusals() throws Exception {
        RegisterActivity reg = Host.open(RegisterActivity.class);
        type(reg, R.id.et_phone, PHONE);
        tap(reg, R.id.ll_code, "该账号已注册！");
        type(reg, R.id.et_phone, NEW_PHONE);
        tap(reg, R.id.ll_code, "发送验证码成功");
        // A second screen for the same number is refused by the resend interval, because reg sent
        // a code for it moments before.
        RegisterActivity again = Host.open(RegisterActivity.class);
        type(again, R.id.et_phone, NEW_PHONE);
        tap(again, R.id.ll_code, "手机验证码发送间隔过短！");

        String code = server.lastCode(NEW_PHONE);
        // Appending "1" makes the code wrong, so registration fails; the correct code is then
        // retyped but the agreement is toggled off, which is refused locally.
        type(reg, R.id.et_code, code + "1");
        type(reg, R.id.et_password, "abc123");
        type(reg, R.id.et_name, "周新");
        tap(reg, R.id.btn, "注册失败");
        type(reg, R.id.et_code, code);
        click(reg, R.id.ll_fwxy);
        tap(reg, R.id.btn, "请确认服务协议后重试");
        // Waiting and draining queued work lets any late request land before the check that no
        // account was created.
        Thread.sleep(300);
        Host.idle();
        assertNull(server.specialistId(NEW_PHONE));
    }

    @Test
    public void forgottenPasswordIsReset() {
        LoginActivity login = Host.open(LoginActivity.class);
        click(login, R.id.tv_wjmm);
        FindPasswordActivity find = Host.open(Host.waitStarted());
        assertEquals("找回密码", text(find, R.id.tv_title));
        type(find, R.id.et_phone, PHONE);
        tap(find, R.id.ll_code, "发送验证码成功");
        type(find, R.id.et_code, server.lastCode(PHONE));
        type(find, R.id.et_password, "654321");
        tap(find, R.id.btn, "密码修改成功");
        assertTrue(find.isFinishing());

        // The login screen stays underneath the finished recovery screen; the old password is now
        // refused there and the new one is accepted.
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, PASSWORD);
        tap(login, R.id.btn, "密码错误！");
        login(PHONE, "654321");
    }

    @Test
    public void savedLoginTheServerNowRefusesGoesToLogin() throws Exception {
        // Skips the first-run path and saves credentials with auto-login on, then changes the
        // password of row "1" on the server so the saved one no longer matches; the welcome screen
        // must end on LoginActivity.
        prefs().setFirst(false);
        prefs().setPhone(PHONE);
        prefs().setPassWord(PASSWORD);
        prefs().setAuto(true);
        server.set("specialists", "1", "password", "654321");
        assertTrue(Start.run(WelComeActivity.class) instanceof LoginActivity);
    }

    @Test
    public void settingsChangeThePassword() throws Exception {
        SetActivity set = openSettings(login(PHONE, PASSWORD));
        type(set, R.id.et_oldpassword, "000000");
        type(set, R.id.et_newpassword, "654321");
        // A wrong old password is refused first; then the right one changes the password on the
        // server and in the stored preference, so auto-login keeps working.
        tap(set, R.id.btn_password, "原密码错误！");
        type(set, R.id.et_oldpassword, PASSWORD);
        type(set, R.id.et_newpassword, "654321");
        tap(set, R.id.btn_password, "修改密码成功");
        assertEquals("654321", server.get("specialists", "1", "password"));
        assertEquals("654321", prefs().getPassWord());
    }

    @Test
    public void settingsChangeTheAvatar() throws Exception {
        SetActivity set = openSettings(login(PHONE, PASSWORD));
        click(set, R.id.ll_avatar);
        // answerPick supplies the picked image that the avatar upload sends.
        answerPick(set);
        assertToast("修改头像成功");
        String url = DataSource.getInstance().getUser().avatar;
        String file = server.get("images", server.get("specialists", "1", "avatar_img_id"), "file");
        // The user's avatar URL must end with /files/ followed by the file name of the image row
        // that the specialist's avatar_img_id points to.
        assertTrue(url, url.endsWith("/files/" + file));
        assertEquals(url, prefs().getAvatar());
    }

    @Test
    public void logoutClosesTheScreensAndEndsAutoLogin() {
        HomeActivity home = login(PHONE, PASSWORD);
        SetActivity set = openSettings(home);
        click(set, R.id.btn_exit);
        // Exiting finishes both home and settings, starts login, clears the user and turns
        // auto-login off, so the welcome screen then leads to login.
        assertTrue(home.isFinishing() && set.isFinishing());
        assertEquals(LoginActivity.class.getName(), Host.waitStarted().getComponent().getClassName());
        assertNull(DataSource.getInstance().getUser());
        assertTrue(Start.run(WelComeActivity.class) instanceof LoginActivity);
    }
}
