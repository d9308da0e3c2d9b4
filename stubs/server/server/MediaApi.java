// Stand-in for the app's own server (test code only): the media hosts' file store. The Qiniu
// stand-in uploads here; the app's image, music and lyric URLs (cfgUrl.recommandImageHost() etc.,
// "http://" + host + "/" + key + an optional "?imageView2/..." or "?size=...") read the bytes back.
package server;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import server.MuzzikServer.ApiError;
import server.MuzzikServer.Reply;

final class MediaApi {
    static final String PREFIX = "/media";

    static void register(MuzzikServer s) {
        Store st = s.store;
        // POST {media}/upload?key=<key>, body = the file -> {"key","hash"} (hash: SHA-1 hex)
        s.route("POST", PREFIX + "/upload", r -> {
            String key = r.need("key");
            st.files.put(key, r.body);
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(r.body))
                hash.append(String.format("%02x", b));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("key", key);
            m.put("hash", hash.toString());
            return Reply.json(m);
        });
        // GET {media}/<key> -> the bytes (the query, a size or crop, is ignored)
        s.route("GET", PREFIX + "/{key}", r -> {
            byte[] data = st.files.get(r.path.get("key"));
            if (data == null) throw new ApiError(404, 404, "no such file");
            return new Reply(200, "application/octet-stream", data);
        });
    }
}
