// Stand-in for the backend's orders (part of the server stand-in, see Server). Orders come from the
// seed (customers place them on their own app). status: 1 待接单, 2 待付款, 3 paid and in service,
// 4 finished. refund_status in 3: 0 in service, 1 waiting for the customer's confirmation, 2 refund
// asked, 9 delay asked (delayed minutes); in 4: 0 none, 2 refunding, 3/4 refunded, 5 refused.
// evaluation_status in 4: 1 not yet, 2/3 evaluated; complaint_status: 1 none, 2 open, 3 handled.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static server.Server.bad;
import static server.Server.newestFirst;
import static server.Server.notFound;
import static server.Server.now;
import static server.Server.obj;
import static server.Server.ok;
import static server.Server.page;
import static server.Server.put;

final class OrderRoutes {
    static final int PAGE = 10;

    private OrderRoutes() {
    }

    static void register(Server s) {
        s.route("order/specialist/list", OrderRoutes::list);
        s.route("order/product/snapshot", OrderRoutes::snapshot);
        s.route("order/receiving", OrderRoutes::receive);
        s.route("order/complete", OrderRoutes::complete);
        s.route("order/refund/detail", OrderRoutes::refundDetail);
        s.route("order/refund/agree", q -> refundAnswer(q, true));
        s.route("order/refund/disagree", q -> refundAnswer(q, false));
        s.route("order/reply", OrderRoutes::reply);
    }

    /** This specialist's order with the "id" parameter, or 404. */
    private static JSONObject mine(Server.Req q) {
        long me = q.me().optLong("id");
        JSONObject o = q.s.find("orders", q.lng("id"));
        if (o == null || o.optLong("user_specialist_id") != me) {
            throw notFound("订单");
        }
        return o;
    }

    private static Server.ApiError wrongState() {
        return bad(70000, "订单状态不允许此操作");
    }

    static JSONObject view(Server s, JSONObject o) {
        JSONObject g = s.find("generals", o.optLong("user_general_id"));
        JSONObject sp = s.find("specialists", o.optLong("user_specialist_id"));
        return obj("id", o.optLong("id"), "order_no", o.optString("order_no"), "product_id", o.optLong("product_id"),
                "name", o.optString("name"), "cover_img", s.image(o.optLong("cover_img_id")),
                "user_general_id", o.optLong("user_general_id"), "user_general_name", g == null ? "" : g.optString("name"),
                "user_specialist_id", o.optLong("user_specialist_id"), "user_specialist_name", sp == null ? "" : sp.optString("name"),
                "create_time", o.optLong("create_time"), "order_receiving_time", o.optLong("order_receiving_time"),
                "pay_time", o.optLong("pay_time"), "appointment_time", o.optLong("appointment_time"),
                "delayed", o.optInt("delayed"), "status", o.optInt("status"), "payment_amount", o.optDouble("payment_amount", 0),
                "refund_status", o.optInt("refund_status"), "evaluation_status", o.optInt("evaluation_status"),
                "complaint_status", o.optInt("complaint_status"));
    }

    private static Object list(Server.Req q) {
        long me = q.me().optLong("id");
        int status = 0;
        if (!q.str("status").trim().isEmpty()) {
            status = (int) q.lng("status");
        }
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : q.s.where("orders", "user_specialist_id", me)) {
            if (status == 0 || o.optInt("status") == status) {
                l.add(o);
            }
        }
        newestFirst(l, "create_time");
        JSONArray a = new JSONArray();
        for (JSONObject o : page(l, q.page(), PAGE)) {
            a.put(view(q.s, o));
        }
        return a;
    }

    /** The product as ordered: the product's current entry, or the order's own name and cover if it is gone. */
    private static Object snapshot(Server.Req q) {
        JSONObject o = mine(q);
        JSONObject p = q.s.find("products", o.optLong("product_id"));
        if (p == null) {
            return obj("id", o.optLong("product_id"), "name", o.optString("name"), "price", o.optDouble("payment_amount", 0),
                    "score", 0, "sales_volume", 0, "condition", "", "content", "", "service_time", 0,
                    "cover_img", q.s.image(o.optLong("cover_img_id")));
        }
        return ProductRoutes.view(q.s, p);
    }

    private static Object receive(Server.Req q) {
        JSONObject o = mine(q);
        if (o.optInt("status") != 1) {
            throw wrongState();
        }
        double amount = q.num("paymentAmount");
        if (amount <= 0) {
            throw bad(70001, "paymentAmount 必须大于 0");
        }
        long time = q.lng("appointmentTime");
        if (time <= now()) {
            throw bad(70002, "appointmentTime 不能早于当前时间");
        }
        put(o, "status", 2);
        put(o, "payment_amount", amount);
        put(o, "appointment_time", time);
        put(o, "order_receiving_time", now());
        return ok();
    }

    private static Object complete(Server.Req q) {
        JSONObject o = mine(q);
        if (o.optInt("status") != 3) {
            throw wrongState();
        }
        put(o, "status", 4);
        put(o, "refund_status", 0);
        put(o, "evaluation_status", 1);
        put(o, "complaint_status", 1);
        return ok();
    }

    private static Object refundDetail(Server.Req q) {
        JSONObject o = mine(q);
        JSONObject r = o.optJSONObject("refund");
        if (r == null) {
            throw notFound("退款申请");
        }
        return obj("reason", r.optString("reason"), "create_time", r.optLong("create_time"),
                "amount", o.optDouble("payment_amount", 0), "imgs", q.s.images(r.optJSONArray("img_ids")));
    }

    /** Agreeing refunds (status 4, refund_status 3); refusing leaves it refused (status 4, refund_status 5). */
    private static Object refundAnswer(Server.Req q, boolean agree) {
        JSONObject o = mine(q);
        if (o.optInt("refund_status") != 2) {
            throw wrongState();
        }
        put(o, "status", 4);
        put(o, "refund_status", agree ? 3 : 5);
        return ok();
    }

    /** A delay request answered: bool true moves the appointment by the minutes asked; either way the request ends (refund_status 1). */
    private static Object reply(Server.Req q) {
        JSONObject o = mine(q);
        if (o.optInt("status") != 3 || o.optInt("refund_status") != 9) {
            throw wrongState();
        }
        if ("true".equals(q.str("bool").trim())) {
            put(o, "appointment_time", o.optLong("appointment_time") + 60L * o.optInt("delayed"));
        }
        put(o, "refund_status", 1);
        return ok();
    }
}
