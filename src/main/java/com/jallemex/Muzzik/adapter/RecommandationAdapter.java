/*
 * Shows recommended users two per row in NewAuthRecommandUser views, with a grey spacer row at the
 * top and one at the bottom. getCount and getItemViewType both use the row count (n+1)/2+2. With 5
 * users that gives 3 pair rows plus 2 spacers, so 5 rows. Positions 0 and 4 are spacers, and
 * positions 1 to 3 show users 0–1, 2–3 and user 4 alone. Each new pair view is registered with the
 * adapter's message queue.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.NewAuthRecommandUser;

import config.cfg_Device;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class RecommandationAdapter extends BaseListViewAdapter{
	
	String adapterName="RecommandationAdapter";
	
	public RecommandationAdapter(Context c, Handler msg_queue ,ArrayList<HashMap<String, Object>> appList, int resource) {
		super(c, msg_queue ,appList, resource);
	}
	
	@Override
	public int getCount() {
		// An empty list gives zero rows, so not even the spacers appear.
		return mAppList.size() == 0 ? 0 : (((mAppList.size()+1)/2)+2) ;
	}
	
	@Override
	public int getItemViewType(int position) {
		int VIEW_TYPE = VIEW_TYPE_RESULT_LINE;
		// The first and last positions use the loading-more type, which getView draws as a plain
		// grey spacer, not a loading footer.
		if(position == 0)
			VIEW_TYPE = VIEW_TYPE_LOADING_MORE;
		else if((((mAppList.size()+1)/2)+2) - 1 == position)
			VIEW_TYPE = VIEW_TYPE_LOADING_MORE;
		return VIEW_TYPE;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	final int VIEW_TYPE_RESULT_LINE = 0;
	final int VIEW_TYPE_LOADING_MORE = 1;
	
	static userlistViewHolder holder = null;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case VIEW_TYPE_RESULT_LINE:
			if(convertView == null || !(convertView instanceof NewAuthRecommandUser))
			{
				convertView = new NewAuthRecommandUser(mContext);
				((NewAuthRecommandUser)convertView).register(message_queue);
			}
			try {
				HashMap<String, Object> leftData = null;
				HashMap<String, Object> rightData = null;
				// Subtracting 1 skips the top spacer, so row p shows entries 2(p-1) and 2(p-1)+1.
				// On the last row of an odd count the right side stays null.
				int left = position - 1;
				leftData = mAppList.get(left*2);
				if(mAppList.size() > left*2 +1)
					rightData = mAppList.get(left*2+1);
				((NewAuthRecommandUser)convertView).setData(leftData, rightData);
			} catch (Exception e) {
				if(lg.isDebug())e.printStackTrace();
			}
			break;
		case VIEW_TYPE_LOADING_MORE:
			if(convertView == null){
				convertView = new View(mContext);
				convertView.setBackgroundColor(Color.rgb(245, 245, 245));
			}
			try {
				// A newly built View has no layout params until the list attaches it, so on its
				// first bind this throws into the catch. The width and 13dp height take effect on
				// later binds.
				convertView.getLayoutParams().width = cfg_Device.getWidth(mContext);
				convertView.getLayoutParams().height = DataHelper.dip2px(mContext, 13.0f);
			} catch (Exception e) {
				if(lg.isDebug())e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// A null row is counted with the adapter's name through the Umeng analytics call.
		if(null == convertView)
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);
		return convertView;
	}

	public View getfooterView(View convertView,footerViewHolder holder) {
			holder.progress = (LoadingView)convertView.findViewById(R.id.foot_progressBar);
			holder.load_finish = (ImageView)convertView.findViewById(R.id.foot_load_finish);
			convertView.setTag(holder);
		return convertView;
	}
	
	public void setAdapterName(String adapterName_)
	{
		this.adapterName = adapterName_;
	}
	
	public String getAdapterName(){
		return adapterName;
	}
}
