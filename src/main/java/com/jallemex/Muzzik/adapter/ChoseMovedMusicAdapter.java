/*
 * Shows roaming song maps, keyed by music hash, as ChoseMusicItem rows with play and delete
 * buttons, followed by one trailing row. That row stays a loading footer until LoadFinish is
 * called, and after that it is a notice image chosen from isSearchState and whether the list is
 * empty. The play state (STATE_PLAY, STATE_LOADING, STATE_STOP) starts from PlayService and
 * changes through Play, Loading and Stop without refreshing the list. A row's button follows that
 * state only when play queue 6 is active and the row's hash matches the current play path.
 * LoadFinish and NotLoadFinish do refresh the list, so the trailing row's type is checked again.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.ChoseMusicItem;
import com.jallemex.Muzzik.view.LoadingView;

import config.cfg_Font;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import service.PlayService;

import util.ClickListener.ChoseDeleteListner;
import util.ClickListener.LikePlayButtonListener;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class ChoseMovedMusicAdapter extends BaseListViewAdapter
{

	/**
	 * Both colours are copied from the config when the adapter is built, and every bind applies
	 * them.
	 */
	private int FONT_COLOR_MUSIC_NAME = cfg_Font.FontColor.ChoseMusic.FONT_COLOR_MUSIC_NAME;
	private int FONT_COLOR_SINGER = cfg_Font.FontColor.ChoseMusic.FONT_COLOR_SINGER;

	final int VIEW_TYPE_MUSIC_ITEM = 0;
	final int VIEW_TYPE_NOTICE_MOVE_MORE = 1;
	final int VIEW_TYPE_LOADING = 2;

	final int STATE_PLAY = 0;
	final int STATE_LOADING = 1;
	final int STATE_STOP = 2;
	int CurrentState = PlayService.getCurrentState();
	
	/**
	 * Starts false, so the trailing row is a loading footer until LoadFinish is called.
	 */
	boolean loadFinish = false;
	/**
	 * Read only when a notice view is first inflated, and the setter does not refresh the list.
	 */
	boolean isSearchState = false;

	String _filename_ = null;

	String adapterName = "";

	public ChoseMovedMusicAdapter(Context c, Handler msg_queue, ArrayList<HashMap<String, Object>> appList,
			int resource)
	{
		super(c, msg_queue, appList, resource);
	}

	public void Play()
	{
		CurrentState = STATE_PLAY;
	}

	public void Loading()
	{
		CurrentState = STATE_LOADING;
	}

	public void Stop()
	{
		CurrentState = STATE_STOP;
	}
	
	/**
	 * Calls notifyDataSetChanged so that getItemViewType is asked again and the trailing row
	 * switches to the notice.
	 */
	public void LoadFinish()
	{
		loadFinish = true;
		notifyDataSetChanged();
	}
	
	/**
	 * Switches the trailing row back to the loading footer on the refresh that follows.
	 */
	public void NotLoadFinish()
	{
		loadFinish = false;
		notifyDataSetChanged();
	}
	
	public void setIsSearchState(boolean isSearchState_)
	{
		isSearchState = isSearchState_;
	}

	@Override
	public int getCount()
	{
		// Example: with 0 songs the count is 1, and that single row is the loading footer or the
		// notice.
		return mAppList.size() + 1; // 加上 footerView
	}

	@Override
	public int getItemViewType(int position)
	{
		int VIEW_TYPE;
		if (mAppList.size() != 0 && position < mAppList.size())
		{
			VIEW_TYPE = VIEW_TYPE_MUSIC_ITEM;
		}
		else
		{
			// The trailing row is chosen only by loadFinish, with no check on scanning or list
			// size.
			if(loadFinish)
			{
				VIEW_TYPE = VIEW_TYPE_NOTICE_MOVE_MORE;
			}
			else
			{
				VIEW_TYPE = VIEW_TYPE_LOADING;
			}
		}
		return VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	public void AssignmentMovedMusicView(final View convertView, final int childPosition,
			final ChoseMusicViewHolder holder)
	{
		try
		{
			HashMap<String, Object> map = mAppList.get(childPosition);
			boolean isTheSampePath = false;
			// The hash is used both as the play path to compare and as the key the holder
			// remembers.
			String mhash = (String) map.get(cfg_key.KEY_MUSICHASH);

			// 6: roaming play queue
			if (6 == PlayQueue.getCurrentPlayState())
			{
				isTheSampePath = DataHelper.isSamePlayPath(mhash);
			}

			switch (CurrentState)
			{
				case STATE_PLAY:
					if (isTheSampePath)
					{
						holder.play.Play();
					}
					else
					{
						holder.play.Stop();
					}
					break;
				case STATE_LOADING:
					if (isTheSampePath)
					{
						holder.play.Loading();
					}
					else
					{
						holder.play.Stop();
					}
					break;
				case STATE_STOP:
					if (isTheSampePath)
					{
						// The matching row gets RealStop rather than Stop, so the current song is
						// the only row treated differently when stopped.
						holder.play.RealStop();
					}
					else
					{
						holder.play.Stop();
					}
					break;
				default:
					holder.play.Stop();
					break;
			}

			// Name and singer are rewritten on every bind; only the play listener is guarded by the
			// hash check below.
			UIHelper.InitTextView(getFather(), holder.musicname, 2, 13.5F,
					FONT_COLOR_MUSIC_NAME, (String) map.get(cfg_key.KEY_MUSICNAME));
			UIHelper.InitTextView(getFather(), holder.singer, 2, 11.5F,
					FONT_COLOR_SINGER, (String) map.get(cfg_key.KEY_MUSICARTIST));

			// The play listener is rebuilt only when the hash differs from the one last bound to this
			// holder.
			if (!holder.msgid.equals(mhash))
			{
				// Stays 0 if the duration is missing or not a number, and the error is ignored
				// even in debug builds.
				int duration = 0;
				try
				{
					duration = Integer.parseInt((String) map.get(cfg_key.KEY_MUSICDURATION));
				}
				catch (Exception e)
				{
				}

				// Recording the hash here stops later binds of the same hash from rebuilding the
				// listener.
				holder.msgid = mhash;

				// The listener takes the map's KEY_ID as its id and the hash as its path, not an
				// id from getPlayId.
				holder.play.setOnClickListener(new LikePlayButtonListener(
						getFather(), message_queue, adapterName, (String) map.get(cfg_key.KEY_ID), 
						mhash, (String) map.get(cfg_key.KEY_MUSICNAME),
						(String) map.get(cfg_key.KEY_MUSICARTIST), duration));
			}

			// The row position is captured at bind time, so it is set on every bind: a row that
			// keeps its hash moves up when a song above it is deleted.
			holder.delete.setOnClickListener(new ChoseDeleteListner(message_queue,
					8278, childPosition));
		}
		catch (Exception e)
		{
			// A failed bind leaves the row partly updated, and the trace is printed only in debug
			// builds.
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	public View getfooterView(View convertView, footerViewHolder holder)
	{
		holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
		holder.load_finish = (ImageView) convertView.findViewById(R.id.foot_load_finish);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View contentView = convertView;
		switch (getItemViewType(position))
		{

			case VIEW_TYPE_MUSIC_ITEM:

				ChoseMusicViewHolder holder;
				if (contentView == null)
				{
					holder = new ChoseMusicViewHolder();
					contentView = new ChoseMusicItem(getFather());
					holder.singer = ((ChoseMusicItem) contentView).artist;
					holder.musicname = ((ChoseMusicItem) contentView).filename;
					holder.play = ((ChoseMusicItem) contentView).play;
					holder.delete = ((ChoseMusicItem) contentView).delete;

					contentView.setTag(holder);
				}
				else
				{
					// The cast relies on the ListView returning only type-0 views here, and every
					// one of those carries this holder as its tag.
					holder = (ChoseMusicViewHolder) contentView.getTag();
				}

				AssignmentMovedMusicView(contentView, position, holder);

				contentView.setBackgroundResource(R.drawable.selector_base);

				break;
			case VIEW_TYPE_LOADING:
				footerViewHolder loadingholder;
				if (contentView == null)
				{
					loadingholder = new footerViewHolder();
					contentView = mInflater.inflate(R.layout.request_more_footer, null);
					getfooterView(contentView, loadingholder);
				}
				else if (contentView.getTag() instanceof footerViewHolder)
				{
					loadingholder = (footerViewHolder) contentView.getTag();
					loadingholder.show();
				}
				else
				{
					loadingholder = new footerViewHolder();
					contentView = mInflater.inflate(R.layout.request_more_footer, null);
					getfooterView(contentView, loadingholder);
				}

				if (loadingholder != null)
				{
					loadingholder.show();
				}
				break;
			default:

				// This branch serves VIEW_TYPE_NOTICE_MOVE_MORE. The image is chosen only when the
				// view is inflated, so a recycled notice keeps its first image even if
				// isSearchState or the list changed.
				if (contentView == null)
				{
					contentView = mInflater.inflate(R.layout.notice_empty_base, null);

					final int[] NoticeImg = new int[] {
							R.drawable.icon_has_not_like_music_blue, R.drawable.icon_has_not_like_music_orange,
							R.drawable.icon_has_not_like_music_pink };

					final int[] AllLikeImg = new int[] {
							R.drawable.icon_has_show_all_like_music_blue, R.drawable.icon_has_show_all_like_music_orange,
							R.drawable.icon_has_show_all_like_music_pink };

					int NoticeImgId = 0;
					// The timestamp is cast to int before the remainder. Example: 1000 % 3 = 1
					// gives the orange variant of either set.
					int pos = (int) DataHelper.CgetCurrentTimeStamp() % 3;
					// In search state, the all-shown set is used whether or not the list is empty.
					// Otherwise an empty list gets the no-liked-music set, and a non-empty one
					// gets the all-shown set.
					if(isSearchState)
					{
						if (mAppList.size() == 0)
						{
							NoticeImgId = AllLikeImg[pos];
						}
						else
						{
							NoticeImgId =AllLikeImg[pos];
						}
					}
					else
					{
						if (mAppList.size() == 0)
						{
							NoticeImgId = NoticeImg[pos];
						}
						else
						{
							NoticeImgId =AllLikeImg[pos];
						}
					}

					UIHelper.setImageViewResource(
							mContext, (ImageView) contentView.findViewById(R.id.notice_base), NoticeImgId);

					contentView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{

						}
					});
				}
				break;

		}
		
        // Reached only if no branch produced a view, which triggers the empty-view report.
        if(contentView == null)
        {
        	Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);
        }

		return contentView;
	}

	private String getFileName()
	{
		if (DataHelper.IsEmpty(_filename_))
		{
			_filename_ = lg._FILE_();
		}
		return _filename_;
	}

	@SuppressWarnings("unused")
	private String getPlayId(String msgid)
	{
		return getFileName() + ":" + msgid;
	}

	/**
	 * Only play listeners built after this call receive the new name; rows already bound keep the
	 * old one until their hash changes.
	 */
	public void setAdapterName(String adapterName_)
	{
		this.adapterName = adapterName_;
	}

	public String getAdapterName()
	{
		return adapterName;
	}
}
