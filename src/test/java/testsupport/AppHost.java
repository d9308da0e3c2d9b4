package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import config.cfg_key;
import profile.UserProfile;
import server.MuzzikServer;
import server.Store;
import util.DataHelper;
import util.data.ConfigHelper;

/**
 * Test host: the stand-in server, a user signed in as the sign-in screen leaves the app, and the
 * main looper run while the app's own threads talk to the server.
 */
public class AppHost {

    /**
     * Each host starts its own server. stop() stops it.
     */
    public final MuzzikServer server = MuzzikServer.start();

    /** The stand-in server, and the app's static state as a new process starts it (see freshProfile). */
    public AppHost() {
        // Runs before the test touches any of the app's statics.
        freshProfile();
    }

    /** A user kept on the server, with the password the app would send. */
    public Map<String, Object> user(String phone, String password, String name) {
        Map<String, Object> u = new java.util.LinkedHashMap<String, Object>();
        u.put("phone", phone);
        u.put("hashedPassword", password);
        u.put("name", name);
        return server.store.users.insert(u);
    }

    /** Signs the app in as that user: the profile and the config that Authorize writes on sign-in. */
    public Map<String, Object> signIn(Map<String, Object> u) {
        Context c = RuntimeEnvironment.getApplication();
        // The token is made by the server for this user's id.
        String token = server.store.newToken((String) u.get("_id"));
        UserProfile.setToken(token);
        UserProfile.setId((String) u.get("_id"));
        UserProfile.setName((String) u.get("name"));
        ConfigHelper.WriteConfig(c, cfg_key.KEY_LOGINTYPE, cfg_key.KEY_LOGINTYPE_PHONE);
        // The config keeps the token encrypted, while the profile keeps it plain.
        ConfigHelper.WriteConfig(c, cfg_key.KEY_CFG_TOKEN, DataHelper.Encrypt(token));
        ConfigHelper.WriteConfig(c, cfg_key.KEY_UID, (String) u.get("_id"));
        ConfigHelper.WriteConfig(c, cfg_key.KEY_UNAME, (String) u.get("name"));
        ConfigHelper.WriteConfig(c, cfg_key.KEY_WRITE_TOKEN_TIME, DataHelper.CgetCurrentTimeStamp() + "");
        return u;
    }

    /** Runs the main looper (and lets the app's threads work) until the condition holds. */
    public static boolean runUntil(BooleanSupplier done, int seconds) {
        // seconds * 20 passes: 10 seconds gives 200 passes of 50 ms looper time each. The real 50
        // ms sleep lets the app's own threads run between passes.
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt gives up and reports failure.
                return false;
            }
        }
        return false;
    }

    /** The next activity the app started, or null after the given seconds. */
    public static Intent nextActivity(int seconds) {
        final Intent[] next = new Intent[1];
        // The one-slot array lets the lambda hand out the intent. getNextStartedActivity takes it
        // off the queue, so each started activity is returned once.
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, seconds);
        return next[0];
    }

    /** Builds and shows the activity that the intent names, as the phone would. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private final Map<Class<?>, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private int startId;

    /** Runs the services that the app started, as the phone would: one running instance a class. */
    public void runServices() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends android.app.Service> c;
            try {
                c = Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Service.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // One controller per service class: create runs once, and later intents only get
            // startCommand, as a running service would.
            if (!services.containsKey(c)) services.put(c, Robolectric.buildService(c, i).create());
            // startId rises by one with every start, across all services.
            services.get(c).withIntent(i).startCommand(0, ++startId);
        }
    }

    public void stop() {
        // Services are destroyed before the server stops.
        for (org.robolectric.android.controller.ServiceController<? extends android.app.Service> c : services.values()) c.destroy();
        server.stop();
    }

    /**
     * A fresh start for the static state that an earlier test's run of the app left, as a new process
     * has it: the profile, the services' handlers, the addresses classes read once when loaded (an
     * earlier test's server), the pools of posts and users.
     */
    public static void freshProfile() {
        // the root folder as Grub's first run keeps it (else files land in ./null/)
        String root = android.os.Environment.getExternalStorageDirectory() + "/Muzzik";
        // Written to both the config and the profile, since the app reads the root folder from
        // each.
        ConfigHelper.WriteConfig(RuntimeEnvironment.getApplication(), cfg_key.KEY_ROOTDIR, root);
        UserProfile.setRootDir(root);
        // made once a process: this test's services make their own (an earlier test's background
        // service would otherwise get this test's messages, e.g. the sign-out that ends the process)
        service.BackgroundService.message_queue = null;
        service.PushService.message_queue = null;
        service.PlayService.message_queue = null;
        // These classes read their address once when loaded. Pointing them at the current server
        // keeps them off an earlier test's stopped one.
        setStatic(util.net.TwHelper.class, "PUSH_TW_URL", config.cfgUrl.push());
        setStatic(com.jallemex.Muzzik.activity.Recommendation.class, "REQUEST_URL", config.cfgUrl.matchSameInteresArtisttUser());
        setStatic(com.jallemex.Muzzik.IM.util.IMHelper.class, "FetchTokenFailTime", 0L); // one token ask each 10 s
        setStatic(util.media.MusicScanHelper.class, "CurrentState", 0); // not scanned yet: phoneSongs waits for this test's scan
        model.DeletePool.InitDeletePool();
        model.TwDetailPool.clear();
        model.UserInfoPool.clear();
        UserProfile.DestoryUserProfile();
        UserProfile.setWeChatCode("");
        UserProfile.setTokenUpdateTime(0);
        try {
            // The field is private and has no setter, so it is reset by reflection.
            java.lang.reflect.Field f = UserProfile.class.getDeclaredField("isRegisterSuccess");
            f.setAccessible(true);
            f.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts BackgroundService as BaseActivity does on the app's start, and runs it. */
    public void startBackground() {
        Context app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, service.BackgroundService.class));
        runServices();
    }

    /**
     * Song files on the phone (an audio header, over the scan's 300 KB floor) in its Music folder, found
     * by the scan that the app's start asks the background service for; the folder.
     */
    public java.io.File phoneSongs(String... names) throws java.io.IOException {
        // Storage must read as mounted for the scan to look at the Music folder.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        for (String name : names) {
            byte[] audio = new byte[400 * 1024];
            System.arraycopy("\0\0\0\030ftypM4A ".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), 0, audio, 0, 12);
            // One byte of the name at offset 100, so the files' contents differ.
            audio[100] = (byte) name.charAt(0);
            java.nio.file.Files.write(new java.io.File(dir, name + ".mp3").toPath(), audio);
        }
        Context app = RuntimeEnvironment.getApplication();
        // Asks the background service for the scan, as the app's start does.
        app.startService(new Intent(app, service.BackgroundService.class).putExtra("MessageType", 8196));
        runServices();
        // Fails the test if the scan has not finished within 10 seconds.
        if (!runUntil(util.media.MusicScanHelper::isScanfinish, 10)) throw new AssertionError("the phone's music was not scanned");
        return dir;
    }

    /** A music row (by "Ann") and a post of it by that user, on the stand-in store. */
    public Map<String, Object> post(Map<String, Object> by, String key, String song, String message) {
        Map<String, Object> m = new java.util.LinkedHashMap<String, Object>();
        m.put("key", key);
        m.put("name", song);
        m.put("artist", "Ann");
        server.store.music.insert(m);
        Map<String, Object> p = new java.util.LinkedHashMap<String, Object>();
        p.put("user", by.get("_id"));
        p.put("music", m.get("_id"));
        p.put("message", message);
        p.put("color", 1);
        return server.store.posts.insert(p);
    }

    /** A comment row on the stand-in store: by's words under the post p, made now. */
    public Map<String, Object> comment(Map<String, Object> p, Map<String, Object> by, String message) {
        Map<String, Object> c = new java.util.LinkedHashMap<String, Object>();
        c.put("feedId", p.get("_id"));
        c.put("user", by.get("_id"));
        c.put("message", message);
        c.put("createAt", Store.now());
        return server.store.comments.insert(c);
    }

    /** A like row on the stand-in store: by likes the post p. */
    public Map<String, Object> like(Map<String, Object> p, Map<String, Object> by) {
        Map<String, Object> l = new java.util.LinkedHashMap<String, Object>();
        l.put("user", by.get("_id"));
        l.put("feedId", p.get("_id"));
        return server.store.likes.insert(l);
    }

    /** A follow row on the stand-in store: from follows to. */
    public Map<String, Object> follow(Map<String, Object> from, Map<String, Object> to) {
        Map<String, Object> f = new java.util.LinkedHashMap<String, Object>();
        f.put("from", from.get("_id"));
        f.put("to", to.get("_id"));
        return server.store.follows.insert(f);
    }

    /** The first view in the tree (depth first) that matches, or null. */
    public static View find(View v, Predicate<View> match) {
        // Checks the parent before its children, so an outer match wins.
        if (match.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), match);
                if (r != null) return r;
            }
        return null;
    }

    /** The first TextView in the tree whose text contains that text, or null. */
    public static View withText(View v, String text) {
        // A part of the text is enough, and views with null text are skipped.
        return find(v, t -> t instanceof TextView && ((TextView) t).getText() != null && ((TextView) t).getText().toString().contains(text));
    }

    private static void setStatic(Class<?> c, String field, Object value) {
        try {
            java.lang.reflect.Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
