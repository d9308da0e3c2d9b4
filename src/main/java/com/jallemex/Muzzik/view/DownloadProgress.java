/*
 * Stacks two RoundProgressBars from download_font_progress. Both start at 720, and setProgress
 * maps a 0–100 percentage onto the front bar's 0–720 scale.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jallemex.Muzzik.R;

public class DownloadProgress extends FrameLayout{
	RoundProgressBar bottom , progress;
	Context mContext;
	Handler messgueue;
	public DownloadProgress(Context context){
		this(context, null);
	}
	
	public DownloadProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context); 
		inflater.inflate(R.layout.download_font_progress, this);
		init();
	}
	
	public void init()
	{
		bottom = (RoundProgressBar) findViewById(R.id.bottom);
		progress = (RoundProgressBar) findViewById(R.id.progress);
		progress.setProgress(720);
		bottom.setProgress(720);
	}
	
	public void setProgress(int progress_)
	{
		// Multiplying before dividing keeps integer precision. For example, 37 gives 26640 / 100 =
		// 266.
		int angle = progress_*720 /100;
		progress.setProgress(angle);
	}
}
