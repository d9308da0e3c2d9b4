package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

/**
 * A button that shows one icon (layout xicon_button) and takes plain click listeners.
 * IconButtonEx builds on it with touched icons and backgrounds.
 */
public class IconButton extends RelativeLayout {

	ImageView icon;
	private int resId;

	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout is inflated into this view, so findViewById finds its icon child.
		inflate(context, R.layout.xicon_button, this);
		icon = (ImageView) findViewById(R.id.icon);
	}

	public void setIcon(int resId) {
		// resId is kept because an ImageView does not give back the resource it was set from.
		this.resId = resId;
		icon.setImageResource(resId);
	}

	/** The icon last set through setIcon(int), 0 before any. */
	public int getResId() {
		return resId;
	}

	public View Icon() {
		return icon;
	}
}
