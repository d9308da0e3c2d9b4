/*
 * Wraps a single UgcChoseLyric, forwards data to it, and marks selection by showing or hiding its
 * dotted border.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import java.util.HashMap;

// 显示Ugc的歌词的一个容器
public class UgcLyricItem extends RelativeLayout {
	UgcChoseLyric lyric;

	public UgcLyricItem(Context context) {
		this(context, null);
	}

	public UgcLyricItem(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		
		View.inflate(context, R.layout.ugc_lyric_item, this);
		
		// The id must name a UgcChoseLyric in the inflated layout, or the cast throws.
		lyric = (UgcChoseLyric) findViewById(R.id.lyric);
	}
	
	public void setData(HashMap<String, Object> data) {
		lyric.setData(data);
	}
	
	public void Selecte(){
		lyric.showDottedLine();
	}
	
	public void UnSelecte(){
		lyric.hideDottedLine();
	}
}
