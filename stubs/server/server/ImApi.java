// Stand-in for the app's own server (test code only): the IM relay the Rong IM stand-in talks to.
// The IM token is the one /api/users/getRongCloudToken gave the user.
//   GET  /im/connect?token=t                -> {"userId"}               (404 for an unknown token)
//   POST /im/send {token,targetId,conversationType,objectName,content}
//                                           -> {"messageId","sentTime","senderUserId"}
//   GET  /im/poll?token=t&after=id          -> [messages to that user with messageId > after]
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.MuzzikServer.ApiError;
import server.MuzzikServer.Reply;

final class ImApi {

    static void register(MuzzikServer s) {
        Store st = s.store;
        s.route("GET", "/im/connect", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", imUser(st, r.str("token")));
            return Reply.json(m);
        });
        s.route("POST", "/im/send", r -> {
            String sender = imUser(st, r.str("token"));
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("messageId", st.imMessages.size() + 1);
            msg.put("senderUserId", sender);
            msg.put("targetId", r.need("targetId"));
            msg.put("conversationType", r.need("conversationType"));
            msg.put("objectName", r.need("objectName"));
            msg.put("content", r.params.get("content"));
            msg.put("sentTime", System.currentTimeMillis());
            st.imMessages.add(msg);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("messageId", msg.get("messageId"));
            m.put("sentTime", msg.get("sentTime"));
            m.put("senderUserId", sender);
            return Reply.json(m);
        });
        s.route("GET", "/im/poll", r -> {
            String user = imUser(st, r.str("token"));
            int after;
            try {
                after = r.str("after").isEmpty() ? 0 : Integer.parseInt(r.str("after"));
            } catch (NumberFormatException e) {
                throw new ApiError(406, MuzzikServer.BAD_FORMAT, "after is not a number");
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> msg : st.imMessages.subList(Math.max(0, Math.min(after, st.imMessages.size())), st.imMessages.size()))
                if (user.equals(msg.get("targetId"))) out.add(msg);
            return Reply.json(out);
        });
    }

    private static String imUser(Store st, String token) {
        String user = st.imTokens.get(token);
        if (user == null) throw new ApiError(404, 404, "unknown IM token");
        return user;
    }
}
