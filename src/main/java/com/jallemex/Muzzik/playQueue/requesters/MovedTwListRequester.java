/*
 * Loads the current user's moved list page by page on a background thread and appends the parsed
 * rows to PlayQueue through appendMovedTwlistData. Paging uses a page number: requestData asks for
 * page+1, and AckData overwrites page with the page the server returns, so consecutive calls walk
 * forward without help from the caller. AckJsonArray keeps only items of view type 1.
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

public class MovedTwListRequester {
	/**
	 * Last page received. It starts at 0, so the first request asks for page 1.
	 */
	int page = 0;//请求下一页内容
	public void updateLastPage(int page){
		this.page = page;
	}
	
	public void requestData(){
		new Thread(){
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			    // Requests the page after the last one; for example, when page is 1 this sends 2.
			    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, new StringBuilder(String.valueOf(page+1)).toString()));
				String strUrl = cfgUrl.umoveds( UserProfile.getId() );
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

		try {
			JSONArray jsonArray;
			// isLucVersion replies keep their items under list; other replies keep them under
			// KEY_MUZZIK_LST.
			if( jsonObject.has( cfg_key.LUC.isLucVersion ) ){
				jsonArray = jsonObject.getJSONArray( cfg_key.LUC.list );
			}else{
				jsonArray = jsonObject.getJSONArray( cfg_key.KEY_MUZZIK_LST );
			}
			
			ArrayList<HashMap<String, Object>> data = AckJsonArray( jsonArray );
			// optInt yields 0 when the reply has no page field, which sends the next request back
			// to page 1.
			page = jsonObject.optInt( cfg_key.KEY_PAGE );
			PlayQueue.appendMovedTwlistData( data, page );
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
            	 // Untyped items count as type 1. Only type 1 items that GetDataFromCache parses
            	 // to a non-null result are kept.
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
					// Skips a malformed item and carries on with the rest of the array.
					e.printStackTrace();
				}
		}
		return data;
	}
	
	
}
