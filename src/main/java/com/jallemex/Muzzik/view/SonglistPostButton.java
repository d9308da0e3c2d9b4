/*
 * Play button for a song list that inflates a layout holding one ImageView and swaps that view's
 * background between a default drawable and a coloured one. setColor, or setPink, setOrange or
 * setBlue directly, only picks the coloured drawable into RESOURCE_POST. Nothing is redrawn until
 * isAtPlayItem applies it, and isNormal puts the default back.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

/**
 * 
 * @ClassName: SonglistPostButton
 * @Description: 歌单详情页面自定义的播放按钮
 * 
 */
public class SonglistPostButton extends RelativeLayout {

	ImageView icon = null;
	/**
	 * Drawable for the playing state. It equals DEFAULT_POST until a colour setter replaces it, so
	 * isAtPlayItem before any colour choice shows the default look.
	 */
	int RESOURCE_POST = R.drawable.icon_songlist_post;
	int DEFAULT_POST = R.drawable.icon_songlist_post;
	
	Context mContext = null;
	
	public SonglistPostButton(Context context) {
		this(context,null);
	}
	
	/**
	 * 初始化播放按钮
	 * @param context
	 * @param attrs
	 */
	public SonglistPostButton(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		LayoutInflater paramLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		paramLayoutInflater.inflate(R.layout.songlist_play_button,this);
		icon = (ImageView)findViewById(R.id.songlist_play);
	}
	
	/**
	 * 设定播放按钮颜色,默认是蓝色
	 * @param iColor	1-pink,2-orange
	 */
	public void setColor(int iColor){
		// Any value other than 1 or 2, including 0 and negative numbers, selects blue.
		switch(iColor){
			case 1:
				setPink();
				break;
			case 2:
				setOrange();
				break;
			default:
				setBlue();
				break;
		}
	}
	
	public void setPink(){
		RESOURCE_POST = R.drawable.icon_songlist_post_pink;
	}
	
	public void setOrange(){
		RESOURCE_POST = R.drawable.icon_songlist_post_orange;
	}
	
	public void setBlue(){
		RESOURCE_POST = R.drawable.icon_songlist_post_blue;
	}
	
	/**
	 * 播放状态
	 */
	public void isAtPlayItem(){
		// findViewById gives null when the layout has no songlist_play view, and the call is then
		// skipped.
		if(null!=icon){
			icon.setBackgroundResource(RESOURCE_POST);
		}
	}
	
	/**
	 * 普通状态
	 */
	public void isNormal(){
		if(null!=icon){
			icon.setBackgroundResource(DEFAULT_POST);
		}
	}
}
