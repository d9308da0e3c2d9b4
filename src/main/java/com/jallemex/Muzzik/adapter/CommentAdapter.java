/*
 * Turns a list of comment maps into list rows, plus one extra last row used as a footer whose
 * loading indicator is shown or hidden by needfooterRefresh. getItemViewType reads each entry's
 * KEY_ONLY_TXET flag to choose a text-only CommentItem or a CommentItemHasMusic. getView creates
 * that view only when no recycled one is given, registers it with the message queue, adapter name
 * and play-id prefix, then binds the entry. Play ids are the lazily cached file name plus ":" plus
 * a message id, so getPlayId and the prefix given to rows share the same form.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.holders.MusicHolder;
import com.jallemex.Muzzik.view.CommentItem;
import com.jallemex.Muzzik.view.CommentItemHasMusic;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.MovedButton;
import com.jallemex.Muzzik.view.PlayButton;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

//评论列表
public class CommentAdapter extends BaseListViewAdapter {
	/**
	 * Handed to each row only when the row is created and reported when getView returns null, so
	 * setAdapterName affects only rows built after the call.
	 */
	String adapterName = "CommentAdapter";
	final int TO_HEROLIST_PAGE_FANS = 21;
	final int TO_HEROLIST_PAGE_FOLLOWING = 20;
	final int PAGE_SWITCH = 8195;                    //切换到其他Activity界面标志
	final int TO_USER_DETAIL = 22;                   //到达用户信息页面消息标识
	final int REQUEST_REPLY_LIST = 130;              //请求回复列表传送消息标识               
	final int REQUEST_UN_MOVE_TW = 1069;             //请求取消赞的传送消息标识
	final int TO_MSG_DETAIL_MOVED_LIST = 25;         //转到赞用户列表界面消息标识
	final int TO_MSG_DETAIL_RETWEET_LIST = 26;       //转到转播用户列表界面消息标识
	final int TO_MSG_DETAIL_REPLY_PAGE = 27;         //转到用户回复界面消息标识
	final int REQUEST_DELETE_TW = 72;                //删除用户发表消息消息标识
	final int REQUEST_DELETE_REPLY = 74;             //删除用户的回复的消息标识
	final int REQUEST_SHARE_TW = 76;                 //分享消息标识

	/**
	 * Android list views use these values as indexes into their recycling pools, so each must stay
	 * between 0 and getViewTypeCount() - 1.
	 */
	final int VIEW_TYPE_REPLY_ITEM                =0;
	final int VIEW_TYPE_REPLY_HAS_MUSIC_ITEM      =1;
	final int VIEW_TYPE_FOOTER                    =2;

	String _filename_ = null;
	public CommentAdapter(Context context, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource) {
		super(context, msg_queue, appList, resource);
		// Computing the tag here also fills the _filename_ cache before any play id is built.
		setTag(getFileName());
	}
	/**
	 * Every data lookup in this adapter goes through this mapping from list position to entry
	 * index, which at present returns the position unchanged.
	 */
	public int getPosition(int position)
	{
		int ret = position;
		return ret;
	}
	@Override
	public int getItemViewType(int position) {
		// Both branches below overwrite this, so -1 is never returned.
		int VIEW_TYPE = -1;
		if (position < mAppList.size())
		{
			VIEW_TYPE = VIEW_TYPE_REPLY_ITEM;
			try
			{

				// If the key is missing, unboxing null throws and the catch leaves the text-only
				// type; for example true gives 0, false gives 1, absent gives 0.
				boolean isOnlyTextComment = (Boolean) mAppList.get(getPosition(position)).get(cfg_key.KEY_ONLY_TXET);

				if(isOnlyTextComment)
				{
					VIEW_TYPE = VIEW_TYPE_REPLY_ITEM;
				}
				else
				{
					VIEW_TYPE = VIEW_TYPE_REPLY_HAS_MUSIC_ITEM;
				}
			}
			catch(Exception e)
			{
				lg.isDebug();
			}
		}
		else
		{
			VIEW_TYPE = VIEW_TYPE_FOOTER;
		}
		return VIEW_TYPE;
	}

	public int getViewTypeCount() {
		return 3;
	}

	//列表项之后多一个底部加载项
	public int getCount()
	{
		// With 5 comments this returns 6 and position 5 is the footer; an empty list still yields
		// one footer row.
		int pos = mAppList.size()+1;
		return pos;
	}

	/**
	 * Looks up the music row's subviews once and stores the holder as the view's tag, so a
	 * recycled view can return it without repeated lookups.
	 */
	public void InitMusicItemView(View convertView,MusicHolder holder)
	{
		holder.musicname   = (TextView)convertView.findViewById(R.id.music_name);
		holder.musicartist = (TextView)convertView.findViewById(R.id.music_artist);
		holder.move        = (MovedButton)convertView.findViewById(R.id.moved);
		holder.play        = (PlayButton)convertView.findViewById(R.id.play);
		holder.layout      = (RelativeLayout)convertView.findViewById(R.id.layout);
		convertView.setTag(holder);
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{

		
		try
		{
			int type = getItemViewType(position);
			switch(type)
			{
			case VIEW_TYPE_REPLY_ITEM:
			{
				// A recycled view passed here came from the same view type, so registration is
				// needed only when a new row is built.
				if (convertView == null)
				{
					convertView = new CommentItem(mContext);
					((CommentItem)convertView).register(message_queue,adapterName,getPlayIdHeader());
				}

				
				// A failed bind is only logged, leaving the recycled row showing whatever it
				// showed before.
				try {

					((CommentItem)convertView).setData(mAppList.get(getPosition(position)),isFling());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			break;
			case VIEW_TYPE_REPLY_HAS_MUSIC_ITEM:
			{
				if (convertView == null)
				{
					convertView = new CommentItemHasMusic(mContext);	
					((CommentItemHasMusic)convertView).register(message_queue,adapterName,getPlayIdHeader());	
				}

				
				try {
					((CommentItemHasMusic)convertView).setData(mAppList.get(getPosition(position)),isFling());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			break;
			case VIEW_TYPE_FOOTER:{
				// A recycled footer returns its holder through the tag; if the tag is not a
				// footerViewHolder, holder stays null and visibility is left untouched.
				footerViewHolder holder = null;
				if(convertView ==null)
				{
					holder = new footerViewHolder();
					convertView = mInflater.inflate(R.layout.request_more_footer, null);
					getfooterView(convertView, holder);
				}
				else if(convertView.getTag()instanceof footerViewHolder)
				{
					holder = (footerViewHolder) convertView.getTag();
					holder.hide();
				}
				if (holder != null)
				{
					// needfooterRefresh alone decides whether the progress footer is shown.
					if (needfooterRefresh)
					{
						holder.show();
					}
					else
					{
						holder.hide();
					}
				}
			}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Reports an empty-view event through Analyser, tagged with the adapter name, whenever no
		// view could be produced.
		if (convertView == null)
		{
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);
		}
		return convertView;
	}


	/**
	 * Binds the footer's progress view and finish image into the holder and attaches it as the
	 * tag, which is what getView checks on reuse.
	 */
	public View getfooterView(View convertView, footerViewHolder holder)
	{
		holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
		holder.load_finish = (ImageView) convertView.findViewById(R.id.foot_load_finish);
		convertView.setTag(holder);
		return convertView;
	}

	private String getFileName()
	{
		// The name is taken from lg._FILE_() on first use while the field is empty, then reused.
		if (DataHelper.IsEmpty(_filename_))
		{
			_filename_ = lg._FILE_();
		}
		return _filename_;
	}

	public String getPlayId(String msgid)
	{
		// For message id "42" this gives the file name followed by ":42", the same text a row
		// forms from getPlayIdHeader() plus the id.
		return getFileName()+":"+msgid;
	}

	private String getPlayIdHeader()
	{
		return getFileName()+":";
	}
	
	
	public void setAdapterName(String adapterName_) {
		this.adapterName = adapterName_;
	}
	public String getAdapterName() {
		return adapterName;
	}
}
