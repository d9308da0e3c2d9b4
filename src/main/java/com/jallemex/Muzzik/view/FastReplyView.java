/*
 * Header of a quick reply composer with a grey title; UpdateTitle sets the text to "评论" followed
 * by the given name and makes the whole view visible.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

public class FastReplyView extends RelativeLayout {
	TextView title;

    
    public FastReplyView(Context context) {
    	this(context, null);
    }
    
    public FastReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.fast_reply_composer, this);

        init();
    }
    
    /**
     * 初始化控件
     */
    public void init()
    {
    	title = (TextView)findViewById(R.id.fast_replay_title);
    	
    	//设置显示效果
    	title.setTextColor(Color.rgb(0x77, 0x77, 0x77));
    }
    
    public void UpdateTitle(String louzhu) {
    	title.setText("评论" + louzhu);
    	// Visibility is only switched on here, so the view keeps whatever visibility the layout or
    	// caller gave it until the first title update.
    	setVisibility(View.VISIBLE);
    }
}
