/*
 * Builds the player screen's header and two-page pager: an uploader avatar with a follow button,
 * the poster's name, a lyric list and a message page. A caller hands in a Handler through register
 * and then passes messages to DispatchMessage, which re-runs init for a new track, rebuilds the
 * lyric rows or scrolls to the current lyric line. Avatar bitmaps move between three slots of one
 * cache map (storage, background, upper): a worker thread loads the disk image into storage,
 * AckAvatarLoadSuccess shows it on the lower layer while the upper layer fades out, and
 * CopyBackgroundToUpper then moves it up. User data comes from static holders such as PlayQueue,
 * UserInfoPool and UserProfile, and CurrenModel, derived from the play state, decides which user
 * the avatar click opens and whether the follow button may show.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.adapter.PlayerLyricAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;

import config.cfg_Font;
import config.cfg_Operate;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import model.ImageStore;
import model.TwDetailPool;
import model.UserInfoPool;

import org.json.JSONObject;

import profile.IMProfile;
import profile.PlayerProfile;
import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.FileHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;
import util.media.LyricObject;
import util.net.Analyser;
import util.ui.FontHelper;
import util.ui.MuzzikMemoCache;

/**
 * Expects register to be called before any path that posts to message_queue, because
 * AfterShowAvatarSuccess, AckAvatarLoadSuccess and the follow click use the handler without a null
 * check.
 */
public class PlayerUI extends RelativeLayout {

    ImageView index_lyric, index_msg;

    /**
     * Passed as the screen name with every Umeng user-action report from the avatar and follow
     * clicks; AckAvatarLoadSuccess declares a local of the same name that hides this field.
     */
    String tag = "Player";

    /**
     * Lower avatar layer: it holds the incoming bitmap while the upper layer fades out, and is
     * hidden again one second after the swap when the view is on screen.
     */
    MuzzikRelativeLayout player_user_down;

    /**
     * Upper avatar layer that shows the current avatar and takes clicks; its tag holds the avatar
     * key it is showing, which AckAvatarLoadSuccess compares to skip redrawing the same image.
     */
    MuzzikRelativeLayout player_user_upper;



    TextView current_play_music_poster;

    ImageView player_follow_btn;

    Context mContext;

    ViewPager playerPager;

    /**
     * Holds the pager's pages in order: index 0 is the lyric ListView, index 1 is the message
     * view, matching PAGE_LYRIC and PAGE_MSG.
     */
    List pagerView;

    PlayerMuzzikMsgView msgView;

    ListView lrcListView;

    final int PAGE_LYRIC = 0;

    final int PAGE_MSG = 1;

    /**
     * Set by initOptionPannel from the play state: 0, 1, 2 or 3, or -1 when state 10 is not played
     * by a muzzik id. Only the value 0 changes behaviour here, in the avatar click uid and in both
     * follow-state checks.
     */
    int CurrenModel = -1;


    PlayerLyricAdapter lrcAdapter;

    /**
     * Rows handed to PlayerLyricAdapter; each row is a map with position, time and text. Null
     * means the loading placeholder still has to be built by initFadeLyric.
     */
    ArrayList<HashMap<String, Object>> sortLyric = null;

    /**
     * Reset to -1 by init and then filled by initFadeLyric from PlayQueue's lyric cache state.
     */
    int cacheLyricState = -1;

    /**
     * Cleared by onPause and set by onResume; the delayed avatar runnables read it to choose
     * between animating on screen and swapping directly.
     */
    boolean isOnScreen = true;

    /**
     * Guards setAvatar and AckAvatarLoadSuccess so an avatar is loaded once per track;
     * initUserInfo clears it and a successful swap or cached restore sets it.
     */
    boolean loadAvatarSuccess = false;

    /**
     * Handler supplied by register; used to run work back on its thread, to delay UI steps and to
     * send page-switch and follow messages to the caller.
     */
    Handler message_queue;

    public PlayerUI(Context context) {
        this(context, null);
    }

    public PlayerUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * Coming back from the background re-runs setAvatar, so an avatar that arrived while off
     * screen, or never loaded, gets another attempt.
     */
    public void onResume() {
        if ( !isOnScreen ) {
            isOnScreen = true;
            setAvatar();
        }
        isOnScreen = true;
    }

    /**
     * Only clears the flag; avatar runnables already queued on the handler still run and take
     * their off-screen branch.
     */
    public void onPause()
    {
        isOnScreen = false;
    }


    /**
     * Stores the handler first, then computes CurrenModel and restores any upper avatar already in
     * the cache; tagName is not used.
     */
    public void register( Handler msgQ, String tagName ) {
        message_queue = msgQ;
        initOptionPannel();
        initAvatar();
    }

    /**
     * Inflates the layout into this view, styles the poster name, builds the pager pages and wires
     * the avatar and follow click handlers.
     */
    public void initView() {
        View.inflate(getContext(), R.layout.player_ui, this);

        mContext = getContext();

        player_user_down = ( MuzzikRelativeLayout ) findViewById(R.id.player_user_down);

        player_user_upper = ( MuzzikRelativeLayout) findViewById(R.id.player_user_upper);


        player_follow_btn = (ImageView) findViewById(R.id.player_follow_btn);


        current_play_music_poster = (TextView) findViewById(R.id.current_play_music_poster);

        index_lyric = (ImageView)findViewById(R.id.index_lyric);

        index_msg = (ImageView) findViewById(R.id.index_msg);

        playerPager = (ViewPager) findViewById(R.id.playerPager);

        current_play_music_poster.setTextColor(cfg_Font.FontColor.WHITE);

        current_play_music_poster.setTextSize(13.0f);

        FontHelper.setTypeface_AvenirNextLTProBold(getContext(), current_play_music_poster);

        initPageView();

        // Only the no-argument callback has a body here, so the work depends on
        // WrapperClickListener calling that variant.
        player_user_upper.setOnClickListener(new WrapperClickListener( new ClickCallback() {
            @Override
            public void onClick() {
                Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_AVTAR);

                String uid = "";

                // Picks whose page to open: in mode 0 the current track's uploader; otherwise the
                // logged-in user's listen target if set, else the user's own id, else a fixed
                // account when nobody is logged in.
                switch( CurrenModel ) {
                    case 0:{
                        uid = PlayQueue.getCurrentPlayUid();
                    }
                    break;
                    default: {
                        if( !DataHelper.IsEmpty( UserProfile.getId() ) ) {
                            if( !DataHelper.IsEmpty( IMProfile.GetListentargetId() ) ) {
                                uid = IMProfile.GetListentargetId();
                            }
                            else {
                                uid = UserProfile.getId();
                            }
                        }
                        else {
                            // fallback account shown when nobody is logged in
                            uid = "5332dfd72d595eb740fb1a7f";
                        }
                    }
                    break;
                }

                if( !DataHelper.IsEmpty( uid )) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put( cfg_key.KEY_UID, uid );

                    // Name and avatar come from UserInfoPool when the user is known; otherwise the
                    // name "Muzzik" and an empty avatar are sent so the next page still gets both
                    // keys.
                    if( UserInfoPool.isContainUser( uid ) ) {
                        params.put( cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(uid).getName());
                        params.put(cfg_key.KEY_UIMG, UserInfoPool.getUserInfo(uid).getAvatar());
                    }
                    else {
                        params.put( cfg_key.KEY_UNAME, "Muzzik");
                        params.put( cfg_key.KEY_UIMG,  "" );
                    }

                    // The page-switch message with code 22 and the user params is built here and
                    // handed to AnimationHelper.addAvatarAnimation along with the clicked layer.
                    AnimationHelper.addAvatarAnimation(player_user_upper, message_queue,
                            DataHelper.getPageSwitchMsg(message_queue,
                                    22, params));
                }
            }

            @Override
            public void onClick(View view) {

            }

        }));

        // Only the View-taking callback has a body here; the no-argument one is empty.
        player_follow_btn.setOnClickListener(new WrapperClickListener( new ClickCallback() {
            @Override
            public void onClick() {

            }

            @Override
            public void onClick(View view) {

                Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_FOLLOW);

                String uid = PlayQueue.getCurrentPlayUid();
                // Sends code 50 with the uploader uid in a Bundle as msg.obj; the handler's owner
                // acts on it.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString( cfg_key.KEY_UID, uid );
                msg.what = 50;
                msg.obj = bundle;
                message_queue.sendMessage(msg);

                // With a login token the button switches to the unfollow icon at once and
                // disappears one second later; without a token only the message is sent.
                if( !DataHelper.IsEmpty( UserProfile.getToken() ) ) {
                    player_follow_btn.setImageResource(R.drawable.icon_player_unfollow);
                    if( message_queue != null ) {
                        message_queue.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                player_follow_btn.setVisibility( View.GONE );
                            }
                        }, 1000);
                    }

                }
            }

        }));
    }

    /**
     * Called for a new track: clearing loadAvatarSuccess first lets setAvatar load the new
     * uploader's avatar instead of keeping the old one.
     */
    public void initUserInfo() {

        loadAvatarSuccess = false;

        setAvatar();

        setName();

        CheckFollowState();
    }

    /**
     * Per-track reset: recomputes CurrenModel, resets PlayerProfile, drops the old lyric rows,
     * fills the message page, returns to the lyric page and shows the loading placeholder.
     */
    public void init() {

        initOptionPannel();

        PlayerProfile.init();

        // Setting sortLyric to null is what makes initFadeLyric rebuild the placeholder rows
        // below; without it the previous track's rows would stay.
        sortLyric = null;

        cacheLyricState = -1;

        try {
            // For a muzzik-id play the message text is taken from TwDetailPool only if the entry
            // exists, otherwise the message view keeps its old text; other plays get a fixed share
            // prompt.
            if( PlayQueue.isPlayByMuzzikId() ) {
                if( TwDetailPool.isContain(PlayQueue.getCurrentPlayMuzzikId()) ) {
                    msgView.setMessage(
                            ( String ) TwDetailPool.getTwDetailInfo( PlayQueue.getCurrentPlayMuzzikId())
                                                                    .get( cfg_key.KEY_MSG ));
                }
            }
            else {
                msgView.setMessage("ヾ(=^▽^=)ノ 快快分享给大家听一下");
            }


        }catch ( Exception e )
        {
            if( lg.isDebug() )
                e.printStackTrace();
        }

        // Always returns to page 0, the lyric list, when a track starts.
        playerPager.setCurrentItem(0);

        initFadeLyric();
    }


    /**
     * Shows a placeholder while lyrics load: two blank rows and a notice at index 2, so the notice
     * sits below the top of the list.
     */
    public void initFadeLyric() {

        cacheLyricState = PlayQueue.getCurrentLyricCacheState();

        // Runs only when sortLyric is null, which init guarantees; a second call keeps whatever
        // rows are already there.
        if( sortLyric == null ) {
            try {
                sortLyric = new ArrayList<>();

                if( lrcListView == null )
                    lrcListView = new ListView( getContext() );

                HashMap<String, Object> head1 = new HashMap<>();
                HashMap<String, Object> head2 = new HashMap<>();
                HashMap<String, Object> notice = new HashMap<>();



                head1.put(cfg_key.KEY_POSITION, -1);
                head1.put(cfg_key.KEY_TIME, 0);
                head1.put(cfg_key.KEY_MSG, "");

                head2.put(cfg_key.KEY_POSITION, -1);
                head2.put(cfg_key.KEY_TIME, 0);
                head2.put(cfg_key.KEY_MSG, "");

                notice.put(cfg_key.KEY_POSITION, -1);
                notice.put(cfg_key.KEY_TIME, 0);

                // The notice text depends on whether PlayerProfile reports the lyric already
                // loaded: one wording for loading, the other for downloading.
                if( PlayerProfile.LyricIsLoadLyricSuccess() ) {
                    notice.put(cfg_key.KEY_MSG, "正在加载歌词");
                }
                else {
                    notice.put(cfg_key.KEY_MSG, "正在下载歌词");
                }

                sortLyric.add(head1);
                sortLyric.add(head2);
                sortLyric.add(notice);

                lrcAdapter = null;

                // A new adapter is made over the new list rather than updating the old one, so the
                // ListView drops any rows from the last track.
                lrcAdapter = new PlayerLyricAdapter( getContext(), message_queue, sortLyric, 0 );
                lrcListView.setAdapter( lrcAdapter );
                lrcAdapter.notifyDataSetChanged();

            }catch ( Exception e )
            {
                if( lg.isDebug() )
                    e.printStackTrace();
            }
        }


    }

    /**
     * Both switch branches resolve to the current track's uploader. With no login and no uid the
     * name is "Muzzik"; otherwise it is the pooled name, or "Muzzik" when the user is not in
     * UserInfoPool.
     */
    public void setName() {
        String uid = "";

        switch (CurrenModel) {
            case 0: {
                uid = PlayQueue.getCurrentPlayUid();
            }
            break;
            default: {
                uid = PlayQueue.getCurrentPlayUid();
            }
            break;
        }


        if( DataHelper.IsEmpty( UserProfile.getId() ) && DataHelper.IsEmpty( uid ))
        {
            current_play_music_poster.setText("Muzzik");
        }
        else {
            try {
                if(UserInfoPool.isContainUser( uid )) {
                    current_play_music_poster.setText(UserInfoPool.getUserInfo( uid ).getName());
                }
                else {
                    current_play_music_poster.setText("Muzzik");
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }


    }

    /**
     * Runs when the fade-out ends: releases the old upper bitmap, moves the background bitmap into
     * the upper slot, shows it on the upper layer and starts a show animation.
     */
    public void CopyBackgroundToUpper()
    {
        try {
            // The old upper bitmap is removed and released before the new one takes its slot, so
            // the cache never holds two upper bitmaps.
            if( getCache().containsKey(cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR) )
            {
                Bitmap upper = (Bitmap) getCache().remove(cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR);
                GabageCollectionHelper.ReleaseBitmap(upper);
            }

            // remove transfers the bitmap out of the background slot; it stays alive through the
            // upper slot put below, and if it is missing or recycled nothing is drawn.
            Bitmap upper = (Bitmap) getCache().remove(cfg_key.MEMO_PLAYER_STR_BACKGOUND_AVATAR);

            if( upper != null && !upper.isRecycled() ) {
                player_user_upper.setBackgroundDrawable(new MuzzikBitmapDrawable( upper ));
                getCache().put(cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR, upper);
                String uid = "";

                switch (CurrenModel) {
                    case 0: {
                        uid = PlayQueue.getCurrentPlayUid();
                    }
                    break;
                    default: {
                        uid = PlayQueue.getCurrentPlayUid();
                    }
                    break;
                }

                // Tags the layer with the current avatar key so a later AckAvatarLoadSuccess sees
                // it already showing and skips the fade.
                player_user_upper.setTag(UserInfoPool.getUserInfo(uid).getAvatar());


                AnimationHelper.addGraduallyShowAnimation( player_user_upper );
            }
            else {
                if( lg.isDebug() )
                    lg.e( lg.fromHere(), lg._FUNC_(), "BACKGROUND RELEASE" );
            }


        }catch ( Exception e )
        {
            if( lg.isDebug() )
                e.printStackTrace();
        }
    }

    /**
     * Restores the last upper avatar from the cache when the view is registered, hides the lower
     * layer and marks the avatar as loaded; a recycled entry is dropped instead.
     */
    public void initAvatar() {

        try {

            if( getCache().containsKey(cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR) )
            {
                Bitmap upper = (Bitmap) getCache().get(cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR);
                if( upper != null && !upper.isRecycled() ) {
                    player_user_upper.setBackgroundDrawable(new MuzzikBitmapDrawable( upper ));
                    // The placeholder tag differs from real avatar keys compared in
                    // AckAvatarLoadSuccess, so once initUserInfo clears loadAvatarSuccess, the new
                    // track's avatar goes through the full swap.
                    player_user_upper.setTag("Nothing");
                    player_user_down.setVisibility(View.GONE);
                    loadAvatarSuccess = true;
                }
                else {
                        getCache().remove(cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR);
                }
            }

        }catch ( Exception e ) {
           if( lg.isDebug() )
               e.printStackTrace();
        }
    }

    /**
     * Runs on the handler thread after a storage bitmap is cached. If the upper layer already
     * shows this avatar it only refreshes follow state; otherwise it swaps in the storage bitmap,
     * animated when on screen.
     */
    public void AckAvatarLoadSuccess() {
        if( lg.isDebug() )
            lg.e(lg.fromHere(), lg._FUNC_(), "loadAvatarSuccess:" + loadAvatarSuccess);

        if (!loadAvatarSuccess) {

            if (player_user_upper != null) {

                String uid = "";

                switch (CurrenModel) {
                    case 0: {
                        uid = PlayQueue.getCurrentPlayUid();
                    }
                    break;
                    default: {
                        uid = PlayQueue.getCurrentPlayUid();
                    }
                    break;
                }

                // Both switch branches resolve to the current track's uploader, and this key is
                // compared with the upper layer's tag.
                String imgkey = UserInfoPool.getUserInfo(uid).getAvatar();

                String tag = "";

                if( player_user_upper instanceof MuzzikRelativeLayout )
                    tag = (String) player_user_upper.getTag();
                else
                    tag = (String) player_user_upper.getTag();


                if( lg.isDebug() ){
                    lg.e( lg.fromHere(), lg._FUNC_(), "isOnScreen:" + isOnScreen );
                    lg.i( lg.fromHere(), lg._FUNC_(), "tag:" +  tag);
                    lg.i( lg.fromHere(), lg._FUNC_(), "imgkey:" +  imgkey);

                }

                // Treated as already shown when the upper layer has a tag and either the avatar
                // key is null or equals that tag; e.g. tag "abc" with key "abc" skips the swap,
                // while "Nothing" with "abc" swaps.
                if( tag != null && ( tag == null || imgkey == null || tag.equals( imgkey ))) {
                    updateFollowState();
                    message_queue.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if( isOnScreen ) {
                                player_user_down.setVisibility(View.GONE);
                            }
                            else {
                                player_user_down.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 1000 );
                }
                else {
                    // If the storage slot is empty or recycled nothing changes and
                    // loadAvatarSuccess stays false, so a later setAvatar can try again.
                    Bitmap StorageBitmap = (Bitmap) getCache().get(cfg_key.MEMO_PLAYER_STR_STORAGE_AVATAR);

                    if (StorageBitmap != null && !StorageBitmap.isRecycled()) {
                        if( lg.isDebug() )
                            lg.e( lg.fromHere(), lg._FUNC_(), "StorageBitmap EXIST!" );

                        // Any previous background bitmap is released before the storage bitmap
                        // takes its slot.
                        if( getCache().containsKey(cfg_key.MEMO_PLAYER_STR_BACKGOUND_AVATAR) ) {
                            Bitmap background = (Bitmap) getCache().remove(cfg_key.MEMO_PLAYER_STR_BACKGOUND_AVATAR);
                            GabageCollectionHelper.ReleaseBitmap(background);
                        }

                        // On screen, the new bitmap goes into the background slot and onto the
                        // lower layer, then the upper layer fades out over it.
                        if( isOnScreen ) {
                            getCache().put(cfg_key.MEMO_PLAYER_STR_BACKGOUND_AVATAR, StorageBitmap);
                            player_user_down.setVisibility(View.VISIBLE);
                            player_user_down.setBackgroundDrawable(new MuzzikBitmapDrawable( StorageBitmap ));

                            // Fades the upper layer from opaque to clear over 1600 ms; fillAfter
                            // keeps it clear until CopyBackgroundToUpper gives it the new bitmap.
                            AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
                            hideAnimation.setDuration(1600);
                            hideAnimation.setFillAfter(true);
                            hideAnimation.setAnimationListener( new AlphaAnimation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    try {

                                        // Order matters: the bitmap must be in the upper slot
                                        // before AfterShowAvatarSuccess schedules hiding the lower
                                        // layer.
                                        CopyBackgroundToUpper();
                                        AfterShowAvatarSuccess();

                                    }catch ( Exception e )
                                    {
                                        if( lg.isDebug() )
                                            e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            player_user_upper.startAnimation( hideAnimation );
                        }
                        else {
                            // Off screen there is no animation: the storage bitmap goes straight
                            // into the upper slot and layer at full opacity, tagged with the
                            // avatar key.
                            if( getCache().containsKey(cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR) )
                            {
                                Bitmap upper = (Bitmap) getCache().remove(cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR);
                                GabageCollectionHelper.ReleaseBitmap(upper);
                            }
                            getCache().put(cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR, StorageBitmap);
                            player_user_upper.setBackgroundDrawable(new MuzzikBitmapDrawable( StorageBitmap ));
                            player_user_upper.setAlpha(1.0f);
                            player_user_upper.setTag(UserInfoPool.getUserInfo( uid ).getAvatar());

                            AfterShowAvatarSuccess();
                        }
                        // Set in both branches, so further acks for this track return early until
                        // initUserInfo clears it.
                        loadAvatarSuccess = true;
                    }
                }
            }
        }
    }

    /**
     * Refreshes the follow button, then after one second hides the lower layer and requests
     * garbage collection if on screen, or leaves the lower layer visible if not.
     */
    public void AfterShowAvatarSuccess()
    {
        updateFollowState();
        message_queue.postDelayed(new Runnable() {
            @Override
            public void run() {
                if( isOnScreen ) {
                    player_user_down.setVisibility(View.GONE);
                    System.gc();
                }
                else {
                    player_user_down.setVisibility(View.VISIBLE);
                }

                if( lg.isDebug() )
                    lg.e( lg.fromHere(), lg._FUNC_(), "isOnScreen:" + isOnScreen );
            }
        }, 1000 );
    }

    /**
     * The map holds up to three bitmaps, under the storage, background and upper avatar keys;
     * bitmaps taken out of a slot are released with GabageCollectionHelper when replaced.
     */
    public HashMap<Object, Bitmap> getCache(){
        return MuzzikMemoCache.getPlayerAvatarCache();
    }

    /**
     * Does nothing once the avatar is loaded. For a known user whose round avatar file is on disk
     * it loads the bitmap on a worker thread; otherwise it asks BackgroundService to fetch it.
     */
    public void setAvatar() {

        if( !loadAvatarSuccess ) {

            String uid = "";

            switch (CurrenModel) {
                case 0: {
                    uid = PlayQueue.getCurrentPlayUid();
                }
                break;
                default: {
                    uid = PlayQueue.getCurrentPlayUid();
                }
                break;
            }


            // Proceeds when either a user is logged in or the track has an uploader uid; an
            // unknown user in UserInfoPool stops here with no request.
            if( !DataHelper.IsEmpty( UserProfile.getId() ) || !DataHelper.IsEmpty( uid ))
            {
                try {
                    if(UserInfoPool.isContainUser( uid )) {
                        final String imgkey = UserInfoPool.getUserInfo( uid ).getAvatar();

                        // The file checked is the avatar directory plus the avatar key plus the
                        // round-avatar suffix.
                        if( FileHelper.isFileExist( UserProfile.getAvatarDir() + imgkey + cfg_key.KEY_ROUND_AVATAR ))
                        {
                            // Decoding from disk runs off the UI thread; the result reaches the UI
                            // only through the handler post below.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        // uid and key are resolved again inside the thread, so the
                                        // bitmap loaded is for the track current when the thread
                                        // runs.
                                        String uid = "";

                                        switch (CurrenModel) {
                                            case 0: {
                                                uid = PlayQueue.getCurrentPlayUid();
                                            }
                                            break;
                                            default: {
                                                uid = PlayQueue.getCurrentPlayUid();
                                            }
                                            break;
                                        }

                                        final String imgkey = UserInfoPool.getUserInfo( uid ).getAvatar();
                                        Bitmap StorageBitmap = ImageStore.loader.tryToLoadRoundAvatarleFromLocal(imgkey);
                                        if (StorageBitmap != null) {
                                            // The bitmap is cached in the storage slot before
                                            // AckAvatarLoadSuccess runs, because that method reads
                                            // it from there; a null load leaves everything
                                            // unchanged.
                                            getCache().put(cfg_key.MEMO_PLAYER_STR_STORAGE_AVATAR, StorageBitmap);
                                            message_queue.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        AckAvatarLoadSuccess();
                                                    }catch (Exception e) {
                                                    }

                                                }
                                            });
                                        }
                                    }catch ( Exception e )
                                    {
                                        if( lg.isDebug() )
                                            e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                        else
                        {
                            // avatar not on disk yet: ask the background service to download it
                            Bundle bundle = new Bundle();
                            // The request carries the read-round-avatar operate code with the uid
                            // and avatar key; the call passes the same code again to
                            // DataHelper.bundlePackageToMessage.
                            bundle.putInt( cfg_key.KEY_OPERATECODE, cfg_Operate.OperateType.READ_CACHE_ROUND_AVATAR);
                            bundle.putString(cfg_key.KEY_UID, uid);
                            bundle.putString(cfg_key.KEY_IMAGE, imgkey);
                            BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), cfg_Operate.OperateType.READ_CACHE_ROUND_AVATAR, bundle));
                        }
                    }
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebinds the lyric list to a new adapter over the current sortLyric, creating the ListView
     * first if it does not exist.
     */
    public void initLrcListView() {
        try {
            if( lrcListView == null ) {
                lrcListView = new ListView( getContext() );
            }
                lrcAdapter = null;
                lrcAdapter = new PlayerLyricAdapter(getContext(), message_queue, sortLyric, 0);
                lrcListView.setAdapter(lrcAdapter);
                lrcAdapter.notifyDataSetChanged();
        }catch ( Exception e ) {
            if( lg.isDebug() )
                e.printStackTrace();
        }
    }

    /**
     * Builds the two pager pages, sets the lyric list to no divider, no overscroll glow and no
     * scrollbar, and wires the page indicator and message click.
     */
    public void initPageView() {
        pagerView = new ArrayList<>();
        lrcListView = new ListView( getContext() );

        lrcListView.setDivider( null );
        lrcListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lrcListView.setVerticalScrollBarEnabled(false);
        lrcListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


        pagerView.add(lrcListView);

        msgView = new PlayerMuzzikMsgView( getContext() );

        pagerView.add(msgView);

        lrcListView.setFocusable(false);
        lrcListView.setFocusableInTouchMode(false);
        lrcListView.setCacheColorHint(0);

        playerPager.setPageMargin(0);

        playerPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page view itself, so identity is enough to match a
                // view with its key.
                return view == o;
            }

            @Override
            public Object instantiateItem(View container, int position) {

                ( ( ViewPager ) container ).addView(( View ) pagerView.get(position));

                return pagerView.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }

            @Override
            public void destroyItem(View container, int position, Object object) {

                ( ( ViewPager ) container ).removeView((View) pagerView.get(position));
            }

            @Override
            public int getCount() {
                return pagerView.size();
            }
        });

        playerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int index) {

                index_lyric.setImageResource(R.drawable.icon_player_point_unselect);
                index_msg.setImageResource(R.drawable.icon_player_point_unselect);

                if( index == 0 ) {
                    index_lyric.setImageResource(R.drawable.icon_player_point_select);
                }
                else {
                    index_msg.setImageResource(R.drawable.icon_player_point_select);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // For a muzzik-id play it sends page switch code 23 with the TwDetailPool entry; otherwise
        // it sends the empty message 21 when a handler exists.
        msgView.setOnClickListener(new WrapperClickListener( new ClickCallback() {
            @Override
            public void onClick() {
                try {
                    Analyser.submitDataACCMULATEToUmeng(getContext(), cfg_key.UserAction.KEY_UA_MSGVIEW, PlayQueue.getCurrentPlayStateToString() );

                    if( PlayQueue.isPlayByMuzzikId() ) {
                        HashMap<String, Object> data = TwDetailPool.getTwDetailInfo( PlayQueue.getCurrentPlayMuzzikId() );
                        Message msg = DataHelper.getPageSwitchMsg(message_queue, 23, data );
                        message_queue.sendMessage(msg);
                    }
                    else {
                        if( message_queue != null ) {
                            message_queue.sendEmptyMessage(21);
                        }
                    }

                }catch ( Exception e )
                {
                    if( lg.isDebug() )
                        e.printStackTrace();
                }
            }

            @Override
            public void onClick(View view) {

            }

        }));
    }

    /**
     * The worker thread only posts a runnable, so initLyricData runs on the handler's thread
     * through DispatchMessage with code 12289.
     */
    public void readLyric() {
        new Thread() {
            @Override
            public void run() {
                try{
                    if( message_queue != null ) {
                        message_queue.post( new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 12289;
                                DispatchMessage( msg );
                            }
                        });
                    }
                }catch ( Exception e ) {
                    if( lg.isDebug() )
                        e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Entry point for messages forwarded by the caller; codes it does not list are ignored.
     */
    public void DispatchMessage( Message msg ) {

        // lyric position updates are too frequent to log
        if( lg.isDebug() && 8230 != msg.what )
        {
            if( lg.isDebug() )
                lg.i( lg.fromHere(), "msg.what", msg.what + " " + cfg_Operate.getMessageType( msg.what ));
        }

        switch ( msg.what ) {
            case 8227:
            // Codes 8227 and 8230 scroll the list when the lyric has timestamps and PlayerProfile
            // returns a position of zero or more; a negative position means no scroll.
            case 8230:{
                 if( PlayerProfile.LyricHasTimeStamp() ) {
                     try {
                         int pos = PlayerProfile.LyricGetPositionFromLyric();

                         if( pos >= 0 ) {
                             try {
                                 // The list starts with one blank head row, so lyric line n is row
                                 // n + 1; e.g. position 3 scrolls row 4 to the top.
                                 lrcListView.smoothScrollToPositionFromTop( pos + 1, 0 );
                             }catch ( Exception e )
                             {
                                 if( lg.isDebug() )
                                     e.printStackTrace();
                             }

                         }
                     }catch ( Exception e )
                     {
                         if( lg.isDebug() )
                             e.printStackTrace();
                     }
                 }
            }
            break;

            case 8220:{
               // A new-track message resets the lyric and message state and then reloads the name,
               // avatar and follow button, in that order.
               init();

               initUserInfo();
            }
            break;

            case 12318: {
                updateFollowState();
            }
            break;

            case 12289: {
                 try{
                     initLyricData();
                 }catch ( Exception e )
                 {
                     if( lg.isDebug() )
                        e.printStackTrace();
                 }
            }
            break;
            default:break;
        }
    }

    /**
     * Rebuilds the rows as one blank head row followed by one row per loaded lyric line, then
     * binds a new adapter; if the lyric is not loaded only the head row remains.
     */
    private void initLyricData() {


        // The list is cleared in place when it exists, so an adapter still bound to it sees the
        // change.
        if( sortLyric == null )
            sortLyric = new ArrayList<>();
        else
            sortLyric.clear();

        try {

            HashMap<String, Object> headData = new HashMap<>();

            headData.put(cfg_key.KEY_POSITION, -1);
            headData.put(cfg_key.KEY_TIME, 0);
            headData.put(cfg_key.KEY_MSG, "");

            sortLyric.add(headData);

            if( PlayerProfile.LyricIsLoadLyricSuccess() ) {

                AssignmentLyric();

            }

            initLrcListView();

        }catch ( Exception e )
        {
            if( lg.isDebug() )
                e.printStackTrace();
        }
    }

    /**
     * Appends a row for each lyric line, with its index, begin time and text, after the head row
     * already in sortLyric.
     */
    public void AssignmentLyric() {

        TreeMap<Integer, LyricObject > data = PlayerProfile.GetLyricData();

        int len = data.size();

        // Looks up keys 0 to size minus 1, so lyric keys must run from 0 without gaps; a missing
        // key makes get return null and that line is skipped by the catch.
        for( int i = 0; i < len; i++ )
        {
            try {
                LyricObject lyricObject = data.get(i);
                HashMap<String, Object> itemData = new HashMap<>();

                itemData.put(cfg_key.KEY_POSITION, i);
                itemData.put(cfg_key.KEY_TIME, lyricObject.beginTime);
                itemData.put(cfg_key.KEY_MSG, lyricObject.lyric);
                sortLyric.add(itemData);

            }catch ( Exception e )
            {
                if( lg.isDebug() )
                    e.printStackTrace();
            }
        }

        
        // With no lyric lines, two blank rows and a no-lyric notice are added after the head row,
        // putting the notice at row 3, and the list is bound here as well as by initLyricData
        // afterwards.
        if( len == 0 ) {
            try {
                HashMap<String, Object> head1 = new HashMap<>();
                HashMap<String, Object> head2 = new HashMap<>();
                HashMap<String, Object> notice = new HashMap<>();



                head1.put(cfg_key.KEY_POSITION, -1);
                head1.put(cfg_key.KEY_TIME, 0);
                head1.put(cfg_key.KEY_MSG, "");

                head2.put(cfg_key.KEY_POSITION, -1);
                head2.put(cfg_key.KEY_TIME, 0);
                head2.put(cfg_key.KEY_MSG, "");

                notice.put(cfg_key.KEY_POSITION, -1);
                notice.put(cfg_key.KEY_TIME, 0);
                notice.put(cfg_key.KEY_MSG, "暂无歌词");



                sortLyric.add(head1);
                sortLyric.add(head2);
                sortLyric.add(notice);

                lrcAdapter = null;

                lrcAdapter = new PlayerLyricAdapter( getContext(), message_queue, sortLyric, 0 );
                lrcListView.setAdapter(lrcAdapter);
                lrcAdapter.notifyDataSetChanged();

            }catch ( Exception e )
            {
                if( lg.isDebug() )
                    e.printStackTrace();
            }
        }
    }

    /**
     * Retries the avatar load, which does nothing once loaded, and refreshes the follow button.
     */
    public void updateState() {

        setAvatar();

        updateFollowState();
    }

    /**
     * Same test as updateFollowState but only ever hides the button; it never shows it or resets
     * its icon, so a button already visible stays as it is when a follow is needed.
     */
    public void CheckFollowState() {

        boolean needFollowButton = false;

        try {
            if( CurrenModel == 0 )
            {
                if( !DataHelper.IsEmpty( UserProfile.getToken() ) ) {
                    String uid = PlayQueue.getCurrentPlayUid();

                    // The logged-in user's own tracks never need a follow button.
                    if( !uid.equals( UserProfile.getId() ) ) {

                        // Follow state comes from the cached user-detail JSON for this uid; the
                        // button is wanted only when its isFollow meta value is false.
                        String cache = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, getContext(), uid);
                        if( !DataHelper.IsEmpty( cache ))
                        {
                            UserDetailAckData  data = new UserDetailAckData();
                            if( data.GetData( new JSONObject( cache ) ) != null )
                            {
                                if( !(Boolean)data.GetMetaData().get( cfg_key.KEY_ISFOLLOW ))
                                {
                                    needFollowButton = true;
                                }
                            }
                        }
                        else
                        {
                            // With no cached detail the button stays hidden and CacheHelper is
                            // asked to check the user's cache for a later refresh.
                            CacheHelper.checkUserInfoCache(getContext(), uid);
                        }

                    }
                }
                else {
                    // Without a login token the button is wanted in mode 0, so a tap can reach the
                    // follow message.
                    needFollowButton = true;
                }
            }

            if( !needFollowButton )
            {
                player_follow_btn.setVisibility(GONE);
            }

        }catch ( Exception e )
        {
            if( lg.isDebug() )
                e.printStackTrace();
        }


    }

    /**
     * Decides whether the follow button shows: only in mode 0, always when not logged in, and when
     * logged in only for another user whose cached detail says not followed. Example: logged in,
     * cache says isFollow true, button hidden.
     */
    public void updateFollowState() {

        boolean needFollowButton = false;

        try {
            if( CurrenModel == 0 )
            {
                if( !DataHelper.IsEmpty( UserProfile.getToken() ) ) {
                    String uid = PlayQueue.getCurrentPlayUid();

                    if( !uid.equals( UserProfile.getId() ) ) {

                        String cache = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, getContext(), uid);
                        if( !DataHelper.IsEmpty( cache ))
                        {
                            UserDetailAckData  data = new UserDetailAckData();
                            if( data.GetData( new JSONObject( cache ) ) != null )
                            {
                                if( !(Boolean)data.GetMetaData().get( cfg_key.KEY_ISFOLLOW ))
                                {
                                    needFollowButton = true;
                                }
                            }
                        }
                        else
                        {
                            CacheHelper.checkUserInfoCache(getContext(), uid);
                        }

                    }
                }
                else {
                    needFollowButton = true;
                }
            }

            if( needFollowButton )
            {
                player_follow_btn.setImageResource(R.drawable.icon_player_follow);
                player_follow_btn.setVisibility(VISIBLE);
            }
            else {
                player_follow_btn.setVisibility(GONE);
            }

        }catch ( Exception e )
        {
            if( lg.isDebug() )
                e.printStackTrace();
        }


    }

    /**
     * Maps the PlayQueue play state to CurrenModel: 0 and 8 give 1; 1 to 5, 9, 11 and 12 give 0; 7
     * gives 3; unlisted states give 2.
     */
    public void initOptionPannel() {

        if( lg.isDebug() )
            lg.i( lg.fromHere(), lg._FUNC_(), "PlayQueue.getCurrentPlayState():" + PlayQueue.getCurrentPlayState());

        CurrenModel = -1;
        switch ( PlayQueue.getCurrentPlayState()) {

            case 0: {
                CurrenModel = 1;
            }
            break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 9:
            case 11:
            case 12:{
                CurrenModel = 0;
            }
            break;

            case 7: {
                CurrenModel = 3;
            }
            break;

            case 8: {
                CurrenModel = 1;
            }
            break;

            // State 10 gives mode 0 only when played by a muzzik id; otherwise CurrenModel keeps
            // the -1 set above.
            case 10: {

                if( PlayQueue.isPlayByMuzzikId() ) {
                    CurrenModel = 0;
                }
            }
            break;

            default: {
                CurrenModel = 2;
            }
            break;
        }
    }

    /**
     * Clears both avatar layer backgrounds and the lyric rows; bitmaps in the avatar cache are
     * left in place, so initAvatar can restore the upper one later.
     */
    public void onDestory() {

        player_user_down.setBackgroundResource(0);

        player_user_upper.setBackgroundResource(0);

        if( sortLyric != null )
            sortLyric.clear();

    }

}
