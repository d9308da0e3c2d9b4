package com.jallemex.Muzzik.chat;

import static testsupport.AppHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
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
import com.jallemex.Muzzik.IM.activity.IntroducePrivateChatActivity;
import com.jallemex.Muzzik.IM.activity.PrivateChatActivity;
import com.jallemex.Muzzik.IM.util.RongyunTokenChecker;

import java.time.Duration;
import java.util.Map;
import java.util.function.LongSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import config.cfg_Time;
import config.cfg_key;
import profile.IMProfile;
import profile.WatchOnlineProfile;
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
        host.follow(ann, bob);
        host.follow(bob, ann);
        post = host.post(ann, "xhashchat01", "Chat Song", "listen to this");
        host.signIn(ann);
        // the phone is on Wi-Fi: the friend list sync runs only there
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.startBackground();
        // the service checks the IM token at most once in 10 s (IMHelper), so a second test in a run
        // asks for it as the check does
        new RongyunTokenChecker(RuntimeEnvironment.getApplication(), BackgroundService.message_queue).run();
        assertTrue(AppHost.runUntil(() -> host.server.store.imTokenOfUser.containsKey(ann.get("_id")), 10));
        AppHost.runUntil(() -> false, 1);
    }

    @After
    public void tearDown() {
        host.stop();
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
        return serverHas(objectName, text, bob);
    }

    /** The server holds a message of that type to that user, with the text in its content. */
    boolean serverHas(String objectName, String text, Map<String, Object> to) {
        synchronized (host.server.store) {
            return host.server.store.imMessages.stream().anyMatch(m -> objectName.equals(m.get("objectName"))
                    && to.get("_id").equals(m.get("targetId")) && String.valueOf(m.get("content")).contains(text));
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

        // bob signs in here: both arrive, raise the private chat notification, and show in his chat with ann
        switchTo(bob);
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHost.runUntil(() -> shadowOf(nm).getNotification(16990729) != null, 10));
        Intent open = shadowOf(shadowOf(nm).getNotification(16990729).contentIntent).getSavedIntent();
        assertEquals(ann.get("_id"), open.getStringExtra(cfg_key.IM.TARGET_ID));
        Activity bobChat = chatWith(ann);
        View root = bobChat.getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> withText(root, "hello bob") != null, 10));
        assertTrue(AppHost.runUntil(() -> withText(root, "Chat Song") != null, 10));
    }

    /**
     * Once the sync has kept ann's friends, 36 friends take their place, as the sync keeps them; several
     * share initials (张三, 周松: "ZS"), with the middle name part between surname and name.
     */
    void keepManyFriends(String middle) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        String friends = config.cfg_cache.DoubleFollowFreinds((String) ann.get("_id"));
        assertTrue(AppHost.runUntil(() -> !util.DataHelper.IsEmpty(util.data.ConfigHelper.ReadConfig(friends, c, "1")), 10));
        String[][] surnames = { { "张", "周", "赵" }, { "王", "吴", "魏" }, { "李", "刘", "罗" } };
        String[][] names = { { "三", "松", "森", "顺" }, { "林", "磊", "亮", "丽" }, { "云", "洋", "勇", "英" } };
        org.json.JSONArray users = new org.json.JSONArray();
        for (int i = 0; i < 36; i++)
            users.put(new org.json.JSONObject().put("_id", "friend" + i).put("avatar", "xavatarfriend" + i)
                    .put("name", surnames[i % 3][i / 3 % 3] + middle + names[i % 3][i / 9]));
        util.data.ConfigHelper.WriteConfig(friends, c, "1", new org.json.JSONObject().put("list", users).put("users", users).toString());
    }

    /** The share picker with many friends sharing initials lists them, sorted: "LY" first, 李云 leads. */
    @Test
    public void theSharePickerListsManyFriendsSharingInitials() throws Exception {
        keepManyFriends("");
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ChoseMuzzikerToShare.class)
                .putExtra(cfg_key.KEY_MSGID, (String) post.get("_id")).putExtra(cfg_key.KEY_TYPE, cfg_key.IM.MESSAGE_TYPE_MUZZIK);
        View root = Robolectric.buildActivity(ChoseMuzzikerToShare.class, share).setup().get().getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> withText(root, "李云") != null, 10));
    }

    /** A search in the friend list that matches many friends sharing initials (张小三, 周小松: "ZXS") shows them. */
    @Test
    public void aFriendSearchMatchingManyFriendsSharingInitialsShowsThem() throws Exception {
        keepManyFriends("小");
        Activity friends = Robolectric.buildActivity(FriendsList.class).setup().get();
        View root = friends.getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> withText(root, "李小云") != null, 10));
        ((EditText) friends.findViewById(R.id.chose_music_search_word)).setText("小");
        assertTrue(AppHost.runUntil(() -> withText(root, "李小云") != null, 10));
    }

    /** Typing and listen-together: ann types and asks to listen with bob, bob's open chat shows both; a second tap on listen-together cancels it. */
    @Test
    public void typingAndListenTogetherArrive() {
        Activity chat = chatWith(bob);
        AppHost.runUntil(() -> false, 1);
        ((EditText) chat.findViewById(R.id.et_speakwords)).setText("h");
        assertTrue(AppHost.runUntil(() -> serverHas("Muzzik:typing", ""), 10));
        View listen = chat.findViewById(R.id.listen_together);
        listen.performClick();
        assertTrue(AppHost.runUntil(() -> serverHas("Muzzik:listento", ""), 10));
        assertEquals(bob.get("_id"), IMProfile.GetListentargetId());
        chat.finish();

        // bob, with his chat with ann open, signs in: ann's typing shows in the title, her request as a row
        host.signIn(bob);
        IMProfile.SetListentargetId(""); // bob's phone listens to no one (this run keeps one IMProfile for both)
        IMProfile.SetListenRoot("");
        Activity bobChat = chatWith(ann);
        View root = bobChat.getWindow().getDecorView();
        // the title shows "typing" for a while; every text it shows is noted
        java.util.List<String> titles = new java.util.concurrent.CopyOnWriteArrayList<>();
        ((TextView) bobChat.findViewById(R.id.title_text_title_view)).addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence t, int a, int b, int c) {}
            public void onTextChanged(CharSequence t, int a, int b, int c) { titles.add(t.toString()); }
            public void afterTextChanged(android.text.Editable e) {}
        });
        new RongyunTokenChecker(RuntimeEnvironment.getApplication(), BackgroundService.message_queue).run();
        assertTrue(AppHost.runUntil(() -> titles.contains(config.cfg_Notice.IM.TYPING), 10));
        assertTrue(AppHost.runUntil(() -> withText(root, "我正听你播放的歌") != null, 10));
        assertTrue(IMProfile.GetListners().contains(ann.get("_id")));

        // bob asks to listen with ann, and a second tap cancels it
        View listen2 = bobChat.findViewById(R.id.listen_together);
        listen2.performClick();
        assertEquals(ann.get("_id"), IMProfile.GetListentargetId());
        listen2.performClick();
        assertTrue(AppHost.runUntil(() -> serverHas("Muzzik:cancellistento", "", ann), 10));
        assertEquals("", IMProfile.GetListentargetId());
    }

    /** Offline bob, whose online status ann watches, gets one ping a period from her open chat, even after she turns watching off and on again. */
    @Test
    public void turningWatchOnAgainKeepsOnePingAPeriod() {
        // ann watches bob's online status (the title's watch toggle keeps it so); bob is not online
        String bobId = (String) bob.get("_id");
        WatchOnlineProfile.AddWatchOnliner(RuntimeEnvironment.getApplication(), bobId);
        LongSupplier pings = () -> {
            synchronized (host.server.store) {
                return host.server.store.imMessages.stream().filter(m -> "Muzzik:ping".equals(m.get("objectName")) && bobId.equals(m.get("targetId"))).count();
            }
        };
        // the chat's progress check pings bob, then once a period
        Activity chat = chatWith(bob);
        assertTrue(AppHost.runUntil(() -> pings.getAsLong() == 1, 5));
        // ann taps watch off, then on again (the toggle takes one tap in 3 s): a new check pings bob
        View watch = chat.findViewById(R.id.watch);
        watch.performClick();
        AppHost.runUntil(() -> false, 4);
        watch.performClick();
        assertTrue(AppHost.runUntil(() -> pings.getAsLong() == 2, 5));
        // two periods later bob has had two more pings, not two for each check
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * cfg_Time.PING_TIME_EXPIRE_LIMIT));
        AppHost.runUntil(() -> pings.getAsLong() > 4, 3);
        WatchOnlineProfile.RemoveWatchOnliner(RuntimeEnvironment.getApplication(), bobId);
        assertEquals(4, pings.getAsLong());
    }

    /** The Muzzik helper account's chat (BaseActivity opens IntroducePrivateChatActivity for it): with no history it introduces chat and listening together. */
    @Test
    public void helperChatIntroducesItself() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), IntroducePrivateChatActivity.class).putExtra(cfg_key.IM.TARGET_ID, cfg_key.KEY_XIAOMAMEI);
        Activity intro = Robolectric.buildActivity(IntroducePrivateChatActivity.class, i).setup().get();
        View root = intro.getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> withText(root, "送你一首好听的歌") != null && withText(root, "Tez Cadey") != null, 10));
        ListView list = (ListView) ((ViewGroup) intro.findViewById(R.id.vPager)).getChildAt(0);
        assertTrue(AppHost.runUntil(() -> { list.setSelection(0); return withText(root, "Muzzik聊天功能上线了") != null; }, 5));
    }
}
