/*
 * A horizontal LinearLayout that slides its content with a Scroller. show animates scrollX to the
 * screen width, hide animates it back to 0, and isShow records which of the two was last
 * requested.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

import config.cfg_Device;
import config.cfg_Time;

public class PlayerLinearLayout extends LinearLayout {

	Scroller mScroller;
    Context mContext;

    boolean isShow = false;
	public PlayerLinearLayout(Context context) {
		this(context,null);
	}

	public PlayerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mScroller = new Scroller(getContext());
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

    public boolean isShow(){return isShow;}

	/**
	 * 滚动到屏幕宽度的位置
	 */
	public void show()
	{
        // The flag flips at once, before the animation ends, so isShow reflects the target
        // position and not the current one.
        isShow = true;
		smoothScrollTo(cfg_Device.getWidth(mContext), cfg_Time.TIMER_SHOW_PLAY_LIST);
	}

	/**
	 * 滚动回起始位置
	 */
	public void hide()
	{
        isShow = false;
		smoothScrollTo(0, cfg_Time.TIMER_SHOW_PLAY_LIST);
	}

    /**
     * 只重置显示状态，不做滚动
     */
    public void fastHide(){
        isShow = false;
    }

	/**
	 * 
	 * @param desX
	 *            滑动的终点x坐标
	 * @param dealy
	 *            滑动的时长
	 */
	public void smoothScrollTo(int desX, int dealy)
	{
		// The scroll starts from the current offset, so a call made mid-animation continues from
		// where the view is. For example, scrollX 300 moving towards 1080 gives a delta of 780.
		int scrollX = getScrollX();
		int deltx = desX - scrollX;
		mScroller.startScroll(scrollX, 0, deltx, 0, dealy);
		invalidate();
	}
	
	@Override
	public void computeScroll()//不断调用
	{
		if(mScroller.computeScrollOffset())
		{
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();//每隔一定时间调用
		}
	}
}
