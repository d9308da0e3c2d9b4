/*
 * Lays out a card with the user's name, their words, the chosen music's name and artist, and
 * today's date. Both constructors inflate the layout and cache the five text views through
 * initView, and setMuzzikInfo then fills and styles them. Text comes from UgcProfile, UserProfile
 * and the ChoseMusic cache read through ConfigHelper.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_cache;
import config.cfg_key;

import java.util.Calendar;

import profile.UgcProfile;
import profile.UserProfile;

import util.DataHelper;
import util.data.ConfigHelper;
import util.ui.FontHelper;
import util.ui.UIHelper;

public class ShareMomentImageMuzzik extends RelativeLayout
{

	TextView time;
	TextView name;
	TextView msg;
	TextView musicName;
	TextView musicArtist;
	
	public ShareMomentImageMuzzik(Context context)
	{
		this(context,null);
	}

	public ShareMomentImageMuzzik(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initView();
	}
	
	/**
	 * Inflates directly into this layout, so the child ids resolve through this view's own
	 * findViewById.
	 */
	public void initView()
	{
		inflate(getContext(), R.layout.share_moment_image_muzzik, this);
		
		time = (TextView) findViewById(R.id.time);
		name = (TextView) findViewById(R.id.name);
		msg = (TextView) findViewById(R.id.msg);
		musicName = (TextView) findViewById(R.id.music_name);
		musicArtist = (TextView) findViewById(R.id.music_artist);
	}
	
	public void setMuzzikInfo()
	{
		Calendar c = Calendar.getInstance();
    	UIHelper.setImageViewResource(getContext(), (ImageView) findViewById(R.id.compost_play), R.drawable.icon_compose_setp_four_play);
		
		//布局的微调
		int width = cfg_Device.getWidth(getContext());
		// msg_area sits to the right of a 284dp disc plus a 6.5dp gap and takes the rest of the
		// screen width. Its top margin centres its 190dp height within a square as tall as the
		// screen is wide. If dip2px gives 2 px per dp on a 1080 px screen, the disc is 568, the
		// gap 13, the width 499, the left margin 581, the height 380 and the top margin 350.
		int widthOfDisc = DataHelper.dip2px(getContext(), 284);
		// The cast requires msg_area to sit in a FrameLayout, and the params object is edited in
		// place.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.msg_area).getLayoutParams();
		params.height = DataHelper.dip2px(getContext(), 190);
		params.width = width - (DataHelper.dip2px(getContext(), 06.5f) + widthOfDisc);
		params.leftMargin = DataHelper.dip2px(getContext(), 06.5f) + widthOfDisc;
		params.topMargin = (width - params.height) / 2;
		
		FontHelper.setTypeface_HYQuanTangShiF(getContext(), name);
		FontHelper.setTypeface_HYQuanTangShiF(getContext(), msg);
		FontHelper.setTypeface_HYQuanTangShiF(getContext(), musicName);
		FontHelper.setTypeface_HYQuanTangShiF(getContext(), musicArtist);
		FontHelper.setTypeface_HYQuanTangShiF(getContext(), time);

		msg.setText(UgcProfile.getSpeakWords());
		name.setText(UserProfile.getName());
		musicName.setText(ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getContext(), cfg_key.KEY_MUSICNAME));
		musicArtist.setText(ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getContext(), cfg_key.KEY_MUSICARTIST));
		// Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded, so a single-digit
		// month or day prints as one digit.
		time.setText(c.get(Calendar.YEAR) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.DAY_OF_MONTH));
		
		msg.setTextColor(Color.rgb(119, 119, 119));
		time.setTextColor(Color.rgb(85, 85, 85));
		name.setTextColor(Color.rgb(85, 85, 85));
		musicName.setTextColor(Color.rgb(242, 106, 61));
		musicArtist.setTextColor(Color.rgb(242, 106, 61));
		
		// setTextSize with a single float argument uses scaled sp units.
		msg.setTextSize(8.50f);
		time.setTextSize(6);
		name.setTextSize(10.50f);
		musicName.setTextSize(8.50f);
		musicArtist.setTextSize(7);
		
		TextPaint paint = name.getPaint();
		// Fake bold on the name's paint thickens the glyphs of the typeface set above.
		paint.setFakeBoldText(true);
	}
}
