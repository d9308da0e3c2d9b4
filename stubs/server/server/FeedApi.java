// Stand-in for the app's own server (test code only): the feed and list endpoints of the home page
// (followed users' feed, trending, recommendations, a user's liked posts and comments). A post in a list is
// MusicApi.feedJson with its music row in place of the music id, as TwListAckData reads it. Lists answer
// {"isLuc":true,"list":[...],"from": id of the page's last row}; "to" (a row id) asks for the rows after
// it, "page" (from 1) for that page, "limit" sets the page size (20 by default). Rows that the editors
// recommend carry "isRecommend": true (users, posts); the recommended topics are DetailApi's.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.MuzzikServer.Reply;

final class FeedApi {

    static void register(MuzzikServer s) {
        Store st = s.store;
        // GET /api/feeds/followerFeeds[?to=&limit=] -> posts of the users the signed-in user follows and
        // its own, newest first
        s.route("GET", "/api/feeds/followerFeeds", r -> {
            Map<String, Object> me = r.needUser();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : newest(st.posts.all()))
                if (me.get("_id").equals(p.get("user")) || st.hasFollow((String) me.get("_id"), (String) p.get("user")))
                    rows.add(p);
            return posts(st, rows, r);
        });
        // GET /api/feeds/trending[?to=&limit=] (signed in), /api/feeds/card (not signed in) -> every post,
        // newest first
        s.route("GET", "/api/feeds/trending", r -> posts(st, newest(st.posts.all()), r));
        s.route("GET", "/api/feeds/card", r -> posts(st, newest(st.posts.all()), r));
        // GET /api/feeds/current/card -> the operator's cards shown in the square: none kept here
        s.route("GET", "/api/feeds/current/card", r -> page(new ArrayList<>(), r));
        // GET /api/feeds/recommended -> the recommended posts, newest first
        s.route("GET", "/api/feeds/recommended", r -> posts(st, newest(st.posts.where("isRecommend", true)), r));
        // GET /api/users/{id}/feeds[?to= or from=&page=&limit=] -> the user's posts, newest first, in
        // both list shapes (withTail): the user pages and play queue read "list"/"from", the older
        // readers (TV user page, profile, Muzziks tabs) "muzziks"/"tail"; "from" pages on as "to" does.
        // With type=comment the user's comments (store.comments: feedId, user, message), each
        // {_id, type "comment", rootId (the post), user, message, isPrivate, createAt}
        s.route("GET", "/api/users/{id}/feeds", r -> {
            if (r.str("to").isEmpty()) r.params.put("to", r.str("from"));
            if (!"comment".equals(r.str("type")))
                return withTail(pageOf(postList(st, newest(st.posts.where("user", r.path.get("id"))), r), r));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> c : newest(st.comments.where("user", r.path.get("id")))) {
                Map<String, Object> f = new LinkedHashMap<>(c);
                f.put("type", "comment");
                f.put("rootId", c.get("feedId"));
                f.put("user", st.userJson(st.users.get((String) c.get("user")), r.user() == null ? null : (String) r.user().get("_id")));
                f.putIfAbsent("isPrivate", false);
                list.add(f);
            }
            return withTail(pageOf(list, r));
        });
        // GET /api/users/{id}/feeds/loved[?page=&limit=] -> the posts the user liked, last liked first
        s.route("GET", "/api/users/{id}/feeds/loved", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> l : newest(st.likes.where("user", r.path.get("id"))))
                if (st.posts.get((String) l.get("feedId")) != null) rows.add(st.posts.get((String) l.get("feedId")));
            return posts(st, rows, r);
        });
        // GET /api/users/recommended[?page=&limit=] -> the recommended users
        s.route("GET", "/api/users/recommended", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> u : st.users.where("isRecommend", true))
                list.add(st.userJson(u, r.user() == null ? null : (String) r.user().get("_id")));
            return page(list, r);
        });
        // GET /api/recommends/titles -> {"user","topic","feed"}: the titles of the recommendation lists
        s.route("GET", "/api/recommends/titles", r -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("user", "Recommended users");
            out.put("topic", "Recommended topics");
            out.put("feed", "Recommended muzziks");
            return Reply.json(out);
        });
    }

    /** Rows in reverse order of insertion: the newest first. */
    static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        Collections.reverse(rows);
        return rows;
    }

    /** A post as the lists carry it: feedJson with the music row in place of its id. */
    static Map<String, Object> post(Store st, Map<String, Object> p, Map<String, Object> viewer) {
        Map<String, Object> f = MusicApi.feedJson(st, p, viewer);
        Map<String, Object> m = st.music.get((String) p.get("music"));
        f.put("music", m == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<>(m));
        ((Map<String, Object>) f.get("user")).putIfAbsent("avatar", "");
        return f;
    }

    static Reply posts(Store st, List<Map<String, Object>> rows, MuzzikServer.Req r) {
        return Reply.json(pageOf(postList(st, rows, r), r));
    }

    static List<Object> postList(Store st, List<Map<String, Object>> rows, MuzzikServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : rows) list.add(post(st, p, r.user()));
        return list;
    }

    static Reply page(List<Object> rows, MuzzikServer.Req r) {
        return Reply.json(pageOf(rows, r));
    }

    /** One page of the rows: after the row "to" (its _id or createAt), or page "page", "limit" rows. */
    static Map<String, Object> pageOf(List<Object> rows, MuzzikServer.Req r) {
        int limit = r.str("limit").isEmpty() ? 20 : Integer.parseInt(r.str("limit"));
        int start = 0;
        if (!r.str("to").isEmpty()) {
            start = rows.size();
            for (int i = 0; i < rows.size(); i++)
                if (r.str("to").equals(((Map<?, ?>) rows.get(i)).get("_id"))
                        || r.str("to").equals(((Map<?, ?>) rows.get(i)).get("createAt"))) start = i + 1;
        } else if (!r.str("page").isEmpty()) {
            start = Math.min(rows.size(), (Integer.parseInt(r.str("page")) - 1) * limit);
        }
        List<Object> list = new ArrayList<>(rows.subList(start, Math.min(rows.size(), start + limit)));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isLuc", true);
        out.put("list", list);
        out.put("from", list.isEmpty() ? r.str("to") : ((Map<?, ?>) list.get(list.size() - 1)).get("_id"));
        out.put("page", r.str("page").isEmpty() ? 1 : Integer.parseInt(r.str("page")));
        return out;
    }

    /** The page as a reply, also under the older readers' keys: "muzziks" (the rows), "tail" (the
     *  last row's id, "" when the page is empty: no further page). */
    static Reply withTail(Map<String, Object> page) {
        page.put("muzziks", page.get("list"));
        page.put("tail", ((List<?>) page.get("list")).isEmpty() ? "" : page.get("from"));
        return Reply.json(page);
    }
}
