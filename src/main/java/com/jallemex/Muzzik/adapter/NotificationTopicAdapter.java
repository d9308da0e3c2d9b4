/*
 * Backs a list of topic notifications: each map in mAppList becomes one row, and one extra row is
 * always appended at the end. getItemViewType turns that last row into an empty hint, a load-more
 * prompt or a footer, depending on whether the list is empty, on needfooterRefresh and on the
 * public flags. getView creates or reuses the view for the chosen type and fills it. Views take
 * adapterName only when they are created, so setAdapterName must be called before the first rows
 * are built.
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

public class NotificationTopicAdapter extends BaseListViewAdapter
{
    /**
     * Empty until setAdapterName runs; newly created notification and load-more views are
     * registered with its current value.
     */
    String adapterName = "";
    final int VIEW_TYPE_NOTIFICATION_ITEM = 0;
    final int VIEW_TYPE_REQUEST_MORE = 1;
    final int VIEW_TYPE_FOOTER = 2;
    final int VIEW_TYPE_EMPTY_ITEM = 3;

    /**
     * Public switches set by the owner; hasClickMore, loadMoreAlready and isInitUnreadState decide
     * the trailing row type, and hasClickMore is also handed to the load-more view.
     */
    public boolean hasClickMore = false;
    public boolean loadMoreFinish = false;
    public boolean loadMoreAlready = false;
    public boolean isInitUnreadState = false;
    
    public NotificationTopicAdapter(Context c, Handler msg_queue, ArrayList<HashMap<String, Object>> appList, int resource)
    {
        super(c, msg_queue, appList, resource);
    }

    @Override
    public int getCount()
    {
        int mSize = mAppList.size() + 1; //末尾多一项，用于加载更多、尾部或空提示
        return mSize;
    }
    
    @Override
    public int getItemViewType(int position)
    {
        int mSize = mAppList.size();
        int VIEW_TYPE = VIEW_TYPE_FOOTER;

        // Example with 2 items: getCount is 3, positions 0 and 1 are notifications, and position 2
        // is a load-more row only when isInitUnreadState is set and at least one of hasClickMore
        // and loadMoreAlready is false; otherwise a footer. An empty list shows the empty hint
        // unless needfooterRefresh is set, whatever isInitUnreadState says.
        if(position < mSize)
        {
            VIEW_TYPE = VIEW_TYPE_NOTIFICATION_ITEM;
        }
        else if(mSize == 0)
        {
            if(!needfooterRefresh)
            {
                VIEW_TYPE = VIEW_TYPE_EMPTY_ITEM;
            }
        }
        else if(isInitUnreadState)
        {
            if(!hasClickMore || !loadMoreAlready)
            {
                VIEW_TYPE = VIEW_TYPE_REQUEST_MORE;
            }
        }
        return VIEW_TYPE;
    }
    
    @Override
    public int getViewTypeCount()
    {
        // Has to stay above every value getItemViewType returns (0 to 3), since ListView indexes
        // its recycled views by type.
        return 4;
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent)
    {
        View view = null;

        switch (getItemViewType(position))
        {
            case VIEW_TYPE_NOTIFICATION_ITEM:

                // Only a NotificationMuzzikView can be reused; register is called just once per
                // created view, so recycled rows keep their first registration.
                if (convertView == null || !(convertView instanceof NotificationMuzzikView))
                {
                    convertView = new NotificationMuzzikView(mContext);
                    
                    ((NotificationMuzzikView)convertView).register(message_queue, adapterName);
                }

                // The fixed value 6 is passed unchanged to the row view; any exception is
                // swallowed and printed only in debug builds.
                try
                {
                    ((NotificationMuzzikView)convertView).setData(6, mAppList.get(position), isScrollFast(), isScrollSlow(), isScrollVerySlow());
                }
                catch (Exception e)
                {
                    if(lg.isDebug())e.printStackTrace();
                }
                view = convertView;
                break;
            case VIEW_TYPE_REQUEST_MORE:
                if(convertView == null || !(convertView instanceof NotificationLoadMoreView))
                {
                    convertView = new NotificationLoadMoreView(mContext);
                    ((NotificationLoadMoreView)convertView).register(message_queue, adapterName);
                }
                
                try
                {
                    ((NotificationLoadMoreView)convertView).setData(hasClickMore);

                }
                catch (Exception e)
                {
                    if(lg.isDebug())e.printStackTrace();
                }

                view = convertView;
                break;
                
            case VIEW_TYPE_FOOTER:

                footerViewHolder holder = null;
                // Newly inflated footers get a holder through getfooterView; a recycled view whose
                // tag is not a footerViewHolder leaves holder null and is returned without
                // toggling.
                if(convertView == null)
                {
                    holder = new footerViewHolder();
                    convertView = mInflater.inflate(R.layout.request_more_footer, null);
                    getfooterView(convertView, holder);
                }
                else if(convertView.getTag() instanceof footerViewHolder)
                {
                    holder = (footerViewHolder)convertView.getTag();
                    holder.hide();
                }

                if(holder != null)
                {
                    // Visibility follows needfooterRefresh alone: shown while it is set, hidden
                    // otherwise.
                    if(needfooterRefresh)
                    {
                        holder.show();
                    }
                    else
                    {
                        holder.hide();
                    }
                }
                view = convertView;
                break;
                
            case VIEW_TYPE_EMPTY_ITEM:
                // Icon and centering are set up once at inflation, with failures ignored; recycled
                // empty views are reused as they are.
                if (convertView == null)
                {
                    convertView = mInflater.inflate(R.layout.notice_empty_base, null);
                    try{
                        ImageView notice_base = (ImageView) convertView.findViewById(R.id.notice_base);
                        UIHelper.setImageViewResource(mContext, notice_base, R.drawable.icon_notice_no_notice);
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)notice_base.getLayoutParams();
                        param.addRule(RelativeLayout.CENTER_IN_PARENT);
                    }catch(Exception e){}
                }
                
                view = convertView;
                break;
        }
        
        return view;
    }

    /**
     * Fills holder with the spinner and finish icon, sets the spinner's four loading frames, and
     * tags the view with holder for later recycling; the view passed in is returned.
     */
    public View getfooterView(View convertView, footerViewHolder holder)
    {
        holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
        holder.progress.setRes(R.drawable.icon_loading_1,
                R.drawable.icon_loading_2,
                R.drawable.icon_loading_3,
                R.drawable.icon_loading_4);
        holder.load_finish =  (ImageView) convertView.findViewById(R.id.foot_load_finish);
        
        convertView.setTag(holder);
        return convertView;
    }

    public void setAdapterName(String adapterName_) 
    {
        adapterName = adapterName_;
    }
}
