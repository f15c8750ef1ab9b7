// Stand-in for the backend's profile and reviews (part of the server stand-in, see Server):
// verification data, quick profile update, the specialist's pictures, customers' reviews and the
// specialist's replies. Review score is ten times the stars (45 = 4.5 stars).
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

final class ProfileRoutes {
    private ProfileRoutes() {
    }

    static void register(Server s) {
        s.route("user/specialist/auditData", ProfileRoutes::auditData);
        s.route("user/specialist/updateData", ProfileRoutes::updateData);
        s.route("user/specialist/picture", ProfileRoutes::pictures);
        s.route("user/specialist/comment/", ProfileRoutes::reviews);
        s.route("user/specialist/comment/review", ProfileRoutes::reply);
    }

    /** Verification: needs the deposit paid (90000 otherwise); the audit status becomes "审核中". */
    private static Object auditData(Server.Req q) {
        Server s = q.s;
        JSONObject u = q.me();
        if (!u.optBoolean("deposit_paid")) {
            throw bad(90000, "未缴纳保证金");
        }
        String name = q.need("name");
        String idNumber = q.need("IDNumber");
        String alipay = q.need("alipayNumber");
        String wx = q.need("wx");
        String qq = q.need("qq");
        String province = q.need("province");
        String city = q.need("city");
        String jobTitle = q.need("jobTitle");
        String intro = q.need("intro");
        JSONArray types = s.goodTypesAt(q.need("goodTypeId"));
        JSONArray certificates = s.imageIds(q.need("certificateImgIds"));
        JSONArray authentica = s.imageIds(q.need("authentica_img_ids"));
        if (authentica.length() != 3 || certificates.length() > 5) {
            throw bad(10001, "认证图片数量错误");
        }
        put(u, "name", name);
        put(u, "id_number", idNumber);
        put(u, "alipay_number", alipay);
        put(u, "wx_number", wx);
        put(u, "qq_number", qq);
        put(u, "province", province);
        put(u, "city", city);
        put(u, "job_title", jobTitle);
        put(u, "introduce_content", intro);
        put(u, "good_type_ids", types);
        put(u, "certificate_img_ids", certificates);
        put(u, "authentica_img_ids", authentica);
        put(u, "audit_status", "审核中");
        return ok();
    }

    /** Quick update of contact, place, types (positions in goodType/all), intro and pictures ("-1" = none). */
    private static Object updateData(Server.Req q) {
        Server s = q.s;
        JSONObject u = q.me();
        String province = q.need("province");
        String city = q.need("city");
        JSONArray types = s.goodTypesAt(q.need("goodTypeId"));
        JSONArray pictures = s.imageIds(q.str("pictureImgIds"));
        if (pictures.length() > 9) {
            throw bad(10001, "图片最多 9 张");
        }
        put(u, "wx_number", q.str("wx").trim());
        put(u, "qq_number", q.str("qq").trim());
        put(u, "province", province);
        put(u, "city", city);
        put(u, "good_type_ids", types);
        put(u, "introduce_content", q.str("intro").trim());
        put(u, "picture_img_ids", pictures);
        return ok();
    }

    private static Object pictures(Server.Req q) {
        JSONObject u = q.s.find("specialists", q.lng("id"));
        if (u == null) {
            throw notFound("用户");
        }
        return obj("picture_img_ids", q.s.images(u.optJSONArray("picture_img_ids")));
    }

    private static Object reviews(Server.Req q) {
        Server s = q.s;
        List<JSONObject> l = s.where("reviews", "user_specialist_id", q.restId());
        newestFirst(l, "create_time");
        JSONArray a = new JSONArray();
        for (JSONObject r : l) {
            JSONArray replies = new JSONArray();
            JSONArray rs = r.optJSONArray("replies");
            for (int i = 0; rs != null && i < rs.length(); i++) {
                JSONObject re = rs.optJSONObject(i);
                replies.put(obj("id", re.optLong("id"), "content", re.optString("content"), "create_time", re.optLong("create_time")));
            }
            a.put(obj("id", r.optLong("id"), "order_id", r.optLong("order_id"), "user_general_id", r.optLong("user_general_id"),
                    "user", s.userBrief(1, r.optLong("user_general_id")), "score", r.optInt("score"),
                    "content", r.optString("content"), "create_time", r.optLong("create_time"),
                    "append_content", r.optString("append_content"), "append_time", r.optLong("append_time"),
                    "replies", replies));
        }
        return a;
    }

    private static Object reply(Server.Req q) {
        long me = q.me().optLong("id");
        JSONObject r = q.s.find("reviews", q.lng("commentId"));
        if (r == null || r.optLong("user_specialist_id") != me) {
            throw notFound("评价");
        }
        String content = q.need("content");
        JSONArray rs = r.optJSONArray("replies");
        if (rs == null) {
            rs = new JSONArray();
            put(r, "replies", rs);
        }
        JSONObject re = obj("id", q.s.nextId(), "content", content, "create_time", now());
        rs.put(re);
        return obj("result", true, "id", re.optLong("id"), "content", content, "create_time", re.optLong("create_time"));
    }
}
