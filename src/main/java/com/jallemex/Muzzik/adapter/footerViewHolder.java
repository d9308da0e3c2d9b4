/*
 * Holds a list footer's two widgets and switches between the loading spinner and the finished
 * image, so exactly one of them is visible after either call. Both fields must be set before show
 * or hide is called, or a NullPointerException follows.
 */
package com.jallemex.Muzzik.adapter;

import android.view.View;
import android.widget.ImageView;

import com.jallemex.Muzzik.view.LoadingView;

/**
 * 加载更多
 */
public class footerViewHolder
{
	public LoadingView progress;
	public ImageView load_finish;

	
	/**
	 * 显示加载中动画
	 */
	public void show()
	{
		progress.setVisibility(View.VISIBLE);
		load_finish.setVisibility(View.GONE);
	}
	
	/**
	 * 显示加载完毕图
	 */
	public void hide()
	{
		progress.setVisibility(View.GONE);
		load_finish.setVisibility(View.VISIBLE);
	}
}
