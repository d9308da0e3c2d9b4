/*
 * Animates a number change by stacking two TextViews vertically and moving the layout's scroll
 * position between them with a Scroller. init creates both views, setNext writes the new value
 * into the lower one, show scrolls it into place and hide scrolls back. computeScroll drives each
 * frame and notifies the listener at the end when callbacks are enabled.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import config.cfg_Device;
import config.cfg_Time;

/**
 * Two stacked copies of a number; show scrolls down by the upper view's height and hide scrolls back to 0,
 * both over the same duration.
 */
public class NumberLinearLayout extends LinearLayout{

	
	TextView upper, downer;
	/**
	 * Field initializers run after the super constructor, so getContext() already returns the
	 * context here.
	 */
	Scroller mScroller = new Scroller(getContext());
	boolean needCallback = false;
	OnScrollFinishListener scrollLisenter;
	public NumberLinearLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		setOrientation(VERTICAL);
	}
	public NumberLinearLayout(Context context) {
		this(context ,null);
	}
	
	/**
	 * 初始化
	 * @param number 要显示的数字
	 */
	public void init(int number){
		init(number+"");
	}
	
	/**
	 * 初始化
	 * @param str 要显示的数字
	 */
	public void init(String str){
		// Each call adds two more views. setNext, show and hide use upper and downer, which stay
		// null until init runs.
		upper = new TextView(getContext());
		downer = new TextView(getContext());
		
		addView(upper);
		addView(downer);
		
		upper.setText(str);
		downer.setText(str);
	}
	
	/**
	 * 设置下一个显示的数值
	 */
	public void setNext(String str){
		downer.setText(str);
	}
	/**
	 * 显示下一个数值
	 */
	public void show(){
		// Scrolling by the upper view's height brings the lower view to the top: for a 40px upper
		// view at scrollY 0, the scroller moves by +40.
		smoothScrollYTo(upper.getHeight(), cfg_Time.TIMER_SHOW_PLAY_LIST);
	}
	
	/**
	 * 隐藏下一个数值
	 */
	public void hide(){
		smoothScrollYTo(0,cfg_Time.TIMER_SHOW_PLAY_LIST);
	}
	
	private void smoothScrollYTo(int desY, int duration){
		int scrollY = getScrollY();
		// The delta is taken from the current position, so a call made mid-animation continues
		// from there: hiding at scrollY 15 scrolls by -15.
		mScroller.startScroll(getScrollX(), scrollY, 0, desY - scrollY, duration);
		invalidate();
	}
	
	/**
	 * 关闭滑动结束回调
	 */
	public void fastHide(){
		needCallback = false;
	}
	
	/**
	 * 实现滑动操作
	 */
	public void smoothScrollTo(int desX ,int duration){
		int scrollX  = getScrollX();
		int deltx = desX - scrollX ;
		mScroller.startScroll(scrollX, 0, deltx, 0, duration);
		invalidate();
	}
	
	/**
	 * 添加滑动结束监听器
	 * @param scrollLisenter
	 */
	public void addListener(OnScrollFinishListener scrollLisenter){
		this.scrollLisenter = scrollLisenter;
	}
	
	/**
	 * 清空滑动结束监听器
	 */
	public void release(){
		scrollLisenter = null;
	}
	
	@Override
	public void computeScroll(){
		if(mScroller.computeScrollOffset()){
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}else{
			if(needCallback && scrollLisenter != null)	scrollLisenter.onFinish();
		}
	}
	
}
