package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that reports its new width, with its own id, each time its size changes, so a row of
 * tags can count the room they take.
 */
public class AutoCountSizeTextView extends TextView {

	public interface reSizeCallBack {
		void onResize(int id, int width);
	}

	reSizeCallBack callback;

	/**
	 * Only the inflation constructor, so this view is built from layouts.
	 */
	public AutoCountSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(reSizeCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (callback != null) {
			// Runs on every size change, the first layout included; the id tells the views apart
			// when one callback serves several.
			callback.onResize(getId(), w);
		}
	}
}
