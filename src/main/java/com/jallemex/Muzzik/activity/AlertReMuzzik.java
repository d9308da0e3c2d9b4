/*
 * Shows a yes/no confirmation that reuses the delete dialog layout with its own title image. The
 * layout gets a minimum width of the screen width minus 40 dp. Yes returns the caller's extras
 * plus result 23, and no returns only result 0. Both end with RESULT_OK, so callers must check the
 * extra. Resume and pause report to the Umeng agent and toggle PlayService's background flag.
 */
package com.jallemex.Muzzik.activity;

import android.app.Activity;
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

import service.PlayService;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class AlertReMuzzik extends BaseActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.alert_delete);

		// 这样写会导致最小宽度保持
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.alert_layout);
		// For example, on a 1080-pixel-wide screen where 40 dp comes to 120 pixels, the minimum
		// width is 960 pixels.
		int max_size = cfg_Device.getWidth(getApplicationContext())-DataHelper.dip2px(getApplicationContext(), 40);

		// A minimum width only: wider content can still stretch the layout.
		layout.setMinimumWidth(max_size);

		InitPannel();
	}

	private void InitPannel() 
	{

		ImageView title = (ImageView) this.findViewById(R.id.title);
		title.setImageResource(R.drawable.title_ask_remuzzik);

		IconButton Delete = (IconButton) this.findViewById(R.id.delete);
		Delete.setBackgroundResource(R.drawable.xselector_alert_yesno);
		Delete.setIcon(R.drawable.icon_alert_yes);
		Delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = DataHelper.BundleToIntent(getIntent().getExtras());
				// 23 is what sets this confirmation apart from the other alerts that share the
				// same layout and the 0 used for cancel.
				i.putExtra("result", 23);
				AlertReMuzzik.this.setResult(Activity.RESULT_OK, i);
				AlertReMuzzik.this.finish();
			}
		});

		IconButton cancel = (IconButton) this.findViewById(R.id.cancel);
		cancel.setBackgroundResource(R.drawable.xselector_alert_yesno);
		cancel.setIcon(R.drawable.icon_alert_no);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("result", 0);
				AlertReMuzzik.this.setResult(Activity.RESULT_OK, i);
				AlertReMuzzik.this.finish();
			}
		});

	}

	@Override
    public void onResume()
    {
    	super.onResume();
    	MobclickAgent.onResume(this);
    	PlayService.clearRunInBackground();
    }
    
    //程序挂起监听
    @Override
    public void onPause()
    {
    	super.onPause();
    	MobclickAgent.onPause(this);
    	PlayService.setRunInBackground();
    }
}
