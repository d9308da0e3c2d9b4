package com.jallemex.Muzzik.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.IM.activity.ChoseMuzzikerToShare;
import com.jallemex.Muzzik.IM.activity.FriendsList;
import com.jallemex.Muzzik.IM.activity.PrivateChatActivity;
import com.jallemex.Muzzik.IM.util.RongyunTokenChecker;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import config.cfg_key;
import service.BackgroundService;
import testsupport.AppHost;

/** J23: private chat through the Rong IM stand-in; a second user signs in on this phone and receives. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    AppHost host;
    Map<String, Object> ann, bob, post;

    @Before
    public void setUp() {
        host = new AppHost();
        ann = host.user("13800000001", "pw123456", "ann");
        bob = host.user("13800000002", "pw123456", "bob");
        ann.put("avatar", "xavatarann1");
        bob.put("avatar", "xavatarbob1");
        follow(ann, bob);
        follow(bob, ann);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("key", "xhashchat01");
        m.put("name", "Chat Song");
        m.put("artist", "Ann");
        host.server.store.music.insert(m);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("user", ann.get("_id"));
        p.put("music", m.get("_id"));
        p.put("message", "listen to this");
        p.put("color", 1);
        post = host.server.store.posts.insert(p);
        host.signIn(ann);
        // the phone is on Wi-Fi: the friend list sync runs only there
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // a new process: the service's handler is made anew (it is kept once made), and no IM token
        // was asked for yet (IMHelper allows one ask each 10 s)
        BackgroundService.message_queue = null;
        try {
            java.lang.reflect.Field f = com.jallemex.Muzzik.IM.util.IMHelper.class.getDeclaredField("FetchTokenFailTime");
            f.setAccessible(true);
            f.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class));
        host.runServices();
        assertTrue(AppHost.runUntil(() -> host.server.store.imTokenOfUser.containsKey(ann.get("_id")), 10));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    void follow(Map<String, Object> from, Map<String, Object> to) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("from", from.get("_id"));
        f.put("to", to.get("_id"));
        host.server.store.follows.insert(f);
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = withText(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        return null;
    }

    /** Clicks the list row that shows the text, as a tap on it would. */
    static void clickRow(View root, String text) {
        assertTrue(AppHost.runUntil(() -> withText(root, text) != null, 10));
        View row = withText(root, text);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    boolean serverHas(String objectName, String text) {
        synchronized (host.server.store) {
            return host.server.store.imMessages.stream().anyMatch(m -> objectName.equals(m.get("objectName"))
                    && bob.get("_id").equals(m.get("targetId")) && String.valueOf(m.get("content")).contains(text));
        }
    }

    /** Signs the other user in on this phone: the app fetches that user's IM token and connects. */
    void switchTo(Map<String, Object> u) {
        host.signIn(u);
        new RongyunTokenChecker(RuntimeEnvironment.getApplication(), BackgroundService.message_queue).run();
        assertTrue(AppHost.runUntil(() -> host.server.store.imTokenOfUser.containsKey(u.get("_id")), 10));
    }

    Activity chatWith(Map<String, Object> u) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class).putExtra(cfg_key.IM.TARGET_ID, (String) u.get("_id"));
        return Robolectric.buildActivity(PrivateChatActivity.class, i).setup().get();
    }

    static void dump(View v, String ind) {
        System.out.println("V " + ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " " + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v instanceof android.widget.AdapterView ? " count=" + ((android.widget.AdapterView<?>) v).getCount() : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void textAndSharedMuzzikReachTheOtherUser() throws Exception {
        // the friend list sync (started by BackgroundService) has kept ann's friends
        assertTrue(AppHost.runUntil(() -> !util.DataHelper.IsEmpty(util.data.ConfigHelper.ReadConfig(
                config.cfg_cache.DoubleFollowFreinds((String) ann.get("_id")), RuntimeEnvironment.getApplication(), "1")), 10));
        // the friend list (HomePage opens it) lists bob; a tap opens the chat with him
        Activity friends = Robolectric.buildActivity(FriendsList.class).setup().get();
        clickRow(friends.getWindow().getDecorView(), "bob");
        Intent chatIntent = AppHost.nextActivity(3);
        assertEquals(PrivateChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        Activity chat = AppHost.open(chatIntent);
        ((EditText) chat.findViewById(R.id.et_speakwords)).setText("hello bob");
        chat.findViewById(R.id.done_area).performClick();
        assertTrue(AppHost.runUntil(() -> serverHas("RC:TxtMsg", "hello bob"), 10));
        assertTrue(AppHost.runUntil(() -> withText(chat.getWindow().getDecorView(), "hello bob") != null, 5));
        chat.finish();

        // ann looks at the post (the app asks BackgroundService for its detail, which it keeps), then
        // "share to Muzzik friend" on it: the picker lists bob, a tap shares the post in the chat
        android.os.Bundle detail = new android.os.Bundle();
        detail.putString(cfg_key.KEY_MSGID, (String) post.get("_id"));
        BackgroundService.PostMessage(util.DataHelper.bundlePackageToMessage(new android.os.Message(), 64, detail));
        assertTrue(AppHost.runUntil(() -> !util.DataHelper.IsEmpty(util.data.ConfigHelper.ReadConfig(
                config.cfg_cache.cacheMuzzikDetail, RuntimeEnvironment.getApplication(), (String) post.get("_id"))), 10));
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ChoseMuzzikerToShare.class)
                .putExtra(cfg_key.KEY_MSGID, (String) post.get("_id")).putExtra(cfg_key.KEY_TYPE, cfg_key.IM.MESSAGE_TYPE_MUZZIK);
        Activity picker = Robolectric.buildActivity(ChoseMuzzikerToShare.class, share).setup().get();
        clickRow(picker.getWindow().getDecorView(), "bob");
        Activity shareChat = AppHost.open(AppHost.nextActivity(3));
        assertTrue(AppHost.runUntil(() -> serverHas("Muzzik:sharemuzzik", (String) post.get("_id")), 10));
        shareChat.finish();

        // bob signs in here: both arrive and show in his chat with ann
        switchTo(bob);
        Activity bobChat = chatWith(ann);
        View root = bobChat.getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> withText(root, "hello bob") != null, 10));
        assertTrue(AppHost.runUntil(() -> withText(root, "Chat Song") != null, 10));
    }
}
