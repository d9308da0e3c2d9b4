/*
 * Robolectric tests that open MuzzikTv the way BaseActivity does, with a KEY_TYPE naming the page
 * (TwDetail, NewUserDetailOther, SearchTopicResult or UserList) plus that page's own extras. Each
 * test then polls with AppHost.runUntil until the expected text is in the page's views. setUp
 * signs ann in, creates bob, starts the background service, and only then seeds bob's post and
 * ann's comment on it, so every test starts from the same server data. Every page comes from a
 * fresh activity built by tv(), and tearDown stops the host after each test.
 */
package com.jallemex.Muzzik.chat;

import static testsupport.AppHost.withText;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jallemex.Muzzik.R;

import com.jallemex.Muzzik.activity.MuzzikTv;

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

/** J24: the TV pages that MuzzikTv stacks show their post, user, list or topic from the server. */
@RunWith(RobolectricTestRunner.class)
public class TvPagesTest {

    /**
     * A new AppHost per test, so server data and sign-in state do not carry across tests; tearDown
     * stops it.
     */
    AppHost host;
    Map<String, Object> ann, bob, post;

    @Before
    public void setUp() {
        host = new AppHost();
        // signIn returns the user map it was given, so ann holds the same map as the created user.
        ann = host.signIn(host.user("13800000001", "pw123456", "ann"));
        bob = host.user("13800000002", "pw123456", "bob");
        host.startBackground();
        post = host.post(bob, "xhashtv0001", "Tv Song", "bob on tv");
        host.comment(post, ann, "nice one");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * setClass replaces any component on the intent, so callers only fill in the extras and the
     * type.
     */
    Activity tv(Intent i) {
        i.setClass(RuntimeEnvironment.getApplication(), MuzzikTv.class);
        return Robolectric.buildActivity(MuzzikTv.class, i).setup().get();
    }

    /** MuzzikTv opened as BaseActivity opens it (type and the page's extras) on each of the four pages. */
    @Test
    public void tvPagesShowPostUserTopicAndList() {
        // The topic is inserted by hand, and its _id is read back from this same map after insert.
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("name", "rainy");
        t.put("user", bob.get("_id"));
        host.server.store.topics.insert(t);
        // Links bob's post to the topic by changing the post map that host.post returned.
        post.put("topic", t.get("_id"));
        // Makes ann a follower of bob, so the fans list of bob further down shows ann.
        host.follow(ann, bob);

        View detail = tv(new Intent().putExtra(cfg_key.KEY_MSGID, (String) post.get("_id")).putExtra(cfg_key.KEY_TYPE, "TwDetail")).getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> withText(detail, "bob on tv") != null && withText(detail, "Tv Song") != null, 10));
        ListView comments = detail.findViewById(R.id.listview);
        // Selecting the last row each time the condition is polled lets rows that arrive later,
        // such as the comment below the post, get laid out before the text is searched.
        assertTrue(AppHost.runUntil(() -> { comments.setSelection(comments.getCount() - 1); return withText(detail, "nice one") != null; }, 10));

        View user = tv(new Intent().putExtra(cfg_key.KEY_UID, (String) bob.get("_id")).putExtra(cfg_key.KEY_TYPE, "NewUserDetailOther")).getWindow().getDecorView();
        ListView posts = user.findViewById(R.id.listview);
        assertTrue(AppHost.runUntil(() -> { posts.setSelection(posts.getCount() - 1); return withText(user, "bob on tv") != null; }, 10));
        // Checked without waiting, because the posts have already loaded in the wait above.
        assertTrue(withText(user, "bob") != null);
        View topic = tv(new Intent().putExtra(cfg_key.KEY_TOPICID, (String) t.get("_id")).putExtra(cfg_key.KEY_NAME, "rainy").putExtra(cfg_key.KEY_TYPE, "SearchTopicResult")).getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> withText(topic, "bob on tv") != null, 10));
        View fans = tv(new Intent().putExtra(cfg_key.KEY_REQURL, config.cfgUrl.fans((String) bob.get("_id"))).putExtra(cfg_key.KEY_TYPE, "UserList")).getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> withText(fans, "ann") != null, 10));
        // the post's likers, as baseTvPage opens them from its like count
        host.like(post, ann);
        // Both users like the post, so the likers list must show two names, not one.
        host.like(post, bob);
        View likers = tv(new Intent().putExtra(cfg_key.KEY_REQURL, config.cfgUrl.mmoveds((String) post.get("_id"))).putExtra(cfg_key.KEY_TYPE, "UserList")).getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> withText(likers, "ann") != null && withText(likers, "bob") != null, 10));
    }

    /** A post's delete button shows to its author only, when the post is opened by its id alone. */
    @Test
    public void tvDetailShowsDeleteToTheAuthorOnly() {
        View other = tv(new Intent().putExtra(cfg_key.KEY_MSGID, (String) post.get("_id")).putExtra(cfg_key.KEY_TYPE, "TwDetail")).getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> withText(other, "bob on tv") != null, 10));
        // Ann views bob's post, so the delete button stays hidden.
        assertTrue(other.findViewById(R.id.more).getVisibility() == View.GONE);
        Map<String, Object> own = host.post(ann, "xhashtv0002", "Ann Song", "ann on tv");
        View mine = tv(new Intent().putExtra(cfg_key.KEY_MSGID, (String) own.get("_id")).putExtra(cfg_key.KEY_TYPE, "TwDetail")).getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> withText(mine, "ann on tv") != null && mine.findViewById(R.id.more).getVisibility() == View.VISIBLE, 10));
    }

    /** A user page opened by name only (an @name in a post): the page finds the id by name, then the posts. */
    @Test
    public void tvUserPageByNameFindsTheUser() {
        // Only the name extra is given, so the page must find bob's id before it can load his
        // posts.
        View user = tv(new Intent().putExtra(cfg_key.KEY_UNAME, "bob").putExtra(cfg_key.KEY_TYPE, "NewUserDetailOther")).getWindow().getDecorView();
        ListView posts = user.findViewById(R.id.listview);
        assertTrue(AppHost.runUntil(() -> { posts.setSelection(posts.getCount() - 1); return withText(user, "bob on tv") != null; }, 10));
    }
}
