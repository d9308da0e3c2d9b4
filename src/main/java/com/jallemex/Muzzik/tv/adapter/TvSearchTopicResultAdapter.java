/*
 * Lists topic search results as timeline rows followed by one footer row. getCount adds that
 * footer to the size of mAppList. getItemViewType picks type 1 or 3 for posts and 0 for the last
 * position, and getViewTypePos turns the code into an index into viewTypes, which getView maps
 * back to choose the layout.
 */
package com.jallemex.Muzzik.tv.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.BaseListViewAdapter;
import com.jallemex.Muzzik.adapter.footerViewHolder;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.data.lg;

public class TvSearchTopicResultAdapter extends BaseListViewAdapter {

	public TvSearchTopicResultAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource) {
		super(c, msg_queue, appList, resource);
		// 1: text, 3: text with image, 0: footer
		viewTypes = new ArrayList<Integer>();
		// The index of each code here is the view type index given to the list, and
		// getViewTypeCount returns the list's size.
		viewTypes.add(1);
		viewTypes.add(3);
		viewTypes.add(0);

	}

	public TvSearchTopicResultAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource,
			String[] from, int[] to) {
		this(c, msg_queue, appList, resource);
	}

	String adapterName = "TvSearchTopicResultAdapter";

	public void setAdapterName(String adapterName_) {
		this.adapterName = adapterName_;
	}

	ArrayList<Integer> viewTypes;

	public int getViewTypeFromPos(int pos) {
		return viewTypes.get(pos);
	}

	/**
	 * This is a linear search for the code's index; an unknown code falls back to 0.
	 */
	public int getViewTypePos(int type) {
		int pos = 0;
		for (int code : viewTypes) {
			if (code == type) {
				return pos;
			}
			pos++;
		}
		pos = 0;
		return pos;
	}

	@Override
	public int getItemViewType(int position) {
		int VIEW_TYPE = 0;
		// Example with 3 results: getCount is 4, positions 0 to 2 are posts, and position 3 keeps
		// type 0, the footer. A null mAppList also leaves type 0.
		if (mAppList != null && position < mAppList.size()) {

			VIEW_TYPE = 1;
			// An image key in the result map selects the image layout, type 3.
			if (mAppList.get(position).containsKey(cfg_key.KEY_IMAGE)) {
				VIEW_TYPE = 3;

			}

		}
		return getViewTypePos(VIEW_TYPE);
	}

	@Override
	public int getViewTypeCount() {
		return viewTypes.size();
	}

	@Override
	public int getCount() {
		return this.mAppList.size() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		switch (getViewTypeFromPos(getItemViewType(position))) {
		case 0:
			footerViewHolder holder = null;
			// A new footer is inflated and bound through InitFooterView; a recycled footer is
			// hidden first.
			if (convertView == null) {
				holder = new footerViewHolder();
				convertView = mInflater.inflate(R.layout.request_more_footer,
						null);
				InitFooterView(convertView, holder);
			} else if (convertView.getTag() instanceof footerViewHolder) {
				holder = (footerViewHolder) convertView.getTag();
				holder.hide();
			}
			if (holder != null) {
				// The spinner shows only while needfooterRefresh from the base adapter is set.
				if (needfooterRefresh) {
					holder.show();

				} else {
					holder.hide();
				}
			}
			break;
		case 1:
			// The passed view is reused only if it already is a plain timeline view; otherwise a
			// new one is built and registered with the message queue.
			if (convertView == null
					|| !(convertView instanceof TimelineContextView)) {
				convertView = new TimelineContextView(getFather());
				((TimelineContextView) convertView).register(
						message_queue, adapterName);
			}
			// Binding errors are caught and printed only in debug builds, so the row keeps
			// whatever it showed before.
			try {
				((TimelineContextView) convertView).setData(
						mAppList.get(position), isScrollFast(), isScrollSlow(),
						isScrollVerySlow());
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		case 3:
			if (convertView == null
					|| !(convertView instanceof TimelineContextViewHasImage)) {
				convertView = new TimelineContextViewHasImage(getFather());
				((TimelineContextViewHasImage) convertView).register(message_queue, adapterName);
			}
			try {
				((TimelineContextViewHasImage) convertView).setData(
						mAppList.get(position), isScrollFast(), isScrollSlow(),
						isScrollVerySlow());
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Tagging the view with its holder is how getView recognizes a recycled footer.
	 */
	public void InitFooterView(View convertView,footerViewHolder holder)
	{
		holder.progress = (LoadingView)convertView.findViewById(R.id.foot_progressBar);
		holder.load_finish = (ImageView)convertView.findViewById(R.id.foot_load_finish);
		convertView.setTag(holder);
	}
}
