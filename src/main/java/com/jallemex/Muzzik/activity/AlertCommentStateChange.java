/*
 * Shows a two-choice dialog for a comment's state and hands the choice back to the calling
 * activity. onCreate sets the analytics tag and layout, then InitPannel wires both buttons. Each
 * button finishes with RESULT_OK and an int extra named "result" that tells the caller which one
 * was pressed. onResume and onPause bracket the visible period with analytics page tracking and
 * PlayService calls.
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

public class AlertCommentStateChange extends BaseActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tag must be set here, before onResume, because both lifecycle hooks use it as the
		// analytics page name and event label.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		setContentView(R.layout.alert_statu_change);
		InitPannel();
	}

	private void InitPannel() {
		
		IconButtonEx state_private = ((IconButtonEx) findViewById(R.id.state_private));
		// setBg and setIcon each take a pair of drawables, one for the resting state and one for
		// the pressed state.
		state_private.setBg(R.drawable.bg_comment_alert_white,R.drawable.bg_comment_alert_dark);
		if(UserProfile.isChinese()){
		}
		
		if(UserProfile.isChinese()){
		}
		state_private.setIcon(R.drawable.icon_comment_alert_private_normal_zh,R.drawable.icon_comment_alert_private_click_zh);
		state_private.setListenr(new IconButtonEx.iconButtonListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The caller reads "result" from the returned intent to tell the buttons apart:
				// this one sends 19 and the public button sends 18.
				i.putExtra("result", 19);
				setResult(RESULT_OK, i);
				finish();
			}

		});

		IconButtonEx state_public = ((IconButtonEx) findViewById(R.id.state_public));
		state_public.setBg(R.drawable.bg_comment_alert_white,R.drawable.bg_comment_alert_dark);
		if(UserProfile.isChinese()){
		}
		if(UserProfile.isChinese()){
		}
		state_public.setIcon(R.drawable.icon_comment_alert_public_normal_zh,R.drawable.icon_comment_alert_public_click_zh);
		
		state_public.setListenr(new IconButtonEx.iconButtonListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("result", 18);
				setResult(RESULT_OK, i);
				finish();
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here is matched by onPageEnd in onPause with the same Tag, so each visible
		// period is counted once.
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
