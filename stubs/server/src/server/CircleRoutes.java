// Stand-in for the backend's circles (part of the server stand-in, see Server): the four feeds,
// comments, likes (one per user), forwards, types and writing a post. Posts and comments are by
// customers (user_type 1) or specialists (user_type 2).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import static server.Server.array;
import static server.Server.bad;
import static server.Server.newestFirst;
import static server.Server.notFound;
import static server.Server.now;
import static server.Server.obj;
import static server.Server.page;
import static server.Server.put;

final class CircleRoutes {
    static final int PAGE = 10;

    private CircleRoutes() {
    }

    static void register(Server s) {
        s.route("circle/recent", q -> feed(q, "recent"));
        s.route("circle/recent_rand", q -> feed(q, "rand"));
        s.route("circle/recent_rate", q -> feed(q, "rate"));
        s.route("circle/recent_interest", q -> feed(q, "interest"));
        s.route("circle/type", q -> array(q.s.list("circle_types")));
        s.route("circle/publish", CircleRoutes::publish);
        s.route("circle/comments/", CircleRoutes::comments);
        s.route("circle/comment/publish/", CircleRoutes::comment);
        s.route("circle/like/", CircleRoutes::liked);
        s.route("circle/like/switch/", CircleRoutes::switchLike);
        s.route("circle/transpond/add/", CircleRoutes::transpond);
    }

    private static int likes(Server s, JSONObject c) {
        return s.where("circle_likes", "circle_id", c.optLong("id")).size();
    }

    private static int commentCount(Server s, JSONObject c) {
        return s.where("circle_comments", "circle_id", c.optLong("id")).size();
    }

    static JSONObject view(Server s, JSONObject c) {
        JSONObject t = null;
        for (JSONObject type : s.list("circle_types")) {
            if (type.optLong("Id") == c.optLong("type")) {
                t = type;
            }
        }
        return obj("id", c.optLong("id"), "user_type", c.optInt("user_type"), "user_id", c.optLong("user_id"),
                "user", s.userBrief(c.optInt("user_type"), c.optLong("user_id")), "content", c.optString("content"),
                "type", t == null ? "" : t.optString("type"), "type_id", c.optLong("type"),
                "img_ids", s.images(c.optJSONArray("img_ids")), "like_number", likes(s, c),
                "transpond_number", c.optInt("transpond_number"), "comment_total", commentCount(s, c),
                "create_time", shown(c));
    }

    /** The app shows create_time as it comes, so it is sent ready to read. */
    static String shown(JSONObject c) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(c.optLong("create_time") * 1000));
    }

    /**
     * recent: newest first; rate: most likes first; interest: most comments first; rand: a shuffled
     * order that stays the same between pages until the state is reset.
     */
    private static Object feed(Server.Req q, String kind) {
        final Server s = q.s;
        List<JSONObject> l = s.list("circles");
        newestFirst(l, "create_time");
        if (kind.equals("rate") || kind.equals("interest")) {
            final boolean byLikes = kind.equals("rate");
            Collections.sort(l, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return byLikes ? likes(s, b) - likes(s, a) : commentCount(s, b) - commentCount(s, a);
                }
            });
        } else if (kind.equals("rand")) {
            Collections.shuffle(l, new Random(s.state.optLong("rand_seed", 7)));
        }
        JSONArray a = new JSONArray();
        for (JSONObject c : page(l, q.page(), PAGE)) {
            a.put(view(s, c));
        }
        return a;
    }

    private static JSONObject circle(Server.Req q) {
        JSONObject c = q.s.find("circles", q.restId());
        if (c == null) {
            throw notFound("动态");
        }
        return c;
    }

    private static JSONObject myLike(Server s, JSONObject c, long me) {
        for (JSONObject l : s.where("circle_likes", "circle_id", c.optLong("id"))) {
            if (l.optInt("user_type") == 2 && l.optLong("user_id") == me) {
                return l;
            }
        }
        return null;
    }

    private static Object publish(Server.Req q) {
        JSONObject me = q.me();
        String content = q.need("content");
        long type = q.lng("type");
        boolean known = false;
        for (JSONObject t : q.s.list("circle_types")) {
            known |= t.optLong("Id") == type;
        }
        if (!known) {
            throw bad(10001, "参数错误 type");
        }
        JSONArray imgs = q.s.imageIds(q.str("imgIds"));
        long id = q.s.nextId();
        q.s.append("circles", obj("id", id, "user_type", 2, "user_id", me.optLong("id"), "content", content,
                "type", type, "img_ids", imgs, "transpond_number", 0, "create_time", now()));
        return obj("result", true, "id", id);
    }

    private static Object comments(Server.Req q) {
        List<JSONObject> l = q.s.where("circle_comments", "circle_id", circle(q).optLong("id"));
        newestFirst(l, "create_time");
        Collections.reverse(l);
        JSONArray a = new JSONArray();
        for (JSONObject c : l) {
            a.put(obj("id", c.optLong("id"), "content", c.optString("content"), "create_time", shown(c),
                    "user_type", c.optInt("user_type"), "user_id", c.optLong("user_id"),
                    "user", q.s.userBrief(c.optInt("user_type"), c.optLong("user_id"))));
        }
        return a;
    }

    private static Object comment(Server.Req q) {
        long me = q.me().optLong("id");
        JSONObject c = circle(q);
        String content = q.need("content");
        JSONObject pl = obj("id", q.s.nextId(), "circle_id", c.optLong("id"), "user_type", 2, "user_id", me,
                "content", content, "create_time", now());
        q.s.append("circle_comments", pl);
        return obj("id", pl.optLong("id"), "circle_id", c.optLong("id"), "user_type", 2, "user_id", me,
                "content", content, "create_time", shown(pl));
    }

    private static Object liked(Server.Req q) {
        long me = q.me().optLong("id");
        JSONObject c = circle(q);
        return obj("result", myLike(q.s, c, me) != null, "like_number", likes(q.s, c));
    }

    /** Likes when not liked yet (result true), takes the like back otherwise (result false). */
    private static Object switchLike(Server.Req q) {
        long me = q.me().optLong("id");
        JSONObject c = circle(q);
        JSONObject l = myLike(q.s, c, me);
        if (l == null) {
            q.s.append("circle_likes", obj("circle_id", c.optLong("id"), "user_type", 2, "user_id", me));
        } else {
            q.s.delete("circle_likes", l);
        }
        return obj("result", l == null, "like_number", likes(q.s, c));
    }

    private static Object transpond(Server.Req q) {
        q.me();
        JSONObject c = circle(q);
        put(c, "transpond_number", c.optInt("transpond_number") + 1);
        return obj("result", true, "transpond_number", c.optInt("transpond_number"));
    }
}
