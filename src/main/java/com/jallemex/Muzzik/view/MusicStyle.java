package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import config.cfg_key;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * A user's music styles on the user cards: the tags of LeftAlignMuiscStyle, read from the
 * user's data under cfg_key.KEY_MUSIC_STYLE; hidden when the user has none. setMaxLineNum
 * keeps the card to that many rows of tags.
 */
public class MusicStyle extends LeftAlignMuiscStyle {

	private int maxLineNum = 0;

	public MusicStyle(Context context) {
		super(context);
	}

	public MusicStyle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxLineNum(int maxLineNum) {
		this.maxLineNum = maxLineNum;
		// The cap is applied at the next measure.
		requestLayout();
	}

	/** @return false if the user has no music style to show. */
	public boolean setData(HashMap<String, Object> data) {
		Object styles = data.get(cfg_key.KEY_MUSIC_STYLE);
		// A missing value, or one that is not a JSONArray, counts as no styles, and the view is
		// hidden.
		JSONArray jsonArray = styles instanceof JSONArray ? (JSONArray) styles : new JSONArray();
		setData(jsonArray);
		// Visibility follows the children that setData(JSONArray) left.
		boolean hasData = getChildCount() > 0;
		setVisibility(hasData ? View.VISIBLE : View.GONE);
		return hasData;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// One row is the first tag's height plus its top and bottom margins: 30 px tags with 5 px
		// margins and maxLineNum 2 cap the height at 80 px. 0 means no cap.
		if (maxLineNum > 0 && getChildCount() > 0) {
			View child = getChildAt(0);
			// The tags' layout params must be MarginLayoutParams for this cast.
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int lineHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			setMeasuredDimension(getMeasuredWidth(), Math.min(getMeasuredHeight(), lineHeight * maxLineNum));
		}
	}
}
