/*
 * Binds a plain text comment into a detail list row: avatar, name, time, private mark, message
 * text, a divider tinted by a colour code, and a follow button. setData sets wait_avatar_uid only
 * for users known to UserInfoPool, rebinds the text only when the message id changes, and always
 * refreshes the follow icon from UnFollowPool. The follow-button click, updateFollowState and the
 * avatar methods all act on wait_avatar_uid. A follow tap can send its request only after register
 * has supplied the handler.
 */
package com.jallemex.Muzzik.tv.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import model.UnFollowPool;
import model.UserInfoPool;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

/**
 * 音乐评论中用户发表音乐评论的组件
 * 该类为不带音乐的用户原创内容
 */
public class TvDetailContextItem extends RelativeLayout{
    public  TimelineAvatarView  avatar;
    public  ImageView is_private;
    public  TextView tv_time;
    public  TextView tv_uname;
    public  TextView  tv_msg;
    public  RelativeLayout div_line;
	/**
	 * Starts empty so that the first setData call always rebinds, and is then set to the last
	 * bound message id.
	 */
	public 	String		mark_msgid="";
	public  Context mContext;
	public 	String		wait_avatar_uid = "";
	RelativeLayout follow_btn;
	ImageView icon_follow_btn;
	private String tag;
    public Handler  message_queue;
    
    /**构造函数
     * @param context 控件所在的上下文
     */
    public TvDetailContextItem(Context context) {
        this(context, null);
    }

    /**构造函数
     * @param context 控件所在的上下文
     * @param attrs AttributeSet自由接收参数
     */
    public TvDetailContextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.tv_detail_context_item, this);
        initPannel();
       
        
    }
    
    /**
    * 功能 ：组件初始化
    * @param 	无
    * @return 	无
    */
    public void initPannel(){
		avatar = (TimelineAvatarView)findViewById(R.id.avatar);
		is_private   = (ImageView)findViewById(R.id.isprivate);
		tv_time   = (TextView)findViewById(R.id.time);
		tv_uname = (TextView)findViewById(R.id.uname);
		tv_msg   = (TextView)findViewById(R.id.msg);	
		follow_btn = (RelativeLayout)findViewById(R.id.follow_btn);
		icon_follow_btn = (ImageView)findViewById(R.id.icon_follow_btn);
		icon_follow_btn.setImageResource(R.drawable.icon_userlist_follow);
		div_line = (RelativeLayout) findViewById(R.id.time_line_msg_music_div_line);
		// Stays hidden until setData finds KEY_PRIVATE set to true.
		is_private.setVisibility(View.GONE);
		
		UIHelper.InitTextView(mContext,tv_uname, 2, 15, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME,"");
		UIHelper.InitTextView(mContext,tv_time, 3, 8.5f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME,"");
		UIHelper.InitTextView(mContext,tv_msg, 3, 15,"");
		tv_msg.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
		
		follow_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Taps count only while the follow icon is showing; a hidden icon makes the button
				// inert.
				if ( icon_follow_btn.getVisibility() == View.VISIBLE ){
					// With a logged-in user, the icon switches to the unfollow image at once and
					// the follow time is saved to config. Without one, the icon is left as it is.
					if ( !DataHelper.IsEmpty(UserProfile.getId()) ){
						icon_follow_btn.setImageResource(R.drawable.icon_userlist_unfollow);
						ConfigHelper.WriteConfig(mContext, cfg_key.KEY_NOTICE_FOLLOW_TIME,  DataHelper.CgetCurrentTimeStamp()+"");
					}
					
					// The request carries the target uid in a Bundle set as msg.obj, and it is
					// dropped when no handler is registered.
					Message msg = new Message();
					Bundle bundle = new Bundle(); // 消息参数
					msg.what = 50;
					bundle.putString(cfg_key.KEY_UID, wait_avatar_uid);
					msg.obj = bundle;
					if ( null != message_queue ){
						message_queue.sendMessage(msg);
						if ( !DataHelper.IsEmpty(UserProfile.getId()) ){
							// For a logged-in user, the icon is hidden 1000 ms later on the
							// handler's thread, so the unfollow image shows briefly first.
							message_queue.postDelayed(new Runnable(){
								public void run(){ 
									icon_follow_btn.setVisibility(View.GONE);
								}
	
								},1000);
						}
					}
				}

			}
			
		});
	}
    
    /**
    * 功能 ：更新该组件的关注状态与UI展示
    * @param uid 用户id
    * @param isFollow 是否关注
    * @return 无
    */
    public void updateFollowState(String uid, boolean isFollow) {
    	if ( lg.isDebug() )
    		lg.i(lg.fromHere(), lg._FUNC_(), "wait:" + wait_avatar_uid + " uid:" + uid + " isFollow:" + isFollow );
    	// Calls for any other user are ignored; for example, uid "a" while wait_avatar_uid is "b"
    	// changes nothing.
    	if ( uid.equals(wait_avatar_uid) ) {
			if ( isFollow ){
				icon_follow_btn.setVisibility(View.GONE);
			}else {
				icon_follow_btn.setVisibility(View.VISIBLE);
				icon_follow_btn.setImageResource(R.drawable.icon_userlist_follow);
			}
    	}
    }
    
    /**
    * 功能 ：注册该控件
    * @param msgQ 消息队列
    * @param mTag 控件当前tag
    * @return 无
    */
    public void register(Handler msgQ, String mTag){
        this.message_queue = msgQ;
        this.tag = mTag;
        
    }
    
    /**
    * 功能 ：控件所有内容局部更新
    * @return 无
    */
    public void updateUI(){
    	// Only the avatar is refreshed, and the text stays as last bound.
    	updateAvatar();
    }
    
    /**
    * 功能 ：更新该组件头像
    * @return 无
    */
    public void updateAvatar(){
		// Does nothing when no uid is bound or the user is not in UserInfoPool.
		if ( !DataHelper.IsEmpty(wait_avatar_uid) ){
			if (UserInfoPool.isContainUser(wait_avatar_uid))
				avatar.setAvatar(wait_avatar_uid, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());// 通过用户的uid设置头像
		}
	}
    
    /**
    * 功能 ：强制更新该组件头像
    * @return 无
    */
    public void forceUpdateAvatar() {
		// Exceptions from the lookup or the avatar load are printed and dropped, so the caller is
		// not interrupted.
		try {
			if ( UserInfoPool.isContainUser(wait_avatar_uid) ) {
				boolean load_success = avatar.forceSetAvatar(wait_avatar_uid, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());// 设置头像，wait_avatar_uid为待显示的头像
				
				// 加载失败且后台服务未启动时, 通过消息队列请求拉取头像
				if ( false==load_success && null==BackgroundService.message_queue && null!=message_queue)
					message_queue.sendEmptyMessage(8196);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
    * 功能 ：设置该组件内容
    * @param data 消息数据
    * @param isFling 当前是否处于滚动时
    * @return 无
    */
  	public void setData(HashMap<String, Object> data, boolean isFling){
		String uid   = (String) data.get(cfg_key.KEY_UID);
		String msgid = (String) data.get(cfg_key.KEY_MSGID);
		
		// Set only for users found in UserInfoPool, so clicks and follow updates target only known
		// users. The avatar below is set only for those users as well.
		wait_avatar_uid = "";
		if ( UserInfoPool.isContainUser(uid) ) {
			wait_avatar_uid = uid;
			avatar.setAvatar(uid, UserInfoPool.getUserInfo(uid).getAvatar());
		}
		
		// The text, divider and click handler are rebound only for a new message id, while the
		// avatar above and the follow icon below update on every call.
		if ( !mark_msgid.equals(msgid) ){
			
			String msg   = (String) data.get(cfg_key.KEY_MSG);
	        // Unknown users get an empty name instead of a failed pool lookup.
	        String username =  UserInfoPool.isContainUser(uid) ? UserInfoPool.getUserInfo(uid).getName() : "";
			String time  = (String) data.get(cfg_key.KEY_TIME);
			is_private.setVisibility(data.containsKey(cfg_key.KEY_PRIVATE) && (Boolean)data.get(cfg_key.KEY_PRIVATE) ? View.VISIBLE : View.GONE);
			
			
			// Code 2 picks the orange divider, 1 the pink one, and any other value the blue one.
			switch(((Integer) data.get(cfg_key.KEY_MUSICCOLOR))){
			    case 2:
			    	div_line.setBackgroundResource(R.drawable.bg_div_timeline_msg_orange);
			    	break;
			    case 1:
			    	div_line.setBackgroundResource(R.drawable.bg_div_timeline_msg_pink);
			    	break;
			    default:
			    	div_line.setBackgroundResource(R.drawable.bg_div_timeline_msg_blue);
			    	break;
			
			}
			
			boolean to_be_clickable = true;
			// Appending "" turns a missing type into the text "null", so the equals call below
			// needs no null check.
			String	type	= (String)data.get(cfg_key.KEY_DATATYPE) +"";
			// 如果是cache则不可点击
			if ( type.equals(cfg_key.KEY_DATATYPE_CACHE) ){
				to_be_clickable = false;
				// Cached entries get no avatar click handler and show "刚刚" or "Now" by UI language
				// instead of their stored time.
				time = UserProfile.isChinese() ? "刚刚" : "Now";
			}
			 
			if ( to_be_clickable ) {
				avatar.setOnClickListener(new WrapperClickListener(new ClickCallback(){

					@Override
					public void onClick() {
						Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
						// Reads wait_avatar_uid at tap time, so it acts only on a user who is
						// still in UserInfoPool.
						if ( UserInfoPool.isContainUser(wait_avatar_uid) ){
							HashMap<String,Object> params = new HashMap<String,Object>();
							params.put(cfg_key.KEY_UID, wait_avatar_uid);
							params.put(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(wait_avatar_uid).getName());
							params.put(cfg_key.KEY_UIMG,  UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
							AnimationHelper.addAvatarAnimation(avatar, message_queue, DataHelper.getPageSwitchMsg(message_queue, 22, params));
						}
					}
					@Override
					public void onClick(View v) {
					}
					
				}));
			}
			
			tv_uname.setText(username);
			// Debug builds show a visible placeholder when the time is empty.
			if ( lg.isDebug() && DataHelper.IsEmpty(time) )
				time = "Empty Content";
			tv_time.setText(time);
			UIHelper.AssignmentTwContextMessage(mContext, message_queue, tv_msg, msg, true, tag);
			mark_msgid = msgid;
		}
		
		// Runs on every call: a user listed in UnFollowPool gets a visible follow icon, and any
		// other user gets none.
		if ( UnFollowPool.isUnFollow(wait_avatar_uid) ){
			icon_follow_btn.setVisibility(View.VISIBLE);
			icon_follow_btn.setImageResource(R.drawable.icon_userlist_follow);
		}else{
			icon_follow_btn.setVisibility(View.GONE);
		}
	}
}
