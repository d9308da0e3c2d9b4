/*
 * Shows the current track's name and artist on the player page, with a play button and an optional
 * like button. setData reads the current track from PlayQueue, decides whether the like button is
 * shown, and resolves playId from a local file path or a hash; it then repaints text and colours.
 * updateUI, updateButton and updateLikeState refresh the row later from TwDetailPool, LikePool and
 * PlayService. A play click posts a message to BackgroundService. A like click sends a message to
 * the Handler passed to register and calls TwHelper to like or unlike, so register should be
 * called before clicks are expected to reach the handler.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;

import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.LikePool;
import model.TwDetailPool;

import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.TwHelper;
import util.ui.UIHelper;

/**
 * used in player control page music item
 */
public class PlayerMusicItem extends RelativeLayout {

    Context mContext;

    public AlwaysMarqueeTextView musicname;
    public AlwaysMarqueeTextView musicartist;
    public PlayButton play;
    public MovedButton move;

    /**
     * Checked by clickMoveButton, which returns at once when this is false; the constructor sets
     * it to true.
     */
    boolean hasMovedButton;

    //用于记录当前播放原创音乐的标识
    String mark_msgid;

    /**
     * Both are set by register. While message_queue is null, a like click skips every handler
     * step; only analytics and the state-6 deletion still run.
     */
    Handler message_queue;
    String tag;

    String artist;
    String name;
    String filePath;
    String mhash;
    /**
     * The id given to UIHelper.setPlayButtonState. setData briefly stores the muzzik id here, then
     * replaces it with the file path for local playback or the music hash otherwise.
     */
    String playId;
    /**
     * The last play state pushed to the button: Loading stores 1, Play 0, Stop 2 and Pause 4. The
     * value -1 matches no state, so the next UpdatePlayerState always repaints.
     */
    int playState;
    /**
     * Chooses the theme: 1 is pink, 2 is orange, and any other value is blue.
     */
    int color;
    /**
     * Whether the current item is liked. It flips on each like click whose detail is cached, and
     * it decides which state the like button shows.
     */
    boolean ismoved;
    /**
     * Time in milliseconds of the last accepted play click. Starting at 0 lets the first click
     * through.
     */
    long last_click_time;

    public PlayerMusicItem(Context context) {
        this(context, null);
    }

    public PlayerMusicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        hasMovedButton = true;

        mark_msgid = "";
        playId = "";
        playState = -1;
        color = 1;
        last_click_time = 0;

        mContext = context;
        LayoutInflater
                .from(context)
                .inflate(R.layout.player_music_item, this);
        // Must run after inflate, because init looks up children of the inflated layout.
        init();
    }

    public void register(Handler msgQ, String tag) {
        this.message_queue = msgQ;
        this.tag = tag;
    }

    /**
     * 初始化控件
     */
	public void init() {
        musicname = (AlwaysMarqueeTextView) findViewById(R.id.music_name);
        musicartist = (AlwaysMarqueeTextView) findViewById(R.id.music_artist);
        move = (MovedButton) findViewById(R.id.moved);
        play = (PlayButton) findViewById(R.id.play);

        // Only the no-argument callback does any work; the View variant is empty.
        play.setOnClickListener(new WrapperClickListener(new ClickCallback() {

            @Override
            public void onClick() {
                clickPlayButton();
            }

            @Override
            public void onClick(View view) {
            }
        }));

        move.setOnClickListener(new WrapperClickListener(new ClickCallback() {

            @Override
            public void onClick() {
                clickMoveButton();
            }

            @Override
            public void onClick(View view) {
            }
        }));

        // 设置字体
        UIHelper.InitTextView(mContext, musicartist, 1,
                12.5F,
                cfg_Font.FontColor.WHITE, "");

        UIHelper.InitTextView(mContext, musicname, 1,
                14.5F,
                cfg_Font.FontColor.WHITE, "");
        musicname.ableMarqueeAbility();
        musicartist.ableMarqueeAbility();
    }

    /**
     * 整合了moved button点击的时候的若干行为
     */
    private void clickMoveButton() {
        // Without a token, the click only records a like action. With a registered handler it also
        // animates and posts the page-switch message built for code 35; nothing is liked.
        if (!hasMovedButton)
            return;

        Bundle bundle = null;
        if (DataHelper.IsEmpty(UserProfile.getToken())) {
            Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_PLAYER_LIKE);

            if (message_queue != null) {
                AnimationHelper.addAvatarAnimation(move,
                        message_queue,
                        DataHelper.getPageSwitchMsg(message_queue, 35,
                                null));
            }
        } else {
            // The action recorded depends on the state before the click: unlike if the item is
            // already liked, like otherwise.
            if (ismoved) {
                Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_PLAYER_UNLIKE);
            } else {
                Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_PLAYER_LIKE);
            }

            if (message_queue != null) {
                // If the detail for mark_msgid is not cached, neither ismoved nor the button
                // changes. If it is cached, the button always flips, but the request is sent only
                // when neither the hash nor the msgid looks like a timestamp.
                if (TwDetailPool.isContain(mark_msgid)) {
                    HashMap<String, Object> map_tw_detail = TwDetailPool
                            .getTwDetailInfo(mark_msgid);

                    String mhash = (String) map_tw_detail
                            .get(cfg_key.KEY_MUSICHASH);
                    if (!DataHelper.mayBeIsTimeStamp(mhash)) {
                        // hash 与 msgid 都不像时间戳时才发送喜欢/取消喜欢
                        if (!DataHelper.mayBeIsTimeStamp(mark_msgid)) {
                            bundle = DataHelper.getMovedMusicBundle(mark_msgid,
                                    mhash,
                                    musicartist.getText().toString(),
                                    musicname.getText().toString(),
                                    0);
                            // Posts what 1069 for unlike or 68 for like, carrying the bundle, then
                            // sends the matching TwHelper request with that same bundle.
                            message_queue
                                    .sendMessage(DataHelper
                                            .bundlePackageToMessage(
                                                    new Message(),
                                                    ismoved ? 1069 : 68,
                                                    bundle)

                                    );
                            if (ismoved) {
                                TwHelper.RequestUnLikeTw(lg.fromHere(), bundle);
                            } else {
                                TwHelper.RequestLikeTw(lg.fromHere(), bundle);
                            }
                        }
                    }

                    // The flip happens after the request is chosen, so the request reflects the
                    // state before the click.
                    ismoved = !ismoved;
                    if (move instanceof MovedButton) {
                        move.Oppsite();
                        AnimationHelper.addMovedAnimation(move);
                    }
                }
            }

            //如果由于本歌曲需要点击  需要删除该歌曲
            if (6 == PlayQueue.getCurrentPlayState()) {

                // Reached only when logged in. In play state 6 this removes the current music id
                // from likes when the id is not empty, then animates and moves PlayQueue to the
                // next task.
                if (!DataHelper.IsEmpty(PlayQueue.getCurrentPlayMusicId())) {
                    TwHelper.RequestDeleteLikeMusic(PlayQueue.getCurrentPlayMusicId());
                }

                if (move instanceof MovedButton) {
                    AnimationHelper.addMovedAnimation(move);
                    PlayQueue.nextTask();
                }
            }

        }


    }


    /**
     * Click play listener
     */
    private void clickPlayButton() {
        // The action is recorded before the throttle check, so clicks that are dropped are still
        // reported.
        Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_PLAY);

        // 防止频繁点击
        long current_stamp = System.currentTimeMillis();
        // Drops clicks that come within 1000 ms of the last accepted one. For example, if the last
        // accepted click was at 10 000, a click at 10 800 gives 800 and is ignored, while a click
        // at 11 000 gives 1000 and is accepted.
        if (current_stamp - last_click_time < 1000) {
            return;
        }
        last_click_time = current_stamp;

        // Posts 8239 while PlayService is loading and 17 otherwise.
        if (PlayService.isLoading()) {
            BackgroundService.PostEmptyMessage(8239);
        } else {
            BackgroundService.PostEmptyMessage(17);
        }
    }

    public void updateButton() {
        // Unlike UpdatePlayerState, this always pushes the state, even when it has not changed.
        playState = PlayService.getCurrentState();
        UIHelper.setPlayButtonState(play, getPlayId(), playState);
    }

    public void updateUI() {
        // Each step has its own try, so a failure in one still lets the others run; stack traces
        // are printed only in debug.
        try {
            UpdateMusicInfo();
        } catch(Exception e) {
            if(lg.isDebug()) {
                e.printStackTrace();
            }
        }

        try {
            updateButton();
        } catch(Exception e) {
            if(lg.isDebug()) {
                e.printStackTrace();
            }
        }

        try {
            UpdatePlayerState();
        } catch(Exception e) {
            if(lg.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * [UI UPDATE]
     */
    public void UpdateMusicInfo() {
        // Returns with no change when mark_msgid has no cached detail. Otherwise name and artist
        // are replaced by the pool's values before repainting.
        if (!TwDetailPool.isContain(mark_msgid)) {
            if (lg.isDebug()) {
                lg.i(lg.fromHere(), lg._FUNC_(), "/*/*-/-/--/*/*-/-* NOT IN POOL /--/--/-/-/-");
            }
            return;
        }


        HashMap<String, Object> map_Tw_detail = TwDetailPool.getTwDetailInfo(mark_msgid);
        artist = (String) map_Tw_detail.get(cfg_key.KEY_MUSICARTIST);
        name = (String) map_Tw_detail.get(cfg_key.KEY_MUSICNAME);

        //更新播放页面的按钮的颜色
        switch (color) {
            case 1: {
                move.setPink();
                play.setPink();
                UIHelper.AssignmentMusicItemPink(mContext,
                        musicname,
                        musicartist,
                        name,
                        artist
                );
            }
            break;

            case 2: {
                move.setOrange();
                play.setOrange();
                UIHelper.AssignmentMusicItemOrange(mContext,
                        musicname,
                        musicartist,
                        name,
                        artist
                );
            }
            break;

            default: {
                move.setBlue();
                play.setBlue();
                UIHelper.AssignmentMusicItemBlue(mContext,
                        musicname,
                        musicartist,
                        name,
                        artist
                );
                //设置默认播放按钮的颜色
            }
            break;
        }


        // A logged-out user always sees the unliked state, whatever ismoved holds.
        if (UserProfile.isLogin()) {
            if (ismoved) {
                move.SetIsMoved();
            } else {
                move.SetIsNotMoved();
            }
        } else {
            move.SetIsNotMoved();
        }
    }

    /**
     * 刷新UI
     */
    public void UpdateMusicInfoImde() {
        // Repaints from the name, artist and color fields already set, without reading
        // TwDetailPool; setData fills those fields before calling this.
        if (lg.isDebug()) {
            lg.i(lg.fromHere(), lg._FUNC_(), "/*/*-/-/--/*/*-/-* " + name + ":" + artist);
        }
        //更新播放页面的按钮的颜色
        switch (color) {
            case 1: {
                move.setPink();
                play.setPink();
                UIHelper.AssignmentMusicItemPink(mContext,
                        musicname,
                        musicartist,
                        name,
                        artist
                );
            }
            break;

            case 2: {
                move.setOrange();
                play.setOrange();
                UIHelper.AssignmentMusicItemOrange(mContext,
                        musicname,
                        musicartist,
                        name,
                        artist
                );
            }
            break;

            default: {
                move.setBlue();
                play.setBlue();
                UIHelper.AssignmentMusicItemBlue(mContext,
                        musicname,
                        musicartist,
                        name,
                        artist
                );
                //设置默认播放按钮的颜色
            }
            break;
        }


        if (UserProfile.isLogin()) {
            if (ismoved) {
                move.SetIsMoved();
            } else {
                move.SetIsNotMoved();
            }
        } else {
            move.SetIsNotMoved();
        }
    }

    /**
     * 播放的状态
     */
    private void UpdatePlayerState() {
        // Pushes to the button only when PlayService reports a state different from the cached
        // playState.
        if (PlayService.getCurrentState() != playState) {
            playState = PlayService.getCurrentState();
            UIHelper.setPlayButtonState(play, getPlayId(), playState);
        }
    }

    public void updateLikeState() {
        try {
            if (!DataHelper.IsEmpty(UserProfile.getToken())) {
                // When LikePool already reports a like, the detail map is not read. Otherwise a
                // missing KEY_ISMOVED entry unboxes null and throws; the catch below then leaves
                // ismoved and the button unchanged.
                ismoved = LikePool.isTwLiked(mark_msgid) || (Boolean) TwDetailPool.getTwDetailInfo(mark_msgid).get(cfg_key.KEY_ISMOVED);

                if (ismoved) {
                    move.SetIsMoved();
                } else {
                    move.SetIsNotMoved();
                }
            } else {
                move.SetIsNotMoved();
            }
        } catch(Exception e) {
            if(lg.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    public void setData() {
        // Starts with the like button hidden (28dp margin). It is shown again (81dp margin) only
        // for playback by muzzik id or in play state 6.
        deleteMovedButton();
        if (PlayQueue.isPlayByMuzzikId()) {
            needMovedButton();
            String newMarkMsgId = PlayQueue.getCurrentPlayMuzzikId();
            // The same muzzik as before returns early, which skips the playId, colour, text and
            // state refresh below.
            if (!DataHelper.IsEmpty(mark_msgid) && mark_msgid.equals(newMarkMsgId)) {
                return;
            }
            //更新mark
            playId = newMarkMsgId;
            //更新喜欢信息
            if (UserProfile.isLogin()) {
                try {
                    // ismoved is the detail's KEY_ISMOVED or the LikePool entry, and false when
                    // neither is cached. When the user is logged out, ismoved keeps its old value.
                    if (TwDetailPool.isContain(newMarkMsgId) && TwDetailPool.getTwDetailInfo(newMarkMsgId).containsKey(cfg_key.KEY_ISMOVED)) {
                        ismoved = (Boolean) TwDetailPool.getTwDetailInfo(newMarkMsgId).get(cfg_key.KEY_ISMOVED);
                        ismoved = ismoved || LikePool.isTwLiked(newMarkMsgId);
                    } else {
                        ismoved = false;
                    }
                } catch(Exception e) {
                    if(lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            mark_msgid = newMarkMsgId;
        }

        //如果由于本歌曲需要点击  需要删除该歌曲
        if (6 == PlayQueue.getCurrentPlayState()) {
            needMovedButton();
            // State 6 forces the like button to show as liked.
            ismoved = true;
        }

        // Replaces any muzzik id stored in playId above with the file path for local playback or
        // the hash otherwise.
        if (PlayQueue.isPlayLocal()) {
            playId = PlayQueue.getCurrentPlayMusicFilePath();
        } else {
            playId = PlayQueue.getCurrentPlayMusicHashCode();
        }
        color = PlayQueue.getCurrentPlayColor();
        artist = PlayQueue.getCurrentPlayMusicArtist();
        name = PlayQueue.getCurrentPlayMusicName();

        UpdateMusicInfoImde();
        // Resetting to -1 makes the next call repaint the button even if the service state is
        // unchanged.
        playState = -1;
        UpdatePlayerState();
    }

    public String getPlayId() {
        return playId;
    }

    public void Loading() {
        play.Loading();
        playState = 1;
    }

    public void Play() {
        play.Play();
        playState = 0;
    }

    public void Stop() {
        play.Stop();
        playState = 2;
    }

    public void Pause() {
        // Shows the same image as Stop but records 4, so state checks can tell a pause from a
        // stop.
        play.Stop();
        playState = 4;
    }

    public void needMovedButton() {
        move.setVisibility(VISIBLE);

        try {
            // The music_bar margin widens to leave room for the visible like button. If the lookup
            // or cast fails, it is printed only in debug.
            LayoutParams layoutParams = (LayoutParams) findViewById(R.id.music_bar).getLayoutParams();
            layoutParams.leftMargin = DataHelper.dip2px(mContext, 81);
        } catch(Exception e) {
            if(lg.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    public void deleteMovedButton() {
        move.setVisibility(GONE);

        try {
            LayoutParams layoutParams = (LayoutParams) findViewById(R.id.music_bar).getLayoutParams();
            layoutParams.leftMargin = DataHelper.dip2px(mContext, 28);
        } catch(Exception e) {
            if(lg.isDebug()) {
                e.printStackTrace();
            }
        }
    }
}
