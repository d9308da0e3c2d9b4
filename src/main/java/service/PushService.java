/*
 * Runs a background service that takes posting, replying, file upload and draft requests as
 * Handler messages, and turns server replies into broadcasts, toasts and cache updates. A restart
 * intent creates the static Handler, whose handleMessage forwards to DispatchMessage. The static
 * Post methods let other components queue work into it, and they drop messages while it is absent.
 * Post and reply requests re-post themselves every second until any attached image has uploaded,
 * then hand off to TwHelper along with this Handler. Destroying the service starts it again
 * through ReBorn unless the inherited isTurnOff flag is set.
 */
package service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jallemex.Muzzik.ackdata.TwListAckData;

import config.cfgVersion;
import config.cfg_Notice;
import config.cfg_Operate.OperateType;
import config.cfg_cache;
import config.cfg_key;

import model.ImageStore;
import model.PushMuzzikSuccessPool;
import model.PutTask;
import model.TwDetailPool;

import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.ToastHelper;
import util.brocast.BrocastHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.ErrorHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;
import util.net.NetWorkHelper;
import util.net.TwHelper;
import util.net.UploadManager;

public class PushService extends SystemNotifyBaseService {
	/**
	 * Shared by every instance and by the static Post methods. It stays null until
	 * InitMessageQueue runs. Once set it is never replaced in this class, so later restarts keep
	 * using the same Handler.
	 */
	public static Handler message_queue;
	
	// 执行文件上传后，文件进度改变时发送的消息
	final int REQUEST_BROCAST_UPDATE_UPLOAD_PROGRESS = 8214;
	
	// 执行文件上传后，文件上传成功后，发起回复推是的消息
	final int REQUEST_BROCAST_REPLY_WITH_FILE = 8215;

	// 执行文件上传后，文件上传成功后，发起推推是的消息
	final int REQUEST_BROCAST_PUSH_TW_WITH_FILE = 8216;

	/**
	 * Only SERVICE_RESTART has a readable name here; any other value yields UnKnownMessageType,
	 * which is used only for the debug log.
	 */
	public String getMessageType(int Type)
	{
		String MessageType = "UnKnownMessageType";
		switch (Type) {
		case OperateType.SERVICE_RESTART:
			MessageType = "OperateType.SERVICE_RESTART";
			break;
		default:
			break;
		}
		return MessageType;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only a SERVICE_RESTART extra creates the Handler; other types are only logged. An intent
		// with no extras makes getExtras() return null, and the resulting exception ends in the
		// catch below, which logs the intent.
		if (intent != null) {
			try {
				int MessageType = intent.getExtras().getInt("MessageType");
				if( lg.isDebug() )
				{
					lg.e(lg.fromHere(), "MessageType", getMessageType(MessageType));
				}
				switch (MessageType) {
				case OperateType.SERVICE_RESTART:
					InitMessageQueue();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				if( intent != null)
				{
					if( lg.isDebug() )
					{
						lg.w(lg.fromHere(), "", intent.toString());
					}
				}
				else
				{
					if( lg.isDebug() )
					{
						lg.w(lg.fromHere(), "", "intent is null");
					}
				}
				e.printStackTrace();
			}
		} else {
			if( lg.isDebug() )
			{
				lg.e(lg.fromHere(), "", "intent is null");
			}
			// With no intent, onDestroy is called directly, and unless isTurnOff is set it sends a
			// fresh SERVICE_RESTART intent through ReBorn.
			onDestroy();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// isTurnOff is inherited. While it is false, every destroy immediately starts the service
		// again, so stopping the service for good needs that flag set first.
		if( !isTurnOff )
		{
			ReBorn();
		}
	}

	@SuppressLint("HandlerLeak")
	public void InitMessageQueue() {
		if( lg.isDebug() )
		{
			lg.i(lg.fromHere(),"InitMessageQueue","PushService");
		}
		if (message_queue == null) {
			// The no-argument Handler binds to the looper of the thread that calls
			// InitMessageQueue, so DispatchMessage runs on that thread. The inherited
			// message_queue_ field is given the same Handler.
			message_queue = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					DispatchMessage(msg);
				}
			};
			message_queue_= message_queue;
		}
	}
	
	@Override
	public void DispatchMessage(Message msg)
	{
		// Cases that read bundle expect msg.obj to hold a Bundle; draft messages carry their task
		// id in arg1 instead.
		Bundle bundle = (Bundle)msg.obj;
		if( lg.isDebug() && REQUEST_BROCAST_UPDATE_UPLOAD_PROGRESS != msg.what )
		{
			lg.i(lg.fromHere(),"msg.what","msg.what = " + msg.what );
		}
		switch (msg.what) {
		
		// 尝试推歪
		case 10095:
			if( lg.isDebug() )
			{
				lg.i(lg.fromHere(),"TRY_TO_PUSH_TW", "");
			}
			TryToPushTw(((Bundle) msg.obj).getLong(cfg_key.KEY_TASK_ID));
			break;
			
		// 尝试回复推歪
		case 10097:
			if( lg.isDebug() )
			{
				lg.i(lg.fromHere(),"TRY_TO_REPLY_TW", "");
			}
			TryToReplyTw(((Bundle) msg.obj).getLong(cfg_key.KEY_TASK_ID));
			break;
		
		// 界面请求推歪
		case 96:
			if( lg.isDebug() )
			{
				lg.i(lg.fromHere(),"msg.what", "REQUEST_PUSH_TW");
			}
			DoPushTw(((Bundle) msg.obj).getLong(cfg_key.KEY_TASK_ID), false);
			break;
		
		// 界面回复歪歪
		case 98:
			if( lg.isDebug() )
			{
				lg.i(lg.fromHere(),"OperateType = ", "REQUEST_REPLY_TW");
			}
			DoReply(((Bundle) msg.obj).getLong(cfg_key.KEY_TASK_ID), false);
			break;
			
		// 文件上传后推歪
		case 179:
			DoPushTw(((Bundle) msg.obj).getLong(cfg_key.KEY_TASK_ID), true);
			break;
			
		// 文件上传后回复歪歪
		case 181:
			DoReply(((Bundle) msg.obj).getLong(cfg_key.KEY_TASK_ID), true);
			break;
			
		// 执行文件上传
		case 178:
		case 180:
			if( lg.isDebug() )
			{
				lg.i(lg.fromHere(),"FileTransmiter.UploadMusic","FileTransmiter.UploadMusic");
			}
			// Uploads are queued only when a network is available. Otherwise the request gets only
			// a toast and nothing here retries it.
			if( NetWorkHelper.isNetworkAvailable( this ) )
			{
				UploadManager.AddTask( msg );
			}
			else
			{
				ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.NET_WORK_UNABLE );
			}
			
			break;
			
		// 文件上传成功
		case 8233:
			BrocastHelper.SendFileUploadSuccessBrocast(getApplicationContext(), bundle );
			break;
		
		// 更新文件上传进度
		case REQUEST_BROCAST_UPDATE_UPLOAD_PROGRESS:
			BrocastHelper.SendUpdateUploadFileProgressBrocast( getApplicationContext(), bundle );
			break;		
			
		// 推歪请求返回
		case 97:
			try {
				JSONObject jsonObject = new JSONObject(bundle.getString(cfg_key.KEY_REQ_RESPONSE));
				// The request counts as failed only if HttpHelper rejects it and, in the
				// isLucVersion build, the body also lacks createAt. Example in that build:
				// IsSuccessRequest false with createAt present gives true && (false || false),
				// which is false, so processing goes on as a success.
				if (!HttpHelper.IsSuccessRequest(msg) && (!cfgVersion.isLucVersion() || !jsonObject.has(cfg_key.LUC.createAt)))
				{
					// 通知栏中的提示
					ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.pushTw.PUSH_TW_FAIL_TITLE() );
					try {
						String reason = (String)jsonObject.get(cfg_key.KEY_REASON);
						// Error type 8 in the server reason is forwarded to BackgroundService as
						// message what 1 carrying ErrorType 8. A missing reason key throws and is
						// only logged, and the return after the catch still ends handling.
						if( 8 == ErrorHelper.GetErrorType(lg.fromHere(), reason) )
						{
							Message bmsg = new Message();
							Bundle bbundle =new Bundle();
							bbundle.putInt("ErrorType", 8 );
							bmsg.what = 1;
							bmsg.obj = bbundle;
							
							BackgroundService.PostMessage( bmsg );
						}
					} catch (Exception e) {
						if( lg.isDebug() )
						{	
							e.printStackTrace();
						}
					}
					return ;
				}			
				
				if( lg.isDebug() )
				{
					lg.e(lg.fromHere(),"BROCAST_PUSH_TW_SUCCESS", bundle.toString());
				}
				
				int taskid = bundle.getInt(cfg_key.KEY_TASK_ID);
				PutTask.getTask( taskid ).response = jsonObject;
				String msgid = jsonObject.optString(cfg_key.KEY_ID);
				
				if( cfgVersion.isLucVersion() )
				{
				  // Without a file path, the music name and artist are taken from the music JSON
				  // sent with the request; with a file path, the bundle keeps whatever it already
				  // holds.
				  if (!bundle.containsKey(cfg_key.KEY_FILEPATH))// 之前没有上传过
          {
            JSONObject jObject = new JSONObject(bundle.getString(cfg_key.LUC.music));
            bundle.putString(cfg_key.KEY_MUSICNAME, jObject.optString(cfg_key.LUC.name,cfg_key.LUC.empty_string));
            bundle.putString(cfg_key.KEY_MUSICARTIST, jObject.optString(cfg_key.LUC.artist,cfg_key.LUC.empty_string));
          }
          
          bundle.putString(cfg_key.KEY_MSGID,msgid);
          bundle.putInt(cfg_key.KEY_MUSICCOLOR ,jsonObject.optInt(cfg_key.LUC.color));
          // The time stays an empty string unless createAt is a non-empty String, so a numeric or
          // missing createAt leaves it empty.
          Object time = jsonObject.opt(cfg_key.LUC.createAt);
          bundle.putString(cfg_key.KEY_TIME, "");
          
          if(null != time && time instanceof String && !DataHelper.IsEmpty((String)time))
          {
            bundle.putString(cfg_key.KEY_TIME, DataHelper.getTimeFromTimeStamp((String)time));
          }
				}
				else
	      {
    			if (!bundle.containsKey(cfg_key.KEY_FILEPATH))// 之前没有上传过
    			{
    				JSONObject jObject = new JSONObject(bundle.getString(cfg_key.KEY_MUSIC));
    				bundle.putString(cfg_key.KEY_MUSICNAME, jObject.optString(cfg_key.KEY_NAME) + "");
    				bundle.putString(cfg_key.KEY_MUSICARTIST, jObject.optString(cfg_key.KEY_ARTIST) + "");
    				
    			}    			
    			
    			bundle.putString(cfg_key.KEY_MSGID, msgid );
    			// Unlike the isLucVersion branch, color is stored as a String here, so readers of
    			// KEY_MUSICCOLOR get a different type per build.
    			bundle.putString(cfg_key.KEY_MUSICCOLOR, jsonObject.optInt(cfg_key.KEY_COLOR) + "");
    			bundle.putString(cfg_key.KEY_TIME, DataHelper.getTimeFromTimeStamp(jsonObject.optString(cfg_key.KEY_TIME)));
	      }
				
				// The broadcast carries the request bundle enriched above, not the raw response.
				BrocastHelper.SendPushTwSuccessBrocast(getApplicationContext(), bundle );
				
				// 通知栏中的提示
				ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.pushTw.PUSH_TW_SUCCESS_TITLE() );
				
				// 记录推送成功的歪歪
				PushMuzzikSuccessPool.addPushSuccessRecord( msgid );
				
				//缓存推歪的数据最新的mzkdetail
				ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikDetail, getApplicationContext(),
				    msgid, jsonObject
						.toString());

				if (lg.isDebug()) {
					lg.i(lg.fromHere(), lg._FUNC_(), jsonObject + "");
				}
				// The current user's id, name and avatar are attached to the response before
				// TwListAckData reads it. This happens after the cache write, so the cached detail
				// lacks this user object.
				JSONObject user = new JSONObject();
				user.put(cfg_key.LUC._id, UserProfile.getId());
				user.put(cfg_key.LUC.name, UserProfile.getName());
				user.put(cfg_key.LUC.avatar, UserProfile.getAvatar());
				jsonObject.put(cfg_key.LUC.user, user);
				//刷新数据
				TwListAckData data = new TwListAckData();
				data.GetData(jsonObject);
						
      } catch (Exception e) 
      {
      	if( lg.isDebug() )
				{
					e.printStackTrace();
				}
      }
			
			break;
			
		// 界面回复歪歪请求返回
		case 99:
			try {
				JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
				if( JSONHelper.IsRequestSuccess(jsonObject) )
				{
					int taskid = bundle.getInt(cfg_key.KEY_TASK_ID);
					// The reply response is kept on the task, and the new comment id is stored in
					// the task params under KEY_ID.
					PutTask.getTask(taskid).response = jsonObject;//设置task的response
					String id = jsonObject.optString(cfg_key.KEY_CMTID) ;
					String pid = bundle.getString(cfg_key.KEY_SOURCE_MSGID) ;
          if( !cfgVersion.isLucVersion() )
          {
            CacheHelper.checkTwCache(this, id);
          }
					PutTask.getTask(taskid).params.put(cfg_key.KEY_ID, id);
					//更新detail pool缓存
					if(TwDetailPool.isContain(pid))
					{
						// The parent's cached comment count goes up by one; for example 4 becomes
						// 5. A non-Integer value makes the cast throw, and the catch then skips
						// the broadcasts and toasts that follow.
						int commentSum = (Integer) TwDetailPool.getTwDetailInfo(pid).get(cfg_key.KEY_CMTSUM);
						TwDetailPool.getTwDetailInfo(pid).put(cfg_key.KEY_CMTSUM, (commentSum+1));
						
					}
					
					//发送更新CommentSumBrocast广播
					BrocastHelper.SendCommentSumUpdateBrocast(getApplicationContext());
					
					// Only a response whose KEY_ONLY_TXET is present and false is also recorded in
					// PushMuzzikSuccessPool and announced as a post. A missing key or a true value
					// takes the plain reply path. Both paths show the same success toast.
					if( jsonObject.has(cfg_key.KEY_ONLY_TXET) && !jsonObject.optBoolean(cfg_key.KEY_ONLY_TXET) )
					{
					  PushMuzzikSuccessPool.addPushSuccessRecord( id );
            BrocastHelper.SendReplySuccessBrocast(getApplicationContext(), bundle);
            BrocastHelper.SendPushTwSuccessBrocastEx(getApplicationContext(), bundle);
            
            // 通知栏中的提示
            ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.replyTw.REPLY_TW_SUCCESS_TITLE() );
					}
					else
					{
			   // 请求成功
					  BrocastHelper.SendReplySuccessBrocast(getApplicationContext(), bundle);
					  // 通知栏中的提示
					  ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.replyTw.REPLY_TW_SUCCESS_TITLE() );
					}
							
				}
				else
				{
					if( lg.isDebug() )
					{
						lg.i(lg.fromHere(),"msg.what", cfg_Notice.replyTw.REPLY_TW_SUCCESS_FAIL() );
					}
					
					// 通知栏中的提示
					ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.replyTw.REPLY_TW_SUCCESS_FAIL() );
				}
						
      } catch (Exception e) 
      {
      	if( lg.isDebug() )
				{
					e.printStackTrace();
				}
      }
			
			break;
			
		// 执行文件上传后，文件上传成功后，发起回复推是的消息
		case REQUEST_BROCAST_REPLY_WITH_FILE:
			BrocastHelper.SendReplyWithFileBrocast(getApplicationContext(), bundle );
			break;
			
			
		// 执行文件上传后，文件上传成功后，发起推是的消息
		case REQUEST_BROCAST_PUSH_TW_WITH_FILE:
			BrocastHelper.SendPushTwBrocast(getApplicationContext(), bundle );
			break;
			
		// 写草稿
		case 193:
			try {
					// Draft messages carry the task id in arg1, not in a Bundle.
					int taskid = msg.arg1;
					WriteDraft(taskid);
			} catch (Exception e) 
			{
				if( lg.isDebug() )
				{
					e.printStackTrace();
				}
			}
			break;
		// 删除草稿
		case 194:
			try {
					int taskid = msg.arg1;
					DeleteDraft(taskid);
			} catch (Exception e) 
			{
				if( lg.isDebug() )
				{
					e.printStackTrace();
				}
			}
			break;		
			
		// 不做处理
    case 8204:
      
      // Messages with this what are consumed here, so they never reach the base class.
      break;
		default:
			// Every unmatched what goes to the base class handler.
			super.DispatchMessage(msg);
			break;
		}
	}
	
	public void WriteDraft(int taskid) {
		CacheHelper.WritePushCache(getApplicationContext(), taskid);
	}
	
	public void DeleteDraft(int taskid)
	{
		CacheHelper.DeletePushCache(getApplicationContext(), taskid);
	}
	

	/**
	 * When the params hold an image hash, the post waits until ImageStore reports that hash as
	 * uploaded, checking again every 1000 ms on the same Handler. If the upload of the image path
	 * failed, both image keys are removed, so the next check takes the no-image branch. While
	 * neither success nor failure is reported, the check repeats with no limit.
	 */
	public void DoPushTw(final long taskid,final boolean hasJustUploadFile)
	{
		if( PutTask.getTask(taskid).params.containsKey(cfg_key.KEY_IMAGE) )
		{
			String imgHash = (String) PutTask.getTask(taskid).params.get(cfg_key.KEY_IMAGE);
			if( ImageStore.isImageUploadSuccess(getApplicationContext(), imgHash) )
			{
				TwHelper.DoPushTw(message_queue, taskid,hasJustUploadFile);
			}
			else
			{			
				if( ImageStore.isImageUploadFail( (String)PutTask.getTask(taskid).params.get(cfg_key.KEY_IMG_PATH) )  )
				{
					PutTask.getTask(taskid).params.remove(cfg_key.KEY_IMAGE);
					PutTask.getTask(taskid).params.remove(cfg_key.KEY_IMG_PATH);		
				}
				// 图片尚未上传完成，稍后重试
				message_queue.postDelayed( new Runnable(){
					public void run() {
						DoPushTw(taskid,hasJustUploadFile);
					  }
					}, 1000);
			}
		}
		else
		{
			TwHelper.DoPushTw(message_queue, taskid,hasJustUploadFile);
		}
	}
	
	/**
	 * Uses the same image wait and fallback as DoPushTw, then hands off to TwHelper.DoReply.
	 */
	public void DoReply(final long taskid,final boolean hasJustUploadFile)
	{
		if( lg.isDebug() )
		{
			lg.i(lg.fromHere(),"[DoReply]", "hasJustUploadFile = " + hasJustUploadFile );
		}
		if( PutTask.getTask(taskid).params.containsKey(cfg_key.KEY_IMAGE) )
		{			
			String imgHash = (String) PutTask.getTask(taskid).params.get(cfg_key.KEY_IMAGE);
			if( lg.isDebug() )
			{
				lg.i(lg.fromHere(),"[DoReply]", "isImageUploadSuccess = " + ImageStore.isImageUploadSuccess(getApplicationContext(), imgHash) );
			}
			if( ImageStore.isImageUploadSuccess(getApplicationContext(), imgHash) )
			{
				TwHelper.DoReply(message_queue, taskid, hasJustUploadFile);
			}
			else
			{			
				if( ImageStore.isImageUploadFail( (String)PutTask.getTask(taskid).params.get(cfg_key.KEY_IMG_PATH) )  )
				{
					PutTask.getTask(taskid).params.remove(cfg_key.KEY_IMAGE);
					PutTask.getTask(taskid).params.remove(cfg_key.KEY_IMG_PATH);
				}				
				
				message_queue.postDelayed( new Runnable(){
					public void run() {
						DoReply(taskid,hasJustUploadFile);
					  }
					}, 1000);
			}
		}
		else
		{
			TwHelper.DoReply(message_queue, taskid, hasJustUploadFile);
		}
	}
	
	public void TryToReplyTw(final long taskid) {
		if( lg.isDebug() )
		{
			lg.i(lg.fromHere(),"", "TryToReplyTw");
		}
		TwHelper.TryToReplyTw(message_queue,taskid);
	}

	public void TryToPushTw(final long taskid) {
		if( lg.isDebug() )
		{
			lg.i(lg.fromHere(),"", "TRY_TO_PUSH_TW");
		}
		TwHelper.TryToPushTw(message_queue, taskid);
		// The time of this attempt is stored under KEY_NOTICE_POST_TIME after the hand-off,
		// whatever the hand-off does.
		ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_NOTICE_POST_TIME, "" + DataHelper.CgetCurrentTimeStamp());
	}
	
	/**
	 * Starts this service again with a SERVICE_RESTART extra, which onStartCommand turns into
	 * InitMessageQueue. Because message_queue is static and kept, the existing Handler is reused.
	 */
	private void ReBorn(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("MessageType", OperateType.SERVICE_RESTART);
		intent.setClass(this, PushService.class);
		intent.putExtras(bundle);
		startService(intent);
	}
	
	  /*
    * static 方法
    */
   public static void PostMessage(Message msg)
   {
   	// Messages sent before InitMessageQueue has run are discarded with only a debug log, and the
   	// caller gets no signal.
   	if(message_queue != null)
   	{
   		message_queue.sendMessage(msg);
   	}
   	else
   	{
   		if( lg.isDebug() )
	  		{
	  			lg.e(lg.fromHere(),"PostMessage","F**k, PushService is NULL");
	  		}
   	}
   }
   
   public static void PostDelayMessage(Message msg)
   {
     if(message_queue != null)
     {
       // Works like PostMessage, but the message is delivered after a fixed 1000 ms delay.
       message_queue.sendMessageDelayed(msg, 1000);
     }
     else
     {
       if( lg.isDebug() )
       {
         lg.e(lg.fromHere(),"PostMessage","F**k, PushService is NULL");
       }
     }
   }
   
   public static void PostEmptyMessage(int what)
   {
   	if(message_queue != null)
   	{
   		// Sends a message with only what set and msg.obj null, so it suits only cases that do not
   		// read a Bundle.
   		message_queue.sendEmptyMessage(what);
   	}
   	else
   	{
   		if( lg.isDebug() )
	  		{
	  			lg.e(lg.fromHere(),"PostMessage","F**k, PushService is NULL");
	  		}
   	}
   }
}
