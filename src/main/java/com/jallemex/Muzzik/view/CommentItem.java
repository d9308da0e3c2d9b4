/*
 * Renders one comment row from a HashMap record passed to setData: avatar, user name, time,
 * message text, private marker, image badge and play button. Callers call register first to supply
 * the Handler and tag, then call setData once per record, because avatar clicks and message
 * formatting read message_queue and tag. The uid from the last setData is kept in wait_avatar_uid,
 * so updateAvatar and forceUpdateAvatar can refresh the picture later. mark_msgid remembers which
 * message is drawn, so setData skips redrawing the text when the same message comes back, and
 * updatePlayState compares it with the playing path.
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
import util.DataHelper;
import util.net.Analyser;
import util.ui.UIHelper;

public class CommentItem extends RelativeLayout
{

    public TimelineAvatarView avatar;
    /**
     * Id of the message whose text is currently drawn. setData redraws the text fields only when
     * the incoming msgid differs from it, and updatePlayState passes it to
     * DataHelper.isSamePlayPath.
     */
    public String             mark_msgid               = "";
    /**
     * Author uid from the latest setData. The avatar click listener and both avatar update methods
     * read it after binding.
     */
    public String             wait_avatar_uid          = "";
    ImageView                 is_private;
    public TextView           tv_uname, tv_msg;
    TextView                  tv_time;

    public ChosePlayButton    play;

    Context                   mContext;
    ImageView                 hasImage;
    String                    header;
    String tag;

    View.OnClickListener      avatarClickListener;
    Handler                   message_queue;

    /**
     * Cleared for cache-type rows and set back to true when setData redraws the row for any other
     * type.
     */
    boolean                   needAvatarClick          = true;

    public CommentItem(Context context)
    {
        this(context, null);
    }

    public CommentItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.comment_item, this);
        init();
    }

    /**
     * Binds the children of comment_item and applies their fonts. It relies on the constructor
     * having inflated the layout into this view first, or every findViewById returns null.
     */
    public void init()
    {
        avatar = (TimelineAvatarView)findViewById(R.id.avatar);
        tv_uname = (TextView)findViewById(R.id.uname);
        tv_msg = (TextView)findViewById(R.id.msg);
        hasImage = (ImageView)findViewById(R.id.hasImage);
        is_private = (ImageView)findViewById(R.id.isprivate);
        tv_time = (TextView)findViewById(R.id.time);
        play = (ChosePlayButton)findViewById(R.id.play);

        UIHelper.InitTextView(mContext, tv_uname, 2, 15.0f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME, "");
        UIHelper.InitTextView(mContext, tv_time, 3, 8.5f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME, "");
        UIHelper.InitTextView(mContext, tv_msg, 3, 15.0f, "");
        tv_msg.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);

        // The analytics event is sent on every click, but the page switch (message code 22
        // carrying uid, name and avatar) runs only when needAvatarClick is true and the author is
        // already in UserInfoPool.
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
     * Call this before setData so message formatting and avatar clicks have a Handler and tag. No
     * null check is made.
     */
    public void register(Handler msgQ, String tag, String header)
    {
        this.message_queue = msgQ;
        this.header = header;
        this.tag = tag;
    }

    /**
     * Loads the avatar only when wait_avatar_uid is non-empty and its user info is already pooled.
     * This lets a row bound during a fling fill in its picture later.
     */
    public void updateAvatar()
    {
        if (!DataHelper.IsEmpty(wait_avatar_uid) && UserInfoPool.isContainUser(wait_avatar_uid))
        {
            avatar.setAvatar(wait_avatar_uid, (String)UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
        }
    }

    /**
     * On a successful forced load the avatar plays its show animation. On failure it sends empty
     * message 8196 to this row's Handler, but only when BackgroundService has no message_queue of
     * its own. Any exception is printed and swallowed.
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
     * During a fling the avatar is reset to the default. Otherwise it loads only when uid differs
     * from the avatar's tag. The text block runs only for a new msgid. For example, binding msgid
     * "a" twice touches the avatar each time but redraws the text once.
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
            // An absent KEY_PRIVATE hides the marker. A present one must hold a Boolean.
            is_private.setVisibility(data.containsKey(cfg_key.KEY_PRIVATE)
                    && (Boolean)data.get(cfg_key.KEY_PRIVATE) ? View.VISIBLE : View.GONE);

            String time = (String)data.get(cfg_key.KEY_TIME);
            String type = (String)data.get(cfg_key.KEY_DATATYPE);

            // Cache-type rows show "刚刚" or "Now", depending on UserProfile.isChinese(), instead of
            // their stored time. type must be non-null or equals throws.
            if (type.equals(cfg_key.KEY_DATATYPE_CACHE))
            {
                if (UserProfile.isChinese())
                    time = "刚刚";
                else
                    time = "Now";
            }
            UIHelper.InitTextView(mContext, tv_time, 3, 8.5f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME, time);

            String msg = (String)data.get(cfg_key.KEY_MSG);
            String username = (String)UserInfoPool.getUserInfo(uid).getName();

            // Avatar clicks are disabled for cache-type rows and re-enabled for every other type,
            // because the flag persists across reused rows.
            if (type.equals(cfg_key.KEY_DATATYPE_CACHE))
            {
                needAvatarClick = false;
            }
            else
            {
                needAvatarClick = true;
            }

            tv_uname.setText(username);
            tv_time.setText(time);

            if (data.containsKey(cfg_key.KEY_TOPIC_LST))
                UIHelper.AssignmentTwContextMessageHasTopics(mContext, message_queue, tv_msg, msg,
                        (String)data.get(cfg_key.KEY_TOPIC_LST), false, tag);
            else
                UIHelper.AssignmentTwContextMessage(mContext, message_queue, tv_msg, msg, false, tag);
            // Hidden first so a reused row does not keep the previous message's badge.
            hasImage.setVisibility(View.GONE);
            mark_msgid = msgid;

            if (data.containsKey(cfg_key.KEY_IMAGE))
            {
                // KEY_MUSICCOLOR must be an Integer whenever KEY_IMAGE is present. 1 selects pink,
                // 2 orange, and any other value blue.
                int iColor = (Integer)data.get(cfg_key.KEY_MUSICCOLOR);
                hasImage.setVisibility(View.VISIBLE);
                switch (iColor)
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
        }
    }

    /**
     * State 2 stops the button. States 0 and 1 show play or loading only when the playing path
     * matches mark_msgid, and stop otherwise. Every other state, including 4, stops. For example,
     * state 1 with a matching path shows loading.
     */
    public void updatePlayState()
    {

        if (2 == PlayService.getCurrentState())
        {
            play.Stop();
        }
        else
        {
            boolean isTheSampePath = DataHelper.isSamePlayPath(mark_msgid);

            switch (PlayService.getCurrentState())
            {
                case 0:
                    if (isTheSampePath)
                        play.Play();
                    else
                        play.Stop();
                    break;
                case 1:
                    if (isTheSampePath)
                        play.Loading();
                    else
                        play.Stop();
                    break;
                case 4:
                    if (isTheSampePath)
                        play.Stop();
                    else
                        play.Stop();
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
