/*
 * Shows a pull-to-refresh feed of timeline items backed by the page's inherited data list. Pages
 * are fetched from the feed URL on background threads, and the replies are applied when they come
 * back through the message queue in DispatchMessage. A pull-down refresh calls
 * ReqNewestInterestData, whose reply goes through AckReqNewestInterestData and replaces the
 * non-cache rows. Scrolling to the end calls ReqInterestData, whose reply AckReqInterestData
 * appends, with lastId as the paging cursor. A repeat map keyed by message id stops an id from
 * being appended twice. Listeners request images near the visible rows, and other queue messages
 * update play, like and repost state on the row views.
 */
package com.jallemex.Muzzik.activity.follow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.activity.homePageData.homePageSonPage;
import com.jallemex.Muzzik.adapter.TwListAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;

import config.cfgUrl;
import config.cfg_Operate;
import config.cfg_Time;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.UserInfoPool;
import profile.UserProfile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import service.BackgroundService;

import util.DataHelper;
import util.NoticeRequestFinishHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.ui.UIHelper;

public class Interest extends homePageSonPage {

	/**
	 * The list view shown by this page; it is also assigned to the inherited listview field, so
	 * play-state updates in DispatchMessage reach the same view.
	 */
	public BasePullDownRefreshListViewEx orgListview;
	public TwListAdapter listAdapter;
	/**
	 * Paging cursor taken from the tail field of each non-cache reply; while it is null or empty,
	 * ReqInterestData sends no from parameter.
	 */
	public String lastId = null;
	/**
	 * Cleared when a reply carries an empty list, which stops onLoadMore from requesting; a
	 * pull-down refresh sets it back to true.
	 */
	public boolean NeedRequestMore = true;

	@Override
	public void init( Context context, Handler msgQ )
	{
		super.init( context, msgQ );
		Tag = "Interest";
		orgListview = new BasePullDownRefreshListViewEx( mContext );
		orgListview.setOverScrollMode( View.OVER_SCROLL_NEVER );
		orgListview.setDivider( null );
		// The same code 12290 is used for the footer spinner in onLoadMore, and DispatchMessage
		// removes the footer when a message with that code arrives.
		orgListview.setLoadMoreFinishCode( 12290 );
		listview = orgListview;

		try
		{
			// An exception while building the adapter or wiring the listeners is only printed, and
			// the list is then left without an adapter because setAdapter comes last.
			listAdapter = new TwListAdapter( mContext, message_queue, getData(), 0 );
			listAdapter.setTag( Tag );
			listAdapter.setAdapterName( Tag );
			initListView();
			orgListview.setAdapter( listAdapter );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	public void readCache()
	{
		// The cache is stored per user id; AckReqNewestInterestData writes it after each non-cache
		// newest reply.
		String jsonString = ConfigHelper.ReadConfig( cfg_cache.cacheFeed, mContext, UserProfile.getId() );
		if( !DataHelper.IsEmpty( jsonString ) )
		{
			try
			{
				JSONObject jsonObject = new JSONObject( jsonString );
				// Passing true keeps lastId from being taken from cached data, so the cached rows
				// do not move the paging cursor.
				AckReqInterestData( jsonObject, true );
			}
			catch ( Exception e )
			{
				if( lg.isDebug() )
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void initListView() {
		orgListview.setParentMessageQueue( message_queue );
		orgListview.setonRefreshListener( new OnRefreshListener() {

			@Override
			public void onRefresh() {

				// ReqNewestInterestData starts its own thread, so this outer thread only resets
				// NeedRequestMore before the request is made.
				new Thread() {

					@Override
					public void run() {
						NeedRequestMore = true;
						ReqNewestInterestData();
					}

				}.start();
			}

			@Override
			public void onLoadMore()
			{

				// After an empty page the flag is false, and scrolling to the end then only logs
				// in debug builds, with no footer and no request.
				if( NeedRequestMore )
				{
					listAdapter.addFooterRefresh( lg.fromHere(), 12290 );
					ReqInterestData();
				}
				else
				{
					if( lg.isDebug() )
					{
						lg.e( lg.fromHere(), "onLoadMore", "NeedRequestMore = " + NeedRequestMore );
					}
				}
			}
		} );

		orgListview.setOnScrollListener( new AbsListView.OnScrollListener() {

			// These two values persist across callbacks: lastidx holds the last visible index when
			// a fling starts, so the idle handler can tell which way the list moved.
			boolean isFling = false;
			int lastidx = 0;

			@Override
			public void onScrollStateChanged( AbsListView view, int scrollState )
			{
				orgListview.onScrollStateChanged( view, scrollState );
				switch( scrollState )
				{
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						listAdapter.CancelFling();
						if( isFling )
						{
							try
							{
								UIHelper.updateTimelineUI( orgListview, 8265 );

								// Example: a fling that starts with last visible index 20 and ends
								// at 35 loads rows 35 to 40; if it ends at 12, it loads from the
								// first visible index upward, up to five rows above it.
								if( orgListview.lastItemIndex >= lastidx )
								{
									ReqBelowImages( orgListview.lastItemIndex );
								}
								else
								{
									ReqAboveImages( orgListview.firstItemIndex );
								}
							}
							catch ( Exception e )
							{
								if( lg.isDebug() )
									e.printStackTrace();
							}
						}
						else
						{
							UIHelper.updateTimelinePlayButton( orgListview );
						}
						isFling = false;
						break;

					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						lastidx = orgListview.lastItemIndex;
						isFling = true;
						// The adapter is told when a fling starts, and CancelFling tells it when
						// scrolling comes to rest.
						listAdapter.Fling();
						break;
				}
			}

			@Override
			public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
			{
				orgListview.onScroll( view, firstVisibleItem, visibleItemCount, totalItemCount );
			}
		} );

		orgListview.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> parent, View view, int positon, long id )
			{
				try
				{
					if( message_queue != null )
					{
						// The clicked position is shifted down by one before it indexes the data
						// list; the page-switch message 23 carries only the message id.
						String msgid = (String)getData( positon - 1 ).get( cfg_key.KEY_MSGID );
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put( cfg_key.KEY_MSGID, msgid );
						message_queue.sendMessage( DataHelper.getPageSwitchMsg( null, 23, params ) );
					}
				}
				catch ( Exception e )
				{
					if( lg.isDebug() )
					{
						e.printStackTrace();
					}
				}
			}
		} );

		orgListview.setOnTouchListener( new View.OnTouchListener() {

			// Separate timestamps throttle the two directions independently, and each allows at
			// most one image request per REQ_READ_AVATAR_DISTANCE milliseconds.
			long lastScrollUp = -1;
			long lastScrollDown = -1;

			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				int x = (int)event.getX();
				int y = (int)event.getY();
				switch( event.getAction() )
				{
					case MotionEvent.ACTION_MOVE:
						// With the list idle, a move loads rows from the touched row downward;
						// during a touch scroll it loads upward instead.
						if( orgListview.ScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_IDLE )
						{
							long now = System.currentTimeMillis();
							if( now - lastScrollUp > cfg_Time.REQ_READ_AVATAR_DISTANCE )
							{
								lastScrollUp = now;
								ReqBelowImages( orgListview.pointToPosition( x, y ) );
							}
						}
						else if( AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == orgListview.ScrollState() )
						{
							long now = System.currentTimeMillis();
							if( now - lastScrollDown > cfg_Time.REQ_READ_AVATAR_DISTANCE )
							{
								lastScrollDown = now;
								ReqAboveImages( orgListview.pointToPosition( x, y ) );
							}
						}
				}
				// Returning false leaves the touch for the list view to handle, so scrolling and
				// clicks keep working.
				return false;
			}
		} );

	}

	@Override
	public void DispatchMessage( Message msg )
	{
		// Debug logging skips the frequent play-position, title, avatar-load, 8300 and 8301
		// messages.
		if( lg.isDebug() && cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what && cfg_Operate.OperateType.SWITCH_TITLE != msg.what && cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what && 8301 != msg.what
				&& 8300 != msg.what && lg.isDebug() )
		{
			lg.i( lg.fromHere(), "msg.what", msg.what + " " + cfg_Operate.getMessageType( msg.what ) );
		}
		switch( msg.what )
		{

			// These codes carry JSON replies; a reply that fails to parse or is not marked
			// successful is dropped without touching the list or the refresh state.
			case 33:
			case 35:
			case 37:
			case 1056:
			case 1058:
			case 1060:
				JSONObject jsonObject = JSONHelper.AnalyticJSONMessage( msg );
				if( jsonObject != null && JSONHelper.IsRequestSuccess( jsonObject ) )
				{
					switch( msg.what )
					{
						case 1056:
							AckReqInterestData( jsonObject, true );
							break;

						case 33:
							AckReqInterestData( jsonObject, false );
							break;

						case 37:
							AckReqInterestData( jsonObject, false );
							break;

						// Only this case replaces rows and ends the pull-down refresh; the other
						// cases append rows, and 1056 and 1060 are handled as cache data, which
						// leaves lastId alone.
						case 35:
							AckReqNewestInterestData( jsonObject, false );
							orgListview.onRefreshComplete();
							break;

						case 1058:
							AckReqInterestData( jsonObject, false );
							break;

						case 1060:
							AckReqInterestData( jsonObject, true );
							break;
					}
				}
				break;
			// Every reply handler posts 12296 two seconds after it runs, so the refresh header is
			// closed and the visible rows are redrawn even when a reply added nothing.
			case 8207:
			case 12296:
				orgListview.onRefreshComplete();
				try
				{
					UIHelper.updateTimelineUI( orgListview, 8265 );
				}
				catch ( Exception e )
				{
					if( lg.isDebug() )
						e.printStackTrace();
				}
				break;

			case 8220:
				UIHelper.setPlayState_Loading( listview );
				break;

			case 8221:
				UIHelper.setPlayState_Play( listview );
				break;

			case 8222:
			case 8227:
			case 8260:
				UIHelper.setPlayState_Stop( listview );
				break;

			case 8234:
				AsynServerMoveButtonState( msg, true );
				break;

			case 8235:
				AsynServerMoveButtonState( msg, false );
				break;

			case 8236:
				AsynOperationMoveButtonState( msg );
				break;

			case 8237:
				try
				{
					UIHelper.updateTimelineUI( orgListview, 8265 );
				}
				catch ( Exception e )
				{
					if( lg.isDebug() )
						e.printStackTrace();
				}
				break;

			case 8292:
				if( !orgListview.isFling )
				{
					try
					{
						UIHelper.AssignmentDetailImageInListView( orgListview, msg );
					}
					catch ( Exception e )
					{
						if( lg.isDebug() )
							e.printStackTrace();
					}
				}
				break;

			case 12290:
				listAdapter.cancelFooterRefresh();
				break;
			case 12303:
				try
				{
					String msgid = (String)msg.obj;
					UIHelper.AssignmentMessageInListView( orgListview, msgid );
				}
				catch ( Exception e )
				{
					if( lg.isDebug() )
						e.printStackTrace();
				}
				break;
			default:
				super.DispatchMessage( msg );
				break;
		}
	}

	/**
	 * Sets the like state on each visible row view whose message id matches; rows that are
	 * scrolled off screen are not touched, and a missing bundle or id is swallowed by the catch.
	 */
	@SuppressWarnings("unchecked")
	public void AsynServerMoveButtonState( Message msg, boolean moveLiked )
	{
		try
		{
			Bundle bundle = (Bundle)msg.obj;
			String msgid = bundle.getString( cfg_key.KEY_MSGID );
			int len = orgListview.getChildCount();
			for( int i = 0; i < len; i++ )
			{
				View child = orgListview.getChildAt( i );

				if( child != null )
				{
					if( child instanceof TimelineContextView && msgid.equals( ( (TimelineContextView)child ).mark_msgid ) )
					{
						( (TimelineContextView)child ).isLike( moveLiked );
					}
					else if( child instanceof TimelineContextViewHasImage && msgid.equals( ( (TimelineContextViewHasImage)child ).mark_msgid ) )
					{
						( (TimelineContextViewHasImage)child ).isLike( moveLiked );
					}
				}
			}
		}
		catch ( Exception e )
		{
			if( lg.isDebug() )
				e.printStackTrace();
		}
	}

	/**
	 * Asks each visible row view with a matching id to refresh its like state from its own option
	 * view; an empty or null id returns before the scan.
	 */
	@SuppressWarnings("unchecked")
	public void AsynOperationMoveButtonState( Message msg )
	{
		Bundle bundle = (Bundle)msg.obj;
		String msgid = bundle.getString( cfg_key.KEY_MSGID );

		if( DataHelper.IsEmpty( msgid ) )
			return;

		int len = orgListview.getChildCount();
		for( int i = 0; i < len; i++ )
		{
			View child = orgListview.getChildAt( i );

			if( child != null )
			{
				if( child instanceof TimelineContextView )
				{
					if( ( (TimelineContextView)child ).mark_msgid.equals( msgid ) )
					{
						( (TimelineContextView)child ).MuzzikOption.updateLikeState();
					}
				}
				else if( child instanceof TimelineContextViewHasImage )
				{
					if( ( (TimelineContextViewHasImage)child ).mark_msgid.equals( msgid ) )
					{
						( (TimelineContextViewHasImage)child ).MuzzikOption.updateLikeState();
					}
				}
			}
		}
	}

	/**
	 * Adds updateCount to the integer under updateKey in the first row whose key value equals val,
	 * then stops; for example, share turns a share sum of 4 into 5. A missing or non-integer count
	 * throws, is swallowed, and leaves the row unchanged.
	 */
	@SuppressWarnings("unchecked")
	public void updateDataBase( String key, String val, String updateKey, int updateCount )
	{
		try
		{
			int len = getData().size();
			for( int i = 0 ; i < len ; i++ )
			{
				if( val.equals( getData( i ).get( key ) ) )
				{
					int cnt = (Integer)getData( i ).get( updateKey );
					cnt += updateCount;
					getData( i ).put( updateKey, cnt );
					return;
				}
			}
		}
		catch ( Exception e )
		{
			if( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}
	}

	public void share( String msgid )
	{
		updateDataBase( cfg_key.KEY_MSGID, msgid, cfg_key.KEY_SHARE_SUM, 1 );
	}

	/**
	 * Fetches the newest page on a new thread; on Wi-Fi it asks for 30 items, and otherwise it
	 * sends no limit.
	 */
	public void ReqNewestInterestData()
	{
		new Thread() {
			@Override
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				if( UserProfile.isWifi() )
				{
					nameValuePairs.add( new BasicNameValuePair( cfg_key.KEY_LIMIT, "30" ) );
				}

				NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish( message_queue, 12296 );

				// The result of Get is posted to the page's queue rather than applied on this
				// background thread.
				Message msg = Get( cfgUrl.feed(), 34, nameValuePairs );
				message_queue.sendMessage( msg );
			}
		}.start();
	}

	/**
	 * Loads the next page after lastId; a null or empty cursor sends no from parameter.
	 */
	public void ReqInterestData() {

		new Thread() {
			@Override
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				if( !DataHelper.IsEmpty( lastId ) )
				{
					nameValuePairs.add( new BasicNameValuePair( cfg_key.KEY_FROM, lastId ) );
				}
				if( UserProfile.isWifi() )
				{
					nameValuePairs.add( new BasicNameValuePair( cfg_key.KEY_LIMIT, "30" ) );
				}

				Message msg = Get( cfgUrl.feed(), 36, nameValuePairs );
				message_queue.sendMessage( msg );
			}
		}.start();
	}

	/**
	 * Replaces the fresh rows with the newest page: prepareForNewest trims the list back to the
	 * cache rows and reseeds the repeat map before any item is appended.
	 */
	@SuppressWarnings("unchecked")
	public void AckReqNewestInterestData( JSONObject jsonObject, boolean isCache )
	{
		prepareForNewest();
		try
		{
			JSONArray jsonArray = jsonObject.getJSONArray( cfg_key.KEY_MUZZIK_LST );
			if( !isCache )
			{
				lastId = jsonObject.optString( cfg_key.KEY_TAIL );
			}
			// AddItemSum counts appended items, but the avatar check below uses the array index,
			// so duplicates among the first five use up slots without posting a request.
			int AddItemSum = 0;
			int len = jsonArray.length();
			for( int i = 0; i < len; i++ )
			{
				JSONObject item;
				try
				{
					item = jsonArray.getJSONObject( i );
					TwListAckData Data = new TwListAckData();
					// IsRepeat also records the id, so this check both filters duplicates and
					// reserves the id against later replies; an item whose parse returns null is
					// skipped without being recorded.
					if( Data.GetData( item ) != null && !IsRepeat( Data.GetValuefromKey( cfg_key.KEY_MSGID ) ) )
					{
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat( getData(), Data.GetMetaData() );
						AddItemSum++;
						// The first five items of the newest page, the rows shown at the top,
						// post avatar requests.
						if( i < 5 )
						{
							Bundle bundle = new Bundle();
							bundle.putInt( cfg_key.KEY_OPERATECODE, 8272 );
							bundle.putString( cfg_key.KEY_UID, Data.GetValuefromKey( cfg_key.KEY_UID ) );
							bundle.putString( cfg_key.KEY_IMAGE, UserInfoPool.getUserInfo( Data.GetValuefromKey( cfg_key.KEY_UID ) ).getAvatar() );
							BackgroundService.PostMessage( DataHelper.bundlePackageToMessage( new Message(), 8272, bundle ) );
						}
					}
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
			// An empty newest page stops load-more requests until the next pull-down refresh, and
			// the list is redrawn because trimming may have removed rows.
			if( len == 0 )
			{
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
				listAdapter.notifyDataSetChanged();
			}
			if( !isCache )
			{
				// The whole reply is stored as this user's feed cache, which readCache later
				// passes to AckReqInterestData.
				ConfigHelper.WriteConfig( cfg_cache.cacheFeed, mContext, UserProfile.getId(), jsonObject.toString() );
			}
			if( AddItemSum > 0 )
			{
				listAdapter.notifyDataSetChanged();
				if( lg.isDebug() )
				{
					lg.e( lg.fromHere(), "isCache = " + isCache, "AddItemSum = " + AddItemSum + " NeedRequestMore = " + NeedRequestMore );
				}
			}
		}
		catch ( Exception e )
		{
			if( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}
		// This call sits after the try block, so a reply that fails to parse still schedules the
		// delayed 12296 finish message.
		message_queue.sendEmptyMessageDelayed( 12296, 2000 );
	}

	/**
	 * Appends a page after the existing rows without trimming; this handles load-more replies and
	 * cached data, and lastId changes only when isCache is false.
	 */
	@SuppressWarnings("unchecked")
	public void AckReqInterestData( JSONObject jsonObject, boolean isCache )
	{
		String key = cfg_key.KEY_MSGID;
		try
		{
			JSONArray jsonArray = jsonObject.getJSONArray( cfg_key.KEY_MUZZIK_LST );
			if( !isCache )
			{
				lastId = jsonObject.optString( cfg_key.KEY_TAIL );
			}
			int AddItemSum = 0;
			int len = jsonArray.length();
			for( int i = 0; i < len; i++ )
			{
				JSONObject item;
				try
				{
					item = jsonArray.getJSONObject( i );
					TwListAckData Data = new TwListAckData();
					if( Data.GetData( item ) != null && !IsRepeat( Data.GetValuefromKey( key ) ) )
					{
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat( getData(), Data.GetMetaData() );
						AddItemSum++;
						if( i < 5 )
						{
							Bundle bundle = new Bundle();
							// The first item of the page is posted with operation code 8265 and
							// the next four with 8272, and the same code goes in both the bundle
							// and the message.
							bundle.putInt( cfg_key.KEY_OPERATECODE, i == 0 ? 8265 : 8272 );
							bundle.putString( cfg_key.KEY_UID, Data.GetValuefromKey( cfg_key.KEY_UID ) );
							bundle.putString( cfg_key.KEY_IMAGE, UserInfoPool.getUserInfo( Data.GetValuefromKey( cfg_key.KEY_UID ) ).getAvatar() );
							BackgroundService.PostMessage( DataHelper.bundlePackageToMessage( new Message(), i == 0 ? 8265 : 8272, bundle ) );
						}
					}
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
			// Unlike the newest handler, an empty page here does not redraw the list; it only
			// stops load-more and removes the footer spinner.
			if( len == 0 )
			{
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
			}
			if( AddItemSum > 0 )
			{
				listAdapter.notifyDataSetChanged();
				if( lg.isDebug() )
				{
					lg.e( lg.fromHere(), "isCache = " + isCache, "AddItemSum = " + AddItemSum );
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		message_queue.sendEmptyMessageDelayed( 12296, 2000 );
	}

	/**
	 * Marks the first row with this id as reposted and adds one to its repost count, then bumps
	 * the count on the first visible row view with the same id, so the screen matches without a
	 * full redraw. A row without an id throws, and the catch then ends both loops.
	 */
	@SuppressWarnings("unchecked")
	public void ReMuzzik( String msgid )
	{
		try
		{
			int len;
			int i;
			len = getData().size();
			for( i = 0; i < len; i++ )
			{
				String mid = (String)getData( i ).get( cfg_key.KEY_MSGID );
				if( mid.equals( msgid ) )
				{
					getData( i ).put( cfg_key.KEY_IS_REPOST, true );
					int oldData = (Integer)getData( i ).get( cfg_key.KEY_RE_MUZZIK_SUM );
					getData( i ).put( cfg_key.KEY_RE_MUZZIK_SUM, ( oldData + 1 ) );
					break;
				}
			}
			len = orgListview.getChildCount();
			for( i = 0; i < len; i++ )
			{
				View child = orgListview.getChildAt( i );
				if( child != null )
				{
					if( child instanceof TimelineContextView )
					{
						if( ( (TimelineContextView)child ).mark_msgid.equals( msgid ) )
						{
							( (TimelineContextView)child ).ReMuzzikSumAddOne();
							break;
						}
					}
					else if( child instanceof TimelineContextViewHasImage )
					{
						if( ( (TimelineContextViewHasImage)child ).mark_msgid.equals( msgid ) )
						{
							( (TimelineContextViewHasImage)child ).ReMuzzikSumAddOne();
							break;
						}

					}
				}
			}
		}
		catch ( Exception e )
		{
			if( lg.isDebug() )
				e.printStackTrace();
		}

	}

	/**
	 * Draws the visible row view for this id into a new ARGB_8888 bitmap of the view's size and
	 * returns null when no such row is on screen. If two visible rows match, the later one's image
	 * is returned, and a zero-sized row makes createBitmap throw, which is caught for that row
	 * only.
	 */
	public Bitmap getMuzzikShort( String msgid ) {
		Bitmap ret = null;
		try
		{
			int childCount = orgListview.getChildCount();

			for( int i = 0; i < childCount; i++ )
			{
				try
				{
					View child = orgListview.getChildAt( i );
					if( child != null )
					{
						if( child instanceof TimelineContextView )
						{
							if( ( (TimelineContextView)child ).mark_msgid.equals( msgid ) )
							{
								ret = Bitmap.createBitmap( child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888 );
								Canvas cas = new Canvas( ret );
								child.draw( cas );
							}
						}
						else if( child instanceof TimelineContextViewHasImage )
						{
							if( ( (TimelineContextViewHasImage)child ).mark_msgid.equals( msgid ) )
							{
								ret = Bitmap.createBitmap( child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888 );
								Canvas cas = new Canvas( ret );
								child.draw( cas );
							}
						}
					}
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}

		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Requests the poster's avatar by uid and, only when the row has an image key, its small
	 * detail image; an index out of range throws to the caller.
	 */
	@SuppressWarnings("unchecked")
	public void ReqItemImages( int pos )
	{
		CacheHelper.ReqUserAvatar( (String)getData().get( pos ).get( cfg_key.KEY_UID ) );
		if( getData().get( pos ).containsKey( cfg_key.KEY_IMAGE ) )
		{
			CacheHelper.ReqSmallDetailImage( (String)getData().get( pos ).get( cfg_key.KEY_IMAGE ) );
		}
	}

	/**
	 * Requests images for up to six rows, from position through position + 5, stopping at the end
	 * of the list; for example, position 10 with 13 rows loads rows 10, 11 and 12. A failing row
	 * is logged and the loop goes on.
	 */
	public void ReqBelowImages( int position )
	{
		int size = getData().size();
		int end = position + 5;
		for( int i = position; i < size; i++ )
		{
			try
			{
				if( i <= end )
				{
					ReqItemImages( i );
				}
				else
					break;
			}
			catch ( Exception e )
			{
				if( lg.isDebug() )
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Walks upward from position to position - 5 and never below 0; for example, position 3 loads
	 * rows 3, 2, 1 and 0. Unlike ReqBelowImages, the first failure ends the loop.
	 */
	public void ReqAboveImages( int position )
	{
		int end = position - 5;
		for( int i = position; i >= 0; i-- )
		{
			try
			{
				if( i >= end )
				{
					ReqItemImages( i );
				}
				else
					break;
			}
			catch ( Exception e )
			{
				if( lg.isDebug() )
				{
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Creates the repeat map on first use, so callers never get null.
	 */
	public HashMap<String, String> getInCaseRepeatMap() {
		if( InCaseRepeat == null )
		{
			InCaseRepeat = new HashMap<String, String>();
		}
		return InCaseRepeat;
	}

	public void ClearRepeatCache() {
		getInCaseRepeatMap().clear();
	}

	/**
	 * Forgetting an id lets a later reply append that item again.
	 */
	public void DeleteCacheRecord( String id ) {
		if( getInCaseRepeatMap().containsKey( id ) )
			getInCaseRepeatMap().remove( id );
	}

	/**
	 * Checking an id also records it: the first call for an id returns false, and later calls
	 * return true until ClearRepeatCache or DeleteCacheRecord runs. A null id is stored as a key
	 * like any other.
	 */
	public boolean IsRepeat( String id ) {
		boolean _IsRepeat = false;
		if( getInCaseRepeatMap().containsKey( id ) )
		{
			_IsRepeat = true;
		}
		else
		{
			getInCaseRepeatMap().put( id, "" );
		}
		return _IsRepeat;
	}

	/**
	 * Example: rows typed cache, cache, fresh, fresh lose the two fresh rows, and a list with no
	 * cache row is emptied completely before the ids are recorded again.
	 */
	@SuppressWarnings("unchecked")
	public void prepareForNewest() {
		// Drops trailing rows until one marked with the cache data type is reached; earlier cache
		// rows stay. If a row lacks the data type key, the exception is caught and that row is
		// removed as well.
		while( getData().size() > 0 )
		{
			int len = getData().size();
			try
			{
				if( !getData().get( len - 1 ).get( cfg_key.KEY_DATATYPE ).equals( cfg_key.KEY_DATATYPE_CACHE ) )
				{
					getData().remove( len - 1 );
				}
				else
				{
					break;
				}
			}
			catch ( Exception e )
			{
				if( lg.isDebug() )
				{
					e.printStackTrace();
				}
				getData().remove( len - 1 );
			}
		}
		// The repeat map is emptied after trimming and the ids of rows that were kept are
		// recorded again, so a newest response does not append them a second time.
		ClearRepeatCache();
		for( int i = 0; i < getData().size(); i++ )
		{
			IsRepeat( (String)getData().get( i ).get( cfg_key.KEY_MSGID ) );
		}
	}
}
