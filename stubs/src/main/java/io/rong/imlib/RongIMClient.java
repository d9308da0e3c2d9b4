// Stand-in for the Rong IM SDK's RongIMClient. It talks to the stand-in server's IM relay at
// {muzzik.server}/im: connect checks the token (/im/connect), sendMessage posts the encoded message
// (/im/send), and a background thread polls /im/poll and hands each message addressed to the
// connected user to the receive listener, on that thread. Conversations are kept in memory from the
// persisted messages really sent and received.
package io.rong.imlib;

import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RongIMClient {

    public enum ErrorCode {
        NOT_CONNECTED, NETWORK_ERROR, MESSAGE_TYPE_NOT_REGISTERED
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode e);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            /**
             * This stub never reports KICKED_OFFLINE_BY_OTHER_CLIENT, while the real SDK reports
             * it when the same user signs in on another device.
             */
            CONNECTED, CONNECTING, DISCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    private static final String TAG = "RongIMClient";
    private static final RongIMClient instance = new RongIMClient();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rong-worker");
        t.setDaemon(true);
        return t;
    });
    private static volatile OnReceiveMessageListener receiveListener;
    private static volatile ConnectionStatusListener statusListener;

    private final Map<String, Class<? extends MessageContent>> types = new ConcurrentHashMap<>();
    private final LinkedHashMap<String, Conversation> conversations = new LinkedHashMap<>();
    private final AtomicInteger localIds = new AtomicInteger();
    private volatile String token;
    private volatile String userId;
    private volatile Thread poller;
    private long polledUpTo;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

    private RongIMClient() {
        types.put("RC:TxtMsg", TextMessage.class);
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        worker.execute(() -> {
            instance.disconnect();
            instance.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
            try {
                String answer = http("GET", "/im/connect?token=" + enc(token), null);
                if (answer == null) {
                    instance.setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                    callback.onTokenIncorrect();
                    return;
                }
                String id = new JSONObject(answer).getString("userId");
                instance.start(token, id);
                callback.onSuccess(id);
            } catch (Exception e) {
                Log.w(TAG, "connect failed", e);
                instance.setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                callback.onError(ErrorCode.NETWORK_ERROR);
            }
        });
        return instance;
    }

    public void disconnect() {
        token = null;
        poller = null;
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
        types.put(tag.value(), type);
    }

    /**
     * pushContent and pushData are ignored here, while the real SDK uses them for the push
     * notification shown to a receiver who is offline.
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
            final SendMessageCallback callback) {
        final int id = localIds.incrementAndGet();
        message.setMessageId(id);
        worker.execute(() -> {
            MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
            String t = token;
            if (tag == null) {
                callback.onError(id, ErrorCode.MESSAGE_TYPE_NOT_REGISTERED);
                return;
            }
            if (t == null) {
                callback.onError(id, ErrorCode.NOT_CONNECTED);
                return;
            }
            try {
                JSONObject body = new JSONObject().put("token", t).put("targetId", message.getTargetId())
                        .put("conversationType", message.getConversationType().name())
                        .put("objectName", tag.value())
                        .put("content", new String(message.getContent().encode(), StandardCharsets.UTF_8));
                String answer = http("POST", "/im/send", body.toString());
                if (answer == null) throw new IOException("/im/send: not found");
                JSONObject sent = new JSONObject(answer);
                message.setSenderUserId(sent.getString("senderUserId"));
                message.setSentTime(sent.getLong("sentTime"));
                keep(message, tag);
                callback.onSuccess(id);
            } catch (Exception e) {
                Log.w(TAG, "send failed", e);
                callback.onError(id, ErrorCode.NETWORK_ERROR);
            }
        });
    }

    /**
     * The real SDK reads conversations from its local store. Here the list holds only the targets
     * of persisted messages sent or received since this user connected, newest first, and it is
     * lost when a different user connects or the process ends.
     */
    public List<Conversation> getConversationList() {
        synchronized (conversations) {
            List<Conversation> list = new ArrayList<>(conversations.values());
            Collections.reverse(list);
            return list;
        }
    }

    /**
     * The conversation type is ignored here, so only the target id picks the conversation to
     * remove.
     */
    public void removeConversation(Conversation.ConversationType type, String targetId,
            ResultCallback<Boolean> callback) {
        synchronized (conversations) {
            callback.onSuccess(conversations.remove(targetId) != null);
        }
    }

    // A persisted message moves its conversation to the front of the list.
    private void keep(Message message, MessageTag tag) {
        if ((tag.flag() & MessageTag.ISPERSISTED) == 0) return;
        synchronized (conversations) {
            conversations.remove(message.getTargetId());
            conversations.put(message.getTargetId(), new Conversation(message.getTargetId()));
        }
    }

    private synchronized void start(String token, String id) {
        if (!id.equals(userId)) {
            polledUpTo = 0;
            synchronized (conversations) {
                conversations.clear();
            }
        }
        this.token = token;
        this.userId = id;
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        Thread t = new Thread(this::poll, "rong-poll");
        t.setDaemon(true);
        poller = t;
        t.start();
    }

    private void poll() {
        Thread me = Thread.currentThread();
        while (poller == me) {
            try {
                String t = token;
                String answer = t == null ? null : http("GET", "/im/poll?token=" + enc(t) + "&after=" + polledUpTo, null);
                if (poller != me) break;
                if (answer == null) {
                    disconnect();
                    break;
                }
                setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                JSONArray list = new JSONArray(answer);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    polledUpTo = Math.max(polledUpTo, o.getLong("messageId"));
                    Message m = received(o);
                    OnReceiveMessageListener l = receiveListener;
                    if (m != null && l != null) l.onReceived(m, list.length() - 1 - i);
                }
            } catch (Exception e) {
                Log.w(TAG, "poll failed", e);
                if (poller == me) setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
            }
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // A polled message addressed to the connected user, decoded by its registered class; its
    // conversation is the one with the sender.
    private Message received(JSONObject o) throws Exception {
        if (!o.getString("targetId").equals(userId)) return null;
        Class<? extends MessageContent> type = types.get(o.getString("objectName"));
        if (type == null) {
            Log.w(TAG, "message type not registered: " + o.getString("objectName"));
            return null;
        }
        MessageContent content = type.getConstructor(byte[].class)
                .newInstance((Object) o.getString("content").getBytes(StandardCharsets.UTF_8));
        String sender = o.getString("senderUserId");
        Message m = new Message(sender, Conversation.ConversationType.valueOf(o.getString("conversationType")), content);
        m.setMessageId(localIds.incrementAndGet());
        m.setSenderUserId(sender);
        m.setSentTime(o.getLong("sentTime"));
        keep(m, type.getAnnotation(MessageTag.class));
        return m;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus s) {
        ConnectionStatusListener l;
        synchronized (this) {
            if (status == s) return;
            status = s;
            l = statusListener;
        }
        if (l != null) l.onChanged(s);
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    // The server's answer; null when it answers 404.
    private static String http(String method, String path, String body) throws IOException {
        String server = System.getProperty("muzzik.server");
        if (server == null) throw new IOException("muzzik.server is not set");
        if (!server.contains("://")) server = "http://" + server;
        HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = c.getOutputStream();
            out.write(data);
            out.close();
        }
        int code = c.getResponseCode();
        if (code == 404) return null;
        if (code != 200) throw new IOException(path + " answered " + code);
        InputStream in = c.getInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) answer.write(buf, 0, n);
        in.close();
        return answer.toString("UTF-8");
    }
}
