/*
 * Robolectric tests of the topic screens on a screen qualified h1600dp: a creator's topic list,
 * topic search, and a topic's post list with its paging and pull-to-refresh. topic() inserts a
 * topic straight into the host's store, and post() creates a post tagged with one topic reference.
 * Tests open a screen, wait for its rows, and tap rows found by building them through the adapter,
 * then open the next activity AppHost reports. The two paging tests use toEnd, which makes the
 * list report an idle scroll at its last row. The header-retry test counts SearchTopicResult
 * callbacks queued on the main looper.
 */
package com.jallemex.Muzzik.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.SearchTopicResult;
import com.jallemex.Muzzik.activity.TopicsOfCreater;

import java.util.ArrayList;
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

import config.cfg_key;
import service.BackgroundService;
import testsupport.AppHost;
import util.DataHelper;

/** J12: topics. */
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {

    AppHost host;
    Map<String, Object> ann, bob;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Fresh ids are set before any user is created, so the users below get them.
        DetailJobsTest.freshIds(host);
        bob = host.user("13800000002", "pw123456", "bob");
        // Only ann is signed in; bob exists only as an author of topics and posts.
        ann = host.signIn(host.user("13800000001", "pw123456", "ann"));
        DetailJobsTest.startServices(host);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    Map<String, Object> topic(String name, Map<String, Object> by) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("name", name);
        t.put("user", by.get("_id"));
        // Returns the inserted map, whose _id is later passed to intents and topic references.
        return host.server.store.topics.insert(t);
    }

    Map<String, Object> post(Map<String, Object> by, String message, Map<String, Object> topic) {
        // The song key comes from the message's hashCode, so the same message always gives the
        // same key.
        Map<String, Object> p = host.post(by, "k" + message.hashCode(), "Song " + message, message);
        p.put("color", 2);
        List<Object> tags = new ArrayList<>();
        // The post gets one topic reference carrying both the topic's _id and its name.
        Map<String, Object> ref = new LinkedHashMap<>();
        ref.put("_id", topic.get("_id"));
        ref.put("name", topic.get("name"));
        tags.add(ref);
        p.put("atTopics", tags);
        return p;
    }

    @Test
    public void aCreatorsTopicOpensAndShowsItsPosts() throws Exception {
        Map<String, Object> summer = topic("summer", bob);
        topic("winter", ann);
        post(bob, "hot days #summer#", summer);
        // bob's topics, as a profile opens them
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TopicsOfCreater.class).putExtra(cfg_key.KEY_UID, (String) bob.get("_id"));
        Activity mine = Robolectric.buildActivity(TopicsOfCreater.class, i).setup().get();
        ListView list = mine.findViewById(R.id.twlistview);
        assertTrue(AppHost.runUntil(() -> DetailJobsTest.rowWithText(list, "summer") != null, 10));
        // Winter belongs to ann, so bob's topic list must not contain it.
        assertEquals(null, DetailJobsTest.rowWithText(list, "winter"));
        // Each row view is built through the adapter until one shows the name, because the row
        // need not be laid out yet; the earlier assert guarantees the loop stops before running
        // past the end.
        int row = 0;
        while (AppHost.withText(list.getAdapter().getView(row, null, list), "summer") == null) row++;
        // The row index is passed both as the position and as the item id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent next = AppHost.nextActivity(2);
        assertEquals(SearchTopicResult.class.getName(), next.getComponent().getClassName());
        Activity result = AppHost.open(next);
        ListView posts = result.findViewById(R.id.twlistview);
        assertNotNull(posts);
        assertTrue(AppHost.runUntil(() -> DetailJobsTest.rowWithText(posts, "hot days") != null, 10));
        assertEquals("summer", ((android.widget.TextView) result.findViewById(R.id.show_relate_topic_info)).getText().toString());
        // The count text must read one, because exactly one post carries this topic.
        assertEquals("同以上歌曲相关的1条内容", ((android.widget.TextView) result.findViewById(R.id.show_relate_info)).getText().toString());
    }

    /** Topics (from the start page) -> search: the topic found by part of its name opens with its posts. */
    @Test
    public void aTopicFoundBySearchOpensWithItsPosts() throws Exception {
        Map<String, Object> summer = topic("summer nights", bob);
        topic("winter", bob);
        post(bob, "warm evening", summer);
        Activity topics = Robolectric.buildActivity(com.jallemex.Muzzik.activity.Topics.class).setup().get();
        topics.findViewById(R.id.search_topic).performClick();
        Intent next = AppHost.nextActivity(2);
        assertEquals(com.jallemex.Muzzik.activity.SearchTopicForScan.class.getName(), next.getComponent().getClassName());
        Activity search = AppHost.open(next);
        ((android.widget.EditText) search.findViewById(R.id.search_input_area_edittext)).setText("summer");
        ListView list = search.findViewById(R.id.listview);
        // The search row appears only once text has been typed into the input.
        assertTrue(AppHost.runUntil(() -> DetailJobsTest.rowWithText(list, "搜索相关话题") != null, 5));
        DetailJobsTest.rowWithText(list, "搜索相关话题").performClick();
        assertTrue(AppHost.runUntil(() -> DetailJobsTest.rowWithText(list, "summer nights") != null, 10));
        assertEquals(null, DetailJobsTest.rowWithText(list, "winter"));
        int row = 0;
        while (AppHost.withText(list.getAdapter().getView(row, null, list), "summer nights") == null) row++;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        next = AppHost.nextActivity(2);
        assertEquals(SearchTopicResult.class.getName(), next.getComponent().getClassName());
        Activity result = AppHost.open(next);
        ListView posts = result.findViewById(R.id.twlistview);
        assertTrue(AppHost.runUntil(() -> DetailJobsTest.rowWithText(posts, "warm evening") != null, 10));
    }

    /**
     * A topic whose creator the server no longer has: the page keeps one retry of its header, however
     * many avatars load (each one ticks the page) while it waits.
     */
    @Test
    public void aTopicWithoutItsCreatorKeepsOneRetryOfItsHeaderAsAvatarsLoad() throws Exception {
        // No user field is set, so the topic has no creator on the server.
        Map<String, Object> summer = new LinkedHashMap<>();
        summer.put("name", "summer");
        summer = host.server.store.topics.insert(summer);
        post(bob, "hot days", summer);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchTopicResult.class)
                .putExtra(cfg_key.KEY_TOPICID, (String) summer.get("_id")).putExtra(cfg_key.KEY_NAME, "summer");
        ListView posts = Robolectric.buildActivity(SearchTopicResult.class, i).setup().get().findViewById(R.id.twlistview);
        assertTrue(AppHost.runUntil(() -> DetailJobsTest.rowWithText(posts, "hot days") != null, 10));
        // After the posts load, exactly one header retry is already queued.
        assertEquals(1, pendingHeaderRetries());
        // avatars load on the phone: the background service broadcasts each, as after a download
        for (int n = 1; n <= 3; n++) {
            Bundle b = new Bundle();
            b.putString(cfg_key.KEY_IMAGE, "avatar" + n);
            // Three image broadcasts follow, each followed by a 1-second run, so each one ticks
            // the page separately.
            BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), 8237, b));
            AppHost.runUntil(() -> false, 1);
        }
        // two more 3-second periods pass: still one retry waits, not one more a tick
        AppHost.runUntil(() -> false, 7);
        assertEquals(1, pendingHeaderRetries());
    }

    /** The runnables of the topic page waiting on the main looper (the header's retry is the only delayed one). */
    private static int pendingHeaderRetries() {
        // A one-element array, because the lambda below cannot assign to a local int.
        int[] n = new int[1];
        Looper.getMainLooper().dump(line -> {
            // Only callbacks of classes nested in SearchTopicResult match, because their names
            // contain the "$" after the outer class name.
            if (line.contains("callback=" + SearchTopicResult.class.getName() + "$")) n[0]++;
        }, "");
        return n[0];
    }

    /** A creator's topics, opened again (the kept first page shows at once), still load their next page. */
    @Test
    public void aCreatorsTopicsOpenedAgainLoadTheirNextPage() throws Exception {
        // Twenty-five topics need more than one page; the trailing dot keeps "topic 1." from being
        // the start of "topic 10." through "topic 19.".
        for (int n = 1; n <= 25; n++) topic("topic " + n + ".", bob);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TopicsOfCreater.class).putExtra(cfg_key.KEY_UID, (String) bob.get("_id"));
        ListView first = Robolectric.buildActivity(TopicsOfCreater.class, i).setup().get().findViewById(R.id.twlistview);
        // "topic 25." showing means the first page has loaded and been kept.
        assertTrue(AppHost.runUntil(() -> DetailJobsTest.rowWithText(first, "topic 25.") != null, 10));
        // A second activity with the same intent, which shows the kept first page straight away.
        ListView list = Robolectric.buildActivity(TopicsOfCreater.class, i).setup().get().findViewById(R.id.twlistview);
        AppHost.runUntil(() -> false, 2);
        toEnd(list);
        // "topic 1." lies on the next page, so it appears only if scrolling to the end still loads
        // more.
        assertTrue(AppHost.runUntil(() -> DetailJobsTest.rowWithText(list, "topic 1.") != null, 10));
    }

    /** A topic read to its end, then pulled down, still loads its next page. */
    @Test
    public void aTopicReadToItsEndThenPulledDownLoadsItsNextPage() throws Exception {
        Map<String, Object> summer = topic("summer", bob);
        // Twenty posts all appear on the first page, so "day 1." is visible and the next page
        // comes back empty.
        for (int n = 1; n <= 20; n++) post(bob, "day " + n + ".", summer);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchTopicResult.class)
                .putExtra(cfg_key.KEY_TOPICID, (String) summer.get("_id")).putExtra(cfg_key.KEY_NAME, "summer");
        ListView posts = Robolectric.buildActivity(SearchTopicResult.class, i).setup().get().findViewById(R.id.twlistview);
        assertTrue(AppHost.runUntil(() -> DetailJobsTest.rowWithText(posts, "day 1.") != null, 10));
        // the user scrolls to the end: the second page is empty
        toEnd(posts);
        // Gives the empty second-page request time to finish before the list is refreshed.
        AppHost.runUntil(() -> false, 2);
        // one more post pushes "day 1." to the second page; the user pulls the list down
        post(bob, "day 21.", summer);
        posts.setSelection(0);
        AppHost.runUntil(() -> false, 1);
        // The new post pushes "day 1." onto page two, so after the pull-down it must be gone from
        // the list.
        com.jallemex.Muzzik.home.HomeFeedsTest.pullDown(posts);
        assertTrue(AppHost.runUntil(() -> DetailJobsTest.rowWithText(posts, "day 21.") != null
                && DetailJobsTest.rowWithText(posts, "day 1.") == null, 10));
        toEnd(posts);
        // Scrolling to the end again must still fetch the next page after the refresh.
        assertTrue(AppHost.runUntil(() -> DetailJobsTest.rowWithText(posts, "day 1.") != null, 10));
    }

    /** The user flings to the end of the list and the scroll stops there. */
    static void toEnd(ListView list) {
        // Moves the list to its last row, then lets one second of main-looper work run.
        list.setSelection(list.getCount() - 1);
        AppHost.runUntil(() -> false, 1);
        // Calls the list's registered scroll listener with SCROLL_STATE_IDLE, as the end of a
        // fling would.
        org.robolectric.Shadows.shadowOf((android.widget.AbsListView) list).getOnScrollListener()
                .onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
