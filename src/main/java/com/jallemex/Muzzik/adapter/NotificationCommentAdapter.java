/*
 * Backs a notification list with one row per entry in mAppList, plus one trailing row whose kind
 * depends on needfooterRefresh and the public flags below. getItemViewType picks one of four row
 * kinds, and getView builds or recycles the matching view. getViewTypeCount must therefore cover
 * every value returned. Notification and load-more views get message_queue and adapterName only
 * when first created, and footer parts live in a footerViewHolder stored as the view tag.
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

public class NotificationCommentAdapter extends BaseListViewAdapter {
	String adapterName = "";
	/**
	 * These ids must stay within 0..3, because getViewTypeCount returns 4 and recycling is keyed
	 * by type.
	 */
	final int VIEW_TYPE_NOTIFICATION_ITEM = 0;
  final int VIEW_TYPE_REQUEST_MORE = 1;
  final int VIEW_TYPE_FOOTER = 2;
  final int VIEW_TYPE_EMPTY_ITEM = 3;
  public boolean isInitUnreadState = false;
  public boolean hasClickMore = false;
  public boolean loadMoreAlready = false;
	public NotificationCommentAdapter(Context c, Handler msg_queue, ArrayList<HashMap<String, Object>> appList, int resource) {
		super(c, msg_queue, appList, resource);
	}

	@Override
	public int getCount() {
			// The extra slot means an empty list still yields one row, either the empty notice or
			// the footer.
			return mAppList.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
			int mCount = mAppList.size();
			if (position < mCount) {
					return VIEW_TYPE_NOTIFICATION_ITEM;
			} else {
					// With no data, the footer appears while needfooterRefresh is set; otherwise
					// the empty-notice placeholder appears.
					if(mCount == 0){
							if(needfooterRefresh){
									return VIEW_TYPE_FOOTER;
							}
							return VIEW_TYPE_EMPTY_ITEM;
					}else{
							// For example, with 5 items, position 5 is the trailing row. If
							// isInitUnreadState is true, hasClickMore is true and loadMoreAlready
							// is false, it shows load-more. It becomes the footer only once both
							// of the latter flags are true.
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
          // A recycled view of another class is replaced. register runs only here, so
          // setAdapterName must come before the first rows are built.
          if(convertView == null || !(convertView instanceof NotificationMuzzikView)){
              convertView = new NotificationMuzzikView(mContext);
              ((NotificationMuzzikView)convertView).register(message_queue, adapterName);
          }
          // A failure in setData is caught, so the row keeps its old content instead of breaking
          // the list draw.
          try{
              ((NotificationMuzzikView)convertView).setData(1, mAppList.get(position), isScrollFast(), isScrollSlow(), isScrollVerySlow());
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
					// A fresh footer is inflated, and getfooterView attaches its holder as the
					// tag. A recycled footer is found again through that tag.
					if (convertView == null) {
              holder = new footerViewHolder();
							convertView = mInflater.inflate(R.layout.request_more_footer, null);
							getfooterView(convertView, holder);
					} else if (convertView.getTag() instanceof footerViewHolder) {
							holder = (footerViewHolder) convertView.getTag();
							holder.hide();
					}
          if(holder != null){
              if(needfooterRefresh){
                  holder.show();
              }else{
                  holder.hide();
              }
          }
          break;
      case VIEW_TYPE_EMPTY_ITEM:
	        // Setup runs only on inflation; a recycled placeholder keeps the image and centering
	        // it got then.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.notice_empty_base, null);
	            // Failures here, such as layout params that are not RelativeLayout.LayoutParams,
	            // are ignored, and the inflated layout is returned as is.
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
			// Stores both footer views in the holder and gives the progress view four loading
			// drawables. The tag set below is what getView reads when the footer is recycled.
			holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
      LoadingView progress = (LoadingView) holder.progress;
			progress.setRes(R.drawable.icon_loading_1, R.drawable.icon_loading_2, R.drawable.icon_loading_3, R.drawable.icon_loading_4);
			holder.load_finish = (ImageView) convertView.findViewById(R.id.foot_load_finish);
			convertView.setTag(holder);
			return convertView;
	}
	
	public void setAdapterName(String adapterName_){
		adapterName = adapterName_;
	}
}
