/*
 * Robolectric tests of sign-in on Authorize. A phone and password sign-in keeps an encrypted token
 * and the name in the config, then opens Recommendation and then HomePage. Weibo, QQ and WeChat
 * sign-ins create the user on the server and open EditUserName. A wrong password must leave no
 * token in the config or in the server store. assertSignedInThrough holds the checks the three
 * site sign-ins share, and the WeChat test also pauses and resumes Authorize around
 * WXEntryActivity.
 */
package com.jallemex.Muzzik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.Authorize;
import com.jallemex.Muzzik.activity.EditUserName;
import com.jallemex.Muzzik.activity.HomePage;
import com.jallemex.Muzzik.activity.Recommendation;
import com.jallemex.Muzzik.wxapi.WXEntryActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import config.cfg_Notice;
import config.cfg_key;
import profile.UserProfile;
import testsupport.AppHost;
import util.DataHelper;
import util.data.ConfigHelper;

/** J3 / J4: signing in on Authorize, by phone and password or through Weibo, QQ and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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

    /** The sign-in screen as BaseActivity.GotoAuth opens it. */
    Activity authorize() {
        // Built with an explicit Intent that carries no extras.
        return Robolectric.buildActivity(Authorize.class, new Intent(app, Authorize.class)).setup().get();
    }

    Activity typeAndSignIn(String phone, String password) {
        Activity a = authorize();
        ((EditText) a.findViewById(R.id.input_phone_number)).setText(phone);
        ((EditText) a.findViewById(R.id.input_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test
    public void phoneAndPasswordSignInKeepsTheTokenAndOpensHomePage() throws Exception {
        Map<String, Object> u = host.user("13800000003", DataHelper.EecryptUserPassword("13800000003", "secret1"), "cat");
        typeAndSignIn("13800000003", "secret1");
        Intent next = AppHost.nextActivity(10);
        assertEquals(Recommendation.class.getName(), next.getComponent().getClassName());
        // Decrypting the kept token gives the key of the server's token table, which must map to
        // this user's _id.
        String token = DataHelper.Decrypt(ConfigHelper.ReadConfig(app, cfg_key.KEY_CFG_TOKEN));
        assertEquals(u.get("_id"), host.server.store.tokens.get(token));
        assertEquals("cat", ConfigHelper.ReadConfig(app, cfg_key.KEY_UNAME));
        // the first-run screen goes on to the home page
        Activity rec = AppHost.open(next);
        // skip leaves Recommendation without following anyone and leads to HomePage.
        rec.findViewById(R.id.skip).performClick();
        next = AppHost.nextActivity(10);
        assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
        assertFalse(AppHost.open(next).isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheNoticeAndKeepsNoToken() {
        host.user("13800000004", DataHelper.EecryptUserPassword("13800000004", "right"), "dan");
        typeAndSignIn("13800000004", "wrong");
        assertTrue(AppHost.runUntil(() -> cfg_Notice.PHONE_OR_PASSWORD_ERROR.equals(ShadowToast.getTextOfLatestToast()), 10));
        // Neither the config nor the server holds a token after the refusal.
        assertTrue(DataHelper.IsEmpty(ConfigHelper.ReadConfig(app, cfg_key.KEY_CFG_TOKEN)));
        assertTrue(host.server.store.tokens.isEmpty());
    }

    /** A new user signs in through another site: the server makes the account and the app asks for a name. */
    void assertSignedInThrough(String site, Intent next) {
        assertNotNull(next);
        assertEquals(EditUserName.class.getName(), next.getComponent().getClassName());
        // UserProfile.getId gives the signed-in user's id, which must be a key of the server's
        // users; the site field (weibo, qq or weixin) shows which sign-in created the account.
        Map<String, Object> u = host.server.store.users.get(UserProfile.getId());
        assertNotNull(u.get(site));
        assertEquals(u.get("_id"), host.server.store.tokens.get(DataHelper.Decrypt(ConfigHelper.ReadConfig(app, cfg_key.KEY_CFG_TOKEN))));
    }

    @Test
    public void weiboSignInRegistersTheUserOnTheServer() {
        authorize().findViewById(R.id.login_auth_weibo).performClick();
        assertSignedInThrough("weibo", AppHost.nextActivity(10));
        // Only the Weibo test also checks the login type kept in the config.
        assertEquals(cfg_key.KEY_LOGINTYPE_SINA_WEIBO, ConfigHelper.ReadConfig(app, cfg_key.KEY_LOGINTYPE));
    }

    @Test
    public void qqSignInRegistersTheUserOnTheServer() {
        authorize().findViewById(R.id.login_auth_qq).performClick();
        assertSignedInThrough("qq", AppHost.nextActivity(10));
    }

    @Test
    public void weChatSignInReturnsThroughWXEntryActivity() throws Exception {
        ActivityController<Authorize> auth = Robolectric.buildActivity(Authorize.class).setup();
        auth.get().findViewById(R.id.login_auth_wechat).performClick();
        Intent wx = AppHost.nextActivity(5);
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        auth.pause(); // WeChat's screen comes to the front, then hands back its code
        // WXEntryActivity finishes straight after it is created.
        assertTrue(AppHost.open(wx).isFinishing());
        // Authorize is resumed before the sign-in result is checked, as it is when the user comes
        // back to it.
        auth.resume();
        assertSignedInThrough("weixin", AppHost.nextActivity(10));
    }
}
