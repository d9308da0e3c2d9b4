package profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import config.cfg_cache;
import config.cfg_key;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import service.MuzzikApp;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    @Test
    public void unreadCountsAreStoredAndNeverGoBelowZero() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationProfile.UnReadLikeCountUpdate(context, 1);
        NotificationProfile.UnReadLikeCountUpdate(context, 1);
        assertEquals(2, context.getSharedPreferences(cfg_cache.cacheUnreadCount, Context.MODE_PRIVATE)
                .getInt(cfg_key.ACTION_MOVED, -1));
        assertEquals(0, NotificationProfile.GetUnReadAtCount(context));
        NotificationProfile.UnReadLikeCountUpdate(context, -5);
        assertEquals(0, NotificationProfile.GetUnReadLikeCount(context));
        NotificationProfile.UnReadMessageCountUpdate(3);
        NotificationProfile.UnReadMessageCountUpdate(-1);
        assertEquals(2, NotificationProfile.GetUnReadMessageCount());
    }

    @Test
    public void lastNotificationIsMarkedReadOnlyByItsOwnType() throws Exception {
        JSONObject comment = new JSONObject().put(cfg_key.KEY_TYPE, cfg_key.ACTION_COMMENT);
        NotificationProfile.updateLastNotification(comment);
        assertFalse(NotificationProfile.getLastNotification().getBoolean(cfg_key.KEY_ISREAD));
        NotificationProfile.markLastNotificationRead(cfg_key.ACTION_FOLLOW);
        assertFalse(NotificationProfile.getLastNotification().getBoolean(cfg_key.KEY_ISREAD));
        NotificationProfile.markLastNotificationRead(cfg_key.ACTION_COMMENT);
        assertTrue(NotificationProfile.getLastNotification().getBoolean(cfg_key.KEY_ISREAD));
    }

    @Test
    public void pageBeforeSignInIsReopenedWithItsParamsUntilReleased() {
        Context context = RuntimeEnvironment.getApplication();
        AuthProfile.setPageName("Old");
        AuthProfile.setParams(cfg_key.KEY_UID, "7");
        AuthProfile.setPageName("TwDetail");
        AuthProfile.setParams(cfg_key.KEY_MSGID, "m1");
        Intent intent = AuthProfile.GetRecoverBeforeAuthIntent(context);
        assertEquals("com.jallemex.Muzzik.activity.TwDetail", intent.getComponent().getClassName());
        assertEquals("m1", intent.getStringExtra(cfg_key.KEY_MSGID));
        assertFalse(intent.hasExtra(cfg_key.KEY_UID));
        AuthProfile.release();
        assertNull(AuthProfile.GetRecoverBeforeAuthIntent(context));
    }

    @Test
    public void appIsTheManifestApplicationAndExitFinishesOpenActivities() {
        assertSame(RuntimeEnvironment.getApplication(), MuzzikApp.MuzzikAppInstance());
        Activity open = Robolectric.buildActivity(Activity.class).create().get();
        Activity closed = Robolectric.buildActivity(Activity.class).create().get();
        MuzzikApp.MuzzikAppInstance().addActicity(open);
        MuzzikApp.MuzzikAppInstance().addActicity(closed);
        MuzzikApp.MuzzikAppInstance().deleteActicity(closed);
        MuzzikApp.MuzzikAppInstance().exit();
        assertTrue(open.isFinishing());
        assertFalse(closed.isFinishing());
    }
}
