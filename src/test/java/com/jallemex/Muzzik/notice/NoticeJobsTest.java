package com.jallemex.Muzzik.notice;

import static testsupport.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.slavesdk.MessageManager;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.NotificationComments;
import com.jallemex.Muzzik.activity.NotificationLikes;
import com.jallemex.Muzzik.activity.NotificationList;
import com.jallemex.Muzzik.activity.NotificationWall;
import com.jallemex.Muzzik.activity.Songlist;
import com.jallemex.Muzzik.activity.TwDetail;
import com.jallemex.Muzzik.playQueue.PlayQueue;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import config.cfg_key;
import config.cfg_viewType;
import profile.NotificationProfile;
import service.BackgroundService;
import service.PlayService;
import testsupport.AppHost;
import util.data.ConfigHelper;

/** J21 notifications (the wall's counts, the lists, marked read) and J22 background services and push. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    /**
     * One host per test; tearDown stops it, so no server or service state carries over between
     * tests.
     */
    AppHost host;
    Application app;
    Map<String, Object> me;
    Map<String, Object> bob;
    NotificationManager nm;

    @Before
    public void setUp() {
        // a fresh process: no unread total left from the last test (static state)
        NotificationProfile.ClearUnReadMessageCount();
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        host = new AppHost();
        // Bob is only created, never signed in; he is the sender on every notification row, and
        // ann, signed in below, is the receiver.
        bob = host.user("13800000002", "pw123456", "bob");
        me = host.signIn(host.user("13800000001", "pw123456", "ann"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    Map<String, Object> post(String message) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("user", me.get("_id"));
        p.put("message", message);
        return host.server.store.posts.insert(p);
    }

    /** A notification for me from bob, as the server keeps it. */
    Map<String, Object> notice(String type, Map<String, Object> post) {
        return host.server.store.notifications.insert(row(type, post));
    }

    /** A notification the push server delivers (marked counted, so the service's count task, which may be running, leaves it). */
    Map<String, Object> pushed(String type, Map<String, Object> post) {
        Map<String, Object> n = row(type, post);
        // Without "saw", a count task already running could count this row as well, and the like
        // count in secondUnreadLikeOpensTheLikesList would pass the expected 1 and 2.
        n.put("saw", true);
        return host.server.store.notifications.insert(n);
    }

    Map<String, Object> row(String type, Map<String, Object> post) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("reciver", me.get("_id"));
        n.put("sender", bob.get("_id"));
        n.put("type", type);
        // A follow has no post, so the row has no feedId, and push() then sends the text null for
        // it.
        if (post != null) n.put("feedId", post.get("_id"));
        n.put("createAt", "2026-12-12T10:00:00.000Z");
        return n;
    }

    /** The push server sends that notification to the phone (the Getui stand-in plays it). */
    void push(Map<String, Object> n, Object reciver) {
        // Values are joined in without escaping, so they must hold no quote or backslash. The
        // receiver is a separate argument so a row of mine can be addressed to another user.
        String payload = "{\"_id\":\"" + n.get("_id") + "\",\"type\":\"" + n.get("type") + "\",\"feedId\":\"" + n.get("feedId")
                + "\",\"sender\":\"" + n.get("sender") + "\",\"reciver\":\"" + reciver + "\",\"createAt\":\"" + n.get("createAt") + "\"}";
        MessageManager.getInstance().push(payload.getBytes(StandardCharsets.UTF_8));
    }

    static View text(View root, String text) {
        // The text is a CharSequence that may be spanned, hence contentEquals rather than equals;
        // isShown skips hidden views with the same text.
        return find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    /** Starts the background service as BaseActivity does on the app's start, and runs its first tasks (count at 7 s). */
    void startBackground() {
        host.startBackground();
        // Eight seconds of main-looper time carries the service past its count task at 7 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
    }

    /** J21: the wall shows the server's unread counts; the likes row opens the list, which shows them and marks them read. */
    @Test
    public void wallCountsAndLikesListMarksRead() throws Exception {
        Map<String, Object> p = post("my song");
        Map<String, Object> like = notice("feedLiked", p);
        Map<String, Object> comment = notice("comment", p);
        startBackground();
        NotificationWall wall = Robolectric.buildActivity(NotificationWall.class).setup().get();
        View root = wall.getWindow().getDecorView();
        // the pool's rows are the classes by view type, from 1; the service counts one notification at a time
        ViewGroup classes = (ViewGroup) root.findViewById(R.id.classes);
        // The child count is checked first because getChildAt past the end returns null. Both
        // badges are awaited because the like badge can show before the comment one.
        assertTrue(AppHost.runUntil(() -> classes.getChildCount() >= cfg_viewType.VIEW_TYPE_NOTIFY_LIKE
                && classes.getChildAt(cfg_viewType.VIEW_TYPE_NOTIFY_LIKE - 1).findViewById(R.id.un_read_count).isShown()
                && classes.getChildAt(cfg_viewType.VIEW_TYPE_NOTIFY_COMMENT - 1).findViewById(R.id.un_read_count).isShown(), 10));
        View likes = classes.getChildAt(cfg_viewType.VIEW_TYPE_NOTIFY_LIKE - 1);
        View comments = classes.getChildAt(cfg_viewType.VIEW_TYPE_NOTIFY_COMMENT - 1);
        assertEquals("1", ((TextView) likes.findViewById(R.id.un_read_count)).getText().toString());
        assertEquals("1", ((TextView) comments.findViewById(R.id.un_read_count)).getText().toString());
        // No @ notification exists, so that badge stays hidden rather than showing 0.
        assertFalse(classes.getChildAt(cfg_viewType.VIEW_TYPE_NOTIFY_AT - 1).findViewById(R.id.un_read_count).isShown());

        likes.performClick();
        Intent next = AppHost.nextActivity(5);
        assertEquals(NotificationLikes.class.getName(), next.getComponent().getClassName());
        View list = AppHost.open(next).getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> text(list, "my song") != null && text(list, "bob") != null, 10));
        // Marking read is asynchronous and lands on the server's own row map, so it is polled.
        assertTrue(AppHost.runUntil(() -> Boolean.TRUE.equals(like.get("readed")), 10));
        assertEquals(0, NotificationProfile.GetUnReadLikeCount(app));
        // Opening the likes list marks only likes read; the comment stays unread and still counts
        // 1.
        assertNull(comment.get("readed"));
        assertEquals(1, NotificationProfile.GetUnReadCommentCount(app, ""));
    }

    /** J21: NotificationList (as the profile opens it) lists all of the server's notifications; a tapped one is marked read there. */
    @Test
    public void notificationListMarksTheTappedOneRead() throws Exception {
        Map<String, Object> p = post("my song");
        Map<String, Object> like = notice("feedLiked", p);
        Map<String, Object> follow = notice("follow", null);
        NotificationList screen = Robolectric.buildActivity(NotificationList.class).setup().get();
        ListView list = screen.findViewById(R.id.NotificationListview);
        // The list loads asynchronously; both rows must be in before their order is checked.
        assertTrue(AppHost.runUntil(() -> screen.getInfo_fall().size() == 2, 10));
        // newest first: the follow, then the like
        assertEquals(cfg_key.ACTION_FOLLOW, screen.getInfo_fall().get(0).get(cfg_key.KEY_NOTIFYACTION));
        assertEquals(follow.get("_id"), screen.getInfo_fall().get(0).get(cfg_key.KEY_NOTIFYID));
        assertEquals(cfg_key.ACTION_MOVED, screen.getInfo_fall().get(1).get(cfg_key.KEY_NOTIFYACTION));
        shadowOf(list).populateItems();
        // Children start with the list's headers; position 0 is the follow, so +1 reaches the
        // like.
        list.getChildAt(list.getHeaderViewsCount() + 1).performClick();
        assertTrue(AppHost.runUntil(() -> Boolean.TRUE.equals(like.get("readed")), 10));
        assertEquals(true, screen.getInfo_fall().get(1).get(cfg_key.KEY_ISREAD));
        assertNull(follow.get("readed"));
        Intent next = AppHost.nextActivity(2);
        assertEquals(TwDetail.class.getName(), next.getComponent().getClassName());
    }

    /** J22: the phone's boot starts BackgroundService: it registers for push, counts the server's notifications, and a pushed like becomes the app's notification. */
    @Test
    public void pushedLikeBecomesTheAppsNotification() {
        Map<String, Object> p = post("my song");
        Map<String, Object> old = notice("comment", p);
        // The receiver starts the service, but it only runs when host.runServices() drives it, so
        // that is called on every poll until registration reaches the server.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(AppHost.runUntil(() -> {
            host.runServices();
            return me.get("getuiIds") instanceof List && !((List<?>) me.get("getuiIds")).isEmpty();
        }, 10));
        // This lets the count task at 7 s run once the service is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(AppHost.runUntil(() -> NotificationProfile.GetUnReadCommentCount(app, "") == 1, 10));
        // The count task sets "saw" on each row it counts; pushed rows are inserted with it
        // already set so they are not counted twice.
        assertEquals(true, old.get("saw"));

        push(pushed("feedLiked", p), me.get("_id"));
        // Every notification in these tests is looked up under this one id; a second push replaces
        // the first, as secondUnreadLikeOpensTheLikesList relies on.
        assertTrue(AppHost.runUntil(() -> shadowOf(nm).getNotification(16990721) != null, 10));
        Notification shown = shadowOf(nm).getNotification(16990721);
        assertEquals("刚刚有人喜欢了你的Muzzik", shadowOf(shown).getContentText().toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(TwDetail.class.getName(), opens.getComponent().getClassName());
        assertEquals(p.get("_id"), opens.getStringExtra(cfg_key.KEY_MSGID));
        assertEquals(1, NotificationProfile.GetUnReadLikeCount(app));
    }

    // rules the jobs rest on

    /** A pushed message for another user is not this user's: no notification, no count. */
    @Test
    public void pushForAnotherUserIsDropped() {
        startBackground();
        push(pushed("feedLiked", post("my song")), bob.get("_id"));
        // The condition never holds, so this just lets 2 s pass, time enough for a wrongly
        // delivered push to show.
        AppHost.runUntil(() -> false, 2);
        assertNull(shadowOf(nm).getNotification(16990721));
        assertEquals(0, NotificationProfile.GetUnReadLikeCount(app));
    }

    /** With more than one unread like, the notification opens the likes list instead of the post. */
    @Test
    public void secondUnreadLikeOpensTheLikesList() {
        startBackground();
        Map<String, Object> p = post("my song");
        push(pushed("feedLiked", p), me.get("_id"));
        assertTrue(AppHost.runUntil(() -> NotificationProfile.GetUnReadLikeCount(app) == 1, 10));
        push(pushed("feedLiked", p), me.get("_id"));
        assertTrue(AppHost.runUntil(() -> NotificationProfile.GetUnReadLikeCount(app) == 2, 10));
        // The count can reach 2 before the notification is rebuilt; one more second lets the
        // second one replace the first.
        AppHost.runUntil(() -> false, 1);
        Intent opens = shadowOf(shadowOf(nm).getNotification(16990721).contentIntent).getSavedIntent();
        assertEquals(NotificationLikes.class.getName(), opens.getComponent().getClassName());
    }

    /** The "remind me" setting off: the notification still shows, with lights only (no sound or vibration). */
    @Test
    public void quietNotificationWhenRemindingIsOff() {
        // This is written before the service starts, so the service reads it with reminding
        // already off.
        ConfigHelper.WriteConfig(app, cfg_key.KEY_NEED_NOTIFY, "0");
        startBackground();
        push(pushed("follow", null), me.get("_id"));
        assertTrue(AppHost.runUntil(() -> shadowOf(nm).getNotification(16990721) != null, 10));
        // An equality check, not a bit test: any sound or vibrate bit would fail it.
        assertEquals(Notification.DEFAULT_LIGHTS, shadowOf(nm).getNotification(16990721).defaults);
        assertEquals(1, NotificationProfile.GetUnReadFollowCount(app));
    }

    /** A list opened with nothing unread shows what the server holds and marks nothing read. */
    @Test
    public void listWithNothingUnreadMarksNoneRead() throws Exception {
        Map<String, Object> c = notice("comment", post("my song"));
        View list = Robolectric.buildActivity(NotificationComments.class).setup().get().getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> text(list, "my song") != null && text(list, "bob") != null, 10));
        // This waits a second so that a late mark-read would land before the check.
        AppHost.runUntil(() -> false, 1);
        assertNull(c.get("readed"));
    }

    /** The phone state receiver the service registers: a call pauses the music that plays, and it plays on when the call ends. */
    @Test
    public void aCallPausesTheMusicThatPlaysOnAfterIt() throws Exception {
        // The play queue is static; it is released so no task from an earlier test plays on.
        PlayQueue.ReleaseTask();
        // Each data source reports a 60000 ms length and no preparation delay, so prepare finishes
        // at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        startBackground();
        host.server.store.files.put("xhashcall1", "\0\0\0\030ftypM4A \0\0\0\0Call Song".getBytes(StandardCharsets.ISO_8859_1));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("key", "xhashcall1");
        m.put("name", "Call Song");
        m.put("artist", "Ann");
        host.server.store.music.insert(m);
        // The music hangs on a post of mine, so it shows in my song list.
        post("with music").put("music", m.get("_id"));
        Intent songs = new Intent(app, Songlist.class)
                .putExtra(cfg_key.KEY_UID, (String) me.get("_id")).putExtra(cfg_key.KEY_UNAME, "ann");
        View root = Robolectric.buildActivity(Songlist.class, songs).setup().get().getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> text(root, "Call Song") != null, 10));
        View row = text(root, "Call Song");
        while (row.findViewById(R.id.song_list_play_button_area) == null) row = (View) row.getParent();
        row.findViewById(R.id.song_list_play_button_area).performClick();
        // Playing goes through PlayService, which only runs when runServices() is called.
        assertTrue(AppHost.runUntil(() -> { host.runServices(); return PlayService.isPlaying(); }, 20));

        // The receiver for this is registered by the background service, which is why
        // startBackground() comes first.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        assertTrue(AppHost.runUntil(() -> { host.runServices(); return !PlayService.isPlaying(); }, 10));
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertTrue(AppHost.runUntil(() -> { host.runServices(); return PlayService.isPlaying(); }, 10));
    }
}
