/*
 * Fetches a paged list for the signed-in user from cfgUrl.umlist on a background thread and passes
 * the parsed rows to PlayQueue.appendMyUserDetailData. requestData builds the query from lastid
 * and the Wi-Fi state. AckData chooses the item array from either reply format and works out the
 * next cursor, and AckJsonArray turns each type 1 item into a row map through TwListAckData. The
 * new cursor is handed to PlayQueue; lastid itself changes only through updateLastId.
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

public class MyUserDetailRequester {
	String uid = "";
	/**
	 * Cursor sent as LUC.to; it is left out of the query while empty.
	 */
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
				if( !DataHelper.IsEmpty( lastid ) ){
					nameValuePairs.add( new BasicNameValuePair( cfg_key.LUC.to, lastid ) );
				}
				// A limit of 30 is added only on Wi-Fi; on other networks the query omits it.
				if( UserProfile.isWifi() ){
				    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
				}
				// The list is requested for the id held by UserProfile.
				String strUrl = cfgUrl.umlist( UserProfile.getId() );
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
			// With isLucVersion the items come from list, or from feeds if list is absent;
			// otherwise they come from KEY_MUZZIK_LST.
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
			// The reply's from field is the preferred cursor. When it is empty and rows were
			// parsed, the last row's KEY_MSGID is used instead; for example, with 5 rows that is
			// row index 4.
			String lastMuzzikId = jsonObject.optString( cfg_key.LUC.from );
			if( DataHelper.IsEmpty( lastMuzzikId ) && data.size() > 0 ){
				lastMuzzikId = (String) data.get( data.size()-1 ).get( cfg_key.KEY_MSGID );
			}
			PlayQueue.appendMyUserDetailData( data, lastMuzzikId );
		} catch (Exception e) {
			if( lg.isDebug() ){
				e.printStackTrace();
				// In debug builds the whole reply is logged as well, so the payload that failed to
				// parse can be inspected.
				lg.e( lg.fromHere(), lg._FUNC_(), jsonObject+"" );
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
            	 // Items with no type field are treated as type 1 and parsed with
            	 // GetDataFromCache; other types are ignored.
            	 int viewType = 1;
            	 if(item.has(cfg_key.KEY_TYPE)){
            		 viewType =  cfg_viewType.getViewType( item.optString(cfg_key.KEY_TYPE) ); 
            	 }

            	  switch (viewType) {

            	  case 1:{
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
					// A failing item is skipped without aborting the page.
					e.printStackTrace();
				}
		}
		return data;
	}
	
	
}
