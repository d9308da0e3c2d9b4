// Stand-in for the app's own server (test code only): the notification endpoints of the
// notifications part. A notification (store.notifications) is one row: reciver (the user it is
// for), sender (the user who acted), type (the server's kind: feedLiked, feedReposted, comment,
// at, follow, participateTopic), feedId, commentId, topicId, createAt, readed (marked read),
// saw (already counted by /api/notifies/count).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.MuzzikServer.ApiError;
import server.MuzzikServer.Reply;

final class NoticeApi {

    /** The server's kinds and the app's action names for them (as GeTuiReceiver.translateData maps them). */
    static final String[][] KINDS = { { "feedLiked", "moved" }, { "feedReposted", "repost" }, { "comment", "comment" },
            { "at", "at" }, { "follow", "follow" }, { "participateTopic", "participate_topic" } };

    static void register(MuzzikServer s) {
        Store st = s.store;
        // GET /api/notifies/count -> {"success":true, "comment":n, "feedLiked":n, "at":n, "follow":n,
        // "feedReposted":n, "participateTopic":n}: the user's unread notifications not counted before,
        // by kind; each is counted once (it is then "saw").
        s.route("GET", "/api/notifies/count", r -> {
            Map<String, Object> u = r.needUser();
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("success", true);
            for (String[] k : KINDS) out.put(k[0], 0);
            for (Map<String, Object> n : st.notifications.where("reciver", u.get("_id"))) {
                if (Boolean.TRUE.equals(n.get("readed")) || Boolean.TRUE.equals(n.get("saw"))) continue;
                n.put("saw", true);
                out.put((String) n.get("type"), ((Integer) out.getOrDefault(n.get("type"), 0)) + 1);
            }
            return Reply.json(out);
        });
        // GET /api/notifies/content/{type}[?limit=N&to=<notification id>] -> {"isLuc":true,
        // "list":[{_id, type, sender: user, reciver, createAt, readed, feed: post (music inline),
        // commentId, topic: {_id, name}}], "from": the last id}: the user's notifications of that
        // kind, newest first, 20 (or limit) a page; "to" pages on after that notification.
        s.route("GET", "/api/notifies/content/{type}", r -> {
            Map<String, Object> u = r.needUser();
            List<Map<String, Object>> all = mine(st, u, r.path.get("type"));
            int limit = r.str("limit").isEmpty() ? 20 : Integer.parseInt(r.str("limit"));
            boolean after = r.str("to").isEmpty();
            List<Object> list = new ArrayList<>();
            String last = "";
            for (Map<String, Object> n : all) {
                if (after && list.size() < limit) {
                    list.add(lucJson(st, n, u));
                    last = (String) n.get("_id");
                }
                if (n.get("_id").equals(r.str("to"))) after = true;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("isLuc", true);
            out.put("list", list);
            out.put("from", last);
            return Reply.json(out);
        });
        // GET /api/notifies/content?page=N -> {"notifies":[{_id, type (the app's action name), user
        // (sender id), muzzik: {_id, reply, root}, topic (id), date, readed, saw}], "page": N}: all the
        // user's notifications, newest first, 20 a page (page 1 first).
        s.route("GET", "/api/notifies/content", r -> {
            Map<String, Object> u = r.needUser();
            List<Map<String, Object>> all = mine(st, u, null);
            int page = r.str("page").isEmpty() ? 1 : Integer.parseInt(r.str("page"));
            List<Object> list = new ArrayList<>();
            for (int i = (page - 1) * 20; i >= 0 && i < all.size() && i < page * 20; i++) {
                Map<String, Object> n = all.get(i);
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("_id", n.get("_id"));
                o.put("type", action((String) n.get("type")));
                o.put("user", n.get("sender"));
                if (n.get("feedId") != null) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("_id", n.get("feedId"));
                    m.put("reply", n.getOrDefault("commentId", n.get("feedId")));
                    m.put("root", n.get("feedId"));
                    o.put("muzzik", m);
                }
                if (n.get("topicId") != null) o.put("topic", n.get("topicId"));
                o.put("date", n.get("createAt"));
                o.put("readed", Boolean.TRUE.equals(n.get("readed")));
                o.put("saw", Boolean.TRUE.equals(n.get("saw")));
                list.add(o);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("notifies", list);
            out.put("page", page);
            return Reply.json(out);
        });
        // POST /api/notifies/{id}/read -> {"success":true}: the user's notification is marked read
        s.route("POST", "/api/notifies/{id}/read", r -> {
            Map<String, Object> u = r.needUser();
            Map<String, Object> n = st.notifications.get(r.path.get("id"));
            if (n == null || !u.get("_id").equals(n.get("reciver"))) throw new ApiError(404, 404, "no such notification");
            n.put("readed", true);
            n.put("saw", true);
            return Reply.ok();
        });
    }

    /** The user's notifications (of one kind, or all), newest first. */
    static List<Map<String, Object>> mine(Store st, Map<String, Object> u, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : st.notifications.where("reciver", u.get("_id")))
            if (type == null || type.equals(n.get("type"))) out.add(n);
        Collections.reverse(out);
        return out;
    }

    static String action(String type) {
        for (String[] k : KINDS) if (k[0].equals(type)) return k[1];
        return type;
    }

    /** A notification as the lists by kind read it (NotificationCommentAckData / NotificationFollowAckData). */
    static Map<String, Object> lucJson(Store st, Map<String, Object> n, Map<String, Object> viewer) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("_id", n.get("_id"));
        o.put("type", n.get("type"));
        Map<String, Object> sender = st.users.get((String) n.get("sender"));
        if (sender != null) o.put("sender", st.userJson(sender, (String) viewer.get("_id")));
        o.put("reciver", n.get("reciver"));
        o.put("createAt", n.get("createAt"));
        o.put("readed", Boolean.TRUE.equals(n.get("readed")));
        Map<String, Object> p = st.posts.get((String) n.get("feedId"));
        if (p != null) {
            Map<String, Object> f = MusicApi.feedJson(st, p, viewer);
            Map<String, Object> m = st.music.get((String) p.get("music"));
            if (m != null) f.put("music", m);
            o.put("feed", f);
        }
        if (n.get("commentId") != null) o.put("commentId", n.get("commentId"));
        Map<String, Object> t = st.topics.get((String) n.get("topicId"));
        if (t != null) o.put("topic", t);
        return o;
    }
}
