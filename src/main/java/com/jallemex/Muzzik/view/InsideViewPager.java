package com.jallemex.Muzzik.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager placed inside a vertical scroll view: it keeps the horizontal drags from the parent,
 * and with a height that is not fixed it takes the height of its tallest page.
 */
public class InsideViewPager extends ViewPager
{
	public InsideViewPager(Context context)
	{
		super(context);
	}

	public InsideViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Asks the parent not to intercept for the rest of the gesture, so a vertical scroll view
		// cannot take a sideways drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Each child is measured with no height limit and the tallest sets an exact height, e.g.
		// pages of 300 and 420 px give 420. Only the pages attached at the time count.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
		{
			int height = 0;
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
