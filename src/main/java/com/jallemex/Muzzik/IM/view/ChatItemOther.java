/*
 * Renders a received text message row: the sender's avatar, an optional time separator and the
 * message with clickable special sequences and URLs. setData binds the uid, loads the avatar,
 * builds the message text and stores the time. CheckTime compares that time with the previous
 * row's, so it must follow setData. Avatar taps report the action and open the sender's page
 * through the handler given to register.
 */
package com.jallemex.Muzzik.IM.view;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.MuzzikImageView;
import com.jallemex.Muzzik.view.SectionClickableTextView;

import config.cfg_Operate.OperateType;
import config.cfg_Font;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import model.UserInfoPool;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.CacheHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.SequenceInString;
import util.ui.UIHelper;

public class ChatItemOther extends RelativeLayout{
	MuzzikImageView avatar_area;
	ChatItemTime time_area;
	SectionClickableTextView msg;
	long timeStamp;
	/**
	 * Only replaced when the bound map has a uid, so a reused row otherwise keeps the previous
	 * sender.
	 */
	String wait_avatar_uid = "";
	public Handler message_queue;
	String tag;
	public ChatItemOther(Context context){
		this(context,null);
	}
	
	private Context mContext;
	public ChatItemOther(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.chat_item_other, this);
		InitPannel();
	}


	
	public void InitPannel(){
		time_area = (ChatItemTime)findViewById(R.id.time_area);
		avatar_area = (MuzzikImageView)findViewById(R.id.avatar_area);
		msg = (SectionClickableTextView)findViewById(R.id.msg);
		msg.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME);
		avatar_area.setOnClickListener(new WrapperClickListener(new ClickCallback(){
			@Override
			public void onClick(View view) {
				
			}

			@Override
			public void onClick() {
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
				// Navigation only happens for users in UserInfoPool; the page message carries uid,
				// name and avatar.
				if(UserInfoPool.isContainUser(wait_avatar_uid)){
					HashMap<String,Object> params = new HashMap<String, Object>();
					params.put(cfg_key.KEY_UID, wait_avatar_uid);
					params.put(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(wait_avatar_uid).getName());
					params.put(cfg_key.KEY_UIMG, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
					AnimationHelper.addAvatarAnimation(avatar_area, message_queue, DataHelper.getPageSwitchMsg(message_queue, 22, params));
				}
			}
		}));
	}
	
	public void register(Handler msgQ,String tag){
		this.message_queue = msgQ;
		this.tag = tag;
	}
	
	public void updateAvatar(){
		try {
			if (UserInfoPool.isContainUser(wait_avatar_uid)
					&& !DataHelper.IsEmpty(UserInfoPool
							.getUserInfo(wait_avatar_uid).getAvatar())) {

				int load_state = UIHelper.IninAvatar(avatar_area,
						wait_avatar_uid, UserInfoPool
								.getUserInfo(wait_avatar_uid).getAvatar());

				// A nonzero load state posts SCAN_LOCAL_FILES to this row's handler only while
				// BackgroundService has no queue.
				if (load_state != 0) {
					if (BackgroundService.message_queue == null
							&& message_queue != null) {
						message_queue
								.sendEmptyMessage(OperateType.SCAN_LOCAL_FILES);
					}
				}
			} else {
				CacheHelper.checkUserInfoCache(mContext, wait_avatar_uid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setMessage(HashMap<String,Object> data){
		try{
			String orgMessage = (String) data.get(cfg_key.KEY_MSG);
			// Special sequences and URLs are found separately in the raw text and merged into one
			// list for building spans.
			ArrayList<SequenceInString> seqArr = DataHelper.getSpecialSequences(orgMessage);
			ArrayList<SequenceInString> urls =  DataHelper.getUrlSequences(orgMessage);
			seqArr.addAll(urls);
			// The link movement method is what lets the built spans respond to taps.
			msg.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod.getInstance_2());
			// The int argument is 2 percent of the line height, truncated: a 40 px line gives 0.8,
			// so 0, and only lines of 50 px or more give 1.
			SpannableString spannableString = UIHelper.makeIMSpannableMessage(mContext,message_queue,tag, orgMessage, (int)(msg.getLineHeight() * 0.02) , seqArr,  cfg_Font.FontColor.TO_PERSON);
			msg.setText(spannableString);
		}catch(Exception e){
			// On any failure the text from the row's previous binding stays.
			lg.isDebug();
		}
	}
	
	public void setData(HashMap<String,Object> data,boolean isScrollFast,boolean isScrollSlow,boolean isScrollVerySlow){
		if(data.containsKey(cfg_key.KEY_UID)){
			this.wait_avatar_uid = (String)data.get(cfg_key.KEY_UID);
		}
		updateAvatar();
		setMessage(data);
		// KEY_TIME must be present; the cast throws otherwise, after avatar and message were
		// already updated.
		timeStamp = (Long)data.get(cfg_key.KEY_TIME);
	}
	
	public void CheckTime(long lastTimeStamp){
		if(time_area.setData(timeStamp, lastTimeStamp)){
			time_area.setVisibility(View.VISIBLE);
		}else{
			time_area.setVisibility(View.GONE);
		}
	}
}
