/*
 * Shows a themed sheet with two icon buttons, reply and detail, and passes each tap to the handler
 * set by register. Both buttons share one click handler, which sends message code 12289 with the
 * tapped view's id under KEY_ID, so the receiver tells the buttons apart by id. register must be
 * called before the first tap, since onClick sends on that handler.
 */
package com.jallemex.Muzzik.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_key;

import java.util.HashMap;

import util.DataHelper;
import util.data.lg;

public class DetailNormalOptionDialog extends Dialog implements View.OnClickListener
{
	Handler message_queue;
	IconButton reply;
	IconButton detail;
	Context mContext;

	public DetailNormalOptionDialog( Context context )
	{
		// Without a theme argument the share dialog style is used.
		super( context, R.style.shareDialog );
		mContext = context;
	}

	public DetailNormalOptionDialog( Context context, int theme )
	{
		super( context, theme );
		mContext = context;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		this.setContentView( R.layout.detail_normal_muzzik_option_dialog );

		Window win = this.getWindow();
		win.setWindowAnimations( R.style.shareAnim );

		WindowManager.LayoutParams layoutParams = win.getAttributes();
		// The window spans the full screen width, with the share animation style set just above.
		layoutParams.width = cfg_Device.getWidth();
		layoutParams.x = 0;
		layoutParams.y = cfg_Device.getHeight();
		this.getWindow().setAttributes( layoutParams );
		// init must follow setContentView, because it finds the buttons in that layout.
		init();
	}

	public void register( Handler msgQ )
	{
		this.message_queue = msgQ;
	}

	public void init()
	{
		reply = ( IconButton ) findViewById( R.id.reply_muzzik );
		detail = ( IconButton ) findViewById( R.id.muzzik_detail );
		reply.setIcon( R.drawable.title_detail_comment );
		detail.setIcon( R.drawable.title_detail_detail );
		reply.setBackgroundResource( R.drawable.selector_share_btn );
		detail.setBackgroundResource( R.drawable.selector_share_btn );

		reply.setOnClickListener( this );
		detail.setOnClickListener( this );

	}

	@Override
	public void onClick( View v )
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put( cfg_key.KEY_ID, v.getId() );
		if( lg.isDebug() )
		{
			lg.i( lg.fromHere(), lg._FUNC_(), "id = " + v.getId() );
		}
		// The id map is turned into a Bundle and packed into a new Message; a null result means
		// nothing is sent.
		Message msg = DataHelper.bundlePackageToMessage( new Message(), 12289,
				DataHelper.HashMapToBundle( params ) );
		if( msg != null )
		{
			message_queue.sendMessage( msg );
		}
	}
}
