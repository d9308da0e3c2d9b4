/*
 * A single option tile that inflates an icon, a title image and a number text, and lets its owning
 * panel set each one and center the icon and title area.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import util.data.lg;
import util.ui.UIHelper;

public class UdetailOptionPannelItem extends RelativeLayout {
	TextView num;

	public UdetailOptionPannelItem(Context context) {
		this(context, null);
	}

	public UdetailOptionPannelItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mInflater.inflate(R.layout.udetail_option_pannel_item, this);

		num = (TextView) findViewById(R.id.tv_title);
		// Styles the count text in gray 0x777777 with an empty starting string; setTitle(String)
		// later replaces that text.
		UIHelper.InitTextView(context, num, 2, 12, Color.rgb(0x77, 0x77, 0x77), "");
	}

	/**
	 * Adds horizontal centering to the icon and title area, which requires both to sit in a
	 * RelativeLayout. Any failure, such as a missing view, is caught and only printed in debug
	 * builds.
	 */
	public void retLayout(){
		try {
			RelativeLayout.LayoutParams params = null;
			
			params = (RelativeLayout.LayoutParams)findViewById(R.id.icon).getLayoutParams();
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			
			params = (RelativeLayout.LayoutParams)findViewById(R.id.title_area).getLayoutParams();
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		} catch (Exception e) {
			if(lg.isDebug()){
				e.printStackTrace();
			}
		}
	}
	
	public void setIcon(int resId){
		((ImageView)findViewById(R.id.icon)).setImageResource(resId);
	}
	
	public void setTitle(int resId){
		((ImageView)findViewById(R.id.img_title)).setImageResource(resId);
	}
	
	public void setTitle(String title){
		num.setText(title);
	}
}
