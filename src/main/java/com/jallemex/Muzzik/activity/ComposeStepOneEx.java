/*
 * Runs the compose screen for a new music post or a reply: a text body, an optional title, an
 * optional image and a chosen song. All pages involved share one config profile,
 * cfg_cache.ChoseMusic, through ConfigHelper. InitSettings may seed that profile from the current
 * playback, the music, topic, mention and image pages write their picks into it, and CollectData
 * reads it back into a map. DoPushTw or DoReplyTw then adds the music fields, and DoPush or
 * DoReply queues the map as a PutTask. The toolbar, emotion table and music area post their
 * requests to the message_queue handler. Two global layout listeners measure the keyboard and
 * title bar, size the emotion table and scroll the editor so the cursor stays visible.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.jallemex.Muzzik.ImageSelector.activity.SelectImage;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.userlist.AtList;
import com.jallemex.Muzzik.activity.userlist.AtUserPool;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.CommentNoticeChoseMusic;
import com.jallemex.Muzzik.view.ComposeStepOneToolbar;
import com.jallemex.Muzzik.view.EmotionTable;
import com.jallemex.Muzzik.view.IconButton;
import com.umeng.analytics.MobclickAgent;

import config.cfgVersion;
import config.cfg_Device;
import config.cfg_Font;
import config.cfg_cache;
import config.cfg_emotions;
import config.cfg_key;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import model.MusicStore;
import model.PutTask;
import model.PutTaskItem;
import model.TwDetailPool;
import model.UserInfoPool;

import org.json.JSONArray;

import profile.UgcProfile;
import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;
import service.PushService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.ImgHelper;
import util.ui.SequenceInString;
import util.ui.UIHelper;

/**
 * UI 为Compose 的第一步， 需要操作的是 音乐的选取，人群的选取， 图片的选取等数据。
 *
 */
public class ComposeStepOneEx extends BaseActivity {
	/**
	 * Registered with message_queue in InitSettings; its secret flag marks posts private, and it
	 * shows the characters left.
	 */
	ComposeStepOneToolbar toolbar;
	CommentNoticeChoseMusic NoticeChoseMusic;
	View div;
	FrameLayout input_area;
	/**
	 * Created in InitMessageQueue before any view registers with it; toolbar, emotion table and
	 * music notice post into it, and delayed UI steps run on it.
	 */
	Handler message_queue = null;
	@SuppressWarnings("unused")
	String speakwords = null, toid = "", toPerson = "";
	InputMethodManager imm = null;
	int TextLimit = 280;
	RelativeLayout next, image_area;
	View.OnClickListener backListener, nextClickListener, imageClickListener,
			deleteImageClickListener, CommentMusicClickListener;
	/**
	 * Read once from the profile in InitSettings; choseReason later decides between the reply path
	 * and the push path in CollectData.
	 */
	String choseReason, musicType;
	EmotionTable emotion_table;
	ScrollView container;
	ImageView delete_image, title_notice, comment_notice;
	/**
	 * Rounded copy of the chosen image used as the image area background. It is released before
	 * each reload and again 2 s after onPause.
	 */
	Bitmap imageDrawable;
	EditText title;
	EditText et_edit_speakwords;

	/**
	 * Request codes for image selection; onActivityResult handles both the same way, by copying
	 * the path from the photo profile.
	 */
	final int CHOSE_IMAGE = 1;
	final int SCOP_IMAGE_AND_ROTE = 2;
	/**
	 * Pixel offset, relative to the scroll position, past which the bottom of the cursor's line
	 * makes the container scroll. It switches between the keyboard and no-keyboard values below.
	 */
	int dead_line_of_edit_text = 0;
	/**
	 * Computed once, lazily, in the toolbar layout listener from the visible frame bottom; 0 means
	 * not yet computed.
	 */
	int dead_line_of_edit_text_has_keyboard = 0;
	/**
	 * Derived only when both cached heights are non-zero; otherwise it stays 0.
	 */
	int dead_line_of_edit_text_no_keyboard;
	/**
	 * Height of one text line, taken from the first two measured line bottoms and reused for every
	 * later auto-scroll step.
	 */
	int height_of_edit_line = 0;

	/**
	 * hightDiff is the root height minus the visible frame height. The m* values are measured in
	 * this session; the cache* values are persisted through cfg_Device so the next launch can size
	 * views before any keyboard shows.
	 */
	int hightDiff;
	int mHeightOfKeyboard = 0;
	int mHeightOfTitleBar = 0;
	int cacheHeightOfKeyboard = 0;
	int cacheHeightOfTitlebar = 0;
	View.OnTouchListener inputTouchListener;
	FrameLayout root;
	ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	ViewTreeObserver.OnGlobalLayoutListener toolbarLayoutListener;
	View.OnTouchListener titleTouchListener;
	View.OnKeyListener editKeyListenr;
	View.OnTouchListener editTouchListenr;

	/**
	 * Tracks whether the toolbar listener last saw the visible frame end above the screen bottom.
	 */
	boolean isKeyboardPopUp = false;

	/**
	 * Raw values read from the profile before the title prefix is split off.
	 */
	String _speakwords = "";
	String _to = "";

	Uri originalUri = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Soft input starts hidden and uses ADJUST_RESIZE, so showing the keyboard shrinks the
		// window; the layout listeners measure exactly that shrink.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_compose_step_one_ex);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Order matters. The handler must exist before InitSettings registers the toolbar with it,
		// and InitSettings finds the EditTexts and notice images that InitMessageFromLast and
		// SetInputListener use.
		InitMessageQueue();
		InitSettings();
		InitMessageFromLast();
		SetInputListener();
		emotion_table = (EmotionTable) this
				.findViewById(R.id.comment_emotion_table);
		// Makes the emotion table's events arrive in handleMessage, where case 8255 inserts the
		// picked emotion.
		emotion_table.setMessageQueue(message_queue);
		// Runs last because it sizes emotion_table and div, which must already be found.
		InitLayoutLisener();
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
	}

	/**
	 * Sizes the emotion table and the spacer div from the keyboard and title bar heights, first
	 * from cached values and then from a one-time measurement. It then installs a listener that
	 * records those heights as they are seen.
	 */
	private void InitLayoutLisener() {
		root = (FrameLayout) this.findViewById(R.id.root);
		try {
			cacheHeightOfKeyboard = cfg_Device
					.GetHightOfKeyboard(getApplicationContext());
			cacheHeightOfTitlebar = cfg_Device
					.GetHightOfTitleBar(getApplicationContext());
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), lg._FUNC_(),
						"cacheHeightOfKeyboard:" + cacheHeightOfKeyboard);
				lg.i(lg.fromHere(), lg._FUNC_(),
						"cacheHeightOfTitlebar:" + cacheHeightOfTitlebar);
			}
			// Cached values are applied only when both are known, so the table matches the
			// keyboard before it opens. Example: keyboard 800, title bar 75 gives a table of 725
			// px and a div of 725 minus dip2px(100).
			if (0 != cacheHeightOfTitlebar && 0 != cacheHeightOfKeyboard) {
				try {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emotion_table
							.getLayoutParams();
					params.height = cacheHeightOfKeyboard
							- cacheHeightOfTitlebar;
					LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) div
							.getLayoutParams();
					params1.height = cacheHeightOfKeyboard
							- cacheHeightOfTitlebar
							- DataHelper.dip2px(getApplicationContext(), 100);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				// The no-keyboard deadline is the screen height minus the title bar, the keyboard
				// and four fixed dp amounts converted by dip2px.
				dead_line_of_edit_text_no_keyboard = cfg_Device
						.getHeight(getApplicationContext());
				dead_line_of_edit_text_no_keyboard -= cacheHeightOfTitlebar;
				dead_line_of_edit_text_no_keyboard -= cacheHeightOfKeyboard;
				dead_line_of_edit_text_no_keyboard -= DataHelper.dip2px(
						getApplicationContext(), 50);
				dead_line_of_edit_text_no_keyboard -= DataHelper.dip2px(
						getApplicationContext(), 30);
				dead_line_of_edit_text_no_keyboard -= DataHelper.dip2px(
						getApplicationContext(), 75.5F);
				dead_line_of_edit_text_no_keyboard -= DataHelper.dip2px(
						getApplicationContext(), 90);
			}

		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Example: a root view 1920 high with a visible frame from 0 to 1120 gives
				// hightDiff 800.
				Rect r = new Rect();
				root.getWindowVisibleDisplayFrame(r);
				int screenHeight = root.getRootView().getHeight();
				hightDiff = screenHeight - (r.bottom - r.top);
				// Until the keyboard height is known, each layout pass classifies the gap. Above a
				// third of the screen (640 of 1920) it is the keyboard; otherwise, while the title
				// bar height is still 0, the gap is taken as the title bar height.
				if (0 == mHeightOfKeyboard) {
					root.getWindowVisibleDisplayFrame(r);
					if (hightDiff > screenHeight / 3) {
						mHeightOfKeyboard = hightDiff;
						// Persisted only on change, so later launches start from the last measured
						// keyboard.
						if (cacheHeightOfKeyboard != mHeightOfKeyboard) {
							cacheHeightOfKeyboard = mHeightOfKeyboard;
							cfg_Device.SetHightOfKeyboard(
									getApplicationContext(),
									cacheHeightOfKeyboard);
						}
						try {
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emotion_table
									.getLayoutParams();
							// mHeightOfTitleBar may still be 0 here if the keyboard was seen
							// first, in which case the full keyboard height is used.
							params.height = mHeightOfKeyboard
									- mHeightOfTitleBar;
							LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) div
									.getLayoutParams();
							params1.height = mHeightOfKeyboard
									- mHeightOfTitleBar
									- DataHelper.dip2px(
											getApplicationContext(), 100);
						} catch (Exception e) {
							if (lg.isDebug()) {
								e.printStackTrace();
							}

						}
					} else if (0 == mHeightOfTitleBar) {
						mHeightOfTitleBar = hightDiff;
						if (cacheHeightOfTitlebar != mHeightOfTitleBar) {
							cacheHeightOfTitlebar = mHeightOfTitleBar;
							cfg_Device.SetHightOfTitleBar(
									getApplicationContext(),
									cacheHeightOfTitlebar);
						}
					}
				} else {
					// After the keyboard is known, a pass where the gap equals it forces the
					// toolbar's emotion table shut. The listener then removes itself 16 ms later,
					// so measuring ends after one round.
					if (hightDiff == mHeightOfKeyboard) {
						toolbar.ForceHideEmotionTable();
					}
					if (null != message_queue) {
						message_queue.postDelayed(new Runnable() {
							@Override
							public void run() {
								root.getViewTreeObserver()
										.removeGlobalOnLayoutListener(
												layoutListener);
							}
						}, 16);
					}
				}
			}
		};
		root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	/**
	 * Installed at most once, from the first keyboard request or title touch. On each layout it
	 * decides whether a keyboard or the emotion table covers the bottom, picks the matching
	 * deadline and scrolls the container so the cursor line ends at it.
	 */
	private void TryToInitToolbarLayoutListener() {
		if (null == toolbarLayoutListener) {
			toolbarLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					toolbar.getWindowVisibleDisplayFrame(r);
					if (null != r) {
						boolean NeedScroll = true;
						// A frame reaching the full device height with the emotion table gone
						// means nothing covers the editor, so no scroll is done. With the table
						// visible NeedScroll stays true, since the table occupies the keyboard's
						// space.
						if (r.bottom == cfg_Device
								.getHeight(getApplicationContext())) {
							if (View.GONE == emotion_table.getVisibility()) {
								isKeyboardPopUp = false;
								dead_line_of_edit_text = dead_line_of_edit_text_no_keyboard;
								NeedScroll = false;
							}
						} else {
							isKeyboardPopUp = true;
						}
						if (NeedScroll) {
							// Cached from the first covered frame and not recomputed, even if the
							// keyboard height changes later.
							if (0 == dead_line_of_edit_text_has_keyboard) {
								dead_line_of_edit_text_has_keyboard = r.bottom;
								dead_line_of_edit_text_has_keyboard -= cacheHeightOfTitlebar;
								dead_line_of_edit_text_has_keyboard -= DataHelper
										.dip2px(getApplicationContext(), 50);
								dead_line_of_edit_text_has_keyboard -= DataHelper
										.dip2px(getApplicationContext(), 50);
								dead_line_of_edit_text_has_keyboard -= DataHelper
										.dip2px(getApplicationContext(), 75.5F);
							}
							dead_line_of_edit_text = dead_line_of_edit_text_has_keyboard;
							if (et_edit_speakwords.isFocused()) {
								try {
									Layout layout = et_edit_speakwords.getLayout();
									int pos = et_edit_speakwords
											.getSelectionStart();
									// Scrolling is exact, not stepwise. For a cursor line bottom
									// of 1300 and scrollY 200, des is 1100; with a deadline of
									// 1000 the container scrolls by 100.
									if (pos > 0) {
										int line = layout.getLineForOffset(pos);
										int bottom = layout.getLineBottom(line);
										int des = bottom - container.getScrollY();
										if (des >= dead_line_of_edit_text) {
											container.scrollBy(0, des
													- dead_line_of_edit_text);
										}
									}
								} catch (Exception e) {
									if (lg.isDebug()) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			};
			toolbar.getViewTreeObserver().addOnGlobalLayoutListener(
					toolbarLayoutListener);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	public void SetInputListener() {
		// A touch anywhere in the input frame focuses the body and opens the keyboard. It returns
		// false so the touch still reaches the child views.
		inputTouchListener = new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					et_edit_speakwords.requestFocus();
					ShowKeyBoardForEditSpeakWords();
				}
				return false;
			}
		};
		input_area = (FrameLayout) this.findViewById(R.id.input_area);
		input_area.setOnTouchListener(inputTouchListener);
	}

	/**
	 * The emotion table is hidden before the keyboard is used, so the two never stack. The toolbar
	 * listener is installed here so scrolling follows the keyboard.
	 */
	public void ShowKeyBoardForEditTitle() {
		try {
			if (null == imm) {
				imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			imm.showSoftInput(title, 0);
			toolbar.ForceHideEmotionTable();
			TryToInitToolbarLayoutListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void ShowKeyBoardForEditSpeakWords() {
		try {
			// Made visible first, since showSoftInput has no effect on a view that is not shown.
			et_edit_speakwords.setVisibility(View.VISIBLE);
			if (null == imm) {
				imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			imm.showSoftInput(et_edit_speakwords, 0);
			toolbar.ForceHideEmotionTable();
			TryToInitToolbarLayoutListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void HideKeyboard() {
		try {
			if (null == imm) {
				imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			// getCurrentFocus returns null when no view has focus; the resulting exception is
			// caught and printed, and no hide happens.
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set just before mention text is written back from AtList, so the next text change is not
	 * treated as typing: no '@' check and no counter update for that one change.
	 */
	boolean isJustComeBackFromAtList = false;

	/**
	 * Restores the saved body and reply target from the profile and installs the watchers for
	 * title and body. A body of "[title]text" is split back into the title field and the body.
	 */
	public void InitMessageFromLast() {
		// The hint is never empty, so the watcher's getHint().charAt(0) always has a character;
		// only a leading '@' marks a reply prefix.
		et_edit_speakwords
				.setHint("                                                                       ");
		comment_notice.setVisibility(View.GONE);
		et_edit_speakwords.setText("");
		// 检查是从哪里来的 ， 然后设置，评论抬头语
		try {
			_speakwords = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
					getApplicationContext(), cfg_key.KEY_MSG);
			_to = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
					getApplicationContext(), cfg_key.KEY_TOID);
			if (null != _speakwords) {
				int idl = _speakwords.indexOf("["), idr = _speakwords
						.indexOf("]");
				// A title prefix is accepted only when '[' is the first character and ']' is at
				// index 15 or earlier. Example: "[Morning]hi" gives title "Morning" and body "hi";
				// a ']' at index 20 leaves the whole string in the body.
				if (idl == 0 && idr > idl && idr <= 15) {
					title.setText(_speakwords.subSequence(1, idr));
					title_notice.setVisibility(View.GONE);
					_speakwords = _speakwords.substring(idr + 1,
							_speakwords.length());
				}
				speakwords = _speakwords;
				et_edit_speakwords.setText(speakwords);
				et_edit_speakwords.setSelection(speakwords.length());
			}
			// The reply target's name comes from UserInfoPool when cached, otherwise from the
			// profile's KEY_TONAME.
			if (null != _to) {
				toid = _to;
				if (UserInfoPool.isContainUser(toid)) {
					toPerson = UserInfoPool.getUserInfo(toid).getName();
				} else {
					toPerson = ""
							+ ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
									getApplicationContext(),
									cfg_key.KEY_TONAME);
				}
				if (lg.isDebug()) {
					lg.e(lg.fromHere(), "toPerson", "toPerson = " + toPerson);
				}
				toPerson = DataHelper.toNameString(toPerson);
				et_edit_speakwords
						.setHint("@"
								+ toPerson
								+ "                                                              ");
				et_edit_speakwords
						.setHintTextColor(cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_HINT_AT);
				// The extra 1 reserves room for the '@' before the name.
				TextLimit = 280 - (toPerson.length() + 1);
			} else if (null != _speakwords) {
				comment_notice.setVisibility(View.GONE);
			} else {
				comment_notice.setVisibility(View.VISIBLE);
			}
			title.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count)
				{
					try {
						if (null != s && s.length() > 0) {
							title_notice.setVisibility(View.GONE);
						} else {
							title_notice.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			et_edit_speakwords.addTextChangedListener(new TextWatcher() {
				// Starts at -1 so the first change always counts as growth.
				int lastLength = -1;

				@Override
				public void onTextChanged(CharSequence arg0, int start,
						int before, int count) {
					if (isJustComeBackFromAtList) {
						isJustComeBackFromAtList = false;
						boolean bForPrefix = false;
						// With a reply hint the notice stays hidden even for empty text.
						if ('@' == et_edit_speakwords.getHint().charAt(0)) {
							bForPrefix = true;
						}
						if (bForPrefix) {
							comment_notice.setVisibility(View.GONE);
						} else {
							comment_notice
									.setVisibility(0 < et_edit_speakwords
											.getText().length() ? View.GONE
											: View.VISIBLE);
						}
					} else {
						int inputLen = et_edit_speakwords.getText().length();
						int ret = TextLimit - inputLen;
						toolbar.setLengthLeft(ret);
						// a freshly typed '@' is removed and the user list opens instead
						if (inputLen > lastLength && arg0.length() - 1 >= 0
								&& '@' == arg0.charAt(arg0.length() - 1)) {
							et_edit_speakwords.setText(et_edit_speakwords
									.getText().toString()
									.subSequence(0, inputLen - 1));
							et_edit_speakwords.setSelection(inputLen - 1);
							showAtList();
						}
						lastLength = et_edit_speakwords.getText().length();
						boolean bForPrefix = false;
						if ('@' == et_edit_speakwords.getHint().charAt(0)) {
							bForPrefix = true;
						}
						if (bForPrefix) {
							comment_notice.setVisibility(View.GONE);
						} else {
							comment_notice.setVisibility(lastLength > 0 ? View.GONE
									: View.VISIBLE);
						}
						try {
							Layout layout = et_edit_speakwords.getLayout();
							int pos = et_edit_speakwords.getSelectionStart();
							if (pos > 0) {
								int line = layout.getLineForOffset(pos);
								int bottom = layout.getLineBottom(line);
								// When the cursor line passes the deadline, the container scrolls
								// by one line. Example: line bottoms 150 and 200 give a cached
								// line height of 50.
								if (bottom - container.getScrollY() >= dead_line_of_edit_text) {
									if (0 == height_of_edit_line) {
										height_of_edit_line = bottom
												- layout.getLineBottom(line - 1);
									}
									container.scrollBy(0, height_of_edit_line);
								}
							}
						} catch (Exception e) {
							if (lg.isDebug()) {
								e.printStackTrace();
							}
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable arg0) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when the try block failed, so the toolbar always starts with a remaining
		// count.
		int inputLen = et_edit_speakwords.getText().length();
		int ret = TextLimit - inputLen;
		toolbar.setLengthLeft(ret);
	}

	@SuppressLint("HandlerLeak")
	public void InitMessageQueue() {
		// Created on the UI thread in onCreate, so every case here and every postDelayed runnable
		// runs on that thread.
		message_queue = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 8195: { // page switch request, target in "url"
					Bundle bundle = (Bundle) msg.obj;
					// The target code sits in the bundle under "url": 51 opens topic search
					// (result 1101), 100 the mention list (22), 30 the music chooser (1105) and 65
					// the delete alert (1107).
					switch (bundle.getInt("url")) {
					case 51: {// 添加话题
						Intent i = new Intent();
						i.setClass(ComposeStepOneEx.this,
								SearchTopicForPost.class);
						startActivityForResult(i, 1101);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.shrink);
						break;
					}
					case 100: {// 添加@人
						showAtList();
						break;
					}
					case 30: {// 选择音乐
						Intent intent = new Intent();
						intent.setClass(ComposeStepOneEx.this,
								ChoseMusic.class);
						// This flag makes onResume refresh the music notice after returning from
						// the chooser.
						ConfigHelper
								.WriteConfig(cfg_cache.ChoseMusic,
										getApplicationContext(),
										cfg_key.KEY_IS_FROM_EDIT_PAGE,
										"true");
						startActivityForResult(intent, 1105);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.shrink);
						break;
					}
					case 65: {
						Intent intent = new Intent();
						intent.setClass(ComposeStepOneEx.this,
								AlertDelete.class);
						startActivityForResult(intent, 1107);
						break;
					}
					default:
						break;
					}
					break;
				}
				case 8311: { // show the emotion table instead of the keyboard
					// The keyboard hide is requested first, and the table appears 16 ms later.
					// Switching to ADJUST_PAN keeps the window from resizing back, and the
					// keyboard deadline is reused because the table takes the keyboard's place.
					HideKeyboard();
					if (null != message_queue) {
						message_queue.postDelayed(new Runnable() {
							@Override
							public void run() {
								emotion_table.setVisibility(View.VISIBLE);
								et_edit_speakwords.requestFocus();
								div.setVisibility(View.VISIBLE);
								getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
								dead_line_of_edit_text = dead_line_of_edit_text_has_keyboard;
							}
						}, 16);
					}
					break;
				}
				case 8312: { // show the keyboard again
					if (null != message_queue) {
						message_queue.postDelayed(new Runnable() {
							@Override
							public void run() {
								ShowKeyBoardForEditSpeakWords();
							}
						}, 32);
					}
					break;
				}
				case 8255: { // insert the emotion with index arg1 at the cursor
					// arg1 indexes cfg_emotions.emotion_value. Each emotion goes into the text as
					// two chars: the value itself and a second char derived from it.
					int pos = msg.arg1;
					StringBuffer text = new StringBuffer(
							et_edit_speakwords.getText().toString());
					int insert = et_edit_speakwords.getSelectionStart();
					boolean isEmotionPosition = false;
					try {
						// When the cursor is at the end, codePointAt throws; the exception is
						// swallowed and the pair is inserted at the cursor.
						if (cfg_emotions.isEmotionChar(text.codePointAt(insert))) {
							isEmotionPosition = true;
						}
					} catch (Exception e) {
					}
					if (isEmotionPosition) {
						String head = text.substring(0, insert);
						String tail = text.substring(insert, text.length());
						text.delete(0, text.length());
						if (lg.isDebug()) {
							lg.i(lg.fromHere(),
									lg._FUNC_(), head + " + " + tail);
						}
						text.append(head);
						text.append(String
								.format("%c", cfg_emotions.emotion_value[pos]));
						text.append(String.format("%c",
								(cfg_emotions.emotion_value[pos] - 0x1F600)
										+ 56832));
						text.append(tail);
					} else {
						text.insert(insert, String.format("%c",
								cfg_emotions.emotion_value[pos]));
						text.insert(insert + 1, String.format("%c",
								(cfg_emotions.emotion_value[pos] - 0x1F600)
										+ 56832));
					}
					String tmp = text.toString();
					String val = "";
					int len = tmp.length();
					// Rebuilds the text keeping each emotion together with its following char and
					// dropping any isEmotionTail char that does not follow an emotion, so no half
					// pair is left.
					for (int i = 0; i < len; i++) {
						if (DataHelper.isEmotion(tmp.codePointAt(i))) {
							val += tmp.charAt(i);
							val += tmp.charAt(i + 1);
							i++;
						} else if (false == DataHelper.isEmotionTail(tmp
								.codePointAt(i))) {
							val += tmp.charAt(i);
						}
					}
					SpannableString spannableString = new SpannableString(val);
					// setText with a plain string would drop the image spans, so a span is made
					// for every emotion found. Each covers start through end inclusive.
					for (SequenceInString person : DataHelper
							.getEmotions(val)) {
						int code = text.codePointAt(person.start);
						spannableString.setSpan(UIHelper.getEmotionSpen(
								getApplicationContext(),
								code,
								cfg_emotions.getEmotionWidthComment(code),
								cfg_emotions.getEmotionHeightComment(code),
								(int) (et_edit_speakwords.getLineHeight() * 0.15)),
								person.start, person.end + 1,
								Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					et_edit_speakwords.setText(spannableString);
					try {
						// Moves the cursor past the inserted pair. If the cleanup shortened the
						// text so this index is out of range, the exception is caught and printed.
						et_edit_speakwords.setSelection(insert + 2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				default:
					break;
				}
			}
		};
	}

	public void InitSettings() {
		// Only a launch carrying a non-empty KEY_FILEPATH extra resets the profile and seeds it
		// from what PlayQueue is playing. Otherwise the profile keeps whatever earlier pages
		// wrote.
		Bundle last_bundle = this.getIntent().getExtras();
		if (null != last_bundle && last_bundle.containsKey(cfg_key.KEY_FILEPATH)
				&& !DataHelper.IsEmpty(last_bundle
						.getString(cfg_key.KEY_FILEPATH))) {
			ConfigHelper.DestoryProfile(getApplicationContext(),
					cfg_cache.ChoseMusic);
			// 查看当前播放曲目 并自动选择为摩天轮
			if (PlayQueue.isPlayByMuzzikId()) { // 如果只能分享播放的时候，需要判断是分享推送还是闲置的状态
				// Three cases follow. Played by id and cached in TwDetailPool: push reason, msgid,
				// moved type and hash. Played by id but not cached: only the moved type. Not
				// played by id: push reason plus a local file path or the moved hash, depending on
				// isPlayLocal.
				String msgid = PlayQueue.getCurrentPlayMuzzikId();
				if (TwDetailPool.isContain(msgid)) { // 只有分享接收的时候才会有闲置的状态
					HashMap<String, Object> data = TwDetailPool
							.getTwDetailInfo(msgid);
					if (null != data) {
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
								getApplicationContext(),
								cfg_key.KEY_CHOSE_MUSIC_REASON,
								cfg_key.KEY_CHOSE_TO_PUSH);
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
								getApplicationContext(), cfg_key.KEY_MSGID,
								msgid);
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
								getApplicationContext(),
								cfg_key.KEY_MUSIC_TYPE,
								cfg_key.KEY_IN_MOVED);
						ConfigHelper
								.WriteConfig(
										cfg_cache.ChoseMusic,
										getApplicationContext(),
										cfg_key.KEY_MUSICHASH,
										PlayQueue
												.getCurrentPlayMusicHashCode());
					}
				} else { // 如果是闲置状态 ， 则需要让 控制器知道
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getApplicationContext(), cfg_key.KEY_MUSIC_TYPE,
							cfg_key.KEY_IN_MOVED);
				}
			} else { // 如果不是播放过了的曲目
				ConfigHelper
						.WriteConfig(cfg_cache.ChoseMusic,
								getApplicationContext(),
								cfg_key.KEY_CHOSE_MUSIC_REASON,
								cfg_key.KEY_CHOSE_TO_PUSH);
				if (PlayQueue.isPlayLocal()) {
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getApplicationContext(), cfg_key.KEY_MUSIC_TYPE,
							cfg_key.KEY_IN_LOCAL);
					ConfigHelper
							.WriteConfig(
									cfg_cache.ChoseMusic,
									getBaseContext(),
									cfg_key.KEY_FILEPATH,
									PlayQueue.getCurrentPlayMusicFilePath());
				} else {
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getApplicationContext(), cfg_key.KEY_MUSIC_TYPE,
							cfg_key.KEY_IN_MOVED);
					ConfigHelper
							.WriteConfig(cfg_cache.ChoseMusic,
									getApplicationContext(),
									cfg_key.KEY_MUSICHASH, PlayQueue
											.getCurrentPlayMusicHashCode());
					if (lg.isDebug()) {
						lg.i(lg.fromHere(),
								"cfg_key.KEY_MUSICHASH",
								PlayQueue.getCurrentPlayMuzzikId() + "");
					}
				}
			}
			// Name, artist and duration are written in all three cases.
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(),
					cfg_key.KEY_MUSICNAME,
					PlayQueue.getCurrentPlayMusicName());
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(),
					cfg_key.KEY_MUSICARTIST,
					PlayQueue.getCurrentPlayMusicArtist());
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(),
					cfg_key.KEY_MUSICDURATION,
					PlayService.getforaceDuration() + "");
			String musicName = PlayQueue.getCurrentPlayMusicName();
			String musicArtist = PlayQueue.getCurrentPlayMusicArtist();
			String musicHashCode = PlayQueue.getCurrentPlayMusicHashCode();
			@SuppressWarnings("unused")
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put(cfg_key.KEY_MUSICNAME, musicName);
			data.put(cfg_key.KEY_MUSICARTIST, musicArtist);
			data.put(cfg_key.KEY_MUSICHASH, musicHashCode);
		}
		if (lg.isDebug()) {
			lg.i(
					lg.fromHere(),
					"cfg_key.KEY_MUSICNAME",
					"" + ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(),
							cfg_key.KEY_MUSICNAME));
			lg.i(
					lg.fromHere(),
					"cfg_key.KEY_MUSICARTIST",
					"" + ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(),
							cfg_key.KEY_MUSICARTIST));
			lg.i(
					lg.fromHere(),
					"cfg_key.KEY_MUSICDURATION",
					"" + ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(),
							cfg_key.KEY_MUSICDURATION));
		}
		container = (ScrollView) this.findViewById(R.id.container);
		toolbar = (ComposeStepOneToolbar) this.findViewById(R.id.toolbar);
		// Requires message_queue, so InitMessageQueue has to run before this method.
		toolbar.register(message_queue, Tag);
		choseReason = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
				getBaseContext(), cfg_key.KEY_CHOSE_MUSIC_REASON);
		musicType = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
				getApplicationContext(), cfg_key.KEY_MUSIC_TYPE);
		UIHelper.setImageViewResource(getApplicationContext(),
				(ImageView) this.findViewById(R.id.title_img),
				R.drawable.title_compose_step_one);
		// Records whether the page was opened to post a new item or to comment, based on the
		// reason stored in the profile.
		if (!DataHelper.IsEmpty(choseReason)
				&& choseReason.equals(cfg_key.KEY_CHOSE_TO_PUSH)) {
			Analyser.submitDataACCMULATEToUmeng(getApplicationContext(),
					cfg_key.AccumulateType.KEY_EDIT_REASON,
					cfg_key.AccumulateType.VAL_POST_NEW_MUZZIK);
		} else {
			Analyser.submitDataACCMULATEToUmeng(getApplicationContext(),
					cfg_key.AccumulateType.KEY_EDIT_REASON,
					cfg_key.AccumulateType.VAL_COMMENT);
		}
		div = this.findViewById(R.id.div);
		comment_notice = (ImageView) this.findViewById(R.id.comment_notice);
		et_edit_speakwords = (EditText) this
				.findViewById(R.id.et_edit_speakwords);
		comment_notice.setImageResource(R.drawable.bg_comment_msg);
		delete_image = (ImageView) this.findViewById(R.id.delete_image);
		title_notice = (ImageView) this.findViewById(R.id.title_notice);
		title = (EditText) this.findViewById(R.id.title);
		title_notice.setImageResource(R.drawable.bg_notice_add_title);
		UIHelper.InitTextView(
				this,
				title,
				2,
				17.0F,
				cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME,
				"");
		title.setHint("                                                                ");
		UIHelper.InitTextView(this, et_edit_speakwords,
				0, 17.0F,
				cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_MSG,
				"");
		IconButton back = (IconButton) this.findViewById(R.id.comment_back);
		NoticeChoseMusic = (CommentNoticeChoseMusic) this
				.findViewById(R.id.comment_music_area);

		NoticeChoseMusic.setMsgQ(message_queue);
		NoticeChoseMusic.updateState();
		NoticeChoseMusic.hideSongButton();

		back.setIcon(R.drawable.icon_normal_title_view_back);
		backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AskWhetherSaveDraft();
			}
		};
		if (lg.isDebug()) {
			lg.i(
					lg.fromHere(),
					"cfg_key.KEY_MUSIC_TYPE",
					"" + ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(),
							cfg_key.KEY_MUSIC_TYPE));
		}
		back.setOnClickListener(backListener);
		titleTouchListener = new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					TryToInitToolbarLayoutListener();
				}
				return false;
			}
		};
		title.setOnTouchListener(titleTouchListener);
		// Enter key events are consumed, so they do not reach the body field.
		editKeyListenr = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		};
		editTouchListenr = new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the body closes the emotion table, because the keyboard is about to
				// show.
				toolbar.ForceHideEmotionTable();
				TryToInitToolbarLayoutListener();
				return false;
			}
		};
		et_edit_speakwords.setOnKeyListener(editKeyListenr);
		et_edit_speakwords.setOnTouchListener(editTouchListenr);
		next = (RelativeLayout) this.findViewById(R.id.next);
		nextClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationHelper.addAvatarAnimation(v, null, null);
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
						cfg_key.UserAction.KEY_UA_DONE);
				// Runs off the UI thread. A push is refused with a toast while the music type is
				// still KEY_NOT_CHOSE_YET; replies and pushes with music go on to CollectData as a
				// real send.
				new Thread() {
					@Override
					public void run() {
						boolean CanPush = true;
						String pushReason = ConfigHelper.ReadConfig(
								cfg_cache.ChoseMusic, getApplicationContext(),
								cfg_key.KEY_CHOSE_MUSIC_REASON);
						if (!DataHelper.IsEmpty(pushReason)
								&& pushReason
										.equals(cfg_key.KEY_CHOSE_TO_PUSH)) {
							String musicType = ConfigHelper.ReadConfig(
									cfg_cache.ChoseMusic, getBaseContext(),
									cfg_key.KEY_MUSIC_TYPE);
							if (!DataHelper.IsEmpty(musicType)
									&& cfg_key.KEY_NOT_CHOSE_YET
											.equals(musicType)) {
								CanPush = false;
							}
						}
						if (CanPush) {
							CollectData(false);
						} else {
							ToastHelper.SendToastMessage(
									BackgroundService.message_queue, "请添加一首歌！");
						}
					}
				}.start();
			}
		};
		next.setOnClickListener(nextClickListener);
		UIHelper.setImageViewResource(getApplicationContext(),
				(ImageView) this.findViewById(R.id.icon_next),
				R.drawable.icon_compose_done);
		image_area = (RelativeLayout) this.findViewById(R.id.image_area);
		imageClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
						cfg_key.UserAction.KEY_UA_ADD_IMAGE);
				try {
					Intent intent = new Intent();
					intent.setClass(ComposeStepOneEx.this, SelectImage.class);
					startActivityForResult(intent, CHOSE_IMAGE);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.shrink);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		};
		image_area.setOnClickListener(imageClickListener);
		deleteImageClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Clearing the stored path makes RefreshImage show the add-image placeholder
					// again.
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getBaseContext(), cfg_key.KEY_IMG_PATH, "");
					delete_image.setImageBitmap(null);
					RefreshImage();
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		};
		findViewById(R.id.delete_image_area)
				.setOnClickListener(deleteImageClickListener);
		CommentMusicClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String eventName = cfg_key.AccumulateType.KEY_CHANGE_MUSIC;
				String val = cfg_key.AccumulateType.VAL_POST_NEW_MUZZIK;
				Analyser.submitDataACCMULATEToUmeng(v.getContext(), eventName,
						val);
				Analyser.submitUserActionToUmeng(v.getContext(), Tag,
						cfg_key.UserAction.KEY_UA_CHOSE_MUSIC);
				if (null != message_queue) {
					// Goes through the same page-switch case 30 as a toolbar request, so the
					// chooser launch and its flag live in one place.
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(
							message_queue, 30,
							null));
				}
			}
		};
		findViewById(R.id.comment_music_area).setOnClickListener(
				CommentMusicClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK) {
			if (lg.isDebug()) {
				lg.e(
						lg.fromHere(),
						"resultCode != RESULT_OK",
						"requestCode = " + requestCode + " resultCode = "
								+ resultCode);
			}
			return;
		} else {
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), "resultCode", "requestCode = "
						+ requestCode + " resultCode = " + resultCode);
			}
			// The result from AlertSaveDraft: 20 saves a draft through CollectData(true), which
			// queues the task without notifying PushService. Any other value drops the stored task
			// id and clears speakwords. The page finishes either way, but only if a "result" extra
			// came back.
			if (20 == requestCode) {
				if (data.hasExtra("result")) {
					int result = data.getIntExtra("result", 0);
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), "result", "result = " + result);
					}
					if (20 == result) {
						CollectData(true);
					} else {
						String taskid = ConfigHelper
								.ReadConfig(cfg_cache.ChoseMusic,
										getApplicationContext(),
										cfg_key.KEY_ID);
						if (lg.isDebug()) {
							lg.i(lg.fromHere(), "taskid", "taskid = " + taskid);
						}
						if (!DataHelper.IsEmpty(taskid)) {
							PutTask.removeTask(lg.fromHere(), Integer.parseInt(taskid));
						}
						speakwords = null;
					}
					this.finish();
					overridePendingTransition(R.anim.nothing,
							R.anim.normal_window_disappear);
				}
			} else if (22 == requestCode) {
				// Sets the flag before setText so the watcher skips '@' detection for this change.
				isJustComeBackFromAtList = true;
				try {
					EditText hInstance = et_edit_speakwords;
					if (null != hInstance) {
						if (AtUserPool.size() > 0) {
							ArrayList<String> ats = AtUserPool.getAtUsers();
							StringBuffer sb;
							int pos = hInstance.getSelectionStart();
							String msg = hInstance.getText().toString();
							String front = msg.substring(0, pos);
							String back = msg.substring(pos, msg.length());
							sb = new StringBuffer(front);
							int len = 0;
							// Each user adds '@', the name and a space, so len grows by name
							// length + 2. Example: cursor 5 with "ann" and "bo" inserts "@ann @bo
							// ", len 9, and the cursor ends at 14.
							for (String i : ats) {
								sb.append("@");
								sb.append(i);
								sb.append(" ");
								len += i.length() + 2;
							}
							sb.append(back);
							String text = sb.toString();
							SpannableString spannableString = new SpannableString(
									text);
							for (SequenceInString person : DataHelper
									.getEmotions(text)) {
								int code = text.codePointAt(person.start);
								spannableString.setSpan(UIHelper.getEmotionSpen(
										getApplicationContext(),
										code,
										cfg_emotions.getEmotionWidthComment(code),
										cfg_emotions.getEmotionHeightComment(code),
										(int) (et_edit_speakwords.getLineHeight() * 0.15)),
										person.start, person.end + 1,
										Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							}
							hInstance.setText(spannableString);
							hInstance.setSelection(pos + len);
						} else {
							// With no pick, the '@' that the watcher removed is put back at the
							// end; the flag keeps it from reopening the list.
							hInstance.getText().append("@");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (1101 == requestCode) {
				if (data.hasExtra("result")) {
					int result = data.getIntExtra("result", 0);
					if (1101 == result) {
						EditText hInstance = et_edit_speakwords;
						String name = data.getStringExtra(cfg_key.KEY_NAME);
						int pos = 0;
						StringBuffer sb;
						// A topic goes in as "#name#" at the cursor, and the cursor lands after
						// the closing '#'. With an empty name, "##" is appended at the end and pos
						// stays 0, so the cursor goes to 2.
						if (name.length() > 0) {
							pos = hInstance.getSelectionStart();
							String msg = hInstance.getText().toString();
							String front = msg.substring(0, pos);
							String back = msg.substring(pos, msg.length());
							sb = new StringBuffer(front);
							sb.append("#");
							sb.append(name);
							sb.append("#");
							sb.append(back);
						} else {
							sb = new StringBuffer(hInstance.getText()
									.toString());
							sb.append("#");
							sb.append(name);
							sb.append("#");
						}
						try {
							String text = sb.toString();
							SpannableString spannableString = new SpannableString(
									text);
							for (SequenceInString person : DataHelper
									.getEmotions(text)) {
								int code = text.codePointAt(person.start);
								spannableString.setSpan(UIHelper.getEmotionSpen(
										getApplicationContext(),
										code,
										cfg_emotions.getEmotionWidthComment(code),
										cfg_emotions.getEmotionHeightComment(code),
										(int) (et_edit_speakwords.getLineHeight() * 0.15)),
										person.start, person.end + 1,
										Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							}
							hInstance.setText(spannableString);
							hInstance.setSelection(pos + 2 + name.length());
						} catch (Exception e) {
							if (lg.isDebug()) {
								e.printStackTrace();
							}
						}
					}
				}
			} else if (1105 == requestCode) {
				if (data.hasExtra("result")) {
					int result = data.getIntExtra("result", 0);
					// Only an explicit 1105 result refreshes the music notice; onResume also
					// refreshes it when the chooser flag is set.
					if (1105 == result) {
						NoticeChoseMusic.updateState();
					}
				}
			} else if (CHOSE_IMAGE == requestCode) {
				try {
					// The image pages leave their path in the TO_WHIRL_PHOTO profile. It is copied
					// into ChoseMusic so CollectData and onResume find it there.
					String filePath = ConfigHelper.ReadConfig(
							cfg_cache.TO_WHIRL_PHOTO, getBaseContext(),
							cfg_key.KEY_IMG_PATH);
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getBaseContext(), cfg_key.KEY_IMG_PATH, filePath);
					RefreshImage();
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			} else if (SCOP_IMAGE_AND_ROTE == requestCode) {
				try {
					String filePath = ConfigHelper.ReadConfig(
							cfg_cache.TO_WHIRL_PHOTO, getBaseContext(),
							cfg_key.KEY_IMG_PATH);
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getBaseContext(), cfg_key.KEY_IMG_PATH, filePath);
					RefreshImage();
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Empty path: clears the background and shows the placeholder. Otherwise decodes the file,
	 * rounds its corners with radius 5, releases the source bitmap and marks the chosen image as
	 * in use. Only OutOfMemoryError is caught.
	 */
	public void RefreshImage() {
		try {
			String filePath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
					getBaseContext(), cfg_key.KEY_IMG_PATH);
			if (DataHelper.IsEmpty(filePath)) {
				image_area.setBackgroundResource(0);
				findViewById(R.id.notice_add_image).setVisibility(View.VISIBLE);
			} else {
				GabageCollectionHelper.ReleaseBitmap(imageDrawable);
				imageDrawable = null;
				Bitmap tmp = BitmapFactory.decodeFile(filePath);
				imageDrawable = ImgHelper.getRoundedCornerBitmapBase(tmp, 5);
				GabageCollectionHelper.ReleaseBitmap(tmp);
				image_area.setBackgroundDrawable(new BitmapDrawable(
						imageDrawable));
				UgcProfile.useChoseImage();
				UIHelper.setImageViewResource(getApplicationContext(),
						(ImageView) this.findViewById(R.id.icon_next),
						R.drawable.icon_compose_done);
				UIHelper.setImageViewResource(getApplicationContext(),
						delete_image, R.drawable.icon_ugc_delete_image);
			}
		} catch (OutOfMemoryError e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	public void CollectData(boolean isForDraft) {
		HashMap<String, Object> Tw = new HashMap<String, Object>();
		speakwords = et_edit_speakwords.getText().toString();
		if (DataHelper.IsEmpty(speakwords)) {
			speakwords = "I Love This Muzzik!";
		}
		if (!DataHelper.IsEmpty(toPerson)) {
			speakwords = "@" + toPerson + " " + speakwords;
		}
		String titleWords = title.getText().toString();
		if (!DataHelper.IsEmpty(titleWords)) {
			speakwords = '[' + titleWords + "]" + speakwords;
		}
		Tw.put(cfg_key.KEY_MSG, speakwords);
		String imgPath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
				getBaseContext(), cfg_key.KEY_IMG_PATH);
		if (!DataHelper.IsEmpty(imgPath)) {
			// The image is sent as a hash computed from the file. The LUC build also gets it as a
			// one-item JSON array.
			String hashCode = FileHelper.getFileQiniuHashCode(
					getApplicationContext(), imgPath);
			Tw.put(cfg_key.KEY_IMAGE, hashCode);
			Tw.put(cfg_key.KEY_IMG_PATH, imgPath);
			if (cfgVersion.isLucVersion()) {
				try {
					JSONArray arr = new JSONArray();
					arr.put(hashCode);
					Tw.put(cfg_key.LUC.images, arr);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
			// A real send (not a draft) posts message 102 with the image path to the background
			// service and copies the file into the detail image directory, named by its hash.
			if (!isForDraft) {
				if (null != BackgroundService.message_queue) {
					Bundle bundle = new Bundle();
					bundle.putString(cfg_key.KEY_TYPE,
							cfg_key.KEY_DETAIL_IMAGE);
					bundle.putString(cfg_key.KEY_IMG_PATH, imgPath);
					BackgroundService.PostMessage(DataHelper
							.bundlePackageToMessage(new Message(),
									102,
									bundle));
					String newPath = UserProfile.getDetailImageDir() + hashCode;
					DataHelper.copyFile(imgPath, newPath);
				}
			}
		}
		// Only the reply reason takes the reply path, with the target msgid and optional reply
		// field; every other reason, including none, is pushed as a new post.
		if (cfg_key.KEY_CHOSE_TO_REPLY.equals(choseReason)) {
			Tw.put(cfg_key.KEY_MSGID, ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic, getApplicationContext(),
					cfg_key.KEY_MSGID));
			String reply = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
					getApplicationContext(), cfg_key.KEY_REPLY);
			if (!DataHelper.IsEmpty(reply)) {
				Tw.put(cfg_key.KEY_REPLY, reply);
			}
			DoReplyTw(Tw, isForDraft);
		} else {
			DoPushTw(Tw, isForDraft);
		}
	}

	public void DoPushTw(HashMap<String, Object> Data, boolean isForDraft) {
		// Concatenating "" gives a non-null string, so the equals checks below cannot fail on a
		// missing type.
		String choseType = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
				getBaseContext(), cfg_key.KEY_MUSIC_TYPE)
				+ "";
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "ReplyTw", "choseType = " + choseType);
		}
		// Local songs are identified by file path, all others by music hash.
		Data.put(
				choseType.equals(cfg_key.KEY_IN_LOCAL) ? cfg_key.KEY_FILEPATH
						: cfg_key.KEY_MUSICHASH,
				choseType.equals(cfg_key.KEY_IN_LOCAL) ? ConfigHelper
						.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(),
								cfg_key.KEY_FILEPATH) + ""
						: ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
								getBaseContext(), cfg_key.KEY_MUSICHASH) + "");
		Data.put(cfg_key.KEY_MUSICNAME,
				ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(),
						cfg_key.KEY_MUSICNAME));
		Data.put(cfg_key.KEY_MUSICARTIST,
				ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(),
						cfg_key.KEY_MUSICARTIST));
		// Picks a color index from 0 to 2 from the current timestamp.
		Data.put(cfg_key.KEY_MUSICCOLOR, DataHelper.CgetCurrentTimeStamp() % 3);
		String duration = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
				getBaseContext(), cfg_key.KEY_MUSICDURATION);
		if (!DataHelper.IsEmpty(duration)) {
			// A stored duration containing ':' is converted by CosttimeToDuration; anything else
			// is parsed as an integer.
			if (duration.contains(":")) {
				Data.put(cfg_key.KEY_MUSICDURATION,
						DataHelper.CosttimeToDuration(duration));
			} else {
				Data.put(cfg_key.KEY_MUSICDURATION,
						Integer.parseInt(duration));
			}
		}
		// Local uploads also carry the file name, size and bitrate. The duration is read again
		// from MusicStore, overriding the stored value, and falls back to 240000 when unknown.
		// Size or bitrate failures are ignored.
		if (null != choseType && choseType.equals(cfg_key.KEY_IN_LOCAL)) {// 上传文件
			String filePath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
					getBaseContext(), cfg_key.KEY_FILEPATH);
			String hashCode = FileHelper.getFileQiniuHashCode(
					getApplicationContext(), filePath);
			Data.put(cfg_key.KEY_FILENAME,
					DataHelper.GetFileNameFromFilePath(filePath));
			duration = MusicStore.GetDuration(getApplicationContext(),
					filePath, hashCode);
			if (!DataHelper.IsEmpty(duration)) {
				if (duration.contains(":")) {
					Data.put(cfg_key.KEY_MUSICDURATION,
							DataHelper.CosttimeToDuration(duration));
				} else {
					Data.put(cfg_key.KEY_MUSICDURATION,
							Integer.parseInt(duration));
				}
			} else {
				Data.put(cfg_key.KEY_MUSICDURATION, 240000);
			}
			try {
				File f = new File(filePath);
				Data.put(cfg_key.KEY_SIZE, f.length() + "");
				Data.put(
						cfg_key.KEY_BITRATE,
						MusicStore.GetMusicBitrate(getApplicationContext(),
								filePath, hashCode, (int) f.length())
								+ "");
			} catch (Exception e) {
			}
		}
		DoPush(Data, isForDraft);
	}

	public void DoPush(HashMap<String, Object> data, boolean isForDraft) {
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "DoPush", data.toString());
		}
		boolean ServerHasFile = false;
		// The server is treated as having the song when a non-empty hash is present, or when no
		// file name marks a local upload. That choice sets both the type string and the task type.
		if (data.containsKey(cfg_key.KEY_MUSICHASH)
				&& !DataHelper.IsEmpty((String) data.get(cfg_key.KEY_MUSICHASH)))
			ServerHasFile = true;
		else if (!data.containsKey(cfg_key.KEY_FILENAME))
			ServerHasFile = true;
		PutTaskItem task = new PutTaskItem();
		if (ServerHasFile)
			data.put(cfg_key.KEY_TYPE, "96");
		else
			data.put(cfg_key.KEY_TYPE, "10095");
		String id = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
				getApplicationContext(), cfg_key.KEY_ID);
		// Reuses the id stored under KEY_ID when present; otherwise the current time in seconds is
		// used.
		task.taskId = DataHelper.IsEmpty(id) ? System.currentTimeMillis() / 1000
				: Integer.parseInt(id);
		task.taskType = ServerHasFile ? 96 : 10095;
		task.params = data;
		if (true == toolbar.isSecret()) {
			task.params.put(cfg_key.KEY_PRIVATE, true);
		}
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), lg._FUNC_(),
					data.toString());
		}
		PutTask.addTask(lg.fromHere(), task);
		// A draft is only stored; a real send also tells PushService to run the task with this id.
		if (!isForDraft) {
			PushService.PostMessage(PutTask.makePuskTaskMessage(
					ServerHasFile ? 96 : 10095, task.taskId));
		}
		// Sets the flag that makes onResume finish this page, and finishes it 16 ms later as well.
		UgcProfile.setIsJustUgcFinish();
		if (null != message_queue) {
			message_queue.postDelayed(new Runnable() {
				@Override
				public void run() {
					ComposeStepOneEx.this.finish();
				}
			}, 16);
		}
	}

	/**
	 * Same queuing as DoPush but with the reply task types and an immediate finish; it does not
	 * set the just-finished flag.
	 */
	public void DoReply(HashMap<String, Object> data, boolean isForDraft) {
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "DoReply", data.toString());
		}
		String choseType = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
				getBaseContext(), cfg_key.KEY_MUSIC_TYPE)
				+ "";
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "ReplyTw", "choseType = " + choseType
					+ " choseReason = " + choseReason);
		}
		boolean ServerHasFile = false;
		if (data.containsKey(cfg_key.KEY_MUSICHASH)
				&& !DataHelper.IsEmpty((String) data.get(cfg_key.KEY_MUSICHASH)))
			ServerHasFile = true;
		else if (!data.containsKey(cfg_key.KEY_FILENAME))
			ServerHasFile = true;
		PutTaskItem task = new PutTaskItem();
		if (ServerHasFile)
			data.put(cfg_key.KEY_TYPE, "98");
		else
			data.put(cfg_key.KEY_TYPE, "10097");
		String id = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
				getApplicationContext(), cfg_key.KEY_ID);
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "DoReply ", "id " + id + " ServerHasFile = "
					+ ServerHasFile);
		}
		task.taskId = DataHelper.IsEmpty(id) ? System.currentTimeMillis() / 1000
				: Integer.parseInt(id);
		task.taskType = ServerHasFile ? 98 : 10097;
		task.params = data;
		if (true == toolbar.isSecret()) {
			task.params.put(cfg_key.KEY_PRIVATE, true);
		}
		PutTask.addTask(lg.fromHere(), task);
		if (!isForDraft) {
			PushService.PostMessage(PutTask.makePuskTaskMessage(
					ServerHasFile ? 98 : 10097, task.taskId));
		}
		this.finish();
	}

	public void DoReplyTw(HashMap<String, Object> data, boolean isForDraft) {
		String choseType = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
				getBaseContext(), cfg_key.KEY_MUSIC_TYPE);
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "choseType", "choseType = " + choseType);
		}
		// Music fields are added only when a song was chosen. If both name and artist come back
		// empty, name, artist and hash are all removed, and DoReply then treats the reply as
		// needing no upload.
		if (!DataHelper.IsEmpty(choseType)
				&& !choseType.equals(cfg_key.KEY_NOT_CHOSE_YET)) {
			data.put(choseType.equals(cfg_key.KEY_IN_LOCAL) ? cfg_key.KEY_FILEPATH
					: cfg_key.KEY_MUSICHASH,
					choseType.equals(cfg_key.KEY_IN_LOCAL) ? ConfigHelper
							.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(),
									cfg_key.KEY_FILEPATH) : ConfigHelper
							.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(),
									cfg_key.KEY_MUSICHASH));
			data.put(cfg_key.KEY_MUSICNAME,
					ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
							getBaseContext(), cfg_key.KEY_MUSICNAME));
			data.put(cfg_key.KEY_MUSICARTIST,
					ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
							getBaseContext(), cfg_key.KEY_MUSICARTIST));
			String duration = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
					getBaseContext(), cfg_key.KEY_MUSICDURATION);
			if (!DataHelper.IsEmpty(duration)) {
				if (duration.contains(":")) {
					data.put(cfg_key.KEY_MUSICDURATION,
							DataHelper.CosttimeToDuration(duration));
				} else {
					data.put(cfg_key.KEY_MUSICDURATION,
							Integer.parseInt(duration));
				}
			}
			if (DataHelper.IsEmpty((String) data.get(cfg_key.KEY_MUSICNAME))
					&& DataHelper.IsEmpty((String) data
							.get(cfg_key.KEY_MUSICARTIST))) {
				data.remove(cfg_key.KEY_MUSICNAME);
				data.remove(cfg_key.KEY_MUSICARTIST);
				data.remove(cfg_key.KEY_MUSICHASH);
			}
		}
		data.put(cfg_key.KEY_MUSICCOLOR, DataHelper.CgetCurrentTimeStamp() % 3);
		// Unlike DoPushTw, choseType may be null here, so IsEmpty guards the comparison.
		if (!DataHelper.IsEmpty(choseType)
				&& choseType.equals(cfg_key.KEY_IN_LOCAL)) {// 上传文件
			String filePath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
					getBaseContext(), cfg_key.KEY_FILEPATH);
			String hashCode = FileHelper.getFileQiniuHashCode(
					getApplicationContext(), filePath);
			data.put(cfg_key.KEY_FILENAME,
					DataHelper.GetFileNameFromFilePath(filePath));
			// Here the local duration is converted the same way as the stored one; when it is
			// unknown, 240000 is used, as for a push.
			String localDuration = MusicStore.GetDuration(
					getApplicationContext(), filePath, hashCode);
			if (!DataHelper.IsEmpty(localDuration)) {
				if (localDuration.contains(":")) {
					data.put(cfg_key.KEY_MUSICDURATION,
							DataHelper.CosttimeToDuration(localDuration));
				} else {
					data.put(cfg_key.KEY_MUSICDURATION,
							Integer.parseInt(localDuration));
				}
			} else {
				data.put(cfg_key.KEY_MUSICDURATION, 240000);
			}
			try {
				File f = new File(filePath);
				data.put(cfg_key.KEY_SIZE, f.length() + "");
				data.put(
						cfg_key.KEY_BITRATE,
						MusicStore.GetMusicBitrate(getApplicationContext(),
								filePath, hashCode, (int) f.length())
								+ "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DoReply(data, isForDraft);
	}

	@Override
	public void onDestroy() {
		// What is saved depends on the last path: the prefixed text from CollectData, the raw body
		// from AskWhetherSaveDraft, or null after a discarded draft.
		super.onDestroy();
		// keep the text so that next time it is read from there
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(),
				cfg_key.KEY_MSG, speakwords);
		UgcProfile.useDefaultImage();
		// Listener fields are dropped after the views release their handler links.
		toolbar.release();
		NoticeChoseMusic.release();
		inputTouchListener = null;
		titleTouchListener = null;
		toolbarLayoutListener = null;
		layoutListener = null;
		editKeyListenr = null;
		editTouchListenr = null;
		backListener = null;
		nextClickListener = null;
		imageClickListener = null;
		deleteImageClickListener = null;
		CommentMusicClickListener = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		PlayService.setRunInBackground();
		String speakWords = et_edit_speakwords.getText().toString();
		// The current body and the public/private choice are saved each time the page leaves the
		// foreground.
		UgcProfile.setSpeakWords(speakWords);
		if (true == toolbar.isSecret()) {
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
					getApplicationContext(), cfg_key.KEY_PUBLIC_TYPE,
					cfg_key.KEY_IS_NOT_PUBLIC);
		} else {
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
					getApplicationContext(), cfg_key.KEY_PUBLIC_TYPE,
					cfg_key.KEY_IS_PUBLIC);
		}

		if (null != message_queue) {
			// Two seconds after pausing, the image bitmap and background are released unless
			// NeedTimer is set; onResume reloads them from the stored path.
			message_queue.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!NeedTimer) {
						GabageCollectionHelper
								.ReleaseBitmap(ComposeStepOneEx.this.imageDrawable);
						ComposeStepOneEx.this.imageDrawable = null;
						ComposeStepOneEx.this.image_area.setBackgroundResource(0);
					}
				}
			}, 2000);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), lg._FUNC_(),
					"UgcProfile.IsUseChoseImage " + UgcProfile.IsUseChoseImage());
		}
		// The flag set by DoPush closes this page when it returns to the foreground; any other
		// resume refreshes music and image from the profile.
		if (UgcProfile.isJustUgcFinish()) {
			UgcProfile.setIsNotJustUgcFinish();
			this.finish();
		} else {
			PlayService.clearRunInBackground();
			String ifep = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
					getApplicationContext(), cfg_key.KEY_IS_FROM_EDIT_PAGE);
			if (!DataHelper.IsEmpty(ifep)) {
				NoticeChoseMusic.updateState();
			}
			UgcProfile.setIsNotJustUgcFinish();
			if (UgcProfile.IsUseChoseImage()) {
				String filePath = ConfigHelper.ReadConfig(
						cfg_cache.ChoseMusic, getBaseContext(),
						cfg_key.KEY_IMG_PATH);
				if (!DataHelper.IsEmpty(filePath)) {
					try {
						GabageCollectionHelper.ReleaseBitmap(imageDrawable);
						imageDrawable = null;
						Bitmap tmp = BitmapFactory.decodeFile(filePath);
						imageDrawable = ImgHelper
								.getRoundedCornerBitmapBase(tmp, 5);
						GabageCollectionHelper.ReleaseBitmap(tmp);
						image_area
								.setBackgroundDrawable(new BitmapDrawable(
										imageDrawable));
						findViewById(R.id.notice_add_image).setVisibility(
								View.GONE);
						UIHelper.setImageViewResource(getApplicationContext(),
								delete_image, R.drawable.icon_ugc_delete_image);
					} catch (OutOfMemoryError e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}

				}
			} else {
				findViewById(R.id.notice_add_image).setVisibility(
						View.VISIBLE);
				image_area.setBackgroundResource(0);
				delete_image.setImageResource(0);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emotion table and restores ADJUST_RESIZE with hidden input;
		// only when the table is not visible does it offer to save a draft. Back is always
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (View.VISIBLE == emotion_table.getVisibility()) {
				emotion_table.setVisibility(View.GONE);
				div.setVisibility(View.GONE);
				toolbar.ForceHideEmotionTable();
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
								| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			} else {
				AskWhetherSaveDraft();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	public void AskWhetherSaveDraft() {
		speakwords = et_edit_speakwords.getText().toString();
		// Leaves at once only when the body is empty and no song name is shown; otherwise
		// AlertSaveDraft opens, and its answer is handled as request 20.
		if (speakwords.length() <= 0 && NoticeChoseMusic.chose_music_name.length() <= 0) {
			Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
					cfg_key.UserAction.KEY_UA_BACK);
			this.finish();
			overridePendingTransition(R.anim.nothing,
					R.anim.normal_window_disappear);
		} else {
			Analyser.submitPageUseToUmeng(getApplicationContext(), Tag,
					cfg_key.PageUse.KEY_PAGE_ALERT_DELETE_DRAFT);
			Intent intent = new Intent();
			intent.setClass(this, AlertSaveDraft.class);
			startActivityForResult(intent, 20);
		}
	}

	public void showAtList() {
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "showAtList", "showAtList");
		}
		try {
			Intent i = new Intent();
			// The current body is passed to the mention list; its picks return through AtUserPool
			// under request 22.
			i.putExtra(cfg_key.KEY_MSG,
					et_edit_speakwords.getText().toString());
			i.setClass(ComposeStepOneEx.this, AtList.class);
			startActivityForResult(i,
					22);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

}
