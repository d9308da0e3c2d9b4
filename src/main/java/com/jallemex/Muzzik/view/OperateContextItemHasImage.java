/*
 * Displays one message as a list row: a square attached image, the poster's avatar and name, a
 * post time, the message text and a colored divider. The constructor inflates the layout, binds
 * the views, wires the avatar and text click listeners and positions everything from the screen
 * width. Callers must call register to supply the Handler and tag, because clicks, avatar retries
 * and text-render requests are posted to that Handler as Messages instead of being handled here.
 * For each row, setData stores the message id, user id, color and time, then fills the avatar,
 * name and text depending on scroll state; CheckImage later loads the image named in the same
 * stored map.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_Font;
import config.cfg_key;
import config.cfg_Operate;

import java.util.ArrayList;
import java.util.HashMap;

import model.TwDetailPool;
import model.UserInfoPool;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.MessagePool;
import util.ui.SequenceInString;
import util.ui.UIHelper;

/**
 * 
 * 操作上下文的消息，带图片消息显示的itemview
 * 
 */
public class OperateContextItemHasImage extends RelativeLayout
{
	/**
	 * Kept for the dp-to-pixel conversions, the text setup and the analytics calls.
	 */
	private Context mContext = null ;
	
	/* 操作上下文中需要显示的TextView，及其内容控制变量 
	 * */
	public TextView tv_time  				= null ; //原始发表时间
	public TextView tv_uname 				= null ; //原始发表者名字
	public TextView tv_msg 					= null ; //原始发表的消息
	public ImageView avatar 				= null ; //原始头像
	public MuzzikRelativeLayout image 		= null ; //附带的Image
	/**
	 * Stays null until register is called; the avatar click, tv_msg click, avatar retry and render
	 * request all post to it.
	 */
	public Handler message_queue 			= null ; //消息队列
	
	
	/* 消息title中的需要console的内容
	 * */
	public RelativeLayout div_line 			= null ;//记录消息title中div line的位置
	public ImageView time_icon 				= null ;//记录原始的时间图标
	FrameLayout avatar_area 				= null ;//记录消息title中的avatar的位置

	
	/**
	 * Key into TwDetailPool and MessagePool; when it is empty the text click navigates without the
	 * link check and the avatar click sends no read record.
	 */
	public String mark_msgid = "" ;//记录原始的消息id
	/**
	 * Key into UserInfoPool; the avatar click, name and avatar image only work when the pool holds
	 * this uid.
	 */
	public String wait_avatar_uid = "" ;//记录原始的消息中的用户id
	String time ; //消息的发表时间
	
	/**
	 * Set by register and passed to the analytics and message-assignment helpers.
	 */
	String tag ;
	
	/**
	 * Reset to false by setData and set to true once the name is filled, so initMessage() does not
	 * set the name again for the same row.
	 */
	boolean hasName = false ;
	
	/**
	 * Divider color read from KEY_MUSICCOLOR: 1 selects pink, 2 orange, any other value blue.
	 */
	int iColor = -1 ;
	
	/**
	 * Used both as the image height and as the vertical base for everything placed under the
	 * image.
	 */
	int image_width ; //图片的边长
	
	public OperateContextItemHasImage(Context context){
		this(context , null) ;
	}
	
	/**
	 * The map last passed to setData; CheckImage reads the image key from it, so calling
	 * CheckImage before setData throws a NullPointerException, which its try block catches.
	 */
	HashMap<String , Object> orgData = null ;
	public OperateContextItemHasImage(Context context , AttributeSet attr)
	{
		super(context , attr) ;
		this.mContext = context ;
		
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Inflating with this as the root attaches the children to this layout, which is why
		// initPannel must run after it to find them by id.
		mInflater.inflate(R.layout.operate_context_item_has_image, this);
		
		initPannel() ;
	}
	
	
	public void initPannel()
	{
		image = (MuzzikRelativeLayout)findViewById(R.id.detail_image) ;
		avatar  = (ImageView)findViewById(R.id.avatar) ;
		time_icon = (ImageView)findViewById(R.id.time_icon) ;
		avatar_area = (FrameLayout)findViewById(R.id.avatar_area) ;
		tv_time = (TextView)findViewById(R.id.time) ;
		tv_uname = (TextView)findViewById(R.id.uname) ;
		tv_msg = (TextView)findViewById(R.id.msg) ;
		div_line = (RelativeLayout)findViewById(R.id.time_line_msg_music_div_line) ;

		avatar_area.setOnClickListener(new WrapperClickListener(new ClickCallback() {
			public void onClick(View src) { }
			
			// Records the tap first, then does more only when the user's info is cached: it plays
			// the avatar animation, which carries the page-switch message built from uid, name and
			// avatar, and sends a read record when a message id is set.
			public void onClick(){
				//统计用户点击分析使用
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR) ;
				//如果包含这条用户
				 if(UserInfoPool.isContainUser(wait_avatar_uid))
				 {
					 HashMap<String , Object> data = new HashMap<String , Object>() ;
					 data.put(cfg_key.KEY_UID, wait_avatar_uid) ;
					 data.put(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(wait_avatar_uid).getName()) ;
					 data.put(cfg_key.KEY_UIMG, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar()) ;
					 
					 //添加avatar点击动画
					 AnimationHelper.addAvatarAnimation(avatar_area , 
							 							message_queue , 
							 							DataHelper.getPageSwitchMsg(message_queue, 22, data)) ;
					 
					 //点击的是一个定点消息
					 if(!DataHelper.IsEmpty(mark_msgid))
					 {
						 Message msg = new Message() ;
						 Bundle bundle  = new Bundle() ;
						 bundle.putString(cfg_key.KEY_MSGID , mark_msgid) ;
						 bundle.putString(cfg_key.KEY_TYPE , cfg_key.UserAction.KEY_UA_OPERATE_MUZZIK_CLICK) ;
						 msg.what = cfg_Operate.OperateType.ADD_OPERATE_CONTENT_READ_RECORD ;
						 msg.obj = bundle ;
						 message_queue.sendMessage(msg) ;
					 }
				 }
			}
		})) ;
		
		
		//初次初始化，初始化公共的属性
		UIHelper.InitTextView(mContext ,tv_uname , 2 , 15f , cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME , "" ) ;
		UIHelper.InitTextView(mContext ,tv_time , 3 , 8.5f , cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME , "" ) ;
		UIHelper.InitTextView(mContext ,tv_msg , 3 , 15f , "") ;
		tv_msg.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG) ;
		updateLayouts() ;
		
		//进入定点的消息
		tv_msg.setOnClickListener(new WrapperClickListener(new ClickCallback() {

			@Override
			public void onClick(View src) { } //内部调用的是另外一个接口
			
			@Override
			public void onClick() {

				 if(message_queue != null)
				 {
					//如果是纯链接的地址的时候，不进行这个操作，相当于是link的功能
					 if(!DataHelper.IsEmpty(mark_msgid) && TwDetailPool.isContain(mark_msgid)){
						 String msg = (String) TwDetailPool.getTwDetailInfo(mark_msgid).get(cfg_key.KEY_MSG) ; 
						 ArrayList<SequenceInString> seqArr = DataHelper.getSpecialSequences(msg) ;
						 if(seqArr != null && seqArr.size() > 0){
							 for(SequenceInString seq : seqArr){
								 if(1 == seq.TYPE || 2 == seq.TYPE){
									 return ; }}}}
					
					 //跳转页面
					 HashMap<String , Object> data = new HashMap<String , Object>() ; 
					 data.put(cfg_key.KEY_MSGID , mark_msgid) ;
					 // The page switch is posted before the read record; unlike the avatar path,
					 // this call passes null as the handler argument.
					 message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 23, data)) ;
					 
					 //用户操作的统计
					 Message msg = new Message() ;
					 Bundle bundle  = new Bundle() ;
					 bundle.putString(cfg_key.KEY_MSGID , mark_msgid) ;
					 bundle.putString(cfg_key.KEY_TYPE , cfg_key.UserAction.KEY_UA_OPERATE_MUZZIK_CLICK) ;
					 msg.what = cfg_Operate.OperateType.ADD_OPERATE_CONTENT_READ_RECORD ;
					 msg.obj = bundle ;
					 message_queue.sendMessage(msg) ;
				 }
			}
		})) ;
	
	}

	/**
	 * 更新各个元素的位置信息
	 * */
	private void updateLayouts()
	{
		// Example: on a 1080px-wide screen at density 3, 115dp is 345px, giving an image_width of
		// 735px.
		image_width = cfg_Device.getWidth(mContext) - DataHelper.dip2px(mContext, 115) ;
		
		FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams) this.image.getLayoutParams() ;
		int top_div = DataHelper.dip2px(mContext, 14f);
		fparams.height = image_width  ;

		fparams.topMargin = top_div  ;
		this.image.setLayoutParams(fparams);
		this.image.setBackgroundResource(R.drawable.icon_image_not_download) ;
		
		//调整头像的位置
		FrameLayout.LayoutParams fparams1 = (FrameLayout.LayoutParams) this.avatar_area.getLayoutParams() ;
		
		// Centers the avatar on the image's bottom edge: top_div + image_width is that edge, minus
		// half the avatar height; with 735, 42 and a height of 150 the margin is 702.
		fparams1.topMargin = image_width + top_div - fparams1.height / 2 ;
		this.avatar_area.setLayoutParams(fparams1);
		//用户名
		RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) this.tv_uname.getLayoutParams() ;
		// The name, time icon and time all add image_width to their top margins so they sit in the
		// strip below the image.
		rparams.topMargin = image_width + DataHelper.dip2px(mContext, 20.5f) ;
		rparams.leftMargin = DataHelper.dip2px(mContext, 60f) ;
		this.tv_uname.setLayoutParams(rparams);
		
		
		//消息
		RelativeLayout.LayoutParams rparams1 = (RelativeLayout.LayoutParams) this.tv_msg.getLayoutParams() ;
		rparams1.topMargin = DataHelper.dip2px(mContext, 8) ;
		rparams1.leftMargin = DataHelper.dip2px(mContext, 0) ;
		this.tv_msg.setLayoutParams(rparams1);
		
		RelativeLayout.LayoutParams rparams2 = (RelativeLayout.LayoutParams) this.time_icon.getLayoutParams() ;
		rparams2.topMargin = image_width + DataHelper.dip2px(mContext, 25) ;
		rparams2.rightMargin = 0 ;
		rparams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT) ;
		this.time_icon.setLayoutParams(rparams2);
		
		RelativeLayout.LayoutParams rparams3 = (RelativeLayout.LayoutParams) this.tv_time.getLayoutParams() ;
		rparams3.topMargin = image_width + DataHelper.dip2px(mContext, 24) ;
		rparams3.rightMargin = DataHelper.dip2px(mContext, 15) ;
		rparams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT) ;
		this.tv_time.setLayoutParams(rparams3);
	}
	
	
	/**
	 * Must be called before any click or render request can reach a handler.
	 */
	public void register(Handler msgQ , String tag){
		this.message_queue = msgQ ;
		this.tag = tag ;
	}
	
	/**
	 * 更新客户端界面
	 * */
	public void updateUI()
	{
		//更新操作上下文区域名字
		try {
			// Each step gets its own try, so a failure in the name area does not stop the text,
			// avatar or image from updating.
			updateRemuzzikArea() ;
		} catch (Exception e) {
			if(lg.isDebug()) e.printStackTrace();
		}
				
		//更新消息内容
		try {
			updateMessage() ;
		} catch (Exception e) {
			if(lg.isDebug()) e.printStackTrace();
		}
		
		//更新头像
		updateAvatar() ;
		
		//更新image
		CheckImage(false,true) ;
	}
	
	/**
	 * 单独更新avatar
	 * */
	public void updateAvatar()
	{
		//设置用户头像
		try {
			if( UserInfoPool.isContainUser(wait_avatar_uid))
			{
				// If loading fails while BackgroundService has no queue, 8196 is posted to this
				// row's handler instead.
				boolean load_success = UIHelper.forceInitAvatar(avatar , wait_avatar_uid ,UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar()) ;
				if(!load_success && BackgroundService.message_queue == null && message_queue != null){
					message_queue.sendEmptyMessage(8196);
				}
			}
		} catch (Exception e) {
			if(lg.isDebug()) e.printStackTrace();
		}
	}	
	
	/**
	 * 更新色块和用户名
	 * */
	public void updateRemuzzikArea()
	{
		// Same color mapping as assignmentLine.
		switch(iColor)
		{
		case 1: div_line.setBackgroundResource(R.drawable.bg_div_timeline_msg_pink) ;break ;
		case 2: div_line.setBackgroundResource(R.drawable.bg_div_timeline_msg_orange) ;break ;
		default :div_line.setBackgroundResource(R.drawable.bg_div_timeline_msg_blue) ;
		}
		
		//设置用户名
		if( UserInfoPool.isContainUser(wait_avatar_uid))
			tv_uname.setText(UserInfoPool.getUserInfo(wait_avatar_uid).getName());
	}	
	
	/**
	 *  更新时间和消息内容
	 * */
	public void updateMessage()
	{
		tv_time.setText(time);
		if(!DataHelper.IsEmpty(mark_msgid))
			UIHelper.AssignmentOperateTwContextMessage(mContext , message_queue, mark_msgid, tv_msg, (String)TwDetailPool.getTwDetailInfo(mark_msgid).get(cfg_key.KEY_MSG) , false , tag );
	}	
	/**
	 * Uses only the cached spannable and never asks for rendering; the name and time are set only
	 * once per row and only when tv_uname's tag holds a different uid.
	 */
	public void initMessage(){
		 SpannableString msg = MessagePool.getMessage( mark_msgid ) ;
		//先从缓存中寻找
		if(msg != null){
			//设置消息监听器
			tv_msg.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod.getInstance_2());
			UIHelper.InitTextView(mContext ,tv_msg , 3 , 15f , msg) ;
			tv_msg.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG) ;
		}
		//设置用户名
		if(!hasName && (tv_uname.getTag() == null || !wait_avatar_uid.equals(tv_uname.getTag()))
				&&  UserInfoPool.isContainUser(wait_avatar_uid))
		{
			tv_uname.setText(UserInfoPool.getUserInfo(wait_avatar_uid).getName());
			tv_uname.setTag(wait_avatar_uid) ;
			
			tv_time.setText(time);
			hasName = true ;
		}
	}
	
	int offset = 0 ;
	public void initMessage(boolean isScrollSlow , String tw_msg){
		//先从缓存中寻找，没有的话，请求后台解析
		 SpannableString msg = MessagePool.getMessage( mark_msgid ) ;
		 // A cached spannable is shown directly; otherwise a REQUEST_RENDER_MESSAGE carrying the
		 // id and offset is sent, and only when a handler is registered.
		 if(msg != null){
			//设置消息监听器
			tv_msg.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod.getInstance_2());
			//填充消息内容
			tv_msg.setText(msg) ;
		 }else{
			 if( message_queue != null)
			 {
				 if(offset == 0){
					// Computed once, as 5% of the line height shifted upward: 60px gives -3. Below
					// 20px the cast truncates to 0 (19 * 0.05 = 0.95 becomes 0), so it is
					// recomputed on every call.
					offset = (int) (-tv_msg.getLineHeight() * 0.05) ;
				 }
				 Message msgCmd = new Message() ;
				 Bundle bundle = new Bundle() ;
				 bundle.putString(cfg_key.KEY_MSGID , mark_msgid) ;
				 bundle.putInt(cfg_key.KEY_OFFSET , offset) ;
				 msgCmd.what = cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE ;
				 msgCmd.obj = bundle ;
				 message_queue.sendMessage(msgCmd) ;
			 }
		 }
	}
	
	/**
	 * Rows are reused, so every per-row field is overwritten here; the map must hold an Integer
	 * under KEY_MUSICCOLOR, because a missing value throws a NullPointerException on unboxing.
	 */
	public void setData(HashMap<String, Object> data, boolean isFling , boolean isScrollFast , boolean isScrollSlow){
		//获取到消息id
		String msgid = (String)data.get(cfg_key.KEY_MSGID) ;
		orgData = data ;
		hasName = false ;
		mark_msgid = msgid ;
		wait_avatar_uid = (String)data.get(cfg_key.KEY_UID) ;
		//消息块的颜色
		iColor = (Integer)data.get(cfg_key.KEY_MUSICCOLOR) ;
		
		// Clears any scroll position left over from the row's previous message.
		tv_msg.scrollTo(0, 0) ;
		
		time = (String)data.get(cfg_key.KEY_TIME) ;
		tv_time.setText(time);
		
		
		// Loading is skipped only when isFling and isScrollFast are both true.
		if(!isFling || !isScrollFast){ //当absListView太快的情况下，不需要进行数据的加载
			
			
			 //设置头像
			if(UserInfoPool.isContainUser(wait_avatar_uid))
				UIHelper.IninAvatar(avatar, wait_avatar_uid
					, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar()) ;
			
			assignmentLine() ;
			
			//初始化解析用户名
			 if((tv_uname.getTag() == null || !wait_avatar_uid.equals(tv_uname.getTag())) //避免重复设置
				&& isScrollSlow && UserInfoPool.isContainUser(wait_avatar_uid))
			 {
				 UIHelper.InitTextView(mContext ,tv_uname , 2 , 15f , cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME , UserInfoPool.getUserInfo(wait_avatar_uid).getName()) ;
				 hasName = true ;
				 tv_uname.setTag(wait_avatar_uid) ;
			 }
			
			
			if(isScrollSlow){
				String tw_msg = (String)data.get(cfg_key.KEY_MSG) ;
				//初始化解析消息内容
				 initMessage(isFling  , tw_msg) ;
			}
		} 
	}
	
	/**
	 * Same color mapping as updateRemuzzikArea, without the name update.
	 */
	private void assignmentLine(){
		switch(iColor)
		{
		case 1: div_line.setBackgroundResource(R.drawable.bg_div_timeline_msg_pink) ;break ;
		case 2: div_line.setBackgroundResource(R.drawable.bg_div_timeline_msg_orange) ;break ;
		default :div_line.setBackgroundResource(R.drawable.bg_div_timeline_msg_blue) ;
		}
	}
	
	public void forceCheckImage(){
		CheckImage(false , true) ; //强行刷新图片
	}
	
	/**
	 * When not scrolling slowly, it resets to the placeholder only when the tag is non-null and
	 * then clears the tag, so repeated fast-scroll calls do no work; a load state of 0 plays the
	 * show-out animation.
	 */
	public void CheckImage(boolean isFling , boolean isScrollSlow){
		//是否有图片
		if(!isScrollSlow){
			if(image.getTag() != null){
				image.setBackgroundResource(R.drawable.icon_image_not_download) ;
				image.setTag(null); }
		}else
		 try {
			 //在快速滑动的时候，不出现异步动画加载
			 if(isScrollSlow){
				//获取并更新图片
				String imgkey = (String)orgData.get(cfg_key.KEY_IMAGE) ;
				//加载成功时播放显示动画
				int load_state = UIHelper.AssignMuzziklImage(image , imgkey , 8280) ;
				if(load_state == 0){
					AnimationHelper.addImageShowOutAnimation(image);
			 }}else{
				 image.setBackgroundResource(R.drawable.icon_image_not_download) ;
					image.setTag(null);
				}//暂时图片为默认
		 } catch (Exception e) {
			 if(lg.isDebug()) e.printStackTrace();
		 }
	 }
}
