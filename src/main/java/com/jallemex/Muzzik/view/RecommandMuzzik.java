/*
 * A recommended-post card: a square detail image, the poster's avatar and name, message text,
 * time, song name and artist, plus like ("move") and play buttons. A host calls register to supply
 * its Handler and analytics tag, then setData for each post; setData resets image state, fills
 * text and colours, and starts loading the image. The click handlers post messages to that
 * Handler, to BackgroundService, or to TwHelper, and they read the current post from TwDetailPool
 * by mark_msgid. The host can refresh the card later with updatePlayState, updateLikeState,
 * updateAvatars, onPause and recycle.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;

import config.cfgUrl;
import config.cfg_Device;
import config.cfg_Font;
import config.cfg_Notice;
import config.cfg_key;
import config.cfg_Operate;

import java.util.HashMap;

import model.ImageStore;
import model.LikePool;
import model.TwDetailPool;
import model.UserInfoPool;

import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.data.GabageCollectionHelper;
import util.data.PlayClickTime;
import util.data.lg;
import util.media.DownloadSuccessPool;
import util.net.Analyser;
import util.net.Downloader;
import util.net.TwHelper;
import util.ui.ImgHelper;
import util.ui.UIHelper;

public class RecommandMuzzik extends FrameLayout{
	
	/**
	 * Context cached in init and used for sizing, text setup and analytics calls.
	 */
	Context mContext;
	public MovedButton move;
	public PlayButton play;
	public TextView tv_uname;
	public TextView tv_msg;
	public TextView tv_time;
	public TextView musicname;
	public TextView musicartist;
	public RelativeLayout image;
	RelativeLayout div_line;
	MuzzikImageView avatar;
	FrameLayout avatar_area;
	RelativeLayout title_area;
	TextView title;
    ImageView time_icon;
	/**
	 * Local like flag; clickMoveButton flips it and updateLikeState recomputes it.
	 */
	boolean ismoved = false;
	/**
	 * Counts updateImage attempts since the last setData; loading stops once it passes 10.
	 */
	public int retry_download_image_count = 0;
	/**
	 * Side length in px of the square image, computed in updateLayouts and reused for the offsets
	 * of the views below it.
	 */
	int image_width ;
    /**
     * Time of the last accepted play click, used for the one-second debounce in ClickPlayButton.
     */
    long last_click_time = 0;
    /**
     * Last play state drawn on the play button; -1 means nothing has been drawn yet, so the next
     * updatePlayState always redraws.
     */
    int playState = -1;
    /**
     * Theme index taken from the post: 1 selects pink, 2 orange, and any other value blue.
     */
    int color;
    String uid;
    String uname;
    String uimg;
    String tag="";
    /**
     * Message id of the shown post; the click handlers use it as the key into TwDetailPool.
     */
    String mark_msgid;
	/**
	 * The bitmap this card holds for its image; it is released before it is replaced and in
	 * onPause and recycle.
	 */
	Bitmap cacheImage;
	/**
	 * Host Handler set by register; while it is null, the root click and the like path send no
	 * message.
	 */
	Handler message_queue;//消息队列
	/**
	 * Once true, updateImage does nothing until setData or onPause clears it.
	 */
	boolean hasLoadImageSuccess = false;
	
	HashMap<String, Object> data;
	
	public RecommandMuzzik(Context context){
		this(context,null);
	}
	
    public RecommandMuzzik(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    /**
     * Must be called before clicks can navigate; tag is sent with every analytics event from this
     * card.
     */
    public void register(Handler msgQ,String tag){
    	message_queue = msgQ;
    	this.tag = tag;
    }
    
	/**
	 * Inflates the layout into this frame, looks up the child views, fixes the white title and
	 * song text styles, sizes the layout, and attaches the avatar and whole-card click handlers.
	 */
	public void init(){
		mContext = getContext();
		LayoutInflater.from(getContext()).inflate(R.layout.recommand_muzzik, this);
		image = (RelativeLayout) findViewById(R.id.detail_image);
		avatar = (MuzzikImageView) findViewById(R.id.avatar);
		avatar_area = (FrameLayout) findViewById(R.id.avatar_area);
		tv_uname = (TextView) findViewById(R.id.uname);
		tv_msg = (TextView) findViewById(R.id.msg);
		tv_time = (TextView) findViewById(R.id.time);
		time_icon = (ImageView) findViewById(R.id.time_icon);
		musicname = (TextView) findViewById(R.id.music_name);
		musicartist = (TextView) findViewById(R.id.music_artist);
		move = (MovedButton) findViewById(R.id.moved);
		play = (PlayButton) findViewById(R.id.play);
		div_line = (RelativeLayout) findViewById(R.id.div_line);
		title_area = (RelativeLayout) findViewById(R.id.title_area);
		title = (TextView) findViewById(R.id.title);
		title.setTextColor(cfg_Font.FontColor.WHITE);
		title.setTextSize((float) 13.0);
		UIHelper.InitTextView(mContext, musicartist, 1, 12.5f, cfg_Font.FontColor.WHITE, "");
		UIHelper.InitTextView(mContext, musicname, 1, 14.5f, cfg_Font.FontColor.WHITE, "");
		updateLayouts();
		avatar.setOnClickListener(new WrapperClickListener(new ClickCallback(){
			@Override
			public void onClick() {
				
			}

			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
				// Opens the profile, page switch code 22, only when both id and name are known; an
				// empty name from UserInfoPool silently ignores the tap.
				if(!DataHelper.IsEmpty(uid) && !DataHelper.IsEmpty(uname)){
					HashMap<String,Object> data = new HashMap<String,Object>();
					data.put(cfg_key.KEY_UID, uid);
					data.put(cfg_key.KEY_UNAME, uname);
					AnimationHelper.addAvatarAnimation(avatar_area, message_queue, DataHelper.getPageSwitchMsg(null, 22, data));
				}
			}
		}));
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_RECOMMAND_MUZZIKS);
				// Sends page switch code 23 with the pooled post detail only if the id is
				// non-empty, the post is pooled and a Handler is registered.
				if(!DataHelper.IsEmpty(mark_msgid))
					if(TwDetailPool.isContain(mark_msgid))
						if(message_queue!=null)
							message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 23, TwDetailPool.getTwDetailInfo(mark_msgid)));
				if(lg.isDebug())
					lg.i(lg.fromHere(),lg._FUNC_(),mark_msgid + " contains:" + TwDetailPool.isContain(mark_msgid));
			}
		});
	}
    
	/**
	 * Sizes the image as a square that fills the screen width minus 15dp on each side. For
	 * example, on a 1080 px screen where dip2px(15) returns 45, it is 990 by 990 px.
	 */
	public void updateLayouts(){
		int width = cfg_Device.getWidth(mContext);
		image_width =  width - DataHelper.dip2px(mContext, 30.0f/2) * 2;
		LayoutParams fparams = (LayoutParams) image.getLayoutParams();
		fparams.width = image_width;
		fparams.height = image_width;
		fparams.leftMargin = DataHelper.dip2px(mContext, 30.0f/2);
		fparams.rightMargin = DataHelper.dip2px(mContext, 30.0f/2);
		
		image.setBackgroundResource(R.drawable.icon_image_not_download);
		
		LayoutParams fparams1 = (LayoutParams) avatar_area.getLayoutParams();
		// Putting the top at image_width minus half the avatar height places the avatar's vertical
		// center at image_width px, across the image's lower edge.
		fparams1.topMargin = image_width - fparams1.height/2;
		fparams1.leftMargin =  DataHelper.dip2px(mContext, 75.0f/2);
		
		LayoutParams fparams2 = (LayoutParams) title_area.getLayoutParams();
		fparams2.leftMargin = DataHelper.dip2px(mContext, 30.0f/2);
		fparams2.topMargin = DataHelper.dip2px(mContext, 90.0f/2);
		
		RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) tv_uname.getLayoutParams();
		// The name, time and icon offsets are all measured from image_width, so they stay below
		// the image at any screen width.
		rparams.topMargin = image_width + DataHelper.dip2px(mContext, 15.0f/2);
		rparams.leftMargin = DataHelper.dip2px(mContext, 160.0f/2);
		
		RelativeLayout.LayoutParams rparams1 = (RelativeLayout.LayoutParams) tv_msg.getLayoutParams();
		rparams1.topMargin = DataHelper.dip2px(mContext, 30.0f/2);
		rparams1.leftMargin = DataHelper.dip2px(mContext, 36.0f/2);
		
		RelativeLayout.LayoutParams rparams2 = (RelativeLayout.LayoutParams) time_icon.getLayoutParams();
		rparams2.topMargin = image_width + DataHelper.dip2px(mContext, 25.0f/2);
		rparams2.rightMargin = DataHelper.dip2px(mContext, 30.0f/2);
		rparams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		RelativeLayout.LayoutParams rparams3 = (RelativeLayout.LayoutParams) tv_time.getLayoutParams();
		rparams3.topMargin = image_width + DataHelper.dip2px(mContext, 23.0f/2);
		rparams3.rightMargin = DataHelper.dip2px(mContext, 60.0f/2);
		rparams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	}
    
	/**
	 * Rebinds the card to a post, so recycled list items can reuse it. data must map
	 * KEY_MUSICCOLOR to an Integer, and setMusicData needs KEY_ISMOVED as a Boolean; a missing
	 * value throws on unboxing.
	 */
	public void setData(HashMap<String, Object> data_){
		// Releases the previous post's bitmap and restores the placeholder so a reused card never
		// shows the old image.
		onPause();
		title_area.setVisibility(View.GONE);
		hasLoadImageSuccess = false;
		retry_download_image_count = 0;
		data=data_;
		color = (Integer) data.get(cfg_key.KEY_MUSICCOLOR);
		if(data.containsKey(cfg_key.KEY_TITLE)){
			title_area.setVisibility(View.VISIBLE);
			title.setText((String)data.get(cfg_key.KEY_TITLE));
			switch(color){
			case 1:
				title_area.setBackgroundResource(R.drawable.bg_rmd_muzzik_title_pink);
				break;
			case 2:
				title_area.setBackgroundResource(R.drawable.bg_rmd_muzzik_title_orange);
				break;
			default:
				title_area.setBackgroundResource(R.drawable.bg_rmd_muzzik_title_blue);
				break;
			}
		}else{
			title_area.setVisibility(View.GONE);
		}
		// Name and avatar come from UserInfoPool by uid, not from data.
		uid = (String) data.get(cfg_key.KEY_UID);
		uname = UserInfoPool.getUserInfo(uid).getName();
		uimg = UserInfoPool.getUserInfo(uid).getAvatar();
		mark_msgid = (String) data.get(cfg_key.KEY_MSGID);
		if( !DataHelper.IsEmpty(uid) && !DataHelper.IsEmpty(uimg))
			UIHelper.IninAvatar(avatar, uid, uimg);
		String msg = (String) data.get(cfg_key.KEY_MSG);
		String time = (String) data.get(cfg_key.KEY_TIME);
		UIHelper.InitTextView(mContext, tv_uname, 2, 15.0f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME,uname);
		UIHelper.InitTextView(mContext, tv_time, 3, 8.5f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME,time);
		UIHelper.AssignmentRecommandContextMessage(mContext, message_queue, tv_msg,msg,tag);
		setMusicData(data);
		String imagekey = (String) data.get(cfg_key.KEY_IMAGE);
		
		// An image already cached on disk loads directly. Otherwise updateImage is tried only for
		// a non-empty key, and it may start a download.
		if(FileHelper.isFileExist(UserProfile.getDetailImageDir() + imagekey) ){
			updateImage();
		}else if(!DataHelper.IsEmpty(imagekey)){
			image.setBackgroundResource(R.drawable.icon_image_not_download);
			updateImage();
		}
	}

	/**
	 * Reattaches the move and play listeners on every call, themes both buttons, the song text and
	 * the divider by color, then forces a play-state redraw.
	 */
	public void setMusicData(HashMap<String, Object> data){
		ismoved = (Boolean) data.get(cfg_key.KEY_ISMOVED);
		String artist = (String) data.get(cfg_key.KEY_MUSICARTIST); 
		String name = (String) data.get(cfg_key.KEY_MUSICNAME);
		
		move.setOnClickListener(new WrapperClickListener(new ClickCallback(){
			@Override
			public void onClick() {
				clickMoveButton();
			}

			@Override
			public void onClick(View v) {

			}
		}));
		
		play.setOnClickListener(new WrapperClickListener(new ClickCallback(){
			@Override
			public void onClick() {
				ClickPlayButton();
			}

			@Override
			public void onClick(View v) {
				
			}
		}));
		
		switch (color) {
		case 1:
			move.setPink();
			play.setPink();
			UIHelper.AssignmentMusicItemPink(mContext,musicname,musicartist,name, artist);
			div_line.setBackgroundResource(R.drawable.bg_div_timeline_msg_pink);
			break;
			
		case 2:
			move.setOrange();
			play.setOrange();
			UIHelper.AssignmentMusicItemOrange(mContext,musicname,musicartist, name, artist);
			div_line.setBackgroundResource(R.drawable.bg_div_timeline_msg_orange);
			break;
		default:
			move.setBlue();
			play.setBlue();
			UIHelper.AssignmentMusicItemBlue(mContext,musicname,musicartist, name, artist);
			div_line.setBackgroundResource(R.drawable.bg_div_timeline_msg_blue);
			break;
		}
		
		if(ismoved)
			move.SetIsMoved();
		else 
			move.SetIsNotMoved();
		
		// Resetting to -1 makes updatePlayState redraw even if the service state equals the one
		// cached for the previous post.
		playState = -1;
		updatePlayState();
	}
	
	/**
	 * Without a token, only the login animation runs with page switch code 35. With a token, the
	 * handler logs a like or unlike, sends code 1069 or 68 to the host, sends the matching
	 * TwHelper request and flips the button.
	 */
	private void clickMoveButton() {
		if(DataHelper.IsEmpty(UserProfile.getToken())){
			Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_LIKE);
			if(message_queue!=null)
				AnimationHelper.addAvatarAnimation(move,message_queue,DataHelper.getPageSwitchMsg(message_queue, 35,null));
		}else{
			if(ismoved)
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_UN_LIKE);
			else
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_LIKE);
			HashMap<String,Object> data = TwDetailPool.getTwDetailInfo(mark_msgid);
			if (message_queue != null) {
				if (TwDetailPool.isContain(mark_msgid)) {
					String musicid = (String) data.get(cfg_key.KEY_MUSICHASH);
					// When either id looks like a timestamp, no message or request is sent, but
					// the button still flips below.
					if (!DataHelper.mayBeIsTimeStamp(musicid) && !DataHelper.mayBeIsTimeStamp(mark_msgid)) {
						Bundle bundle = DataHelper.getMovedMusicBundle(mark_msgid, musicid, musicartist.getText()
								.toString(),  musicname.getText().toString(),
								0);
						Message msg = DataHelper
								.bundlePackageToMessage(new Message(), ismoved ? 1069
										: 68, bundle);
						message_queue.sendMessage(msg);
						if (ismoved)
							TwHelper.RequestUnLikeTw(lg.fromHere(), bundle);
						else
							TwHelper.RequestLikeTw(lg.fromHere(), bundle);
					}
					if(move instanceof MovedButton){
						move.Oppsite();
						AnimationHelper.addMovedAnimation(move);
					}
				}
			}
			// Flips on every tap made while logged in, even when the Handler is null or the post
			// is not pooled.
			ismoved = !ismoved;
		}
	}
	
	/**
	 * Starts playback of the pooled post. It ignores unpooled posts and taps within one second of
	 * the last accepted one; replaying the same path only posts 17 to BackgroundService.
	 */
	public void ClickPlayButton(){
		Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_PLAY);
		if(TwDetailPool.isContain(mark_msgid)){
			long tick = System.currentTimeMillis();
			if(tick - last_click_time < 1*1000)
				return;
			last_click_time = tick;
			HashMap<String,Object> data = TwDetailPool.getTwDetailInfo(mark_msgid);
			if(DataHelper.isSamePlayPath(mark_msgid)){
	            BackgroundService.PostEmptyMessage(17);
			}else{
				// PlayClickTime receives whole seconds since the epoch and decides on a second
				// throttle; a rejected tap shows a toast.
				if(!PlayClickTime.isTooFrequently((int)(System.currentTimeMillis()/1000)))
				{
					if(BackgroundService.message_queue!=null){
						int duration = 0;
						// Duration may be stored as an Integer or a numeric String. An empty
						// string gives 0, and a bad number or another type is caught, so duration
						// stays 0.
						try{
							Object object = data.get(cfg_key.KEY_MUSICDURATION);
							if(object instanceof Integer){
								duration = (Integer)object;
							}else if(!DataHelper.IsEmpty((String)object)){
								duration = Integer.parseInt((String)object);
							}else{
								duration =  0;
							}
						}catch(Exception e){
							if(lg.isDebug())
								e.printStackTrace();
						}
						PlayService.setDuration(lg.fromHere(), duration);
						try{
							// The service receives at most the first 50 characters of the button's
							// string form.
							if(play.toString().length()>=50){
								PlayService.setClickButton(play.toString().substring(0, 50));
							}else{
								PlayService.setClickButton(play.toString());
							}
						}catch(Exception exception){
							exception.printStackTrace();
						}
						// The task is set on PlayQueue before the play request is posted. The
						// request asks BackgroundService to play by id, with the msgid as file
						// path and the song hash.
						PlayTask task = new PlayTask();
						task.setInfo("Recommand",TwDetailPool.getTwDetailInfo(mark_msgid));
						PlayQueue.setCurrentTask(task);
						Bundle bundle = new Bundle();
						bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);
						bundle.putString(cfg_key.KEY_FILEPATH, mark_msgid);
						bundle.putString(cfg_key.KEY_MUSICHASH, (String)TwDetailPool.getTwDetailInfo(mark_msgid).get(cfg_key.KEY_MUSICHASH));
						BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), cfg_Operate.OperateType.PLAY_MUSIC, bundle));
						if(message_queue!=null)
							message_queue.sendEmptyMessage(12319);
					}else if(lg.isDebug()){
						lg.i(lg.fromHere(),lg._FUNC_(), "BackgroundService.message_queue is NULL");
					}
				}else{
					ToastHelper.SendToastMessage(BackgroundService.message_queue , cfg_Notice.CLICK_TOO_FREQUENTLY);
				}
			}
		}
	}
	
	/**
	 * Touches the button only when PlayService's state differs from the cached playState, so it is
	 * cheap to call often.
	 */
	public void updatePlayState() {
		try {
			if (data != null && PlayService.getCurrentState()!=playState) {
				UIHelper.setPlayButtonState(play, (String) data.get(cfg_key.KEY_MSGID), PlayService.getCurrentState());
				playState = PlayService.getCurrentState();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Changes only the move button; play state and image stay untouched.
	 */
	public void updateLikeState(){
		// The post counts as liked if either the local LikePool or the stored detail says so; a
		// missing moved flag or a msgid that is not pooled counts as not liked.
		ismoved = LikePool.isTwLiked(mark_msgid) || (TwDetailPool.isContain(mark_msgid)
				&& Boolean.TRUE.equals(TwDetailPool.getTwDetailInfo(mark_msgid).get(cfg_key.KEY_ISMOVED)));
		if(ismoved)
			move.SetIsMoved();
		else move.SetIsNotMoved();
	}
	
	public void onResume(){
		
	}
	
	/**
	 * Frees the held bitmap and shows the placeholder; clearing hasLoadImageSuccess lets a later
	 * updateImage load again.
	 */
	public void onPause(){
		image.setBackgroundResource(R.drawable.icon_image_not_download);
		hasLoadImageSuccess = false;
		GabageCollectionHelper.ReleaseBitmap(cacheImage);cacheImage = null;
	}
	
	/**
	 * Like onPause, but keeps the current background.
	 */
	public void recycle(){
		try{
			hasLoadImageSuccess = false;
			GabageCollectionHelper.ReleaseBitmap(cacheImage);cacheImage = null;
		}catch(Exception e){
			if(lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Tries to show the image from the detail directory, or downloads it to the temp directory and
	 * tries again.
	 */
	public void updateImage(){
		// The counter is only incremented when no image is loaded yet. The attempt after setData's
		// reset is number 1; the 11th and later do nothing.
		if(!hasLoadImageSuccess && ++retry_download_image_count <= 10)
		try{
			GabageCollectionHelper.ReleaseBitmap(cacheImage);cacheImage = null;
			if(data!=null){
				String  imagekey = (String) data.get(cfg_key.KEY_IMAGE);
				cacheImage = null;
				// Decoded against a 315dp square bound on the local file.
				cacheImage = ImageStore.loader.tryToLoadImageFromLocal(UserProfile.getDetailImageDir() + imagekey, DataHelper.dip2px(mContext, 315), DataHelper.dip2px(mContext, 315));

				if (cacheImage != null) {
					// The rounded copy replaces the decoded original, which is released at once;
					// cacheImage keeps the copy so that a later release frees the bitmap in use.
					Bitmap tmp = ImgHelper.getRoundedCornerBitmap(cacheImage);
					GabageCollectionHelper.ReleaseBitmap(cacheImage);
					image.setBackgroundDrawable(new MuzzikBitmapDrawable(tmp,1,imagekey));
					cacheImage = tmp;
					hasLoadImageSuccess = true;
				} else {
					// The download is skipped when the temp file is already recorded as
					// downloaded, so a file that will not decode is not fetched again.
					if (!DataHelper.IsEmpty(imagekey)&&!DownloadSuccessPool.isDownloadSuccess(UserProfile.getTempDir()+ imagekey))
					{
						hasLoadImageSuccess = false;
						Downloader.downloadfile(cfgUrl.downloadDetailImage(imagekey),
								UserProfile.getTempDir()+ imagekey, new Downloader.DownloaderCallback() {

							@Override
							public void onSuccess(String filePath) {
								DownloadSuccessPool.AddDownloadSuccessRecord(filePath);
								if(lg.isDebug())
									lg.i(lg.fromHere(),"onSuccess",""+filePath);
								String imageKey = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);

								// 下载成功后复制到详情图片目录
								DataHelper.copyFile(filePath, UserProfile.getDetailImageDir() + imageKey);
								// The retry is posted to this view so that the UI is updated on
								// the main thread; the retry uses another count.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										updateImage();
									}
								});
							}

							private void runOnUiThread(Runnable runnable) {
								RecommandMuzzik.this.post(runnable);
							}

							@Override
							public void onProgress(String filePath, int percentage) {

							}

							@Override
							public void onFail(String filePath) {

							}
						});
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//更新头像
	public void updateAvatars(){
		// Reuses the uid and image URL from the last setData, for example after the avatar cache
		// changes.
		try{
			UIHelper.IninAvatar(avatar, uid, uimg);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
