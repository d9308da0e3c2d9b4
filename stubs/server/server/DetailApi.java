// Stand-in for the app's own server (test code only): a muzzik's detail, its comments, likes,
// remuzziks, hiding and deleting, posting a muzzik, topics and the upload token and music styles
// of the compose screens. Posts are MusicApi.feedJson with the music as an object; comments
// (store.comments: feedId = the post, user, message, replyTo, createAt) are feeds of type
// "comment" in the answers. "@name " in a message notifies that user (store.notifications:
// user = the one notified, from, type "at" / "comment", feedId, read).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.MuzzikServer.ApiError;
import server.MuzzikServer.Reply;

final class DetailApi {
    private static final Pattern TOPIC = Pattern.compile("#([^#\\s][^#]*)#");
    private static final Pattern AT = Pattern.compile("@([^\\s@:：,，]+)");

    static void register(MuzzikServer s) {
        Store st = s.store;
        // GET /api/feeds/{id} -> the post, with "children": its newest comments; a post that is
        // gone answers {"success":false,"code":1005} (the app's "deleted" notice)
        s.route("GET", "/api/feeds/{id}", r -> {
            Map<String, Object> p = st.posts.get(r.path.get("id"));
            if (p == null) {
                Map<String, Object> gone = new LinkedHashMap<>();
                gone.put("success", false);
                gone.put("code", MuzzikServer.NO_USER);
                gone.put("message", "no such feed");
                return Reply.json(gone);
            }
            Map<String, Object> f = post(st, p, r.user());
            f.put("children", comments(st, p, 20));
            return Reply.json(f);
        });
        // GET /api/feeds/{id}/comments[?to= or from=&limit=N] -> the comments, newest first, after the
        // comment "to"/"from" (its id or createAt), as FeedApi.pageOf plus "muzziks"/"tail" (the TV
        // detail and the dialog read those): {"isLuc","list","from","page","muzziks","tail"}; each
        // comment also carries the post's colour and music, as the list parser needs them
        s.route("GET", "/api/feeds/{id}/comments", r -> {
            Map<String, Object> p = st.posts.get(r.path.get("id"));
            if (p == null) throw new ApiError(404, 404, "no such feed");
            if (r.str("to").isEmpty()) r.params.put("to", r.str("from"));
            List<Object> rows = new ArrayList<>();
            for (Object c : comments(st, p, Integer.MAX_VALUE)) rows.add(listed(st, p, (Map<String, Object>) c));
            return FeedApi.withTail(FeedApi.pageOf(rows, r));
        });
        // GET /api/feeds/{id}/chat -> a conversation as TwDetail (isToDialog) reads it: the comment
        // (as the list parser reads it) with "children": the comments it answers, back to the first;
        // for a post (its comment list), the post with its comments, as GET /api/feeds/{id}
        s.route("GET", "/api/feeds/{id}/chat", r -> {
            Map<String, Object> c = st.comments.get(r.path.get("id"));
            Map<String, Object> p = feed(st, c == null ? r.path.get("id") : (String) c.get("feedId"));
            Map<String, Object> f = c == null ? post(st, p, r.user()) : listed(st, p, comment(st, c));
            List<Object> chain = c == null ? comments(st, p, 20) : new ArrayList<>();
            while (c != null && (c = st.comments.get((String) c.get("replyTo"))) != null) chain.add(comment(st, c));
            f.put("children", chain);
            return Reply.json(f);
        });
        // GET /api/topics[?keyword=&page=&limit=] -> topicPage: the topics whose name holds the keyword
        s.route("GET", "/api/topics", r -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> t : st.topics.all())
                if (String.valueOf(t.get("name")).contains(r.str("keyword"))) found.add(t);
            return topicPage(st, found, r);
        });
        // GET /api/topics/recommended[?page=&limit=] -> topicPage: the topics the editors recommend
        // ("isRecommend": true) first, then the others, each group with the most posts first
        s.route("GET", "/api/topics/recommended", r -> {
            List<Map<String, Object>> all = st.topics.all();
            all.sort((a, b) -> postsOf(st, (String) b.get("_id")).size() - postsOf(st, (String) a.get("_id")).size());
            all.sort((a, b) -> Boolean.compare(Boolean.TRUE.equals(b.get("isRecommend")), Boolean.TRUE.equals(a.get("isRecommend"))));
            return topicPage(st, all, r);
        });
        // GET /api/users/{id}/topics -> topicPage: the topics the user made, newest first
        s.route("GET", "/api/users/{id}/topics", r -> {
            List<Map<String, Object>> mine = st.topics.where("user", r.path.get("id"));
            Collections.reverse(mine);
            return topicPage(st, mine, r);
        });
        // GET /api/topics/getTopicByName?name= -> the topic with its creator as "owner" and again as
        // "initiator" (the TV topic page reads that) and the first page of its posts: "isLuc",
        // "feeds", "muzziks", "page" as below
        s.route("GET", "/api/topics/getTopicByName", r -> {
            Map<String, Object> t = st.topics.first("name", r.need("name"));
            if (t == null) throw new ApiError(404, 404, "no such topic");
            Map<String, Object> out = topic(st, t, 0);
            Map<String, Object> owner = st.users.get((String) t.get("user"));
            if (owner != null) {
                Map<String, Object> o = st.userJson(owner, null);
                o.putIfAbsent("avatar", "");
                out.put("owner", o);
                out.put("initiator", o);
            }
            r.params.put("page", "1");
            out.putAll(topicFeeds(st, (String) t.get("_id"), r));
            return Reply.json(out);
        });
        // GET /api/feeds/topics/{id}[?page=&limit=], or /api/feeds/topics/?topicId= (the TV topic page
        // and the play queue) -> {"isLuc":true,"feeds":[post, newest first],"muzziks": the same,"page":N}
        s.route("GET", "/api/feeds/topics/{id}", r ->
                Reply.json(topicFeeds(st, r.path.get("id").isEmpty() ? r.need("topicId") : r.path.get("id"), r)));
        // GET /api/files/uploadToken/types/{image|audio} -> {"token"}: the up-token the Qiniu
        // stand-in sends with an upload to {media}/upload
        s.route("GET", "/api/files/uploadToken/types/{type}", r -> {
            r.needUser();
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("token", "up-" + r.path.get("type") + "-" + java.util.UUID.randomUUID());
            return Reply.json(out);
        });
        // GET /api/musics/genres -> {"isLuc":true,"list":[{_id, name}]}: the music styles to choose from
        s.route("GET", "/api/musics/genres", r -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("isLuc", true);
            out.put("list", st.genres.all());
            return Reply.json(out);
        });
        // PUT /api/feeds {message, music: {key, name, artist, filename, size, duration}, images,
        // isPrivate} -> the new post (feedJson); its music is found by key or added; "#name#" in the
        // message tags the post with that topic (made when new): "atTopics": [{_id, name}]
        s.route("PUT", "/api/feeds", r -> {
            Map<String, Object> u = r.needUser();
            if (!(r.params.get("music") instanceof Map)) throw new ApiError(406, MuzzikServer.BAD_FORMAT, "music is missing");
            @SuppressWarnings("unchecked")
            Map<String, Object> given = (Map<String, Object>) r.params.get("music");
            Object key = given.get("key");
            if (key == null || "".equals(key) || "null".equals(key)) throw new ApiError(406, MuzzikServer.BAD_FORMAT, "music key is missing");
            Map<String, Object> m = st.music.first("key", key);
            if (m == null) {
                m = new LinkedHashMap<>();
                m.put("key", key);
                m.put("name", given.get("name"));
                m.put("artist", given.get("artist"));
                m.put("duration", given.get("duration"));
                st.music.insert(m);
            }
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("user", u.get("_id"));
            p.put("message", r.str("message"));
            p.put("music", m.get("_id"));
            if (r.params.get("images") != null) p.put("images", r.params.get("images"));
            p.put("isPrivate", Boolean.TRUE.equals(r.params.get("isPrivate")));
            p.put("color", (int) (System.currentTimeMillis() / 1000 % 3));
            List<Object> topics = topicsOf(st, r.str("message"), u);
            if (!topics.isEmpty()) p.put("atTopics", topics);
            p.put("createAt", Store.now());
            st.posts.insert(p);
            atNotify(st, r.str("message"), u, p);
            return Reply.json(post(st, p, u));
        });
        // PUT /api/feeds/{id}/comment {message, feedId (the comment replied to), music, images,
        // isPrivate} -> the comment; {id} is the post, or a comment (a reply under its post); the
        // post's (or the replied comment's) author and each @name are notified
        s.route("PUT", "/api/feeds/{id}/comment", r -> {
            Map<String, Object> u = r.needUser();
            Map<String, Object> p = st.posts.get(r.path.get("id"));
            Map<String, Object> replied = st.comments.get(r.str("feedId").isEmpty() ? r.path.get("id") : r.str("feedId"));
            // a comment is a feed too: commenting on it is a reply under its post
            if (p == null && replied != null) p = st.posts.get((String) replied.get("feedId"));
            if (p == null) throw new ApiError(404, MuzzikServer.NO_USER, "no such feed");
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("feedId", p.get("_id"));
            c.put("user", u.get("_id"));
            c.put("message", r.need("message"));
            if (replied != null) c.put("replyTo", replied.get("_id"));
            if (r.params.get("music") instanceof Map) c.put("music", r.params.get("music"));
            if (r.params.get("images") != null) c.put("images", r.params.get("images"));
            c.put("isPrivate", Boolean.TRUE.equals(r.params.get("isPrivate")));
            c.put("createAt", Store.now());
            st.comments.insert(c);
            Map<String, Object> target = st.comments.get((String) c.get("replyTo"));
            notify(st, (String) (target != null ? target : p).get("user"), u, "comment", p);
            atNotify(st, (String) c.get("message"), u, p);
            return Reply.json(comment(st, c));
        });
        // DELETE /api/feeds/{id}?token= -> removes the post (by its author) or the comment (by its
        // author or the post's author: "hide")
        s.route("DELETE", "/api/feeds/{id}", r -> {
            Map<String, Object> u = r.needUser();
            String id = r.path.get("id");
            Map<String, Object> p = st.posts.get(id);
            if (p != null) {
                if (!u.get("_id").equals(p.get("user"))) throw new ApiError(403, 403, "not your feed");
                st.posts.remove(id);
                for (Map<String, Object> c : st.comments.where("feedId", id)) st.comments.remove((String) c.get("_id"));
                return Reply.ok();
            }
            Map<String, Object> c = st.comments.get(id);
            if (c == null) throw new ApiError(404, 404, "no such feed");
            Map<String, Object> root = st.posts.get((String) c.get("feedId"));
            if (!u.get("_id").equals(c.get("user")) && (root == null || !u.get("_id").equals(root.get("user"))))
                throw new ApiError(403, 403, "not your comment");
            st.comments.remove(id);
            return Reply.ok();
        });
        // POST /api/feeds/like {feedId}; POST /api/feeds/dislike {feedId} -> {"success":true};
        // GET /api/feeds/{id}/likedUsers -> the users who like the post, as the followers route answers
        marks(s, st, st.likes, "like", "/api/feeds/like", "/api/feeds/dislike", "/api/feeds/{id}/likedUsers");
        // POST /api/feeds/repost {feedId}; POST /api/feeds/undoRepost {feedId} -> {"success":true};
        // GET /api/feeds/{id}/repostedUsers -> the users who remuzziked it
        marks(s, st, st.reposts, "repost", "/api/feeds/repost", "/api/feeds/undoRepost", "/api/feeds/{id}/repostedUsers");
        // GET /api/feeds/{id}/sharedUsers -> the users who shared it: none, as no share reaches the server
        s.route("GET", "/api/feeds/{id}/sharedUsers", r -> PeopleApi.users(st, r, new ArrayList<>()));
    }

    /**
     * A mark on a post (like, repost): one row a user and post, a notice to its author; undo removes
     * it; users lists the users who marked the post, last first.
     */
    private static void marks(MuzzikServer s, Store st, Store.Table table, String type, String path, String undo, String users) {
        s.route("POST", path, r -> {
            Map<String, Object> u = r.needUser();
            Map<String, Object> p = feed(st, r.need("feedId"));
            if (find(table, u, p) == null) {
                Map<String, Object> l = new LinkedHashMap<>();
                l.put("user", u.get("_id"));
                l.put("feedId", p.get("_id"));
                table.insert(l);
                notify(st, (String) p.get("user"), u, type, p);
            }
            return Reply.ok();
        });
        s.route("POST", undo, r -> {
            Map<String, Object> l = find(table, r.needUser(), feed(st, r.need("feedId")));
            if (l != null) table.remove((String) l.get("_id"));
            return Reply.ok();
        });
        s.route("GET", users, r -> {
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> l : PeopleApi.newest(table.where("feedId", feed(st, r.path.get("id")).get("_id")))) ids.add(l.get("user"));
            return PeopleApi.users(st, r, ids);
        });
    }

    /** A topic as the topic lists read it (HotTopicAckData): its fields, rank = its place by posts. */
    static Map<String, Object> topic(Store st, Map<String, Object> t, int rank) {
        Map<String, Object> out = new LinkedHashMap<>(t);
        out.put("rank", rank);
        out.put("color", rank % 3);
        out.put("amount", postsOf(st, (String) t.get("_id")).size());
        return out;
    }

    /** The posts tagged with the topic: in "atTopics" ({_id, name}), or naming its id in "topic" or "topics". */
    static List<Map<String, Object>> postsOf(Store st, String topicId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : st.posts.all()) {
            boolean tagged = topicId.equals(p.get("topic")) || (p.get("topics") instanceof List && ((List<?>) p.get("topics")).contains(topicId));
            if (p.get("atTopics") instanceof List)
                for (Object t : (List<?>) p.get("atTopics"))
                    if (t instanceof Map && topicId.equals(((Map<?, ?>) t).get("_id"))) tagged = true;
            if (tagged) out.add(p);
        }
        return out;
    }

    static Map<String, Object> topicFeeds(Store st, String topicId, MuzzikServer.Req r) {
        List<Map<String, Object>> posts = postsOf(st, topicId);
        Collections.reverse(posts);
        int page = r.str("page").isEmpty() ? 1 : Integer.parseInt(r.str("page"));
        int limit = r.str("limit").isEmpty() ? 20 : Integer.parseInt(r.str("limit"));
        List<Object> feeds = new ArrayList<>();
        for (int i = (page - 1) * limit; i < posts.size() && feeds.size() < limit; i++) feeds.add(post(st, posts.get(i), r.user()));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isLuc", true);
        out.put("feeds", feeds);
        out.put("muzziks", feeds);
        out.put("page", page);
        return out;
    }

    /** {"isLuc":true,"list":[topic],"topics":(the same),"page":N}: one page (page from 1, limit default 20) of the topics. */
    static Reply topicPage(Store st, List<Map<String, Object>> topics, MuzzikServer.Req r) {
        int page = r.str("page").isEmpty() ? 1 : Integer.parseInt(r.str("page"));
        int limit = r.str("limit").isEmpty() ? 20 : Integer.parseInt(r.str("limit"));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * limit; i < topics.size() && list.size() < limit; i++) list.add(topic(st, topics.get(i), i + 1));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isLuc", true);
        out.put("list", list);
        out.put("topics", list); // SearchTopicForScan reads the list under "topics"
        out.put("page", page);
        return Reply.json(out);
    }

    /** Each "#name#" in the text names a topic: found by name, or made with the poster as its creator. */
    static List<Object> topicsOf(Store st, String text, Map<String, Object> by) {
        List<Object> out = new ArrayList<>();
        Matcher m = TOPIC.matcher(text == null ? "" : text);
        while (m.find()) {
            Map<String, Object> t = st.topics.first("name", m.group(1));
            if (t == null) {
                t = new LinkedHashMap<>();
                t.put("name", m.group(1));
                t.put("user", by.get("_id"));
                t.put("createAt", Store.now());
                st.topics.insert(t);
            }
            Map<String, Object> ref = new LinkedHashMap<>();
            ref.put("_id", t.get("_id"));
            ref.put("name", t.get("name"));
            if (!out.contains(ref)) out.add(ref);
        }
        return out;
    }

    /** A post as the detail reads it: MusicApi.feedJson with its music object and remuzzik state. */
    static Map<String, Object> post(Store st, Map<String, Object> p, Map<String, Object> viewer) {
        Map<String, Object> f = MusicApi.feedJson(st, p, viewer);
        f.putIfAbsent("type", "normal");
        Map<String, Object> m = st.music.get((String) p.get("music"));
        f.put("music", m == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<>(m));
        f.put("repostedCount", st.count(st.reposts, "feedId", p.get("_id")));
        f.put("isReposted", viewer != null && find(st.reposts, viewer, p) != null);
        ((Map<String, Object>) f.get("user")).putIfAbsent("avatar", "");
        return f;
    }

    static Map<String, Object> comment(Store st, Map<String, Object> c) {
        Map<String, Object> f = new LinkedHashMap<>(c);
        f.put("type", "comment");
        Map<String, Object> u = st.userJson(st.users.get((String) c.get("user")), null);
        u.putIfAbsent("avatar", "");
        f.put("user", u);
        return f;
    }

    /** A comment as the list parser reads it: with the post's colour, and its music when it has none. */
    static Map<String, Object> listed(Store st, Map<String, Object> p, Map<String, Object> row) {
        row.putIfAbsent("color", p.getOrDefault("color", 0));
        if (!(row.get("music") instanceof Map) || !((Map<?, ?>) row.get("music")).containsKey("_id"))
            row.put("music", post(st, p, null).get("music"));
        return row;
    }

    static List<Object> comments(Store st, Map<String, Object> p, int limit) {
        List<Map<String, Object>> all = st.comments.where("feedId", p.get("_id"));
        Collections.reverse(all);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : all) if (out.size() < limit) out.add(comment(st, c));
        return out;
    }

    static Map<String, Object> feed(Store st, String id) {
        Map<String, Object> p = st.posts.get(id);
        if (p == null) throw new ApiError(404, 404, "no such feed");
        return p;
    }

    static Map<String, Object> find(Store.Table t, Map<String, Object> u, Map<String, Object> p) {
        for (Map<String, Object> l : t.where("feedId", p.get("_id")))
            if (u.get("_id").equals(l.get("user"))) return l;
        return null;
    }

    static void notify(Store st, String to, Map<String, Object> from, String type, Map<String, Object> p) {
        if (to == null || to.equals(from.get("_id"))) return;
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("user", to);
        n.put("from", from.get("_id"));
        n.put("type", type);
        n.put("feedId", p.get("_id"));
        n.put("read", false);
        n.put("createAt", Store.now());
        st.notifications.insert(n);
    }

    /** Each "@name" in the text that names a user notifies that user once. */
    static void atNotify(Store st, String text, Map<String, Object> from, Map<String, Object> p) {
        List<Object> done = new ArrayList<>();
        Matcher m = AT.matcher(text == null ? "" : text);
        while (m.find()) {
            Map<String, Object> u = st.users.first("name", m.group(1));
            if (u != null && !done.contains(u.get("_id"))) {
                done.add(u.get("_id"));
                notify(st, (String) u.get("_id"), from, "at", p);
            }
        }
    }
}
