/*
 * Lets the user edit their display name. The field starts with the stored profile name, and a
 * counter shows how many of the 14 allowed characters remain. The done area posts the new name to
 * the server on a background thread. On success it updates the profile, the user-info pool and the
 * saved config, sends a toast and a profile-update broadcast, and closes the screen. When the
 * launching intent carried KEY_NAME, it first opens Recommendation. A 409 reply shows the
 * duplicate-name notice, and a 406 reply shows a format toast. Analytics page tracking follows
 * onResume and onPause.
 */
package com.jallemex.Muzzik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.IconButton;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfg_Font;
import config.cfg_Notice;
import config.cfg_key;

import datatype.UserInfo;

import java.util.ArrayList;
import java.util.List;

import model.UserInfoPool;
import profile.UserProfile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.ToastHelper;
import util.brocast.BrocastHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.HttpHelper;
import util.ui.UIHelper;

public class ModefyName extends BaseActivity
{
	EditText					new_name;
	/**
	 * Typing past this limit is not blocked. The counter just goes negative and turns red, and
	 * only the done handler refuses to send.
	 */
	final int					NAME_MAX_LENGTH	= 14;
	TextView					ShowRet;
	RelativeLayout				line;
	ImageView					notice_name_repeat;
	Bundle						recvBundle;
	InputMethodManager			imm				= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modefy_name);
		recvBundle = getIntent().getExtras();
		InitPannel();
		
		// A caller that passes KEY_NAME gets the duplicate-name notice and its divider shown from
		// the start. After a successful save it is sent on to Recommendation.
		if (recvBundle != null && recvBundle.containsKey(cfg_key.KEY_NAME))
		{
			notice_name_repeat.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
		else
		{
			notice_name_repeat.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
	}
	
	private void InitPannel()
	{
		IconButton back = (IconButton) findViewById(R.id.back);
		back.setIcon(R.drawable.icon_normal_title_view_back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ModefyName.this.finish();
				ModefyName.this.overridePendingTransition(R.anim.recover, R.anim.slide_out_right);
				
			}
		});
		
		new_name = (EditText) findViewById(R.id.modefy_name);
		line = (RelativeLayout) findViewById(R.id.div_line2);
		notice_name_repeat = (ImageView) findViewById(R.id.notice_name_repeat);
		
		UIHelper.InitTextView(ModefyName.this, new_name, 0, 17, cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_MSG,
				"");
		new_name.setText(UserProfile.getName());
		new_name.setHint("                                                 ");
		new_name.setHintTextColor(cfg_Font.FontColor.WHITE);
		new_name.setSelection(new_name.length());
		ShowRet = (TextView) findViewById(R.id.show_ret);
		// The counter starts at 14 minus the prefilled name's length, so a 5-character name shows
		// 9.
		UIHelper.InitTextView(ModefyName.this, ShowRet, 2, 9.5f,
				cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_SHOW_RET, NAME_MAX_LENGTH - new_name.length() + "");
		// Touching the input area raises the soft keyboard. Returning false lets the touch
		// continue to the normal view handling.
		findViewById(R.id.input_area).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				ShowKeyBoard();
				return false;
			}
			
		});
		
		ImageView modefy_title = (ImageView) findViewById(R.id.title);
		if (UserProfile.isChinese())
		{
		}
		modefy_title.setImageResource(R.drawable.title_modefy_name);
		
		RelativeLayout modefy_done = (RelativeLayout) findViewById(R.id.done_area);
		modefy_done.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An overlong name only produces a toast, and no request is sent.
				if (new_name.getText().length() > NAME_MAX_LENGTH)
				{
					ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.NAME_IS_TOO_LONG);
				}
				else
				{
					// The POST blocks, so it runs on a new thread. View changes made from here go
					// through runOnUiThread, and toasts go through the service's message queue.
					new Thread()
					{
						public void run()
						{
							List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
							valuePairs.add(new BasicNameValuePair(cfg_key.KEY_NAME, new_name.getText().toString()));
							Message rev = HttpHelper.Post(cfgUrl.modeftProfile(), 50, valuePairs);
							if (HttpHelper.IsSuccessRequest(rev))
							{
								// Local state changes only after the server accepts the name: the
								// profile name, the cached user info for this id, and the
								// persisted KEY_UNAME value.
								UserProfile.setName(new_name.getText().toString());
								UserInfoPool.addUserInfo(new UserInfo(UserProfile.getId(), UserProfile.getName(),
										UserProfile.getImg()));
								ConfigHelper.WriteConfig(getBaseContext(), cfg_key.KEY_UNAME,
										new_name.getText().toString());
								ToastHelper.SendToastMessage(BackgroundService.message_queue, "修改成功");
								BrocastHelper.SendUpdateProfileBrocast(getApplicationContext(), new Bundle());
								// This is the same KEY_NAME check as in onCreate. In that flow
								// Recommendation is started with an empty bundle before this
								// screen finishes.
								if (recvBundle != null && recvBundle.containsKey(cfg_key.KEY_NAME))
								{
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									intent.putExtras(bundle);
									intent.setClass(ModefyName.this, Recommendation.class);
									startActivity(intent);
								}
								finish();
							}
							else
							{
								// On failure the reply's obj is read as a Bundle holding
								// KEY_STATECODE. Codes other than 409 and 406 reach only the debug
								// log.
								Bundle bundle = (Bundle) rev.obj;
								if (null != bundle)
								{
									try
									{
										int StateCode = bundle.getInt(cfg_key.KEY_STATECODE);
										switch (StateCode)
										{
										case 409:
											// name already taken
											runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													line.setVisibility(View.VISIBLE);
													notice_name_repeat.setVisibility(View.VISIBLE);
												}
											});
											break;
										case 406:
											ToastHelper.SendToastMessage(BackgroundService.message_queue, "昵称格式不合法,不能包含标点符号和空格");
											break;
										}
										
										if (lg.isDebug())
										{
											lg.e(lg.fromHere(), "MODEFY_NAME", "StataeCode = " + StateCode);
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
								else
								{
									if (lg.isDebug())
									{
										lg.e(lg.fromHere(), "MODEFY_NAME", "null == bundle");
									}
								}
							}
						}
					}.start();
				}
			}
		});
		
		// The counter updates on every edit. For example, 16 characters gives 14 - 16 = -2 shown
		// in red, while 0 or more is shown in grey. Any edit also hides the duplicate-name notice
		// again.
		new_name.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				int inputLen = new_name.getText().length();
				int ret = NAME_MAX_LENGTH - inputLen;
				ShowRet.setText(ret + "");
				if (ret >= 0)
				{
					ShowRet.setTextColor(Color.rgb(0x9F, 0xA7, 0xB7));
				}
				else
				{
					ShowRet.setTextColor(Color.rgb(0xff, 0x00, 0x0));
				}
				
				findViewById(R.id.notice_name_repeat).setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
	}
	
	public void ShowKeyBoard()
	{
		try
		{
			// The InputMethodManager is fetched on the first touch and reused after that.
			if (null == imm)
			{
				imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			imm.showSoftInput(new_name, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Tag is set in onCreate from this file's name. It labels the analytics page and the
		// resume event.
		MobclickAgent.onPageStart(Tag);
		MobclickAgent.onResume(getApplicationContext());
		MobclickAgent.onEvent(getApplicationContext(), Tag, Tag + ".onResume");
		PlayService.f();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(Tag);
		MobclickAgent.onPause(getApplicationContext());
		PlayService.b();
	}
}
