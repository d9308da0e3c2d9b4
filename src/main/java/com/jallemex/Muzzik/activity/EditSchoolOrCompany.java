/*
 * Edits either a school or a company field, chosen by the KEY_TYPE integer in the launching
 * extras. 1108 selects the school hint, title image and analytics tag; 1109 selects the company
 * ones; any other value keeps the defaults. The current value comes from KEY_DESCRIPTION, a
 * counter shows how many of 20 characters remain, and the done area returns the text with the type
 * echoed in the result extra. All wiring happens in InitPannel, which runs only when extras exist.
 * onResume and onPause report analytics sessions and the PlayService background state.
 */
package com.jallemex.Muzzik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class EditSchoolOrCompany extends BaseActivity {
	InputMethodManager imm = null;

	EditText editContext;

	TextView ShowRet;

	/**
	 * Variant selector read from KEY_TYPE; it stays 0 when the key is absent, and 0 matches no
	 * case.
	 */
	int Type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Default tag from the file name; the switch below replaces it with EditSchool or
		// EditCompany once the type is known.
		this.Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.modefy_school_or_company);

		this.transferData = getIntent().getExtras();

		if (transferData != null) {
			if (transferData != null
					&& transferData.containsKey(cfg_key.KEY_TYPE))
				Type = transferData.getInt(cfg_key.KEY_TYPE);

			switch (Type) {
			case 1108:
				this.Tag = "EditSchool";
				break;
			case 1109:
				this.Tag = "EditCompany";
				break;
			default:
				break;
			}
			// The page-open event is sent after the switch, so it carries the variant tag rather
			// than the file-name tag.
			Analyser.submitPageOpenToUmeng(getApplicationContext(), this.Tag);
			InitPannel();
		}
	}

	private void InitPannel() {
		IconButton back = (IconButton) findViewById(R.id.back);
		back.setIcon(R.drawable.icon_normal_title_view_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish() only schedules the close, so the analytics call and the exit animation
				// below still run.
				EditSchoolOrCompany.this.finish();
				Analyser.submitUserActionToUmeng(
						EditSchoolOrCompany.this.getApplicationContext(),
						EditSchoolOrCompany.this.Tag,
						cfg_key.UserAction.KEY_UA_BACK);
				EditSchoolOrCompany.this.overridePendingTransition(
						R.anim.nothing, R.anim.normal_window_disappear);
			}
		});

		this.editContext = (EditText) findViewById(R.id.modefy_msg);
		switch (Type) {
		case 1108:
			// The hint shows only while the field is empty, which happens when no KEY_DESCRIPTION
			// was passed.
			this.editContext.setHint("你从哪一所学校毕业的呀？          ");
			this.editContext.setHintTextColor(Color.rgb(221, 221, 221));
			break;
		case 1109:
			this.editContext.setHint("你在哪里工作呀？            ");
			this.editContext.setHintTextColor(Color.rgb(221, 221, 221));
			break;
		default:
			break;
		}
		// Prefills with empty text when KEY_DESCRIPTION is missing, so the variant hint shows
		// instead.
		UIHelper.InitTextView(getApplicationContext(), this.editContext, 0, 15,
				cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_MSG,
				transferData.containsKey(cfg_key.KEY_DESCRIPTION) ? transferData
						.getString(cfg_key.KEY_DESCRIPTION) : "");
		this.editContext.setSelection(this.editContext.length());

		this.ShowRet = (TextView) findViewById(R.id.show_ret);
		// The starting remainder is 20 minus the prefilled length, so an 8-character name shows
		// 12.
		UIHelper.InitTextView(this, this.ShowRet, 0, 9,
				cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_SHOW_RET,
				"" + (20 - this.editContext.length()));

		findViewById(R.id.modefy_msg_area).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						ShowKeyBoard();
						return false;
					}
				});

		ImageView modefy_title = (ImageView) findViewById(R.id.modefy_title);
		// Sets a default title, which the switch below overrides for the two known types.
		modefy_title.setImageResource(UserProfile.isChinese() ? R.drawable.title_modefy_motto
				: R.drawable.title_modefy_motto);

		switch (Type) {
		case 1108:
			modefy_title.setImageResource(R.drawable.title_edit_school);
			break;
		case 1109:
			modefy_title.setImageResource(R.drawable.title_edit_company);
			break;
		default:
			break;
		}

		RelativeLayout modefy_done = (RelativeLayout) findViewById(R.id.done_area);
		modefy_done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				// Echoing Type tells the caller which variant was edited; -1 is
				// Activity.RESULT_OK.
				i.putExtra("result", Type);
				i.putExtra(cfg_key.KEY_DESCRIPTION, editContext.getText()
						.toString());

				EditSchoolOrCompany.this.setResult(-1, i);
				EditSchoolOrCompany.this.finish();
			}
		});

		/**
		 * 添加字符变化监听器
		 */
		this.editContext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int inputLen = EditSchoolOrCompany.this.editContext.getText()
						.length();
				// Recomputed from the whole text length on every change, so the counter stays
				// right after pastes or multi-character deletions.
				int ret = 20 - inputLen;
				EditSchoolOrCompany.this.ShowRet.setText("" + ret);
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
			// The manager is looked up on the first touch and reused afterwards.
			if (this.imm == null) {
				this.imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			this.imm.showSoftInput(this.editContext, 0);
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
