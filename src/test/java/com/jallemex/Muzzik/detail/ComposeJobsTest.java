/*
 * Robolectric tests that drive the app's compose screens against the in-process server held by
 * AppHost, then check what reached that server's store. Each test has its own host, with ann
 * signed in and the app's services started. composeWith writes a chosen song into the ChoseMusic
 * config and opens ComposeStepOne. next checks the intent the app started, pauses the current
 * screen and opens the named one. The field shown always holds the controller of the screen on
 * top. Uploads and posts only land once host.runServices has run, so each test polls it with
 * AppHost.runUntil.
 */
package com.jallemex.Muzzik.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.ComposeStepOne;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import config.cfg_cache;
import config.cfg_key;
import testsupport.AppHost;
import util.data.ConfigHelper;

/** J11: posting a muzzik, and its drafts. */
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class ComposeJobsTest {

    /**
     * Made new for each test and stopped in tearDown, so no server store outlives a test.
     */
    AppHost host;
    /**
     * The signed-in user's record; its "_id" is what posts and topics made by the app must carry
     * as "user".
     */
    Map<String, Object> ann;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Calls the shared freshIds from DetailJobsTest, which bumps a static counter and burns
        // run*20 ids per table. Both test classes therefore push this test's ids past those of
        // earlier tests, so the app's static pools never see a reused post id.
        DetailJobsTest.freshIds(host);
        ann = host.signIn(host.user("13800000001", "pw123456", "ann"));
        // Must follow signIn, since the services started here act for whoever is signed in.
        DetailJobsTest.startServices(host);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** "Post with this music" on a liked song (FeedPage, message 48): the chosen music, then ComposeStepOne. */
    Activity composeWith(String hash, String name, String artist) {
        // Fills the ChoseMusic config as the feed's "post with this music" does; the screen opened
        // below starts with this song already chosen.
        Context c = RuntimeEnvironment.getApplication();
        // Runs before the writes so only this call's values are in the ChoseMusic config.
        ConfigHelper.DestoryChoseMusicProfile(c);
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, c, cfg_key.KEY_MUSICHASH, hash);
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, c, cfg_key.KEY_MUSICARTIST, artist);
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, c, cfg_key.KEY_MUSICNAME, name);
        // KEY_IN_MOVED and KEY_CHOSE_TO_PUSH mark the song as chosen for a new post; the two
        // refusal tests below overwrite the type after this call.
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, c, cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_IN_MOVED);
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, c, cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, c, cfg_key.KEY_MUSICDURATION, "0");
        // setup() takes the activity through create, start and resume; the controller is kept in
        // shown so that next can pause it later.
        shown = Robolectric.buildActivity(ComposeStepOne.class, new Intent(c, ComposeStepOne.class)).setup();
        return shown.get();
    }

    /**
     * Reassigned by composeWith, next and the tests that open ChoseMusic or DraftBox directly;
     * next pauses whatever it holds.
     */
    org.robolectric.android.controller.ActivityController<? extends Activity> shown;

    /** The next screen the app started (it must be the named one): the shown one pauses, the next one shows. */
    Activity next(Class<? extends Activity> expected) {
        // Fails the test at once if the app started nothing; the class check then catches a jump
        // to the wrong step.
        Intent next = AppHost.nextActivity(5);
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Pauses the old screen before building the new one, in the order the platform uses when
        // one screen covers another.
        shown.pause();
        shown = Robolectric.buildActivity(expected, next).setup();
        return shown.get();
    }

    @Test
    public void postAMuzzikThroughTheFourStepsReachesTheServerAndTheFeed() throws Exception {
        // Puts the song's bytes in the server's file table under its hash, so the post can refer
        // to a file the server already has.
        host.server.store.files.put("xhashsong1", "song".getBytes());
        Activity one = composeWith("xhashsong1", "Sea Song", "Ann");
        ((EditText) one.findViewById(R.id.et_speakwords)).setText("by the sea");
        one.findViewById(R.id.next).performClick();
        Activity two = next(com.jallemex.Muzzik.activity.ComposeStepTwo.class);
        two.findViewById(R.id.next).performClick();
        Activity three = next(com.jallemex.Muzzik.activity.ComposeStepThree.class);
        three.findViewById(R.id.next).performClick();
        Activity four = next(com.jallemex.Muzzik.activity.ComposeStepFour.class);
        assertEquals("by the sea", ((android.widget.TextView) four.findViewById(R.id.msg_area).findViewById(R.id.msg)).getText().toString());
        four.findViewById(R.id.done).performClick();
        // Each poll runs the services once more, because the post is sent by them and not by the
        // click. The test fails if no post lands within the limit of 15.
        assertTrue(AppHost.runUntil(() -> { host.runServices(); return host.server.store.posts.all().size() == 1; }, 15));
        Map<String, Object> p = host.server.store.posts.all().get(0);
        assertEquals(ann.get("_id"), p.get("user"));
        assertEquals("by the sea", p.get("message"));
        assertEquals("Sea Song", host.server.store.music.get((String) p.get("music")).get("name"));
        assertEquals("xhashsong1", host.server.store.music.get((String) p.get("music")).get("key"));
    }

    /**
     * ChoseMusic (as the feed's "post" opens it): its liked list shows the song of a liked post; songs
     * from the phone's files are checked on the server, uploaded when it lacks them, and posted.
     */
    @Test
    public void songsChosenFromThePhoneAreCheckedUploadedAndPosted() throws Exception {
        String[] songs = { "Field Song", "Known Song" };
        // The phone's local list reads songs from these files, one per name.
        java.io.File dir = host.phoneSongs(songs);
        Context c = RuntimeEnvironment.getApplication();
        // bob posted the same file as "Known Song" (the server has it), and ann likes that post
        String known = util.FileHelper.getFileQiniuHashCode(new java.io.File(dir, "Known Song.mp3").getPath());
        Map<String, Object> bobs = host.post(host.user("13800000002", "pw123456", "bob"), known, "Known Song", "liked");
        host.like(bobs, ann);
        for (String name : songs) {
            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, c, cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
            shown = Robolectric.buildActivity(com.jallemex.Muzzik.activity.ChoseMusic.class).setup();
            android.view.ViewGroup pages = shown.get().findViewById(R.id.vPager);
            // Page 0 of the pager is the phone's songs and page 1 the liked list, as this test
            // reads them.
            android.widget.ListView liked = (android.widget.ListView) pages.getChildAt(1), local = (android.widget.ListView) pages.getChildAt(0);
            assertTrue(AppHost.runUntil(() -> DetailJobsTest.rowWithText(liked, "Known Song") != null, 10));
            assertTrue(AppHost.runUntil(() -> DetailJobsTest.rowWithText(local, name) != null, 10));
            int row = 0;
            while (AppHost.withText(local.getAdapter().getView(row, null, local), name) == null) row++;
            local.performItemClick(local.getAdapter().getView(row, null, local), row, row);
            Activity one = next(com.jallemex.Muzzik.activity.ComposeStepOneEx.class);
            ((EditText) one.findViewById(R.id.et_edit_speakwords)).setText("from my phone");
            // Counted before the click, so each pass waits for exactly one new post.
            int posts = host.server.store.posts.all().size();
            one.findViewById(R.id.next).performClick();
            assertTrue(AppHost.runUntil(() -> { host.runServices(); return host.server.store.posts.all().size() == posts + 1; }, 15));
        }
        // the new song was uploaded and posted; the one the server has was posted with its music, not uploaded
        Map<String, Object> field = host.server.store.music.get((String) host.server.store.posts.all().get(1).get("music"));
        // Index 0 is bob's post, 1 is "Field Song" (first pass) and 2 is "Known Song" (second
        // pass). Field Song's music key must name a file the app uploaded.
        assertEquals("Field Song", field.get("name"));
        assertTrue(host.server.store.files.containsKey(field.get("key")));
        assertEquals(bobs.get("music"), host.server.store.posts.all().get(2).get("music"));
        // bob's post was made without storing its file, so the hash is absent only if the app
        // skipped the upload and reused bob's music.
        assertFalse(host.server.store.files.containsKey(known));
    }

    /** Back on a started muzzik asks AlertSaveDraft; yes keeps a draft that DraftBox lists and reopens in ComposeStepOneEx, which sends it. */
    @Test
    public void aSavedDraftIsListedInTheDraftBoxAndReopens() throws Exception {
        Activity one = composeWith("xhashsong2", "Lake Song", "Ann");
        ((EditText) one.findViewById(R.id.et_speakwords)).setText("half written");
        // With words typed, back starts AlertSaveDraft for a result instead of closing.
        one.findViewById(R.id.comment_back).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(one).getNextStartedActivityForResult();
        assertEquals(com.jallemex.Muzzik.activity.AlertSaveDraft.class.getName(), ask.intent.getComponent().getClassName());
        // Robolectric does not launch the started activity itself, so the alert is built from the
        // recorded intent.
        Activity alert = Robolectric.buildActivity(com.jallemex.Muzzik.activity.AlertSaveDraft.class, ask.intent).setup().get();
        // The alert's "delete" view is the button that keeps the draft.
        alert.findViewById(R.id.delete).performClick();
        // Hands the alert's result back to the compose screen by hand, which then finishes.
        shadowOf(one).receiveResult(ask.intent, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
        assertTrue(one.isFinishing());
        // Lets queued work run for a moment; the condition is always false and the result is
        // ignored. This shows that saving sends no post.
        AppHost.runUntil(() -> false, 1);
        assertEquals(0, host.server.store.posts.all().size());

        // DraftBox is opened directly, as a fresh screen; the draft must come from what the app
        // stored, not from the finished screen.
        shown = Robolectric.buildActivity(com.jallemex.Muzzik.activity.DraftBox.class).setup();
        Activity box = shown.get();
        android.widget.ListView list = box.findViewById(R.id.draft_listview);
        assertTrue(AppHost.runUntil(() -> DetailJobsTest.rowWithText(list, "half written") != null, 5));
        int row = 0;
        while (AppHost.withText(list.getAdapter().getView(row, null, list), "half written") == null) row++;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // A draft reopens in ComposeStepOneEx with its words restored, and it is sent from that
        // single screen, without steps two to four.
        Activity again = next(com.jallemex.Muzzik.activity.ComposeStepOneEx.class);
        EditText words = again.findViewById(R.id.et_edit_speakwords);
        assertEquals("half written", words.getText().toString());
        // finished there and sent (ComposeStepOneEx)
        words.setText("half written, now done");
        again.findViewById(R.id.next).performClick();
        assertTrue(AppHost.runUntil(() -> { host.runServices(); return host.server.store.posts.all().size() == 1; }, 15));
        Map<String, Object> p = host.server.store.posts.all().get(0);
        assertEquals("half written, now done", p.get("message"));
        assertEquals("Lake Song", host.server.store.music.get((String) p.get("music")).get("name"));
    }

    /** J12: a topic added while composing (SearchTopicForPost, "add a topic") is made on the server and tags the post. */
    @Test
    public void aNewTopicAddedWhileComposingIsMadeAndTagsThePost() throws Exception {
        Activity one = composeWith("xhashsong3", "Beach Song", "Ann");
        EditText words = one.findViewById(R.id.et_speakwords);
        words.setText("sunny ");
        // The caret is put at the end so the topic is inserted after "sunny ", giving "sunny
        // #beach#".
        words.setSelection(words.length());
        one.findViewById(R.id.add_topic).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(one).getNextStartedActivityForResult();
        assertEquals(com.jallemex.Muzzik.activity.SearchTopicForPost.class.getName(), ask.intent.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(com.jallemex.Muzzik.activity.SearchTopicForPost.class, ask.intent).setup().get();
        ((EditText) search.findViewById(R.id.search_input_area_edittext)).setText("beach");
        android.widget.ListView list = search.findViewById(R.id.listview);
        // "search related topics: beach", then (none found) "add a topic #beach#"
        assertTrue(AppHost.runUntil(() -> DetailJobsTest.rowWithText(list, "搜索相关话题") != null, 5));
        DetailJobsTest.rowWithText(list, "搜索相关话题").performClick();
        assertTrue(AppHost.runUntil(() -> DetailJobsTest.rowWithText(list, "添加一个话题#beach#") != null, 10));
        DetailJobsTest.rowWithText(list, "添加一个话题#beach#").performClick();
        // Waits up to 2 for the search screen to finish; its result is then passed back by hand,
        // as with the draft alert.
        AppHost.runUntil(search::isFinishing, 2);
        shadowOf(one).receiveResult(ask.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("sunny #beach#", words.getText().toString());

        one.findViewById(R.id.next).performClick();
        // The remaining steps of the four-step flow, each taken with its own next button.
        next(com.jallemex.Muzzik.activity.ComposeStepTwo.class).findViewById(R.id.next).performClick();
        next(com.jallemex.Muzzik.activity.ComposeStepThree.class).findViewById(R.id.next).performClick();
        next(com.jallemex.Muzzik.activity.ComposeStepFour.class).findViewById(R.id.done).performClick();
        assertTrue(AppHost.runUntil(() -> { host.runServices(); return host.server.store.posts.all().size() == 1; }, 15));
        // The topic must have been created on the server by ann, not only inserted as text.
        Map<String, Object> beach = host.server.store.topics.first("name", "beach");
        assertNotNull(beach);
        assertEquals(ann.get("_id"), beach.get("user"));
        Object tags = host.server.store.posts.all().get(0).get("atTopics");
        // "atTopics" is a list of maps; the first map's "_id" must be the new topic's id.
        assertEquals(beach.get("_id"), ((Map<?, ?>) ((java.util.List<?>) tags).get(0)).get("_id"));
    }

    /** A new muzzik needs a song: without one, next stays on the screen with the code's notice. */
    @Test
    public void nextWithoutASongIsRefused() {
        // Empty hash, name and artist; the type written next marks that no song is chosen.
        Activity one = composeWith("", "", "");
        // Overwrites the KEY_IN_MOVED type that composeWith wrote.
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, RuntimeEnvironment.getApplication(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
        ((EditText) one.findViewById(R.id.et_speakwords)).setText("no song yet");
        one.findViewById(R.id.next).performClick();
        assertTrue(AppHost.runUntil(() -> "请添加一首歌！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5));
        // Checked on the application's shadow, so the test fails if any screen at all was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Back on an empty compose screen closes it without asking to keep a draft. */
    @Test
    public void backOnAnEmptyScreenKeepsNoDraft() {
        Activity one = composeWith("", "", "");
        // The type is changed after the screen is up; pause then resume cycles the screen before
        // back is pressed.
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, RuntimeEnvironment.getApplication(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
        shown.pause();
        shown.resume();
        one.findViewById(R.id.comment_back).performClick();
        assertTrue(one.isFinishing());
        // No for-result start means AlertSaveDraft was not asked, so an empty screen closes
        // without a draft.
        assertEquals(null, shadowOf(one).getNextStartedActivityForResult());
    }
}
