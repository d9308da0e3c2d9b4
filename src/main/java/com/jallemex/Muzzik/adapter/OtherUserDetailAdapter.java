/*
 * Lays out a user's profile page as one list: a user-info row at position 0, an option row at 1
 * once hasLoadUserInfo is set, then one post row per map in mAppList, then one trailing row.
 * Nothing is shown until setUserinfo supplies UDetail, because getCount returns 0 while it is
 * null. getCount, getItemViewType and getPosition share the same header offset, so the flags
 * hasLoadUserInfo and hasLoadMuzziks change both the row count and how positions map onto
 * mAppList. getView picks a view per type, and the option and empty-post rows differ depending on
 * whether the profile's uid matches the signed-in user.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.LargeUserInfoItemOther;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.NoticeNoPost;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;
import com.jallemex.Muzzik.view.udetailOptionOther;
import com.jallemex.Muzzik.view.udetailOptionSelf;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import profile.UserProfile;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class OtherUserDetailAdapter extends BaseListViewAdapter
{
    final int REQUEST_UN_MOVE_TW = 1069;

    final int VIEW_TYPE_TW_ITEM = 0;
    final int VIEW_TYPE_TW_ITEM_HAS_IMAGE = 1;
    final int VIEW_TYPE_USER_INFO = 2;
    final int VIEW_TYPE_USER_OPTION = 3;
    final int VIEW_TYPE_FOOTER = 4;
    final int VIEW_TYPE_HAS_NO_POST = 5;
    final int VIEW_TYPE_TW_ITEM_FADE = 6;
    final int VIEW_TYPE_TW_ITEM_FADE_HAS_IMAGE = 7;
    String adapterName = "OtherUserDetailAdapter";

    /**
     * Uid of the profile shown, taken from UDetail in setUserinfo; compared with
     * UserProfile.getId() to choose the self or other variant, and null until then.
     */
    String Hoster;// 当前的用户id
    public HashMap<String, Object> UDetail = null;
    boolean hasLoadMuzziks = false;
    boolean hasLoadUserInfo = false;

    public OtherUserDetailAdapter(Context c, Handler msg_queue,
            ArrayList<HashMap<String, Object>> appList, int resource)
    {
        super(c, msg_queue, appList, resource);
    }

    public OtherUserDetailAdapter(Context c, Handler msg_queue,
            ArrayList<HashMap<String, Object>> appList, int resource,
            String[] from, int[] to)
    {
        super(c, msg_queue, appList, resource);
    }
    
    /**
     * Only ever sets the flag to true; once set, an empty mAppList turns the trailing row into the
     * no-post notice and lets the footer spinner hide.
     */
    public void hasLoadMuzziks()
    {
        hasLoadMuzziks = true;
    }

    /**
     * Switches on the option row: getCount grows by one and getPosition subtracts two instead of
     * one.
     */
    public void hasLoadUserInfo()
    {
        hasLoadUserInfo =true;
    }
    
    /**
     * Must be called with a non-null map before any rows appear; a null map throws
     * NullPointerException when the uid is read.
     */
    public void setUserinfo(String from, HashMap<String, Object> UDetail_)
    {
        this.UDetail = UDetail_;

        if(lg.isDebug())lg.i(lg.fromHere(), from , UDetail.toString());
        Hoster = (String)UDetail_.get(cfg_key.KEY_UID);
    }

    /**
     * Maps a list position to an mAppList index by skipping the header rows: with hasLoadUserInfo
     * set, position 2 becomes index 0; without it, position 1 does.
     */
    public int getPosition(int position)
    {
        return hasLoadUserInfo? position - 2 : position - 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        int VIEW_TYPE = VIEW_TYPE_FOOTER;
        // item_sum is the last position, which always holds the trailing row. Trace with 4 posts
        // and hasLoadUserInfo set: getCount is 7, so 0 is user info, 1 options, 2 to 5 posts
        // (indexes 0 to 3) and 6 the trailing row; without the flag getCount is 6 and the posts
        // sit at 1 to 4.
        int item_sum = getCount() - 1;
        int mSize = 2;
        if(!hasLoadUserInfo)
        {
            mSize -= 1;
        }
            
        if(position < mSize)
        {
            switch (position) {
            case 0:
                VIEW_TYPE = VIEW_TYPE_USER_INFO;
                break;
            case 1:
                VIEW_TYPE = VIEW_TYPE_USER_OPTION;
                break;
            default:
                break;
            }
        }
        else if(position < item_sum)
        {
            VIEW_TYPE = VIEW_TYPE_TW_ITEM;
            try {
                // A post whose map has KEY_IMAGE gets the image layout; a failed lookup is logged
                // in debug builds and the plain layout is kept.
                if(mAppList.get(getPosition(position)).containsKey(cfg_key.KEY_IMAGE))
                {
                    VIEW_TYPE = VIEW_TYPE_TW_ITEM_HAS_IMAGE;
                }
            } catch (Exception e) {
                if(lg.isDebug())e.printStackTrace();
                if(lg.isDebug())lg.e(lg.fromHere(), "getItemViewType", "hasLoadUserInfo = " + hasLoadUserInfo + " position = " + position + " item_sum = " + item_sum);
            }
        }
        else
        {
            try
            {
                // The no-post notice appears only after posts have been loaded and the list is
                // still empty; before that the footer spinner is used.
                if(hasLoadMuzziks && mAppList.size() == 0)
                {
                    VIEW_TYPE = VIEW_TYPE_HAS_NO_POST;
                }
                else
                {
                    VIEW_TYPE = VIEW_TYPE_FOOTER;
                }
            }
            catch(Exception e)
            {
                if(lg.isDebug())e.printStackTrace();
                if(lg.isDebug())lg.e(lg.fromHere(), "getItemViewType", "hasLoadUserInfo = " + hasLoadUserInfo + " position = " + position + " item_sum = " + item_sum);
            }    
        }
        return VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount()
    {
        // Covers type values 0 to 7; ListView requires every value from getItemViewType to fall
        // below this count.
        return 8;
    }

    @Override
    public int getCount()
    {
        // Base count is the posts plus user info, option row and trailing row; it drops to 0 while
        // UDetail is null.
        int mSize = mAppList.size();
        if(mSize != 0)
            mSize = mAppList.size() + 3;
        else
            mSize = mAppList.size() + 3;

        if(UDetail == null)
        {
            mSize = 0;
        }
        else
        {
            if(!hasLoadUserInfo)
            {
                mSize -= 1;//用户信息未加载时不显示选项行
            }
        }
        
        return mSize;
    }

    public void InitFooterView(View convertView, footerHolder holder)
    {
        holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
        convertView.setTag(holder);
    }
    
    /**
     * Toggles only the spinner; showLoadFinishHints hides it the same way hide does.
     */
    private class footerHolder
    {
        LoadingView progress;
        
        public void show()
        {
            progress.setVisibility(View.VISIBLE);
        }
        
        public void hide()
        {
            progress.setVisibility(View.GONE);
        }

        public void showLoadFinishHints() 
        {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent)
    {
        View view = null;

        switch (getItemViewType(position))
        {
            case VIEW_TYPE_TW_ITEM:

                if(convertView == null || !(convertView instanceof TimelineContextView))
                {
                    convertView = new TimelineContextView(getFather());
                    ((TimelineContextView)convertView).register(message_queue, adapterName);
                }
                
                // With the header rows ahead of them, position < 3 covers only the first post when
                // the option row is present and the first two posts when it is not.
                try
                {
                    //前几项按非快速滚动状态加载
                    if(position < 3)
                    {
                        ((TimelineContextView)convertView).setData(mAppList.get(getPosition(position)), false, true, true);
                    }
                    else
                    {
                        ((TimelineContextView)convertView).setData(mAppList.get(getPosition(position)), isScrollFast(), isScrollSlow(), isScrollVerySlow());//正常显示
                    }
                }
                catch (Exception e)
                {
                    if(lg.isDebug())e.printStackTrace();
                }

                view = convertView;
                break;

            case VIEW_TYPE_TW_ITEM_HAS_IMAGE:
                
                if(convertView == null || !(convertView instanceof TimelineContextViewHasImage))
                {
                    convertView = new TimelineContextViewHasImage(getFather());
                    ((TimelineContextViewHasImage)convertView).register(message_queue, adapterName);
                }
                
                try
                {
                    if(position < 3)
                    {
                        ((TimelineContextViewHasImage)convertView).setData(mAppList.get(getPosition(position)), false, true, true);
                    }
                    else
                    {
                        ((TimelineContextViewHasImage)convertView).setData(mAppList.get(getPosition(position)), isScrollFast(), isScrollSlow(), isScrollVerySlow());//正常显示
                    }
                }
                catch (Exception e)
                {
                    if(lg.isDebug())e.printStackTrace();
                }

                view = convertView;
                break;
                
            case VIEW_TYPE_USER_INFO:
                // setData reruns on every call with UDetail and the current fling state;
                // exceptions are swallowed and printed only in debug builds.
                try
                {
                    if(convertView == null && !(convertView instanceof LargeUserInfoItemOther)) 
                    {
                        convertView = null;
                        convertView = new LargeUserInfoItemOther(mContext);
                        ((LargeUserInfoItemOther)convertView).register(message_queue, adapterName);
                    }
                    
                    ((LargeUserInfoItemOther)convertView).setData(UDetail, isFling());
                }
                catch(Exception e)
                {
                    if(lg.isDebug())e.printStackTrace();
                }
                view = convertView;
                break;
                
            case VIEW_TYPE_USER_OPTION:
                
                // The signed-in user's own profile gets the self option view and anyone else's
                // gets the other view; register and setData run on every call, not just when the
                // view is created.
                if(Hoster != null && Hoster.equals(UserProfile.getId()))
                {
                    if(convertView == null || !(convertView instanceof udetailOptionSelf))
                    {
                        convertView = new udetailOptionSelf(mContext,  null);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                    ((udetailOptionSelf)convertView).register(message_queue);
                    ((udetailOptionSelf)convertView).setData(UDetail);

                }
                else
                {
                    if(convertView == null || !(convertView instanceof udetailOptionOther))
                    {
                        convertView = new udetailOptionOther(mContext,  null);
                        convertView.setOnClickListener(new View.OnClickListener() 
                        {
                            @Override
                            public void onClick(View v) 
                            {
                            }
                        });
                    }
                    
                    ((udetailOptionOther)convertView).register(message_queue, adapterName);
                    ((udetailOptionOther)convertView).setData(UDetail);
                }
                
                view = convertView;
                break;

            case VIEW_TYPE_FOOTER:

                footerViewHolder holder = null;
                // A recycled view without a footerViewHolder tag is returned without being
                // toggled.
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
                    // Besides following needfooterRefresh, the spinner stays visible until the
                    // first batch of posts has loaded.
                    if(hasLoadMuzziks && !needfooterRefresh)
                    {
                        holder.hide();
                    }
                    else
                    {
                        holder.show();

                    }
                }
                view = convertView;
                break;

            case VIEW_TYPE_HAS_NO_POST:
                
                // A fresh NoticeNoPost is built on every call rather than recycled, with the self
                // or others message chosen by the same uid check as the option row.
                if(Hoster != null && Hoster.equals(UserProfile.getId()))
                {
                    convertView = new NoticeNoPost(mContext, null);
                    ((NoticeNoPost)convertView).register(message_queue);
                    ((NoticeNoPost)convertView).SetSelfNoPost();
                    
                }
                else
                {
                    convertView = new NoticeNoPost(mContext, null);
                    ((NoticeNoPost)convertView).register(message_queue);
                    ((NoticeNoPost)convertView).SetOthersNoPost();
                }
                view = convertView;
                break;
                
            default:
                break;
        }
        
        // Counts an empty-view event in analytics under adapterName when convertView is still null
        // after the switch, for instance when the default branch runs with no recycled view.
        if (convertView == null)
        {
            Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);
        }

        return view;
    }
    
    /**
     * Binds the spinner and finish icon and tags the view with holder so recycled footers can
     * recover it; no loading frames are set on the spinner here.
     */
    public View getfooterView(View convertView, footerViewHolder holder)
    {
        holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
        holder.load_finish =  (ImageView) convertView.findViewById(R.id.foot_load_finish);
        
        convertView.setTag(holder);
        return convertView;
    }

    String _filename_ = null;
    /**
     * Caches the result of lg._FILE_() on first use and recomputes it only while the cached value
     * is empty.
     */
    private String getFileName()
    {
        if(DataHelper.IsEmpty(_filename_))
        {
            _filename_ = lg._FILE_();
        }
        return _filename_; 
    }

    public void setAdapterName(String adapterName_) 
    {
        adapterName = adapterName_;
    }

    public String getAdapterName() 
    {
        return adapterName;
    }

    /**
     * Joins the cached file name and Hoster with colons; a file name F and uid 42 give "F:42:".
     */
    private String getPlayIdHeader()
    {
        String headString = getFileName() + ":" + Hoster + ":";
        return headString;
    }
}
