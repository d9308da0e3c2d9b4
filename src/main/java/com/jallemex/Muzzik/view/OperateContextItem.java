/*
 * Displays one timeline entry: the poster's avatar and name, a time, a message, and a divider
 * whose colour depends on a code. setData binds the row from a map and, unless the list is both
 * flinging and scrolling fast, loads the avatar, divider colour and name. The message is shown
 * only while scrolling slowly; it comes from MessagePool or is requested for rendering through the
 * registered Handler. updateUI, updateAvatar and initMessage refresh the parts that were skipped.
 * User data comes from UserInfoPool and message text from TwDetailPool, keyed by wait_avatar_uid
 * and mark_msgid.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;
import config.cfg_Operate;

import java.util.HashMap;

import model.TwDetailPool;
import model.UserInfoPool;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.net.Analyser;
import util.ui.MessagePool;
import util.ui.UIHelper;

public class OperateContextItem extends RelativeLayout {

	public ImageView avatar;
	public TextView tv_time;    
	public TextView tv_uname;
	public TextView tv_msg;	
	public RelativeLayout div_line ;   //music line
	
	String time;
	String msg;
	public String mark_msgid = "";
	public String wait_avatar_uid = "";
	boolean isPrivate = false;
	/**
	 * Set once the name label is filled for the current binding, so initMessage does not write it
	 * again; setData resets it.
	 */
	boolean hasName = false;

	/**
	 * Colour code from KEY_MUSICCOLOR: 1 is pink, 2 is orange, and anything else, including the
	 * initial -1, is blue.
	 */
	int iColor = -1 ;

	public Handler message_queue;

	/**
	 * Vertical offset sent with render requests, computed lazily in initMessage(boolean, String).
	 */
	int offset = 0  ;



	String tag;


	private Context mContext;

	public OperateContextItem(Context context) {
		this(context, null);

	}

	public OperateContextItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.operate_context_item, this);
		initPannel();
	}

	public void initPannel() {
		avatar = (ImageView)findViewById(R.id.avatar);
		tv_time = (TextView)findViewById(R.id.time);
		tv_uname = (TextView)findViewById(R.id.uname);
		tv_msg = (TextView)findViewById(R.id.msg);
		div_line = (RelativeLayout)findViewById(R.id.time_line_msg_music_div_line);

		avatar.setOnClickListener(new WrapperClickListener(new ClickCallback(){

			@Override
			public void onClick() {
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
				// An unknown user gets no page switch, but the tap has already been logged above.
				if(!UserInfoPool.isContainUser(wait_avatar_uid)){
					return ;
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(cfg_key.KEY_UID, wait_avatar_uid);
				params.put(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(wait_avatar_uid).getName());
				params.put(cfg_key.KEY_UIMG,UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
				// 22: switch to the user's page
				AnimationHelper.addAvatarAnimation(avatar, message_queue, DataHelper.getPageSwitchMsg(message_queue, 22, params));
				// Besides the page switch, a tap on an entry that has a message id posts a read
				// record marked as an operate click.
				if(!DataHelper.IsEmpty(mark_msgid))
				{

					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString(cfg_key.KEY_MSGID, mark_msgid);
					bundle.putString(cfg_key.KEY_TYPE, cfg_key.UserAction.KEY_UA_OPERATE_MUZZIK_CLICK);
					msg.what = cfg_Operate.OperateType.ADD_OPERATE_CONTENT_READ_RECORD;
					msg.obj = bundle;
					message_queue.sendMessage(msg);
				}
			}

			@Override
			public void onClick(View v) {

			}

		}));
		UIHelper.InitTextView(mContext,tv_uname, 2, 15f , cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME, "");		
		UIHelper.InitTextView(mContext,tv_time, 3, 8.5f , cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME, "");		
		UIHelper.InitTextView(mContext,tv_msg, 3, 15f , "");
		tv_msg.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
		
	}




	public void register( Handler handler,  String tag){

		message_queue = handler;
		this.tag = tag;

	}


	/**
	 * 更新UI
	 */

	public void updateUI(){

		// Each step has its own try, so a failure in one, such as a message missing from
		// TwDetailPool, still lets the next step and the avatar refresh run.
		try{
			updateRemuzzikArea();
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			updateMessage();
		}catch(Exception e){
			e.printStackTrace();
		}

		forceUpdateAvatar();
	}

	/**
	 * 更新头像
	 * wait_avatar_uid 更新头像uid
	 */
	public void updateAvatar(){

		try{
			if(UserInfoPool.isContainUser(wait_avatar_uid)){

				int resultflag = UIHelper.IninAvatar(avatar,wait_avatar_uid, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
				// A result of -1 posts message 8196 only when BackgroundService has no Handler of
				// its own and this view has one registered.
				if(resultflag ==-1 && BackgroundService.message_queue == null && message_queue != null){
					message_queue.sendEmptyMessage(8196);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 强制更新头像
	 */
	public void forceUpdateAvatar(){

		try{
			if(UserInfoPool.isContainUser(wait_avatar_uid)){
				// Unlike updateAvatar, this goes through forceInitAvatar and posts nothing when
				// loading fails.
				UIHelper.forceInitAvatar(avatar,wait_avatar_uid, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 更新分割线的颜色和用户名
	 */
	public void updateRemuzzikArea(){


		// Sets drawable backgrounds, whereas assignmentLine applies plain colour resources for the
		// same codes.
		switch(iColor){
		case 1:
			div_line .setBackgroundResource(R.drawable.bg_div_timeline_msg_pink);
			break;
		case 2:
			div_line .setBackgroundResource(R.drawable.bg_div_timeline_msg_orange);
			break;
		default:
			div_line .setBackgroundResource(R.drawable.bg_div_timeline_msg_blue);
			break;
		}
		if(UserInfoPool.isContainUser(wait_avatar_uid)){
			tv_uname.setText(UserInfoPool.getUserInfo(wait_avatar_uid).getName());
		}
	}




	/**
	 * 更新消息部分的ui
	 */
	public void updateMessage(){

		tv_time.setText(time);

		if(!DataHelper.IsEmpty(mark_msgid)){

			// Uses the raw KEY_MSG text from TwDetailPool, not the cached SpannableString that
			// initMessage reads.
			UIHelper.AssignmentOperateTwContextMessage(mContext, message_queue, mark_msgid, tv_msg,(String) TwDetailPool.getTwDetailInfo(mark_msgid).get(cfg_key.KEY_MSG), false, tag);

		}

	}



	/**
	 * 用缓存的消息初始化文字，并补上用户名
	 */
	public void initMessage(){

		SpannableString ss = MessagePool.getMessage(mark_msgid);
		if(ss != null){
			tv_msg.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod.getInstance_2());
			UIHelper.InitTextView(mContext,tv_msg, 3, 15f , ss);
			tv_msg.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
		}

		if(!hasName){
			// The tag records which uid the label was filled for, so a recycled view that already
			// shows this user is left alone.
			if(tv_uname.getTag() == null ||( ! wait_avatar_uid.equals(tv_uname.getTag()))){
				if(UserInfoPool.isContainUser(wait_avatar_uid)){
					tv_uname.setText(UserInfoPool.getUserInfo(wait_avatar_uid).getName());
					tv_uname.setTag(wait_avatar_uid);
					hasName = true;
				}
			}
		}


	}



	/**
	 * 更新消息的文字，没有缓存时请求生成
	 */
	public void initMessage(boolean isScrollSlow, String message){
		SpannableString ss = MessagePool.getMessage(mark_msgid);
		if(ss != null){
			tv_msg.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod.getInstance_2());
			tv_msg.setText(ss);

		}
		else {

			if(message_queue != null ){
				if(offset == 0){
					// The offset is 5% of the line height, negated and truncated. A 40px line
					// gives -2, while any line under 20px gives 0, so the value is recomputed on
					// every request.
					offset =(int)(   (-1)  * 0.05 * tv_msg.getLineHeight());
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(cfg_key.KEY_MSGID, mark_msgid);
				bundle.putInt(cfg_key.KEY_OFFSET, offset);
				msg.what = cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE;
				msg.obj = bundle;

				message_queue.sendMessage(msg);
			}
			// Until the rendered text arrives, the plain message or an empty string replaces
			// whatever a recycled view was showing.
			if(!DataHelper.IsEmpty(message))
			{

				tv_msg.setText(message);
			}
			else
			{
				tv_msg.setText("");
			}
		}

	}

	/**
	 * 展示数据
	 */
	public void setData(HashMap<String, Object> map, boolean isFling,boolean isScrollFast, boolean isScrollSlow) {
		// Clears any scroll left in the message view by the previous binding.
		tv_msg.scrollTo(0, 0);
		String msgid = (String) map.get(cfg_key.KEY_MSGID);
		hasName= false;
		mark_msgid = msgid;

		wait_avatar_uid = (String) map.get(cfg_key.KEY_UID);


		// Unboxing requires KEY_MUSICCOLOR to be present; a missing key throws.
		int color =(Integer) map.get(cfg_key.KEY_MUSICCOLOR);
		isPrivate = false;
		// isPrivate is reset first, so a map without KEY_PRIVATE does not inherit the previous
		// binding's value.
		if(   map.containsKey(cfg_key.KEY_PRIVATE) )isPrivate = (Boolean) map.get(cfg_key.KEY_PRIVATE);

		time = (String)map.get(cfg_key.KEY_TIME);
		tv_time.setText(time);

		iColor = color;

		// The work below is skipped only when isFling and isScrollFast are both true; in that case
		// only the time and the stored fields change.
		if(!isFling || !isScrollFast) {
			if(UserInfoPool.isContainUser(wait_avatar_uid))
				UIHelper.IninAvatar(avatar, wait_avatar_uid, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
			msg = (String)map.get(cfg_key.KEY_MSG);	

			assignmentLine();

			if(tv_uname.getTag() == null || ( ! wait_avatar_uid.equals(tv_uname.getTag())))
			{

				// The name is filled here only during slow scrolling; otherwise hasName stays
				// false and initMessage() can fill it.
				if(isScrollSlow && UserInfoPool.isContainUser(wait_avatar_uid)){

					UIHelper.InitTextView(mContext,tv_uname, 2, 15f , cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME, UserInfoPool.getUserInfo(wait_avatar_uid).getName());
					hasName = true;
					tv_uname.setTag(wait_avatar_uid);
				}

			}


			// Without slow scrolling, the message text is stored in msg but not shown.
			if(isScrollSlow){
				initMessage(isScrollSlow,msg);
			}

		}
	}

	private void assignmentLine() {
		switch(iColor){
		case 1:
			div_line.setBackgroundColor(getResources().getColor(R.color.bg_div_timeline_msg_pink));
			break;               
		case 2:
			div_line.setBackgroundColor(getResources().getColor(R.color.bg_div_timeline_msg_orange));
			break;
		default:
			div_line.setBackgroundColor(getResources().getColor(R.color.bg_div_timeline_msg_blue));
			break;
		}
	}

}
