/*
 * Hosts one fragment in a bare FrameLayout, choosing its class from the launching intent and
 * falling back to ImageSelectorFragment. makeIntent writes the "class" extra that initFragment
 * reads. onResume starts a page timer that onPause stops and reports with the page tag. A
 * successful result for request code 2 closes the activity with RESULT_OK, and onDestroy releases
 * the shared ImageLoadUtil instance.
 */
package com.jallemex.Muzzik.ImageSelector.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.jallemex.Muzzik.ImageSelector.fragment.ImageSelectorFragment;
import com.jallemex.Muzzik.ImageSelector.util.ImageLoadUtil;
import com.umeng.analytics.MobclickAgent;

import util.data.TimeCalculator;
import util.data.lg;
import util.net.Analyser;

public class SelectImage extends FragmentActivity
{
	String Tag = "SelectImage";
	
	TimeCalculator TimeCalculator_PageTime;
	
	/**
	 * Request code that onActivityResult matches to finish this activity with RESULT_OK.
	 */
	final int SCOP_IMAGE_AND_ROTE = 2;

	protected View containerView;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		containerView = new FrameLayout( this );
		// Using the content id lets initFragment add the fragment into this frame.
		containerView.setId( android.R.id.content );
		setContentView( containerView );

		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if ( savedInstanceState == null )
		{
			initFragment();
		}
		Analyser.submitPageOpenToUmeng( getApplicationContext(), Tag );
	}

	private void initFragment()
	{
		// Class is Serializable, so the extra comes back as a Class, but the cast to a Fragment
		// subtype is unchecked.
		@SuppressWarnings( "unchecked" )
		Class< ? extends Fragment > fragmentClass = ( Class< ? extends Fragment >) getIntent()
		        .getSerializableExtra( "class" );

		if ( fragmentClass == null )
		{
			fragmentClass = ImageSelectorFragment.class;
		}
		try
		{
			// This needs a public no-argument constructor; on failure the exception is only
			// printed and the frame stays empty.
			Fragment fragment = fragmentClass.newInstance();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add( android.R.id.content, fragment );
			ft.commitAllowingStateLoss();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Passing null for clazz leaves the extra null, so initFragment falls back to
	 * ImageSelectorFragment.
	 */
	public static Intent makeIntent( Context context, Class< ? extends Fragment > clazz )
	{
		Intent intent = new Intent( context, SelectImage.class );
		intent.putExtra( "class", clazz );
		return intent;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ImageLoadUtil.getInstance( 3, ImageLoadUtil.Type.LIFO ).release();
	}
	
	
	@Override
	public void onResume ()
	{
		super.onResume();
		if ( lg.isDebug() )
		{
			lg.i( lg.fromHere(), lg._FUNC_(), lg._FUNC_() );
		}
		// 友盟统计
		MobclickAgent.onResume( this );

		if ( TimeCalculator_PageTime == null )
		{
			TimeCalculator_PageTime = new TimeCalculator();
		}
		TimeCalculator_PageTime.start();
	}

	@Override
	public void onPause ()
	{
		super.onPause();
		if ( lg.isDebug() )
		{
			lg.i( lg.fromHere(), lg._FUNC_(), lg._FUNC_() );
		}
		// 友盟统计
		MobclickAgent.onPause( this );

		// The timer exists here because onResume always runs before onPause and creates it.
		TimeCalculator_PageTime.end();

		try
		{
			Analyser.AddPageUseTime( getApplicationContext(), Tag, TimeCalculator_PageTime.getStart(),
			        TimeCalculator_PageTime.getEnd() );
		}
		catch ( Exception e )
		{
			if ( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent data )
	{
		if ( resultCode != RESULT_OK )
		{
			if ( lg.isDebug() )
			{
				lg.e( lg.fromHere(), "resultCode != RESULT_OK", "requestCode = " + requestCode
				        + " resultCode = " + resultCode );
			}
		}
		else
		{
			if ( lg.isDebug() )
			{
				lg.i( lg.fromHere(), "resultCode", "requestCode = " + requestCode + " resultCode = "
				        + resultCode );
			}
			
			// Successful results with any other request code are ignored and the activity stays
			// open.
			if ( SCOP_IMAGE_AND_ROTE == requestCode )
			{
				Intent intent = new Intent();
				setResult( RESULT_OK, intent );
				finish();
			}
		}
	}
}
