// Stand-in for the backend's money (part of the server stand-in, see Server): balance and records,
// withdrawal, ranking places bought from the balance, the deposit. Alipay and WeChat can't be had:
// their prepay answers are made up and nothing here ever marks a payment done (a test's own
// Server.setDepositPaid does, for the deposit).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import static server.Server.bad;
import static server.Server.newestFirst;
import static server.Server.now;
import static server.Server.obj;
import static server.Server.put;

final class FinanceRoutes {
    private FinanceRoutes() {
    }

    static void register(Server s) {
        s.route("finance/detail", q -> obj("balance", q.me().optDouble("balance", 0)));
        s.route("finance/record/detail", FinanceRoutes::records);
        s.route("finance/withdraw", FinanceRoutes::withdraw);
        s.route("recommend/info", FinanceRoutes::ranking);
        s.route("recommend/pay/balance", FinanceRoutes::buyWithBalance);
        s.route("recommend/pre/alipay", q -> alipay(q, "排行推荐 " + price(q)));
        s.route("recommend/pre/wxpay", q -> wxpay(q, price(q)));
        s.route("deposit/status", FinanceRoutes::depositStatus);
        s.route("deposit/pay/alipay", q -> alipay(q, "保证金"));
        s.route("deposit/pay/wxpay", q -> wxpay(q, q.s.state.optDouble("deposit_amount")));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Adds a record and changes the balance by amount (negative = money out). */
    static void book(Server s, JSONObject u, String name, double amount) {
        put(u, "balance", round(u.optDouble("balance", 0) + amount));
        s.append("finance_records", obj("id", s.nextId(), "user_specialist_id", u.optLong("id"), "name", name,
                "amount", round(amount), "balance", u.optDouble("balance"), "create_time", now()));
    }

    private static Object records(Server.Req q) {
        List<JSONObject> l = q.s.where("finance_records", "user_specialist_id", q.me().optLong("id"));
        newestFirst(l, "create_time");
        JSONArray a = new JSONArray();
        for (JSONObject r : l) {
            a.put(obj("id", r.optLong("id"), "name", r.optString("name"), "amount", r.optDouble("amount", 0),
                    "balance", r.optDouble("balance", 0), "create_time", r.optLong("create_time")));
        }
        return a;
    }

    /**
     * type 1 Alipay, 2 WeChat. 80002 no finance info (no balance), 80004 no records, 80000 no
     * Alipay account (type 1), 80003 more than the balance, 80001 Alipay refused (alipay_fail).
     */
    private static Object withdraw(Server.Req q) {
        Server s = q.s;
        JSONObject u = q.me();
        double amount = q.num("withdrawAmount");
        if (amount <= 0) {
            throw bad(10001, "参数错误 withdrawAmount");
        }
        int type = (int) q.lng("type");
        if (!u.has("balance") || u.isNull("balance")) {
            throw bad(80002, "该账号的财务信息为空");
        }
        if (s.where("finance_records", "user_specialist_id", u.optLong("id")).isEmpty()) {
            throw bad(80004, "该账号财务记录为空");
        }
        if (type == 1 && u.optString("alipay_number").trim().isEmpty()) {
            throw bad(80000, "未设置支付宝账号");
        }
        if (amount > u.optDouble("balance", 0)) {
            throw bad(80003, "余额不足");
        }
        if (type == 1 && u.optBoolean("alipay_fail")) {
            throw bad(80001, "支付宝提现失败");
        }
        book(s, u, type == 1 ? "提现到支付宝" : "提现到微信", -amount);
        return obj("result", true, "balance", u.optDouble("balance"));
    }

    /** Places, highest price first. */
    private static Object ranking(Server.Req q) {
        q.me();
        List<JSONObject> l = q.s.list("ranking");
        java.util.Collections.sort(l, new java.util.Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(b.optDouble("price", 0), a.optDouble("price", 0));
            }
        });
        JSONArray a = new JSONArray();
        for (JSONObject r : l) {
            a.put(obj("user_specialist_id", r.optLong("user_specialist_id"), "price", r.optDouble("price", 0)));
        }
        return a;
    }

    private static double price(Server.Req q) {
        double p = q.num("price");
        if (p <= 0) {
            throw bad(10001, "参数错误 price");
        }
        return p;
    }

    /** Pays price from the balance and adds it to this specialist's ranking bid. */
    private static Object buyWithBalance(Server.Req q) {
        Server s = q.s;
        JSONObject u = q.me();
        double p = price(q);
        if (p > u.optDouble("balance", 0)) {
            throw bad(80003, "余额不足");
        }
        book(s, u, "购买排行", -p);
        JSONObject r = s.findBy("ranking", "user_specialist_id", u.optLong("id"));
        if (r == null) {
            r = obj("user_specialist_id", u.optLong("id"), "price", 0);
            s.append("ranking", r);
        }
        put(r, "price", round(r.optDouble("price", 0) + p));
        return obj("result", true, "balance", u.optDouble("balance"), "price", r.optDouble("price"));
    }

    private static Object depositStatus(Server.Req q) {
        return obj("result", q.me().optBoolean("deposit_paid"), "depositAmount", q.s.state.opt("deposit_amount"));
    }

    private static Object alipay(Server.Req q, String subject) {
        JSONObject u = q.me();
        String no = "T" + now() + u.optLong("id");
        return obj("orderInfo", "app_id=STANDIN&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                + "{\"out_trade_no\":\"" + no + "\",\"subject\":\"" + subject + "\"}&sign=standin");
    }

    private static Object wxpay(Server.Req q, double amount) {
        JSONObject u = q.me();
        return obj("appid", "YOUR_WEIXIN_APP_ID", "partnerid", "1900000109", "prepayid", "wx" + now() + u.optLong("id"),
                "package", "Sign=WXPay", "noncestr", Long.toHexString(System.nanoTime()), "timestamp", String.valueOf(now()),
                "sign", "standin", "amount", amount);
    }
}
