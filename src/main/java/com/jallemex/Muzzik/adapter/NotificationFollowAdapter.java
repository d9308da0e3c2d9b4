/*
 * Serves a list of follow notifications from mAppList and always reports one row more than the
 * data holds. That last row is an empty notice, a load-more prompt or a request-more footer,
 * chosen from needfooterRefresh and the public flags. getItemViewType makes the choice and getView
 * inflates or reuses the view for it, so both switch over the same four ids. Row views are
 * registered with message_queue and adapterName when created, so the name should be set before the
 * list first draws.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.NotificationLoadMoreView;
import com.jallemex.Muzzik.view.NotificationUserView;

import java.util.ArrayList;
import java.util.HashMap;

import util.data.lg;
import util.ui.UIHelper;

public class NotificationFollowAdapter extends BaseListViewAdapter {
    String adapterName = "";
    /**
     * getViewTypeCount returns 4, so every id here must lie in 0..3 for view recycling to work.
     */
    final int VIEW_TYPE_NOTIFICATION_ITEM = 0;
    final int VIEW_TYPE_REQUEST_MORE = 1;
    final int VIEW_TYPE_FOOTER = 2;
    final int VIEW_TYPE_EMPTY_ITEM = 3;
    public boolean hasClickMore = false;
    public boolean loadMoreFinish = false;
    public boolean loadMoreAlready = false;
    public boolean isInitUnreadState = false;
    public NotificationFollowAdapter(Context c, Handler msg_queue, ArrayList<HashMap<String, Object>> appList, int resource) {
        super(c, msg_queue, appList, resource);
    }
    
    @Override
    public int getCount() {
        // One extra position beyond the data always exists, so an empty list still shows a row.
        return mAppList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int mCount = mAppList.size();
        if (position < mCount) {
            return VIEW_TYPE_NOTIFICATION_ITEM;
        }else {
            // For an empty list, a pending refresh shows the footer; otherwise the no-notice image
            // shows.
            if(mCount == 0){
                if(needfooterRefresh){
                    return VIEW_TYPE_FOOTER;
                }
                return VIEW_TYPE_EMPTY_ITEM;
            }else{
                // Load-more stays until hasClickMore and loadMoreAlready are both true. For
                // example, with 3 items and isInitUnreadState true but hasClickMore false,
                // position 3 is load-more. Once both flags are true, position 3 becomes the
                // footer.
                if (isInitUnreadState && (!hasClickMore || !loadMoreAlready)) {
                    return VIEW_TYPE_REQUEST_MORE;
                }
                
                return VIEW_TYPE_FOOTER;
            }
        }
    }
    
    @Override
    public int getViewTypeCount() {
        return 4;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_NOTIFICATION_ITEM:
                // Only a NotificationUserView can be rebound. Any other recycled view is replaced,
                // and the replacement is registered at that point only.
                if(convertView == null || !(convertView instanceof NotificationUserView)){
                    convertView = new NotificationUserView(mContext);
                    ((NotificationUserView)convertView).register(message_queue, adapterName);
                }
                // Unlike the muzzik rows, this view receives only the fast-scroll flag. A thrown
                // exception is caught so one bad entry cannot stop the list from drawing.
                try{
                    ((NotificationUserView)convertView).setData(3, mAppList.get(position), isScrollFast());
                }catch(Exception e){
                    if(lg.isDebug()){
                        e.printStackTrace();
                    }
                }
                 break;
                
                 case VIEW_TYPE_REQUEST_MORE:
                if(convertView == null || !(convertView instanceof NotificationLoadMoreView)){
                     convertView = new NotificationLoadMoreView(mContext);
                     ((NotificationLoadMoreView)convertView).register(message_queue, adapterName);
                }
				// The load-more view is rebound with hasClickMore on each call, since the flag can
				// change between draws.
				try{
					((NotificationLoadMoreView)convertView).setData(hasClickMore);
				}catch(Exception e){
					if(lg.isDebug()){
						e.printStackTrace();
					}
				}
				break;
				case VIEW_TYPE_FOOTER:
				footerViewHolder holder = null;
				// A new footer comes from request_more_footer, and getfooterView sets its holder
				// as the tag for later reuse.
				if (convertView == null) {
					holder = new footerViewHolder();
					convertView = mInflater.inflate(R.layout.request_more_footer, null);
					getfooterView(convertView, holder);
				} else if (convertView.getTag() instanceof footerViewHolder) {
					holder = (footerViewHolder) convertView.getTag();
					holder.hide();
				}
				// needfooterRefresh is read on every bind, so a recycled footer follows the
				// current refresh state.
				if(holder != null){
					if(needfooterRefresh){
						holder.show();
					}else{
						holder.hide();
					}
				}
				break;
				case VIEW_TYPE_EMPTY_ITEM:
            // The image and centering are applied only when the layout is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.notice_empty_base, null);
                // Errors, including a cast failure on the layout params, are swallowed, leaving
                // the uncentered layout.
                try{
                    ImageView notice_base = (ImageView) convertView.findViewById(R.id.notice_base);
                    UIHelper.setImageViewResource(mContext, notice_base, R.drawable.icon_notice_no_notice);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) notice_base.getLayoutParams();
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                }catch(Exception e){
                }
            }
				break;
				default:
				break;
        }
	   return convertView;
    }
	
    /**
     * 上拉刷新footer
     */
    public View getfooterView(View convertView, footerViewHolder holder) {
        // Looks up the progress and finished views and gives the progress view four loading
        // frames. Tagging the root with the holder lets getView recover it when the footer is
        // recycled.
        holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
        LoadingView progress = (LoadingView) holder.progress;
        progress.setRes(R.drawable.icon_loading_1, R.drawable.icon_loading_2, R.drawable.icon_loading_3, R.drawable.icon_loading_4);
        holder.load_finish = (ImageView) convertView.findViewById(R.id.foot_load_finish);
        convertView.setTag(holder);
        return convertView;
    }
    
    /**
     * Views copy the name only in register, so a later call does not reach rows already built.
     */
    public void setAdapterName(String adapterName_){
        adapterName = adapterName_;
    }
}
