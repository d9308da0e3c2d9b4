// Stand-in for the app's own server (test code only): the music endpoints of the player and compose parts.
// Posts (store.posts) name their music by id (store.music: key = the media file key, name, artist,
// lyric = the media key of a lyric file); the music bytes are the media host's files (MediaApi).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.MuzzikServer.ApiError;
import server.MuzzikServer.Reply;

final class MusicApi {

    static void register(MuzzikServer s) {
        Store st = s.store;
        // GET /api/users/{id}/musics[?to=<feed id>] -> {"list":[music + "feed"], "from": last feed id, "isLuc": true}:
        // the music of the user's posts, newest post first, each music once; "to" pages on after that post.
        s.route("GET", "/api/users/{id}/musics", r -> {
            if (st.users.get(r.path.get("id")) == null) throw new ApiError(404, MuzzikServer.NO_USER, "no such user");
            List<Map<String, Object>> posts = st.posts.where("user", r.path.get("id"));
            Collections.reverse(posts);
            List<Object> list = new ArrayList<>();
            List<Object> seen = new ArrayList<>();
            boolean after = r.str("to").isEmpty();
            String last = "";
            for (Map<String, Object> p : posts) {
                Map<String, Object> m = st.music.get((String) p.get("music"));
                if (m != null && after && !seen.contains(m.get("_id")) && list.size() < 20) {
                    seen.add(m.get("_id"));
                    Map<String, Object> item = new LinkedHashMap<>(m);
                    item.put("feed", feedJson(st, p, r.user()));
                    list.add(item);
                    last = (String) p.get("_id");
                }
                if (p.get("_id").equals(r.str("to"))) after = true;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("list", list);
            out.put("from", last);
            out.put("isLuc", true); // the play queue's song list requester reads "list" only then
            return Reply.json(out);
        });
        // POST /api/feeds/{id}/play -> counts a play of the post
        s.route("POST", "/api/feeds/{id}/play", r -> {
            Map<String, Object> p = st.posts.get(r.path.get("id"));
            if (p == null) throw new ApiError(404, 404, "no such feed");
            p.put("playCount", ((Number) p.getOrDefault("playCount", 0)).intValue() + 1);
            return Reply.ok();
        });
        // GET /api/musics/{id}/lyrics -> {"lyrics":[{"lyricAddr": media key of the lyric file, "originalAddr":""}]}
        s.route("GET", "/api/musics/{id}/lyrics", r -> {
            Map<String, Object> m = st.music.get(r.path.get("id"));
            if (m == null) throw new ApiError(404, 404, "no such music");
            List<Object> lyrics = new ArrayList<>();
            if (m.get("lyric") != null && st.files.containsKey(m.get("lyric"))) {
                Map<String, Object> l = new LinkedHashMap<>();
                l.put("lyricAddr", m.get("lyric"));
                l.put("originalAddr", "");
                lyrics.add(l);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("lyrics", lyrics);
            return Reply.json(out);
        });
        // GET /api/musics/loved[?keyword=&page=&limit=] -> the music of the posts the signed-in user
        // likes, last liked first, each once, whose name or artist holds the keyword (any, when none):
        // PeopleApi.page's shape, the rows again under "music" (the play queue reads that one)
        s.route("GET", "/api/musics/loved", r -> {
            String words = r.str("keyword");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> l : PeopleApi.newest(st.likes.where("user", r.needUser().get("_id")))) {
                Map<String, Object> p = st.posts.get((String) l.get("feedId"));
                Map<String, Object> m = p == null ? null : st.music.get((String) p.get("music"));
                if (m != null && !list.contains(m) && (words.isEmpty() || PeopleApi.holds(m.get("name"), words) || PeopleApi.holds(m.get("artist"), words)))
                    list.add(new LinkedHashMap<>(m));
            }
            Map<String, Object> out = PeopleApi.page(list, r);
            out.put("music", out.get("list"));
            return Reply.json(out);
        });
        // POST /api/musics/isExist {key} -> the music of that key and "success": true when the server
        // has it, else {"success":false} (the app then uploads the file before the post)
        s.route("POST", "/api/musics/isExist", r -> {
            Map<String, Object> m = st.music.first("key", r.need("key"));
            Map<String, Object> out = m == null ? new LinkedHashMap<>() : new LinkedHashMap<>(m);
            out.put("success", m != null);
            return Reply.json(out);
        });
        // GET /api/musics/{id}/otherPublishedUsers -> the other users who posted that music, last post
        // first, as the followers route answers them
        s.route("GET", "/api/musics/{id}/otherPublishedUsers", r -> {
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> p : PeopleApi.newest(st.posts.where("music", r.path.get("id"))))
                if (r.user() == null || !r.user().get("_id").equals(p.get("user"))) ids.add(p.get("user"));
            return PeopleApi.users(st, r, ids);
        });
    }

    /** A post as the app's list parsers read it: its fields, its user, its counts. */
    static Map<String, Object> feedJson(Store st, Map<String, Object> p, Map<String, Object> viewer) {
        Map<String, Object> f = new LinkedHashMap<>(p);
        String id = (String) p.get("_id");
        f.put("user", st.userJson(st.users.get((String) p.get("user")), viewer == null ? null : (String) viewer.get("_id")));
        f.putIfAbsent("color", 0);
        f.putIfAbsent("message", "");
        f.put("likedCount", st.count(st.likes, "feedId", id));
        f.put("commentedCount", st.count(st.comments, "feedId", id));
        f.put("isLiked", viewer != null && st.likes.where("feedId", id).stream().anyMatch(l -> viewer.get("_id").equals(l.get("user"))));
        return f;
    }
}
