/*
 * Timeline row variant with a fade context area, a music area and an option area. Unlike
 * TimelineContextView it binds again on every setData call, and it keeps the track hash so that
 * updateProgress reaches only the row showing that track. After setIsParentMuzzik, setData hides
 * the option area instead of filling it, and nothing here clears that flag. Each data step except
 * the message-id read is wrapped, so one failing area does not stop the others.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_key;

import java.util.HashMap;

import util.DataHelper;
import util.data.lg;

/**
 * 
 * @ClassName: TimelineContextViewFade
 * @Description: 微口信打底地界面
 */
public class TimelineContextViewFade extends RelativeLayout {

	public String mark_msgid = "";

	public NormalContextItemFade MuzzikContext;
	public NormalMusicItem MuzzikMusic;
	public TimelineOptionItem MuzzikOption;
	boolean isParentMuzzik = false;
	String hash = "";

	public TimelineContextViewFade(Context context) {
		this(context, null);
	}

	public TimelineContextViewFade(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.timeline_item_fade, this);

		MuzzikContext = (NormalContextItemFade) findViewById(R.id.context_area);
		MuzzikMusic = (NormalMusicItem) findViewById(R.id.music_area);
		MuzzikOption = (TimelineOptionItem) findViewById(R.id.option_area);

		try {
			setBackgroundResource(R.drawable.selector_base);
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
		try {
			int cur_width = cfg_Device.getWidth(getContext());
			int endSpaceWidth = DataHelper.dip2px(getContext(), 77.5F);
			int itemWidth = cur_width - endSpaceWidth;
			MuzzikOption.getLayoutParams().width = itemWidth;
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	public void register(Handler msgQ, String Tag) {
		MuzzikContext.register(msgQ, Tag);
		MuzzikMusic.register(msgQ, Tag);
		MuzzikOption.register(msgQ, Tag);
	}

	/**
	 * isFling reaches only the context area; the music and option areas take the two scroll flags.
	 */
	public void setData(HashMap<String, Object> data, boolean isFling,
			boolean isScrollFast, boolean isScrollSlow) {
		mark_msgid = (String) data.get(cfg_key.KEY_MSGID);

		try{
			MuzzikMusic.setFadeData(data, isScrollFast, isScrollSlow);
			// Assigned only after setFadeData succeeds, so a failure leaves the previous hash in
			// place.
			hash = (String)data.get(cfg_key.KEY_MUSICHASH);
		}catch(Exception e){
			if (lg.isDebug())
				e.printStackTrace();
		}

		// setIsParentMuzzik must be called before setData for the option area to be hidden.
		if (!isParentMuzzik){
			try{
				MuzzikOption.setFadeData(data, isScrollFast, isScrollSlow);
			}catch(Exception e){
				if (lg.isDebug())
					e.printStackTrace();
			}
		}else{
			MuzzikOption.setVisibility(View.GONE);
		}

		try{
			MuzzikContext.setData(data, isFling);
		}catch(Exception e){
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	public void setIsParentMuzzik() {
		isParentMuzzik = true;
	}

	public void setPostedUsers() {
	}

	public void updateProgress(String hashCode, int progress) {
		// Progress is shown only when the given hash equals this row's stored track hash, after
		// DataHelper.IsEmpty has ruled out either side.
		if (DataHelper.IsEmpty(hashCode) || DataHelper.IsEmpty(hash))
			return;
		if (hash.equals(hashCode)) {
			MuzzikContext.updateProgress(progress);
		}
	}
	
	public void updateAvatar(){
		MuzzikContext.updateAvatar();
	}
	
	public void forceUpdateAvatar(){
		MuzzikContext.forceUpdateAvatar();
	}
	
	public void updateMusicButton() {	
		MuzzikMusic.updateButton();
	}
	
	public void updateUI() {		
		MuzzikMusic.updateUI();
		MuzzikOption.updateUI();
		// The context area is refreshed through its forced avatar update rather than a general UI
		// refresh.
		MuzzikContext.forceUpdateAvatar();
	}

}
