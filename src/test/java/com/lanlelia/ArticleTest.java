/*
 * Drives the article and diary screens end to end against the server: reading by tab with load
 * more, the detail page, deleting, writing and editing diaries, writing an article, and the
 * approval gate on adding. Every test starts at the login screen. openList taps a home tile,
 * checks which screen the intent targets, and rebuilds that screen with a Robolectric controller.
 * The test can then pause and resume it, which is how the list screens reload. The helper waits
 * rows, tab, waitText and save poll the UI through Host.waitFor, so assertions run only after
 * asynchronous loads land.
 */
package com.lanlelia;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.activity.AddRiJiActivity;
import com.lanlelia.activity.ArticleActivity;
import com.lanlelia.activity.ArticlePageActivity;
import com.lanlelia.activity.LookArticleActivity;
import com.lanlelia.activity.RiJiActivity;
import com.lanlelia.fragment.ArticleFragment;
import com.lanlelia.model.Article;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.concurrent.Callable;


import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ArticleTest extends AppTest {

    @Test
    public void readArticlesByTabAndLoadMore() throws Exception {
        // Publishes four public, non-diary articles through the server's HTTP API, so the all tab
        // has more than the 10 rows of its first page.
        for (int i = 0; i < 4; i++) {
            new URL(server.baseUrl() + "article/publish?name=new&content=new&classifyId=1&isPrivate=0&isDiary=0&token="
                    + server.tokenFor(PHONE)).openStream().close();
        }
        LookArticleActivity look = openLook();
        ArticleFragment all = tab(look, 0, 10);
        // Only public articles may appear in the reading list.
        for (Article a : all.list) {
            assertEquals("0", server.get("articles", a.id + "", "is_private"));
        }
        ListView lv = (ListView) all.getView().findViewById(R.id.lv);
        // getView with a null convertView builds a fresh row for position 4, independent of what
        // the ListView has laid out.
        View row = lv.getAdapter().getView(4, null, lv);
        assertEquals("今天的心情", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        // The refresh layout is the list's parent; load more is triggered by a real upward drag,
        // not by calling the loader.
        final RefreshLayout srl = (RefreshLayout) lv.getParent();
        // Scrolls to the last of the 10 rows so the list sits at its bottom edge before the drag.
        lv.setSelection(9);
        Host.pass(100);
        // Down at y 500, moves to 300 and then 100, up at 100: a 400 pixel upward pull at x 10.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 500}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_UP, 100}};
        for (int[] e : drag) {
            ((View) srl).dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        }
        // The drag alone must have started loading; the wait below lets the second page arrive.
        assertTrue(srl.isLoading());
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !srl.isLoading();
            }
        });
        // The second page is appended after the first 10 rows, not swapped in, so the count is 11
        // and the new row is last.
        assertEquals(11, all.list.size());
        assertEquals(303, all.list.get(10).id);

        ((ViewPager) look.findViewById(R.id.vp)).setCurrentItem(3);
        // Switching to the fourth tab makes its fragment load; it must list 2 articles, all with
        // lx 4.
        for (Article a : tab(look, 3, 2).list) {
            assertEquals(4, a.lx);
        }
    }

    @Test
    public void articleDetailShowsTitleContentAndPictures() {
        // Without the extra publishes, the all tab holds 7 rows; tapping the first opens the
        // detail page for article 305.
        ArticleFragment all = tab(openLook(), 0, 7);
        ((ListView) all.getView().findViewById(R.id.lv)).performItemClick(null, 0, 0);
        final ArticlePageActivity page = Host.open(Host.waitStarted());
        waitText(page, R.id.tv_title, "今天的心情");
        assertEquals(server.get("articles", "305", "content"), text(page, R.id.tv_content));
        // Two pictures in the detail grid.
        assertEquals(2, ((AdapterView) page.findViewById(R.id.gv)).getAdapter().getCount());
    }

    /**
     * Deleting asks in a dialog; only after tv_yes does the list drop to 2 rows and the server
     * lose the article.
     */
    @Test
    public void deleteDiaryAsksThenRemovesIt() {
        ListView lv = rows(openList(PHONE, R.id.ll_rjgl, RiJiActivity.class).get(), 3);
        // Read before deleting, since the row is gone afterwards.
        int id = ((Article) lv.getAdapter().getItem(0)).id;
        // A freshly built row is used only to reach its delete button, whose listener still
        // reports position 0.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_sc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // The ListView's context is the list screen, so this waits on that activity's list.
        rows((Activity) lv.getContext(), 2);
        assertNull(server.get("articles", id + "", "name"));
    }

    @Test
    public void diaryRowsStayTappableWhileReloadingShowOnceAndAFailedReloadSaysSo() throws Exception {
        ActivityController<RiJiActivity> c = openList(PHONE, R.id.ll_rjgl, RiJiActivity.class);
        ListView lv = rows(c.get(), 3);
        synchronized (server) { // the server answers both returns only after the block
            c.pause().resume();
            // Taps while a reload is pending, so the adapter must still hold its rows during the
            // reload.
            lv.performItemClick(null, 0, 0);
            assertEquals(ArticlePageActivity.class.getName(), Host.waitStarted().getComponent().getClassName());
            c.pause().resume();
        }
        rows(c.get(), 3);
        // Gives any late second reply time to arrive, so a duplicate append would show up in the
        // count.
        Thread.sleep(500);
        Host.idle();
        assertEquals(3, lv.getAdapter().getCount());
        server.reset(); // the session is gone
        // Clears earlier toasts so assertToast cannot match an old one.
        ShadowToast.reset();
        c.pause().resume();
        assertToast("网络发生异常，请检查网络后重试！");
        // The failed reload leaves the previous 3 rows in place.
        assertEquals(3, lv.getAdapter().getCount());
    }

    @Test
    public void writeDiaryWithCoverAndPicture() throws Exception {
        ActivityController<RiJiActivity> c = openList(PHONE, R.id.ll_rjgl, RiJiActivity.class);
        rows(c.get(), 3);
        click(c.get(), R.id.ll_add);
        AddRiJiActivity form = Host.open(Host.waitStarted());
        // Counted before the empty save to show that it wrote no row.
        int before = server.count("articles");
        click(form, R.id.btn);
        assertToast("请填写完整后重试");
        assertEquals(before, server.count("articles"));

        // Waits for the type name to arrive before filling in the form.
        waitText(form, R.id.tv_lx, "好文章");
        type(form, R.id.et_title, "新日记");
        type(form, R.id.et_content, "今天很好");
        click(form, R.id.iv);
        answerPick(form);
        click(form, R.id.tv_addpic);
        answerPick(form);
        // The list grows from 3 to 4 rows, and its first row is the new diary.
        Article a = save(form, c, 4);
        assertEquals("新日记", a.title);
        // The cover must point under /files/, not at the local path that was picked.
        assertTrue(a.img.contains("/files/"));
        assertEquals(1, a.imgList.size());
        assertEquals("1", server.get("articles", a.id + "", "is_diary"));
    }

    @Test
    public void editDiaryKeepsItsCoverAndPictures() {
        ActivityController<RiJiActivity> c = openList(PHONE, R.id.ll_rjgl, RiJiActivity.class);
        ListView lv = rows(c.get(), 3);
        // tv_bj on the first row opens the form prefilled from that row.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_bj).performClick();
        Activity form = Host.open(Host.waitStarted());
        assertEquals("今天的心情", text(form, R.id.et_title));
        waitText(form, R.id.tv_lx, "心情日记");
        type(form, R.id.et_title, "今天的好心情");
        // The count stays 3 because an edit replaces a row rather than adding one.
        assertEquals("今天的好心情", save(form, c, 3).title);
        assertEquals("31", server.get("articles", "305", "cover_img_id"));
        assertEquals("[32,33]", server.get("articles", "305", "img_ids"));
    }

    @Test
    public void manageArticlesWritesAnArticle() {
        ActivityController<ArticleActivity> c = openList(PHONE, R.id.ll_wzgl, ArticleActivity.class);
        assertEquals("文章管理", text(c.get(), R.id.tv_top));
        rows(c.get(), 4);
        click(c.get(), R.id.ll_add);
        Activity form = Host.open(Host.waitStarted());
        waitText(form, R.id.tv_lx, "好文章");
        type(form, R.id.et_title, "新文章");
        type(form, R.id.et_content, "正文");
        Article a = save(form, c, 5);
        assertEquals("新文章", a.title);
        assertEquals("0", server.get("articles", a.id + "", "is_diary"));
    }

    @Test
    public void addingNeedsAnApprovedAccount() {
        click(openList("13800000002", R.id.ll_rjgl, RiJiActivity.class).get(), R.id.ll_add);
        assertToast("请审核通过后再试");
        assertNull(Host.nextStarted());
    }

    /**
     * Logs in, taps the reading tile and returns the article reading screen.
     */
    private LookArticleActivity openLook() {
        click(login(PHONE, PASSWORD), R.id.ll_xlwz);
        return Host.open(Host.waitStarted());
    }

    /**
     * getItem must hand back the fragment the pager shows, not a new one, or the wait below never
     * ends; the wait needs both the row count and a created view.
     */
    private static ArticleFragment tab(LookArticleActivity look, int i, final int size) {
        final ArticleFragment f = (ArticleFragment) ((FragmentPagerAdapter) ((ViewPager) look.findViewById(R.id.vp)).getAdapter()).getItem(i);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.list.size() == size && f.getView() != null;
            }
        });
        return f;
    }

    /** Taps a home tile; the list screen's controller brings it back as the system would. */
    private <T extends RiJiActivity> ActivityController<T> openList(String phone, int tile, Class<T> cls) {
        click(login(phone, PASSWORD), tile);
        Intent intent = Host.waitStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen loads its first rows as it would when
        // shown.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        Host.idle();
        return c;
    }

    /** Saves the form, comes back to the list and returns its newest row once the list is reloaded. */
    private static Article save(Activity form, ActivityController<?> list, final int rows) {
        click(form, R.id.btn);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        final ListView lv = (ListView) list.get().findViewById(R.id.lv);
        // Remembers the old first row so the wait can tell a reloaded list from the stale one even
        // when the count is unchanged, as after an edit.
        final Object old = lv.getAdapter().getItem(0);
        // Returning from the form is simulated by pause and resume, which makes the list reload.
        list.pause().resume();
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == rows && lv.getAdapter().getItem(0) != old;
            }
        });
        return (Article) lv.getAdapter().getItem(0);
    }

    /**
     * Waits until the screen's list shows exactly n rows, then returns it.
     */
    private static ListView rows(Activity a, final int n) {
        final ListView lv = (ListView) a.findViewById(R.id.lv);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == n;
            }
        });
        return lv;
    }

    /**
     * Waits until the TextView with that id shows exactly s.
     */
    private static void waitText(final Activity a, final int id, final String s) {
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(a, id).equals(s);
            }
        });
    }

}
