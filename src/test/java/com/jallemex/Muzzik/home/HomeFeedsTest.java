package com.jallemex.Muzzik.home;

import static testsupport.AppHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import android.support.v4.view.ViewPager;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.HomePage;
import com.jallemex.Muzzik.activity.MovedTwList;
import com.jallemex.Muzzik.activity.RecommandMuzziks;
import com.jallemex.Muzzik.activity.ShowUsers;
import com.jallemex.Muzzik.activity.Muzzik.Muzziks;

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

/** J7 home feeds and J8 lists of muzziks, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedsTest {

    AppHost host;
    Map<String, Object> ann, bob, cat;

    @Before
    public void setUp() {
        host = new AppHost();
        ann = host.user("13800000001", "pw123456", "ann");
        bob = host.user("13800000002", "pw123456", "bob");
        cat = host.user("13800000003", "pw123456", "cat");
        // Each user gets an avatar value of its own, e.g. "avatarann".
        for (Map<String, Object> u : new Map[] {ann, bob, cat}) u.put("avatar", "avatar" + u.get("name"));
        host.signIn(ann);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    Map<String, Object> post(Map<String, Object> by, String message) {
        // Messages hash to different keys, so each post carries its own key.
        return host.post(by, "xkey" + Integer.toHexString(message.hashCode()), "Song " + message, message);
    }

    /**
     * Depth-first, in child order: the first match wins, or null if none is found.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T r = find(((ViewGroup) v).getChildAt(i), type);
                if (r != null) return r;
            }
        return null;
    }

    static boolean shows(View root, String text, int seconds) {
        return AppHost.runUntil(() -> withText(root, text) != null, seconds);
    }

    /** The row of the list that shows the text when scrolled to (the list draws it by its adapter), or null. */
    static View rowOf(ListView list, String text) {
        // A null convert view makes the adapter build a fresh row, so rows off screen are checked
        // too. The adapter is re-read each round because it may still be unset.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && withText(row, text) != null) return row;
        }
        return null;
    }

    static int positionOf(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && withText(row, text) != null) return i;
        }
        // -1 when no row shows the text.
        return -1;
    }

    static boolean lists(ListView list, String text, int seconds) {
        return AppHost.runUntil(() -> rowOf(list, text) != null, seconds);
    }

    HomePage home() {
        return Robolectric.buildActivity(HomePage.class, new Intent(RuntimeEnvironment.getApplication(), HomePage.class)).setup().get();
    }

    /** A page of the home page (feed, squre, notification): its list. */
    static ListView pageList(HomePage home, String page) {
        try {
            // Reads a private field of HomePage by name, then that object's public listview. A
            // rename fails here as IllegalStateException.
            java.lang.reflect.Field f = HomePage.class.getDeclaredField(page);
            f.setAccessible(true);
            return (ListView) f.get(home).getClass().getField("listview").get(f.get(home));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The list on the home page's pager at that page (0 feed, 1 square), after the user swipes to it. */
    static ListView page(HomePage home, int index) {
        // The pager needs a second of looping for the new page to attach before its list is read.
        find(home.getWindow().getDecorView(), ViewPager.class).setCurrentItem(index);
        AppHost.runUntil(() -> false, 1);
        // Any index but 0 gives the square.
        return pageList(home, index == 0 ? "feed" : "squre");
    }

    /** The user flings to the end of the list and the scroll stops there. */
    static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        AppHost.runUntil(() -> false, 1);
        // setSelection reports no scroll state, so the listener is told directly that the scroll
        // stopped.
        org.robolectric.Shadows.shadowOf((AbsListView) list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The user pulls the list down from its top and lets go. */
    public static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        // The press starts at y 10, at the top, so the move reads as a pull down.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // 15 moves, y 30 to 870 in steps of 60, one per 60 ms after the press. The release at 900
        // makes a drag of 890 px.
        for (int y = 30; y <= 900; y += 60)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    // J7: the feed shows the posts of the users one follows (and one's own); the square shows trending posts
    @Test
    public void homePageShowsFollowedPostsAndTheSquareShowsTrending() {
        host.follow(ann, bob);
        Map<String, Object> bobs = post(bob, "bob says hi");
        post(ann, "ann says hi");
        post(cat, "cat says hi");
        HomePage home = home();
        ListView feed = page(home, 0);
        assertTrue(lists(feed, "bob says hi", 10));
        assertNotNull(rowOf(feed, "ann says hi"));
        assertNull(rowOf(feed, "cat says hi"));
        // a tap on a post opens its detail page
        int at = positionOf(feed, "bob says hi");
        // The id is taken from the adapter, as a real tap would pass it.
        feed.performItemClick(rowOf(feed, "bob says hi"), at, feed.getAdapter().getItemId(at));
        Intent detail = AppHost.nextActivity(5);
        assertNotNull(detail);
        assertEquals(bobs.get("_id"), detail.getStringExtra(cfg_key.KEY_MSGID));
        ListView squre = page(home, 1);
        assertTrue(lists(squre, "cat says hi", 10));
        // the notification tab shows its list in place of the pager
        home.findViewById(R.id.indicator_notify).performClick();
        AppHost.runUntil(() -> false, 1);
        assertTrue(pageList(home, "notification").isShown());
        assertTrue(!squre.isShown());
        // the feed follows what the server holds: ann follows bob only
        assertTrue(host.server.store.hasFollow((String) ann.get("_id"), (String) bob.get("_id")));
        // Exactly one follow exists, so cat's post can only reach the square.
        assertEquals(1, host.server.store.follows.all().size());
    }

    // rules the pages rest on
    @Test
    public void loadMoreReadsTheNextPage() {
        host.follow(ann, bob);
        for (int i = 1; i <= 25; i++) post(bob, "post " + i + ".");
        ListView feed = page(home(), 0);
        assertTrue(shows(feed, "post 25.", 10));
        // The count before scrolling; a larger count proves a second page was added, not the first
        // replaced.
        int first = feed.getAdapter().getCount();
        scrollToEnd(feed);
        assertTrue(AppHost.runUntil(() -> feed.getAdapter().getCount() > first, 10));
        feed.setSelection(feed.getCount() - 1);
        assertTrue(lists(feed, "post 1.", 5));
    }

    @Test
    public void likedListLoadsItsNextPageByNumber() {
        // 22 likes: more than the first page shows. The dot keeps "liked 2." from matching "liked
        // 22.".
        for (int i = 1; i <= 22; i++) {
            Map<String, Object> l = new LinkedHashMap<>();
            l.put("user", ann.get("_id"));
            l.put("feedId", post(bob, "liked " + i + ".").get("_id"));
            host.server.store.likes.insert(l);
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MovedTwList.class).putExtra("id", (String) ann.get("_id"));
        ListView list = find(Robolectric.buildActivity(MovedTwList.class, i).setup().get().getWindow().getDecorView(), ListView.class);
        assertTrue(lists(list, "liked 22.", 10));
        assertNull(rowOf(list, "liked 2."));
        scrollToEnd(list);
        assertTrue(lists(list, "liked 1.", 10));
    }

    @Test
    public void pullToRefreshShowsANewPost() {
        host.follow(ann, bob);
        post(bob, "first post");
        HomePage home = home();
        ListView feed = page(home, 0);
        assertTrue(shows(feed, "first post", 10));
        post(bob, "newer post");
        pullDown(feed);
        assertTrue(shows(feed, "newer post", 10));
        // the square's refresh merges the hot posts that the hot.muzziks asset names (none) with the newest
        ListView squre = page(home, 1);
        assertTrue(lists(squre, "first post", 10));
        post(cat, "newest in the square");
        pullDown(squre);
        assertTrue(lists(squre, "newest in the square", 10));
        // The older post is still there after the refresh: the new page is merged, not swapped in.
        assertNotNull(rowOf(squre, "newer post"));
    }

    @Test
    public void anEmptyFeedIsAskedForOnlyOnce() {
        post(cat, "cat says hi");
        java.util.concurrent.atomic.AtomicInteger asks = new java.util.concurrent.atomic.AtomicInteger();
        com.squareup.okhttp.Interceptor count = chain -> {
            // Counts only feed requests; every other request passes uncounted.
            if (chain.request().httpUrl().encodedPath().endsWith("/api/feeds/followerFeeds")) asks.incrementAndGet();
            return chain.proceed(chain.request());
        };
        // The client is shared, so the interceptor is removed in finally, whatever the outcome.
        util.net.HttpHelper.getClient().interceptors().add(count);
        try {
            // ann follows nobody and has not posted: her feed comes back empty
            page(home(), 0);
            assertTrue(AppHost.runUntil(() -> asks.get() > 0, 10));
            // Two three-second waits after the first ask: if the count does not change between
            // them, the empty feed was not asked for again.
            AppHost.runUntil(() -> false, 3);
            int asked = asks.get();
            AppHost.runUntil(() -> false, 3);
            assertEquals(asked, asks.get());
        } finally {
            util.net.HttpHelper.getClient().interceptors().remove(count);
        }
    }

    @Test
    public void theFeedShowsWhatItKeptWhenTheServerRefuses() {
        host.follow(ann, bob);
        post(bob, "kept post");
        assertTrue(lists(page(home(), 0), "kept post", 10));
        // the server no longer knows the token: the next start shows the feed it kept
        host.server.store.tokens.clear();
        post(bob, "unseen post");
        ListView feed = page(home(), 0);
        assertTrue(lists(feed, "kept post", 5));
        // Waits so that a late answer would have shown the unseen post.
        AppHost.runUntil(() -> false, 3);
        assertNull(rowOf(feed, "unseen post"));
    }

    // J7 profile page, J8: the lists it opens (liked posts, one's own muzziks)
    @Test
    public void profilePageOpensTheLikedListAndOnesMuzziks() throws Exception {
        Map<String, Object> liked = post(bob, "liked one");
        post(bob, "not liked");
        post(ann, "my own muzzik");
        Map<String, Object> l = new LinkedHashMap<>();
        l.put("user", ann.get("_id"));
        l.put("feedId", liked.get("_id"));
        host.server.store.likes.insert(l);
        host.comment(liked, ann, "nice one, bob");
        HomePage home = home();
        home.findViewById(R.id.indicator_profile).performClick();
        // the profile page shows the user and the counts the server keeps: one liked post, one muzzik
        View profile = home.findViewById(R.id.new_userdetail_self_item);
        // The trailing space keeps "1 " from matching a count like 12.
        assertTrue(AppHost.runUntil(() -> withText(home.findViewById(R.id.udetail_option_item_like), "1 ") != null, 10));
        assertNotNull(withText(home.findViewById(R.id.udetail_option_item_muzzik), "1 "));
        assertTrue(profile.isShown());
        assertNotNull(withText(profile, "ann"));

        home.findViewById(R.id.udetail_option_item_like).performClick();
        Intent moved = AppHost.nextActivity(5);
        assertEquals(MovedTwList.class.getName(), moved.getComponent().getClassName());
        View likes = AppHost.open(moved).getWindow().getDecorView();
        assertTrue(shows(likes, "liked one", 10));
        assertNull(withText(likes, "not liked"));

        home.findViewById(R.id.udetail_option_item_muzzik).performClick();
        Intent mine = AppHost.nextActivity(5);
        assertEquals(Muzziks.class.getName(), mine.getComponent().getClassName());
        View muzziks = AppHost.open(mine).getWindow().getDecorView();
        assertTrue(shows(muzziks, "my own muzzik", 10));
        assertNull(withText(muzziks, "not liked"));
        // its second tab: the comments one wrote
        muzziks.findViewById(R.id.follow_title_right).performClick();
        assertTrue(shows(muzziks, "nice one, bob", 10));
    }

    // J7 recommend page, J8: the recommended muzziks and users
    @Test
    public void recommendedMuzziksAndUsersOpenFromTheHomePage() {
        post(ann, "ann's first");
        Map<String, Object> p = post(cat, "editors pick");
        p.put("isRecommend", true);
        Map<String, Object> dan = host.user("13800000004", "pw123456", "dan");
        dan.put("avatar", "avatardan");
        dan.put("isRecommend", true);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("name", "summer");
        host.server.store.topics.insert(t);
        HomePage home = home();
        // the recommend page shows the recommended topics, users and muzziks
        home.findViewById(R.id.indicator_recommand).performClick();
        View rmds = find(home.getWindow().getDecorView(), com.jallemex.Muzzik.view.Recommands.class);
        assertTrue(shows(rmds, "editors pick", 10));
        assertNotNull(withText(rmds, "#summer#"));
        // a tap on a recommended topic opens that topic's posts
        withText(rmds, "#summer#").performClick();
        Intent topic = AppHost.nextActivity(5);
        assertEquals(com.jallemex.Muzzik.activity.SearchTopicResult.class.getName(), topic.getComponent().getClassName());
        assertEquals(t.get("_id"), topic.getStringExtra(cfg_key.KEY_TOPICID));
        assertNotNull(withText(rmds, "dan"));
        assertTrue(rmds.isShown());
        // the lists of them: nothing sends HomePage's page switches 77 and 86, so the test opens these screens directly
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RecommandMuzziks.class).putExtra(cfg_key.KEY_TITLE, "Recommended muzziks");
        View muzziks = Robolectric.buildActivity(RecommandMuzziks.class, i).setup().get().getWindow().getDecorView();
        assertTrue(shows(muzziks, "editors pick", 10));
        Intent u = new Intent(RuntimeEnvironment.getApplication(), ShowUsers.class)
                .putExtra(cfg_key.KEY_TYPE, cfg_key.KEY_TITLE_RECOMMAND_USER).putExtra(cfg_key.KEY_TITLE, "Recommended users");
        View users = Robolectric.buildActivity(ShowUsers.class, u).setup().get().getWindow().getDecorView();
        assertTrue(shows(users, "dan", 10));
        // following one of them reaches the server
        View row = withText(users, "dan");
        while (row.findViewById(R.id.btn) == null) row = (View) row.getParent();
        // The walk up from dan's label reaches the row that holds its button.
        row.findViewById(R.id.btn).performClick();
        assertTrue(AppHost.runUntil(() -> host.server.store.hasFollow((String) ann.get("_id"), (String) dan.get("_id")), 10));
    }

    /** The recommended muzziks closed at once, before its pages are built (80 ms after it opens), close cleanly. */
    @Test
    public void recommendedMuzziksClosedAtOnce() {
        // Opened and destroyed at once, before the 80 ms in which its pages are built; the test
        // passes if nothing throws.
        assertTrue(Robolectric.buildActivity(RecommandMuzziks.class).setup().destroy().get().isDestroyed());
    }
}
