/*
 * Timeline row made of a text area, a music area and an option area from one layout, passing data,
 * state updates and recycling on to them. setData does nothing when the message id matches the one
 * last bound, so binding the same item again while scrolling costs little. Errors in background
 * setup, width sizing and the first two setData steps are caught and printed only in debug builds.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_key;

import java.util.HashMap;

import util.DataHelper;
import util.data.lg;

/**
 * 
 * @ClassName: TimelineContextView
 * @Description: 微口信地内容显示地布局
 */
public class TimelineContextView extends RelativeLayout {

	public HashMap<String, Object> orgData;
	Handler message_queue;
	public NormalContextItem MuzzikContext;
	public NormalMusicItem MuzzikMusic;
	public TimelineOptionItem MuzzikOption;

	/**
	 * Id of the last bound message. setData compares each new id with it to skip binding again.
	 */
	public String mark_msgid = "";

	public TimelineContextView(Context context) {
		this(context, null);
	}

	public TimelineContextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.timeline_item, this);

		MuzzikContext = (NormalContextItem) findViewById(R.id.context_area);
		MuzzikMusic = (NormalMusicItem) findViewById(R.id.music_area);
		MuzzikOption = (TimelineOptionItem) findViewById(R.id.option_area);

		try {
			setBackgroundResource(R.drawable.selector_base);
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
		// The option area gets the screen width minus 77.5 dp. For example, a width of 720 with
		// 77.5 dp converting to 155 gives 565.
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
		message_queue = msgQ;
	}

	public void setData(HashMap<String, Object> data, boolean isScrollFast,
			boolean isScrollSlow, boolean isScrollverySlow) {

		// The new id is stored before binding, so a bind that partly fails is not retried for the
		// same id.
		if (!mark_msgid.equals((String) data.get(cfg_key.KEY_MSGID))) {
			mark_msgid = (String) data.get(cfg_key.KEY_MSGID);
			try {
				MuzzikContext.setData(data, isScrollFast, isScrollSlow,
						isScrollverySlow);
			} catch (Exception e) {
				if (lg.isDebug())
					e.printStackTrace();
			}

			try {
				MuzzikMusic.setData(data, isScrollFast, isScrollSlow);
			} catch (Exception e) {
				if (lg.isDebug())
					e.printStackTrace();
			}

			// Unlike the two calls above, this is not wrapped, so an exception from the option
			// area reaches the caller.
			MuzzikOption.setData(data, isScrollFast, isScrollSlow);
		}
	}
	
	public void updateMusicButton() {
	
		MuzzikMusic.updateButton();
	}

	public void updateUI() {
	
		MuzzikContext.updateUI();
		MuzzikMusic.updateUI();
		MuzzikOption.updateUI();
	}

	public void updateAvatar() {
		MuzzikContext.updateAvatar();	
	}
	
	public void forceUpdateAvatar() {
		MuzzikContext.forceUpdateAvatar();
	}

	public void initMessage() {
		MuzzikContext.forceInitMessage();
	}

	public void updateCommentState() {
		MuzzikOption.updateCommentState();
	}

	public void updateShareState() {
		MuzzikOption.updateShareState();
	}

	public void updateReMuzzikState() {
		MuzzikOption.updateReMuzzikState();
	}

	/**
	 * The like state shows in both the music and option areas, so both refresh.
	 */
	public void updateLikeState() {
		MuzzikMusic.updateLikeState();
		MuzzikOption.updateLikeState();
	}
	
	public void updateFollowState(String uid, boolean isFollow){		
		MuzzikContext.updateFollowState(uid, isFollow);
	}

	public void recycle() {
		MuzzikContext.recycle();
		MuzzikMusic.recycle();
		MuzzikOption.recycle();
	}

	public void CommentSumAddOne() {
		MuzzikOption.CommentSumAddOne();
	}

	public void ReMuzzikSumAddOne() {
		MuzzikOption.ReMuzzikSumAddOne();
	}

	// the like state the server confirmed; the like count is read back from the pool
	public void isLike(boolean isLike) {
		// Sets the music area's moved flag to match the confirmed state before the option area
		// redraws its like display.
		if (isLike) {
			MuzzikMusic.move.SetIsMoved();
		} else {
			MuzzikMusic.move.SetIsNotMoved();
		}
		MuzzikOption.updateLikeState();
	}
}
