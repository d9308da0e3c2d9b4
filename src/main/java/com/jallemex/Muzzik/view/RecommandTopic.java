/*
 * Shows a titled block of topics that wraps one RecommandTopicView from the inflated layout.
 * register and setData pass straight through to that view, and setTitle chooses the heading text.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import java.util.ArrayList;
import java.util.HashMap;

import util.DataHelper;

public class RecommandTopic extends RelativeLayout {
	RecommandTopicView recommand_topic_area;
	TextView tv_title;
	Handler message_queue;
	String title = "";

	public RecommandTopic(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The Handler is kept here as well, but only the inner view receives the tag.
	 */
	public void register(Handler msgQ, String tag) {
		this.message_queue = msgQ;
		recommand_topic_area.register(message_queue, tag);
	}

	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.recommand_topic,
				this);
		tv_title = (TextView) findViewById(R.id.recommand_title);
		tv_title.setTextColor(Color.rgb(0x77, 0x77, 0x77));
		tv_title.setTextSize(15);

		recommand_topic_area = (RecommandTopicView) findViewById(R.id.recommand_topic_area);
	}

	// 设置数据
	public void setData(ArrayList<HashMap<String, Object>> topic_list) {
		recommand_topic_area.setData(topic_list);
	}
	
	/**
	 * An empty title shows the default heading but leaves the title field unchanged, so getTitle
	 * still returns the previous value, or "" before any title is set.
	 */
	public void setTitle(String title2){
		if(DataHelper.IsEmpty(title2)){
			tv_title.setText("热门话题");
			
		}else{
			tv_title.setText(title2);
			title = title2;
		}
		
	}
	
	public String getTitle(){
		return title;
		
	}
}
