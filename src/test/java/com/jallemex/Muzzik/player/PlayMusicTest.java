/*
 * Robolectric tests that drive the app's music playback end to end, from posting audio to the
 * in-process host's fake server store through to PlayService reporting a playing track. setUp
 * clears the play queue's static track, puts the play mode back to loop, signs a user in, gives
 * every media source a 3 s length and starts the background host; tearDown stops it. Most tests
 * open real activities (song list, player, cache page, the compose screen's local and liked lists,
 * the TV user page), press a row's button and then wait with AppHost.runUntil while
 * host.runServices() pumps started services. Helper methods find views by text or icon resource,
 * build list rows through the adapter, answer delete dialogs and send the notification's next
 * command straight to the service.
 */
package com.jallemex.Muzzik.player;

import static testsupport.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.AlertPlayers;
import com.jallemex.Muzzik.activity.CacheMusic;
import com.jallemex.Muzzik.activity.EditSleepTime;
import com.jallemex.Muzzik.activity.Player;
import com.jallemex.Muzzik.activity.Songlist;
import com.jallemex.Muzzik.adapter.PlayerLyricAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import config.cfg_Time;
import config.cfg_key;
import profile.PlayerProfile;
import profile.UserProfile;
import service.PlayService;
import testsupport.AppHost;
import util.data.ConfigHelper;
import util.net.LyricHelper;

/** J14 / J15 / J16: a post's music plays from the song list, the player, the cache and the phone's files. */
@RunWith(RobolectricTestRunner.class)
public class PlayMusicTest {

    /**
     * Made anew in setUp for every test, so its server store starts with no files, music or posts
     * beyond what the test adds.
     */
    AppHost host;
    /**
     * The signed-in user's record; its "_id" is what the song list and the TV page are opened
     * with, and post() and like() act as this user.
     */
    Map<String, Object> user;

    @Before
    public void setUp() {
        host = new AppHost();
        PlayQueue.ReleaseTask(); // a fresh start: the last test's track (static state) is not current
        // Resets the play mode to loop; singleLoopPlaysTheTrackAgainAtItsEnd relies on loop being
        // the mode its first press starts from.
        PlayerProfile.SetLoop();
        // Creates the user on the host and signs in, keeping the returned record for later posts
        // and page extras.
        user = host.signIn(host.user("13800000001", "pw123456", "ann"));
        // Robolectric's MediaPlayer: every source the app opens lasts 3 s
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        host.startBackground();
    }

    @After
    public void tearDown() {
        // Stops what startBackground started, after every test whether it passed or failed.
        host.stop();
    }

    /** A small audio file (an MPEG-4 audio header and data) on the media host, its music and a post. */
    Map<String, Object> post(String key, String name, String message) {
        // The name is appended after the fixed header, so each post's bytes differ; ISO_8859_1
        // maps each char to exactly one byte, keeping the NUL and control chars one byte each.
        byte[] audio = ("\0\0\0\030ftypM4A \0\0\0\0" + name).getBytes(StandardCharsets.ISO_8859_1);
        // Stored under the key the tests later find the cache copy by, as getCacheDir() plus the
        // key.
        host.server.store.files.put(key, audio);
        // The returned map reflects the server's record: tests read its "_id", "music" and
        // "playCount" after plays have happened and see the counted value.
        return host.post(user, key, name, message);
    }

    /**
     * find walks the tree from v and gives the first match, or null when none; contentEquals
     * compares the text whatever CharSequence type the TextView holds.
     */
    static View rowWithText(View v, String text) {
        return find(v, t -> t instanceof TextView && text.contentEquals(((TextView) t).getText()));
    }

    static View iconShowing(View v, int drawable) {
        // Matches by the resource id Robolectric recorded when the drawable was made; the null
        // check skips ImageViews that show nothing before shadowOf is asked about their drawable.
        return find(v, t -> t instanceof ImageView && ((ImageView) t).getDrawable() != null
                && shadowOf(((ImageView) t).getDrawable()).getCreatedFromResId() == drawable);
    }

    /** A list's rows, built as the list builds them (where the list has no room to lay them out here). */
    static ViewGroup rows(ListView list) {
        // A bare container so find can walk the built rows; nothing is measured or laid out, so
        // stacking them in a FrameLayout does no harm.
        ViewGroup rows = new android.widget.FrameLayout(list.getContext());
        // Skips header items at the start and footer items at the end: with 1 header, 20 songs and
        // 1 footer the adapter counts 22 and i runs from 1 to 20.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            rows.addView(list.getAdapter().getView(i, null, list));
        return rows;
    }

    /** The notification's next button. */
    static void notificationNext() {
        // Sends operate code 22 with an empty file path directly to PlayService, the way the
        // notification's next button reaches it, with no activity in between.
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), PlayService.class)
                .putExtra(cfg_key.KEY_OPERATECODE, 22).putExtra(cfg_key.KEY_FILEPATH, ""));
    }

    /** The lines the player's lyric list holds. */
    static java.util.List<String> lyricLines(View v) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        // Only a ListView whose adapter is a PlayerLyricAdapter adds lines, each row's lyric_words
        // text in adapter order.
        if (v instanceof ListView && ((ListView) v).getAdapter() instanceof PlayerLyricAdapter)
            for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++)
                lines.add(((TextView) ((ListView) v).getAdapter().getView(i, null, (ListView) v).findViewById(R.id.lyric_words)).getText().toString());
        // Recurses through every child, so lyric lists nested anywhere under the decor view are
        // collected; a ListView, being a ViewGroup, also has its attached children visited.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lines.addAll(lyricLines(((ViewGroup) v).getChildAt(i)));
        return lines;
    }

    /** Opens the user's song list as the profile does, and waits for its rows. */
    ActivityController<Songlist> songList() {
        // The uid and name extras choose whose posts the song list loads; the rows arrive later,
        // so callers wait for them.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Songlist.class)
                .putExtra(cfg_key.KEY_UID, (String) user.get("_id")).putExtra(cfg_key.KEY_UNAME, "ann");
        // setup() runs the activity through create, start and resume so it is on screen when
        // returned.
        return Robolectric.buildActivity(Songlist.class, i).setup();
    }

    void clickPlay(View root, String name) {
        // The song list's own play area; other pages pass their button id to the three-argument
        // form.
        clickPlay(root, name, R.id.song_list_play_button_area);
    }

    void clickPlay(View root, String name, int button) {
        // Fails the test if the named row does not appear within the limit.
        assertTrue(AppHost.runUntil(() -> rowWithText(root, name) != null, 10));
        View row = rowWithText(root, name);
        while (row.findViewById(button) == null) row = (View) row.getParent();
        row.findViewById(button).performClick();
        // The press only asks PlayService to play; its started commands run when
        // host.runServices() is pumped, so this polls both until isPlaying() is true.
        assertTrue(AppHost.runUntil(() -> { host.runServices(); return PlayService.isPlaying(); }, 20));
    }

    @Test
    public void sleepTimerStopsPlaybackAtTheTimeSet() {
        EditSleepTime settings = Robolectric.buildActivity(EditSleepTime.class).setup().get();
        // Choosing the 15 minute option sets the sleep timer that the rest of this test waits out.
        settings.findViewById(R.id.sleep_time_15_min_area).performClick();
        ImageView mark = settings.findViewById(R.id.sleep_time_15_min_selector);
        // The chosen option's selector shows the selected icon.
        assertEquals(R.drawable.icon_setting_message_remind_select, shadowOf(mark.getDrawable()).getCreatedFromResId());

        // a 16 minute track plays while the app is in the background
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(16 * 60000, 0));
        post("xhashlong1", "Long Song", "long");
        ActivityController<Songlist> songs = songList();
        clickPlay(songs.get().getWindow().getDecorView(), "Long Song");
        // Pausing the song list puts the app in the background while the track plays.
        songs.pause();
        // Ten minutes of main looper time is short of the 15 minute timer, so the track still
        // plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(PlayService.isPlaying());
        // Seven more minutes makes 17 in all, past the 15 minutes chosen, and playback has
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(7));
        assertFalse(PlayService.isPlaying());
        assertEquals(2, PlayService.getCurrentState());
        // Once the timer has fired, the stored sleep setting reads back as TIMER_SLEEP_MODE.
        assertEquals(cfg_Time.TIMER_SLEEP_MODE, cfg_Time.getSleepTime());
    }

    @Test
    public void sleepTimerTurnedOffLetsPlaybackGoOn() {
        EditSleepTime settings = Robolectric.buildActivity(EditSleepTime.class).setup().get();
        settings.findViewById(R.id.sleep_time_15_min_area).performClick();
        // Close is pressed after 15 minutes, so the last choice made is the one that counts.
        settings.findViewById(R.id.sleep_time_close_area).performClick();
        ImageView mark = settings.findViewById(R.id.sleep_time_close_selector);
        assertEquals(R.drawable.icon_setting_message_remind_select, shadowOf(mark.getDrawable()).getCreatedFromResId());

        // a 16 minute track ends in the background, past the 15 minutes chosen before the close
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(16 * 60000, 0));
        post("xhashoff01", "Off Song", "off");
        ActivityController<Songlist> songs = songList();
        clickPlay(songs.get().getWindow().getDecorView(), "Off Song");
        songs.pause();
        // Seventeen minutes takes playback past both the 15 minutes chosen earlier and the 16
        // minute track's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(17));
        // Services are pumped while waiting, since at 17 minutes playback may be moving on from
        // the ended track.
        assertTrue(AppHost.runUntil(() -> { host.runServices(); return PlayService.isPlaying(); }, 10));
        // Puts the sleep setting back to TIMER_SLEEP_MODE, the value it holds after a timer has
        // fired in the test above.
        cfg_Time.setSleepTime(cfg_Time.TIMER_SLEEP_MODE);
    }

    @Test
    public void songListPlaysAPostsMusicFromTheServer() throws Exception {
        // Rain Song is posted before Sun Song, so in the song list's newest-first order Sun sits
        // above Rain and Rain is the row after it.
        Map<String, Object> rain = post("xhashrain1", "Rain Song", "first");
        Map<String, Object> p = post("xhashsun22", "Sun Song", "second");
        View root = songList().get().getWindow().getDecorView();
        // Waiting for the older row means both rows are loaded before one is played.
        assertTrue(AppHost.runUntil(() -> rowWithText(root, "Rain Song") != null, 10));
        clickPlay(root, "Sun Song");
        assertEquals(p.get("_id"), PlayService.getPlayId());
        assertEquals("Sun Song", PlayService.getPlayingMusicName());
        // the download landed in the cache, and the server counted the play
        assertTrue(new File(UserProfile.getCacheDir() + "xhashsun22").isFile());
        // One play counted: the download from the server went through the play path once.
        assertEquals(1, p.get("playCount"));
        // the song list opened the player on it
        Intent player = AppHost.nextActivity(2);
        assertNotNull(player);
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
        assertEquals(4, PlayQueue.getCurrentPlayState());

        // the notification's next button: the song list's next row plays
        notificationNext();
        // Both the post id and isPlaying are checked, so a service still loading Rain Song does
        // not pass.
        assertTrue(AppHost.runUntil(() -> { host.runServices();
            return rain.get("_id").equals(PlayService.getPlayId()) && PlayService.isPlaying(); }, 20));
        assertEquals("Rain Song", PlayService.getPlayingMusicName());
        // Reopening the player intent shows the now-playing Rain Song, not the one it was started
        // for.
        Activity shown = AppHost.open(player);
        assertTrue(AppHost.runUntil(() -> rowWithText(shown.getWindow().getDecorView(), "Rain Song") != null, 5));
    }

    @Test
    public void playerShowsTheLyricLineOfThePlayingTime() throws Exception {
        Map<String, Object> p = post("xhashlyr01", "Lyric Song", "words");
        // Two timed lyric lines, the first starting at 0.5 s and the second at 1.5 s, stored as a
        // file on the host.
        host.server.store.files.put("xlyric0001", "[00:00.50]first line\n[00:01.50]second line\n".getBytes(StandardCharsets.UTF_8));
        // Links the lyric file key to this post's music record, so the player finds a lyric for
        // this track.
        host.server.store.music.get((String) p.get("music")).put("lyric", "xlyric0001");
        clickPlay(songList().get().getWindow().getDecorView(), "Lyric Song");
        Activity shown = AppHost.open(AppHost.nextActivity(2));
        // Waits for the last line, so the whole list is filled before its contents are compared.
        assertTrue(AppHost.runUntil(() -> lyricLines(shown.getWindow().getDecorView()).contains("second line"), 10));
        // The list starts with an empty line ahead of the two lyric lines.
        assertEquals("[, first line, second line]", lyricLines(shown.getWindow().getDecorView()).toString());
        // the line for a time: the last one begun before it
        assertEquals(0, LyricHelper.getPositionInPool(PlayerProfile.GetLyricData(), 1500));
        assertEquals(1, LyricHelper.getPositionInPool(PlayerProfile.GetLyricData(), 1501));
    }

    /** Toast.makeText as the framework has it: an app that targets SDK 29 or lower gets the text toast's view (Robolectric's gives none). */
    @org.robolectric.annotation.Implements(android.widget.Toast.class)
    public static class TextToastView extends org.robolectric.shadows.ShadowToast {
        @org.robolectric.annotation.Implementation
        protected static android.widget.Toast makeText(android.content.Context c, CharSequence text, int duration) {
            // Robolectric's own makeText builds and records the toast first; only its view is
            // added here.
            android.widget.Toast t = org.robolectric.shadows.ShadowToast.makeText(c, text, duration);
            // ToastPresenter.getTextToastView builds the framework's plain text toast layout,
            // which the test then searches for the icon.
            if (c.getApplicationInfo().targetSdkVersion < 30) t.setView(android.widget.ToastPresenter.getTextToastView(c, text));
            return t;
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = TextToastView.class)
    public void keptMusicShowsInCacheMusicAndPlaysFromThere() throws Exception {
        // a long track: the loop does not play (and report) it again while the test waits
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Map<String, Object> p = post("xhashkept1", "Kept Song", "kept");
        clickPlay(songList().get().getWindow().getDecorView(), "Kept Song");
        Activity player = AppHost.open(AppHost.nextActivity(2));
        // no lyric on the server: the player says so
        assertTrue(AppHost.runUntil(() -> lyricLines(player.getWindow().getDecorView()).contains("暂无歌词"), 10));
        // Asks the player to keep the playing track for later.
        player.findViewById(R.id.cache).performClick();
        // the notice, with its icon
        assertTrue(AppHost.runUntil(() -> org.robolectric.shadows.ShadowToast.showedToast("歌曲已缓存到本地"), 5));
        // The latest toast's view carries the download icon.
        assertNotNull(iconShowing(org.robolectric.shadows.ShadowToast.getLatestToast().getView(), R.drawable.icon_download_music));
        // The kept copy lands in the encode directory under the same file key as the streamed one.
        File kept = new File(UserProfile.getEncodeDir() + "xhashkept1");
        assertTrue(AppHost.runUntil(kept::isFile, 10));
        // the streamed copy goes; the cache page's play decodes the kept one
        File streamed = new File(UserProfile.getCacheDir() + "xhashkept1");
        // With the streamed copy removed, its return later shows the cache page's play rebuilt it
        // from the kept file.
        streamed.delete();
        // The cache page lists the kept track.
        View root = Robolectric.buildActivity(CacheMusic.class).setup().get().getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> rowWithText(root, "Kept Song") != null, 10));
        // the plays the server counted so far (a slow start may have played the post again)
        Object counted = p.get("playCount");
        // The cache page's rows use chose_musiclist_play_btn rather than the song list's play
        // area.
        clickPlay(root, "Kept Song", R.id.chose_musiclist_play_btn);
        // Pumps services until the cache directory copy exists again.
        assertTrue(AppHost.runUntil(() -> { host.runServices(); return streamed.isFile(); }, 10));
        assertEquals(0, PlayQueue.getCurrentPlayState());
        assertEquals("Kept Song", PlayService.getPlayingMusicName());
        // the cache page's play goes to no server
        assertEquals(counted, p.get("playCount"));
    }

    /** Presses the row's delete and says yes in the delete dialog. */
    static void deleteRow(Activity page, View row) {
        // Delete does not remove at once: it opens a dialog activity for a result.
        row.findViewById(R.id.chose_musiclist_delete).performClick();
        // A one-element array holds the request, since the lambda below cannot assign a local
        // variable.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] asked = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        // The assignment inside the condition keeps the request once the page has started it.
        assertTrue(AppHost.runUntil(() -> (asked[0] = shadowOf(page).getNextStartedActivityForResult()) != null, 5));
        // Hands the page RESULT_OK with the request's own extras plus "result" set to 16, standing
        // in for the dialog's yes.
        shadowOf(page).receiveResult(asked[0].intent, Activity.RESULT_OK, new Intent().putExtras(asked[0].intent).putExtra("result", 16));
    }

    @Test
    public void cacheMusicDeletesTheTrackPressedAfterOneAboveIsDeleted() throws Exception {
        String[][] tracks = {{"xhashcdel1", "Top Song"}, {"xhashcdel2", "Low Song"}};
        for (int i = 0; i < tracks.length; i++) {
            // Each track is written straight into the encode directory, as the player's keep would
            // leave it.
            File kept = new File(UserProfile.getEncodeDir() + tracks[i][0]);
            kept.getParentFile().mkdirs();
            java.nio.file.Files.write(kept.toPath(), tracks[i][1].getBytes(StandardCharsets.UTF_8));
            // Top gets 2000000000000 and Low 1999999999000, one second older, so Top is listed
            // first.
            kept.setLastModified(2000000000000L - i * 1000); // newest first: Top, then Low
            // The cached-music config entry keyed by the hash gives each file its hash, name and
            // artist for the page's rows.
            ConfigHelper.WriteConfig(config.cfg_cache.cacheCloundMusic, RuntimeEnvironment.getApplication(), tracks[i][0], new org.json.JSONObject()
                    .put(cfg_key.KEY_MUSICHASH, tracks[i][0]).put(cfg_key.KEY_MUSICNAME, tracks[i][1]).put(cfg_key.KEY_MUSICARTIST, "Ann").toString());
        }
        CacheMusic page = Robolectric.buildActivity(CacheMusic.class).setup().get();
        ListView list = page.findViewById(R.id.list);
        // Three items once both tracks are loaded.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getCount() == 3, 10));
        // the rows as the list would recycle them, shown (a press animates the row before it is handled)
        View top = list.getAdapter().getView(0, null, list), low = list.getAdapter().getView(1, null, list);
        // Adding them to the page puts them in a window, so pressing delete on them works as on a
        // shown row.
        page.addContentView(top, new ViewGroup.LayoutParams(-1, -2));
        page.addContentView(low, new ViewGroup.LayoutParams(-1, -2));
        deleteRow(page, top);
        // the row that showed Low Song shows it again, now first
        deleteRow(page, list.getAdapter().getView(0, low, list));
        // Low Song's kept file is gone from the encode directory.
        assertFalse(new File(UserProfile.getEncodeDir() + "xhashcdel2").exists());
        // One item is left after two deletes.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void singleLoopPlaysTheTrackAgainAtItsEnd() throws Exception {
        post("xhashoth01", "Other Song", "other");
        // Posted last, so One Song is the newest row.
        post("xhashone01", "One Song", "one");
        clickPlay(songList().get().getWindow().getDecorView(), "One Song");
        Activity player = AppHost.open(AppHost.nextActivity(2));
        // loop (the default) -> single loop
        player.findViewById(R.id.play_loop_state).performClick();
        assertTrue(AppHost.runUntil(PlayerProfile::isSingleRecycle, 3));
        // Past 2000 ms into the 3 s track, near its end.
        assertTrue(AppHost.runUntil(() -> { host.runServices(); return PlayService.getIntCurrentPosition() > 2000; }, 10));
        // The position back under 1000 ms while playing shows the track started over rather than
        // stopping.
        assertTrue(AppHost.runUntil(() -> { host.runServices(); return PlayService.getIntCurrentPosition() < 1000 && PlayService.isPlaying(); }, 10));
        // Still One Song, not the Other Song row next to it.
        assertEquals("One Song", PlayService.getPlayingMusicName());
        // single loop -> shuffle -> loop
        player.findViewById(R.id.play_loop_state).performClick();
        assertTrue(AppHost.runUntil(PlayerProfile::isShuffle, 3));
        player.findViewById(R.id.play_loop_state).performClick();
        assertTrue(AppHost.runUntil(() -> !PlayerProfile.isShuffle() && !PlayerProfile.isSingleRecycle(), 3));
    }

    @Test
    public void alertPlayersStartsThePlayerPicked() throws Exception {
        // Robolectric's package manager shadow, where two packages are set up so the picker has
        // players to offer.
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String app : new String[] {"com.netease.cloudmusic", "com.tencent.qqmusic"}) {
            android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
            pi.packageName = app;
            pi.applicationInfo = new android.content.pm.ApplicationInfo();
            pi.applicationInfo.packageName = app;
            pm.installPackage(pi);
            // Each package gets one activity with a MAIN and LAUNCHER filter, so a launch lookup
            // for the package finds it.
            android.content.ComponentName main = new android.content.ComponentName(app, app + ".Main");
            pm.addActivityIfNotPresent(main);
            android.content.IntentFilter f = new android.content.IntentFilter(Intent.ACTION_MAIN);
            f.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, f);
        }
        View root = Robolectric.buildActivity(AlertPlayers.class).setup().get().getWindow().getDecorView();
        // The first package's icon is shown on the picker.
        assertNotNull(iconShowing(root, R.drawable.icon_select_player_netease));
        // Pressing the second package's icon starts that player.
        iconShowing(root, R.drawable.icon_select_player_qq_music).performClick();
        Intent started = AppHost.nextActivity(3);
        // The intent started goes to the package pressed.
        assertEquals("com.tencent.qqmusic", started.getComponent().getPackageName());
    }

    @Test
    public void localFilesAreFoundAndPlay() throws Exception {
        // Puts two song files on the phone and gives back the directory they are in.
        File dir = host.phoneSongs("Sea Song", "Hill Song");
        // the compose screen's list of the phone's music
        ListView local = (ListView) ((ViewGroup) Robolectric.buildActivity(com.jallemex.Muzzik.activity.ChoseMusic.class).setup().get()
                .findViewById(R.id.vPager)).getChildAt(0);
        // Waits until the adapter holds at least four items.
        assertTrue(AppHost.runUntil(() -> local.getAdapter().getCount() >= 4, 10));
        // rows() builds the items between headers and footers, since the list is not laid out
        // here.
        ViewGroup root = rows(local);
        assertNotNull(rowWithText(root, "Sea Song"));
        clickPlay(root, "Hill Song", R.id.chose_musiclist_play_btn);
        // The queue marks the track as local rather than from the server.
        assertTrue(PlayQueue.isPlayLocal());
        // The service plays the file by its path in the songs directory.
        assertEquals(new File(dir, "Hill Song.mp3").getPath(), PlayService.getPlayingPath());
    }

    @Test
    public void localListDeletesTheSongPressedAfterOneAboveIsDeleted() throws Exception {
        host.phoneSongs("Sea Song", "Hill Song");
        Activity page = Robolectric.buildActivity(com.jallemex.Muzzik.activity.ChoseMusic.class).setup().get();
        ListView local = (ListView) ((ViewGroup) page.findViewById(R.id.vPager)).getChildAt(0);
        assertTrue(AppHost.runUntil(() -> local.getAdapter().getCount() >= 4, 10));
        // The wrapped adapter's positions skip the header, so 0 and 1 are the first two songs.
        android.widget.ListAdapter songs = ((android.widget.HeaderViewListAdapter) local.getAdapter()).getWrappedAdapter();
        View top = songs.getView(0, null, local), low = songs.getView(1, null, local);
        page.addContentView(top, new ViewGroup.LayoutParams(-1, -2));
        page.addContentView(low, new ViewGroup.LayoutParams(-1, -2));
        deleteRow(page, top);
        // the row that showed the second song shows it again, now first
        deleteRow(page, songs.getView(0, low, local));
        // After rebinding, the low view's holder names the second song's file path.
        String second = ((com.jallemex.Muzzik.adapter.holders.ChoseLocalMusicViewHolder) low.getTag()).filePath;
        // Deleting a phone song records its path under hideLocal instead of the check looking for
        // the file's removal.
        assertNotNull(ConfigHelper.ReadConfig(config.cfg_cache.hideLocal, RuntimeEnvironment.getApplication(), second));
    }

    @Test
    public void likedListDeletesTheSongPressedAfterOneAboveIsDeleted() throws Exception {
        // Both posts are liked by the signed-in user, so they show on page 1 of the compose
        // screen.
        host.like(post("xhashldel1", "Sky Song", "one"), user);
        host.like(post("xhashldel2", "Sun Song", "two"), user);
        Activity page = Robolectric.buildActivity(com.jallemex.Muzzik.activity.ChoseMusic.class).setup().get();
        ListView liked = (ListView) ((ViewGroup) page.findViewById(R.id.vPager)).getChildAt(1);
        // Rows are rebuilt on every poll, so liked songs loaded later are seen.
        assertTrue(AppHost.runUntil(() -> rowWithText(rows(liked), "Sky Song") != null && rowWithText(rows(liked), "Sun Song") != null, 10));
        android.widget.ListAdapter songs = ((android.widget.HeaderViewListAdapter) liked.getAdapter()).getWrappedAdapter();
        // Counted before any delete; two deletes take it to count - 2.
        int count = songs.getCount();
        View top = songs.getView(0, null, liked), low = songs.getView(1, null, liked);
        page.addContentView(top, new ViewGroup.LayoutParams(-1, -2));
        page.addContentView(low, new ViewGroup.LayoutParams(-1, -2));
        deleteRow(page, top);
        // the row that showed the second song shows it again, now first
        deleteRow(page, songs.getView(0, low, liked));
        assertEquals(count - 2, songs.getCount());
    }

    @Test
    public void aPhoneSongsId3v1TagNamesItsRowInTheLocalList() throws Exception {
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        // A 400 KB file: the header at the start, zeros in between and the tag at the end.
        byte[] audio = new byte[400 * 1024];
        // Copies the 12-byte header into the start of the buffer.
        System.arraycopy("\0\0\0\030ftypM4A ".getBytes(StandardCharsets.ISO_8859_1), 0, audio, 0, 12);
        // 409600 - 128 gives 409472 as the tag's first byte.
        int tag = audio.length - 128; // ID3v1: "TAG", a 30-byte title, a 30-byte artist, ...
        // Twelve bytes: "TAG" at the tag's start, then the title from tag + 3.
        System.arraycopy("TAGBlue Tide".getBytes(StandardCharsets.ISO_8859_1), 0, audio, tag, 12);
        // The artist field starts at tag + 33, right after the 3 marker bytes and the 30 title
        // bytes.
        System.arraycopy("Ann Lee".getBytes(StandardCharsets.ISO_8859_1), 0, audio, tag + 33, 7);
        java.nio.file.Files.write(new File(dir, "track01.mp3").toPath(), audio);
        // Called with no names, after the hand-written file is in place.
        host.phoneSongs();
        ListView local = (ListView) ((ViewGroup) Robolectric.buildActivity(com.jallemex.Muzzik.activity.ChoseMusic.class).setup().get()
                .findViewById(R.id.vPager)).getChildAt(0);
        // Waits until the adapter holds at least three items.
        assertTrue(AppHost.runUntil(() -> local.getAdapter().getCount() >= 3, 10));
        ViewGroup root = rows(local);
        // The row is titled from the tag's title, not from the file name.
        assertNotNull(rowWithText(root, "Blue Tide"));
        assertNotNull(rowWithText(root, "Ann Lee"));
    }

    @Test
    public void queueFetchesTheSongListsNextPageAsItNearsTheEnd() throws Exception {
        // Posted first, so it ends up oldest and last in the list.
        Map<String, Object> last = post("xhashq0021", "Song 21", "q");
        // The loop posts Song 20 down to Song 1, so Song 1 is newest: the list reads Song 1 to 20,
        // then Song 21.
        for (int i = 20; i >= 1; i--) post(String.format("xhashq%04d", i), "Song " + i, "q"); // newest first: Song 1 .. 20, then 21
        ListView list = songList().get().findViewById(R.id.twlistview);
        // Waits for the first twenty rows.
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 20, 10));
        ViewGroup rows = rows(list);
        // The first page ends at Song 20, so Song 21 is not yet loaded.
        assertNull(rowWithText(rows, "Song 21"));
        // Starting at Song 19 leaves two presses of next: Song 20, then Song 21, which needs the
        // next page.
        clickPlay(rows, "Song 19");
        for (String next : new String[] {"Song 20", "Song 21"}) {
            notificationNext();
            assertTrue(AppHost.runUntil(() -> { host.runServices(); return next.equals(PlayService.getPlayingMusicName()) && PlayService.isPlaying(); }, 20));
        }
        // Song 21 was played through the server once.
        assertEquals(1, last.get("playCount"));
    }

    /** The phone's MediaStore as the test fills it. */
    public static class Media extends android.content.ContentProvider {
        /**
         * One static cursor shared by all queries; rows a test adds stay in it for every later
         * query.
         */
        static final android.database.MatrixCursor rows = new android.database.MatrixCursor(new String[] {"_size", "artist", "title", "_data", "duration", "date_modified"});
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and sort, and gives every row.
         */
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return rows; }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void mediaStoreMusicUnder300KbIsLeftOutAndUnknownArtistsNamed() {
        // 409600 bytes is 400 KB and is kept; its "<unknown>" artist is replaced.
        Media.rows.addRow(new Object[] {"409600", "<unknown>", "Big Song", "/sdcard/big.mp3", "3000", "1"});
        // 102400 bytes is 100 KB, under 300 KB, so this row is left out.
        Media.rows.addRow(new Object[] {"102400", "Ann", "Small Song", "/sdcard/small.mp3", "3000", "2"});
        // Registers the provider under the "media" authority that MediaStore queries go to.
        Robolectric.setupContentProvider(Media.class, "media");
        java.util.List<java.util.HashMap<String, Object>> found = util.media.MusicScanHelper.getMediaStoreMusic(RuntimeEnvironment.getApplication());
        assertEquals(1, found.size());
        assertEquals("Big Song", found.get(0).get(cfg_key.KEY_MUSICNAME));
        assertEquals("unknown artist", found.get(0).get(cfg_key.KEY_MUSICARTIST));
    }

    /** A phone's MediaStore whose first song has no artist or title tag. */
    public static class UntaggedMedia extends Media {
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            // A new cursor on every query, unlike the shared one in Media.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"_size", "artist", "title", "_data", "duration", "date_modified"});
            // No artist or title: the result names it "untagged", from its file name without the
            // extension.
            c.addRow(new Object[] {"409600", null, null, "/sdcard/untagged.mp3", "3000", "1"});
            c.addRow(new Object[] {"409600", "Ann", "Sea Song", "/sdcard/sea.mp3", "3000", "2"});
            return c;
        }
    }

    @Test
    public void mediaStoreMusicWithoutArtistOrTitleIsListedWithTheRest() {
        Robolectric.setupContentProvider(UntaggedMedia.class, "media");
        java.util.List<java.util.HashMap<String, Object>> found = util.media.MusicScanHelper.getMediaStoreMusic(RuntimeEnvironment.getApplication());
        assertEquals(2, found.size());
        // The order differs from the cursor's: Sea Song, listed second, comes first.
        assertEquals("Sea Song", found.get(0).get(cfg_key.KEY_MUSICNAME));
        assertEquals("untagged", found.get(1).get(cfg_key.KEY_MUSICNAME));
        assertEquals("unknown artist", found.get(1).get(cfg_key.KEY_MUSICARTIST));
    }

    @Test
    public void aPlayerErrorGoesOnToTheNextSong() throws Exception {
        Map<String, Object> rain = post("xhashrain2", "Rain Song", "first");
        post("xhashbad01", "Bad Song", "second");
        // the bad song's player reports one error (not -38) half a second in
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
            if ("Bad Song".equals(PlayService.getPlayingMusicName()))
                info.scheduleErrorAtOffset(500, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return info;
        });
        clickPlay(songList().get().getWindow().getDecorView(), "Bad Song");
        // Rain Song was posted first, so it is the row after Bad Song and playback moves there.
        assertTrue(AppHost.runUntil(() -> { host.runServices();
            return rain.get("_id").equals(PlayService.getPlayId()) && PlayService.isPlaying(); }, 20));
        assertEquals("Rain Song", PlayService.getPlayingMusicName());
    }

    /** J16: Muzzik TV's user page (as BaseActivity opens it) plays a post of that user. */
    @Test
    public void tvUserPagePlaysAPost() throws Exception {
        Map<String, Object> p = post("xhashtvpl1", "Tv Song", "on tv");
        // Opened with the user's id and type "NewUserDetailOther", the extras that make the TV
        // page a user page.
        Activity tv = Robolectric.buildActivity(com.jallemex.Muzzik.activity.MuzzikTv.class, new Intent()
                .putExtra(cfg_key.KEY_UID, (String) user.get("_id")).putExtra(cfg_key.KEY_TYPE, "NewUserDetailOther")).setup().get();
        View root = tv.getWindow().getDecorView();
        ListView posts = root.findViewById(R.id.listview);
        // Scrolls to the last item on every poll, so the list binds rows further down until the
        // post's row shows.
        assertTrue(AppHost.runUntil(() -> { posts.setSelection(posts.getCount() - 1); return rowWithText(root, "Tv Song") != null; }, 10));
        // The TV page's rows play with the play id.
        clickPlay(root, "Tv Song", R.id.play);
        assertEquals(p.get("_id"), PlayService.getPlayId());
        // The server counted one play for this post.
        assertEquals(1, p.get("playCount"));
    }
}
