package com.jallemex.Muzzik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

/**
 * One row of the settings list; its title is an image.
 */
public class setting_item extends RelativeLayout {

	public setting_item(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.setting_item, this);
	}

	public void setTitle(int resId) {
		((ImageView) findViewById(R.id.img_title)).setImageResource(resId);
	}
}
