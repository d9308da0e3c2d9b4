package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;

/**
 * The search button of the @-list: a search icon that opens or closes the search section.
 */
public class SearchIcon extends ImageView {

	public SearchIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.icon_homepage_search);
	}
}
