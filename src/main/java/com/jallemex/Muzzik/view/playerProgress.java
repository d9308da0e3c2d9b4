/*
 * Draws the playback bar: elapsed and total time labels, a colored fill, a white remainder and a
 * cursor image, all scaled against one pixel width fixed at construction. updatePosition is the
 * per-tick entry point. It first calls setCurrentPosition, which refreshes the labels and may
 * advance the queue. It then sets the fill and cursor from PlayService's percentage, or from
 * position over duration when that percentage is negative. reset and resetResources recolor fill
 * and cursor from a color code, and the constructor uses PlayQueue's current one.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;

import config.cfg_Device;
import config.cfg_Font;
import config.cfg_key;

import service.PlayService;

import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

public class playerProgress extends RelativeLayout {
	TextView player_progress;
	TextView player_duration;
	View progress_show_progress;
	View progress_show_white;
	View fade_progess;
	ImageView progress_cursor;
	Context mContext;
	/**
	 * Last percentage read by updateCursor(); it is overwritten on every call and read nowhere
	 * else in this class.
	 */
	double currentProgress;
	/**
	 * Pixel span that stands for 100 percent: screen width minus one margin on each side, e.g. if
	 * dip2px gives 24 for the 8dp margin, a 1080 px screen gives Width 1032.
	 */
	int Width = 0;  //全部的宽度
	int   margin = 0 ;
	public playerProgress(Context context) {
		this(context,null);
	}

	public playerProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.player_progress, this);
		player_progress = (TextView)findViewById(R.id.tv_player_progress);
		player_duration = (TextView)findViewById(R.id.tv_player_duration);
		progress_show_progress = (View)findViewById(R.id.progress_show_progress);
		progress_show_white    = (View)findViewById(R.id.progress_show_white);
		fade_progess = (View)findViewById(R.id.fade_progess);
		progress_cursor = (ImageView)findViewById(R.id.progress_cursor);
		UIHelper.InitTextView(context,player_progress, 3, 7.5f, cfg_Font.FontColor.PlayNotice.FONT_COLOR_MUSIC_INFO, "");
		UIHelper.InitTextView(context,player_duration, 3, 7.5f, cfg_Font.FontColor.PlayNotice.FONT_COLOR_MUSIC_INFO, "");
		margin = DataHelper.dip2px(mContext, 8);
		Width = cfg_Device.getWidth(mContext) - margin*2 ;
		// Applies the current color at once, so the bar matches it before any reset call.
		resetResources(PlayQueue.getCurrentPlayColor());
	}
	
	/**
	 *  更新当前播放器播放的进度
	 * 		1:得到当前播放的进度位置
	 * 		2：更新进度条，当前播放的时间
	 */
	public void updatePosition(){
		setCurrentPosition();   
		int progress = (int) PlayService.getPlayProgress();
		// On a negative percentage the value is derived from the integer position and duration,
		// e.g. 30 of 120 gives 25; a zero duration throws, and the empty catch leaves bar and
		// cursor unchanged.
		if ( progress < 0 ) {
			try {
				int currentPosition = PlayService.getIntCurrentPosition();
				int totalPostion = PlayService.getIntDuration();
				// The assignment inside the call lets the same derived value place the cursor.
				updateImgProgress(progress = (currentPosition*100)/totalPostion);
				updateCursor(progress);
			}catch (Exception e) {
			}
		}else {
			// Each of these methods reads PlayService's percentage again rather than reusing the
			// value above.
			updateImgProgress();
			updateCursor();
		}
	}
	
	/**
	 * 如果事实音频位置进度大于0,则根据实时更新playerCursor的位置
	 */
	public void updateCursor() {
		try {
			currentProgress = PlayService.getPlayProgress() ;   //获取实时播放的音频进度
			// A zero reading leaves the cursor where it is; a negative one is raised to 1, so the
			// cursor sits just past the start.
			if ((double)0 != currentProgress) {
				if ( currentProgress < (double)0 ) {
					currentProgress = (double)1 ;	
				}
				updateCursor(currentProgress);
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
        		e.printStackTrace();
        	}
		}
		return;
	}
	
	/**
	 *  重置音频播放进度
	 *  1:更新播放进度的颜色 ,progress_show_progress ,fade_progess
	 *  2:更新进度条到进度为0
	 *  3: 更新播放器的播放进度
	 * @param iColor
	 */
	public void reset(int iColor) {
		try {
			resetResources(iColor);
			updateCursor(0) ;
			updateImgProgress(0);
		} catch (Exception e) {
			if (lg.isDebug()) {
        		e.printStackTrace();
        	}
		}
	}
	
	/**
	 * 更换了音频的颜色
	 * @param iColor
	 */
	public void resetResources(int iColor) {
		try {
			// Code 1 gives pink, 2 orange, and any other value the blue default; the cursor image
			// and both colored views change together, while the white part keeps its color.
			switch (iColor) {
			case 1:
				progress_cursor.setImageResource(R.drawable.icon_progress_cursor_pink);
				progress_show_progress.setBackgroundColor(Color.rgb(242, 109, 125));
				fade_progess.setBackgroundColor(Color.rgb(242, 109, 125));
				break;
			case 2:
				progress_cursor.setImageResource(R.drawable.icon_progress_cursor_orange);
				progress_show_progress.setBackgroundColor(Color.rgb(254, 164, 44));
				fade_progess.setBackgroundColor(Color.rgb(254, 164, 44));
				break;
			default:
				progress_cursor.setImageResource(R.drawable.icon_progress_cursor_blue);
				progress_show_progress.setBackgroundColor(Color.rgb(4, 160, 191));
				fade_progess.setBackgroundColor(Color.rgb(4, 160, 191));
				break;
			}
		} catch (Exception e) {
		}
		
		return;
	}
	
	/**
	 * 更新播放进度的圆圈的位置
	 * @param progress
	 */
	public void updateCursor(double progress) {
		try {
			// The left margin is the truncated share of Width, e.g. 25 percent of 1032 gives 258
			// px; the cast expects the cursor's params to be FrameLayout ones, and setLayoutParams
			// applies the new margin.
			int width = (int) (Width * progress / 100) ;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progress_cursor.getLayoutParams();
			params.setMargins(width, params.topMargin, params.rightMargin, params.bottomMargin); 
			progress_cursor.setLayoutParams(params);
		} catch (Exception e) {
			if (lg.isDebug()) {
        		e.printStackTrace();
        	}
		}
		
		return;
	}	
	
	/**
	 * Truncates the service's percentage to int before sizing the bar, e.g. 42.9 becomes 42.
	 */
	public void updateImgProgress(){
		try {
			updateImgProgress((int) PlayService.getPlayProgress()) ; 
		} catch (Exception e) {
			if (lg.isDebug()) {
        		e.printStackTrace();
        	}
		}
	}
	/**
	 *  更新音频正在缓慢加载的loading进度条长度   （50 表示加载了音频的50%）
	 * @param progress
	 */
	public void updateImgProgress(int progress){
		try {
			FrameLayout.LayoutParams prams = (FrameLayout.LayoutParams) progress_show_progress.getLayoutParams();
			// Integer math keeps the colored and white widths summing to exactly Width, e.g. 33 of
			// 1032 gives 340 and 692, and 100 gives 1032 and 0.
			prams.width  =  ( Width*progress/100 ) ; 
			prams.leftMargin = margin ;
			prams = (FrameLayout.LayoutParams) progress_show_white.getLayoutParams();
			prams.width  =  ( Width - Width*progress/100 ) ;   
			prams.rightMargin = margin ;
		} catch (Exception e) {
			if (lg.isDebug()) {
        		e.printStackTrace();
        	}
		}
	}
	
	/**
	 * 根据结束时间和当前进度时间更新播放进度显示
	 * 		1:如果当前播放进度时间为KEY_PLAY_FINISH的时候
	 * 				不更新播放的进度时间
	 * 		2：如果当前播放进度的位置更新到了结束位置，则直接进行切歌
	 */
	public void setCurrentPosition(){
		try {
			String cduration = PlayService.getCurrentPosition();
			String duration = PlayService.getDuration();
			// When the position text equals the finish key, the labels stay as they are and the
			// queue is not advanced.
			if ( cfg_key.KEY_PLAY_FINISH.equals(cduration) ) {
				return ;
			}
			player_progress.setText(cduration);  //得到当前的播放进度
			player_duration.setText(duration);  //总时间
			// This runs before updatePosition resizes the bar, so on the tick that passes the
			// total the queue moves on first.
			if (DataHelper.frontStringIsBigger(cduration, duration) ) { //判断播放结束，进行播放下一个task
				PlayQueue.nextTask();
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
        		e.printStackTrace();
        	}
		}
		return ;
	}
}
