/*
 * Title bar for a private chat screen, showing the peer's name, a back button, a follow toggle and
 * one of two listening-status panels (alone or double) with avatars. Clicks and panel changes are
 * sent as messages to the Handler passed to register, which also sets the chat's target id and
 * decides which panel to show first. The owning screen feeds broadcast messages into
 * DispatchMessage. Those messages and the Rong IM listen-together payloads they carry lead back to
 * UpdateListenAvatar, which reads IMHelper, IMProfile and UserInfoPool to choose the visible panel
 * and fill its avatars.
 */
package com.jallemex.Muzzik.IM.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.IM.util.FocusMessageSender;
import com.jallemex.Muzzik.IM.util.IMHelper;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.IconButton;
import com.jallemex.Muzzik.view.MuzzikImageView;

import config.cfg_Operate.OperateType;
import config.cfg_Font;
import config.cfg_key;

import io.rong.imlib.model.Conversation;

import model.UserInfoPool;

import profile.IMProfile;
import profile.UserProfile;
import profile.WatchOnlineProfile;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class PrivateChatTitleView extends RelativeLayout {
    IconButton back;
    Context mContext;
    String tag;
    TextView title;
    String targetId;
    public PrivateChatTitleView(Context context)
    {
        this(context,null);
    };
    /**
     * Inflates the layout into this view and builds the four click listeners before attaching them
     * at the end. Both listening panels start GONE until register or a later message calls
     * UpdateListenAvatar.
     */
    public PrivateChatTitleView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.privatechat_title_view, this);

        title = (TextView) findViewById(R.id.title_text_title_view);
        title.setTextColor(cfg_Font.FontColor.WHITE);
        title.setTextSize(16.75f);
        back = (IconButton) findViewById(R.id.normal_title_view_back);
        back.setIcon(R.drawable.icon_normal_title_view_back);
        // With a queue, sends page-switch code 54 built on message_queue itself and reports a back
        // action to Umeng under the registered tag. Without one, the click only writes a debug
        // log.
        backlinstnber = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(message_queue != null) {
                    message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue,
                            54, null));
                    Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_BACK);
                }else{
                    if (lg.isDebug()) lg.i(lg.fromHere(),lg._FUNC_(),"msgQ is NULL");
                }
            }
        };
        listen_alone = (RelativeLayout) findViewById(R.id.listen_alone);
        listen_double = (RelativeLayout) findViewById(R.id.listen_double);
        listen_alone.setVisibility(GONE);
        listen_double.setVisibility(GONE);

        avatar_alone = (MuzzikImageView) findViewById(R.id.avatar_alone);
        avatar_target = (MuzzikImageView) findViewById(R.id.avatar_target);
        avatar_me = (MuzzikImageView) findViewById(R.id.avatar_me);
        // The alone and double panels post the same page-switch code 110. Until register supplies
        // a handler, clicks on them do nothing.
        alonelinstnber = new OnClickListener(){
            @Override
            public void onClick(View view) {
                if(message_queue != null ){
                    message_queue.sendMessage(DataHelper.getPageSwitchMsg(null,
                            110,null));
                }
            }
        };
        doublelinstnber = new OnClickListener(){
            @Override
            public void onClick(View view) {
                if(message_queue != null){
                    message_queue.sendMessage(DataHelper.getPageSwitchMsg(null,
                            110,null));
                }
            }
        };
        //关注
        watch = (RelativeLayout) findViewById(R.id.watch);
        icon_im_watch = (MuzzikImageView) findViewById(R.id.icon_im_watch);
        icon_im_watch.setImageResource(R.drawable.icon_im_watch_online);
        watchlinstnber = new OnClickListener() {
            // Starts at 0, so the first click passes the check as long as the clock value is at
            // least 3.
            long lastClickTimeStamp = 0;
            @Override
            public void onClick(View view) {
                //这个筛选处理可以避免快速点击而导致数据错误
                if (DataHelper.CgetCurrentTimeStamp()-lastClickTimeStamp >= 3){
                    Analyser.submitUserActionToUmeng(getContext(), tag,cfg_key.UserAction.KEY_UA_FOCUS);
                    lastClickTimeStamp = DataHelper.CgetCurrentTimeStamp();
                    //更新本地的关注列表,
                    //给好友发消息你已关注他
                    //检查对方是否已关注过我，若有的话需要额外发一条消息
                    if (WatchOnlineProfile.isWatch(targetId)){
                        // Unfollow path: removes the target from the local watch list, restores
                        // the unfollowed icon and sends a FocusMessageSender with the extra false
                        // flag.
                        WatchOnlineProfile.RemoveWatchOnliner(mContext, targetId);
                        icon_im_watch.setImageResource(R.drawable.icon_im_watch_online);
                        new FocusMessageSender(mContext, targetId, Conversation.ConversationType.PRIVATE, false);
                    }else{
                        WatchOnlineProfile.AddWatchOnliner(mContext, targetId);
                        icon_im_watch.setImageResource(R.drawable.icon_im_watch_onlined);
                        new FocusMessageSender(mContext, targetId,  Conversation.ConversationType.PRIVATE);
                        // If the target already follows me, a focus-type message is also built
                        // locally with the target as sender, as if it came in over IM.
                        if (WatchOnlineProfile.isTargetWatchOnMe(mContext, targetId)){
                            Bundle bundle = new Bundle();
                            // The id is the current millisecond count mod 1000, so it falls in
                            // 0..999; for example 1234567 ms gives 567.
                            bundle.putInt(cfg_key.KEY_ID,(int)(System.currentTimeMillis() % 1000));
                            bundle.putLong(cfg_key.KEY_TIME,System.currentTimeMillis());
                            bundle.putString(cfg_key.IM.TARGET_ID, targetId);
                            bundle.putString(cfg_key.IM.SENDER_ID, targetId);
                            bundle.putBoolean(cfg_key.IM.IS_FIRST_TIME,false);
                            bundle.putString(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_SCAN);
                            bundle.putString(cfg_key.KEY_TYPE, cfg_key.IM.MESSAGE_TYPE_FOCUS);

                            Message message = new Message();
                            message.what = OperateType.BROCAST_RECEIVE_PRIVATE_CHAT_MESSAGE;
                            message.obj = bundle;
                            //延迟发送
                            if (message_queue != null) message_queue.sendMessageDelayed(message,2000);
                        }
                    }
                    // Page-switch code 112 is posted after both follow and unfollow, but only when
                    // a handler is registered.
                    if(message_queue != null)   message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 112,null));
               }
            }
        };
        back.setOnClickListener(backlinstnber);
        listen_alone.setOnClickListener(alonelinstnber);
        listen_double.setOnClickListener(doublelinstnber);
        watch.setOnClickListener(watchlinstnber);
    }

    MuzzikImageView avatar_target;
    MuzzikImageView avatar_me;
    MuzzikImageView avatar_alone;
    RelativeLayout listen_alone;
    RelativeLayout listen_double;
    /**
     * Clears the four listener fields.
     */
    public void recycle()
    {
        backlinstnber = null;
        alonelinstnber = null;
        doublelinstnber = null;
        watchlinstnber = null;
    }

    /**
     * Sets the follow icon from the current WatchOnlineProfile state, so it stays in step with
     * changes made outside this view.
     */
    public void UpdateWatchStatu()
    {
        if (WatchOnlineProfile.isWatch(targetId))
            icon_im_watch.setImageResource(R.drawable.icon_im_watch_onlined);
        else
            icon_im_watch.setImageResource(R.drawable.icon_im_watch_online);
    }
    /**
     * Must run before clicks or dispatched messages can act, since message_queue is null and
     * targetId is unset until then. It ends by picking the initial listening panel for this
     * target.
     */
    public void register(Handler handler, String tag,String targetId){
        message_queue = handler;
        this.tag = tag;
        this.targetId = targetId;

        UpdateListenAvatar();
    }
    //以下为各类消息的分派处理

    public void DispatchMessage(Message message){
        switch (message.what){
            case OperateType.BROCAST_RECEIVE_PRIVATE_CHAT_MESSAGE:
                DispatchRongYunMessage(message);
                break;
            case OperateType.BROCAST_PLAY_STOP:
            case OperateType.BROCAST_PLAY_STOP_AT_ACTIVITY:
                if (listen_double.getVisibility() == VISIBLE){
                    listen_double.setVisibility(GONE);
                    listen_alone.setVisibility(VISIBLE);
                    UpdataAvatar();
                }
                break;
            case OperateType.BROCAST_LOADING_MUISC:
                UpdateListenAvatar();
                break;
        }
    }
    /**
     * Only bundles whose message type is the listen-to type go further. A missing bundle or type
     * raises an exception that is caught and, in debug, printed.
     */
    public void DispatchRongYunMessage(Message message){
        try{
            Bundle bundle = (Bundle) message.obj;
            String msg_type = bundle.getString(cfg_key.IM.MESSAGE_TYPE);
            //一起听消息
            if (msg_type.equals(cfg_key.IM.MESSAGE_TYPE_LISTENTO))
                DispatchListenToMessage(message);
        }catch (Exception e){
            if (lg.isDebug()) e.printStackTrace();
        }
    }
    /**
     * Reads the same bundle again and splits on KEY_TYPE. Listen-together invites and play-info
     * sync messages go to separate handlers, and any other key type is dropped.
     */
    private void DispatchListenToMessage(Message message){
        try{
            Bundle bundle = (Bundle) message.obj;
            String key_type = bundle.getString(cfg_key.KEY_TYPE);
            if (cfg_key.IM.LISTEN_TOGETHER.equals(key_type))
                DispatchListenTogetherMessage(bundle);
            else if (cfg_key.IM.SYN_PLAY_INFO.equals(key_type))
                DispatchSynPlayInfoMessage(bundle);
         }catch (Exception e){
            if (lg.isDebug()) e.printStackTrace();
        }
    }
    /*
   一起听消息要处理的相应的类型：
   Key_Type:   Action
   ------------------------------------
   LISTEN_TOGETHER: 一起听消息
   */
    private void DispatchListenTogetherMessage(Bundle bundle){
        // Only messages for this chat's target count. Both panels are hidden first, so
        // UpdateListenAvatar starts from a clean state, and a null target id is caught by the
        // catch block.
        try{
            String targetid = bundle.getString(cfg_key.IM.TARGET_ID);
            if (targetid.equals(targetId)){  //该房间的
                listen_double.setVisibility(GONE);
                listen_alone.setVisibility(GONE);
                UpdateListenAvatar();
            }
        }catch (Exception e){
            if (lg.isDebug()) e.printStackTrace();
        }
    }
    /*
       一起听消息要处理的相应的类型：
       Key_Type:   Action
       ------------------------------------
       SYN_PLAY_INFO: 一起听信息
    */
    private void DispatchSynPlayInfoMessage(Bundle bundle){
        try{
            // Unlike the listen-together handler, this does not hide the panels first. It lets
            // UpdateListenAvatar change them in place.
            String targetid = bundle.getString(cfg_key.IM.TARGET_ID);
            if (targetid.equals(targetId)){  //该房间的
                UpdateListenAvatar();
            }
        }catch (Exception e){
            if (lg.isDebug()) e.printStackTrace();
        }
    }
    public void UpdateListenAvatar(){
        if (!IMHelper.isTargetOnline(lg.fromHere(), targetId)){
            listen_double.setVisibility(GONE);
            listen_alone.setVisibility(GONE);
        }else {
            try{
                // A null from either IMProfile getter throws here. The catch leaves the panels as
                // they were.
                if (IMProfile.GetListentargetId().equals(targetId) || IMProfile.GetListenRootId().equals(targetId)
                        || IMHelper.IsTargetListenToMe(targetId)){
                    listen_double.setVisibility(VISIBLE);
                    listen_alone.setVisibility(GONE);
                    UIHelper.IninAvatar(avatar_me,UserProfile.getId(), UserProfile.getAvatar());
                    // The target's avatar is drawn only if its info is already in UserInfoPool.
                    // Otherwise the avatar view is left as it was.
                    if(UserInfoPool.isContainUser(targetId)) {
                        UIHelper.IninAvatar(avatar_target, targetId, UserInfoPool.getUserInfo(targetId).getAvatar());
                    }
                }
                else{
                    if(IMProfile.GetTargetPlayInfo(targetId) != null) {
                        if (lg.isDebug())
                            lg.i(lg.fromHere(), "[IMer]", "target play:" + IMProfile.GetTargetPlayInfo(targetId));
                        listen_double.setVisibility(GONE);
                        listen_alone.setVisibility(VISIBLE);
                        if (UserInfoPool.isContainUser(targetId)) {
                            UIHelper.IninAvatar(avatar_alone, targetId,
                                    UserInfoPool.getUserInfo(targetId).getAvatar());
                        }
                    }
                }
            }catch (Exception e){
                if (lg.isDebug()) e.printStackTrace();
            }
        }
    }
    public void setTitle(String title_){
        title.setText(title_);
    }
    RelativeLayout watch;
    MuzzikImageView icon_im_watch;
    OnClickListener backlinstnber;
    OnClickListener watchlinstnber;
    OnClickListener alonelinstnber;
    OnClickListener doublelinstnber;

    /**
     * Public and null until register; every click and delayed post checks it before use.
     */
    public Handler message_queue;
    /**
     * Redraws avatars for whichever panel is visible, checking the double panel first. When both
     * are hidden it does nothing, and the target's avatar is again skipped if it is not pooled.
     */
    public void UpdataAvatar()
    {
        if (listen_double.getVisibility() == VISIBLE)
        {
            UIHelper.IninAvatar(avatar_me,UserProfile.getId(), UserProfile.getAvatar());
            if(UserInfoPool.isContainUser(targetId)) {
                UIHelper.IninAvatar(avatar_target, targetId, UserInfoPool.getUserInfo(targetId).getAvatar());
            }
        }
        else if (listen_alone.getVisibility() == VISIBLE)
        {
            if(UserInfoPool.isContainUser(targetId)) {
                UIHelper.IninAvatar(avatar_alone,targetId, UserInfoPool.getUserInfo(targetId).getAvatar());
            }
        }
    }
}
