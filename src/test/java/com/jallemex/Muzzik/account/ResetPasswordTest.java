/*
 * Robolectric tests of the forgotten-password flow: from Authorize's forget link through
 * ReSetPasswordVerifyPhoneNumber to ReSetPasswordEditNewPassword, where the SMS code from the
 * server store and a new password are entered. The first test then signs in with both passwords on
 * fresh Authorize screens to show that only the new one works. The other tests open the edit
 * screen directly with the phone number extra, to check that a wrong code changes nothing and that
 * the show-password toggle keeps the field editable.
 */
package com.jallemex.Muzzik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.Authorize;
import com.jallemex.Muzzik.activity.Recommendation;
import com.jallemex.Muzzik.activity.account.ReSetPasswordEditNewPassword;
import com.jallemex.Muzzik.activity.account.ReSetPasswordVerifyPhoneNumber;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import config.cfg_Notice;
import testsupport.AppHost;
import util.DataHelper;

/** J5: a forgotten password is reset by SMS code; the new one signs in, the old one is refused. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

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

    Activity signIn(String phone, String password) {
        // Fills both fields without pressing login, so callers choose whether to tap login or
        // forget-password.
        Activity a = Robolectric.buildActivity(Authorize.class).setup().get();
        ((EditText) a.findViewById(R.id.input_phone_number)).setText(phone);
        ((EditText) a.findViewById(R.id.input_password)).setText(password);
        return a;
    }

    static Activity next(Class<?> c) throws Exception {
        Intent i = AppHost.nextActivity(10);
        assertNotNull("no " + c.getSimpleName(), i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return AppHost.open(i);
    }

    @Test
    public void theNewPasswordSignsInAndTheOldIsRefused() throws Exception {
        // host.user takes the value to store, so the hash of the old password is made here, in the
        // same form the reset is compared against.
        Map<String, Object> u = host.user("13700000001", DataHelper.EecryptUserPassword("13700000001", "old111"), "eve");
        // The password is empty because only the forget link is pressed; the phone typed here is
        // carried to the verify screen, as checked below.
        signIn("13700000001", "").findViewById(R.id.login_forget_password).performClick();
        Activity phone = next(ReSetPasswordVerifyPhoneNumber.class);
        assertEquals("13700000001", ((EditText) phone.findViewById(R.id.phone_number)).getText().toString());
        phone.findViewById(R.id.next).performClick();

        Activity edit = next(ReSetPasswordEditNewPassword.class);
        // The code is sent once the edit screen opens, so the test waits for it in the store
        // before typing it.
        assertTrue(AppHost.runUntil(() -> host.server.store.smsCode("13700000001") != null, 10));
        ((EditText) edit.findViewById(R.id.verify_number)).setText(host.server.store.smsCode("13700000001"));
        ((EditText) edit.findViewById(R.id.new_password)).setText("new222");
        edit.findViewById(R.id.next).performClick();
        assertTrue(AppHost.runUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()), 10));
        assertTrue(edit.isFinishing());
        // The record map returned by host.user shows the new hash after the reset.
        assertEquals(DataHelper.EecryptUserPassword("13700000001", "new222"), u.get("hashedPassword"));

        signIn("13700000001", "old111").findViewById(R.id.btn_login).performClick();
        // The old password is refused with the same notice as any wrong password.
        assertTrue(AppHost.runUntil(() -> cfg_Notice.PHONE_OR_PASSWORD_ERROR.equals(ShadowToast.getTextOfLatestToast()), 10));
        signIn("13700000001", "new222").findViewById(R.id.btn_login).performClick();
        // The new password signs in and goes on to Recommendation.
        next(Recommendation.class);
    }

    @Test
    public void aWrongCodeLeavesThePassword() throws Exception {
        Map<String, Object> u = host.user("13700000002", "h", "fay");
        Activity edit = AppHost.open(new Intent(app, ReSetPasswordEditNewPassword.class).putExtra(config.cfg_key.KEY_PHONE_NUMBER, "13700000002"));
        assertTrue(AppHost.runUntil(() -> host.server.store.smsCode("13700000002") != null, 10));
        ((EditText) edit.findViewById(R.id.verify_number)).setText(host.server.store.smsCode("13700000002") + "1");
        ((EditText) edit.findViewById(R.id.new_password)).setText("new222");
        edit.findViewById(R.id.next).performClick();
        // The condition never holds, so this only waits the full 2 to let the request finish
        // before checking that nothing changed.
        AppHost.runUntil(() -> false, 2);
        // The stored value is still the raw h given to host.user.
        assertEquals("h", u.get("hashedPassword"));
        assertTrue(!edit.isFinishing());
    }

    /** The show-password toggle shows the new password and the field still takes typing. */
    @Test
    public void aShownPasswordCanStillBeTyped() throws Exception {
        host.user("13700000003", "h", "gus");
        Activity edit = AppHost.open(new Intent(app, ReSetPasswordEditNewPassword.class).putExtra(config.cfg_key.KEY_PHONE_NUMBER, "13700000003"));
        EditText password = edit.findViewById(R.id.new_password);
        password.setText("new222");
        edit.findViewById(R.id.show_or_hide).performClick();
        // The field still reports itself a text editor after the toggle, and its transformation is
        // no longer the password one, so the text shows.
        assertTrue(password.onCheckIsTextEditor());
        assertTrue(!(password.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod));
    }
}
