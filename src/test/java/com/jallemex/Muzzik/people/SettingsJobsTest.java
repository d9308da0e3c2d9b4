package com.jallemex.Muzzik.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.AlertSignOut;
import com.jallemex.Muzzik.activity.EditSettings;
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
import service.BackgroundService;
import testsupport.AppHost;
import util.data.ConfigHelper;

/** J20 and J3's sign-out: settings are kept, feedback is sent, signing out clears the token. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    AppHost host;
    Map<String, Object> me;

    @Before
    public void setUp() {
        host = new AppHost();
        me = host.signIn(host.user("13800000001", "pw123456", "ann"));
        BackgroundService.message_queue = null; // a new process: the service's handler is made anew (it is kept once made)
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class));
        host.runServices();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    Activity settings() throws Exception {
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), EditSettings.class));
    }

    @Test
    public void feedbackIsSent() throws Exception {
        Activity s = settings();
        s.findViewById(R.id.setting_feedback_area).performClick();
        Intent toFeedback = AppHost.nextActivity(2);
        assertEquals(feedBack.class.getName(), toFeedback.getComponent().getClassName());
        Activity f = AppHost.open(toFeedback);
        ((EditText) f.findViewById(R.id.et_speakwords)).setText("more jazz please");
        f.findViewById(R.id.comment_done).performClick();
        assertTrue(AppHost.runUntil(() -> !host.server.store.feedbacks.all().isEmpty(), 10));
        Map<String, Object> sent = host.server.store.feedbacks.all().get(0);
        assertTrue(((String) sent.get("content")).startsWith("more jazz please["));
        assertEquals(me.get("_id"), sent.get("user"));
        assertTrue(AppHost.runUntil(() -> "提交成功！谢谢反馈".equals(ShadowToast.getTextOfLatestToast()), 5));
    }

    @Test
    public void notifySettingIsKeptAndCacheCleared() throws Exception {
        File cached = new File(UserProfile.getCacheDir(), "song.m4a");
        Files.write(cached.toPath(), new byte[3 * 1024 * 1024]);
        Activity s = settings();
        TextView total = s.findViewById(R.id.cache_total);
        assertTrue(AppHost.runUntil(() -> total.getText().toString().startsWith("3"), 5));

        s.findViewById(R.id.setting_notify_area).performClick();
        assertEquals("0", ConfigHelper.ReadConfig(RuntimeEnvironment.getApplication(), cfg_key.KEY_NEED_NOTIFY));

        s.findViewById(R.id.setting_clear_cache_area).performClick();
        assertTrue(AppHost.runUntil(() -> "0M".equals(total.getText().toString()), 5));
        assertFalse(cached.exists());
        s.findViewById(R.id.setting_clear_cache_area).performClick();
        assertTrue(AppHost.runUntil(() -> "不需要清除缓存".equals(ShadowToast.getTextOfLatestToast()), 5));
    }

    /** J3: signing out ends the session on the server and clears the kept token. */
    @Test
    public void signOutClearsToken() throws Exception {
        String token = UserProfile.getToken();
        Activity s = settings();
        s.findViewById(R.id.setting_logout_area).performClick();
        Intent toAlert = AppHost.nextActivity(2);
        assertEquals(AlertSignOut.class.getName(), toAlert.getComponent().getClassName());
        Activity alert = AppHost.open(toAlert);
        // the app ends its process once signed out (System.exit): the test host refuses that exit
        SecurityManager before = System.getSecurityManager();
        boolean[] exited = new boolean[1];
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit refused by the test host");
            }
        });
        try {
            alert.findViewById(R.id.sign_out).performClick();
            try {
                AppHost.runUntil(() -> exited[0], 10);
            } catch (SecurityException expected) {
            }
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(exited[0]);
        // what the process left on disk as it ended (refused, the process would run on with its statics)
        assertEquals(null, ConfigHelper.ReadConfig(RuntimeEnvironment.getApplication(), cfg_key.KEY_CFG_TOKEN));
        assertTrue(alert.isFinishing());
        assertTrue(AppHost.runUntil(() -> !host.server.store.tokens.containsKey(token), 10));
    }
}
