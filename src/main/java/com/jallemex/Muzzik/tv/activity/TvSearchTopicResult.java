/*
 * A TV page that lists the posts of one topic under a header showing the topic name and the user
 * who started or last posted in it. It first loads cached results and topic detail on background
 * threads, then fetches result pages over HTTP and sends every reply to message_queue, where
 * DispatchMessage handles it. AckRequestResult merges each page into the shared getData() list,
 * skipping message ids already shown, and keeps result_page and NeedRequestMore up to date for
 * paging. init must run its steps in order, because the adapter and listeners capture
 * message_queue and readCache needs the list view and adapter.
 */
package com.jallemex.Muzzik.tv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.tv.adapter.TvSearchTopicResultAdapter;
import com.jallemex.Muzzik.tv.view.TvBasePullDownRefreshListView;
import com.jallemex.Muzzik.view.IconButton;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.MuzzikImageView;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;

import config.cfgUrl;
import config.cfg_Font;
import config.cfg_Operate;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.TopicPool;
import model.UserInfoPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class TvSearchTopicResult extends baseTvPage {

	/**
	 * Request code passed to HttpHelper.Get. It is set to 36 before the first load and before each
	 * load-more; chained requests from AckRequestResult reuse the last value.
	 */
	int RequestMuzzikListCode ;
	String topicId = "";
	String topicName = "";
	String confounder = "";
	/**
	 * Gates onLoadMore. AckRequestResult clears it when a page comes back with zero items, and
	 * onRefresh sets it again.
	 */
	boolean NeedRequestMore = true;
	/**
	 * Highest page number the server has reported; 0 means no network page has arrived yet.
	 * RequestMoreResult asks for result_page+1, and cached replies never change it.
	 */
	int result_page = 0;

	TextView tv_topicname;
	TextView tv_topicinfo;

	IconButton participate_topic;
	MuzzikImageView avatar;

	View orginView;
	TvBasePullDownRefreshListView orgListview;
	TvSearchTopicResultAdapter listAdapter;

	AdapterView.OnItemClickListener itemClickListener;
	OnRefreshListener refreshListener ;
	AbsListView.OnScrollListener scrollListenr;

	LoadingView loading;
	/**
	 * These two flags make the topic name and the confounder name and avatar click get set up only
	 * once. Each is set inside the posted runnable, so it only flips after the UI thread has run
	 * that runnable.
	 */
	boolean assignment_topic_name_success = false;
	boolean assignment_confounder_name_success = false;

	/**
	 * Holds the avatar drawable between the memory-cache lookup and the runnable posted to show
	 * it.
	 */
	Drawable cacheAvatar = null;

	public View getView() {
		return orginView;
	}

	public ListView getListView() {
		return orgListview;
	}

	/**
	 * Does nothing after onDestory, because onDestory nulls orgListview.
	 */
	public void BackToTop()
	{
		if ( orgListview!= null )
			orgListview.setSelection(0);
	}

	/**
	 * The order matters: the handler must exist before InitView hands it to the adapter and
	 * listeners, and InitView must come before InitData. onResume at the end marks the page as
	 * visible.
	 */
	public void init(Context context, Handler msgQ , String topicId ){
		super.init(context , msgQ);
		Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		Analyser.submitPageOpenToUmeng(context, Tag);
		this.topicId = topicId;
		InitMessageQueue();
		InitView();
		InitData();
		RegisterBrocast();
		onResume();
		try
		{
			// If TopicPool already knows the name, the title is set now; AssignmentTopicDetai sets
			// it again once the topic detail arrives.
			if ( !DataHelper.IsEmpty(TopicPool.getTopicNameFromTopicId(topicId)) )
			{
				title = "#"+TopicPool.getTopicNameFromTopicId(topicId)+"#";
			}
		}
		catch( Exception e )
		{
			if ( lg.isDebug() ) e.printStackTrace();
		}
	}

	public String GetTopicId()
	{
		return topicId;
	}


	@Override
	public void RegisterBrocast()
	{
		super.RegisterBrocast();
		addPlayerBrocast();
		addTwitImageBrocast();
		addRenderMessageBrocast();
		addFollowBrocast();
		// Adds 12319 to the codes this page listens for; DispatchMessage handles it by pointing
		// PlayQueue at this topic.
		brocats_codes.add(12319);
		// Broadcast messages call DispatchMessage directly, without going through message_queue.
		// Empty-code posts go through the handler and are dropped once onDestory has nulled it.
		message_listener = new TvMessageListener() {

			@Override
			public void PostBrocastMessage(Message msg) {
				DispatchMessage(msg);
			}

			@Override
			public void PostEmptyMessage(int Code) {
				if ( message_queue != null )
		    		message_queue.sendEmptyMessage(Code);
			}

		};
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so init has to run on a thread
	 * that has one, such as the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	public void InitMessageQueue(){
		message_queue= new Handler(){

			@Override
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}
		};
	}


	public void InitView(){
		try
		{

			orginView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout
					.tv_search_topic_result,null);

			orgListview=(TvBasePullDownRefreshListView)orginView.findViewById(R.id.listview);
			// The adapter gets the same getData() list that AckRequestResult changes; each change
			// is followed by notifyDataSetChanged.
			listAdapter=new TvSearchTopicResultAdapter(mContext, message_queue, getData(),R.layout.activity_userdetail);
			listAdapter.setAdapterName(Tag);
			orgListview.setAdapter(listAdapter);

			loading = (LoadingView) orginView.findViewById(R.id.loding_bar);
			loading.setVisibility(View.VISIBLE);

			participate_topic = (IconButton) orginView.findViewById(R.id.participate_topic);
			participate_topic.setIcon(R.drawable.icon_search_post);
			// Opens the post page with message 63 and the topic name as a parameter. topicName is
			// still empty if the topic detail has not arrived yet.
			participate_topic.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Analyser.submitUserActionToUmeng(v.getContext(), Tag, cfg_key.UserAction.KEY_UA_USE_TOPIC_ADD_POST);

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(cfg_key.KEY_NAME , topicName);
					AnimationHelper.addAvatarAnimation(v, message_queue, DataHelper.getPageSwitchMsg(message_queue, 63, params));
				}
			});


			// Pull-down refresh is switched off, so onRefresh only turns paging back on, and
			// onLoadMore drives all further loading.
			orgListview.CancelPullDownRefresh();
			refreshListener = new OnRefreshListener(){
				@Override
				public void onRefresh() {
					NeedRequestMore = true;
				}
				@Override
				public void onLoadMore() {
					// Shows the footer spinner and requests result_page+1. Once a page has
					// returned zero items, it does nothing until onRefresh.
					if ( NeedRequestMore )
					{
						listAdapter.addFooterRefresh(lg.fromHere() , 8208);
						RequestMuzzikListCode = 36;
						RequestMoreResult();
					}
				}
			};

			//设置listview的adapter以及其他属性设置
			itemClickListener = new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int positon,
						long id) {
					if ( lg.isDebug() ) lg.i(lg.fromHere() , lg._FUNC_() ,"ItemClick: positon:"+positon);
					try
					{
						// Only timeline rows open the detail page. The click position is used as
						// an index into getData() exactly as given.
						if ( message_queue != null && ( view instanceof TimelineContextView || view instanceof TimelineContextViewHasImage ) )
						{
							String msgid	= (String) getData().get(positon).get(cfg_key.KEY_MSGID);
							HashMap<String , Object> params = new HashMap<String , Object>();
							params.put(cfg_key.KEY_MSGID ,  msgid);
							params.put(cfg_key.KEY_FROM, topicId);

							if ( message_queue != null )
							{
								if ( lg.isDebug() ) lg.i(lg.fromHere() , lg._FUNC_() ,"" +  params.toString() );
								// Message 23 switches to the message detail page, with the topic
								// id passed as its source.
								message_queue.sendMessage( DataHelper.getPageSwitchMsg(null , 23 , params) ) ;
							}
						}
						else if ( message_queue == null )
						{
							if ( lg.isDebug() ) lg.i(lg.fromHere() , lg._FUNC_() ,"F**k, hander is NULL pos: "+positon );
						}
						else
						{
							if ( lg.isDebug() ) lg.i(lg.fromHere() , lg._FUNC_() ,"F**k, view: "+view.toString() );
						}
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
			};

			scrollListenr = new AbsListView.OnScrollListener(){

				// Remembers whether a fling came before the idle state. After a fling the whole
				// timeline UI is refreshed with 8265; after a plain scroll only the play buttons
				// are updated.
				boolean isFling = false;
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					try
					{
						// The custom list view's own scroll handling is called first, so setting
						// this listener does not bypass it.
						orgListview.onScrollStateChanged(view,scrollState);
						switch( scrollState )
						{
							case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
								break;
							case OnScrollListener.SCROLL_STATE_FLING:
								isFling=true;
								listAdapter.Fling();
								break;
							case OnScrollListener.SCROLL_STATE_IDLE:
								listAdapter.CancelFling();
								if ( isFling ) UIHelper.updateTimelineUI(orgListview, 8265);
								else	UIHelper.updateTimelinePlayButton(orgListview);
								isFling=false;

								break;
						}
					}
					catch( Exception e )
					{
						//Nothing to do
					}
				}

				@Override
				public void onScroll(AbsListView arg0, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					try
					{
						orgListview.onScroll(arg0,firstVisibleItem,visibleItemCount,totalItemCount);
					}
					catch( Exception e )
					{
						//Nothing to do
					}
				}
			};


			orgListview.setonRefreshListener(refreshListener);
			orgListview.setOnItemClickListener(itemClickListener);
			orgListview.setOnScrollListener(scrollListenr);


			// Header views, filled later by AssignmentTopicDetai on the UI thread.
			avatar = (MuzzikImageView) orginView.findViewById(R.id.show_relate_topic_first_guy_avatar);
			//init控件
			tv_topicname = (TextView)orginView.findViewById(R.id.show_relate_topic_info);
			tv_topicinfo = (TextView) orginView.findViewById(R.id.show_relate_topic_info_ex);

		}
		catch( Exception e )
		{
			if ( lg.isDebug() ) e.printStackTrace();
		}
	}

	public void InitData() {
		readCache();
	}

	/**
	 * Starts three independent steps. One thread replays the cached result list as message 37
	 * after 16 ms. A second thread loads the topic detail from cache or, failing that, from the
	 * network. The handler runs the first network page request after 80 ms. Cached and network
	 * results both end in AckRequestResult.
	 */
	private void readCache()
	{
		try
		{
			// Wrapped in try because orgListview is null if InitView threw.
			orgListview.isStop = true;
		}
		catch( Exception e )
		{
			if ( lg.isDebug() ) e.printStackTrace();
		}
		new Thread(){
			@Override
			public void run() {
				try
				{
					String jsonString =  ConfigHelper.ReadConfig(cfg_cache.cacheSearchTopicSult, mContext, topicId );
					if ( !DataHelper.IsEmpty(jsonString) )
					{
						PostCacheData(jsonString, 37, 16);
					}
				}
				catch( Exception e )
				{
					if (lg.isDebug()) e.printStackTrace();
				}
			}
		}.start();


		new Thread(){
			@Override
			public void run() {
				try
				{
					String cache =  ConfigHelper.ReadConfig(cfg_cache.cacheTopicDetail, mContext , topicId);
					if ( !DataHelper.IsEmpty(cache) )
					{
						//有话题详情的缓存。
						try
						{
							JSONObject jsonObject = new JSONObject(cache);
							// isNewest is false, so detail read from the cache is not written
							// back.
							try_to_signmentTopicDetail(jsonObject , false);
						}
						catch( Exception e )
						{
							if ( lg.isDebug() ) e.printStackTrace();
						}
					}
					else
					{
						//需要从网上请求。
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						// Get blocks this worker thread until the reply arrives; message code 1033
						// identifies the topic detail request.
						Message msg = Get(cfgUrl.topicDetail(topicId), 1033, nameValuePairs);
						if ( HttpHelper.IsSuccessRequest(msg) )
						{
							//成功从网络请求。
							try
							{
								JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
								try_to_signmentTopicDetail( jsonObject , true );
							}
							catch( Exception e )
							{
								if ( lg.isDebug() ) e.printStackTrace();
							}
						}
					}
				}
				catch( Exception e )
				{
					if (lg.isDebug()) e.printStackTrace();
				}
			}
		}.start();

		if ( message_queue != null )
		{
			// The page request is scheduled on the handler; RequestMoreResult then does the HTTP
			// call on its own thread.
			message_queue.postDelayed(new Runnable(){
				@Override
				public void run() {
					RequestMuzzikListCode = 36;
					RequestMoreResult();
				}
			} , 80 );
		}
	}

	/**
	 * confounder defaults to the last poster and is replaced by the confounder field when present.
	 * Network detail is cached only when that field exists, so a reply without it is fetched again
	 * the next time the page opens.
	 */
	private void try_to_signmentTopicDetail( JSONObject jsonObject  , boolean isNewest ) {
		if ( lg.isDebug() ) lg.e(lg.fromHere(), Tag, "" + jsonObject.toString());
		topicName = jsonObject.optString(cfg_key.KEY_NAME);
		confounder 	= jsonObject.optString(cfg_key.KEY_LAST_POSTER);
		if ( jsonObject.has(cfg_key.KEY_CONFOUNDER) )
		{
			confounder 	= jsonObject.optString(cfg_key.KEY_CONFOUNDER);
			if ( isNewest )
			{
				ConfigHelper.WriteConfig(cfg_cache.cacheTopicDetail, mContext, topicId, ""+jsonObject.toString());
			}
		}
		AssignmentTopicDetai();
	}


	/**
	 * Retries itself every 3000 ms until confounder is known and found in UserInfoPool. For
	 * example, detail naming uid "u1" not yet in the pool triggers checkUserInfoCache and a retry
	 * 3 s later, which fills in the name and avatar once "u1" is loaded. Message 8237 also calls
	 * this method, and every call refreshes title.
	 */
	private void AssignmentTopicDetai() {

		if ( !DataHelper.IsEmpty(topicName) )
		{
			title = "#"+topicName+"#";
		}
		if ( !assignment_topic_name_success && !DataHelper.IsEmpty(topicName) )
		{
			// Records the id-to-name pair so other pages and init can find the title through
			// TopicPool.
			TopicPool.addTopic(topicId, topicName);
			if ( message_queue != null )
			message_queue.post(new Runnable(){
				@Override
				public void run() {
					UIHelper.InitTextView(mContext, tv_topicname, 2, 12.5f, cfg_Font.FontColor.TOPIC,topicName);
					assignment_topic_name_success = true;
				}
			});
		}

		if ( !DataHelper.IsEmpty(confounder) )
		{
			if ( UserInfoPool.isContainUser(confounder) )
			{
				cacheAvatar = MuzzikMemoCache.getAvatarChacheDrawable(UserInfoPool.getUserInfo(confounder).getAvatar());
				// On a memory-cache miss, BackgroundService is asked to read the round avatar so a
				// later call here can find it. Nothing is posted if the service queue is null.
				if ( cacheAvatar != null )
				{
					message_queue.post(new Runnable(){
						public void run() {
							avatar.setImageDrawable(cacheAvatar);
						}
					});
				}
				else if ( BackgroundService.message_queue != null )
				{
					Bundle bundle = new Bundle();
					bundle.putInt(cfg_key.KEY_OPERATECODE , cfg_Operate.OperateType.READ_CACHE_ROUND_AVATAR );
					bundle.putString(cfg_key.KEY_UID , confounder);
					bundle.putString(cfg_key.KEY_IMAGE , UserInfoPool.getUserInfo(confounder).getAvatar() );
					BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(BackgroundService.message_queue.obtainMessage(), cfg_Operate.OperateType.READ_CACHE_ROUND_AVATAR, bundle));
				}

				if ( !assignment_confounder_name_success )
				{
					//将讨论的人名夜赋值
					if ( message_queue != null )
					message_queue.post(new Runnable(){
						public void run() {
							// The user's name followed by ": " starts the topic info line.
							UIHelper.InitTextView(mContext, tv_topicinfo, 2, 12.5f, cfg_Font.FontColor.SearchResult.SEARCH_TOPIC_INFO,UserInfoPool.getUserInfo(confounder).getName()+": ");
							avatar.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									Analyser.submitUserActionToUmeng(mContext, Tag, cfg_key.UserAction.KEY_UA_AVTAR_OF_CREATE);
									if ( message_queue != null )
									{
										Message msg = message_queue.obtainMessage();
										Bundle bundle = new Bundle();
										// Tapping the avatar sends message 8195 with url 22 and
										// the user's id and name, run through the avatar
										// animation.
										bundle.putInt("url", 22);
										bundle.putString(cfg_key.KEY_UID, confounder);
										bundle.putString(cfg_key.KEY_UNAME,UserInfoPool.getUserInfo(confounder).getName());
										msg.what = 8195;
										msg.obj = bundle;
										AnimationHelper.addAvatarAnimation(v, message_queue, msg);
									}
								}
							});
							assignment_confounder_name_success = true;
						}
					});
				}
			}
			else
			{
				// The user is not in the pool yet, so a user-info cache check is started and this
				// method runs again 3 s later.
				CacheHelper.checkUserInfoCache(mContext, confounder);
				message_queue.postDelayed(new Runnable(){
					@Override
					public void run() {
						AssignmentTopicDetai();
					}
				} , 3000 );
			}
		}
		else
		{
			// No confounder yet, because the detail has not arrived or has neither poster field,
			// so check again in 3 s.
			message_queue.postDelayed(new Runnable(){
				public void run() {
					AssignmentTopicDetai();
				}
			} , 3000 );
		}
	}

	/**
	 * Wraps cached JSON as a successful reply: it tags the data type as cache, sets status 200,
	 * stores it under "request_response" and sends it after duration ms with what = AckCode.
	 * readCache calls it with 37 and 16.
	 */
	public void PostCacheData(String jsonString, int AckCode, int duration) {//常用于缓存数据的传递
		try{
			JSONObject jsonObject = new JSONObject(jsonString);
			jsonObject.put(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_CACHE);
			Bundle bundle = new Bundle();
			bundle.putInt(cfg_key.KEY_STATECODE, 200);
			bundle.putString("request_response", jsonObject.toString());
			message_queue.sendMessageDelayed(DataHelper.bundlePackageToMessage(message_queue.obtainMessage(), AckCode, bundle), duration);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 请求获取数据,发送get请求
	 */
	private void RequestMoreResult(){
		// The page number is read on the worker thread. On Wi-Fi the limit is 30 per page. For the
		// first page, 8207 is also scheduled 5 s ahead. The reply is sent only if message_queue
		// still exists.
		new Thread(){
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, (result_page+1) + ""));
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_TOPICID, topicId));
				if ( UserProfile.isWifi() ) nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, 30+""));
				if ( result_page == 0)
					message_queue.sendEmptyMessageDelayed(8207, 5000);
				Message msg = HttpHelper.Get(cfgUrl.searchTopicMuzzik(), RequestMuzzikListCode, nameValuePairs);
				if ( message_queue != null )
				message_queue.sendMessage(msg);
			}
		}.start();
	}

	private void InitLodingFinish()
	{
		try {
			loading.stop();
			loading.setVisibility(View.GONE);
		} catch (Exception e) {
			if ( lg.isDebug() ) e.printStackTrace();
		}

	}

	/**
	 * Example: cached items arrive while result_page is 0, so they are appended without clearing.
	 * Network page 1 then sets result_page to 1, which clears the list and the repeat cache so
	 * fresh data replaces the cached items. Later pages are appended, and a duplicate msgid is
	 * skipped.
	 */
	private void AckRequestResult( JSONObject jsonObject ){
		if ( lg.isDebug() ) lg.i(lg.fromHere(), Tag, "jsonObject = " + jsonObject);
		String key = cfg_key.KEY_MSGID;
		try {
			boolean isCache  = false;
			if ( jsonObject.has(cfg_key.KEY_DATATYPE) && cfg_key.KEY_DATATYPE_CACHE.equals(jsonObject.get(cfg_key.KEY_DATATYPE)) )
			{
				isCache = true;
			}
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			if ( !isCache ) {
				int newPage = jsonObject.optInt(cfg_key.KEY_PAGE);
				// The page number only moves forward, so a late reply for an older page cannot
				// lower it.
				if ( newPage > result_page ){
					result_page = newPage;
				}
			}

			if (1 == result_page ){
				ClearRepeatCache();
				getData().clear();
			}

			int len = jsonArray.length();
			int add = 0 ;
			for ( int i = 0 ; i < len  ; i++ ){
				try{
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					
					// An item is added only if TwListAckData accepts it and its msgid is not
					// already in the list.
					if ( Data.GetData(item) != null && !IsRepeat( Data.GetValuefromKey(key)) )
					{
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());

						listAdapter.notifyDataSetChanged();
						add ++;
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			if ( lg.isDebug() ) lg.e(lg.fromHere(), lg._FUNC_(), "len:"+len+" result_page:"+result_page);
			// An empty page ends paging. If a page had items but fewer than 10 were new, the next
			// page is requested straight away. For example, 30 items with 25 repeats adds 5, so
			// page result_page+1 is fetched. After cached data with result_page 0, this requests
			// page 1.
			if ( len == 0 )
			{
				listAdapter.cancelFooterRefresh();
				NeedRequestMore = false;
			}
			else if ( len > 0 && add < 10 )
			{
				RequestMoreResult();
			}

			// PlayQueue is given the updated list and page after every batch, so playback order
			// follows what is shown.
			PlayQueue.reSetData(Tag , topicId, getData(), result_page);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void DispatchMessage(Message msg) {
		// Frequent image, render and detail codes are left out of the debug log.
		if ( lg.isDebug() && msg.what != 8237 && msg.what != 8292 && msg.what != 12302 && msg.what != 12303 ) lg.e(lg.fromHere(), "msg.what", msg.what+" "+cfg_Operate.getMessageType(msg.what));
		switch( msg.what )
		{
			// Results from cache or network: merge them, then hide the loading bar and end the
			// refresh state.
			case 37:
				try
				{
					JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
					AckRequestResult(jsonObject);
					listAdapter.notifyDataSetChanged();
					InitLodingFinish();
					orgListview.onRefreshComplete();
				}
				catch( Exception e )
				{
					if ( lg.isDebug() ) e.printStackTrace();
				}
				break;
			// Makes this topic the current play source and gives PlayQueue the current list.
			case 12319:
				try
				{
					PlayQueue.setCurrentPlayTopicId(topicId);
					PlayQueue.reSetData(Tag , topicId, getData(), result_page);
				}
				catch( Exception e)
				{
					if ( lg.isDebug() )  e.printStackTrace();
				}
				break;
			// Player state codes are shown on the matching row: 8220 loading, 8221 playing, and
			// 8222, 8260 and 8227 stopped.
			case 8220:
				UIHelper.setPlayState_Loading(orgListview);
				break;
			case 8221:
				UIHelper.setPlayState_Play(orgListview);
				break;
			case 8222:
			case 8260:
				UIHelper.setPlayState_Stop(orgListview);
				break;
			case 8227:
				UIHelper.setPlayState_Stop(orgListview);
				break;
			case 8292:
				// Images are applied to rows only while this page is the visible one.
				if ( isAtTopPage )
				{
					UIHelper.AssignmentDetailImageInListView( orgListview  ,msg );
				}
				break;
			case 8237:
				// Also retries the header setup whenever 8237 arrives, then refreshes the rows if
				// the page is visible.
				AssignmentTopicDetai();
				if ( lg.isDebug() ) lg.e(lg.fromHere(), "msg.what", "isAtTopPage "+isAtTopPage+" is stop "+orgListview.isStop );
				if ( isAtTopPage )
					UIHelper.updateTimelineUI(orgListview , 8265);
				break;
			case 12303:
				MessageRenderFinish(msg);
				break;
			case 12313:
				// 12313 marks the user in msg.obj's bundle as followed, and 12314 as unfollowed,
				// in every visible row.
				try
				{
					Bundle bundle = (Bundle)msg.obj;
					String uid 		= (String) bundle.get(cfg_key.KEY_UID);
					UIHelper.UpdateFollowStateInListView(orgListview, uid , true);
				}
				catch( Exception e )
				{
					if ( lg.isDebug() ) e.printStackTrace();
				}
				break;
			case 12314:
				try
				{
					Bundle bundle = (Bundle)msg.obj;
					String uid 		= (String) bundle.get(cfg_key.KEY_UID);
					UIHelper.UpdateFollowStateInListView(orgListview, uid , false);
				}
				catch( Exception e )
				{
					if ( lg.isDebug() ) e.printStackTrace();
				}
				break;
			default:
				// Any other code is handled by baseTvPage.
				super.DispatchMessage(msg);
		}
	}

	public void MessageRenderFinish(Message msg)
	{
		try
		{
			// msg.obj holds the id of the message whose rendering has finished.
			String msgid	=(String) msg.obj;
			UIHelper.AssignmentMessageInUserListView(orgListview, msgid);
		}
		catch( Exception e )
		{
			if ( lg.isDebug() ) e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		// Marks the page visible and redraws if any items in the list are marked deleted. After
		// 500 ms it forces an avatar reload on each visible timeline row.
		super.onResume();
    	isAtTopPage = true;
    	if ( DataHelper.getDeleteTwSum(getData(), 0) > 0 && listAdapter != null )
    		listAdapter.notifyDataSetChanged();
		if ( message_queue != null )
    	message_queue.postDelayed(new Runnable(){
			@Override
			public void run() {
				try
				{
					int len = orgListview.getChildCount();
					for ( int i = 0 ; i < len ; i++ )
					{
						View child = orgListview.getChildAt(i);
						if ( child != null )
						{
							if ( child instanceof TimelineContextView )
							{
								((TimelineContextView)child).forceUpdateAvatar();
							}
							else if ( child instanceof TimelineContextViewHasImage )
							{
								((TimelineContextViewHasImage)child).forceUpdateAvatar();
							}
						}
					}
				}
				catch( Exception e )
				{
				}
			}
    	}, 500 );
	}

	@Override
	public void onPause() {
		super.onPause();
		isAtTopPage = false;
	}

	@Override
	public void onDestory() {
		// onPause runs first so isAtTopPage is false. All pending posts, including the 3 s retries
		// and delayed loads, are removed, and the handler is nulled so background threads skip
		// sending their replies.
		onPause();
		super.onDestory();
		if ( message_queue != null )
		{
			message_queue.removeCallbacksAndMessages(null);
			message_queue = null;
		}


		// Drops the view, adapter and listener references; list-view and adapter calls after this
		// are caught or skipped by null checks.
		orgListview=null;
		listAdapter=null;
		orginView=null;

		refreshListener = null;
		itemClickListener = null;
		scrollListenr = null;
	}
}
