/*
 * Builds a fixed, full-screen RelativeLayout for an empty follower page: a notice image, with
 * three tappable icons in a row beneath it. Each icon's click passes the clicked view, the parent
 * handler and a new message carrying that icon's own code (1034, 1035 or 1036) to
 * AnimationHelper.addAvatarAnimation. The class's own handler only logs the codes it receives. The
 * layout is fully built by initView, and no network access or data list is involved.
 */
package com.jallemex.Muzzik.activity.homePageData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.tauth.Tencent;

import config.cfg_Device;
import config.cfg_Operate;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

public class EmptyFollowerList {
	public Context mContext;
	public Handler message_queue;
	public Handler father_message_queue;
	public RelativeLayout view;	
	boolean atTopPage = false;
	protected IWeiboShareAPI weiboAPI = null;
	protected Tencent tencent = null;//API接口；
	View.OnClickListener ClickListenr_qq;
	View.OnClickListener ClickListenr_wechat;
	View.OnClickListener ClickListenr_weibo;
	
	public void init(Context context,Handler msgQ)
	{
		father_message_queue = msgQ;
		mContext = context;
		init();
	}

	public void init() 
	{
		initMessageQueue();
		initView();
	}

	public void initView() 
	{
		 // Sized to the full device width and height from cfg_Device, so the dp offsets below are
		 // measured from the top-left of the screen.
		 view = new RelativeLayout(mContext);
		try
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cfg_Device.getWidth(mContext),cfg_Device.getHeight(mContext));
			view.setLayoutParams(lp);
			ImageView notice = new ImageView(mContext);
			ImageView wx = new ImageView(mContext);
			ImageView qq = new ImageView(mContext);
			ImageView wb = new ImageView(mContext);
			
			// addView gives each child default RelativeLayout.LayoutParams. That is why
			// getLayoutParams can be cast and changed right after the call; before addView it
			// returns null.
			view.addView(notice);
			lp = (RelativeLayout.LayoutParams) notice.getLayoutParams();
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.topMargin = DataHelper.dip2px(mContext, 200);
			UIHelper.setImageViewResource(mContext, notice, R.drawable.empty_profile_fans_notice);
			
			view.addView(wx);
			view.addView(qq);
			view.addView(wb);

			// The icons share one row, 320 dp from the top, with the notice above them at 200 dp.
			// The left icon sits 50 dp from the left edge, the middle one is centred, and the
			// right one is 50 dp from the right edge.
			lp = (RelativeLayout.LayoutParams) wx.getLayoutParams();
			lp.leftMargin = DataHelper.dip2px(mContext, 50);
			lp.topMargin = DataHelper.dip2px(mContext, 320);
			UIHelper.setImageViewResource(mContext,wx, R.drawable.empty_profile_fans_wechat);
			
			lp = (RelativeLayout.LayoutParams) qq.getLayoutParams();
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.topMargin = DataHelper.dip2px(mContext, 320);
			UIHelper.setImageViewResource(mContext,qq, R.drawable.empty_profile_fans_qq);

			lp = (RelativeLayout.LayoutParams) wb.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.topMargin = DataHelper.dip2px(mContext, 320);
			lp.rightMargin = DataHelper.dip2px(mContext, 50);
			UIHelper.setImageViewResource(mContext,wb, R.drawable.empty_profile_fans_weibo);
			
			
			// All three listeners follow the same pattern and differ only in the code they set on
			// the new message.
			ClickListenr_wechat=new View.OnClickListener() 
	        {
	            public void onClick(View arg0)
	            {
	            	Message msg = new Message();
	            	msg.what = 1034;
    				// father_message_queue is null if init(Context, Handler) was given null.
    				AnimationHelper.addAvatarAnimation(arg0, father_message_queue, msg);
	            }
	        };

	        ClickListenr_qq = new View.OnClickListener() 
	        {
	            public void onClick(View arg0)
	            {
	            	Message msg = new Message();
	            	msg.what = 1035;
    				AnimationHelper.addAvatarAnimation(arg0, father_message_queue, msg);
	                
	            }
	        };
	        
	        ClickListenr_weibo = new View.OnClickListener() 
	        {
	            public void onClick(View arg0)
	            {
	            	Message msg = new Message();
	            	msg.what = 1036;
    				AnimationHelper.addAvatarAnimation(arg0, father_message_queue, msg);
	                
	            }
	        };
	        
	        wx.setOnClickListener(ClickListenr_wechat);
	        qq.setOnClickListener(ClickListenr_qq);
	        wb.setOnClickListener(ClickListenr_weibo);
			
		}
		catch (Exception e)
		{
			if (lg.isDebug())
            {
                e.printStackTrace();
            }
		}
	}
	
	@SuppressLint("HandlerLeak")
    public void initMessageQueue() 
	{
		// Handler() binds to the Looper of the calling thread. Its messages go to DispatchMessage.
		message_queue = new Handler() {
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}
		};

	}

	/**
	 * Only logs in debug builds. There is no switch, so messages sent to message_queue have no
	 * further effect.
	 */
	public void DispatchMessage(Message msg) 
	{
		if (lg.isDebug()&&msg.what != cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS)
		{
			lg.e(lg.fromHere(), lg._FUNC_(),
					"msg." + "what " + msg.what);
		}
	}
	
	/**
	 * Copies what and obj into a new Message, because a Message that is already being delivered
	 * cannot be enqueued again on another handler.
	 */
	public void CopyMessageAndPostToFather(Message msg) 
	{
		if (null != father_message_queue)
		{
			Message m = new Message();
			m.what = msg.what;
			m.obj = msg.obj;
			father_message_queue.sendMessage(m);
		}
	
	}

	public void onPause() 
	{

		atTopPage = false;
	}
	public void onResume() 
	{
		atTopPage = false;
	}

	public void onDestroy() 
	{
		ClickListenr_qq = null;
		ClickListenr_weibo = null;
		ClickListenr_wechat = null;
	}
}
