/*
 * Draws a scanning indicator: a bottom ring set to the full value, a progress ring, and an icon
 * with two translate animations. register stores a Handler and starts the scan loop. Each step
 * adds one to the progress and posts the next step 32 ms later, so 720 steps take about 23 seconds
 * (720 × 32 = 23040 ms); then message 10086 goes to the handler. Once one icon animation has been
 * started, each restarts the other through the same handler, so both loops depend on it.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;

import config.cfg_Device;

import util.DataHelper;
import util.data.lg;

public class ScanningProgressView extends FrameLayout
{
	RoundProgressBar bottom;
	RoundProgressBar progress;
	ImageView icon;
	
	Context mContext;
	Handler messgueue;
	
	String Tag = "ScanningProgressView";
	/**
	 * Counts scan steps from 0 to 720, the same value the bottom ring is filled to.
	 */
	int progress_ = 0;
	TranslateAnimation goUp;
	TranslateAnimation goDown;
	
	
	public ScanningProgressView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mContext = context;
		
		LayoutInflater.from(context).inflate(
				R.layout.scanning_progress_view,
				this);
		
		init();
	}
	
	public ScanningProgressView(Context context)
	{
		this(context, null);
	}
	
	
	public void init()
	{
		bottom = ( RoundProgressBar )findViewById( R.id.bottom );
		progress = ( RoundProgressBar )findViewById( R.id.progress );

		// The ring sizes are set before the bottom ring is filled, while the view is still being
		// built in the constructor.
		resetLayout();
		bottom.setProgress( 720 );
		
		initAnimition();
		icon = (ImageView)findViewById( R.id.icon );
	}
	
	public void initAnimition()
	{
		// Moves the icon up 10 dip over one second at constant speed; fillAfter holds it there, so
		// goDown can start from the same offset.
		goUp = new TranslateAnimation(0f, 0f, 0f, -DataHelper.dip2px( mContext, 10) );
		goUp.setInterpolator( new LinearInterpolator() );
		goUp.setDuration( 1000 );
		goUp.setFillAfter( true );
		goUp.setAnimationListener( new Animation.AnimationListener() 
		{
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// The next leg is posted to the handler rather than started directly; with no
				// handler the icon stops after this leg.
				if( null != messgueue )
				{
					messgueue.post( new Runnable() {
						
						@Override
						public void run() {
							icon.startAnimation( goDown );
						}
					});
				}
				
			}
		});
		
		goDown = new TranslateAnimation(0f, 0f, -DataHelper.dip2px( mContext, 10), 0f );
		goDown.setInterpolator( new LinearInterpolator() );
		goDown.setDuration( 1000 );
		goDown.setFillAfter( true );
		goDown.setAnimationListener( new Animation.AnimationListener() 
		{
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				if( null != messgueue )
				{
					messgueue.post( new Runnable() {
						
						@Override
						public void run() {
							icon.startAnimation( goUp );
						}
					});
				}
					
			}
		});
	}
	
	public void destory()
	{
		
	}
	
	// the progress ring is 2dip larger than the bottom ring, both sized from half the screen width.
	public void resetLayout()
	{
		try
		{
			LayoutParams params = (LayoutParams)bottom.getLayoutParams();
			// Both sizes derive from half the screen width; the progress ring adds 2 dip.
			params.width = cfg_Device.getWidth(mContext)/2;
			params.height = cfg_Device.getWidth(mContext)/2;
			
			LayoutParams params1 = (LayoutParams)progress.getLayoutParams();
			params1.width = cfg_Device.getWidth( mContext )/2 + DataHelper.dip2px( mContext, 2 ) ;
			params1.height = cfg_Device.getWidth( mContext )/2 + DataHelper.dip2px( mContext, 2 ) ;
		
		}catch(Exception e)
		{
			if( lg.isDebug() ) e.printStackTrace();
		}
	}
	
	
	/**
	 * Scanning resumes from the current progress_ rather than from zero.
	 */
	public void register( Handler m )
	{
		messgueue = m;
		startScan();
	}
	
	public void startScan()
	{
		// Steps stop once progress_ reaches 720: the call at 720 posts nothing further and only
		// reports completion.
		if( progress_ < 720)
		{
			progress_ ++;
			setProgress( progress_ );
		}
		else 
		{
			// scanning complete.
			if( null != messgueue )
			{
				// Sent each time startScan runs at 720; setProgress is not called, so no further
				// step is scheduled.
				messgueue.sendEmptyMessage( 10086 );
			}
		}
	}
	
	/**
	 * The parameter shadows the field of the same name. Without a handler the ring updates once
	 * and the loop does not continue.
	 */
	public void setProgress( int progress_ )
	{
		progress.setProgress( progress_ );
		if( null != messgueue )
		{
			messgueue.postDelayed( new Runnable() {
				
				@Override
				public void run() {
					startScan();
				}
			}, 32 );
		}
	}

	
	

}
