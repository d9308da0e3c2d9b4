/*
 * Fetches one page of the feed on a background thread, turns the JSON reply into a list of row
 * maps, and passes them with a paging cursor to PlayQueue.appendFeedData. requestData builds the
 * query from lastid and the network state. AckData picks the item array out of either reply shape,
 * and AckJsonArray converts each item through TwListAckData. The cursor for the next page goes to
 * PlayQueue and is not stored here; lastid changes only through updateLastId.
 */
package com.jallemex.Muzzik.playQueue.requesters;

import android.os.Message;

import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.playQueue.PlayQueue;

import config.cfgUrl;
import config.cfg_key;
import config.cfg_viewType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;

public class FeedRequester {
	/**
	 * Paging cursor, sent as the LUC.to parameter; while it is empty no cursor is sent, so the
	 * first page is requested.
	 */
	String lastid = "";
	public void updateLastId(String lastId){
		this.lastid = lastId;
	}
	
	/**
	 * Each call starts a new thread, and lastid is read when that thread runs. If the request
	 * fails nothing is delivered, and parse errors are printed only in debug builds.
	 */
	public void requestData(){
		new Thread(){
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				if( !DataHelper.IsEmpty( lastid ) ){
					nameValuePairs.add( new BasicNameValuePair( cfg_key.LUC.to, lastid ) );
				}
				// On Wi-Fi the page size is set to 30; on other networks no limit parameter is
				// sent at all.
				if( UserProfile.isWifi() ){
				    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
				}
				String strUrl = cfgUrl.feed();
				Message msg = HttpHelper.Get( strUrl, 36, nameValuePairs );
				if( HttpHelper.IsSuccessRequest(msg) ){
					try {
						JSONObject jsonObject = JSONHelper.getResponseFromMessage( msg );
						AckData( jsonObject );
					} catch (Exception e) {
						if( lg.isDebug() ){
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
	
	
	public void AckData( JSONObject jsonObject ){
		JSONArray jsonArray = null;
		try {
			
			// Replies flagged with isLucVersion carry their items under list or, failing that,
			// under feeds; other replies use KEY_MUZZIK_LST.
			if( jsonObject.has( cfg_key.LUC.isLucVersion ) ){
				if( jsonObject.has( cfg_key.LUC.list ) ){
					jsonArray = jsonObject.getJSONArray( cfg_key.LUC.list );
				}else if( jsonObject.has( cfg_key.LUC.feeds ) ){
					jsonArray = jsonObject.getJSONArray( cfg_key.LUC.feeds );
				}
			}else{
				jsonArray = jsonObject.getJSONArray( cfg_key.KEY_MUZZIK_LST );
			}
			
			ArrayList<HashMap<String, Object>> data = AckJsonArray( jsonArray );
			// The next cursor prefers the reply's from field. If that is empty, the message id of
			// the last parsed item is used; for example, with three parsed rows it is the
			// KEY_MSGID of row index 2.
			String lastMuzzikId = jsonObject.optString( cfg_key.LUC.from );
			if( DataHelper.IsEmpty( lastMuzzikId ) && data.size() > 0 ){
				lastMuzzikId = (String) data.get( data.size()-1 ).get( cfg_key.KEY_MSGID );
			}
			PlayQueue.appendFeedData(data, lastMuzzikId);
		} catch (Exception e) {
			if( lg.isDebug() ){
				e.printStackTrace();
			}
		}
	}
	
	

	/**
	 * 生成列表数据
	 */
	public ArrayList<HashMap<String, Object>> AckJsonArray( JSONArray jsonArray ){
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		int len = jsonArray.length();
        for( int i=0; i<len; ++i){
             try {
            	 JSONObject item = jsonArray.getJSONObject( i );
            	 // Items without a type field default to view type 1. Only types 1 and 8 are kept,
            	 // each parsed with TwListAckData.GetDataFromCache, and every other type is
            	 // dropped.
            	 int viewType = 1;
            	 if(item.has(cfg_key.KEY_TYPE)){
            		 viewType =  cfg_viewType.getViewType( item.optString(cfg_key.KEY_TYPE) ); 
            	 }

            	  switch (viewType) {

            	  case 1:
            	  case 8:{
            		  TwListAckData Data = new TwListAckData();
                      if( Data.GetDataFromCache( item ) != null ){
                          DataHelper.appendElemIntoHashMapWithoutCheckRepeat( data, Data.GetMetaData() );//normal data
                      }
            		  break;
            	  }

            	  default:
            		  break;
            	  }
					
				} catch (Exception e) {
					// A malformed item is skipped and the loop goes on, so one bad entry does not
					// lose the whole page. This trace prints whether or not debug mode is on.
					e.printStackTrace();
				}
		}
		return data;
	}
	
	
	
}
