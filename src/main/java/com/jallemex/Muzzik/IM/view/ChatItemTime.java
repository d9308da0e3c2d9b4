/*
 * Shows a small time header between chat rows. setData compares two millisecond timestamps in
 * whole seconds and writes a formatted time only when the gap is at least 300 seconds, returning
 * whether the header should show.
 */
package com.jallemex.Muzzik.IM.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;

import util.DataHelper;

public class ChatItemTime extends RelativeLayout{
	TextView time;
	public ChatItemTime(Context context)
	{
		this(context, null);
	}
	
	public ChatItemTime(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.chat_item_time, this);
		InitPannel();
	}
	
	@SuppressLint("ResourceAsColor")
	public void InitPannel()
	{
		time = (TextView)findViewById(R.id.time);
		time.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME);
		time.setTextSize(9);
	}
	
	public boolean setData(long currentTime, long lastTime)
	{
		boolean flag = false;
		// Each value is cut to whole seconds before subtracting. So 1,000,499,999 ms and
		// 1,000,200,000 ms give 1,000,499 - 1,000,200 = 299, and no header. A current time earlier
		// than the last time also gives no header.
		if ((currentTime/1000) - (lastTime/1000) < 300)
		{
			flag = false;
		}
		else
		{
			// The seconds value is cast to int before formatting.
			time.setText(DataHelper.getTimeFromTimeStampForChat((int)(currentTime/1000)));
			flag = true;
		}
		return flag;
	}
}
