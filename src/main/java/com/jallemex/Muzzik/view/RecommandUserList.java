/*
 * Holds three RecommandUserItem cells found in its inflated layout. It passes register calls,
 * avatar refreshes and follow or unfollow events to all three. init(list, offset) fills the cells
 * in order, and each cell takes at most one user.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jallemex.Muzzik.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommandUserList extends LinearLayout {
	RecommandUserItem recommand1;
	RecommandUserItem recommand2;
	RecommandUserItem recommand3;
	Context mContext;

	public RecommandUserList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(getContext()).inflate(
				R.layout.recommand_user_list, this);
		init();
	}

	public void register(Handler msgQ) {
		recommand1.register(msgQ);
		recommand2.register(msgQ);
		recommand3.register(msgQ);
	}

	public void register(Handler msgQ, String tag) {
		recommand1.register(msgQ,tag);
		recommand2.register(msgQ,tag);
		recommand3.register(msgQ,tag);
	}
	
	public void init() {
		recommand1 = (RecommandUserItem) findViewById(R.id.recommand_user_1);
		recommand2 = (RecommandUserItem) findViewById(R.id.recommand_user_2);
		recommand3 = (RecommandUserItem) findViewById(R.id.recommand_user_3);
	}

	// 设置数据
	public int init(ArrayList<HashMap<String, Object>> user_arr, int offset) {
		int begin = offset;
		begin += recommand1.setData(user_arr, begin, false);
		begin += recommand2.setData(user_arr, begin, false);
		begin += recommand3.setData(user_arr, begin, false);
		// Returns the offset plus the number of users taken, not only the count.
		return begin;
	}

	// 下载头像
	public void updateAvatars() {
		recommand1.updateAvatars();
		recommand2.updateAvatars();
		recommand3.updateAvatars();
	}

	// 强制下载头像
	public void forceUpdateAvatars() {
		recommand1.forceUpdateAvatars();
		recommand2.forceUpdateAvatars();
		recommand3.forceUpdateAvatars();
	}

	// 当本人关注了某人时使用
	public void FollowUser(String uid) {
		recommand1.FollowIfIsTheObject(uid);
		recommand2.FollowIfIsTheObject(uid);
		recommand3.FollowIfIsTheObject(uid);
	}

	// 取消关注某人时使用
	public void UnFollowUser(String uid) {
		recommand1.UnFollowIfIsTheObject(uid);
		recommand2.UnFollowIfIsTheObject(uid);
		recommand3.UnFollowIfIsTheObject(uid);
	}
}
