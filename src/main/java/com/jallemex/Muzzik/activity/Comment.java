/*
 * Runs a compose screen for commenting on music, or for posting when no reply target is stored. It
 * has a text field, an emotion table, @-mentions, #topic# insertion, a visibility toggle and a
 * chosen-music area. Draft text, reply target and chosen-music details live in the shared
 * ChoseMusic config profile: InitSettings can seed it from the current track, and
 * InitMessageFromLast restores the saved text and reply target from it. onDestroy writes the text
 * back into it. The views and the handler post codes to message_queue, which opens the music
 * chooser, the delete alert or topic search, or inserts an emotion. Results from those screens
 * come back through onActivityResult. Finishing runs CollectData, then DoReplyTw, then DoReply,
 * which queues a PutTaskItem and, unless it is a draft, asks PushService to send it.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.userlist.AtList;
import com.jallemex.Muzzik.activity.userlist.AtUserPool;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.CommentNoticeChoseMusic;
import com.jallemex.Muzzik.view.EmotionTable;
import com.jallemex.Muzzik.view.IconButton;
import com.umeng.analytics.MobclickAgent;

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

import service.PlayService;
import service.PushService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.FileHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.LyricHelper;
import util.ui.SequenceInString;
import util.ui.UIHelper;

/**
 * Views and listeners used by the methods are declared at the end of the class; the listener
 * fields are set in onCreate, SetInputListener and InitSettings and cleared in onDestroy.
 */
public class Comment extends BaseActivity {

	/**
	 * Chosen-music area: it gets message_queue and is refreshed with updateState after music is
	 * chosen, removed or on resume; its chose_music_name also decides whether leaving asks to save
	 * a draft.
	 */
	CommentNoticeChoseMusic NoticeChoseMusic;

	/**
	 * Built in InitMessageQueue and handed to the emotion table and the music area, so it must
	 * exist before InitSettings passes it on.
	 */
	Handler message_queue = null;// 消息处理队列

	/**
	 * Last text read from the field; onDestroy stores it as KEY_MSG, so the next open restores it,
	 * and it is null after the user discards a draft.
	 */
	String speakwords = null;
	String toid = "";
	String toPerson = "";
	/**
	 * Read from KEY_CHOSE_MUSIC_REASON in InitSettings; only KEY_CHOSE_TO_REPLY makes DoReply and
	 * CollectData treat the text as a reply.
	 */
	String choseReason;
	String musicType;

	EditText ET_SpeakWords;

	TextView ShowRet;

	InputMethodManager imm = null;

	/**
	 * Remaining-character budget; 140 unless a reply target shortens it in InitMessageFromLast,
	 * and the counter shows TextLimit minus the current length.
	 */
	int TextLimit = 140;

	/**
	 * Starts true; InitSettings sets it false when the stored public type is empty or equals
	 * KEY_IS_PUBLIC, and true makes DoReply add KEY_PRIVATE.
	 */
	boolean isSecret = true;

	String _speakwords = "";
	String _to = "";

	Uri originalUri = null;
	/**
	 * Set on return from AtList so the next text change only updates the notice image and skips
	 * the counter and the '@' check.
	 */
	boolean isJustComeBackFromAtList = false;

	@Override
	public void onCreate(Bundle param) {
		super.onCreate(param);

		// 设置全屏
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 去掉头部
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_compose_step_one);
		// Used as the page tag in every analytics call of this screen.
		Tag = DataHelper.GetFileNameFromFilePath("/"
				+ lg._FILE_());
		imgVisiable = (ImageView) findViewById(R.id.visiable);
		add_topic = (ImageView) findViewById(R.id.add_topic);

		// Order matters: the handler must exist before InitSettings gives it to the music area,
		// and InitSettings finds the field, notice, counter and input area that
		// InitMessageFromLast and SetInputListener use.
		InitMessageQueue();
		InitSettings();
		InitMessageFromLast();
		SetInputListener();
		imageClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
						cfg_key.UserAction.KEY_UA_SECRET);

				// The icon is set for the state after the flip: a secret screen switches to the
				// visible icon and vice versa.
				if (isSecret) {
					UIHelper.setImageViewResource(getApplicationContext(),
							imgVisiable, R.drawable.icon_compose_visible);
				} else {
					UIHelper.setImageViewResource(getApplicationContext(),
							imgVisiable, R.drawable.icon_compose_invisible);
				}
				isSecret = !isSecret;
			}
		};
		imgVisiable.setOnClickListener(imageClickListener);

		UIHelper.setImageViewResource(getApplicationContext(), add_topic,
				R.drawable.icon_compose_add_topic);
		topicClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
						cfg_key.UserAction.KEY_UA_ADD_TOPIC);

				Intent i = new Intent();
				i.setClass(Comment.this, SearchTopicForPost.class);
				i.setClass(Comment.this, SearchTopicForPost.class);
				// A 1101 result carries the topic name, which onActivityResult wraps in '#' at the
				// cursor.
				startActivityForResult(i, 1101);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			}
		};
		add_topic.setOnClickListener(topicClickListener);
		emotion_table = (EmotionTable) findViewById(R.id.comment_emotion_table);
		// The table posts code 8255 with the emotion index in arg1, handled in InitMessageQueue.
		emotion_table.setMessageQueue(message_queue);

		// 统计分析模块-进入编辑评论页
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
	}

	public void SetInputListener() {

		inputTouchListener = new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touching the input brings the keyboard back and swaps the emotion table out for
				// the music area; returning false lets the field still take the touch and place
				// the cursor.
				ShowKeyBoard();
				findViewById(R.id.comment_emotion_table).setVisibility(View.GONE);
				findViewById(R.id.comment_music_area).setVisibility(View.VISIBLE);
				return false;
			}
		};
		inputArea.setOnTouchListener(inputTouchListener);
	}

	public void ShowKeyBoard() {
		try {
			// The manager is fetched once and cached in imm for both keyboard methods.
			if (imm == null) {
				imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			imm.showSoftInput(ET_SpeakWords, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void HideKeyboard() {
		try {
			if (imm == null) {
				imm = (InputMethodManager) ET_SpeakWords.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; with no focused view getCurrentFocus
			// returns null and the thrown exception is caught below.
			imm.hideSoftInputFromWindow(Comment.this.getCurrentFocus().getWindowToken(), 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void InitMessageFromLast() {
		// The hint is never empty, so the watcher's hint.charAt(0) test is safe; a space start
		// means "not a reply" until a reply target replaces it.
		ET_SpeakWords.setHint("                                                                       ");// 设置到编辑栏中
		notice_comment.setVisibility(View.GONE);
		try {
			// Both values are read from the ChoseMusic profile, written there by onDestroy or
			// InitSettings on an earlier run.
			_speakwords = ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic,
					getApplicationContext(), cfg_key.KEY_MSG);
			_to = ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic,
					getApplicationContext(), cfg_key.KEY_TOID);

			if (_speakwords != null) {
				speakwords = _speakwords;
				ET_SpeakWords.setText(speakwords);// 设置到编辑栏中
				// Puts the cursor after the restored text.
				ET_SpeakWords.setSelection(speakwords.length());
			}
			if (!DataHelper.IsEmpty(_to)) {
				toid = _to;

				// The name comes from the in-memory user pool when present, else from the
				// KEY_TONAME value InitSettings stored.
				if (UserInfoPool.isContainUser(toid)) {
					toPerson = UserInfoPool.getUserInfo(toid).getName();
				} else {
					toPerson = ConfigHelper.ReadConfig(
							cfg_cache.ChoseMusic,
							getApplicationContext(),
							cfg_key.KEY_TONAME)
							+ "";
				}

				if (lg.isDebug()) {
					lg.e(lg.fromHere(), "toPerson",
							"toPerson = " + toPerson);
				}
				toPerson = DataHelper.toNameString(toPerson);

				ET_SpeakWords.setHint("@" + toPerson + "                                                              ");
				ET_SpeakWords
						.setHintTextColor(cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_HINT_AT);

				// The hidden "@name" prefix counts against the limit: for toPerson "Ann" the limit
				// is 140 - 4 = 136.
				TextLimit = 140 - (toPerson.length() + 1);

			} else if (!DataHelper.IsEmpty(_speakwords)) {
				notice_comment.setVisibility(View.GONE);
			} else {
				notice_comment.setVisibility(View.VISIBLE);
			}
			ET_SpeakWords.addTextChangedListener(new TextWatcher() {
				// Starts at -1 so the first change always counts as growth.
				int lastLength = -1;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Text set on return from AtList lands here once; the flag is cleared, only
					// the notice is updated, and the appended '@' cannot reopen the list.
					if (isJustComeBackFromAtList) {
						isJustComeBackFromAtList = false;

						boolean isReply = false;
						CharSequence hit = ET_SpeakWords.getHint();
						if ('@' == hit.charAt(0)) {
							isReply = true;
						}

						if (isReply) {
							notice_comment.setVisibility(View.GONE);
						} else {

							notice_comment
									.setVisibility(ET_SpeakWords.getText()
											.length() > 0 ? View.GONE
											: View.VISIBLE);
						}
						return;
					}

					int inputLen = ET_SpeakWords.getText().length();

					// With limit 136 and 10 typed characters the counter shows 126; it can go
					// negative, since nothing here blocks longer text.
					int ret = TextLimit - inputLen;
					ShowRet.setText(ret + "");

					// Only growth that ends in '@' opens the list: the '@' is removed first and
					// re-added by onActivityResult if no user is picked. The setText re-enters
					// this watcher, but that nested call sees a length not above lastLength, so it
					// does not recurse.
					if (inputLen > lastLength) {
						if (s.length() - 1 >= 0 && '@' == s.charAt(s.length() - 1)) {
							ET_SpeakWords
									.setText(ET_SpeakWords.getText().toString()
											.subSequence(0, inputLen - 1));
							ET_SpeakWords.setSelection(inputLen - 1);

							showAtList();
						}
					}

					lastLength = ET_SpeakWords.getText().length();

					// A hint starting with '@' marks a reply, which keeps the notice hidden even
					// on empty text.
					boolean isReply = false;
					CharSequence hit = ET_SpeakWords.getHint();
					if ('@' == hit.charAt(0)) {
						isReply = true;
					}

					if (isReply) {
						notice_comment.setVisibility(View.GONE);
					} else {
						notice_comment
								.setVisibility(lastLength > 0 ? View.GONE
										: View.VISIBLE);
					}
					if (lg.isDebug()) {
						lg.i(
								lg.fromHere(),
								"ET_SpeakWords",
								"" + cfg_Device.getDensity()
										+ " "
										+ ET_SpeakWords.getText().toString());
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
		} catch (Exception e) {
			e.printStackTrace();
		}

		int inputLen = ET_SpeakWords.getText().length();
		int ret = TextLimit - inputLen;
		ShowRet.setText(ret + "");
	}

	@SuppressLint("HandlerLeak")
	public void InitMessageQueue() {
		message_queue = new Handler() {
			public void handleMessage(Message msg) {

				Bundle bundle;

				switch (msg.what) {

				// Code 8195 carries a Bundle whose "url" int picks the action: 30 opens the music
				// chooser, 65 the delete alert, 51 topic search.
				case 8195:
					bundle = (Bundle) msg.obj;

					switch (bundle.getInt("url")) {
					case 30:

						// The text is stored in speakwords before leaving, so onDestroy still
						// holds it if this screen is closed meanwhile.
						ET_SpeakWords = (EditText) findViewById(R.id.et_speakwords);
						speakwords = ET_SpeakWords.getText().toString();
						if (lg.isDebug()) {
							lg.i(lg.fromHere(), "speakwords",
									speakwords);
						}

						// KEY_IS_FROM_EDIT_PAGE makes onResume refresh the music area when this
						// screen comes back.
						ConfigHelper
								.WriteConfig(
										cfg_cache.ChoseMusic,
										getApplicationContext(),
										cfg_key.KEY_IS_FROM_EDIT_PAGE, "true");

						Intent intent = new Intent();
						intent.setClass(Comment.this, ChoseMusic.class);
						startActivityForResult(intent, 1105);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.shrink);
						break;

					case 65:
						intent = new Intent();
						intent.setClass(Comment.this, AlertDelete.class);
						// A result of 16 for request 1107 resets the music type to
						// KEY_NOT_CHOSE_YET.
						startActivityForResult(intent, 1107);

						break;

					case 51:
						Intent i = new Intent();
						i.setClass(Comment.this, SearchTopicForPost.class);
						startActivityForResult(i, 1101);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.shrink);
						break;

					default:
						break;
					}
					break;
				case 8255:
					// Code 8255 inserts the emotion at index arg1 of cfg_emotions.emotion_value at
					// the cursor, then rebuilds the text with image spans.
					int pos = msg.arg1;
					StringBuffer text = new StringBuffer(ET_SpeakWords.getText()
							.toString());

					int insert = ET_SpeakWords.getSelectionStart();

					boolean isEmotionPosition = false;
					// With the cursor at the end, codePointAt(insert) throws; the catch leaves
					// isEmotionPosition false.
					try {
						if (cfg_emotions.isEmotionChar(ET_SpeakWords.getText()
								.toString().codePointAt(insert))) {
							isEmotionPosition = true;
						}
					} catch (Exception e2) {

						e2.printStackTrace();
					}

					// Both branches put the same pair at the cursor; the first splits into head
					// and tail and rebuilds the buffer, the second inserts in place.
					if (isEmotionPosition) {
						String head = text.substring(0, insert);
						String tail = text
								.substring(insert, text.length());
						text.delete(0, text.length());
						if (lg.isDebug()) {
							lg.i(lg.fromHere(),
									lg._FUNC_(), "" + head + " + "
											+ tail);
						}
						text.append(head);
						text.append(String
								.format("%c",
										cfg_emotions.emotion_value[pos]));
						// The second char is the emotion value shifted from 0x1f600 onto 0xde00: a
						// value of 0x1f601 gives 0xde01.
						text.append(String
								.format("%c",
										cfg_emotions.emotion_value[pos]
												- 0x1f600 + 0xde00));
						text.append(tail);
					} else {
						text.insert(insert, String.format("%c",
								cfg_emotions.emotion_value[pos]));
						text.insert(insert + 1, String.format("%c",
								cfg_emotions.emotion_value[pos] - 0x1f600
								+ 0xde00));

					}
					// Rebuilds the string so each emotion head keeps itself and the next char,
					// while a tail char not preceded by a head is dropped.
					String tmp = text.toString();
					String val = "";
					int len = tmp.length();
					for (int i = 0; i < len; i++) {
						if (DataHelper.isEmotion(tmp.codePointAt(i))) {
							val += tmp.charAt(i);
							val += tmp.charAt(i + 1);
							i++;
						} else if (!DataHelper.isEmotionTail(tmp
								.codePointAt(i))) {
							val += tmp.charAt(i);
						}
					}

					SpannableString spannableString = new SpannableString(val);
					// Each emotion found in val gets an image span sized for this screen, inset by
					// 15% of the line height, covering person.start to person.end.
					for (SequenceInString person : DataHelper
							.getEmotions(val)) {
						int code = text.codePointAt(person.start);
						spannableString.setSpan(
								UIHelper.getEmotionSpen(
										getApplicationContext(),
										code,
										cfg_emotions
												.getEmotionWidthComment(code),
										cfg_emotions
												.getEmotionHeightComment(code),
										(int) (ET_SpeakWords.getLineHeight() * 0.15)),
								person.start, person.end + 1,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}

					ET_SpeakWords.setText(spannableString);
					try {
						// Moves the cursor past the two inserted chars; an out-of-range selection
						// is caught.
						ET_SpeakWords.setSelection(insert + 2);
						if (lg.isDebug()) {
							lg.i(lg.fromHere(),
									"ET_SpeakWords", ""
											+ spannableString.toString());
						}
					} catch (Exception e1) {

						e1.printStackTrace();
					}

					break;
				default:
					break;
				}
			}
		};
	}

	public void InitSettings() {

		// Seeding runs only when the launching intent has a non-empty KEY_FILEPATH extra, and it
		// wipes earlier choices first.
		Bundle last_bundle = getIntent().getExtras();
		if (last_bundle != null && last_bundle.containsKey(cfg_key.KEY_FILEPATH)
				&& !DataHelper.IsEmpty(last_bundle.getString(cfg_key.KEY_FILEPATH))) {
			// 清空之前用户的选择
			ConfigHelper.DestoryProfile(getApplicationContext(),
					cfg_cache.ChoseMusic);

			// A track played by message id whose detail is cached becomes a reply to that
			// message's author with the track's hash; if the detail is not cached, no reason is
			// written.
			if (PlayQueue.isPlayByMuzzikId()) {
				String msgid = PlayQueue.getCurrentPlayMuzzikId();
				if (TwDetailPool.isContain(msgid)) {
					HashMap<String, Object> data = TwDetailPool
							.getTwDetailInfo(msgid);
					if (data != null) {
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic,
								getApplicationContext(),
								cfg_key.KEY_CHOSE_MUSIC_REASON,
								cfg_key.KEY_CHOSE_TO_REPLY);
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
								getApplicationContext(), cfg_key.KEY_MSGID,
								msgid);
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic,
								getApplicationContext(),
								cfg_key.KEY_TOID,
								(String) data.get(cfg_key.KEY_UID));
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic,
								getApplicationContext(),
								cfg_key.KEY_TONAME,
								UserInfoPool.getUserInfo(
										(String) data.get(cfg_key.KEY_UID))
										.getName());
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
								getApplicationContext(),
								cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_IN_MOVED);
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic,
								getApplicationContext(),
								cfg_key.KEY_MUSICHASH,
								PlayQueue.getCurrentPlayMusicHashCode());
					}
				}
			} else {
				// Any other playing track starts a new post, stored as a local file path or as a
				// hash for a non-local track.
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
						getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON,
						cfg_key.KEY_CHOSE_TO_PUSH);
				if (PlayQueue.isPlayLocal()) {
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getApplicationContext(), cfg_key.KEY_MUSIC_TYPE,
							cfg_key.KEY_IN_LOCAL);
					ConfigHelper.WriteConfig(
							cfg_cache.ChoseMusic,
							getBaseContext(),
							cfg_key.KEY_FILEPATH,
							PlayQueue.getCurrentPlayMusicFilePath());
				} else {
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getApplicationContext(), cfg_key.KEY_MUSIC_TYPE,
							cfg_key.KEY_IN_MOVED);
					ConfigHelper.WriteConfig(
							cfg_cache.ChoseMusic,
							getApplicationContext(),
							cfg_key.KEY_MUSICHASH,
							PlayQueue.getCurrentPlayMusicHashCode());
					if (lg.isDebug()) {
						lg.i(lg.fromHere(),
								"cfg_key.KEY_MUSICHASH", ""
										+ PlayQueue.getCurrentPlayMuzzikId());
					}
				}
			}
			// Name, artist and duration are written for both branches.
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(),
					cfg_key.KEY_MUSICNAME,
					PlayQueue.getCurrentPlayMusicName());
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(),
					cfg_key.KEY_MUSICARTIST,
					PlayQueue.getCurrentPlayMusicArtist());
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(),
					cfg_key.KEY_MUSICDURATION, PlayService.getforaceDuration()	+ "");

			// 查找缓存，预读取
			String musicName = PlayQueue.getCurrentPlayMusicName();
			String musicArtist = PlayQueue.getCurrentPlayMusicArtist();
			String musicHashCode = PlayQueue.getCurrentPlayMusicHashCode();

			// Asks the lyric cache about the current track ahead of use.
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put(cfg_key.KEY_MUSICNAME, musicName);
			data.put(cfg_key.KEY_MUSICARTIST, musicArtist);
			data.put(cfg_key.KEY_MUSICHASH, musicHashCode);
			LyricHelper.checkCache(data);
		}

		if (lg.isDebug()) {
			lg.i(
					lg.fromHere(),
					"cfg_key.KEY_MUSICNAME",
					""
							+ ConfigHelper.ReadConfig(
							cfg_cache.ChoseMusic,
							getBaseContext(),
							cfg_key.KEY_MUSICNAME));
			lg.i(
					lg.fromHere(),
					"cfg_key.KEY_MUSICARTIST",
					""
							+ ConfigHelper.ReadConfig(
							cfg_cache.ChoseMusic,
							getBaseContext(),
							cfg_key.KEY_MUSICARTIST));
			lg.i(
					lg.fromHere(),
					"cfg_key.KEY_MUSICDURATION",
					""
							+ ConfigHelper.ReadConfig(
							cfg_cache.ChoseMusic,
							getBaseContext(),
							cfg_key.KEY_MUSICDURATION));
		}

		// Both may be null when nothing was seeded or stored earlier.
		choseReason = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic,
				getBaseContext(), cfg_key.KEY_CHOSE_MUSIC_REASON);

		musicType = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic,
				getApplicationContext(), cfg_key.KEY_MUSIC_TYPE);

		UIHelper.setImageViewResource(getApplicationContext(),
				(ImageView) findViewById(R.id.title_img),
				R.drawable.title_comment_comment);

		// 统计分析模块-添加评论累加数统计
		Analyser.submitDataACCMULATEToUmeng(getApplicationContext(),cfg_key.AccumulateType.KEY_EDIT_REASON,cfg_key.AccumulateType.VAL_COMMENT);

		// These views are found here, so SetInputListener and InitMessageFromLast must run after
		// InitSettings.
		inputArea = (FrameLayout) findViewById(R.id.input_area);
		notice_comment = (ImageView) findViewById(R.id.comment_notice);
		ET_SpeakWords = (EditText) findViewById(R.id.et_speakwords);
		ShowRet = (TextView) findViewById(R.id.comment_show_ret);

		notice_comment.setImageResource(R.drawable.bg_comment_msg);
		UIHelper.InitTextView(this, ET_SpeakWords, Typeface.NORMAL, 17.0f,cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_MSG, "");
		UIHelper.InitTextView(this, ShowRet, Typeface.ITALIC, 9.5f,cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_SHOW_RET, "");

		IconButton emoButton = (IconButton) findViewById(R.id.comment_emotion);
		IconButton atButton = (IconButton) findViewById(R.id.comment_at);
		IconButton back = (IconButton) findViewById(R.id.comment_back);
		NoticeChoseMusic = (CommentNoticeChoseMusic) findViewById(R.id.comment_music_area);
		// The music area posts 8195 codes to this handler.
		NoticeChoseMusic.setMsgQ(message_queue);
		NoticeChoseMusic.updateState();

		back.setIcon(R.drawable.icon_normal_title_view_back);
		backClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				AskWhetherSaveDraft();
			}
		};
		back.setOnClickListener(backClickListener);

		emoButton.setIcon(R.drawable.icon_comment_emotion);
		emotionClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				AnimationHelper.addAvatarAnimation(v, null, null);
				Analyser.submitUserActionToUmeng(
						getApplicationContext(),
						Tag,
						cfg_key.UserAction.KEY_UA_EMOTION);

				// The emotion table and the music area share space: showing one hides the other,
				// and showing the table also hides the keyboard.
				if (View.GONE == Comment.this
						.findViewById(R.id.comment_emotion_table)
						.getVisibility()) {
					HideKeyboard();
					Comment.this
							.findViewById(R.id.comment_emotion_table)
							.setVisibility(View.VISIBLE);
					Comment.this.findViewById(R.id.comment_music_area)
							.setVisibility(View.GONE);
				} else {
					Comment.this
							.findViewById(R.id.comment_emotion_table)
							.setVisibility(View.GONE);
					Comment.this.findViewById(R.id.comment_music_area)
							.setVisibility(View.VISIBLE);
				}
			}
		};
		emoButton.setOnClickListener(emotionClickListener);

		atButton.setIcon(R.drawable.icon_comment_at);

		atClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
						cfg_key.UserAction.KEY_UA_CONCACT_LIST);
				AnimationHelper.addAvatarAnimation(v, null, null);

				showAtList();
			}
		};
		atButton.setOnClickListener(atClickListener);

		if (lg.isDebug()) {
			lg.i(
					lg.fromHere(),
					"cfg_key.KEY_MUSIC_TYPE",
					""
							+ ConfigHelper.ReadConfig(
							cfg_cache.ChoseMusic,
							getBaseContext(),
							cfg_key.KEY_MUSIC_TYPE));
		}
		editKeyListenr = new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Enter is consumed, both down and up, so no line break can be typed.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		};
		ET_SpeakWords.setOnKeyListener(editKeyListenr);

		String str = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic,
				getApplicationContext(), cfg_key.KEY_PUBLIC_TYPE);
		// Any other non-empty value leaves isSecret at its default true.
		if (DataHelper.IsEmpty(str)) {
			isSecret = false;
		} else if (str.equals(cfg_key.KEY_IS_PUBLIC)) {
			isSecret = false;
		}
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), lg._FUNC_(), "isSecret:" + isSecret);

		}
		if (isSecret) {
			UIHelper.setImageViewResource(getApplicationContext(),
					imgVisiable, R.drawable.icon_compose_invisible);
		} else {
			UIHelper.setImageViewResource(getApplicationContext(),
					imgVisiable, R.drawable.icon_compose_visible);
		}

		next = (RelativeLayout) findViewById(R.id.next);

		ImageView icon_next = (ImageView) findViewById(R.id.icon_next);
		UIHelper.setImageViewResource(getApplicationContext(), icon_next,
				R.drawable.icon_compose_done);

		doneClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationHelper.addAvatarAnimation(v, null, null);

				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
						cfg_key.UserAction.KEY_UA_DONE);

				// false means the task is also sent, not only kept as a draft.
				CollectData(false);
			}
		};
		next.setOnClickListener(doneClickListener);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(
				R.id.comment_at).getLayoutParams();
		// Changes the margin on the existing params object of the @ button.
		params.rightMargin = 0;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed child screens change nothing here.
		if (resultCode != RESULT_OK) { /* 此处的 RESULT_OK 是系统自定义得一个常量 */
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "resultCode != RESULT_OK",
						"requestCode = " + requestCode + " resultCode = "
								+ resultCode);
			}
			return;
		}

		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "resultCode", "requestCode = "
					+ requestCode + " resultCode = " + resultCode);
		}

		// Request 20 is the save-draft alert: result 20 queues the text as a draft, while any
		// other result removes the stored task id's task and clears speakwords so nothing is
		// restored next time. Both then close the screen.
		if (20 == requestCode) {

			if (data.hasExtra("result")) {

				int result = data.getIntExtra("result", 0);
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), "result", "result = "	+ result);
				}
				if (20 == result) {
					CollectData(true);
				}
				else{
					String taskid = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
							getApplicationContext(), cfg_key.KEY_ID);
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), "taskid",
								"taskid = " + taskid);
					}
					if (!DataHelper.IsEmpty(taskid)) {
						PutTask.removeTask(lg.fromHere(),
								Integer.parseInt(taskid));
					}
					speakwords = null;
				}
				finish();
				overridePendingTransition(R.anim.nothing,
						R.anim.normal_window_disappear);
			}
		} else if (22 == requestCode) {

			// Consumed by the first onTextChanged call triggered below.
			isJustComeBackFromAtList = true;

			try {
				// Each picked user is appended as "@name "; with none picked, the '@' the watcher
				// removed is put back.
				if (AtUserPool.size() > 0) {
					ArrayList<String> ats = AtUserPool.getAtUsers();
					StringBuffer msg = new StringBuffer(ET_SpeakWords
							.getText().toString());
					for (String item : ats) {
						msg.append('@');
						msg.append(item);
						msg.append(' ');
					}
					ET_SpeakWords.setText(msg.toString());
					ET_SpeakWords.setSelection(msg.length());
				} else {
					ET_SpeakWords.getText().append('@');
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		} else if (1101 == requestCode) {

			if (data.hasExtra("result")) {

				int result = data.getIntExtra("result", 0);
				// Topic insertion: text "hi", cursor at 2, name "rock" gives "hi#rock#" with the
				// cursor at 2 + 4 + 2 = 8, after the closing '#'. An empty name appends "##" with
				// pos left at 0.
				if (1101 == result) {

					String name = data
							.getStringExtra(cfg_key.KEY_NAME);
					int pos = 0;
					if (name.length() > 0) {
						pos = ET_SpeakWords.getSelectionStart();
						String msg = ET_SpeakWords.getText().toString();
						String front = msg.substring(0, pos);
						String back = msg.substring(pos, msg.length());
						StringBuffer sb = new StringBuffer(front);
						sb.append('#');
						sb.append(name);
						sb.append('#');
						sb.append(back);
						ET_SpeakWords.setText(sb.toString());
					} else {
						StringBuffer sb = new StringBuffer(ET_SpeakWords
								.getText().toString());
						sb.append('#');
						sb.append(name);
						sb.append('#');
						ET_SpeakWords.setText(sb.toString());
					}
					try {
						ET_SpeakWords.setSelection(name.length() + pos + 2);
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
				// The music chooser returns 1105 when a choice was made, so the area is redrawn.
				if (1105 == result) {
					NoticeChoseMusic.updateState();
				}
			}
		} else if (1107 == requestCode) {
			if (data.hasExtra("result")) {

				int result = data.getIntExtra("result", 0);
				if (16 == result) {

					ConfigHelper
							.WriteConfig(cfg_cache.ChoseMusic,
									getApplicationContext(),
									cfg_key.KEY_MUSIC_TYPE,
									cfg_key.KEY_NOT_CHOSE_YET);
					NoticeChoseMusic.updateState();
				}
			}
		}
	}

	public void CollectData(boolean isForDraft) {
		HashMap<String, Object> Tw = new HashMap<String, Object>();

		speakwords = ET_SpeakWords.getText().toString();
		if (DataHelper.IsEmpty(speakwords)) {
			speakwords = "I Love This Muzzik!";
		}
		if (!DataHelper.IsEmpty(toPerson)) {
			speakwords = "@" + toPerson + " " + speakwords;
		}
		Tw.put(cfg_key.KEY_MSG, speakwords);
		final String imgPath = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic,
				getBaseContext(), cfg_key.KEY_IMG_PATH);

		// A stored image path adds both the file's hash and the path itself.
		if (!DataHelper.IsEmpty(imgPath)) {
			Tw.put(cfg_key.KEY_IMAGE, FileHelper
					.getFileQiniuHashCode(getApplicationContext(), imgPath));
			Tw.put(cfg_key.KEY_IMG_PATH, imgPath);
		}

		// Replies also carry the target message id and, if stored, a KEY_REPLY value.
		if (cfg_key.KEY_CHOSE_TO_REPLY.equals(choseReason)) {
			Tw.put(cfg_key.KEY_MSGID, ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic,
					getApplicationContext(),
					cfg_key.KEY_MSGID));
			String reply = ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic,
					getApplicationContext(),
					cfg_key.KEY_REPLY);
			if (!DataHelper.IsEmpty(reply)) {
				Tw.put(cfg_key.KEY_REPLY, reply);
			}
		}
		// A new post (push reason) takes the same music fields; DoReply gives it the post types.
		DoReplyTw(Tw, isForDraft);
	}

	/**
	 * Gets a map already filled by DoReplyTw, picks a task type, queues it in PutTask and closes
	 * the screen.
	 */
	public void DoReply(HashMap<String, Object> Data, boolean isForDraft) {

		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "DoReply", Data.toString());
		}

		String choseType = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic,
				getBaseContext(), cfg_key.KEY_MUSIC_TYPE)
				+ "";

		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "ReplyTw", "choseType = "
					+ choseType + " choseReason = " + choseReason);
		}

		// The upload is treated as server-side (type 98, or 96 for a new post) when there is a
		// music hash or no local file name. Only a local file without a hash gives type 10097
		// (10095 for a new post).
		boolean ServerHasFile = false;
		if (Data.containsKey(cfg_key.KEY_MUSICHASH)
				&& !DataHelper.IsEmpty((String) Data.get(cfg_key.KEY_MUSICHASH))) {
			ServerHasFile = true;// 远程文件
		} else if (!Data.containsKey(cfg_key.KEY_FILENAME)) {
			ServerHasFile = true;// 远程文件
		}

		PutTaskItem task = new PutTaskItem();
		// Any reason but reply is a new post, typed as ComposeStepOne.DoPush types it.
		boolean isReply = cfg_key.KEY_CHOSE_TO_REPLY.equals(choseReason);
		int type = ServerHasFile ? (isReply ? 98 : 96) : (isReply ? 10097 : 10095);
		Data.put(cfg_key.KEY_TYPE, type + ""); // 评论type=98,如果是带本地信息则为10097
		String id = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic,
				getApplicationContext(), cfg_key.KEY_ID);
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "DoReply ", "id " + id
					+ " ServerHasFile = " + ServerHasFile);
		}

		// Reuses a stored task id, as when re-editing a draft; otherwise the current time in
		// seconds is the id.
		task.taskId = DataHelper.IsEmpty(id) ? System.currentTimeMillis() / 1000L :
			Integer.parseInt(id);
		task.taskType = type;
		task.params = Data;

		if (isSecret) {
			task.params.put(cfg_key.KEY_PRIVATE, true);
		}

		PutTask.addTask(lg.fromHere(), task);
		// A draft is only added to PutTask; a normal send also posts a push message for that type
		// and id.
		if (!isForDraft) {
			PushService.PostMessage(PutTask.makePuskTaskMessage(
					type, task.taskId));
		}
		// Topics found in the sent text update the recent-topic list.
		DataHelper.ReFreshRecentUseTopic(getApplicationContext(), speakwords);

		finish();
	}

	/**
	 * Adds the chosen music to the map, with more details for a local file, then hands the map on
	 * to DoReply.
	 */
	public void DoReplyTw(HashMap<String, Object> Data, boolean isForDraft) {

		String choseType = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic,
				getBaseContext(), cfg_key.KEY_MUSIC_TYPE);
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "choseType", "choseType = "
					+ choseType);
		}
		// No music fields are added when the type is empty or KEY_NOT_CHOSE_YET.
		if (!DataHelper.IsEmpty(choseType)) {
			if (!choseType.equals(cfg_key.KEY_NOT_CHOSE_YET)) {
				// A local track is keyed by file path and any other type by music hash; only the
				// hash key lets DoReply pick the server-side type.
				Data.put(choseType.equals(cfg_key.KEY_IN_LOCAL) ? cfg_key.KEY_FILEPATH
								: cfg_key.KEY_MUSICHASH, choseType.equals(cfg_key.KEY_IN_LOCAL) ? ConfigHelper
								.ReadConfig(cfg_cache.ChoseMusic,
										getBaseContext(),
										cfg_key.KEY_FILEPATH) : ConfigHelper
								.ReadConfig(cfg_cache.ChoseMusic,
										getBaseContext(),
										cfg_key.KEY_MUSICHASH));

				Data.put(cfg_key.KEY_MUSICNAME,
						ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
								getBaseContext(), cfg_key.KEY_MUSICNAME));
				Data.put(cfg_key.KEY_MUSICARTIST,
						ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
								getBaseContext(), cfg_key.KEY_MUSICARTIST));
				String duration = ConfigHelper.ReadConfig(
						cfg_cache.ChoseMusic,
						getBaseContext(), cfg_key.KEY_MUSICDURATION);
				// A duration with ':' is converted by CosttimeToDuration; a plain number such as
				// "240000" is stored as the int 240000.
				if (!DataHelper.IsEmpty(duration)) {
					if (duration.contains(":")) {
						Data.put(cfg_key.KEY_MUSICDURATION,
								DataHelper.CosttimeToDuration(duration));
					} else {
						Data.put(cfg_key.KEY_MUSICDURATION,
								Integer.parseInt(duration));
					}
				}
				// With neither name nor artist the music fields are removed, dropping the hash as
				// well.
				if (DataHelper.IsEmpty((String) Data.get(cfg_key.KEY_MUSICNAME))
						&& DataHelper.IsEmpty((String) Data
								.get(cfg_key.KEY_MUSICARTIST))) {
					Data.remove(cfg_key.KEY_MUSICNAME);
					Data.remove(cfg_key.KEY_MUSICARTIST);
					Data.remove(cfg_key.KEY_MUSICHASH);
				}
			}
		}
		// The current timestamp modulo 3 picks a color index: timestamp 1000 gives 1.
		Data.put(cfg_key.KEY_MUSICCOLOR, DataHelper.CgetCurrentTimeStamp() % 3L);

		// A local file also gets its file name, which makes DoReply choose the local type, and a
		// duration read from the file that overrides the stored one.
		if (!DataHelper.IsEmpty(choseType) && choseType.equals(cfg_key.KEY_IN_LOCAL)) {
			String filePath = ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic,
					getBaseContext(), cfg_key.KEY_FILEPATH);

			String hashCode = FileHelper.getFileQiniuHashCode(
					getApplicationContext(), filePath);
			Data.put(cfg_key.KEY_FILENAME,
					DataHelper.GetFileNameFromFilePath(filePath));
			String localDuration = MusicStore.GetDuration(
					getApplicationContext(), filePath, hashCode);
			if (!DataHelper.IsEmpty(localDuration)) {
				if (localDuration.contains(":")) {
					Data.put(cfg_key.KEY_MUSICDURATION,
							DataHelper.CosttimeToDuration(localDuration));
				} else {
					Data.put(cfg_key.KEY_MUSICDURATION,
							Integer.parseInt(localDuration));
				}
			} else {
				// 240000 is used when the duration cannot be read from the file.
				Data.put(cfg_key.KEY_MUSICDURATION, 240000);
			}

			// Size and bitrate are added from the file; any failure skips both without stopping
			// the send.
			try {
				File f = new File(filePath);
				Data.put(cfg_key.KEY_SIZE, f.length() + "");
				Data.put(cfg_key.KEY_BITRATE, MusicStore.GetMusicBitrate(
						getApplicationContext(), filePath, hashCode,
						(int) f.length())
						+ "");
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}

		DoReply(Data, isForDraft);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Saves the current text for InitMessageFromLast on the next open; a null value is written
		// after a discarded draft.
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
				getBaseContext(), cfg_key.KEY_MSG, speakwords);

		doneClickListener = null;
		imageClickListener = null;
		topicClickListener = null;
		backClickListener = null;
		emotionClickListener = null;
		atClickListener = null;
		inputTouchListener = null;
		editKeyListenr = null;
		// Lets the music area release what it holds before the activity goes away.
		NoticeChoseMusic.release();
		System.gc();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Analytics and the play service are told when the screen leaves and returns to the
		// foreground.
		PlayService.setRunInBackground();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		PlayService.clearRunInBackground();
		// After the music chooser has run, the stored flag makes each resume redraw the music
		// area.
		String ifep = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic,
				getApplicationContext(), cfg_key.KEY_IS_FROM_EDIT_PAGE);
		if (!DataHelper.IsEmpty(ifep)) {
			NoticeChoseMusic.updateState();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the same draft prompt as the back icon and is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AskWhetherSaveDraft();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void AskWhetherSaveDraft() {
		speakwords = ET_SpeakWords.getText().toString();
		// Text or a chosen music name triggers the save-draft alert with request 20; otherwise the
		// screen simply closes.
		if (speakwords.length() > 0
				|| NoticeChoseMusic.chose_music_name.length() > 0) {
			Analyser.submitPageUseToUmeng(getApplicationContext(), Tag,
					cfg_key.PageUse.KEY_PAGE_ALERT_DELETE_DRAFT);
			Intent intent = new Intent();
			intent.setClass(this, AlertSaveDraft.class);
			startActivityForResult(intent, 20);
		} else {
			Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
					cfg_key.UserAction.KEY_UA_BACK);

			finish();
			overridePendingTransition(R.anim.nothing,
					R.anim.normal_window_disappear);
		}
	}

	public void showAtList() {
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "showAtList", "showAtList");
		}

		Intent intent = new Intent();
		// The current text is passed to AtList; picked users return through request 22.
		intent.putExtra(cfg_key.KEY_MSG, ET_SpeakWords
				.getText().toString());
		intent.setClass(this, AtList.class);

		startActivityForResult(intent, 22);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	/**
	 * View and listener references used by the methods above; the listeners are nulled in
	 * onDestroy.
	 */
	ImageView imgVisiable;
	EmotionTable emotion_table;
	FrameLayout inputArea;
	ImageView notice_comment;
	ImageView add_topic;
	RelativeLayout next;
	OnTouchListener inputTouchListener;
	OnKeyListener editKeyListenr;
	OnClickListener imageClickListener;
	OnClickListener topicClickListener;
	OnClickListener backClickListener;
	OnClickListener emotionClickListener;
	OnClickListener atClickListener;
	OnClickListener doneClickListener;

}
