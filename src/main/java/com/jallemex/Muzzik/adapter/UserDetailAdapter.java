/*
 * Lists one user's profile page as rows: a user info row, an options row, the user's posts from
 * the backing list, and a last row that is a loading footer or, with no posts, a no-post notice.
 * setUserinfo must run first, because until it sets UDetail the count is zero. It also records the
 * profile's owner and asks the handler to download the cover images. Comparing that owner with the
 * signed-in user picks the self or others layouts, and the owner also forms the play-id prefix
 * handed to post views.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.NoticeNoPost;
import com.jallemex.Muzzik.view.UdetailFollowButton;
import com.jallemex.Muzzik.view.UserInfoItem;
import com.jallemex.Muzzik.view.XSettingAvatarView;
import com.jallemex.Muzzik.view.udetailOptionOther;
import com.jallemex.Muzzik.view.udetailOptionSelf;

import config.cfg_Operate.OperateType;
import config.cfgUrl;
import config.cfg_Device;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import profile.UserProfile;

import util.DataHelper;
import util.FileHelper;
import util.data.lg;

public class UserDetailAdapter extends BaseListViewAdapter {

	final int REQUEST_UN_MOVE_TW = 1069;
	/**
	 * View type codes returned by getItemViewType; the eight values 0 to 7 match getViewTypeCount.
	 */
	final int VIEW_TYPE_TW_ITEM = 0;
	final int VIEW_TYPE_TW_ITEM_HAS_IMAGE = 1;
	final int VIEW_TYPE_USER_INFO = 2;
	final int VIEW_TYPE_USER_OPTION = 3;
	final int VIEW_TYPE_FOOTER = 4;
	final int VIEW_TYPE_HAS_NO_POST = 5;
	final int VIEW_TYPE_TW_ITEM_FADE = 6;
	final int VIEW_TYPE_TW_ITEM_FADE_HAS_IMAGE = 7;

    public HashMap<String,Object> UDetail = null;              //用户资料的hash
	String Hoster;						                       //记录这份来自于谁的cache
	private UserInfoHolder headholder = null;
    String adapterName = "UserDetailAdapter";
	/**
	 * Source-file name from lg, filled lazily by getFileName.
	 */
	String _filename_ = null;

	public UserDetailAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource) {
		super(c, msg_queue, appList, resource);
	}

	public UserDetailAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource,
			String[] from, int[] to) {
		super(c, msg_queue, appList, resource);
	}

	/**
	 * UDetail_ must be non-null, since it is read before any check; when it has a non-empty
	 * profile image key, message_queue must be non-null too.
	 */
	public void setUserinfo(String from,HashMap<String,Object> UDetail_)
	{
		UDetail = UDetail_;
		if (lg.isDebug())
			lg.i(lg.fromHere(),from,UDetail.toString());

		// This owner uid drives the self or others choice in getView and the play-id prefix.
		Hoster = (String) UDetail_.get(cfg_key.KEY_UID);
		String imagekey = "";
		if(UDetail.containsKey(cfg_key.KEY_PROFILE_IMAGE))
			imagekey = (String) UDetail.get(cfg_key.KEY_PROFILE_IMAGE);
        if(!DataHelper.IsEmpty(imagekey))
        {
            String filePath = UserProfile.getProfileImageDir() + imagekey;
            // The sharp cover counts as present if found in either the profile image dir or the
            // temp dir. When absent, message 12300 carries the key and a URL sized to the screen
            // width by 210dp in pixels; otherwise message 8254 is posted after one second.
            if (!FileHelper.isFileExist(filePath)&&!FileHelper.isFileExist(UserProfile.getTempDir() + imagekey))
            {
                String url = cfgUrl.downloadCover(imagekey,UserProfile.getToken(),cfg_Device.getWidth(getFather()),DataHelper.dip2px(mContext,210.0f));
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString(cfg_key.KEY_IMAGE, imagekey);
                bundle.putString(cfg_key.KEY_URL, url);
                msg.what = 12300;
                msg.obj = bundle;
                message_queue.sendMessage(msg);
            }
            else
                message_queue.sendEmptyMessageDelayed(8254, 1 * 1000);


	        // The blurred copy, named by the key plus the KEY_GAOSI suffix, is checked separately,
	        // so a missing blur is requested at half the screen width even when the sharp cover
	        // exists.
	        if(!FileHelper.isFileExist(UserProfile.getProfileImageDir() + imagekey+cfg_key.KEY_GAOSI)&&!FileHelper.isFileExist(UserProfile.getTempDir() + imagekey+cfg_key.KEY_GAOSI))
	        {
                String url = cfgUrl.downloadUnclearCover(imagekey,UserProfile.getToken(),cfg_Device.getWidth(getFather())/2);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString(cfg_key.KEY_IMAGE, imagekey);
                bundle.putString(cfg_key.KEY_URL, url);
                msg.what = OperateType.REQUEST_DOWNLOAD_USER_PROFILE_BLUR_IMAGE;
                msg.obj = bundle;
                message_queue.sendMessage(msg);
            }
        }
	}

	/**
	 * Skips the two header rows to reach the backing list index; position 2 is item 0.
	 */
	public int getPosition(int position)
	{
		return position - 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The default 4 is the footer type.
		int VIEW_TYPE = 4;
        // Index of the last row; e.g. 5 posts give a count of 8, so positions 2 to 6 show items 0
        // to 4 and position 7 is the footer.
        int item_sum = getCount() - 1;
		if(position < 2)
		switch(position)
		{
			case 0:
				VIEW_TYPE = VIEW_TYPE_USER_INFO;
				break;
			case 1:
				VIEW_TYPE = VIEW_TYPE_USER_OPTION;
				break;
		}
		else if (position < item_sum) {
			// Each item must carry a KEY_DATATYPE string; items marked as cache get the fade
			// variants, and a KEY_IMAGE entry picks the image variants.
			String DataType = (String) mAppList.get(getPosition(position)).get(cfg_key.KEY_DATATYPE);
			if(DataType.equals(cfg_key.KEY_DATATYPE_CACHE)){
				if(mAppList.get(getPosition(position)).containsKey(cfg_key.KEY_IMAGE))
					VIEW_TYPE = VIEW_TYPE_TW_ITEM_FADE_HAS_IMAGE;
				else
					VIEW_TYPE = VIEW_TYPE_TW_ITEM_FADE;
			}else{
				if(mAppList.get(getPosition(position)).containsKey(cfg_key.KEY_IMAGE))
					VIEW_TYPE = VIEW_TYPE_TW_ITEM_HAS_IMAGE;
				else
					VIEW_TYPE = VIEW_TYPE_TW_ITEM;
			}
		}
		else if (mAppList.size() == 0) {
			// With no posts the count is 3 and item_sum is 2, so position 2 falls through to here
			// and shows the notice instead of a footer.
			VIEW_TYPE = VIEW_TYPE_HAS_NO_POST;
		} else {
			VIEW_TYPE = VIEW_TYPE_FOOTER;
		}
		return VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 8;
	}

	@Override
	public int getCount() {
		// Three rows are added to the posts in both branches: info, options and the last row.
		int sum = mAppList.size();
		if(sum != 0)
			sum += 3;
		else
			sum += 3;
		// No rows until setUserinfo has set UDetail, so getView never binds without user data.
		if(UDetail == null)
            sum = 0;
		return sum;
	}

	private class UserInfoHolder {
		RelativeLayout upstairs;
		XSettingAvatarView avatar;
		UdetailFollowButton btn;
		TextView uname;
		String _uname = "";
		String _profile_img = "";
		Boolean has_download_profile_img = false;
	}

	private class footerHolder {
		private LoadingView progress;

		public void show() {
			progress.setVisibility(View.VISIBLE);
		}

		public void hide() {
			progress.setVisibility(View.GONE);
		}

		public void showLoadFinishHints() {
			progress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Binds a footer row's progress view into the holder and stores the holder as the row's tag.
	 */
	public void InitFooterView(View convertView, footerHolder holder)
	{
		holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
        convertView.setTag(holder);
    }

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) 
	{
		// The view is picked by type, and the list recycles views only within a type, so the casts
		// below match. A recycled view may have shown any row, so it is always bound; the post
		// views themselves skip the work when their msgid is unchanged.
		switch (getItemViewType(position)) {
			// A post view is registered with the handler and the play-id prefix once, when
			// created; setData then rebinds the item at position - 2 on every call, and its errors
			// are swallowed, printed only in debug builds.
			case VIEW_TYPE_TW_ITEM:
				if (convertView == null) {
					convertView = new com.jallemex.Muzzik.view.TimelineContextView(getFather());
					((com.jallemex.Muzzik.view.TimelineContextView) convertView).register(message_queue,
							getPlayIdHeader());
				}

				try {
					((com.jallemex.Muzzik.view.TimelineContextView) convertView).setData(mAppList.get(position - 2),
							false, false,true);
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
				break;
			// Same as the plain post row, for items that carry an image.
			case VIEW_TYPE_TW_ITEM_HAS_IMAGE:
				if (convertView == null) {
					convertView = new com.jallemex.Muzzik.view.TimelineContextViewHasImage(getFather());
					((com.jallemex.Muzzik.view.TimelineContextViewHasImage) convertView).register(message_queue,
							getPlayIdHeader());
				}
				try {
					((com.jallemex.Muzzik.view.TimelineContextViewHasImage) convertView).setData(mAppList.get(position - 2),
							false, false,true);
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
				break;
			case VIEW_TYPE_USER_INFO:
				try {
					// The self or others layout is fixed when the view is created; a recycled info
					// view keeps the layout it was built with, while setData runs on every call
					// with the fling state.
					if (convertView == null) {
						if ((Hoster != null) && Hoster.equals(UserProfile.getId())) {
							convertView = new UserInfoItem(mContext,R.layout.xudetail_info_self);
							((UserInfoItem) convertView).register(message_queue, Tag) ;
						} else {
							convertView = new UserInfoItem(mContext,R.layout.xudetail_info_others);
							((UserInfoItem) convertView).register(message_queue, Tag) ;
						}
					}
					((UserInfoItem) convertView).setData(UDetail,isFling());
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
				break;

			case VIEW_TYPE_USER_OPTION:
				// A new options view gets a listener that does nothing, which makes the row
				// consume its own taps; register and setData run on every bind.
				if ((Hoster != null) && Hoster.equals(UserProfile.getId())) {
					if(convertView == null){
						convertView = new udetailOptionSelf(mContext,null);
						convertView.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								// swallows clicks on the option row
							}
						});
					}
					((udetailOptionSelf) convertView).register(message_queue);
					((udetailOptionSelf) convertView).setData(UDetail);
				} else {
					if(convertView == null){
						convertView = new udetailOptionOther(mContext,null);
						convertView.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								// swallows clicks on the option row
							}
						});
					}
					((udetailOptionOther) convertView).register(message_queue, Tag);
					((udetailOptionOther) convertView).setData(UDetail);
				
					
				}
				break;

			case VIEW_TYPE_FOOTER:
				// A recycled view whose tag is not a footerViewHolder leaves holder null, and that
				// view is returned as it is.
				footerViewHolder holder = null;
				if (convertView == null) {
					holder = new footerViewHolder();
					convertView = mInflater.inflate(R.layout.request_more_footer, null);
					getfooterView(convertView, holder);
				} else if(convertView.getTag() instanceof footerViewHolder){
					holder = (footerViewHolder) convertView.getTag();
					holder.hide();
				}
				if (holder != null) {
					// The progress shows only while needfooterRefresh is set.
					if (needfooterRefresh) {
						holder.show();
					} else {
						holder.hide();
					}
				}
				break;
			case VIEW_TYPE_HAS_NO_POST:
				// A new notice view is built on every call, ignoring convertView, and the owner
				// check picks the self or others message.
				if ((Hoster != null) && Hoster.equals(UserProfile.getId())) {
					convertView = new NoticeNoPost(mContext, null);
					((NoticeNoPost) convertView).register(message_queue);
                    ((NoticeNoPost) convertView).SetSelfNoPost();
				} else {
					convertView = new NoticeNoPost(mContext, null);
					((NoticeNoPost) convertView).register(message_queue);
                    ((NoticeNoPost) convertView).SetOthersNoPost();
					
				}
				break;
			default:
				break;
		}
		return convertView;
	}

	/**
	 * Fills the holder with the footer's progress and load-finished views, tags the row with it
	 * and returns the same view.
	 */
	public View getfooterView(View convertView, footerViewHolder holder) 
	{
		holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
		holder.load_finish = (ImageView) convertView.findViewById(R.id.foot_load_finish);
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Looked up once and kept; an empty value is looked up again.
	 */
	private String getFileName()
	{
		if(DataHelper.IsEmpty(_filename_))
			_filename_ =  lg._FILE_();
		return _filename_;
	}

	public void setAdapterName(String adapterName_){
		adapterName = adapterName_;
	}

	public String getAdapterName(){
		return adapterName;
	}

	/**
	 * The prefix is the file name and the owner uid, each followed by a colon; an owner of 42
	 * gives name:42:, a null owner reads null, and getPlayId appends the msgid.
	 */
	private String getPlayIdHeader(){
		return getFileName()+":"+Hoster+":";
	}

	private String getPlayId(String msgid){
		return getFileName()+":"+Hoster+":"+msgid;
	}
}
