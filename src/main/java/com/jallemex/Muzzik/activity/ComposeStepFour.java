/*
 * Shows the last screen of a compose flow and turns the composed post into an upload task. The
 * screen shows the spoken words, the chosen music's name and artist and, when a chosen image or
 * lyric exists, a rendered image that arrives later through a Handler message. Pressing done
 * resets the share flags and gathers every stored compose value into a map (CollectData). DoPush
 * then wraps that map in a PutTaskItem, queues it, posts a start message to PushService and closes
 * the activity. Most values are read from the ChoseMusic config cache and from static UgcProfile
 * state that earlier steps fill in.
 */
package com.jallemex.Muzzik.activity;

import static config.cfg_cache.ChoseMusic;
import static config.cfg_key.*;
import static util.DataHelper.IsEmpty;
import static util.data.lg._FUNC_;
import static util.data.lg.fromHere;
import static util.data.lg.isDebug;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.IconButton;
import com.jallemex.Muzzik.view.MuzzikBitmapDrawable;
import com.jallemex.Muzzik.view.MuzzikRelativeLayout;
import com.jallemex.Muzzik.view.ShareMomentImageMuzzik;
import com.jallemex.Muzzik.view.UgcChoseLyric;
import com.jallemex.Muzzik.view.UgcSyncArea;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Device;
import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;

import java.io.File;
import java.util.HashMap;

import model.MusicStore;
import model.PutTask;
import model.PutTaskItem;

import profile.UgcProfile;
import profile.UserProfile;

import service.BackgroundService;
import service.PushService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.FileHelper;
import util.brocast.BrocastHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.ImgHelper;
import util.ui.MuzzikMemoCache;
import util.ui.RendWeiBoImageThread;
import util.ui.RenderLyricImageThread;
import util.ui.UIHelper;

public class ComposeStepFour extends BaseActivity{
	ShareMomentImageMuzzik msg_area;
	MuzzikRelativeLayout image_area;
	ImageView done;
	TextView msg;
	UgcSyncArea bottom_sync_area;
	UgcSyncArea above_sync_area;
	TextView music_name;
	TextView music_artist;
	MuzzikRelativeLayout image;
	ImageView like;
	ImageView play;
	/**
	 * Kept so the previous rendered bitmap can be released before a new one replaces it.
	 */
	Bitmap imageDrawable;
	IconButton back;
	/**
	 * The same Handler is also stored in BaseActivity's message_queue so the base class and the
	 * render thread post to one queue.
	 */
	Handler message_queue;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws, so the
		// window setup comes first.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_compose_step_four_share_url);
		Tag="ComposeStepFourShareUrl";
		Analyser.submitPageOpenToUmeng(getApplicationContext(),Tag);
		// The handler is built before initData because setImage passes message_queue to
		// RenderLyricImageThread. initPannel must also run before initData, since initData uses
		// the view fields it binds.
		initMessageQueue();
		initPannel();
		initData();
	}
	@SuppressLint("HandlerLeak")
	private void initMessageQueue(){
		this.message_queue=new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
				// Message 12336 is handled here. The image path is read under KEY_LYRIC_IMG_PATH,
				// while setImage checks KEY_IMG_PATH.
				case 12336:
					done.setVisibility(View.VISIBLE);
					try {
						String filePath=ConfigHelper.ReadConfig(ChoseMusic, ComposeStepFour.this.getBaseContext(), KEY_LYRIC_IMG_PATH);
						// The old bitmap is released before decoding the new one to keep peak
						// memory down. An OutOfMemoryError anywhere in this block skips the
						// remaining image steps, but done has already been made visible.
						GabageCollectionHelper.ReleaseBitmap(imageDrawable);
						imageDrawable=null;
						imageDrawable = BitmapFactory.decodeFile(filePath);
						// Rounds the corners with radius 5 before the bitmap is wrapped as the
						// image background and faded in.
						imageDrawable = ImgHelper.getRoundedCornerBitmapBase(imageDrawable, 5);
						image.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
						AnimationHelper.addGraduallyShowAnimation(image);
						RendWeiBoImageThread thread = new RendWeiBoImageThread(ComposeStepFour.this.getApplicationContext());
						thread.start();//添加合成微博图片的线程
					} catch (OutOfMemoryError e) {
						if(isDebug()){
							e.printStackTrace();
						}
					}
					if(!DataHelper.IsEmpty(UgcProfile.getLyric())){
						Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), cfg_key.UserAction.KEY_UA_USE_FONT, UgcProfile.getFontName());
					}
					break;
				default:
					// Any other message code goes to BaseActivity.DispatchMessage.
					DispatchMessage(msg);
					break;
				}
			}
		};
		super.message_queue=this.message_queue;
	}
	private void initPannel(){
		back=(IconButton) this.findViewById(R.id.back);
		back.setIcon(R.drawable.icon_normal_title_view_back);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_BACK);
				finish();
				ComposeStepFour.this.overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
			}
		});
		this.image_area=(MuzzikRelativeLayout) this.findViewById(R.id.image_area);
		this.msg_area=(ShareMomentImageMuzzik) this.findViewById(R.id.msg_area);
		this.done=(ImageView) this.findViewById(R.id.done);
		this.done.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_DONE);
				// The image is handed on only when a chosen image or a lyric exists, and only when
				// BackgroundService has a queue to receive it.
				if(UgcProfile.IsUseChoseImage()||!DataHelper.IsEmpty(UgcProfile.getLyric())){
					try{
						if(BackgroundService.message_queue!=null){
							String imgPath=ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), KEY_LYRIC_IMG_PATH);
							Bundle bundle=new Bundle();
							bundle.putString(KEY_TYPE, KEY_DETAIL_IMAGE);
							bundle.putString(KEY_IMG_PATH,imgPath);
							// Posts message 102 carrying the type KEY_DETAIL_IMAGE and the image
							// path. The file is then copied into the detail image directory, named
							// by its hash. Failures are swallowed and printed only in debug.
							BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),102, bundle));
							String hashCode=FileHelper.getFileQiniuHashCode(getApplicationContext(), imgPath);
							String newPath=UserProfile.getDetailImageDir()+hashCode;
							DataHelper.copyFile(imgPath, newPath);
						}
					}catch(Exception e){
						if(isDebug()){
							e.printStackTrace();
						}
					}
				}
				// The three share flags are reset before each visible sync area runs
				// CheckShareState, so the check starts from cleared flags.
				UgcProfile.resetNeedShareToMoment();
				UgcProfile.resetNeedShareToWeibo();
				UgcProfile.resetNeedShareToQzone();
				if(bottom_sync_area.getVisibility()==View.VISIBLE){
					bottom_sync_area.CheckShareState();
				}
				if(above_sync_area.getVisibility()==View.VISIBLE){
					above_sync_area.CheckShareState();
				}
				AnimationHelper.addAvatarAnimation(v,null,null);//动画效果
				// CollectData ends in DoPush, which calls finish(). The draft deletion below still
				// runs afterwards on the same click.
				CollectData();
				String id=ConfigHelper.ReadConfig(ChoseMusic, getApplicationContext(), KEY_ID);
				if(!DataHelper.IsEmpty(id)){
					Bundle bundle=new Bundle();
					// The stored draft id is parsed as an int, so it must be a numeric string.
					bundle.putInt(KEY_ID, Integer.parseInt(id));
					BrocastHelper.SendDeleteDraftBrocast(getApplicationContext(), bundle);
				}
			}
		});
		UIHelper.setImageViewResource(getApplicationContext(),done,R.drawable.icon_compose_done);
		UIHelper.setImageViewResource(getApplicationContext(),(ImageView) this.findViewById(R.id.title_img),R.drawable.title_compose_step_four);
		this.msg=(TextView) this.findViewById(R.id.msg);
		this.music_name=(TextView) this.findViewById(R.id.music_name);
		this.music_artist=(TextView) this.findViewById(R.id.music_artist);
		this.image=(MuzzikRelativeLayout) this.findViewById(R.id.image);
		this.like=(ImageView) this.findViewById(R.id.moved);
		this.play=(ImageView) this.findViewById(R.id.play);
		UIHelper.setImageViewResource(getApplicationContext(),this.like,R.drawable.icon_compose_share_url_like);
		UIHelper.setImageViewResource(getApplicationContext(),this.play,R.drawable.icon_compose_share_url_play);
		this.bottom_sync_area=(UgcSyncArea) this.findViewById(R.id.bottom_sync_area);
		this.above_sync_area=(UgcSyncArea) this.findViewById(R.id.above_sync_area);
	}
	/**
	 * Builds the parameter map for the upload task from UgcProfile and the ChoseMusic cache, then
	 * passes it to DoPush. The image hash and path are added only when a lyric image path is
	 * stored.
	 */
	private void CollectData(){
		HashMap<String,Object> Data=new HashMap<String,Object>();
		Data.put(KEY_MSG, UgcProfile.getSpeakWords());
		String imgPath=ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), KEY_LYRIC_IMG_PATH);
		if(!DataHelper.IsEmpty(imgPath)){
			Data.put(KEY_IMAGE, FileHelper.getFileQiniuHashCode(getApplicationContext(), imgPath));
			Data.put(KEY_IMG_PATH, imgPath);
		}
		Data.put(KEY_MUSICNAME, ConfigHelper.ReadConfig(ChoseMusic, this.getBaseContext(), KEY_MUSICNAME));
		Data.put(KEY_MUSICARTIST, ConfigHelper.ReadConfig(ChoseMusic, this.getBaseContext(), KEY_MUSICARTIST));
		// The color key gets the timestamp modulo 3. For example, a timestamp of 1001 gives 2.
		Data.put(KEY_MUSICCOLOR,DataHelper.CgetCurrentTimeStamp()%3);//0，1，2
		String duration=ConfigHelper.ReadConfig(ChoseMusic, getBaseContext(), KEY_MUSICDURATION);
		if(!DataHelper.IsEmpty(duration)){
			// A duration containing ':' is converted with CosttimeToDuration. Otherwise it is
			// parsed as an int, so "215000" becomes 215000.
			if(duration.contains(":")){
				Data.put(KEY_MUSICDURATION,DataHelper.CosttimeToDuration(duration));
			}
			else{
				Data.put(KEY_MUSICDURATION, Integer.parseInt(duration));
			}
		}
		String choseType=ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MUSIC_TYPE)+"";
		// The key depends on the music type: KEY_FILEPATH for local music, KEY_MUSICHASH
		// otherwise. Appending "" makes the value a String, so a null read becomes the text
		// "null".
		Data.put(choseType.equals(cfg_key.KEY_IN_LOCAL)?KEY_FILEPATH:KEY_MUSICHASH, choseType.equals(cfg_key.KEY_IN_LOCAL)?ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), KEY_FILEPATH)+"":ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), KEY_MUSICHASH)+"");
		if(choseType!=null&&choseType.equals(cfg_key.KEY_IN_LOCAL)){
			String filePath=ConfigHelper.ReadConfig(ChoseMusic , getBaseContext(), KEY_FILEPATH);
			String hashCode=FileHelper.getFileQiniuHashCode(getApplicationContext(), filePath);
			Data.put(KEY_FILENAME, DataHelper.GetFileNameFromFilePath(filePath));
			// For local files, the duration from MusicStore overwrites the cached one. If it is
			// empty, 240*1000 = 240000 is used.
			duration=MusicStore.GetDuration(getApplicationContext(), filePath, hashCode);
			if(!DataHelper.IsEmpty(duration)){
				if(duration.contains(":")){
					Data.put(KEY_MUSICDURATION,DataHelper.CosttimeToDuration(duration));
				}
				else{
					Data.put(KEY_MUSICDURATION, Integer.parseInt(duration));
				}
			}
			else{
				Data.put(KEY_MUSICDURATION, 240*1000);
			}
			// File size and bitrate are optional, so any exception here leaves both keys out.
			try{
				File f=new File(filePath);
				Data.put(KEY_SIZE, f.length()+"");
				Data.put(KEY_BITRATE, ""+MusicStore.GetMusicBitrate(getApplicationContext(), filePath, hashCode, (int)f.length()));
			}catch(Exception e){
				
			}
		}
		DoPush(Data);
	}
	/**
	 * Decides the task type from the map, builds and queues a PutTaskItem, starts PushService and
	 * closes the activity.
	 */
	public void DoPush(HashMap<String,Object> Data){
		if(isDebug()){
			lg.e(fromHere(),"DoPush",Data.toString());
		}
		boolean ServerHasFile=false;
		// ServerHasFile is true when a non-empty music hash is present, or when no local file name
		// was added. With maps from CollectData, local music gives false and other music gives
		// true.
		if(Data.containsKey(KEY_MUSICHASH)&&!IsEmpty((String)Data.get(KEY_MUSICHASH))){
			ServerHasFile=true;
		}else{
			if(!Data.containsKey(KEY_FILENAME)){
				ServerHasFile=true;
			}//else 有本地文件但没有音乐hash码的情形
		}
		PutTaskItem task=new PutTaskItem();
		Data.put(KEY_TYPE, ServerHasFile?"96":"10095");
        String id=ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getApplicationContext(), KEY_ID);
    	// Without a stored draft id, the task id is the current time in seconds, so 5000 ms gives
    	// 5. With a stored id, it must parse as an int.
    	task.taskId= IsEmpty(id)?System.currentTimeMillis()/1000:Integer.parseInt(id);
        task.taskType=ServerHasFile?96:10095;
        task.params=Data;
        boolean isSecret=true;
        String publicType=ConfigHelper.ReadConfig(ChoseMusic, getApplicationContext(), cfg_key.KEY_PUBLIC_TYPE);
        // The post is private unless the stored public type is empty or equals KEY_IS_PUBLIC.
        if(IsEmpty(publicType)||publicType.equals(cfg_key.KEY_IS_PUBLIC)){
			isSecret=false;
        }
        if(isSecret){
			// task.params is the same map as Data, so this flag also appears in the debug log
			// below.
			task.params.put(cfg_key.KEY_PRIVATE, true);
		}
        if(isDebug()){
  			lg.i(fromHere(), _FUNC_(), "" + Data.toString());
  		}
  		// The task is added to PutTask first. The message posted to PushService then carries only
  		// the task type and id.
  		PutTask.addTask(fromHere(), task);
  		PushService.PostMessage(PutTask.makePuskTaskMessage(ServerHasFile?96:10095,task.taskId)); //启动服务
  		UgcProfile.setIsJustUgcFinish();
		finish();
	}
	/**
	 * The three setters run in order inside one try. An OutOfMemoryError in one skips the ones
	 * after it.
	 */
	private void initData() {
		try{
			setMessage();
			setMusicInfo();
			setImage();
		}catch(OutOfMemoryError e){
			if(isDebug()){
				e.printStackTrace();
			}
		}
	}
	public void setMessage(){
		this.msg.setText(UgcProfile.getSpeakWords());
		this.msg.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
	}
	@SuppressLint("ResourceAsColor")
	@SuppressWarnings("deprecation")
	public void setMusicInfo(){
		music_name.setText(ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getApplicationContext(), KEY_MUSICNAME));
		music_artist.setText(ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getApplicationContext(), KEY_MUSICARTIST));
		this.music_name.setTextColor(Color.rgb(242, 106, 61));
		this.music_artist.setTextColor(Color.rgb(242, 106, 61));
		this.music_artist.setTextSize(11);
		UIHelper.InitTextView(getApplicationContext(), this.music_name, 1);
		UIHelper.InitTextView(getApplicationContext(), this.music_artist, 1);
	}
	@SuppressWarnings("deprecation")
	public void setImage(){
		try {
			String filePath=ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getApplicationContext(), KEY_IMG_PATH);
			if((!DataHelper.IsEmpty(filePath)&&UgcProfile.IsUseChoseImage())||!DataHelper.IsEmpty(UgcProfile.getLyric())){
				image.setVisibility(View.VISIBLE);
				UIHelper.setRelativeLayoutBackground(getApplicationContext(), image, R.drawable.icon_image_not_download);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.image.getLayoutParams();
				// The image height is the screen width minus 90dp. With a width of 1080 px at
				// density 3, that is 1080 − 270 = 810 px.
				params.height = cfg_Device.getWidth(getApplicationContext()) - DataHelper.dip2px(getApplicationContext(), 90);
				// The render thread gets message_queue. On this branch, done is made visible only
				// when message 12336 is handled.
				RenderLyricImageThread thread = new RenderLyricImageThread(getApplicationContext(),message_queue);
				thread.start();
				bottom_sync_area.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) this.findViewById(R.id.bottom_div).getLayoutParams();
				lparam.height = DataHelper.dip2px(getApplicationContext(), 20);
			}
			else{
				image.setVisibility(View.GONE);
				above_sync_area.setVisibility(View.VISIBLE);
				done.setVisibility(View.VISIBLE);
				// The font-use event is sent here only when a lyric exists. On the other branch,
				// the handler sends it instead.
				if(!DataHelper.IsEmpty(UgcProfile.getLyric())){
					Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), cfg_key.UserAction.KEY_UA_USE_FONT, UgcProfile.getFontName());
				}
				LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) this.findViewById(R.id.bottom_div).getLayoutParams();
				lparam.height = DataHelper.dip2px(getApplicationContext(), 10);
			}
		} catch (Exception e) {
			if(isDebug()){
				e.printStackTrace();
			}
		}
	}
	public void setAvatar(){
		
	}
	/**
	 * Configures the lyric view from UgcProfile: its text, font scale and action button, with no
	 * dotted line. It then applies the stored left and top margins to its RelativeLayout params.
	 */
	public void setLyric(){
		UgcChoseLyric choseLyric=(UgcChoseLyric) this.findViewById(R.id.chose_lyric);
		choseLyric.needChoseFontType();
    	choseLyric.setText(UgcProfile.getLyric());
    	choseLyric.Visiable();
    	choseLyric.showActionButton();
    	choseLyric.hideDottedLine();
    	choseLyric.resetFontSize(UgcProfile.getFontScaleProgress());
    	RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) choseLyric.getLayoutParams();
    	params.leftMargin=UgcProfile.getLeftMargin();
    	params.topMargin=UgcProfile.getTopMargin();
	}
	/**
	 * Sets image_area's background. It uses the chosen image with radius-10 corners when one is
	 * selected and decodes. Otherwise it falls back to the paper texture, read from
	 * MuzzikMemoCache when cached and set as a plain resource when not.
	 */
	public void setImageInfo(){
		String imgPath=ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getApplicationContext(), KEY_IMG_PATH);
		if(UgcProfile.IsUseChoseImage()&&!DataHelper.IsEmpty(imgPath)){
			Bitmap tmp=null;
			try {
				tmp = BitmapFactory.decodeFile(imgPath);
			} catch (OutOfMemoryError e) {
				if(isDebug()){
					e.printStackTrace();
				}
			}
			if(tmp!=null){
				try {
					// The rounded copy is kept in UgcProfile.cacheChoseImage, and the decoded
					// source is released right after. If rounding throws OutOfMemoryError, the
					// cached field keeps its earlier value.
					UgcProfile.cacheChoseImage=ImgHelper.getRoundedCornerBitmapBase(tmp, 10);
				} catch (OutOfMemoryError e) {
					if(isDebug()){
						e.printStackTrace();
					}
				}
				GabageCollectionHelper.ReleaseBitmap(tmp);
				image_area.setBackgroundDrawable(new MuzzikBitmapDrawable(UgcProfile.cacheChoseImage));
			}
			else{//否则，加载默认的背景图
				UIHelper.setRelativeLayoutBackground(getApplicationContext(), image_area, R.drawable.bg_compose_papertexture);
			}
		}
		else{
			Bitmap papertexture=MuzzikMemoCache.getBitmapFromResource(getApplicationContext(), R.drawable.bg_compose_papertexture);
			if(papertexture!=null){
				UgcProfile.cacheChoseImage=ImgHelper.getRoundedCornerBitmapBase(papertexture, 10);
				image_area.setBackgroundDrawable(new MuzzikBitmapDrawable(UgcProfile.cacheChoseImage));
			}
			else{
				UIHelper.setRelativeLayoutBackground(getApplicationContext(),image_area,R.drawable.bg_compose_papertexture);
			}
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Releases the shared cached image and clears the static reference, so it outlives this
		// activity only until destruction.
		GabageCollectionHelper.ReleaseBitmap(UgcProfile.cacheChoseImage);
		UgcProfile.cacheChoseImage=null;
		// Evicts the drawables this screen and its sync areas may have put in MuzzikMemoCache.
		MuzzikMemoCache.removeResource(R.drawable.icon_compose_setp_four_play);
		MuzzikMemoCache.removeResource(R.drawable.icon_compose_done);
		MuzzikMemoCache.removeResource(R.drawable.title_compose_step_four);
		MuzzikMemoCache.removeResource(R.drawable.title_compose_share_to_moment);
		MuzzikMemoCache.removeResource(R.drawable.icon_setting_message_remind_select);
		MuzzikMemoCache.removeResource(R.drawable.icon_setting_message_remind_unselect);
		MuzzikMemoCache.removeResource(R.drawable.icon_syn_to_moment);
		MuzzikMemoCache.removeResource(R.drawable.icon_syn_to_weibo);
		MuzzikMemoCache.removeResource(R.drawable.icon_syn_to_qzone);
		MuzzikMemoCache.removeResource(R.drawable.icon_not_syn_to_moment);
		MuzzikMemoCache.removeResource(R.drawable.icon_not_syn_to_weibo);
		MuzzikMemoCache.removeResource(R.drawable.icon_not_syn_to_qzone);
		MuzzikMemoCache.removeResource(R.drawable.icon_compose_share_url_like);
		MuzzikMemoCache.removeResource(R.drawable.icon_compose_share_url_play);
	}
}
