/*
 * Runs the full-screen music player page: it shows the current track views, a header naming the
 * active play queue, and a two-layer background that fades from the default image to a blurred
 * copy of the track's cover art. onCreate creates the handler, finds the views, turns broadcasts
 * into handler codes and sets the first background. DispatchMessage then either passes each code
 * on to the NewPlayerUI and NewPlayerOption children or handles it itself. Background bitmaps live
 * in the player cache under three keys. The worker in setBlurBackground fills STORAGE,
 * AckImageLoadSuccess moves it to BACKGOUND on downcover, and CopyBackgroundToUpper later moves it
 * to UPPER on upcover.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.IconButton;
import com.jallemex.Muzzik.view.MuzzikBitmapDrawable;
import com.jallemex.Muzzik.view.MuzzikRelativeLayout;
import com.jallemex.Muzzik.view.NewPlayerOption;
import com.jallemex.Muzzik.view.NewPlayerUI;
import com.jallemex.Muzzik.view.onNewPlayerPageChangeListener;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Brocast;
import config.cfg_Device;
import config.cfg_Operate;
import config.cfg_cache;
import config.cfg_key;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import model.TwDetailPool;
import model.UserInfoPool;

import profile.AuthProfile;
import profile.IMProfile;
import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.brocast.BrocastHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.ImgHelper;
import util.ui.MuzzikMemoCache;

/**
 * Uses message_queue, Tag, NeedTimer, brocast_types, brocats_codes and receivers, which it
 * inherits through BaseActivity.
 */
public class Player extends BaseActivity{
	IconButton back;
	TextView current_playlist_name;
	NewPlayerUI player;
	NewPlayerOption player_option;

	/**
	 * upcover is the top layer and shows the UPPER bitmap; downcover sits beneath it and shows
	 * BACKGOUND, so fading upcover out reveals the new image.
	 */
	MuzzikRelativeLayout upcover;
	MuzzikRelativeLayout downcover;

	/**
	 * Set once a background has been installed on downcover for the current track, and this stops
	 * setBlurBackground from loading again. It is cleared on track change (8220) and when the
	 * player cache is gone.
	 */
	boolean loadImageSuccess=false;
	/**
	 * Set when setBlurBackground starts a load; onResume starts a new load only while both this
	 * and loadImageSuccess are false.
	 */
	boolean hasReqBackground=false;

	/**
	 * Time in ms of the last setBlurBackground run that got past the throttle.
	 */
	long lastCallTime=0;

	onNewPlayerPageChangeListener pageChaneListner;
	View.OnLongClickListener copyMusicInfoListner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		// Tag names this page for analytics and is stored in AuthProfile before a login redirect.
		Tag=DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);

		// Sent before RegisterBrocast, so this instance's own receiver for the kill broadcast
		// (code 12328, which finishes) is not yet registered when it goes out.
		BrocastHelper.SendKillPlayerBrocast(getApplicationContext());

		// Order matters: the handler must exist before init hands it to the child views and before
		// RegisterBrocast builds receivers with it. init must also run before initBackground,
		// which uses upcover.
		initMessage();
		init();
		RegisterBrocast();
		initBackground();
		//Clean Cache
		MuzzikMemoCache.CleanCache();

		try {
			initPlayer();
			loadImageSuccess=false;
			hasReqBackground=false;
			// 160 ms later, code 8227 (play state 4) or 8221 (play state 0) is fed to both child
			// views, just as if it had arrived by broadcast.
			if (4==PlayService.getCurrentState()) {
				message_queue.sendEmptyMessageDelayed(8227, 160);
			}
			if (PlayService.getCurrentState()==0) {
				message_queue.sendEmptyMessageDelayed(8221, 160);
			}
			// User info loads at 800 ms and lyrics at 1600 ms, so these reads are spread out after
			// page setup.
			if (message_queue!=null) {
				message_queue.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						player.readLyric();
					}
				}, 1600);
				
				message_queue.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						player.initUserInfo();
					}
				}, 800);
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}

	}

	
	/**
	 * Reuses the cached UPPER bitmap if it is still alive. A null or recycled entry is removed,
	 * and player_bg is decoded, cached and registered with MuzzikMemoCache in its place.
	 */
	public void initBackground()
	{
		boolean hasCache=false;
		Bitmap upper=null;
		try {
			if (getCache().containsKey(cfg_key.PLAYER_STR_UPPER)) {
				upper=(Bitmap)getCache().get(cfg_key.PLAYER_STR_UPPER);
				if (upper!=null&&!upper.isRecycled()) {
					hasCache=true;
				}else {
					getCache().remove(cfg_key.PLAYER_STR_UPPER);
				}
			}

			if (!hasCache) {
				upper=BitmapFactory.decodeResource(getResources(), R.drawable.player_bg);
				getCache().put(cfg_key.PLAYER_STR_UPPER, upper);
				
				MuzzikMemoCache.addMemoCache(upper);
			}
			upcover.setBackgroundDrawable(new MuzzikBitmapDrawable(upper));
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The Handler is built in onCreate with no looper given, so it binds to the UI thread's looper
	 * and every message, posted from any thread, reaches DispatchMessage there.
	 */
	@SuppressLint("HandlerLeak")
	public void initMessage()
	{
		message_queue = new Handler() {
			public void handleMessage(Message msg){
				DispatchMessage(msg);
			}
		};
		message_queue = message_queue;
	}

	/**
	 * brocast_types and brocats_codes are parallel lists: receiver i posts code i to
	 * message_queue, for example BROCAST_PLAY_POSITION becomes 8230. The loop makes one receiver
	 * for each pair in the lists, including pairs put there by the calls above.
	 */
	public void RegisterBrocast()
	{
		//Register Basic Brocast
		super.registerBrocast();
		//Register player brocast
		addPlayerBrocast();
		addImageBrocast();

		brocast_types.add(cfg_Brocast.BROCAST_MOVE_STATE_UPDATE);
		brocats_codes.add(8234);
		
		brocast_types.add(cfg_Brocast.BROCAST_REPLY_SUCCESS);
		brocats_codes.add(8211);
		
		brocast_types.add(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
		brocats_codes.add(12318);
		
		brocast_types.add(cfg_Brocast.BROCAST_KILL_PLAYER);
		brocats_codes.add(12328);
		
		brocast_types.add(cfg_Brocast.BROCAST_PLAY_POSITION);
		brocats_codes.add(8230);
		
		brocast_types.add(cfg_Brocast.BROCAST_DOWNLOAD_LYRIC_SUCCESS);
		brocats_codes.add(12289);

		int len=brocast_types.size();
		for (int i = 0; i < len; i++) {
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i)));
		}

	}

	@Override
	public void DispatchMessage(Message msg)
	{
		// Play-position and avatar-load codes are kept out of the debug log.
		if (lg.isDebug()
				&&cfg_Operate.OperateType.BROCAST_PLAY_POSITION!=msg.what) {
			if (lg.isDebug()
					&&cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS!=msg.what) {
				lg.i(lg.fromHere(), "msg.what", msg.what+" "+cfg_Operate.getMessageType(msg.what));
			}
		}
		switch (msg.what) {
		// Without a token the user is sent to login, with this page's Tag recorded, and nothing
		// else happens. Otherwise the chose-music reason is written to config and then
		// ComposeStepOneEx is started with operate code 21.
		case 21:
			if(DataHelper.IsEmpty(UserProfile.getToken()))
			{
				AuthProfile.setPageName(Tag);
				GotoAuth();
				return ;
			}
			Intent intent =new Intent(Player.this,ComposeStepOneEx.class);
			intent.putExtra("OperateCode", 21);
			intent.putExtra(cfg_key.KEY_FILEPATH, "1034");
			
			//Compose by music
			//Set the flag -- chose music reason
			if (intent!=null)
			{
				try {
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} catch (Exception e) {
					
				}
			}
			break;
		case 33:
			player.DispatchMessage(msg);
			break;
		case 37:
			player.DispatchMessage(msg);
			break;
		// Same login gate as code 21; with a token, the base class handles the message.
		case 50:
			if(DataHelper.IsEmpty(UserProfile.getToken()))
			{
				AuthProfile.setPageName(Tag);
				GotoAuth();
				return ;
			}
			super.DispatchMessage(msg);
			break;
		case 1056:
			player.DispatchMessage(msg);
			break;
		case 8211:
		case 8234:
			player.DispatchMessage(msg);
			break;
		// Track change: the header and loading state are refreshed between the two forwards. Both
		// flags are reset so the new track's background can load, but a blur is attempted now only
		// when NeedTimer is set.
		case 8220:
			player.DispatchMessage(msg);
			initPlayer();
			player_option.DispatchMessage(msg);
			loadImageSuccess=false;
			hasReqBackground=false;
			if (NeedTimer) {
				setBlurBackground();
			}

			break;
		case 8221:
			player.DispatchMessage(msg);
			player_option.DispatchMessage(msg);
			break;
		// Codes 8222, 8260 and 12328 all close the page.
		case 8222:
			finish();
			break;
		case 8227:
			player.DispatchMessage(msg);
			player_option.DispatchMessage(msg);
			break;
		case 8230:
			player.DispatchMessage(msg);
			player_option.DispatchMessage(msg);
			break;
		// Consumed here so it never reaches the base handler.
		case 8237:
			break;
		case 8260:
			this.finish();
			break;
		// Retries the blurred background; setBlurBackground's 10 s throttle still applies.
		case 8292:
			if (NeedTimer) {
				setBlurBackground();
			}
			break;
		case 12289:
			player.readLyric();
			break;
		case 12318:
			player.DispatchMessage(msg);
			break;
		case 12328:
			finish();
			break;
		default:
			super.DispatchMessage(msg);
			break;
		}
	}
	
	/**
	 * Must run after initMessage, since both child views are registered with message_queue here.
	 */
	public void init()
	{
		back=(IconButton)findViewById(R.id.back);
		current_playlist_name=(TextView)findViewById(R.id.current_playlist_name);
		current_playlist_name.setTextSize(16);
		upcover=(MuzzikRelativeLayout)findViewById(R.id.upcover);
		downcover=(MuzzikRelativeLayout)findViewById(R.id.downcover);

		back.setIcon(R.drawable.icon_back_white);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,cfg_key.UserAction.KEY_UA_BACK);
				// Going back is a page-switch message (54) through the handler rather than a
				// direct finish.
				if (message_queue!=null) {
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 54, null));
				}
				else {
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), lg._FUNC_(), "msgQ is NULL");
					}
				}
			}
		});

		player=(NewPlayerUI)findViewById(R.id.player);
		player.register(message_queue, Tag);
		
		player_option=(NewPlayerOption)findViewById(R.id.player_option);
		player_option.register(message_queue, Tag);


		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)findViewById(R.id.current_playlist_name_area).getLayoutParams();
		// Header width is the screen width less 55 dp on each side; for example 1080 px at density
		// 3 gives 1080 − 2 × 165 = 750 px.
		params.width=cfg_Device.getWidth(getApplicationContext())-DataHelper.dip2px(getApplicationContext(), 55)*2;

		try {
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), "setInfo:", "height:"+cfg_Device.getHeight(getApplicationContext()));
			}
			 params=(RelativeLayout.LayoutParams)player.getLayoutParams();
			// Player height is the screen height − 24 dp + 14.5 dp − 165 dp, that is height −
			// 174.5 dp; for example 1920 px at density 3 gives about 1920 − 523.5 ≈ 1396 px. Any
			// failure here is ignored, leaving the layout height.
			int height=cfg_Device.getHeight(getApplicationContext())-DataHelper.dip2px(getApplicationContext(), 24)+DataHelper.dip2px(getApplicationContext(), 14.5f)-DataHelper.dip2px(getApplicationContext(), 165);
			params.height=height;
			player.setHeight(height);
			
		} catch (Exception e) {
		}

		// When NewPlayerUI reports a page change, its title replaces the playlist text in the
		// header.
		pageChaneListner=new onNewPlayerPageChangeListener() {
			
			@Override
			public void onPageChange(String title) {
				current_playlist_name.setText(title);
			}
		};

		player.setOnPageListener(pageChaneListner);
		
		// A long press copies "name artist" of the current track to the clipboard and returns
		// false, so the event is not marked as consumed.
		copyMusicInfoListner=new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				try {
					ClipboardManager cmb=(ClipboardManager)arg0.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(PlayQueue.getCurrentPlayMusicName()+" "+PlayQueue.getCurrentPlayMusicArtist());
					ToastHelper.SendToastMessage(BackgroundService.message_queue,"歌曲信息已复制到剪贴板");
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				return false;
			}
		};
		
		player_option.setOnLongClickListener(copyMusicInfoListner);

	}
	

	
	/**
	 * Called at creation and on each track change (8220).
	 */
	public void initPlayer()
	{

		setPlayListInfo();
		player_option.Loading();

	}
	
	/**
	 * Picks the header text from PlayQueue's play state. States 3 and 4 set text only when the uid
	 * is non-empty and already in UserInfoPool; otherwise the previous text stays. In state 6 an
	 * empty keyword gives the plain liked-songs label. A listen-together target found in
	 * UserInfoPool overrides any state.
	 */
	public void setPlayListInfo()
	{
		String pl="";
		switch (PlayQueue.getCurrentPlayState()) {
		case 0:
			pl="本地缓存";
			setText(pl);
			break;
		case 1:		
			pl="正在播放广场列表";
			setText(pl);
			break;
		case 2:		
			pl="正在播放关注列表";
			setText(pl);
			break;
		case 3:
		case 4:
			if (!DataHelper.IsEmpty(PlayQueue.getCurrentPlayUid())) {
				if (UserInfoPool.isContainUser(PlayQueue.getCurrentPlayUid())) {
					String title=UserInfoPool.getUserInfo(PlayQueue.getCurrentPlayUid()).getName();
					pl="正在播放#"+title+"#";
					setText(pl);
				}
			}
			break;
		case 5:
			setText("正在播放喜欢列表");
			break;
		case 6:
			String keyWord=PlayQueue.getSearchMyLikeMusicKeyWord();
			pl="喜欢的歌";
			if (!DataHelper.IsEmpty(keyWord)) {
				pl="正在播放#"+keyWord+"#";
			}
			setText(pl);
			break;
		case 7:
			pl="正在播放#"+PlayQueue.getSearchMusicKeyWord()+"#";
			setText(pl);
			break;
		case 8:
			pl="正在播放本地音乐";
			setText(pl);
			break;
		case 9:
			pl="正在播放推荐列表";
			setText(pl);
			break;
		case 10:
			pl="#"+PlayQueue.getCurrentPlayMusicName()+"#";
			setText(pl);
			break;
		case 11:
			pl="正在播放#"+PlayQueue.getSearchTopicName()+"#";
			setText(pl);
			break;
		case 12:
			pl="正在播放我的Muzzik";
			setText(pl);
			break;
		case 13:
			pl="Muzzik推荐";
			setText(pl);
			break;
		default:
			pl="随机播放";
			setText(pl);
			break;
		}
		
		if (!DataHelper.IsEmpty(IMProfile.GetListentargetId())
				&&UserInfoPool.isContainUser(IMProfile.GetListentargetId())) {
			String name=UserInfoPool.getUserInfo(IMProfile.GetListentargetId()).getName();
			pl="正在和 "+name+" 一起听";
			setText(pl);
		}
	}
	
	/**
	 * Keeps the header and the player view showing the same text.
	 */
	public void setText(String playlistInfo){
		current_playlist_name.setText(playlistInfo);
		player.setText(playlistInfo);
	}
	
	
	/**
	 * Every background read and write in this class goes through this map.
	 */
	public HashMap<Object, Object> getCache()
	{
		return MuzzikMemoCache.getPlayerCache();
	}
	
	/**
	 * Draws the source onto a new bitmap of the same size and config; returns null if allocation
	 * or drawing fails.
	 */
	public Bitmap CopyBitmap(Bitmap srcBitmap)
	{
		Bitmap ret=null;
		try {
			int width = srcBitmap.getWidth();
			int height = srcBitmap.getHeight();

			ret = Bitmap.createBitmap(
					srcBitmap.getWidth(),
					srcBitmap.getHeight(),
					srcBitmap.getConfig());

			Canvas canvas = new Canvas(ret);
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			canvas.drawBitmap(srcBitmap, new Rect(0, 0, width, height), new Rect(0, 0,width, height), mPaint);
		} catch (OutOfMemoryError me) {
			if (lg.isDebug()) {
				me.printStackTrace();
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Runs one second after the fade of upcover is started. It releases the old UPPER, moves the
	 * BACKGOUND bitmap onto upcover at full alpha and stores it as UPPER.
	 */
	public void CopyBackgroundToUpper()
	{
		message_queue.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (getCache().containsKey(cfg_key.PLAYER_STR_UPPER)) {
						Bitmap upper=(Bitmap)getCache().remove(cfg_key.PLAYER_STR_UPPER);
						GabageCollectionHelper.ReleaseBitmap(upper);
						upper=null;
					}
					// remove leaves the BACKGOUND key empty. If the bitmap is missing or recycled,
					// upcover keeps its old drawable, but the old UPPER was already released
					// above.
					Bitmap background=(Bitmap)getCache().remove(cfg_key.PLAYER_STR_BACKGOUND);
					if (null!=upcover&&null!=background&&!background.isRecycled()) {
						Bitmap upper=background;
						upcover.setBackgroundDrawable(new MuzzikBitmapDrawable(upper));
						upcover.setAlpha(1.0f);
						getCache().put(cfg_key.PLAYER_STR_UPPER, upper);
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		}, 1000);
	}
	
	/**
	 * Runs on the handler's thread, posted by the worker in setBlurBackground, and acts at most
	 * once per track because of loadImageSuccess. The STORAGE entry is left in place, so STORAGE,
	 * BACKGOUND and later UPPER can all point to the same bitmap.
	 */
	public void AckImageLoadSuccess()
	{
		if (!loadImageSuccess) {
			try {
				Bitmap StorageBitmap=(Bitmap)getCache().get(cfg_key.PLAYER_STR_STORAGE);
				if (StorageBitmap!=null&&!StorageBitmap.isRecycled()) {
					if (getCache().containsKey(cfg_key.PLAYER_STR_BACKGOUND)) {
						Bitmap background=(Bitmap)getCache().remove(cfg_key.PLAYER_STR_BACKGOUND);
						MuzzikMemoCache.removeMemoCache(background);
						
						GabageCollectionHelper.ReleaseBitmap(background);
						background=null;
					}
					Bitmap background=StorageBitmap;

					getCache().put(cfg_key.PLAYER_STR_BACKGOUND, background);
					downcover.setBackgroundDrawable(new MuzzikBitmapDrawable(background));
					loadImageSuccess=true;
					AnimationHelper.addGraduallyDisappearAnimation(upcover);
					CopyBackgroundToUpper();
					// Tag 0 marks that upcover no longer stands for the default image, so the
					// default path in setBlurBackground may run again.
					upcover.setTag(0);
					
					MuzzikMemoCache.addMemoCache(background);
				}
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			} catch (OutOfMemoryError me) {
				if (lg.isDebug()) {
					me.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Throttled: a call 5000 ms after the last accepted one returns at once, while one after 12000
	 * ms goes ahead. Only tracks played by Muzzik id with an image key get cover art; a key whose
	 * file is absent triggers request 8280 to BackgroundService and no further action.
	 */
	public void setBlurBackground()
	{
		if (!loadImageSuccess) {
			if ((System.currentTimeMillis() - lastCallTime)<10000) {
				return ;
			}
			lastCallTime = System.currentTimeMillis();

			try {
				hasReqBackground=true;
				boolean hasImage=false;

				if (PlayQueue.isPlayByMuzzikId())
				{
					String msgid=PlayQueue.getCurrentPlayMuzzikId();
					if (TwDetailPool.isContain(msgid)) {

						HashMap<String, Object> data=TwDetailPool.getTwDetailInfo(msgid);

						if (data.containsKey(cfg_key.KEY_IMAGE)) {

							hasImage=true;

							String imgkey=(String)data.get(cfg_key.KEY_IMAGE);
							if (FileHelper.isFileExist(UserProfile.getDetailImageDir()+imgkey)) {

								// Decoding and blurring run off the UI thread; the current id is
								// read again because the track may have changed since the check
								// above.
								new Thread(){
									public void run()
									{
										String msgid=PlayQueue.getCurrentPlayMuzzikId();
										if (TwDetailPool.isContain(msgid)) {

											HashMap<String, Object> data=TwDetailPool.getTwDetailInfo(msgid);

											String imgkey=(String)data.get(cfg_key.KEY_IMAGE);

											boolean DealBlurImageSuccess=false;

											//If Blur Cache Exist
											if (FileHelper.isFileExist(UserProfile.getDetailImageDir()+imgkey+cfg_key.KEY_BLUR)) {
												Bitmap StorageBitmap=BitmapFactory.decodeFile(UserProfile.getDetailImageDir()+imgkey+cfg_key.KEY_BLUR);
												if (StorageBitmap!=null) 
												{
													getCache().put(cfg_key.PLAYER_STR_STORAGE, StorageBitmap);	
													DealBlurImageSuccess=true;
													
													MuzzikMemoCache.addMemoCache(StorageBitmap);
												}
											}

											if (!DealBlurImageSuccess) {
												Bitmap tmp=BitmapFactory.decodeFile(UserProfile.getDetailImageDir()+imgkey);
												if (tmp!=null) {

													try {
														Bitmap StorageBitmap=DrawImageFitScreen(tmp,imgkey);
														if (StorageBitmap!=null) 
														{
															getCache().put(cfg_key.PLAYER_STR_STORAGE, StorageBitmap);	
															DealBlurImageSuccess=true;
															
															MuzzikMemoCache.addMemoCache(StorageBitmap);
														}

													} catch (OutOfMemoryError mne) {
														if (lg.isDebug()) {
															mne.printStackTrace();
														}
													} catch (Exception e) {
														
														if (lg.isDebug()) {
															lg.e(lg.fromHere(), lg._FUNC_(), "Draw BitmapDrable Fail -- DrawImageFitScreen");
														}
													}
													GabageCollectionHelper.ReleaseBitmap(tmp);
													tmp=null;
												}
											}

											// Posting to the handler moves the view updates in
											// AckImageLoadSuccess back to its thread.
											if (DealBlurImageSuccess&&message_queue!=null) {

												message_queue.post(
														new Runnable() {

															@Override
															public void run() {
																AckImageLoadSuccess();
															}
														});
											}
										}
									}
								}.start();
							}
							else {
								Bundle bundle=new Bundle();
								bundle.putInt(cfg_key.KEY_OPERATECODE, 8280);
								bundle.putString(cfg_key.KEY_IMAGE, imgkey);
								BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), 8280, bundle));
							}
						}
					}
				}
				
				//Use Default Background
				if (!hasImage) {
					// upcover's tag is player_bg after a default install and 0 after a cover
					// install. So back-to-back tracks without an image skip decoding the default
					// again.
					if (null==upcover.getTag()||R.drawable.player_bg!=(Integer)upcover.getTag()) {
						if (getCache().containsKey(cfg_key.PLAYER_STR_BACKGOUND)) {
							Bitmap background=(Bitmap)getCache().remove(cfg_key.PLAYER_STR_BACKGOUND);
							MuzzikMemoCache.removeMemoCache(background);
							GabageCollectionHelper.ReleaseBitmap(background);
							background=null;
						}
						if (getCache().containsKey(cfg_key.PLAYER_STR_STORAGE)) {
							Bitmap StorageBitmap=(Bitmap)getCache().remove(cfg_key.PLAYER_STR_STORAGE);
							// After AckImageLoadSuccess and CopyBackgroundToUpper, STORAGE can be
							// the very bitmap on upcover, so it is released only when it differs
							// from UPPER.
							if (StorageBitmap!=getCache().get(cfg_key.PLAYER_STR_UPPER)) {
								MuzzikMemoCache.removeMemoCache(StorageBitmap);
								GabageCollectionHelper.ReleaseBitmap(StorageBitmap);
							}
							StorageBitmap=null;
						}
						
						Bitmap background=BitmapFactory.decodeResource(getResources(), R.drawable.player_bg);
						if (background!=null) {
							getCache().put(cfg_key.PLAYER_STR_BACKGOUND, background);

							downcover.setBackgroundDrawable(new MuzzikBitmapDrawable(background));
							loadImageSuccess=true;
							background=null;
							AnimationHelper.addGraduallyDisappearAnimation(upcover);
							CopyBackgroundToUpper();
							upcover.setTag(R.drawable.player_bg);
							
							MuzzikMemoCache.addMemoCache(background);
						}
					}
				}
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			} catch (OutOfMemoryError me) {
				if (lg.isDebug()) {
					me.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Scales the image into a height × height square, crops the middle screen-width strip, blurs
	 * it and saves it as PNG. For example, on a 1080 × 1920 screen the square is 1920 × 1920 and
	 * left = (1920 − 1080) / 2 = 420, so the crop spans x 420 to 1500. The input and each
	 * intermediate are released along the way.
	 */
	public Bitmap DrawImageFitScreen(Bitmap orgin,String imgkey)
	{
		Bitmap background;
		{
			background=Bitmap.createBitmap(cfg_Device.getHeight(getApplicationContext()), cfg_Device.getHeight(getApplicationContext()),Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(background);
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(false);

			canvas.drawBitmap(orgin, new Rect(0, 0, orgin.getWidth(), orgin.getHeight()), new Rect(0, 0,cfg_Device.getHeight(getApplicationContext()),cfg_Device.getHeight(getApplicationContext())), mPaint);
			
			GabageCollectionHelper.ReleaseBitmap(orgin);

			Bitmap bitmap=Bitmap.createBitmap(cfg_Device.getWidth(getApplicationContext()), cfg_Device.getHeight(getApplicationContext()),Bitmap.Config.RGB_565);
			int left=(cfg_Device.getHeight(getApplicationContext())-cfg_Device.getWidth(getApplicationContext()))/2;
			Canvas canvas1 = new Canvas(bitmap);
			canvas1.drawBitmap(background, new Rect(left, 0, cfg_Device.getWidth(getApplicationContext())+left, cfg_Device.getHeight(getApplicationContext())), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), mPaint);
			
			GabageCollectionHelper.ReleaseBitmap(background);
			background=null;
			background=ImgHelper.convertToBlur(bitmap, 100, false);
			
			GabageCollectionHelper.ReleaseBitmap(bitmap);
			bitmap=null;
			
			// A failed write is only logged, and the blurred bitmap is still returned.
			try
			{
				String imgPath=UserProfile.getDetailImageDir()+imgkey+cfg_key.KEY_BLUR;
				FileOutputStream out=new FileOutputStream(new File(imgPath));
				background.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (OutOfMemoryError me) {
				if (lg.isDebug()) {
					me.printStackTrace();
				}
			} catch(Exception e){
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}
		return background;
	}
	

	
	/**
	 * Clears both layer drawables, drops the listeners and recycles the child views; cached
	 * bitmaps stay in the player cache.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		upcover.setBackgroundResource(0);
		downcover.setBackgroundResource(0);
		pageChaneListner=null;
		copyMusicInfoListner=null;
		
		player_option.recycle();
		player.recycle();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		player.onResume();
		
		// If the player cache has been emptied, both flags are reset so a background is loaded
		// again.
		if (!MuzzikMemoCache.ContainPlayerCache()) {
			loadImageSuccess=false;
			hasReqBackground=false;
		}
		
		
		// With nothing loaded or requested, the default UPPER is restored if absent, and a blur is
		// attempted 48 ms later.
		if ((!loadImageSuccess&&!hasReqBackground)) {
			try {
				if (!getCache().containsKey(cfg_key.PLAYER_STR_UPPER)) {
					Bitmap upper=BitmapFactory.decodeResource(getResources(), R.drawable.player_bg);
					getCache().put(cfg_key.PLAYER_STR_UPPER, upper);
					
					MuzzikMemoCache.addMemoCache(upper);
					
					upcover.setBackgroundDrawable(new MuzzikBitmapDrawable(upper));
				}
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			if (message_queue!=null) {
				message_queue.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						setBlurBackground();
					}
				}, 48);
			}
		}
	}
	
	/**
	 * Analytics and the player view are told the page has left the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		player.onPause();
	}
}
