/*
 * Draws a play control made of a tinted back layer and an icon layer, which shows a stop icon
 * while playing, a resting frame when stopped, and an animated spinner while loading. Loading
 * posts this Runnable to the view; each run draws one of 16 frames and reposts itself after 96 ms
 * until Play, Stop or RealStop clear isLoading. The static lock is shared by every instance and is
 * held when those methods change isLoading and when run decides whether to repost.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import java.util.ArrayList;

public class NewSqurePlayButton extends RelativeLayout implements Runnable
{

	/** 播放按钮下面的背景层 */
	MuzzikRelativeLayout downcover = null;
	/** 播放按钮上面的控件层 */
	MuzzikRelativeLayout icon = null;
	Context mContext;

	/** 设置当前状态 */
	int CurrentState = 0;

	/**
	 * Index into res of the next frame run draws; it may step to -1 or 16 before run bounces it
	 * back.
	 */
	public int position = 0;

	/** 是否处于播放状态的旋转按钮 */
	public boolean isLoading = true;

	/** 当前点递增或者递减 */
	public boolean isRaising = true;

	/** 资源库合集 */
	public ArrayList<Integer> res;

	/** 全局的默认同步锁 */
	public static Object lock = null;


	/** 初始化控件 */
	public NewSqurePlayButton(Context context)
	{
		this(context, null);
	}

	/**
	 * Starts in the blue theme with the resting frame icon_new_squre_loading_15 shown.
	 */
	public NewSqurePlayButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.new_squre_play_button, this);
		downcover = (MuzzikRelativeLayout)findViewById(R.id.downcover);
		icon = (MuzzikRelativeLayout)findViewById(R.id.progressbar);
		
		setBlue();
	}

	public void setBlue()
	{
		icon.setBackgroundResource(R.drawable.icon_new_squre_loading_15);
		downcover.setBackgroundResource(R.drawable.bg_new_squre_play_blue);
	}
	
	/**
	 * Only the back layer changes; the icon stays as set.
	 */
	public void setPink()
	{
		downcover.setBackgroundResource(R.drawable.bg_new_squre_play_pink);
	}
	
	public void setOrange()
	{
		downcover.setBackgroundResource(R.drawable.bg_new_squre_play_orange);
	}	
	

	/**
	 * 开始播放
	 */
	public void Play()
	{
		synchronized (getLock())
		{
			isLoading = false;
		}
		CurrentState = 0;
		icon.setVisibility(View.VISIBLE);
		if (icon != null)
		{
			icon.setBackgroundResource(R.drawable.icon_new_squre_stop);
		}
	}

	/**
	 * 停止播放
	 */
	public void Stop()
	{
		synchronized (getLock())
		{
			isLoading = false;
		}

		// isLoading is cleared before this check, so the spinner halts even when the state is
		// already 2.
		if (2 == CurrentState)
			return;
		CurrentState = 2;
		if (icon != null)
		{
			icon.setBackgroundResource(R.drawable.icon_new_squre_loading_15);
		}
	}

	public void RealStop()
	{
		synchronized (getLock())
		{
			isLoading = false;
		}

		// From playing it switches to stopped, when already stopped it redraws the resting frame,
		// and from loading only the animation stops.
		if (CurrentState == 0)
		{
			CurrentState = 2;
			if (icon != null)
			{
				icon.setBackgroundResource(R.drawable.icon_new_squre_loading_15);
			}
		}
		else if (2 == CurrentState)
		{
			icon.setBackgroundResource(R.drawable.icon_new_squre_loading_15);
		}
	}

	/**
	 * 正在 正在播放（实际就是正在读取回来）
	 */
	public void Loading()
	{

		// Returning here avoids posting the loop again while the state is already 1.
		if (1 == CurrentState)
			return;
		CurrentState = 1;
		synchronized (getLock())
		{
			position = 0;
			isRaising = true;
			isLoading = true;
			post(this);
		}
	}

	/** 获取当前资源锁 */
	public Object getLock()
	{
		// Created lazily on first use and then reused by every instance.
		if (lock == null)
		{
			lock = new Object();
		}
		return lock;
	}

	/** 加载资源的集合 */
	public void init()
	{
		if (res == null)
		{
			res = new ArrayList<Integer>();
			res.add(R.drawable.icon_new_squre_loading_0);
			res.add(R.drawable.icon_new_squre_loading_1);
			res.add(R.drawable.icon_new_squre_loading_2);
			res.add(R.drawable.icon_new_squre_loading_3);
			res.add(R.drawable.icon_new_squre_loading_4);
			res.add(R.drawable.icon_new_squre_loading_5);
			res.add(R.drawable.icon_new_squre_loading_6);
			res.add(R.drawable.icon_new_squre_loading_7);
			res.add(R.drawable.icon_new_squre_loading_8);
			res.add(R.drawable.icon_new_squre_loading_9);
			res.add(R.drawable.icon_new_squre_loading_10);
			res.add(R.drawable.icon_new_squre_loading_11);
			res.add(R.drawable.icon_new_squre_loading_12);
			res.add(R.drawable.icon_new_squre_loading_13);
			res.add(R.drawable.icon_new_squre_loading_14);
			res.add(R.drawable.icon_new_squre_loading_15);
		}
	}

	/**
	 * Frames run from 0 to 15 and back. At the top, position 15 draws frame 15 and becomes 16. The
	 * next run sees 16 out of range, turns to falling, steps to 15 and draws 15. The run after
	 * that draws 15 again and steps to 14. The bottom bounces the same way through -1.
	 */
	@Override
	public void run()
	{
		if (res == null || res.size() == 0)
		{
			init();
		}
		if (isLoading)
		{
			if (position >= 0 && position < res.size())
			{
				int resId = res.get(position);
				icon.setBackgroundResource(resId);
				if (isRaising)
				{
					position++;
				}
				else
				{
					position--;
				}
			}
			else
			{
				if (position < 0)
				{
					isRaising = true;
				}
				else
				{
					isRaising = false;
				}
				if (isRaising)
				{
					position++;
				}
				else
				{
					position--;
				}
				int resId = res.get(position);
				icon.setBackgroundResource(resId);
			}
		}
		// The repost decision is made under the lock, so a Play or Stop that clears isLoading ends
		// the loop at this run.
		synchronized (getLock())
		{
			if (isLoading)
			{
				postDelayed(this, 96);
			}
		}
	}

	public interface OnMuzzikClickListener
	{
		void onMuzzikClick(View view);
	}
}
