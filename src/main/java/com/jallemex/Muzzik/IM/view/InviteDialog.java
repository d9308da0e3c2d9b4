/*
 * A bottom-sheet dialog offering three invite targets: WeChat, QQ and Weibo. onCreate sizes the
 * window to the full screen width, places it at the bottom, and then init wires each target to
 * onClick. A tap animates the view and sends page-switch message 78, carrying an id, through the
 * handler set by register. It also adds one to the invite count for that target.
 */
package com.jallemex.Muzzik.IM.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_key;

import java.util.HashMap;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

/**
 * 聊天界面底部的提示发送邀请给好友的对话框
 */
public class InviteDialog extends Dialog
implements View.OnClickListener{

	Handler message_queue;  // 给直接绘制再主界面，因此需要消息队列来传递消息
	Context mContext;
	
	public InviteDialog(Context context) {
		super(context,R.style.shareDialog);
		mContext =context;
	}

	public InviteDialog(Context context, int theme) {
		super(context,theme);
		mContext =context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		// 添加动画
		getWindow().setWindowAnimations(R.style.shareAnim);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// The window spans the screen width, and a y equal to the screen height pushes it to the
		// bottom edge.
		layoutParams.width= cfg_Device.getWidth();
		layoutParams.x= 0;
		layoutParams.y=cfg_Device.getHeight();
		getWindow().setAttributes(layoutParams);
		init();
	}

	public void init(){
		//分享的图标
		RelativeLayout share_to_wechat = (RelativeLayout) findViewById(R.id.icon_share_to_wechat);
		RelativeLayout share_to_qq = (RelativeLayout) findViewById(R.id.icon_share_to_qq);
		RelativeLayout share_to_weibo = (RelativeLayout) findViewById(R.id.icon_share_to_weibo);
		share_to_wechat.setOnClickListener(this);
		share_to_qq.setOnClickListener(this);
		share_to_weibo.setOnClickListener(this);
	}

	public void register(Handler msgQ) {
		message_queue = msgQ;
	}

	@Override
	public void onClick(View v) {
		AnimationHelper.addAvatarAnimation(v, null, null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The id sent and switched on is the clicked view's id minus one. Each container's id must
		// therefore be exactly one above its matching share_to_* id; otherwise no case matches and
		// only the message is sent.
		map.put(cfg_key.KEY_ID, v.getId()-1);
		if (lg.isDebug())lg.i(lg.fromHere(), lg._FUNC_(), "id = "+v.getId());
		Message msg = DataHelper.getPageSwitchMsg(message_queue, 78, map);
		// A null message from getPageSwitchMsg is skipped, so no page switch happens, but the
		// analytics below still run.
		if (msg != null)
		message_queue.sendMessage(msg);
		switch (v.getId()-1) {
		case R.id.share_to_wechat:
			Analyser.submitDataACCMULATEToUmeng(mContext,cfg_key.UserAction.KEY_UA_INVITE_TO_WECHAT,"");
			break;
		case R.id.share_to_qq:
			Analyser.submitDataACCMULATEToUmeng(mContext,cfg_key.UserAction.KEY_UA_INVITE_TO_QQ,"");
			break;
		case R.id.share_to_weibo:
			Analyser.submitDataACCMULATEToUmeng(mContext,cfg_key.UserAction.KEY_UA_INVITE_TO_WEIBO,"");
			break;
		default:
			break;
		}
	}
}
