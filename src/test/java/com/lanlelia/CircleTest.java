/*
 * Tests of the circle feature: the four feeds under HomeCircleFragment, the post page with
 * pictures, likes, comments and chat, forwarding, writing posts with pictures, and the gate for
 * accounts that are not approved. The helpers navigate the way a user would. circles logs in and
 * taps the second bottom tab, and feed taps an indicator tab and returns the list of the
 * CircleFragment whose thisfragment matches. pull feeds synthetic drags to the refresh layout: a
 * downward drag refreshes and an upward drag loads more. Server counts and fields then confirm
 * what the app actually persisted.
 */
package com.lanlelia;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.*;

import com.lanlelia.activity.*;
import com.lanlelia.fragment.*;
import com.lanlelia.model.Circle;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.net.*;
import java.util.*;


import host.Host;
import io.rong.imkit.RongIM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.showedToast;

public class CircleTest extends AppTest {

    /**
     * Emptying the list before each test keeps pictures picked in earlier tests from counting
     * toward the three-picture limit.
     */
    @Before
    public void noPickedPictures() throws Exception {
        // a static list that only onDestroy clears
        setStatic(WritequanziActivity.class, "imgList", new ArrayList<String>());
    }

    @Test
    public void feedsAskTheirEndpointsShowRowsAndLoadMore() throws Exception {
        // Seven posts are published straight over HTTP with the user's token before the app loads,
        // so the recent feed spans more than one page.
        for (int i = 0; i < 7; i++) {
            new URL(server.baseUrl() + "circle/publish?type=1&content=new&token=" + server.tokenFor(PHONE)).openStream().close();
        }
        HomeActivity home = circles(PHONE);
        ListView recent = feed(home, 1);
        // The first page holds 10 of the 12 posts (5 seeded plus 7 published); the remaining 2
        // appear only after loading more.
        assertEquals(10, recent.getCount());
        assertEquals("401", circle(recent, 7).id);
        View row = row(recent, 8);
        // A row's counters read likes/forwards/comments after the author's name.
        assertEquals("张伟 1/1/2", label(row, R.id.tv_name) + " " + label(row, R.id.tv_like) + "/"
                + label(row, R.id.tv_zf) + "/" + label(row, R.id.tv_pl));
        // Row 8 shows its third picture, while row 9, a post without pictures, hides the whole
        // picture block.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv3).getVisibility());
        assertEquals(View.GONE, row(recent, 9).findViewById(R.id.ll_img).getVisibility());
        // The list is scrolled to its last row before the upward drag of 400, so the refresh
        // layout loads more instead of ignoring the gesture; the wait ends when loading stops.
        recent.setSelection(9);
        Host.pass(100);
        pull(recent, -400);
        Host.waitFor(() -> !((RefreshLayout) recent.getParent()).isLoading());
        assertEquals(12, recent.getCount());
        assertEquals("405", circle(recent, 11).id);
        // The other tabs ask other endpoints and order the posts differently, as their first rows
        // show.
        assertEquals("404", circle(feed(home, 2), 0).id);
        assertEquals("401", circle(feed(home, 0), 0).id);
        assertEquals(10, feed(home, 3).getCount());
    }

    @Test
    public void postPageShowsPicturesCommentsLikeStateAndTalks() throws Exception {
        // The second recent post has three pictures and two comments, and it is already liked by
        // this user.
        CirclePageActivity a = open(feed(circles(PHONE), 1), 1);
        assertEquals(3, ((AdapterView<?>) a.findViewById(R.id.gv)).getCount());
        ListView lv = comments(a, 2);
        liked(a);
        View row = row(lv, 1);
        assertEquals("刘芳", label(row, R.id.tv_name));
        row.findViewById(R.id.tv_talk).performClick();
        // The chat click fills RongIM's private userInfoCache, read here by reflection, with the
        // commenter under the key "1_102".
        Map<?, ?> cache = (Map<?, ?>) field(RongIM.getInstance(), "userInfoCache");
        Host.waitFor(() -> cache.containsKey("1_102") && "刘芳".equals(field(cache.get("1_102"), "name")));
    }

    @Test
    public void likeCountsOncePerUser() throws Exception {
        CirclePageActivity a = open(feed(circles(PHONE), 1), 0);
        comments(a, 2);
        // One like raises the label to three and the server's circle_likes to 8; the second click
        // is refused locally, and after a 300 ms wait the count is still 8.
        click(a, R.id.ll_like);
        liked(a);
        assertEquals("3人点赞 8", text(a, R.id.tv_likenum) + " " + server.count("circle_likes"));
        click(a, R.id.ll_like);
        assertToast("你已经点过赞了");
        Thread.sleep(300);
        assertEquals(8, server.count("circle_likes"));
    }

    @Test
    public void commentShowsAtOnceAndOnTheNextVisit() {
        ListView recent = feed(circles(PHONE), 1);
        CirclePageActivity a = open(recent, 0);
        comments(a, 2);
        // A comment of only spaces is refused, so the text is trimmed before the empty check.
        type(a, R.id.et_pl, "  ");
        click(a, R.id.ll_fs);
        assertToast("发送内容不能为空");
        type(a, R.id.et_pl, "谢谢分享");
        click(a, R.id.ll_fs);
        // The new comment is appended at once as a third row; reopening the post after finish
        // fetches it back from the server as the last row.
        comments(a, 3);
        assertToast("发表评论成功");
        assertEquals("3 评论 6", text(a, R.id.tv_plnum) + " " + server.count("circle_comments"));
        a.finish();
        ListView lv = comments(open(recent, 0), 3);
        View row = row(lv, 2);
        assertEquals("王心怡 谢谢分享", label(row, R.id.tv_name) + " " + label(row, R.id.tv_content));
    }

    @Test
    public void eachForwardTargetCountsOnceAndTheFeedShowsIt() {
        ListView recent = feed(circles(PHONE), 1);
        CirclePageActivity a = open(recent, 2);
        // Each target raises row 403's transpond_number by exactly one: 1, then 2 with the dialog
        // still open, then 3, after which the failed share closes the dialog; the dialog is
        // reopened for the fourth.
        click(a, R.id.ll_zf);
        Dialog d = ShadowDialog.getLatestDialog();
        forward(d, R.id.tv_wx, 1);
        forward(d, R.id.tv_pyq, 2);
        assertTrue(d.isShowing());
        forward(d, R.id.tv_qzone, 3);
        assertTrue(showedToast("分享空间失败"));
        assertFalse(d.isShowing());
        click(a, R.id.ll_zf);
        d = ShadowDialog.getLatestDialog();
        forward(d, R.id.tv_weibo, 4);
        assertTrue(showedToast("分享微博失败"));
        assertFalse(d.isShowing());
        a.finish();
        // A downward drag refreshes the feed; the wait ends when the five posts are back and the
        // third one reports 4 forwards.
        pull(recent, 400);
        Host.waitFor(() -> recent.getCount() == 5 && circle(recent, 2).forward == 4);
        assertEquals("4", label(row(recent, 2), R.id.tv_zf));
    }

    @Test
    public void writtenPostWithPicturesHeadsTheRecentFeed() throws Exception {
        ListView recent = feed(circles(PHONE), 1);
        WritequanziActivity w = write(recent);
        click(w, R.id.ll_lx);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rg)).getChildAt(2).performClick();
        assertEquals("职场", text(w, R.id.tv_lx));
        pick(w);
        pick(w);
        type(w, R.id.et, "今天和大家聊聊职场压力");
        click(w, R.id.btn);
        Host.waitFor(() -> w.isFinishing());
        assertToast("发表成功");
        pull(recent, 400);
        // The new post heads the refreshed feed with its content, type and both pictures, and its
        // second picture URL answers 200 with a non-empty body.
        Host.waitFor(() -> recent.getCount() == 6 && !((RefreshLayout) recent.getParent()).isRefreshing());
        Circle c = circle(recent, 0);
        assertEquals("今天和大家聊聊职场压力 职场 2", c.content + " " + c.type + " " + c.imglist.size());
        HttpURLConnection img = (HttpURLConnection) new URL(c.imglist.get(1)).openConnection();
        assertEquals(200, img.getResponseCode());
        assertTrue(img.getContentLength() > 0);
    }

    @Test
    public void onlyApprovedAccountsOpenOrWritePosts() {
        // Logs in as an account that is not approved; both opening a post and writing one are
        // refused, and no activity starts.
        ListView recent = feed(circles("13800000002"), 1);
        recent.performItemClick(null, 0, 0);
        assertToast("请审核通过后查看详情");
        ((View) recent.getParent().getParent()).findViewById(R.id.ll_add).performClick();
        assertToast("请审核通过后再试");
        assertNull(Host.nextStarted());
    }

    @Test
    public void writingNeedsFiveCharactersAndTakesThreeRemovablePictures() throws Exception {
        WritequanziActivity w = write(feed(circles(PHONE), 1));
        // The text has six characters with its spaces but only four once trimmed, so it is refused
        // as too short.
        type(w, R.id.et, " 四个字啊 ");
        click(w, R.id.btn);
        assertToast("内容不能少于5个字符");
        // Without the storage permission, choosing a picture first starts the permission request
        // instead of the gallery.
        click(w, R.id.iv_selectpic);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(w).getNextStartedActivityForResult().intent.getAction());
        for (int i = 0; i < 3; i++) {
            pick(w);
        }
        // After three pictures a fourth choice is refused.
        click(w, R.id.iv_selectpic);
        assertToast("最多三张图片");
        AdapterView<?> gv = (AdapterView<?>) w.findViewById(R.id.gv);
        // Tapping a picture asks for confirmation, and yes removes it, leaving 2; the server still
        // holds its 5 posts, because nothing was published.
        gv.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertEquals(2, gv.getCount());
        assertEquals(5, server.count("circles"));
    }

    @Test
    public void postSentAgainAfterAFailureCarriesEachPictureOnce() throws Exception {
        ListView recent = feed(circles(PHONE), 1);
        WritequanziActivity w = write(recent);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        click(w, R.id.iv_selectpic);
        answerPick(w, null); // a gallery entry without a file path adds nothing
        assertEquals(0, ((AdapterView<?>) w.findViewById(R.id.gv)).getCount());
        pick(w);
        pick(w);
        type(w, R.id.et, "今天和大家聊聊职场压力");
        // The first publish fails; the retry must send the post with exactly 2 pictures, not the 2
        // from the failed attempt added again.
        server.failNext("circle/publish");
        click(w, R.id.btn);
        assertToast("网络发生异常，请检查网络后重试！");
        click(w, R.id.btn);
        Host.waitFor(() -> w.isFinishing());
        pull(recent, 400);
        Host.waitFor(() -> recent.getCount() == 6 && !((RefreshLayout) recent.getParent()).isRefreshing());
        assertEquals(2, circle(recent, 0).imglist.size());
    }

    private HomeActivity circles(String phone) {
        HomeActivity home = login(phone, PASSWORD);
        ((ViewGroup) home.findViewById(R.id.bl)).getChildAt(1).performClick();
        Host.idle();
        return home;
    }

    // which: 0 兴趣圈, 1 最近, 2 排行, 3 发现
    private static ListView feed(HomeActivity home, int which) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeCircleFragment) {
                MagicIndicator mi = (MagicIndicator) f.getView().findViewById(R.id.indicator);
                ((CommonNavigator) mi.getChildAt(0)).getTitleContainer().getChildAt(which).performClick();
                Host.idle();
                for (Fragment p : f.getChildFragmentManager().getFragments()) {
                    // thisfragment holds the page index; the wait ends when the list has rows and
                    // is enabled, which means its load has finished.
                    if (((CircleFragment) p).thisfragment == which) {
                        ListView lv = (ListView) p.getView().findViewById(R.id.lv);
                        Host.waitFor(() -> lv.getCount() > 0 && lv.isEnabled());
                        return lv;
                    }
                }
            }
        }
        // Reached only when no circle fragment or no page with that index exists.
        throw new AssertionError("no page " + which);
    }

    private static CirclePageActivity open(ListView feed, int position) {
        feed.performItemClick(null, position, 0);
        return Host.open(Host.waitStarted());
    }

    private static WritequanziActivity write(ListView feed) {
        ((View) feed.getParent().getParent()).findViewById(R.id.ll_add).performClick();
        WritequanziActivity w = Host.open(Host.waitStarted());
        // Waits until the type label shows its default, so the screen has finished loading before
        // the test changes anything.
        Host.waitFor(() -> text(w, R.id.tv_lx).equals("情感"));
        return w;
    }

    private static void pick(WritequanziActivity w) throws Exception {
        // The permission is granted on every call, so each click goes to the gallery and not to a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        click(w, R.id.iv_selectpic);
        answerPick(w);
    }

    private void forward(Dialog d, int target, int count) {
        d.findViewById(target).performClick();
        // Waits until row 403 on the server has counted exactly this many forwards.
        Host.waitFor(() -> String.valueOf(count).equals(server.get("circles", 403, "transpond_number")));
    }

    private static void liked(CirclePageActivity a) {
        // The liked state shows only as the like counter turning to the cheng color.
        Host.waitFor(() -> ((TextView) a.findViewById(R.id.tv_likenum)).getCurrentTextColor()
                == a.getResources().getColor(R.color.cheng));
    }

    private static ListView comments(CirclePageActivity a, int n) {
        ListView lv = (ListView) a.findViewById(R.id.lv);
        Host.waitFor(() -> lv.getCount() == n);
        return lv;
    }

    private static View row(ListView lv, int i) {
        // Builds a fresh row view from the adapter, so rows that are not on screen can still be
        // read.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static Circle circle(ListView lv, int i) {
        return (Circle) lv.getAdapter().getItem(i);
    }

    private static String label(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Sends down, two moves and up at one timestamp to the refresh layout (the list's parent); the
     * y values start at 200 and move a quarter of dy, then all of it.
     */
    private static void pull(ListView feed, float dy) {
        View v = (View) feed.getParent();
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // dy = 400 gives 200, 300, 600, 600, a downward drag that refreshes; dy = -400 gives 200,
        // 100, -200, -200, an upward drag that loads more.
        float[] ys = {200, 200 + dy / 4, 200 + dy, 200 + dy};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
        }
    }
}
