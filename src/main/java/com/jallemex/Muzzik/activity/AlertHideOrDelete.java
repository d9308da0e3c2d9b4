/*
 * Shows two icon buttons, delete and hide, and returns the user's choice to the activity that
 * started this one. Each button builds a result Intent from the launch extras and adds an int
 * "result": 16 for delete, 17 for hide. It then sets RESULT_OK and finishes. The lifecycle methods
 * report the page to Umeng analytics and call PlayService.resume() or PlayService.pause().
 */
package com.jallemex.Muzzik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.IconButtonEx;
import com.umeng.analytics.MobclickAgent;

import profile.UserProfile;

import service.PlayService;

import util.DataHelper;
import util.data.lg;

public class AlertHideOrDelete extends BaseActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tag is the page and event name used in the analytics calls of onResume and onPause.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		setContentView(R.layout.alert_hide_or_delete);
		InitPannel();
	}

	private void InitPannel() {

		IconButtonEx delete = (IconButtonEx) findViewById(R.id.state_delete);

		delete.setBg(R.drawable.bg_comment_alert_white, R.drawable.bg_delete_click);
		int delete_normal = R.drawable.icon_mdetail_delete_normal_zh;
		int delete_click = R.drawable.icon_mdetail_delete_click_zh;
		if (UserProfile.isChinese()) {

		}
		if (UserProfile.isChinese()) {

		}

		delete.setIcon(delete_normal, delete_click);
		delete.setListenr(new IconButtonEx.iconButtonListener() {

			@Override
			public void onClick(View view) {
				// The result Intent is built from the extras this activity was started with, so
				// the caller must tell the buttons apart by the "result" value, 16 here and 17 for
				// hide.
				Intent i = DataHelper.BundleToIntent(getIntent().getExtras());
				i.putExtra("result", 16);
				AlertHideOrDelete.this.setResult(RESULT_OK, i);
				finish();
			}
		});

		IconButtonEx hide = (IconButtonEx) findViewById(R.id.state_hide);
		hide.setBg(R.drawable.bg_comment_alert_white, R.drawable.bg_delete_click);
		int hide_normal = R.drawable.icon_mdetail_hide_normal_zh;
		int hide_click = R.drawable.icon_mdetail_hide_click_zh;
		if (UserProfile.isChinese()) {

		}
		if (UserProfile.isChinese()) {

		}
		hide.setIcon(hide_normal, hide_click);
		hide.setListenr(new IconButtonEx.iconButtonListener() {

			@Override
			public void onClick(View view) {
				Intent i = DataHelper.BundleToIntent(getIntent().getExtras());
				i.putExtra("result", 17);
				AlertHideOrDelete.this.setResult(RESULT_OK, i);
				finish();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Tag);
		MobclickAgent.onResume(getApplicationContext());
		MobclickAgent.onEvent(getApplicationContext(), Tag, Tag + ".onResume");
		// PlayService.resume() runs on every resume and PlayService.pause() on every pause, each
		// after that method's analytics calls.
		PlayService.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Tag);
		MobclickAgent.onPause(getApplicationContext());
		PlayService.pause();
	}
}
