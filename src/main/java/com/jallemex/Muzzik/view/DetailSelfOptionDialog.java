/*
 * Shows a bottom-sheet dialog with three buttons: reply, detail and hide. onCreate sets the layout
 * and slide animation, sizes the window to the device width, places it at the device height, and
 * then runs init. Every click packs the pressed button's view id into a Bundle under KEY_ID and
 * sends it as message 12289 to the handler from register. The receiver picks the action by that id
 * alone.
 */
package com.jallemex.Muzzik.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_key;

import java.util.HashMap;

import util.DataHelper;
import util.data.lg;

public class DetailSelfOptionDialog extends Dialog implements View.OnClickListener{
	Context mContext;
	Handler message_queue;
	IconButton reply, detail, hide;
	public DetailSelfOptionDialog(Context context) {
		// The one-argument constructor always uses the shareDialog theme, while the two-argument
		// form takes any theme.
		super(context, R.style.shareDialog);
		mContext = context;
	}
	public DetailSelfOptionDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.detail_louzhu_muzzik_option_dialog);
		this.getWindow().setWindowAnimations(R.style.shareAnim); 
		// The window attributes are changed and then set back with setAttributes, which is what
		// makes the new size and position take effect.
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();   
		layoutParams.width = cfg_Device.getWidth();
		layoutParams.x=0;    
		layoutParams.y=cfg_Device.getHeight();
		this.getWindow().setAttributes(layoutParams);
		// init must follow setContentView, because the three buttons are looked up by id from that
		// layout.
		init();
	}
	public void register(Handler msgQ)
	{
		this.message_queue = msgQ;
	}
	
	public void init()
	{
		reply = (IconButton) findViewById(R.id.reply_muzzik);
		detail = (IconButton) findViewById(R.id.muzzik_detail);
		hide = (IconButton) findViewById(R.id.hide_muzzik);
		
		reply.setIcon(R.drawable.title_detail_comment);
		detail.setIcon(R.drawable.title_detail_detail);
		hide.setIcon(R.drawable.title_detail_hide);
		
		reply.setBackgroundResource(R.drawable.selector_share_btn);
		detail.setBackgroundResource(R.drawable.selector_share_btn);
		hide.setBackgroundResource(R.drawable.selector_share_btn);
		
		// All three buttons share this dialog as their listener, so onClick runs for each of them.
		reply.setOnClickListener(this);
		detail.setOnClickListener(this);
		hide.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		// The map holds only the pressed view's id, so every message has exactly one entry.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(cfg_key.KEY_ID, v.getId());
		if(lg.isDebug())lg.i(lg.fromHere() , lg._FUNC_() , "id = "+v.getId());
		// report the clicked button id to the owner
		Message msg = DataHelper.bundlePackageToMessage(new Message() ,12289,  DataHelper.HashMapToBundle(params) );
		if(msg != null)
		{
			// message_queue is used without a null check, so register must be called before the
			// dialog can be clicked.
			message_queue.sendMessage(msg);
		}
	}
}
