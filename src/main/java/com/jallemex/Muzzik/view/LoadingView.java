/*
 * Shows a four-frame loading animation in the inflated ImageView by posting itself as a Runnable.
 * The constructor queues the first frame, and each run sets the next background and reposts itself
 * after 200 ms while isLoading is true. stop clears the flag so the chain ends after the next
 * frame, and start restarts it only when stopped. The lock is static, so all instances share one
 * monitor.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

public class LoadingView extends RelativeLayout implements Runnable {

	private static Object lock = null;
	ImageView loading_progress;
	private int position = 0;
	private boolean isLoading = true;
	
	int res1 = R.drawable.icon_loading_1;
	int res2 = R.drawable.icon_loading_2;
	int res3 = R.drawable.icon_loading_3;
	int res4 = R.drawable.icon_loading_4;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.xmuzzik_loading, this);
		loading_progress = (ImageView) this.findViewById(R.id.loading_progress);
		this.post(this);
	}

	public LoadingView(Context context) {
		this(context, null);
	}

	private Object getLock() {
		if (lock == null) {
			lock = new Object();
		}
		return lock;
	}

	public void start() {
		synchronized (getLock()) {
			if (!isLoading) {
				isLoading = true;
				LoadingView.this.post(LoadingView.this);
			}
		}
	}

	public void stop() {
		synchronized (getLock()) {
			isLoading = false;
		}
	}
	
	/**
	 * Sets the four frame resources of the loading animation.
	 */
	public void setRes(int res1, int res2, int res3, int res4)
	{
		this.res1 = res1;
		this.res2 = res2;
		this.res3 = res3;
		this.res4 = res4;
	}


	@Override
	public void run() {
		switch (position) {
		case 0:
			loading_progress.setBackgroundResource(res1);
			break;
		case 1:
			loading_progress.setBackgroundResource(res2);
			break;
		case 2:
			loading_progress.setBackgroundResource(res3);
			break;
		case 3:
			loading_progress.setBackgroundResource(res4);
			break;
		}
		// position cycles 0, 1, 2, 3, 0, so frames follow res1 to res4; resources set by setRes
		// appear from the next matching frame.
		position++;
		if (position > 3) {
			position = 0;
		}
		synchronized (getLock()) {
			if (isLoading) {
				LoadingView.this.postDelayed(LoadingView.this, 200);
			}
		}
	}

}
