/*
 * List adapter over a shared list of user maps for picking at-mention targets, with one extra row
 * after the last user that offers a network search. That row is shown only while search state is
 * on and the keyword is non-empty. setKeyword turns search state on or off depending on whether
 * the keyword is empty, and stopSearch can hide the row while keeping the keyword. Clicking the
 * row posts empty message 50 to the handler from the constructor; user rows show an avatar and a
 * name coloured by whether the name is already in AtUserPool.
 */
package com.jallemex.Muzzik.activity.userlist;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.StartSearchView;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

public class SearchForAtlistViaLocalAdapter extends BaseAdapter {  

	private Context father;
	int contactCount = 0;
	boolean isSearchState = false;
	String keyword = "";
	//处理消息的句柄
	private Handler message_queue;
	
	int fontColorNormal= Color.rgb(94, 109, 129);
	int fontColorChosen = Color.rgb(102, 160, 209);
	int fontColorTitle = Color.rgb(159, 167, 183);
	
    private ArrayList<HashMap<String, Object>> list;  
    

    public SearchForAtlistViaLocalAdapter(Context context,Handler msg_q,ArrayList<HashMap<String, Object>> arraylist) {  
        father = context;

		list = arraylist;
		this.message_queue = msg_q;
    }
    @Override  
    public int getCount() {  
    	// For example, 5 users, keyword "ab" and search state on give 6 rows, and position 5 is
    	// the search row.
    	int size = list.size();
    	if (isSearchState && !DataHelper.IsEmpty(keyword)){
    		size++;
        }
    	return size;
    }  
    
    final int VIEW_TYPE_USER_ITEM = 0;
    final int VIEW_TYPE_NOTICE_SEARCH_ITEM = 1;
    
    @Override
    public int getItemViewType(int position) {
    	// Only the position just past the last user, index list.size(), is the search row.
    	if (isSearchState && !DataHelper.IsEmpty(keyword) && ((list.size() == position) )){
    		return VIEW_TYPE_NOTICE_SEARCH_ITEM; 
    	}
		return VIEW_TYPE_USER_ITEM;
    }
    @Override
    public int getViewTypeCount() {
    	// With two view types the ListView recycles each type separately, so the convertView
    	// passed to getView matches the row's type and the casts below hold.
    	return 2;
    }
    
    @Override  
    public Object getItem(int position) {  
        return list.get(position);  
    }  

    @Override  
    public long getItemId(int position) {  
        return position;  
    }
    
    public void setContactCount(int contactCount_) {
		contactCount = contactCount_;
		if (lg.isDebug()) {lg.e(lg.fromHere(), "setContactCount", "contactCount = "+contactCount_);}
	}
    public void startSearch(){
    	isSearchState = true;
    }
    public void stopSearch(){
    	isSearchState = false;
    }
    public void setKeyword(String kw){
    	this.keyword = kw;
    	// An empty keyword turns search state off, which removes the search row.
    	if (!DataHelper.IsEmpty(kw)){
    		startSearch();
    	}else{
    		stopSearch();
    	}
        if (lg.isDebug()) {lg.e(lg.fromHere(), "setKeyword", "keyword = "+keyword);}
        if (lg.isDebug()) {lg.e(lg.fromHere(), "setKeyword", "keyword = "+keyword);}
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {  
    	
    	// 1 is VIEW_TYPE_NOTICE_SEARCH_ITEM.
    	boolean isNotice = (1 == getItemViewType(position));
    	if (isNotice){//处理搜索联系人条
    		// The title and click listener are set only when the view is created; the keyword is
    		// refreshed on every bind.
    		if (convertView == null) {
    			//初始化卡片式视图
    			convertView = new StartSearchView(father);
    			((StartSearchView)convertView).setTitle("\u901a\u8fc7\u7f51\u7edc\u641c\u7d22: ");
        		convertView.setOnClickListener(new View.OnClickListener(){

    				@Override
    				public void onClick(View arg0) {
    					if (message_queue != null){
    						message_queue.sendEmptyMessage(50);
    					}
    				}
        		});
    		}
    		((StartSearchView)convertView).setNoticeWord(keyword);
    	}else { //处理联系人卡片
	        ViewHolder holder = null;  
	        HashMap<String, Object> item = list.get(position);
	        if (convertView == null) {  
	            holder = new ViewHolder();  
	            convertView = LayoutInflater.from(father).inflate(R.layout.at_list_item, null);
	            holder.avatar = (ImageView) convertView.findViewById(R.id.contacts_list_avatar);
	            holder.name = (TextView) convertView.findViewById(R.id.contacts_list_name);
	            holder.catalog = (RelativeLayout) convertView.findViewById(R.id.catalog);
	            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
	            convertView.setTag(holder);  
	        } else {  
	            holder = (ViewHolder) convertView.getTag();  
	        }
	        
	        // The catalog section is always hidden in this list.
	        holder.catalog.setVisibility(View.GONE);
	        
			String aid = (String)item.get(cfg_key.KEY_ID);
			String avatar = (String)item.get(cfg_key.KEY_AVATAR);
			UIHelper.IninAvatar(holder.avatar,aid,avatar);
	        
	        
			String canlendar = (String) item.get(cfg_key.KEY_NAME);
	        // The name is drawn in fontColorChosen if the user is already in AtUserPool, otherwise
	        // in fontColorNormal.
	        UIHelper.InitTextView(father, holder.name, 3, 17, AtUserPool.isContain((String) item.get(cfg_key.KEY_NAME))?fontColorChosen:fontColorNormal, canlendar+"  ");
	        holder.layout.setBackgroundResource(R.drawable.selector_base);
    	}
        return convertView;  
    }  
   
    public final class ViewHolder {  
        public ImageView avatar;
        public TextView name;
        public RelativeLayout catalog;
        public RelativeLayout layout;
    }  
}
