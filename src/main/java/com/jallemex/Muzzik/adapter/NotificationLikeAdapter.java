/*
 * Produces rows for a like-notification list: one NotificationMuzzikView per map in mAppList and a
 * single trailing row after them. getItemViewType decides whether that row is the empty notice,
 * the load-more prompt or the request-more footer, using needfooterRefresh, isInitUnreadState,
 * hasClickMore and loadMoreAlready. getView then builds or reuses a view for the chosen kind.
 * Views are registered with message_queue and adapterName only when created, and the footer keeps
 * its parts in a tagged footerViewHolder.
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
import com.jallemex.Muzzik.view.NotificationMuzzikView;

import java.util.ArrayList;
import java.util.HashMap;

import util.data.lg;
import util.ui.UIHelper;

public class NotificationLikeAdapter extends BaseListViewAdapter {
	String adapterName = "";
	/**
	 * getViewTypeCount reports 4, so these ids must remain 0 through 3.
	 */
	final int VIEW_TYPE_NOTIFICATION_ITEM = 0;
	final int VIEW_TYPE_REQUEST_MORE = 1;
	final int VIEW_TYPE_FOOTER = 2;
    final int VIEW_TYPE_EMPTY_ITEM = 3;
    public boolean hasClickMore = false;
    public boolean loadMoreFinish = false;
    public boolean loadMoreAlready = false;
    public boolean isInitUnreadState = false;
	public NotificationLikeAdapter(Context c, Handler msg_queue, ArrayList<HashMap<String, Object>> appList, int resource) {
		super(c, msg_queue, appList, resource);
	}

	@Override
	public int getCount() {
			// The +1 reserves the trailing row, so the count is at least 1 even with no data.
			return mAppList.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
			int mCount = mAppList.size();
			if (position < mCount) {
					return VIEW_TYPE_NOTIFICATION_ITEM;
			} else {
					// No data yields the footer while a refresh is pending and the empty notice
					// otherwise.
					if(mCount == 0){
							if(needfooterRefresh){
									return VIEW_TYPE_FOOTER;
							}
							return VIEW_TYPE_EMPTY_ITEM;
					}else{
							// For example, with 2 items, position 2 shows load-more while
							// isInitUnreadState is true and either hasClickMore or loadMoreAlready
							// is false. Setting both to true turns it into the footer.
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
		            // A recycled view that is not a NotificationMuzzikView is dropped and a new
		            // one is registered. Register is never repeated for reused views.
		            if(convertView == null || !(convertView instanceof NotificationMuzzikView)){
		                convertView = new NotificationMuzzikView(mContext);
		                ((NotificationMuzzikView)convertView).register(message_queue, adapterName);
		            }
		            // Exceptions from binding are caught so a malformed entry leaves the row stale
		            // rather than aborting the draw.
		            try{
		                ((NotificationMuzzikView)convertView).setData(4, mAppList.get(position), isScrollFast(), isScrollSlow(), isScrollVerySlow());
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
		            // hasClickMore is passed on every bind, so the prompt reflects the flag's
		            // current value.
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
						// A new footer is inflated and passed to getfooterView, which stores the
						// holder in the tag checked on the branch below.
						if (convertView == null) {
		            holder = new footerViewHolder();
		            convertView = mInflater.inflate(R.layout.request_more_footer, null);
		            getfooterView(convertView, holder);
						} else if (convertView.getTag() instanceof footerViewHolder) {
								holder = (footerViewHolder) convertView.getTag();
								holder.hide();
						}
		            // Show or hide is decided fresh from needfooterRefresh on each call.
		            if(holder != null){
		                if(needfooterRefresh){
		                    holder.show();
		                }else{
		                    holder.hide();
		                }
		            }
		            break;
		        case VIEW_TYPE_EMPTY_ITEM:
		            // The notice image is set and centered only when first inflated; reused
		            // placeholders already carry that setup.
		            if (convertView == null) {
		                convertView = mInflater.inflate(R.layout.notice_empty_base, null);
		                // Failures such as missing or non-RelativeLayout params are ignored, and
		                // the inflated layout is still returned.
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
			// Fills the holder, hands the progress view four loading drawables, and tags the root.
			// Without the tag, a recycled footer would leave holder null in getView and skip show
			// or hide.
			holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
			holder.progress.setRes(R.drawable.icon_loading_1, R.drawable.icon_loading_2, R.drawable.icon_loading_3, R.drawable.icon_loading_4);
			holder.load_finish = (ImageView) convertView.findViewById(R.id.foot_load_finish);
			convertView.setTag(holder);
			return convertView;
	}
	
	/**
	 * Call this before the list creates rows, since the name reaches a view only when it is
	 * registered.
	 */
	public void setAdapterName(String adapterName_){
		adapterName = adapterName_;
	}
}
