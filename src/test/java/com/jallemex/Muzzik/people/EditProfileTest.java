package com.jallemex.Muzzik.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.AlertAvatar;
import com.jallemex.Muzzik.activity.EditBirth;
import com.jallemex.Muzzik.activity.EditMotto;
import com.jallemex.Muzzik.activity.EditUserInfo;
import com.jallemex.Muzzik.activity.EditUserName;
import com.jallemex.Muzzik.activity.NewUserDetailOther;
import com.jallemex.Muzzik.activity.NewUserDetailSelf;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import config.cfg_Notice;
import config.cfg_key;
import profile.UserProfile;
import testsupport.AppHost;

/** J19: edit profile; each change is saved on the server and shows. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    AppHost host;
    /**
     * The signed-in user's record as signIn returns it; the tests read its fields to see what the
     * server saved.
     */
    Map<String, Object> me;

    @Before
    public void setUp() {
        // The constructor resets the app's static state before signIn writes the profile and
        // config, so nothing from an earlier test's sign-in remains.
        host = new AppHost();
        me = host.signIn(host.user("13800000001", "pw123456", "ann"));
        // Comes after signIn, so BackgroundService is started and run with the profile and config
        // already naming ann.
        host.startBackground();
    }

    @After
    public void tearDown() {
        // Destroys every service controller the host built, then stops the server.
        host.stop();
    }

    /** The own page, then the edit screen as the page's edit button opens it. */
    ActivityController<EditUserInfo> editScreen() throws Exception {
        Intent self = new Intent(RuntimeEnvironment.getApplication(), NewUserDetailSelf.class);
        self.putExtra(cfg_key.KEY_UID, (String) me.get("_id"));
        Activity page = AppHost.open(self);
        // runUntil idles the main looper in 50 ms steps, 20 a second, so 10 gives 200 rounds
        // before it returns false and the assertion fails.
        assertTrue(AppHost.runUntil(() -> PeopleJobsTest.screen(page).contains("ann"), 10));
        // Built by controller rather than AppHost.open, so callers can pause and resume the edit
        // screen; setup runs it through create, start and resume.
        return Robolectric.buildActivity(EditUserInfo.class, new Intent(RuntimeEnvironment.getApplication(), EditUserInfo.class)).setup();
    }

    @Test
    public void mottoIsSavedAndShown() throws Exception {
        Activity edit = editScreen().get();
        edit.findViewById(R.id.setting_description_area).performClick();
        // Pops the EditMotto start that the click queued; it would be null if the click started
        // nothing for a result.
        Intent toMotto = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(EditMotto.class.getName(), toMotto.getComponent().getClassName());
        Activity motto = AppHost.open(toMotto);
        ((EditText) motto.findViewById(R.id.modefy_msg)).setText("sings all day");
        motto.findViewById(R.id.done_area).performClick();
        // Feeds the motto screen's result code and intent back to the edit screen, as the system
        // would when that screen finishes.
        shadowOf(edit).receiveResult(toMotto, shadowOf(motto).getResultCode(), shadowOf(motto).getResultIntent());
        edit.findViewById(R.id.player).performClick();
        // Each service class gets one instance, created on first sight, and each queued start
        // becomes a startCommand with a rising start id.
        host.runServices();
        assertTrue(AppHost.runUntil(() -> "sings all day".equals(me.get("description")), 10));
        assertTrue(PeopleJobsTest.screen(edit).contains("sings all day"));
    }

    @Test
    public void schoolBirthAndNameAreSaved() throws Exception {
        ActivityController<EditUserInfo> ec = editScreen();
        Activity edit = ec.get();
        edit.findViewById(R.id.school_area).performClick();
        Intent toSchool = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity school = AppHost.open(toSchool);
        ((EditText) school.findViewById(R.id.modefy_msg)).setText("Music School");
        school.findViewById(R.id.done_area).performClick();
        shadowOf(edit).receiveResult(toSchool, shadowOf(school).getResultCode(), shadowOf(school).getResultIntent());

        edit.findViewById(R.id.birth_area).performClick();
        Intent toBirth = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(EditBirth.class.getName(), toBirth.getComponent().getClassName());
        // Kept as a controller so the birth screen can be paused below; AppHost.open would return
        // only the activity.
        ActivityController<EditBirth> birth = Robolectric.buildActivity(EditBirth.class, toBirth).setup();
        birth.get().findViewById(R.id.edit_birth_year).findViewById(R.id.birth_sub_bound_area).performClick();
        // No result is handed back for the birth screen. Instead the edit screen is paused and
        // resumed, and its text must then show the dotted date 1989.1.1.
        birth.pause();
        ec.pause().resume();
        assertTrue(PeopleJobsTest.screen(edit).contains("1989.1.1"));

        edit.findViewById(R.id.player).performClick();
        host.runServices();
        assertTrue(AppHost.runUntil(() -> "Music School".equals(me.get("school")), 10));
        // The server keeps the dashed form "1989-1-1", while the screen shows the dotted one. It
        // is checked only after the school has arrived.
        assertEquals("1989-1-1", me.get("birthday"));

        edit.findViewById(R.id.setting_uname_area).performClick();
        // The name editor is a plain start, not one for a result, so it is taken from
        // nextActivity, which polls for up to 2 s.
        Activity name = AppHost.open(AppHost.nextActivity(2));
        assertTrue(name instanceof EditUserName);
        ((EditText) name.findViewById(R.id.modefy_name)).setText("annie");
        name.findViewById(R.id.done_area).performClick();
        // No save click or runServices is needed here: the name screen's own done button is
        // expected to reach the server.
        assertTrue(AppHost.runUntil(() -> "annie".equals(me.get("name")), 10));
        assertTrue(AppHost.runUntil(() -> name.isFinishing(), 5));
        assertEquals("annie", UserProfile.getName());
    }

    /** A name another user holds: the server refuses it (code 2011) and the screen shows its notice. */
    @Test
    public void takenNameShowsNotice() throws Exception {
        host.user("13800000009", "pw123456", "bob");
        Activity name = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), EditUserName.class));
        ((EditText) name.findViewById(R.id.modefy_name)).setText("bob");
        name.findViewById(R.id.done_area).performClick();
        // AccountApi's update route refuses with 409 when a different user already holds the name.
        assertTrue(AppHost.runUntil(() -> name.findViewById(R.id.notice_name_repeat).getVisibility() == View.VISIBLE, 10));
        assertEquals("ann", me.get("name"));
    }

    /** An empty name never reaches the server; the code's own notice shows. */
    @Test
    public void emptyNameIsRefused() throws Exception {
        Activity name = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), EditUserName.class));
        ((EditText) name.findViewById(R.id.modefy_name)).setText("");
        name.findViewById(R.id.done_area).performClick();
        // The toast's text must equal the app's own notice constant within 5 s; the name on the
        // server stays "ann".
        assertTrue(AppHost.runUntil(() -> cfg_Notice.NAME_IS_NOT_ALLOW_EMPTY.equals(ShadowToast.getTextOfLatestToast()), 5));
        assertEquals("ann", me.get("name"));
    }

    /** The large avatar (AlertAvatar, as the user pages open it) loads the user's avatar from the media host. */
    @Test
    public void largeAvatarLoads() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the phone's card
        host.server.store.files.put("avbob", java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable/angry.png")));
        Map<String, Object> bob = host.user("13800000002", "pw123456", "bob");
        bob.put("avatar", "avbob");
        Intent page = new Intent(RuntimeEnvironment.getApplication(), NewUserDetailOther.class);
        page.putExtra(cfg_key.KEY_UID, (String) bob.get("_id"));
        Activity a = AppHost.open(page);
        // The other user's page is opened and must show bob before the large avatar opens.
        assertTrue(AppHost.runUntil(() -> PeopleJobsTest.screen(a).contains("bob"), 10));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AlertAvatar.class);
        i.putExtra(cfg_key.KEY_UID, (String) bob.get("_id"));
        i.putExtra(cfg_key.KEY_UIMG, "avbob");
        Activity big = AppHost.open(i);
        android.widget.ImageView image = big.findViewById(R.id.avatar);
        // Passes once the ImageView has any drawable, which is set after the image has been
        // fetched.
        assertTrue(AppHost.runUntil(() -> image.getDrawable() != null, 10));
    }
}
