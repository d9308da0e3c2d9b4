/*
 * Runs a paged music search on a background thread and appends the matches to
 * PlayQueue.appendSearchMusicData, together with the page number the server returns. requestData
 * sends keyWord, the next page number and a size limit. It stores the returned page in lastPage,
 * so the following call continues from there. AckJsonArray builds one map per track. Call
 * setKeyWord, and for a new search updateLastPage(0), before requestData.
 */
package com.jallemex.Muzzik.playQueue.requesters;

import android.os.Message;

import com.jallemex.Muzzik.playQueue.PlayQueue;

import config.cfgUrl;
import config.cfg_key;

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

public class SearchMusicRequester {
	/**
	 * Last page received. The request asks for lastPage+1, so page 1 is requested when lastPage is
	 * 0.
	 */
	int lastPage = 0;//请求下一页内容
	String keyWord = "";
	public void updateLastPage(int lastPage){
		this.lastPage = lastPage;
	}
	public void setKeyWord(String keyWord){
		this.keyWord = keyWord;
	}
	public String getKeyWord(){
		return this.keyWord;
	}
	
	public void requestData(){
		new Thread(){
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, new StringBuilder(String.valueOf(lastPage+1)).toString()));
			    // The keyword is converted by DataHelper.StringToUTF8, and any spaces left
			    // afterwards are replaced with %20 before sending.
			    nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.keyWord, new StringBuilder( String.valueOf( DataHelper.StringToUTF8(keyWord) ) ).toString().replace( " ", "%20" ) ));
			    // Wi-Fi requests 50 results per page; other networks request 30.
			    if( UserProfile.isWifi() ){
				    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "50"));
			    }else{
				    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
			    }
				String strUrl = cfgUrl.searchMusicInfo();
				Message msg = HttpHelper.Get( strUrl, 0, nameValuePairs );
				if( HttpHelper.IsSuccessRequest(msg) ){
					try {
						JSONObject jsonObject = JSONHelper.getResponseFromMessage( msg );
						// Search replies carry their tracks under KEY_MUSIC, with no alternate
						// format.
						JSONArray jsonArray = jsonObject.getJSONArray( cfg_key.KEY_MUSIC );
						
						ArrayList<HashMap<String, Object>> data = AckJsonArray( jsonArray );
						// optInt gives 0 when the page field is missing, so the next call would
						// request page 1 again.
						lastPage = jsonObject.optInt(cfg_key.KEY_PAGE);
						PlayQueue.appendSearchMusicData( data, lastPage );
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
            	 HashMap<String, Object> map = new HashMap<String, Object>();
            	 map.put( cfg_key.KEY_ID, item.optString( cfg_key.KEY_ID ) );
            	 // The track hash is read from the item's KEY_KEY field. Artist and name are
            	 // decoded with UTF8ToString.
            	 map.put( cfg_key.KEY_MUSICHASH, item.optString( cfg_key.KEY_KEY ) );
            	 map.put( cfg_key.KEY_MUSICARTIST, DataHelper.UTF8ToString( item.optString(cfg_key.KEY_ARTIST) ) );
            	 map.put( cfg_key.KEY_MUSICNAME, DataHelper.UTF8ToString( item.optString(cfg_key.KEY_NAME) ) );
            	 map.put( cfg_key.KEY_MUSICDURATION, item.optString(cfg_key.KEY_DURATION) );
            	 
            	 // The check uses the raw artist and name. A track missing either one is dropped,
            	 // and the map built above is discarded.
            	 if( !DataHelper.IsEmpty( item.optString( cfg_key.KEY_ARTIST ) ) && !DataHelper.IsEmpty( item.optString( cfg_key.KEY_NAME ) ) ){
            		 data.add(map);
            	 }
				} catch (Exception e) {
					// A malformed track is skipped and the loop continues.
					e.printStackTrace();
				}
		}
		return data;
	}
	
}
