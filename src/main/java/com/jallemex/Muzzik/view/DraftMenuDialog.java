/*
 * Shows a small themed menu dialog for drafts with two items, moves it from the screen center
 * toward the upper right, and forwards taps to a Handler given through setMessageQueue. Each tap
 * is logged through Analyser and, only when a Handler is set, turned into a page-switch message
 * built by DataHelper. Without setMessageQueue, taps are only logged.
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

public class DraftMenuDialog extends Dialog implements View.OnClickListener {
	
	Context mContext;
	
    /**
     * Uses the CustomDialog style; the second constructor lets the caller choose the theme
     * instead.
     */
    public DraftMenuDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContext = context;
    }
    
    public DraftMenuDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.muzzik_menu_for_draft);

        getWindow().setWindowAnimations(R.style.MenuAnim);  

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Window x and y offsets count from the screen center, so half the spare width and height
        // moves the menu to the edge. The 144 and 113 dip values are taken as the menu's size,
        // e.g. on a 1080 px wide screen with 144 dip = 432 px, x moves by 324.
        int dis_w = (cfg_Device.getWidth() - DataHelper.dip2px(144)) / 2;
        int dis_h = (cfg_Device.getHeight() - DataHelper.dip2px(113)) / 2;
        // Subtracting 55 dip leaves that much room between the menu and the top edge.
        dis_h = dis_h - DataHelper.dip2px(55);
        // 将菜单窗口从屏幕中心移到右上方
        layoutParams.x += dis_w;
		layoutParams.y -= dis_h;
        getWindow().setAttributes(layoutParams);

        initPannel();
    }
    
    public void initPannel()
    {
        RelativeLayout setting = (RelativeLayout) findViewById(R.id.menu_setting_item);
        RelativeLayout account = (RelativeLayout) findViewById(R.id.menu_invite_item);
        
        // Both items share onClick below, which tells them apart by view id.
        setting.setOnClickListener(this);
        account.setOnClickListener(this);
    }
    
    public String tag;
    public Handler message_queue;
    public void setMessageQueue(Handler msgQ ,String Tag) {
    	message_queue = msgQ;
    	tag = Tag;
    }

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.menu_setting_item:
			Analyser.submitUserActionToUmeng(mContext, "DraftMenuDialog", cfg_key.PageUse.KEY_PAGE_SYS_SETTING);
			if (message_queue != null) {
	        	// Page code 57 goes to DataHelper.getPageSwitchMsg unchanged; whatever reads
	        	// message_queue decides what it opens.
	        	message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 57, null));
	        }
			break;
			
		case R.id.menu_invite_item:
			Analyser.submitUserActionToUmeng(mContext, "DraftMenuDialog", cfg_key.PageUse.KEY_PAGE_SYS_SETTING);
			if (message_queue != null) {
	        	// Same pattern as above with page code 84.
	        	message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 84, null));
	        }
			break;
			
			default:break;
		}
		
	}
}
