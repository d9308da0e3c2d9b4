/*
 * Fetches another user's list, chosen by uid, in pages on a background thread, parses it and
 * appends the rows through PlayQueue.appendOtherUserDetailData. Reply handling runs inline inside
 * the thread rather than in a separate AckData method. Items are parsed with TwListAckData.GetData
 * rather than GetDataFromCache. The caller sets uid through setUid before requestData, and moves
 * the cursor forward through updateLastId.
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

public class OtherUserDetailRequester {
	/**
	 * User whose list is loaded. It is passed to cfgUrl.umlist as it stands, even when empty.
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
				// The cursor is sent as LUC.to only when set. On Wi-Fi a limit of 30 is added as
				// well.
				if( !DataHelper.IsEmpty( lastid ) ){
					nameValuePairs.add( new BasicNameValuePair( cfg_key.LUC.to, lastid ) );
				}
				if( UserProfile.isWifi() ){
				    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
				}
				
				String strUrl = cfgUrl.umlist( uid );
				Message msg = HttpHelper.Get( strUrl, 36, nameValuePairs );
				if( HttpHelper.IsSuccessRequest(msg) ){
					try {
						JSONObject jsonObject = JSONHelper.getResponseFromMessage( msg );
						JSONArray jsonArray = null;
						// isLucVersion replies use list, or feeds as a fallback; other replies use
						// KEY_MUZZIK_LST.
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
						// The cursor comes from the reply's from field, or, if that is empty, from
						// the last parsed row's KEY_MSGID. It is not stored in lastid here.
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
            	 // Untyped items default to type 1. Only type 1 items whose GetData result is
            	 // non-null are added.
            	 int viewType = 1;
            	 if(item.has(cfg_key.KEY_TYPE)){
            		 viewType =  cfg_viewType.getViewType( item.optString(cfg_key.KEY_TYPE) ); 
            	 }

            	  switch (viewType) {

            	  case 1:{
            		  TwListAckData Data = new TwListAckData();
                      if( Data.GetData( item ) != null ){
                          DataHelper.appendElemIntoHashMapWithoutCheckRepeat( data, Data.GetMetaData() );//normal data
                      }
            		  
            		  break;
            	  }

            	  default:
            		  break;
            	  }
					
				} catch (Exception e) {
					// A malformed item is skipped and the remaining items are still processed.
					e.printStackTrace();
				}
		}
		return data;
	}
	
	
}
