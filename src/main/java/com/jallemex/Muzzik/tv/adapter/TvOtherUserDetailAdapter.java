/*
 * Shows another user's profile as one list: a large user-info row, an options row once user info
 * has loaded, the user's posts, then one closing row. That closing row is a loading footer or,
 * after posts have loaded and none came back, a no-posts notice. getCount reserves the extra rows,
 * getPosition shifts list positions back onto mAppList indices, and getItemViewType picks a type
 * code that getViewTypePos turns into an index into viewTypes. The UDetail map and the two load
 * flags set by callers change both the row count and the row types.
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
import com.jallemex.Muzzik.tv.view.TVUdetailOptionOther;
import com.jallemex.Muzzik.tv.view.TvLargeUserInfoItemOther;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.NoticeNoPost;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import profile.UserProfile;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class TvOtherUserDetailAdapter extends BaseListViewAdapter {

	final int REQUEST_UN_MOVE_TW = 1069;

	/**
	 * While this is null getCount returns 0, so the list shows nothing.
	 */
	public HashMap<String, Object> UDetail = null;
	boolean hasLoadMuzziks = false;
	/**
	 * Once set, this adds the options row at position 1 and moves every post down by one.
	 */
	boolean hasLoadUserInfo = false;
	/**
	 * This is the uid of the shown user, compared with the current user's id to choose the
	 * no-posts wording.
	 */
	String Hoster;

	public TvOtherUserDetailAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource) {
		super(c, msg_queue, appList, resource);
		// 1: text, 3: text with image, 16/17: user info rows, 18: no posts notice, 0: footer
		viewTypes = new ArrayList<Integer>();
		// Order matters: the index of a code in this list is the view type index given to the
		// list, and getViewTypeCount returns its size.
		viewTypes.add(1);
		viewTypes.add(3);
		viewTypes.add(16);
		viewTypes.add(17);
		viewTypes.add(18);
		viewTypes.add(0);
	}

	public TvOtherUserDetailAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource,
			String[] from, int[] to) {
		this(c, msg_queue, appList, resource);
	}

	public void hasLoadMuzziks() {
		this.hasLoadMuzziks = true;
	}

	public void hasLoadUserInfo() {
		this.hasLoadUserInfo = true;
	}

	/**
	 * UDetail_ must not be null, because its uid is read at once.
	 */
	public void setUserinfo(String from, final HashMap<String, Object> UDetail_) {
		this.UDetail = UDetail_;
		this.Hoster = (String) UDetail.get(cfg_key.KEY_UID);
	}

	/**
	 * 获取当前位置相对于adapter的位置
	 */
	public int getPosition(int position) {
		// This subtracts the header rows: with user info loaded, position 2 maps to mAppList index
		// 0; without it, position 1 does.
		return hasLoadUserInfo ? position - 2 : position - 1;
	}

	@Override
	public int getItemViewType(int position) {
		int VIEW_TYPE = 0;
		// This is the index of the closing row; positions between the user rows and this index are
		// posts.
		final int item_sum = this.getCount() - 1;
		int userInfoItemCount = 2;
		if (!hasLoadUserInfo) {
			userInfoItemCount--;
		}
		try {
			// Example with user info loaded and 4 posts: getCount is 7, positions 0 and 1 are
			// types 16 and 17, positions 2 to 5 are posts at indices 0 to 3, and position 6 is the
			// closing row.
			if (position < userInfoItemCount) {
				switch (position) {
				case 0:
					VIEW_TYPE = 16;
					break;
				case 1:
					VIEW_TYPE = 17;
					break;
				default:
					break;
				}
			} else if (position < item_sum) {
				VIEW_TYPE = 1;
				if (mAppList.get(getPosition(position)).containsKey(
						cfg_key.KEY_IMAGE)) {
					VIEW_TYPE = 3;
				}
			} else {
				// The notice replaces the footer only after posts have loaded with none returned.
				if (hasLoadMuzziks && mAppList.size() == 0) {
					VIEW_TYPE = 18;
				} else {
					VIEW_TYPE = 0;
				}

			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
				lg.e(lg.fromHere(), "getItemViewType", "hasLoadUserInfo = "
						+ hasLoadUserInfo + " position = " + position
						+ " item_sum = " + item_sum);
			}
		}

		return getViewTypePos(VIEW_TYPE);
	}

	@Override
	public int getCount() {
		// The three extra rows are the user info, the options and the closing row; without loaded
		// user info the options row is dropped, giving the list size plus two.
		int size = mAppList.size();
		if (size != 0) {
			size = size + 3;
		} else {
			size = size + 3;
		}

		if (UDetail == null) {
			size = 0;
		} else if (!hasLoadUserInfo) {
			size = size - 1;
		}
		return size;
	}

	public void InitFooterView(View convertView, footerHolder holder)
	{
		holder.progress = (LoadingView)convertView.findViewById(R.id.foot_progressBar);
		convertView.setTag(holder);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getViewTypeFromPos(getItemViewType(position))) {
		case 0:
			footerViewHolder holder = null;
			// A new footer is inflated and bound through getfooterView; a recycled one is hidden
			// first, then shown or hidden below.
			if (convertView == null) {
				holder = new footerViewHolder();
				convertView = mInflater.inflate(R.layout.request_more_footer,
						null);
				getfooterView(convertView, holder);
			} else if (convertView.getTag() instanceof footerViewHolder) {
				holder = (footerViewHolder) convertView.getTag();
				holder.hide();
			}
			if (holder != null) {
				// The spinner stays visible until posts have loaded, and again whenever
				// needfooterRefresh is set.
				if (hasLoadMuzziks && !needfooterRefresh) {
					holder.hide();
				} else {
					holder.show();
				}
			}
			break;
		case 16:
			try {
				// A new user info item is built and registered only when no view is passed in; the
				// data is bound on every call.
				if (convertView == null
						&& !(convertView instanceof TvLargeUserInfoItemOther)) {
					convertView = null;
					convertView = new TvLargeUserInfoItemOther(mContext);
					((TvLargeUserInfoItemOther) convertView).register(
							message_queue, adapterName);
				}
				((TvLargeUserInfoItemOther) convertView).setData(UDetail,
						isFling());
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		case 17:
			if (convertView == null
					|| !(convertView instanceof TVUdetailOptionOther)) {
				convertView = new TVUdetailOptionOther(mContext, null);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}
			((TVUdetailOptionOther) convertView).register(message_queue,
					adapterName);
			((TVUdetailOptionOther) convertView).setData(UDetail);
			break;
		case 18:

			// A new notice is built on every call, with own-profile wording when the shown uid
			// equals the current user's id.
			if (Hoster != null && Hoster.equals(UserProfile.getId())) {
				convertView = new NoticeNoPost(mContext, null);
				((NoticeNoPost) convertView).register(message_queue);
				((NoticeNoPost) convertView).SetSelfNoPost();

			} else {
				convertView = new NoticeNoPost(mContext, null);
				((NoticeNoPost) convertView).register(message_queue);
				((NoticeNoPost) convertView).SetOthersNoPost();
			}

			break;
		case 1:
			if (convertView == null
					|| !(convertView instanceof TimelineContextView)) {
				convertView = new TimelineContextView(getFather());
				((TimelineContextView) convertView).register(
						message_queue, adapterName);
			}
			try {
				// The first three positions are bound with fixed scroll flags (false, true, true)
				// instead of the live scroll state.
				if (position < 3) {
					((TimelineContextView) convertView).setData(
							mAppList.get(getPosition(position)), false, true,
							true);
				}
				else
					((TimelineContextView) convertView).setData(
							mAppList.get(getPosition(position)), isScrollFast(), isScrollSlow(),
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
				((TimelineContextViewHasImage) convertView).register(
						this.message_queue, adapterName);
			}
			try {
				if (position < 3) {
					((TimelineContextViewHasImage) convertView).setData(
							mAppList.get(getPosition(position)), false, true,
							true);
				}
				else
					((TimelineContextViewHasImage) convertView).setData(
							mAppList.get(getPosition(position)), isScrollFast(), isScrollSlow(),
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
		// A row that produced no view is counted through the analytics helper under this adapter's
		// name.
		if (convertView == null) {
			Analyser.submitDataACCMULATEToUmeng(mContext,
					cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);

		}

		return convertView;
	}

/**
 * The holder is stored as the view's tag, which is how getView recognizes a recycled footer.
 */
public View getfooterView(View convertView,footerViewHolder holder)
	{
		holder.progress = (LoadingView)convertView.findViewById(R.id.foot_progressBar);
		holder.load_finish = (ImageView)convertView.findViewById(R.id.foot_load_finish);
		convertView.setTag(holder);
		return convertView;
	}

	String adapterName = "OtherUserDetailAdapter";

	public void setAdapterName(String adapterName_) {
		this.adapterName = adapterName_;
	}

	public String getAdapterName() {
		return adapterName;
	}

	String _filename_ = null;

	/**
	 * The value from lg._FILE_() is cached on first use; an empty cached value is fetched again.
	 */
	private String getFileName() {
		if (DataHelper.IsEmpty(_filename_)) {
			_filename_ = lg._FILE_();
		}
		return _filename_;
	}

	/**
	 * The result is the file name, a colon, the shown uid and a trailing colon.
	 */
	private String getPlayIdHeader() {
		return new StringBuilder(String.valueOf(getFileName())).append(":").append(Hoster)
				.append(":").toString();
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
	public int getViewTypeCount() {
		return viewTypes.size();
	}
	
	/**
	 * This holds only the spinner; hide and showLoadFinishHints both just hide it.
	 */
	private class footerHolder {
		LoadingView progress;

		public void show() {
			progress.setVisibility(View.VISIBLE);
		}

		public void hide() {
			progress.setVisibility(View.GONE);
		}
		public void showLoadFinishHints()
		{
			progress.setVisibility(View.GONE);
		}
	}
}
