/*
 * Feeds a list with one notification row per map in mAppList plus a single trailing row, so
 * getCount is always the list size plus one. getItemViewType decides what that trailing row is
 * from the list size, needfooterRefresh and the public flags below. getView then builds or
 * recycles the view matching that type. Row views are registered with message_queue and
 * adapterName only when first created, so setAdapterName has to run before rows are drawn for the
 * name to reach them.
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

public class NotificationReMuzzikAdapter extends BaseListViewAdapter
{
    /**
     * Stays empty until setAdapterName is called; each newly built notification or load-more view
     * is registered with whatever value it holds at that moment.
     */
    String adapterName = "";
    final int VIEW_TYPE_NOTIFICATION_ITEM = 0;
    final int VIEW_TYPE_REQUEST_MORE = 1;
    final int VIEW_TYPE_FOOTER = 2;
    final int VIEW_TYPE_EMPTY_ITEM = 3;

    /**
     * hasClickMore, loadMoreAlready and isInitUnreadState are public so the owner can set them
     * directly; getItemViewType reads all three to pick the trailing row, and getView also passes
     * hasClickMore to the load-more view.
     */
    public boolean hasClickMore = false;
    public boolean loadMoreFinish = false;
    public boolean loadMoreAlready = false;
    public boolean isInitUnreadState = false;
    
    public NotificationReMuzzikAdapter(Context c, Handler msg_queue, ArrayList<HashMap<String, Object>> appList, int resource)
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

        // Trace with 3 items: positions 0 to 2 are notifications; position 3 is a load-more row if
        // isInitUnreadState is set and hasClickMore or loadMoreAlready is still false, otherwise
        // it stays a footer. With 0 items the only row is the empty hint unless needfooterRefresh
        // asks for the footer, and isInitUnreadState is never consulted.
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
        // Must exceed the highest type value (3 here), because ListView keeps its recycle pools by
        // type index and rejects values outside that range.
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

                // A recycled view of another row type is replaced; register runs only on creation,
                // so a reused view keeps its earlier registration.
                if (convertView == null || !(convertView instanceof NotificationMuzzikView))
                {
                    convertView = new NotificationMuzzikView(mContext);
                    
                    ((NotificationMuzzikView)convertView).register(message_queue, adapterName);
                }

                // A failed setData is swallowed, with the stack trace printed only in debug
                // builds, and the view is returned as it is.
                try
                {
                    ((NotificationMuzzikView)convertView).setData(5, mAppList.get(position), isScrollFast(), isScrollSlow(), isScrollVerySlow());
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
                // Fresh footers get a holder from getfooterView; a recycled view is toggled only
                // if its tag is a footerViewHolder, otherwise holder stays null and the view is
                // returned untouched.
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
                    // The spinner is shown only while needfooterRefresh is set; otherwise the
                    // footer is hidden.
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
                // The icon and the centering rule are applied only when the layout is inflated; a
                // recycled empty view is returned unchanged, and any setup failure is ignored,
                // leaving the inflated defaults.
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
     * Binds the spinner and finish icon into holder, gives the spinner its four loading frames,
     * and stores holder as the view's tag so getView can recover it from recycled footers; returns
     * the same view it was given.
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
