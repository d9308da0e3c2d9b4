// Stand-in for the app's own server (test code only): the people, search, profile and settings
// endpoints (user pages, follow lists, user and music search, feedback; following and profile edits
// are AccountApi's). Users answer in
// Store.userJson's shape (with "avatar" "" when none is set, as the list parsers need it); posts as
// MusicApi.feedJson with their music row in place of its id. Lists answer
// {"isLuc":true,"list":[...],"page":n,"from": id of the page's last row}; "page" (from 1) and
// "limit" (20 by default) page them, "to" (a row id) asks for the rows after it.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import server.MuzzikServer.ApiError;
import server.MuzzikServer.Reply;

final class PeopleApi {

    static void register(MuzzikServer s) {
        Store st = s.store;
        // GET /api/users/{id or name} -> the user (found by id, else by name: the pages opened from an
        // @name) with counts and follow flags, "isLuc" and its first page of posts in "list" (the
        // app's user page reads both from this one answer)
        s.route("GET", "/api/users/{id}", r -> {
            Map<String, Object> u = st.users.get(r.path.get("id"));
            if (u == null) u = st.users.first("name", r.path.get("id"));
            if (u == null) throw new ApiError(404, MuzzikServer.NO_USER, "no such user");
            Map<String, Object> out = user(st, u, r);
            Map<String, Object> page = page(posts(st, st.posts.where("user", u.get("_id")), r), r);
            out.put("isLuc", true);
            out.put("list", page.get("list"));
            out.put("from", page.get("from"));
            return Reply.json(out);
        });
        // GET /api/users/{id}/simpleInfo -> the user
        s.route("GET", "/api/users/{id}/simpleInfo", r -> Reply.json(user(st, need(st, r.path.get("id")), r)));
        // GET /api/users/getDetailByName?name= -> the user of that name
        s.route("GET", "/api/users/getDetailByName", r -> {
            Map<String, Object> u = st.users.first("name", r.need("name"));
            if (u == null) throw new ApiError(404, MuzzikServer.NO_USER, "no such user");
            return Reply.json(user(st, u, r));
        });
        // GET /api/users/{id}/followers[?page&limit&to] -> the users {id} follows; /followings -> its fans
        // (the server's words), last followed first; the rows under "list" and again under "users" (the
        // TV user list and the share picker read that one)
        s.route("GET", "/api/users/{id}/followers", r -> follows(st, r, "from", "to"));
        s.route("GET", "/api/users/{id}/followings", r -> follows(st, r, "to", "from"));
        // GET /api/users/contacts -> the users the signed-in user follows, as the @ list offers them
        s.route("GET", "/api/users/contacts", r -> {
            r.params.put("id", r.needUser().get("_id"));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> f : newest(st.follows.where("from", r.needUser().get("_id"))))
                list.add(user(st, st.users.get((String) f.get("to")), r));
            return Reply.json(page(list, r));
        });
        // PUT /api/feedbacks {content} -> {"success":true}; kept in store.feedbacks with its user
        s.route("PUT", "/api/feedbacks", r -> {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("user", r.user() == null ? null : r.user().get("_id"));
            f.put("content", r.need("content"));
            st.feedbacks.insert(f);
            return Reply.ok();
        });
        // GET /api/users?keyword= -> the users whose name holds the words
        s.route("GET", "/api/users", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> u : st.users.all())
                if (holds(u.get("name"), r.str("keyword"))) list.add(user(st, u, r));
            return Reply.json(page(list, r));
        });
        // GET /api/musics?keyword= -> the music whose name or artist holds the words
        s.route("GET", "/api/musics", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : st.music.all())
                if (holds(m.get("name"), r.str("keyword")) || holds(m.get("artist"), r.str("keyword"))) list.add(new LinkedHashMap<>(m));
            return Reply.json(page(list, r));
        });
        // GET /api/feeds/musics/{musicId} -> the posts of that music, newest first; with no id, the
        // posts whose music has that name (and artist)
        s.route("GET", "/api/feeds/musics/{id}", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : st.posts.all()) {
                Map<String, Object> m = st.music.get((String) p.get("music"));
                if (m == null) continue;
                if (r.path.get("id").isEmpty() ? r.str("name").equals(m.get("name"))
                        && (r.str("artist").isEmpty() || r.str("artist").equals(m.get("artist")))
                        : r.path.get("id").equals(m.get("_id"))) rows.add(p);
            }
            return Reply.json(page(posts(st, rows, r), r));
        });
    }

    static Map<String, Object> need(Store st, String id) {
        Map<String, Object> u = st.users.get(id);
        if (u == null) throw new ApiError(404, MuzzikServer.NO_USER, "no such user");
        return u;
    }

    static Map<String, Object> user(Store st, Map<String, Object> u, MuzzikServer.Req r) {
        Map<String, Object> out = st.userJson(u, r.user() == null ? null : (String) r.user().get("_id"));
        out.putIfAbsent("avatar", "");
        return out;
    }

    static boolean holds(Object field, String words) {
        return field != null && !words.isEmpty() && field.toString().toLowerCase().contains(words.toLowerCase());
    }

    /** The users on one side of the follows whose other side is {id}, last followed first. */
    static Reply follows(Store st, MuzzikServer.Req r, String side, String other) {
        String id = (String) need(st, r.path.get("id")).get("_id");
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> f : newest(st.follows.where(side, id))) ids.add(f.get(other));
        return users(st, r, ids);
    }

    /** The users of those ids, each once, as the user lists read them: a page, its rows again under "users". */
    static Reply users(Store st, MuzzikServer.Req r, List<Object> ids) {
        List<Object> list = new ArrayList<>();
        for (Object id : new LinkedHashSet<>(ids)) list.add(user(st, st.users.get((String) id), r));
        Map<String, Object> out = page(list, r);
        out.put("users", out.get("list"));
        return Reply.json(out);
    }

    static <T> List<T> newest(List<T> rows) {
        Collections.reverse(rows);
        return rows;
    }

    /** Posts as the lists carry them, newest first: feedJson with the music row in place of its id. */
    static List<Object> posts(Store st, List<Map<String, Object>> rows, MuzzikServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : newest(rows)) {
            Map<String, Object> f = MusicApi.feedJson(st, p, r.user());
            Map<String, Object> m = st.music.get((String) p.get("music"));
            f.put("music", m == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<>(m));
            list.add(f);
        }
        return list;
    }

    /** One page of the rows: after the row "to", or page "page", "limit" rows. */
    static Map<String, Object> page(List<Object> rows, MuzzikServer.Req r) {
        int limit = r.str("limit").isEmpty() ? 20 : Integer.parseInt(r.str("limit"));
        int p = r.str("page").isEmpty() ? 1 : Integer.parseInt(r.str("page"));
        int start = Math.min(rows.size(), (p - 1) * limit);
        if (!r.str("to").isEmpty()) {
            start = rows.size();
            for (int i = 0; i < rows.size(); i++)
                if (r.str("to").equals(((Map<?, ?>) rows.get(i)).get("_id"))) start = i + 1;
        }
        List<Object> list = new ArrayList<>(rows.subList(start, Math.min(rows.size(), start + limit)));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isLuc", true);
        out.put("list", list);
        out.put("page", p);
        out.put("from", list.isEmpty() ? r.str("to") : ((Map<?, ?>) list.get(list.size() - 1)).get("_id"));
        return out;
    }
}
