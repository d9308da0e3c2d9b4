/*
 * Runs the second step of phone sign-up. It reads the phone number and password from the launching
 * intent and asks the server to send a verification code. It then posts the typed code to
 * register, fetches the new account's profile, saves it to config, and opens the avatar screen.
 * Network calls run on worker threads and hand their results back through the handler built in
 * initMessageQueue, which routes them by msg.what. The countdown field, shared by the worker, the
 * resend button and Timer, decides when a new code may be requested. initMessageQueue must run
 * before initPannel, because the header registers with that handler.
 */
package com.jallemex.Muzzik.activity.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.activity.BaseActivity;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;

import datatype.UserInfo;

import java.util.ArrayList;
import java.util.List;

import model.UserInfoPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.ui.FontHelper;

public class RegisterViaPhoneVerifyPhoneNumber extends BaseActivity
{
	/**
	 * Request and ack codes come in pairs, each ack one higher than its request; the handler only
	 * switches on the ack values.
	 */
	final int GET_VERIFI_CODE = 1;
	final int ACK_GET_VERIFI_CODE = 2;
	
	
	
	final int REGISTER_VIA_PHONE = 3;
	final int ACK_REGISTER_VIA_PHONE = 4;
	
	String strPhoneNumber;
	String strPassword;
	NormalTitleView header;
	EditText verify_code;
	RelativeLayout delete;
	ImageView next;
	ImageView click_to_get_new_verify_code;
	ImageView hint_input_verifi_code;
	TextView wating_new_verify_code_time;
	Handler message_queue;
	InputMethodManager imm = null;
	/**
	 * Seconds left before a new code may be requested; 0 or less means resend is allowed. It is
	 * set to 60 when a code is requested and lowered by one on each Timer tick.
	 */
	int int_wating_new_verify_code_time = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_setp2);

		// Both fields are read only when both keys are present; otherwise they stay null and are
		// sent as-is to the server.
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			if (getIntent().getExtras().containsKey(cfg_key.KEY_PHONE_NUMBER) && getIntent().getExtras().containsKey(cfg_key.KEY_PASSWORD))
			{
				strPhoneNumber = getIntent().getExtras().getString(cfg_key.KEY_PHONE_NUMBER);
				strPassword = getIntent().getExtras().getString(cfg_key.KEY_PASSWORD);
			}
		}

		initMessageQueue();
		initPannel();

		// In this variant no code request is made on open, but the countdown still starts at 60,
		// so resend stays blocked for the first minute.
		if (cfgVersion.isLucVersion())
		{
			// this api didn't exists in luc now
			int_wating_new_verify_code_time = 60;
		}
		else
		{
			// get verify code
			getValidVarifiCode();
		}
	}

	@SuppressLint("HandlerLeak")
	public void initMessageQueue()
	{
		message_queue = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case ACK_GET_VERIFI_CODE:
					{
						AckGetValidVarifiCode(msg);
						break;
					}
					case ACK_REGISTER_VIA_PHONE:
					{
						AckRegisterAccount(msg);
						break;
					}
					// Profile requests are posted with code 48, so this branch fires only if the
					// returned message carries 49, following the one-higher ack pattern.
					case 49:
					{
						AckRequestMyProfile(msg);
						break;
					}
					default:
					{
						DispatchMessage(msg);
						break;
					}
				}
			}
		};
		// Stored in the base-class field too, so base code that posts through that field reaches
		// this same handler.
		super.message_queue = message_queue;
	}

	public void AckGetValidVarifiCode(Message msg)
	{
		// tell the user when the verify code could not be fetched
		boolean getVerifiCodeSuccess = false;
		// The toast appears if the request failed, the body could not be parsed, or the result key
		// is missing or false, since optBoolean defaults to false.
		if (HttpHelper.IsSuccessRequest(msg))
		{
			try
			{
				JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
				getVerifiCodeSuccess = jsonObject.optBoolean(cfg_key.KEY_RESULT);
			}
			catch (Exception e)
			{
				if (lg.isDebug())
				{
					e.printStackTrace();
				}
			}
		}
		if (!getVerifiCodeSuccess)
		{
			ToastHelper.SendToastMessage(BackgroundService.message_queue, "获取验证码失败");
		}

	}

	public void getValidVarifiCode()
	{
		// Reset before the thread starts, so a second tap is refused by the resend check even
		// before the network answers.
		int_wating_new_verify_code_time = 60;
		new Thread()
		{
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PHONE, strPhoneNumber));
				Message msg = null;
				if (cfgVersion.isLucVersion())
				{
					msg = HttpHelper.Post(cfgUrl.getVerifyCode(), GET_VERIFI_CODE, nameValuePairs);
				}else {
					msg = HttpHelper.Post(cfgUrl.getVerifyCode(), GET_VERIFI_CODE, nameValuePairs);
				}
				// On failure only status 400 is acted on: it shows an unsupported-carrier toast
				// and closes the screen; any other status is dropped without a message.
				if(!HttpHelper.IsSuccessRequest(msg))
				{
					try
					{
						// A non-Bundle obj would throw here and is caught by the outer handler.
						Bundle bundle = (Bundle) msg.obj;
						if (bundle != null)
						{
							try
							{
								int StateCode = bundle.getInt(cfg_key.KEY_STATECODE);
								switch (StateCode)
								{
									case 400:
									{
										ToastHelper.SendToastMessage(BackgroundService.message_queue, "不支持该运营商");
										// finish is posted to the UI thread because this code runs
										// on the worker thread.
										RegisterViaPhoneVerifyPhoneNumber.this.runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												finish();		
											}
										});
										break;
									}
									default:
									{
										break;
									}
								}
							}
							catch (Exception e)
							{
								if (lg.isDebug())
								{
									e.printStackTrace();
								}
							}
						}
					}
					catch (Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	public void AckRegisterAccount(Message msg)
	{
		try
		{
			JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);

			// optString yields an empty string for a missing key, so the profile is still
			// requested even when the body lacks an id or token.
			String uid = jsonObject.optString(cfg_key.KEY_ID);
			String token = jsonObject.optString(cfg_key.KEY_TOKEN);
			UserProfile.setId(uid);
			UserProfile.setToken(token);

			RequestMyProfile();
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}

	}

	public void RegisterAccount()
	{
		new Thread()
		{
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PHONE, strPhoneNumber));
				// The password is sent only after DataHelper.EecryptUserPassword transforms it
				// together with the phone number.
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_HASHED_PWD, DataHelper.EecryptUserPassword(strPhoneNumber, strPassword)));
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_VERIFI_CODE, verify_code.getText().toString()));

				Message msg = HttpHelper.Post(cfgUrl.registerViaPhone(), REGISTER_VIA_PHONE, nameValuePairs);
				if(msg != null)
				{
					// The two variants judge success differently. Here it is read from the JSON
					// body: either the success flag or both _id and token present. The other
					// branch uses the HTTP status. In both, only a successful response is
					// forwarded to the handler.
					if(cfgVersion.isLucVersion())
					{
						try
						{
							JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
							boolean isSuccess = jsonObject.optBoolean(cfg_key.LUC.success, false);
							if(jsonObject.has(cfg_key.LUC._id) && jsonObject.has(cfg_key.KEY_TOKEN))
							{
								// a response carrying an id and a token also counts as success
								isSuccess = true;
							}
							if(isSuccess)
							{
								message_queue.sendMessage(msg);
							}else {
								int code = jsonObject.optInt(cfg_key.LUC.code);
								// Code 2004 is the only failure code that gets a message; other
								// codes fail silently.
								if(2004 == code)
								{
									ToastHelper.SendToastMessage(BackgroundService.message_queue, "验证码无效");
								}
							}
						}
						catch(Exception e)
						{
							if(lg.isDebug())
							{
								e.printStackTrace();
							}
						}
					}else {
						if(HttpHelper.IsSuccessRequest(msg))
						{
							message_queue.sendMessage(msg);
						}else {
							Bundle bundle = (Bundle) msg.obj;
							if (bundle != null)
							{
								try
								{
									// Status 400 is the only failure that tells the user the code
									// is invalid.
									int StateCode = bundle.getInt(cfg_key.KEY_STATECODE);
									switch (StateCode)
									{
										case 400:
										{
											ToastHelper.SendToastMessage(BackgroundService.message_queue, "验证码无效");
											break;
										}
										default:
										{
											break;
										}
									}
								}
								catch (Exception e)
								{
									if (lg.isDebug())
									{
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
		}.start();
	}

	public void AckRequestMyProfile(Message msg)
	{
		try
		{
			JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
			UserDetailAckData Data = new UserDetailAckData();
			// Nothing is saved and no navigation happens unless the ack data parses; the user then
			// stays on this screen.
			if (Data.GetData(jsonObject) != null)
			{
				UserProfile.setName(Data.GetValuefromKey(cfg_key.KEY_UNAME));
				UserProfile.setImg(lg.fromHere(), Data.GetValuefromKey(cfg_key.KEY_AVATAR));
				UserInfoPool.addUserInfo(new UserInfo(Data.GetValuefromKey(cfg_key.KEY_UID), Data.GetValuefromKey(cfg_key.KEY_UNAME), Data.GetValuefromKey(cfg_key.KEY_UIMG)));

				// The full profile JSON is cached under the user id, so it must follow the
				// UserProfile.setId call made in AckRegisterAccount.
				ConfigHelper.WriteConfig(cfg_cache.cacheUserDetail, getApplicationContext(), UserProfile.getId(), jsonObject.toString());
				ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_LOGINTYPE, cfg_key.KEY_LOGINTYPE_PHONE);
				// The token is stored encrypted, and the write time is saved alongside it as a
				// string timestamp.
				ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_CFG_TOKEN, DataHelper.Encrypt(UserProfile.getToken()));
				ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_UID, UserProfile.getId());
				ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_UNAME, UserProfile.getName());
				ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_UIMG, UserProfile.getAvatar());
				ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_WRITE_TOKEN_TIME, DataHelper.CgetCurrentTimeStamp() + "");

				Intent i = new Intent();
				// onResume closes this screen once UserProfile reports registration success, so
				// returning from later steps does not land here again.
				i.setClass(this, RegisterCreateAvatar.class);
				startActivity(i);
				this.overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	public void RequestMyProfile()
	{
		new Thread()
		{
			public void run()
			{

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				Message msg = HttpHelper.Get(cfgUrl.getAccount(), 48, nameValuePairs);
				// In this variant the response is forwarded even on HTTP failure, leaving
				// AckRequestMyProfile to decide by parsing it.
				if (HttpHelper.IsSuccessRequest(msg) || cfgVersion.isLucVersion())
				{
					message_queue.sendMessage(msg);
				}
			}
		}.start();
	}

	/** 绘制UI */
	public void initPannel()
	{
		header = findViewById(R.id.header);
		header.register(message_queue, Tag);
		header.hideBtn();
		header.setTitle(R.drawable.title_registe_verify_phone);

		wating_new_verify_code_time = findViewById(R.id.wating_new_verify_code_time);

		verify_code = findViewById(R.id.verifi_code);
		delete = findViewById(R.id.delete);
		next = findViewById(R.id.next);
		hint_input_verifi_code = findViewById(R.id.hint_input_verifi_code);
		verify_code.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				try
				{
					// A non-empty code shows the clear and next buttons and hides the hint;
					// clearing the text reverses all three.
					if (!DataHelper.IsEmpty(s.toString()) && s.toString().length() > 0)
					{
						delete.setVisibility(View.VISIBLE);
						next.setVisibility(View.VISIBLE);
						hint_input_verifi_code.setVisibility(View.GONE);
					}
					else
					{
						delete.setVisibility(View.GONE);
						next.setVisibility(View.GONE);
						hint_input_verifi_code.setVisibility(View.VISIBLE);
					}
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}

				}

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
		delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				verify_code.setText("");
			}
		});
		next.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AnimationHelper.addAvatarAnimation(v, null, null);
				try
				{
					// toString never returns null, so the length test alone decides between
					// registering and the "enter code" toast.
					if (verify_code.getText().toString() != null && verify_code.getText().toString().length() > 0)
					{
						RegisterAccount();
					}
					else
					{
						ToastHelper.SendToastMessage(BackgroundService.message_queue, "请输入验证码");
					}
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
		FontHelper.setTypeface_AvenirLTStdMedium(getApplicationContext(), verify_code);

		verify_code.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);

		click_to_get_new_verify_code = findViewById(R.id.click_to_get_new_verify_code);
		click_to_get_new_verify_code.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Taps during the countdown are ignored; for example, with 12 seconds left nothing
				// happens, and only at 0 is a new code requested.
				if (int_wating_new_verify_code_time <= 0)
				{
					getValidVarifiCode();
				}
			}
		});

	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// Each resume restarts the Timer chain unless registration has already succeeded.
		if (UserProfile.isRegisterSuccess())
		{
			finish();
		}
		else
		{
			Timer();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returns false so the touch is not consumed after the keyboard is hidden.
		HideKeyboard();
		return false;
	}

	public void ShowKeyBoard(View view)
	{
		try
		{
			// 执行该方法后所要显示的视图将获得焦点
			view.requestFocus();
			// The InputMethodManager is looked up once and cached in imm, which HideKeyboard
			// shares.
			if (imm == null)
			{
				imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			imm.showSoftInput(view, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void HideKeyboard()
	{
		try
		{
			if (imm == null)
			{
				imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			// getCurrentFocus can return null when nothing has focus; the resulting exception is
			// caught below.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void Timer()
	{
		// Shows the current value and then lowers it. Starting at 60, the labels read 60, 59, … 1
		// over sixty ticks; the next tick finds 0 and switches to the enabled image with an empty
		// label.
		if(int_wating_new_verify_code_time>0)
		{
			click_to_get_new_verify_code.setImageResource(R.drawable.title_register_notice_get_verify_again_not_allow);
			wating_new_verify_code_time.setText(""+int_wating_new_verify_code_time);
			int_wating_new_verify_code_time--;
		}else {
			click_to_get_new_verify_code.setImageResource(R.drawable.title_register_notice_get_verify_again);
			wating_new_verify_code_time.setText("");
		}
		
		// Reschedules itself every 1000 ms on the handler, so ticks run on the main thread for as
		// long as the inherited NeedTimer flag stays true.
		if (NeedTimer)
		{
			message_queue.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Timer();
				}
			}, 1000);
		}
	}
}
