// Stand-in for the backend's dashboard and service routes (part of the server stand-in, see Server):
// home counters computed from the state, users' names and avatars, messages, help texts,
// suggestions and good types.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static server.Server.array;
import static server.Server.bad;
import static server.Server.newestFirst;
import static server.Server.notFound;
import static server.Server.now;
import static server.Server.obj;
import static server.Server.ok;
import static server.Server.put;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(Server s) {
        s.route("user/specialist/home", HomeRoutes::home);
        s.route("user/general/simple/", q -> simple(q, "generals"));
        s.route("user/specialist/simple/", q -> simple(q, "specialists"));
        s.route("message/my", HomeRoutes::messages);
        s.route("message/already", HomeRoutes::read);
        s.route("help/all", q -> array(q.s.list("help")));
        s.route("suggest/submit", HomeRoutes::suggest);
        s.route("goodType/all", q -> array(q.s.list("good_types")));
    }

    /**
     * focus_total.total: customers following; comment_rate: reviews per finished order in percent
     * (one decimal); account_paid_number: orders waiting to be accepted (status 1); complete: paid
     * orders being carried out (status 3); total_money: paid amounts of finished orders not
     * refunded.
     */
    private static Object home(Server.Req q) {
        Server s = q.s;
        long me = q.me().optLong("id");
        int waiting = 0, running = 0, finished = 0;
        double money = 0;
        for (JSONObject o : s.where("orders", "user_specialist_id", me)) {
            int st = o.optInt("status");
            if (st == 1) {
                waiting++;
            } else if (st == 3) {
                running++;
            } else if (st == 4) {
                finished++;
                int refund = o.optInt("refund_status");
                if (refund != 3 && refund != 4) {
                    money += o.optDouble("payment_amount", 0);
                }
            }
        }
        int reviews = s.where("reviews", "user_specialist_id", me).size();
        double rate = finished == 0 ? 0 : Math.round(1000.0 * reviews / finished) / 10.0;
        return obj("focus_total", obj("total", s.where("follows", "user_specialist_id", me).size()),
                "comment_rate", rate, "account_paid_number", waiting, "complete", running,
                "total_money", Math.round(money * 100) / 100.0);
    }

    private static Object simple(Server.Req q, String list) {
        JSONObject u = q.s.find(list, q.restId());
        if (u == null) {
            throw notFound("用户");
        }
        return obj("id", u.optLong("id"), "name", u.optString("name"), "avatar_img_id", q.s.image(u.optLong("avatar_img_id")));
    }

    private static Object messages(Server.Req q) {
        List<JSONObject> l = q.s.where("messages", "user_specialist_id", q.me().optLong("id"));
        newestFirst(l, "create_time");
        JSONArray a = new JSONArray();
        for (JSONObject m : l) {
            a.put(obj("message_id", m.optLong("message_id"), "is_read", m.optBoolean("is_read"),
                    "create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(m.optLong("create_time") * 1000)),
                    "message", obj("message_title", m.optString("message_title"), "message_content", m.optString("message_content"))));
        }
        return a;
    }

    private static Object read(Server.Req q) {
        long me = q.me().optLong("id");
        JSONObject m = q.s.find("messages", q.lng("id"));
        if (m == null || m.optLong("user_specialist_id") != me) {
            throw notFound("消息");
        }
        put(m, "is_read", true);
        return ok();
    }

    private static Object suggest(Server.Req q) {
        long me = q.me().optLong("id");
        String content = q.str("content").trim();
        if (content.isEmpty()) {
            throw bad(10001, "缺少参数 content");
        }
        q.s.append("suggestions", obj("id", q.s.nextId(), "user_specialist_id", me, "content", content, "create_time", now()));
        return ok();
    }
}
