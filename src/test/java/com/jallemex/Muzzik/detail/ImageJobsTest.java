/*
 * Drives three image and style screens against the host that ComposeJobsTest sets up, then checks
 * the files and server records they leave behind. setUp borrows that test's host and registers
 * Gallery under the media store authority, so the app's picture queries return whatever paths
 * Gallery.files holds. photo() writes a 300x200 JPEG whose sizes the crop and turn checks are
 * measured against. The photo test walks compose steps one to four, handing each started
 * activity's result back to step two by hand through its shadow.
 */
package com.jallemex.Muzzik.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.jallemex.Muzzik.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import testsupport.AppHost;

/** J13: an image chosen from the phone's pictures, cropped and uploaded with the post; music styles. */
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {

    AppHost host;
    /**
     * A whole test instance used as a helper: its setUp must run before host is read, and its
     * composeWith and next methods drive the compose screens.
     */
    ComposeJobsTest compose = new ComposeJobsTest();

    /** The phone's media store: the pictures the gallery holds, newest first. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance, not the test; a test assigns
         * it before the picker queries, and the empty default gives a cursor with no rows.
         */
        static String[] files = new String[0];

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection, selection and order: every query gets a one-column DATA
         * cursor listing files in array order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            for (String f : files) c.addRow(new Object[] { f });
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * insert, delete and update do nothing, since the tests only read from the gallery.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        compose.setUp();
        host = compose.host;
        // Registered after compose.setUp so queries under MediaStore.AUTHORITY reach Gallery.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(Gallery.class));
    }

    @After
    public void tearDown() {
        compose.tearDown();
    }

    /** A 300x200 photo on the phone: red, with a blue middle square. */
    static String photo() throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // Columns 50 to 249 over all 200 rows: a 200x200 blue block centred in the 300-wide image.
        for (int x = 50; x < 250; x++) for (int y = 0; y < 200; y++) b.setPixel(x, y, Color.BLUE);
        // A fixed name in the app's cache dir, so a second call overwrites the same file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM-1.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 95, out); }
        // the first file decode sets up the native runtime's JNI constants: here, on the test's thread,
        // since the first two at once on the app's threads can hang the host's JVM
        BitmapFactory.decodeFile(f.getPath());
        return f.getPath();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // decodes files as the phone does
    public void aChosenPhotoIsCroppedAndUploadedWithThePost() throws Exception {
        // Set before composeWith so the picker's first query finds exactly this one photo.
        Gallery.files = new String[] { photo() };
        Activity one = compose.composeWith("xhashsong4", "Photo Song", "Ann");
        one.findViewById(R.id.next).performClick();
        Activity two = compose.next(com.jallemex.Muzzik.activity.ComposeStepTwo.class);
        two.findViewById(R.id.image_area).performClick();
        // The tap only records the intent; the picker is then built separately from that same
        // intent.
        ShadowActivity.IntentForResult pick = shadowOf(two).getNextStartedActivityForResult();
        assertEquals(com.jallemex.Muzzik.ImageSelector.activity.SelectImage.class.getName(), pick.intent.getComponent().getClassName());
        Activity select = Robolectric.buildActivity(com.jallemex.Muzzik.ImageSelector.activity.SelectImage.class, pick.intent).setup().get();
        android.widget.GridView grid = select.findViewById(R.id.image_grid);
        // The grid fills asynchronously; a count of 1 matches the single Gallery row.
        assertTrue(AppHost.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1, 5));
        // the cell shows the photo (300x200), not the 24x24 placeholder
        assertTrue(AppHost.runUntil(() -> {
            Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) grid.getChildAt(0).findViewById(R.id.image_view)).getDrawable()).getBitmap();
            // For 300x200, 300*2 == 200*3 == 600, and any scaled thumbnail keeping 3:2 passes; the
            // 24x24 placeholder gives 48 against 72 and fails.
            return shown.getWidth() * 2 == shown.getHeight() * 3;
        }, 10));
        // Clicks position 0 with id 0, using a fresh view from the adapter.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(select.isFinishing());
        // Feeding the picker's result to step two is what makes it start the cropper.
        shadowOf(two).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        ShadowActivity.IntentForResult crop = shadowOf(two).getNextStartedActivityForResult();
        assertEquals(com.jallemex.Muzzik.activity.CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        Activity cropper = Robolectric.buildActivity(com.jallemex.Muzzik.activity.CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.crop_done).performClick();
        // the centre square of the photo replaces the picked copy
        String cropped = crop.intent.getData().getPath();
        Bitmap square = BitmapFactory.decodeFile(cropped);
        // 200 is the photo's shorter side, the largest centred square in 300x200.
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        shadowOf(two).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        two.findViewById(R.id.next).performClick();
        // Step three is passed through with no input.
        compose.next(com.jallemex.Muzzik.activity.ComposeStepThree.class).findViewById(R.id.next).performClick();
        Activity four = compose.next(com.jallemex.Muzzik.activity.ComposeStepFour.class);
        // the card is drawn from the chosen image before "done" shows
        assertTrue(AppHost.runUntil(() -> four.findViewById(R.id.done).getVisibility() == android.view.View.VISIBLE, 10));
        four.findViewById(R.id.done).performClick();
        // runServices is called on every poll, so queued service work keeps running until the one
        // post is stored.
        assertTrue(AppHost.runUntil(() -> { host.runServices(); return host.server.store.posts.all().size() == 1; }, 15));
        // The key comes from the app's own helper applied to the cropped file, so the check
        // matches whatever that helper computes.
        String key = util.FileHelper.getFileQiniuHashCode(cropped);
        // the image went to the media host through the Qiniu stand-in, under its key
        assertTrue(AppHost.runUntil(() -> host.server.store.files.containsKey(key), 10));
    }

    /** UpdateMusicStyle (from EditUserInfo): the styles tapped are saved on the server and handed back. */
    @Test
    public void chosenMusicStylesAreSaved() throws Exception {
        // Three genres, of which only two are tapped; Pop is the one that must stay unsaved.
        for (String name : new String[] { "Rock", "Jazz", "Pop" }) {
            Map<String, Object> g = new java.util.LinkedHashMap<>();
            g.put("name", name);
            host.server.store.genres.insert(g);
        }
        org.robolectric.android.controller.ActivityController<com.jallemex.Muzzik.activity.UpdateMusicStyle> c =
                Robolectric.buildActivity(com.jallemex.Muzzik.activity.UpdateMusicStyle.class).setup();
        Activity styles = c.get();
        android.view.View root = styles.findViewById(R.id.musicStyles);
        assertTrue(AppHost.runUntil(() -> AppHost.withText(root, "Jazz") != null, 10));
        // The click goes to the text's parent, the tappable cell.
        for (String name : new String[] { "Rock", "Jazz" }) ((android.view.View) AppHost.withText(root, name).getParent()).performClick();
        // The condition never holds, so this runs its full one-second span and lets the taps
        // settle before saving.
        AppHost.runUntil(() -> false, 1);
        // The view with id player is the button that saves and closes this screen.
        styles.findViewById(R.id.player).performClick();
        assertTrue(AppHost.runUntil(styles::isFinishing, 5));
        // Saving is asynchronous, so the test waits on the server's user record after the screen
        // finishes.
        assertTrue(AppHost.runUntil(() -> host.server.store.users.get((String) compose.ann.get("_id")).get("genres") != null, 10));
        java.util.List<?> saved = (java.util.List<?>) host.server.store.users.get((String) compose.ann.get("_id")).get("genres");
        assertEquals(2, saved.size());
        java.util.Set<Object> names = new java.util.HashSet<>();
        // Compares names as a set, so the order in which genres were saved does not matter.
        for (Object g : saved) names.add(((Map<?, ?>) g).get("name"));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Rock", "Jazz")), names);
        String handedBack = shadowOf(styles).getResultIntent().getStringExtra(config.cfg_key.KEY_MUSIC_STYLE);
        // handedBack is the failure message, so a mismatch shows the whole string.
        assertTrue(handedBack, handedBack.contains("Rock") && handedBack.contains("Jazz") && !handedBack.contains("Pop"));
        assertTrue(AppHost.runUntil(() -> "修改成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5));
    }

    /** EditPhoto (after a photo is taken for an avatar): one turn and done writes the photo back a quarter turned. */
    @Test
    public void editPhotoWritesThePhotoBackTurned() throws Exception {
        String path = photo();
        // The path is written to config before EditPhoto is built, so the activity finds the file
        // when it is created.
        util.data.ConfigHelper.WriteConfig(config.cfg_cache.TO_WHIRL_PHOTO, RuntimeEnvironment.getApplication(), config.cfg_key.KEY_IMG_PATH, path);
        Activity edit = Robolectric.buildActivity(com.jallemex.Muzzik.activity.EditPhoto.class).setup().get();
        edit.findViewById(R.id.edit_photo_whirl_photo).performClick();
        edit.findViewById(R.id.edit_photo_done).performClick();
        assertTrue(AppHost.runUntil(edit::isFinishing, 10));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The same path is decoded again because the turned photo replaces the file in place; a
        // quarter turn makes 300x200 into 200x300.
        Bitmap turned = BitmapFactory.decodeFile(path);
        assertEquals(200, turned.getWidth());
        assertEquals(300, turned.getHeight());
    }
}
