/*
 * Launch screen that either forwards straight to a home page or, when a cached splash plan has an
 * entry whose time window covers now, downloads that entry's background and slogan images and
 * plays a timed splash before forwarding. onCreate builds the Handler first, then init chooses
 * between the two paths through CheckIsHasSplash. Each finished or already-present download posts
 * message 183, and once both files exist ShowPlanSplash lays out the images and a pulsing share
 * button. That button's animation chain ends by posting a page switch to GoToInfolist, and a
 * 6-second timeout forwards the same way if the files are still missing. Share taps go to WeChat
 * Moments when it is installed, otherwise to Weibo, and wait until the dispatcher has seen message
 * 12336.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Device;
import config.cfg_cache;
import config.cfg_key;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.FileHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.Downloader;
import util.ui.FontHelper;
import util.ui.ImgHelper;
import util.ui.MuzzikMemoCache;
import util.ui.RenderSplashImageThread;
import util.ui.UIHelper;

public class ActivityPage extends BaseActivity{

	RelativeLayout grub_background;
	ImageView imageViewslogen;
	ImageView ifHasActivityExistImageView;
	ImageView logo;
	/**
	 * Same Handler is also stored in the base class by initMessageQueue; every async path here
	 * checks it for null before posting.
	 */
	Handler message_queue;
	
	/**
	 * File names, inside the splash directory, of the first time-active plan entry's background
	 * and slogan images; CheckIfDownloadAll and ShowSplash read them.
	 */
	String backgroundKey = "";
	String slogenKey = "";
	ScaleAnimation scale_up_animation;
	ScaleAnimation scale_down_animation;
	/**
	 * Counts finished scale-down passes; compared against animiation_cnt to end the pulse loop.
	 */
	int scale_up_down = 0;
	/**
	 * Number of up/down pulse cycles before the fade-out; forced to 1 in debug builds.
	 */
	int animiation_cnt = 3;
	/**
	 * Same value as the page-switch case handled in DispatchMessage.
	 */
	private final int PAGE_SWITCH = 8195;
	
	/**
	 * Creates the Handler before init, because CheckIsHasSplash and the download callbacks skip
	 * the timeout and the 183 signals while message_queue is null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_page);
		// Tag is this file's own name and labels both the log lines and the Umeng page and action
		// reports.
		Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(),Tag);
		
		
		initMessageQueue();
		init();
	}
	
	
/**
 * Builds the default white screen with the logo and a bottom tagline, then forwards right away
 * unless a splash plan is active now.
 */
public void init(){
	
	grub_background = (RelativeLayout) findViewById(R.id.grub_background);
	logo = (ImageView) findViewById(R.id.logo);
	
	
	grub_background.setBackgroundResource(R.color.white);
	UIHelper.setImageViewResource(getApplicationContext(), logo, R.drawable.logo120);
	try {
		TextView ttv = new TextView(getApplicationContext());
		// The tagline uses this resource value as its view id so addShareButton can find it with
		// findViewById and hide it.
		ttv.setId(R.drawable.icon_add_muzzik);
		grub_background.addView(ttv);

	
		
		// Layout params exist only after addView, where the RelativeLayout parent supplies
		// RelativeLayout.LayoutParams; the catch keeps a layout failure from skipping the splash
		// check below.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ttv.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		params.bottomMargin = DataHelper.dip2px(getApplicationContext(), 50);
		
		FontHelper.setTypeface_AvenirNextLTProRegular(getApplicationContext(), ttv);
		
		ttv.setTextColor(Color.rgb(32, 31, 42));
		ttv.setText("Muzzik is more than music !");
	} catch (Exception e) {
		if(lg.isDebug()) e.printStackTrace();
		
	}
	
	
		boolean hasSplashPlan = CheckIsHasSplash();
		
		if(!hasSplashPlan){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			intent.setClass(this, HomePageNotAuth.class);
			// HomePage is chosen only when a token exists and its stored write time parses and is
			// under 180*24*60*60 = 15,552,000 old; a missing or unparsable time keeps
			// HomePageNotAuth.
			if(!DataHelper.IsEmpty(UserProfile.getToken())){
				String WriteConfigTime = ConfigHelper.ReadConfig(this, cfg_key.KEY_WRITE_TOKEN_TIME);
				if(lg.isDebug()) lg.i(lg.fromHere(), Tag, "WriteConfigTime:"+WriteConfigTime);
				if(!DataHelper.IsEmpty(WriteConfigTime)){
					try{
						long iWriteConfigTime = Long.parseLong(WriteConfigTime);
						long des =DataHelper.CgetCurrentTimeStamp()-iWriteConfigTime;
						if(lg.isDebug()) lg.i(lg.fromHere(), Tag, "iWriteConfigTime-des:"+des);
						
						// If both stamps are in seconds, a token written 10 days ago gives des =
						// 864,000, below the limit, so the logged-in page opens.
						if(des < 180*24*60*60){
							intent.setClass(this, HomePage.class);
						}
					}catch(Exception e){
						if(lg.isDebug()) e.printStackTrace();
					}
				}
			}
			
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in,R.anim.grow_fade_out_center);
		}
}

	
	/**
	 * Reads the cached splash JSON, starts downloads for each entry whose from/to window contains
	 * now, and returns true if any did; empty config, a parse error or no active entry returns
	 * false.
	 */
	private boolean CheckIsHasSplash(){
		boolean hasSplash = false;
		String splash = ConfigHelper.ReadConfig(cfg_cache.cacheSplash, getApplicationContext() ,cfg_key.KEY_SPLASH);
		if(!DataHelper.IsEmpty(splash))
		 try{
			 if(lg.isDebug()) lg.i(lg.fromHere(), Tag, "splash = "+splash);
			 JSONObject jsonObject = new JSONObject(splash);
			 
			 // Two shapes are accepted: a single entry marked by the LUC key, or an object holding
			 // an array of entries under KEY_SPLASHES.
			 if(jsonObject.has(cfg_key.LUC.isLucVersion)){
				 String from = jsonObject.optString(cfg_key.KEY_FROM);
					String to = jsonObject.optString(cfg_key.KEY_TO);
					from = DataHelper.translateServerTimeStamp(from);
					to = DataHelper.translateServerTimeStamp(to);
					// Server times are divided by 1000 before comparing with now; the window is
					// inclusive, so 1,000,000,000,000 becomes 1,000,000,000 and now equal to
					// either end still counts.
					long lfrom = Long.parseLong(from)/1000;
					long lto = Long.parseLong(to)/1000;
					long now = DataHelper.CgetCurrentTimeStamp();
					if(lfrom <= now && now <= lto){
						// hasSplash is passed before it flips to true, so only the first active
						// entry sets backgroundKey and slogenKey; later active entries are still
						// downloaded.
						downloadTask(hasSplash,jsonObject);
						hasSplash = true;
					}
			 }else{
				 // With no KEY_SPLASHES array optJSONArray gives null, length() throws, and the
				 // outer catch leaves the result false.
				 JSONArray jsonArray = jsonObject.optJSONArray(cfg_key.KEY_SPLASHES);
				 int len = jsonArray.length();
				 
					 for(int i=0;i<len;i++){	 
					// Per-item try: one malformed entry is skipped while the rest are still
					// checked.
					try{
					 JSONObject item =(JSONObject) jsonArray.get(i);
					 
					 if(lg.isDebug()) lg.e(lg.fromHere(), Tag, "splash = "+item.toString());
					 
					 String from = item.optString(cfg_key.KEY_FROM);
					 String to = item.optString(cfg_key.KEY_TO);
					 from = DataHelper.translateServerTimeStamp(from);
					 to = DataHelper.translateServerTimeStamp(to);
					 long lfrom = Long.parseLong(from)/1000;
					 long lto = Long.parseLong(to)/1000;
					 long now = DataHelper.CgetCurrentTimeStamp();
					 if(lfrom <= now && now <= lto){
						 downloadTask(hasSplash,item);
						 hasSplash = true;
					 }
					}catch(Exception e){
						if(lg.isDebug()) e.printStackTrace();
					}
				 }
			 }
		 }catch(Exception e){
			 if(lg.isDebug()) e.printStackTrace();
		 }
		// Fallback: 6 seconds later, if either image file is still missing, the page switch to
		// target 17 forwards to the home page instead of waiting.
		if(hasSplash && message_queue != null){
			message_queue.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(!CheckIfDownloadAll()){
						Message msg = DataHelper.getPageSwitchMsg(message_queue, 17, null);
						 if(message_queue != null){
			   					message_queue.sendMessage(msg);
			   				}
					}
				}
			}, 6*1000);
		}
		return hasSplash;
	}
	/**
	 * Downloads the entry's background image and its slogan image; the keys are recorded only for
	 * the first active entry (hasSplash false).
	 */
	public void downloadTask(boolean hasSplash, JSONObject task){
		try{
			String image = task.optString(cfg_key.KEY_IMAGE);
			if(!hasSplash) backgroundKey = image;
			downloadSplashRes(image,0);
			// Screens denser than 2.0 prefer the larger slogan variant, falling back to the normal
			// one when that field is empty.
			if(cfg_Device.getDensity(getApplicationContext()) > 2.0f){
				image = task.optString(cfg_key.KEY_TEXT_IMAGE_EX);
			}else{
				image = task.optString(cfg_key.KEY_TEXT_IMAGE);
			}
			if(DataHelper.IsEmpty(image)){
				image = task.optString(cfg_key.KEY_TEXT_IMAGE);
			}
			if(!hasSplash) slogenKey = image;
			downloadSplashRes(image,0);
			
		}catch(Exception e){
			if(lg.isDebug()) e.printStackTrace();
		}
	}
	/**
	 * Ensures the file named key is in the splash directory: an existing file signals 183 at once,
	 * otherwise it is fetched to the temp directory and copied over, with failures retried.
	 */
	public void downloadSplashRes(String key, final int deep){
		if(!FileHelper.isFileExist(UserProfile.getSplashDir()+key)){
			String url = cfgUrl.downloadSplashImage(key);
			Downloader.downloadfile(url, UserProfile.getTempDir()+key, new Downloader.DownloaderCallback() {
				
				@Override
				public void onSuccess(String filePath) {
					// The retry key is the downloaded file's name, taken from the temp path.
					String image = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);
					boolean isCopySuccess = DataHelper.copyFile(filePath, UserProfile.getSplashDir()+image);
					if(message_queue != null){
		   					if(isCopySuccess){
		   						message_queue.sendEmptyMessage(183);
		   					}else{
		   						 // Retries run while deep < 3: calls with deep 0, 1, 2 and 3, so
		   						 // at most four attempts per file.
		   						 if(deep < 3) downloadSplashRes(image, deep+1);
		   					}
		   				}
				}
				
				@Override
				public void onProgress(String filePath, int percent) {
					
				}
				
				@Override
				public void onFail(String filePath) {
					String image = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);
					
					if(message_queue != null) 
						if(deep < 3) downloadSplashRes(image, deep+1);
					
				}
			});
		}else{
			if(message_queue != null) message_queue.sendEmptyMessage(183);
		}
	}
	/**
	 * True only when both the background and the slogan file are present in the splash directory.
	 */
	public boolean CheckIfDownloadAll(){
		boolean is_download_all = (FileHelper.isFileExist(UserProfile.getSplashDir()+backgroundKey)&& FileHelper.isFileExist(UserProfile.getSplashDir()+slogenKey))?true:false;
		if(lg.isDebug()) lg.i(lg.fromHere(), Tag, "is_download_all:"+is_download_all);
		return is_download_all;
	}
	
	/**
	 * Builds a pulse loop on the share button: scale up 10% about its centre for 1 s, back down
	 * for 1 s, repeated. With animiation_cnt 3, the third scale-down starts a 400 ms fade-out,
	 * then a switch to target 17, roughly 6.4 s in total.
	 */
	public void initAnimiation(){
		scale_up_animation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);///设置缩放动画的属性
		scale_up_animation.setDuration(1*1000);///设置动画的过渡时间
		scale_up_animation.setFillAfter(true);///保持动画状态
		
		
		
		scale_up_animation.setAnimationListener(new Animation.AnimationListener() {
			
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			 if(message_queue != null){
				 	
				 	// The next animation is started from a Handler post instead of directly inside
				 	// the end callback.
				 	message_queue.post(new Runnable() {
						
						@Override
						public void run() {
							ifHasActivityExistImageView.startAnimation(scale_down_animation);
						}
					});
					
			 } 
			}
		});
		
		
		
		scale_down_animation = new ScaleAnimation(1.1f, 1.0f,1.1f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//设置缩放动画的属性
		scale_down_animation.setDuration(1*1000);///设置动画的过渡时间
		scale_down_animation.setFillAfter(true);///保持动画状态
		
		
		
		scale_down_animation.setAnimationListener(new Animation.AnimationListener() {
			
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			 if(message_queue != null){	
			 
				 if(lg.isDebug()) lg.i(lg.fromHere(), Tag, "scale_up_down:"+scale_up_down);
				 if(lg.isDebug()) animiation_cnt = 1;
				 
				 // Pre-increment: the first finished scale-down makes the count 1, so cnt 3 ends
				 // the loop after exactly three cycles.
				 if( ++scale_up_down >= animiation_cnt){
					 
					 message_queue.post(new Runnable() {
							
							@Override
							public void run() {
								
							 // fillAfter keeps the button invisible after the fade; its end
							 // triggers GoToInfolist through the page-switch message.
							 AlphaAnimation alphaOut = new AlphaAnimation(1.0f,0.0f);
									alphaOut.setFillAfter(true);
									alphaOut.setDuration(400);
									alphaOut.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation arg0) {
											
									}
									
									@Override
									public void onAnimationRepeat(Animation arg0) {
										
									}
									
									@Override
									public void onAnimationEnd(Animation arg0) {
										Message msg = DataHelper.getPageSwitchMsg(message_queue, 17, null);
										 if(message_queue != null){
							   					message_queue.sendMessage(msg);
							   				}
										 
									}
								});
									ifHasActivityExistImageView.startAnimation(alphaOut);
									
							}
						});
				 }else{
						message_queue.post(new Runnable() {
							
							@Override
							public void run() {
								ifHasActivityExistImageView.startAnimation(scale_up_animation);
								
							}
						});	
				 } 
			 }
				
			}
		});
	}
	
	private void ShowSlogen(){

		// 3-second fade-in of the slogan from transparent, held opaque when done.
		AlphaAnimation showAnimation = new AlphaAnimation(0.0f,1.0f);
		 showAnimation.setDuration(3000);
		showAnimation.setFillAfter(true);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				
			}
		});
		
		imageViewslogen.startAnimation(showAnimation);
	}
	
	
	/**
	 * Guard, because 183 arrives once per ready file and this method can be reached several times.
	 */
	private boolean hasShowSPlash = false;
	/**
	 * Order matters: the slogan view must exist before ShowSplash sizes it, and the share button
	 * before its layout and animation are set up.
	 */
	public void ShowPlanSplash(){
		if(!hasShowSPlash){
			hasShowSPlash = true;
			addSlogen();
			ShowSplash();
			addShareButton();
			setShareButtonLayout();
			initAnimiation();
			ifHasActivityExistImageView.startAnimation(scale_up_animation);
			// Started with message_queue; the dispatcher's 12336 case is what lets a deferred
			// share tap proceed.
			RenderSplashImageThread t = new RenderSplashImageThread(getApplicationContext(), message_queue);
			t.start();
			
			
		}
	}
	public void ShowSplash(){
		try{
			try{
				if(FileHelper.isFileExist(UserProfile.getSplashDir()+backgroundKey)){
					int reqWidth =cfg_Device.getWidth(getApplicationContext());
					int reqHeight = cfg_Device.getHeight(getApplicationContext());
					
					// Background is decoded to about screen size, set as the root background and
					// kept in the memory cache.
					Bitmap background = ImgHelper.getImageFromFile(UserProfile.getSplashDir()+backgroundKey, reqWidth, reqHeight);
					if(background != null){
						grub_background.setBackgroundDrawable(new BitmapDrawable(background));
						MuzzikMemoCache.setSplashCache(background);
					}
				}
				if(FileHelper.isFileExist(UserProfile.getSplashDir()+slogenKey)){
					Drawable slogen;
					try{
						try{
							// Slogan is decoded at full size and its view sized by passing the
							// drawable's intrinsic width and height through dip2px.
							Bitmap bitmap = BitmapFactory.decodeFile(UserProfile.getSplashDir()+slogenKey);
							MuzzikMemoCache.setSlogenCache(bitmap);
							slogen = new BitmapDrawable(bitmap);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageViewslogen.getLayoutParams();
							params.width = DataHelper.dip2px(getApplicationContext(), slogen.getIntrinsicWidth());
							params.height = DataHelper.dip2px(getApplicationContext(), slogen.getIntrinsicHeight());
							imageViewslogen.setLayoutParams(params);
							if(lg.isDebug()) lg.e(lg.fromHere(), Tag, "w & h "+params.width+" "+params.height);
							imageViewslogen.setImageDrawable(slogen);
						}catch(Exception e){
							if(lg.isDebug()) e.printStackTrace();
						}
					}catch(OutOfMemoryError e){
						if(lg.isDebug()) e.printStackTrace();
					}
					
					// The fade-in runs whenever the slogan file exists, even if decoding it failed
					// above.
					ShowSlogen();
				}
				
				
			}catch(Exception e){
				if(lg.isDebug()) e.printStackTrace();
			}
		}catch(OutOfMemoryError e){
			if(lg.isDebug()) e.printStackTrace();
		}
	

	}
	/**
	 * Adds an empty slogan view at 47.5 dp from the top and 32.5 dp from the left; it must be
	 * added before its params are read.
	 */
	public void addSlogen(){
		imageViewslogen = new ImageView(getApplicationContext());
		grub_background.addView(imageViewslogen);
		
		try{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageViewslogen.getLayoutParams();
			params.topMargin = DataHelper.dip2px(getApplicationContext(),45+2.5f);
			params.leftMargin = DataHelper.dip2px(getApplicationContext(), 30+2.5f);
		}catch(Exception e){
			if(lg.isDebug()) e.printStackTrace();
		}
	}
	
	/**
	 * Adds the share button, hides the logo and tagline, and wires taps.
	 */
	public void addShareButton(){
		ifHasActivityExistImageView = new ImageView(getApplicationContext());
		ifHasActivityExistImageView.setImageResource(R.drawable.icon_share_splash_to_moment);
		grub_background.addView(ifHasActivityExistImageView);
		
		findViewById(R.id.logo).setVisibility(View.GONE);
		findViewById(R.drawable.icon_add_muzzik).setVisibility(View.GONE);
		ifHasActivityExistImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(getApplicationContext(),Tag,cfg_key.UserAction.KEY_SHARE_SPLASH);
				// A tap before the share image is ready sets NeedShare, so the 12336 case performs
				// the share later.
				if(ShareImageDrawSuccess) ShareSplash();
				else NeedShare = true;
			}
		});
	}
	
	
	/**
	 * Set by message 12336; lets taps share immediately.
	 */
	boolean ShareImageDrawSuccess = false;
	boolean NeedShare = false;		
	/**
	 * Shares to WeChat Moments if its package is installed, otherwise to Weibo if that app is
	 * installed; with neither, nothing happens.
	 */
	public void ShareSplash(){
		
		boolean hasInstallWeChat = false;
		try{
			List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
			int size = packages.size();
			for(int i=0;i<size;i++){
				PackageInfo packageInfo = packages.get(i);
				//过滤系统软件
				if((packageInfo.applicationInfo.flags&packageInfo.applicationInfo.FLAG_SYSTEM)==0){
			
					String  packageName = packageInfo.applicationInfo.packageName; 
					//当前安装的微信软件包名  
					if("com.tencent.mm".equals(packageName)){
						hasInstallWeChat = true;
						
						break;
					}
					
				}
			}
		}catch(Exception e){
			if(lg.isDebug()) e.printStackTrace();
		}
		// Hands the share to WXEntryActivity as an image share targeting Moments.
		if(hasInstallWeChat){
				Intent intent = new Intent();
				intent.putExtra(cfg_key.KEY_MSGID,cfg_key.KEY_SHARE_FOR_MOMENT);
				intent.putExtra(cfg_key.KEY_SHARE_FOR, cfg_key.KEY_SHARE_FOR_MOMENT);
				intent.putExtra(cfg_key.KEY_SHARE_TYPE, cfg_key.KEY_SHARE_TYPE_IMAGE);
				intent.setClass(ActivityPage.this,WXEntryActivity.class);
				
				try{
					startActivity(intent);
				}catch(Exception e){
					if(lg.isDebug()) e.printStackTrace();
				}
		}else{
			// Weibo API is created and registered once, then reused on later taps.
			if (weiboAPI == null) {
				weiboAPI = WeiboShareSDK.createWeiboAPI(ActivityPage.this, cfgVersion.WeiBoAppKey());
				weiboAPI.registerApp();
			}
			if(weiboAPI.isWeiboAppInstalled()){
				try{
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
					
					
					TextObject textObject = new TextObject();
					textObject.text="一起来玩Muzzik吧! #Muzzik#  安卓:http://short.example/android  iOS:http://short.example/ios";
					weiboMessage.textObject = textObject;
					
					
				
					// The image is attached only when the configured share-image path exists;
					// otherwise a text-only post is sent.
					weiboMessage.imageObject =null;
					String filePath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, ActivityPage.this, cfg_key.KEY_SHARE_TO_WECHAT_IMG_PATH);
					if(FileHelper.isFileExist(filePath)){
	 			        ImageObject imageObject = new ImageObject();
	 			        imageObject.imagePath=filePath;
	 			        weiboMessage.imageObject = imageObject;
	 			        
					}
			        SendMultiMessageToWeiboRequest request= new SendMultiMessageToWeiboRequest();
			        
			        // Current milliseconds serve as the request's transaction id.
			        request.transaction = String.valueOf(System.currentTimeMillis());
			        request.multiMessage = weiboMessage;
			        weiboAPI.sendRequest(request);
					
			        
				}catch(Exception e){
					if(lg.isDebug()) e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Pins the share button to the bottom-right corner with 25 dp margins; needs addShareButton
	 * first.
	 */
	public void setShareButtonLayout(){
		try{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ifHasActivityExistImageView.getLayoutParams();
			
			
			
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			params.rightMargin = DataHelper.dip2px(getApplicationContext(), 25);
			params.bottomMargin = DataHelper.dip2px(getApplicationContext(), 25);
		}catch(Exception e){
			if(lg.isDebug()) e.printStackTrace();
		}
	}
	
	/**
	 * Routes every message to DispatchMessage and shares the Handler with the base class.
	 */
	@SuppressLint("HandlerLeak")
	public void initMessageQueue(){
		message_queue = new Handler(){
	   		@Override
	   		public void handleMessage(Message msg) {
	   			DispatchMessage(msg);
	   		}
	   	};
	   super.message_queue = message_queue;
	}
   	
   	@Override
   	public void DispatchMessage(Message msg){
   		switch(msg.what){
   		// Share image ready; a share deferred by an earlier tap runs now.
   		case 12336:
   			ShareImageDrawSuccess = true;
   			if(NeedShare) ShareSplash();
   			break;
   		// A file became ready; the splash shows only once both images exist.
   		case 183:
   			if(CheckIfDownloadAll()) ShowPlanSplash();
   			break;
   		// Page switch: obj must be a Bundle with an int "url"; only 17 is handled, opening the
   		// home page, and other values are ignored.
   		case 8195:
   			int url = ((Bundle) msg.obj).getInt("url");
   			if(lg.isDebug()) lg.i(lg.fromHere(), Tag, "url "+url);
   			switch(url){
   			case 17:
   				GoToInfolist();
   				break;
   			}
   			break;
   		// Unknown codes fall through to the base activity.
   		default:
   			super.DispatchMessage(msg);
   			break;
   		}
   	}
   	/**
   	 * Opens HomePage for a token written less than 15,552,000 ago, otherwise HomePageNotAuth, with
   	 * the same rule as init.
   	 */
   	public void GoToInfolist(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		intent.setClass(this, HomePageNotAuth.class);
		if(!DataHelper.IsEmpty(UserProfile.getToken())){
			String WriteConfigTime = ConfigHelper.ReadConfig(this, cfg_key.KEY_WRITE_TOKEN_TIME);
			if(lg.isDebug()) lg.i(lg.fromHere(), Tag, "WriteConfigTime:"+WriteConfigTime);
			if(!DataHelper.IsEmpty(WriteConfigTime)){
				try{
					long iWriteConfigTime = Long.parseLong(WriteConfigTime);
					long des =DataHelper.CgetCurrentTimeStamp()-iWriteConfigTime;
					if(lg.isDebug()) lg.i(lg.fromHere(), Tag, "iWriteConfigTime-des:"+des);
					
					if(des < 180*24*60*60){
						intent.setClass(this, HomePage.class);
					}
				}catch(Exception e){
					if(lg.isDebug()) e.printStackTrace();
				}
			}
		}
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in,R.anim.grow_fade_out_center);
	}
	/**
	 * Opens Recommendation with the same fade transition.
	 */
	public void GoToRecommendation(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		intent.setClass(this, Recommendation.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in,R.anim.grow_fade_out_center);
	}
	/**
	 * Ends the Umeng analytics session segment for this page.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Resumes Umeng session tracking.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
