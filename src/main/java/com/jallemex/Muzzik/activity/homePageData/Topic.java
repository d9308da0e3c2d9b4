/*
 * Shows a pull-down-refresh list of topics, with one newest topic held by the adapter as a header
 * row and the remaining topics kept in the row list inherited from homePageSonPage. Refresh and
 * load-more start background threads that fetch topics and post the replies to message_queue.
 * DispatchMessage routes each reply by its what code to the Ack methods. Those methods parse the
 * reply, drop topic ids already seen through the InCaseRepeat map, update the adapter and write
 * fresh page-1 replies to a per-user cache. ReadCache replays that cache through the same Ack
 * methods, and CheckAvatars fills in avatars of visible rows, but only while atTopPage is set by
 * onResume.
 */
package com.jallemex.Muzzik.activity.homePageData;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.HotTopicAckData;
import com.jallemex.Muzzik.adapter.HotTopicAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.MuzzikImageView;
import com.jallemex.Muzzik.view.OnRefreshListener;

import config.cfgUrl;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.UserInfoPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;
import util.ui.UIHelper;

public class Topic extends homePageSonPage
{
	/**
	 * Same object as the inherited listview field, kept with its concrete type for the refresh,
	 * load-more and scroll calls.
	 */
	public BasePullDownRefreshListViewEx orgListview;
	/**
	 * True while the user drags or the list flings; CheckAvatars stops its loop and message 8237
	 * is ignored while it is set.
	 */
	boolean isListViewScrolling = false;

	/**
	 * Last page number the server reported; RequestMoreTopic asks for page + 1, so 0 means the
	 * next request fetches page 1.
	 */
	public int page = 0;	
	public boolean NeedRequestMore = true;
	/**
	 * Set by onResume and cleared by onPause; CheckAvatars does nothing while it is false.
	 */
	public boolean atTopPage = false;
	public HotTopicAdapter listAdapter;
	
	public void init(Context context, Handler msgQ)
	  {
			// Stores the context and handler first, because initListView hands message_queue to
			// the list view and the adapter.
			super.init(context, msgQ);
			
			Tag = "Topics";
			this.orgListview = new BasePullDownRefreshListViewEx(context);
			this.orgListview.setOverScrollMode(BasePullDownRefreshListViewEx.OVER_SCROLL_NEVER);
			// The same code is passed to addFooterRefresh in onLoadMore, and DispatchMessage
			// answers it by hiding the adapter footer.
			this.orgListview.setLoadMoreFinishCode(12291);
			this.listview = this.orgListview;
			
			
			initListView();			
	  }
	
	/**
	 * Changes only this page's field; the list view and adapter received the earlier handler in
	 * initListView.
	 */
	public void register(Handler msgQ)
	{
		message_queue = msgQ;
	}
	
	public void initListView()
	{
		this.orgListview.setParentMessageQueue(message_queue);
		
		this.orgListview.setDivider(null);

		this.orgListview.setonRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Reset so RequestMoreTopic asks for page 1; the page-1 reply then clears the rows
				// and the repeat map before adding topics.
				page = 0;
				NeedRequestMore = true;
				// Each request runs on its own thread, so the two replies can arrive in either
				// order.
				RequestMoreTopic();
				RequestNewestTopic();
			}

			@Override
			public void onLoadMore()
			{
				// NeedRequestMore becomes false after an empty page and is never set back to true
				// here, so once the end is reached, load-more does nothing until a refresh.
				if (NeedRequestMore)
				{
					listAdapter
							.addFooterRefresh(
									lg.fromHere(),
									12291);
					RequestMoreTopic();
				}
			}

		});

		this.orgListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
			{
				try
				{
					HashMap<String, Object> params = new HashMap<String, Object>();
					
					if(lg.isDebug())
					{
						lg.i(lg.fromHere(), Tag, "position = " + position);
					}
					// position 1 is the newest topic header, list items start at 2
					if (1 == position)
					{
						params.put(cfg_key.KEY_TOPICID, listAdapter.getValFromKey(cfg_key.KEY_TOPICID));
						params.put(cfg_key.KEY_NAME, listAdapter.getValFromKey(cfg_key.KEY_NAME));
					}
					else
					{
						// Example: position 5 reads data row 3. An out-of-range index throws, the
						// catch below absorbs it, and no page-switch message is sent.
						params.put(cfg_key.KEY_TOPICID,
								getData().get(position - 2).get(cfg_key.KEY_TOPICID));
						params.put(cfg_key.KEY_NAME, getData().get(position - 2).get(cfg_key.KEY_NAME));
					}
						
					message_queue
							.sendMessage(DataHelper.getPageSwitchMsg(message_queue,
									52, params));
				}
				catch (Exception e)
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
			}

		});
		
		this.orgListview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// Records that this gesture flung, so avatars are reloaded only when a fling comes to
			// rest; a drag that stops without flinging does not call CheckAvatars.
			boolean isFling = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Forwarded first so the pull-down list keeps its own scroll handling.
				Topic.this.orgListview.onScrollStateChanged(view,scrollState);
                switch (scrollState)
                {
	                case SCROLL_STATE_IDLE:
	                {
	                    Topic.this.listAdapter.CancelFling();
	                   Topic.this.isListViewScrolling = false;
	                   if(isFling)
	                   {
	                	   CheckAvatars(false);
	                   }
	                   isFling = false;
	            	}
	                break;
	                case SCROLL_STATE_TOUCH_SCROLL:
	                {
	                	Topic.this.isListViewScrolling = true;
	                }
                    break;
	                case SCROLL_STATE_FLING:
	                {
	                	isFling = true;
	                	Topic.this.listAdapter.Fling();
	                	Topic.this.isListViewScrolling = true; 
	                }
                    break;
	                default:
	                	 break;
                }
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				Topic.this.orgListview.onScroll(arg0, firstVisibleItem, visibleItemCount, totalItemCount);
			}

		});
		
		try
		{
			// The adapter is built over getData(), the same list the Ack methods append to, so new
			// rows appear after notifyDataSetChanged.
			listAdapter = new HotTopicAdapter(mContext, message_queue, getData(),
					R.layout.activity_twlist);
			this.orgListview.setAdapter(listAdapter);
			listAdapter.setAdapterName(Tag);
		}
		catch (Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Time of the last successful avatar load for each on-screen child slot, indexed by child
	 * position rather than data row; 0 means retry on the next check. It is allocated lazily with
	 * 50 slots.
	 */
	long [] lastCheckTimeStamp;
	/**
	 * Reads each visible row's uid from its view tag and, when UserInfoPool holds that user, loads
	 * the avatar into the row's image view; otherwise it passes the uid to
	 * CacheHelper.checkUserInfoCache. isFromResume selects UIHelper.IninAvatar instead of the
	 * round-image loader, and only that path posts 8196 when loading fails while BackgroundService
	 * has no handler. A load result of -1 resets the slot time to 0 so the next call retries that
	 * row.
	 */
	public void CheckAvatars(boolean isFromResume)
	{
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(), "atTopPage = " + atTopPage);
		}
		if(atTopPage)
		{
			if(null == lastCheckTimeStamp)
			{
				lastCheckTimeStamp =new long[50];
			}
			View viewItem;
			int len = this.orgListview.getChildCount();
			MuzzikImageView avatar;
			long now;
			now = System.currentTimeMillis();
			
			int load_state;
			
			String uid = "";
			// isListViewScrolling is tested on every pass, so a scroll that starts mid-loop stops
			// the remaining rows.
			for (int i = 0; i < len && !isListViewScrolling; i++)
			{					
				// skip items whose avatar was loaded less than 50 ms ago
				if(0 == lastCheckTimeStamp[i] || (now - lastCheckTimeStamp[i] >= 50))
				{
					try
					{
						viewItem= this.orgListview.getChildAt(i);
						if(null !=  viewItem)
						{
							avatar = (MuzzikImageView)viewItem.findViewById(R.id.hot_topic_item_avatar);
							if(null != avatar)
							{
								try
								{
									// A tag that is not a String throws ClassCastException; the
									// catch below absorbs it and skips that row.
									uid = (String) viewItem.getTag();
									if(lg.isDebug())
									{
										lg.i(lg.fromHere(), lg._FUNC_(),"[" + i + "] uid:" +uid);
									}
									if(!DataHelper.IsEmpty(uid))
									{
										if(UserInfoPool.isContainUser(uid))
										{
											if(isFromResume)
											{
												load_state = UIHelper.IninAvatar(avatar,
												uid,
												UserInfoPool.getUserInfo(uid).getAvatar());
												avatar.setTag(uid);
												if(-1 == load_state)
												{
													if(null == BackgroundService.message_queue)
													{
														if(null != message_queue)
														{
															message_queue.sendEmptyMessage(8196);
														}
													}
													lastCheckTimeStamp[i] = 0;
												}
												else
												{
													lastCheckTimeStamp[i] = System.currentTimeMillis();
												}													
											}
											else
											{
												load_state = UIHelper.InitRoundImageViewWithOutWhiteRound(avatar,
														uid,
														UserInfoPool.getUserInfo(uid)
														.getAvatar());
												avatar.setTag(uid);
												if(-1 == load_state)
												{
													
													lastCheckTimeStamp[i] = 0;
												}
												else
												{
													lastCheckTimeStamp[i] = System.currentTimeMillis();
												}	
											}
										}
										else
										{
											// Nothing is loaded this pass, and the slot time is
											// left as it was, so a later call can retry the row.
											CacheHelper.checkUserInfoCache(mContext, uid);
											if(lg.isDebug())
											{
												lg.i(lg.fromHere(), lg._FUNC_(),uid + " is not in cache");
											}
										}
										avatar.setTag(uid);
									}
									else
									{
										if(lg.isDebug())
										{
											lg.i(lg.fromHere(), lg._FUNC_(),"[" + i + "] uid is empty");
										}
									}
								}
								catch (Exception e)
								{
									if(lg.isDebug())
									{
										e.printStackTrace();
									}
								}
							}
						}
						else
						{
							if(lg.isDebug())
							{
								lg.i(lg.fromHere(), lg._FUNC_(),"[" + i + "] viewItem is empty");
							}
						}
					}
					catch (Exception ee)
					{
						if(lg.isDebug())
						{
							ee.printStackTrace();
						}
					}
				}
			}	
		}
	}

	/**
	 * Codes not handled here go to the base class, whose DispatchMessage acts on none of them.
	 */
	public void DispatchMessage(Message msg)
	{
		int RequestCode = msg.what;

		switch (RequestCode)
		{

			case 8237:
				// CheckAvatars checks atTopPage itself; this guard also skips the call while the
				// list is moving.
				if(!isListViewScrolling && atTopPage)
				{
					CheckAvatars(false);
				}
				break;
			
			// A failed newest-topic reply is dropped silently, while a failed list reply (8323,
			// the code RequestMoreTopic sets) still ends the pull-down refresh.
			case 8321:
				if (HttpHelper.IsSuccessRequest(msg))
				{
					try
					{
						JSONObject jsonObject = JSONHelper
								.getResponseFromMessage(msg);

						AckRequestNewestTopic(jsonObject, false);
					}
					catch (Exception e)
					{
						if(lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
				break;
			case 8323:
				if (HttpHelper.IsSuccessRequest(msg))
				{
					try
					{
						JSONObject jsonObject = JSONHelper
								.getResponseFromMessage(msg);
						AckRequestTopics(jsonObject, false);

					}
					catch (Exception e)
					{
						if(lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					orgListview.onRefreshComplete();
				}
				break;
				
			case 12291:
				listAdapter.cancelFooterRefresh();
				break;
			default:
				super.DispatchMessage(msg);
				break;
		}

	}
	
	/**
	 * Uses isCache true, so the replayed data neither rewrites the cache nor changes page. Each
	 * part is skipped when nothing is stored for the user or when its JSON fails to parse.
	 */
	public void ReadCache()
	{
		String jsonString = ConfigHelper.ReadConfig(
				cfg_cache.cacheNewEstTopics, mContext,UserProfile.getId());
		if (!DataHelper.IsEmpty(jsonString))
		{
			try
			{
				JSONObject jsonObject = new JSONObject(jsonString);
				AckRequestNewestTopic(jsonObject, true);
			}
			catch (Exception e)
			{
				if(lg.isDebug())
				{
					e.printStackTrace();
				}
			}
		}
		jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheTopics,
				mContext,UserProfile.getId());
		if (!DataHelper.IsEmpty(jsonString))
		{
			try
			{
				JSONObject jsonObject = new JSONObject(jsonString);
				AckRequestTopics(jsonObject, true);
			}
			catch (Exception e)
			{
				if(lg.isDebug())
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Unlike pull-down refresh, this keeps page and NeedRequestMore as they are, so it fetches
	 * page + 1 of the list along with the newest topic.
	 */
	public void ReqNewestTopicData()
	{
		RequestMoreTopic();
		RequestNewestTopic();
	}
	
	/**
	 * Ends the pull-down refresh, then appends each parsed topic whose id is not yet in the repeat
	 * map. Example: a reply of 30 topics, 25 of them already shown, adds 5, and since 5 < 10 the
	 * next page is requested at once. This chaining also runs for cached data and repeats until a
	 * page adds 10 or more topics or comes back empty.
	 */
	private void AckRequestTopics(JSONObject jsonObject, boolean isCache)
	{
		orgListview.onRefreshComplete();
		HotTopicAckData Data;
		JSONObject jsonData;
		int len;
		int add = 0;
		final String key = cfg_key.KEY_TOPICID;
		try
		{
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_TOPIC_LST);
			if (!isCache)
			{
				// optInt yields 0 when the key is missing, so the next request would ask for page
				// 1 again.
				page = jsonObject.optInt(cfg_key.KEY_PAGE);
			}
			
			if (!isCache && 1 == page)
			{
				ClearRepeatCache();
				getData().clear();
			}
			
			len = jsonArray.length();
			for (int i = 0; i < len; i++)
			{
				try
				{
					 jsonData = jsonArray.getJSONObject(i);
					 Data = new HotTopicAckData();	
					 // When GetData returns null, IsRepeat is never reached, so a row that fails
					 // to parse leaves no id behind. IsRepeat marks the id, so each topic is added
					 // at most once until the map is cleared.
					 if(Data.GetData(jsonData)!=null&&!IsRepeat(Data.GetValuefromKey(key)))
					 {
						 DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
						 listAdapter.notifyDataSetChanged();
						 add++;
					 }
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			

			if (!isCache && 1 == page)
			{
				ConfigHelper.WriteConfig(cfg_cache.cacheTopics, mContext,
						UserProfile.getId(),jsonObject.toString());
			}
			
			if (0 == len)
			{
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
			}
			
			
			if(0==len)
			{
				listAdapter.cancelFooterRefresh();
				NeedRequestMore = false;
			}
			// too few new topics were added, fetch the next page
			else if(len>0&&add<10)
			{
				RequestMoreTopic();
			}
		}
		catch (Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	
	private void RequestMoreTopic()
	{
		// The reply comes back through message_queue and is handled in DispatchMessage on the
		// handler's thread.
		new Thread()
		{
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, ""
						+ (page + 1)));
				if (UserProfile.isWifi())
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
				Message msg = Get(cfgUrl.topics(),
						8322, nameValuePairs);

				// Sent even on failure, under the reply code, so DispatchMessage can end the
				// pull-down refresh; the footer spinner is stopped by the 12291 message.
				if (null!=message_queue)
				{
					msg.what = 8323;
					message_queue.sendMessage(msg);
				}
			};
		}.start();
	}
	
	/**
	 * Uses only the first entry that parses as the adapter's newest header and skips the rest. A
	 * live reply is cached whole even when no entry parsed; a missing KEY_TOPIC_LST array throws,
	 * leaving the header and the cache unchanged.
	 */
	private void AckRequestNewestTopic(JSONObject jsonObject, boolean isCache)
	{
		
		int len;
		JSONObject jsonData;
		
		HotTopicAckData Data;
		try
		{		
			
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_TOPIC_LST);
			len = jsonArray.length();
			for (int i = 0; i < len; i++)
			{
				try
				{
					jsonData = jsonArray.getJSONObject(i);
					Data = new HotTopicAckData();
					if(Data.GetData(jsonData)!=null)
					{
						listAdapter.setNewest(Data.GetMetaData());
						listAdapter.notifyDataSetChanged();
						break;
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if (!isCache)
			{
				ConfigHelper.WriteConfig(cfg_cache.cacheNewEstTopics,
						mContext, UserProfile.getId(), jsonObject.toString());
			}
			
		}
		catch (Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Asks for one topic sorted by date; unlike RequestMoreTopic, the reply is posted with the
	 * what code that Get left on it.
	 */
	private void RequestNewestTopic()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_SORT, "date"));
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "1"));
				Message msg = Get(cfgUrl.topics(),
						8320, nameValuePairs);
				
				if (null!=message_queue)
				{					
					message_queue.sendMessage(msg);
				}
			};
		}.start();
	}
	
	
	
	/**
	 * Lazily creates the inherited InCaseRepeat map; ids are the keys and the values are unused
	 * empty strings.
	 */
	public HashMap<String, String > getInCaseRepeatMap()
	{
		if (this.InCaseRepeat == null)
		{
			this.InCaseRepeat = new HashMap<String, String >();
		}
		return this.InCaseRepeat;
	}
	
	public void ClearRepeatCache()
	{
		getInCaseRepeatMap().clear();
	}
	/**
	 * Forgets one id so a later reply can add that topic again.
	 */
	public void DeleteCacheRecord(String id)
	{
		if(getInCaseRepeatMap().containsKey(id))
			getInCaseRepeatMap().remove(id);
	}
	/**
	 * Check-and-mark: the first call for an id returns false and records it, and later calls
	 * return true. A null id is a valid HashMap key and is handled the same way.
	 */
	public boolean IsRepeat(String id)
	{
		boolean _IsRepeat = false;
		if (getInCaseRepeatMap().containsKey(id))
		{
			_IsRepeat = true;
		}
		else
		{
			this.getInCaseRepeatMap().put(id, "");
		}
		return _IsRepeat;
	}
	
	/**
	 * Removes rows from the end until a cached row is found, leaving the cached rows at the front;
	 * rows that fail the check are removed as well, and the repeat map is cleared.
	 */
	public void prepareForNewest()
	{
		int len;
		// Example: rows [cache, cache, net, net] lose the two net rows and the loop stops at the
		// second cached row.
		while (getData().size() > 0)
		{
			len = getData().size();
			try
			{
				if (false==getData().get(len - 1).get(cfg_key.KEY_DATATYPE).equals(cfg_key.KEY_DATATYPE_CACHE))
				{
					getData().remove(len - 1);
					continue;
				}
				else
					break;
			}
			catch (Exception e)
			{
				if(lg.isDebug())
				{
					e.printStackTrace();
				}
				getData().remove(len - 1);
				continue;
			}
		}
		ClearRepeatCache();
	}
	@Override
	public void onPause()
	{
		super.onPause();
		// The base class logs the visit time; clearing the flag stops avatar checks.
		atTopPage = false;
	}
	@Override
	public void onResume()
	{
		super.onResume();
		atTopPage = true;
	}

	/**
	 * onResume runs first, so atTopPage is already true when CheckAvatars takes its resume path.
	 */
	public void homePageSonPageonResume()
	{
		this.onResume();
		try
		{
			CheckAvatars(true);
		}
		catch (Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
}
