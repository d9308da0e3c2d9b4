/*
 * Robolectric tests for the settings screen (feedback, notify switch, cache clearing, sign-out,
 * support through an app market), for inviting friends from the phone's contacts, and for the @
 * list of fans. Each test gets a new AppHost with ann signed in, and the host's startBackground is
 * called. Three ContentProvider classes, registered under the contacts authority, supply contact
 * rows: a fixed pair, the same pair with the second held behind a latch, and 21 contacts. Tests
 * click views, take the next started intent with AppHost.nextActivity, open it, and check the
 * server store, stored config, toasts or the outgoing intent. The sign-out test swaps the JVM
 * security manager to refuse System.exit and restores it in a finally block.
 */
package com.jallemex.Muzzik.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.AlertMarkets;
import com.jallemex.Muzzik.activity.AlertPhone;
import com.jallemex.Muzzik.activity.AlertSignOut;
import com.jallemex.Muzzik.activity.EditSettings;
import com.jallemex.Muzzik.activity.InviteFriendsEx;
import com.jallemex.Muzzik.activity.invite.ContactsList;
import com.jallemex.Muzzik.activity.userlist.AtList;
import com.jallemex.Muzzik.activity.userlist.AtUserPool;
import com.jallemex.Muzzik.activity.feedBack;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import config.cfg_key;
import profile.UserProfile;
import testsupport.AppHost;
import util.data.ConfigHelper;

/** J20 and J3's sign-out: settings are kept, feedback is sent, signing out clears the token. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Rebuilt for each test in setUp and stopped in tearDown.
     */
    AppHost host;
    /**
     * ann's user map, whose _id the feedback must carry.
     */
    Map<String, Object> me;

    @Before
    public void setUp() {
        host = new AppHost();
        me = host.signIn(host.user("13800000001", "pw123456", "ann"));
        host.startBackground();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Opens a fresh settings screen on each call.
     */
    Activity settings() throws Exception {
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), EditSettings.class));
    }

    @Test
    public void feedbackIsSent() throws Exception {
        Activity s = settings();
        // The feedback area must start the feedBack screen.
        s.findViewById(R.id.setting_feedback_area).performClick();
        Intent toFeedback = AppHost.nextActivity(2);
        assertEquals(feedBack.class.getName(), toFeedback.getComponent().getClassName());
        Activity f = AppHost.open(toFeedback);
        ((EditText) f.findViewById(R.id.et_speakwords)).setText("more jazz please");
        // Sends the words typed above.
        f.findViewById(R.id.comment_done).performClick();
        assertTrue(AppHost.runUntil(() -> !host.server.store.feedbacks.all().isEmpty(), 10));
        // The first stored feedback. The test sends only one.
        Map<String, Object> sent = host.server.store.feedbacks.all().get(0);
        // [version,channel,model,sdk]: the channel the manifest names
        assertEquals("more jazz please[" + config.cfgVersion.Version() + ",official," + android.os.Build.MODEL + "," + android.os.Build.VERSION.SDK + "]",
                sent.get("content"));
        // The feedback is tied to the signed-in user.
        assertEquals(me.get("_id"), sent.get("user"));
        // The expected toast appears only after sending, so it is polled for.
        assertTrue(AppHost.runUntil(() -> "提交成功！谢谢反馈".equals(ShadowToast.getTextOfLatestToast()), 5));
    }

    @Test
    public void notifySettingIsKeptAndCacheCleared() throws Exception {
        // 3 MiB of zero bytes in the profile's cache dir gives the cache total a known size whose
        // text starts with "3".
        File cached = new File(UserProfile.getCacheDir(), "song.m4a");
        Files.write(cached.toPath(), new byte[3 * 1024 * 1024]);
        Activity s = settings();
        TextView total = s.findViewById(R.id.cache_total);
        // The total is computed after the screen opens, so it is polled.
        assertTrue(AppHost.runUntil(() -> total.getText().toString().startsWith("3"), 5));

        s.findViewById(R.id.setting_notify_area).performClick();
        // Read straight back from config: one click stores "0" under KEY_NEED_NOTIFY.
        assertEquals("0", ConfigHelper.ReadConfig(RuntimeEnvironment.getApplication(), cfg_key.KEY_NEED_NOTIFY));

        // Clearing deletes the file and the total must read "0M".
        s.findViewById(R.id.setting_clear_cache_area).performClick();
        assertTrue(AppHost.runUntil(() -> "0M".equals(total.getText().toString()), 5));
        assertFalse(cached.exists());
        // A second clear with nothing left shows a different toast, checked next.
        s.findViewById(R.id.setting_clear_cache_area).performClick();
        assertTrue(AppHost.runUntil(() -> "不需要清除缓存".equals(ShadowToast.getTextOfLatestToast()), 5));
    }

    /** J3: signing out ends the session on the server and clears the kept token. */
    @Test
    public void signOutClearsToken() throws Exception {
        // Taken before signing out, so the test can later see the server drop this token.
        String token = UserProfile.getToken();
        Activity s = settings();
        s.findViewById(R.id.setting_logout_area).performClick();
        Intent toAlert = AppHost.nextActivity(2);
        assertEquals(AlertSignOut.class.getName(), toAlert.getComponent().getClassName());
        Activity alert = AppHost.open(toAlert);
        // the app ends its process once signed out (System.exit): the test host refuses that exit
        SecurityManager before = System.getSecurityManager();
        // An array, so the anonymous manager can set the flag the test reads.
        boolean[] exited = new boolean[1];
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                // Records the exit, then refuses it so the test JVM keeps running.
                exited[0] = true;
                throw new SecurityException("exit refused by the test host");
            }
        });
        try {
            alert.findViewById(R.id.sign_out).performClick();
            try {
                // The refused exit may throw out of the looper inside runUntil, so it is caught
                // here.
                AppHost.runUntil(() -> exited[0], 10);
            } catch (SecurityException expected) {
            }
        } finally {
            // Restored in finally, so later tests run under the earlier manager.
            System.setSecurityManager(before);
        }
        assertTrue(exited[0]);
        // what the process left on disk as it ended (refused, the process would run on with its statics)
        assertEquals(null, ConfigHelper.ReadConfig(RuntimeEnvironment.getApplication(), cfg_key.KEY_CFG_TOKEN));
        assertTrue(alert.isFinishing());
        // Polled because the server session may end after the exit call.
        assertTrue(AppHost.runUntil(() -> !host.server.store.tokens.containsKey(token), 10));
    }

    /** With an app market on the phone, "support us" offers it and opens the app's page there. */
    @Test
    public void supportOpensTheMarket() throws Exception {
        // A package named as an app market, installed in the shadow package manager, so settings
        // has a market to offer.
        android.content.pm.PackageInfo market = new android.content.pm.PackageInfo();
        market.packageName = "com.xiaomi.market";
        market.applicationInfo = new android.content.pm.ApplicationInfo();
        market.applicationInfo.packageName = market.packageName;
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
        Activity s = settings();
        View support = s.findViewById(R.id.setting_support_area);
        // The support area is expected to be visible once a market package is installed.
        assertEquals(View.VISIBLE, support.getVisibility());
        support.performClick();
        Intent toMarkets = AppHost.nextActivity(2);
        assertEquals(AlertMarkets.class.getName(), toMarkets.getComponent().getClassName());
        Activity markets = AppHost.open(toMarkets);
        // Picks the market in the alert.
        markets.findViewById(R.id.app_two_icon).performClick();
        Intent out = AppHost.nextActivity(2);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        // A market details URI naming this app's own package.
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), out.getDataString());
    }

    /** The phone's contacts, as the test puts them in the contacts provider: name, number. */
    public static class Contacts extends android.content.ContentProvider {
        /**
         * Rows of {id, name, number}.
         */
        static final String[][] PEOPLE = { { "1", "Carol", "13900000001" }, { "2", "Dave", "13900000002" } };

        /**
         * Subclasses override this to change the contacts while reusing query.
         */
        String[][] people() {
            return PEOPLE;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] cols, String sel, String[] args, String order) {
            // The cursor has exactly the columns the caller asked for, in that order.
            android.database.MatrixCursor c = new android.database.MatrixCursor(cols);
            // Phone queries are told apart from contact queries by the URI prefix.
            boolean phones = uri.toString().startsWith(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
            // Contact URIs with more than one path segment get an empty cursor.
            if (!phones && uri.getPathSegments().size() > 1) return c; // a contact's photo: none
            for (String[] p : people()) {
                // A phone query returns one contact's number, matched by the selection ending in
                // "= " plus that contact's id. For Carol that is "= 1".
                if (phones && !sel.endsWith("= " + p[0])) continue;
                Object[] row = new Object[cols.length];
                for (int k = 0; k < cols.length; k++) {
                    String col = cols[k];
                    // Fills each requested column by name: _id, display_name, data1 (the number),
                    // has_phone_number 1 and data2 2. Any other column is null.
                    row[k] = col.equals("_id") ? p[0] : col.equals("display_name") ? p[1] : col.equals("data1") ? p[2]
                            : col.equals("has_phone_number") ? (Object) 1 : col.equals("data2") ? (Object) 2 : null;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // The remaining operations do nothing and report no rows.
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Invite friends: the contacts list shows the phone's contacts; a chosen one gets the SMS invite. */
    @Test
    public void contactsShowAndInviteBySms() throws Exception {
        // Registered under the contacts authority, so the app's contact queries reach this
        // provider.
        org.robolectric.Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        Activity invite = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), InviteFriendsEx.class));
        View sms = invite.findViewById(R.id.btn_sms);
        long t = android.os.SystemClock.uptimeMillis();
        // The button is pressed with raw touch events, down and then up 50 ms later at (1, 1).
        sms.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        sms.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        Intent toContacts = AppHost.nextActivity(2);
        assertEquals(ContactsList.class.getName(), toContacts.getComponent().getClassName());
        Activity contacts = AppHost.open(toContacts);
        // Waits for Dave, the second contact, so both rows are loaded before Carol is checked.
        assertTrue(AppHost.runUntil(() -> PeopleJobsTest.screen(contacts).contains("Dave"), 10));
        assertTrue(PeopleJobsTest.screen(contacts).contains("Carol"));

        View carol = SearchJobsTest.row(contacts.getWindow().getDecorView(), "Carol");
        // The row's parent is the list, which supplies its position for the item click.
        android.widget.ListView list = (android.widget.ListView) carol.getParent();
        // Selects Carol, so the invite goes to her.
        list.performItemClick(carol, list.getPositionForView(carol), 0);
        contacts.findViewById(R.id.btn_sms).performClick();
        Intent out = AppHost.nextActivity(2);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        // The SMS goes to the selected contact's number.
        assertEquals("13900000001", out.getStringExtra("address"));
        // The body starts with "@Carol " followed by the invite text.
        assertTrue(out.getStringExtra("sms_body").startsWith("@Carol "));

        // The phone button opens AlertPhone for a result before any call is placed.
        contacts.findViewById(R.id.btn_phone).performClick();
        AppHost.runUntil(() -> false, 1);
        Intent toPhone = org.robolectric.Shadows.shadowOf(contacts).getNextStartedActivityForResult().intent;
        Activity ask = AppHost.open(toPhone);
        assertTrue(ask instanceof AlertPhone);
        ask.findViewById(R.id.call).performClick();
        // Hands the alert's answer back, after which the contacts screen places the call.
        org.robolectric.Shadows.shadowOf(contacts).receiveResult(toPhone, org.robolectric.Shadows.shadowOf(ask).getResultCode(), org.robolectric.Shadows.shadowOf(ask).getResultIntent());
        Intent call = AppHost.nextActivity(2);
        assertEquals("android.intent.action.CALL", call.getAction());
        // Calls Carol's number, the selected contact.
        assertEquals("tel:13900000001", call.getDataString());
    }

    /** The phone's two contacts, the second read only once the test lets it through. */
    public static class SlowContacts extends Contacts {
        /**
         * Static because the provider instance is made by Robolectric. The test sets a new latch
         * before registering.
         */
        static java.util.concurrent.CountDownLatch second;

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] cols, String sel, String[] args, String order) {
            // Only the phone query for contact 2, whose selection ends "= 2", blocks, for up to 10
            // s. Carol's query goes straight through.
            if (sel != null && sel.endsWith("= 2")) try {
                second.await(10, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            // After release or timeout, answers as Contacts does.
            return super.query(uri, cols, sel, args, order);
        }
    }

    /** A contact read after the list first shows still gets its row. */
    @Test
    public void aContactReadLaterShows() throws Exception {
        SlowContacts.second = new java.util.concurrent.CountDownLatch(1);
        org.robolectric.Robolectric.setupContentProvider(SlowContacts.class, android.provider.ContactsContract.AUTHORITY);
        try {
            // Carol appears while Dave's number is still held back.
            Activity contacts = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), ContactsList.class));
            assertTrue(AppHost.runUntil(() -> PeopleJobsTest.screen(contacts).contains("Carol"), 10));
            // Lets Dave's query finish after the list has first shown.
            SlowContacts.second.countDown();
            assertTrue(AppHost.runUntil(() -> PeopleJobsTest.screen(contacts).contains("Dave"), 5));
        } finally {
            // Counts down again in finally, so a failed assertion leaves no query blocked.
            // Counting down a latch already at zero has no effect.
            SlowContacts.second.countDown();
        }
    }

    /** 21 contacts, the first two of one name. */
    public static class ManyContacts extends Contacts {
        @Override
        String[][] people() {
            // Ids run from 1 to 21. Names are Amy for the first two, Zoe for the 21st, and Pat2 to
            // Pat19 between. Numbers run "13900000010" to "13900000030".
            String[][] p = new String[21][];
            for (int i = 0; i < 21; i++)
                p[i] = new String[] { "" + (i + 1), i < 2 ? "Amy" : i == 20 ? "Zoe" : "Pat" + i, "139000000" + (10 + i) };
            return p;
        }
    }

    /** A repeated name among the first twenty contacts keeps no later contact out of the list. */
    @Test
    public void aRepeatedNameLeavesNoContactOut() throws Exception {
        org.robolectric.Robolectric.setupContentProvider(ManyContacts.class, android.provider.ContactsContract.AUTHORITY);
        Activity contacts = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), ContactsList.class));
        android.widget.ListView lv = contacts.findViewById(R.id.contact_List);
        assertTrue(AppHost.runUntil(() -> {
            // Builds every adapter row fresh and looks for Zoe, the last contact.
            for (int i = 0; i < lv.getAdapter().getCount(); i++)
                if (AppHost.withText(lv.getAdapter().getView(i, null, lv), "Zoe") != null) return true;
            return false;
        }, 10));
    }

    /** A press that is cancelled (a scroll takes the touch) leaves the invite button ready: the next quick tap invites. */
    @Test
    public void inviteTapAfterACancelledPressOpensTheContacts() throws Exception {
        View sms = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), InviteFriendsEx.class)).findViewById(R.id.btn_sms);
        long t = android.os.SystemClock.uptimeMillis();
        sms.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A cancel ends the first press without a click.
        sms.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // Lets any work queued by the cancel run before the next tap.
        AppHost.runUntil(() -> false, 1);
        t = android.os.SystemClock.uptimeMillis();
        sms.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        sms.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        Intent toContacts = AppHost.nextActivity(2);
        // The null check makes a missing start fail the assertion instead of throwing.
        assertTrue(toContacts != null && ContactsList.class.getName().equals(toContacts.getComponent().getClassName()));
    }

    /** The @ list: pulled down, it loads the user's fans from the server; the chosen ones go back to the caller. */
    @Test
    public void atListShowsFansToChoose() throws Exception {
        Map<String, Object> bob = host.user("13800000002", "pw123456", "bob");
        // bob follows ann, so he is one of her fans.
        host.follow(bob, me);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AtList.class);
        i.putExtra(cfg_key.KEY_MSG, "");
        // Built with an ActivityController rather than AppHost.open, and setup() takes it through
        // create, start and resume.
        org.robolectric.android.controller.ActivityController<AtList> c = org.robolectric.Robolectric.buildActivity(AtList.class, i).setup();
        Activity at = c.get();
        AppHost.runUntil(() -> false, 1);
        View list = at.findViewById(R.id.at_List);
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y 5, twenty moves every 20 px from 20 to 400, then up at 400: a 395 px drag.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 5, 0));
        for (int y = 20; y <= 400; y += 20)
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, 10, 400, 0));
        assertTrue(AppHost.runUntil(() -> PeopleJobsTest.screen(at).contains("bob"), 10));

        View row = SearchJobsTest.row(at.getWindow().getDecorView(), "bob");
        android.widget.ListView lv = (android.widget.ListView) row.getParent();
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        // Choosing the row records bob in AtUserPool.
        assertTrue(AtUserPool.isContain("bob"));
        at.findViewById(R.id.done).performClick();
        // done returns RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(at).getResultCode());
    }

    /** The @ list's refresh ends when the network drops while it reads the later pages of the fans. */
    @Test
    public void atListRefreshEndsWhenALaterPageFails() throws Exception {
        // bob becomes ann's fan, so there is a fans list to read.
        host.follow(host.user("13800000002", "pw123456", "bob"), me);
        java.util.concurrent.atomic.AtomicInteger asks = new java.util.concurrent.atomic.AtomicInteger();
        // Requests without a "page" query parameter pass. Each one with it is counted and fails
        // with an IOException.
        com.squareup.okhttp.Interceptor drop = chain -> {
            if (chain.request().httpUrl().queryParameter("page") == null) return chain.proceed(chain.request());
            asks.incrementAndGet();
            throw new java.io.IOException("network down");
        };
        // Added to HttpHelper's shared client and removed in finally, so later tests reach the
        // network normally.
        util.net.HttpHelper.getClient().interceptors().add(drop);
        try {
            Activity at = org.robolectric.Robolectric.buildActivity(AtList.class, new Intent(RuntimeEnvironment.getApplication(), AtList.class)).setup().get();
            AppHost.runUntil(() -> false, 1);
            com.jallemex.Muzzik.home.HomeFeedsTest.pullDown((android.widget.ListView) at.findViewById(R.id.at_List));
            // Waits for the first failed page request.
            assertTrue(AppHost.runUntil(() -> asks.get() > 0, 10));
            AppHost.runUntil(() -> false, 2);
            // After 2 more of running, exactly one page request has been tried, so the refresh
            // stopped at the failure rather than asking again.
            assertEquals(1, asks.get());
        } finally {
            util.net.HttpHelper.getClient().interceptors().remove(drop);
        }
    }
}
