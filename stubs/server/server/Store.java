// Stand-in for the app's own server (test code only): everything it knows, kept in memory.
// Rows are JSON-like maps whose "_id" the table gives; the answers are built from them.
package server;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class Store {

    /** One collection of rows, in insertion order. */
    public static class Table {
        private final Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        private final String prefix;
        private int next = 1;

        Table(String prefix) {
            this.prefix = prefix;
        }

        public Map<String, Object> insert(Map<String, Object> row) {
            String id = prefix + String.format("%020x", next++);
            row.put("_id", id);
            rows.put(id, row);
            return row;
        }

        public Map<String, Object> get(String id) {
            return id == null ? null : rows.get(id);
        }

        public Map<String, Object> remove(String id) {
            return rows.remove(id);
        }

        public List<Map<String, Object>> all() {
            return new ArrayList<>(rows.values());
        }

        public List<Map<String, Object>> where(String field, Object value) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : rows.values())
                if (Objects.equals(r.get(field), value)) out.add(r);
            return out;
        }

        public Map<String, Object> first(String field, Object value) {
            List<Map<String, Object>> l = where(field, value);
            return l.isEmpty() ? null : l.get(0);
        }
    }

    // users: phone, hashedPassword, name, avatar (file key), gender, birthday, description
    //        (motto), getuiIds, weibo / qq / weixin (the other site's account); answers leave out
    //        the phone, the password and those ids.
    public final Table users = new Table("5500");
    // feeds (muzziks): user, message, music, images, topic, createAt ...
    public final Table posts = new Table("5501");
    public final Table comments = new Table("5502");
    // likes: user, feedId
    public final Table likes = new Table("5503");
    // follows: from (the follower), to (the followed user)
    public final Table follows = new Table("5504");
    // topics: name, user (creator)
    public final Table topics = new Table("5505");
    // notifications: reciver, sender, type (server kind), feedId, commentId, topicId, createAt, readed, saw
    public final Table notifications = new Table("5506");
    // music: key, name, artist, duration
    public final Table music = new Table("5507");
    // splashes: image, textImage, textImageEX, from, to
    public final Table splashes = new Table("5508");
    // apks: version, updateLogs ([{info}]), downloadUrl; the last one inserted is the latest
    public final Table apks = new Table("5509");
    // feedbacks: user, content (what the settings' feedback screen sent)
    public final Table feedbacks = new Table("5510");
    // reposts (remuzziks): user, feedId
    public final Table reposts = new Table("5511");
    // genres (music styles): name; a user's "genres" are [{_id, name}] of these
    public final Table genres = new Table("5512");

    /** API token -> user id. */
    public final Map<String, String> tokens = new HashMap<>();
    /** phone -> the last SMS code sent to it. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** uploaded files by key. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** IM token -> user id, and user id -> IM token. */
    public final Map<String, String> imTokens = new HashMap<>();
    public final Map<String, String> imTokenOfUser = new HashMap<>();
    /** IM messages, in the order sent; messageId is the index + 1. */
    public final List<Map<String, Object>> imMessages = new ArrayList<>();

    /** The time now as the server writes it (createAt): UTC with milliseconds, 2026-01-02T03:04:05.678Z. */
    public static String now() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC).format(Instant.now());
    }

    public synchronized Map<String, Object> userByPhone(String phone) {
        return users.first("phone", phone);
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public String newToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    public int count(Table t, String field, Object value) {
        return t.where(field, value).size();
    }

    /** A user as the app reads it (UserDetailAckData): stored fields, no secrets, counts. */
    public Map<String, Object> userJson(Map<String, Object> user, String viewerId) {
        Map<String, Object> out = new LinkedHashMap<>(user);
        out.remove("phone");
        out.remove("hashedPassword");
        out.remove("getuiIds");
        out.remove("weibo");
        out.remove("qq");
        out.remove("weixin");
        String id = (String) user.get("_id");
        // the server's words: "followers" are the ones a user follows, "followings" its fans
        out.put("followerCount", count(follows, "from", id));
        out.put("followingCount", count(follows, "to", id));
        out.put("feedCount", count(posts, "user", id));
        out.put("loveCount", count(likes, "user", id));
        out.put("topicCount", count(topics, "user", id));
        List<Object> used = new ArrayList<>();
        for (Map<String, Object> p : posts.where("user", id))
            if (p.get("music") != null && !used.contains(p.get("music"))) used.add(p.get("music"));
        out.put("musicCount", used.size());
        if (viewerId != null && !viewerId.equals(id)) {
            out.put("isFollowed", hasFollow(viewerId, id));
            out.put("isFan", hasFollow(id, viewerId));
        }
        return out;
    }

    public boolean hasFollow(String from, String to) {
        for (Map<String, Object> f : follows.where("from", from))
            if (to.equals(f.get("to"))) return true;
        return false;
    }
}
