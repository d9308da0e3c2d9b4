/*
 * A RelativeLayout that inflates the player control panel and keeps it in step with the shared
 * play queue and play service. The panel holds the progress bar, the track name and artist, and
 * the loop-mode, cache, next, post and play buttons. The constructor inflates the layout, wires
 * views and listeners in init, then reads the current state in initData. Most button actions run
 * as delayed work on the handler passed to register, so they do nothing until register has been
 * called. The host forwards service messages to DispatchMessage, which reloads track info,
 * refreshes the play button or advances the progress bar.
 */
package com.jallemex.Muzzik.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;

import config.cfg_Device;
import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.TwDetailPool;

import profile.PlayerProfile;
import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

/**
 * the new player option 
 */
public class NewPlayerOption extends RelativeLayout{
	Context mContext = null;;
	View.OnTouchListener progressListenr;
	View.OnClickListener loopListner;
	View.OnClickListener nextListner;
	View.OnClickListener postListner;
	View.OnClickListener cacheListner;
	View.OnClickListener playListner;

	String tag;
	Handler message_queue;
	
	IconButton play_loop_state;
	AlwaysMarqueeTextView music_name;
	AlwaysMarqueeTextView music_artist;
	IconButton cache;
	IconButton pushTw_send;
	NewSqurePlayButton play;
	IconButton next;
	playerProgress player_progress;
	/**
	 * True while a finger is down on the progress bar; automatic position updates are skipped then
	 * so they don't overwrite the dragged cursor.
	 */
	boolean hasChoseProgresseror = false;
	/**
	 * Stays -1 until initOptionPannel maps the queue's play state to 0..3; that value decides
	 * which identifier goes into playId.
	 */
	int CurrenModel = -1;
	/**
	 * Time of the last accepted play click, used to drop repeated clicks.
	 */
	long last_click_time = 0;
	int playState = -1;
	/**
	 * Identifier of the current track that UpdatePlayerState passes to
	 * UIHelper.setPlayButtonState; filled by initOptionPannel.
	 */
	String playId = "";
	

	public NewPlayerOption(Context context) {
		this(context, null);
	}

	public NewPlayerOption(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.new_player_option, this);
		init();
		initData();
		
	}
	
	/* set the message queue and the String Tag */
	public void register(Handler msgQ, String tag){
		this.message_queue = msgQ;
		this.tag = tag;
	}

	/* init the views and listeners */
	@SuppressLint("ClickableViewAccessibility")
	public void init() {
		player_progress = (playerProgress) findViewById(R.id.player_progress);
		music_name = (AlwaysMarqueeTextView)findViewById(R.id.music_name);
		music_artist = (AlwaysMarqueeTextView)findViewById(R.id.music_artist);
		
		play_loop_state = (IconButton) findViewById(R.id.play_loop_state);
		cache = (IconButton)findViewById(R.id.cache);
		next = (IconButton)findViewById(R.id.next);
		pushTw_send = (IconButton)findViewById(R.id.pushTw_send);

		play = (NewSqurePlayButton)findViewById(R.id.play);
		
		next.setIcon(R.drawable.icon_player_option_next);
		pushTw_send.setIcon(R.drawable.icon_player_option_post);
		
		try{
			// Splits the screen width, less 63dp, among the four small buttons. For example, on a
			// 1080px screen where 63dp is 189px, each button gets (1080-189)/4 = 222px. If
			// anything throws, the widths from the layout stay.
			int w = (cfg_Device.getWidth(mContext) - DataHelper.dip2px(mContext, 63)) / 4;
			LayoutParams loop = (LayoutParams) play_loop_state.getLayoutParams();
			loop.width = w;
			LayoutParams cacheLoop = (LayoutParams) cache.getLayoutParams();
			cacheLoop.width = w;
			LayoutParams nextLoop = (LayoutParams) next.getLayoutParams();
			nextLoop.width = w;
			LayoutParams postLoop = (LayoutParams) pushTw_send.getLayoutParams();
			postLoop.width = w;
		}catch(Exception e){}

		UIHelper.InitTextView(mContext, music_artist, 1, 12.5f, cfg_Font.FontColor.WHITE, "");
		UIHelper.InitTextView(mContext, music_name, 1, 14.5f, cfg_Font.FontColor.WHITE, "");
		

		// Cycles the mode single-repeat → shuffle → loop → single-repeat after 500ms. Without a
		// registered handler, only the analytics call and the animation happen.
		loopListner = new View.OnClickListener(){

			@Override
			public void onClick(View v) {	
				// umeng
				Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_LOOP);
				AnimationHelper.addAvatarAnimation(v, null, null);
				
				if ( message_queue != null ){
					message_queue.postDelayed(new Runnable(){
						public void run(){
							if ( PlayerProfile.isSingleRecycle() ){
								PlayerProfile.SetShuffle();
								ToastHelper.SendToastMessage(BackgroundService.message_queue, "随机播放");
							}
							else if ( PlayerProfile.isShuffle() ){
								PlayerProfile.SetLoop();
								ToastHelper.SendToastMessage(BackgroundService.message_queue, "循环播放");
							}else{
								PlayerProfile.SetSingleRecycle();
								ToastHelper.SendToastMessage(BackgroundService.message_queue, "单曲循环");
							}
							updatePlayLoopState();
						}
					}, 500);
				}
			}
		};
		play_loop_state.setOnClickListener(loopListner);
		
		progressListenr = new View.OnTouchListener(){
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int touchx = (int) event.getX();
				// Turns the touch x into a percentage of the screen width, not of the bar, so 540
				// on a 1080px screen gives 50. The result is clamped to 0..100.
				int touch_progress = (touchx * 100) / cfg_Device.getWidth(mContext);
				if (touch_progress < 0)
					touch_progress = 0;
				if (touch_progress > 100)
					touch_progress = 100;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// 手指按下
					hasChoseProgresseror = true;
					break;
				}
				case MotionEvent.ACTION_UP: {
					// 手指离开屏幕
					hasChoseProgresseror = false;
					
					// Only the release sends the chosen percentage to the play service, as message
					// 37 with arg1; moves just redraw the bar.
					Message msg = new Message();
					msg.what = 37;
					msg.arg1 = touch_progress;
					PlayService.PostMessage(msg);
					
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					player_progress.updateCursor(touch_progress);
					player_progress.updateImgProgress(touch_progress);
					break;
				}
				}

				// Returning true on ACTION_DOWN keeps the move and up events coming to this
				// listener; after release it returns false.
				return hasChoseProgresseror;
			}
		};
		player_progress.setOnTouchListener(progressListenr);
		
		nextListner = new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				// umeng
				Analyser.submitUserActionToUmeng(getContext(),tag, cfg_key.UserAction.KEY_UA_NEXT);
				AnimationHelper.addAvatarAnimation(v, null, null);
				if ( message_queue != null ){
					message_queue.postDelayed(new Runnable(){
						public void run(){
							// Runs 500ms after the click, letting the click animation play first;
							// needs a registered handler.
							PlayQueue.forceNextTask();
						}
					}, 500);
				}
			}
		};
		next.setOnClickListener(nextListner);
		
		
		postListner = new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				// umeng
				Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_ADD_MUSIC);
				AnimationHelper.addAvatarAnimation(v, null, null);
				if ( message_queue != null ){
					message_queue.postDelayed(new Runnable(){
						public void run(){
							// Hands message 21 to the host's handler after the animation delay.
							message_queue.sendEmptyMessage(21);
						}
					}, 500);
				}
			}
		};
		pushTw_send.setOnClickListener(postListner);
		
		
		cacheListner = new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				// umeng
				Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_CACHE_MUSIC);
				// With a non-empty token, asks the background service to cache the track with
				// message 12337. Without one, it sends message 21 to the host at once instead.
				if ( !DataHelper.IsEmpty(UserProfile.getToken()) ){
					try{
						BackgroundService.PostEmptyMessage(12337);
					}catch(Exception e){
						e.printStackTrace();
					}
					// The tag holds the drawable id set by updateCacheState, so the icon switches
					// to cached only if it currently shows uncached.
					if ( cache.getTag() != null && R.drawable.icon_player_option_cache == (Integer)cache.getTag() ){
						AnimationHelper.addAvatarAnimation(v, null, null); 
						if ( message_queue != null ){
							message_queue.postDelayed(new Runnable(){
								public void run(){
									cache.setIcon(R.drawable.icon_player_option_cached);
									cache.setTag(R.drawable.icon_player_option_cached);
								}
							}, 500);
						}
					}
				}else{
					if ( message_queue != null ){
						message_queue.sendEmptyMessage(21);
					}
				}
			}
		};
		cache.setOnClickListener(cacheListner); 
		
		playListner = new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				clickPlayButton();
			}
		};
		play.setOnClickListener(playListner); 
	}
	
	/* select correct option pannel */
	public void initOptionPannel(){
		
		if ( lg.isDebug() ) lg.i(lg.fromHere(), lg._FUNC_(), "PlayQueue.getCurrentPlayState():" + PlayQueue.getCurrentPlayState());
		CurrenModel = -1;
		// States 0 and 8 give model 1, which uses the file path. The listed states give model 0,
		// which uses the muzzik id. State 7 gives 3, and every other state gives 2.
		switch( PlayQueue.getCurrentPlayState() ){
		case 0:{
			CurrenModel = 1;
			if ( lg.isDebug() ) lg.i(lg.fromHere(), lg._FUNC_(), "-----------------:DOWNLOAD:------------------" + "[" + PlayQueue.getCurrentPlayState() + "]" );
			break;
		}
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 9:
		case 11:
		case 12:
		case 13:{
			CurrenModel = 0;
			if ( lg.isDebug() ) lg.i(lg.fromHere(), lg._FUNC_(), "-----------------:MUZZIK:------------------" +  "[" + PlayQueue.getCurrentPlayState() + "]");
			break;
		}
		case 7:{
			CurrenModel = 3;
			if ( lg.isDebug() ) lg.i(lg.fromHere(), lg._FUNC_(),  "-----------------:SEARCH:------------------" +  "[" + PlayQueue.getCurrentPlayState() + "]");
			break;
		}
		case 8:{
			CurrenModel = 1;
			if ( lg.isDebug() )lg.i(lg.fromHere(), lg._FUNC_(),  "-----------------:LOCAL:------------------" +  "[" + PlayQueue.getCurrentPlayState() + "]");
			break;
		}
		default:{
			CurrenModel = 2;
			if ( lg.isDebug() )lg.i(lg.fromHere(), lg._FUNC_(),  "-----------------:LIKE:------------------" +  "[" + PlayQueue.getCurrentPlayState() + "]");
			break;
		}
		}
		if ( CurrenModel == 0 ){
			playId = PlayQueue.getCurrentPlayMuzzikId();
		}else if ( 1 == CurrenModel ){
			playId = PlayQueue.getCurrentPlayMusicFilePath();
		}else{
			// Models 2 and 3 start from the hash code. The music id replaces it for search
			// playback, and the muzzik id replaces either when playing by muzzik id, since that
			// check runs last.
			playId = PlayQueue.getCurrentPlayMusicHashCode();	
			if (PlayQueue.isPlaySearchMusic() && !DataHelper.IsEmpty(PlayQueue.getCurrentPlayMusicId())) playId = PlayQueue.getCurrentPlayMusicId();
			if (PlayQueue.isPlayByMuzzikId() && !DataHelper.IsEmpty(PlayQueue.getCurrentPlayMuzzikId())) playId = PlayQueue.getCurrentPlayMuzzikId();
		}
	}
	
	public void updatePlayLoopState(){
		if (PlayerProfile.isShuffle()) {
			play_loop_state
					.setIcon(R.drawable.icon_player_option_shuffle);
		} else if (PlayerProfile.isSingleRecycle()) {
			play_loop_state
			.setIcon(R.drawable.icon_player_option_singlecycle);
		} else {
			play_loop_state
			.setIcon(R.drawable.icon_player_option_loop);
		}
	}
	
	public void updatePlayInfo(int iColor){
		
		music_name.setText(PlayQueue.getCurrentPlayMusicName());
		music_artist.setText(PlayQueue.getCurrentPlayMusicArtist());
		
		try{
			// If the color lookup throws, the text keeps its previous color.
			int color = cfg_Font.FontColor.Twlist.getColor(iColor);
	
			music_name.setTextColor(color);
			music_artist.setTextColor(color);
		}catch(Exception e){}
	}
	
	public void updateCacheState(){
		// A track counts as cached when a file named by its hash code exists in the encode
		// directory. The tag mirrors the icon for the cache click handler.
		if ( FileHelper.isFileExist(UserProfile.getEncodeDir() + PlayQueue.getCurrentPlayMusicHashCode())){
			cache.setIcon(R.drawable.icon_player_option_cached);
			cache.setTag(R.drawable.icon_player_option_cached);
		}else{
			cache.setIcon(R.drawable.icon_player_option_cache);
			cache.setTag(R.drawable.icon_player_option_cache);
		}
	}
	
	public void DispatchMessage(Message msg){
		switch (msg.what) {
		// 8220 triggers a full reload for a new track, and 8221 and 8227 only refresh the play
		// button. 8230 is a progress tick that always redraws but moves the position only when no
		// drag is in progress.
		case 8220:{
			Loading();
			break;
		}
		case 8221:{
			UpdatePlayerState();
			break;
		}
		case 8227:{
			UpdatePlayerState();
			break;
		}
		case 8230:{
			if ( !hasChoseProgresseror )player_progress.updatePosition();
			player_progress.invalidate();
			break;
		}
		}
	}
	
	/* init the data */
	public void initData() {
		
		updatePlayLoopState();
		updateCacheState();
		// Must run before UpdatePlayerState, which reads playId.
		initOptionPannel();
		UpdatePlayerState();
		
		try{
			int iColor = PlayQueue.getCurrentPlayColor();
			// Color 1 maps to pink, 2 to orange, and anything else, including -1, to blue.
			switch(iColor){
			case 1:{
				play.setPink();
				break;
			}
			case 2:{
				play.setOrange();
				break;
			}
			default:{
				play.setBlue();
				break;
			}
			}
		}catch(Exception e){}
	}
	
	public void Loading(){
		updateCacheState();
		initOptionPannel();
		int iColor = -1;
		try{
			// deal with play or fm 
			
			String msgid = PlayQueue.getCurrentPlayMuzzikId();
			// Prefers the color stored in the detail pool for the current muzzik id. It falls back
			// to the queue's color when there is no entry, no color key or a negative value.
			if (!DataHelper.IsEmpty(msgid) && TwDetailPool.isContain(msgid)){
				HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(msgid);
				if (data.containsKey(cfg_key.KEY_MUSICCOLOR))	iColor = (Integer) data.get(cfg_key.KEY_MUSICCOLOR);
			}
			if ( iColor < 0 ) iColor = PlayQueue.getCurrentPlayColor();
			switch(iColor){
			case 1:{
				play.setPink();
				break;
			}
			case 2:{
				play.setOrange();
				break;
			}
			default:{
				play.setBlue();
				break;
			}
			}
		}catch(Exception e){}
		updatePlayInfo(iColor);
		// Resets the progress bar in the same color as the text and play button.
		player_progress.reset(iColor);

		
		// update the progress info
		try{
			if ( !hasChoseProgresseror ) player_progress.updatePosition();
		}catch(Exception e){
			if (lg.isDebug()) 
				e.printStackTrace();
		}
	}

    public void recycle(){
    	// Nulls five listener fields; playListner is not touched.
    	progressListenr = null;
    	loopListner = null;
    	nextListner = null;
    	cacheListner = null;
    	postListner = null;
    }
    
    private void clickPlayButton() {
		// umeng
		Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_PLAY);
		// With last_click_time starting at 0, the first click always passes. Clicks at 0ms and
		// 800ms send once, while a third at 1200ms sends again as message 17 to the background
		// service.
		long tick = System.currentTimeMillis();
		// ignore clicks that come within a second of the last one
		if (tick - last_click_time >= 1000) {
			last_click_time = tick;
			BackgroundService.PostEmptyMessage(17);
		}
	}
    
    private void UpdatePlayerState(){
    	if ( lg.isDebug() ) lg.i(lg.fromHere(), lg._FUNC_(), "playId:" + playId);
    	if ( lg.isDebug() ) lg.i(lg.fromHere(), lg._FUNC_(), "State :" + playState + " playState:" + PlayService.getCurrentState());
    	playState = PlayService.getCurrentState();
		// When the service reports state 1, the play button is left as it is.
		if (1 != playState) {
			UIHelper.setPlayButtonState(play, playId,  PlayService.getCurrentState());
		}
    }
}
