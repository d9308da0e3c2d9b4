/*
 * Shows a "current/total" play-time line and decides when to show or hide it. setCurrentPosition
 * is fed each position update, reads the total from PlayService, and keeps the text's alpha in
 * step with whether playback is still running. setDuration and ResetDuration start a fresh display
 * for a new total. The fields Duration and CurrentPositon hold the last values shown, and the
 * TextView's alpha doubles as the shown/hidden state that setCurrentPosition reads back. Hiding
 * either fades the text when isStackTop is true or removes it at once otherwise.
 */
package com.jallemex.Muzzik.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;

import service.PlayService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

public class PlayPosition extends RelativeLayout {

	TextView duration;

	String Duration;
	String CurrentPositon;
	
	Context mContext;

	public PlayPosition(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.play_position, this);

		duration = (TextView) findViewById(R.id.duration);
		UIHelper.InitTextView(context, duration, 3,7.5f, cfg_Font.FontColor.PlayNotice.FONT_COLOR_MUSIC_INFO, "");

	}


	public PlayPosition(Context context) {
		this(context, null);
		mContext=context;
	}

	public void preLoading() {
		duration.setText("00:00/" + PlayService.getDuration());
	}

	public void disappear() {
		disappearPositionAtOnce();
	}

	/**
	 * The finish key hides the text, and any other value becomes the new current position.
	 */
	public boolean setCurrentPosition(String from, String currentPostion,
			boolean isStackTop) {
		boolean needDisappear = false;
		
		if (cfg_key.KEY_PLAY_FINISH.equals(currentPostion)) {
			if (isStackTop) {
				disappearPosition();
			} else {
				disappearPositionAtOnce();
			}
		} else {
			CurrentPositon = currentPostion;
			Duration = PlayService.getDuration();

			duration.setText(CurrentPositon + "/" + Duration);

			// A total of 00:00 is handled like the finish key: the text is hidden and no show
			// animation runs.
			if ("00:00".equals(Duration)) {
				if (lg.isDebug()) {
					lg.e(lg.fromHere(), from,"setDuration = 00:00"
							+ " equals(Duration)");
				}
				if (isStackTop) {
					disappearPosition();
				} else {
					disappearPositionAtOnce();
				}
			} else {
				// Alpha becomes 1 while DataHelper.frontStringIsSmaller ranks the position below
				// the total and 0 otherwise, and it is left unchanged when either string is empty.
				if ((!DataHelper.IsEmpty(CurrentPositon)&&!DataHelper.IsEmpty(PlayService.getDuration()))) {
					if(DataHelper.frontStringIsSmaller(CurrentPositon, PlayService.getDuration())){
						duration.setAlpha(1);
					}else {
						duration.setAlpha(0);
					}
				}
				
				// Below 0.1 the text counts as hidden, so it either triggers
				// PlayService.PlayFinish (forced total at the finish key and ranked below the
				// position) or replays the show animation.
				if (duration.getAlpha() < 0.1) {
					if (lg.isDebug()) {
						lg.e(lg.fromHere(), from,"duration is hide, currentPostion = " + currentPostion
								+ " duration = " +PlayService.getforaceDuration() + " text = "
								+ duration.getText().toString());
					}
					if (cfg_key.KEY_PLAY_FINISH
							.equals(currentPostion) || cfg_key.KEY_PLAY_FINISH
							.equals(PlayService.getforaceDuration())) {
						if(DataHelper.frontStringIsSmaller(PlayService.getforaceDuration(), currentPostion)){
							PlayService.PlayFinish();
						}
						
					} else {
						AnimationHelper.addTimeShowAnimation(duration);
					}
				}
			}
		}
		
		
		
		return needDisappear;
	}
	
	public void disappearPosition() {
		
		AnimationHelper.addTimeDisappearAnimation(duration);
	}

	@SuppressLint("NewApi")
	public void disappearPositionAtOnce() {
		duration.clearAnimation();
		// Build.VERSION.SDK is a string compared with "10", because View.setAlpha exists only from
		// API 11, so older systems hide the text with GONE instead.
		if(DataHelper.frontStringIsBigger(Build.VERSION.SDK,"10")){
			duration.setAlpha(0);
		}else {
			duration.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Ignores the finish key and restarts the display at 00:00 against the new total, unless the
	 * stored total is 00:00, in which case it only hides the text.
	 */
	public void setDuration(String from, String duration_) {
		if (!cfg_key.KEY_PLAY_FINISH.equals(duration_)) {
			if ("00:00".equals(Duration)) {
				if (lg.isDebug()) {
					lg.e(lg.fromHere(), from,"setDuration = 00:00"
							+ " equals(Duration)");
				}
				disappearPositionAtOnce();
			} else {
				Duration = duration_;
				CurrentPositon = "00:00";
				
				duration.setText(CurrentPositon + "/" + Duration);
				AnimationHelper.addTimeShowAnimation(duration);
				
				if (lg.isDebug()) {
					lg.e(lg.fromHere(), from,"setDuration = " + Duration);
				}
			}
		}
	}

	/**
	 * Unlike setDuration, the position comes from PlayService rather than 00:00, and there is no
	 * 00:00 check.
	 */
	public void ResetDuration(String from, String duration_) {
		if (!cfg_key.KEY_PLAY_FINISH.equals(duration_)) {
				Duration = duration_;
				CurrentPositon = PlayService.getCurrentPosition();
				
				duration.setText(CurrentPositon + "/" + Duration);
				AnimationHelper.addTimeShowAnimation(duration);
				if (lg.isDebug()) {
					lg.e(lg.fromHere(), from,"setDuration = " + Duration);
				}
		}
	}

}
