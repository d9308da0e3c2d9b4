/*
 * Base screen for a pull-down list: a touch-down records its Y position and is passed on to the
 * list, and the list can be slid back to a saved resting rectangle. The field normal holds those
 * resting bounds. While it is non-empty, isNeedAnimation is true and ListViewRollBack can use it.
 * The rollback then clears it.
 */
package com.jallemex.Muzzik.activity;

import android.graphics.Rect;
import android.os.Message;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;

import com.jallemex.Muzzik.view.BasePullDownRefreshListView;

import config.cfg_Device;

public class ListViewStyleActivity extends BaseActivity
{
	final public int			RELEASE_FOOTER		= 8213;
	

	BasePullDownRefreshListView	list				= null;				// 列表
	
	public Rect					normal				= new Rect();
	float						keydowny			= -1;
	
	@Override
	public void DispatchMessage(Message msg)
	{
		// RELEASE_FOOTER is consumed here without any action. Every other message goes to the base
		// class.
		switch (msg.what)
		{
		case RELEASE_FOOTER:
			break;
		default:
			super.DispatchMessage(msg);
			break;
		}
	}
		

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		try
		{
			DealWithMotionEvent(ev);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return super.onTouchEvent(ev);
	}
	
	public void DealWithMotionEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		{
			keydowny = ev.getY();
			list.onTouchEvent(ev);
		}
		break;
		
		}
		
	}
	
	public boolean isNeedAnimation()
	{
		return !normal.isEmpty();
	}
	
	public void ListViewRollBack()
	{
		// The animation runs from the list's current top to the saved top over 200 ms. The list is
		// then laid out at the saved bounds, and normal is emptied so isNeedAnimation turns false
		// until it is set again.
		TranslateAnimation ta = new TranslateAnimation(0, 0, list.getTop(), normal.top);
		ta.setDuration(200);
		list.startAnimation(ta);
		list.layout(normal.left, normal.top, normal.right, normal.bottom);
		normal.setEmpty();
	}
	
	public boolean isNeedMove()
	{
		int offset = list.getMeasuredHeight() - cfg_Device.getHeight(this);
		
		// Any difference between the list's measured height and the device height, larger or
		// smaller, counts as needing a move.
		return (offset == 0) ? false : true;
	}
	
}
