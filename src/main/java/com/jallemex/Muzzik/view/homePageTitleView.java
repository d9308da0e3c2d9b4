/*
 * Container that inflates home_page_title_view into itself from both constructors, with mContext
 * taken from the view's own context. It adds no behaviour beyond the inflated layout.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jallemex.Muzzik.R;

public class homePageTitleView extends LinearLayout{

	private Context mContext ;
	
	Handler  message_queue ;
	
	public homePageTitleView(Context context)
	{
		super(context);
		initView();
	}
	
	public homePageTitleView(Context context, AttributeSet attr)
	{
		super(context, attr);
		initView();
	}
	
	public void initView()
	{	
		mContext = this.getContext() ;
		
		View.inflate(mContext, R.layout.home_page_title_view, this);
	}
}
