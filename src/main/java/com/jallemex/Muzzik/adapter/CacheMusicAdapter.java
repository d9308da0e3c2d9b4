/*
 * Lists cached music tracks with play and delete buttons, followed by one trailing row: an
 * empty-notice image when there are no tracks, otherwise a footer. CurrentState starts from
 * PlayService and changes through Play, Loading and Stop. AssignmentLocalMusicView combines it
 * with whether a row's file is the one playing to set that row's play button. Play ids join this
 * source's file name and the track path, and deletes post the row position to the handler.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.holders.ChoseLocalMusicViewHolder;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.ChoseMusicItem;
import com.jallemex.Muzzik.view.LoadingView;

import config.cfg_Font;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import service.PlayService;

import util.ClickListener.CachePlayButtonListener;
import util.ClickListener.ChoseDeleteListner;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class CacheMusicAdapter extends BaseListViewAdapter
{
	final int VIEW_TYPE_MUSIC_ITEM = 0;
	final int VIEW_TYPE_NOTICE_HAS_NOT_DOWNLOAD = 1;
	final int VIEW_TYPE_LOADING = 2;
	
	/**
	 * 0 means playing, 1 loading and 2 stopped, as set by Play, Loading and Stop below.
	 */
	int CurrentState = 0;
	String _filename_ = null;
	String adapterName = "";
	public CacheMusicAdapter(Context c, Handler msg_queue,ArrayList<HashMap<String, Object>> appList, int resource)
	{
		super(c, msg_queue, appList, resource);
		CurrentState = PlayService.getCurrentState();
	}
	
	public void Play()
	{
		CurrentState = 0;
	}
	
	public void Loading()
	{
		CurrentState = 1;
	}
	
	
	public void Stop()
	{
		CurrentState = 2;
	}
	
	
	/**
	 * Always one more than the track count: 0 tracks give 1 row (the notice), and 4 tracks give 5
	 * rows, with position 4 as the footer.
	 */
	public int getCount()
	{
		return mAppList.size()+1;
	}
	
	
	public int getItemViewType(int position)
	{
		int VIEW_TYPE;
		// With 4 tracks, positions 0 to 3 are music rows and 4 is the footer; with no tracks,
		// position 0 is the notice.
		if (mAppList.size() != 0 && position < mAppList.size()) {
			VIEW_TYPE = VIEW_TYPE_MUSIC_ITEM;
		}	
		else if (mAppList.size() == 0) {
			VIEW_TYPE =  VIEW_TYPE_NOTICE_HAS_NOT_DOWNLOAD;
		}
		else {
			VIEW_TYPE = VIEW_TYPE_LOADING;
		}
		return VIEW_TYPE;
	}

	public int getViewTypeCount()
	{
		return 3;
	}
	
	
	public void AssignmentLocalMusicView(View convertView,int childPosition,ChoseLocalMusicViewHolder holder) {
		// Any exception, such as a missing map entry or a failed cast, is caught and printed,
		// leaving the row partly bound.
		try {
		HashMap<String, Object> map = mAppList.get(childPosition);
		String filePath = (String)map.get(cfg_key.KEY_MUSICHASH);
		boolean isTheSampePath = false;
		// The path is only compared while the play queue state is 0; otherwise the flag stays
		// false and every row's button is set to stopped whatever CurrentState says.
		if (PlayQueue.getCurrentPlayState() == 0)
			isTheSampePath = DataHelper.isSamePlayPath(filePath);
		// For example, with CurrentState 1 the row holding the current track shows loading and
		// every other row shows stopped.
		switch(CurrentState) {
		case 0:
			if (isTheSampePath)
				holder.play.Play();
			else
				holder.play.Stop();
			break;
		case 1:
			if (isTheSampePath)
				holder.play.Loading();
			else
				holder.play.Stop();
			break;
		case 2:
			holder.play.Stop();
			break;
		default:
			holder.play.Stop();
			break;
		}
	
			
		
		// Text and the play listener are rebuilt only when the row now shows a different file. The
		// delete listener keeps the position it was made with, so it is set on every bind: a row
		// that keeps its file moves up when a track above it is deleted.
		if (!holder.filePath.equals(filePath)) {
			String musicname = (String)map.get(cfg_key.KEY_MUSICNAME);
			String singer = (String)map.get(cfg_key.KEY_MUSICARTIST);
			UIHelper.InitTextView(getFather(), holder.musicname, 2, 13.5F, cfg_Font.FontColor.ChoseMusic.FONT_COLOR_MUSIC_NAME,musicname);
			UIHelper.InitTextView(getFather(), holder.singer, 2, 11.5F,  cfg_Font.FontColor.ChoseMusic.FONT_COLOR_SINGER, singer);
			holder.filePath = filePath;
			holder.play.setOnClickListener(new CachePlayButtonListener(getFather(),message_queue,adapterName,getPlayId(filePath),filePath,musicname,singer));
		}
		holder.delete.setOnClickListener(new ChoseDeleteListner(message_queue,8277,childPosition));
		
		
		
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	

	public View getView(int position, View convertView, ViewGroup parent)
	{
		switch(getItemViewType(position)){
		case VIEW_TYPE_MUSIC_ITEM:
			ChoseLocalMusicViewHolder holder;
			if (convertView == null) {
				holder = new ChoseLocalMusicViewHolder();
				convertView =  new ChoseMusicItem(getFather());			
				holder.singer = ((ChoseMusicItem)convertView).artist;
				holder.musicname = ((ChoseMusicItem)convertView).filename;
				holder.play = ((ChoseMusicItem)convertView).play;
				holder.delete = ((ChoseMusicItem)convertView).delete;
				convertView.setTag(holder);
			}
			else {
				holder = (ChoseLocalMusicViewHolder) convertView.getTag();
			}			
			
			
			AssignmentLocalMusicView(convertView,position,holder);
			
			convertView.setBackgroundResource(R.drawable.selector_base);
			break;
		case VIEW_TYPE_NOTICE_HAS_NOT_DOWNLOAD: 
			// A recycled music row has the wrong layout for the notice, so the notice is inflated
			// again; the centering rule is added only on a fresh inflation.
			if (convertView == null || convertView instanceof ChoseMusicItem) {
				convertView = mInflater.inflate(R.layout.notice_empty_base, null);
				RelativeLayout.LayoutParams layout_on_center = (RelativeLayout.LayoutParams)convertView.findViewById(R.id.notice_base).getLayoutParams();
				layout_on_center.addRule(RelativeLayout.CENTER_IN_PARENT);
			}
			ImageView im = (ImageView)convertView.findViewById(R.id.notice_base);
			UIHelper.setImageViewResource(mContext, im, R.drawable.icon_has_not_download_music_yet);
			break;
		case VIEW_TYPE_LOADING:
			footerViewHolder loadingholder;
			if (convertView == null) {
				loadingholder = new footerViewHolder();
				convertView = mInflater.inflate(R.layout.request_more_footer, null);
				getfooterView(convertView,loadingholder);			
			} else if (convertView.getTag() instanceof footerViewHolder) {
				loadingholder = (footerViewHolder) convertView.getTag();
				loadingholder.show();
			}
			else {	
				loadingholder = new footerViewHolder();
				convertView = mInflater.inflate(R.layout.request_more_footer, null);
				getfooterView(convertView,loadingholder);			
			}
			// Runs after any show above, so this list's footer ends up hidden on every bind
			// whatever needfooterRefresh holds.
			if (loadingholder != null)
				loadingholder.hide();
			break;
		}
		if (convertView == null) {
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);
		}
		return convertView;
	}

	/**
	 * Fills the holder from the footer layout and tags the view with it, which lets getView tell a
	 * reusable footer apart from other recycled views.
	 */
	public View getfooterView(View convertView,footerViewHolder hholder)
	{
		hholder.progress = (LoadingView)convertView.findViewById(R.id.foot_progressBar);
		hholder.load_finish = (ImageView)convertView.findViewById(R.id.foot_load_finish);
		convertView.setTag(hholder);

		return convertView;
	}
	
	/**
	 * Computes the name once and caches it; an empty result is computed again on the next call.
	 */
	private String getFileName() {
		if (DataHelper.IsEmpty(_filename_)) {
			_filename_ = lg._FILE_();
		}
		return _filename_;
	}

	
	/**
	 * For a file name X and the path /a/b.mp3 this yields X:/a/b.mp3, so the same track gets the
	 * same id on every bind.
	 */
	private String getPlayId(String filePath) {
		return getFileName()+":"+filePath;
	}

	
	/**
	 * The name only reaches play listeners built after this call, which happens when a row binds
	 * to a different file.
	 */
	public void setAdapterName(String adapterName_) {
		adapterName = adapterName_;
	}
	public String getAdapterName() {
		return adapterName;
	}

}
