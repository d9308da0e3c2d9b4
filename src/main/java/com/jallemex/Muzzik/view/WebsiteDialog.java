/*
 * Shows a small menu dialog with two items, open with browser and share, placed at an offset from
 * its default window position. Each tap is logged through Analyser. Once setMessageQueue has
 * supplied a Handler, the tap is also sent to it as a message from DataHelper.getPageSwitchMsg:
 * code 91 for the browser item and 92 for share.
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

public class WebsiteDialog extends Dialog implements View.OnClickListener{
	
	/**
	 * While this is null, taps are still logged but no message is sent.
	 */
	public Handler message_queue;
	public String tag;
	public WebsiteDialog(Context context)
	{
		super(context, R.style.CustomDialog);
	}
	
	public WebsiteDialog(Context context,int theme)
	{
		super(context, theme);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website_menu);
        getWindow().setWindowAnimations(R.style.MenuAnim);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// The window is moved right by half the screen width left over after 144dp, and up by half
		// the height left over after 113dp, less 50dp. For example, on a 1080x1920 screen where
		// dip2px turns 144, 113 and 50 into 432, 339 and 150, x grows by (1080-432)/2 = 324 and y
		// shrinks by 1581/2 = 790 minus 150, which is 640.
		int dis_w = (cfg_Device.getWidth()-DataHelper.dip2px(144))/2;
		int dis_h = (cfg_Device.getHeight()-DataHelper.dip2px(113))/2;
		dis_h = dis_h-DataHelper.dip2px(50);
		layoutParams.x = layoutParams.x +dis_w;
		layoutParams.y = layoutParams.y -dis_h;
        getWindow().setAttributes(layoutParams);
        // The listeners need the views that setContentView inflated, so this must come after it.
        initPannel();
	}
	
	
	public void initPannel()
	{
		RelativeLayout browser = (RelativeLayout) findViewById(R.id.menu_open_with_browser);
		RelativeLayout share = (RelativeLayout) findViewById(R.id.menu_share_item);
		browser.setOnClickListener(this);
		share.setOnClickListener(this);
	}
	
	/**
	 * onClick reads these fields on every tap, so this can be called before or after the dialog is
	 * shown.
	 */
	public void setMessageQueue(Handler msgQ,String tag_)
	{
		message_queue= msgQ;
		tag=tag_;
	}
	
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.menu_open_with_browser:
				Analyser.submitUserActionToUmeng(getContext(), "WebsiteDialog", cfg_key.UserAction.KEY_UA_OPEN_WITH_BROWSER);
				if(message_queue!=null)
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 91, null));
				break;
			case R.id.menu_share_item:
				Analyser.submitUserActionToUmeng(getContext(), "WebsiteDialog", cfg_key.UserAction.KEY_UA_SHARE_URL);
				if(message_queue!=null)
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 92, null));
				break;
			default:break;
		}
		
	}
	
}
