/*
 * An editable lyric box for a user-made post that always uses the font chosen in UgcProfile.
 * Visiable resets size, color, dotted border and font before showing it. The color can be flipped,
 * set outright, or reset along with the text, and the size scales from a progress value stored for
 * getScaleProgress.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Font;

import profile.UgcProfile;

import util.ui.FontHelper;
import util.ui.UIHelper;

public class UgcEditLyric extends FrameLayout {
	FrameLayout layout;	// the root layout of the whele item.
	EditText lyric_words;
	int CurrentColor = UgcProfile.getColor();	// set default shit
	int progress = 0;
	
	public UgcEditLyric(Context context) {
		this(context, null);
	}
	
	public UgcEditLyric(Context context,AttributeSet attrs) {
		super(context, attrs, 0);
		
		View.inflate(context, R.layout.ugc_edit_lyric, this);
		
		layout = (FrameLayout) findViewById(R.id.layout);
		lyric_words = (EditText) findViewById(R.id.lyric_words);
		lyric_words.setTextSize(UgcProfile.BASE_FONT_SIZE);	// set the basic font size.
		lyric_words.setTextColor(UgcProfile.getColor());
		
		FontHelper.setTypeface_HYQuanTangShiF(getContext(), lyric_words);
	}
	
	public void Visiable(){
		lyric_words.setTextSize(UgcProfile.BASE_FONT_SIZE);	// set the basic font size.
		// Keeps the tracked color in step with the shown one, so getCurrentColor returns the
		// profile color after this.
		CurrentColor = UgcProfile.getColor();
		lyric_words.setTextColor(UgcProfile.getColor());
		lyric_words.setBackgroundResource(R.drawable.dotted_line);	// nothing had been selected visiable now.
		updateFontType();	// update the gont type here.
		setVisibility(View.VISIBLE);
	}
	
	public void updateFontType(){
		UIHelper.SetTextViewTypeface(getContext(), lyric_words, UgcProfile.getFontName(), UgcProfile.getFontType(),UgcProfile.getFontHash());
	}
	
	public void hideDottedLine(){
		lyric_words.setBackgroundResource(0);
	}
	
	public void UpdateColor(){
		// Black becomes white; any other color becomes black.
		if(cfg_Font.FontColor.BLACK == CurrentColor){
			CurrentColor = cfg_Font.FontColor.WHITE;
		}else{
			CurrentColor = cfg_Font.FontColor.BLACK;
		}
		lyric_words.setTextColor(CurrentColor);
	}
	
	public void resetColor(int color){
		// Sets an explicit color, which a later setText or Visiable replaces with the profile
		// color.
		CurrentColor = color;
		lyric_words.setTextColor(CurrentColor);
	}
	
	public int getCurrentColor(){
		return CurrentColor;
	}
	
	public int getLeftMargin(){
		// LayoutParams here is FrameLayout's nested class, so the text field's parent must be a
		// FrameLayout.
		LayoutParams params = (LayoutParams) lyric_words.getLayoutParams();
		return params.leftMargin;
	}
	
	public int getTopMargin(){
		LayoutParams params = (LayoutParams) lyric_words.getLayoutParams();
		return params.topMargin;
	}
	
	public int getScaleProgress(){
		return progress;
	}
	
	public void resetFontSize(int progress){
		this.progress = progress;
		// Progress 10 gives BASE_FONT_SIZE + 5 sp; getScaleProgress returns the stored value.
		lyric_words.setTextSize(UgcProfile.BASE_FONT_SIZE + (float)(progress * 5.0) / 10.0f);
	}
	
	/**
	   * 获取当前的字体的大小
	  */
	public float getFontSize(){
		// In pixels, unlike the sp value set in resetFontSize.
		return lyric_words.getTextSize();
	}
	
	// get the lyrics associated with this ugc.
	public String getLyric(){
		return lyric_words.getText().toString();
	}
	
	public void setText(String text) {
		lyric_words.setText(text);
		CurrentColor = UgcProfile.getColor();
		lyric_words.setTextColor(UgcProfile.getColor());	
	}
	
	public void reLayout(int width,int height,int left,int top) {
		// Places the inner frame at 0,0; left and top do not affect it.
		layout.layout(0, 0, width, height);
	}
	
	public int getWidthEx(){
		// Zero until the field has been laid out.
		return lyric_words.getWidth();
	}
	
	public int getHeightEx(){
		return lyric_words.getHeight();
	}
}
