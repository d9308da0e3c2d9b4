/*
 * Shows the user's saved drafts as a list and lets each one be reopened in an editor, re-queued
 * for sending, or deleted. The draft ids are read from the Draft cache into info_fall, a list that
 * the adapter shares, so every removal from that list followed by notifyDataSetChanged updates the
 * screen. Item clicks, item buttons, the delete-draft broadcast and the confirmation screen's
 * result all arrive as messages on message_queue and are handled in DispatchMessage. DealWithDraft
 * loads a draft's stored fields and type by id and then either posts the task to PushService or
 * writes the fields into the ChoseMusic cache before opening Comment or ComposeStepOneEx. onCreate
 * has to build the queue before the list, adapter and receiver that are given it.
 */
package com.jallemex.Muzzik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.DraftBoxListAdapter;
import com.jallemex.Muzzik.view.DraftMenuDialog;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.jallemex.Muzzik.view.SimpleBasePullDownRefreshListView;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Brocast;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import model.PutTask;
import model.PutTaskItem;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.UgcProfile;
import profile.UserProfile;

import service.PushService;

import util.DataHelper;
import util.FileHelper;
import util.brocast.MuzzikBroadcastReceiver;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;

public class DraftBox extends BaseActivity
{
	/**
	 * Rows of the draft list; each map holds only KEY_ID, the draft's task id as a string. It is
	 * created lazily by getInfo_fall and must stay the same instance the adapter was given.
	 */
	private ArrayList<HashMap<String, Object>> info_fall;
	DraftBoxListAdapter listAdapter;
	SimpleBasePullDownRefreshListView list;
	NormalTitleView header;
	/**
	 * When true, clicks on rows and on resend buttons are ignored; the delete flows set it back to
	 * false.
	 */
	boolean hasPopUpWindow = false;
	/**
	 * Created on the first url 55 menu request and reused after that.
	 */
	DraftMenuDialog dialog;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it posts code 195 to message_queue.
	 */
	MuzzikBroadcastReceiver removeDraft;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draftbox);
		
		// The queue must exist first, because InitListView, SetAdapter, RegisterBrocast and the
		// header all take message_queue when they are set up.
		InitMessageQueue();
		
		InitListView();
		
		// SetAdapter uses the list view built just above, and ReadDraftData then notifies this
		// adapter, so these three calls must stay in this order.
		SetAdapter();
		
		RegisterBrocast();
		
		ReadDraftData();	
		
		InitLodingFinish();
		
		// Tag is used as the page name for analytics and as the sender tag given to the header and
		// the dialog.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		
		Analyser.submitPageOpenToUmeng(DraftBox.this.getApplicationContext(), Tag); 
		
		header = (NormalTitleView)findViewById(R.id.header);
		header.setTitle(R.drawable.title_draft);
		header.register(message_queue, Tag);
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with RegisterBrocast; the receiver field is the one created in onCreate.
		UnRegisterBrocast();
	}

	/**
	 * Installs the Handler that sends every message on this activity's queue to DispatchMessage,
	 * on the thread that creates it, which is the UI thread in onCreate.
	 */
	public void InitMessageQueue()
	{
		message_queue = new Handler()
		{
			public void handleMessage(Message msg)
			{
				DispatchMessage(msg);
			}
		};
		// onActivityResult posts to this instance through the same field.
		DraftBox.this.message_queue = message_queue;
	}
	
	/*look up the list for the draft with the given id and delete it*/
	public void DispatchMessage(Message msg)
	{
		// Codes 194 and 195 remove a row by id, 1034 resends the row at arg1, 8195 handles menu
		// and title actions by their "url" value, and 8276 opens the delete confirmation for the
		// row at arg1.
		switch(msg.what)
		{
		//delete a draft by id
		case 194:
		{
			int len = getInfo_fall().size();
			// arg1 holds the numeric id, so it is turned into a string to match the stored KEY_ID;
			// for example arg1 = 42 matches a row whose id is "42".
			String muzzikid = msg.arg1+"";
			/*linear find muzzikid*/
			for(int i=0;i<len;i++)
			{
				if(muzzikid.equals((String)getInfo_fall().get(i).get(cfg_key.KEY_ID)))
				{
					/*found it, then update*/
					getInfo_fall().remove(i);
					listAdapter.notifyDataSetChanged();
					// Only the first matching row is removed, and the break also keeps the loop
					// from reading past the list after it has shrunk.
					break;
				}
			}
		}
			break;
		//delete draft broadcast
		case 195:
		{
			Bundle bundle = (Bundle) msg.obj;
			
			// In a broadcast the id arrives as an int extra under KEY_ID, not in arg1; after that
			// the search is the same as for 194.
			int taskid = bundle.getInt(cfg_key.KEY_ID);
			int len = getInfo_fall().size();
			String muzzikid = taskid+"";
			/*linear find muzzikid*/
			for(int i=0;i<len;i++)
			{
				if(muzzikid.equals((String)getInfo_fall().get(i).get(cfg_key.KEY_ID)))
				{
					/*found it, then update*/
					getInfo_fall().remove(i);
					listAdapter.notifyDataSetChanged();
					break;
				}
			}
			
		}
			break;
		//resend button of an item
		case 1034:
			if(!this.hasPopUpWindow)
			{
				if(lg.isDebug())
				{
					lg.e(lg.fromHere(), "BUTTON_CLICK", "pos = " + msg.arg1);
				}
				// arg1 is a list position here, not an id; DealWithDraft is called with isResend
				// true, so drafts of the resend types are posted rather than opened.
				DealWithDraft(true,msg.arg1,""+getInfo_fall().get(msg.arg1).get(cfg_key.KEY_ID));
			}

			break;
		case 8195:
        {
        	Bundle bundle = (Bundle)msg.obj;
        	if(lg.isDebug())lg.i(lg.fromHere(), Tag, ""+bundle.toString());
        	if(null != bundle)
        	{
        		// Only url values 55, 57 and 84 are handled here; any other value, like the 57 and
        		// 84 cases after they close the menu dialog, goes to the base class
        		// DispatchMessage.
        		int url = bundle.getInt("url");

        		switch(url)
        		{
        		
        		case 57:
        			dialog.dismiss();
        			super.DispatchMessage(msg);
        			break;
        		case 84:
        			dialog.dismiss();
        			super.DispatchMessage(msg);
        			break;
        			
        		//show the draft menu
        		case 55:
        		{
        			if(null == dialog)
        			{
        				// The dialog is given this activity's queue and Tag, so its choices come
        				// back as messages here.
        				dialog = new DraftMenuDialog(this);
        				dialog.setCanceledOnTouchOutside(true);
        				dialog.setMessageQueue(message_queue, Tag);
        			}
        			
        			dialog.show();
        		}
        			break;
        		default:
        			super.DispatchMessage(msg);
            		break;
        			
        		}
        	}
        }
        	break;
        //ask for confirmation before deleting a draft
        case 8276:
        {
        	Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_ALERT_DELETE_DRAFT);
        	hasPopUpWindow = false;
        	int pos = msg.arg1;
        	try
        	{
        		// The id of the row at arg1 is sent to AlertDelete; a position outside the list
        		// throws and is caught below, and then nothing opens.
        		String muzzikid = (String)getInfo_fall().get(pos).get(cfg_key.KEY_ID);
        		if(lg.isDebug())lg.i(lg.fromHere(), Tag, "muzzikid = "+muzzikid);  
            	Intent intent = new Intent();
            	intent.putExtra(cfg_key.KEY_MSGID, ""+muzzikid);
            	intent.setClass(this, AlertDelete.class);
            	// Request code 16 is the value onActivityResult checks to finish the deletion.
            	startActivityForResult(intent, 16);
        	}catch(Exception e)
        	{
        		if(lg.isDebug())e.printStackTrace();
        	}

        }  		       	
        	break;
		}
	}
	
	public void RegisterBrocast()
	{
		// Broadcasts of BROCAST_DELETE_DRAFT reach DispatchMessage as code 195 through this
		// activity's queue.
		removeDraft = DataHelper.MakeBrocastReceiver(DraftBox.this, message_queue, cfg_Brocast.BROCAST_DELETE_DRAFT, 195);
	}
	
	public void UnRegisterBrocast()
	{
		unregisterReceiver(removeDraft);
	}
	
	public void ReadDraftData()
	{
		// The list is cleared instead of being replaced so that the adapter keeps pointing to the
		// same object.
		getInfo_fall().clear();
		String data = ConfigHelper.ReadConfig(cfg_cache.Draft, this.getApplicationContext(), cfg_key.KEY_LST);
		boolean bNullLst = DataHelper.IsEmpty(data);
		try
		{
			if(!bNullLst)
			{	
				JSONObject list = new JSONObject(data);
				JSONArray pics = list.optJSONArray(cfg_key.KEY_LST);
				
				// When the stored object has no KEY_LST array, pics is null and this call throws;
				// the catch then leaves the list empty.
				int size = pics.length();
				// Walks the stored array backwards, so the last stored draft is shown first; a
				// stored [A, B, C] is listed as C, B, A.
				for(int i=size-1;i>=0;i--)
				{
					JSONObject item = (JSONObject)pics.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(cfg_key.KEY_ID, item.optString(cfg_key.KEY_ID));		
					getInfo_fall().add(map);
				}
				listAdapter.notifyDataSetChanged();
			}
		}catch(Exception e)
		{
			
			e.printStackTrace();
		}		
	}
	
    public void InitListView()
    {
    	list = (SimpleBasePullDownRefreshListView)findViewById(R.id.draft_listview);
    	list.setParentMessageQueue(message_queue);
    	// Pull-down refresh is turned off, and the refresh and load-more callbacks below do
    	// nothing, so the list only changes through ReadDraftData and the removals in
    	// DispatchMessage.
    	list.CancelPullDownRefresh();
		// Scroll events are passed back to the list view itself, because setting this listener
		// takes the place of any listener the list had before.
		list.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				list.onScrollStateChanged(view, scrollState);
			}
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
			{
				list.onScroll(arg0, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		
		list.setonRefreshListener(new SimpleBasePullDownRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
			}
			@Override
			public void onLoadMore()
			{
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				if(!hasPopUpWindow)
				{
					// arg2 is used as an index into info_fall without any adjustment, which
					// assumes the list adds no header row ahead of the drafts.
					DealWithDraft(false,arg2,""+getInfo_fall().get(arg2).get(cfg_key.KEY_ID));
				}
			}
		}); 
    }
    
    /**
     * Rebuilds a draft from the DraftDetail and DraftType caches, keyed by its id. Its type picks
     * the path: resend types with isResend true go to PushService, and every other case opens an
     * editor. Any failure inside the try is printed and the screen stays as it was.
     */
    public void DealWithDraft(boolean isResend,int pos,String str_taskid)
    {
		// This parse is outside the try, so an id that is not a number throws to the caller rather
		// than being caught below.
		int taskid = Integer.parseInt(str_taskid);
		try
		{
			String str_hash_map = ConfigHelper.ReadConfig(cfg_cache.DraftDetail, DraftBox.this.getApplicationContext(), str_taskid);
			String str_task_type = ConfigHelper.ReadConfig(cfg_cache.DraftType, DraftBox.this.getApplicationContext(), str_taskid);
			// The stored fields come back as a map; the retry count is removed, so the task that
			// is queued again does not carry the old value.
			HashMap<String, Object> data = DataHelper.JsonStringToHashMap(str_hash_map);
			if(data.containsKey(cfg_key.KEY_RETRY_TIMES))
			{
				data.remove(cfg_key.KEY_RETRY_TIMES);
			}
			
			if(lg.isDebug())
			{
				lg.e(lg.fromHere(), "[DealWithDraft]", "isResend = "+isResend+" pos = "+pos+" "+str_taskid+" type = "+str_task_type);
				lg.e(lg.fromHere(), "[DealWithDraft]", "data = "+data.toString());
			}
			
			
			/*process image*/
			if(data.containsKey(cfg_key.KEY_IMAGE))
			{
				String imageCode = (String)data.get(cfg_key.KEY_IMAGE);
				if(lg.isDebug())
				{
					// Debug builds look for the upload file with ".jpg" added to the code, while
					// other builds use the code as the file name; in both cases a missing file
					// drops KEY_IMAGE.
					if(!FileHelper.isFileExist(UserProfile.getUploadDir()+imageCode+".jpg"))
					{
						data.remove(cfg_key.KEY_IMAGE);
					}					
				}else{
					if(!FileHelper.isFileExist(UserProfile.getUploadDir()+imageCode))
					{
						data.remove(cfg_key.KEY_IMAGE);
					}
				}

			}
			
			/*drop the image path if the file is gone*/
			if(data.containsKey(cfg_key.KEY_IMG_PATH))
			{
				String imagePath = (String)data.get(cfg_key.KEY_IMG_PATH);
				if(!FileHelper.isFileExist(imagePath))
				{
					data.remove(cfg_key.KEY_IMG_PATH);
				}
			}

			//resend cases post the task in the background; otherwise they fall through to the editor case below them
			switch(Integer.parseInt(str_task_type))
			{
				case 1122:
				{
					if(isResend)
					{
						PutTaskItem task = new PutTaskItem();
						task.taskId = taskid;
						task.params = data;
						// KEY_TYPE must hold a number as a string; when it is missing or not a
						// number the parse throws, the outer catch handles it, and no task is
						// queued.
						task.taskType = Integer.parseInt((String)data.get(cfg_key.KEY_TYPE));					
						PutTask.addTask(lg.fromHere(), task);
						
						if(task.params.containsKey(cfg_key.KEY_FILEPATH))
						{
							// A draft with a local music file is posted with code 10097 and one
							// without a file with code 98, both under the same task id that was
							// queued in PutTask.
							PushService.PostMessage(PutTask.makePuskTaskMessage(10097, task.taskId));	
						}else
						{
							PushService.PostMessage(PutTask.makePuskTaskMessage(98, task.taskId));
						}						
						
						// pos is the row that was clicked, so the row leaves the list as soon as
						// the task has been handed off.
						this.getInfo_fall().remove(pos);
						this.listAdapter.notifyDataSetChanged();
						break;
					}
				}
				case 98:
				{
					// The ChoseMusic profile is reset first, and then this draft's music and image
					// fields are written into it.
					ConfigHelper.DestoryChoseMusicProfile(DraftBox.this.getApplicationContext());
					
					if(lg.isDebug())
					{
						lg.i(lg.fromHere(), "[cache]", "RequestPushTw.REQUEST_REPLY_TW  "+str_hash_map.toString());
					}
					
					// The music type is set to KEY_IN_MOVED, and the name, artist, hash and
					// duration come from the draft, so the reply editor starts with this music
					// already chosen.
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_IN_MOVED);					
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICNAME, (String)data.get(cfg_key.KEY_MUSICNAME));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICARTIST, (String)data.get(cfg_key.KEY_MUSICARTIST));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICHASH, (String)data.get(cfg_key.KEY_MUSICHASH));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, (String)data.get(cfg_key.KEY_MUSICDURATION));
					
					if(data.containsKey(cfg_key.KEY_IMAGE))
					{
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_IMAGE, (String)data.get(cfg_key.KEY_IMAGE));	
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_IMG_PATH, UserProfile.getDetailImageDir()+(String)data.get(cfg_key.KEY_IMAGE));
					}
										
					PutTaskItem task = new PutTaskItem();
					task.taskId = taskid;
					task.params = data;
					task.taskType = Integer.parseInt((String)data.get(cfg_key.KEY_TYPE));					
					// The task is queued even on the editor path, keyed by the same id that
					// GotoReply then writes to the cache.
					PutTask.addTask(lg.fromHere(), task);
					
					this.GotoReply(str_taskid, data);
				}
					break;
				case 1120:
				{
					if(isResend)
					{
						PutTaskItem task = new PutTaskItem();
						task.taskId = taskid;
						task.params = data;
						task.taskType = Integer.parseInt((String)data.get(cfg_key.KEY_TYPE));					
						PutTask.addTask(lg.fromHere(), task);
						
						if(task.params.containsKey(cfg_key.KEY_FILEPATH))
						{
							// 1120 resends use the same codes as 11119 resends: 10095 when a local
							// file is present, 96 when it is not.
							PushService.PostMessage(PutTask.makePuskTaskMessage(10095, task.taskId));
							
						}else
						{
							PushService.PostMessage(PutTask.makePuskTaskMessage(96, task.taskId));
						}						
						this.getInfo_fall().remove(pos);
						this.listAdapter.notifyDataSetChanged();
						break;
					}
				}
				// Opens the compose editor with the draft's chosen music written to the cache, as
				// case 98 does for replies.
				case 96:
				{
					ConfigHelper.DestoryChoseMusicProfile(DraftBox.this.getApplicationContext());
					
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_IN_MOVED);
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICNAME, (String)data.get(cfg_key.KEY_MUSICNAME));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICARTIST, (String)data.get(cfg_key.KEY_MUSICARTIST));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICHASH, (String)data.get(cfg_key.KEY_MUSICHASH));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, (String)data.get(cfg_key.KEY_MUSICDURATION));
						
					// This repeats the upload-file check done before the switch, so at this point
					// it only confirms KEY_IMAGE again.
					if(data.containsKey(cfg_key.KEY_IMAGE))
					{
						String imageCode = (String)data.get(cfg_key.KEY_IMAGE);
						if(lg.isDebug())
						{	
							if(!FileHelper.isFileExist(UserProfile.getUploadDir()+imageCode+".jpg"))
							{
								data.remove(cfg_key.KEY_IMAGE);
							}			
						}else{
							if(!FileHelper.isFileExist(UserProfile.getUploadDir()+imageCode))
							{
								data.remove(cfg_key.KEY_IMAGE);
							}
						}

					}

					PutTaskItem task = new PutTaskItem();
					task.taskId = taskid;
					task.params = data;
					task.taskType = Integer.parseInt((String)data.get(cfg_key.KEY_TYPE));					
					PutTask.addTask(lg.fromHere(), task);
					this.GotoPush(str_taskid, data);
				}
				break;
				case 11119:
				{
					if(isResend)
					{
						PutTaskItem task = new PutTaskItem();
						task.taskId = taskid;
						task.params = data;
						task.taskType = Integer.parseInt((String)data.get(cfg_key.KEY_TYPE));					
						PutTask.addTask(lg.fromHere(), task);
												
						if(task.params.containsKey(cfg_key.KEY_FILEPATH))
						{
							PushService.PostMessage(PutTask.makePuskTaskMessage(10095, task.taskId));	
						}else
						{
							PushService.PostMessage(PutTask.makePuskTaskMessage(96, task.taskId));
						}
						this.getInfo_fall().remove(pos);
						this.listAdapter.notifyDataSetChanged();						
						break;
					}
				}
				case 10095:
				{
					ConfigHelper.DestoryChoseMusicProfile(DraftBox.this.getApplicationContext());
					// The type is first set to KEY_NOT_CHOSE_YET and changed to KEY_IN_LOCAL only
					// when the draft has a local file path, so a draft without a file opens with
					// no music chosen.
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
					
					if(data.containsKey(cfg_key.KEY_FILEPATH))
					{
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_IN_LOCAL);
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_FILEPATH, (String)data.get(cfg_key.KEY_FILEPATH));
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICNAME, (String)data.get(cfg_key.KEY_MUSICNAME));
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICARTIST, (String)data.get(cfg_key.KEY_MUSICARTIST));	
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, (String)data.get(cfg_key.KEY_MUSICDURATION));	
					}
						
					if(data.containsKey(cfg_key.KEY_IMAGE))
					{
						String imageCode = (String)data.get(cfg_key.KEY_IMAGE);
						if(lg.isDebug())
						{	
							if(!FileHelper.isFileExist(UserProfile.getUploadDir()+imageCode+".jpg"))
							{
								data.remove(cfg_key.KEY_IMAGE);
							}					
						}else{
							if(!FileHelper.isFileExist(UserProfile.getUploadDir()+imageCode))
							{
								data.remove(cfg_key.KEY_IMAGE);
							}
						}

					}
					
					PutTaskItem task = new PutTaskItem();
					task.taskId = taskid;
					task.params = data;
					task.taskType = Integer.parseInt((String)data.get(cfg_key.KEY_TYPE));					
					PutTask.addTask(lg.fromHere(), task);
					
					this.GotoPush(str_taskid, data);
				}
					break;
				case 11121:
				{
					if(isResend)
					{
						if(lg.isDebug())
						{
							lg.i(lg.fromHere(), "[DealWithDraft]", "isResend = "+isResend+" type =  RE_TRY_TO_REPLY_TW");
						}
						
						PutTaskItem task = new PutTaskItem();
						task.taskId = taskid;
						task.params = data;
						task.taskType = Integer.parseInt((String)data.get(cfg_key.KEY_TYPE));					
						PutTask.addTask(lg.fromHere(), task);
						
						if(task.params.containsKey(cfg_key.KEY_FILEPATH))
						{
							PushService.PostMessage(PutTask.makePuskTaskMessage(10097, task.taskId));
						}else{
							PushService.PostMessage(PutTask.makePuskTaskMessage(98, task.taskId));
						}					
						
						this.getInfo_fall().remove(pos);
						this.listAdapter.notifyDataSetChanged();
						break;
					}
				}
				case 10097:
				{
					ConfigHelper.DestoryChoseMusicProfile(DraftBox.this.getApplicationContext());
					
					if(lg.isDebug())
					{
						lg.i(lg.fromHere(), "[cache]", "RequestPushTw.TRY_TO_REPLY_TW  "+str_hash_map.toString());
					}
					
					// Same as case 10095: no music is chosen unless the draft holds a local file,
					// and then the type is KEY_IN_LOCAL with its path, name and artist.
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);

					if(data.containsKey(cfg_key.KEY_FILEPATH))
					{
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_IN_LOCAL);
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_FILEPATH, (String)data.get(cfg_key.KEY_FILEPATH));
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICNAME, (String)data.get(cfg_key.KEY_MUSICNAME));
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICARTIST, (String)data.get(cfg_key.KEY_MUSICARTIST));	
										
					}
						
					if(data.containsKey(cfg_key.KEY_IMAGE))
					{
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_IMAGE, (String)data.get(cfg_key.KEY_IMAGE));	
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_IMG_PATH, UserProfile.getDetailImageDir()+(String)data.get(cfg_key.KEY_IMAGE));
					}
					
					PutTaskItem task = new PutTaskItem();
					task.taskId = taskid;
					task.params = data;
					task.taskType = Integer.parseInt((String)data.get(cfg_key.KEY_TYPE));					
					PutTask.addTask(lg.fromHere(), task);
				
					this.GotoReply(str_taskid,data);
					
				}
					break;				
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * Writes the draft's reply state into the ChoseMusic cache: the reason, id, text, message id,
     * reply target, privacy and image. It then opens Comment with the message id as an extra. Keys
     * that are missing from the map are written as null, apart from the ones guarded by
     * containsKey.
     */
    public void GotoReply(String taskid,HashMap<String,Object> map)
    {
    	Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_REPLY_MUZZIK);
    	ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_REPLY);
    	
    	ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, this.getApplicationContext(), cfg_key.KEY_ID, taskid);    
    	ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, this.getApplicationContext(), cfg_key.KEY_MSG, (String)map.get(cfg_key.KEY_MSG));
    	ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, this.getApplicationContext(), cfg_key.KEY_MSGID, (String)map.get(cfg_key.KEY_MSGID));
    	if(map.containsKey(cfg_key.KEY_REPLY))
    	{
        	ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, this.getApplicationContext(), cfg_key.KEY_REPLY, (String)map.get(cfg_key.KEY_REPLY));    		
    	}
    	
    	if(map.containsKey(cfg_key.KEY_PRIVATE))
    	{
    		// Only the presence of KEY_PRIVATE is checked; its value is never read.
    		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_PUBLIC_TYPE, cfg_key.KEY_IS_NOT_PUBLIC);
    	}

    	if(map.containsKey(cfg_key.KEY_IMAGE))
    	{
    		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, DraftBox.this.getApplicationContext(), cfg_key.KEY_IMAGE, (String)map.get(cfg_key.KEY_IMAGE));    
    		// The image path is built from the detail image directory and the image code, not from
    		// the upload directory checked earlier.
    		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, DraftBox.this.getApplicationContext(), cfg_key.KEY_IMG_PATH, UserProfile.getDetailImageDir()+(String)map.get(cfg_key.KEY_IMAGE));
    		UgcProfile.useChoseImage();
    	}					
    	 
    	Intent intent = new Intent();
    	Bundle bundle = new Bundle();
    	bundle.putString(cfg_key.KEY_MSGID, (String)map.get(cfg_key.KEY_MSGID));
    	intent.putExtras(bundle);
    	intent.setClass(this, Comment.class);
    	startActivity(intent);
    	overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
    }

    /**
     * Does the same for a new post: it writes the push state into ChoseMusic and opens
     * ComposeStepOneEx.
     */
    public void GotoPush(String taskid,HashMap<String,Object> data)
    {
    	if(lg.isDebug())
    	{
    		lg.i(lg.fromHere(), lg._FUNC_(), ""+data.toString());
    	}
    	
    	Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_ADD_MUSIC);
    	ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
    	
    	ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, this.getApplicationContext(), cfg_key.KEY_ID, taskid);    
    	ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, this.getApplicationContext(), cfg_key.KEY_MSG, (String)data.get(cfg_key.KEY_MSG));
    	ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, this.getApplicationContext(), cfg_key.KEY_MSGID, (String)data.get(cfg_key.KEY_MSGID));
    	
    	if(data.containsKey(cfg_key.KEY_PRIVATE))
    	{
    		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_PUBLIC_TYPE, cfg_key.KEY_IS_NOT_PUBLIC);
    	}
					
    	if(data.containsKey(cfg_key.KEY_IMAGE))
    	{
    		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, this.getApplicationContext(), cfg_key.KEY_IMAGE, (String)data.get(cfg_key.KEY_IMAGE));    
    		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, this.getApplicationContext(), cfg_key.KEY_IMG_PATH, UserProfile.getDetailImageDir()+(String)data.get(cfg_key.KEY_IMAGE));
    		UgcProfile.useChoseImage();
    	}
    	
    	/*use the stored image path*/
    	if(data.containsKey(cfg_key.KEY_IMG_PATH))
    	{
    		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, this.getApplicationContext(), cfg_key.KEY_IMG_PATH, (String)data.get(cfg_key.KEY_IMG_PATH));
    		UgcProfile.useChoseImage();
    	}
    	
    	Intent intent = new Intent();
    	Bundle bundle = new Bundle();
    	bundle.putString(cfg_key.KEY_MSGID, (String)data.get(cfg_key.KEY_MSGID));
    	intent.putExtras(bundle);
    	intent.setClass(this, ComposeStepOneEx.class);
    	startActivity(intent);
    	overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
    }

	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{  
		// Any result other than RESULT_OK is only logged, and hasPopUpWindow is left as it was.
		if(resultCode == RESULT_OK)
		{
			//returned from the delete confirmation
			if(16 == requestCode)
			{
				this.hasPopUpWindow = false;
				try
				{
					if(data.hasExtra("result"))
					{
						int result = data.getIntExtra("result", 0);
						if(lg.isDebug())lg.i(lg.fromHere(), "result", "result = "+result);
						switch(result)
						{
						case 16:
							if(data.hasExtra(cfg_key.KEY_MSGID))
							{
								String muzzikid = data.getStringExtra(cfg_key.KEY_MSGID);
								lg.i(lg.fromHere(), "msgid", "msgid = "+muzzikid);
								// The task is removed from PutTask here, and the row itself is
								// removed through message 194, so the list is changed only by
								// DispatchMessage.
								PutTask.removeTask(lg.fromHere(), Integer.parseInt(muzzikid));
								Message msg = new Message();
								msg.what = 194;
								// The id string sent to AlertDelete comes back and is parsed
								// again; an id that is not a number throws and is caught below,
								// and then the row stays.
								msg.arg1 = Integer.parseInt(muzzikid); 
								if(null != DraftBox.this.message_queue)
								{
									DraftBox.this.message_queue.sendMessage(msg);
								}								
							}
							
							break;
					    default:
					    	
					    	break;
						}

					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}

			}
		}
		else
		{
			if(lg.isDebug())lg.i(lg.fromHere(), "resultCode", "resultCode = "+resultCode);
		}
    }  
	
    public void SetAdapter()
    {
		try
		{
			// The adapter gets the same list object that getInfo_fall returns, which is why
			// removing rows from info_fall and calling notifyDataSetChanged is enough to update
			// the view.
			listAdapter = new DraftBoxListAdapter(DraftBox.this,message_queue,getInfo_fall(),R.layout.activity_followlist,
					new String[] { "followlist_head" ,"followlist_username" ,"followlist_followstate" , "userid","img"},
					new int[]{});
			list.setAdapter(listAdapter);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
	/**
	 * Creates the list on first use, so it can be called before ReadDraftData and never returns
	 * null.
	 */
	public ArrayList<HashMap<String, Object>> getInfo_fall()
	{
		if(info_fall == null)
		{
			info_fall = new ArrayList<HashMap<String, Object>>();
		}
		return info_fall;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Umeng session tracking is paused here and resumed in onResume; the two calls are kept in
		// pairs by the lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
