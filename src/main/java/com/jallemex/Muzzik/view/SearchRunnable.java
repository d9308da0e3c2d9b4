/*
 * Runnable that passes the window width, the cursor view's height, an alpha and two offsets to
 * ImgHelper.makeSearchScrollowTitle. Message 1005 uses offsets 0 and alpha 0.98; any other message
 * uses lastPage for both offsets and alpha 0.
 */
package com.jallemex.Muzzik.view;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import util.ui.ImgHelper;

public class SearchRunnable implements Runnable {
	
	public int msg;
	public int lastPage;
	public int widOfWindow;
	public RelativeLayout view;
	
	public SearchRunnable(int msg_,int lastPage_,int widOfWindow_,RelativeLayout cursor){
		this.msg = msg_;
		this.lastPage = lastPage_;
		this.widOfWindow = widOfWindow_;
		this.view = cursor;
	}

	@Override
	public void run() {
		Drawable  bg = null;
		int from  = 0;
		int to    = 0;
		float alpha = 0;
		if(1005 == msg)
		{
			from  = 0;
			to    = 0;
			alpha = 0.98f;
		}
		else
		{
			from  = lastPage;
			to    = lastPage;
			alpha = 0.0f;
		}
		// Height is bottom minus top, so the view must already be laid out.
		ImgHelper.makeSearchScrollowTitle(widOfWindow, 0, view.getBottom() - view.getTop(), alpha, from, to);
		if (bg != null) {
			view.setBackgroundDrawable(bg);
		}
	}
}
