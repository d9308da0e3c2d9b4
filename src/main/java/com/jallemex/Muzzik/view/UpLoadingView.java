/*
 * Draws an upload progress bar as this view's background, building for the current colour and
 * progress a drawable sized to the device screen. SetBlue, SetPink or SetOrange picks the colour
 * and the file path, then draws that file's progress as read from TransferProgress. Init draws the
 * colour's starting drawable and restores full opacity. Disappear runs the exit animation and
 * removes the file's TransferProgress entry. Blue is the default colour.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Device;

import datatype.TransferProgress;

import util.Animination.AnimationHelper;
import util.data.lg;
import util.ui.ImgHelper;

/**
 * 上传进度自定义view
 * this is the widget to show the progress-bar for the upload progress
 */
public class UpLoadingView extends RelativeLayout {
	String TAG = "UpLoadingView";
	/**
	 * Holds the colour name that getColor returns; the int field color drives the drawing, and
	 * each Set method updates both together.
	 */
	private String color_ = "Blue";
	private String filePath = "";
	private LayoutInflater inflater;
	final int COLOR_PINK = 0;
	final int COLOR_ORANGE = 1;
	final int COLOR_BLUE = 2;
	private int color = COLOR_BLUE;
	private Context mContext;
	public UpLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.xmuzzik_loading, this);
	}
	public UpLoadingView(Context context) {
		this(context,null);
		mContext = context;
	}
	/**
	 * Starts at -1 so the first setProgress call always draws, whatever value it receives.
	 */
	int last_progress = -1;
	public void setProgress(int progress){
		// A repeated value is skipped so no new screen-sized drawable is built; the value is
		// recorded before drawing, so if the helper returns null, a retry with the same value also
		// draws nothing.
		if(last_progress != progress){
			last_progress = progress;
		    switch (color) {
			case COLOR_PINK:
				
				 Drawable d1 =ImgHelper.makePinkProgress(cfg_Device.getWidth(mContext), cfg_Device.getHeight(mContext),progress);
				 if(d1 != null){
					 setBackgroundDrawable(d1);
				 }
				break;
				
			 case COLOR_ORANGE:
				 Drawable d2 =ImgHelper.makeOrangeProgress(cfg_Device.getWidth(mContext), cfg_Device.getHeight(mContext),progress);
				 if(d2 != null){
					 setBackgroundDrawable(d2);
				 }
				break;
				
			 // Covers COLOR_BLUE and any other value; as in the other branches, a null drawable
			 // keeps the old background.
			 default:
				 Drawable d3 =ImgHelper.makeBlueProgress(cfg_Device.getWidth(mContext), cfg_Device.getHeight(mContext),progress);
				 if(d3 != null){
					 setBackgroundDrawable(d3);
				 }
		}
			    
		}
	}
	
	public void Disappear(){
		this.clearAnimation();
		AnimationHelper.addUploadProgressOutAnimation(this);
		// Removes the entry for the path stored by the last Set or Init call.
		TransferProgress.remove(filePath);
	}
	
	public void SetBlue(String filePath_){
		color_ = "Blue";
		color = COLOR_BLUE;
		filePath = filePath_;
		// Draws at once from the stored progress for this path, still subject to the
		// repeated-value check in setProgress.
		setProgress(TransferProgress.getProgress(filePath_));
	}
	
	public void SetPink(String filePath_){
		color_ = "Pink";
		color = COLOR_PINK;
		filePath = filePath_;
		setProgress(TransferProgress.getProgress(filePath_));
	}
	
	public void SetOrange(String filePath_){
		color_ = "Orange";
		color = COLOR_ORANGE;
		filePath = filePath_;
		setProgress(TransferProgress.getProgress(filePath_));
	}
	
	public String getColor(){
		return color_;
	}
	
	/**
	 * Uses the colour chosen by an earlier Set call, or blue by default; it does not reset
	 * last_progress.
	 */
	public void Init(String filePath_){
		filePath = filePath_;
		this.setAlpha(1f);
		lg.i(lg.fromHere(),TAG, "" + filePath_);
		switch (color) {
			case COLOR_PINK:
				Drawable d1 =ImgHelper.makePinkInitProgress();
				if(d1 != null){
					 setBackgroundDrawable(d1);
				}
				break;
			case COLOR_ORANGE:
				Drawable d2 =ImgHelper.makeOrangeInitProgress();
				if(d2 != null){
					 setBackgroundDrawable(d2);
				}
				break;
			default:
				Drawable d3 =ImgHelper.makeBlueInitProgress();
				if(d3 != null){
					 setBackgroundDrawable(d3);
				}
				break;
		}
	}

}
