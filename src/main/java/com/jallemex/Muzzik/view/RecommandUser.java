/*
 * Shows a titled block of recommended users backed by a single RecommandUserList of three cells.
 * Data, registration, avatar refreshes and follow or unfollow events are all passed to that list.
 * Follow events carry a user id, and only the cell showing that user changes its button.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import java.util.ArrayList;
import java.util.HashMap;

import util.DataHelper;
import util.data.lg;

public class RecommandUser extends FrameLayout {
	RecommandUserList list1;
	Handler message_queue;
	TextView tv_title;
	/**
	 * Stays null until setTitle is called.
	 */
	String title;

	public RecommandUser(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void register(Handler msgQ, String tag) {
		this.message_queue = msgQ;
		list1.register(message_queue, tag);
	}

	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.recommand_user,
				this);
		list1 = (RecommandUserList) findViewById(R.id.recommand_user_list_1);
		tv_title = (TextView) findViewById(R.id.recommand_title);
		tv_title.setTextColor(Color.rgb(0x77, 0x77, 0x77));
		tv_title.setTextSize(15);

	}

	// 设置数据
	public void setData(ArrayList<HashMap<String, Object>> user_list) {
		// Users are taken from the start of the list, and at most three are shown; with five
		// users, entries 0 to 2 fill the three cells.
		int use_sum = 0;
		use_sum += list1.init(user_list, use_sum);
	}

	// 设置标题
	public void setTitle(String title_) {
		if (DataHelper.IsEmpty(title_)) {
			tv_title.setText("活跃用户");
			title = "活跃用户";
		} else {
			tv_title.setText(title_);
			title = title_;
		}
	}

	public String getTitle() {
		return title;
	}

	// 更新头像
	public void updateAvatars() {
		try {
			list1.updateAvatars();
		} catch (Exception e) {
			if (lg.isDebug()) {

				e.printStackTrace();
			}
		}

	}

	// 强制更新头像的状态
	public void forceUpdateAvatars() {
		try {
			list1.forceUpdateAvatars();
		} catch (Exception e) {
			if (lg.isDebug()) {

				e.printStackTrace();
			}
		}

	}
	
	//当关注了某人时，通知此区域，此区域重新绘制这个人的关注状态
	public void FollowUser(String uid){
		list1.FollowUser(uid);
	}
	
	//当取消关注了用户时，通知此区域，此区域重新绘制这个人的关注状态
	public void UnFollowUser(String uid){
		list1.UnFollowUser(uid);
	}
}
