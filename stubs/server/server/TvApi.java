// Stand-in for the app's own server (test code only): what the private chat and the TV pages read.
// Posts come out as MusicApi.feedJson with their music as an object (the detail and list parsers
// read "music" as one); users as Store.userJson with an avatar key ("" when none).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.MuzzikServer.ApiError;
import server.MuzzikServer.Reply;

final class TvApi {

    static void register(MuzzikServer s) {
        Store st = s.store;
        // GET /api/users/{id}/simpleInfo -> the user (the chat title and avatar)
        s.route("GET", "/api/users/{id}/simpleInfo", r -> Reply.json(user(st, st.users.get(r.path.get("id")), r)));
        // GET /api/users/{id or name} -> the user, found by id or else by name
        s.route("GET", "/api/users/{id}", r -> {
            Map<String, Object> u = st.users.get(r.path.get("id"));
            if (u == null) u = st.users.first("name", r.path.get("id"));
            return Reply.json(user(st, u, r));
        });
        // GET /api/users/{id}/feeds[?from=<post id>] -> {"muzziks":[post], "tail": last post id}: the
        // user's posts, newest first, 20 a page, "from" pages on after that post
        s.route("GET", "/api/users/{id}/feeds", r -> {
            user(st, st.users.get(r.path.get("id")), r);
            List<Map<String, Object>> posts = st.posts.where("user", r.path.get("id"));
            Collections.reverse(posts);
            return Reply.json(page(st, posts, r));
        });
        // GET /api/users/{id}/followers?page&limit -> {"users":[user], "list": the same, "isLuc", "page"}:
        // the ones the user follows (the TV user list and the share picker read "users", the
        // friend list sync reads "list")
        s.route("GET", "/api/users/{id}/followers", r -> users(st, r, "from", "to"));
        // GET /api/users/{id}/followings?page&limit -> the same shape: the user's fans
        s.route("GET", "/api/users/{id}/followings", r -> users(st, r, "to", "from"));
        // GET /api/feeds/{id} -> the post (404 when deleted)
        s.route("GET", "/api/feeds/{id}", r -> {
            Map<String, Object> p = st.posts.get(r.path.get("id"));
            if (p == null) throw new ApiError(404, 404, "no such feed");
            return Reply.json(feed(st, p, r.user()));
        });
        // GET /api/feeds/{id}/comments[?from=<comment id>] -> {"muzziks":[comment as a post of type
        // "comment", with the post's music], "tail"}, newest first
        s.route("GET", "/api/feeds/{id}/comments", r -> {
            Map<String, Object> p = st.posts.get(r.path.get("id"));
            if (p == null) throw new ApiError(404, 404, "no such feed");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : st.comments.where("feedId", p.get("_id"))) {
                Map<String, Object> row = new LinkedHashMap<>(p);
                row.putAll(c);
                row.put("type", "comment");
                rows.add(row);
            }
            Collections.reverse(rows);
            return Reply.json(page(st, rows, r));
        });
        // GET /api/topics/getTopicByName?name= -> the topic with its "initiator" (the creator)
        s.route("GET", "/api/topics/getTopicByName", r -> {
            Map<String, Object> t = st.topics.first("name", r.str("name"));
            if (t == null) throw new ApiError(404, 404, "no such topic");
            Map<String, Object> out = new LinkedHashMap<>(t);
            Map<String, Object> creator = st.users.get((String) t.get("user"));
            if (creator != null) out.put("initiator", user(st, creator, r));
            return Reply.json(out);
        });
        // GET /api/feeds/topics/?topicId&page&limit -> {"muzziks":[post], "page"}: the topic's posts,
        // newest first (a post names its topic in "topic" or lists it in "topics")
        s.route("GET", "/api/feeds/topics/", r -> {
            String topic = r.need("topicId");
            List<Map<String, Object>> posts = new ArrayList<>();
            for (Map<String, Object> p : st.posts.all())
                if (topic.equals(p.get("topic")) || (p.get("topics") instanceof List && ((List<?>) p.get("topics")).contains(topic)))
                    posts.add(p);
            Collections.reverse(posts);
            int page = number(r, "page", 1), limit = number(r, "limit", 20);
            List<Object> list = new ArrayList<>();
            for (int i = (page - 1) * limit; i < Math.min(posts.size(), page * limit); i++)
                list.add(feed(st, posts.get(i), r.user()));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("muzziks", list);
            out.put("page", page);
            return Reply.json(out);
        });
    }

    /** A post as MusicApi.feedJson gives it, with its music as an object. */
    static Map<String, Object> feed(Store st, Map<String, Object> p, Map<String, Object> viewer) {
        Map<String, Object> f = MusicApi.feedJson(st, p, viewer);
        Map<String, Object> m = st.music.get((String) p.get("music"));
        f.put("music", m == null ? new LinkedHashMap<String, Object>() : m);
        ((Map<String, Object>) f.get("user")).putIfAbsent("avatar", "");
        return f;
    }

    private static Map<String, Object> user(Store st, Map<String, Object> u, MuzzikServer.Req r) {
        if (u == null) throw new ApiError(404, MuzzikServer.NO_USER, "no such user");
        Map<String, Object> viewer = r.user();
        Map<String, Object> out = st.userJson(u, viewer == null ? null : (String) viewer.get("_id"));
        out.putIfAbsent("avatar", "");
        return out;
    }

    // 20 rows a page after the row whose id is "from": {"muzziks", "tail"}
    private static Map<String, Object> page(Store st, List<Map<String, Object>> rows, MuzzikServer.Req r) {
        List<Object> list = new ArrayList<>();
        boolean after = r.str("from").isEmpty();
        String tail = "";
        for (Map<String, Object> p : rows) {
            if (after && list.size() < 20) {
                list.add(feed(st, p, r.user()));
                tail = (String) p.get("_id");
            }
            if (p.get("_id").equals(r.str("from"))) after = true;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("muzziks", list);
        out.put("tail", tail);
        return out;
    }

    private static Reply users(Store st, MuzzikServer.Req r, String mine, String theirs) {
        user(st, st.users.get(r.path.get("id")), r);
        int page = number(r, "page", 1), limit = number(r, "limit", 20);
        List<Map<String, Object>> follows = st.follows.where(mine, r.path.get("id"));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * limit; i < Math.min(follows.size(), page * limit); i++)
            list.add(user(st, st.users.get((String) follows.get(i).get(theirs)), r));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isLuc", true);
        out.put("users", list);
        out.put("list", list);
        out.put("page", page);
        return Reply.json(out);
    }

    private static int number(MuzzikServer.Req r, String name, int otherwise) {
        try {
            return r.str(name).isEmpty() ? otherwise : Integer.parseInt(r.str(name));
        } catch (NumberFormatException e) {
            throw new ApiError(406, MuzzikServer.BAD_FORMAT, name + " is not a number");
        }
    }
}
