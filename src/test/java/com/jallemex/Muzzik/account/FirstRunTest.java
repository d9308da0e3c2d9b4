package com.jallemex.Muzzik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import service.BackgroundService;
import testsupport.AppHost;
import util.data.ConfigHelper;

/** J6: the first-run follows (Recommendation), the upgrade check and WebPage. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    AppHost host;
    Context app = RuntimeEnvironment.getApplication();
    Map<String, Object> me;

    @Before
    public void setUp() {
        host = new AppHost();
        AppHost.freshProfile();
        me = host.signIn(host.user("13600000001", "pw", "gus"));
        // Recommendation keeps the list URL it read when first loaded (an earlier test's server): this one's
        try {
            java.lang.reflect.Field f = Recommendation.class.getDeclaredField("REQUEST_URL");
            f.setAccessible(true);
            f.set(null, config.cfgUrl.matchSameInteresArtisttUser());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        app.startService(new Intent(app, BackgroundService.class));
        host.runServices();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = withText(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        return null;
    }

    @Test
    public void followAllOnRecommendationReachesTheServer() throws Exception {
        Map<String, Object> ann = host.user("13600000002", "x", "ann");
        Map<String, Object> bob = host.user("13600000003", "x", "bob");
        // as Authorize opens it after a sign-in
        Activity rec = AppHost.open(new Intent(app, Recommendation.class).putExtra(cfg_key.KEY_UID, (String) me.get("_id")));
        View root = rec.getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> withText(root, "ann") != null && withText(root, "bob") != null, 10));
        rec.findViewById(R.id.followall).performClick();
        Intent next = AppHost.nextActivity(10);
        assertNotNull(next);
        assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
        assertTrue(AppHost.runUntil(() -> host.server.store.hasFollow((String) me.get("_id"), (String) ann.get("_id"))
                && host.server.store.hasFollow((String) me.get("_id"), (String) bob.get("_id")), 10));
        assertEquals("*/*55", ConfigHelper.ReadConfig(app, "rdx")); // not shown again on the next start
        assertFalse(AppHost.open(next).isFinishing());
    }
}
