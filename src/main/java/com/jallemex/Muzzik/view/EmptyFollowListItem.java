/*
 * Shows one suggested user in an empty-state list: name, gender icon, three counters and a follow
 * toggle. setData reads the user's fields from a map keyed by cfg_key constants, takes the name
 * from UserInfoPool and sets the toggle from the map flag or FollowPool. The button's tag holds
 * the drawable id currently shown; each tap flips icon and tag and, if a Handler was given through
 * register, sends message 50 or 52 with the uid in a Bundle. UpdateAvatar is separate and relies
 * on the uid set by setData.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_key;

import java.util.HashMap;

import model.FollowPool;
import model.UserInfoPool;

import util.ui.FontHelper;
import util.ui.UIHelper;

public class EmptyFollowListItem extends RelativeLayout {

	 Handler message_queue;
	 /**
	  * Stays empty until setData, so a tap before that sends an empty uid.
	  */
	 String uid = "";
	 RelativeLayout avatar_area;
	 ImageView avatar;
	 ImageView follow_btn;
	 TextView name;
	 ImageView gender;
	 TextView like;
	 TextView follow;
	 TextView muzzik;
	 

    
    public EmptyFollowListItem(Context context) {
    	this(context, null);
    }
    
    public EmptyFollowListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating into this view itself lets init find the children with findViewById.
        LayoutInflater.from(getContext()).inflate(R.layout.empty_follow_list_item, this);
        init();
    }
    
    /**
     * 初始化控件
     */
    public void init()
    {
    	avatar_area = (RelativeLayout)findViewById(R.id.avatar_area);
    	avatar = (ImageView)findViewById(R.id.avatar);
    	follow_btn = (ImageView)findViewById(R.id.follow_btn);
    	name = (TextView)findViewById(R.id.name);
    	gender = (ImageView)findViewById(R.id.gender);
    	like = (TextView)findViewById(R.id.like);
    	follow = (TextView)findViewById(R.id.follow);
    	muzzik = (TextView)findViewById(R.id.muzzik);
    	
    	follow_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				// Comparing the tag with the not-followed icon tells which state is on screen.
				if(R.drawable.icon_empty_page_follow  == (Integer)follow_btn.getTag())
				{
					// Icon and tag flip before the Handler check, so the button changes even with
					// no Handler registered.
					follow_btn.setImageResource(R.drawable.icon_empty_page_followed);
					follow_btn.setTag(R.drawable.icon_empty_page_followed);
					
					   //关注操作
					if(message_queue != null){
		        		Message msg = new Message();
		        		Bundle bundle = new Bundle();
		        		bundle.putString(cfg_key.KEY_UID , uid);
		        		// Following sends what 50 and unfollowing what 52, each with the uid under
		        		// cfg_key.KEY_UID in a Bundle placed in obj.
		        		msg.what = 50;
		        		msg.obj = bundle;
		        		
						message_queue.sendMessage(msg);
		        		
		        	}
				}
				else
				{
					follow_btn.setImageResource(R.drawable.icon_empty_page_follow);
					follow_btn.setTag(R.drawable.icon_empty_page_follow);
					
					   //取消关注
					if(message_queue != null){
		        		Message msg = new Message();
		        		Bundle bundle = new Bundle();
		        		bundle.putString(cfg_key.KEY_UID , uid);
		        		msg.what = 52;
		        		msg.obj = bundle;
		        		
						message_queue.sendMessage(msg);
		        		
		        	}   
				}
			}
    		
    	});
    	
    	//设置显示效果
    	name.setTextColor(Color.rgb(0x55, 0x55, 0x55));
    	name.setTextSize(14);
    	FontHelper.setTypeface_AvenirNextLTProDemi(getContext(),name);
    	
    	like.setTextColor(Color.rgb(0x99, 0x99, 0x99));
    	follow.setTextColor(Color.rgb(0x99, 0x99, 0x99));
    	muzzik.setTextColor(Color.rgb(0x99, 0x99, 0x99));
    	like.setTextSize(11);
    	follow.setTextSize(11);
    	muzzik.setTextSize(11);
    	FontHelper.setTypeface_AvenirNextLTProDemi(getContext(),like);
    	FontHelper.setTypeface_AvenirNextLTProDemi(getContext(),follow);
		FontHelper.setTypeface_AvenirNextLTProDemi(getContext(),muzzik);
    }
    
    /**
     * 绑定消息队列
     */
	public void register(Handler msgQ)
	{
		this.message_queue = msgQ;
	}
    
	/**
	 * 将传入的数据显示到界面上
	 */
    public void setData(HashMap<String, Object> Data)
    {
    	uid = (String) Data.get(cfg_key.KEY_UID);
    	// The name comes from UserInfoPool, not from the map.
    	name.setText(UserInfoPool.getUserInfo(uid).getName());
    	
    	// Counter values must be stored as Integer for these casts.
    	int cnt=(Integer) Data.get(cfg_key.KEY_MOVEDTOTAL);
    	int sum = 0;
    	SpannableString spanString = new SpannableString( ("" + cnt) + "  " + "被赞");
    	ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(0x77, 0x77, 0x77));
    
    	// Counts decimal digits so the grey span covers only the number: 1234 gives sum 4,
    	// coloring "1234" but not the label after it. For 0 the loop does not run and the span is
    	// empty.
    	while(cnt > 0)
    	{
    		sum ++;
    		cnt = cnt / 10;
    	}
    	spanString.setSpan(span, 0,  sum, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	like.setText(spanString);
    	
    	// Same digit count for the follower total.
    	cnt = (Integer) Data.get(cfg_key.KEY_FOLLOWERSUM);
    	sum = 0;
    	SpannableString spanString1 = new SpannableString( ("" + cnt) + "  " + "粉丝");
    	ForegroundColorSpan span1 = new ForegroundColorSpan(Color.rgb(0x77, 0x77, 0x77));
    	while(cnt > 0)
    	{
    		sum ++;
    		cnt = cnt / 10;
    	}
    	spanString1.setSpan(span1, 0,  sum, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
    	follow.setText(spanString1);
    	
    	// Same digit count for the content total.
    	cnt= (Integer) Data.get(cfg_key.KEY_MUZZIKTOTAL);
    	sum = 0;
    	SpannableString spanString2 = new SpannableString( ("" + cnt) + "  " + "内容");
    	ForegroundColorSpan span2 = new ForegroundColorSpan(Color.rgb(0x77, 0x77, 0x77));
    	
    	while(cnt > 0)
    	{
    		sum ++;
    		cnt = cnt / 10;
    	}
    	spanString2.setSpan(span2, 0,  sum, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  
    	muzzik.setText(spanString2);
    	
    	String k =  (String)Data.get(cfg_key.KEY_GENDER);
		// Any other value, including null, shows the male icon.
		if(cfg_key.KEY_FEMALE.equals(k))	//女性
		{
			gender.setImageResource(R.drawable.icon_new_recommand_user_female);
		}
		else
		{
			gender.setImageResource(R.drawable.icon_new_recommand_user_male);
		}
		
		// Shown as followed if either the map flag or FollowPool says so; the tag is set with the
		// icon so the tap handler reads the same state.
		if(  (Boolean) Data.get(cfg_key.KEY_ISFOLLOW) || FollowPool.isFollow(uid))
    	{
			follow_btn.setImageResource(R.drawable.icon_empty_page_followed);
			follow_btn.setTag(R.drawable.icon_empty_page_followed);
    	}
		else
		{	
			follow_btn.setImageResource(R.drawable.icon_empty_page_follow);
			follow_btn.setTag(R.drawable.icon_empty_page_follow);
		}
    }
    
    public void UpdateAvatar() {
    	// Uses the uid stored by setData, so call it after setData.
    	UIHelper.IninAvatar(avatar,uid,UserInfoPool.getUserInfo(uid).getAvatar());
    }
    
}
