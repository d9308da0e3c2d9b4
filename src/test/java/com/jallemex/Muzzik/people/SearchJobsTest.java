package com.jallemex.Muzzik.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.Search;
import com.jallemex.Muzzik.activity.SearchMusicResult;
import com.jallemex.Muzzik.view.StartSearchView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import config.cfg_key;
import testsupport.AppHost;

/** J18: search; the users, music and posts that match the words show. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp") // the result screen's placeholder views stand taller than a phone
public class SearchJobsTest {

    AppHost host;
    /**
     * bob's name "lovebird" contains the search word, while ann's does not.
     */
    Map<String, Object> me, bob;

    @Before
    public void setUp() {
        host = new AppHost();
        me = host.signIn(host.user("13800000001", "pw123456", "ann"));
        bob = host.user("13800000002", "pw123456", "lovebird");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("key", "k1");
        m.put("name", "Love Song");
        m.put("artist", "Carol");
        host.server.store.music.insert(m);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("user", bob.get("_id"));
        // The post refers to the song by the _id read back from m after insert.
        p.put("music", m.get("_id"));
        p.put("message", "the best love post");
        host.server.store.posts.insert(p);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The visible StartSearchView ("search for ...") under the view, or null. */
    static View startSearch(View v) {
        // isShown is false when the view or any ancestor is not visible, so a StartSearchView on a
        // hidden pager page is skipped. The walk is depth first and returns the first match.
        if (v instanceof StartSearchView && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = startSearch(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }

    /** The list row (a direct child of a ListView) that shows the text. */
    static View row(View v, String text) {
        // Only a direct child of a ListView can match, so performItemClick gets a real row and its
        // position.
        if (v.getParent() instanceof ListView && PeopleJobsTest.text(v).contains(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = row(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void musicUsersAndPostsThatMatchShow() throws Exception {
        Activity s = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), Search.class));
        EditText words = (EditText) s.findViewById(R.id.search_input_area_edittext);
        words.requestFocus();
        words.setText("love");
        // The wait's result is ignored; if no StartSearchView appears, the next line calls
        // performClick on null and the test fails there.
        AppHost.runUntil(() -> startSearch(s.getWindow().getDecorView()) != null, 5);
        startSearch(s.getWindow().getDecorView()).performClick();
        assertTrue(AppHost.runUntil(() -> PeopleJobsTest.screen(s).contains("Love Song"), 10));

        ViewPager pager = (ViewPager) s.findViewById(R.id.vPager);
        pager.setCurrentItem(1);
        AppHost.runUntil(() -> startSearch(s.getWindow().getDecorView()) != null, 5);
        startSearch(s.getWindow().getDecorView()).performClick();
        assertTrue(AppHost.runUntil(() -> PeopleJobsTest.screen(s).contains("lovebird"), 10));
        // The text "ann" followed by a line break must not appear among the user results.
        assertFalse(PeopleJobsTest.screen(s).contains("ann\n"));

        pager.setCurrentItem(0);
        // The condition is never true, so this only runs the looper for about a second after
        // switching back to the music page.
        AppHost.runUntil(() -> false, 1);
        View row = row(s.getWindow().getDecorView(), "Love Song");
        ListView music = (ListView) row.getParent();
        music.performItemClick(row, music.getPositionForView(row), 0);
        // The row click is expected to start SearchMusicResult; nextActivity polls up to 2 s and
        // gives null if nothing started.
        Intent toResult = AppHost.nextActivity(2);
        assertEquals(SearchMusicResult.class.getName(), toResult.getComponent().getClassName());
        Activity result = AppHost.open(toResult);
        AppHost.runUntil(() -> PeopleJobsTest.screen(result).contains("the best love post"), 10);
        assertTrue(PeopleJobsTest.screen(result).contains("the best love post"));
    }

    /**
     * Fills only the id and name from the caller; the artist "Carol" and hash "k1" are those of
     * setUp's song.
     */
    Intent musicIntent(Class<?> screen, String musicId, String name) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        i.putExtra(cfg_key.KEY_ID, musicId);
        i.putExtra(cfg_key.KEY_MUSICNAME, name);
        i.putExtra(cfg_key.KEY_MUSICARTIST, "Carol");
        i.putExtra(cfg_key.KEY_MUSICHASH, "k1");
        return i;
    }

    /** Music that no post uses: the screen says there is nothing related. */
    @Test
    public void musicWithoutPostsShowsNotice() throws Exception {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", "Quiet");
        m.put("artist", "Carol");
        host.server.store.music.insert(m);
        // The song has no key field, and no post refers to its _id.
        Activity result = AppHost.open(musicIntent(SearchMusicResult.class, (String) m.get("_id"), "Quiet"));
        assertTrue(AppHost.runUntil(() -> PeopleJobsTest.screen(result).contains("无歌曲相关的内容"), 10));
        assertFalse(PeopleJobsTest.screen(result).contains("the best love post"));
    }
}
