/*
 * Lays out two recommended-user cards side by side on a light grey background. Each card is sized
 * to half the usable screen width, and data, avatar refreshes and the Handler are forwarded to
 * both.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Device;

import java.util.HashMap;

import util.DataHelper;
import util.data.lg;

public class NewAuthRecommandUser extends RelativeLayout{

	
	NewAuthRecommandUserItem left;
	NewAuthRecommandUserItem right;
	
	public NewAuthRecommandUser(Context context) {
		this(context,null);
	}

	public NewAuthRecommandUser(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.new_auth_recommand_user, this);
		init();
	}
	
	public void init(){
		left = (NewAuthRecommandUserItem)findViewById(R.id.left);
		right = (NewAuthRecommandUserItem)findViewById(R.id.right);
		try{
			// Screen width minus two 13dp side margins and a 5dp gap; e.g. 720px at 2px per dp
			// gives 720-52-10=658, so each card gets 329px.
			int width = cfg_Device.getWidth(getContext()) - DataHelper.dip2px(getContext(), 13) * 2 - DataHelper.dip2px(getContext(), 5);
			left.setWidthData(width/2);
			right.setWidthData(width/2);
		}catch(Exception e){
			if(lg.isDebug()){
				e.printStackTrace();
			}
		}
		setBackgroundColor(Color.rgb(0xf5, 0xf5, 0xf5));
	}
	
	public void setData(HashMap<String,Object> leftData,HashMap<String,Object> rightData){
		left.setData(leftData);
		// The right card is optional: a null map hides it, so a row can hold a single card.
		if(rightData != null){
			right.setVisibility(View.VISIBLE);
			right.setData(rightData);
		}else{
			right.setVisibility(View.GONE);
		}
	}
	
	public void UpdateAvatar(){
		left.UpdateAvatar();
		// Only a visible right card reloads its avatar.
		if(right.getVisibility() == View.VISIBLE){
			right.UpdateAvatar();
		}
	}
	
	public void register(Handler message_queue){
		left.register(message_queue);
		right.register(message_queue);
	}
}
