/*
 * Edits the user's one-line self-description. The text field starts with the KEY_DESCRIPTION
 * extra, or a localized placeholder when that extra is absent. A counter shows 70 minus the
 * current length and is refreshed on every edit. Touching the text area asks the input method to
 * show the keyboard. The done area returns the text under KEY_DESCRIPTION with "result" 5 and
 * RESULT_OK. The back button finishes without calling setResult, so the caller sees
 * RESULT_CANCELED.
 */
package com.jallemex.Muzzik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.IconButton;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Font;
import config.cfg_key;

import profile.UserProfile;

import service.PlayService;

import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

public class AlertModefytMotto extends BaseActivity {
	/**
	 * Extras from the launching intent; InitPannel reads them, so they must be assigned before
	 * InitPannel runs.
	 */
	Bundle recvBundle;
	EditText motto;
	/**
	 * Fetched lazily on the first ShowKeyBoard call and reused after that.
	 */
	InputMethodManager imm = null;
	TextView ShowRet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_modefy_motto);
		recvBundle = getIntent().getExtras();
		InitPannel();
	}

	private void InitPannel() {

		IconButton back = (IconButton) findViewById(R.id.back);
		
		back.setIcon(R.drawable.icon_normal_title_view_back);
		
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertModefytMotto.this.finish();
				// Called right after finish so that this slide-out animation replaces the default
				// exit transition.
				overridePendingTransition(R.anim.recover, R.anim.slide_out_right);
				
			}

		});
		
		motto = ((EditText) findViewById(R.id.modefy_msg));
		if(UserProfile.isChinese()){
		}
		motto.setHint("一句话来介绍你自己～");
		motto.setHintTextColor(cfg_Font.FontColor.WHITE);
		UIHelper.InitTextView(getApplicationContext(), motto, Typeface.NORMAL, 15,
				cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_MSG,
				recvBundle.containsKey(cfg_key.KEY_DESCRIPTION) ?
				recvBundle.getString(cfg_key.KEY_DESCRIPTION) : (UserProfile.isChinese() ? "一句话来介绍你自己～"
				: "introduce yourself~"));
		
		// Puts the cursor after the pre-filled text so typing appends instead of inserting at the
		// start.
		motto.setSelection(motto.length());
		// 输入提示显示部分
		ShowRet = ((TextView) findViewById(R.id.show_ret));
		// The counter starts from the pre-filled length: a 12-character description shows 58, and
		// the 19-character English placeholder shows 51.
		UIHelper.InitTextView(this, ShowRet, Typeface.NORMAL, 9,
				cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_SHOW_RET,
				"" + (70 - motto.length()));

		// 如果用户再文本框任意地方单击则弹出软键盘
		findViewById(R.id.modefy_msg_area).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						ShowKeyBoard();
						// Returning false leaves the touch unconsumed, so the area's normal touch
						// handling still runs.
						return false;
					}

				});

		ImageView modefy_title = (ImageView) findViewById(R.id.modefy_title);
		if(UserProfile.isChinese()){
		}
		modefy_title.setImageResource(R.drawable.title_modefy_motto);

		RelativeLayout modefy_done = (RelativeLayout) findViewById(R.id.done_area);
		modefy_done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.putExtra("result", 5);
				// Returns whatever the field holds, so an unedited placeholder is returned as the
				// description.
				i.putExtra(cfg_key.KEY_DESCRIPTION, motto.getText().toString());
				setResult(RESULT_OK, i);
				finish();
			}
		});

		motto.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				int inputLen = motto.getText().length();
				// Recomputed from the whole field on each change. A field holding more than 70
				// characters shows a negative number, for example 75 gives -5.
				int ret = 70 - inputLen;
				ShowRet.setText("" + ret);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

	}

	public void ShowKeyBoard() {
		try {
			// The service is looked up only once and cached in imm.
			if (imm == null)
				imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

			// Any exception is caught and printed, so a failure leaves the keyboard hidden and the
			// dialog still usable.
			imm.showSoftInput(motto, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
