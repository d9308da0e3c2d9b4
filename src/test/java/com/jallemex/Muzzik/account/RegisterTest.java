/*
 * Robolectric tests of registering by phone: from Authorize's no-account link through
 * RegisterViaPhone, SMS code verification, avatar upload, and gender and birthday, to
 * Recommendation. next(Class) waits for the next started intent, checks its class and opens it, so
 * each step asserts that the app moved to the expected screen. phoneScreen fills in the phone and
 * password and presses next, which is where an already-registered number is refused. SMS codes are
 * read from the server store, and the refusal tests check that the store gained no code or no
 * user.
 */
package com.jallemex.Muzzik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.Authorize;
import com.jallemex.Muzzik.activity.Recommendation;
import com.jallemex.Muzzik.activity.account.RegisterCreateAvatar;
import com.jallemex.Muzzik.activity.account.RegisterCreateGenderBirthDay;
import com.jallemex.Muzzik.activity.account.RegisterViaPhone;
import com.jallemex.Muzzik.activity.account.RegisterViaPhoneVerifyPhoneNumber;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import config.cfg_cache;
import config.cfg_key;
import testsupport.AppHost;
import util.DataHelper;
import util.FileHelper;
import util.data.ConfigHelper;

/** J2: a new account by phone, from the sign-in screen through avatar and birthday. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    AppHost host;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        host = new AppHost();
        host.startBackground();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The next screen the app opens, checked to be of that class. */
    Activity next(Class<?> c) throws Exception {
        Intent i = AppHost.nextActivity(10);
        // When nothing was started, the failure message names the missing screen.
        assertNotNull("no " + c.getSimpleName(), i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return AppHost.open(i);
    }

    Activity phoneScreen(String phone, String password) throws Exception {
        // A fresh Authorize is built on each call, and its no-account link is what starts
        // RegisterViaPhone.
        Robolectric.buildActivity(Authorize.class).setup().get().findViewById(R.id.login_has_not_account).performClick();
        Activity a = next(RegisterViaPhone.class);
        ((EditText) a.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) a.findViewById(R.id.new_password)).setText(password);
        a.findViewById(R.id.next).performClick();
        return a;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // decodes files as the phone does
    public void registerByPhoneMakesTheAccountWithItsAvatarAndSignsIn() throws Exception {
        phoneScreen("13900000001", "pass99");
        Activity verify = next(RegisterViaPhoneVerifyPhoneNumber.class);
        ((EditText) verify.findViewById(R.id.verifi_code)).setText(host.server.store.smsCode("13900000001"));
        verify.findViewById(R.id.next).performClick();

        // the avatar: the image picker (SelectImage) leaves the chosen file's path and returns
        Activity avatar = next(RegisterCreateAvatar.class);
        avatar.findViewById(R.id.avatar_area).performClick();
        // Tapping the avatar area starts a picker for result; Robolectric only records that
        // request, so the test plays the picker's part.
        Intent pick = shadowOf(avatar).getNextStartedActivityForResult().intent;
        File image = new File(app.getCacheDir(), "face.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            // A 40×40 ARGB_8888 bitmap saved as PNG gives a real file that can be decoded and
            // uploaded.
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.graphics.BitmapFactory.decodeFile(image.getPath()); // the native decoder's first use, on this thread (ImageJobsTest.photo)
        // The path must be written before the result is delivered, because the avatar screen takes
        // the chosen file from this config entry.
        ConfigHelper.WriteConfig(cfg_cache.TO_WHIRL_PHOTO, app, cfg_key.KEY_IMG_PATH, image.getPath());
        // RESULT_OK comes with an empty intent, so all the data comes from the config entry above.
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // The upload is stored under this hash of the same file, which is how the poll below finds
        // it.
        String hash = FileHelper.getFileQiniuHashCode(image.getPath());
        assertTrue(AppHost.runUntil(() -> { host.runServices(); return host.server.store.files.containsKey(hash); }, 10));
        // the picked picture shows, and its edit copy is made
        android.graphics.drawable.Drawable shown = avatar.findViewById(R.id.avatar_area).getBackground();
        assertTrue(shown instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) shown).getBitmap() != null);
        assertTrue(new File(profile.UserProfile.getAvatarDir() + hash + cfg_key.KEY_EDIT_AVATAR).exists());
        avatar.findViewById(R.id.next).performClick();

        next(RegisterCreateGenderBirthDay.class).findViewById(R.id.done).performClick();
        next(Recommendation.class);

        Map<String, Object> u = host.server.store.userByPhone("13900000001");
        // The avatar field is polled because it may be set on the record after the record exists.
        assertTrue(AppHost.runUntil(() -> hash.equals(u.get("avatar")), 5));
        // The stored hash must equal DataHelper's encryption of this phone and password pair.
        assertEquals(DataHelper.EecryptUserPassword("13900000001", "pass99"), u.get("hashedPassword"));
        // The config keeps the token encrypted; decrypted, it must map to the new user's _id in
        // the server's token table.
        assertEquals(u.get("_id"), host.server.store.tokens.get(DataHelper.Decrypt(ConfigHelper.ReadConfig(app, cfg_key.KEY_CFG_TOKEN))));
    }

    static boolean toast(String text) {
        // Only the latest toast is compared, polled for up to 10.
        return AppHost.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10);
    }

    @Test
    public void aPhoneAlreadyRegisteredIsRefused() throws Exception {
        host.user("13900000002", "x", "old");
        Activity a = phoneScreen("13900000002", "pass99");
        // The refusal comes when next is pressed on RegisterViaPhone: a toast, the invalid-number
        // hint, and no SMS code sent for that number.
        assertTrue(toast("这个号码已经注册过啦!"));
        assertTrue(a.findViewById(R.id.hint_input_invalid_phone_number).isShown());
        assertEquals(null, host.server.store.smsCode("13900000002"));
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        phoneScreen("13900000003", "pass99");
        Activity verify = next(RegisterViaPhoneVerifyPhoneNumber.class);
        ((EditText) verify.findViewById(R.id.verifi_code)).setText(host.server.store.smsCode("13900000003") + "1");
        verify.findViewById(R.id.next).performClick();
        assertTrue(toast("验证码无效"));
        // After a failed verification no account exists for the number.
        assertEquals(null, host.server.store.userByPhone("13900000003"));
    }
}
