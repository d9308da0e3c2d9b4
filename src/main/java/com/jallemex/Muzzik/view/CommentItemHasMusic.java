/*
 * Renders a comment row that also carries a song. Alongside the avatar, name, time, message,
 * private marker and image badge, it shows the song name, artist and a colored play button wired
 * to start playback. register supplies the Handler and tag, setData binds a HashMap record, and
 * the avatar methods refresh the picture later from wait_avatar_uid. setData always ends with
 * updatePlayState, so the button follows PlayService even when the text was not redrawn. One color
 * code from the record picks the button skin, the song text colors and the image badge.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.UserInfoPool;

import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.Animination.AnimationHelper;
import util.ClickListener.CommentPlayButtonListener;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class CommentItemHasMusic extends RelativeLayout
{

    public TimelineAvatarView avatar;
    /**
     * Msgid currently drawn. setData skips rebinding text, song and button listener when the
     * incoming msgid matches it, and updatePlayState compares it with the playing path.
     */
    public String             mark_msgid               = "";
    /**
     * Author uid from the latest setData. The avatar click listener and both avatar update methods
     * read it.
     */
    public String             wait_avatar_uid          = "";
    ImageView                 is_private;
    public TextView           tv_uname, tv_msg;
    TextView                  tv_time;
    
    public DetailPlayButton    play;
    public TextView music_name,music_artist;

    Context                   mContext;
    ImageView                 hasImage;
    String                    header;
    String tag;

    View.OnClickListener      avatarClickListener;
    Handler                   message_queue;

    /**
     * Cleared for cache-type rows and set back to true for other rows in setData.
     */
    boolean                   needAvatarClick          = true;

    public CommentItemHasMusic(Context context)
    {
        this(context, null);
    }

    public CommentItemHasMusic(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.comment_item_with_music, this);
        init();
    }

    /**
     * Binds the children of comment_item_with_music, including the song name and artist views, and
     * applies fonts. The layout must already be inflated.
     */
    public void init()
    {
        avatar = (TimelineAvatarView)findViewById(R.id.avatar);
        tv_uname = (TextView)findViewById(R.id.uname);
        tv_msg = (TextView)findViewById(R.id.msg);
        music_name = (TextView)findViewById(R.id.music_name);
        music_artist = (TextView)findViewById(R.id.music_artist);
        hasImage = (ImageView)findViewById(R.id.hasImage);
        is_private = (ImageView)findViewById(R.id.isprivate);
        tv_time = (TextView)findViewById(R.id.time);
        play = (DetailPlayButton)findViewById(R.id.play);

        UIHelper.InitTextView(mContext, tv_uname, 2, 15.0f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME, "");
        UIHelper.InitTextView(mContext, tv_time, 3, 8.5f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME, "");
        UIHelper.InitTextView(mContext, tv_msg, 3, 15.0f, "");
        tv_msg.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);

        // The analytics event is sent on every click. The page switch with code 22 and the user's
        // uid, name and avatar runs only when needAvatarClick is true and the user is pooled.
        avatarClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
                if (needAvatarClick && UserInfoPool.isContainUser(wait_avatar_uid))
                {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put(cfg_key.KEY_UID, wait_avatar_uid);
                    params.put(cfg_key.KEY_UNAME, (String)UserInfoPool.getUserInfo(wait_avatar_uid).getName());
                    params.put(cfg_key.KEY_UIMG, (String)UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
                    AnimationHelper.addAvatarAnimation(avatar, message_queue, DataHelper.getPageSwitchMsg(message_queue, 22, params));
                }
            }
        };
        avatar.setOnClickListener(avatarClickListener);

    }

    /**
     * Must precede setData. The play listener built there captures the current message_queue and
     * tag, so a later register does not reach listeners already attached.
     */
    public void register(Handler msgQ, String tag, String header)
    {
        this.message_queue = msgQ;
        this.header = header;
        this.tag = tag;
    }

    /**
     * Loads the avatar only for a non-empty wait_avatar_uid whose user info is already pooled.
     */
    public void updateAvatar()
    {
        if (!DataHelper.IsEmpty(wait_avatar_uid) && UserInfoPool.isContainUser(wait_avatar_uid))
        {
            avatar.setAvatar(wait_avatar_uid, (String)UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
        }
    }

    /**
     * A successful forced load animates the avatar in. A failed one sends empty message 8196 only
     * when BackgroundService has no message_queue and this row has one. Exceptions are printed and
     * swallowed.
     */
    public void forceUpdateAvatar()
    {
        try
        {
            if(UserInfoPool.isContainUser(wait_avatar_uid)){

                boolean load_success = avatar.forceSetAvatar(wait_avatar_uid,
                        (String) UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());

                if(load_success){
                    AnimationHelper.addImageShowOutAnimation(avatar);
                }else{
                    if(BackgroundService.message_queue == null && message_queue != null){
                        message_queue.sendEmptyMessage(8196);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A fling resets the avatar to the default. Otherwise the avatar loads only when uid differs
     * from the avatar's tag. Text, song and listener are rebound only for a new msgid, but
     * updatePlayState runs on every call.
     */
    @SuppressWarnings("unchecked")
    public void setData(HashMap<String, Object> data, boolean isFling)
    {

        String uid = (String)data.get(cfg_key.KEY_UID);
        String msgid = (String)data.get(cfg_key.KEY_MSGID);



        wait_avatar_uid = "";
        wait_avatar_uid = uid;

        if (!isFling)
        {
            if (!DataHelper.IsEmpty(uid) && avatar != null && !uid.equals(avatar.getTag()))
                avatar.setAvatar(uid, (String)UserInfoPool.getUserInfo(uid).getAvatar());
        }
        else
        {
            avatar.setDefaultAvatar();
        }

        if (mark_msgid == null || !mark_msgid.equals(msgid))
        {
            is_private.setVisibility(data.containsKey(cfg_key.KEY_PRIVATE)
                    && (Boolean)data.get(cfg_key.KEY_PRIVATE) ? View.VISIBLE : View.GONE);

            String time = (String)data.get(cfg_key.KEY_TIME);
            String type = (String)data.get(cfg_key.KEY_DATATYPE);

            // Cache-type rows replace their time with "刚刚" or "Now", chosen by
            // UserProfile.isChinese(). type must be non-null.
            if (type.equals(cfg_key.KEY_DATATYPE_CACHE))
            {
                if (UserProfile.isChinese())
                    time = "刚刚";
                else
                    time = "Now";
            }
            UIHelper.InitTextView(mContext, tv_time, 3, 8.5f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME, time);

            
            //Music Flag
            int color_int = (Integer)data.get(cfg_key.KEY_MUSICCOLOR);
            //Music Name & Artist
            String musicname = (String)data.get(cfg_key.KEY_MUSICNAME);
            String musicartist = (String)data.get(cfg_key.KEY_MUSICARTIST);
            //Music Hash
            String mhash =(String) data.get(cfg_key.KEY_MUSICHASH);
            
            
            //Set PlayButton & Set Music Text
            switch (color_int)
            {
                case 1:
                	play.setPink();
                	
                	UIHelper.AssignmentMusicItemPink(mContext, music_name, music_artist, musicname, musicartist);

                    break;
                case 2:
                	play.setOrange();
                	
                	UIHelper.AssignmentMusicItemOrange(mContext, music_name, music_artist, musicname, musicartist);

                    break;
                default:
                	play.setBlue();
                	
                	UIHelper.AssignmentMusicItemBlue(mContext, music_name, music_artist, musicname, musicartist);
                    break;
            }
            
            play.setColor(color_int);
			// Duration may arrive as an Integer or a numeric String, so "215" becomes 215. A
			// missing or non-numeric value leaves 0, and the stack trace prints only in debug
			// builds.
			int duration = 0;
			try {
				Object object = data.get(cfg_key.KEY_MUSICDURATION);
				
				if(object instanceof Integer){
					duration = (Integer) object;
				} else {
					duration = Integer.parseInt((String) object);
				}
			} catch (Exception e) {
				if(lg.isDebug()){
					e.printStackTrace();
				}
			}
            // A new listener is attached on each redraw with this message's id, hash, song text,
            // color and duration, so a reused row plays its current song.
            play.setOnClickListener(new CommentPlayButtonListener(getContext(), message_queue, tag, msgid, mhash, musicname, musicartist, color_int, duration));
            // Set MSG
            String msg = (String)data.get(cfg_key.KEY_MSG);
            String username = (String)UserInfoPool.getUserInfo(uid).getName();

            // Avatar clicks are off for cache-type rows and back on for all others.
            needAvatarClick = !type.equals(cfg_key.KEY_DATATYPE_CACHE);

            tv_uname.setText(username);
            tv_time.setText(time);
          //Has Topic 
        	if(data.containsKey(cfg_key.KEY_TOPIC_LST)){
            	UIHelper.AssignmentTwContextMessageHasTopics(mContext, message_queue, tv_msg, msg, 
            			(String)data.get(cfg_key.KEY_TOPIC_LST), false, tag);
            }else{
            	UIHelper.AssignmentTwContextMessage(mContext, message_queue, tv_msg, msg, false, tag);
            }
        
            // Hidden first so a reused row drops the previous badge. It is shown again, in the
            // same color as the song, only when KEY_IMAGE is present.
            hasImage.setVisibility(View.GONE);
            if (data.containsKey(cfg_key.KEY_IMAGE))
            {
                hasImage.setVisibility(View.VISIBLE);
                switch (color_int)
                {
                    case 1:
                        hasImage.setImageResource(R.drawable.icon_detail_has_image_pink);
                        break;
                    case 2:
                        hasImage.setImageResource(R.drawable.icon_detail_has_image_orange);
                        break;
                    default:
                        hasImage.setImageResource(R.drawable.icon_detail_has_image_blue);
                        break;
                }
            }
            // Recorded only after every field is bound, so if anything above throws, the old id
            // stays and the next setData with this msgid tries again.
            mark_msgid = msgid;
        }
        // Runs even when the text block was skipped, since play state changes independently of
        // which message is shown.
        updatePlayState();

    }
    /**
     * State 2 calls MusicStop. For states 0, 1 and 4, a matching path shows Play, Loading or
     * Pause, and a mismatch calls MusicStop. Any other state calls Stop. For example, state 4 for
     * this row's message shows the paused button.
     */
    public void updatePlayState()
    {
        if (2 == PlayService.getCurrentState())
        {
            play.MusicStop();
        }
        else
        {
            boolean isTheSampePath = DataHelper.isSamePlayPath(mark_msgid);

            switch (PlayService.getCurrentState())
            {
            	case 0:
            		if(isTheSampePath){
            			play.Play();
            		} else {
            			play.MusicStop();
            		}
            		break;
            	case 1:
            		if(isTheSampePath){
            			play.Loading();
            		} else {
            			play.MusicStop();
            		}
            		break;
            	case 4:
            		if(isTheSampePath){
            			play.Pause();
            		} else {
            			play.MusicStop();
            		}
            		break;
            		default:
            			play.Stop();
            			break;
            }
        }
    }

    public void recycle()
    {
        avatarClickListener = null;
    }

}
