/*
 * Shows a list row for one music post keyed by a msgid, with name and artist text, a play button
 * and a "moved" toggle. setData takes the msgid, moved flag and color from the row's map; most
 * clicks and refreshes then look that msgid up in TwDetailPool and skip their work if it is
 * absent. A play click is debounced, then either posts message 17 for the path already playing or
 * builds a PlayTask and a PLAY_MUSIC message. A move click opens page 35 when there is no token,
 * or else toggles the like state through the handler and TwHelper. playState caches the service
 * state last shown, so UpdatePlayerState repaints only when it changes.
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

import model.LikePool;
import model.TwDetailPool;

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
import util.net.TwHelper;
import util.ui.UIHelper;

import static config.cfg_key.KEY_FILEPATH;
import static config.cfg_key.KEY_ISMOVED;
import static config.cfg_key.KEY_MSGID;
import static config.cfg_key.KEY_MUSICARTIST;
import static config.cfg_key.KEY_MUSICCOLOR;
import static config.cfg_key.KEY_MUSICDURATION;
import static config.cfg_key.KEY_MUSICHASH;
import static config.cfg_key.KEY_MUSICNAME;
import static config.cfg_key.KEY_PLAYBYID;
import static config.cfg_key.KEY_PLAYTYPE;
import static config.cfg_key.KEY_TYPE;
import static util.data.lg.fromHere;
import static util.data.lg.isDebug;

public class OperateMusicItem extends RelativeLayout {

	public TextView musicname;
	public TextView musicartist;
	public MovedButton move;
	public PlayButton play;
	public Handler message_queue;
	String tag;
	Context mContext;
	/**
	 * Empty until setData runs. It is the key into TwDetailPool and LikePool.
	 */
	String mark_msgid = "";
	public OperateMusicItem(Context context) {
		this(context,null);
	}
	public OperateMusicItem(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		// Inflating before init lets init's findViewById calls resolve.
		LayoutInflater.from(context).inflate(R.layout.operate_music_item, this);
		init();
	}
	public void register(Handler msgQ,String tag) {
		message_queue = msgQ;
		this.tag = tag;
	}
	public void init() {
		musicname = (TextView) findViewById(R.id.music_name);
		musicartist = (TextView) findViewById(R.id.music_artist);
		move = (MovedButton) findViewById(R.id.moved);
		play = (PlayButton) findViewById(R.id.play);
		
		play.setOnClickListener(new WrapperClickListener(new ClickCallback() {
			
			@Override
			public void onClick(View view) {
				
			}
			
			@Override
			public void onClick() {
				if(isDebug()) {
					lg.e(fromHere(), "", "ClickCallback");
				}
				clickPlayButton();
			}
		}));
		
		move.setOnClickListener(new WrapperClickListener(new ClickCallback() {
			
			@Override
			public void onClick(View view) {
				
			}
			
			@Override
			public void onClick() {	
				if(isDebug()) {
					lg.e(fromHere(), "", "ClickCallback");
				}
				clickMoveButton();
			}
		}));
		
		UIHelper.InitTextView(mContext, musicartist, 1, 
				12.5F, cfg_Font.FontColor.WHITE, "");
		UIHelper.InitTextView(mContext, musicname, 1, 
				14.5F, cfg_Font.FontColor.WHITE, "");
	}

	/**
	 * Same as a read record, but typed KEY_UA_OPERATE_MUZZIK_CLICK. Nothing is sent without a
	 * handler or with an empty msgid.
	 */
	public void addReadOperateRecord() {
		if(message_queue!=null && !DataHelper.IsEmpty(mark_msgid)) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(KEY_MSGID, mark_msgid);
			bundle.putString(KEY_TYPE, cfg_key.UserAction.KEY_UA_OPERATE_MUZZIK_CLICK);
			msg.what = cfg_Operate.OperateType.ADD_OPERATE_CONTENT_READ_RECORD;
			msg.obj = bundle;
			message_queue.sendMessage(msg);
		}
	}

	/**
	 * The read record is posted first, whatever branch follows. With an empty token the click only
	 * logs LIKE and sends a page switch to page 35; otherwise it logs UN_LIKE or LIKE depending on
	 * the current state.
	 */
	private void clickMoveButton() {
		addReadOperateRecord();

		if(DataHelper.IsEmpty(UserProfile.getToken())) {
			Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_LIKE);

			if(message_queue != null) {
				AnimationHelper.addAvatarAnimation(move, message_queue, DataHelper
						.getPageSwitchMsg(message_queue, 35, null));
			}
		} else {
			if(ismoved)
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_UN_LIKE);
			else
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_LIKE);
			HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(mark_msgid);
			// Without a handler, or when the msgid is not pooled, nothing toggles at all.
			if(message_queue != null && TwDetailPool.isContain(mark_msgid)) {
				String musicid = (String) data.get(cfg_key.KEY_MUSICHASH);
				// If either id may be a timestamp, no message or request is sent, but the local
				// toggle below still flips. Otherwise the choice follows the state before the
				// flip: 1069 and an unlike request when moved, 68 and a like request when not. The
				// bundle is built from the displayed text, with 0 as its last argument.
				if(!DataHelper.mayBeIsTimeStamp(musicid) 
						&& !DataHelper.mayBeIsTimeStamp(mark_msgid) ) {
					Bundle bundle = DataHelper.getMovedMusicBundle(mark_msgid, 
							musicid, musicartist.getText().toString(), musicname.getText().toString(), 0);
					message_queue.sendMessage(DataHelper.bundlePackageToMessage(new Message(), ismoved 
							? 1069 : 68, bundle));
					if(ismoved) {
						TwHelper.RequestUnLikeTw(lg.fromHere(), bundle);
					} else {
						TwHelper.RequestLikeTw(lg.fromHere(), bundle);
					}
				}
				ismoved = !ismoved;
				// move is declared a MovedButton, so this test fails only when it is null.
				if(move instanceof MovedButton) {
					move.Oppsite();
					AnimationHelper.addMovedAnimation(move);
				}
			}
		}

	}

	long last_click_time = 0;
	int duration;

	/**
	 * The read record and analytics happen before the pool and debounce checks, so they are logged
	 * even when the click does nothing else.
	 */
	private void clickPlayButton() {
		addReadOperateRecord();
		Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_PLAY);
		
		if(!TwDetailPool.isContain(mark_msgid)) {
			return;
		}
		
		long now = System.currentTimeMillis();
		// ignore repeated clicks within one second
		if(now - last_click_time < 1000) {
			return;
		}
		last_click_time = now;
		
		if(!TwDetailPool.isContain(mark_msgid))
			return;
		
		HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(mark_msgid);
		// filePath is a field and is overwritten on every click.
		filePath = (String) data.get(cfg_key.KEY_FILEPATH);
		// An mp3 file name replaces the play id only for the debug log; the same-path check below
		// still uses mark_msgid.
		String playId = mark_msgid;
		if(!DataHelper.IsEmpty(filePath) && FileHelper.isMp3FileName(filePath)) {
			playId = filePath;
		}
		
		if(DataHelper.isSamePlayPath(mark_msgid)) {
			BackgroundService.PostEmptyMessage(17);
		} else {
			
			boolean istoPlayFromNet = true;
			// The play is local when the path is an mp3 name, contains the cache dir, or exists
			// under the cache dir. For example, "abc" fails all three and counts as a network
			// play. An empty path also counts as network and falls back to the music hash.
			if(!DataHelper.IsEmpty(filePath)) {
				if(FileHelper.isMp3FileName(filePath) || filePath.contains(UserProfile.getCacheDir())) {
					istoPlayFromNet = false;
				} else {
					istoPlayFromNet = !FileHelper.isFileExist(UserProfile.getCacheDir() + filePath);
				}
			}
			else
				filePath = (String) data.get(cfg_key.KEY_MUSICHASH);
			
			if(istoPlayFromNet &&
					PlayClickTime.isTooFrequently((int) (System.currentTimeMillis()/1000))) {
				ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.CLICK_TOO_FREQUENTLY);
			} else {

				if(isDebug()) {
					lg.i(fromHere(), "playId",playId );
					lg.i(fromHere(), "filePath",filePath );
				}
				if(BackgroundService.message_queue!=null) {

					// duration is a field and is not reset here. If parsing throws, the previous
					// click's duration is passed to PlayService.
					try {
						Object object = data.get(KEY_MUSICDURATION);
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
						String mark = play.toString();

						if(mark.length()>=50)
							mark = mark.substring(0, 50);
						PlayService.setClickButton(mark);
					} catch (Exception e) {
						e.printStackTrace();
					}

					PlayTask task = new PlayTask();
					// The pooled map is fetched again for the task, so it reflects the pool at
					// click time.
					task.setInfo(tag, TwDetailPool.getTwDetailInfo(mark_msgid));
					PlayQueue.setCurrentTask(task);
					Bundle bd = new Bundle();
					bd.putString(KEY_PLAYTYPE, KEY_PLAYBYID);
					bd.putString(KEY_FILEPATH, mark_msgid);
					bd.putString(KEY_MUSICHASH, filePath);
					Message msg = DataHelper.bundlePackageToMessage(new Message(), cfg_Operate.OperateType.PLAY_MUSIC, bd);
					BackgroundService.PostMessage(msg);
					if(message_queue!=null) {
						message_queue.sendEmptyMessage(12319);
					}
				}
			}
		}
	}
	
	/**
	 * Always repaints from the service state and stores that state in playState.
	 */
	public void updateButton() {
		playState = PlayService.getCurrentState();
		UIHelper.setPlayButtonState(play, getPlayId(), playState);
	}

	/**
	 * The two try blocks are separate, so a failure in the info or button update still lets
	 * UpdatePlayerState run. Right after updateButton it usually finds the state unchanged and
	 * does not repaint.
	 */
	public void updateUI() {
		try {
			UpdateMusicInfo();
			updateButton();
		} catch (Exception e) {
			if(isDebug())
				e.printStackTrace();
		}
		try {
			UpdatePlayerState();
		} catch (Exception e) {
			if(isDebug())
				e.printStackTrace();
		}
	}
	
	String artist;
	String name;
	boolean ismoved;
	String filePath;
	int color;

	/**
	 * Name and artist come from the pool, and nothing happens if the msgid is absent there. Color
	 * 1 gives pink, 2 gives orange and any other value gives blue.
	 */
	public void UpdateMusicInfo() {
		if(TwDetailPool.isContain(mark_msgid)) {
			HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(mark_msgid);
			artist = (String) data.get(cfg_key.KEY_MUSICARTIST);
			name = (String) data.get(cfg_key.KEY_MUSICNAME);
			switch(color) {
			case 1 :
				move.setPink();
				play.setPink();
				UIHelper.AssignmentMusicItemPink(mContext, musicname, musicartist, name, artist);
				break;
			case 2 :
				move.setOrange();
				play.setOrange();
				UIHelper.AssignmentMusicItemOrange(mContext, musicname, musicartist, name, artist);
				break;
			default :
				move.setBlue();
				play.setBlue();
				UIHelper.AssignmentMusicItemBlue(mContext, musicname, musicartist, name, artist);
				break;
			}
			if(ismoved)
				move.SetIsMoved();
			else
				move.SetIsNotMoved();
		}
	}
	/**
	 * Same painting as UpdateMusicInfo, but from the cached name, artist, color and moved fields,
	 * with no pool lookup.
	 */
	public void UpdateMusicInfoImde() {
		switch(color) {
		case 1 :
			move.setPink();
			play.setPink();
			UIHelper.AssignmentMusicItemPink(mContext, musicname, musicartist, name, artist);
			break;
		case 2 :
			move.setOrange();
			play.setOrange();
			UIHelper.AssignmentMusicItemOrange(mContext, musicname, musicartist, name, artist);
			break;
		default :
			move.setBlue();
			play.setBlue();
			UIHelper.AssignmentMusicItemBlue(mContext, musicname, musicartist, name, artist);
			break;
		}
		if(ismoved)
			move.SetIsMoved();
		else
			move.SetIsNotMoved();
	}

	/**
	 * -1 matches no service state, so the next UpdatePlayerState always repaints.
	 */
	int playState = -1;
	
	private void UpdatePlayerState() {
		
		if(PlayService.getCurrentState() != playState) {
			playState = PlayService.getCurrentState();
			UIHelper.setPlayButtonState(play, getPlayId(), playState);
		}
	}

	public void updateLikeState() {
		// A missing KEY_ISMOVED or a msgid that is not pooled counts as not moved.
		ismoved = LikePool.isTwLiked(mark_msgid) || (TwDetailPool.isContain(mark_msgid)
				&& Boolean.TRUE.equals(TwDetailPool.getTwDetailInfo(mark_msgid).get(KEY_ISMOVED)));
		if(ismoved)
			move.SetIsMoved();
		else
			move.SetIsNotMoved();
	}
	
	/**
	 * The moved flag is ORed with LikePool only when the map has KEY_ISMOVED; a missing key gives
	 * false even if LikePool holds the msgid. KEY_MUSICCOLOR must be an Integer. During a fast
	 * fling only the id, flag and color change, and the text and button keep the previous row's
	 * look. On a fling the button shows Stop; otherwise it is repainted from the service state.
	 */
	public void setData(HashMap<String, Object> data, boolean isFling, boolean isScrollFast, boolean isScrollSlow) {

		String msgid = (String) data.get(KEY_MSGID);

		if(data.containsKey(KEY_ISMOVED)) {
			ismoved = (Boolean) data.get(KEY_ISMOVED);
			ismoved = ismoved || LikePool.isTwLiked(msgid);
		} else {
			ismoved = false;
		}
		
		mark_msgid = msgid;
		
		color = (Integer) data.get(KEY_MUSICCOLOR);

			if(!(isFling && isScrollFast)) {
				artist = (String) data.get(KEY_MUSICARTIST);
				name = (String) data.get(KEY_MUSICNAME);
				UpdateMusicInfoImde();
				if(!isFling) {
					playState = -1;
					UpdatePlayerState();
				} else {
					playState = -1;
					play.Stop();
				}

			}
	}

	public String getPlayId() {
		return mark_msgid;
	}

	/**
	 * These setters record the state shown: Loading 1, Play 0, Stop 2 and Pause 4. Pause shows the
	 * stop look but stores 4, so the next UpdatePlayerState repaints whenever the service reports
	 * any other state.
	 */
	public void Loading() {
		play.Loading();
		playState = 1;
	}

	public void Play() {
		play.Play();
		playState = 0;
	}

	public void Stop() {
		play.Stop();
		playState = 2;
	}
	
	public void Pause() {
		play.Stop();
		playState = 4;
	}
}
