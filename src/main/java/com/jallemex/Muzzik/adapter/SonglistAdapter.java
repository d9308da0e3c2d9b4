/*
 * Binds a list of song maps to ListView rows and adds one trailing footer row, which shows or
 * hides a loading indicator, whenever the list is not empty. getView picks the row type from the
 * position and reuses a SonglistItem with its SonglistHolder when it can. AssignmentMusicItem then
 * fills in the texts and click listeners and draws the play state. That state comes from
 * PlayService.getCurrentState, and the matching row is found with DataHelper.isSamePlayPath, so
 * redrawing the list after a state change updates the buttons. The list, the inflater, the Handler
 * and the footer flag are inherited from BaseListViewAdapter.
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
import com.jallemex.Muzzik.view.SongListPlayButton;
import com.jallemex.Muzzik.view.SonglistItem;
import com.jallemex.Muzzik.view.SonglistPostButton;

import config.cfg_Font;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import service.PlayService;

import util.ClickListener.SonglistplayButtonListener;
import util.ClickListener.searchToPostListner;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class SonglistAdapter extends BaseListViewAdapter
{
	/**
	 * Passed to each play listener and to the empty-view report to identify this list;
	 * setAdapterName can change it.
	 */
	String adapterName = "SonglistAdapter";
	
	/**
	 * Passed to each play button listener; it stays empty unless setUid is called.
	 */
	String uid = "";

	final int VIEW_TYPE_TW_MUSIC_ITEM = 0;// 调歌单item
	final int VIEW_TYPE_FOOTER = 1; // 脚注

	/**
	 * Uses the same codes as the switch in AssignmentMusicItem: 0 play, 1 loading, 2 stop.
	 */
	int CurrentState;

	String _filename_ = null;

	public SonglistAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource)
	{
		super(c, msg_queue, appList, resource);
		CurrentState = PlayService.getCurrentState();
		// The tag is the name cached by getFileName.
		setTag(getFileName());
	}

	public SonglistAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource,
			String[] from, int[] to)
	{
		super(c, msg_queue, appList, resource, from, to);
		CurrentState = PlayService.getCurrentState();
		setTag(getFileName());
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
	
	public void setUid(String uid_)
	{
		uid=uid_;
	}

	// -----------------------------------------------
	// 调整listview 的实际值
	// -----------------------------------------------
	@Override
	public int getCount()
	{
		// Example: five songs give a count of six, and the sixth position is the footer; an empty
		// list gives zero, so no footer is shown.
		int size = mAppList.size();
		if (size > 0)
		{
			size += 1;// 显示 footer
		}
		return size;
	}

	@Override
	public int getItemViewType(int position)
	{
		int VIEW_TYPE = VIEW_TYPE_FOOTER;
		int size = mAppList.size();
		// Only a position past the last song, which is the footer position, gets the footer type.
		if (position < size)
		{
			VIEW_TYPE = VIEW_TYPE_TW_MUSIC_ITEM;
		}
		return VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount()
	{
		// Two types let the ListView recycle song rows and footer views separately.
		return 2;
	}

	public View getfooterView(View convertView, footerViewHolder holder)
	{

		holder.progress = (LoadingView) convertView
				.findViewById(R.id.foot_progressBar);
		holder.load_finish = (ImageView) convertView
				.findViewById(R.id.foot_load_finish);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SonglistHolder holder;
		switch (getItemViewType(position))
		{
		case VIEW_TYPE_TW_MUSIC_ITEM:
			// A recycled view is reused only if it is a song row; any other view, such as a
			// footer, is replaced.
			if (convertView == null
					|| !(convertView instanceof SonglistItem))
			{
				convertView = new SonglistItem(getFather());
				holder = new SonglistHolder();
				InitMusicItemView(convertView, holder);
			} else
			{
				// The tag may be null, and the branch below handles that by building a new holder.
				holder = (SonglistHolder) convertView.getTag();
			}
			HashMap<String, Object> appInfo = null;
			try
			{
				// If the entry cannot be read, the trace is printed in debug builds, appInfo stays
				// null and the row is returned unbound.
				appInfo = (HashMap<String, Object>) mAppList.get(position);
			} catch (Exception e)
			{
				if (lg.isDebug())
				{
					e.printStackTrace();
				}
			}
			if (appInfo != null)
			{
				if (holder != null)
				{
					AssignmentMusicItem(position, convertView, holder, appInfo);
				} else
				{
					holder = new SonglistHolder();
					InitMusicItemView(convertView, holder);
					AssignmentMusicItem(position, convertView, holder, appInfo);
				}

			}

			break;

		case VIEW_TYPE_FOOTER:
			footerViewHolder Holder = null;
			if (convertView == null)
			{
				Holder = new footerViewHolder();
				convertView = mInflater.inflate(R.layout.request_more_footer,
						null);
				getfooterView(convertView, Holder);
			} else
			{
				// A recycled view without a footer holder is returned unchanged, with neither show
				// nor hide applied.
				if (convertView.getTag() instanceof footerViewHolder)
				{
					Holder = (footerViewHolder) convertView.getTag();
					Holder.hide();
				}
			}
			if (Holder != null)
			{
				// The inherited needfooterRefresh flag decides whether the loading footer is
				// visible.
				if (needfooterRefresh)
				{
					Holder.show();
				} else
				{
					Holder.hide();
				}
			}
			break;
		default:
			break;
		}
		if (convertView == null)
		{
			// Reports the empty view as an accumulated event tagged with the adapter name before
			// returning null.
			Analyser.submitDataACCMULATEToUmeng(mContext,
					cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);
		}
		return convertView;
	}

	public void InitMusicItemView(View convertView, SonglistHolder holder)
	{
		holder.musicname = (TextView) convertView.findViewById(R.id.song_list_musicname);
		holder.musicartist = (TextView) convertView
				.findViewById(R.id.song_list_singer);
		holder.play = (SongListPlayButton) convertView
				.findViewById(R.id.song_list_play_button_area);
		holder.push_btn = (SonglistPostButton) convertView
				.findViewById(R.id.song_list_push_btn_area);
		// Storing the holder in the tag lets getView find these views again when the row is
		// recycled.
		convertView.setTag(holder);
	}

	public void AssignmentMusicItem(int position, View convertView,
			SonglistHolder holder, HashMap<String, Object> appInfo)
	{

		try
		{
			String msgid = (String) appInfo.get(cfg_key.KEY_MSGID);

			String artist;
			String name;
			String mhash;
			String s;
			int iColor;

			// holder.msgid starts empty, so a new holder is always bound; a recycled row that
			// already shows this message skips resetting its texts and listeners.
			if (!holder.msgid.equals(msgid))
			{
				artist = (String) appInfo.get(cfg_key.KEY_MUSICARTIST);
				name = (String) appInfo.get(cfg_key.KEY_MUSICNAME);
				mhash = (String) appInfo.get(cfg_key.KEY_MUSICHASH);
				s = (String) appInfo.get(cfg_key.KEY_TIME);
				// Unboxing a missing colour throws, the outer catch swallows it, and the row keeps
				// what it showed before.
				iColor = (Integer) appInfo.get(cfg_key.KEY_MUSICCOLOR);
				UIHelper.InitTextView(getFather(), holder.musicname,
						2, 13.5F,
						cfg_Font.FontColor.ChoseMusic.FONT_COLOR_MUSIC_NAME,
						(String) appInfo.get(cfg_key.KEY_MUSICNAME));
				UIHelper.InitTextView(getFather(), holder.musicartist,
						2, 11.5F,
						cfg_Font.FontColor.ChoseMusic.FONT_COLOR_SINGER,
						(String) appInfo.get(cfg_key.KEY_MUSICARTIST));
				holder.msgid = msgid;
				int duration = 0;
				try
				{
					// The duration may be stored as an Integer or as a numeric String; anything
					// else leaves it at 0.
					Object object = appInfo.get(cfg_key.KEY_MUSICDURATION);
					if (object instanceof Integer)
					{
						duration = (Integer) object;
					}
					else
					{
						duration = Integer.parseInt((String) object);
					}
				} catch (Exception e)
				{
					lg.isDebug();
				}
				// New listeners capture this song's fields and replace those of the song the
				// recycled row showed before.
				holder.play.setOnClickListener(new SonglistplayButtonListener(
						getFather(), message_queue, adapterName,uid,msgid,
						(String) appInfo.get(cfg_key.KEY_MUSICID), mhash, name,
						artist, iColor, duration));
				holder.push_btn.setOnClickListener(new searchToPostListner(
						message_queue, mhash, name, artist));
				holder.play.setColor(iColor);
				holder.push_btn.setColor(iColor);
				convertView.setBackgroundResource(R.drawable.selector_songlist_item);
			}

			// The state is redrawn on every bind, even when the texts were skipped, so only the
			// row whose msgid matches the current play path is highlighted.
			boolean isTheSampePath = DataHelper.isSamePlayPath(msgid);
			switch (PlayService.getCurrentState())
			{
			case 1: // 加载中
				if (isTheSampePath)
				{
					holder.play.Loading();
					holder.push_btn.isAtPlayItem();
					// The highlighted text colour is derived from the play button colour set
					// during binding.
					holder.musicname.setTextColor(cfg_Font.FontColor.Twlist.getColor(holder.play.getColor()));
					holder.musicartist.setTextColor(cfg_Font.FontColor.Twlist.getColor(holder.play.getColor())); 
				} else
				{
					holder.play.Stop();
					holder.push_btn.isNormal();
					holder.musicname.setTextColor(cfg_Font.FontColor.ChoseMusic.FONT_COLOR_MUSIC_NAME);
					holder.musicartist.setTextColor(cfg_Font.FontColor.ChoseMusic.FONT_COLOR_MUSIC_NAME);
				}
				break;
			case 0: // 播放
				if (isTheSampePath)
				{
					holder.play.Play();
					holder.push_btn.isAtPlayItem();
					holder.musicname.setTextColor(cfg_Font.FontColor.Twlist.getColor(holder.play.getColor()));
					holder.musicartist.setTextColor(cfg_Font.FontColor.Twlist.getColor(holder.play.getColor()));
				} else
				{
					holder.play.Stop();
					holder.push_btn.isNormal();
				}

				break;
			case 2: // 停止
				holder.play.Stop();
				holder.push_btn.isNormal();
				holder.musicname.setTextColor(cfg_Font.FontColor.ChoseMusic.FONT_COLOR_MUSIC_NAME);
				holder.musicartist.setTextColor(cfg_Font.FontColor.ChoseMusic.FONT_COLOR_MUSIC_NAME);
				break;
			case 4: // 暂停
				if (isTheSampePath)
				{
					holder.play.Pause();
					holder.push_btn.isAtPlayItem();
					holder.musicname.setTextColor(cfg_Font.FontColor.Twlist.getColor(holder.play.getColor()));
					holder.musicartist.setTextColor(cfg_Font.FontColor.Twlist.getColor(holder.play.getColor()));
				} else
				{
					holder.play.Stop();
					holder.push_btn.isNormal();
					holder.musicname.setTextColor(cfg_Font.FontColor.ChoseMusic.FONT_COLOR_MUSIC_NAME);
					holder.musicartist.setTextColor(cfg_Font.FontColor.ChoseMusic.FONT_COLOR_MUSIC_NAME);
				}
				break;
			// Other states reset both buttons but leave the text colours as they were.
			default:
				holder.play.Stop();
				holder.push_btn.isNormal();
				break;
			}
		} catch (Exception e)
		{
			if(lg.isDebug())
			e.printStackTrace();
		}
	}

	private String getFileName()
	{
		// Computed once and then reused while it is not empty.
		if (DataHelper.IsEmpty(_filename_))
		{
			_filename_ = lg._FILE_();
		}
		return _filename_;
	}

	public void setAdapterName(String adapterName_)
	{
		adapterName = adapterName_;
	}

	public String getAdapterName()
	{
		return adapterName;
	}
}
