/*
 * Footer row for the notification list that asks for more items and animates a loading icon. A
 * click records a user action under the registered tag and sends message 8208 to the Handler given
 * to register. setData starts a Runnable that reposts itself to cycle through four loading frames.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_key;

import util.net.Analyser;

public class NotificationLoadMoreView extends RelativeLayout implements Runnable
{
	ImageView icon_loading_more;
	RelativeLayout btn_area;
	
	
	
	private int position = 0;
	
	
	
	String tag;// 埋点
	
	/**
	 * Guards setData so the frame loop is posted only once; a second loop would advance the frames
	 * twice as fast.
	 */
	private boolean hasLoading = false;
	
	
	
	


	
	Context mContext;
	Handler message_queue;
	
	
	public NotificationLoadMoreView(Context context)
	{
		this(context, null);
	}


	public NotificationLoadMoreView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		LayoutInflater.from( context ).inflate( R.layout.notification_load_more, this );
		mContext = context;
		
		initPannel();
	}
	
	
	/**
	 * 控件初始化
	 */
	public void initPannel()
	{
		icon_loading_more = ( ImageView )findViewById(R.id.icon_loading_more);
		btn_area = ( RelativeLayout )findViewById(R.id.btn_area);
		
		
		setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				//记录埋点
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_LOAD_MORE_NOTIFY);
				// Without register, a click only records the action.
				if( message_queue != null )
				{
					message_queue.sendEmptyMessage( 8208 );
				}
			}
		});
	}
	

	
	/**
	 * 注册数据操作中心
	 * @param msg_queue
	 */
	public void register( Handler msg_queue  , String tag )
	{
		message_queue = msg_queue;
		this.tag = tag;
	}
	

	public void setData( boolean hasClickMore )
	{
		if ( hasClickMore && !hasLoading )
		{
			hasLoading = true;
			btn_area.setBackgroundResource( R.drawable.bg_click_load_more );
			post( NotificationLoadMoreView.this );
		}
	}


	@Override
	public void run()
	{
		// position cycles 0 to 3: after frame 3 it becomes 4 and wraps to 0, and each frame stays
		// on screen for 200 ms until the next run.
		switch( position )
		{
		case 0:
			icon_loading_more.setImageResource( R.drawable.view_loading_0 );
			break;
		case 1:
			icon_loading_more.setImageResource( R.drawable.view_loading_1 );
			break;
			
		case 2:
			icon_loading_more.setImageResource( R.drawable.view_loading_2 );
			break;
			
		case 3:
			icon_loading_more.setImageResource( R.drawable.view_loading_3 );
			break;
		}
		
		position++;
		
		if( position > 3 )
		{
			position = 0;
		}
		
		postDelayed( this, 200 );
	}
}
