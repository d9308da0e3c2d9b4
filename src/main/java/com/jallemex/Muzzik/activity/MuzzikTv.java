/*
 * Runs a stack of content pages (tweet detail, other user's detail, user list, topic search
 * result) inside one horizontally scrolling container, drawn over a framed snapshot of the screen.
 * Each new page is built, its view appended to `container` and its object appended to `sonPages`;
 * back scrolls one page left and then drops the last view and page. Messages from broadcasts,
 * dialogs and pages all arrive through `message_queue` and go through `DispatchMessage`. From
 * there they are routed to the top page, to every page, or to page-opening, delete, save, share
 * and auth handling. The activity kills other instances at start and shares a screen bitmap with
 * `MuzzikMemoCache`, releasing it only while `needReleaseCache` is still true.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.tv.activity.TvSearchTopicResult;
import com.jallemex.Muzzik.tv.activity.TvTwDetail;
import com.jallemex.Muzzik.tv.activity.TvUserDetailOther;
import com.jallemex.Muzzik.tv.activity.TvUserList;
import com.jallemex.Muzzik.tv.activity.baseTvPage;
import com.jallemex.Muzzik.view.DetailOptionDeleteDialog;
import com.jallemex.Muzzik.view.DetailSaveImageDialog;
import com.jallemex.Muzzik.view.MuzzikRelativeLayout;
import com.jallemex.Muzzik.view.PlayerLinearLayout;
import com.jallemex.Muzzik.view.ShareDialog;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Brocast;
import config.cfg_Device;
import config.cfg_Font;
import config.cfg_Operate;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import model.DeletePool;
import model.TopicPool;
import model.TwDetailPool;
import model.UserInfoPool;

import org.json.JSONObject;

import profile.AuthProfile;
import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.brocast.BrocastHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.TwHelper;
import util.ui.MuzzikMemoCache;

/**
 * Each page-opening path keeps `sonPages` and the children of `container` in the same order, so
 * the last list entry is always the visible top page.
 */
public class MuzzikTv extends BaseActivity
{
//	the type of the first page, passed in with the intent
	String					type														=	cfg_key.PageUse.KEY_PAGE_SQURE;
	
//	these params are calculated from device information
	int						widthOfScreen												=	0;
	/**
	 * Page height in pixels: the device height minus 57.5dp, set in `InitData`. For example, with
	 * a 1920 px screen where 57.5dp converts to 172 px, it is 1748.
	 */
	int						hightOfScreen												=	0;
	/**
	 * Local code, not a broadcast: the drawing thread in `DrawTvScreen` posts it once the framed
	 * background bitmap is ready.
	 */
	final int BROCAST_TV_SCREEN_DRAW_FINISH = 1034;
//	these variables control the state of the back events
	boolean					needReleaseCache											= true;
	/**
	 * Cleared while a back animation runs and set again 500 ms later, so repeated back presses
	 * cannot start overlapping removals.
	 */
	boolean					allowBack													= true;
	
//	the components for flip view
	PlayerLinearLayout		container;
	/**
	 * The page stack; the top page is always at `size() - 1`. It is set to null once the last page
	 * is destroyed or the activity is destroyed, and the surrounding try/catch blocks absorb later
	 * access.
	 */
	ArrayList<baseTvPage>	sonPages;
	ShareDialog shareDialog;
	
	
//	views
	RelativeLayout			back;
	ImageView				icon_back;
	RelativeLayout			close;
	ImageView				icon_close;
	TextView				title;
	RelativeLayout			title_area;
	MuzzikRelativeLayout	tv_frame;
	/**
	 * The save-image and delete dialogs are created on first use and reused; both are dismissed
	 * whenever either reports a choice.
	 */
	DetailSaveImageDialog  saveDlg;
	DetailOptionDeleteDialog deleteDlg;
	/**
	 * The calls below must keep their order. `InitViews` has to run before `InitData` because
	 * opening the first page needs `container` and `title`. The message queue must exist before
	 * `DrawTvScreen` and `RegisterBrocast` post to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_muzzik_tv);
		Tag  = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		if (null != transferData && transferData.containsKey(cfg_key.KEY_FROM) && cfg_key.KEY_NOTIFICATION.equals(transferData.getString(cfg_key.KEY_FROM))) 
		{
			Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag, cfg_key.KEY_NOTIFICATION);
		}
		else 
			Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		// The kill broadcast is sent before this activity registers its own receivers, so it is
		// aimed at other open instances.
		BrocastHelper.SendKillTvBrocast(getApplicationContext());
		InitMessageQueue();
		// Starts a background thread; its result comes back later as
		// `BROCAST_TV_SCREEN_DRAW_FINISH` on `message_queue`.
		DrawTvScreen();
		InitViews();
		InitData();
		RegisterBrocast();
		getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
		// Auth state is released on open. `CollectBeforeAuthParams` fills it again only when an
		// action needs login.
		AuthProfile.release();
	}
	/**
	 * Registers broadcast receivers that turn each broadcast into a message on `message_queue`,
	 * carrying the code paired with its type.
	 */
	public void RegisterBrocast() 
	{
		registerBrocast();
		addPlayerBrocast();
		addImageBrocast();
		addFollowBrocast();
		addHotRateUpdateBrocast(); 
		addProfileUpdateBrocast();
		//	bind brocast with process
		brocast_types.add(cfg_Brocast.BROCAST_REPLY_WITH_FILE);
		brocats_codes.add(8215);
		
		brocast_types.add(cfg_Brocast.BROCAST_REPLY_SUCCESS);
		brocats_codes.add(8211);
		
		brocast_types.add(cfg_Brocast.BROCAST_CACHE_TW_LOAD_SUCCESS);
		brocats_codes.add(8238);
		
		brocast_types.add(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
		brocats_codes.add(12318);
		
		brocast_types.add(cfg_Brocast.BROCAST_NOTIFICATION_UPDATE);
		brocats_codes.add(8231);
		
		brocast_types.add(cfg_Brocast.BROCAST_SMALL_DETAIL_IMAGE_FOR_DETAIL_LOAD_SUCCESS);
		brocats_codes.add(12311);
		
		brocast_types.add(cfg_Brocast.BROCAST_KILL_TV);
		brocats_codes.add(12329);
		
		// The loop runs over the whole lists, so any entries added by the helper calls above also
		// get receivers.
		int len = brocast_types.size();
		for (int i = 0; i < len; i++) 
		{
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i)));
		}
	}
	/**
	 * The Handler is an inner class of the activity, hence the lint suppression. Every message it
	 * receives is forwarded to `DispatchMessage` on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	public void InitMessageQueue()
	{
		message_queue = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DispatchMessage(msg);
			}
		};
	}
	
//	all the messages in this activity's message queue pass here
	@Override
	public void DispatchMessage(Message msg)
	{
		// In debug builds, logs every message except three frequent codes, to keep the log
		// readable.
		if (lg.isDebug()) 
			{
				if (msg.what != cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS && msg.what != cfg_Operate.OperateType.BROCAST_SMALL_DETAIL_IMAGE_FOR_DETAIL_LOAD_SUCCESS && msg.what != 8234) 
					{
						lg.i(lg.fromHere(), "msg.what", msg.what + " " + cfg_Operate.getMessageType(msg.what));
					}
			}
		// Codes handled here are routed either to the current page, to every page, or to local
		// handlers. Anything unmatched goes to the base class.
		switch (msg.what)
		{   
			// Without a token, the current page is first recorded for after login and then the
			// auth screen opens. With a token, the base class handles the message.
			case 50:
				if (DataHelper.IsEmpty(UserProfile.getToken())) 
				{
					CollectBeforeAuthParams();
					GotoAuth();
				}
				else
				{
					super.DispatchMessage(msg);
				}
				break;
			case 8195: DispatchPageSwitchMessage(msg);break;
			// The background is replaced with the cached, framed bitmap. If the cache was released
			// meanwhile, the null check leaves the current background in place.
			case BROCAST_TV_SCREEN_DRAW_FINISH: try {
				                                            Bitmap b = MuzzikMemoCache.getTvCache();
																if (b != null) tv_frame.setBackgroundDrawable(new BitmapDrawable(b));
				                                    } catch (Exception e) {
																if(lg.isDebug())  {e.printStackTrace(); } }	
												break;
			// These codes carry no payload and only the top page receives them; 8234 below goes to
			// every page instead.
			case 8220:
			case 8221:
			case 8222:
			case 8227:
			case 8237:
			case 8260:
			case 8292:
			case 12311:
			case 12319:
				DispatchEmptyBrocastMessage(msg.what);break;
			case 8234:
				DispatchEmptyBrocastMessageToAll(msg.what);break; 
			
			case 73: AckDeleteMuzzikSuccess(msg); break;
			case 8211:
			case 8215:
			case 12303:
				DispatchBrocastMessage(msg); break;	
			case 12313:
			case 12314:
				DispatchBrocastMessageToAll(msg); break;	
			
			case 12342: KeyBackEvent();break;
			// Code 12329 is the one paired with the kill broadcast. Clearing `needReleaseCache`
			// first keeps the shared screen cache alive for the instance that sent it.
			case 12329: needReleaseCache = false;finish();break;
			case 12289:DispatchPopupWindowAction(msg); break;
			default:  super.DispatchMessage(msg); 	break;
		}
	}
	/**
	 * Handles the reply to a delete request. A null response does nothing; a failed one shows a
	 * toast.
	 */
	public void AckDeleteMuzzikSuccess(Message msg)
	{
		JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
		if (null !=  jsonObject)
		{
			if(JSONHelper.IsSuccessRequest(jsonObject))
			{
				try
				{
					// The request bundle carries the deleted id. When the visible detail page
					// shows that same tweet, it is closed with a back step after the success
					// toast.
					String  mid = ((Bundle) msg.obj).getString(cfg_key.KEY_MSGID);
					DeletePool.DeleteTw(mid);
					baseTvPage  page = sonPages.get(sonPages.size() - 1);
					if (null != page && page instanceof TvTwDetail) 
					{
						String msgid = ((TvTwDetail)page).GetMuzzikId();
						if (mid.equals(msgid)) 
						{
							ToastHelper.SendToastMessage(BackgroundService.message_queue,  UserProfile.isChinese() ?   "\u5220\u9664\u6210\u529f" :  "delete success");
							KeyBackEvent();
						}
					}
				
				} catch(Exception e ) {if(lg.isDebug()) e.printStackTrace();}
			}
			else
			{
				ToastHelper.SendToastMessage(BackgroundService.message_queue,  UserProfile.isChinese() ?   "\u5220\u9664\u5931\u8d25" :  "delete failed");
			}
		}
	}
	/**
	 * Handles a choice from either option dialog. The bundle's `KEY_ID` holds the view id that was
	 * pressed.
	 */
	public void DispatchPopupWindowAction(Message msg)
	{  
		if(deleteDlg != null)  deleteDlg.dismiss();
		if (saveDlg != null) saveDlg.dismiss();
		Bundle bundle = (Bundle) msg.obj;
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), lg._FUNC_(),   bundle.toString());
		}
		int id = bundle.getInt(cfg_key.KEY_ID);
		switch (id) {
		case R.id.delete_muzzik:
			Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), cfg_key.UserAction.KEY_UA_DELETE_COMMENT, Tag);
			try {
				baseTvPage page = sonPages.get(sonPages.size() - 1);
				if (null != page && page instanceof TvTwDetail) { 
					String  msgid = ((TvTwDetail) page).GetMuzzikId();
					// Only a `TvTwDetail` on top can be deleted. The reply returns through
					// `message_queue`.
					TwHelper.RequestDeleteTw(message_queue, msgid);
				}
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.save_image:
			Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), cfg_key.UserAction.KEY_UA_SAVE_IMAGE, "");
			try {
				baseTvPage	page = sonPages.get(sonPages.size() - 1);
				if (null != page && page instanceof TvTwDetail) {
					String msgid = ((TvTwDetail) page).GetMuzzikId();
					if (TwDetailPool.isContain(msgid)) 
					{	
						// ready for save
						String imagekey = (String) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_IMAGE);
						// The detail image is expected under the detail image directory, named by
						// its image key. If it has not been downloaded yet, nothing is saved and
						// only a debug log is written.
						String filePath = UserProfile.getDetailImageDir() + imagekey;
						if (FileHelper.isFileExist(filePath)) 
						{
							// save to phone
							String newPath = UserProfile.getSaveImageDir() + DataHelper.stringToMD5(imagekey) + ".jpg";
							if (!FileHelper.isFileExist(newPath)) 
							{
								DataHelper.copyFile(filePath, newPath);
							}
							// The success toast is shown whether the file was just copied or
							// already existed.
							ToastHelper.SendToastMessage(BackgroundService.message_queue, "^_^ 图片保存成功");
							// Scanning the new file lets the system media store list it; the
							// callback is left empty.
							MediaScannerConnection.scanFile(this, new String[] {newPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(String path, Uri uri) {
								}
							});
						} else if (lg.isDebug()) {
							lg.e(lg.fromHere(), "NOT DOWNLOOAD AC", filePath+"");
						}
					}
				}
			} catch (Exception e) {
				if (lg.isDebug())
				{
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * Routes page-opening and page-level actions by the bundle's integer `"url"`. Codes without a
	 * case go to the base class.
	 */
	public void DispatchPageSwitchMessage(Message msg)
	{
		Bundle bundle = (Bundle) msg.obj;
		// The bundle is also converted into a `HashMap` for the `Add...` methods, so all its keys
		// reach the new page.
		int url = bundle.getInt("url");
		switch (url)
		{
			case 20:
			case 21:
			case 66:
			case 67:
			case 69:
				AddTvUserList(DataHelper.BundleToHashMap(bundle));break;
			case 22:
			case 40:
				try 
				{
					HashMap<String, Object> data = DataHelper.BundleToHashMap(bundle);
					String uid  = "";
					String uname = "";
					if (bundle.containsKey(cfg_key.KEY_UID)) 
					{
						 uid = bundle.getString(cfg_key.KEY_UID);
					}
					if (bundle.containsKey(cfg_key.KEY_UNAME)) 
					{
						uname  = bundle.getString(cfg_key.KEY_UNAME);
					}
					// When logged in and the target matches the logged-in user by id or by name,
					// nothing opens. Without a token, the check short-circuits and the page opens
					// normally.
					if  (   !DataHelper.IsEmpty(UserProfile.getToken()) 
							&& (UserProfile.getId().equals(uid) || UserProfile.getName().equals(uname))
						)  
					{
						// the logged-in user's own page is not opened here
					} 
					else 
					{
						boolean isNotSameUser = true;
						try 
						{   
							
							// Opening the user whose detail page is already on top would stack a
							// duplicate. In that case the large-avatar screen opens instead.
							if (sonPages.size() > 0) 
							{
								baseTvPage  page = sonPages.get(sonPages.size() - 1);
								if (null != page && page instanceof TvUserDetailOther) 
								{
									if  (uid.equals(((TvUserDetailOther)page).GetUid()))
									{
										isNotSameUser = false;
									}
								}
							}
						} catch(Exception e) { if (lg.isDebug()) {e.printStackTrace();}}
						if (isNotSameUser) 
						{
							AddTvUserDetailOther(data);
						}
						else   // alert now
						{
							Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_ALERT_LARGE_AVATAR);
							// The avatar screen receives the image key and uid from the same
							// bundle.
							Intent intent = new Intent();
							intent.putExtra(cfg_key.KEY_UIMG, bundle.getString(cfg_key.KEY_UIMG));
							intent.putExtra(cfg_key.KEY_UID, uid);
							intent.setClass(this, AlertAvatar.class);
							startActivity(intent);
							overridePendingTransition(R.anim.grow, R.anim.nothing);
						}
					}
				} catch (Exception e) { if (lg.isDebug()) { e.printStackTrace(); } }
				break;
			case 23:
				AddTvTwDetail(DataHelper.BundleToHashMap(bundle));break;
			case 52:
				AddTvSearchTopicResule(DataHelper.BundleToHashMap(bundle)); break;
			case 63:   ParticipateTopic(msg);break;
			case 35: CollectBeforeAuthParams();super.DispatchMessage(msg); break;
			case 78: GoToShareDestinationPage(msg); break;
			case 80:
				if (DataHelper.IsEmpty(UserProfile.getToken())) 
				{
					CollectBeforeAuthParams();
				}
				super.DispatchMessage(msg);break;
			case 82:  if (null == deleteDlg) {deleteDlg = new DetailOptionDeleteDialog(this); deleteDlg.register(message_queue); } deleteDlg.show(); break;
			case 88:  if (null == saveDlg) {saveDlg = new DetailSaveImageDialog(this); saveDlg.register(message_queue);} saveDlg.show();break;
			case 37: GoToSharePage(bundle);break;
		default:
			super.DispatchMessage(msg);
			break;
		}
	}
	/**
	 * Without a token, only the auth screen opens. Otherwise a non-empty topic name starts
	 * composing a new post about that topic.
	 */
	public void ParticipateTopic(Message msg)
	{ 
		if (DataHelper.IsEmpty(UserProfile.getToken())) {
			GotoAuth();
		} else {
			try {
				Bundle bundle = (Bundle) msg.obj;
				String topicName = bundle.getString(cfg_key.KEY_NAME);
				if (!DataHelper.IsEmpty(topicName)) 
				{
					// The chose-music config is reset and then preset. The message is the topic
					// name wrapped in `#`, so topic `rock` becomes `#rock#`, and the image path is
					// empty.
					ConfigHelper.DestoryChoseMusicProfile(getApplicationContext());
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, "0");
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MSG, '#' + topicName + '#');
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_IMG_PATH, "");
					Intent intent = new Intent();
					intent.setClass(this,  ComposeStepOneEx.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				}
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Stores the id in `share_msgid` for the later share step. Nothing happens when the id is
	 * empty or its detail is not in `TwDetailPool`.
	 */
	public void GoToSharePage(Bundle  bundle)
	{
		share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		if  (! DataHelper.IsEmpty(share_msgid) && TwDetailPool.isContain(share_msgid))
		{
			// A detail marked `KEY_PRIVATE` true only shows a toast. The flag is cast to
			// `Boolean`, so it must be stored as one.
			if (TwDetailPool.getTwDetailInfo(share_msgid).containsKey(cfg_key.KEY_PRIVATE) && 
				(Boolean)TwDetailPool.getTwDetailInfo(share_msgid).get(cfg_key.KEY_PRIVATE)) 
			{
				ToastHelper.SendToastMessage(message_queue, "\u79c1\u5bc6\u7684\u4fe1\u606f\u4e0d\u53ef\u4ee5\u5206\u4eab\u54e6");
			} 
			else 
			{
				// The share dialog is built and registered once, then reused for every later
				// share.
				if (null ==  shareDialog) 
				{
					shareDialog = new ShareDialog(this);
					shareDialog.setCanceledOnTouchOutside(true);
					shareDialog.register(message_queue);
				}
				shareDialog.show();
			}
		}
	}
	/**
	 * Closes the share dialog. For the weibo target only, it first renders a bitmap of the shared
	 * content into `shareBmp`; the base class handles every target afterwards.
	 */
	public void GoToShareDestinationPage(Message msg)
	{
		if (null != shareDialog) shareDialog.dismiss();
		Bundle params = (Bundle) msg.obj;
		// Any earlier `shareBmp` is released and nulled first. If no view matches below, it stays
		// null.
		if (params.getInt(cfg_key.KEY_ID) == R.id.share_to_weibo) 
		{
			ToastHelper.SendToastMessage(BackgroundService.message_queue, "\u6b63\u5728\u7ed8\u56fe");
			try {
					try {
							GabageCollectionHelper.ReleaseBitmap(shareBmp);
							shareBmp = null;
							baseTvPage page = sonPages.get(sonPages.size() - 1); 
							if (null != page) 
							{
								if (page instanceof TvTwDetail) 
								{
									TvTwDetail des = (TvTwDetail)page;
									// On a detail page, the list is moved to its first row and
									// drawn at its current width and height.
									des.getListView().setSelection(0);
									shareBmp = Bitmap.createBitmap( des.getListView().getWidth(),   des.getListView().getHeight(), Bitmap.Config.ARGB_8888 );
									des.getListView().draw(new Canvas(shareBmp));
								}
								else if  ((page instanceof TvUserDetailOther) || (page instanceof TvSearchTopicResult)) 
								{
									ListView  listview = null;
									if  (page instanceof TvUserDetailOther) 
									{
										listview = ((TvUserDetailOther)page).getListView();
									}
									else if (page instanceof TvSearchTopicResult) 
									{
										listview = ((TvSearchTopicResult)page).getListView();
									}
									
									if (null != listview) 
									{
									 // On user and topic pages, only rows currently attached to
									 // the `ListView` are searched. The first row whose
									 // `mark_msgid` equals `share_msgid` is drawn, and the loop
									 // stops there.
									 int len = listview.getChildCount();
								    	for (int i = 0; i < len; i++) {
								    		try {
								    			View child = listview.getChildAt(i);
								    			if (null != child) 
								    			{
								    				if (child instanceof TimelineContextView) 
								    				{
								    					if (((TimelineContextView)child).mark_msgid.equals(share_msgid)) 
								    					{
								    						shareBmp = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
								    						child.draw(new Canvas(shareBmp));
								    						break;
								    					} 
								    				}
								    				else if (child instanceof TimelineContextViewHasImage) 
								    				{
								    					if (((TimelineContextViewHasImage)child).mark_msgid.equals(share_msgid)) 
								    					{
								    						shareBmp = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
								    						child.draw(new Canvas(shareBmp));
								    						break;
								    					}
								    				}
								    			}
								    		} catch(Exception e) {  if(lg.isDebug()) e.printStackTrace(); }
								    	}
									}
								}
							}
							
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
				} catch(OutOfMemoryError e) 
				{
					if(lg.isDebug())  {e.printStackTrace(); } 
				} 
		}
		// Runs for every share target, after any bitmap work above.
		super.GoToShareDestinationPage(msg, Tag);
	}
	/**
	 * Saves the current page name and the top page's kind and key into `AuthProfile` before login.
	 * The type strings are the same ones `InitData` uses to reopen a page.
	 */
	public void CollectBeforeAuthParams()
	{
		try		{
					AuthProfile.setPageName(Tag);
					baseTvPage page  = sonPages.get(sonPages.size() - 1);
					if (page instanceof TvTwDetail) 
					{
						AuthProfile.setParams(cfg_key.KEY_TYPE, "TwDetail");
						AuthProfile.setParams(cfg_key.KEY_MSGID, ((TvTwDetail) page).GetMuzzikId());
					}
					else if (page instanceof TvUserDetailOther) 
					{
						AuthProfile.setParams(cfg_key.KEY_TYPE, "NewUserDetailOther");
						AuthProfile.setParams(cfg_key.KEY_UID, ((TvUserDetailOther)page).GetUid());
					}
					else if (page instanceof TvSearchTopicResult)
					{
						String topicId = ((TvSearchTopicResult)page).GetTopicId();
						AuthProfile.setParams(cfg_key.KEY_TYPE, "SearchTopicResult");
						AuthProfile.setParams(cfg_key.KEY_TOPICID, topicId);
						if (!DataHelper.IsEmpty(TopicPool.getTopicNameFromTopicId(topicId))) 
						{
							AuthProfile.setParams(cfg_key.KEY_NAME, TopicPool.getTopicNameFromTopicId(topicId));
						}
					}
					else if (page instanceof TvUserList)
					{
						AuthProfile.setParams(cfg_key.KEY_TYPE, "UserList");
						AuthProfile.setParams(cfg_key.KEY_REQURL, ((TvUserList) page).GetReqUrl());
					}
		  } catch(Exception e) {    if(lg.isDebug()) e.printStackTrace(); }
	}
	/**
	 * Passes the message to the top page only; an empty or null stack is ignored.
	 */
	public void DispatchBrocastMessage(Message msg)
	{
		try
		{
			if (null != sonPages  && sonPages.size() > 0) {
				baseTvPage top = sonPages.get(sonPages.size() - 1);
				if (null != top && top instanceof baseTvPage) {
					top.PostBrocastMessage(msg);
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Passes the message to every page in stack order; an exception from one page stops delivery
	 * to the rest.
	 */
	public void DispatchBrocastMessageToAll(Message msg)
	{
		try
		{
			if (null != sonPages  && sonPages.size() > 0) 
			{
				for (baseTvPage  page : sonPages) 
				{
					page.PostBrocastMessage(msg);
				}
			}
		} catch (Exception e) 
		{
			if (lg.isDebug()) {e.printStackTrace();}
		}
	}
	/**
	 * Sends a payload-free code to the top page only.
	 */
	public void DispatchEmptyBrocastMessage(int Code)
	{
		try
		{
			if (null != sonPages   && sonPages.size() > 0)
			{
				baseTvPage top = sonPages.get(sonPages.size() - 1);
				if (null != top && top instanceof baseTvPage) {
					top.PostEmptyMessage(Code);
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends a payload-free code to every page; a null or empty stack does nothing.
	 */
	public void DispatchEmptyBrocastMessageToAll(int Code)
	{
		try
		{
			if (null != sonPages ) 
			{  
				if (sonPages.size() > 0) 
				{
					for (baseTvPage  page : sonPages) 
					{
						page.PostEmptyMessage(Code);
					}
				}
			}
		}
		catch(Exception e)
		{
			if (lg.isDebug()) 
			{
				e.printStackTrace();
			}
		}
	}
//	view initialization
	public void InitViews()
	{
		// Looks up the views and wires the title, back and close actions.
		container = (PlayerLinearLayout) findViewById(R.id.container);
		back = (RelativeLayout) findViewById(R.id.back);
		close = (RelativeLayout) findViewById(R.id.close);
		icon_back = (ImageView) findViewById(R.id.icon_back);
		icon_close =  (ImageView) findViewById(R.id.icon_close);
		title = (TextView) findViewById(R.id.title);
		title.setTextColor(cfg_Font.FontColor.WHITE);
		title.setTextSize(16.75f);
		title_area = (RelativeLayout) findViewById(R.id.title_area);
		// Tapping the title scrolls the top page back to its start.
		title_area.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				BackToTop();
			}
		});
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_BACK);
				AnimationHelper.addAvatarAnimation(icon_back, null, null);
				KeyBackEvent();
			}
		});
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_CLOSE);
				AnimationHelper.addAvatarAnimation(icon_close, null, null);
				try 
				{
					// Close sends every page code 12342, the same code this activity maps to a
					// back step. It then empties the stack and finishes, without the cache release
					// that `KeyBackEvent` does.
					for (baseTvPage  page : sonPages) 
					{
						page.PostEmptyMessage(12342);
					}
					sonPages.clear();
				} catch(Exception e) { if(lg.isDebug()) e.printStackTrace(); }
				finish();
			}
		});
		// `tv_frame` is the view whose background receives the framed screen bitmap.
		tv_frame = (MuzzikRelativeLayout) findViewById(R.id.tv_frame);
	}
//	reads the passed data and opens the first page
	@SuppressWarnings("deprecation")
	public void InitData()
	{		
				try 
				{
					// The intent extras decide the first page: `KEY_TYPE` selects one of four page
					// kinds. An unknown type opens no page, but the container height is still set.
					transferData = getIntent().getExtras();
					type = transferData.getString(cfg_key.KEY_TYPE);
					widthOfScreen = cfg_Device.widthOfSubScreen(getApplicationContext());
					// `widthOfScreen` is the horizontal step between pages used in every scroll
					// offset. `hightOfScreen` is applied both to the container and to each page
					// view.
					hightOfScreen = (int) (cfg_Device.getHeight(getApplicationContext()) - DataHelper.dip2px(getApplicationContext(), 57.5f));
					sonPages = new ArrayList<baseTvPage>();
					if (lg.isDebug()) 
					{
						lg.i(lg.fromHere(), lg._FUNC_(), "type:" + type);
					}
					// The type strings here match the ones `CollectBeforeAuthParams` writes, so a
					// page recorded before auth can be reopened.
					if (type.equals("TwDetail")) 
					{
						AddTvTwDetail(DataHelper.BundleToHashMap(transferData));
					}
					else if (type.equals("NewUserDetailOther"))
					{
						AddTvUserDetailOther(DataHelper.BundleToHashMap(transferData));
					}
					else if (type.equals("UserList"))
					{
						AddTvUserList(DataHelper.BundleToHashMap(transferData));
					}
					else if (type.equals("SearchTopicResult"))
					{
						 AddTvSearchTopicResule(DataHelper.BundleToHashMap(transferData));
					}
					//	set the page size for inner
					container.getLayoutParams().height = hightOfScreen;
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
	}
	/**
	 * Calls `BackToTop` on whichever of the four page kinds is on top.
	 */
	public void BackToTop()
	{
		try
		{
			baseTvPage page = sonPages.get(sonPages.size() - 1);
			if (null != page) 
			{
				if (page instanceof TvTwDetail)
				{
					((TvTwDetail)page).BackToTop();
				}
				else if (page instanceof TvUserDetailOther)
				{
					((TvUserDetailOther)page).BackToTop();
				}
				else if (page instanceof TvSearchTopicResult)
				{
					((TvSearchTopicResult)page).BackToTop();
				}
				else if (page instanceof TvUserList)
				{
					((TvUserList)page).BackToTop();
				}
			}
		} catch(Exception e) { if(lg.isDebug())e.printStackTrace(); }
	}
	/**
	 * Pauses the current top page. With an empty stack, `get(-1)` throws and is caught, so opening
	 * the first page pauses nothing.
	 */
	public void lastPagePause()
	{
		try 
		{
			baseTvPage page = sonPages.get(sonPages.size() - 1);
			// Used only while a new page is being added, before it joins `sonPages`.
			page.onPause();
		} catch(Exception e) {  lg.isDebug();  }
	}
   /**
    * Resumes whatever page is now last; with an empty or null stack, the caught exception makes it
    * a no-op.
    */
   public void onResumeNewLastPage()
   {
	   try 
		{
		   baseTvPage page = sonPages.get(sonPages.size() - 1);
		   page.onResume();
		} catch(Exception e) {  lg.isDebug();  }
   }
   /**
    * Removes the last page object and runs its kind-specific destroy. The matching view is removed
    * separately in `KeyBackEvent`.
    */
   public void removeLastPage()
   {
	   try 
		{
		   baseTvPage page = sonPages.remove(sonPages.size() - 1);
		   DestorySonPage(page);
		} catch(Exception e) { lg.isDebug();  }
   }
   /**
    * Appends the page's view to `container`, sized to one page width and height, then scrolls to
    * it. Each of the four kinds is handled separately because `getView` is reached through a cast.
    */
   public void baseAddPage(baseTvPage page)
   {
 		  if (page instanceof TvTwDetail)
		  {
			  container.addView(((TvTwDetail)page).getView());
			  ((TvTwDetail)page).getView().getLayoutParams().width = widthOfScreen;
			  ((TvTwDetail)page).getView().getLayoutParams().height = hightOfScreen;
		  }
		  else if (page instanceof TvUserDetailOther)
		  {
			  container.addView(((TvUserDetailOther)page).getView());
			  ((TvUserDetailOther)page).getView().getLayoutParams().width = widthOfScreen;
			  ((TvUserDetailOther)page).getView().getLayoutParams().height = hightOfScreen;
		  }
		  else if (page instanceof TvUserList)
		  {
			  container.addView(((TvUserList)page).getView());
			  ((TvUserList)page).getView().getLayoutParams().width = widthOfScreen;
			  ((TvUserList)page).getView().getLayoutParams().height = hightOfScreen;
		  }
		  else if (page instanceof TvSearchTopicResult)
		  {
			  container.addView(((TvSearchTopicResult)page).getView());
			  ((TvSearchTopicResult)page).getView().getLayoutParams().width = widthOfScreen;
			  ((TvSearchTopicResult)page).getView().getLayoutParams().height = hightOfScreen;
		  }
		  // The new view is already a child here, so the scroll targets it.
		  resetPostion();
		  // Pausing has to happen before `sonPages.add`, so that the page paused is the previous
		  // top and not the new one.
		  lastPagePause();
		  // Adding last keeps `sonPages` in step with the `container` children.
		  sonPages.add(page);
		  if (lg.isDebug())
		  {
				 lg.i(lg.fromHere(), lg._FUNC_(), "sonPages.size() " + sonPages.size());
		  }
   }
	/**
	 * Opens a user list built from the bundle's `KEY_REQURL`, and shows its title.
	 */
	public void AddTvUserList(HashMap<String, Object> data)
	{
		try 
		{
			  TvUserList page = new TvUserList();
			  page.init(getApplicationContext(), message_queue, (String) data.get(cfg_key.KEY_REQURL)); 
		      baseAddPage(page);
	    	  title.setText(page.getTitle());
		} catch(Exception e) { if(lg.isDebug()) e.printStackTrace(); }
	}
	public void AddTvTwDetail(HashMap<String, Object> data)
	{
		try 
		{
			// When a user detail page is on top, its uid is passed to the new detail as
			// `KEY_FROM`. `AddTvUserDetailOther` and `AddTvSearchTopicResule` read it back to
			// detect a return trip.
			if (container.getChildCount() > 0) 
			{
				try 
				{
					baseTvPage page = sonPages.get(sonPages.size() - 1);
					if (null != page && page instanceof TvUserDetailOther) 
					{
						data.put(cfg_key.KEY_FROM, ((TvUserDetailOther)page).GetUid());
					}
				} catch(Exception e) { if(lg.isDebug()) e.printStackTrace(); }
			}
			// The title bar always shows the title of the page just opened.
			TvTwDetail page = new TvTwDetail();
			page.init(getApplicationContext(), message_queue, data);
	    	baseAddPage(page);
	    	title.setText(page.getTitle());
		} catch(Exception e) { if(lg.isDebug()) e.printStackTrace(); }
	}
	/**
	 * Opens another user's detail page, unless the move would only reopen the page the current
	 * detail came from.
	 */
	public void AddTvUserDetailOther(HashMap<String, Object> data)
	{
		try 
		{
			if (container.getChildCount() > 0) 
			{
				try 
				{
					baseTvPage  page = sonPages.get(sonPages.size() - 1);
					if (null != page && page instanceof TvTwDetail) 
					{
						String  from = ((TvTwDetail)page).GetFrom();
						if (!DataHelper.IsEmpty(from)) 
						{
							if (data.containsKey(cfg_key.KEY_UID)) 
							{
								String uid = (String)data.get(cfg_key.KEY_UID);
								// If the top detail came from this same user, by uid or by name
								// through `UserInfoPool`, a back step runs instead. User A, then
								// detail, then A, thus returns to the existing A page rather than
								// stacking a third.
								if (uid.equals(from)) 
								{
									KeyBackEvent();
									return;
								}
							}
							if (data.containsKey(cfg_key.KEY_UNAME))
							{
								String uname = (String)data.get(cfg_key.KEY_UNAME);
								if (UserInfoPool.isContainUser(from) && uname.equals(UserInfoPool.getUserInfo(from).getName())) 
								{
									KeyBackEvent();
									return;
								}
							}
						}
					}
					
				} catch(Exception e) {  if(lg.isDebug())e.printStackTrace(); }
			}
			
			TvUserDetailOther page = new TvUserDetailOther();
			// The page is initialised with the uid. When only `KEY_UNAME` is present, the name is
			// passed in its place, and an empty string is passed when neither key exists.
			String uid = ""; 
			if (data.containsKey(cfg_key.KEY_UID))
			{
				uid = (String)data.get(cfg_key.KEY_UID);
			}
			else if (data.containsKey(cfg_key.KEY_UNAME))
			{
				uid = (String)data.get(cfg_key.KEY_UNAME);
			}
			page.init(getApplicationContext(), message_queue, uid);
	    	baseAddPage(page);
	    	title.setText(page.getTitle());
		} catch(Exception e) { if(lg.isDebug()) e.printStackTrace(); }
	} 
	/**
	 * Opens a topic result page, with two shortcuts: the same topic already on top is ignored, and
	 * a detail that came from this topic is closed with a back step.
	 */
	public void AddTvSearchTopicResule(HashMap<String, Object> data)
	{
		try 
		{
			String  topicId = (String)data.get(cfg_key.KEY_TOPICID);
			if (container.getChildCount() > 0) 
			{
				try 
				{
					baseTvPage page = sonPages.get(sonPages.size() - 1);
					if (null != page) 
					{
						if (page instanceof TvSearchTopicResult) 
						{
							String LastPageTopicId = ((TvSearchTopicResult)page).GetTopicId();
							// An empty id on the top page never counts as a match, so the new page
							// opens.
							if (!DataHelper.IsEmpty(LastPageTopicId) && LastPageTopicId.equals(topicId)) 
							{ 
								return; 
							}
						}
						else if (page instanceof TvTwDetail) 
						{
							String  from  = ((TvTwDetail)page).GetFrom();
							// `GetFrom` is compared with the topic id; the `KEY_FROM` set in
							// `AddTvTwDetail` holds a uid, so this matches only when the detail's
							// origin equals this topic id.
							if (from.equals(topicId)) 
							{
								KeyBackEvent();
								return;
							}
						}
					}
			  } catch(Exception e) {  if(lg.isDebug())e.printStackTrace(); } 
			}
			TvSearchTopicResult page = new TvSearchTopicResult();
			page.init(getApplicationContext(), message_queue, topicId);
	    	baseAddPage(page);
	    	title.setText(page.getTitle());
		} catch(Exception e) {  if(lg.isDebug())e.printStackTrace(); }
	}
	/**
	 * Scroll target is `widthOfScreen` times the index of the last child. With three children and
	 * a 1000 px page width, that gives 2000, the offset of the newest page.
	 */
	public void resetPostion()
	{
		container.smoothScrollTo(widthOfScreen * (container.getChildCount() - 1), 1000);
	}
	/**
	 * Runs the kind-specific `onDestory` of a page; null and unknown kinds are ignored.
	 */
	public void DestorySonPage(baseTvPage page)
	{
		if (null != page) 
		{
			try 
			{
				if (page instanceof TvTwDetail) 
				{
					((TvTwDetail)page).onDestory();
				}
				else if (page instanceof TvUserDetailOther) 
				{
					((TvUserDetailOther)page).onDestory();
				}
				else if (page instanceof TvUserList) 
				{
					((TvUserList)page).onDestory();
				}
				else if (page instanceof TvSearchTopicResult) 
				{
					((TvSearchTopicResult)page).onDestory();
				}
			} catch (Exception  e) { if(lg.isDebug())e.printStackTrace(); }
		}
	}
	
//	the back key and the back button both pass here
	public void KeyBackEvent()
	{
		// With one page or none, the activity closes instead of scrolling. With exactly one, that
		// page is destroyed and the stack is nulled first.
		if (container.getChildCount() <= 1) 
		{
			if (1 == container.getChildCount()) 
			{
				try
				{
					DestorySonPage(sonPages.get(0));
					sonPages.clear();
					sonPages = null;
				} catch (Exception e)
				{
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
			// The cache is released here and the flag cleared, so `onDestroy` does not release it
			// a second time. A kill broadcast has already cleared the flag, so the cache is kept.
			finish();
			overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
			if (needReleaseCache) MuzzikMemoCache.ReleaseTvCache();
			needReleaseCache = false;
		} 
		else if (allowBack) {
			// The title switches to the page below at once, while the removal waits for the
			// scroll.
			allowBack = false;
			try {
				title.setText(sonPages.get(sonPages.size() - 2).getTitle());
			} catch(Exception e) {  if(lg.isDebug())e.printStackTrace(); }
			container.smoothScrollTo(widthOfScreen * (container.getChildCount() - 2), 1000);
			// After 500 ms, the last view and its page object are removed together and the new top
			// is resumed. `allowBack` is reset first, so a failed view removal cannot block later
			// backs.
			message_queue.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try 
					{
						allowBack = true;
						container.removeViewAt(container.getChildCount() - 1);
					} catch(Exception e) { if(lg.isDebug())e.printStackTrace(); }
					removeLastPage();
					onResumeNewLastPage();
				}
			},500);
		}
	}
	/**
	 * Builds the framed background off the main thread. It paints a rounded rectangle into a
	 * full-screen bitmap, then draws that into the cached screen bitmap with XOR. Only the part
	 * outside the rectangle keeps the tint.
	 */
	public void DrawTvScreen()
	{
		new  Thread()
		{
			@Override
			public void run()
			{
				try 
				{
						try 
						{
							int width = cfg_Device.getWidth(getApplicationContext());
							int height = cfg_Device.getHeight(getApplicationContext());
							int width_50dp = DataHelper.dip2px(getApplicationContext(), 50f);
							int width_7_5dp = DataHelper.dip2px(getApplicationContext(), 7.5f);
							Bitmap bmp = MuzzikMemoCache.getTvCache();
							Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
							Canvas canvas = new  Canvas(frame);
							Paint paint = new Paint();
							// The window spans from 7.5dp to 7.5dp from each side, and from 50dp
							// below the top to 7.5dp above the bottom. If 7.5dp is 20 px and 50dp
							// is 133 px on a 1080x1920 screen, it is (20, 133, 1060, 1900). `src`
							// and `dst` are equal, so nothing is scaled.
							Rect src = new Rect(width_7_5dp, width_50dp, width - width_7_5dp, height - width_7_5dp);
							Rect dst = new Rect(width_7_5dp, width_50dp, width - width_7_5dp, height - width_7_5dp);
							RectF rectF = new RectF(dst);
							//	make a frame
							int r = DataHelper.dip2px(getApplicationContext(), 6f);
							paint.setAntiAlias(true);
							// The frame starts fully transparent, so under XOR only the rounded
							// rectangle affects the target.
							canvas.drawARGB(0, 0, 0, 0);
							paint.setColor(-12434878);
							canvas.drawRoundRect(rectF, (float) r, (float) r, paint);
							
							// With no cached bitmap, or a recycled one, no tint is drawn and no
							// finish message is sent.
							if (null !=  bmp && !bmp.isRecycled()) 
							{
								//	cut to a frame
								Canvas canvas1 = new  Canvas(bmp);
								// The tint is drawn directly into the cached bitmap, so the shared
								// cache itself changes.
								canvas1.drawARGB(220, 32,31, 42);
								paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
								canvas1.drawBitmap(frame, src, dst, paint);
								if (null != message_queue) 
								{
									// The finish message goes back to the main thread, where
									// `tv_frame` is updated.
									message_queue.sendEmptyMessageDelayed(BROCAST_TV_SCREEN_DRAW_FINISH, 32);
								}
							}
						} catch (Exception e) 
						{
							if (lg.isDebug()) 
							{
								e.printStackTrace();
							}
							 
						}
				}
				catch(OutOfMemoryError e) { if(lg.isDebug())  {e.printStackTrace(); } }	
			}
		  }.start();
	}
	/**
	 * Back is always consumed and routed to `KeyBackEvent`; every other key goes to the base
	 * class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			KeyBackEvent();
			flag = true;
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * Page-end and pause are reported to Umeng analytics under `Tag`.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(Tag);
		MobclickAgent.onPause(getApplicationContext());
	}
	
	/**
	 * Page-start and resume are reported to Umeng analytics, and the current top page is resumed.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(Tag);
		MobclickAgent.onResume(getApplicationContext());
		onResumeNewLastPage();
	}
	/**
	 * Tells every remaining page to close with code 12342 and then drops the stack. The shared
	 * cache is released only if no back or kill path has already handled it.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (lg.isDebug())
		{
			lg.e(lg.fromHere(), lg._FUNC_(), "I AM DESTROY " + lg._FUNC_() + " needReleaseCache:" + needReleaseCache);
		}
		try 
		{
			if (null != sonPages) 
			{
				for (baseTvPage  page : sonPages) 
				{
					page.PostEmptyMessage(12342);
				}
				sonPages.clear();
				sonPages = null;
				}
		} catch(Exception e) {  if(lg.isDebug())e.printStackTrace(); }
		if (needReleaseCache) MuzzikMemoCache.ReleaseTvCache();
	}
	/**
	 * Results other than `RESULT_OK` are only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (resultCode != Activity.RESULT_OK){
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "resultCode != RESULT_OK", "requestCode = "+requestCode+" resultCode = "+resultCode);
			}
			return;
		}
		try {
			// Only request code 16 is handled. When its `"result"` extra is also 16 and a msgid is
			// present, a delete request for that msgid is sent.
			if (16 == requestCode){
				if (data.hasExtra("result")) {
					int result = data.getIntExtra("result", 0);
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), "result", "result = "+result);
					}
					if (16 == result) {
						if (data.hasExtra(cfg_key.KEY_MSGID)) {
							String muzzikid = data.getStringExtra(cfg_key.KEY_MSGID);
							if (lg.isDebug()) {
								lg.i(lg.fromHere(), "msgid", "msgid = "+muzzikid);
							}
							TwHelper.RequestDeleteTw(message_queue, muzzikid);
						}
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
