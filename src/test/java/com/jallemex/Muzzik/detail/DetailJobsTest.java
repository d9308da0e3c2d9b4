package com.jallemex.Muzzik.detail;

import static testsupport.AppHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.TwDetail;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import config.cfg_key;
import testsupport.AppHost;
import util.DataHelper;

/** J9: a muzzik's detail page. */
/* a tall phone, so the post, its music and its comments fit on one screen */
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

    AppHost host;
    Map<String, Object> ann, bob;

    static int run;

    /**
     * The app's pools (static, as on a phone that keeps running) remember posts by id; each test's
     * server starts its ids at 1, so each test skips past the ids the earlier tests used.
     */
    static void freshIds(AppHost host) {
        run++;
        for (server.Store.Table t : new server.Store.Table[] { host.server.store.posts, host.server.store.comments,
                host.server.store.music, host.server.store.topics })
            for (int i = 0; i < run * 20; i++) t.remove((String) t.insert(new LinkedHashMap<>()).get("_id"));
    }

    /**
     * The services the app starts at launch: the background service (acks, notices, uploads) and,
     * from HomePage, the push service (posts and comments).
     */
    static void startServices(AppHost host) throws Exception {
        host.startBackground();
        Context app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, service.PushService.class).putExtra("MessageType", 8209));
        host.runServices();
    }

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        freshIds(host);
        bob = host.user("13800000002", "pw123456", "bob");
        ann = host.signIn(host.user("13800000001", "pw123456", "ann"));
        startServices(host);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    Map<String, Object> post(Map<String, Object> by, String song, String message) {
        return host.post(by, "k" + song.hashCode(), song, message);
    }


    static void dump(View v, String indent) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + t + (v.getVisibility() != 0 ? " (hidden)" : ""));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    /** Opens the detail as the lists do (DataHelper.getTwDetailIntent with the post's id and author). */
    Activity detail(Map<String, Object> p) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(cfg_key.KEY_MSGID, p.get("_id"));
        params.put(cfg_key.KEY_UID, p.get("user"));
        Intent i = DataHelper.getTwDetailIntent(RuntimeEnvironment.getApplication(), params);
        return Robolectric.buildActivity(TwDetail.class, i).setup().get();
    }

    /** The text of the rows the list's adapter gives (rows below the fold included). */
    static View rowWithText(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && withText(row, text) != null) return row;
        }
        return null;
    }

    /** The text of the view with that id, "" while it is not shown yet. */
    static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    @Test
    public void detailShowsPostMusicAndCommentsAndLikeAndRemuzzikReachTheServer() throws Exception {
        Map<String, Object> p = post(bob, "Rain Song", "listen to this");
        host.comment(p, bob, "first comment");
        Activity a = detail(p);
        android.widget.ListView list = a.findViewById(R.id.twlistview);
        assertTrue(AppHost.runUntil(() -> rowWithText(list, "first comment") != null, 10));
        View root = a.getWindow().getDecorView();
        assertNotNull(withText(root, "listen to this"));
        assertEquals("Rain Song", text(a, R.id.music_name));
        assertEquals("评论数 1", text(a, R.id.option_muzzik_comment_sum));
        assertNotNull(withText(rowWithText(list, "first comment"), "刚刚"));

        // like: the heart on the music row
        a.findViewById(R.id.moved).performClick();
        assertTrue(AppHost.runUntil(() -> host.server.store.likes.where("feedId", p.get("_id")).size() == 1, 10));
        assertEquals(ann.get("_id"), host.server.store.likes.all().get(0).get("user"));
        assertTrue(AppHost.runUntil(() -> "喜欢数 1".equals(text(a, R.id.option_muzzik_like_sum)), 5));

        // remuzzik: the option bar's button, confirmed in AlertReMuzzik
        a.findViewById(R.id.remuzzik).performClick();
        AppHost.runUntil(() -> false, 1);
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(com.jallemex.Muzzik.activity.AlertReMuzzik.class.getName(), ask.intent.getComponent().getClassName());
        Activity alert = Robolectric.buildActivity(com.jallemex.Muzzik.activity.AlertReMuzzik.class, ask.intent).setup().get();
        alert.findViewById(R.id.delete).performClick();
        shadowOf(a).receiveResult(ask.intent, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
        assertTrue(AppHost.runUntil(() -> host.server.store.reposts.where("feedId", p.get("_id")).size() == 1, 10));
        assertEquals("转发数 1", text(a, R.id.option_muzzik_remuzzik_sum));
        // bob was told of the like and the remuzzik
        assertEquals(2, host.server.store.notifications.where("user", bob.get("_id")).size());

        // the likers page (the like count): ann, and bob, who likes it too
        host.like(p, bob);
        a.findViewById(R.id.option_muzzik_like).performClick();
        Intent next = AppHost.nextActivity(2);
        assertEquals(com.jallemex.Muzzik.activity.UserList.class.getName(), next.getComponent().getClassName());
        View likers = AppHost.open(next).getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> withText(likers, "ann") != null && withText(likers, "bob") != null, 10));

        // its comments as a conversation, as a list's comment count opens them (BaseActivity, 34884)
        Intent talk = DataHelper.getCommentListIntent(RuntimeEnvironment.getApplication(), model.TwDetailPool.getTwDetailInfo((String) p.get("_id")));
        View comments = AppHost.open(talk).getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> withText(comments, "first comment") != null, 10));
    }

    @Test
    public void ownPostIsDeletedFromTheServerAndThePageCloses() {
        Map<String, Object> p = post(ann, "Sun Song", "my own");
        host.comment(p, bob, "nice");
        Activity a = detail(p);
        assertTrue(AppHost.runUntil(() -> withText(a.getWindow().getDecorView(), "my own") != null, 10));
        a.findViewById(R.id.delete).performClick();
        AppHost.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null, 2);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.delete_muzzik).performClick();
        assertTrue(AppHost.runUntil(a::isFinishing, 10));
        assertEquals(null, host.server.store.posts.get((String) p.get("_id")));
        assertEquals(0, host.server.store.comments.all().size());
    }

    @Test
    public void aPostThatIsGoneClosesThePageWithTheDeletedNotice() {
        Map<String, Object> p = post(bob, "Gone Song", "soon gone");
        host.server.store.posts.remove((String) p.get("_id"));
        Activity a = detail(p);
        assertTrue(AppHost.runUntil(a::isFinishing, 10));
        assertTrue(AppHost.runUntil(() -> "来晚一步，已删除".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5));
    }

    /** J10: the fast-reply bar opens Comment; the words, an @name and an emotion are sent and shown. */
    @Test
    public void commentWithAtNameAndEmotionIsStoredShownAndNotifies() throws Exception {
        Map<String, Object> carl = host.user("13800000003", "pw123456", "carl");
        Map<String, Object> p = post(bob, "Moon Song", "night music");
        Activity a = detail(p);
        assertTrue(AppHost.runUntil(() -> withText(a.getWindow().getDecorView(), "night music") != null, 10));
        a.findViewById(R.id.fastReply).performClick();
        Intent next = AppHost.nextActivity(2);
        assertEquals(com.jallemex.Muzzik.activity.Comment.class.getName(), next.getComponent().getClassName());
        Activity c = AppHost.open(next);
        android.widget.EditText words = c.findViewById(R.id.et_speakwords);
        words.setText("so good @carl ");
        words.setSelection(words.length());
        c.findViewById(R.id.comment_emotion).performClick();
        android.widget.GridView grid = c.findViewById(R.id.gridview);
        grid.getAdapter().getView(3, null, grid).performClick();
        AppHost.runUntil(() -> false, 1);
        String typed = words.getText().toString();
        assertTrue(typed, typed.startsWith("so good @carl ") && typed.length() > "so good @carl ".length());
        c.findViewById(R.id.next).performClick();
        assertTrue(c.isFinishing());
        assertTrue(AppHost.runUntil(() -> { host.runServices(); return host.server.store.comments.all().size() == 1; }, 15));
        Map<String, Object> stored = host.server.store.comments.all().get(0);
        assertEquals(ann.get("_id"), stored.get("user"));
        assertEquals("@bob " + typed, stored.get("message"));
        // the post's author and the one mentioned are notified
        assertEquals("comment", host.server.store.notifications.first("user", bob.get("_id")).get("type"));
        assertEquals("at", host.server.store.notifications.first("user", carl.get("_id")).get("type"));
        // the detail page shows it under the post
        android.widget.ListView list = a.findViewById(R.id.twlistview);
        assertTrue(AppHost.runUntil(() -> rowWithText(list, "so good @carl") != null, 10));
    }

    /** A comment with no words is sent with the code's default words, after the @name of the one replied to. */
    @Test
    public void anEmptyCommentIsSentWithTheDefaultWords() throws Exception {
        Map<String, Object> p = post(bob, "Star Song", "stars");
        Activity a = detail(p);
        assertTrue(AppHost.runUntil(() -> withText(a.getWindow().getDecorView(), "stars") != null, 10));
        a.findViewById(R.id.fastReply).performClick();
        Activity c = AppHost.open(AppHost.nextActivity(2));
        c.findViewById(R.id.next).performClick();
        assertTrue(AppHost.runUntil(() -> { host.runServices(); return host.server.store.comments.all().size() == 1; }, 15));
        assertEquals("@bob I Love This Muzzik!", host.server.store.comments.all().get(0).get("message"));
    }

    /** Signed out, the like button asks to sign in and sends nothing. */
    @Test
    public void likeWhenSignedOutOpensSignInAndSendsNothing() {
        Map<String, Object> p = post(bob, "Rain Song", "listen");
        Activity a = detail(p);
        assertTrue(AppHost.runUntil(() -> withText(a.getWindow().getDecorView(), "listen") != null, 10));
        profile.UserProfile.setToken("");
        a.findViewById(R.id.moved).performClick();
        Intent next = AppHost.nextActivity(5);
        assertNotNull(next);
        assertEquals(com.jallemex.Muzzik.activity.Authorize.class.getName(), next.getComponent().getClassName());
        assertEquals(0, host.server.store.likes.all().size());
    }

    /** A tap on a comment offers to reply; the reply is stored under the post and its author is told. */
    @Test
    public void replyToACommentNotifiesItsAuthor() throws Exception {
        Map<String, Object> carl = host.user("13800000003", "pw123456", "carl");
        Map<String, Object> p = post(bob, "Wind Song", "windy");
        Map<String, Object> said = host.comment(p, carl, "carl was here");
        Activity a = detail(p);
        android.widget.ListView list = a.findViewById(R.id.twlistview);
        assertTrue(AppHost.runUntil(() -> withText(list, "carl was here") != null, 10));
        int row = 0;
        while (withText(list.getChildAt(row), "carl was here") == null) row++;
        list.performItemClick(list.getChildAt(row), list.getFirstVisiblePosition() + row, 0);
        AppHost.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null, 2);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.reply_muzzik).performClick();
        Intent next = AppHost.nextActivity(2);
        assertEquals(com.jallemex.Muzzik.activity.Comment.class.getName(), next.getComponent().getClassName());
        Activity c = AppHost.open(next);
        ((android.widget.EditText) c.findViewById(R.id.et_speakwords)).setText("me too");
        c.findViewById(R.id.next).performClick();
        assertTrue(AppHost.runUntil(() -> { host.runServices(); return host.server.store.comments.all().size() == 2; }, 15));
        Map<String, Object> reply = host.server.store.comments.all().get(1);
        assertEquals(p.get("_id"), reply.get("feedId"));
        assertEquals(said.get("_id"), reply.get("replyTo"));
        assertEquals("@carl me too", reply.get("message"));
        assertEquals("comment", host.server.store.notifications.first("user", carl.get("_id")).get("type"));

        // the reply's conversation, as a comment's conversation button opens it: the reply and carl's words
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), TwDetail.class)
                .putExtra(cfg_key.KEY_MSGID, (String) reply.get("_id")).putExtra(cfg_key.KEY_IS_TO_DIALOG_LIST, true);
        View talk = Robolectric.buildActivity(TwDetail.class, chat).setup().get().getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> withText(talk, "@carl me too") != null && withText(talk, "carl was here") != null, 10));
    }

    /** A post the server says is liked shows so; a tap takes the like back on the server and in the count. */
    @Test
    public void aLikedPostIsUnlikedByATap() {
        Map<String, Object> p = post(bob, "Rain Song", "liked already");
        host.like(p, ann);
        Activity a = detail(p);
        assertTrue(AppHost.runUntil(() -> "喜欢数 1".equals(text(a, R.id.option_muzzik_like_sum)), 10));
        a.findViewById(R.id.moved).performClick();
        assertTrue(AppHost.runUntil(() -> host.server.store.likes.all().isEmpty(), 10));
        assertTrue(AppHost.runUntil(() -> "喜欢数".equals(text(a, R.id.option_muzzik_like_sum)), 5));
    }
}
