/*
 * Keeps the signed-in user's session in process-wide static fields: the user id, name, avatar and
 * several service tokens, device identifiers, network flags, location and a few one-time UI flags.
 * setToken marks the user logged in. setTokenUpdateTime records the timestamp that needReLogin and
 * setisLogin measure against. The directory getters build paths under the root given to setRootDir
 * and call checkDir to create the directory each time, so setRootDir must run first; with the
 * default empty root, the paths start at the filesystem root, such as /.cache/. No field is
 * synchronized.
 */
package profile;

import config.cfg_Time;

import java.io.File;

import util.DataHelper;
import util.data.lg;

public class UserProfile {

    final static int CONFIG_OPERATE = 8206;
    final static int WRITE_CONFIG = 192;

    /**
     * Tokens and the id default to empty strings, while avatar, name and the device fields start
     * as null, so the empty value callers see differs by field.
     */
    private static String token = "";
    private static String fbtoken = "";

    private static String rytoken = "";
    private static String qiniuToken = "";
    private static String loginType = "";
    /**
     * Time in whole seconds when the upload token was stored; getQiuNiuToken uses it to expire the
     * token.
     */
    private static long qiuniu_token_time = 0;
    private static String id = "";
    private static String avatar = null;
    private static String name = null;
    private static String clientid = null;
    private static String deviceid = null;
    private static String mac = null;
    private static String birthDay = null;
    /**
     * Starts true, so the user counts as logged in until setisLogin clears it.
     */
    private static boolean islogin = true;
    private static String lastReadFeedMuzzikId = "";

    /**
     * Last token update time as passed to setTokenUpdateTime; zero until then.
     */
    private static long lastUpdateTimeStamp = 0l;
    private static long grubTimeStamp = 0l;

    public static String rootdir = "";

    private static boolean is3G = false;
    private static boolean isWifi = false;
    private static boolean needImageAtNotWifiSate = true;
    private static boolean hasTryToAuth = false;
    private static boolean hasShowSecretIntroduce = false;

    /**
     * Both coordinates start at -1 until a setter stores a value.
     */
    static double jingdu = -1;
    static double weidu = -1;

    private static String WeChatCode = "";
    private static boolean isRegisterSuccess = false;

    public static void grub() {
        grubTimeStamp = System.currentTimeMillis();
    }

    public static boolean hasTryToAuth() {
        return hasTryToAuth;
    }

    /**
     * Returns milliseconds since the last grub() call and, as a side effect, makes hasTryToAuth
     * return true. If grub() was never called, the stamp is 0 and the result is the whole current
     * epoch time.
     */
    public static long getBeforeAuthStayTime() {
        hasTryToAuth = true;
        return System.currentTimeMillis() - grubTimeStamp;
    }

    public static boolean isChinese() {
        return true;
    }

    public static void setLastReadFeedMuzzikId(String msgid) {
        lastReadFeedMuzzikId = msgid;
    }

    public static String getLastReadFeedMuzzikId() {
        return lastReadFeedMuzzikId;
    }

    /**
     * Stores the upload token with the current time in whole seconds so that getQiuNiuToken can
     * expire it.
     */
    public static void setQiuNiuToken(String qiuniu_token) {
        qiniuToken = qiuniu_token;
        qiuniu_token_time = System.currentTimeMillis() / 1000;
    }

    public static String getQiuNiuToken() {
        // The token counts as expired once more than 120 seconds have passed since it was set. If
        // it was set at 1000s, a read at 1120s returns it and a read at 1121s returns an empty
        // string. ResetQiNiuToken empties the token but leaves the stored time.
        if (((System.currentTimeMillis() / 1000) - qiuniu_token_time) > 120) {
            return "";
        } else {
            return qiniuToken;
        }
    }

    public static void ResetQiNiuToken() {
        qiniuToken = "";
    }

    public static String getToken() {
        return token;
    }

    /**
     * Storing a token also marks the user as logged in, whatever an earlier setisLogin(false) did.
     */
    public static void setToken(String _token) {
        token = _token;
        islogin = true;
    }

    public static Long updateTime() {
        return lastUpdateTimeStamp;
    }

    /**
     * Compares the milliseconds elapsed since lastUpdateTimeStamp with
     * cfg_Time.TIMER_RELOGIN_DISTANCE; with no update time recorded, the elapsed value is the
     * whole current epoch time.
     */
    public static boolean needReLogin() {

        long currentTimeStamp = System.currentTimeMillis();

        return (currentTimeStamp - lastUpdateTimeStamp) > cfg_Time.TIMER_RELOGIN_DISTANCE;
    }

    public static boolean needReLogin(long currentTimeStamp) {

        return (System.currentTimeMillis() - lastUpdateTimeStamp) > 2592000;
    }

    public static String getId() {
        return id;
    }

    public static void setId(String _id) {
        id = _id;
    }

    public static String getAvatar() {
        return avatar;
    }

    public static void setImg(String from, String _img) {
        avatar = _img;
    }

    public static String getImg() {
        return avatar;
    }

    public static String getName() {
        return name;
    }

    public static void setName(String _name) {
        name = _name;
    }

    /**
     * Per-user database name made by appending the current id; with an empty id the name ends in a
     * bare dot.
     */
    public static String getMyDatabase() {
        String myDatabase = "muzzik.db." + getId();
        return myDatabase;
    }

    /**
     * Only a logout request can change the flag, and only once more than 2592000 units of
     * DataHelper.CgetCurrentTimeStamp have passed since lastUpdateTimeStamp. Passing true leaves
     * the flag unchanged. The return value is the flag after the check, which tells the caller
     * whether the logout took effect.
     */
    public static boolean setisLogin(boolean _isLogin) {
        if (!_isLogin) {
            long elapsedTime = DataHelper.CgetCurrentTimeStamp() - lastUpdateTimeStamp;
            if (elapsedTime > 2592000) {
                islogin = _isLogin;
            }
        }
        return islogin;
    }

    public static void setTokenUpdateTime(long update_time) {
        try {
            lastUpdateTimeStamp = update_time;
        } catch (Exception e) {
            if (lg.isDebug())
                e.printStackTrace();
        }
    }

    public static boolean isLogin() {
        return islogin;
    }

    public static String getFbtoken() {
        return fbtoken;
    }

    public static void setFbtoken(String fbtoken) {
        UserProfile.fbtoken = fbtoken;
    }

    public static void setRongYunToken(String tyToken) {
        rytoken = tyToken;
    }

    public static String getRongYunToken() {
        return rytoken;
    }

    public static void setRootDir(String RootDir) {
        rootdir = RootDir;
    }

    public static String getRootDir() {
        return rootdir;
    }

    /**
     * Makes sure filePath is a directory: creates it with its parents if missing, and if a plain
     * file sits at the path, deletes that file and creates the directory in its place. The results
     * of delete and mkdirs are not checked, and the getters return the path either way.
     */
    private static void checkDir(String filePath) {
        File f = new File(filePath);
        if (!f.exists()) {
            f.mkdirs();
        } else if (!f.isDirectory()) {
            f.delete();
            File f1 = new File(filePath);
            f1.mkdirs();
        }
    }

    /**
     * Each directory getter calls checkDir before returning, so every call may touch the
     * filesystem; each returned path ends with a slash.
     */
    public static String getCacheDir() {
        checkDir(UserProfile.getRootDir() + "/.cache/");
        return UserProfile.getRootDir() + "/.cache/";
    }

    public static String getMyDir() {
        checkDir(UserProfile.getRootDir() + "/self/");
        return UserProfile.getRootDir() + "/self/";
    }

    public static String getTempDir() {
        checkDir(UserProfile.getRootDir() + "/temp/");
        return UserProfile.getRootDir() + "/temp/";
    }

    public static String getAvatarDir() {
        checkDir(UserProfile.getRootDir() + "/avatar/");
        return UserProfile.getRootDir() + "/avatar/";
    }

    public static String getDetailImageDir() {
        checkDir(UserProfile.getRootDir() + "/dimg/");
        return UserProfile.getRootDir() + "/dimg/";
    }

    public static String getSaveImageDir() {
        checkDir(UserProfile.getRootDir() + "/Muzzik/");
        return UserProfile.getRootDir() + "/Muzzik/";
    }

    public static String getSaveAvatarDir() {
        checkDir(UserProfile.getRootDir() + "/MuzzikAvatar/");
        return UserProfile.getRootDir() + "/MuzzikAvatar/";
    }

    public static String getProfileImageDir() {
        checkDir(UserProfile.getRootDir() + "/profile/");
        return UserProfile.getRootDir() + "/profile/";
    }

    public static String getOldSaveImageDir() {
        checkDir(UserProfile.getRootDir() + "/images/");
        return UserProfile.getRootDir() + "/images/";
    }


    public static String getSplashDir() {
        checkDir(UserProfile.getRootDir() + "/splash/");
        return UserProfile.getRootDir() + "/splash/";
    }

    public static String getUpdateDir() {
        checkDir(UserProfile.getRootDir() + "/update/");
        return UserProfile.getRootDir() + "/update/";
    }

    public static String getUploadDir() {
        checkDir(UserProfile.getRootDir() + "/tmpload/");
        return UserProfile.getRootDir() + "/tmpload/";
    }

    public static String getLyricDir() {
        checkDir(UserProfile.getRootDir() + "/.lyric/");
        return UserProfile.getRootDir() + "/.lyric/";
    }

    public static String getFontDir() {
        checkDir(UserProfile.getRootDir() + "/.font/");
        return UserProfile.getRootDir() + "/.font/";
    }

    public static String getAgainDir() {
        checkDir(UserProfile.getRootDir() + "/.cloundinfo/");
        return UserProfile.getRootDir() + "/.cloundinfo/";
    }

    public static String getAppRecord() {
        checkDir(UserProfile.getRootDir() + "/.mixrecord/");
        return UserProfile.getRootDir() + "/.mixrecord/";
    }

    /**
     * The per-user directory is created only when an id is set; with an empty id, the path ending
     * in /.clound/./ is returned but not created.
     */
    public static String getEncodeDir() {
        if (!DataHelper.IsEmpty(getId())) {
            checkDir(UserProfile.getRootDir() + "/.clound/." + getId() + "/");
        }
        return UserProfile.getRootDir() + "/.clound/." + getId() + "/";
    }

    public static void setis3G(boolean _is3g) {
        is3G = _is3g;
    }

    public static boolean is3G() {
        return is3G;
    }

    public static void setisWifi(boolean _isWifi) {
        isWifi = _isWifi;
    }

    public static boolean isWifi() {
        return isWifi;
    }

    /**
     * Clears only the token, fbtoken, avatar, id and login type; the name, the other tokens, the
     * device fields and the islogin flag keep their values.
     */
    public static void DestoryUserProfile() {
        token = "";
        fbtoken = "";
        avatar = "";
        id = "";
        loginType = "";
    }

    public static void setClientId(String clientid_) {
        clientid = clientid_;
    }

    public static String getClientId() {
        return clientid;
    }

    public static void setDeviceId(String deviceid_) {
        deviceid = deviceid_;
    }

    public static String getDeviceId() {
        return deviceid;
    }

    public static void setMacAddress(String mac_) {
        mac = mac_;
    }

    public static String getMacAddress() {
        return mac;
    }

    public static String LoginType() {
        return loginType;
    }

    public static void setLoginType(String loginType_) {
        loginType = loginType_;
    }

    public static void setJingDu(double jing_du) {
        jingdu = jing_du;
    }

    public static void setWeiDu(double wei_du) {
        weidu = wei_du;
    }

    public static double getJingDu() {
        return jingdu;
    }

    public static double getWeiDu() {
        return weidu;
    }

    public static void setBirth(String birth) {
        birthDay = birth;
    }

    public static String getBirth() {
        return birthDay;
    }

    public static void setWeChatCode(String WeChatCode_) {
        WeChatCode = WeChatCode_;
    }

    public static String getWeChatCode() {
        return WeChatCode;
    }

    public static boolean isRegisterSuccess() {
        return isRegisterSuccess;
    }

    /**
     * registerSuccess and ShowSecretIntroduce only set their flags to true, and no method here
     * clears them.
     */
    public static void registerSuccess() {
        isRegisterSuccess = true;
    }

    public static boolean hasShowSecretIntroduce() {
        return hasShowSecretIntroduce;
    }

    public static void ShowSecretIntroduce() {
        hasShowSecretIntroduce = true;
    }


    /**
     * Defaults to true; the two methods below switch it either way.
     */
    public static boolean isNeedImageAtNotWifiState() {
        return needImageAtNotWifiSate;
    }

    public static void needImageNotWifiState() {
        needImageAtNotWifiSate = true;
    }

    public static void needNotImageNotWifiState() {
        needImageAtNotWifiSate = false;
    }

}
