/*
 * Full-screen invite screen with two buttons: one opens the system share chooser with a plain-text
 * invite message, the other opens the contacts list. PlayService's background flag is cleared
 * while the screen is visible and set again when it pauses.
 */
package com.jallemex.Muzzik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.invite.ContactsList;
import com.jallemex.Muzzik.view.InviteButtonEx;
import com.umeng.analytics.MobclickAgent;

import service.PlayService;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class InviteFriendsEx extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		// Hides the status bar for this window before the layout is inflated.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_invite_friends_ex);
		
		// section: 绑定 view 控件
		InviteButtonEx btn_sina = (InviteButtonEx)findViewById(R.id.btn_sina);
		InviteButtonEx btn_sms = (InviteButtonEx)findViewById(R.id.btn_sms);
		
		// section: 初始化控件
		btn_sms.init(R.drawable.bg_invite_blue_circle_click, R.drawable.bg_invite_blue_circle, R.drawable.icon_invite_at);
		btn_sina.init(R.drawable.bg_invite_red_circle_click, R.drawable.bg_invite_red_circle, R.drawable.icon_invite_invite);
		
		// section: 绑定控件事件
		btn_sina.setOnInviteListener(new InviteButtonEx.OnInviteListener()
		{
			@Override
			public void onInvite()
			{
				//系统自带
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
        		shareIntent.setType("text/plain");
        		shareIntent.putExtra(Intent.EXTRA_TEXT, "一起来用Muzzik吧! http://www.app.example ");
				startActivity(Intent.createChooser(shareIntent, "邀请好友"));
			}
		});
		btn_sms.setOnInviteListener(new InviteButtonEx.OnInviteListener()
		{
			
			@Override
			public void onInvite()
			{
				if(lg.isDebug())
				{
					lg.i(lg.fromHere(), "onClick", "btn_sms.setOnClickListener");
				}
				Intent intent = new Intent();
				// The explicit class keeps the contacts screen inside this app, with the same
				// slide-in animation as the other screens.
				intent.setClass(InviteFriendsEx.this, ContactsList.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			}
		});
	}
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// Paired with onPause: the flag is cleared while this screen is in front and set again
		// when it leaves.
		PlayService.clearRunInBackground();
	}
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		PlayService.setRunInBackground();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
