/*
 * Shows found users from a shared list of maps, and once a keyword is set, adds one trailing row
 * after them. getItemViewType picks that row's kind from flags in priority order: a tap-to-search
 * row while isSearchState is set, then a loading footer while the base class's needfooterRefresh
 * is set, otherwise a results notice. setKeyword turns search state on for a non-empty keyword and
 * off for an empty one. Tapping the search row clears it again and posts message 50 to the
 * handler, so later taps show the footer or notice instead. getView builds or reuses one view per
 * type, relying on ListView to recycle views only within a type.
 */
package com.jallemex.Muzzik.activity.userlist;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.BaseListViewAdapter;
import com.jallemex.Muzzik.adapter.footerViewHolder;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.StartSearchView;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

public class SearchForAtlistViaNetAdapter extends BaseListViewAdapter {

	private Context father = null;
	private ArrayList<HashMap<String, Object>> list;
	private Handler message_queue = null;
	int contactCount = 0;
	boolean isSearchState = false;
	String keyword = "";
	int fontColorNormal = Color.rgb(94, 109, 129);;
	int fontColorChosen = Color.rgb(102, 160, 209);
	int fontColorTitle = Color.rgb(159, 167, 183);

	boolean needSearch = false;
	boolean needNotice = false;
	boolean isLoading = false;
	
	final int VIEW_TYPE_USER_ITEM = 0;
	final int VIEW_TYPE_NOTICE_SEARCH_ITEM = 1;
	final int VIEW_TYPE_LOADING = 2;
	final int VIEW_TYPE_NOTICE = 3;
	
	public void searchFinish() {
		needSearch = false;
		needNotice = true;
	}

	
	/**
	 * A null list gives zero rows even with a keyword; with 5 users and a keyword set this returns
	 * 6, and position 5 is the trailing row.
	 */
	public int getCount() {
		if (list == null)
			return 0;
		else {
			int taskCount = list.size();
			// one extra row for the search / notice item
			if (!DataHelper.IsEmpty(keyword)) {
				taskCount++;
			}
			return taskCount;
		}
	}

	/**
	 * Positions below list.size() are always user rows; this assumes the list is non-null, which
	 * holds whenever getCount reported rows. The final fallback to a user row only matters for a
	 * position past the list with no keyword, a row getCount never reports.
	 */
	public int getItemViewType(int position) {
		if (position < list.size()) {
			return VIEW_TYPE_USER_ITEM;
		}
		else {
			if (lg.isDebug()) {
				lg.i(lg.fromHere(),"keyword = " + keyword,"isSearchState = "+ isSearchState + " needfooterRefresh = "+needfooterRefresh);
			}
			if (!DataHelper.IsEmpty(keyword)) {
				if (isSearchState) 
					return VIEW_TYPE_NOTICE_SEARCH_ITEM;
				else if (needfooterRefresh) {
					return VIEW_TYPE_LOADING;
				}
				else
					return VIEW_TYPE_NOTICE;
					
			}								
			else 
				return VIEW_TYPE_USER_ITEM;
		}
	}

	/**
	 * Must stay equal to the number of type constants, since ListView requires every type to fall
	 * in the range 0 to count minus 1.
	 */
	public int getViewTypeCount() {
		return 4;
	}
	
	/**
	 * Only valid for user rows; the trailing row's position equals list.size() and has no backing
	 * item.
	 */
	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public SearchForAtlistViaNetAdapter(Context context, Handler msg_q,
			ArrayList<HashMap<String, Object>> list) {

		// The base class keeps the same list as mAppList, so both fields refer to one list and see
		// the same changes.
		super(context, msg_q, list, 0);
		father = context;
		this.list = list;
		message_queue = msg_q;
	}
	
	public void setContactCount(int contactCount_)
	{
		contactCount = contactCount_;
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "setContactCount" , "contactCount = "+contactCount_);
		}
	}
	

	public final class ViewHolder {
		public ImageView avatar;
		public TextView name;
		public RelativeLayout catalog;
		public RelativeLayout layout;
	}

	public void startSearch()
	{
		isSearchState = true;
	}
	
	public void stopSearch()
	{
		isSearchState = false;
	}
	

	/**
	 * Does not call notifyDataSetChanged; the list only shows the new keyword or row count after
	 * the caller refreshes it.
	 */
	public void setKeyword(String kw)
	{
		keyword = kw;
		if (!DataHelper.IsEmpty(kw)) {
			startSearch();
		}
		else {
			stopSearch(); 
		}
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "setKeyword" , "keyword = "+keyword);
		}		
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		switch(getItemViewType(position)) {
		case VIEW_TYPE_USER_ITEM:
			ViewHolder holder = null;
			// A non-null convertView here came from a user row, so its tag is this ViewHolder.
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
			HashMap<String, Object> item = list.get(position);
			// The catalog header is hidden on every bind because recycled rows may come from
			// layouts that showed it.
			holder.catalog.setVisibility(View.GONE);
			UIHelper.IninAvatar(holder.avatar, (String) item.get(cfg_key.KEY_UID),(String) item.get(cfg_key.KEY_AVATAR));        						
			UIHelper.InitTextView(father, holder.name, 3, 17, fontColorNormal, (String) item.get(cfg_key.KEY_UNAME) + "  ");
			holder.layout.setBackgroundResource(R.drawable.selector_base);
			break;
		case VIEW_TYPE_NOTICE_SEARCH_ITEM:
			// The title and click listener are set once at creation; the keyword is rebound below
			// on every call, so a recycled row shows the current keyword.
			if (convertView == null) {
				convertView = new StartSearchView(father);
				((StartSearchView)convertView).setTitle("点击搜索: ");
				convertView.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						// Without a handler a tap does nothing and search state stays on.
						if (message_queue != null) {
							stopSearch();
							message_queue.sendEmptyMessage(50);
						}
					}
				});
				
			}
			((StartSearchView)convertView).setNoticeWord(keyword);
			break;
		case VIEW_TYPE_LOADING:
			footerViewHolder hholder = null;
			if (convertView == null) {
				hholder = new footerViewHolder();
				convertView = mInflater.inflate(R.layout.request_more_footer, null);
				hholder.progress = (LoadingView)convertView.findViewById(R.id.foot_progressBar);
				hholder.load_finish = (ImageView)convertView.findViewById(R.id.foot_load_finish);
				convertView.setTag(hholder);
			} else {
				// A reused view whose tag is not a footerViewHolder leaves hholder null, so its
				// visibility is left untouched.
				if (convertView.getTag() instanceof footerViewHolder) {
					hholder = (footerViewHolder) convertView.getTag();
					hholder.hide();
				}
			}
			if (hholder != null) {
				if (needfooterRefresh) {
					hholder.show();
				}
				else {
					hholder.hide();
				}
			}
			break;
		// The notice text is only set when the view is inflated; a recycled notice view keeps it.
		case VIEW_TYPE_NOTICE:
			if (convertView == null)
			{	
				convertView = mInflater.inflate(R.layout.notice_empty_base, null);
				
				TextView tv = (TextView)convertView.findViewById(R.id.tv_notice_moved);
				tv.setVisibility(View.VISIBLE);
				UIHelper.InitTextView(getFather(), tv, 2,15,Color.rgb(94, 109, 129), "以上为搜索结果");
			}
			break;
		}
		
		return convertView;
	}
}
