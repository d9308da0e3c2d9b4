/*
 * Shows a single topic name in grey from the empty_topic_item layout; setData copies the map's
 * KEY_NAME entry into that text view.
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

import config.cfg_key;

import java.util.HashMap;

public class EmptyTopicItem extends RelativeLayout {

	 Handler message_queue;
	 TextView topic_name;

    
    public EmptyTopicItem(Context context) {
    	this(context, null);
    }
    
    public EmptyTopicItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.empty_topic_item, this);
        init();
    }
    
    /**
     * 初始化控件
     */
    public void init()
    {
    	topic_name = (TextView)findViewById(R.id.topic_name);
	  	topic_name.setTextColor(Color.rgb(0x55, 0x55, 0x55));
    }

	/**
	 * 将传入的数据显示到界面上
	 */
    public void setData(HashMap<String, Object> Data)
    {
    	// The map must store the name as a String for this cast.
    	topic_name.setText((String)Data.get(cfg_key.KEY_NAME));
    	
    }
}
