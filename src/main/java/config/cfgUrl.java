/*
 * Builds the endpoint and media URLs the app calls, as static methods that each return a String.
 * Most API paths are appended to getLucServer, which reads the muzzik.server system property on
 * every call and otherwise falls back to a fixed HTTPS host, so setting that property redirects
 * every later call. Image, link and lyric URLs use plain http with a host from recommandImageHost,
 * recommandUrlHost or lyricAddress, and the single muzzik.media property overrides all three at
 * once. Ids and keys are joined in unescaped, and trending also depends on the login state
 * UserProfile reports at the moment it is called.
 */
package config;

import profile.UserProfile;

public class cfgUrl {

    public static String getVerifyCode() {
        return getLucServer() + "/api/users/sendSmsCode";
    }

    public static String isPhoneNumberUsed() {
        return "";
    }

    public static String resetPassword(){
        return getLucServer() + "/api/users/changePassword";
    }

    public static String getResetPasswordVerifyCode() {
        return getLucServer() + "/api/users/SendChangePwdSmsCode";
    }

    public static String getAccount() {
        return getLucServer() + "/api/users/account";
    }

    public static String login() {
        return getLucServer() + "/auth/login";
    }

    public static String registerViaPhone() {
        return getLucServer() + "/api/users/registerByPhone";
    }

    public static String authWeChat() {
        return getLucServer() + "/api/users/registerByWeiXin";
    }

    public static String authWeibo() {
        return getLucServer() + "/api/users/registerByWeibo";
    }

    public static String authQQ() {
        return getLucServer() + "/api/users/registerByQQ";
    }

    public static String trending() {
        // The branch is taken on each call, so a URL fetched before login keeps pointing at the
        // card feed; callers that cache the result must fetch it again after the login state
        // changes.
        if (UserProfile.isLogin()) {
            return getLucServer() + "/api/feeds/trending";
        } else {
            return getLucServer() + "/api/feeds/card";
        }
    }

    public static String feed() {
        return getLucServer() + "/api/feeds/followerFeeds";
    }

    public static String udetail(String uid) {
        // Java string concatenation turns a null uid into the text "null", giving
        // ".../api/users/null" rather than an exception, so callers must check the id themselves.
        return getLucServer() + "/api/users/" + uid;
    }

    public static String udetailSimple(String uid) {
        // The uid goes into the path unescaped, so it must already be a valid path segment.
        return getLucServer() + "/api/users/"+uid+"/simpleInfo";
    }

    public static String getUdetailByName() {
        return getLucServer() + "/api/users/getDetailByName";
    }


    public static String umlist(String uid) {
        return getLucServer()+"/api/users/"+uid+"/feeds";
    }

    public static String getUserUseMusic(String uid){
        return getLucServer() + "/api/users/"+uid+"/musics";
    }

    public static String followings(String uid) {
        return getLucServer() + "/api/users/" + uid + "/followers";
    }

    public static String getUsersFromIds() {
        return "";
    }

    public static String friends() {
        return "";
    }

    public static String recentContact() {
        return getLucServer() + "/api/users/contacts";
    }

    public static String fans(String uid) {
        return getLucServer() + "/api/users/" + uid + "/followings";
    }

    public static String moved(String msgid) {
        return "";
    }

    public static String like() {
        return getLucServer() + "/api/feeds/like";
    }

    public static String dislike() {
        return getLucServer() + "/api/feeds/dislike";
    }

    public static String follow() {
        return getLucServer() + "/api/users/follow";
    }

    public static String unfollow() {
        return getLucServer() + "/api/users/unfollow";
    }

    public static String push() {
        return getLucServer() + "/api/feeds";
    }

    public static String reMuzzik(){
        return getLucServer() + "/api/feeds/repost";
    }


    public static String hottopics() {
        return getLucServer() + "/api/topics/recommended";
    }

    public static String hotusers() {
        return getLucServer() + "/api/users/recommended";
    }

    public static String hotMuzziks() {
        return getLucServer() + "/api/feeds/recommended";
    }

    public static String rmdtitles() {
        return getLucServer() + "/api/recommends/titles";
    }

    public static String getUserCreateTopics(String uid) {
        return getLucServer() + "/api/users/"+uid+"/topics";
    }

    public static String matchSameInteresArtisttUser(){
        return getLucServer() + "/api/users/ranking";
    }

    public static String share() {
        return "";
    }

    public static String mdetail(String msgid) {
        return getLucServer() + "/api/feeds/"+msgid;
    }

    public static String reportPlayMuzzik(String msgid) {
        return  getLucServer() + "/api/feeds/"+msgid+"/play";
    }

    public static String mdetailex4Web(String msgid) {
        // Delegates with an empty token, so both overloads return the same page URL for the same
        // msgid.
        return mdetailex4Web(msgid, "");
    }

    public static String mdetailex4Wechat(String msgid) {
        return mdetailex4Wechat(msgid, "");
    }

    public static String mdetailex4Web(String msgid, String token) {
        return "http://www.app-site.example/app/muzzik/"+msgid;
    }

    public static String mdetailex4Wechat(String msgid, String token) {
        return "http://www.app-site.example/api/muzzik/"+msgid+"/music";
    }

    public static String mmoveds(String msgid) {
        return getLucServer() + "/api/feeds/"+msgid+"/likedUsers";
    }

    public static String mremuzziks(String msgid){
        return getLucServer() + "/api/feeds/"+msgid+"/repostedUsers";
    }

    public static String mshareks(String msgid){
        return getLucServer() + "/api/feeds/"+msgid+"/sharedUsers";
    }

    public static String modeftProfile() {
        return getLucServer() + "/api/users/update";
    }

    public static String feedback() {
        return getLucServer() + "/api/feedbacks";
    }

    public static String comment() {
        return "";
    }

    public static String comment(String msgid) {
        return getLucServer() + "/api/feeds/"+msgid+"/comment";
    }

    public static String comments(String msgid) {
        return getLucServer() + "/api/feeds/"+msgid+"/comments";
    }

    public static String dialog(String msgid) {
        return getLucServer() + "/api/feeds/"+msgid+"/chat";
    }

    public static String deletem(String msgid) {
        return getLucServer() + "/api/feeds/"+msgid;
    }

    public static String deletec(String msgid, String cmtid) {
        return getLucServer() + "/api/feeds/"+cmtid;
    }

    public static String deleteLikeMusic(String musicid) {
        return "";
    }

    public static String deleteReMuzzik(String msgid){
        return getLucServer() + "/api/feeds/undoRepost";
    }

    // 获取上传凭证
    public static String getuploadparam() {
        return getLucServer() + "/api/files/uploadToken/types/audio";
    }

    public static String getImageuploadparam() {
        return getLucServer() + "/api/files/uploadToken/types/image";
    }

    public static String downloadAvatar(String key, String token, int size) {
        return "http://" + recommandImageHost() + "/" + key+"?size="+size;
    }

    public static String downloadCover(String key, String token, int width, int height) {
        // Example: width 300 and height 200 give ".../k1?imageView2/1/w/300/h/200". Unlike
        // downloadAvatar, the size goes into an imageView2 query rather than a size parameter.
        return "http://" + recommandImageHost() + "/" + key + "?imageView2/1/w/" + width + "/h/" + height;
    }

    // a small copy of the cover, to be shown blurred
    public static String downloadUnclearCover(String key, String token, int size) {
        // Uses mode segment 2 with only a width, where downloadCover uses mode 1 with both width
        // and height.
        return "http://" + recommandImageHost() + "/" + key + "?imageView2/2/w/" + size;
    }

    public static String recommandImageHost(){
        return  System.getProperty("muzzik.media", recommandHostHead()+"r"+recommandHostTail());
    }

    public static String recommandUrlHost(){
        // Differs from recommandImageHost only in the middle letter, giving "mediai.cdn.example"
        // by default. The same muzzik.media property overrides both, so once it is set, image and
        // link URLs share one host.
        return System.getProperty("muzzik.media", recommandHostHead()+"i"+recommandHostTail());
    }

    public static String recommandHostHead() {
        // Shared with recommandHostTail so the image and link hosts are built from one prefix and
        // one suffix.
        return "media";
    }

    public static String recommandHostTail() {
        return ".cdn.example";
    }

    public static String lyricAddress(){
        // Unlike the other host helpers, this returns a full base URL with scheme and trailing
        // slash, so callers append only the file key.
        return  "http://" + System.getProperty("muzzik.media", "lyrics.cdn.example") + "/";
    }

    public static String getRecommandHost(String key) {
        return "http://" + recommandUrlHost() + "/" + key;
    }

    public static String downloadLinkImage(String imagekey) {
        return "http://" + recommandImageHost() + "/" + imagekey;
    }

    public static String downloadDetailImage(String imagekey) {
        // The size is fixed at 600 by 600 in the same imageView2 mode as downloadCover, so callers
        // cannot choose it.
        return "http://" + recommandImageHost() + "/" + imagekey + "?imageView2/1/w/600/h/600";
    }

    /**
     * @param  imagekey 七牛云存的地址  
     * @return 获得一般消息中播放的小图的图片地址 例如头像
     */
    public static String avatarWithOutToken(String imagekey){
        // Same mode-1 form as downloadDetailImage, with the size fixed at 100 by 100.
        return "http://" + recommandImageHost() + "/" + imagekey +"?imageView2/1/w/100/h/100";
    }

    /**
     * @param  imagekey 七牛云存的地址  
     * @return 获得原始的图片图片的地址 例如作品封面，个人封面，头像
     */
    public static String orginAvatar(String imagekey ){
        return "http://" + recommandImageHost() + "/" + imagekey;
    }

    /**
     * @param  imagekey 七牛云存的地址  
     * @return 图片地址
     */
    public static String getImageUrl(String imagekey){
        return "http://" + recommandImageHost() + "/" + imagekey;
    }

    public static String downloadSplashImage(String key) {

        // Passes the literal "origin" where downloadAvatar passes a number.
        return "http://" + recommandImageHost() + "/" + key + "?size=origin";
    }

    // 查询 hash 状态
    public static String hashstate() {
        return getLucServer() + "/api/musics/isExist";
    }

    public static String lyric() {
        return "";
    }

    public static String lyricLuc(String musicid){
        return getLucServer()+"/api/musics/"+musicid+"/lyrics";
    }

    /**
     * A fixed app-store link held in a public static field. It is not built from getLucServer or
     * the media hosts, so neither system property changes it.
     */
    public static String QQ_APP_STORE = "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.app";

    public static String lyricGeCiMi(String name, String artist) {
        // Name and artist are inserted as given, so callers must escape spaces and slashes, or the
        // request will name a different path. The one-argument overload omits the artist segment.
        return "http://geci.me/api/lyric/" + name + "/" + artist;
    }

    public static String lyricGeCiMi(String name) {
        return "http://geci.me/api/lyric/" + name;
    }

    //notify
    public static String notifylist(){
        return getLucServer() + "/api/notifies/content";
    }

    public static String notifylistByType(String type){
        // The type string becomes the last path segment, so a null type yields ".../content/null".
        return getLucServer() + "/api/notifies/content/"+type;
    }

    //get notify count
    public static String notifysum(){
        return getLucServer() + "/api/notifies/count";
    }

    //mark notify as read
    public static String deleten(String notifyId){
        // The path ends in "/read", so this URL marks the notification as read rather than
        // deleting it.
        return getLucServer() + "/api/notifies/"+notifyId+"/read";
    }

    public static String umoveds(String uid){
        return getLucServer() + "/api/users/"+uid+"/feeds/loved";
    }

    public static String umovedmusic(){
        return getLucServer() + "/api/musics/loved";
    }

    //submit notify the client_id
    public static String submit_notify_state(){
        // Registers the push client id with the account.
        return getLucServer() + "/api/users/addGetuiId";
    }

    //release notify the client_id
    public static String release_client_id(){
        // Shares the logout endpoint, so releasing the push client id goes through the same
        // request as logging out.
        return getLucServer() + "/api/users/logout";
    }

    //report device info
    public static String reportDeviceInfo(){
        return getLucServer() + "/api/users/deviceInfo";
    }

    public static String version(){
        return getLucServer() + "/api/apks/latest";
    }

    public static String splash(){
        return getLucServer() + "/api/splashs";
    }

    public static String operate(){
        return getLucServer() + "/api/feeds/current/card";
    }

    public static String searchMusicInfo(){
        return getLucServer() + "/api/musics";
    }

    public static String searchUser(){
        return getLucServer() + "/api/users";
    }

    public static String searchRelateMuzzik(){
        // Ends with a slash, as does searchTopicMuzzik, unlike the other base paths here.
        return getLucServer() + "/api/feeds/musics/";
    }

    public static String searchSamePosters(){
        return "";
    }

    public static String searchSamePosters(String musicId){
        // Appends the music id plus "/otherPublishedUsers". The no-argument overload does not
        // build this path.
        return getLucServer() + "/api/musics/"+musicId+"/otherPublishedUsers";
    }

    public static String searchTopicMuzzik(){
        return getLucServer() + "/api/feeds/topics/";
    }

    public static String topics(){
        return getLucServer() + "/api/topics";
    }

    public static String topicDetail(String topicid){
        return getLucServer() + "/api/topics/getTopicByName";
    }

    public static String musicStyle(){
        return getLucServer() + "/api/musics/genres";
    }

    private static String getLucServer(){
        // Read on every call rather than cached, so a property set at runtime affects every URL
        // built afterwards. The value must include the scheme and omit a trailing slash, because
        // callers append paths that start with "/".
        return System.getProperty("muzzik.server", "https://203.0.113.10:7000");
    }

    /**
     * Fixed image links on a host separate from recommandImageHost; muzzik.media does not change
     * them.
     */
    public static String URL_LOGO = "http://images.cdn.example/FieqckeQDGWACSpDA3P0aDzmGcB6";

    public static String URL_SHARE_QZONE = "http://images.cdn.example/Fscv0d_e94ij-WgpvIoTiHmPJgu9";

    public static String getRongCloundToken(){
        return getLucServer()+"/api/users/getRongCloudToken";
    }

}
