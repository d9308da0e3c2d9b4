/*
 * Shows each draft task as a DraftBoxItem row with message text, time and one action button. For
 * each row it takes the task id from the entry, reads the cached draft JSON and the task type from
 * config storage under that id, and uses the id itself as the timestamp. The task type picks the
 * button look: four codes get the blue edit icon, four others the red resend icon. Clicking the
 * button posts BUTTON_CLICK with the row position in arg1 to the message queue. Only the first of
 * the three declared view types is ever returned.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.DraftBoxItem;
import com.jallemex.Muzzik.view.IconButtonEx;

import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import profile.UserProfile;

import util.DataHelper;
import util.data.ConfigHelper;
import util.net.Analyser;
import util.ui.UIHelper;

//草稿箱列表
public class DraftBoxListAdapter extends BaseListViewAdapter{
	/**
	 * Public so the handler that owns message_queue can recognise button clicks; arg1 carries the
	 * row position.
	 */
	public static final int BUTTON_CLICK = 1034;
	final int VIEW_TYPE_NOT_EDIT_FINISH         = 0;	//信息没有编辑完成
	final int VIEW_TYPE_NOT_SEND_SUCCESS        = 1;	//微音发送失败
	final int VIEW_TYPE_NOT_REPLY_SUCCESS       = 2;    //评论信息未发送成功
	
	public DraftBoxListAdapter(Context context, Handler msg_queue, ArrayList<HashMap<String, Object>> appList, int resource, String[] from, int[] to){
		super(context, msg_queue, appList, resource, from, to);
	}
	/**
	 * No footer row, so the count equals the number of drafts.
	 */
	public int getCount()    //计算mAppList的大小
	{
		int size = mAppList.size();
		return size;
	}
	
	public int getViewTypeCount(){
		return 3;
	}
	
	public int getItemViewType(int position)
	{
		// 目前默认为VIEW_TYPE_NOT_EDIT_FINISH，未区分正在编辑或发送失败的任务
		int result=VIEW_TYPE_NOT_EDIT_FINISH;
		// Always 0, so every row takes the VIEW_TYPE_NOT_EDIT_FINISH branch in getView.
		return  result;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		switch(getItemViewType(position))
		{
			case VIEW_TYPE_NOT_EDIT_FINISH:
			{
				if (convertView == null)
				{
					convertView = new DraftBoxItem(getFather());
					((DraftBoxItem)convertView).setMessageQueue(message_queue);
					convertView.setBackgroundResource(R.drawable.selector_draftbox_item);
				}

				((DraftBoxItem)convertView).setPosition(position);
				// These defaults remain if reading the draft fails; the time default is the
				// current epoch seconds as a string.
				String msg                = "here is to the crazy ones, the book rebels the...";
				String time               = "" + System.currentTimeMillis() / 1000;     //返回精确到秒的时间
				int taskType              = -1;
				try
				{
					// Steps run in order and stop at the first failure: if the type cannot be
					// parsed, msg and time keep their defaults; if the JSON fails after that,
					// taskType is already set.
					HashMap<String,Object> item = mAppList.get(position);
					String taskid = (String)item.get(cfg_key.KEY_ID);
					String cache = ConfigHelper.ReadConfig(cfg_cache.DraftDetail, mContext, taskid);
					taskType     = Integer.parseInt(ConfigHelper.ReadConfig(cfg_cache.DraftType, mContext,taskid));
					item         = DataHelper.JsonStringToHashMap(cache);
					msg          = (String)item.get(cfg_key.KEY_MSG);
					// The task id is used as the timestamp that getDetailTimeFromTimeStamp formats
					// below.
					time         = taskid;
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				// An empty message shows a fixed "not yet edited" label instead.
				if (DataHelper.IsEmpty(msg))
				{
					msg = "尚未编辑文字";
				}
				//文本设置
				UIHelper.InitTextView(mContext, (TextView) convertView.findViewById(R.id.msg), 
						  3, 14.5f, Color.rgb(113, 119, 119),msg );
				UIHelper.InitTextView(mContext, (TextView) convertView.findViewById(R.id.time), 
						3, 8.5f, Color.rgb(168, 172, 187),DataHelper.getDetailTimeFromTimeStamp(time));
				//按钮设置
				IconButtonEx btn = (IconButtonEx) convertView.findViewById(R.id.btn);
				int  edit_template;
				int  reset_template;
				
				if(UserProfile.isChinese()){
					edit_template=R.drawable.icon_draftbox_edit_zh;
				}else {
					edit_template=R.drawable.icon_draftbox_edit_zh;
				}
				if(UserProfile.isChinese()){
					reset_template=R.drawable.icon_draftbox_edit_zh;
				}else {
					reset_template=R.drawable.icon_draftbox_edit_zh;
				}
				// The blue edit look is applied first, so any taskType not matched below,
				// including -1 after a read failure, keeps it.
				btn.setIcon(edit_template, edit_template);
				btn.setBg(R.drawable.bg_draftbox_btn_blue_normal, R.drawable.bg_draftbox_btn_blue_click);
				// The position is stored as a string tag and parsed back in the listener, e.g. row
				// 3 gives tag "3" and arg1 3.
				btn.setTag(""+position);
				btn.setListenr(new IconButtonEx.iconButtonListener() {
					
					@Override
					public void onClick(View view) {
						Message msg = new Message();
						msg.what = BUTTON_CLICK;
						msg.arg1 = Integer.parseInt((String)view.getTag());
						// Without a queue the click is dropped.
						if (message_queue != null)
						{
							message_queue.sendMessage(msg);
						}
					}
				});

				// Codes 96, 98, 10095 and 10097 set the blue edit look; 1120, 1122, 11119 and
				// 11121 set the red resend look.
				switch(taskType)
				{
				case 96:
				case 98:
				case 10095:
				case 10097:{
					//蓝色按钮
					if(UserProfile.isChinese()){
						edit_template=R.drawable.icon_draftbox_edit_zh;
					}else {
						edit_template=R.drawable.icon_draftbox_edit_zh;
					}
					if(UserProfile.isChinese()){
						reset_template=R.drawable.icon_draftbox_edit_zh;
					}else {
						reset_template=R.drawable.icon_draftbox_edit_zh;
					}
					btn.setIcon(edit_template, edit_template);
					btn.setBg(R.drawable.bg_draftbox_btn_blue_normal, R.drawable.bg_draftbox_btn_blue_click);
				}
				break;
				case 1120:
				case 1122:
				case 11119:
				case 11121:{
					//红色按钮
					if(UserProfile.isChinese()){
						edit_template=R.drawable.icon_draftbox_resend_zh;
					}else {
						edit_template=R.drawable.icon_draftbox_resend_zh;
					}
					if(UserProfile.isChinese()){
						reset_template=R.drawable.icon_draftbox_resend_zh;
					}else {
						reset_template=R.drawable.icon_draftbox_resend_zh;
					}
					btn.setIcon(edit_template, edit_template);
					btn.setBg(R.drawable.bg_draftbox_btn_red_normal, R.drawable.bg_draftbox_btn_red_click);
				}
				break;
				}
			}
			break;
			default:
				break;
		}
		if (convertView == null)
		{
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, "DraftBoxAdapter");
		}
		return convertView;
	}
}
