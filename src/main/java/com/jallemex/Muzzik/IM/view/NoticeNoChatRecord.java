/*
 * A placeholder view shown when a chat has no history; it inflates a layout holding one tip image.
 */
package com.jallemex.Muzzik.IM.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import util.data.lg;

/**
 * 提醒用户目前还没有聊天记录信息
 */
public class NoticeNoChatRecord extends RelativeLayout {

	
	public NoticeNoChatRecord(Context context){
		this(context,null);
	}
	public NoticeNoChatRecord(Context context, AttributeSet attrs){
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.notice_no_chat_record,this);
	}
	
	/**
	 * @param id 专门用于设置这里的提示图像
	 */
	@Override
	public void setId(int id) {
		try {
			((ImageView)findViewById(R.id.tips)).setImageResource(id);
		} catch (Exception e) {
			if (lg.isDebug()) e.printStackTrace();
		}
	}
}
