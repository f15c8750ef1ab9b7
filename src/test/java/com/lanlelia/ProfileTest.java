/*
 * Robolectric tests drive a specialist's profile screens end to end: verification with its deposit
 * payment, the my-info form, and the review list with replies. Each test logs in through the
 * inherited helpers and clicks through from the home screen. It then picks up the started screen
 * with Host.waitStarted and Host.open, and checks both the visible widgets and the rows the test
 * server stored. Asynchronous results are awaited with Host.waitFor on a toast text, an adapter
 * count or a log line. freshLists runs before every test so that pictures added in one
 * verification test do not carry into the next.
 */
package com.lanlelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.activity.HomeActivity;
import com.lanlelia.activity.MyInfoActivity;
import com.lanlelia.activity.PingJiaActivity;
import com.lanlelia.activity.ReviewActivity;
import com.lanlelia.activity.VerifyActivity;
import com.lanlelia.data.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;


import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {
    /**
     * Account used for verification: unlike PHONE, its specialist row starts unverified ("未审核",
     * checked at the end of verificationNeedsEveryFieldAndTheDeposit) and unpaid unless a test
     * sets the deposit.
     */
    private static final String NEW = "13800000002";

    @Before
    public void freshLists() throws Exception {
        // The screen keeps its certificate list in a static that only onDestroy clears.
        Field f = VerifyActivity.class.getDeclaredField("imgList");
        // getDeclaredField only locates the field; setAccessible lets get(null) read it as a
        // static whatever its access modifier.
        f.setAccessible(true);
        ((List<?>) f.get(null)).clear();
    }

    @Test
    public void verificationWithPaidDepositIsSubmitted() throws Exception {
        HomeActivity home = login(NEW, PASSWORD);
        String id = server.specialistId(NEW);
        // With the deposit marked paid, submitting goes straight to the server; in
        // verificationNeedsEveryFieldAndTheDeposit the same click starts a payment instead.
        server.setDepositPaid(id, true);
        click(home, R.id.ll_cwgl);
        VerifyActivity v = Host.open(Host.waitStarted());
        fill(v);
        // A blank name passes the screen's check, the server refuses it; the retry sends each picture once.
        type(v, R.id.et_name, " ");
        click(v, R.id.btn);
        toast("信息不符合规定，请认真填写完成后重试");
        type(v, R.id.et_name, "李明");
        click(v, R.id.btn);
        toast("提交成功");
        assertTrue(v.isFinishing());
        assertEquals("审核中", server.get("specialists", id, "audit_status"));
        assertEquals("李明", server.get("specialists", id, "name"));
        // Province and city are whatever the picker was pre-set to, because fill only presses its
        // confirm button.
        assertEquals("甘肃省", server.get("specialists", id, "province"));
        assertEquals("兰州市", server.get("specialists", id, "city"));
        // pickTypes chose list positions 0 and 2, which the server stores as type ids 1 and 3.
        assertEquals("[1,3]", server.get("specialists", id, "good_type_ids"));
        // Two pictures came from iv_selectpic and three from ll_sc, ll_zm and ll_fm; after two
        // submits the counts are still 2 and 3, not doubled.
        assertEquals(2, server.get("specialists", id, "certificate_img_ids").split(",").length);
        assertEquals(3, server.get("specialists", id, "authentica_img_ids").split(",").length);
    }

    @Test
    public void verificationPassesOverAPickWithoutFilePath() throws Exception {
        HomeActivity home = login(NEW, PASSWORD);
        click(home, R.id.ll_sh);
        VerifyActivity v = Host.open(Host.waitStarted());
        // A pick that returns no file path, from either source, must be passed over without error,
        // so the grid stays empty.
        for (int from : new int[]{R.id.iv_selectpic, R.id.ll_sc}) {
            click(v, from);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_one).performClick();
            answerPick(v, null);
        }
        assertEquals(0, ((GridView) v.findViewById(R.id.gv)).getAdapter().getCount());
    }

    @Test
    public void verificationNeedsEveryFieldAndTheDeposit() throws Exception {
        HomeActivity home = login(NEW, PASSWORD);
        click(home, R.id.ll_sh);
        VerifyActivity v = Host.open(Host.waitStarted());
        click(v, R.id.btn);
        toast("请确认资料完整后重试");
        fill(v);
        GridView gv = (GridView) v.findViewById(R.id.gv);
        // Clicking the first certificate and confirming with tv_yes removes it, leaving one of the
        // two that fill added.
        gv.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertEquals(1, gv.getAdapter().getCount());
        // Image row count before submitting; the failed payment below must leave it unchanged.
        int images = server.count("images");
        click(v, R.id.btn);
        // WeChat by default: its SDK gets the PayReq and, finding no WeChat here, logs the refused sendReq.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
                    if (l.msg.startsWith("sendReq")) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals("￥ 500元", text(v, R.id.tv_yj));
        // Switching to Alipay routes the order through PayTask, whose 6001 result yields the
        // failure toast, while the audit status and image count stay as they were.
        click(v, R.id.ll_zfb);
        click(v, R.id.btn);
        toast("支付失败6001");
        assertEquals("未审核", server.get("specialists", server.specialistId(NEW), "audit_status"));
        assertEquals(images, server.count("images"));
    }

    @Test
    public void myInfoIsSavedAndShownOnHome() throws Exception {
        HomeActivity home = login(PHONE, PASSWORD);
        click(home, R.id.rl_myinfo);
        final MyInfoActivity m = Host.open(Host.waitStarted());
        final GridView gv = (GridView) m.findViewById(R.id.gv);
        Host.waitFor(new Callable<Boolean>() {
            // Both the four saved pictures and the saved types must have loaded before editing,
            // otherwise the edits would race the loading.
            public Boolean call() { return gv.getAdapter().getCount() == 4; }
        });
        Host.waitFor(() -> !text(m, R.id.tv_lx).equals("请选择擅长类型"));
        type(m, R.id.et_qq, "99887766");
        // Choosing list position 3 leaves only that type saved, stored as [4], rather than adding
        // it to the earlier types.
        pickTypes(m, 3);
        // The fourth grid cell opens the picker; after this pick picture_img_ids still holds four
        // ids.
        gv.getAdapter().getView(3, null, gv).performClick();
        answerPick(m);
        click(m, R.id.btn);
        toast("提交成功");
        String id = server.specialistId(PHONE);
        assertEquals("99887766", server.get("specialists", id, "qq_number"));
        assertEquals("[4]", server.get("specialists", id, "good_type_ids"));
        assertEquals(4, server.get("specialists", id, "picture_img_ids").split(",").length);
        // The saved QQ number also reaches the in-memory user held by DataSource, not only the
        // server.
        assertEquals("99887766", DataSource.getInstance().getUser().qq);
        home = Host.open(HomeActivity.class);
        // With a single type saved, home shows its name in tv_ly and hides ll_ly2.
        assertEquals("职场规划", text(home, R.id.tv_ly));
        assertEquals(View.GONE, home.findViewById(R.id.ll_ly2).getVisibility());
    }

    @Test
    public void myInfoSendsOnlyTheSavedTypesStillListed() throws Exception {
        HomeActivity home = login(PHONE, PASSWORD);
        // The back office renames the first of the saved types (情感咨询, 婚姻家庭, 心理健康).
        server.set("good_types", 1, "name", "情感疏导");
        click(home, R.id.rl_myinfo);
        final MyInfoActivity m = Host.open(Host.waitStarted());
        final GridView gv = (GridView) m.findViewById(R.id.gv);
        Host.waitFor(() -> gv.getAdapter().getCount() == 4 && !text(m, R.id.tv_lx).equals("请选择擅长类型"));
        click(m, R.id.btn);
        assertToast("提交成功");
        // Of the saved ids 1, 2 and 5, id 1 is no longer listed under its saved name after the
        // rename, so only [2,5] is sent.
        assertEquals("[2,5]", server.get("specialists", server.specialistId(PHONE), "good_type_ids"));
    }

    @Test
    public void reviewsAreListedAndOpen() throws Exception {
        ListView lv = reviews();
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("张伟", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The first review's stars are full up to the fourth and half on the fifth; the review at
        // position 2 has an empty fourth star.
        assertEquals(R.mipmap.star_select, res(row, R.id.iv_star4));
        assertEquals(R.mipmap.halfstar, res(row, R.id.iv_star5));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_zp).getVisibility());
        // The first review carries two replies, shown in its inner list with ll_zp visible.
        assertEquals(2, ((ListView) row.findViewById(R.id.lv)).getAdapter().getCount());
        assertEquals(R.mipmap.unstar, res(lv.getAdapter().getView(2, null, lv), R.id.iv_star4));
        lv.performItemClick(row, 0, 0);
        ReviewActivity r = Host.open(Host.waitStarted());
        assertEquals("王老师很耐心，帮我理清了很多想法。", text(r, R.id.tv_content));
    }

    @Test
    public void replyIsStoredAndShown() throws Exception {
        ListView lv = reviews();
        // Position 1 is the review the server stores under id 702, checked below.
        lv.performItemClick(null, 1, 1);
        ReviewActivity r = Host.open(Host.waitStarted());
        click(r, R.id.ll_hf);
        // An empty reply is refused with a toast before anything is sent.
        toast("请输入回复内容");
        type(r, R.id.et_hf, "谢谢支持");
        click(r, R.id.ll_hf);
        toast("发表回复成功");
        ListView replies = (ListView) r.findViewById(R.id.lv);
        assertEquals(1, replies.getAdapter().getCount());
        assertTrue(server.get("reviews", "702", "replies").contains("谢谢支持"));
        // A new list screen reloads from the server, so the reply appears as the first entry under
        // row 1.
        lv = reviews(Host.open(PingJiaActivity.class));
        ListView again = (ListView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.lv);
        assertEquals("谢谢支持", again.getAdapter().getItem(0));
    }

    /**
     * Logs in as PHONE, whose account has four reviews, and opens the review list from home.
     */
    private ListView reviews() {
        HomeActivity home = login(PHONE, PASSWORD);
        click(home, R.id.ll_pjgl);
        return reviews(Host.open(Host.waitStarted()));
    }

    private ListView reviews(PingJiaActivity p) {
        final ListView lv = (ListView) p.findViewById(R.id.lv);
        // The list fills asynchronously; waiting for all four rows keeps later getView calls in
        // range.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() { return lv.getAdapter().getCount() == 4; }
        });
        return lv;
    }

    /**
     * Resource id the star drawable was created from, read through the Robolectric shadow, so
     * tests can compare it with R.mipmap ids.
     */
    private static int res(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Polls until the latest toast shows exactly this text, so the caller proceeds only after the
     * screen's asynchronous reply.
     */
    private static void toast(final String text) {
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() { return text.equals(ShadowToast.getTextOfLatestToast()); }
        });
    }

    /**
     * Fills every verification field with valid text, confirms the city picker, chooses types 0
     * and 2 and adds five pictures; both submit tests rely on this exact set.
     */
    private void fill(VerifyActivity v) throws Exception {
        type(v, R.id.et_name, "李明");
        type(v, R.id.et_id, "110101199001011234");
        type(v, R.id.et_zfb, "liming@example.com");
        type(v, R.id.et_wx, "liming_wx");
        type(v, R.id.et_qq, "123456");
        type(v, R.id.et_zcsf, "心理咨询师");
        type(v, R.id.et_content, "从业五年");
        click(v, R.id.ll_cs);
        // The dialog content's first child is the picker layout, whose child 1 is the confirm
        // button below the two pickers, so the click keeps the pre-set province and city.
        ViewGroup city = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        city.getChildAt(1).performClick();
        pickTypes(v, 0, 2);
        // iv_selectpic twice for two certificates, then ll_sc, ll_zm and ll_fm once each; each
        // opens a chooser whose tv_one is pressed before answerPick answers the pick.
        for (int from : new int[]{R.id.iv_selectpic, R.id.iv_selectpic, R.id.ll_sc, R.id.ll_zm, R.id.ll_fm}) {
            click(v, from);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_one).performClick();
            answerPick(v);
        }
    }

    /**
     * Opens the type dialog from ll_lx, ticks the given list positions and confirms with the
     * positive button; these are positions, not ids, so position 0 is type id 1 in the tests
     * above.
     */
    private void pickTypes(Activity a, int... items) {
        click(a, R.id.ll_lx);
        // The types may still be loading: the dialog then opens when they arrive.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i : items) {
            d.getListView().performItemClick(null, i, i);
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

}
