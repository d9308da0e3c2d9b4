/*
 * Robolectric tests of app start: Grub is built and set up, and each test asserts which activity
 * it starts next, depending on a stored sign-in and on splashes in the server store. launch() is
 * the shared entry; signedInDaysAgo prepares a signed-in config before it. The choice between
 * HomePage and HomePageNotAuth is checked on both sides of 180 days.
 */
package com.jallemex.Muzzik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jallemex.Muzzik.activity.ActivityPage;
import com.jallemex.Muzzik.activity.Grub;
import com.jallemex.Muzzik.activity.HomePage;
import com.jallemex.Muzzik.activity.HomePageNotAuth;

import java.io.File;
import java.util.LinkedHashMap;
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
import profile.UserProfile;
import testsupport.AppHost;
import util.DataHelper;
import util.data.ConfigHelper;

/** J1: Grub fetches the splash, then opens the first screen, signed in or not. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    AppHost host;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Launches Grub as the phone does and returns the screen it opens next. */
    Intent launch() {
        // setup runs the activity through create, start and resume, so Grub's start-up work begins
        // here; nextActivity then waits up to 15 for the screen it opens.
        Robolectric.buildActivity(Grub.class).setup();
        Intent next = AppHost.nextActivity(15);
        assertNotNull(next);
        return next;
    }

    /** A token kept in the config as Authorize leaves it, written that many days ago. */
    void signedInDaysAgo(int days) {
        host.signIn(host.user("13800000002", "pw", "bob"));
        // UserProfile is cleared after signIn, so the launch sees only what the config holds.
        UserProfile.DestoryUserProfile();
        // The stamp is taken as seconds: for 179 days the token time is 179 × 86400 = 15,465,600
        // before now, and the L suffix makes the product a long.
        ConfigHelper.WriteConfig(app, cfg_key.KEY_WRITE_TOKEN_TIME, (DataHelper.CgetCurrentTimeStamp() - days * 86400L) + "");
        ConfigHelper.WriteConfig(app, "rdx", "*/*55"); // Recommendation was seen
    }

    @Test
    public void launchFetchesTheSplashThenOpensHomePageNotAuth() throws Exception {
        Intent next = launch();
        assertEquals(HomePageNotAuth.class.getName(), next.getComponent().getClassName());
        Activity home = AppHost.open(next);
        assertFalse(home.isFinishing());
        // No splash is inserted here, yet the cached splash JSON must still contain a splashes
        // field, which shows the fetch ran.
        assertTrue(ConfigHelper.ReadConfig(cfg_cache.cacheSplash, app, cfg_key.KEY_SPLASH).contains("splashes"));
    }

    @Test
    public void aTokenWrittenWithin180DaysOpensHomePage() throws Exception {
        signedInDaysAgo(179);
        Intent next = launch();
        assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
        Activity home = AppHost.open(next);
        assertFalse(home.isFinishing());
    }

    @Test
    public void anOlderTokenOpensHomePageNotAuth() {
        // At 181 days the token is past the 180-day limit, so Grub opens the not-signed-in home
        // page.
        signedInDaysAgo(181);
        assertEquals(HomePageNotAuth.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aSplashInItsWindowShowsOnActivityPageThenHome() throws Exception {
        host.server.store.files.put("splashbg1", new byte[] {1, 2, 3});
        host.server.store.files.put("splashtx1", new byte[] {4, 5, 6});
        Map<String, Object> splash = new LinkedHashMap<>();
        splash.put("image", "splashbg1");
        splash.put("textImage", "splashtx1");
        // The window runs from a day before now to a day after, so the splash is current at
        // launch.
        splash.put("from", java.time.Instant.now().minusSeconds(86400).toString());
        splash.put("to", java.time.Instant.now().plusSeconds(86400).toString());
        host.server.store.splashes.insert(splash);
        Intent next = launch();
        assertEquals(ActivityPage.class.getName(), next.getComponent().getClassName());
        AppHost.open(next);
        // ActivityPage stores the text image in the splash directory under its file name.
        assertTrue(AppHost.runUntil(() -> new File(UserProfile.getSplashDir() + "splashtx1").isFile(), 10));
        // After the splash the app goes on to HomePageNotAuth, since nobody is signed in.
        next = AppHost.nextActivity(15);
        assertEquals(HomePageNotAuth.class.getName(), next.getComponent().getClassName());
    }
}
