/*
 * Shows one feed post as a card with an optional title bar, a one-line message, the song name and
 * artist, an optional image, a play button and a like badge. setData fills the card from a row
 * map, and updateUI refreshes it later from the same fields. iColor picks the palette (1 pink, 2
 * orange, anything else blue) for the title bar, play button, background and badge. register
 * supplies the owner's Handler, which receives message render requests and play notifications;
 * those are posted only when it is non-null. Play clicks read the post's details from TwDetailPool
 * by mark_msgid and post a play request to BackgroundService.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.IM.util.IMHelper;
import com.jallemex.Muzzik.IM.util.PlayMuzzikMessageSender;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;

import config.cfg_Error;
import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;
import config.cfg_Operate;

import io.rong.imlib.model.Conversation;

import java.util.HashMap;

import model.TwDetailPool;

import profile.UserProfile;
import profile.WatchOnlineProfile;

import service.BackgroundService;
import service.PlayService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.FileHelper;
import util.data.ConfigHelper;
import util.data.PlayClickTime;
import util.data.lg;
import util.net.Analyser;
import util.ui.FontHelper;
import util.ui.MessagePool;
import util.ui.UIHelper;

public class NewSqureItemHasImage extends RelativeLayout {
    
    /**
     * Owner's handler; it stays null until register is called, and then InitMessage sends no
     * render request and clickPlayButton sends no notification.
     */
    public Handler message_queue;
    
    /**
     * Palette selector read by every color switch in this class; the default 3 falls through to
     * the blue branch.
     */
    public int iColor = 3;
    
    /**
     * Post id used as the key into TwDetailPool, MessagePool and the cached detail config, and as
     * the play id for streamed songs.
     */
    public String mark_msgid = "";
    /**
     * A null or empty key hides the image in CheckImage.
     */
    public String imageKey = "";
    
    String tag;
    
    SectionClickableTextView msg_has_title;
    SectionClickableTextView msg_has_not_title;
    
    TextView music_name;
    TextView music_artist;
    
    MuzzikRelativeLayout image;
    
    NewSqurePlayButton play;
    
    RelativeLayout music_bar;
    
    RelativeLayout title_area;
    
    LinearLayout like;
    TextView like_sum;
    
    TextView title;
    
    /**
     * Call before setData so that InitMessage can reach the handler; the tag is passed on to
     * analytics, message rendering and the PlayTask.
     */
    public void register(Handler msgQ, String Tag) {
        message_queue = msgQ;
        tag = Tag;
    }
    
    public NewSqureItemHasImage(Context context) {
        this(context, null);
    }
    
    /**
     * The layout is inflated into this view before initPannel runs, because initPannel binds
     * fields with findViewById.
     */
    public NewSqureItemHasImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.new_squre_item_has_image, this);
        initPannel();
    }
    
    /**
     * Binds the child views once and styles them; the like badge starts hidden and is shown only
     * by UpdateLikeSum.
     */
    public void initPannel() {
        title_area = (RelativeLayout)findViewById(R.id.title_area);
        
        title = (TextView)findViewById(R.id.title);
        
        msg_has_title = (SectionClickableTextView)findViewById(R.id.msg_has_title);
        msg_has_not_title = (SectionClickableTextView)findViewById(R.id.msg_has_not_title);
        music_bar = (RelativeLayout)findViewById(R.id.music_bar);
        
        music_name = (TextView)findViewById(R.id.music_name);
        music_artist = (TextView)findViewById(R.id.music_artist);
        
        play = (NewSqurePlayButton)findViewById(R.id.play);
        play.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                clickPlayButton();
            }
        });
        
        image = (MuzzikRelativeLayout)findViewById(R.id.image);
        
        UIHelper.InitTextView(getContext(), title, 2, 13f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME, "");
        
        UIHelper.InitTextView(getContext(), msg_has_title, 3, 15f, "");
        msg_has_title.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
        UIHelper.InitTextView(getContext(), msg_has_not_title, 3, 15f, "");
        msg_has_not_title.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
        
        UIHelper.InitTextView(getContext(), music_artist, 1, 12.5f, cfg_Font.FontColor.WHITE, "");
        UIHelper.InitTextView(getContext(), music_name, 1, 14.5f, cfg_Font.FontColor.WHITE, "");
        
        like = (LinearLayout)findViewById(R.id.moved);
        like_sum = (TextView)findViewById(R.id.like_sum);
        like_sum.setTextColor(cfg_Font.FontColor.WHITE);
        like_sum.setTextSize(9f);
        FontHelper.setTypeface_AvenirNextLTProDemi(getContext(), like_sum);
        like.setVisibility(GONE);
        
    }
    
    /**
     * The order matters: iColor is set first because InitMessage, UpdateMusicInfo and
     * UpdateLikeSum all switch on it, and mark_msgid is set before InitMessage looks up
     * MessagePool. The row must hold an Integer under KEY_MUSICCOLOR, since it is unboxed
     * directly.
     */
    public void setData(HashMap<String, Object> data, boolean isScrollFast, boolean isScrollSlow, boolean isScrollVerySlow) {
        iColor = (Integer)data.get(cfg_key.KEY_MUSICCOLOR);
        mark_msgid = (String)data.get(cfg_key.KEY_MSGID);
        
        if (data.containsKey(cfg_key.KEY_TITLE)) {
            InitMessage((String)data.get(cfg_key.KEY_MSG), (String)data.get(cfg_key.KEY_TITLE));
        } else {
            InitMessage((String)data.get(cfg_key.KEY_MSG), "");
        }
        
        UpdateMusicInfo((String)data.get(cfg_key.KEY_MUSICNAME), (String)data.get(cfg_key.KEY_MUSICARTIST));
        
        if (data.containsKey(cfg_key.KEY_IMAGE)) {
            imageKey = (String)data.get(cfg_key.KEY_IMAGE);
            // isScrollFast arrives as isFling, which CheckImage does not read; only isScrollSlow
            // decides whether the image loads.
            CheckImage(isScrollFast, isScrollSlow);
        } else {
            // Storing null rather than leaving the previous key keeps updateUI from showing an
            // image left over from an earlier row when this view is reused.
            imageKey = null;
            image.setVisibility(GONE);
        }
        
        updateButton();
        
        UpdateLikeSum();
        
    }
    
    /**
     * Refreshes in place without new row data: it re-renders the current text, redraws the button
     * only if the service state changed, and loads the image as if scrolling were slow.
     */
    public void updateUI() {
        updateMessage();
        UpdatePlayerState();
        CheckImage(false, true);
        UpdateLikeSum();
    }
    
    /**
     * The count comes from the pooled details, not from the row; for example, KEY_MOVEDSUM 3 shows
     * "3" on a background in the card's color, while 0, or a post missing from the pool, hides the
     * badge.
     */
    private void UpdateLikeSum() {
        if (!TwDetailPool.isContain(mark_msgid)) {
            like.setVisibility(GONE);
        } else {
            int cache_like_sum = (Integer)TwDetailPool.getTwDetailInfo(mark_msgid).get(cfg_key.KEY_MOVEDSUM);
            if (cache_like_sum > 0) {
                switch (iColor) {
                    case 1:// PINK
                        like.setBackgroundResource(R.drawable.bg_new_squre_like_pink);
                        break;
                    case 2:// ORANGE
                        like.setBackgroundResource(R.drawable.bg_new_squre_like_orange);
                        break;
                    default:// BLUE
                        like.setBackgroundResource(R.drawable.bg_new_squre_like_blue);
                        break;
                }
                
                like_sum.setText(cache_like_sum + "");
                like.setVisibility(VISIBLE);
            } else {
                like.setVisibility(GONE);
            }
        }
    }
    
    /**
     * Uses whichever text view InitMessage made visible. It renders that view's current plain text
     * again through UIHelper, so any existing spans are rebuilt from the string. It does nothing
     * for an empty id.
     */
    private void updateMessage() {
        if (!DataHelper.IsEmpty(mark_msgid)) {
            SectionClickableTextView hInstance = msg_has_title;
            if (msg_has_title.getVisibility() == VISIBLE) {
                hInstance = msg_has_title;
            } else {
                hInstance = msg_has_not_title;
            }
            
            hInstance.scrollTo(0, 0);
            UIHelper.AssignmentTwContextMessage(getContext(), message_queue, hInstance, hInstance.getText().toString(), true, tag);
        }
    }
    
    /**
     * An empty title hides the title bar and uses msg_has_not_title; otherwise the title bar is
     * colored and msg_has_title is used. A cached SpannableString is shown with the link movement
     * method. Without one, the owner is asked to render it (offset 0) and the raw text fills in
     * meanwhile.
     */
    public void InitMessage(String msg, String Strtitle) {
        SectionClickableTextView hInstance = msg_has_title;
        
        SpannableString spannableString = MessagePool.getMessage(mark_msgid);
        if (DataHelper.IsEmpty(Strtitle)) {
            msg_has_title.setVisibility(GONE);
            title_area.setVisibility(GONE);
            hInstance = msg_has_not_title;
        } else {
            msg_has_not_title.setVisibility(GONE);
            title_area.setVisibility(VISIBLE);
            title.setText(Strtitle);
            switch (iColor) {
                case 1:// PINK
                    title_area.setBackgroundResource(R.drawable.bg_muzzik_title_pink);
                    break;
                case 2:// ORANGE
                    title_area.setBackgroundResource(R.drawable.bg_muzzik_title_orange);
                    break;
                default:// BLUE
                    title_area.setBackgroundResource(R.drawable.bg_muzzik_title_blue);
                    break;
            }
        }
        // Only one of the two message views is hidden in each branch, so the chosen one must be
        // made visible here, since a reused view may have hidden it for an earlier row.
        hInstance.setVisibility(VISIBLE);
        hInstance.setSingleLine();
        hInstance.scrollTo(0, 0);
        
        if (spannableString != null) {
            hInstance.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod.getInstance_2());
            hInstance.setText(spannableString);
        } else {
            // ask the owner to build the message for this id
            if (message_queue != null) {
                Message msgMsgReq = new Message();
                Bundle bundle = new Bundle();
                bundle.putString(cfg_key.KEY_MSGID, mark_msgid);
                bundle.putInt(cfg_key.KEY_OFFSET, 0);
                msgMsgReq.what = cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE;
                msgMsgReq.obj = bundle;
                message_queue.sendMessage(msgMsgReq);
            }
            // A null or empty message clears the view, so text from a reused row does not linger.
            if (!DataHelper.IsEmpty(msg)) {
                hInstance.setText(msg);
            } else {
                hInstance.setText("");
            }
        }
    }
    
    /**
     * Sets the play button color, the song text styling and the card's background selector
     * together, so all three always match iColor.
     */
    public void UpdateMusicInfo(String name, String artist) {
        switch (iColor) {
            case 1:// PINK
                play.setPink();
                UIHelper.AssignmentMusicItemPink(getContext(), music_name, music_artist, name, artist);
                try {
                    setBackgroundResource(R.drawable.selector_new_squre_pink);
                } catch (Exception e) {
                    
                }
                break;
            case 2:// ORANGE
                play.setOrange();
                UIHelper.AssignmentMusicItemOrange(getContext(), music_name, music_artist, name, artist);
                try {
                    setBackgroundResource(R.drawable.selector_new_squre_orange);
                } catch (Exception e) {
                    
                }
                break;
            default:// BLUE
                play.setBlue();
                UIHelper.AssignmentMusicItemBlue(getContext(), music_name, music_artist, name, artist);
                try {
                    setBackgroundResource(R.drawable.selector_new_squre_blue);
                } catch (Exception e) {
                    
                }
                break;
        }
    }
    
    /**
     * The image is shown only while scrolling is slow: UIHelper then assigns it, a result of 0
     * plays the show animation, -1 leaves a white background, and any other result leaves the view
     * as UIHelper set it.
     */
    public void CheckImage(boolean isFling, boolean isScrollSlow) {
        if (DataHelper.IsEmpty(imageKey)) {
            image.setVisibility(GONE);
        } else {
            image.setVisibility(VISIBLE);
            
            // During faster scrolling, a view that still has a tag is reset to white and untagged;
            // a view with no tag is left as it is, which avoids resetting it again.
            if (!isScrollSlow) {
                if (image.getTag() != null) {
                    image.setBackgroundResource(R.color.white);
                    image.setTag(null);
                }
            } else {
                try {
                    if (isScrollSlow) {
                        int load_state = UIHelper.AssignMuzziklImage(image, imageKey, 8280);
                        if (load_state == 0) {
                            AnimationHelper.addImageShowOutAnimation(image);
                        } else if (-1 == load_state) {
                            image.setBackgroundResource(R.color.white);
                        }
                    } else {// 快速滑动不显示图片和动画
                        image.setBackgroundResource(R.color.white);
                        image.setTag(null);
                    }
                    
                } catch (Exception e) {
                    if (lg.isDebug())
                        e.printStackTrace();
                }
                
            }
            
        }
    }
    
    /**
     * Time in milliseconds of the last accepted click, used for the one-second debounce below.
     */
    long last_click_time = 0;
    
    /**
     * Works only for posts present in TwDetailPool. With the 1000 ms gap, a click at 5000 ms is
     * accepted, one at 5600 ms is ignored and one at 6000 ms is accepted. The play id is the local
     * mp3 path when there is one, otherwise the post id.
     */
    private void clickPlayButton() {
        if (TwDetailPool.isContain(mark_msgid)) {
            // 发送消息给播放服务播放当前点击的歌曲
            long tick = System.currentTimeMillis();
            if (tick - last_click_time >= 1000) {// 播放、暂停 1秒间隔
                Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_PLAY);
                last_click_time = tick;
                
                HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(mark_msgid);
                
                String playId = "";
                
                String filePath = (String)data.get(cfg_key.KEY_FILEPATH);
                if (!DataHelper.IsEmpty(filePath) && FileHelper.isMp3FileName(filePath)) {
                    playId = filePath;
                } else {
                    playId = mark_msgid;
                }
                if (lg.isDebug())
                    lg.i(lg.fromHere(), lg._FUNC_(), playId);
                
                // When this id is already the current play path, only empty message 17 is posted,
                // and no new play request is built.
                if (DataHelper.isSamePlayPath(playId)) {
                    BackgroundService.PostEmptyMessage(17);
                } else {
                    // Local playback is chosen when the path is an mp3 name, lies inside the cache
                    // directory, or exists under it; with no path, filePath becomes the music hash
                    // and playback stays on the network.
                    boolean playByNet = true;// 通过网络播放?
                    if (!DataHelper.IsEmpty(filePath)) {
                        if (FileHelper.isMp3FileName(filePath) || filePath.contains(UserProfile.getCacheDir())) {
                            playByNet = false;
                        } else {
                            if (FileHelper.isFileExist(UserProfile.getCacheDir() + filePath)) {
                                playByNet = false;
                            }
                        }
                    } else {
                        filePath = (String)data.get(cfg_key.KEY_MUSICHASH);
                    }
                    // last_click_time was already updated, so a click rejected here still starts a
                    // new one-second window.
                    if (playByNet && PlayClickTime.isTooFrequently((int)(System.currentTimeMillis() / 1000))) {
                        return;
                    }
                    if (lg.isDebug()) {
                        lg.i(lg.fromHere(), "playId", playId);
                        lg.i(lg.fromHere(), "filePath", filePath);
                        lg.i(lg.fromHere(), "Tag", tag);
                    }
                    // Without the service's queue nothing is played; the click only logs in debug
                    // builds.
                    if (BackgroundService.message_queue != null) {
                        int duration = 0;
                        // The duration may be stored as an Integer or a numeric string; a
                        // non-numeric string is caught and leaves 0.
                        try {
                            Object object = data.get(cfg_key.KEY_MUSICDURATION);
                            if (object instanceof Integer) {
                                duration = (Integer)object;
                            } else if (!DataHelper.IsEmpty((String)object)) {
                                duration = Integer.parseInt((String)object);
                            }
                            
                        } catch (Exception e) {
                            if (lg.isDebug())
                                e.printStackTrace();
                        }
                        PlayService.setDuration(
                                                lg.fromHere(),
                                                duration);
                        
                        try {
                            // The button's string form is capped at 50 characters; a shorter
                            // string such as "abc" is passed whole.
                            if (play.toString().length() >= 50) {
                                PlayService.setClickButton(play.toString().substring(0, 50));
                            } else {
                                PlayService.setClickButton(play.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                        IMHelper.CancelListenRelation(getContext());
                        
                        // The steps run in this order: the listen relation is cancelled, the task
                        // with fresh pooled details becomes current, and then PLAY_MUSIC is
                        // posted. The bundle carries the post id under KEY_FILEPATH and the
                        // resolved path or hash under KEY_MUSICHASH.
                        PlayTask task = new PlayTask();
                        task.setInfo(tag, TwDetailPool.getTwDetailInfo(mark_msgid));
                        PlayQueue.setCurrentTask(task);
                        
                        Bundle bundle = new Bundle();
                        bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);
                        bundle.putString(cfg_key.KEY_FILEPATH, mark_msgid);
                        bundle.putString(cfg_key.KEY_MUSICHASH, filePath);
                        BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), cfg_Operate.OperateType.PLAY_MUSIC, bundle));
                        if (message_queue != null) {
                            message_queue.sendEmptyMessage(12319);
                        }
                        
                        // ---------- music socket start ----------
                        String uid = (String)data.get(cfg_key.KEY_UID);
                        // Only when this post's author is watching is the cached detail sent as a
                        // private message; an empty cache or the deleted marker skips sending.
                        if (WatchOnlineProfile.isTargetWatchOnMe(getContext(), uid)) {
                            String cache = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, getContext(), mark_msgid);
                            if (!DataHelper.IsEmpty(cache) && !cache.equals(cfg_Error.msg_deleted)) {
                                new PlayMuzzikMessageSender(getContext(), uid, Conversation.ConversationType.PRIVATE, cache);
                            }
                        }
                        // ---------- music socket end ----------
                    } else {
                        if (lg.isDebug())
                            lg.i(lg.fromHere(), lg._FUNC_(), "BackgroundService.message_queue is NULL");
                    }
                }
            }
        }
    }
    
    /**
     * Comparing against the cached playState skips redundant redraws on every updateUI.
     */
    private void UpdatePlayerState() {
        if (PlayService.getCurrentState() != playState) {
            updateButton();
        }
    }
    
    /**
     * The last state applied to the button; the initial -1 differs from the service state, so the
     * first UpdatePlayerState redraws. The setters below record 1 loading, 0 playing, 2 stopped
     * and 4 paused.
     */
    int playState = -1;
    
    /**
     * Records the state before drawing, so that UpdatePlayerState compares against what the button
     * shows; UIHelper decides the look from this post id and the service state.
     */
    public void updateButton() {
        playState = PlayService.getCurrentState();
        UIHelper.setPlayButtonState(play, mark_msgid, PlayService.getCurrentState());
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
    
    /**
     * Pause draws the stopped look but records 4, so a service state of 2 still counts as a change
     * and triggers a redraw.
     */
    public void Pause() {
        play.Stop();
        playState = 4;
    }
}
