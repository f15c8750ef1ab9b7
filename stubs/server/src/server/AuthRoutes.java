// Stand-in for the backend's accounts (part of the server stand-in, see Server): login, register,
// verification codes (the SMS gateway can't be had: codes go to the log), password reset and
// change, avatar. Each "sent" code is printed as "SMS to PHONE: CODE".
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

import static server.Server.bad;
import static server.Server.now;
import static server.Server.obj;
import static server.Server.ok;
import static server.Server.put;

final class AuthRoutes {
    private AuthRoutes() {
    }

    static void register(Server s) {
        s.route("user/specialist/login", AuthRoutes::login);
        s.route("verification/specialist/reg", q -> sendCode(q, false));
        s.route("user/specialist/reg", AuthRoutes::reg);
        s.route("verification/specialist/reset", q -> sendCode(q, true));
        s.route("user/specialist/reset", AuthRoutes::reset);
        s.route("user/specialist/password/change", AuthRoutes::changePassword);
        s.route("user/specialist/updateAvatar", AuthRoutes::updateAvatar);
    }

    /** The login reply's userInfo, also what WelComeActivity and LoginActivity store. */
    static JSONObject userInfo(Server s, JSONObject u) {
        JSONArray types = new JSONArray();
        JSONArray ids = u.optJSONArray("good_type_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject t = s.find("good_types", ids.optLong(i));
            if (t != null) {
                types.put(obj("id", t.optLong("id"), "name", t.optString("name")));
            }
        }
        return obj("id", u.optLong("id"), "phone", u.optString("phone"), "name", u.optString("name"),
                "gender", u.optString("gender"), "province", u.optString("province"), "city", u.optString("city"),
                "introduce_content", u.optString("introduce_content"), "audit_status", u.optString("audit_status"),
                "avatar_img_id", s.image(u.optLong("avatar_img_id")), "qq_number", u.optString("qq_number"),
                "wx_number", u.optString("wx_number"), "job_title", u.optString("job_title"), "good_type_id", types);
    }

    static Object login(Server.Req q) {
        Server s = q.s;
        JSONObject u = s.findBy("specialists", "phone", q.str("phone").trim());
        if (u == null) {
            throw bad(60000, "账号不存在");
        }
        if (u.optBoolean("blacklisted")) {
            throw bad(60006, "该用户已被加入黑名单");
        }
        if (!u.optString("password").equals(q.str("password"))) {
            throw bad(60001, "密码错误");
        }
        return obj("token", s.issueToken(u), "ry_token", "ry" + u.optLong("id") + "x" + now(), "userInfo", userInfo(s, u));
    }

    private static Object sendCode(Server.Req q, boolean forReset) {
        Server s = q.s;
        String phone = q.str("phone").trim();
        if (!phone.matches("1\\d{10}")) {
            throw bad(10001, "手机号格式错误");
        }
        boolean registered = s.findBy("specialists", "phone", phone) != null;
        if (!forReset && registered) {
            throw bad(60002, "该手机号已注册");
        }
        if (forReset && !registered) {
            throw bad(60000, "账号不存在");
        }
        JSONObject codes = s.state.optJSONObject("codes");
        JSONObject last = codes.optJSONObject(phone);
        if (last != null && now() - last.optLong("time") < 60) {
            throw bad(10006, "验证码发送间隔过短");
        }
        String code = String.format("%06d", new Random().nextInt(1000000));
        put(codes, phone, obj("code", code, "time", now(), "reset", forReset));
        System.out.println("SMS to " + phone + ": " + code);
        return ok();
    }

    /** True (and the code used up) when vCode is the last code sent to phone for that purpose. */
    private static boolean takeCode(Server s, String phone, String vCode, boolean forReset) {
        JSONObject codes = s.state.optJSONObject("codes");
        JSONObject c = codes.optJSONObject(phone);
        if (c == null || c.optBoolean("reset") != forReset || !c.optString("code").equals(vCode.trim())) {
            return false;
        }
        put(c, "code", "");
        return true;
    }

    private static Object reg(Server.Req q) {
        Server s = q.s;
        String phone = q.str("phone").trim();
        if (s.findBy("specialists", "phone", phone) != null) {
            throw bad(60002, "该手机号已注册");
        }
        String password = q.str("password").trim();
        String name = q.str("name").trim();
        if (password.isEmpty() || name.isEmpty() || !takeCode(s, phone, q.str("vCode"), false)) {
            return Server.obj("result", false);
        }
        s.append("specialists", obj("id", s.nextId(), "phone", phone, "password", password, "name", name,
                "gender", "", "province", "", "city", "", "introduce_content", "", "audit_status", "未审核",
                "avatar_img_id", 0, "qq_number", "", "wx_number", "", "alipay_number", "", "id_number", "",
                "job_title", "", "good_type_ids", new JSONArray(), "picture_img_ids", new JSONArray(),
                "certificate_img_ids", new JSONArray(), "authentica_img_ids", new JSONArray(),
                "blacklisted", false, "deposit_paid", false, "balance", 0, "alipay_fail", false));
        return ok();
    }

    private static Object reset(Server.Req q) {
        Server s = q.s;
        String phone = q.str("phone").trim();
        JSONObject u = s.findBy("specialists", "phone", phone);
        if (u == null) {
            throw bad(60000, "账号不存在");
        }
        String password = q.str("password").trim();
        if (password.isEmpty() || !takeCode(s, phone, q.str("vCode"), true)) {
            return obj("result", false);
        }
        put(u, "password", password);
        return ok();
    }

    private static Object changePassword(Server.Req q) {
        JSONObject u = q.me();
        if (!u.optString("password").equals(q.str("oldPassword"))) {
            throw bad(60001, "原密码错误");
        }
        put(u, "password", q.need("newPassword"));
        return ok();
    }

    private static Object updateAvatar(Server.Req q) {
        JSONObject u = q.me();
        long id = q.lng("avatarImgId");
        if (q.s.find("images", id) == null) {
            throw bad(10001, "图片不存在");
        }
        put(u, "avatar_img_id", id);
        return obj("result", true, "avatar_img_id", q.s.image(id));
    }
}
