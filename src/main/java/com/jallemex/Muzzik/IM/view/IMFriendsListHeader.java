/*
 * The header bar of the private-message list, with a title, a back button and a search button. The
 * buttons send page-switch messages through the handler given to register: 54 for back and 41 for
 * search. Each tap is also logged under the registered tag. Until register is called, taps do
 * nothing.
 */
package com.jallemex.Muzzik.IM.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.IconButton;

import config.cfg_Font;
import config.cfg_key;

import util.DataHelper;
import util.net.Analyser;

/**
 * 私信列表的界面头部
 * 主要描述返回按键和搜索按键，用来引导用户搜索联系人
 */
public class IMFriendsListHeader extends RelativeLayout {

	IconButton back;   // 返回按键
	IconButton search; // 搜索
	TextView title;    // 标题
	public Handler message_queue; // 消息队列，用于界面跳转
	String tag ;        // 用于在umeng统计时区分消息来源
	
	OnClickListener backlinstnber;
	OnClickListener searchlinstnber;

	public IMFriendsListHeader(Context context){
		this(context,null);
	}


	/**
	 * 用于界面跳转消息通知，和统计事件的描述
	 * @param msg_q
	 * @param tag_
	 */
	public void register(Handler msg_q,String tag_) {
		message_queue = msg_q;
		tag = tag_;
	}


	@SuppressLint("WrongViewCast")
	public IMFriendsListHeader(Context context, AttributeSet attrs){
		super(context,attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.im_friends_list_header,this);

		title = (TextView)findViewById(R.id.title_normal_title_view);
		title.setTextColor(cfg_Font.FontColor.WHITE);
		title.setTextSize(16.75f);
		back = (IconButton)findViewById(R.id.normal_title_view_back);
		back.setIcon(R.drawable.icon_normal_title_view_back);
		search = (IconButton)findViewById(R.id.search);
		search.setIcon(R.drawable.icon_homepage_search);
		
		backlinstnber = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no handler there is no page switch and no analytics event either.
				if (message_queue != null){
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 54, null));
					Analyser.submitUserActionToUmeng(getContext(),tag,cfg_key.UserAction.KEY_UA_BACK);
				}
			}
		};
		searchlinstnber = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (message_queue != null){
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 41, null));
					Analyser.submitUserActionToUmeng(getContext(),tag,cfg_key.UserAction.KEY_UA_SEARCH);
				}
			}
		};

		back.setOnClickListener(backlinstnber);
		search.setOnClickListener(searchlinstnber);
	}


	/**
	 * 界面退出清理内存状态
	 */
	public void recycle() {
		// Only the fields are cleared. The buttons still hold the listeners set in the
		// constructor, so taps keep working after this call.
		backlinstnber = null;
		searchlinstnber = null;
	}

}
