/*
 * Confirms sign-out. Yes starts PlayService with operate code 31 and an empty file path, then
 * posts message 8194 to BackgroundService and closes. No just closes. Neither button sets a
 * result, so a caller waiting for a result gets the default cancelled code. Resume and pause
 * report to the Umeng agent and toggle PlayService's background flag.
 */
package com.jallemex.Muzzik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.IconButton;
import com.umeng.analytics.MobclickAgent;

import config.cfg_key;

import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class AlertSignOut extends BaseActivity 
{
	/** 初始化 **/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		// Unlike the other alerts, no FEATURE_NO_TITLE is requested before the content is set.
		setContentView(R.layout.alert_sign_out);

		InitPannel();
	}

	/**
	 * 退出登录
	 *
	 */
	private void InitPannel()
	{
		// 设置标题图片，中英文使用同一张图片
		ImageView title = (ImageView) this.findViewById(R.id.title);
		// Both branches load the same image.
		if (UserProfile.isChinese())
		{
			title.setImageResource(R.drawable.title_ask_logout_zh);
		}
		else
		{
			title.setImageResource(R.drawable.title_ask_logout_zh);
		}
		IconButton SignOut = (IconButton) this.findViewById(R.id.sign_out);
		SignOut.setBackgroundResource(R.drawable.xselector_alert_yesno);
		SignOut.setIcon(R.drawable.icon_alert_yes);
		SignOut.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// 退出登录
				Intent i = new Intent(AlertSignOut.this, PlayService.class).putExtra(cfg_key.KEY_OPERATECODE, 31).putExtra(cfg_key.KEY_FILEPATH,
						"");
				// startService hands the intent to PlayService, whose onStartCommand reads the
				// operate code.
				AlertSignOut.this.startService(i);

				// Posted right after the service start; the dialog does not wait for either to
				// finish before closing.
				BackgroundService.PostEmptyMessage(8194);

				AlertSignOut.this.finish();

			}
		});
		IconButton cancel = (IconButton) this.findViewById(R.id.cancel);
		cancel.setBackgroundResource(R.drawable.xselector_alert_yesno);
		cancel.setIcon(R.drawable.icon_alert_no);
		cancel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// No setResult here, so a caller that used startActivityForResult sees
				// RESULT_CANCELED with no data.
				AlertSignOut.this.finish();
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

	// 程序挂起监听
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		PlayService.setRunInBackground();
	}
}
