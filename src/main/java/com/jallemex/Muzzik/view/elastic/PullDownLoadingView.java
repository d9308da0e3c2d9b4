/*
 * A RelativeLayout that fills itself from the pull_down_loading_header layout when built; the
 * one-argument constructor passes null attributes to the other.
 */
package com.jallemex.Muzzik.view.elastic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

public class PullDownLoadingView extends RelativeLayout {

	public PullDownLoadingView(Context context) {
		this(context, null);
	}

	public PullDownLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing this as the root attaches the inflated views directly as this layout's children.
		LayoutInflater.from(context).inflate(R.layout.pull_down_loading_header, this);
	}
}
