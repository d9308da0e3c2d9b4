/*
 * Layout counterpart of MuzzikImageView that checks its background instead of an image drawable.
 * getTag reads null for a missing or recycled MuzzikBitmapDrawable background, and draw failures
 * clear the tag.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import util.data.lg;

public class MuzzikRelativeLayout extends RelativeLayout
{
	public MuzzikRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		try
		{
			super.onDraw(canvas);
		}catch (Exception e)
		{
			setTag(null);
		}
	}

	@Override
	public Object getTag()
	{
		try
		{
			Drawable obj = getBackground();
			if( obj == null ||
					(( obj instanceof MuzzikBitmapDrawable ) && (((MuzzikBitmapDrawable)obj).getBitmap().isRecycled())) )
				return null ;
			else
				return super.getTag();
		}catch (Exception e)
		{
			// A failing check, such as a null bitmap, returns the stored tag.
			if (lg.isDebug()) e.printStackTrace();
		}
		return super.getTag();
	}
}
