/*
 * Shows a share sheet whose six tiles all send their clicks to one handler. onCreate sets the
 * layout, window animation and full device width, then init wires the tiles. A click sends a
 * page-switch message carrying the tapped view's shifted id to the Handler given by register, then
 * records a share event with Umeng.
 */
package com.jallemex.Muzzik.view;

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

public class ShareDialog extends Dialog implements android.view.View.OnClickListener{

	Context mContext;
	Handler message_queue;

	/**
	 * Uses the shareDialog style, while the second constructor lets a caller pick another theme.
	 */
	public ShareDialog(Context context) {
		super(context,R.style.shareDialog);
		mContext = context;
	}

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_before_share);
		getWindow().setWindowAnimations(R.style.shareAnim);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// The window spans the device width from cfg_Device, and its y is set to the device
		// height. The edited attributes take effect through setAttributes.
		layoutParams.width = cfg_Device.getWidth();
		layoutParams.x = 0;
		layoutParams.y = cfg_Device.getHeight();
		getWindow().setAttributes(layoutParams);
		// init runs after setContentView because findViewById needs the inflated layout.
		init();
	}

	//初始化
	public void init(){
		RelativeLayout share_to_wechat = (RelativeLayout)findViewById(R.id.icon_share_to_wechat);
		RelativeLayout share_to_qq = (RelativeLayout)findViewById(R.id.icon_share_to_qq);
		RelativeLayout share_to_weibo = (RelativeLayout)findViewById(R.id.icon_share_to_weibo);
		RelativeLayout share_to_moment = (RelativeLayout)findViewById(R.id.icon_share_to_moment);
		RelativeLayout share_to_qzone = (RelativeLayout)findViewById(R.id.icon_share_to_qzone);		
		RelativeLayout share_to_more = (RelativeLayout)findViewById(R.id.icon_share_to_muzzik);
		share_to_wechat.setOnClickListener(this);
		share_to_qq.setOnClickListener(this);
		share_to_weibo.setOnClickListener(this);
		share_to_moment.setOnClickListener(this);
		share_to_qzone.setOnClickListener(this);
		share_to_more.setOnClickListener(this);
	}

	/**
	 * Call this before any tile can be tapped, because onClick passes this Handler to
	 * getPageSwitchMsg and sends through it.
	 */
	public void register(Handler msgQ) {
		message_queue = msgQ;
	}

	@Override
	public void onClick(View v) {
		// The animation call gets no Handler or message here, because the routing happens below.
		AnimationHelper.addAvatarAnimation(v, null, null);
		HashMap<String ,Object> params = new HashMap<String, Object>();
		// The id sent is the tapped view's id minus 1, and the switch below uses the same shifted
		// value.
		params.put(cfg_key.KEY_ID, v.getId() - 1);
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(), "id = " + v.getId());
		}

		Message msg = DataHelper.getPageSwitchMsg(message_queue, 78, params);
		// A null result from getPageSwitchMsg means nothing is sent.
		if(msg != null)
		{
			message_queue.sendMessage(msg);
		}
		// Only a shifted id that matches one of the six cases submits an analytics count, and any
		// other id records no event.
		switch(v.getId() - 1){
		case R.id.share_to_wechat : 
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.UserAction.KEY_UA_SHARE_TO_WECHAT, "");
			break;
		case R.id.share_to_qq : 
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.UserAction.KEY_UA_SHARE_TO_QQ, "");
			break;
		case R.id.share_to_weibo : 
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.UserAction.KEY_UA_SHARE_TO_WEIBO, "");
			break;
		case R.id.share_to_moment : 
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.UserAction.KEY_UA_SHARE_TO_MOMENT, "");
			break;
		case R.id.share_to_qzone : 
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.UserAction.KEY_UA_SHARE_TO_QZONE, "");
			break;
		case R.id.share_to_more : 
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.UserAction.KEY_UA_SHARE_TO_MUZZIK, "");
			break;
		}
	}
}
