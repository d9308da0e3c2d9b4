/*
 * Shows a two-state like icon: a colour setter picks a pair of drawables, and SetIsMoved,
 * SetIsNotMoved or Oppsite flip isMoved and paint the matching drawable onto the inflated icon.
 * Colour setters only store resource ids. One of them must run before the first state change, and
 * a later colour change appears only on the next state call.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import profile.UserProfile;

import util.DataHelper;

public class MovedButton extends RelativeLayout
{
	MuzzikImageView icon;
	boolean isMoved = false;
	/**
	 * Both ids stay 0 until a colour setter runs.
	 */
	int resMoved;
	int resNotMoved;
	public MovedButton(Context context)
	{
		this(context, null);
	}
	public MovedButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		inflater.inflate(R.layout.xmoved_button, this);
		icon = (MuzzikImageView)findViewById(R.id.moved_button_icon);
	}
	public void SetIsMoved()
	{
		isMoved = true;
		icon.setBackgroundResource(resMoved);
	}
	public void SetIsNotMoved()
	{
		isMoved = false;
		icon.setBackgroundResource(resNotMoved);
	}
	public void Oppsite()
	{
		if( DataHelper.IsEmpty(UserProfile.getToken()) )//未登录不能点赞/取消赞
			return ;
		// Flips from the stored flag, not from what the icon shows.
		if( isMoved )
			SetIsNotMoved();
		else 
			SetIsMoved();
	}
	public void setBlue()
	{
		resMoved = R.drawable.icon_timeline_like_blue;
		resNotMoved = R.drawable.icon_timeline_not_like_blue;
	}
	public void setOrange()
	{
		resMoved = R.drawable.icon_timeline_like_orange;
		resNotMoved = R.drawable.icon_timeline_not_like_orange;
	}
	public void setPink()
	{
		resMoved = R.drawable.icon_timeline_like_pink;
		resNotMoved = R.drawable.icon_timeline_not_like_pink;
	}
	/**
	 * Detail-card pair: the liked icon takes the post's colour, the not-liked one is plain.
	 */
	public void setDetailBlue()
	{
		resMoved = R.drawable.icon_tv_detail_like_blue;
		resNotMoved = R.drawable.icon_tv_detail_not_like;
	}
	public void setDetailOrange()
	{
		resMoved = R.drawable.icon_tv_detail_like_orange;
		resNotMoved = R.drawable.icon_tv_detail_not_like;
	}
	public void setDetailPink()
	{
		resMoved = R.drawable.icon_tv_detail_like_red;
		resNotMoved = R.drawable.icon_tv_detail_not_like;
	}
}
