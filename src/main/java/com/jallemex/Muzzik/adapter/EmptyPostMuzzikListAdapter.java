/*
 * Lists music entries as EmptyPostChoseMusicItem rows, each with a play button and a post button.
 * The adapter keeps one playback state (0 play, 1 loading, 2 stop), read from PlayService when it
 * is built and changed through Play, Loading and Stop, each of which redraws every row. On each
 * bind the play icon is reset from that state and from whether the row's msgid matches the current
 * play path. Text and click listeners are rebound only when the holder's cached musicid differs
 * from the entry's, and rows are then styled by position as first, middle or last.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.EmptyPostChoseMusicItem;
import com.jallemex.Muzzik.view.LoadingView;

import config.cfg_Font;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import service.PlayService;

import util.ClickListener.EmptyPagePlayButtonListener;
import util.ClickListener.searchToPostListner;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class EmptyPostMuzzikListAdapter extends BaseListViewAdapter{
	final int VIEW_TYPE_RESULT_LINE       = 0;
	/**
	 * The initialiser runs once per adapter, so later PlayService changes reach the rows only
	 * through Play, Loading or Stop.
	 */
	int CurrentState =PlayService.getCurrentState();                                    //当前状态

	String _filename_ = null;
	public EmptyPostMuzzikListAdapter(Context context, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource) {
		super(context, msg_queue, appList, resource);
	}
	//播放状态：0 播放，1 加载中，2 停止
	public void Play()
	{
		CurrentState = 0;
		notifyDataSetChanged();
	}
	public void Loading()
	{
		CurrentState = 1;
		notifyDataSetChanged();
	}
	public void Stop()
	{
		CurrentState = 2;
		notifyDataSetChanged();
	}
	public void setAdapterName(String adapterName_) {
		this.adapterName = adapterName_;
	}
	String adapterName = "";
	public String getAdapterName() {
		return adapterName;
	}
	
	public int getCount()    //计算mAppList的大小
	{   
		return mAppList.size();
	}
	
	public int getItemViewType(int position)
	{
		switch(position)
		{
		default:
			return VIEW_TYPE_RESULT_LINE;
		}
	}
	public int getViewTypeCount()
	{
		return 1;
	}

	public void AssignmentLocalMusicView(View convertView,int childPosition,SearchMusicViewHolder holder)
	{
		try
		{
			HashMap<String, Object> map = mAppList.get(childPosition);
			String musicid = (String) map.get(cfg_key.KEY_ID);
			String musicname = (String) map.get(cfg_key.KEY_MUSICNAME);
			String singer = (String) map.get(cfg_key.KEY_MUSICARTIST);
			String hash = (String) map.get(cfg_key.KEY_MUSICHASH);
			String msgid = (String) map.get(cfg_key.KEY_MSGID);
			//设置播放图标，每次更新界面图标都要必须刷新，否者会出现错乱
			boolean isTheSampePath=DataHelper.isSamePlayPath(msgid);
			// For example, in state 1 only the row whose msgid matches the play path shows loading
			// and every other row shows stopped; state 2 and unknown values stop all rows.
			switch (CurrentState)
			{
			case 0:
				if(isTheSampePath)
				{
					holder.play.Play();
				}
				else
				{
					holder.play.Stop();
				}
				break;
			case 1:
				if(isTheSampePath)
				{
					holder.play.Loading();
				}
				else
				{
					holder.play.Stop();
				}
				break;
			case 2:
				holder.play.Stop();
				break;
			default:
				holder.play.Stop();
				break;
			}
			
			// A recycled row already bound to this musicid keeps its text and listeners, which
			// still hold the right msgid, hash, name and singer.
			if (DataHelper.IsEmpty(holder.musicid)||!holder.musicid.equals(musicid))
			{
				//textview 设置
				UIHelper.InitTextView(getFather(), holder.musicname, 2, 13.5f, cfg_Font.FontColor.ChoseMusic.FONT_COLOR_MUSIC_NAME, musicname);
				UIHelper.InitTextView(getFather(), holder.singer, 2, 11.5f, cfg_Font.FontColor.ChoseMusic.FONT_COLOR_SINGER, singer);
				//保存musicid
				holder.musicid = musicid;
				//设置按钮的监听
				holder.play.setOnClickListener
				(new EmptyPagePlayButtonListener(getFather(),
						message_queue,
						msgid));

				// The post button sends the track's hash, name and singer to the message queue
				// through searchToPostListner.
				holder.push_btn.setOnClickListener(new searchToPostListner(message_queue, hash, musicname, singer));

			}
		}catch(Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}



	public View getView(int position, View convertView, ViewGroup parent)
	{
		switch(getItemViewType(position))
		{
		case VIEW_TYPE_RESULT_LINE:
		{
			SearchMusicViewHolder holder;
			if (convertView == null)
			{
				holder = new SearchMusicViewHolder();
				// The holder points at the item's own subviews; its delete button serves as the
				// post button after its icon is swapped.
				convertView = new EmptyPostChoseMusicItem(getFather());
				holder.singer = ((EmptyPostChoseMusicItem)convertView).artist;
				holder.musicname = ((EmptyPostChoseMusicItem)convertView).filename;
				holder.play = ((EmptyPostChoseMusicItem)convertView).play;
				holder.push_btn = ((EmptyPostChoseMusicItem)convertView).delete;
				((EmptyPostChoseMusicItem)convertView).updateDeleteButton(R.drawable.icon_search_post);
				convertView.setTag(holder);
			}
			else
			{
				// Only one view type exists, so every recycled view was built above and carries a
				// SearchMusicViewHolder tag.
				holder = (SearchMusicViewHolder)convertView.getTag();
			}
			AssignmentLocalMusicView(convertView, position, holder);
			convertView.setBackgroundResource(R.color.white);
		}
		break;
		}
		
		try
		{
			// A single entry matches this first branch, so it never gets the bottom background.
			if (position == 0) 
			{
				convertView.findViewById(R.id.div).setVisibility(View.VISIBLE);
			}
			else if (mAppList.size()-1 == position)
			{
				convertView.findViewById(R.id.root).setBackgroundResource(R.drawable.bg_empty_page_music_bottom);
				convertView.findViewById(R.id.div).setVisibility(View.GONE);
			}
			else
			{
				convertView.findViewById(R.id.root).setBackgroundResource(R.drawable.bg_empty_page_music);
				convertView.findViewById(R.id.div).setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		
		if (convertView == null)
		{
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);
		}

		return convertView;
	}
	/**
	 * Binds the footer's progress view and finish image into the holder and attaches it as the
	 * view's tag.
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
}
