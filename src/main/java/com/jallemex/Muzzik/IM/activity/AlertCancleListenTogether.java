/*
 * Shows a yes/no confirmation dialog and reports the choice to the calling activity through
 * setResult. Both buttons finish with result code -1 (Activity.RESULT_OK), so the caller must read
 * the "result" extra to tell them apart: 16 means yes and 0 means no.
 */
package com.jallemex.Muzzik.IM.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.BaseActivity;
import com.jallemex.Muzzik.view.IconButton;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Device;

import service.PlayService;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class AlertCancleListenTogether extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_delete);
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.alert_layout);
		// Minimum width is the screen width less the pixel amount dip2px returns for 40, which
		// leaves a margin around the dialog instead of letting it fill the screen.
		rootLayout.setMinimumWidth(cfg_Device.getWidth(getApplicationContext()) - DataHelper.dip2px(getApplicationContext(), 40.0F));
		InitPannel();
	}
	private void InitPannel()
	{
		ImageView title = (ImageView) findViewById(R.id.title);
		title.setImageResource(R.drawable.title_ask_cancel_listen_together);
		IconButton Delete = (IconButton) findViewById(R.id.delete);
		Delete.setBackgroundResource(R.drawable.xselector_alert_yesno);
		Delete.setIcon(R.drawable.icon_alert_yes);
		Delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The caller's own extras are copied into the reply, so the caller gets back
				// whatever context it passed in, next to result 16.
				Intent returndata = DataHelper.BundleToIntent(getIntent().getExtras());
				returndata.putExtra("result", 16);
				setResult(-1 , returndata);
				finish();
			}
		});
		IconButton cancel = (IconButton) findViewById(R.id.cancel);
		cancel.setBackgroundResource(R.drawable.xselector_alert_yesno);
		cancel.setIcon(R.drawable.icon_alert_no);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A fresh Intent is used here, so the "no" reply carries only result 0 and none of
				// the caller's extras.
				Intent returndata = new Intent();
				returndata.putExtra("result", 0);
				setResult(-1, returndata);
				finish();
			}
		});
	}
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// PlayService's background flag is cleared while this screen is in the foreground and set
		// again in onPause; keep the two calls paired.
		PlayService.clearRunInBackground();
	}
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		PlayService.setRunInBackground();
	}
}
