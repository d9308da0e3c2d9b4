/*
 * Shows one lyric line for a user-made post in one of two modes chosen by isChoseLyric. While it
 * is false, setData uses a fixed typeface and cuts the text to fit one line. Once
 * needChoseFontType or showActionButton sets it, the text may wrap and takes the font chosen in
 * UgcProfile. Callers can flip the color between black and white, scale the size from a progress
 * value, and read back margins, size, color and text.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import profile.UgcProfile;

import util.DataHelper;
import util.data.lg;
import util.ui.FontHelper;
import util.ui.UIHelper;

public class UgcChoseLyric extends RelativeLayout {
	FrameLayout layout;	// put all of these shit into a middle layer.
	TextView lyric_words;
	ImageView chose_lyric_undo;
	String words; 
	Handler message_queue;
	String tag;
	/**
	 * Read from UgcProfile when the view is built; setData resets it and UpdateColor flips it.
	 */
	int CurrentColor = UgcProfile.getColor();	// set default shit
	/**
	 * Mode switch; no method here sets it back to false.
	 */
	boolean isChoseLyric = false;
	int progress = 0;
	public UgcChoseLyric(Context context) {
		this(context, null);
	}
	
	public UgcChoseLyric(Context context,AttributeSet attrs) {
		super(context, attrs, 0);
		
		View.inflate(context, R.layout.ugc_chose_lyric, this);
		
		layout = (FrameLayout) findViewById(R.id.layout);
		lyric_words = (TextView) findViewById(R.id.lyric_words);
		lyric_words.setTextSize(UgcProfile.BASE_FONT_SIZE);	// set the basic font size.
		lyric_words.setTextColor(UgcProfile.getColor());
		FontHelper.setTypeface_AvenirNextLTProBold(getContext(), lyric_words);
	}
	
	public void needChoseFontType() {
		isChoseLyric = true;
	}
	
	public void showActionButton(){
		needChoseFontType();
		lyric_words.setTextSize(UgcProfile.BASE_FONT_SIZE);	// set the basic font size.
		lyric_words.setSingleLine(false);
		showDottedLine();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lyric_words.getLayoutParams();
		// 22.5 dp on each side, converted to pixels for this device.
		params.leftMargin = DataHelper.dip2px(getContext(), 22.5f);
		params.rightMargin = DataHelper.dip2px(getContext(), 22.5f);
	}
	
	public void showDottedLine(){
		lyric_words.setBackgroundResource(R.drawable.dotted_line);
	}
	
	public void hideDottedLine(){
		lyric_words.setBackgroundResource(0);
	}
	
	public void register(Handler msgQ,String tag) {
		this.message_queue = msgQ;
		this.tag = tag;
	}
	
	public void Visiable(){
		lyric_words.setTextSize(UgcProfile.BASE_FONT_SIZE);	// set the basic font size.
		lyric_words.setTextColor(UgcProfile.getColor());
		lyric_words.setBackgroundResource(R.drawable.dotted_line);	// nothing had been selected visiable now.
		updateFontType();	// update the gont type here.
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Black becomes white; white or any other color becomes black.
	 */
	public void UpdateColor(){
		if(cfg_Font.FontColor.BLACK == CurrentColor){
			CurrentColor = cfg_Font.FontColor.WHITE;
		}else{
			CurrentColor = cfg_Font.FontColor.BLACK;
		}
		lyric_words.setTextColor(CurrentColor);
	}
	
	public int getCurrentColor(){
		return CurrentColor;
	}
	
	public void setData(HashMap<String,Object> data){
		// Runs before the text is set, so the typeface matches the current mode.
		updateFontType();	// here should always update the font hash from this 
		words = (String) data.get(cfg_key.KEY_MSG);
		if(!isChoseLyric){
			try {
				TextPaint txtPaint = new TextPaint();
				txtPaint.setAntiAlias(true);
				txtPaint.setTypeface(FontHelper.getTypeface_HYQuanTangShiF(getContext()));
				txtPaint.setTextSize(UgcProfile.BASE_FONT_SIZE);
				// shorten the text with "..." until it fits into one line.
				while(true){
					int len = words.length();
					StaticLayout layout = new StaticLayout(words,txtPaint,DataHelper.dip2px(getContext(), 100),Layout.Alignment.ALIGN_NORMAL,1f,0,true);
					if(1 < layout.getLineCount()){
						int unit = 3;
						// Each outer pass trims one character before the ellipsis. For "abcdefgh",
						// the first pass yields "abcde..." (still 8 long, so the inner loop runs
						// again) and then "abcd..."; the next pass gives "abc...". The text is
						// measured against a width of 100 dp.
						while(words.length()>=len)
						{
							// If len is smaller than unit, the substring index goes negative and
							// throws; the catch below then leaves words at its last value, which
							// setText shows.
							words = words.substring(0, len-unit);
							words += "...";
							unit++;
						}
					}else
						break;
				}
			} catch (Exception e) {
				if(lg.isDebug()){
					e.printStackTrace();
				}
			}
		}
		lyric_words.setText(words);
		lyric_words.setTextColor(UgcProfile.getColor());
		CurrentColor = UgcProfile.getColor();	// chage the color of the ugc object.
	}
	
	// update the font type when the type changed.
	public void updateFontType(){
		if(isChoseLyric){
			UIHelper.SetTextViewTypeface(getContext(), lyric_words, UgcProfile.getFontName(), UgcProfile.getFontType(),UgcProfile.getFontHash());			
		}else{
			FontHelper.setTypeface_HYQuanTangShiF(getContext(), lyric_words);
		}
	}
	
	public int getLeftMargin(){
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lyric_words.getLayoutParams();
		return params.leftMargin;
	}
	
	public int getTopMargin(){
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lyric_words.getLayoutParams();
		return params.topMargin;
	}
	
	public int getScaleProgress(){
		return progress;
	}
	
	public void resetFontSize(int progress){
		this.progress = progress;
		// Adds half the progress to the base size in sp: progress 10 gives BASE_FONT_SIZE + 5.
		lyric_words.setTextSize(UgcProfile.BASE_FONT_SIZE + (float)(progress * 5.0) / 10.0f);
	}
	
	/**
	   * 获取当前的字体的大小
	  */
	public float getFontSize(){
		// Returns the size in pixels, so it is not the sp value set by resetFontSize.
		return lyric_words.getTextSize();
	}
	
	// get the lyrics associated with this ugc.
	public String getLyric(){
		return lyric_words.getText().toString();
	}
	
	public void setText(String text) {
		lyric_words.setText(text);
		lyric_words.setTextColor(UgcProfile.getColor());	
	}
	
	public void reLayout(int width,int height,int left,int top) {
		// Lays the inner frame out from 0,0 at the given size; left and top do not change its
		// placement.
		layout.layout(0, 0, width, height);
	}
}
