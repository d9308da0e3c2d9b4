/*
 * Shows local song maps as ChoseMusicItem rows with a play and a delete button, followed by one
 * trailing row that is either a notice or a loading footer. The adapter keeps its own play state
 * (0 play, 1 loading, 2 stop), read from PlayService when it is built and changed later by Play,
 * Loading and Stop. On each bind, while the local play queue is active, a row's file path is
 * compared with the current play path to pick its button state. The setters do not refresh the
 * list, so a new state shows only on the next bind.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

import util.ClickListener.ChoseDeleteListner;
import util.ClickListener.LocalPlayButtonListener;
import util.DataHelper;
import util.data.lg;
import util.media.MusicScanHelper;
import util.net.Analyser;
import util.ui.UIHelper;

public class ChoseLocalMusicAdapter extends BaseListViewAdapter
{

	/**
	 * These three values double as getView's switch labels, and getViewTypeCount returns 3 to
	 * cover them.
	 */
	final int VIEW_TYPE_MUSIC_ITEM = 0;
	final int VIEW_TYPE_NOTICE_MOVE_MORE = 1;
	final int VIEW_TYPE_LOADING = 2;

	/**
	 * Read once, when the adapter is constructed; after that it changes only through Play, Loading
	 * and Stop.
	 */
	int CurrentState = PlayService.getCurrentState();

	String _filename_ = null;
	String adapterName = "";

	public ChoseLocalMusicAdapter(Context c, Handler msg_queue, ArrayList<HashMap<String, Object>> appList,
			int resource)
	{
		super(c, msg_queue, appList, resource);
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

	@Override
	public int getCount()
	{
		// The extra last row is the notice or loading row.
		return mAppList.size() + 1;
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
			// For the trailing row, the loading footer shows while the scan is still running;
			// after it ends, the footer shows only if needfooterRefresh is set and there are more
			// than 20 songs. Example: 15 songs with needfooterRefresh set gives the notice.
			if (MusicScanHelper.isScanfinish())
			{
				if (needfooterRefresh && mAppList.size() > 20)
				{
					VIEW_TYPE = VIEW_TYPE_LOADING;
				}
				else
				{
					VIEW_TYPE = VIEW_TYPE_NOTICE_MOVE_MORE;
				}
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

	public void AssignmentLocalMusicView(final View convertView, final int childPosition,
			final ChoseLocalMusicViewHolder holder)
	{
		try
		{
			HashMap<String, Object> map = mAppList.get(childPosition);
			boolean isTheSampePath = false;
			String filePath = (String) map.get(cfg_key.KEY_FILEPATH);

			// 8: local play queue
			if (8 == PlayQueue.getCurrentPlayState())
			{
				isTheSampePath = DataHelper.isSamePlayPath(filePath);
			}

			// Only the row that matches the play path shows play or loading; every other row, and
			// every row in state 2 or an unknown state, is stopped.
			switch (CurrentState)
			{
				case 0:
					if (isTheSampePath)
					{
						holder.play.Play();
					}
					else
					{
						holder.play.Stop();
					}
					break;
				case 1:
					if (isTheSampePath)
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

			/**
			 * 防止重复赋值，更新
			 */
			if (!holder.filePath.equals(filePath))
			{
				String musicname = (String) map.get(cfg_key.KEY_MUSICNAME);
				String singer = (String) map.get(cfg_key.KEY_MUSICARTIST);

				UIHelper.InitTextView(getFather(), holder.musicname, 2, 13.5F,
						cfg_Font.FontColor.ChoseMusic.FONT_COLOR_MUSIC_NAME, musicname);

				UIHelper.InitTextView(getFather(), holder.singer, 2, 11.5F,
						cfg_Font.FontColor.ChoseMusic.FONT_COLOR_SINGER, singer);

				// Stays 0 when the duration is missing or not a number.
				int duration = 0;
				try
				{
					duration = Integer.parseInt((String) map.get(cfg_key.KEY_MUSICDURATION));
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}

				// Storing the path makes the next bind of the same path skip the text and listener
				// setup above.
				holder.filePath = filePath;
				holder.play.setOnClickListener(new LocalPlayButtonListener(getFather(), message_queue, adapterName,
						getPlayId(filePath), filePath, musicname, singer, duration));
			}

			// The delete listener captures childPosition at bind time, so it is set on every bind:
			// a row that keeps its path moves up when a song above it is removed.
			holder.delete.setOnClickListener(new ChoseDeleteListner(message_queue,
					8277, childPosition));
		}
		catch (Exception e)
		{
			// Any failure while binding is printed unconditionally and leaves the row partly
			// bound.
			e.printStackTrace();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View contentView = convertView;
		switch (getItemViewType(position))
		{

			case VIEW_TYPE_MUSIC_ITEM:
				ChoseLocalMusicViewHolder holder;
				if (contentView == null)
				{
					holder = new ChoseLocalMusicViewHolder();
					// The row is built in code rather than inflated, and the holder keeps
					// references to its child views.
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
					holder = (ChoseLocalMusicViewHolder) contentView.getTag();
				}

				AssignmentLocalMusicView(contentView, position, holder);

				contentView.setBackgroundResource(R.drawable.selector_base);

				break;
			case VIEW_TYPE_NOTICE_MOVE_MORE:

				// A recycled music row is not reused as a notice and is replaced by a freshly
				// inflated notice layout.
				if (contentView == null || contentView instanceof ChoseMusicItem)
				{
					contentView = mInflater.inflate(R.layout.notice_empty_base, null);
					contentView.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							if (message_queue != null)
							{
								message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue,
										40, null));
							}
						}
					});
				}

				try
				{
					// Picks one of three colour variants from the clock, for example 1234 ms % 3 =
					// 1, the second image. The image is set again on every bind, so its colour can
					// change.
					int idx = (int) (System.currentTimeMillis() % 3);
					// An empty list uses the download set of images, and a non-empty list uses the
					// download-more set.
					if (mAppList.size() == 0)
					{
						final int[] NoticeImg = new int[] { R.drawable.icon_notice_download_pink,
								R.drawable.icon_notice_download_orange, R.drawable.icon_notice_download_blue };
						UIHelper.setImageViewResource(mContext, (ImageView) contentView.findViewById(R.id.notice_base),
								NoticeImg[idx]);
					}
					else
					{
						final int[] NoticeImg = new int[] { R.drawable.icon_notice_download_more_pink,
								R.drawable.icon_notice_download_more_orange, R.drawable.icon_notice_download_more_blue };
						UIHelper.setImageViewResource(mContext, (ImageView) contentView.findViewById(R.id.notice_base),
								NoticeImg[idx]);
					}
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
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
				break;
		}
		
        // Reached only when no branch produced a view, as in the default case with no view to
        // recycle.
        if(contentView == null)
        {
        	Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);
        }

		return contentView;
	}

	public View getfooterView(View convertView, footerViewHolder holder)
	{
		holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
		holder.load_finish =  (ImageView) convertView.findViewById(R.id.foot_load_finish);
		convertView.setTag(holder);
		return convertView;
	}

	private String getFileName()
	{
		if (DataHelper.IsEmpty(_filename_))
		{
			_filename_ = lg._FILE_();
		}
		return _filename_;
	}

	/**
	 * The file-name prefix comes from the cached getFileName, so ids built by this adapter share
	 * the same prefix.
	 */
	private String getPlayId(String filePath)
	{
		return getFileName() + ":" + filePath;
	}

	/**
	 * Only play listeners built after this call receive the new name; rows already bound keep the
	 * old one until their path changes.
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
