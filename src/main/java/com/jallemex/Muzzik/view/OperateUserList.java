/*
 * Holds three OperateUserItem slots filled from consecutive positions in one list. Each slot takes
 * zero or one item, and init returns the next unused index. Example: start 0 with a 2-item list
 * fills slots 1 and 2 from items 0 and 1, hides slot 3, and returns 2.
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

public class OperateUserList extends LinearLayout {
	OperateUserItem recommand1, recommand2, recommand3;
	Context mContext;

	public OperateUserList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(getContext()).inflate(R.layout.operate_user_list, this);
		init();
	}

	/**
	 * Every slot needs the handler before its clicks can send messages.
	 */
	public void register(Handler msgQ) {
		recommand1.register(msgQ);
		recommand2.register(msgQ);
		recommand3.register(msgQ);
	}

	public void register(Handler msgQ, String tag) {
		recommand1.register(msgQ, tag);
		recommand2.register(msgQ, tag);
		recommand3.register(msgQ, tag);
	}

	public void init() {
		recommand1 = (OperateUserItem) findViewById(R.id.recommand_user_1);
		recommand2 = (OperateUserItem) findViewById(R.id.recommand_user_2);
		recommand3 = (OperateUserItem) findViewById(R.id.recommand_user_3);
	}

	/**
	 * Each slot's return value moves the index forward, so a slot that finds no data leaves the
	 * remaining slots empty too.
	 */
	public int init(String msgid, ArrayList<HashMap<String, Object>> dataArr, int start) {
		int i = start;
		i = i + recommand1.setData(msgid, dataArr, i, false);
		i = i + recommand2.setData(msgid, dataArr, i, false);
		i = i + recommand3.setData(msgid, dataArr, i, false);
		return i;
	}

	public void updateAvatars() {
		recommand1.updateAvatars();
		recommand2.updateAvatars();
		recommand3.updateAvatars();
	}
}
