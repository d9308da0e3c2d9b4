/*
 * Shows a three-item menu dialog whose clicks become page-switch messages. onCreate sets the
 * layout and window animation, offsets the window, and calls initPannel, which routes the draft,
 * setting and invite items to onClick. onClick reports the action through Analyser and sends a
 * message built by DataHelper.getPageSwitchMsg. setMessageQueue must be called before a tap for
 * anything to happen.
 */
package com.jallemex.Muzzik.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_key;

import util.DataHelper;
import util.net.Analyser;

/**
 * 程序设置控制面板
 *
 */
public class MenuDialog extends Dialog implements android.view.View.OnClickListener
{
	Context mContext;
	public Handler message_queue;
	public String tag;

	public MenuDialog(Context context)
	{
		super(context, R.style.CustomDialog);
		mContext = context;
	}
	
	public MenuDialog(Context context, int theme)
	{
		super(context, theme);
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.muzzik_menu);

		// 设置动画 
		this.getWindow().setWindowAnimations(R.style.MenuAnim);
		
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		// 调整面板显示位置
		int dis_w = (cfg_Device.getWidth() - DataHelper.dip2px(144))/2;
		int dis_h = (cfg_Device.getHeight() - DataHelper.dip2px(163))/2;
		dis_h = dis_h - DataHelper.dip2px(55);	// 偏移量相对于屏幕中心
		layoutParams.x += dis_w;
		layoutParams.y -= dis_h;
		this.getWindow().setAttributes(layoutParams);
		
		initPannel();
	}
	
	public void initPannel()
	{
		RelativeLayout draft = (RelativeLayout)this.findViewById(R.id.menu_draft_item);
		RelativeLayout setting = (RelativeLayout)this.findViewById(R.id.menu_setting_item);
		RelativeLayout account = (RelativeLayout)this.findViewById(R.id.menu_invite_item);
		
		draft.setOnClickListener(this);
		setting.setOnClickListener(this);
		account.setOnClickListener(this);
	}
	
	public void setMessageQueue(Handler msgQ, String tag)
	{
		this.message_queue = msgQ;
		this.tag = tag;
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.menu_draft_item:
			// When no Handler is set, a tap on any item sends nothing and reports nothing. The
			// page ids are passed unchanged to getPageSwitchMsg.
			if(message_queue != null)
			{
				Analyser.submitUserActionToUmeng(mContext, "MenuDialog", cfg_key.PageUse.KEY_PAGE_SYS_DRAFT);
				message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 56, null));
			}
			break;
		case R.id.menu_setting_item:
			if(message_queue != null)
			{
				Analyser.submitUserActionToUmeng(mContext, "MenuDialog", cfg_key.PageUse.KEY_PAGE_SYS_SETTING);
				message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 57, null));
			}
			break;
		case R.id.menu_invite_item:
			if(message_queue != null)
			{
				Analyser.submitUserActionToUmeng(mContext, "MenuDialog", cfg_key.PageUse.KEY_PAGE_SYS_INVITE);
				message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 84, null));
			}
			break;
		}
	}
}
