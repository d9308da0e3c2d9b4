/*
 * Robolectric tests of what follows a first sign-in: following suggested users on Recommendation,
 * the offer and download of a newer apk, and the terms page in WebPage. Each test gets a fresh
 * AppHost in setUp, which creates and signs in the user gus and then starts the background work,
 * and tearDown stops it. Tests drive the UI by clicking views, then poll with AppHost.runUntil or
 * AppHost.nextActivity until the server store, the config or the next started Intent shows the
 * result.
 */
package com.jallemex.Muzzik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.HomePage;
import com.jallemex.Muzzik.activity.Recommendation;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import config.cfg_key;
import testsupport.AppHost;
import util.data.ConfigHelper;

/** J6: the first-run follows (Recommendation), the upgrade check and WebPage. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * Rebuilt before each test; the assertions read its server store.
     */
    AppHost host;
    Context app = RuntimeEnvironment.getApplication();
    /**
     * The signed-in user's server record; its _id is the follower checked in the store.
     */
    Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        me = host.signIn(host.user("13600000001", "pw", "gus"));
        host.startBackground();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void followAllOnRecommendationReachesTheServer() throws Exception {
        // Both users are created before Recommendation opens, so the list it loads from the server
        // can contain them.
        Map<String, Object> ann = host.user("13600000002", "x", "ann");
        Map<String, Object> bob = host.user("13600000003", "x", "bob");
        // as Authorize opens it after a sign-in
        Activity rec = AppHost.open(new Intent(app, Recommendation.class).putExtra(cfg_key.KEY_UID, (String) me.get("_id")));
        View root = rec.getWindow().getDecorView();
        // Follow-all is pressed only once both names show, so the list has loaded first.
        assertTrue(AppHost.runUntil(() -> AppHost.withText(root, "ann") != null && AppHost.withText(root, "bob") != null, 10));
        rec.findViewById(R.id.followall).performClick();
        Intent next = AppHost.nextActivity(10);
        assertNotNull(next);
        assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
        // The follows reach the server after HomePage is started, so they are polled rather than
        // checked once.
        assertTrue(AppHost.runUntil(() -> host.server.store.hasFollow((String) me.get("_id"), (String) ann.get("_id"))
                && host.server.store.hasFollow((String) me.get("_id"), (String) bob.get("_id")), 10));
        // This is the same value LaunchTest.signedInDaysAgo writes to mark Recommendation as seen.
        assertEquals("*/*55", ConfigHelper.ReadConfig(app, "rdx")); // not shown again on the next start
        // The HomePage that follow-all started must stay open once created.
        assertFalse(AppHost.open(next).isFinishing());
    }

    @Test
    public void aNewerApkOnTheServerIsOfferedAndDownloaded() throws Exception {
        // "apk bytes" is 9 bytes long, which is the file length the download check below waits
        // for.
        host.server.store.files.put("muzzik-99.apk", "apk bytes".getBytes());
        Map<String, Object> apk = new java.util.LinkedHashMap<>();
        // 99.0 is the version the Upgrade heading shows, checked below.
        apk.put("version", "99.0");
        // updateLogs is a list of maps with an info field; each entry shows on Upgrade as a
        // bulleted line.
        apk.put("updateLogs", java.util.Arrays.asList(java.util.Collections.singletonMap("info", "faster start")));
        apk.put("downloadUrl", host.server.url() + "/media/muzzik-99.apk");
        host.server.store.apks.insert(apk);
        // the background service asks for the latest apk ten seconds after it starts; the home page offers it
        AppHost.open(new Intent(app, com.jallemex.Muzzik.activity.HomePageNotAuth.class));
        // The limit is 20, not the usual 10, to cover the service's delay noted above.
        Intent offer = AppHost.nextActivity(20);
        assertNotNull(offer);
        assertEquals(com.jallemex.Muzzik.activity.Upgrade.class.getName(), offer.getComponent().getClassName());
        Activity upgrade = AppHost.open(offer);
        View root = upgrade.getWindow().getDecorView();
        assertNotNull(AppHost.withText(root, "更新你的软件到最新版本 99.0"));
        assertNotNull(AppHost.withText(root, "●     faster start"));
        upgrade.findViewById(R.id.update).performClick();
        // runServices is called inside the poll so the download job gets to run between checks.
        assertTrue(AppHost.runUntil(() -> { host.runServices();
            // listFiles returns null while the update directory does not exist, hence the null
            // check; exactly one file of 9 bytes means the stored apk arrived whole.
            java.io.File[] got = new java.io.File(profile.UserProfile.getUpdateDir()).listFiles();
            return got != null && got.length == 1 && got[0].length() == 9; }, 10));
    }

    @Test
    public void webPageShowsTheTermsAndOpensThemInABrowser() throws Exception {
        // the terms link on the register screen
        Activity reg = AppHost.open(new Intent(app, com.jallemex.Muzzik.activity.account.RegisterViaPhone.class));
        reg.findViewById(R.id.click_to_get_watch_provision).performClick();
        Activity web = AppHost.open(AppHost.nextActivity(5));
        // Robolectric's WebView shadow records the last URL given to it, so the check reads that
        // record.
        assertEquals("http://www.app-info.example/about.html",
                org.robolectric.Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("正在加载...", ((TextView) web.findViewById(R.id.title_web_view)).getText().toString());
        web.findViewById(R.id.web_view_more).performClick();
        // This wait is not asserted; with no dialog, getLatestDialog below returns null and the
        // test stops there.
        AppHost.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null, 2);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.menu_open_with_browser).performClick();
        Intent browser = AppHost.nextActivity(5);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.app-info.example/about.html", browser.getDataString());
    }

    /**
     * Recommendation is opened with no KEY_UID extra this time, and still lists ann.
     */
    @Test
    public void oneFollowOnRecommendationReachesTheServer() throws Exception {
        Map<String, Object> ann = host.user("13600000004", "x", "ann");
        Activity rec = AppHost.open(new Intent(app, Recommendation.class));
        View root = rec.getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> AppHost.withText(root, "ann") != null, 10));
        // Ancestors are walked until one contains follow_btn, so the button clicked is the one in
        // ann's row.
        View row = AppHost.withText(root, "ann");
        while (row.findViewById(R.id.follow_btn) == null) row = (View) row.getParent();
        View follow = row.findViewById(R.id.follow_btn);
        follow.performClick();
        assertTrue(AppHost.runUntil(() -> host.server.store.hasFollow((String) me.get("_id"), (String) ann.get("_id")), 10));
        assertTrue(AppHost.runUntil(() -> follow.getVisibility() == View.GONE, 3)); // the button goes once followed
    }
}
