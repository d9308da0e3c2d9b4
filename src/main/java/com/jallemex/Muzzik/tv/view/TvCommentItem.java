/*
 * Renders one comment row: avatar, user name, message text, time, a private marker and an image
 * indicator, all read from a HashMap keyed by cfg_key. setData binds the row and remembers the
 * message id, so rebinding the same message only touches the avatar. While the list flings, it
 * shows a default avatar and keeps the uid in wait_avatar_uid, so updateAvatar or
 * forceUpdateAvatar can later load the real one from UserInfoPool. register supplies the Handler
 * and tag that the avatar tap, the message formatter and the analytics call use.
 */
package com.jallemex.Muzzik.tv.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.TimelineAvatarView;

import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.UserInfoPool;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class TvCommentItem extends RelativeLayout {
    public TimelineAvatarView avatar;
    public TextView tv_uname;
    public TextView tv_msg;
    ImageView hasImage;
    ImageView is_private;
    TextView tv_time;
    String header;
    Context mContext;
    // 记录消息id，一旦和最新传上来的不一样就需要重新刷新一下数据
    public String mark_msgid = "";
    String tag;
    /**
     * Null until register runs. It is passed to the message formatter and the avatar tap, and
     * forceUpdateAvatar checks it before sending.
     */
    Handler message_queue;
    /**
     * 等待更新avatar的user id
     */
    public String wait_avatar_uid = "";

    public TvCommentItem(Context context) {
        this(context, null);
    }

    public TvCommentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.tv_comment_item, this);
        init();
    }

    public void init() {
        avatar = (TimelineAvatarView) findViewById(R.id.avatar);
        tv_uname = (TextView) findViewById(R.id.uname);
        tv_msg = (TextView) findViewById(R.id.msg);
        hasImage = (ImageView) findViewById(R.id.hasImage);
        is_private = (ImageView) findViewById(R.id.isprivate);
        tv_time = (TextView) findViewById(R.id.time);
        // Initial styles. setData restyles tv_time on each rebind but only sets the text of the
        // other views.
        UIHelper.InitTextView(mContext, tv_uname, 2, 15f,
                cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME, "");
        UIHelper.InitTextView(mContext, tv_time, 3, 8.5f,
                cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME, "");
        UIHelper.InitTextView(mContext, tv_msg, 3, 15f, "");
        tv_msg.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
    }

    /**
     * 注册消息队列、tag 和 header
     *
     * @param msgQ
     * @param tag
     * @param header
     */
    public void register(Handler msgQ, String tag, String header) {
        message_queue = msgQ;
        this.header = header;
        this.tag = tag;
    }


    public void updateAvatar() {
        // Loads the avatar only if a uid is pending and UserInfoPool already holds that user;
        // otherwise it does nothing, so repeated calls are harmless.
        if (!DataHelper.IsEmpty(wait_avatar_uid)
                && UserInfoPool.isContainUser(wait_avatar_uid)) {
            avatar.setAvatar(wait_avatar_uid,
                    UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
        }
    }

    public void forceUpdateAvatar() {
        try {
            // Unlike updateAvatar, an empty uid is not filtered here; only a pool miss skips the
            // load.
            if (UserInfoPool.isContainUser(wait_avatar_uid)) {
                boolean load_success = avatar.forceSetAvatar(wait_avatar_uid,
                        UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
                // If the load fails and BackgroundService has no queue, message 8196 goes to this
                // row's handler. Any exception in the whole attempt is printed and ignored.
                if (!load_success && BackgroundService.message_queue == null
                        && message_queue != null) {
                    message_queue.sendEmptyMessage(8196);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setData(HashMap<String, Object> data, boolean isFling) {
        // uid and msgid are null when absent from the map. A null uid skips the avatar load below.
        // A null msgid is stored as mark_msgid, and the null check then rebinds on every call.
        String uid = (String) data.get(cfg_key.KEY_UID);
        String msgid = (String) data.get(cfg_key.KEY_MSGID);
        // 刷新的时候一定标注是否需要下载avatar
        wait_avatar_uid = "";
        // Recorded even while flinging, so a later updateAvatar call can fill in the real avatar.
        wait_avatar_uid = uid;
        if (!isFling) {
            // 头像是动态的
            if (!DataHelper.IsEmpty(uid) && avatar != null
                    && !uid.equals(avatar.getTag())) {
                // Reloaded only when the view's tag differs from uid, which skips the work when
                // the row already shows this user.
                avatar.setAvatar(uid, UserInfoPool.getUserInfo(uid).getAvatar());
            }
        } else {
            // 默认头像显示
            avatar.setDefaultAvatar();
        }
        // 如果是一样的id，也就不存在刷新的需求
        if (mark_msgid == null || !mark_msgid.equals(msgid)) {
            // 状态是动态的
            is_private.setVisibility(((data.containsKey(cfg_key.KEY_PRIVATE))
                    && (Boolean) data.get(cfg_key.KEY_PRIVATE)) ? VISIBLE : GONE);
            // 内容是动态的
            String time = (String) data.get(cfg_key.KEY_TIME);
            // This block runs only when msgid differs from mark_msgid and needs KEY_DATATYPE to be
            // present. Cached rows show "刚刚" or "Now" instead of their time, and they get no new
            // avatar click listener.
            String type = (String) data.get(cfg_key.KEY_DATATYPE);
            // 如果是刚刚返回的数据不需要显示比较时间
            if (type.equals(cfg_key.KEY_DATATYPE_CACHE)) {
                if (UserProfile.isChinese())
                    time = "刚刚";
                else
                    time = "Now";
            }
            // 颜色是动态的
            UIHelper.InitTextView(mContext, tv_time,
                    3, 8.5f,
                    cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME, time);
            // The colour index picks the image-indicator icon below: 0 blue, 1 pink, 2 orange,
            // anything else blue. The stored value must be an Integer for this cast.
            int iColor = (Integer) data.get(cfg_key.KEY_MUSICCOLOR);

            try {
                Object object = data.get(cfg_key.KEY_MUSICDURATION);
                if (object instanceof Integer) {
                    int iDuration = (Integer) object;
                } else {
                    int iDuration = Integer.parseInt((String) object);
                }
            } catch (Exception e) {
                if (lg.isDebug())
                    e.printStackTrace();
            }
            String msg = (String) data.get(cfg_key.KEY_MSG);
            // The displayed name comes from UserInfoPool by uid, not from the map.
            String username = UserInfoPool.getUserInfo(uid).getName();
            boolean needAvatarClick = true;
            if (type.equals(cfg_key.KEY_DATATYPE_CACHE)) {
                needAvatarClick = false;
            }
            if (needAvatarClick) {
                avatar.setOnClickListener(new WrapperClickListener(
                        new ClickCallback() {
                            @Override
                            public void onClick() {
                                // The action is logged through Analyser before the pool check, so
                                // every tap is counted.
                                Analyser.submitUserActionToUmeng(mContext, tag,
                                        cfg_key.UserAction.KEY_UA_AVTAR);
                                // Reads wait_avatar_uid at tap time, so a recycled row opens
                                // whichever user was bound last. If the pool lacks that user,
                                // nothing else happens. Otherwise it builds a page-switch message
                                // with code 22, carrying the uid plus the name and avatar from the
                                // pool, and hands it to the avatar animation helper.
                                if (UserInfoPool.isContainUser(wait_avatar_uid)) {
                                    HashMap<String, Object> params = new HashMap<String, Object>();
                                    params.put(cfg_key.KEY_UID, wait_avatar_uid);
                                    // 这个是从uid中取数据的
                                    params.put(
                                            cfg_key.KEY_UNAME,
                                            UserInfoPool.getUserInfo(
                                                    wait_avatar_uid).getName());
                                    params.put(
                                            cfg_key.KEY_UIMG,
                                            UserInfoPool.getUserInfo(
                                                    wait_avatar_uid).getAvatar());

                                    AnimationHelper.addAvatarAnimation(
                                            avatar,
                                            message_queue,
                                            DataHelper.getPageSwitchMsg(
                                                    message_queue,
                                                    22,
                                                    params));
                                }
                            }

                            @Override
                            public void onClick(View view) {
                            }
                        }));
            }
            tv_uname.setText(username);
            tv_time.setText(time);
            // Messages with a topic list go through the topic-aware formatter; both formatters
            // receive the handler and tag.
            if (data.containsKey(cfg_key.KEY_TOPIC_LST)) {
                UIHelper.AssignmentTwContextMessageHasTopics(mContext,
                        message_queue, tv_msg, msg,
                        (String) data.get(cfg_key.KEY_TOPIC_LST), false, tag);
            } else {
                UIHelper.AssignmentTwContextMessage(mContext, message_queue,
                        tv_msg, msg, false, tag);
            }
            // Hidden first so a recycled row does not keep the indicator from an earlier message.
            hasImage.setVisibility(View.GONE);
            if (data.containsKey(cfg_key.KEY_IMAGE)) {
                hasImage.setVisibility(View.VISIBLE);
                // 更换三个指示色之后，这个icon也需要改
                switch (iColor) {
                    case 0:
                        hasImage.setImageResource(R.drawable.icon_detail_has_image_blue);
                        break;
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
            // Stored last, so if any cast above throws, the id is not recorded and the next call
            // binds the row again.
            mark_msgid = msgid;
        }
    }
}
