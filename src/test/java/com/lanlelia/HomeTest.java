/*
 * Robolectric tests for the home screen and the screens opened from it, all run against the test
 * server through AppTest's login. homeTabs covers the bottom bar and the pager, the message dot,
 * IM display names and the double-press exit. dashboard and mineTab cover the home and mine
 * fragments, and unapprovedIsSentToVerify covers the same tiles for an account that is not
 * approved. The message, help, suggestion and about tests follow the mine tab into the screens it
 * opens. Every test reaches the tab it needs through the private helpers at the end, so those
 * helpers fix the view lookups the tests depend on.
 */
package com.lanlelia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanlelia.activity.HomeActivity;
import com.lanlelia.fragment.HomeFragment;
import com.lanlelia.fragment.MessageFragment;
import com.lanlelia.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import host.Host;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    @Test
    public void homeTabs() throws Exception {
        // Bar children 0 to 3 are the four tabs. The pager index follows the tapped child, and
        // only the current tab shows its selected icon.
        HomeActivity home = login(PHONE, PASSWORD);
        ViewGroup bl = (ViewGroup) home.findViewById(R.id.bl);
        ViewPager vp = (ViewPager) home.findViewById(R.id.vp);
        assertEquals("我", text(bl.getChildAt(3), R.id.tv_tab));
        assertEquals(R.mipmap.sy_selected, icon(bl, 0));
        bl.getChildAt(3).performClick();
        Host.idle();
        assertEquals(3, vp.getCurrentItem());
        assertEquals(R.mipmap.wd_selected, icon(bl, 3));
        assertEquals(R.mipmap.sy_unselected, icon(bl, 0));
        vp.setCurrentItem(1);
        Host.idle();
        assertEquals(R.mipmap.qz_selected, icon(bl, 1));

        // The dot sits in the third child of the bar's parent, not in the bar itself. A positive
        // count shows it and a count of 0 hides it with GONE.
        View dot = ((ViewGroup) bl.getParent()).getChildAt(2).findViewById(R.id.view);
        home.onCountChanged(2);
        assertEquals(View.VISIBLE, dot.getVisibility());
        home.onCountChanged(0);
        assertEquals(View.GONE, dot.getVisibility());

        // Opening chats with two contacts makes the app resolve each contact's display name into
        // the IM user cache, which waitImName polls.
        RongIM.getInstance().startPrivateChat(home, "1_101", "");
        RongIM.getInstance().startPrivateChat(home, "2_4", "");
        waitImName("1_101", "张伟");
        waitImName("2_4", "陈静");

        // The first press only shows the hint toast. After the 2100 ms sleep the window has run
        // out, so the next press counts as a first press again and the activity stays. Only the
        // third press, within the window, finishes it.
        home.onBackPressed();
        assertEquals("双击退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void dashboard() throws Exception {
        // Order 601 is set to status 3 before login so the dashboard counters are read with it.
        // The pending and to-do counts below depend on this value.
        server.set("orders", 601, "status", 3);
        HomeActivity home = login(PHONE, PASSWORD);
        View v = fragment(home, HomeFragment.class);
        // The follower count and the avatar arrive by separate async loads, so the test waits for
        // both before it checks any of the other fields.
        Host.waitFor(() -> text(v, R.id.tv_sc).equals("粉丝数 3") && ((ImageView) v.findViewById(R.id.iv_mine)).getDrawable() != null);
        assertEquals("点评率 57.1%", text(v, R.id.tv_dp));
        assertEquals("1", text(v, R.id.tv_djd));
        assertEquals("5", text(v, R.id.tv_dzx));
        assertEquals("1100.0", text(v, R.id.tv_sr));
        assertEquals("王心怡", text(v, R.id.tv_name));
        assertEquals("情感咨询", text(v, R.id.tv_ly));
        assertEquals("婚姻家庭", text(v, R.id.tv_ly2));
        // The fourth field row is hidden when the profile has fewer fields than rows, as here with
        // two.
        assertEquals(View.GONE, v.findViewById(R.id.ll_ly4).getVisibility());

        // Each tile must start the named screen. The order tiles also pass a "page" extra that
        // picks the tab: qb, djd or dzx. The others pass no extra.
        tap(v, R.id.ll_ddgl, "OrderActivity", "qb");
        tap(v, R.id.ll_djd, "OrderActivity", "djd");
        tap(v, R.id.ll_dzx, "OrderActivity", "dzx");
        tap(v, R.id.ll_sr, "FinanceActivity", null);
        tap(v, R.id.ll_cwgl, "FinanceActivity", null);
        tap(v, R.id.ll_cpgl, "ProductActivity", null);
        tap(v, R.id.ll_wzgl, "ArticleActivity", null);
        tap(v, R.id.ll_rjgl, "RiJiActivity", null);
        tap(v, R.id.ll_xlwz, "LookArticleActivity", null);
        tap(v, R.id.ll_pjgl, "PingJiaActivity", null);
        tap(v, R.id.ll_myinfo, "MyInfoActivity", null);
    }

    @Test
    public void unapprovedIsSentToVerify() throws Exception {
        // The second test account is not approved. Its finance and income tiles lead to the verify
        // screen instead.
        HomeActivity home = login("13800000002", PASSWORD);
        View v = fragment(home, HomeFragment.class);
        tap(v, R.id.ll_cwgl, "VerifyActivity", null);
        assertEquals("请先提交审核信息", ShadowToast.getTextOfLatestToast());
        tap(v, R.id.ll_sr, "VerifyActivity", null);
        // For this account the profile tile on the home fragment starts nothing at all, while the
        // same entry on the mine tab leads to verification.
        v.findViewById(R.id.ll_myinfo).performClick();
        Host.idle();
        assertNull(Host.nextStarted());

        View m = mine(home);
        assertEquals("未审核", text(m, R.id.tv_sh));
        // The toast is cleared here, so the next assertion proves the mine tab showed the prompt
        // itself and is not reading the one left over from the home fragment.
        ShadowToast.reset();
        tap(m, R.id.rl_myinfo, "VerifyActivity", null);
        assertEquals("请先提交审核信息", ShadowToast.getTextOfLatestToast());
        tap(m, R.id.rl_money, "VerifyActivity", null);
        tap(m, R.id.ll_sh, "VerifyActivity", null);
    }

    @Test
    public void mineTab() throws Exception {
        HomeActivity home = login(PHONE, PASSWORD);
        View m = mine(home);
        // The balance and the unread-message dot load asynchronously, so the test waits for both
        // before any assertion.
        Host.waitFor(() -> text(m, R.id.tv_money).equals("￥1280.5") && m.findViewById(R.id.view).getVisibility() == View.VISIBLE);
        assertEquals("已审核", text(m, R.id.tv_sh));
        m.findViewById(R.id.ll_sh).performClick();
        assertEquals("您已通过审核", ShadowToast.getTextOfLatestToast());
        tap(m, R.id.rl_myinfo, "MyInfoActivity", null);
        tap(m, R.id.rl_money, "FinanceActivity", null);
        tap(m, R.id.tv_set, "SetActivity", null);

        // The email row asks first in a dialog. Only its yes button puts the address on the
        // clipboard and shows the copied toast.
        m.findViewById(R.id.rl_yx).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("复制邮箱地址？", text(d.getWindow().getDecorView(), R.id.tv_title));
        d.findViewById(R.id.tv_yes).performClick();
        ClipboardManager cm = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("service@mail.example", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // CALL_PHONE is not granted yet, so the first tap only sends the permission request and
        // shows no new toast. The latest toast is still the copy one.
        m.findViewById(R.id.rl_phone).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", system().getAction());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // Once the request has been made and nothing was granted, a second tap shows the prompt
        // and opens the app's details settings.
        m.findViewById(R.id.rl_phone).performClick();
        assertEquals("请开通电话权限，否则无法正常使用本应用！", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system().getAction());
        // With the permission granted, the tap shows a confirm dialog. Its yes button sends
        // ACTION_CALL with a tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        m.findViewById(R.id.rl_phone).performClick();
        d = ShadowDialog.getLatestDialog();
        assertEquals("拨打：12345678900", text(d.getWindow().getDecorView(), R.id.tv_title));
        d.findViewById(R.id.tv_yes).performClick();
        Intent call = system();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12345678900", call.getDataString());
    }

    @Test
    public void messageTabKeepsOneConversationListWhenTheScreenIsRebuilt() {
        login(PHONE, PASSWORD);
        // The activity returned by login is not used. A new HomeActivity is built and recreated,
        // so its fragments are restored from saved state.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        c.recreate();
        Host.idle();
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                // The message fragment must hold exactly one child fragment. A restored list plus
                // a newly added one would give 2.
                assertEquals(1, f.getChildFragmentManager().getFragments().size());
                return;
            }
        }
        throw new AssertionError("no message tab");
    }

    @Test
    public void messageReadOnItsPage() throws Exception {
        // The second account has exactly one unread message, so the mine tab's dot is shown at
        // first.
        HomeActivity home = login("13800000002", PASSWORD);
        View m = mine(home);
        Host.waitFor(() -> m.findViewById(R.id.view).getVisibility() == View.VISIBLE);
        m.findViewById(R.id.rl_xx).performClick();
        Activity list = Host.open(Host.waitStarted());
        ListView lv = (ListView) list.findViewById(R.id.lv);
        Host.waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("未读", text(lv.getAdapter().getView(0, null, lv), R.id.tv_state));
        lv.performItemClick(null, 0, 0);
        Activity page = Host.open(Host.waitStarted());
        assertEquals("请完成资料认证", text(page, R.id.tv_name));
        assertTrue(text(page, R.id.tv_content).startsWith("提交资料") && text(page, R.id.tv_time).matches("20\\d\\d-.+:\\d\\d"));
        // Opening the page is what marks message 804 read on the server. The test waits for that
        // write before it leaves the page.
        Host.waitFor(() -> "true".equals(server.get("messages", 804, "is_read")));
        click(page, R.id.ll_back);
        // Pause and resume stand in for coming back to the list, which then reloads and must show
        // the row as read.
        back(list);
        Host.waitFor(() -> lv.getAdapter().getCount() == 1 && text(lv.getAdapter().getView(0, null, lv), R.id.tv_state).equals("已读"));
        // Coming back to home must refetch the unread state and hide the dot.
        back(home);
        Host.waitFor(() -> m.findViewById(R.id.view).getVisibility() == View.GONE);
    }

    @Test
    public void messagesStayTappableWhileReloadingAndAFailedReloadSaysSo() {
        HomeActivity home = login(PHONE, PASSWORD);
        mine(home).findViewById(R.id.rl_xx).performClick();
        Activity list = Host.open(Host.waitStarted());
        ListView lv = (ListView) list.findViewById(R.id.lv);
        Host.waitFor(() -> lv.getAdapter().getCount() == 3);
        synchronized (server) { // the server answers only after the block
            back(list);
            // The reload started by back is held by the lock. The click must still open the
            // message page, so rows have to stay in place while a reload is pending.
            lv.performItemClick(null, 0, 0);
            assertEquals("com.lanlelia.activity.MessagePageActivity", Host.waitStarted().getComponent().getClassName());
            // Moving message 803 to another specialist means the reply read after the block has 2
            // rows instead of 3.
            server.set("messages", 803, "user_specialist_id", 2);
        }
        Host.waitFor(() -> lv.getAdapter().getCount() == 2);
        // With the session dropped, the next reload fails. The list must show the error toast and
        // keep the 2 rows it already had.
        server.reset(); // the session is gone
        ShadowToast.reset();
        back(list);
        assertToast("网络发生异常，请检查网络后重试！");
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void imAsksEachContactForItsOwnName() throws Exception {
        HomeActivity home = login(PHONE, PASSWORD);
        // Clearing the cache makes both names come from fresh lookups.
        imCache().clear();
        RongIM.getInstance().startPrivateChat(home, "1_101", "");
        waitImName("1_101", "张伟");
        RongIM.getInstance().startPrivateChat(home, "2_4", "");
        // Right after the second chat opens, its cache entry must not hold the first contact's
        // name. A lookup answered with the wrong contact's reply would fail here.
        assertNotEquals("张伟", imName("2_4"));
        waitImName("2_4", "陈静");
    }

    @Test
    public void help() {
        HomeActivity home = login(PHONE, PASSWORD);
        mine(home).findViewById(R.id.rl_wt).performClick();
        Activity a = Host.open(Host.waitStarted());
        ListView lv = (ListView) a.findViewById(R.id.lv);
        Host.waitFor(() -> lv.getAdapter().getCount() == 4);
        // Row 1 is the second of the four entries. Title and body use the platform two-line ids
        // text1 and text2.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("为什么需要缴纳保证金？", text(row, android.R.id.text1));
        assertTrue(text(row, android.R.id.text2).startsWith("保证金用于保障用户权益"));
    }

    @Test
    public void suggestion() {
        HomeActivity home = login(PHONE, PASSWORD);
        mine(home).findViewById(R.id.rl_jy).performClick();
        Activity a = Host.open(Host.waitStarted());
        // An empty submit must show the prompt after 300 ms of host time and add nothing to the
        // suggestions table.
        click(a, R.id.btn);
        Host.pass(300);
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("suggestions"));
        type(a, R.id.et, "希望增加夜间模式");
        click(a, R.id.btn);
        // A valid submit finishes the screen and stores exactly one suggestion.
        Host.waitFor(() -> a.isFinishing());
        assertEquals("提交成功，感谢您的建议", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.count("suggestions"));
    }

    @Test
    public void about() {
        HomeActivity home = login(PHONE, PASSWORD);
        mine(home).findViewById(R.id.rl_aboutus).performClick();
        Activity about = Host.open(Host.waitStarted());
        assertEquals("For Android V1.0", text(about, R.id.tv_version));
        // The agreement row opens a web screen with its own title. The assertion checks the URL
        // the WebView last loaded.
        click(about, R.id.rl_yh);
        Activity web = Host.open(Host.waitStarted());
        assertEquals("用户服务协议", text(web, R.id.tv_title));
        assertEquals("http://web.agreements.example/#/agreement/user", shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    private static int icon(ViewGroup bl, int i) {
        // Returns the resource id that the tab's icon drawable was inflated from, read through
        // Robolectric's drawable shadow, so it can be compared with the R.mipmap ids.
        return shadowOf(((ImageView) bl.getChildAt(i).findViewById(R.id.iv_tab)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns the view of the first attached fragment of the given class. If no such fragment is
     * attached, it throws an AssertionError naming the class.
     */
    private static View fragment(HomeActivity home, Class<?> cls) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError(cls);
    }

    /**
     * Taps the fourth tab and runs pending work, so that MineFragment has been created and laid
     * out before its view is returned.
     */
    private static View mine(HomeActivity home) {
        ((ViewGroup) home.findViewById(R.id.bl)).getChildAt(3).performClick();
        Host.idle();
        return fragment(home, MineFragment.class);
    }

    /** Taps a view; checks the screen asked for and its "page" extra. */
    private static void tap(View root, int id, String screen, String page) {
        // page null means the intent must carry no "page" extra, because getStringExtra returns
        // null when the extra is absent.
        root.findViewById(id).performClick();
        Intent i = Host.waitStarted();
        assertEquals("com.lanlelia.activity." + screen, i.getComponent().getClassName());
        assertEquals(page, i.getStringExtra("page"));
    }

    private static Intent system() {
        // Reads the next intent from the application's shadow instead of through Host. The phone
        // and settings checks use it for the intents the mine tab sends to the system.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void back(Activity a) {
        // Pause followed by resume mimics returning from another screen. The idle afterwards runs
        // the reload work that resume posts.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        Host.idle();
    }

    private static Map<?, ?> imCache() throws Exception {
        // Reads RongIM's private userInfoCache field by reflection, so this breaks if that field
        // is renamed. The live map is returned, which is why clear() empties the real cache.
        Field cache = RongIM.class.getDeclaredField("userInfoCache");
        cache.setAccessible(true);
        return (Map<?, ?>) cache.get(RongIM.getInstance());
    }

    private static String imName(String id) throws Exception {
        Object info = imCache().get(id);
        Field n = UserInfo.class.getDeclaredField("name");
        n.setAccessible(true);
        // Returns null when the id has no cache entry yet. waitImName then keeps polling.
        return info == null ? null : (String) n.get(info);
    }

    private static void waitImName(String id, String name) {
        Host.waitFor(() -> name.equals(imName(id)));
    }
}
