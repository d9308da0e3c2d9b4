/*
 * Loads, page by page on a background thread, the music list that cfgUrl.getUserUseMusic returns
 * for the user in uid. The parsed rows are appended through PlayQueue.appendOtherUserDetailData,
 * the same entry point the other-user detail list uses. Query building, reply-shape selection and
 * cursor derivation work as in the other cursor-paged requesters, but items go through
 * TwListAckData.GetDataForSonglist. setUid must come before requestData, and lastid moves forward
 * only when updateLastId is called.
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

public class OtherUserSonglistRequester {
	/**
	 * User whose music list is requested; it goes into the URL unchanged.
	 */
	String uid = "";
	String lastid = "";
	public void setUid( String uid ){
		this.uid = uid;
	}
	public String getUid(){
		return this.uid;
	}
	
	public void updateLastId(String lastId){
		this.lastid = lastId;
	}
	
	public void requestData(){
		new Thread(){
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The cursor is included only when non-empty, so an empty lastid fetches the first
				// page.
				if( !DataHelper.IsEmpty( lastid ) ){
					nameValuePairs.add( new BasicNameValuePair( cfg_key.LUC.to, lastid ) );
				}
				if( UserProfile.isWifi() ){
				    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
				}
				
				String strUrl = cfgUrl.getUserUseMusic( uid );
				Message msg = HttpHelper.Get( strUrl, 36, nameValuePairs );
				if( HttpHelper.IsSuccessRequest(msg) ){
					try {
						JSONObject jsonObject = JSONHelper.getResponseFromMessage( msg );
						JSONArray jsonArray = null;
						// Items are read from list or feeds for isLucVersion replies, and from
						// KEY_MUZZIK_LST for others.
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
						// The next cursor is the reply's from field, or the last parsed row's
						// KEY_MSGID when from is empty and at least one row was parsed.
						String lastMuzzikId = jsonObject.optString( cfg_key.LUC.from );
						if( DataHelper.IsEmpty( lastMuzzikId ) && data.size() > 0 ){
							lastMuzzikId = (String) data.get( data.size()-1 ).get( cfg_key.KEY_MSGID );
						}
						PlayQueue.appendOtherUserDetailData( data, lastMuzzikId );
					} catch (Exception e) {
						if( lg.isDebug() ){
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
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
            	 // Items with no type field count as type 1. Only type 1 items are converted,
            	 // using GetDataForSonglist; other types are dropped.
            	 int viewType = 1;
            	 if(item.has(cfg_key.KEY_TYPE)){
            		 viewType =  cfg_viewType.getViewType( item.optString(cfg_key.KEY_TYPE) ); 
            	 }

            	  switch (viewType) {

            	  case 1:{
            		  TwListAckData Data = new TwListAckData();
                      if( Data.GetDataForSonglist( item ) != null ){
                          DataHelper.appendElemIntoHashMapWithoutCheckRepeat( data, Data.GetMetaData() );//normal data
                      }
            		  
            		  break;
            	  }

            	  default:
            		  break;
            	  }
					
				} catch (Exception e) {
					// A bad item is skipped so the rest of the page is still delivered.
					e.printStackTrace();
				}
		}
		return data;
	}
	
	
}
