/*
 * Confirmation popup for hiding, built on the same delete layout with a hide title image. The yes
 * button returns the launching extras plus "result" 17, and the no button returns a fresh intent
 * with "result" 0. Both use result code -1, which is RESULT_OK, so only the extra separates them.
 * When the popup pauses, its title drawable is dropped from the memo cache.
 */
package com.jallemex.Muzzik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.IconButton;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Device;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class AlertHide extends BaseActivity{
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_delete);
		LinearLayout l = (LinearLayout)findViewById(R.id.alert_layout);
		l.setMinimumWidth(cfg_Device.getWidth(getApplicationContext()) - DataHelper.dip2px(getApplicationContext(), 40));
		InitPannel();
	}
	private void InitPannel()
	{
		ImageView title = (ImageView)findViewById(R.id.title);
		UIHelper.setImageViewResource(getApplicationContext(), title, R.drawable.title_ask_hide_zh);
		// The yes button is still looked up under the delete id because the layout is shared with
		// the delete popups.
		IconButton Hide = (IconButton)findViewById(R.id.delete);
		Hide.setBackgroundResource(R.drawable.xselector_alert_yesno);
		Hide.setIcon(R.drawable.icon_alert_yes);
		OnClickListener onClickListener =new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Copies the launching extras back with result 17, so the caller gets its own
				// identifiers along with the answer.
				Intent i = DataHelper.BundleToIntent(getIntent().getExtras());
				i.putExtra("result", 17);
				setResult(-1, i);
				finish();
			}
			
		};
		Hide.setOnClickListener(onClickListener);
		IconButton cancel = (IconButton)findViewById(R.id.cancel);
		cancel.setBackgroundResource(R.drawable.xselector_alert_yesno);
		cancel.setIcon(R.drawable.icon_alert_no);
		OnClickListener onClickListener1 =new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Cancel carries no caller extras, only result 0.
				Intent i = new Intent();
				i.putExtra("result", 0);
				setResult(-1, i);
				finish();
			}
			
		};
		cancel.setOnClickListener(onClickListener1);
	}
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this); 
	}
	 	
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	    // Releases the cached title image each time the popup is paused.
	    MuzzikMemoCache.removeResource(R.drawable.title_ask_hide_zh);
	}
}
