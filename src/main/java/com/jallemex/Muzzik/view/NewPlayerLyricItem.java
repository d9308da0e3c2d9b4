/*
 * Shows the current song's lyrics as a scrolling list built from PlayerProfile's parsed lyric
 * data. A call to init() or a tap on the re-search bar first shows placeholder rows. After 1600 ms
 * it runs readLyric(), which loads lyrics on a background thread and posts message 12289 through
 * the registered Handler. DispatchMessage then rebuilds the rows with initLyricData(). Message
 * 8230 scrolls to the current line and 8220 restarts loading. The row list sortLyric is shared by
 * every builder, and each rebuild gives the list a new PlayerLyricAdapter.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.PlayerLyricAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;

import config.cfg_Font;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import profile.PlayerProfile;

import util.DataHelper;
import util.data.lg;
import util.media.LyricObject;
import util.net.Analyser;

public class NewPlayerLyricItem extends RelativeLayout {

	String tag;
	ListView lyricListView = null;
	RelativeLayout change_lyric = null;
	TextView title_change_lyric = null;
	/**
	 * Rows handed to the adapter. Each map holds KEY_POSITION (the index into the lyric data, or
	 * -1 for padding and status rows), KEY_TIME and KEY_MSG.
	 */
	ArrayList<HashMap<String, Object>> sortLyric = null;
	PlayerLyricAdapter lrcAdapter = null;
	Context mContext = null;
	Handler message_queue = null;
	OnClickListener lyricListner;

	/**
	 * Set from PlayQueue whenever a placeholder is shown, and reset to -1 by init().
	 */
	int cacheLyricState = -1;

	public NewPlayerLyricItem(Context context) {
		this(context, null);
	}

	public NewPlayerLyricItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Must be called before init() or a tap on the bar, because without a Handler neither the
	 * delayed read nor the finished message is posted. The tag labels the action sent to Analyser.
	 */
	public void register(Handler msgQ, String tag_) {
		message_queue = msgQ;
		tag = tag_;
	}

	public void initView() {
		mContext = getContext();
		// Passing this as the root attaches the layout's children to this view, so the
		// findViewById calls below can resolve them.
		inflate(getContext(), R.layout.new_player_lyric_item, this);
		lyricListView = (ListView) findViewById(R.id.listview);
		change_lyric = (RelativeLayout) findViewById(R.id.change_lyric);
		title_change_lyric = (TextView) findViewById(R.id.title_change_lyric);
		title_change_lyric.setTextColor(cfg_Font.FontColor.WHITE);
		// The bar's label reads "tap to search lyrics again".
		title_change_lyric.setText("点击重搜歌词");
		lyricListView.setDivider(null);

		lyricListView.setOverScrollMode(OVER_SCROLL_NEVER);
		lyricListView.setVerticalScrollBarEnabled(false);
		lyricListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		lyricListView.setFocusable(false);
		lyricListView.setFocusableInTouchMode(false);
		lyricListView.setCacheColorHint(Color.TRANSPARENT);

		// A tap logs the action, shows the re-search placeholder at once, then reloads the lyrics
		// 1600 ms later on the Handler.
		lyricListner = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_CHANGE_LYRIC);
				initReSearchFadeLyric();
				if (message_queue != null) {
					message_queue.postDelayed(new Runnable() {

						@Override
						public void run() {
							readLyric();
						}
					}, 1600);

				}
			}
		};
		change_lyric.setOnClickListener(lyricListner);

	}

	/**
	 * 重搜歌词特效
	 */
	public void initReSearchFadeLyric() {
		// Unlike initFadeLyric, this always rebuilds the rows, whatever the current state of
		// sortLyric.
		cacheLyricState = PlayQueue.getCurrentLyricCacheState();
		if (sortLyric != null) {
			sortLyric.clear();
		}
		try {
			sortLyric = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> data0 = new HashMap<String, Object>();
			HashMap<String, Object> data1 = new HashMap<String, Object>();
			HashMap<String, Object> data2 = new HashMap<String, Object>();

			// The two empty rows push the status text down to the third list row. Position -1
			// marks rows that are not lyric lines.
			data0.put(cfg_key.KEY_POSITION, -1);
			data0.put(cfg_key.KEY_TIME, 0);
			data0.put(cfg_key.KEY_MSG, "");

			data1.put(cfg_key.KEY_POSITION, -1);
			data1.put(cfg_key.KEY_TIME, 0);
			data1.put(cfg_key.KEY_MSG, "");

			data2.put(cfg_key.KEY_POSITION, -1);
			data2.put(cfg_key.KEY_TIME, 0);
			data2.put(cfg_key.KEY_MSG, "重搜歌词...");

			sortLyric.add(data0);
			sortLyric.add(data1);
			sortLyric.add(data2);

			lrcAdapter = null;
			lrcAdapter = new PlayerLyricAdapter(getContext(), message_queue, sortLyric, 0);
			lyricListView.setAdapter(lrcAdapter);
			lrcAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The list height is the given height minus 85 dp when playing by Muzzik id, and minus 70 dp
	 * otherwise. Any exception is swallowed, for example a cast failure on the layout params.
	 */
	public void setHeight(int height) {
		try {
			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) lyricListView.getLayoutParams();
			if (PlayQueue.isPlayByMuzzikId()) {
				params.height = height - DataHelper.dip2px(mContext, 85);
			} else {
				params.height = height - DataHelper.dip2px(mContext, 70);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only clears the field. change_lyric keeps the listener set in initView.
	 */
	public void recycle() {
		lyricListner = null;
	}

	/**
	 * Runs on a new thread. It passes lastLyricPos to ReadLucLyric and stores the result; a
	 * negative result falls back to ReadLyric. The rows are then rebuilt through message 12289,
	 * which runs on the Handler's thread.
	 */
	public void readLyric() {
		new Thread() {

			@Override
			public void run() {
				try {
					lastLyricPos = PlayerProfile.ReadLucLyric(mContext, lastLyricPos);
					if (lastLyricPos < 0) {
						PlayerProfile.ReadLyric();
					}
					if (message_queue != null) {
						message_queue.post(new Runnable() {

							@Override
							public void run() {
								// The message is not sent through the Handler's queue; the posted
								// Runnable calls DispatchMessage directly.
								Message msg = new Message();
								// lyric read finished
								msg.what = 12289;
								DispatchMessage(msg);
							}
						});
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Handles codes 8220, 8230 and 12289; any other code is ignored.
	 */
	public void DispatchMessage(Message msg) {
		switch (msg.what) {
			case 8220 : // reload lyric from scratch
				lastLyricPos = -1;
				init();
				break;
			case 8230 : // scroll to the current lyric line
				if (PlayerProfile.LyricHasTimeStamp()) {
					try {
						int pos = PlayerProfile.LyricGetPositionFromLyric();
						if (pos >= 0) {
							try {
								// Row 0 of the list is the blank lead row added by initLyricData,
								// so lyric index i sits at list row i+1. For example, pos 4
								// scrolls row 5 to the top.
								lyricListView.smoothScrollToPositionFromTop(pos + 1, 0);
							} catch (Exception e) {
								if (lg.isDebug()) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 12289 : // lyric read finished
				try {
					initLyricData();
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				break;
			default :
				break;
		}
	}

	/**
	 * Resets the profile and drops the rows, then shows the loading placeholder and schedules
	 * readLyric 1600 ms later.
	 */
	public void init() {
		PlayerProfile.init();
		if (sortLyric != null) {
			sortLyric.clear();
		}
		// sortLyric must be null here, or initFadeLyric below builds nothing.
		sortLyric = null;
		cacheLyricState = -1;
		initFadeLyric();
		if (message_queue != null) {
			message_queue.postDelayed(new Runnable() {

				@Override
				public void run() {
					readLyric();
				}
			}, 1600);

		}
	}

	/**
	 * Builds rows only when sortLyric is null. The third row reads "loading lyrics" when the
	 * profile already has lyrics, and in that case lastLyricPos is taken from
	 * GetLastUseLyricPosInArray. Otherwise it reads "downloading lyrics" and lastLyricPos stays
	 * -1.
	 */
	public void initFadeLyric() {
		cacheLyricState = PlayQueue.getCurrentLyricCacheState();
		if (sortLyric == null) {
			try {
				sortLyric = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> data0 = new HashMap<String, Object>();
				HashMap<String, Object> data1 = new HashMap<String, Object>();
				HashMap<String, Object> data2 = new HashMap<String, Object>();

				data0.put(cfg_key.KEY_POSITION, -1);
				data0.put(cfg_key.KEY_TIME, 0);
				data0.put(cfg_key.KEY_MSG, "");

				data1.put(cfg_key.KEY_POSITION, -1);
				data1.put(cfg_key.KEY_TIME, 0);
				data1.put(cfg_key.KEY_MSG, "");

				data2.put(cfg_key.KEY_POSITION, -1);
				data2.put(cfg_key.KEY_TIME, 0);
				lastLyricPos = -1;
				if (PlayerProfile.LyricIsLoadLyricSuccess()) {
					data2.put(cfg_key.KEY_MSG, "正在加载歌词");
					lastLyricPos = PlayerProfile.GetLastUseLyricPosInArray();
				} else {
					data2.put(cfg_key.KEY_MSG, "正在下载歌词");
				}

				sortLyric.add(data0);
				sortLyric.add(data1);
				sortLyric.add(data2);

				lrcAdapter = null;
				lrcAdapter = new PlayerLyricAdapter(getContext(), message_queue, sortLyric, 0);
				lyricListView.setAdapter(lrcAdapter);
				lrcAdapter.notifyDataSetChanged();

			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reuses or creates the row list, then adds one blank lead row. Next come the lyric rows, or
	 * the not-found rows when loading failed, and finally a fresh adapter.
	 */
	private void initLyricData() {
		if (sortLyric == null) {
			sortLyric = new ArrayList<HashMap<String, Object>>();
		} else {
			sortLyric.clear();
		}
		try {
			HashMap<String, Object> data1 = new HashMap<String, Object>();

			data1.put(cfg_key.KEY_POSITION, -1);
			data1.put(cfg_key.KEY_TIME, 0);
			data1.put(cfg_key.KEY_MSG, "");

			sortLyric.add(data1);

			if (PlayerProfile.LyricIsLoadLyricSuccess()) {
				AssignmentLyric();
			} else {
				LyricNotFound();
			}
			initLrcListView();
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	public void initLrcListView() {
		try {
			lrcAdapter = null;
			lrcAdapter = new PlayerLyricAdapter(getContext(), message_queue, sortLyric, 0);
			lyricListView.setAdapter(lrcAdapter);
			lrcAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rows are read by keys 0 to size-1. If a key in that range is missing, obj is null, the put
	 * throws, and that row is skipped. For keys {0,1,3}, size is 3, i=2 is skipped and key 3 is
	 * never read.
	 */
	public void AssignmentLyric() {
		TreeMap<Integer, LyricObject> lrcData = PlayerProfile.GetLyricData();
		int len = lrcData.size();
		for (int i = 0; i < len; i++) {
			try {
				LyricObject obj = lrcData.get(i);
				HashMap<String, Object> itemData = new HashMap<String, Object>();
				itemData.put(cfg_key.KEY_POSITION, i);
				itemData.put(cfg_key.KEY_TIME, obj.beginTime);
				itemData.put(cfg_key.KEY_MSG, obj.lyric);
				sortLyric.add(itemData);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}
		// Empty lyric data shows the same "no lyrics" rows as a failed load.
		if (len == 0) {
			LyricNotFound();
		}
	}

	/**
	 * Appends three rows after whatever rows are already there. Called from initLyricData, this
	 * gives four rows: the blank lead row, two blank rows, and "no lyrics yet".
	 */
	public void LyricNotFound() {
		try {
			HashMap<String, Object> data0 = new HashMap<String, Object>();
			HashMap<String, Object> data1 = new HashMap<String, Object>();
			HashMap<String, Object> data2 = new HashMap<String, Object>();

			data0.put(cfg_key.KEY_POSITION, -1);
			data0.put(cfg_key.KEY_TIME, 0);
			data0.put(cfg_key.KEY_MSG, "");

			data1.put(cfg_key.KEY_POSITION, -1);
			data1.put(cfg_key.KEY_TIME, 0);
			data1.put(cfg_key.KEY_MSG, "");

			data2.put(cfg_key.KEY_POSITION, -1);
			data2.put(cfg_key.KEY_TIME, 0);
			data2.put(cfg_key.KEY_MSG, "暂无歌词");

			sortLyric.add(data0);
			sortLyric.add(data1);
			sortLyric.add(data2);

			lrcAdapter = null;
			lrcAdapter = new PlayerLyricAdapter(getContext(), message_queue, sortLyric, 0);
			lyricListView.setAdapter(lrcAdapter);
			lrcAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Position passed to and returned by ReadLucLyric. -1 means start from nothing, and a negative
	 * result makes readLyric fall back to ReadLyric.
	 */
	int lastLyricPos = -1;
}
