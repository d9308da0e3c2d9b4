/*
 * Handles saved login state through the shared UserProfile statics and persisted config. doLogin
 * reads the stored login type and, for the two third-party types, puts the decrypted fb token back
 * into UserProfile. The two response handlers parse an authorization reply, fill UserProfile with
 * token, id, avatar and name, persist those values with the tokens encrypted, and record which
 * login type produced them. register_clientid and unregister_clientid send the profile's client id
 * to the server on background threads, so the client id must already be set in UserProfile when
 * they are called.
 */
package util.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jallemex.Muzzik.ackdata.AuthorizeAckData;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_key;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;

public class LoginHelper
{
    
    public static void doLogin(final Context context , final Handler message_queue)
    {
        // The stored login type decides whether auto-login happens; an empty value means no login
        // was saved, so the method returns without touching the profile.
        String token_str = ConfigHelper.ReadConfig(context , cfg_key.KEY_LOGINTYPE);
        if(DataHelper.IsEmpty(token_str))  //未设置登录类型, 不进行自动登录
        {
            if(lg.isDebug())
            {
                lg.i(lg.fromHere(), "ConfigNotFound", "");
            }
            return;
        }
        // Only the two third-party login types restore a token; any other stored type passes
        // through unchanged.
        if(cfg_key.KEY_LOGINTYPE_SINA_WEIBO.equals(token_str) || cfg_key.KEY_LOGINTYPE_QQ.equals(token_str))
        {
            String fb_token_str = ConfigHelper.ReadConfig(context , cfg_key.KEY_CFG_FBTOKEN);
            
            // The response handlers store the fb token encrypted, so it is decrypted before being
            // put back into the profile.
            UserProfile.setFbtoken(DataHelper.Decrypt(fb_token_str));
            
            new Thread(){
                public void run()
                {
                    
                }
            }.start();
        }
    }
    
    /**
     * 解析从Http返回的响应信息
     * @param data http返回的结果
     */
    public static void DealWithWeiBoLoginResponse(Context context , JSONObject data)
    {
        try
        {
            AuthorizeAckData Data = new AuthorizeAckData();
            // A null from GetData means the reply is unusable, and nothing in the profile or
            // config changes. Exceptions while parsing or writing are caught and printed, so
            // callers get no failure signal and any writes made before the exception stay in
            // place.
            if(Data.GetData(data) != null)
            {
                UserProfile.setToken(Data.GetValuefromKey(cfg_key.KEY_TOKEN));
                UserProfile.setId(Data.GetValuefromKey(cfg_key.KEY_UID));
                UserProfile.setImg(lg.fromHere() , Data.GetValuefromKey(cfg_key.KEY_UIMG));
                UserProfile.setName(Data.GetValuefromKey(cfg_key.KEY_UNAME));
                // Config is filled from the profile getters, not the raw reply, so the avatar
                // stored is whatever getAvatar returns after setImg.
                ConfigHelper.WriteConfig(context , cfg_key.KEY_CFG_TOKEN, DataHelper.Encrypt(UserProfile.getToken()));
                ConfigHelper.WriteConfig(context , cfg_key.KEY_UID, UserProfile.getId());
                ConfigHelper.WriteConfig(context , cfg_key.KEY_UIMG, UserProfile.getAvatar());
                ConfigHelper.WriteConfig(context , cfg_key.KEY_UNAME, UserProfile.getName());
                // The saved login type is what doLogin compares on the next start to choose the
                // restore path.
                ConfigHelper.WriteConfig(context , cfg_key.KEY_LOGINTYPE, cfg_key.KEY_LOGINTYPE_SINA_WEIBO);
                // The fb token does not come from this reply; the value already held in the
                // profile is encrypted and stored.
                ConfigHelper.WriteConfig(context , cfg_key.KEY_CFG_FBTOKEN, DataHelper.Encrypt(UserProfile.getFbtoken()));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public static void DealWithQQLoginResponse(Context context , JSONObject data)
    {
        try
        {
            AuthorizeAckData Data = new AuthorizeAckData();
            if(Data.GetData(data) != null)
            {
                UserProfile.setToken(Data.GetValuefromKey(cfg_key.KEY_TOKEN));
                UserProfile.setId(Data.GetValuefromKey(cfg_key.KEY_UID));
                UserProfile.setImg(lg.fromHere() , Data.GetValuefromKey(cfg_key.KEY_UIMG));
                UserProfile.setName(Data.GetValuefromKey(cfg_key.KEY_UNAME));
                ConfigHelper.WriteConfig(context , cfg_key.KEY_CFG_TOKEN, DataHelper.Encrypt(UserProfile.getToken()));
                ConfigHelper.WriteConfig(context , cfg_key.KEY_UID, UserProfile.getId());
                ConfigHelper.WriteConfig(context , cfg_key.KEY_UIMG, UserProfile.getAvatar());
                ConfigHelper.WriteConfig(context , cfg_key.KEY_UNAME, UserProfile.getName());
                // The steps match the Weibo handler. Only the saved login type differs.
                ConfigHelper.WriteConfig(context , cfg_key.KEY_LOGINTYPE, cfg_key.KEY_LOGINTYPE_QQ);
                ConfigHelper.WriteConfig(context , cfg_key.KEY_CFG_FBTOKEN, DataHelper.Encrypt(UserProfile.getFbtoken()));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 注册当前登录用户的 CLIENT ID
     */
    public static void register_clientid()
    {
        // Nothing is sent when no client id is set.
        if(!DataHelper.IsEmpty(UserProfile.getClientId()))
        {
            new Thread(){
                public void run()
                {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // Parameter names depend on the build version. That branch sends the client id
                    // plus a device field, and the other sends only the client id under a
                    // different key.
                    if(cfgVersion.isLucVersion())
                    {
                        params.add(new BasicNameValuePair(cfg_key.LUC.clientId , UserProfile.getClientId()));
                        params.add(new BasicNameValuePair(cfg_key.LUC.device , cfg_key.LUC.android));
                    }
                    else
                    {
                        params.add(new BasicNameValuePair(cfg_key.KEY_CLIENTID , UserProfile.getClientId()));
                    }
                    // The result Message is checked on this worker thread. A non-success result is
                    // only tagged INVALID_TOKEN, with no retry.
                    Message messageStatus = HttpHelper.Post(cfgUrl.submit_notify_state(), 0 , params);
                    if (!HttpHelper.IsSuccessRequest(messageStatus))
                    {
                        lg.i(lg.fromHere(), "register_clientid", "INVALID_TOKEN");
                    }
                }
            }.start();
        }
    }
    /**
     * 注销当前登录用户的 CLIENT ID
     */
    public static void unregister_clientid()
    {
        // This always sends, even with an empty client id. It always uses the LUC key name and
        // ignores the response.
        new Thread(){
            public void run()
            {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(cfg_key.LUC.clientId , UserProfile.getClientId()));
                HttpHelper.Post(cfgUrl.release_client_id(), 0 , params);
            }
        }.start();
    }
}
