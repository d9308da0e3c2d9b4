/*
 * Shows six option tiles for a user profile with their counts, and turns a tap on any tile into an
 * analytics event plus a page-switch message. The constructor inflates the layout, init finds the
 * tiles and sets their icon and title images, retLayout sizes them from the device width, and
 * addClickEvents wires the taps, each step relying on the one before. register supplies the
 * Handler and tag that the handlers read at tap time, and setData writes the count text.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_key;

import java.util.HashMap;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class UdetailOptionPannel extends RelativeLayout {
	Context mContext;
	
	// 布局参数
	int width = 0;
	
	// 消息队列, 用于页面的转跳.
	Handler message_queue;
	/**
	 * Analytics tag sent with each tap; it and message_queue stay null until register runs.
	 */
	String tag;
	
	UdetailOptionPannelItem like;	// 用户的喜欢
	UdetailOptionPannelItem muzzik;	// 用户的Muzzik
	UdetailOptionPannelItem topic;	// 用户的话题列表
	UdetailOptionPannelItem following;	// 用户关注的人
	UdetailOptionPannelItem follower;	// 用户的fans
	UdetailOptionPannelItem songlist;	// 用户的歌单列表
	
	/**
	 * this(context, null) assigns mContext and runs inflate, init, retLayout and addClickEvents
	 * before mContext is assigned again here.
	 */
	public UdetailOptionPannel(Context context) {
		this(context, null);
		this.mContext = context;
	}
	
	public UdetailOptionPannel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set before retLayout runs below, which reads it to get the device width.
		this.mContext = context;
		
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		// Must come before init, which finds the tiles by id in this inflated layout.
		mInflater.inflate(R.layout.udetail_option_pannel, this);
		
		init();
		
		retLayout();
		
		addClickEvents();
	}
	
	/**
	 * Each handler sends its own label to Analyser under the registered tag. It then animates the
	 * tapped tile's icon and passes along a page-switch message whose numeric code differs per
	 * tile. The no-argument onClick overloads do nothing.
	 */
	public void addClickEvents(){
		like.setOnClickListener(new WrapperClickListener(new ClickCallback(){
			@Override
			public void onClick() {
			}
			
			@Override
			public void onClick(View view) {
				Analyser.submitUserActionToUmeng(mContext, tag, "Likes");
			    AnimationHelper.addAvatarAnimation(view.findViewById(R.id.icon), message_queue, DataHelper.getPageSwitchMsg(message_queue,24,null));
			}
		}));
		
		muzzik.setOnClickListener(new WrapperClickListener(new ClickCallback(){
			@Override
			public void onClick() {
			}
			
			@Override
			public void onClick(View view) {
				Analyser.submitUserActionToUmeng(mContext, tag, "Muzziks");
			    AnimationHelper.addAvatarAnimation(view.findViewById(R.id.icon), message_queue, DataHelper.getPageSwitchMsg(message_queue,87,null));
			}
		}));
		
		topic.setOnClickListener(new WrapperClickListener(new ClickCallback(){
			@Override
			public void onClick() {
			}

			@Override
			public void onClick(View view) {
				// 跳转到用户的topics页面
				Analyser.submitUserActionToUmeng(mContext, tag, "Topics");
				AnimationHelper.addAvatarAnimation(view.findViewById(R.id.icon), message_queue, DataHelper.getPageSwitchMsg(message_queue,97,null));
			}
		}));
		
		following.setOnClickListener(new WrapperClickListener(new ClickCallback(){
			@Override
			public void onClick() {
			}

			@Override
			public void onClick(View view) {
				Analyser.submitUserActionToUmeng(mContext, tag, "Following");
			    AnimationHelper.addAvatarAnimation(view.findViewById(R.id.icon), message_queue, DataHelper.getPageSwitchMsg(message_queue,20,null));
			}
		}));
		
		follower.setOnClickListener(new WrapperClickListener(new ClickCallback(){
			@Override
			public void onClick() {
			}

			@Override
			public void onClick(View view) {
				Analyser.submitUserActionToUmeng(mContext, tag, "Fans");
			    AnimationHelper.addAvatarAnimation(view.findViewById(R.id.icon), message_queue, DataHelper.getPageSwitchMsg(message_queue,21,null));
			}
		}));
		
		songlist.setOnClickListener(new WrapperClickListener(new ClickCallback(){
			@Override
			public void onClick() {
			}

			@Override
			public void onClick(View view) {
				Analyser.submitUserActionToUmeng(mContext, tag, "Songlist");
			    AnimationHelper.addAvatarAnimation(view.findViewById(R.id.icon), message_queue, DataHelper.getPageSwitchMsg(message_queue,49,null));
			}
		}));
	}
	
	/**
	 * The ids must name UdetailOptionPannelItem views or the casts throw. setTitle with a drawable
	 * id sets the title image, which is separate from the count text that setData writes through
	 * the String overload.
	 */
	public void init(){
		like = (UdetailOptionPannelItem)findViewById(R.id.udetail_option_item_like);
		muzzik = (UdetailOptionPannelItem)findViewById(R.id.udetail_option_item_muzzik);
		topic = (UdetailOptionPannelItem)findViewById(R.id.udetail_option_item_topic);
		following = (UdetailOptionPannelItem)findViewById(R.id.udetail_option_item_following);
		follower = (UdetailOptionPannelItem)findViewById(R.id.udetail_option_item_follower);
		songlist = (UdetailOptionPannelItem)findViewById(R.id.udetail_option_item_songlist);
		
		like.setIcon(R.drawable.icon_udetail_option_like);
		like.setTitle(R.drawable.title_udetail_option_like);
		
		muzzik.setIcon(R.drawable.icon_udetail_option_muzzik);
		muzzik.setTitle(R.drawable.title_udetail_option_muzzik);
		
		topic.setIcon(R.drawable.icon_udetail_option_topic);
		topic.setTitle(R.drawable.title_udetail_option_topic);
		
		following.setIcon(R.drawable.icon_udetail_option_following);
		following.setTitle(R.drawable.title_udetail_option_following);
		
		follower.setIcon(R.drawable.icon_udetail_option_follower);
		follower.setTitle(R.drawable.title_udetail_option_follower);
		
		songlist.setIcon(R.drawable.icon_udetail_option_songlist);
		songlist.setTitle(R.drawable.title_udetail_option_songlist);
	}
	
	/**
	 * Example: a 1000 px device gives tiles 1000 / 3 = 333 px wide and dividers at 333 and 333 * 2
	 * = 666 px, because the division truncates before the multiply. The casts below need the
	 * dividers' parent to be a FrameLayout.
	 */
	public void retLayout(){
		width = cfg_Device.getWidth(mContext);
		
		retItemLayout(like);
		retItemLayout(muzzik);
		retItemLayout(topic);
		retItemLayout(following);
		retItemLayout(follower);
		retItemLayout(songlist);
		
		FrameLayout.LayoutParams params = null;
		
		params = (FrameLayout.LayoutParams)findViewById(R.id.div_v_1).getLayoutParams();
		params.leftMargin = width / 3;
		
		params = (FrameLayout.LayoutParams)findViewById(R.id.div_v_2).getLayoutParams();
		params.leftMargin = width / 3 * 2;
	}
	
	/**
	 * Needs width already set, and the tile's parent must be a LinearLayout for the cast; after
	 * sizing, the tile centers its own icon and title area.
	 */
	public void retItemLayout(UdetailOptionPannelItem item){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)item.getLayoutParams();
		
		params.width = width / 3;
		
		item.retLayout();
	}

	// 绑定页面底层传递过来的消息队列信
	public void register(Handler msgQ, String tag){
		// Call before any tap, since the click handlers read both fields when tapped.
		this.message_queue = msgQ;
		this.tag = tag;
	}
	
	/**
	   * 给选项设置数据.
	   * @param data 数据的eg:<br/>
	   * 					data.put(cfg_key.KEY_MUSICTOTAL, musictotal);<br/>
	   * 					data.put(cfg_key.KEY_MOVEDTOTAL, movedtotal);<br/>
	   * 					data.put(cfg_key.KEY_MUZZIKTOTAL, muzziktotal);<br/>
	   * 					data.put(cfg_key.KEY_FOLLOWINGSUM, followingsum);<br/>
	   * 					data.put(cfg_key.KEY_FOLLOWERSUM, followersum);<br/>
	   * 					其中后面的这些值要分别的为整形的总是的个数.
	  */
	public void setData(HashMap<String,Object> data){
		// A count of 0 clears that tile's number, and any other value shows it with a trailing
		// space; for example, KEY_MOVEDTOTAL 12 shows "12 " on the like tile. A missing key or a
		// non-Integer value throws and is caught, which ends the update at that tile.
		try {
			// 展示出数据 
			int cnt = (Integer)data.get(cfg_key.KEY_MOVEDTOTAL);
			if(cnt == 0){
				like.setTitle("");
			}else{
				like.setTitle(data.get(cfg_key.KEY_MOVEDTOTAL) + " ");
			}
			
			if((Integer)data.get(cfg_key.KEY_MUZZIKTOTAL) == 0){
				muzzik.setTitle("");
			}else{
				muzzik.setTitle(data.get(cfg_key.KEY_MUZZIKTOTAL) + " ");
			}
			
			// Example: with KEY_FOLLOWINGSUM missing, like and muzzik get new text while
			// following, follower, songlist and topic keep what they had.
			if((Integer)data.get(cfg_key.KEY_FOLLOWINGSUM) == 0){
				following.setTitle("");
			}else{
				following.setTitle(data.get(cfg_key.KEY_FOLLOWINGSUM) + " ");
			}
			
			if((Integer)data.get(cfg_key.KEY_FOLLOWERSUM) == 0){
				follower.setTitle("");
			}else{
				follower.setTitle(data.get(cfg_key.KEY_FOLLOWERSUM) + " ");
			}
			
			if((Integer)data.get(cfg_key.KEY_MUSICTOTAL) == 0){
				songlist.setTitle("");
			}else{
				songlist.setTitle(data.get(cfg_key.KEY_MUSICTOTAL) + " ");
			}
			
			// 同步一下用户的话题数.
			if(data.containsKey(cfg_key.KEY_TOPICTOTAL) &&
					(Integer)data.get(cfg_key.KEY_TOPICTOTAL)>0){
				topic.setTitle(data.get(cfg_key.KEY_TOPICTOTAL) + " ");
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
}
