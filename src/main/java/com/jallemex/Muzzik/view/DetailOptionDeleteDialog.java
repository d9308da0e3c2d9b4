/*
 * Shows a themed sheet with two icon buttons, delete and cancel, and passes each tap to the
 * handler set by register. Both buttons share one click handler, which sends message code 12289
 * with the tapped view's id under KEY_ID, so the receiver tells delete and cancel apart by id.
 * Neither tap dismisses the dialog here, and register must be called before the first tap.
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

public class DetailOptionDeleteDialog extends Dialog implements View.OnClickListener
{
	Handler message_queue;
	IconButton delete;
	IconButton cancel;
	Context mContext;

	public DetailOptionDeleteDialog( Context context )
	{
		// Without a theme argument the share dialog style is used.
		super( context, R.style.shareDialog );
		mContext = context;
	}

	public DetailOptionDeleteDialog( Context context, int theme )
	{
		super( context, theme );
		mContext = context;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		this.setContentView( R.layout.detail_delete_muzzik_option_dialog );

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

	public void init()
	{
		delete = ( IconButton ) findViewById( R.id.delete_muzzik );
		cancel = ( IconButton ) findViewById( R.id.cancel );
		delete.setIcon( R.drawable.title_detail_delete );
		cancel.setIcon( R.drawable.title_detail_cancel );
		delete.setBackgroundResource( R.drawable.selector_share_btn );
		cancel.setBackgroundResource( R.drawable.selector_share_btn );
		delete.setOnClickListener( this );
		cancel.setOnClickListener( this );
	}

	public void register( Handler msgQ )
	{
		this.message_queue = msgQ;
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
			// Cancel sends the same message code as delete; only the view id differs, and a null
			// message is not sent.
			Message msg = DataHelper.bundlePackageToMessage( new Message(),
					12289, DataHelper.HashMapToBundle( params ) );
			if( msg != null )
			{
				message_queue.sendMessage( msg );
			}
	}
}
