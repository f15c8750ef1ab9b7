// Stand-in for the backend's products (part of the server stand-in, see Server): a specialist's
// list, publish, update, delete. score is ten times the mark (45 = 4.5), service_time in minutes.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import static server.Server.bad;
import static server.Server.newestFirst;
import static server.Server.notFound;
import static server.Server.now;
import static server.Server.obj;
import static server.Server.ok;
import static server.Server.put;

final class ProductRoutes {
    private ProductRoutes() {
    }

    static void register(Server s) {
        s.route("user/specialist/product/", ProductRoutes::list);
        s.route("product/publish", ProductRoutes::publish);
        s.route("product/update", ProductRoutes::update);
        s.route("product/delete", ProductRoutes::delete);
    }

    static JSONObject view(Server s, JSONObject p) {
        return obj("id", p.optLong("id"), "user_specialist_id", p.optLong("user_specialist_id"), "name", p.optString("name"),
                "price", p.optDouble("price", 0), "score", p.optInt("score"), "sales_volume", p.optInt("sales_volume"),
                "condition", p.optString("condition"), "content", p.optString("content"),
                "service_time", p.optInt("service_time"), "cover_img", s.image(p.optLong("cover_img_id")),
                "create_time", p.optLong("create_time"));
    }

    private static Object list(Server.Req q) {
        List<JSONObject> l = q.s.where("products", "user_specialist_id", q.restId());
        newestFirst(l, "create_time");
        JSONArray a = new JSONArray();
        for (JSONObject p : l) {
            a.put(view(q.s, p));
        }
        return a;
    }

    private static JSONObject mine(Server.Req q) {
        long me = q.me().optLong("id");
        JSONObject p = q.s.find("products", q.lng("id"));
        if (p == null || p.optLong("user_specialist_id") != me) {
            throw notFound("产品");
        }
        return p;
    }

    /** Reads name, price, serviceTime, condition, content, coverImgId into p. */
    private static void fill(Server.Req q, JSONObject p) {
        String name = q.need("name");
        String condition = q.need("condition");
        String content = q.need("content");
        double price = q.num("price");
        long time = q.lng("serviceTime");
        if (price <= 0 || time <= 0) {
            throw bad(10001, "价格和服务时长须大于 0");
        }
        long cover = q.lng("coverImgId");
        if (q.s.find("images", cover) == null) {
            throw bad(10001, "图片不存在");
        }
        put(p, "name", name);
        put(p, "price", price);
        put(p, "service_time", time);
        put(p, "condition", condition);
        put(p, "content", content);
        put(p, "cover_img_id", cover);
    }

    private static Object publish(Server.Req q) {
        JSONObject me = q.me();
        if (!"已审核".equals(me.optString("audit_status"))) {
            throw bad(60005, "账号未通过审核");
        }
        JSONObject p = obj("id", q.s.nextId(), "user_specialist_id", me.optLong("id"), "score", 0, "sales_volume", 0,
                "create_time", now());
        fill(q, p);
        q.s.append("products", p);
        return obj("result", true, "id", p.optLong("id"));
    }

    private static Object update(Server.Req q) {
        fill(q, mine(q));
        return ok();
    }

    private static Object delete(Server.Req q) {
        q.s.delete("products", mine(q));
        return ok();
    }
}
