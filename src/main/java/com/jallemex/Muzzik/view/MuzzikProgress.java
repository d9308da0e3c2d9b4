/*
 * Frame animation on the view background. setResources loads 40 frame ids and a ring of next
 * indices, start posts run, and run shows a frame and reposts itself until stop clears isLoading.
 * The lock is static, so all instances share it.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import util.data.lg;

public class MuzzikProgress extends RelativeLayout implements Runnable
{
	private LayoutInflater inflater;
	private static Object lock = null;
	private int position = 0;
	private boolean isLoading = false;
	/**
	 * isLoading starts false, so the first start() begins the animation.
	 */
	int[] res = new int[40];
	int[] next = new int[40];
	public MuzzikProgress(Context context)
	{
		this(context, null);
	}
	public MuzzikProgress(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.xmuzzik_progress, this);
	}

	/**
	 * from must hold at least 40 entries, or arraycopy throws.
	 */
	public void setResources(int[] from)
	{
		// Copies all 40 frames, indices 0 to 39.
		System.arraycopy(from,0,res,0,40);
		for(int i=0;i<39;i++)
		{
			next[i] = i + 1;
		}
		next[39] = 0;
	}
	private Object getLock()
	{
		if (lock == null)
		{
			lock = new Object();
		}
		return lock;
	}
	public void start()
	{
		synchronized (getLock())
		{
			if (!isLoading)
			{
				isLoading = true;
				// position is kept across stop, so a restart resumes from the frame where it
				// halted.
				setBackgroundResource(res[position]);
				post(this);
			}
		}
	}
	public void stop()
	{
		synchronized (getLock())
		{
			isLoading = false;

		}
	}
	@Override
	public void run()
	{
		if(isLoading)
		{
			lg.i(lg.fromHere(),"MuzzikProgress", "position = " + position);
			setBackgroundResource(res[position]);
			position = next[position];


			// After frame 39, the wrap to frame 0 waits 40 ms; every other step waits 35 ms.
			if(position==0)
				postDelayed(this,40);
			else
				postDelayed(this,35);
		}
	}
}
