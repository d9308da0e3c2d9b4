package com.jallemex.Muzzik.people;

import android.app.Activity;
import android.content.Intent;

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

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    AppHost host;
    Map<String, Object> me, bob;

    @Before
    public void setUp() {
        host = new AppHost();
        me = host.signIn(host.user("13800000001", "pw123456", "ann"));
        bob = host.user("13800000002", "pw123456", "bob");
        BackgroundService.message_queue = null;
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class));
        host.runServices();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    void probe(String cls, String... extras) {
        try {
            Intent i = new Intent();
            i.setClassName(RuntimeEnvironment.getApplication(), "com.jallemex.Muzzik.activity." + cls);
            for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
            Activity a = AppHost.open(i);
            AppHost.runUntil(() -> false, 3);
            System.out.println("PROBE OK " + cls + ": " + PeopleJobsTest.screen(a).replace('\n', '|'));
        } catch (Throwable t) {
            System.out.println("PROBE FAIL " + cls + ": " + t);
            StackTraceElement[] st = t.getStackTrace();
            for (int k = 0; k < Math.min(8, st.length); k++) System.out.println("   at " + st[k]);
            if (t.getCause() != null) System.out.println("   cause " + t.getCause());
        }
    }

    @Test
    public void probeAll() {
        String bid = (String) bob.get("_id");
        probe("UserInfoDetail", cfg_key.KEY_UID, bid);
        probe("UserDetail", cfg_key.KEY_UID, bid);
        probe("follow.Follow");
        probe("Settings");
        probe("AlertMarkets");
        probe("InviteFriendsEx");
        probe("invite.ContactsList");
        probe("userlist.AtList", cfg_key.KEY_MSG, "");
        probe("AlertAvatar", cfg_key.KEY_UID, bid, cfg_key.KEY_UIMG, "");
        probe("ModefyName");
        probe("AlertModefytMotto");
        probe("AlertPhone");
    }
}
