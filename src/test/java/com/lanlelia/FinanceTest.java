/*
 * Tests of the finance screens: balance and records, withdrawing, the ranking list and buying a
 * better place in it, and the WeChat payment result. Each test logs in as account "1" (balance
 * 1280.5, 7 finance records), or first changes that row on the server, then drives the screens and
 * waits for their asynchronous loads with Host.waitFor-based helpers. Results are checked in the
 * toasts, the server's balance and record count, and the text shown.
 */
package com.lanlelia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.activity.BuyRankingActivity;
import com.lanlelia.activity.FinanceActivity;
import com.lanlelia.activity.HomeActivity;
import com.lanlelia.activity.RankingActivity;
import com.lanlelia.activity.TiXianActivity;
import com.lanlelia.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FinanceTest extends AppTest {

    private static void waitRows(final ListView lv, final int n) {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the adapter holds exactly n rows; Host.waitFor keeps calling until
                // it returns true.
                return lv.getAdapter().getCount() == n;
            }
        });
    }

    private static void waitText(final Activity a, final int id, final String expected) {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, id).equals(expected);
            }
        });
    }

    private static String started(Activity from, int id) {
        click(from, id);
        // Returns the class of the activity that the click starts, without opening it.
        return Host.waitStarted().getComponent().getClassName();
    }

    private FinanceActivity openFinance() {
        HomeActivity home = login(PHONE, PASSWORD);
        click(home, R.id.ll_cwgl);
        FinanceActivity f = Host.open(Host.waitStarted());
        // The finance list shows 5 records once loaded.
        waitRows((ListView) f.findViewById(R.id.lv), 5);
        return f;
    }

    /** Clicks the button and waits for the toast it brings. */
    private static void clickForToast(Activity a, int id, String toast) {
        ShadowToast.reset();
        click(a, id);
        assertToast(toast);
    }

    @Test
    public void financeShowsBalanceAndRecordsAndOpensWithdrawAndRanking() {
        FinanceActivity f = openFinance();
        waitText(f, R.id.tv_ye, "1280.5元");
        ListView lv = (ListView) f.findViewById(R.id.lv);
        // Records render as their type, then the amount with a trailing "元", then a newline.
        assertTrue(lv.getAdapter().getItem(0).toString().startsWith("订单收入  950.0元\n"));
        click(f, R.id.btn_tx);
        Intent tx = Host.waitStarted();
        assertEquals(TiXianActivity.class.getName(), tx.getComponent().getClassName());
        // The balance reaches the withdraw screen as the "ye" extra.
        assertEquals(1280.5, tx.getDoubleExtra("ye", 0), 0);
        assertEquals(RankingActivity.class.getName(), started(f, R.id.btn_ph));
    }

    @Test
    public void withdrawTakesTheAmountOffTheBalance() {
        FinanceActivity f = openFinance();
        waitText(f, R.id.tv_ye, "1280.5元");
        click(f, R.id.btn_tx);
        TiXianActivity t = Host.open(Host.waitStarted());
        type(t, R.id.et_money, "100");
        clickForToast(t, R.id.btn, "提现成功");
        assertTrue(t.isFinishing());
        // 1280.5 - 100 leaves 1180.5, and the withdrawal adds an eighth finance record.
        assertEquals(1180.5, server.balance("1"), 0.001);
        assertEquals(8, server.count("finance_records"));
    }

    @Test
    public void withdrawTheWholeBalance() {
        // Withdrawing exactly the whole balance is accepted and leaves 0.
        server.set("specialists", "1", "balance", 1000);
        FinanceActivity f = openFinance();
        waitText(f, R.id.tv_ye, "1000.0元");
        click(f, R.id.btn_tx);
        TiXianActivity t = Host.open(Host.waitStarted());
        type(t, R.id.et_money, "1000");
        clickForToast(t, R.id.btn, "提现成功");
        assertEquals(0, server.balance("1"), 0.001);
    }

    @Test
    public void withdrawRefusalsReachTheirToasts() {
        login(PHONE, PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TiXianActivity.class).putExtra("ye", 1280.5);
        TiXianActivity t = Host.open(intent);
        // An empty amount is refused, and 1281, more than the "ye" extra of 1280.5, is refused
        // locally, leaving the server balance unchanged.
        clickForToast(t, R.id.btn, "请输入提现金额");
        type(t, R.id.et_money, "1281");
        clickForToast(t, R.id.btn, "请输入正确金额");
        assertEquals(1280.5, server.balance("1"), 0);
        // Each fault is added to the ones before, as the stand-in checks them in the other order.
        type(t, R.id.et_money, "100");
        server.set("specialists", "1", "alipay_fail", true);
        clickForToast(t, R.id.btn, "支付宝提现失败");
        server.set("specialists", "1", "balance", 10);
        clickForToast(t, R.id.btn, "该账号余额不足");
        server.set("specialists", "1", "alipay_number", "");
        clickForToast(t, R.id.btn, "未设置支付宝账号");
        // Moving records 901 to 905 to another specialist leaves this account with none.
        for (int id = 901; id <= 905; id++) {
            server.set("finance_records", id, "user_specialist_id", 99);
        }
        clickForToast(t, R.id.btn, "该账号财务记录为空");
        server.set("specialists", "1", "balance", null);
        clickForToast(t, R.id.btn, "该账号的财务信息为空");
        // No refusal wrote a finance record, so the count stays at the original 7.
        assertEquals(7, server.count("finance_records"));
    }

    @Test
    public void rankingShowsPlacesAndABalancePurchaseMovesUp() {
        login(PHONE, PASSWORD);
        // The controller is kept so pause and resume can make the screen reload later.
        ActivityController<RankingActivity> c = Robolectric.buildActivity(RankingActivity.class).setup();
        RankingActivity r = c.get();
        waitText(r, R.id.tv_myrank, "您当前是第2名");
        ListView lv = (ListView) r.findViewById(R.id.lv);
        waitRows(lv, 3);
        TextView rank = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_rank);
        TextView money = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_money);
        assertEquals("第1名", rank.getText().toString());
        // The top row is first place with 800.0, and this account is second.
        assertEquals("￥800.0", money.getText().toString());

        click(r, R.id.btn_buy);
        BuyRankingActivity b = Host.open(Host.waitStarted());
        type(b, R.id.et_money, "400");
        clickForToast(b, R.id.btn, "购买成功");
        assertTrue(b.isFinishing());
        // Buying 400 from the balance leaves 1280.5 - 400 = 880.5; the reload on resume then shows
        // first place.
        assertEquals(880.5, server.balance("1"), 0.001);
        c.pause().resume();
        waitText(r, R.id.tv_myrank, "您当前是第1名");
    }

    @Test
    public void rankingReloadsShowEachPlaceOnceAndAFailedOneSaysSo() throws Exception {
        login(PHONE, PASSWORD);
        ActivityController<RankingActivity> c = Robolectric.buildActivity(RankingActivity.class).setup();
        ListView lv = (ListView) c.get().findViewById(R.id.lv);
        waitRows(lv, 3);
        synchronized (server) { // the server answers both returns only after the block
            c.pause().resume();
            c.pause().resume();
        }
        // Two reloads answered together must still show 3 rows and not 6; the sleep and idle let
        // any late answer land before the count is checked.
        waitRows(lv, 3);
        Thread.sleep(500);
        Host.idle();
        assertEquals(3, lv.getAdapter().getCount());
        // A failed reload keeps the rows already shown and announces the failure.
        server.reset(); // the session is gone
        ShadowToast.reset();
        c.pause().resume();
        assertToast("网络发生异常，请检查网络后重试！");
        assertEquals(3, lv.getAdapter().getCount());
    }

    @Test
    public void buyingRefusesEmptyOrTooMuchAndAlipayWeChatStayUnpaid() {
        login(PHONE, PASSWORD);
        BuyRankingActivity b = Host.open(BuyRankingActivity.class);
        // An empty amount and an amount of 2000, above the balance, are refused before any payment
        // is attempted.
        clickForToast(b, R.id.btn, "请输入购买金额");
        type(b, R.id.et_money, "2000");
        clickForToast(b, R.id.btn, "该账号余额不足");
        type(b, R.id.et_money, "400");
        click(b, R.id.ll_zfb);
        // The Alipay route fails with code 6001.
        clickForToast(b, R.id.btn, "支付失败6001");
        ShadowLog.clear();
        click(b, R.id.ll_wx);
        click(b, R.id.btn);
        // The WeChat route counts as sent once the SDK logs a sendReq under its tag.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
                    if (l.msg.contains("sendReq")) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Neither payment route charges the balance or changes the place, which is still second.
        assertEquals(1280.5, server.balance("1"), 0);
        RankingActivity r = Host.open(RankingActivity.class);
        waitText(r, R.id.tv_myrank, "您当前是第2名");
    }

    @Test
    public void weChatPayResultBroadcastsUpYJOnlyWhenPaid() {
        Context app = RuntimeEnvironment.getApplication();
        final List<String> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        filter.addAction("upYJ");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, filter);
        // errCode -2 and then 0 are delivered the way the SDK does; the entry screen finishes both
        // times, but only 0 broadcasts upYJ, so the receiver holds 0 actions and then 1.
        for (int errCode : new int[]{-2, 0}) {
            // WeChat answers the app the way its SDK sends: to <package>.wxapi.WXPayEntryActivity.
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = app.getPackageName();
            args.targetClassName = WXPayEntryActivity.class.getName();
            args.content = "weixin://sendresp";
            args.bundle = bundle;
            MMessageActV2.send(app, args);
            Activity entry = Host.open(Host.waitStarted());
            assertTrue(entry.isFinishing());
            assertEquals(errCode == 0 ? 1 : 0, got.size());
        }
    }
}
