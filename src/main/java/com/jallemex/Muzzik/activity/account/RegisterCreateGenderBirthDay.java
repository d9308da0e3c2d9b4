/*
 * Runs the registration step for gender and birthday, and completes the sign-up. The gender
 * buttons only swap the two indicator icons. The birthday area opens EditBirth with request code
 * 1110, and onResume shows any birthday held in UserProfile. Done marks registration as successful
 * and opens Recommendation; the earlier register screens check that flag and close themselves when
 * resumed.
 */
package com.jallemex.Muzzik.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.BaseActivity;
import com.jallemex.Muzzik.activity.EditBirth;
import com.jallemex.Muzzik.activity.Recommendation;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.umeng.analytics.MobclickAgent;

import config.cfg_key;

import profile.UserProfile;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class RegisterCreateGenderBirthDay  extends BaseActivity
{
	RelativeLayout male;
	RelativeLayout female;
	ImageView gender_chose_male;
	ImageView gender_chose_female;
	ImageView hint_chose_birthday;
	ImageView done;
	TextView birthday;
	Handler message_queue;
	NormalTitleView header;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_create_gender_birthday);
		// This must run before initPannel, because the header registers message_queue.
		InitMessageQueue();
		initPannel();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// Once registration is done the screen closes; otherwise a birthday already in UserProfile
		// replaces the hint.
		if (UserProfile.isRegisterSuccess())
		{
			finish();
		}
		else  if (!DataHelper.IsEmpty(UserProfile.getBirth()))
		{
			birthday.setText(UserProfile.getBirth());
			hint_chose_birthday.setVisibility(View.GONE);
		}
		
	}
	
	public void initPannel()
	{
		header=(NormalTitleView) this.findViewById(R.id.header);
		header.register(message_queue,Tag);
		header.hideBtn();
		header.setTitle(R.drawable.title_register_edir_birthday);
		 
		male=(RelativeLayout) this.findViewById(R.id.btn_male);
		female=(RelativeLayout) this.findViewById(R.id.btn_female);
		
		gender_chose_female=(ImageView) this.findViewById(R.id.gender_chose_female);
		gender_chose_male=(ImageView) this.findViewById(R.id.gender_chose_male);
		hint_chose_birthday=(ImageView) this.findViewById(R.id.hint_chose_birthday);
		birthday=(TextView) this.findViewById(R.id.edit_userinfo_birth);
		// The birthday text is drawn in a fixed grey, rgb(85,85,85).
		birthday.setTextColor(Color.rgb(85,85,85));
		done=(ImageView) this.findViewById(R.id.done);
		
		male.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Selecting a gender only changes the icons; neither handler here stores the
				// choice.
				gender_chose_male.setImageResource(R.drawable.icon_male_select);
				gender_chose_female.setImageResource(R.drawable.icon_gender_select);
			}
		});
		
		female.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gender_chose_female.setImageResource(R.drawable.icon_female_select);
				gender_chose_male.setImageResource(R.drawable.icon_gender_select);
			}
		});

		this.findViewById(R.id.birthday_area).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					Intent intent=new Intent();
					// The type extra and the request code are both 1110; the current date is sent
					// only when the field is non-empty, so EditBirth can start from it.
					intent.putExtra(cfg_key.KEY_TYPE, 1110);
					intent.setClass(RegisterCreateGenderBirthDay.this, EditBirth.class);
					// No onActivityResult is defined here, so the shown date is refreshed only by
					// onResume reading UserProfile.
					if(!DataHelper.IsEmpty(birthday.getText().toString()))
					{
						intent.putExtra(cfg_key.KEY_BIRTHDAY, birthday.getText().toString());
					}
					startActivityForResult(intent, 1110);
				}
				catch(Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
			}
		});
		
		done.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				AnimationHelper.addAvatarAnimation(v,null,null);
				// Setting the flag before navigating makes this screen and the avatar screen
				// finish when they are next resumed.
				UserProfile.registerSuccess();
				try
				{
					Intent intent=new Intent();
					// Recommendation receives the new user's id under KEY_UID.
					intent.putExtra(cfg_key.KEY_UID, UserProfile.getId());
					intent.setClass(RegisterCreateGenderBirthDay.this, Recommendation.class);
					startActivity(intent);
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void InitMessageQueue()
	{
		message_queue = new Handler()
		{
			// Forwards every message to the BaseActivity dispatcher.
			public void handleMessage(Message msg)
			{
				int what = msg.what;
				DispatchMessage(msg);
			}
		};
	}

}
