package util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Message;

import config.cfg_cache;
import config.cfg_key;

// service.MuzzikApp, the manifest's Application, is written in another part; a plain one serves here.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigAndJsonHelperTest {

    @Test
    public void settingIsOnDiskAndReadBackThroughAnotherContext() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConfigHelper.WriteConfig(app, cfg_key.KEY_ROOTDIR, "/sdcard/muzzik");
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, app, cfg_key.KEY_MUSICNAME, "Song");

        Context other = new ContextWrapper(app);
        assertEquals("/sdcard/muzzik", ConfigHelper.ReadConfig(other, cfg_key.KEY_ROOTDIR));
        assertEquals("Song", ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, other, cfg_key.KEY_MUSICNAME));
        assertNull(ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, other, cfg_key.KEY_ROOTDIR));
        File file = new File(app.getDataDir(), "shared_prefs/" + cfg_cache.UserConfig + ".xml");
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("/sdcard/muzzik"));

        // Clearing one file leaves the others.
        ConfigHelper.DestoryChoseMusicProfile(app);
        assertNull(ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, other, cfg_key.KEY_MUSICNAME));
        assertEquals("/sdcard/muzzik", ConfigHelper.ReadConfig(other, cfg_key.KEY_ROOTDIR));
    }

    private static Message reply(String body) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(cfg_key.KEY_REQ_RESPONSE, body);
        msg.obj = bundle;
        return msg;
    }

    @Test
    public void walksServerAnswers() throws Exception {
        JSONObject list = JSONHelper.getResponseFromMessage(
                reply("{\"success\":true,\"list\":[{\"_id\":\"m1\"},{\"_id\":\"m2\"}]}"));
        assertTrue(JSONHelper.IsRequestSuccess(list));
        JSONArray items = list.getJSONArray(cfg_key.LUC.list);
        assertEquals("m2", items.getJSONObject(1).getString(cfg_key.LUC._id));

        JSONObject expired = JSONHelper.getResponseFromMessage(
                reply("{\"success\":false,\"code\":2000,\"message\":\"invalid token\"}"));
        assertFalse(JSONHelper.IsSuccessRequest(expired));
        assertEquals("invalid token", JSONHelper.GetErrorMsg("test", expired));

        // HttpHelper's own answer to an empty body carries "reason" and no success flag.
        JSONObject empty = JSONHelper.getResponseFromMessage(
                reply("{\"ret\":\"error\", \"reason\":\"empty response\"}"));
        assertFalse(JSONHelper.IsRequestSuccess(empty));
        assertEquals("empty response", JSONHelper.GetErrorMsg("test", empty));

        assertNull(JSONHelper.getResponseFromMessage(reply("<html>502</html>")));
        assertNull(JSONHelper.getResponseFromMessage(new Message()));
        assertEquals("up-1", JSONHelper.getUploadToken(new JSONObject("{\"success\":true,\"token\":\"up-1\"}")));
    }
}
