/*
 * Lets the user share an item to WeChat chat or timeline, and reads WeChat sign-in results back
 * into the app. onCreate reads msgid from the launch extras. When msgid is set, it registers the
 * SDK and branches on shareType: an image is sent by file path, a URL is sent as a web page once
 * the trending cache is refreshed, and any other type is sent as a music message once its host is
 * resolved. When msgid is empty, and an auth attempt is recorded, the extras are parsed as an auth
 * response and the code is stored in UserProfile. Network and pool lookups run on worker threads,
 * which write shared fields and then post the WeChat send and finish() to the UI thread.
 */
package com.jallemex.Muzzik.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;

import com.jallemex.Muzzik.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import model.ImageStore;
import model.TwDetailPool;
import model.UserInfoPool;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;
import util.ui.ImgHelper;

public class WXEntryActivity extends Activity 
{
	/**
	 * Created only in regToWx, which onCreate calls only when msgid is non-empty; every send
	 * method dereferences it, so each must run after that call.
	 */
	private IWXAPI api;

	/**
	 * Key for TwDetailPool lookups, read from the launch extras; left empty, it makes onCreate
	 * treat the launch as an auth callback instead of a share.
	 */
	private String msgid = "";
	
	/**
	 * Chooses the branch in onCreate: image, url, or anything else for music; it is compared with
	 * equals, so a missing extra makes the call throw into onCreate's catch.
	 */
	private String shareType = "";
	
	/**
	 * Equal to KEY_SHARE_FOR_WECHAT selects the chat (session) sender; any other value, including
	 * null or empty, selects the timeline sender.
	 */
	private String shareFor = "";
	
	/**
	 * Written on the worker thread in getTmpToken and read on the UI thread as the music data URL;
	 * the write happens before the Runnable is posted.
	 */
	private String recommandHost = "";
	
	/**
	 * url, shareTitle and shareContent are filled only by the url branch of onCreate and read
	 * later by the two website senders.
	 */
	private String url = "";
	
	private String shareTitle = "";
	
	private String shareContent = "";
	
	/**
	 * Set only on share launches; read only to decide whether a success toast follows an ERR_OK
	 * response.
	 */
	boolean isForShare = false;
	boolean isForAuth = false;
	
	/**
	 * Creates and registers the API with the configured app id, then hands the launching intent to
	 * the SDK, whose handler below closes the activity on any response or request.
	 */
	private void regToWx()
	{
		api = WXAPIFactory.createWXAPI(this, cfgVersion.WXappId(), true);
		api.registerApp(cfgVersion.WXappId());
		api.handleIntent(getIntent(), new IWXAPIEventHandler(){
			@Override
			public void onResp(BaseResp resp) {
				if( lg.isDebug() ) lg.e(lg.fromHere(), "onResp", "arg0.errCode:" + resp.errCode);
				// Only ERR_OK on a share launch shows the success toast; cancel, denial or any
				// other code closes silently.
				if( resp.errCode ==  BaseResp.ErrCode.ERR_OK )
				{
					if( isForShare )
					{
						ToastHelper.SendToastMessage(BackgroundService.message_queue, "分享成功");
					}
				}
				
				finish();
			}
			
			@Override
			public void onReq(BaseReq req) {
				if( lg.isDebug() )
				{
					lg.e(lg.fromHere(), "onReq", "onReq " + req.toString());
				}
				// Requests from WeChat are only logged; the activity closes without answering
				// them.
				finish();
			}
		});
	}
	
	/**
	 * Resolves the music host for msgid on a background thread, then sends from the UI thread. If
	 * the hash or the host is empty, or an exception is caught, nothing is sent, a failure toast
	 * is shown and the activity finishes.
	 */
	private void getTmpToken()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					// A msgid missing from the pool falls through to the failure toast below.
					if( TwDetailPool.isContain(msgid) )
					{
						String hashCode = (String)TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_MUSICHASH);
						if( !DataHelper.IsEmpty(hashCode) )
						{
							// The host is derived from the stored music hash and becomes
							// musicDataUrl in the music senders.
							recommandHost = cfgUrl.getRecommandHost(hashCode);
							if( !DataHelper.IsEmpty(recommandHost) )
							{
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										// Only the muzzik share type sends anything; any other
										// type just finishes here, with no toast.
										if( !DataHelper.IsEmpty(shareType) && cfg_key.KEY_SHARE_TYPE_MUZZIK.equals(shareType) )
										{
											if( !DataHelper.IsEmpty(shareFor) && shareFor.equals(cfg_key.KEY_SHARE_FOR_WECHAT) )
											{
												sendMuzzikWXReq();
											}
											else
											{
												sendMuzzikWXMomentReq();
											}
										}
										
										finish();
									}
								});
								// Returning here skips the failure toast and the second finish
								// that follow the try block.
								return;
							}
						}
					}
				}
				catch( Exception ex )
				{
					if( lg.isDebug() )
					{
						ex.printStackTrace();
					}
				}
				// Reached by every path that did not return above: missing pool entry, empty hash,
				// empty host, or a caught exception.
				ToastHelper.SendToastMessage(BackgroundService.message_queue, "分享失败");
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						finish();
					}
				});
			}
		}.start();
	}
	
	/**
	 * 预加载首页trending
	 */
	private void getTrending()
	{
		new Thread()
		{
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The trending response is fetched and cached first; the share below runs whether
				// or not this request succeeded, because AckRequestTrending ignores failures.
				Message msg = HttpHelper.Get(cfgUrl.trending(), 0, nameValuePairs);
				AckRequestTrending(msg);
				
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Chat for KEY_SHARE_FOR_WECHAT, timeline for anything else.
						if( !DataHelper.IsEmpty(shareFor) && shareFor.equals(cfg_key.KEY_SHARE_FOR_WECHAT) )
						{
							sendWebsiteMuzzikWXReq();
						}
						else
						{
							sendWebsiteWXMomentReq();
						}
					
						finish();
					}
				});
			}
		}.start();
	}
	
	
	/**
	 * Runs on the calling worker thread and caches the trending JSON under the current user's id
	 * in cfg_cache.cacheTrending; a failed request or a parse or write error leaves the cache as
	 * it was.
	 */
	public void AckRequestTrending( Message msg )
	{
		if( HttpHelper.IsSuccessRequest(msg) )
		{
			try
			{
				JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
				ConfigHelper.WriteConfig(cfg_cache.cacheTrending, getApplicationContext(), UserProfile.getId(), jsonObject.toString());	
			}
			catch( Exception ex )
			{
				if( lg.isDebug() )
				{
					ex.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Clears any earlier auth code; handleIntent sets a new one only on ERR_OK with a
		// non-empty code.
		UserProfile.setWeChatCode("");
		
		if( lg.isDebug() )
		{
			// 打印启动参数
			Bundle bundle = getIntent().getExtras();
			if( bundle != null ) 
			{
				try
				{
					Set<String> keySet = bundle.keySet();
		            Iterator<String> iter = keySet.iterator();
		            while (iter.hasNext()) 
		            {
		            	String key = (String) iter.next();
		            	lg.i(lg.fromHere(), lg._FUNC_(), key+":"+bundle.get(key));
		            }
				}
				catch( Exception ex )
				{
				
				}
			}
		}
		
		// msgid stays empty when there are no extras or the key is absent, which sends control to
		// the auth branch below.
		if( ( getIntent() != null ) 
				&& ( getIntent().getExtras() != null  ) 
				&& (getIntent().getExtras().containsKey(cfg_key.KEY_MSGID)) ) 
		{
			msgid = getIntent().getExtras().getString(cfg_key.KEY_MSGID);
		}

		if( lg.isDebug() )
		{
			lg.e(lg.fromHere(), "WXEntryActivity", "msgid = " + msgid );
		}

		if( !DataHelper.IsEmpty(msgid) )
		{
			// Must come before api.isWXAppInstalled, since api is created here.
			regToWx();
			
			isForShare = true;
			
			shareFor = getIntent().getExtras().getString(cfg_key.KEY_SHARE_FOR);
			
			shareType = getIntent().getExtras().getString(cfg_key.KEY_SHARE_TYPE);

			// Without the client installed, a toast asks the user to install it and the activity
			// finishes.
			if( api.isWXAppInstalled() )
			{
				try
				{
					// Image shares first refresh the trending cache on a worker thread, then post
					// the timeline image send and finish to the UI thread.
					if( shareType.equals(cfg_key.KEY_SHARE_TYPE_IMAGE) )
					{
						new Thread()
						{
							public void run()
							{
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								Message msg = HttpHelper.Get(cfgUrl.trending(), 0, nameValuePairs);
								AckRequestTrending(msg);
								
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										ShareBitmapToMoment();
										
										finish();
									}
								});
							}
						}.start();
					}
					else if( shareType.equals(cfg_key.KEY_SHARE_TYPE_URL) )
					{
						// These extras are read before getTrending starts, because its UI-thread
						// Runnable reads them through the fields.
						url = getIntent().getExtras().getString(cfg_key.KEY_WEBSITE_URL);
						shareTitle = getIntent().getExtras().getString(cfg_key.KEY_TITLE);
						shareContent = getIntent().getExtras().getString(cfg_key.KEY_MSG);
						
						getTrending();
					}
					else
					{
						// Every other share type is treated as music and needs the pool entry for
						// msgid; getTmpToken checks it again on its own thread.
						if( TwDetailPool.isContain(msgid) )
						{
							getTmpToken();
						}	
					}
				}
				catch(Exception ex)
				{
					if( lg.isDebug() )
					{
						ex.printStackTrace();
					}
				}
			}
			else
			{
				ToastHelper.SendToastMessage(BackgroundService.message_queue, "请安装微信客户端");
				
				finish();
			}
		}
		else
		{
			// Without msgid, the intent is parsed as an auth result only when UserProfile records
			// an auth attempt; otherwise the activity closes at once.
			if( UserProfile.hasTryToAuth() )
			{
				handleIntent(getIntent());	
			}
			else
			{
				if( lg.isDebug() )
				{
					lg.e(lg.fromHere(), "WXEntryActivity", "msgid = " + msgid + " finish");
				}
				finish();
			}
		}
	}

	private void ShareBitmapToMoment()
	{
		// The image path is read from the ChoseMusic config; an empty path sends nothing, and the
		// caller still finishes.
		String imgPath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_SHARE_TO_WECHAT_IMG_PATH);
		
		if( lg.isDebug() )
		{
			lg.i(lg.fromHere(), lg._FUNC_(), "imgPath:" + imgPath);
		}
		
		if( !DataHelper.IsEmpty(imgPath) )
		{
			try
			{
				Bitmap bmp = BitmapFactory.decodeFile(imgPath);
					
				WXImageObject imageObject = new WXImageObject();
				// The image goes to WeChat by file path, not as bitmap bytes.
				imageObject.imagePath = imgPath;
			
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imageObject;
			
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;

				api.sendReq(req);
				
				if (bmp!=null && !bmp.isRecycled()) 
				{
					bmp.recycle();
				}
			}
			catch( OutOfMemoryError ofException )
			{
				if( lg.isDebug() )
				{
					ofException.printStackTrace();
				}
			}
		}
	}
	
	/**
	 *  分享音乐到朋友圈
	 */
	private void sendMuzzikWXMomentReq()
	{
		// musicUrl is the fixed store link and musicDataUrl is the host resolved by getTmpToken,
		// so this must run after that lookup.
		WXMusicObject musicObject = new WXMusicObject();
		musicObject.musicUrl = cfgUrl.QQ_APP_STORE;
		musicObject.musicDataUrl = recommandHost;
		
		if( lg.isDebug() )
		{
			lg.e(lg.fromHere(), "musicDataUrl", recommandHost);
		}
		
		String musicName = (String) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_MUSICNAME);
		// Names over 20 chars are cut to their first 20 plus three dots: a 25-char name becomes 23
		// chars.
		if( musicName.length() > 20 )
			musicName = musicName.substring(0, 20) + "...";
		
		WXMediaMessage musicmsg = new WXMediaMessage();
		musicmsg.title = musicName;
		musicmsg.description = (String) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_MUSICARTIST);
		musicmsg.mediaObject = musicObject;

		String uid = (String) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_UID);

		// The sharer's avatar, loaded at 80dp square from the avatar directory, becomes the
		// thumbnail only if the user is cached and the file loads; otherwise no thumbnail is sent.
		if( UserInfoPool.isContainUser(uid) )
		{
			Bitmap bd = ImageStore.loader.loadLocalDrawable(UserProfile.getAvatarDir() + UserInfoPool.getUserInfo(uid).getAvatar(),
				DataHelper.dip2px(getApplicationContext(), 80.0F),
				DataHelper.dip2px(getApplicationContext(), 80.0F));

			if( bd != null )
			{
				musicmsg.thumbData = ImgHelper.getBitmapBytesFromBitmap(bd, true);
			}
		}

		SendMessageToWX.Req musicreq = new SendMessageToWX.Req();
		musicreq.transaction = String.valueOf(System.currentTimeMillis());
		musicreq.message = musicmsg;
		musicreq.scene = SendMessageToWX.Req.WXSceneTimeline;

		if( lg.isDebug() )
		{
			lg.e(lg.fromHere(), "tracer", "api.getWXAppSupportAPI() = " + api.getWXAppSupportAPI());
			lg.e(lg.fromHere(), "tracer", "musicreq.scene = " + musicreq.scene);
			lg.e(lg.fromHere(), "tracer", "Req.WXSceneTimeline = " + SendMessageToWX.Req.WXSceneTimeline);
		}
		
		if( api.getWXAppSupportAPI() >= 0x21020001)
		{
			musicreq.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		
		// With the client installed, a false return from sendReq posts the failure toast.
		if( api.isWXAppInstalled() )
		{
			if( !api.sendReq(musicreq) )
			{
				ToastHelper.SendToastMessage(BackgroundService.message_queue, "分享失败");
			}
		}
		else
		{
			if( api.sendReq(musicreq) )
			{
				ToastHelper.SendToastMessage(BackgroundService.message_queue, "请安装微信客户端");	
			}
		}
	}

	/**
	 *  分享音乐到会话
	 */
	private void sendMuzzikWXReq()
	{
		// Builds the same music message as sendMuzzikWXMomentReq but sends it to WXSceneSession,
		// with no API-level check.
		WXMusicObject musicObject = new WXMusicObject();
		musicObject.musicUrl = cfgUrl.QQ_APP_STORE;
		musicObject.musicDataUrl = recommandHost;
		
		if( lg.isDebug() )
		{
			lg.e(lg.fromHere(), "musicDataUrl", recommandHost);
		}
		
		// Same 20-char cut as the timeline sender, which also needs the pool entry for msgid to
		// hold a name.
		String musicName = (String) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_MUSICNAME);
		if( musicName.length() > 20 )
			musicName = musicName.substring(0, 20) + "...";
		
		WXMediaMessage musicmsg = new WXMediaMessage();
		musicmsg.title = musicName;
		musicmsg.description = (String) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_MUSICARTIST);
		musicmsg.mediaObject = musicObject;

		String uid = (String) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_UID);

		if( UserInfoPool.isContainUser(uid) )
		{
			Bitmap bd = ImageStore.loader.loadLocalDrawable(UserProfile.getAvatarDir() + UserInfoPool.getUserInfo(uid).getAvatar(),
				DataHelper.dip2px(getApplicationContext(), 80.0F),
				DataHelper.dip2px(getApplicationContext(), 80.0F));

			if( bd != null )
			{
				musicmsg.thumbData = ImgHelper.getBitmapBytesFromBitmap(bd, true);
			}
		}

		SendMessageToWX.Req musicreq = new SendMessageToWX.Req();
		musicreq.transaction = String.valueOf(System.currentTimeMillis());
		musicreq.message = musicmsg;
		musicreq.scene = SendMessageToWX.Req.WXSceneSession;

		if( lg.isDebug() )
		{
			lg.e(lg.fromHere(), "tracer", "api.getWXAppSupportAPI() = " + api.getWXAppSupportAPI());
			lg.e(lg.fromHere(), "tracer", "musicreq.scene = " + musicreq.scene);
			lg.e(lg.fromHere(), "tracer", "Req.WXSceneTimeline = " + SendMessageToWX.Req.WXSceneTimeline);
		}
		
		if( api.isWXAppInstalled() )
		{
			if( !api.sendReq(musicreq) )
			{
				ToastHelper.SendToastMessage(BackgroundService.message_queue, "分享失败");
			}
		}
		else{
			if( api.sendReq(musicreq) )
			{
				ToastHelper.SendToastMessage(BackgroundService.message_queue, "请安装微信客户端");	
			}
		}
	}

	/**
	 *  分享网页到朋友圈
	 */
	private void sendWebsiteWXMomentReq()
	{	
		// Uses url, shareTitle and shareContent as set by onCreate's url branch; null values are
		// passed through unchanged.
		WXWebpageObject webObject = new WXWebpageObject();
		webObject.webpageUrl = url;

		WXMediaMessage musicmsg = new WXMediaMessage();
		musicmsg.title = shareTitle;
		musicmsg.description = shareContent;
		musicmsg.mediaObject = webObject;
		
		try
		{
			// 设置缩略图
			BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo120));
				
			if( bd != null )
			{
				musicmsg.thumbData = ImgHelper.getBitmapBytesFromBitmap(bd.getBitmap(), true);
			}
		}
		catch(Exception ex)
		{
			if( lg.isDebug() )
			{
				ex.printStackTrace();
			}
		}

		SendMessageToWX.Req webReq = new SendMessageToWX.Req();
		webReq.transaction = String.valueOf(System.currentTimeMillis());
		webReq.message = musicmsg;
		webReq.scene = SendMessageToWX.Req.WXSceneTimeline;
		
		if( lg.isDebug() )
		{
			lg.e(lg.fromHere(), "tracer", "api.getWXAppSupportAPI() = " + api.getWXAppSupportAPI());
			lg.e(lg.fromHere(), "tracer", "musicreq.scene = " + webReq.scene);
			lg.e(lg.fromHere(), "tracer", "Req.WXSceneTimeline = " + SendMessageToWX.Req.WXSceneTimeline);
			lg.e(lg.fromHere(), "tracer", "url = " + url);
			lg.e(lg.fromHere(), "tracer", "shareTitle = " + shareTitle);
			lg.e(lg.fromHere(), "tracer", "shareContent = " + shareContent);
		}
		
		if( api.getWXAppSupportAPI() >= 0x21020001)
		{
			webReq.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		
		if( api.isWXAppInstalled() )
		{
			if( !api.sendReq(webReq) )
			{
				ToastHelper.SendToastMessage(BackgroundService.message_queue, "分享失败");
			}
		}
		else
		{
			if( api.sendReq(webReq) )
			{
				ToastHelper.SendToastMessage(BackgroundService.message_queue, "请安装微信客户端");			
			}
		}
	}
	
	/**
	 *  分享网页到会话
	 */
	private void sendWebsiteMuzzikWXReq()
	{	
		// Chat counterpart of sendWebsiteWXMomentReq, using the icon_share_url_to_wechat resource
		// for the thumbnail.
		WXWebpageObject webObject = new WXWebpageObject();
		webObject.webpageUrl = url;

		WXMediaMessage musicmsg = new WXMediaMessage();
		musicmsg.title = shareTitle;
		musicmsg.description = shareContent;
		musicmsg.mediaObject = webObject;
	
		try
		{
			try
			{
				// 设置缩略图
				BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_url_to_wechat));
					
				if( bd != null )
				{
					musicmsg.thumbData = ImgHelper.getBitmapBytesFromBitmapForWebsite(bd.getBitmap(), true);
				}
				
				musicmsg.thumbData = ImgHelper.getBitmapBytesFromShareBitmapToWeChat(BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_url_to_wechat), true);
			}
			catch(OutOfMemoryError ofException)
			{
				if( lg.isDebug() )
				{
					ofException.printStackTrace();
				}
			}
		}
		catch(Exception ex)
		{
			if( lg.isDebug() )
			{
				ex.printStackTrace();
			}
		}

		SendMessageToWX.Req webReq = new SendMessageToWX.Req();
		webReq.transaction = String.valueOf(System.currentTimeMillis());
		webReq.message = musicmsg;
		webReq.scene = SendMessageToWX.Req.WXSceneSession;
		
		if( lg.isDebug() )
		{
			lg.e(lg.fromHere(), "tracer", "api.getWXAppSupportAPI() = " + api.getWXAppSupportAPI());
			lg.e(lg.fromHere(), "tracer", "musicreq.scene = " + webReq.scene);
			lg.e(lg.fromHere(), "tracer", "Req.WXSceneTimeline = " + SendMessageToWX.Req.WXSceneTimeline);
			lg.e(lg.fromHere(), "tracer", "url = " + url);
			lg.e(lg.fromHere(), "tracer", "shareTitle = " + shareTitle);
			lg.e(lg.fromHere(), "tracer", "shareContent = " + shareContent);
		}
		
		if( api.isWXAppInstalled() )
		{
			if( !api.sendReq(webReq) )
			{
				ToastHelper.SendToastMessage(BackgroundService.message_queue, "分享失败");
			}
		}
		else
		{
			if( api.sendReq(webReq) )
			{
				ToastHelper.SendToastMessage(BackgroundService.message_queue, "请安装微信客户端");			
			}
		}
	}

	/**
	 * A new intent for an existing instance goes through the same auth check as onCreate's
	 * no-msgid branch; share extras are not read here.
	 */
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);

		if( UserProfile.hasTryToAuth() )
		{
			handleIntent(intent);
		}
		else
		{
			if( lg.isDebug() )
			{
				lg.i(lg.fromHere(), lg._FUNC_(), "" + intent.getExtras().toString());
			}
		
			finish();
		}
	}
	
	/**
	 * Parses the extras as SendAuth.Resp; on ERR_OK a non-empty code is stored in UserProfile, and
	 * every result closes the activity.
	 */
	private void handleIntent(Intent intent)
	{
		SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());

		if( lg.isDebug() )
		{
			lg.e(lg.fromHere(), lg._FUNC_(), "resp.errCode:" + resp.errCode);
		}
		
		if( resp.errCode == BaseResp.ErrCode.ERR_OK )
		{
			if( lg.isDebug() )
			{
				lg.e(lg.fromHere(), lg._FUNC_(), "" + resp.openId);
				// 授权码不写入日志
				lg.e(lg.fromHere(), lg._FUNC_(), "code received: " + !DataHelper.IsEmpty(resp.code));
			}
			
			if( !DataHelper.IsEmpty(resp.code) )
				UserProfile.setWeChatCode(resp.code);
			
			// onCreate reaches handleIntent only when msgid is empty, so isForShare is true here
			// only when onNewIntent follows an earlier share launch.
			if( isForShare )
			{
				ToastHelper.SendToastMessage(BackgroundService.message_queue, "分享成功");	
			}
			
			finish();
		}
		else
		{
			finish();
		}
	}
	
}
