/*
 * Robolectric tests for the order list screen and the accept, detail, refund and delay screens
 * opened from its rows. openOrders logs in, taps a dashboard tile and builds OrderActivity from
 * the started intent. The tile's extra therefore decides which tab is shown, and the kept
 * controller lets tests pause and resume the list to make it reload. list, row, waitRows and find
 * locate rows and widgets. pull and pickTime drive the touch and dialog input. Tests that change
 * the default time zone rely on the @After hook to restore it.
 */
package com.lanlelia;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanlelia.activity.OrderActivity;
import com.lanlelia.activity.OrderPageActivity;
import com.lanlelia.activity.RefundActivity;
import com.lanlelia.activity.UpOrderActivity;
import com.lanlelia.adapter.ExamplePagerAdapter;
import com.lanlelia.model.Order;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrderTest extends AppTest {
    /**
     * Captured when the instance is created, before any test body runs, so restoreZone always puts
     * back the zone the JVM started with.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set by openOrders. Tests use it to pause and resume the list, which mimics returning from a
     * child screen.
     */
    private ActivityController<OrderActivity> orders;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private OrderActivity openOrders(int tile) {
        click(login(PHONE, PASSWORD), tile);
        // The OrderActivity is built from the intent the tile started, so the tile's "page" extra
        // selects the opening tab.
        orders = Robolectric.buildActivity(OrderActivity.class, Host.waitStarted()).setup();
        Host.idle();
        return orders.get();
    }

    private static ListView list(OrderActivity a, int rows) {
        ViewPager vp = (ViewPager) a.findViewById(R.id.vp);
        // Takes the ListView from the fragment on the pager's current page. It is a separate list
        // on each tab.
        ListView lv = (ListView) ((ExamplePagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem()).getView().findViewById(R.id.lv);
        waitRows(lv, rows);
        return lv;
    }

    private static void waitRows(final ListView lv, final int rows) {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lv.getAdapter().getCount() == rows;
            }
        });
    }

    private static View row(ListView lv, String orderId) {
        int i = 0;
        // Linear search by order id. The loop stops only on a match, so an id that is not in the
        // adapter runs past its last item.
        while (!((Order) lv.getAdapter().getItem(i)).orderid.equals(orderId)) {
            i++;
        }
        // Scrolling first makes sure the row is laid out. The child index is the position minus
        // the first visible one. For example, position 9 with first visible 6 gives child 3.
        lv.setSelection(i);
        Host.idle();
        return lv.getChildAt(i - lv.getFirstVisiblePosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void tap(View v) {
        v.performClick();
        Host.idle();
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        // When text is given, v is cast to TextView, so type must be TextView or a subclass. A
        // null text matches any instance of the type.
        if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) {
            return type.cast(v);
        }
        // Depth-first, in child order. The first match wins, so the order of views in the layout
        // decides which one is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), type, text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Down at the list's top refreshes, up at its end loads more. */
    private static void pull(ListView lv, int dy) {
        // The events go to the list's parent, the refresh layout that handles the pull. Starting
        // at y 350, five moves of dy/5 follow. For dy -300 they go 290, 230, 170, 110, 50, and the
        // up event comes at 50 after 60 ms.
        View layout = (View) lv.getParent();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 350, 0));
        for (int i = 1; i <= 5; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 350 + dy * i / 5, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 350 + dy, 0));
        Host.idle();
    }

    private static void pickTime(UpOrderActivity up, Calendar c) {
        click(up, R.id.ll_time);
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A null calendar leaves the picker at its initial value and just confirms it. The tests
        // then read that time as a past time.
        if (c != null) {
            find(d, DatePicker.class, null).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            find(d, TimePicker.class, null).setHour(c.get(Calendar.HOUR_OF_DAY));
            find(d, TimePicker.class, null).setMinute(c.get(Calendar.MINUTE));
        }
        tap(find(d, TextView.class, "确定"));
    }

    private static Dialog dialog(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        return d;
    }

    @Test
    public void tilesOpenTheirTabAndListsRefreshAndLoadPages() {
        // The zone is changed before the rows are shown, and restoreZone sets it back afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        OrderActivity a = openOrders(R.id.ll_djd);
        View r = row(list(a, 2), "601");
        assertEquals("待接单", text(r, R.id.tv_state));
        // Order 601 is pending and has no appointment time, so the row shows the unset label.
        assertEquals("预约时间: 未设置", text(r, R.id.tv_time));

        tap(find(a.findViewById(R.id.indicator), TextView.class, "全部"));
        ListView lv = list(a, 10);
        // Scrolling to the last of the 10 rows lets the upward pull load the next page, which adds
        // 4 rows. Pulling down at the top then refreshes back to the first 10.
        lv.setSelection(9);
        Host.idle();
        pull(lv, -300);
        waitRows(lv, 14);
        // Rows from the second page must show their own refund and complaint labels, looked up by
        // order id.
        assertEquals("退款失败", text(row(lv, "612"), R.id.tv_btn3));
        assertEquals("投诉中", text(row(lv, "609"), R.id.tv_btn2));
        lv.setSelection(0);
        Host.idle();
        pull(lv, 300);
        waitRows(lv, 10);
    }

    @Test
    public void acceptingSetsPriceAndTimeAndTheOrderAwaitsPayment() {
        OrderActivity a = openOrders(R.id.ll_djd);
        tap(row(list(a, 2), "601").findViewById(R.id.ll_out1));
        UpOrderActivity up = Host.open(Host.waitStarted());
        assertEquals("张伟", text(up, R.id.tv_name));
        Calendar c = Calendar.getInstance();
        // Tomorrow at 10:30 with seconds and milliseconds zeroed, so the server's appointment time
        // in seconds equals getTimeInMillis() / 1000 exactly.
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        pickTime(up, c);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime()), text(up, R.id.tv_time));
        type(up, R.id.et_money, "350");
        click(up, R.id.btn);
        assertToast("接单成功");
        assertTrue(up.isFinishing());
        // Accepting sets the order to status 2 and stores the typed price and the picked time.
        assertEquals("2", server.get("orders", 601, "status"));
        assertEquals(350, Double.parseDouble(server.get("orders", 601, "payment_amount")), 0);
        assertEquals(c.getTimeInMillis() / 1000 + "", server.get("orders", 601, "appointment_time"));
        // After the reload, the pending tab holds 1 order instead of 2.
        orders.pause().resume();
        list(a, 1);
    }

    @Test
    public void acceptRefusesMissingOrZeroPriceAndAPastTime() {
        OrderActivity a = openOrders(R.id.ll_djd);
        tap(row(list(a, 2), "602").findViewById(R.id.ll_out1));
        UpOrderActivity up = Host.open(Host.waitStarted());
        // The checks fire in this order: an incomplete form first, then a price of 0, then an
        // emptied price again, and last, with a price of 200, the time. The picker's initial time
        // counts as past.
        click(up, R.id.btn);
        assertEquals("请确认订单信息完整后重试", ShadowToast.getTextOfLatestToast());
        pickTime(up, null);
        type(up, R.id.et_money, "0");
        click(up, R.id.btn);
        assertEquals("订单金额不能为0", ShadowToast.getTextOfLatestToast());
        type(up, R.id.et_money, "");
        click(up, R.id.btn);
        assertEquals("请确认订单信息完整后重试", ShadowToast.getTextOfLatestToast());
        type(up, R.id.et_money, "200");
        ShadowToast.reset();
        click(up, R.id.btn);
        assertToast("时间选择错误，请确认后重试");
        // None of the refused attempts reach the server, so order 602 keeps status 1.
        assertEquals("1", server.get("orders", 602, "status"));
    }

    @Test
    public void acceptRefusedByTheServerSaysSo() {
        OrderActivity a = openOrders(R.id.ll_djd);
        tap(row(list(a, 2), "602").findViewById(R.id.ll_out1));
        UpOrderActivity up = Host.open(Host.waitStarted());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        pickTime(up, c);
        type(up, R.id.et_money, "200");
        // The server now sees the order as already accepted and refuses. The screen must show the
        // network error and stay open.
        server.set("orders", 602, "status", 2); // taken meanwhile on another phone
        ShadowToast.reset();
        click(up, R.id.btn);
        assertToast("网络发生异常，请检查网络后重试！");
        assertFalse(up.isFinishing());
    }

    @Test
    public void detailShowsTheOrderAndTheProductAsOrdered() {
        OrderActivity a = openOrders(R.id.ll_dzx);
        ListView lv = list(a, 4);
        View r = row(lv, "604");
        lv.performItemClick(r, lv.getPositionForView(r), 0);
        OrderPageActivity p = Host.open(Host.waitStarted());
        // create_time is stored in seconds. Multiplying by 1000 gives milliseconds, and the result
        // is formatted in the default zone to match the screen's text.
        long made = Long.parseLong(server.get("orders", 604, "create_time")) * 1000;
        assertTrue(text(p, R.id.tv_time).startsWith("下单时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(made)) + "\n接单时间："));
        assertEquals("订单编号：20250600031676", text(p, R.id.tv_number));
        assertEquals("服务：婚恋情感咨询", text(p, R.id.tv_fw));
        assertEquals("用户：杨丽", text(p, R.id.tv_name));
        assertEquals("订单金额：￥200.0", text(p, R.id.tv_money));
        assertEquals("订单状态：待执行", text(p, R.id.tv_state));
        final TextView content = (TextView) p.findViewById(R.id.tv_content);
        // The product description arrives in a second request after the order fields, so the test
        // waits until the text view is no longer empty.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content.length() > 0;
            }
        });
        assertEquals("一对一倾听与梳理情感困扰，给出可行的改善建议。", content.getText().toString());
        assertEquals("￥200.0  服务时长：60分钟", text(p, R.id.tv_price));
    }

    @Test
    public void refundDetailsShowReasonAndPicturesAndAgreeingRefunds() {
        OrderActivity a = openOrders(R.id.ll_dzx);
        View r = row(list(a, 4), "606");
        assertEquals("退款详情", text(r, R.id.tv_btn1));
        tap(r.findViewById(R.id.ll_out1));
        RefundActivity rf = Host.open(Host.waitStarted());
        ListView pics = (ListView) rf.findViewById(R.id.lv);
        // The refund reason comes with two pictures, one row each.
        waitRows(pics, 2);
        assertEquals("临时有事无法按预约时间参加，申请退款。", text(rf, R.id.tv_ly));
        Host.idle();
        // Tapping the second picture opens a viewer holding both pictures and positioned at index
        // 1.
        tap(pics.getChildAt(1).findViewById(R.id.iv_wenzhangpic));
        ViewPager vp = (ViewPager) Host.open(Host.waitStarted()).findViewById(R.id.vp);
        assertEquals(2, vp.getAdapter().getCount());
        assertEquals(1, vp.getCurrentItem());

        click(rf, R.id.btn_bty);
        // The refuse button only offers to call support. Declining that dialog must leave the
        // order as it is.
        tap(dialog("是否拨打客服电话？").findViewById(R.id.tv_no));
        click(rf, R.id.btn_ty);
        tap(dialog("是否同意退款请求？").findViewById(R.id.tv_yes));
        assertToast("退款成功");
        assertTrue(rf.isFinishing());
        // Agreeing sets status 4 and refund_status 3. After the reload the order leaves the to-do
        // tab, which goes from 4 rows to 3, and appears under the completed tab with its refund
        // label.
        assertEquals("4", server.get("orders", 606, "status"));
        assertEquals("3", server.get("orders", 606, "refund_status"));
        orders.pause().resume();
        list(a, 3);
        tap(find(a.findViewById(R.id.indicator), TextView.class, "已完成"));
        assertEquals("退款成功", text(row(list(a, 8), "606"), R.id.tv_btn3));
    }

    @Test
    public void aDelayRequestIsGrantedByTheMinutesAsked() {
        OrderActivity a = openOrders(R.id.ll_dzx);
        View r = row(list(a, 4), "607");
        assertEquals("申请延时中", text(r, R.id.tv_btn2));
        long before = Long.parseLong(server.get("orders", 607, "appointment_time"));
        tap(r.findViewById(R.id.ll_out2));
        tap(dialog("用户申请延时30分钟，请您确认。").findViewById(R.id.tv_yes));
        assertToast("成功延时30分钟");
        assertEquals("1", server.get("orders", 607, "refund_status"));
        // The granted delay moves appointment_time forward by 30 × 60 = 1800 seconds and sets
        // refund_status to 1.
        assertEquals(before + 1800 + "", server.get("orders", 607, "appointment_time"));
    }

    @Test
    public void aRecycledRowShowsWhatAFreshRowOfItsOrderShows() {
        ListView lv = list(openOrders(R.id.ll_dzx), 4);
        for (int i = 0; i < 4; i++) {
            // Each position is bound twice, once fresh and once into the view of order 606, which
            // is a refund row with its own label and color. Any state a bind fails to reset would
            // show up as a mismatch.
            View fresh = lv.getAdapter().getView(i, null, lv);
            View reused = lv.getAdapter().getView(i, row(lv, "606"), lv);
            assertEquals(text(fresh, R.id.tv_state) + text(fresh, R.id.tv_btn1), text(reused, R.id.tv_state) + text(reused, R.id.tv_btn1));
            assertEquals(((TextView) fresh.findViewById(R.id.tv_btn1)).getCurrentTextColor(), ((TextView) reused.findViewById(R.id.tv_btn1)).getCurrentTextColor());
        }
    }

    @Test
    public void rowsStayWhileAReloadIsOnItsWay() {
        ListView lv = list(openOrders(R.id.ll_dzx), 4);
        View r = row(lv, "605");
        // Replies are held while the resume reload is pending. The click during that time must
        // still open order 605, so rows may not be cleared before the reply is read.
        synchronized (server) {
            orders.pause().resume();
            lv.performItemClick(r, lv.getPositionForView(r), 0);
        }
        assertEquals("605", ((Order) Host.waitStarted().getSerializableExtra("order")).orderid);
        waitRows(lv, 4);
    }
}
