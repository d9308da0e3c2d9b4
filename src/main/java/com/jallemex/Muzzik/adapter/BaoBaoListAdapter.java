/*
 * Shows a list of maps as BaoBaoUser rows, with one loading-footer row appended whenever the list
 * is non-empty. Each user view is registered with the handler and adapterName once, when it is
 * created, and rebound with setData on every getView. Footer visibility follows the base class's
 * needfooterRefresh, which addFooterRefresh and cancelFooterRefresh toggle.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallemex.Muzzik.IM.view.BaoBaoUser;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.LoadingView;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.data.lg;
import util.net.Analyser;

public class BaoBaoListAdapter extends BaseListViewAdapter
{
	/**
	 * Passed to register only when a row view is created, so calling setAdapterName later does not
	 * reach views that already exist.
	 */
	String adapterName = "BaoBaoListAdapter";
	final int VIEW_TYPE_USERLIST_ITEM = 0;
	final int VIEW_TYPE_LOADING = 1;
	
	public BaoBaoListAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource,
			String[] from, int[] to)
	{
		super(c, msg_queue, appList, resource, from, to);
	}

	boolean isLoading = false;
	public void isLoading() {
		isLoading = true;
	}
	
	public void loadingFinish() {
		isLoading = false;
	}
	
	/**
	 * For example, 10 items give 11 rows, and position 10 is the footer; an empty list shows
	 * nothing at all, not even the footer.
	 */
	public int getCount(){
		int taskCount = mAppList.size();
		if (taskCount == 0) {
			return 0;
		}
		else {
			// one extra row for the loading footer
			return  taskCount+1;
		}
		
	}
	

	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		int taskCount = mAppList.size();
		if (taskCount == 0)
			return VIEW_TYPE_LOADING;
		
		if (position >= taskCount) {
			return VIEW_TYPE_LOADING;
		}
		else {
			return VIEW_TYPE_USERLIST_ITEM;		
		}
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		switch(getItemViewType(position)) {
		case VIEW_TYPE_USERLIST_ITEM:
			if (convertView == null)
			{			
				convertView = new BaoBaoUser(mContext);
				((BaoBaoUser)convertView).register(message_queue, adapterName);
			}					
			// Any failure in setData is swallowed and printed only in debug builds, so a recycled
			// row can keep showing the previous user's data.
			try {
				((BaoBaoUser)convertView).setData(mAppList.get(position));	
			} catch(Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		case VIEW_TYPE_LOADING:
			footerViewHolder holder = null;
			if (convertView == null) {
				holder = new footerViewHolder();
				convertView = mInflater.inflate(R.layout.request_more_footer, null);
				holder.progress = (LoadingView)convertView.findViewById(R.id.foot_progressBar);
				holder.load_finish = (ImageView)convertView.findViewById(R.id.foot_load_finish);
				convertView.setTag(holder);
			} else {
				if (convertView.getTag() instanceof footerViewHolder) {
					holder = (footerViewHolder) convertView.getTag();
					holder.hide();
				}
			}
			if (holder != null) {
				if (needfooterRefresh) {
					holder.show();
				}
				else {
					holder.hide();
				}
			}
			break;
		}
		
		// Reports an analytics count under adapterName when no view was produced for the position.
		if (convertView == null) {
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);
		}		
		return convertView;
	}
	
	public void setAdapterName(String adapterName_) {
		adapterName = adapterName_;
	}
	public String getAdapterName() {
		return adapterName;
	}
}
