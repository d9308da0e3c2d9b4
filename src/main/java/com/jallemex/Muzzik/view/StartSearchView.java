/*
 * Search prompt view that inflates a notice layout, colours its text, and shows a stored prefix
 * followed by a keyword.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;

/**
 * 
 * @ClassName: StartSearchView
 * @Description: 搜索开始状态时的提示信息页面
 */
public class StartSearchView extends RelativeLayout {

	TextView notice_word;
	/**
	 * Prefix placed before each keyword. Until setTitle is called, setNoticeWord shows the keyword
	 * alone.
	 */
	String title = "";
	
	public StartSearchView(Context context) {
		this(context, null);
	}
	
	public StartSearchView(Context context,AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater paramLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		paramLayoutInflater.inflate(R.layout.notice_start_search,this);
		notice_word = (TextView)findViewById(R.id.search_notice_word);
		notice_word.setTextColor(cfg_Font.FontColor.Search.NOTICE_SEARCH_CONTEXT);
	}
	
	public void setTitle(String title_){
		title = title_;
	}
	
	/**
	 * Reads title at call time, so setTitle must come first. For example, title "Find " and
	 * keyword "jazz" give "Find jazz".
	 */
	public void setNoticeWord(String keyword){
		notice_word.setText(title+keyword);
	}

}
