// Stand-in for the app's own server (cfgUrl.getLucServer()), its media hosts and lyric host:
// a small in-process HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that keeps its state
// in a Store and answers each endpoint from it. Test code only.
//
// start() binds a free port and sets the system properties the app reads:
//   muzzik.server = http://127.0.0.1:PORT        (the API, routes added by the *Api classes)
//   muzzik.media  = 127.0.0.1:PORT/media, a host as the app's media hosts are (images, music, lyrics and uploads by key)
// Errors answer with a 4xx status and {"success":false,"code":N,"message":"..."}.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class MuzzikServer {

    /** An error answer: HTTP status plus the code the app checks for. */
    public static class ApiError extends RuntimeException {
        final int status;
        final int code;

        public ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    // error codes the app's code checks for
    public static final int BAD_FORMAT = 1000, NO_USER = 1005, TOKEN_EXPIRED = 2000,
            PHONE_USED = 2003, BAD_SMS_CODE = 2004, NAME_USED = 2011, WRONG_PASSWORD = 1001;

    /** An answer: status, type, bytes. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object v) {
            return new Reply(200, "application/json; charset=utf-8",
                    Json.write(v).getBytes(StandardCharsets.UTF_8));
        }

        /** {"success":true} */
        public static Reply ok() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("success", true);
            return json(m);
        }
    }

    /** One request: path params, query and JSON body params (body wins), headers, raw body. */
    public class Req {
        public final String method;
        public final Map<String, String> path = new HashMap<>();
        public final Map<String, Object> params = new LinkedHashMap<>();
        public final byte[] body;
        final HttpExchange ex;

        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.body = body;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int eq = kv.indexOf('=');
                    if (kv.isEmpty()) continue;
                    params.put(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
                }
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && type != null && type.contains("json")) {
                Object v;
                try {
                    v = Json.parse(new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    throw new ApiError(400, BAD_FORMAT, "body is not JSON");
                }
                if (v instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                    params.put((String) e.getKey(), e.getValue());
            }
        }

        /** A parameter as text, "" when absent. */
        public String str(String name) {
            Object v = params.get(name);
            return v == null ? "" : v.toString();
        }

        /** A parameter that must be present and not empty (else 406 / code 1000). */
        public String need(String name) {
            String v = str(name).trim();
            if (v.isEmpty()) throw new ApiError(406, BAD_FORMAT, name + " is missing");
            return v;
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The token the app sends: the X-Auth-Token header, or the token param of a DELETE. */
        public String token() {
            String t = header("X-Auth-Token");
            return t == null || t.isEmpty() ? str("token") : t;
        }

        /** The signed-in user, or null. */
        public Map<String, Object> user() {
            return store.users.get(store.tokens.get(token()));
        }

        /** The signed-in user; without a valid token: 401 / code 2000 (token expired). */
        public Map<String, Object> needUser() {
            Map<String, Object> u = user();
            if (u == null) throw new ApiError(401, TOKEN_EXPIRED, "token expired");
            return u;
        }
    }

    public interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/", -1);
            this.handler = handler;
        }
    }

    public final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private String base;

    /** Adds an endpoint; the pattern may hold {name} segments, read back as r.path.get(name). */
    public MuzzikServer route(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, h));
        return this;
    }

    public static MuzzikServer start() {
        MuzzikServer s = new MuzzikServer();
        AccountApi.register(s);
        MediaApi.register(s);
        ImApi.register(s);
        MusicApi.register(s);
        NoticeApi.register(s);
        PeopleApi.register(s);
        FeedApi.register(s);
        DetailApi.register(s);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool(run -> {
            Thread t = new Thread(run, "muzzik-server");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
        System.setProperty("muzzik.server", s.base);
        System.setProperty("muzzik.media", s.base.substring("http://".length()) + MediaApi.PREFIX);
        System.out.println("[MuzzikServer] listening on " + s.base);
        return s;
    }

    public String url() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            reply = dispatch(ex, body);
        } catch (ApiError e) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("success", false);
            m.put("code", e.code);
            m.put("message", e.getMessage());
            Reply j = Reply.json(m);
            reply = new Reply(e.status, j.type, j.body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (reply.status >= 400)
            System.out.println("[MuzzikServer] " + reply.status + " " + ex.getRequestMethod() + " "
                    + ex.getRequestURI().getPath());
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(HttpExchange ex, byte[] body) throws Exception {
        String[] parts = ex.getRequestURI().getPath().substring(1).split("/", -1);
        Route best = null;
        int bestParams = Integer.MAX_VALUE;
        for (Route rt : routes) {
            if (!rt.method.equals(ex.getRequestMethod()) || rt.parts.length != parts.length) continue;
            int n = 0;
            boolean ok = true;
            for (int i = 0; ok && i < parts.length; i++) {
                if (rt.parts[i].startsWith("{")) n++;
                else ok = rt.parts[i].equals(parts[i]);
            }
            // a literal path wins over a pattern: /api/users/account before /api/users/{id}
            if (ok && n < bestParams) {
                best = rt;
                bestParams = n;
            }
        }
        if (best == null) throw new ApiError(404, 404, "no such endpoint");
        Req r = new Req(ex, body);
        for (int i = 0; i < parts.length; i++)
            if (best.parts[i].startsWith("{"))
                r.path.put(best.parts[i].substring(1, best.parts[i].length() - 1), dec(parts[i]));
        synchronized (store) {
            return best.handler.handle(r);
        }
    }
}
