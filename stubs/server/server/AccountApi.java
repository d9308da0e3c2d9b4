// Stand-in for the app's own server (test code only): the start and account endpoints.
// The app posts JSON bodies (HttpHelper.Post), sends GET params in the query and its token in
// the X-Auth-Token header. Passwords arrive already hashed by the app and are kept as given.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import server.MuzzikServer.ApiError;
import server.MuzzikServer.Reply;

final class AccountApi {
    private static final Random RANDOM = new Random();

    static void register(MuzzikServer s) {
        Store st = s.store;
        // {phone} -> {"success":true}; the code goes to the console, as an SMS would carry it
        s.route("POST", "/api/users/sendSmsCode", r -> {
            String phone = r.need("phone");
            if (st.userByPhone(phone) != null)
                throw new ApiError(409, MuzzikServer.PHONE_USED, "phone already registered");
            return sendCode(st, phone);
        });
        s.route("POST", "/api/users/SendChangePwdSmsCode", r -> {
            String phone = r.need("phone");
            if (st.userByPhone(phone) == null) throw new ApiError(404, MuzzikServer.NO_USER, "no such user");
            return sendCode(st, phone);
        });
        // {phone, hashedPassword, code} -> {"_id","token","name","avatar"}
        s.route("POST", "/api/users/registerByPhone", r -> {
            String phone = r.need("phone");
            String password = r.need("hashedPassword");
            if (st.userByPhone(phone) != null)
                throw new ApiError(409, MuzzikServer.PHONE_USED, "phone already registered");
            useCode(st, phone, r.str("code"));
            Map<String, Object> u = newUser(st);
            u.put("phone", phone);
            u.put("hashedPassword", password);
            return login(st, u);
        });
        // {phone, password (hashed)} -> {"_id","token","name","avatar"}
        s.route("POST", "/auth/login", r -> {
            Map<String, Object> u = st.userByPhone(r.str("phone"));
            if (u == null || r.str("password").isEmpty() || !r.str("password").equals(u.get("hashedPassword")))
                throw new ApiError(400, MuzzikServer.WRONG_PASSWORD, "wrong phone or password");
            return login(st, u);
        });
        // {phone, hashedPassword (the new one), code} -> {"success":true}
        s.route("POST", "/api/users/changePassword", r -> {
            Map<String, Object> u = st.userByPhone(r.need("phone"));
            if (u == null) throw new ApiError(404, MuzzikServer.NO_USER, "no such user");
            String password = r.need("hashedPassword");
            useCode(st, (String) u.get("phone"), r.str("code"));
            u.put("hashedPassword", password);
            return Reply.ok();
        });
        s.route("GET", "/api/users/account", r -> Reply.json(st.userJson(r.needUser(), null)));
        // sign-in through another site: the account found by (or made for) its token or id
        s.route("POST", "/api/users/registerByWeibo", r -> social(st, "weibo", r.need("accessToken")));
        s.route("POST", "/api/users/registerByQQ", r -> {
            r.need("accessToken");
            return social(st, "qq", r.need("openId"));
        });
        s.route("POST", "/api/users/registerByWeiXin", r -> social(st, "weixin", r.need("code")));
        // {name?, avatar?, description?, company?, school?, birthday?, gender?, genres?: [genre id]} ->
        // {"success":true}: the signed-in user's fields as sent; a name another user holds: 409 / code 2011
        s.route("POST", "/api/users/update", r -> {
            Map<String, Object> u = r.needUser();
            if (r.params.containsKey("name")) {
                Map<String, Object> other = st.users.first("name", r.need("name"));
                if (other != null && other != u) throw new ApiError(409, MuzzikServer.NAME_USED, "name already used");
            }
            List<Object> chosen = null; // genre ids, saved as [{_id, name}]; an unknown one is refused
            if (r.params.get("genres") instanceof List) {
                chosen = new ArrayList<>();
                for (Object id : (List<?>) r.params.get("genres")) {
                    Map<String, Object> g = st.genres.get(String.valueOf(id));
                    if (g == null) throw new ApiError(406, MuzzikServer.BAD_FORMAT, "no such genre " + id);
                    chosen.add(new LinkedHashMap<>(g));
                }
            }
            for (String k : new String[] {"name", "avatar", "description", "company", "school", "birthday", "gender", "genres"})
                if (r.params.containsKey(k)) u.put(k, r.params.get(k));
            if (chosen != null) u.put("genres", chosen);
            return Reply.ok();
        });
        // ?_id -> {"users":[user]}: the users a new account may follow (first run), most followed first
        s.route("GET", "/api/users/ranking", r -> {
            Map<String, Object> me = r.user();
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map<String, Object> u : st.users.all())
                if (u != me && !"".equals(u.get("name"))) {
                    Map<String, Object> j = st.userJson(u, me == null ? null : (String) me.get("_id"));
                    j.putIfAbsent("avatar", ""); // a user always has one; "" until one is set
                    users.add(j);
                }
            users.sort((a, b) -> (Integer) b.get("followingCount") - (Integer) a.get("followingCount"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("users", users.subList(0, Math.min(20, users.size())));
            return Reply.json(m);
        });
        // {_id} or {followerId} or {followerIds: JSON array of ids} -> {"success":true}: the signed-in
        // user follows them
        s.route("POST", "/api/users/follow", r -> {
            String me = (String) r.needUser().get("_id");
            List<Object> ids = new ArrayList<>();
            if (r.params.containsKey("followerIds")) {
                Object v = r.params.get("followerIds");
                ids.addAll(v instanceof List ? (List<?>) v : (List<?>) Json.parse(v.toString()));
            } else ids.add(r.str("followerId").isEmpty() ? r.need("_id") : r.str("followerId"));
            for (Object id : ids) {
                if (st.users.get((String) id) == null) throw new ApiError(404, MuzzikServer.NO_USER, "no such user");
                if (!id.equals(me) && !st.hasFollow(me, (String) id)) {
                    Map<String, Object> f = new LinkedHashMap<>();
                    f.put("from", me);
                    f.put("to", id);
                    st.follows.insert(f);
                }
            }
            return Reply.ok();
        });
        // {_id} or {followerId} -> {"success":true}: the signed-in user no longer follows that user
        s.route("POST", "/api/users/unfollow", r -> {
            String me = (String) r.needUser().get("_id");
            String to = r.str("followerId").isEmpty() ? r.need("_id") : r.str("followerId");
            for (Map<String, Object> f : st.follows.where("from", me))
                if (to.equals(f.get("to"))) st.follows.remove((String) f.get("_id"));
            return Reply.ok();
        });
        // -> {"userId","token"}: the IM token the Rong IM stand-in connects with
        s.route("GET", "/api/users/getRongCloudToken", r -> {
            String id = (String) r.needUser().get("_id");
            String im = st.imTokenOfUser.get(id);
            if (im == null) {
                im = UUID.randomUUID().toString().replace("-", "");
                st.imTokenOfUser.put(id, im);
                st.imTokens.put(im, id);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", id);
            m.put("token", im);
            return Reply.json(m);
        });
        // {clientId, device} -> {"success":true}: the push client id joins the user's
        s.route("POST", "/api/users/addGetuiId", r -> {
            List<Object> ids = getuiIds(r.needUser());
            String clientId = r.need("clientId");
            if (!ids.contains(clientId)) ids.add(clientId);
            return Reply.ok();
        });
        // {clientId} -> {"success":true}: drops the push client id and ends this token's session
        s.route("POST", "/api/users/logout", r -> {
            getuiIds(r.needUser()).remove(r.str("clientId"));
            st.tokens.remove(r.token());
            return Reply.ok();
        });
        // ?platform&channel&label -> {"splashes":[{image,textImage,textImageEX,from,to}]}
        s.route("GET", "/api/splashs", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("splashes", st.splashes.all());
            return Reply.json(m);
        });
        // ?channel&label -> {"version","changeLog","downloadUrl"} of the last apk put in the store
        s.route("GET", "/api/apks/latest", r -> {
            List<Map<String, Object>> apks = st.apks.all();
            if (apks.isEmpty()) throw new ApiError(404, 404, "no apk released");
            return Reply.json(apks.get(apks.size() - 1));
        });
    }

    private static Reply sendCode(Store st, String phone) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        st.smsCodes.put(phone, code);
        System.out.println("[MuzzikServer] SMS to " + phone + ": " + code);
        return Reply.ok();
    }

    /** The code must be the last one sent to the phone (else 400 / code 2004); it is used up. */
    private static void useCode(Store st, String phone, String code) {
        if (code.isEmpty() || !code.equals(st.smsCodes.get(phone)))
            throw new ApiError(400, MuzzikServer.BAD_SMS_CODE, "invalid sms code");
        st.smsCodes.remove(phone);
    }

    private static Map<String, Object> newUser(Store st) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("name", "");
        u.put("avatar", "");
        return st.users.insert(u);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> getuiIds(Map<String, Object> u) {
        return (List<Object>) u.computeIfAbsent("getuiIds", k -> new ArrayList<Object>());
    }

    private static Reply social(Store st, String site, String account) {
        Map<String, Object> u = st.users.first(site, account);
        if (u == null) {
            u = newUser(st);
            u.put(site, account);
        }
        return login(st, u);
    }

    /** A new session: {"_id","token","name","avatar"} and "needRename" while the name is empty. */
    private static Reply login(Store st, Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("_id", u.get("_id"));
        m.put("token", st.newToken((String) u.get("_id")));
        m.put("name", u.get("name"));
        m.put("avatar", u.get("avatar"));
        if ("".equals(u.get("name"))) m.put("needRename", true);
        return Reply.json(m);
    }
}
