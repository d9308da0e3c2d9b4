/*
 * Draws a horizontal progress track whose usable length is the screen width minus 120dp.
 * updateCursor moves the cursor image along the track by setting its left margin, and
 * updateImgProgress replaces the track background with a drawable from ImgHelper, either for a
 * given percent or for the current playback progress from PlayService. Every update swallows
 * exceptions and prints them only in debug builds.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Device;

import service.PlayService;

import util.DataHelper;
import util.data.lg;
import util.ui.ImgHelper;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class ComposeProgresser extends RelativeLayout {

	RelativeLayout progress_show;				// 文字得前景
	ImageView progress_cursor;					// 遮罩得	ImageView
	int currentProgress;	
	int Width = 0;
	
	public ComposeProgresser(Context context) {
		this(context, null);
	}

	public void recycle()
	{
		MuzzikMemoCache.removeResource(R.drawable.compose_scalingpoint);
	}
	
	public ComposeProgresser(Context context, AttributeSet attrs) {
		super(context, attrs);

		View.inflate(getContext(), R.layout.compose_progress, this);

		progress_show = (RelativeLayout) findViewById(R.id.progress_show);
		progress_cursor = (ImageView) findViewById(R.id.progress_cursor);

		// For example, a 1080px-wide screen at density 3 gives 1080 − 360 = 720px of travel for
		// the cursor.
		Width = cfg_Device.getWidth(getContext()) - DataHelper.dip2px(getContext(), 120.0F);
		UIHelper.setImageViewResource(getContext(), progress_cursor, R.drawable.compose_scalingpoint);
	}
	
	/**
	 * 按进度移动游标
	 * @param progress 当前获取到的进度条信息
	 */
	public void updateCursor(int progress)
	{
		try
		{
			// The multiplication happens before the integer division, so with Width 720 and
			// progress 50 the margin is 360px; values outside 0–100 put the cursor outside the
			// track.
			int len = (int)(Width*progress / 100);
			// 移动ImageView
			FrameLayout.LayoutParams paras = (FrameLayout.LayoutParams) progress_cursor.getLayoutParams();
			paras.setMargins(len, paras.topMargin, paras.rightMargin, paras.bottomMargin);
			progress_cursor.setLayoutParams(paras);
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取实时播放进度， 并更新界面的进度背景图片
	 */
	public void updateImgProgress()
	{
		try
		{
			// This local variable hides the field of the same name, so the currentProgress field
			// is not updated here.
			int currentProgress = (int) PlayService.getPlayProgress();
			
			updateImgProgress(currentProgress);
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 更新指定进度的背景图片
	 * @param currentProgress 当前的播放进度
	 */
	public void updateImgProgress(int currentProgress )
	{
		try
		{
			Drawable bg = ImgHelper.makeFontSizeProgress(currentProgress);
	
			// When the helper returns no drawable, the previous background stays in place.
			if (bg != null)
			{
				progress_show.setBackgroundDrawable(bg);
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
}
