package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The tappable search icon of a list's search bar; its layout gives the image.
 */
public class SearchIcon extends ImageView
{
	public SearchIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
