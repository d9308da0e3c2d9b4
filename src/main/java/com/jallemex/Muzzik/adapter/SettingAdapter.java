/*
 * Builds the settings menu as a fixed set of rows whose content depends only on position and on
 * the market flag, not on the backing list. Each row is a setting_item showing one icon, and
 * tapping it posts a page-switch message with a fixed code to the handler given at construction,
 * for its owner to act on. The market flag adds a support row just before the about row.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.jallemex.Muzzik.R;

import java.util.ArrayList;
import java.util.HashMap;

import util.DataHelper;

public class SettingAdapter extends BaseListViewAdapter {

	/**
	 * Chooses between three and four rows; it is set through hasInstallMarket(boolean), and the
	 * list only sees the new count when it next queries getCount.
	 */
	public boolean hasInstallMarket = false;
	
	public SettingAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource) {
		super(c, msg_queue, appList, resource);
	}
	
	@Override
	public int getCount(){
		// The count ignores the backing list, so the about row is always last: position 3 with the
		// support row, position 2 without.
		if(hasInstallMarket)
			return 4;
		else
			return 3;
	}
	
	public void hasInstallMarket(boolean hasInstallMarket_){
		hasInstallMarket = hasInstallMarket_;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows get the background selector; recycled rows already carry it.
		if (convertView == null) {
			convertView = new com.jallemex.Muzzik.view.setting_item(mContext);
			convertView.setBackgroundResource(R.drawable.selector_base);
		}
		
		// A recycled row may have held any position, so the icon and the listener are set again on
		// every call; position 0 sends code 59 and position 1 sends code 60.
		switch(position){
		case 0:
			((com.jallemex.Muzzik.view.setting_item)convertView).setTitle(R.drawable.icon_setting_logout);
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// With no handler the tap does nothing.
					if(message_queue != null)
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 59, null));
				}
			   });
			break;
		case 1:
			((com.jallemex.Muzzik.view.setting_item)convertView).setTitle(R.drawable.icon_setting_contact);
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(message_queue != null)
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 60, null));
				}
			   });
			break;
		case 2:
			// Position 2 is the about row (code 62) when there is no support row, and otherwise
			// the support row (code 61).
			if(!hasInstallMarket){
			((com.jallemex.Muzzik.view.setting_item)convertView).setTitle(R.drawable.icon_setting_about);
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(message_queue != null)
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 62, null));
				}
			   });
			}
			else
			{
				((com.jallemex.Muzzik.view.setting_item)convertView).setTitle(R.drawable.icon_setting_support);
				convertView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(message_queue != null)
							message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 61, null));
					}
				   });
			}
			break;
		// Reached only at position 3, which exists only when hasInstallMarket is true.
		default:

			((com.jallemex.Muzzik.view.setting_item)convertView).setTitle(R.drawable.icon_setting_about);
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(message_queue != null)
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 62, null));
				}
			   });
			break;
		}
		return convertView;
	}

}
