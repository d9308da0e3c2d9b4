package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name the layouts and views use for AlwaysMarqueeTextViewEx, the text view that scrolls its
 * text sideways.
 */
public class AlwaysMarqueeTextView extends AlwaysMarqueeTextViewEx {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	/**
	 * The constructor that layout inflation calls.
	 */
	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
