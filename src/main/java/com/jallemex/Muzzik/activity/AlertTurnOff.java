/*
 * Asks a yes/no question. Yes posts the empty message 8262 to BackgroundService and closes the
 * dialog; no just closes it. Neither button sets a result for the calling activity, so the posted
 * message is the dialog's only output. The resume and pause hooks do the same analytics and
 * PlayService calls as the other alerts.
 */
package com.jallemex.Muzzik.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.IconButton;
import com.umeng.analytics.MobclickAgent;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.data.lg;

public class AlertTurnOff extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_sign_out);
		InitPannel();
		// Tag is set after InitPannel, which is enough because it is read only when onResume runs,
		// after onCreate.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
	}

	private void InitPannel() {

		ImageView title = (ImageView) findViewById(R.id.title);
		title.setImageResource(R.drawable.title_ask_turn_off_zh);
		IconButton SignOut = (IconButton) findViewById(R.id.sign_out);
		SignOut.setBackgroundResource(R.drawable.xselector_alert_yesno);
		SignOut.setIcon(R.drawable.icon_alert_yes);

		SignOut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message carries no payload; whatever handles code 8262 receives only the
				// code.
				BackgroundService.PostEmptyMessage(8262);
				finish();
			}

		});
		IconButton cancel = (IconButton) findViewById(R.id.cancel);
		cancel.setBackgroundResource(R.drawable.xselector_alert_yesno);
		cancel.setIcon(R.drawable.icon_alert_no);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing without posting leaves nothing behind.
				finish();
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Tag);
		MobclickAgent.onResume(getApplicationContext());
		MobclickAgent.onEvent(getApplicationContext(), Tag, "" + Tag
				+ ".onResume");
		PlayService.f();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Tag);
		MobclickAgent.onPause(getApplicationContext());
		PlayService.b();
	}
}
