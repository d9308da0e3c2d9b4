/*
 * Shows a bottom-sheet dialog with save and cancel buttons. onCreate sets the layout and
 * animation, sizes the window to the full device width, places it at the device height, and then
 * wires the buttons. Either click packs the clicked view's id into a Bundle under KEY_ID and sends
 * it as message 12289 to the handler given to register. The owner tells save from cancel only by
 * that id.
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

public class DetailSaveImageDialog extends Dialog implements View.OnClickListener{
	Context mContext;
	Handler message_queue;
	IconButton save, cancel;
	public DetailSaveImageDialog(Context context) {
		// The one-argument constructor always uses the shareDialog theme. The two-argument one
		// lets the caller choose.
		super(context, R.style.shareDialog);
		mContext = context;
	}
	public DetailSaveImageDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.detail_save_image_dialog);
		this.getWindow().setWindowAnimations(R.style.shareAnim); 
		// x 0 with full width spans the screen edge to edge. A y equal to the device height pushes
		// the window down toward the bottom.
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();   
		layoutParams.width = cfg_Device.getWidth();
		layoutParams.x=0;    
		layoutParams.y=cfg_Device.getHeight();
		this.getWindow().setAttributes(layoutParams);
		// init looks up views by id, so it must run after setContentView.
		init();
	}
	public void register(Handler msgQ)
	{
		this.message_queue = msgQ;
	}
	
	public void init()
	{
		save = (IconButton) findViewById(R.id.save_image);
		cancel = (IconButton) findViewById(R.id.cancel);
		
		save.setIcon(R.drawable.title_detail_save);
		cancel.setIcon(R.drawable.title_detail_cancel);
		
		
		save.setBackgroundResource(R.drawable.selector_share_btn);
		cancel.setBackgroundResource(R.drawable.selector_share_btn);
		
		save.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		// A fresh map is built on every click, so each message carries only the id of the button
		// that was just pressed.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(cfg_key.KEY_ID, v.getId());
		if(lg.isDebug())lg.i(lg.fromHere() , lg._FUNC_() , "id = "+v.getId());
		// report the clicked button id to the owner
		Message msg = DataHelper.bundlePackageToMessage(new Message() ,12289,  DataHelper.HashMapToBundle(params) );
		if(msg != null)
		{
			// register must have been called before any click, since message_queue is used here
			// without a null check.
			message_queue.sendMessage(msg);
		}
	}
}
