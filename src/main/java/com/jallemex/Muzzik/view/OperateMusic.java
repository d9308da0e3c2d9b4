/*
 * Shows one operate-music entry: a title, a song name and artist, a push button and a play button.
 * setData must run before the play button is clicked, because the play click reads the map and
 * msgid stored there; register supplies the handler for page-switch and read-record messages. A
 * push click sends a page-switch message (page 48) carrying the hash, name and artist, and a play
 * click either posts message 17 to the background service or builds a PlayTask and posts a
 * PLAY_MUSIC message. Both clicks post a read record, and Stop, Play and Loading let outside code
 * set the play button's look.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;

import config.cfg_Font;
import config.cfg_Notice;
import config.cfg_key;
import config.cfg_Operate;

import java.util.HashMap;

import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.data.PlayClickTime;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

import static config.cfg_key.KEY_FILEPATH;
import static config.cfg_key.KEY_MSGID;
import static config.cfg_key.KEY_MUSICARTIST;
import static config.cfg_key.KEY_MUSICDURATION;
import static config.cfg_key.KEY_MUSICHASH;
import static config.cfg_key.KEY_MUSICNAME;
import static config.cfg_key.KEY_PLAYBYID;
import static config.cfg_key.KEY_PLAYTYPE;
import static config.cfg_key.KEY_TITLE;
import static config.cfg_key.KEY_TYPE;
import static util.data.lg._FUNC_;
import static util.data.lg.fromHere;
import static util.data.lg.isDebug;

public class OperateMusic extends RelativeLayout {

	/**
	 * Default tag for analytics and PlayTask until register replaces it.
	 */
	String tag="operateMusic";
	public OperateMusic(Context context) {
		this(context,null);
	}


	public OperateMusic(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		init();
	}


	TextView title;
	IconButton push;
	ChosePlayButton play;
	String musicname;
	String musicartist;
	String hash;
	Context mContext;


	Handler message_queue;
	/**
	 * Empty until setData runs, and while empty no read record is sent. It is also the play id
	 * that is compared with the current play path and sent as KEY_FILEPATH.
	 */
	String operate_msgid = "";
	/**
	 * Sets the handler that receives page-switch, read-record and play-started messages. Until
	 * this runs the push click sends nothing and no read record is posted. The tag is passed to
	 * PlayTask and analytics events.
	 */
	public void register(Handler msgQ,String tag) {
		message_queue = msgQ;
		this.tag = tag;
	}

	/**
	 * Posts ADD_OPERATE_CONTENT_READ_RECORD with a bundle of the msgid and the fixed type
	 * "OPERATE_MUSIC_CLICK". Nothing is sent without a handler or with an empty msgid.
	 */
	public void addReadOperateRecord() {
		if(message_queue!=null && !DataHelper.IsEmpty(operate_msgid)) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(KEY_MSGID, operate_msgid);
			bundle.putString(KEY_TYPE, "OPERATE_MUSIC_CLICK");
			msg.what = cfg_Operate.OperateType.ADD_OPERATE_CONTENT_READ_RECORD;
			msg.obj = bundle;
			message_queue.sendMessage(msg);
		}
	}

	/**
	 * Runs from the constructor. Inflating into this view lets the following findViewById calls
	 * resolve, including the two name and artist fields declared further down.
	 */
	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.operate_music, this);
		title = (TextView) findViewById(R.id.title);
		push = (IconButton) findViewById(R.id.operate_music_push);
		play = (ChosePlayButton) findViewById(R.id.operate_music_play_btn);

		tv_musicname = (TextView) findViewById(R.id.operate_music_musicname);
		tv_musicartist = (TextView) findViewById(R.id.operate_music_musicartist);

		push.setOnClickListener(new WrapperClickListener(new ClickCallback() {
			
			@Override
			public void onClick(View view) {
				// With no handler registered, the push click only records the analytics event.
				if(message_queue!=null) {

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(cfg_key.KEY_MUSICHASH, hash);
					map.put(cfg_key.KEY_MUSICNAME, musicname);
					map.put(cfg_key.KEY_MUSICARTIST, musicartist);
					AnimationHelper.addAvatarAnimation(view, message_queue,
							  DataHelper.getPageSwitchMsg(message_queue, 48, map));
					addReadOperateRecord();
				}
				Analyser.submitDataACCMULATEToUmeng(getContext(), cfg_key.UserAction.KEY_OPERATE_MUSIC_CLICK, cfg_key.UserAction.KEY_UA_USE_MUSIC_ADD_POST);

			}
			
			@Override
			public void onClick() {

			}
		}));
		push.setIcon(R.drawable.icon_search_post);
		
		// The play button reacts through the no-argument callback, while the push button uses the
		// View form.
		play.setOnClickListener(new WrapperClickListener(new ClickCallback() {
			@Override
			public void onClick(View view) {

			}
			
			@Override
			public void onClick() {
				clickPlayButton();
				addReadOperateRecord();
			}

		}));
		
		UIHelper.InitTextView(mContext, tv_musicname, 2, 
				13.5F, cfg_Font.FontColor.ChoseMusic.FONT_COLOR_MUSIC_NAME, "");
		UIHelper.InitTextView(mContext, tv_musicartist, 2, 
				11.5F, cfg_Font.FontColor.ChoseMusic.FONT_COLOR_SINGER, "");
		UIHelper.InitTextView(mContext, title, 0, 
				12.0F, cfg_Font.FontColor.OPERATE_TITLE, "");
	}

	long last_click_time = 0;
	/**
	 * Analytics are submitted before the debounce, so clicks that are ignored are still counted.
	 * For example, clicks at 10,000 ms and 10,600 ms differ by 600, which is under 1000, so the
	 * second returns early; a click at 11,100 ms goes on.
	 */
	private void clickPlayButton() {
		Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_PLAY);
		Analyser.submitDataACCMULATEToUmeng(getContext(), cfg_key.UserAction.KEY_OPERATE_MUSIC_CLICK,cfg_key.UserAction.KEY_UA_PLAY);

		long now = System.currentTimeMillis();
		// ignore repeated clicks within one second
		if(now - last_click_time < 1000) {
			return;
		}
		last_click_time = now;
		// The music hash doubles as the cache file name: the local copy is looked for at the cache
		// dir plus this value.
		String filePath = (String) orginData.get(KEY_MUSICHASH);
		String playId = operate_msgid;
		if(isDebug()) {
			lg.i(fromHere(), _FUNC_(), playId);
		}
		// If this msgid is already the playing path, the code posts empty message 17 to the
		// background service and does not start a new play.
		if(DataHelper.isSamePlayPath(playId)) {
			BackgroundService.PostEmptyMessage(17);
		} else {
			boolean istoPlayFromNet = true;
			// An empty path counts as a network play. Otherwise it is a network play only when the
			// cached file is missing, and only network plays go through PlayClickTime's per-second
			// frequency check.
			if(!DataHelper.IsEmpty(filePath))
				istoPlayFromNet = !FileHelper.isFileExist(UserProfile.getCacheDir() + filePath);
			else
				filePath = (String) orginData.get(KEY_MUSICHASH);

			if(istoPlayFromNet &&
					PlayClickTime.isTooFrequently((int) (System.currentTimeMillis()/1000))) {
				ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.CLICK_TOO_FREQUENTLY);
			} else {

				if(isDebug()) {
					lg.i(fromHere(), "playId",playId );
					lg.i(fromHere(), "filePath",filePath );
					lg.i(fromHere(), "Tag",tag );

				}
				if(BackgroundService.message_queue!=null) {

					// Duration may be an Integer or a numeric String, for example "215" gives 215.
					// An empty string gives 0, and a parse failure is caught and also leaves 0.
					int duration = 0;
					try {
						Object object = orginData.get(KEY_MUSICDURATION);
						if(object instanceof Integer) {
							duration = (Integer) object;
						} else {
							duration = DataHelper.IsEmpty((String)object) ? 0 : Integer.parseInt((String)object);
						}
					} catch (Exception e) {
						if(isDebug()) {
							e.printStackTrace();
						}
					}
					PlayService.setDuration(fromHere(), duration);

					try {
						// The button's toString, cut to at most 50 characters, is passed to
						// PlayService. Any exception is only printed.
						String mark = play.toString();

						if(mark.length()>=50)
							mark = mark.substring(0, 50);
						PlayService.setClickButton(mark);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The task receives the same map reference that setData stored.
					PlayTask task = new PlayTask();
					task.setInfo(tag, orginData);
					PlayQueue.setCurrentTask(task);

					// In this bundle KEY_FILEPATH carries the msgid and KEY_MUSICHASH carries the
					// hash.
					Bundle bd = new Bundle();
					bd.putString(KEY_PLAYTYPE, KEY_PLAYBYID);
					bd.putString(KEY_FILEPATH, operate_msgid);
					bd.putString(KEY_MUSICHASH, filePath);

					Message msg = DataHelper.bundlePackageToMessage(new Message(), cfg_Operate.OperateType.PLAY_MUSIC, bd);
					BackgroundService.PostMessage(msg);
					// After posting the play request, empty message 12319 goes to the registered
					// handler, if there is one.
					if(message_queue!=null) {
						message_queue.sendEmptyMessage(12319);
					}
				} else {
					if(isDebug()) {
						lg.i(fromHere(), _FUNC_(), "BackgroundService.message_queue is NULL");
					}
				}
			}
		}
	}
	/**
	 * The map given to setData, held by reference. It must be set before a play click reads it.
	 */
	HashMap<String, Object> orginData;
	/**
	 * Stores the map by reference and shows it. The play button's state depends on the service
	 * state and on whether the msgid is the path currently playing.
	 */
	public void setData(HashMap<String, Object> data) {
		orginData = data;
		operate_msgid = (String) data.get(KEY_MSGID);
		String strtitle = "";
		// The title shows blank when the map has no title key.
		if(data.containsKey(KEY_TITLE))
			strtitle = (String) data.get(KEY_TITLE);
		title.setText(strtitle);
		
		musicname = (String) data.get(KEY_MUSICNAME);
		musicartist = (String) data.get(KEY_MUSICARTIST);
		hash = (String) data.get(KEY_MUSICHASH);
		
		tv_musicname.setText(musicname);
		tv_musicartist.setText(musicartist);
		
		if(isDebug()) {
			lg.e(fromHere(), _FUNC_(), 
				"musicname = " + musicname + " musicartist = " + musicartist);
					
		}
		
		String playId = operate_msgid;
		
		boolean isPlayingThis = DataHelper.isSamePlayPath(playId);
		// State 0 shows Play and state 1 shows Loading, but only when this msgid is the playing
		// path; every other case shows Stop. For example, state 1 while another msgid is playing
		// gives Stop.
		switch(PlayService.getCurrentState()) {
		case 0 :
			if(isPlayingThis)
				play.Play();
			else
				play.Stop();
			break;
		case 1 :
			if(isPlayingThis)
				play.Loading();
			else
				play.Stop();
			break;
		case 2    :
			play.Stop();
			break;
		default									 :
			play.Stop();
			break;
		}
	}
	TextView tv_musicname;
	TextView tv_musicartist;
	
	public String getPlayId() {
		return operate_msgid;
	}
	
	public void Stop() {
		play.Stop();
	}
	
	public void Play() {
		play.Play();
	}
	
	public void Loading() {
		play.Loading();
	}
}
