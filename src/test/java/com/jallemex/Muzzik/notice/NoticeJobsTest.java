package com.jallemex.Muzzik.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.slavesdk.MessageManager;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import org.robolectric.Robolectric;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.NotificationLikes;
import com.jallemex.Muzzik.activity.NotificationWall;
import com.jallemex.Muzzik.view.NotificationClass;
import config.cfg_viewType;
import profile.NotificationProfile;
import service.BackgroundService;
import testsupport.AppHost;

/** J21 notifications and J22 background services and push. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    AppHost host;
    Map<String, Object> me;
    Map<String, Object> bob;
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = new AppHost();
        bob = host.user("13800000002", "pw123456", "bob");
        me = host.signIn(host.user("13800000001", "pw123456", "ann"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    Map<String, Object> notice(String type, Map<String, Object> post) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("reciver", me.get("_id"));
        n.put("sender", bob.get("_id"));
        n.put("type", type);
        if (post != null) n.put("feedId", post.get("_id"));
        n.put("createAt", "2026-12-12T10:00:00.000Z");
        return host.server.store.notifications.insert(n);
    }

    Map<String, Object> post(String message) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("user", me.get("_id"));
        p.put("message", message);
        return host.server.store.posts.insert(p);
    }

    static View find(View v, java.util.function.Predicate<View> f) {
        if (f.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), f);
                if (r != null) return r;
            }
        return null;
    }

    static View text(View root, String text) {
        return find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    /** Starts the background service as the app does on start, and runs its first tasks. */
    void startBackground() {
        app.startService(new Intent(app, BackgroundService.class));
        host.runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
    }

    /** J21: the wall shows the server's unread counts; the likes list shows them and marks them read. */
    @Test
    public void wallCountsAndLikesListMarksRead() throws Exception {
        Map<String, Object> p = post("my song");
        Map<String, Object> like = notice("feedLiked", p);
        notice("comment", p);
        startBackground();
        NotificationWall wall = Robolectric.buildActivity(NotificationWall.class).setup().get();
        View root = wall.getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> find(root, v -> v instanceof NotificationClass) != null
                && find(root, v -> v.getId() == R.id.un_read_count && v.isShown()) != null, 10));
        assertEquals(1, NotificationProfile.GetUnReadLikeCount(app));
        // the pool's rows are the classes by view type, from 1
        ViewGroup classes = (ViewGroup) root.findViewById(R.id.classes);
        View likes = classes.getChildAt(cfg_viewType.VIEW_TYPE_NOTIFY_LIKE - 1);
        assertEquals("1", ((TextView) likes.findViewById(R.id.un_read_count)).getText().toString());
        likes.performClick();
        Intent next = AppHost.nextActivity(5);
        assertEquals(NotificationLikes.class.getName(), next.getComponent().getClassName());
        View list = AppHost.open(next).getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> text(list, "my song") != null, 10));
        assertTrue(AppHost.runUntil(() -> Boolean.TRUE.equals(like.get("readed")), 10));
        assertEquals(0, NotificationProfile.GetUnReadLikeCount(app));
    }

    /** J22: the phone's boot starts BackgroundService; push registers and a pushed like becomes a notification. */
    @Test
    public void pushedLikeBecomesTheAppsNotification() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.runServices();
        assertTrue(AppHost.runUntil(() -> {
            host.runServices();
            Object ids = me.get("getuiIds");
            return ids instanceof List && !((List<?>) ids).isEmpty();
        }, 10));

        Map<String, Object> p = post("my song");
        Map<String, Object> n = notice("feedLiked", p);
        String payload = "{\"_id\":\"" + n.get("_id") + "\",\"type\":\"feedLiked\",\"feedId\":\"" + p.get("_id")
                + "\",\"sender\":\"" + bob.get("_id") + "\",\"reciver\":\"" + me.get("_id") + "\",\"createAt\":\"2026-12-12T10:00:00.000Z\"}";
        MessageManager.getInstance().push(payload.getBytes(StandardCharsets.UTF_8));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHost.runUntil(() -> shadowOf(nm).size() > 0, 10));
        Notification shown = shadowOf(nm).getNotification(16990721);
        assertNotNull(shown);
    }
}
