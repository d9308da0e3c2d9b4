/*
 * Switches a header play control between a static icon and a spinning loading image, both inflated
 * into one layout. Pause shows the icon and hides the loading image, stopping its animation.
 * NotPause does the reverse and starts a rotation loaded from resources. onDestory clears any
 * running animation and drops the stored reference. Both images start with the same drawable until
 * updateMoreButtonResource replaces the icon's.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import util.ui.UIHelper;

public class HeaderPlayButton extends RelativeLayout {


	MuzzikImageView icon = null;
	MuzzikImageView loading = null;
	
	Animation animation = null; 	

	public HeaderPlayButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater =
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.header_play_button, this);

		icon = (MuzzikImageView)findViewById(R.id.play_button_icon);
		loading = (MuzzikImageView)findViewById(R.id.progressbar);
		
		icon.setImageResource(R.drawable.icon_header_play);
		loading.setImageResource(R.drawable.icon_header_play);
		
	}

	public HeaderPlayButton(Context context)
	{
		this(context, null);
	}
	
	
	

	public void Pause()
	{
		icon.setVisibility(VISIBLE);
		
		if( loading != null)
		{
			loading.setVisibility(GONE);
			loading.clearAnimation();
		}

	}


	public void NotPause()
	{
		// Acts only while the loading image is hidden, so repeated calls while it already spins
		// neither reload nor restart the rotation.
		if( loading.getVisibility() != View.VISIBLE)
		{
			
			loading.setVisibility(VISIBLE);
			icon.setVisibility(GONE);

			animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.head_play_rotate);
			// A linear interpolator keeps the rotation at a constant speed instead of easing in
			// and out on each repeat.
			LinearInterpolator lin = new LinearInterpolator();     
			animation.setInterpolator(lin);

			if( animation != null && loading != null )
				loading.startAnimation(animation);

		}
	}


	public void updateMoreButtonResource( int resId)
	{
		UIHelper.setImageViewResource(this.getContext(), icon, resId);
	}

	public void onDestory()
	{

		if( loading != null)
		{
			loading.clearAnimation();	
		}

		animation = null;
	}

	
}
