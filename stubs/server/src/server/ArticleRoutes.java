// Stand-in for the backend's articles and diaries (part of the server stand-in, see Server): the
// public lists (recent, by classify), detail, a specialist's own list, publish, update, delete.
// is_diary 1 = diary, is_private 1 = kept out of the public lists.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static server.Server.array;
import static server.Server.bad;
import static server.Server.newestFirst;
import static server.Server.notFound;
import static server.Server.now;
import static server.Server.obj;
import static server.Server.ok;
import static server.Server.page;
import static server.Server.put;

final class ArticleRoutes {
    static final int PAGE = 10;

    private ArticleRoutes() {
    }

    static void register(Server s) {
        s.route("article/recent", q -> publicList(q, 0));
        s.route("article/classify/all", q -> array(q.s.list("article_classifies")));
        s.route("article/classify/", q -> publicList(q, q.restId()));
        s.route("article/", ArticleRoutes::detail);
        s.route("user/specialist/articles", ArticleRoutes::mine);
        s.route("article/publish", ArticleRoutes::publish);
        s.route("article/update/", ArticleRoutes::update);
        s.route("article/delete/", ArticleRoutes::delete);
    }

    static JSONObject view(Server s, JSONObject a) {
        JSONObject sp = s.find("specialists", a.optLong("user_specialist_id"));
        JSONObject c = s.find("article_classifies", a.optLong("article_classify_id"));
        return obj("id", a.optLong("id"), "user_specialist_id", a.optLong("user_specialist_id"),
                "user_specialist_name", sp == null ? "" : sp.optString("name"), "name", a.optString("name"),
                "content", a.optString("content"), "article_classify_id", a.optLong("article_classify_id"),
                "classify_name", c == null ? "" : c.optString("name"), "is_private", a.optInt("is_private"),
                "is_diary", a.optInt("is_diary"), "cover_img_id", s.image(a.optLong("cover_img_id")),
                "img_ids", s.images(a.optJSONArray("img_ids")), "create_time", a.optLong("create_time"));
    }

    private static JSONArray views(Server s, List<JSONObject> l) {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) {
            a.put(view(s, o));
        }
        return a;
    }

    /** Public articles and diaries, newest first; classify 0 = all. */
    private static Object publicList(Server.Req q, long classify) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject a : q.s.list("articles")) {
            if (a.optInt("is_private") == 0 && (classify == 0 || a.optLong("article_classify_id") == classify)) {
                l.add(a);
            }
        }
        newestFirst(l, "create_time");
        return views(q.s, page(l, q.page(), PAGE));
    }

    private static Object detail(Server.Req q) {
        JSONObject a = q.s.find("articles", q.restId());
        if (a == null) {
            throw notFound("文章");
        }
        return view(q.s, a);
    }

    /** The specialist's own articles (isDiary 0) or diaries (isDiary 1), private ones too. */
    private static Object mine(Server.Req q) {
        long me = q.me().optLong("id");
        int diary = "1".equals(q.str("isDiary").trim()) ? 1 : 0;
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject a : q.s.where("articles", "user_specialist_id", me)) {
            if (a.optInt("is_diary") == diary) {
                l.add(a);
            }
        }
        newestFirst(l, "create_time");
        return views(q.s, page(l, q.page(), PAGE));
    }

    private static JSONObject own(Server.Req q) {
        long me = q.me().optLong("id");
        JSONObject a = q.s.find("articles", q.restId());
        if (a == null || a.optLong("user_specialist_id") != me) {
            throw notFound("文章");
        }
        return a;
    }

    /** Reads name, content, classifyId, isPrivate, coverImgId ("" or 0 = none; left out, an update keeps
     * the cover), imgIds ("3,7") into a. */
    private static void fill(Server.Req q, JSONObject a) {
        String name = q.need("name");
        String content = q.need("content");
        long classify = q.lng("classifyId");
        if (q.s.find("article_classifies", classify) == null) {
            throw bad(10001, "参数错误 classifyId");
        }
        long cover = q.str("coverImgId").trim().isEmpty() ? 0 : q.lng("coverImgId");
        if (cover != 0 && q.s.find("images", cover) == null) {
            throw bad(10001, "图片不存在");
        }
        JSONArray imgs = q.s.imageIds(q.str("imgIds"));
        put(a, "name", name);
        put(a, "content", content);
        put(a, "article_classify_id", classify);
        put(a, "is_private", "1".equals(q.str("isPrivate").trim()) ? 1 : 0);
        if (q.params.containsKey("coverImgId") || !a.has("cover_img_id")) {
            put(a, "cover_img_id", cover);
        }
        put(a, "img_ids", imgs);
    }

    private static Object publish(Server.Req q) {
        JSONObject me = q.me();
        if (!"已审核".equals(me.optString("audit_status"))) {
            throw bad(60005, "账号未通过审核");
        }
        JSONObject a = obj("id", q.s.nextId(), "user_specialist_id", me.optLong("id"),
                "is_diary", "1".equals(q.str("isDiary").trim()) ? 1 : 0, "create_time", now());
        fill(q, a);
        q.s.append("articles", a);
        return obj("result", true, "id", a.optLong("id"));
    }

    private static Object update(Server.Req q) {
        fill(q, own(q));
        return ok();
    }

    private static Object delete(Server.Req q) {
        q.s.delete("articles", own(q));
        return ok();
    }
}
