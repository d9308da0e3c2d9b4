/*
 * Lets the user pick a sleep-timer length from seven rows, stores the choice through cfg_Time and
 * marks the chosen row with a check icon. initPannel has to run after setContentView because it
 * looks every view up by id. It connects the header to a Handler, marks the row that matches the
 * stored value, and then gives each row a click listener. Each listener writes its value in
 * milliseconds, resets all seven icons with clearAllChose and then selects its own, so one row is
 * checked at a time. Page opens, resumes and pauses are reported to Umeng analytics.
 */
package com.jallemex.Muzzik.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Time;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class EditSleepTime extends BaseActivity 
{
	/**
	 * Created in initPannel on the UI thread and handed to the header through register, so
	 * messages the header posts are handled here on that thread and are passed on to
	 * DispatchMessage.
	 */
	Handler message_queue ;
	
	/* all view */
	NormalTitleView header;
	
	/**
	 * One clickable row per option, each paired with the selector icon that has the same suffix.
	 */
	RelativeLayout sleep_time_close;
	RelativeLayout sleep_time_15_min;
	RelativeLayout sleep_time_30_min;
	RelativeLayout sleep_time_60_min;
	RelativeLayout sleep_time_90_min;
	RelativeLayout sleep_time_120_min;
	RelativeLayout sleep_time_180_min;
	
	/**
	 * Check icons, each set to either the select or the unselect drawable. After initPannel or any
	 * row click, exactly one of them shows the select drawable.
	 */
	ImageView sleep_time_close_selector;
	ImageView sleep_time_15_min_selector;
	ImageView sleep_time_30_min_selector;
	ImageView sleep_time_60_min_selector;
	ImageView sleep_time_90_min_selector;
	ImageView sleep_time_120_min_selector;
	ImageView sleep_time_180_min_selector;
	
	ImageView sleep_time_close_title;
	ImageView sleep_time_15_min_title;
	ImageView sleep_time_30_min_title;
	ImageView sleep_time_60_min_title;
	ImageView sleep_time_90_min_title;
	ImageView sleep_time_120_min_title;
	ImageView sleep_time_180_min_title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Tag is built from the current source file name and serves as both the Umeng page name
		// and the log tag.
		Tag = DataHelper.GetFileNameFromFilePath( "/" + lg._FILE_() );
		Analyser.submitPageOpenToUmeng( getApplicationContext() , Tag );

		// The layout must be set before initPannel runs, otherwise its findViewById calls would
		// return null and the first call on a view would fail.
		setContentView(  R.layout.activity_sleep_time );
		initPannel();
	}
	
	

	public void initPannel()
	{
		message_queue = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch( msg.what )
				{
				// Messages whose what is 8195 carry a Bundle in obj and are logged in debug
				// builds. They are forwarded only when that bundle is not null, while every other
				// what goes straight to DispatchMessage.
				case 8195:
				{
					Bundle bundle = (Bundle)msg.obj;
					if(lg.isDebug())
					{
						lg.i(lg.fromHere(), Tag, ""+bundle.toString());
					}
					if( bundle != null )
					{
						bundle.getInt("url");
						DispatchMessage( msg );
					}
					break;
				}
				default:
					DispatchMessage( msg );
					break;
				}
			}
		};
		
		/* 关联 View */
		header = (NormalTitleView)findViewById( R.id.header );
		header.setTitle(R.drawable.title_sleep_time);
		// The header receives this queue and the page tag, and hideBtn then hides its button for
		// this screen.
		header.register(message_queue, Tag);
		header.hideBtn();
		
	    sleep_time_close = (RelativeLayout)findViewById( R.id.sleep_time_close_area );
		sleep_time_15_min = (RelativeLayout)findViewById( R.id.sleep_time_15_min_area );
		sleep_time_30_min = (RelativeLayout)findViewById( R.id.sleep_time_30_min_area );
		sleep_time_60_min = (RelativeLayout)findViewById( R.id.sleep_time_60_min_area );
		sleep_time_90_min = (RelativeLayout)findViewById( R.id.sleep_time_90_min_area );
		sleep_time_120_min = (RelativeLayout)findViewById( R.id.sleep_time_120_min_area );
		sleep_time_180_min = (RelativeLayout)findViewById( R.id.sleep_time_180_min_area );
		
		sleep_time_close_selector = (ImageView)findViewById( R.id.sleep_time_close_selector );
		sleep_time_15_min_selector = (ImageView)findViewById( R.id.sleep_time_15_min_selector );
		sleep_time_30_min_selector = (ImageView)findViewById( R.id.sleep_time_30_min_selector );
		sleep_time_60_min_selector = (ImageView)findViewById( R.id.sleep_time_60_min_selector );
		sleep_time_90_min_selector = (ImageView)findViewById( R.id.sleep_time_90_min_selector );
		sleep_time_120_min_selector = (ImageView)findViewById( R.id.sleep_time_120_min_selector );
		sleep_time_180_min_selector = (ImageView)findViewById( R.id.sleep_time_180_min_selector );
	
		sleep_time_close_title = (ImageView)findViewById( R.id.sleep_time_close_title );
		sleep_time_15_min_title = (ImageView)findViewById( R.id.sleep_time_15_min_title );
		sleep_time_30_min_title = (ImageView)findViewById( R.id.sleep_time_30_min_title );
		sleep_time_60_min_title = (ImageView)findViewById( R.id.sleep_time_60_min_title );
		sleep_time_90_min_title = (ImageView)findViewById( R.id.sleep_time_90_min_title );
		sleep_time_120_min_title = (ImageView)findViewById( R.id.sleep_time_120_min_title );
		sleep_time_180_min_title = (ImageView)findViewById( R.id.sleep_time_180_min_title );
		
		/* 初始化 */
		clearAllChose();
		/* sleep times are in milliseconds */
		switch( cfg_Time.getSleepTime() )
		{
		// Only exact matches count: 900000 is 15 × 60 × 1000 ms, and the other cases scale the
		// same way up to 10800000 for 180 minutes.
		case 900000:
			sleep_time_15_min_selector.setImageResource( R.drawable.icon_setting_message_remind_select );
			break;
		case 1800000:
			sleep_time_30_min_selector.setImageResource( R.drawable.icon_setting_message_remind_select );
			break;
		case 3600000:
			sleep_time_60_min_selector.setImageResource( R.drawable.icon_setting_message_remind_select );
			break;
		case 5400000:
			sleep_time_90_min_selector.setImageResource( R.drawable.icon_setting_message_remind_select );
			break;
		case 7200000:
			sleep_time_120_min_selector.setImageResource( R.drawable.icon_setting_message_remind_select );
			break;
		case 10800000:
			sleep_time_180_min_selector.setImageResource( R.drawable.icon_setting_message_remind_select );
			break;			
		// Any stored value outside the six presets, including Integer.MAX_VALUE written by the
		// close row, leaves the close row checked.
		default:
			sleep_time_close_selector.setImageResource( R.drawable.icon_setting_message_remind_select );
			break;
		}
		
		// In every listener the new value is saved before the icons are redrawn, so the stored
		// setting and the checked row stay in agreement.
		sleep_time_close.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Off: no length of background play reaches this, so the timer never stops playback.
				cfg_Time.setSleepTime( Integer.MAX_VALUE );
				// clearAllChose must run before this row is selected, because in the reverse order
				// the reset would also clear the icon that was just selected.
				clearAllChose();
				sleep_time_close_selector.setImageResource( R.drawable.icon_setting_message_remind_select );
			}
		});
		sleep_time_15_min.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cfg_Time.setSleepTime( 900000 );
				clearAllChose();
				sleep_time_15_min_selector.setImageResource( R.drawable.icon_setting_message_remind_select );
			}
		});
		sleep_time_30_min.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cfg_Time.setSleepTime( 1800000 );
				clearAllChose();
				sleep_time_30_min_selector.setImageResource( R.drawable.icon_setting_message_remind_select );
			}
		});
		sleep_time_60_min.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cfg_Time.setSleepTime( 3600000 );
				clearAllChose();

				sleep_time_60_min_selector.setImageResource( R.drawable.icon_setting_message_remind_select );
			}
		});
		sleep_time_90_min.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cfg_Time.setSleepTime( 5400000 );
				clearAllChose();

				sleep_time_90_min_selector.setImageResource( R.drawable.icon_setting_message_remind_select );
			}
		});
		sleep_time_120_min.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cfg_Time.setSleepTime( 7200000 );
				clearAllChose();

				sleep_time_120_min_selector.setImageResource( R.drawable.icon_setting_message_remind_select );
			}
		});
		sleep_time_180_min.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cfg_Time.setSleepTime( 10800000 );
				clearAllChose();

				sleep_time_180_min_selector.setImageResource( R.drawable.icon_setting_message_remind_select );
			}
		});		
	}
	
	/**
	 * Sets all seven check icons to the unselected drawable. Every caller then selects exactly one
	 * row, and together the two steps keep a single row checked. The selector fields must already
	 * be looked up.
	 */
	public void clearAllChose()
	{
		sleep_time_close_selector.setImageResource( R.drawable.icon_setting_message_remind_unselect );
		sleep_time_15_min_selector.setImageResource( R.drawable.icon_setting_message_remind_unselect );
		sleep_time_30_min_selector.setImageResource( R.drawable.icon_setting_message_remind_unselect );
		sleep_time_60_min_selector.setImageResource( R.drawable.icon_setting_message_remind_unselect );
		sleep_time_90_min_selector.setImageResource( R.drawable.icon_setting_message_remind_unselect );
		sleep_time_120_min_selector.setImageResource( R.drawable.icon_setting_message_remind_unselect );
		sleep_time_180_min_selector.setImageResource( R.drawable.icon_setting_message_remind_unselect );
	}
	
	@Override
	public void onResume() 
	{
	    super.onResume();
	    // The MobclickAgent onResume and onPause calls are paired so that Umeng can time how long
	    // this page stays in front.
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() 
	{
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

}
