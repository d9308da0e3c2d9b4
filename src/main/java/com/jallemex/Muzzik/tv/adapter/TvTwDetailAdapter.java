/*
 * Turns one post and its comments into a single ListView of mixed rows. Row 0 always shows the
 * post from Twinfo. When comments exist, a title row, one row per comment and a closing
 * load-finished row follow; otherwise a single footer row follows. getCount, getItemViewType and
 * getPosition share this layout arithmetic, so a change to one must be mirrored in the others.
 * ListView is given each row kind's index in viewTypes, and getView maps that index back to the
 * constant before building or reusing the row. Nothing is listed until setTwinfo supplies the post
 * data.
 */
package com.jallemex.Muzzik.tv.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.BaseListViewAdapter;
import com.jallemex.Muzzik.adapter.holders.MusicHolder;
import com.jallemex.Muzzik.tv.view.TvCommentItem;
import com.jallemex.Muzzik.tv.view.TvCommentItemHasMusic;
import com.jallemex.Muzzik.tv.view.TvDetailItem;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.MovedButton;
import com.jallemex.Muzzik.view.PlayButton;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import profile.UserProfile;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class TvTwDetailAdapter extends BaseListViewAdapter {
	
	/**
	 * Passed to every row view on register and to the empty-row analytics report; setAdapterName
	 * replaces it for rows created afterwards.
	 */
	String adapterName = "TwDetailAdapter";
	ArrayList<Integer> viewTypes;
	
	/**
	 * Both constructors fill viewTypes in the same order. Row types are reported as indexes into this list, so
	 * its order fixes the numbers ListView sees.
	 */
	public TvTwDetailAdapter(Context context, Handler msg_queue,
			String pusher,ArrayList<HashMap<String, Object>> appList, int resource) {
		super(context, msg_queue, appList, resource);

		Pusher = pusher;
		// Tags the adapter with the source file name, which getFileName caches on first use.
		setTag(getFileName());
		
		viewTypes = new ArrayList<Integer>();
		viewTypes.add(TODETAIL_PAGE);
		viewTypes.add(IS_ONLY_TXET_COMMENT);
		viewTypes.add(NOT_ONLY_TXET_COMMENT);
		viewTypes.add(LOAD_FINISH);
		viewTypes.add(COMMENT_TITLE);
		viewTypes.add(EMPTY_VIEW);//注意，这个为最后一个！
		
	}
	
	public TvTwDetailAdapter(Context context, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource,
			String[] from, int[] to) {
		super(context, msg_queue, appList, resource, from, to);		
		setTag(getFileName());
		
		viewTypes = new ArrayList<Integer>();
		viewTypes.add(TODETAIL_PAGE);
		viewTypes.add(IS_ONLY_TXET_COMMENT);
		viewTypes.add(NOT_ONLY_TXET_COMMENT);
		viewTypes.add(LOAD_FINISH);
		viewTypes.add(COMMENT_TITLE);
		viewTypes.add(EMPTY_VIEW);//注意，这个为最后一个！
	}
	
	/**
	 * Sets the post shown on row 0 and read by the footer and load-finish rows. Until it is set,
	 * getCount returns 0 and the list stays empty. The from argument only appears in the debug
	 * log.
	 */
	public void setTwinfo(String from, HashMap<String, Object> pushCache) {
		this.Twinfo = pushCache;
		if (lg.isDebug()) {
			lg.i(lg.fromHere(),
					from,
					this.Twinfo.toString());
		}
	}
	
	final int TO_MSG_DETAIL_REPLY_PAGE = 0x1b;
	public HashMap<String, Object> Twinfo = null;
	
	/**
	 * Linear search giving the index ListView uses as the row type, e.g. COMMENT_TITLE (15) yields
	 * 4. An unknown id falls back to 0, which is the index of TODETAIL_PAGE, not of EMPTY_VIEW.
	 */
	public int getViewTypePos(int ViewTypeId){
		int count = 0 ;
		Iterator<Integer> it = viewTypes.iterator();
		while(it.hasNext()){
			int type = it.next();
			if(type==ViewTypeId){
				return count;
			}
			count++;
		}
		return 0;
	}
	
	/**
	 * Inverse of getViewTypePos; an index outside 0..5 throws IndexOutOfBoundsException.
	 */
	public int getViewTypeFromPos(int posId){
		return viewTypes.get(posId);
	}
	
	/**
	 * Skips the detail row and, when comments exist, the title row: with 3 comments, rows 2, 3 and
	 * 4 become list indexes 0, 1 and 2.
	 */
	public int getPosition(int position) {
		if (mAppList.size() > 0)
			return position - 2;
		else
			return position - 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		/**
		 * 获取item的类型
		 * 
		 * 参考一下几个要点
		 * 
		 * 1、所有需要display的数据是否都是同一个object
		 *       1.1、是，该方法只需要return 同一个值
		 *       1.2、否，则需要细分不同object的type
		 *       
		 * 2、若item的内容完全相同，需要看getView 中是否过于复杂
		 *       2.1、简单，同样不需要细分type
		 *       2.2、复杂，需要考虑细分type分别处理
		 *       
		 * 3、要注意逻辑上的分支是否会很多
		 *        3.1、是，需要细分type，尽量处理自己的东西
		 *        3.2、否，不一定要细分                                                                 
		 */
         int VIEW_TYPE = LOAD_FINISH;
         
         // item_sum is the first row past the comments: the detail row plus the comments, plus the
         // title row if any exist. With 3 comments it is 5, so rows 0 to 4 take this branch and
         // row 5 keeps LOAD_FINISH.
         int item_sum = mAppList.size() + 1;
         
         if (mAppList.size() > 0)
             item_sum += 1;
         
         if(position < item_sum){
        	 if(position==0){
        		 VIEW_TYPE = TODETAIL_PAGE;
        	 }else if((mAppList.size() > 0) && position == 1){
        		 VIEW_TYPE = COMMENT_TITLE;
        	 }else{
        		 VIEW_TYPE = IS_ONLY_TXET_COMMENT;
        		 try {
        			 // A missing KEY_ONLY_TXET value unboxes null and throws; the catch then
        			 // leaves the row as a text-only comment.
        			 boolean isOnlyTextComment = (Boolean) mAppList.get(getPosition(position)).get(cfg_key.KEY_ONLY_TXET);
					 if(!isOnlyTextComment){
        				 VIEW_TYPE = NOT_ONLY_TXET_COMMENT;
        			 }
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
        	 }
        	 
         }else if (mAppList.size() == 0) {
		     // With no comments item_sum is 1, so row 1, the second and last counted row, becomes
		     // the footer.
		     VIEW_TYPE = EMPTY_VIEW;
		 }
         // ListView needs a type in 0..getViewTypeCount()-1, so the index is returned, never the
         // constant.
         return getViewTypePos(VIEW_TYPE);
	}
	@Override
	public int getViewTypeCount() {
		return viewTypes.size();
	}
	@Override
	public int getCount() {
		// Twinfo null gives 0 rows. Otherwise N comments give N+3 rows (detail, title, comments,
		// load finish), and N = 0 gives 2 rows (detail, footer).
		int item_sum = 0;
		if(Twinfo != null){
			item_sum+=mAppList.size() + 2;
			if (mAppList.size() > 0)
				item_sum += 1;
		}
		return item_sum;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			int ViewType = getItemViewType(position);
			// ListView only hands back a convertView built for the same type index, which keeps
			// the casts in each case valid.
			ViewType = getViewTypeFromPos(ViewType);
			switch (ViewType) {

			case EMPTY_VIEW:
				footerHolder holder = null;
				if (convertView == null) {
					holder = new footerHolder();
					convertView = this.mInflater.inflate(R.layout.twdetail_footer, null);
					InitFooterView(convertView, holder);
				} else if (convertView.getTag() instanceof footerHolder) {
					holder = (footerHolder) convertView.getTag();
				}

				if (holder != null) {
					// needfooterRefresh, from the base adapter, picks between the loading spinner
					// and the comment-count check in hide.
					if (needfooterRefresh) {
						holder.show();
					} else {
						holder.hide();
					}
				}
				break;
			case TODETAIL_PAGE:
				if (convertView == null){					
					try {
						convertView = new TvDetailItem(mContext);
						((TvDetailItem) convertView).register(message_queue, adapterName);	
					} catch (Exception e) {
						if(lg.isDebug()){
							e.printStackTrace();
						}
						// If the detail view cannot be built, convertView stays null and the check
						// after the switch reports it.
						break;
					}	
				}
								
				try {
					((TvDetailItem) convertView).setData(Twinfo,
							isFling(),isScrollFast(), isScrollSlow());
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
					break;
				}
				break;

			case COMMENT_TITLE:
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.tv_tw_detail_comment_title, null);
				}
				
				break;
			case IS_ONLY_TXET_COMMENT:
				if (convertView == null){
					convertView = new TvCommentItem(mContext);
					((TvCommentItem) convertView).register(message_queue, adapterName, getPlayIdHeader());	
				}
				
				try {
					((TvCommentItem) convertView).setData(mAppList
							.get(getPosition(position)), isFling());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case NOT_ONLY_TXET_COMMENT:
				if (convertView == null){
					convertView = new TvCommentItemHasMusic(mContext);
					((TvCommentItemHasMusic) convertView).register(message_queue, adapterName, getPlayIdHeader());	
				}
				
				try {
					((TvCommentItemHasMusic) convertView).setData(mAppList
							.get(getPosition(position)), isFling());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case LOAD_FINISH:
				if (convertView == null) {
					// Color code 1 picks pink, 2 orange, anything else blue. A missing
					// KEY_MUSICCOLOR throws, and the outer catch then leaves convertView null.
					int msgcolor = (Integer) Twinfo.get(cfg_key.KEY_MUSICCOLOR);
					convertView = mInflater.inflate(R.layout.comment_load_finish, null);
					ImageView back = (ImageView) convertView.findViewById(R.id.back_to_top);
					ImageView loadFinishNotice = (ImageView) convertView.findViewById(R.id.notice_comment_load_finish);
					loadFinishNotice.setImageResource((1 == msgcolor) ? R.drawable.icon_notice_comment_load_finish_pink_zh
							: (2 == msgcolor) ? R.drawable.icon_notice_comment_load_finish_orange_zh
									: R.drawable.icon_notice_comment_load_finish_blue_zh);
					back.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AnimationHelper.addAvatarAnimation(v, null, null);
							if (message_queue != null) {
								message_queue.sendEmptyMessageDelayed(79, 500L);
							}
						}
					});
					// Hidden at creation; the check below sets the real visibility on every bind,
					// recycled views included.
					back.setVisibility(View.GONE);
				}

				// "back to top" is only offered once enough comments are loaded
				try {
					if (mAppList.size() >= 10) {
						((ImageView) convertView.findViewById(R.id.back_to_top)).setVisibility(View.VISIBLE);
					} else {
						((ImageView) convertView.findViewById(R.id.back_to_top)).setVisibility(View.GONE);
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null row view only follows a failed build. It is logged in debug builds and counted as
		// an empty-view event under the adapter name.
		if(convertView==null){
			if(lg.isDebug()){
				lg.i(lg.fromHere(),lg._FUNC_(),"pos:"+position);
			}
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);
		}
		
		return convertView;
   }
	
	/**
	 * Calls lg._FILE_() only while _filename_ is empty, then reuses the cached name for the tag
	 * and both play ids.
	 */
	private String getFileName(){
		if(DataHelper.IsEmpty(_filename_)){
			_filename_ = lg._FILE_();
		}
		return _filename_;
	}

	String _filename_ = null;
	
	/**
	 * 区分不同commentitem的点击
	 */
	public String getPlayId(String msgid) {
		// Joins file name, gmsgid and msgid with colons, so each id begins with the
		// getPlayIdHeader prefix.
		return new StringBuilder(String.valueOf(getFileName())).append(":")
				.append(gmsgid).append(":").append(msgid).toString();
	}
	
	String gmsgid;
	/**
	 * 用作过滤中间弹框的播放状态
	 */
	private String getPlayIdHeader(){
		// Same prefix as getPlayId without the message id; each comment row receives it on
		// register.
		return new StringBuilder(String.valueOf(getFileName())).append(":")
				.append(gmsgid).append(":").toString();
	}
	
	public void setAdapterName(String name) {
		adapterName = name;
	}

	public String getAdapterName() {
		return adapterName;
	}
	
	public boolean isFling(){
		return super.isFling();
	}
	
	public void Fling(){
		super.Fling();
	}
	
	public void CancelFling(){
		super.CancelFling();
	}
	
	String Pusher;
	public boolean hasShow=false;

	/**
	 * Caches the footer's spinner and notice, stored as the footer view's tag so a recycled footer
	 * skips the lookups.
	 */
	private class footerHolder{
		LoadingView progress;
		ImageView notice;
		/**
		 * Shows the notice only when Twinfo holds a comment count of exactly 0; a missing count
		 * hides both views, and a nonzero count hides the notice.
		 */
		public void hide() {

			progress.setVisibility(View.GONE);
			if(Twinfo !=null && Twinfo.containsKey(cfg_key.KEY_CMTSUM)){
				int s = (Integer)Twinfo.get(cfg_key.KEY_CMTSUM);
				if (s + 0 == 0) {
					notice.setVisibility(View.VISIBLE);
				} else {
					notice.setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
				}
			}else{
				notice.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
			}
		}
		
		public void show() {
			progress.setVisibility(View.VISIBLE);
			notice.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The tag is set before the images so getView's instanceof check finds the holder on reuse.
	 * The notice defaults to pink; with Twinfo its color code picks pink (1), orange (2) or blue,
	 * but non-Chinese users always get pink.
	 */
	public void InitFooterView(View convertView, footerHolder holder) {
		holder.progress =  (LoadingView) convertView.findViewById(R.id.foot_progressBar);
		holder.notice = (ImageView) convertView.findViewById(R.id.notice_comment);
		convertView.setTag(holder);
		
		holder.notice.setImageResource(R.drawable.notice_add_comment_pink);
		if (Twinfo != null) {

			int msgcolor = (Integer) Twinfo.get(cfg_key.KEY_MUSICCOLOR);

			int reply_btn = (1 == msgcolor) ? R.drawable.notice_add_comment_pink
					: (2 == msgcolor) ? R.drawable.notice_add_comment_orange
							: R.drawable.notice_add_comment_blue;
			holder.notice.setImageResource(!UserProfile.isChinese() ? R.drawable.notice_add_comment_pink
					: reply_btn);
		}

		holder.notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(mContext, Tag,
						cfg_key.UserAction.KEY_UA_BOTTOM_REPLY);

				// Sends the page-switch message built by DataHelper with Twinfo attached; nothing
				// happens without a handler.
				if(message_queue != null){
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(
							message_queue, 80,Twinfo));
				}
			}
		});
	}
	
	/**
	 * Looks up the music row's child views into holder and stores holder as the view's tag for
	 * reuse.
	 */
	public void InitMusicItemView(View convertView, MusicHolder holder) {
		holder.musicname = (TextView) convertView.findViewById(R.id.music_name);
		holder.musicartist = (TextView) convertView.findViewById(R.id.music_artist);
		holder.move = (MovedButton) convertView.findViewById(R.id.moved);
		holder.play = (PlayButton) convertView.findViewById(R.id.play);
		holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);

		convertView.setTag(holder);
	}


	// ViewType
	final int EMPTY_VIEW = 0;
	/**
	 * EMPTY_VIEW is 0 yet sits at index 5 in viewTypes; ListView only receives these indexes,
	 * never the values.
	 */
	final int TODETAIL_PAGE = 11;
	final int IS_ONLY_TXET_COMMENT = 12;
	final int NOT_ONLY_TXET_COMMENT = 13;
	final int LOAD_FINISH = 14;
	final int COMMENT_TITLE = 15;
}
