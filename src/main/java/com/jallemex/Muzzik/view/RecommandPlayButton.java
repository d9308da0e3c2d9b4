/*
 * Shows a play icon whose image is picked by a colour index. setColor stores the index and redraws
 * at once. Stop and Play both show the static play image for that index: 0 for blue, 1 for pink, 2
 * for orange, and any other value for blue.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

public class RecommandPlayButton extends RelativeLayout {
	MuzzikImageView icon;
	int res_play;
	Context mContext;
	int res1 = R.drawable.icon_loading_1;
	int res2 = R.drawable.icon_loading_2;
	int res3 = R.drawable.icon_loading_3;
	int res4 = R.drawable.icon_loading_4;
	int position = 0;
	/**
	 * A small colour index, not an ARGB value; left at 0 it gives the blue image.
	 */
	int Color;

	public RecommandPlayButton(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout and looks up icon.
	 */
	public RecommandPlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.recommand_play_button, this);
		icon = (MuzzikImageView) findViewById(R.id.play_button_icon);
	}

	public void setColor(int color) {
		Color = color;
		Stop();
	}
	
	public void Stop() {
		switch (Color) {
		case 0:
			icon.setImageResource(R.drawable.icon_recommand_play_blue);
			break;
		case 1:
			icon.setImageResource(R.drawable.icon_recommand_play_pink);
			break;
		case 2:
			icon.setImageResource(R.drawable.icon_recommand_play_orange);
			break;

		default:
			icon.setImageResource(R.drawable.icon_recommand_play_blue);
			break;
		}
	}

	public void Play() {
		Stop();
	}
}
