/*
 * Runs the first step of phone sign-up: it collects a phone number and a password, checks the
 * number, then either asks the server for a verification code or checks whether the number is
 * taken. On success it opens RegisterViaPhoneVerifyPhoneNumber with both values as extras. Tapping
 * next hands a CHECK_PHONE_IS_USED message and the handler to AnimationHelper. The handler then
 * runs the check on a worker thread, and results come back through runOnUiThread or the same
 * handler. The handler is also set as the base class queue, so any message it does not handle goes
 * to DispatchMessage.
 */
package com.jallemex.Muzzik.activity.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.BaseActivity;
import com.jallemex.Muzzik.activity.WebPage;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Font;
import config.cfg_key;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.ToastHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.ui.FontHelper;

/**
 * 输入号码的页面
 * */
public class RegisterViaPhone extends BaseActivity {

	/**
	 * Registered with message_queue, so any messages it posts reach the handler's default branch
	 * and go on to DispatchMessage.
	 */
	NormalTitleView header;	
	/**
	 * The two hint images act as placeholders shown only while their field is empty; the
	 * invalid-number image is a marker shown by NoticeInputCorrectPhoneNumber and hidden on any
	 * edit of the number.
	 */
	ImageView hint_input_phone_number, hint_input_invalid_phone_number,
			hint_input_password;
	ImageView next;
	EditText phone_number, new_password;
	/**
	 * delete clears the number and showOrHide toggles the password mask; each is visible only
	 * while its field has text.
	 */
	RelativeLayout delete, showOrHide;
	ImageView icon_show_or_hide;
	/**
	 * Built in initMessageQueue, which onCreate runs before initPannel.
	 */
	Handler message_queue;

	/**
	 * CHECK_PHONE_IS_USED starts the check when next is tapped; ACK_CHECK_PHONE_IS_USED is the
	 * reply branch, which expects a JSON body with a result flag.
	 */
	final int CHECK_PHONE_IS_USED = 1;
	final int ACK_CHECK_PHONE_IS_USED = 2;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tag comes from this source file's name and serves as the page name for analytics and for
		// the header's registration.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
	    Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_setp1);
		// Must come before initPannel, because header.register is given message_queue and would
		// otherwise receive null.
		initMessageQueue();
		initPannel();
	}

	public void initPannel() {

		header = (NormalTitleView) findViewById(R.id.header);
		header.register(message_queue, Tag);
		header.hideBtn();
		header.setTitle(R.drawable.title_register_edir_account);

		hint_input_invalid_phone_number = (ImageView) findViewById(R.id.hint_input_invalid_phone_number);
		phone_number = (EditText) findViewById(R.id.phone_number);
		delete = (RelativeLayout) findViewById(R.id.delete);
		new_password = (EditText) findViewById(R.id.new_password);
		showOrHide = (RelativeLayout) findViewById(R.id.show_or_hide);
		icon_show_or_hide = (ImageView) findViewById(R.id.icon_show_or_hide);

		hint_input_phone_number = (ImageView) findViewById(R.id.hint_input_phone_number);
		hint_input_password = (ImageView) findViewById(R.id.hint_input_password);

	
		FontHelper.setTypeface_AvenirLTStdMedium(getApplicationContext(), phone_number);
		FontHelper.setTypeface_AvenirLTStdMedium(getApplicationContext(), new_password);
		
		phone_number.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
		new_password.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);

		
		phone_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Empty text hides the clear button and shows the placeholder image; any text
					// does the reverse.
					if (DataHelper.IsEmpty(s.toString())
							|| (s.toString().length() <= 0)) {
						delete.setVisibility(View.GONE);
						hint_input_phone_number.setVisibility(View.VISIBLE);
					} else {
						delete.setVisibility(View.VISIBLE);
						hint_input_phone_number.setVisibility(View.GONE);
					}
					// Every edit hides the invalid marker, so an old error does not stay up after
					// the user changes the number.
					CancelNoticeInputCorrectPhoneNumber();
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phone_number.setText("");
			}
		});

		showOrHide.setOnClickListener(new OnClickListener() {
			// Starts true because the field starts masked, so the first tap shows the password and
			// the show icon; each later tap flips both back.
			boolean is_hide = true;

			@Override
			public void onClick(View v) {
				if (is_hide) {
					icon_show_or_hide
							.setImageResource(R.drawable.icon_register_show_password);
					// The visible-password variation turns off the password mask so the text
					// shows in plain form.
					new_password.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					icon_show_or_hide
							.setImageResource(R.drawable.icon_register_hide_password);
					new_password
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
									| InputType.TYPE_CLASS_TEXT);
				}
				is_hide = !is_hide;
			}

		});

		new_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Null or empty text hides the mask toggle and shows the password placeholder
					// image.
					if ((s == null) || (s.length() <= 0)) {
						showOrHide.setVisibility(View.GONE);
						hint_input_password.setVisibility(View.VISIBLE);
					} else {
						showOrHide.setVisibility(View.VISIBLE);
						hint_input_password.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		ImageView click_to_get_watch_provision = (ImageView) findViewById(R.id.click_to_get_watch_provision);
		// Opens WebPage with fixed image key, address, title and message extras, sliding in from
		// the right.
		click_to_get_watch_provision.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.putExtra(cfg_key.KEY_IMAGE,
							"FieqckeQDGWACSpDA3P0aDzmGcB6");
					intent.putExtra(cfg_key.KEY_WEBSITE_URL,
							"http://www.app-info.example/about.html");
					intent.putExtra(
							cfg_key.KEY_TITLE,
							"\u5173\u4e8eMuzzik");
					intent.putExtra(
							cfg_key.KEY_MSG,
							"\"Muzzik\"\u662f\u67d0\u5382\u5546\u4e8e2014\u5e74\u63a8\u51fa\u7684\u4e00\u6b3e\u57fa\u4e8e\u5206\u4eab\u97f3\u4e50\u8868\u8fbe\u60c5\u611f\u7684\u793e\u4ea4\u5316\u4ea7\u54c1...");

					intent.setClass(RegisterViaPhone.this, WebPage.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.shrink);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		});
		next = (ImageView) findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked on the UI thread; length and the leading digit are
				// checked later on the worker thread.
				if ((phone_number.getText() == null)
						|| (phone_number.getText().length() == 0)) {
					NoticeInputCorrectPhoneNumber();
					return;
				}
				Message msg = new Message();
				msg.what = CHECK_PHONE_IS_USED;
				// The message is not sent here; AnimationHelper gets it with the handler, and the
				// check starts only when the handler receives it.
				AnimationHelper.addAvatarAnimation(v, message_queue, msg);
			}
		});

		ShowKeyBoard(phone_number);
		phone_number.setFocusable(true);
	}

	@SuppressLint("HandlerLeak")
	public void initMessageQueue() {
		message_queue = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case CHECK_PHONE_IS_USED: {
					CheckIsValidPhoneNumberOrSendVerifyCode();
					break;
				}

				case ACK_CHECK_PHONE_IS_USED: {

					try {
						// A failed request falls through with no feedback to the user.
						if (HttpHelper.IsSuccessRequest(msg)) {
							JSONObject jsonObject = JSONHelper
									.getResponseFromMessage(msg);
							boolean result = jsonObject
									.optBoolean(cfg_key.KEY_RESULT);
							// A true result means the number may be used, but the password must
							// still be non-empty before moving on; a false result shows the
							// invalid marker.
							if (result) {
								String strPassWord = new_password.getText()
										.toString();
								String strPhoneNumber = phone_number.getText()
										.toString();

								if (DataHelper.IsEmpty(strPassWord)
										|| DataHelper.IsEmpty(strPhoneNumber)) {
									// The toast goes out through BackgroundService's queue, and
									// break keeps the user on this page.
									ToastHelper.SendToastMessage(
											BackgroundService.message_queue,
											"\u989d,\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");

									break;
								}

								Intent i = new Intent();
								i.putExtra(cfg_key.KEY_PHONE_NUMBER,
										strPhoneNumber);
								i.putExtra(cfg_key.KEY_PASSWORD, strPassWord);
								i.setClass(RegisterViaPhone.this,
										RegisterViaPhoneVerifyPhoneNumber.class);
								startActivity(i);
								overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);

							} else {
								NoticeInputCorrectPhoneNumber();

							}
						}
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
					break;
				}
				default: {
					// Codes not handled here, such as the header's, are passed to the base class.
					DispatchMessage(msg);
				}
				}
			}

		};

		// The base class gets the same handler, so its own code posts to this switch.
		super.message_queue = message_queue;
	}
	public void CheckIsValidPhoneNumberOrSendVerifyCode() {
		// The network calls below return their response as a Message directly, so the whole check
		// runs on this worker thread.
		new Thread() {
			@Override
			public void run() {
				String strPhoneNumber = phone_number.getText().toString();
				if (DataHelper.IsEmpty(strPhoneNumber)) {
					return;
				}
				// For example, "13800138000" passes, with 11 characters and a leading 1.
				// "1380013800" (10 characters) or "23800138000" instead shows the invalid marker
				// on the UI thread. The other characters are not checked to be digits.
				if ((11 == strPhoneNumber.length())  &&
						strPhoneNumber.startsWith("1")){

					// The isLucVersion build asks straight away for a verification code; other
					// builds first ask whether the number is already in use.
					if (cfgVersion.isLucVersion()) {
						SendVerifyCode(strPhoneNumber);
					} else {
						CheckIsValidPhoneNumber(strPhoneNumber);
					}

				} else {
					runOnUiThread(new Runnable()  {
						public void run() {
							NoticeInputCorrectPhoneNumber();
						}
					});
				}

			}
		}.start();
	}

	// 发验证码接口
	public void SendVerifyCode(String strPhoneNumber) {

		// Called on the worker thread. The password is checked here too, because this path skips
		// the handler's ACK branch, which does the same check.
		String strPassWord = new_password.getText().toString();
		
		if (DataHelper.IsEmpty(strPassWord)
				|| DataHelper.IsEmpty(strPhoneNumber)) {
			runOnUiThread(new Runnable()  {
				@Override
				public void run() {
					ToastHelper
					.SendToastMessage(
							BackgroundService.message_queue,
							"\u989d,\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
				}
			});

			return;
		}

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PHONE,
				strPhoneNumber));
		// Only the phone number is posted; the password travels to the next page as an extra.
		Message msg = HttpHelper.Post(cfgUrl.getVerifyCode(),
				0, nameValuePairs);
		
		if (cfgVersion.isLucVersion()) {
				try {
					// In this build the body's success flag decides. Success opens the
					// verification page, and failure gives feedback only for code 2003; other
					// codes leave the page unchanged.
					JSONObject jsonObject = JSONHelper
							.getResponseFromMessage(msg);
					boolean isSuccess = jsonObject
							.optBoolean(cfg_key.LUC.success);
					if (isSuccess) {
						runOnUiThread(new Runnable()  {
							public void run() {
								Intent i = new Intent();
								// The extras are read again from the fields inside the runnable
								// rather than taken from the strPhoneNumber parameter.
								i.putExtra(cfg_key.KEY_PHONE_NUMBER,
										phone_number.getText().toString());
								i.putExtra(cfg_key.KEY_PASSWORD,
										new_password.getText().toString());
								i.setClass(RegisterViaPhone.this,
										RegisterViaPhoneVerifyPhoneNumber.class);
								startActivity(i);
								overridePendingTransition(R.anim.slide_in_right,
										R.anim.shrink);
							}
						});

					}
					else {
						int code = jsonObject.optInt(cfg_key.LUC.code);
						// 2003: the phone number is already registered
						if (2003 == code) {
							runOnUiThread(new Runnable()  {
								public void run() {
									NoticeInputCorrectPhoneNumber();
									ToastHelper
									.SendToastMessage(
											BackgroundService.message_queue,
											"\u8fd9\u4e2a\u53f7\u7801\u5df2\u7ecf\u6ce8\u518c\u8fc7\u5566!");
								}
							});
						}

					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				
		} else {

			// In other builds any successful request opens the verification page, and a failed one
			// gives no feedback.
			if (HttpHelper.IsSuccessRequest(msg)) {
				try {
					runOnUiThread(new Runnable()  {
						public void run() {
							Intent i1 = new Intent();
							i1.putExtra(cfg_key.KEY_PHONE_NUMBER,
									phone_number.getText().toString());
							i1.putExtra(cfg_key.KEY_PASSWORD,
									new_password.getText().toString());
							i1.setClass(RegisterViaPhone.this,
									RegisterViaPhoneVerifyPhoneNumber.class);
							startActivity(i1);
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.shrink);
						}
					});

				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				
			}
		}
	}
	// 检查接口
	public void CheckIsValidPhoneNumber(String strPhoneNumber) {
		// Runs on the worker thread with an already length-checked number.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PHONE,
				strPhoneNumber));
		Message msg = HttpHelper.Post(cfgUrl.isPhoneNumberUsed(),
				1, nameValuePairs);

		// If the message is null or the request failed, only status 409 gives feedback, the
		// invalid marker; any other status, or a null bundle, returns silently.
		if ((null == msg) || !HttpHelper.IsSuccessRequest(msg)) {

			// For a failed request the status code is read from a Bundle in msg.obj.
			Bundle bundle = (null == msg) ? null : (Bundle) msg.obj;

			if (null != bundle) {
				try {
					int StateCode = bundle.getInt(cfg_key.KEY_STATECODE);
					switch (StateCode) {
					case 409: {
						runOnUiThread(new Runnable()  {
							public void run() {
								NoticeInputCorrectPhoneNumber();
							}
						});

						break;
					}
					default: {
						break;
					}
					}

				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}

			}

			return;
		}

		// The reply is forwarded to the handler, which branches on msg.what; the ACK branch reads
		// its result flag.
		message_queue.sendMessage(msg);
	}
	public void NoticeInputCorrectPhoneNumber() {
		hint_input_invalid_phone_number.setVisibility(View.VISIBLE);
	}

	public void CancelNoticeInputCorrectPhoneNumber() {
		hint_input_invalid_phone_number.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Once a later step marks registration successful, coming back here closes this page, so
		// back navigation does not land on it.
		if (UserProfile.isRegisterSuccess()) {
			finish();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch on the activity that no child view consumes hides the keyboard; returning false
		// leaves the event unconsumed.
		HideKeyboard();
		return false;
	}

	
	/**
	 * Fetched lazily by whichever keyboard method runs first, then shared by both.
	 */
	InputMethodManager imm = null;

	public void HideKeyboard() {

		try {
			if (null == imm) {
				imm = (InputMethodManager) getBaseContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
			}

			// If no view has focus, getCurrentFocus returns null, and the resulting exception is
			// caught and printed.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void ShowKeyBoard(View view) {

		try {
			// Focus is requested first so that showSoftInput targets this field; initPannel calls
			// this for the phone field so the keyboard opens on entry.
			view.requestFocus();
			if (null == imm) {
				imm = (InputMethodManager) view.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
			}
			imm.showSoftInput(view, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
