/*
 * Robolectric tests for the people screens: another user's page, the fans and following lists, the
 * user detail screen, remuzzik from a profile, and pull to refresh on one's own and another's
 * page. Each test gets a new AppHost with ann signed in and bob as a second user who has a
 * description and one genre. Tests open activities through AppHost and poll with AppHost.runUntil
 * until the screen text or the host server's store reaches the expected state. Screen text is
 * every shown TextView flattened into one string. SettingsJobsTest reuses the static helpers
 * screen and confirm.
 */
package com.jallemex.Muzzik.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.AlertDeleteReMuzzik;
import com.jallemex.Muzzik.activity.AlertReMuzzik;
import com.jallemex.Muzzik.activity.NewUserDetailOther;
import com.jallemex.Muzzik.activity.NewUserDetailSelf;
import com.jallemex.Muzzik.activity.UserInfoDetail;
import com.jallemex.Muzzik.activity.UserList;
import com.jallemex.Muzzik.view.NewUserInfoSelf;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import config.cfgUrl;
import config.cfg_key;
import testsupport.AppHost;

/** J17: people and follows. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

    /**
     * Rebuilt for each test in setUp and stopped in tearDown, so no server state carries from one
     * test to the next.
     */
    AppHost host;
    /**
     * User maps as the host holds them, each with an "_id". Only me is signed in.
     */
    Map<String, Object> me, bob;

    @Before
    public void setUp() {
        host = new AppHost();
        // ann becomes the session user, so follow and remuzzik requests go out as her.
        // followSignedOutAsksToSignIn clears this token again.
        me = host.signIn(host.user("13800000001", "pw123456", "ann"));
        bob = host.user("13800000002", "pw123456", "bob");
        // Fields go on bob's map before any page opens. userInfoDetailShowsSchoolAndCompany adds
        // school, company and birthday the same way.
        bob.put("description", "bob sings");
        Map<String, Object> jazz = new java.util.LinkedHashMap<>();
        jazz.put("_id", "g1");
        jazz.put("name", "Jazz");
        // genres is a list of maps with _id and name. The page is expected to show the name.
        bob.put("genres", java.util.Collections.singletonList(jazz));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Walks the tree depth first and appends each shown TextView's text plus a newline. A layout
     * with a visible "bob" and a GONE "x" yields "bob\n".
     */
    static String text(View v) {
        StringBuilder b = new StringBuilder();
        // isShown is false when the view or any ancestor is not visible, so hidden text never
        // satisfies a contains check.
        if (v instanceof TextView && v.isShown()) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The list's first row that holds a view with that id, built as the list builds it. */
    static View row(ListView list, int id) {
        // Passes a null convertView, so each row is built fresh and rows that are not laid out yet
        // are found too. Returns null until the adapter has such a row, which runUntil polls for.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Guards against the adapter handing back no view for a position.
            if (row != null && row.findViewById(id) != null) return row;
        }
        return null;
    }

    /**
     * All visible text in the activity's window. Assertions only test it with contains.
     */
    static String screen(Activity a) {
        return text(a.getWindow().getDecorView());
    }

    /**
     * The title key picks the fans or following variant, url is the list request, and uid is the
     * list's owner.
     */
    static Intent userList(String title, String url, String uid) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserList.class);
        i.putExtra(cfg_key.KEY_TITLE, title);
        i.putExtra(cfg_key.KEY_REQURL, url);
        i.putExtra(cfg_key.KEY_UID, uid);
        return i;
    }

    /** J17: another user's page shows; follow and unfollow reach the server and both lists. */
    @Test
    public void otherUserProfileShowsAndFollows() throws Exception {
        String bobId = (String) bob.get("_id"), meId = (String) me.get("_id");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewUserDetailOther.class);
        i.putExtra(cfg_key.KEY_UID, bobId);
        // Opens bob's page, since KEY_UID names him.
        Activity a = AppHost.open(i);
        // The description shows only once the profile answer has arrived, so it marks the page as
        // loaded.
        assertTrue(AppHost.runUntil(() -> screen(a).contains("bob sings"), 10));
        assertTrue(screen(a).contains("bob"));
        assertTrue(screen(a).contains("Jazz")); // the music styles (MusicStyle)

        // The same area toggles the relation. This click follows, and the one further down on the
        // same page unfollows.
        a.findViewById(R.id.udetail_maigic_button2_area).performClick();
        // Checked in the server store, not on screen, so the request itself is proven.
        assertTrue(AppHost.runUntil(() -> host.server.store.hasFollow(meId, bobId), 10));

        // bob's fans must list ann.
        Activity fans = AppHost.open(userList(cfg_key.KEY_TITLE_FANS, cfgUrl.fans(bobId), bobId));
        assertTrue(AppHost.runUntil(() -> screen(fans).contains("ann"), 10));
        // ann's followings must list bob.
        Activity mine = AppHost.open(userList(cfg_key.KEY_TITLE_FOLLOWING, cfgUrl.followings(meId), meId));
        assertTrue(AppHost.runUntil(() -> screen(mine).contains("bob"), 10));

        a.findViewById(R.id.udetail_maigic_button2_area).performClick();
        assertTrue(AppHost.runUntil(() -> !host.server.store.hasFollow(meId, bobId), 10));
        Activity none = AppHost.open(userList(cfg_key.KEY_TITLE_FANS, cfgUrl.fans(bobId), bobId));
        // The condition is always false, so this only lets the list's request finish. Absence
        // can't be polled, because an empty screen before loading would pass at once.
        AppHost.runUntil(() -> false, 2);
        assertFalse(screen(none).contains("ann"));
    }

    /** In the user's fans list, a fan's follow button follows back, and again unfollows, on the server. */
    @Test
    public void followBackFromFansList() throws Exception {
        String bobId = (String) bob.get("_id"), meId = (String) me.get("_id");
        // bob follows ann, which makes him one of her fans, as the final assertion confirms.
        host.follow(bob, me);
        Activity fans = AppHost.open(userList(cfg_key.KEY_TITLE_FANS, cfgUrl.fans(meId), meId));
        assertTrue(AppHost.runUntil(() -> screen(fans).contains("bob"), 10));
        // SearchJobsTest.row gives the view holding bob's text. The follow button inside it has id
        // btn.
        View button = SearchJobsTest.row(fans.getWindow().getDecorView(), "bob").findViewById(R.id.btn);
        button.performClick();
        assertTrue(AppHost.runUntil(() -> host.server.store.hasFollow(meId, bobId), 10));
        // The same button now undoes the follow back.
        button.performClick();
        assertTrue(AppHost.runUntil(() -> !host.server.store.hasFollow(meId, bobId), 10));
        // ann's unfollow leaves bob's own follow of her in place.
        assertTrue(host.server.store.hasFollow(bobId, meId));
    }

    /** Signed out, the follow button sends the user to sign in and the server keeps no follow. */
    @Test
    public void followSignedOutAsksToSignIn() throws Exception {
        // Both the stored token and the in-memory one are cleared, so neither still carries ann's
        // session.
        util.data.ConfigHelper.WriteConfig(RuntimeEnvironment.getApplication(), cfg_key.KEY_CFG_TOKEN, ""); // as after signing out
        profile.UserProfile.setToken("");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewUserDetailOther.class);
        i.putExtra(cfg_key.KEY_UID, (String) bob.get("_id"));
        Activity a = AppHost.open(i);
        assertTrue(AppHost.runUntil(() -> screen(a).contains("bob sings"), 10));
        a.findViewById(R.id.udetail_maigic_button2_area).performClick();
        // The next started activity, waiting up to 3.
        Intent next = AppHost.nextActivity(3);
        assertEquals(com.jallemex.Muzzik.activity.Authorize.class.getName(), next.getComponent().getClassName());
        // The click reached no follow on the server at all.
        assertTrue(host.server.store.follows.all().isEmpty());
    }

    /** The page's info area opens the user's details, read from what the page got from the server. */
    @Test
    public void userInfoDetailShowsSchoolAndCompany() throws Exception {
        // Set before the page opens, so the profile answer carries them.
        bob.put("school", "Music School");
        bob.put("company", "Acme Records");
        bob.put("birthday", "1990-5-4");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewUserDetailOther.class);
        i.putExtra(cfg_key.KEY_UID, (String) bob.get("_id"));
        Activity a = AppHost.open(i);
        assertTrue(AppHost.runUntil(() -> screen(a).contains("bob sings"), 10));
        a.findViewById(R.id.udetail_info_area).performClick();
        Intent next = AppHost.nextActivity(3);
        assertEquals(UserInfoDetail.class.getName(), next.getComponent().getClassName());
        Activity info = AppHost.open(next);
        String shown = screen(info);
        assertTrue(shown.contains("Music School"));
        assertTrue(shown.contains("Acme Records"));
        // "1990-5-4" is shown as "1990.05.04": month and day are padded to two digits and joined
        // by dots.
        assertTrue(shown.contains("1990.05.04"));
    }

    /** On bob's page his post is remuzziked and then the remuzzik undone, each confirmed in its alert; both reach the server. */
    @Test
    public void remuzzikIsUndoneFromTheUsersPage() throws Exception {
        // p's _id is what reposts record under feedId.
        Map<String, Object> p = host.post(bob, "kbobsong", "Bob Song", "bob's words");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewUserDetailOther.class);
        i.putExtra(cfg_key.KEY_UID, (String) bob.get("_id"));
        Activity a = AppHost.open(i);
        // The page's first ListView holds bob's posts.
        ListView list = (ListView) AppHost.find(a.getWindow().getDecorView(), v -> v instanceof ListView);
        // Polls until the adapter builds a row with a remuzzik button, meaning the posts have
        // loaded.
        assertTrue(AppHost.runUntil(() -> row(list, R.id.remuzzik) != null, 10));
        // Not yet remuzziked, so the button must open AlertReMuzzik.
        confirm(a, row(list, R.id.remuzzik), AlertReMuzzik.class);
        assertTrue(AppHost.runUntil(() -> host.server.store.reposts.where("feedId", p.get("_id")).size() == 1, 10));
        // The row is built again, and now that the post is remuzziked the button must open
        // AlertDeleteReMuzzik.
        confirm(a, row(list, R.id.remuzzik), AlertDeleteReMuzzik.class);
        assertTrue(AppHost.runUntil(() -> host.server.store.reposts.where("feedId", p.get("_id")).isEmpty(), 10));
    }

    /** On one's own page, a pull to refresh while the server can't be reached still ends: the header closes. */
    @Test
    public void ownPageRefreshEndsWhenTheServerIsDown() throws Exception {
        // No KEY_UID, so the page is the signed-in user's own.
        Activity a = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), NewUserDetailSelf.class));
        assertTrue(AppHost.runUntil(() -> screen(a).contains("ann"), 10));
        AppHost.runUntil(() -> false, 1); // the page's own first requests are answered
        // The server is stopped only after the page's first load, so only the refresh's requests
        // fail.
        host.server.stop();
        NewUserInfoSelf page = (NewUserInfoSelf) a.findViewById(R.id.myProfile);
        // Taken from the shadow so the events go straight to the container's listener, bypassing
        // touch dispatch.
        View.OnTouchListener touch = shadowOf(page.container).getOnTouchListener();
        // Each pair is {action, y}: down at 0, moves to 0, 1000 and 2000, then up at 2000, a 2000
        // pixel downward drag.
        int[][] pull = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 0 }, { MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_MOVE, 2000 }, { MotionEvent.ACTION_UP, 2000 } };
        // x stays 10 and both event times are 0.
        for (int[] e : pull) touch.onTouch(page.container, MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        assertEquals(2, page.headView.getState()); // refreshing
        // The failed refresh must still bring the header to state 4.
        assertTrue(AppHost.runUntil(() -> page.headView.getState() == 4, 10));
    }

    /** On another user's page, a pull to refresh while the server can't be reached still ends. */
    @Test
    public void otherUserPageRefreshEndsWhenTheServerIsDown() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewUserDetailOther.class);
        i.putExtra(cfg_key.KEY_UID, (String) bob.get("_id"));
        Activity a = AppHost.open(i);
        assertTrue(AppHost.runUntil(() -> screen(a).contains("bob sings"), 10));
        AppHost.runUntil(() -> false, 1); // the page's own first requests are answered
        host.server.stop();
        com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx list = a.findViewById(R.id.listview);
        // HomeFeedsTest.pullDown drives the drag on this list.
        com.jallemex.Muzzik.home.HomeFeedsTest.pullDown(list);
        assertEquals(2, list.getState()); // refreshing
        assertTrue(AppHost.runUntil(() -> list.getState() == 4, 10));
    }

    /** Taps the row's remuzzik button and says yes in the alert it opens, which must be that one. */
    static void confirm(Activity a, View row, Class<?> alertClass) throws Exception {
        // Lets the page start its alert for a result, then checks the alert is the one expected.
        row.findViewById(R.id.remuzzik).performClick();
        AppHost.runUntil(() -> false, 1);
        // The page's next for-result start, which carries the alert's intent.
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(alertClass.getName(), ask.intent.getComponent().getClassName());
        Activity alert = AppHost.open(ask.intent);
        // Both alerts confirm through the view with id delete.
        alert.findViewById(R.id.delete).performClick();
        // Hands the alert's result back to the page as its activity result. Without it the page
        // never learns the answer and sends no request.
        shadowOf(a).receiveResult(ask.intent, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
    }

}
