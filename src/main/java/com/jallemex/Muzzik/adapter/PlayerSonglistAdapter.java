/*
 * Shows the playlist as rows of song name and artist, one row per map in the list, built as
 * PlayerSonglistViewItem views. getView creates a row or reuses one and keeps a SonglistHolder as
 * the view's tag. InitMusicItemView looks up the two text views once per new row.
 * AssignmentMusicItem rewrites the text only when the row's message id changes. It sets the text
 * colour on every bind, depending on whether that id is the current play path.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.PlayerSonglistViewItem;

import config.cfg_Font;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import service.PlayService;

import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

/**
 * 歌单列表适配器
 *
 */
public class PlayerSonglistAdapter extends BaseListViewAdapter {
	
	String adapterName="PlayerSonglistAdapter";
	String uid = "";
	final int VIEW_TYPE_TW_MUSIC_ITEM = 0 ;
	
	/**
	 *当前状态
	 */
	int CurrentState = PlayService.getCurrentState();
	/**
	 * CurrentState starts from PlayService's state when the adapter is built, and these setters
	 * overwrite it with 0, 1 or 2.
	 */
	public void Play(){
		CurrentState = 0;
	}
	public void Loading(){
		CurrentState = 1;
	}
	public void Stop(){
		CurrentState = 2;
	}
	
	public void setUid(String uid_){
		uid = uid_;
	}
	/**
	 * 构造函数	
	 * 	初始化自己的消息队列和自定义布局  
	 */
	public PlayerSonglistAdapter(Context c, Handler msg_queue,ArrayList<HashMap<String, Object>> appList, int resource) {
		super(c, msg_queue,appList, resource);
		// The tag comes from getFileName, which computes it once and caches it in _filename_.
		setTag(getFileName());
	}

	public PlayerSonglistAdapter(Context c, Handler msg_queue ,ArrayList<HashMap<String, Object>> appList, int resource,String[] from,int[] to) {
		super(c, msg_queue ,appList , resource,from,to);
		setTag(getFileName());
	}

	@Override 
	public int getCount() {
		// Every entry is exactly one row with no header or footer rows, so an empty list shows
		// nothing.
		return mAppList.size();
	}

	/**
	 * The caller supplies an already inflated footer layout and a holder; the holder is filled
	 * with the progress and finish views and attached as the view's tag.
	 */
	public View getfooterView(View convertView,footerViewHolder holder) {
			holder.progress = (LoadingView)convertView.findViewById(R.id.foot_progressBar);
			holder.load_finish = (ImageView)convertView.findViewById(R.id.foot_load_finish);
			convertView.setTag(holder);
			return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View theView = convertView;
		switch (getItemViewType(position)) {
		case VIEW_TYPE_TW_MUSIC_ITEM:
			SonglistHolder holder = null;
			// A recycled view of another class is not reused, because its tag would not be a
			// SonglistHolder.
			if (theView == null || !(theView instanceof PlayerSonglistViewItem)) {
				theView = new PlayerSonglistViewItem(getFather());// 这里构造view
				holder = new SonglistHolder();
				InitMusicItemView(theView, holder);
			} else {
				holder = (SonglistHolder) theView.getTag();
			}
			
			HashMap<String,Object> appInfo = null;
			// A position outside the list leaves appInfo null, so the row is returned unfilled
			// instead of throwing out of getView.
			try {
				appInfo = mAppList.get(position);
			} catch (Exception e) {
				if(lg.isDebug())e.printStackTrace();
			}
			if (appInfo != null) {
				// A reused PlayerSonglistViewItem with no tag gives a null holder, so a new holder
				// is built and attached before binding.
				if (holder != null) {
					AssignmentMusicItem(position, theView, holder, appInfo);
				} else {
					SonglistHolder holder_other = new SonglistHolder();
					InitMusicItemView(theView, holder_other);
					AssignmentMusicItem(position, theView, holder_other,
							appInfo);
				}
			}
			
			break;
		default:
			break;
		}
		return theView;
	}

	/**
	 * 初始哈播放歌单
	 */
	public void InitMusicItemView(View convertView, SonglistHolder holder) {
		
		holder.musicname = (TextView)convertView.findViewById(R.id.song_list_musicname);
		holder.musicartist = (TextView)convertView.findViewById(R.id.song_list_singer);
		convertView.setTag(holder);
		
	}
	
	/**
	 * 重置播放歌单
	 */
	public void AssignmentMusicItem(int position, View convertView,
			SonglistHolder holder, HashMap<String, Object> appInfo) {
		try {
			String msgid = (String) appInfo.get(cfg_key.KEY_MSGID);
			// Rebinding the same message id skips the text setup; only a different id rewrites
			// name and artist and records the new id.
			if (!holder.msgid.equals(msgid)) {
				UIHelper.InitTextView(getFather(), holder.musicname, 1, 13.5f, cfg_Font.FontColor.WHITE,(String)(appInfo.get(cfg_key.KEY_MUSICNAME)));
				UIHelper.InitTextView(getFather(), holder.musicartist, 2, 11.5f, cfg_Font.FontColor.WHITE,(String)(appInfo.get(cfg_key.KEY_MUSICARTIST)));
				holder.msgid = msgid;
			}
			// The colour is worked out on every bind, even when the text is skipped, because the
			// playing track can change while the row stays the same. A matching path takes the
			// colour index KEY_MUSICCOLOR through Twlist.getColor, and any other row is white. If
			// that key is missing, the Integer cast throws into the catch and the colours stay as
			// they were.
			boolean isTheSampePath = DataHelper.isSamePlayPath(msgid);
			int Color = cfg_Font.FontColor.WHITE;
			if(isTheSampePath){
				int iColor = (Integer)appInfo.get(cfg_key.KEY_MUSICCOLOR);
				Color = cfg_Font.FontColor.Twlist.getColor(iColor);
			}
			holder.musicname.setTextColor(Color);
			holder.musicartist.setTextColor(Color);
		} catch (Exception e) {
			if(lg.isDebug())e.printStackTrace();
		}
		
	}
	
	private String _filename_ = null;
	/**
	 * Calls lg._FILE_() again only while the cached name is empty.
	 */
	private String getFileName() {
		if(DataHelper.IsEmpty(_filename_))
			_filename_ = lg._FILE_();
		return _filename_;
	}
	public void setAdapterName(String adapterName_)
	{
		adapterName = adapterName_;
	}
	public String getAdapterName(){
		return adapterName;
	}
}
