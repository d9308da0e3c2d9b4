/*
 * Edits a one-line profile motto. It reads the current text from the launching intent's extras,
 * shows how many of 70 characters remain while the user types, and returns the text to the caller
 * as an OK result. InitPannel binds every view and listener, and it runs only when extras are
 * present, so without extras the layout shows with nothing bound. Touching the message area raises
 * the soft keyboard through ShowKeyBoard, which caches the input method manager in imm. onResume
 * and onPause pair analytics session calls with telling PlayService whether the app is in the
 * background.
 */
package com.jallemex.Muzzik.activity;

import android.content.Context;
import android.content.Intent;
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
import util.net.Analyser;
import util.ui.UIHelper;

public class EditMotto extends BaseActivity {

	InputMethodManager imm = null;

	EditText motto;

	TextView ShowRet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tag comes from this source file's name and labels the page and action events sent to
		// analytics below.
		this.Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), this.Tag);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.alert_modefy_motto);

		this.transferData = getIntent().getExtras();

		if (transferData != null) {
			InitPannel();
		}
	}

	private void InitPannel() {
		IconButton back = (IconButton) findViewById(R.id.back);
		back.setIcon(R.drawable.icon_normal_title_view_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(
						EditMotto.this.getApplicationContext(),
						EditMotto.this.Tag, cfg_key.UserAction.KEY_UA_BACK);
				EditMotto.this.finish();
				// overridePendingTransition right after finish() replaces the default close
				// animation with the disappear animation.
				EditMotto.this.overridePendingTransition(R.anim.nothing,
						R.anim.normal_window_disappear);
			}
		});

		this.motto = (EditText) findViewById(R.id.modefy_msg);
		this.motto.setHint(UserProfile.isChinese() ? "一句话来介绍你自己～"
				: "一句话来介绍你自己～");
		this.motto.setHintTextColor(cfg_Font.FontColor.WHITE);
		// Prefills with the caller's KEY_DESCRIPTION when present; otherwise a language-dependent
		// placeholder goes in as real text, not as a hint.
		UIHelper.InitTextView(getApplicationContext(), this.motto, 0, 15,
				cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_MSG,
				transferData.containsKey(cfg_key.KEY_DESCRIPTION) ? transferData
						.getString(cfg_key.KEY_DESCRIPTION) : (UserProfile
						.isChinese() ? "一句话来介绍你自己～" : "introduce yourself~"));

		this.motto.setSelection(this.motto.length());

		this.ShowRet = (TextView) findViewById(R.id.show_ret);
		// The starting counter is 70 minus the prefilled length, so 12 prefilled characters show
		// 58; the TextWatcher keeps it current afterwards.
		UIHelper.InitTextView(this, this.ShowRet, 0, 9,
				cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_SHOW_RET,
				"" + (70 - this.motto.length()));

		findViewById(R.id.modefy_msg_area).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						ShowKeyBoard();
						// Returning false leaves the touch unconsumed, so normal touch handling
						// still runs after the keyboard request.
						return false;
					}
				});

		ImageView modefy_title = (ImageView) findViewById(R.id.modefy_title);
		modefy_title.setImageResource(UserProfile.isChinese() ? R.drawable.title_modefy_motto
				: R.drawable.title_modefy_motto);
		RelativeLayout modefy_done = (RelativeLayout) findViewById(R.id.done_area);
		modefy_done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.putExtra("result", 5);
				i.putExtra(cfg_key.KEY_DESCRIPTION, motto.getText()
						.toString());

				// -1 is Activity.RESULT_OK; the caller gets the edited text under KEY_DESCRIPTION
				// and the result value 5 unchanged.
				EditMotto.this.setResult(-1, i);
				EditMotto.this.finish();
			}
		});
		/**
		 * 添加字符变化监听器
		 */
		this.motto.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Uses the whole current length rather than count, so pastes and multi-character
				// deletions still give the right remainder.
				int inputLen = EditMotto.this.motto.getText().length();
				int ret = 70 - inputLen;
				EditMotto.this.ShowRet.setText("" + ret);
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
			if (this.imm == null) {
				this.imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			this.imm.showSoftInput(this.motto, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		PlayService.clearRunInBackground();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		PlayService.setRunInBackground();
	}
}
