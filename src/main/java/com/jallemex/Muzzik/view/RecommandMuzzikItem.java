/*
 * Builds one row of a recommended-post list: it inflates its layout, sizes a square image area
 * from the screen width, fills name, time and message from a data map and wires avatar, repost,
 * share, comment, image and play clicks. setData binds the map, reads the author through
 * UserInfoPool and, when the post image is not yet in the detail image directory, downloads it to
 * the temp directory and copies it across. updateImage later decodes that stored file into
 * cacheImage, and recycle releases it. Most clicks are passed on as page-switch messages through
 * the Handler given to register, so register should come before setData, which hands that Handler
 * to the image and message listeners. Play clicks are throttled and, unless the post is already
 * the playing path, post a play request to the background service.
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

import com.jallemex.Muzzik.IM.util.IMHelper;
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
import model.MyReMuzzikAcitionRecord;
import model.TwDetailPool;
import model.UserInfoPool;

import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.ClickListener.mdListner;
import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.data.GabageCollectionHelper;
import util.data.PlayClickTime;
import util.data.lg;
import util.net.Analyser;
import util.net.Downloader;
import util.ui.ImgHelper;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class RecommandMuzzikItem extends RelativeLayout{
	
	ImageView avatar;
	TextView tv_uname;
	TextView tv_time;
	TextView tv_msg;
	IconButton reMuzzik;
	IconButton comment;
	IconButton share;
	RelativeLayout image;
	FrameLayout avatar_area;
	ImageView time_icon;
	
	/**
	 * The post map bound by setData; also read later by click handlers, updateImage and
	 * LoadMusicArea.
	 */
	HashMap<String,Object> data;
	RecommandPlayButton notice_play;
	
	Bitmap cacheImage;
	
	int image_width;
	
	boolean isRemuzzik;
	Handler message_queue;
	String uid	;
	String uimg	;
	String uname ;
	/**
	 * Id of the bound post, used as the key for TwDetailPool, the repost record and the play
	 * queue; starts empty so equals calls on it work before setData.
	 */
	public String mark_msgid="";
	
	/**
	 * Reset by setData so updateImage decodes again for a newly bound post, and set only once a
	 * bitmap is applied.
	 */
	boolean hasLoadImageSuccess=false;
	
	Context mContext;
	/**
	 * Wall-clock millis of the last accepted play click, used for the one-second throttle.
	 */
	long last_click_time=0;
	
	/**
	 * Drawable for the reposted icon, chosen in setData from the music colour.
	 */
	int resMuzziked;
	
	/**
	 * -1 means no play state has been read for this row since the last setData.
	 */
	int playState=-1;
	
	String tag="RecommandMuzziks";
	
	public RecommandMuzzikItem(Context context)
	{
		this(context, null);
	}
	
	public RecommandMuzzikItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext=context;
	
		LayoutInflater mInflater
		=( LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		mInflater.inflate(R.layout.recommand_muzzik_item, this);  

		// Must run after inflate, since init looks up the child views the layout has just added.
		init();
	}
	
	public void register(Handler msgQ)
	{
		message_queue=msgQ;
	}
	
	public void init() 
	{
		image =(RelativeLayout) findViewById(R.id.detail_image);
		avatar_area=(FrameLayout) findViewById(R.id.avatar_area);
		avatar =(ImageView) findViewById(R.id.avatar);
		tv_uname=(TextView) findViewById(R.id.uname);
		tv_time=(TextView) findViewById(R.id.time);
		time_icon=(ImageView) findViewById(R.id.time_icon);
		tv_msg=(TextView) findViewById(R.id.msg);
		reMuzzik=(IconButton) findViewById(R.id.remuzzik);
		share=(IconButton)findViewById(R.id.share);
		comment=(IconButton)findViewById(R.id.comment);
		reMuzzik.setIcon(R.drawable.icon_timeline_unremuzzik);
		comment.setIcon(R.drawable.icon_timeline_uncomment_sum);
		share.setIcon(R.drawable.icon_timeline_unshare);
	
		notice_play=(RecommandPlayButton)  this.findViewById(R.id.notice_play);
	
		// Layout params are set here, after every view reference exists.
		updateLayouts();
	}
	
	public void updateLayouts()
	{		
		// Example at 720 px width and density 2: the 22.5 dp margin is 45 px, so image_width = 720
		// - 90 = 630 px and the image is a 630 px square.
		int m_width=cfg_Device.getWidth(mContext);
		image_width=m_width-DataHelper.dip2px(mContext, 22.5F)*2;
	
		int top_margin=0;
		FrameLayout.LayoutParams fparams=(android.widget.FrameLayout.LayoutParams) image.getLayoutParams();
		fparams.width=image_width;
		fparams.height=image_width;
		fparams.leftMargin=DataHelper.dip2px(mContext, 22.5F);
		fparams.topMargin=top_margin;
		image.setLayoutParams(fparams);
		
		image.setBackgroundResource(R.drawable.icon_image_not_download);
		
		RelativeLayout text_area=(RelativeLayout) this.findViewById(R.id.text_area);
		fparams=(android.widget.FrameLayout.LayoutParams) text_area.getLayoutParams();
		fparams.width=image_width;
		fparams.leftMargin=DataHelper.dip2px(mContext, 22.5F);
		// The text area starts right below the square image.
		fparams.topMargin=top_margin+image_width;
		
		fparams=(android.widget.FrameLayout.LayoutParams) avatar_area.getLayoutParams();
		
		// Places the avatar so its vertical centre sits on the image's bottom edge: with a 630 px
		// image and an 80 px tall area the top margin is 630 - 40 = 590.
		fparams.topMargin=top_margin+image_width-fparams.height/2;
		fparams.leftMargin=DataHelper.dip2px(mContext, 20.0F);
		avatar_area.setLayoutParams(fparams);
	
		fparams=(android.widget.FrameLayout.LayoutParams) notice_play.getLayoutParams();
		fparams.topMargin=DataHelper.dip2px(mContext, 15.0F)+top_margin;	
		// Aligns the play button inside the image's right edge: at 720 px and density 2 that is
		// 720 - 45 - 30 - 60 = 585 px from the left.
		fparams.leftMargin=m_width-DataHelper.dip2px(mContext, 22.5F)-
				DataHelper.dip2px(mContext, 15.0F)-
				DataHelper.dip2px(mContext, 30.0F);
		
		notice_play.setLayoutParams(fparams);
		
		RelativeLayout.LayoutParams params=(android.widget.RelativeLayout.LayoutParams) tv_uname.getLayoutParams();
		params.topMargin=DataHelper.dip2px(mContext, 5.0F) ;
		params.leftMargin=DataHelper.dip2px(mContext, 60.0F);
		tv_uname.setLayoutParams(params);
	}
	
	public void isReMuzziked()
	{
		reMuzzik.setIcon(resMuzziked);
	}
	
	public void isNotReMuzziked()
	{
		reMuzzik.setIcon(R.drawable.icon_timeline_unremuzzik);
	}
	
	public void updateReMuzzikState()
	{
		// The OR means the local repost record can only turn the flag on, never clear it.
		isRemuzzik=isRemuzzik||MyReMuzzikAcitionRecord.isTwReMuzzik(mark_msgid);
		
		if(isRemuzzik==true)
		{//自己转发过
			isReMuzziked();
		}
		else
		{//还没有转发过
			isNotReMuzziked();
		}
	}
	
	public void setData(HashMap<String, Object> data_)
	{
		this.data=data_;	
		// Cleared first so a reused row does not keep the previous post's image as loaded.
		hasLoadImageSuccess=false;
		
		this.uid=(String) data.get(cfg_key.KEY_UID);
		// Name and avatar come from the user pool rather than the post map, keyed by the post's
		// uid.
		this.uimg=UserInfoPool.getUserInfo(uid).getAvatar();
		this.uname=UserInfoPool.getUserInfo(uid).getName();
		
		this.mark_msgid=(String) data.get(cfg_key.KEY_MSGID);	

		avatar_area.setOnClickListener(new WrapperClickListener(new ClickCallback() {

			@Override
			public void onClick(View v) {
			}

			@Override
			public void onClick() {
				Analyser.submitUserActionToUmeng(mContext, tag,cfg_key.UserAction.KEY_UA_AVTAR);
				// The avatar click does nothing when the user is not in the pool.
				if(UserInfoPool.isContainUser(uid))
				{
					HashMap<String, Object> params = new HashMap<String, Object>();
					//跳转到别人主页
					params.put(cfg_key.KEY_UID, uid);
					
					params.put(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(uid).getName());
					
					params.put(cfg_key.KEY_UIMG, UserInfoPool.getUserInfo(uid).getAvatar());
					
					// Page code 22 with the user's id, name and avatar is sent through
					// message_queue, as read at click time, once the avatar animation runs.
					AnimationHelper.addAvatarAnimation(
							avatar, 
							message_queue, 
							DataHelper.getPageSwitchMsg
							(
									message_queue, 
									22, 
									params
							)
					);
				}
			}
		}
				));
		
		updateAvatars();
		
		String msg=(String) data.get(cfg_key.KEY_MSG);
		String time=(String) data.get(cfg_key.KEY_TIME);	
		
		// Unboxed directly, so the map must hold a Boolean under this key.
		isRemuzzik=(Boolean) data.get(cfg_key.KEY_IS_REPOST);	
		isRemuzzik=isRemuzzik||MyReMuzzikAcitionRecord.isTwReMuzzik(mark_msgid);

		UIHelper.InitTextView(
				mContext, 
				tv_uname, 
				2, 
				15.0F, 
				cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME, 
				uname
		);
		
		UIHelper.InitTextView(
				mContext, 
				tv_time, 
				3, 
				8.5F, 
				cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME, 
				time
		);
		
		UIHelper.InitTextView(
				mContext, 
				tv_msg, 
				3, 
				15.0F, 
				cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG, 
				msg
		);
		
		UIHelper.AssignmentRecommandMuzzikMessage(
				mContext,
				message_queue,
				mark_msgid,
				tv_msg, 
				msg,
				tag
		);
		
		// Also unboxed directly; the same colour value drives the play button and the choice of
		// repost icon below.
		int Color=(Integer) data.get(cfg_key.KEY_MUSICCOLOR);
		notice_play.setColor(Color);
		
		setMusicData(data);
		
		// Colour 1 gives the pink icon, 2 orange, and any other value blue.
		switch(Color)
		{
			case 1:
			{
				resMuzziked=R.drawable.icon_timeline_remuzzik_pink;
				break;
			}
			case 2:
			{
				resMuzziked=R.drawable.icon_timeline_remuzzik_orange;
				break;
			}
			default:
			{
				resMuzziked=R.drawable.icon_timeline_remuzzik_blue;	
				break;
			}
		}

		reMuzzik.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {					
				// Only a new repost opens page 70; when already reposted, the click just records
				// the un-repost action.
				if(isRemuzzik==false)
				{
					SubmitBase(cfg_key.UserAction.KEY_UA_RETWIT);
					
					gotoListBase(70);
				}
				else
				{
					SubmitBase(cfg_key.UserAction.KEY_UA_UN_RETWIT);
				}
			}});

		if(isRemuzzik==true)
		{
			isReMuzziked();
		}
		else
		{
			isNotReMuzziked();
		}

		share.setOnClickListener(new View.OnClickListener()		  
		{

			@Override
			public void onClick(View arg0) {			
				SubmitBase(cfg_key.UserAction.KEY_UA_SHARE);
			
				gotoListBase(37);
			}});

		comment.setOnClickListener(new View.OnClickListener()	
		{
			@Override
			public void onClick(View arg0) {			
				SubmitBase(cfg_key.UserAction.KEY_UA_COMMENT);	
				
				gotoListBase(80);
			}});
	
		// Both listeners get the Handler held now, so a later register call does not reach them.
		image.setOnClickListener(new mdListner(message_queue,data));
		tv_msg.setOnClickListener(new mdListner(message_queue,data));

		//图片存储
		
		final String imagekey=(String)data.get(cfg_key.KEY_IMAGE);
		
		// No work when the post has no image key or the file is already stored; updateImage
		// decodes it later.
		if(DataHelper.IsEmpty(imagekey))
		{
		}
		else if(FileHelper.isFileExist(UserProfile.getDetailImageDir()+imagekey)==true)
		{//存在
		}
		else
		{//不存在，下载
			if(DataHelper.IsEmpty(imagekey))
				return;
		
			String url=cfgUrl.downloadDetailImage(imagekey);
		
			// The file lands in the temp directory first and is copied to the detail image
			// directory only on success.
			Downloader.downloadfile(url,UserProfile.getTempDir()+imagekey,
					new Downloader.DownloaderCallback() {

						@Override
						public void onSuccess(String filePath) {
							if(lg.isDebug())
							{
								lg.i(
										lg.fromHere(),
										"onSuccess",
										""+filePath
								);
							}
						
							// Uses the key taken when the download started, so a rebound row does
							// not change where the file is copied.
							DataHelper.copyFile(filePath,UserProfile.getDetailImageDir()+imagekey);
							// Tells the owner of message_queue that the image is now on disk, so
							// it can call updateImage.
							message_queue.sendEmptyMessage(8292);		
						}

						@Override
						public void onProgress(String filePath, int percent) {
						}

						@Override
						public void onFail(String filePath) {
								// Failure only shows a toast through the background service;
								// nothing is retried.
								ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese()?"\u56fe\u7247\u52a0\u8f7d\u5931\u8d25":"Image Load Fail");
						}});
		}
	}

	public void gotoListBase(int PAGW_CODE)
	{

		if(lg.isDebug())
		{
			lg.i(
					lg.fromHere(), 
					lg._FUNC_(), 
					"PAGW_CODE is "+PAGW_CODE
					);
		}

		if(message_queue!=null)
		{
			HashMap<String,Object> data_=new HashMap<String,Object>();
			data_.put(cfg_key.KEY_MSGID, data.get(cfg_key.KEY_MSGID));
			// Only the post id is passed, so the target page has to look up the rest from that id.
			message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, PAGW_CODE, data_));
		}
		else
		{
			if(lg.isDebug())
			{
				lg.i(
						lg.fromHere(), 
						lg._FUNC_(), 
						"message_queue is NULL"
						);
			}
		}
	}

	public void SubmitBase(String label) {
		Analyser.submitUserActionToUmeng(mContext, 
				tag, 
				label
				);	
	}
	
	public void	updateImage()
	{
		// A row loads its image only once per binding; after a success further calls return at
		// once.
		if(hasLoadImageSuccess==false)
		{
			MuzzikMemoCache.CheckImageCacheifNeedRemove(lg.fromHere());
			MuzzikMemoCache.CheckDetailImageCacheifNeedRemove(lg.fromHere());
			try
			{
				String imagekey=(String) data.get(cfg_key.KEY_IMAGE);
				try
				{
					// Decoded from the stored file, bounded to 375 dp each way; a null result
					// leaves the placeholder and the flag false so a later call tries again.
					cacheImage = ImageStore.loader.tryToLoadImageFromLocal(UserProfile.getDetailImageDir()+imagekey,
							DataHelper.dip2px(mContext, 375.0F),
							DataHelper.dip2px(mContext, 375.0F));

					if(cacheImage!=null)
					{
						// The bitmap is shown with rounded corners as the view background.
						image.setBackgroundDrawable(new MuzzikBitmapDrawable(
								ImgHelper.getRoundedCornerBitmap(cacheImage), 0,imagekey
						));
						hasLoadImageSuccess=true;
					}
					MuzzikMemoCache.addMemoCache(cacheImage);
				}
				catch(Exception e)
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
			}
			catch(OutOfMemoryError e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void setMusicData(HashMap<String,Object> data)
	{		
		// Resets the state before LoadMusicArea, which sets it again only when this post is the
		// one playing.
		playState=-1;
		LoadMusicArea();
		hidePlayer();
	}
	
	public void ClickPlayButton()
	{
		Analyser.submitUserActionToUmeng(
				this.getContext(), 
				tag, 
				cfg_key.UserAction.KEY_UA_PLAY
				);	

		// Posts missing from TwDetailPool cannot be played, because the play request is built from
		// the pool's entry.
		if(TwDetailPool.isContain(mark_msgid)==false)
		{
			return;
		}
		
		long ms2 = System.currentTimeMillis();
		// Example: last accepted click at 10,000 ms and a click at 10,600 gives 600 < 1000, so it
		// is dropped and the stamp stays; a click at 11,000 is accepted.
		if(ms2-last_click_time>=1000)
		{
			last_click_time=ms2;
		}
		else
		{
			return;
		}

		if(TwDetailPool.isContain(mark_msgid)==false)
		{
			if(lg.isDebug())
			{
				lg.e(
						lg.fromHere(), 
						lg._FUNC_(), 
						"[RETURN] Data Not In TwDetailPool"
						);
			}
			
			return;
		}	

		HashMap<String,Object> data=TwDetailPool.getTwDetailInfo(mark_msgid);

		// When this post is already the playing path, code 17 goes to the background service
		// instead of starting a new play.
		if(DataHelper.isSamePlayPath(mark_msgid))
		{
			BackgroundService.PostEmptyMessage(17);
		}
		else
		{
			int current_time_sec = (int) (System.currentTimeMillis()/1000);
			// A second, seconds-based limit shared through PlayClickTime; when hit, only a toast
			// is shown.
			if(PlayClickTime.isTooFrequently(current_time_sec))
			{
				ToastHelper.SendToastMessage(
						BackgroundService.message_queue, 
						cfg_Notice.CLICK_TOO_FREQUENTLY
						);
			
				return;
			}
			
			if(BackgroundService.message_queue!=null)
			{
				int duration=0;
				try
				{
					// Duration may be stored as an Integer or a String: an empty String gives 0
					// and any parse or cast failure leaves 0.
					Object duration_object=data.get(cfg_key.KEY_MUSICDURATION);
					if(duration_object instanceof Integer)
					{
						duration=(Integer) duration_object; 
					}
					else
					{
						if(DataHelper.IsEmpty((String) duration_object))
						{
							duration=0;
						}
						else
						{
							duration=Integer.parseInt((String) duration_object); 
						}
					}
				}
				catch(Exception e)
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				
				PlayService.setDuration(lg.fromHere(), duration);
				
				IMHelper.CancelListenRelation(mContext);

				PlayTask info=new PlayTask();
				info.setInfo(lg.fromHere(),9,data);
				// The task is set as current before the play message is posted.
				PlayQueue.setCurrentTask(info);
				
				Bundle bundle=new Bundle();
				bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);
				// With play-by-id, the post id is sent in the file path field.
				bundle.putString(cfg_key.KEY_FILEPATH, mark_msgid);
				
				bundle.putString(cfg_key.KEY_MUSICHASH, (String) data.get(cfg_key.KEY_MUSICHASH));
				
				BackgroundService.
				PostMessage(
						DataHelper.bundlePackageToMessage(
								new Message(), 
								cfg_Operate.OperateType.PLAY_MUSIC, 
								bundle
						));
				
				if(message_queue!=null)
				{
					// Lets the owning screen react once playback has been requested.
					message_queue.sendEmptyMessage(12319);
				}
			}
			else
			{
				if(lg.isDebug())
				{
					lg.i(lg.fromHere(), 
							lg._FUNC_(),
							"BackgroundService.message_queue is NULL");
				}
			}
		}
	}

	boolean isPlayingCurrentPage()
	{
		if(PlayQueue.isPlayByMuzzikId()==false)
		{
			return false;
		}
		// Only true when the queue plays by post id and its current id is this row's.
		return mark_msgid.equals(
				PlayQueue.getCurrentPlayMuzzikId());
	}
	
	public void LoadMusicArea()
	{
		notice_play.setOnClickListener(new WrapperClickListener(new ClickCallback() {

			@Override
			public void onClick(View view) {
			}

			@Override
			public void onClick() {
				ClickPlayButton();
			}

		}));

		// In state 2 the button is always shown stopped; otherwise it is hidden and playing only
		// for the post that is current.
		if(2!=PlayService.getCurrentState())
		{
			if(isPlayingCurrentPage()==false)
			{
				notice_play.Stop();
				notice_play.setVisibility(View.VISIBLE);
			}
			else
			{
				notice_play.Play();
				notice_play.setVisibility(View.GONE);
				playState=PlayService.getCurrentState();
				if(lg.isDebug())
				{
					lg.i(lg.fromHere(), 
							lg._FUNC_(),
							
							data.get(cfg_key.KEY_MUSICNAME)+
							" playState = "+playState);
				}
			}
		}
		else
		{
			notice_play.Stop();
			notice_play.setVisibility(View.VISIBLE);
		}
	}

	public void updatePlayState()
	{
		if(isPlayingCurrentPage()==true)
		{
			playState=PlayService.getCurrentState();
			// State 0 hides the button as playing and state 2 shows it stopped; any other state
			// leaves the button as it is.
			switch (playState)
			{
				case 0:
				{
					notice_play.Play();
					notice_play.setVisibility(View.GONE);
					break;
				}

				case 2:
				{					
					notice_play.Stop();
					notice_play.setVisibility(View.VISIBLE);
					break;
				}

				default:
					break;
			}
		}
		else
		{	
			// Any row that is not the current post shows a stopped button.
			notice_play.Stop();
			notice_play.setVisibility(View.VISIBLE);
		}
	}
	
	public void hidePlayer()
	{
	}

	public void updateAvatars() {
		try
		{
			// Failures are swallowed and logged only in debug builds, leaving the avatar as it
			// was.
			UIHelper.forceInitAvatar(
					this.avatar, 
					uid, 
					uimg
			);
		}
		catch(Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	
	public void recycle()
	{
		// The bitmap is taken out of the memory cache before it is released, then the reference is
		// nulled.
		MuzzikMemoCache.removeMemoCache(
				this.cacheImage
				);
		GabageCollectionHelper.ReleaseBitmap(this.cacheImage);
		this.cacheImage=null;
		
		MuzzikMemoCache.removeAvatar(this.uimg);
		
		// Clearing both backgrounds stops the views from pointing at the released bitmap and the
		// avatar.
		avatar.setBackgroundResource(0);
		image.setBackgroundResource(0);
	}

}
