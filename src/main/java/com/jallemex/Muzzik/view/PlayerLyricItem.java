/*
 * A row for one lyric line. It inflates its layout, styles the marquee text as 15sp white in a
 * fixed typeface, and shows whatever text is passed to setData.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_key;

import java.util.HashMap;

import util.ui.FontHelper;

public class PlayerLyricItem extends RelativeLayout {
	
	String words;
	AlwaysMarqueeTextView lyric_words;

    public PlayerLyricItem(Context context) {
		this(context, null);
	}

	public PlayerLyricItem(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		View.inflate(context, R.layout.player_lyric_item, this);
		lyric_words = (AlwaysMarqueeTextView) findViewById(R.id.lyric_words);
		lyric_words.setTextSize(15);
		lyric_words.setTextColor(Color.rgb(255, 255, 255));
		FontHelper.setTypeface_AvenirNextLTProRegular(getContext(), lyric_words);
		// Registering a listener makes the row clickable, so it consumes taps even though the
		// handler does nothing.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	public void setData(HashMap<String, Object> data)
	{
		// A missing key yields null text, and a value that is not a String throws
		// ClassCastException.
		words = (String) data.get(cfg_key.KEY_MSG);
		lyric_words.setText(words);
	}


}
