/*
 * Runs the first step of writing a new post or a reply: a single-line text box with emoji,
 * @-mentions, #topics#, a public/private toggle and a chosen song, whose state lives in the
 * ChoseMusic config profile. onCreate must call InitMessageQueue, then InitSettings, then
 * InitMessageFromLast, then SetInputListener, because each step uses the handler or views that an
 * earlier step sets up. When launched with a file path extra, InitSettings fills the profile from
 * the track that is playing. The Next button opens ComposeStepTwo, while saving a draft goes
 * through CollectData, DoPushTw or DoReplyTw, and DoPush or DoReply, which queue a PutTask. Text
 * and visibility are written back on pause and destroy so the next launch can restore them.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import java.util.List;

import model.MusicStore;
import model.PutTask;
import model.PutTaskItem;
import model.TwDetailPool;
import model.UserInfoPool;

import profile.UgcProfile;

import service.BackgroundService;
import service.PlayService;
import service.PushService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.LyricHelper;
import util.ui.MuzzikMemoCache;
import util.ui.SequenceInString;
import util.ui.UIHelper;

public class ComposeStepOne extends BaseActivity{

	/**
	 * Assigned in InitSettings and again in handler case 30. Almost every method reads it, so
	 * nothing may use it before InitSettings has run.
	 */
	EditText ET_SpeakWords; //主体信息
	/**
	 * Shows TextLimit minus the current length. Nothing here caps input, so the value can go below
	 * zero: 145 characters against a limit of 140 shows -5.
	 */
	TextView ShowRet;		//剩余字数
	ImageView add_topic;
	
	/**
	 * Looked up before InitSettings runs, because InitSettings sets its icon from the stored
	 * public type. The icon always reflects the current isSecret value.
	 */
	ImageView imgVisiable;
	RelativeLayout next;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags and requestWindowFeature are set before setContentView, because the
		// platform rejects a window feature request made after content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_compose_step_one);
		// Tag is the page name passed to every Umeng call in this activity. It is taken from the
		// file name that lg._FILE_() reports.
		Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		imgVisiable = (ImageView)findViewById(R.id.visiable);
		add_topic = (ImageView)findViewById(R.id.add_topic);
		// Order matters: InitSettings hands message_queue to the music area, so the handler must
		// exist first. InitMessageFromLast and SetInputListener use views that InitSettings looks
		// up.
		InitMessageQueue();
		InitSettings();
		InitMessageFromLast();
		SetInputListener();
		imgVisiable.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(
						getApplicationContext(),
						Tag,
						cfg_key.UserAction.KEY_UA_SECRET
					);
				// The icon is picked for the state being switched to: when isSecret is true, the
				// visible icon is shown and then isSecret flips to false.
				if(isSecret){
					UIHelper.setImageViewResource(
							getApplicationContext(),
							imgVisiable,
							R.drawable.icon_compose_visible
						);
				}else{
					UIHelper.setImageViewResource(
							getApplicationContext(), 
							imgVisiable, 
							R.drawable.icon_compose_invisible
							);
				}
				isSecret = !isSecret;
			}
		});
		UIHelper.setImageViewResource(
				getApplicationContext(), 
				add_topic,
				R.drawable.icon_compose_add_topic
			);
		add_topic.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(
						getApplicationContext(), 
						Tag, 
						cfg_key.UserAction.KEY_UA_ADD_TOPIC
					);
				Intent i = new Intent();
				i.setClass(ComposeStepOne.this, SearchTopicForPost.class);
				// Request code 1101 comes back to onActivityResult, which inserts the chosen topic
				// at the cursor as #name#.
				startActivityForResult(i, 1101);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			}
		});
		emotion_table = (EmotionTable)findViewById(R.id.comment_emotion_table);
		// The emotion table gets the same handler as the music area, so emoji picks arrive in
		// handleMessage. The handler was created by InitMessageQueue above.
		emotion_table.setMessageQueue(message_queue);

		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);

		//在初始化所有控件后重置ugc的数据信息 

		UgcProfile.resetNeedShareToMoment(); //重置分享至动态的标识参数
		UgcProfile.resetNeedShareToWeibo(); //重置分享至微博的标识参数
		UgcProfile.FontTypeReset(); //重置使用字体样式的参数
		UgcProfile.setLyric(""); //重置使用的歌词
		UgcProfile.useDefaultImage(); //重置使用的背景图片

	}

	EmotionTable emotion_table;
	FrameLayout inputArea;
	
	/**
	 * Must run after InitSettings, which assigns inputArea.
	 */
	public void SetInputListener(){
		inputArea.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the input area brings the keyboard back and swaps the emotion table out
				// for the music area, the reverse of opening the emotion panel.
				ShowKeyBoard();
				findViewById(R.id.comment_emotion_table).setVisibility(View.GONE);
				findViewById(R.id.comment_music_area).setVisibility(View.VISIBLE);
				// Returning false leaves the touch unconsumed, so normal touch handling still runs
				// after this listener.
				return false;
			}
			
		});
	}
	
	/**
	 * The InputMethodManager is fetched once and kept in imm for both keyboard methods. Any
	 * exception is printed, not thrown.
	 */
	public void ShowKeyBoard(){
		try {
			if (imm == null) {
				imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			imm.showSoftInput(ET_SpeakWords, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void HideKeyboard(){
		try {
			if (imm == null) {
				imm = (InputMethodManager) ET_SpeakWords.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			// If nothing has focus, getCurrentFocus() returns null; the resulting exception is
			// caught and printed, and the keyboard stays as it is.
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created in InitMessageQueue and shared with the emotion table and the music area. It is null
	 * until then.
	 */
	Handler message_queue = null;
	/**
	 * Holds the text last taken from the box. onDestroy writes it to KEY_MSG, where
	 * InitMessageFromLast reads it back. Setting it to null on the discard path stops the old text
	 * from being restored.
	 */
	String speakwords = null;
	String toid = "";
	String toPerson = "";
	InputMethodManager imm = null;
	/**
	 * Starts at 140 and is reduced by InitMessageFromLast when there is a reply target.
	 */
	int TextLimit = 140;
	/**
	 * Starts true, but InitSettings clears it unless the stored KEY_PUBLIC_TYPE holds a value
	 * other than public. DoPush and DoReply read it to mark the task private, and onPause saves
	 * it.
	 */
	boolean isSecret = true;
	/**
	 * Raw values read from the profile. A null value means nothing was stored, and the matching
	 * restore step is skipped.
	 */
	String _speakwords = "";
	String _to = "";
	Uri originalUri = null;
	
	/**
	 * Restores saved text and any reply target from the ChoseMusic profile, sets the hint and
	 * remaining count, and installs the text watcher for counting and @-detection.
	 */
	public void InitMessageFromLast(){
		// The hint must be non-empty, because the text watcher reads its first character. A hint
		// of spaces starts with ' ', which marks the compose as a post rather than a reply.
		ET_SpeakWords.setHint("                                                                       ");
		notice_comment.setVisibility(View.GONE);
		try {
			_speakwords = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MSG);
			_to = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TOID);
			if(_speakwords != null){
				speakwords = _speakwords;
				ET_SpeakWords.setText(speakwords);
				// The cursor is placed at the end of the restored text.
				ET_SpeakWords.setSelection(speakwords.length());
			}
			if(_to != null){
				toid = _to;
				
				// The name comes from the in-memory user pool when the user is there, otherwise
				// from the stored KEY_TONAME. The ""+ turns a missing value into a string.
				if(UserInfoPool.isContainUser(toid)){
					toPerson = UserInfoPool.getUserInfo(toid).getName();
				}else{
					toPerson = ""+ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TONAME);
				}
				if(lg.isDebug()){
					lg.e(lg.fromHere(), "toPerson", "toPerson = "+toPerson);
				}
				
				toPerson = DataHelper.toNameString(toPerson);
				
				// A hint that starts with '@' is how the text watcher tells a reply from a new
				// post.
				ET_SpeakWords.setHint("@" + toPerson+ "                                                              ");
				ET_SpeakWords.setHintTextColor(cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_HINT_AT);
				// The limit leaves room for the mention: a three-character name gives 140 - (3 +
				// 1) = 136.
				TextLimit = 140 - (toPerson.length() + 1);
			}else{
				// The notice image shows only when there is no reply target and no saved text.
				if(_speakwords != null){
					notice_comment.setVisibility(View.GONE);
				}else{
					notice_comment.setVisibility(View.VISIBLE);
				}
			}
			
			ET_SpeakWords.addTextChangedListener(new TextWatcher() {
				// Starts at -1, so the first change always counts as growth and can trigger
				// @-detection.
				int lastLength = -1;

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// After the mention list returns, onActivityResult sets this flag and edits
					// the text. The edit lands here, and only the notice is updated, so a re-added
					// '@' does not reopen the list.
					if (isJustComeBackFromAtList) {
						//在从联系人列表返回时
						//不需要算入到之前计数里
						isJustComeBackFromAtList = false;
						boolean isReply = false;
						CharSequence hit = ET_SpeakWords.getHint();
						if ('@' == hit.charAt(0)) {
							isReply = true;
						}
						
						if (isReply) {
							notice_comment.setVisibility(View.GONE);
						} else {
							notice_comment.setVisibility(ET_SpeakWords.getText()
									.length() > 0 ? View.GONE : View.VISIBLE);
						}
					} else {
						// The counter is refreshed on every ordinary change, but not in the
						// return-from-list branch above.
						int inputLen = ET_SpeakWords.getText().length();
						int ret = TextLimit - inputLen;
						ShowRet.setText(ret + "");
						
						// Only growth of the text with an '@' at its very end triggers the list:
						// typing '@' in the middle of existing text does not.
						if (inputLen > lastLength) {
							if ((s.length() - 1) >= 0) {
								if ('@' == s.charAt(s.length() - 1)) {
									// The '@' is stripped before the list opens. The setText calls
									// this watcher again, but the shortened length L is not
									// greater than lastLength L, so the nested call does not
									// reopen the list.
									ET_SpeakWords.setText(ET_SpeakWords
											.getText()
											.toString()
											.subSequence(0, inputLen - 1));
									ET_SpeakWords.setSelection(inputLen - 1);
									
									showAtList();
								}
							}
						}
						// Recorded after any stripping, so the next call compares against the
						// current length.
						lastLength = ET_SpeakWords.getText().length();
						
						// The notice stays hidden for replies; for posts it shows only while the
						// box is empty.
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
							lg.i(lg.fromHere(), "ET_SpeakWords", "" + cfg_Device.getDensity() + " " + ET_SpeakWords.getText().toString());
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
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Kept outside the try so the remaining count is shown even if restoring the text failed.
		int inputLen = ET_SpeakWords.getText().length();
		int ret = TextLimit - inputLen;
		ShowRet.setText(ret + "");
	}
	
	@SuppressLint("HandlerLeak")
	public void InitMessageQueue(){
		// Handles messages posted by the views the handler is given to. Message 8195 carries a
		// Bundle whose int "url" selects a screen to open, and 8255 inserts an emoji.
		message_queue = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
				case 8195:{
					Bundle bundle = (Bundle)msg.obj;
					switch(bundle.getInt("url")){
					// Opens topic search the same way the add_topic button does, with request code
					// 1101.
					case 51:
						Intent i = new Intent();
						i.setClass(ComposeStepOne.this, SearchTopicForPost.class);
						startActivityForResult(i, 1101);
						overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
						break;
					// onActivityResult has no case for request 1107, so that result goes to its
					// default branch and is ignored.
					case 65:
						Intent intent = new Intent();
			    		intent.setClass(ComposeStepOne.this, AlertDelete.class);
						startActivityForResult(intent, 1107);
						break;
					case 30:
						// Looks the box up again and saves its text before leaving.
						// KEY_IS_FROM_EDIT_PAGE is what makes onResume refresh the music area on
						// return.
						ET_SpeakWords = (EditText)findViewById(R.id.et_speakwords);
						speakwords = ET_SpeakWords.getText().toString();
						if(lg.isDebug()){
							lg.i(lg.fromHere(), "speakwords", speakwords);
						}
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic, 
								getApplicationContext(), 
								cfg_key.KEY_IS_FROM_EDIT_PAGE, 
								"true");
						Intent intent_edit_reason = new Intent();
						intent_edit_reason.setClass(ComposeStepOne.this, ChoseMusic.class);
						startActivityForResult(
								intent_edit_reason,
								1105);
						overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
						break;
					}
					break;
				}
				case 8255:{
					// arg1 is an index into cfg_emotions.emotion_value.
					int pos = msg.arg1;
					StringBuffer text = new StringBuffer(ET_SpeakWords.getText().toString());
					// The emoji goes in at the cursor.
					int insert = ET_SpeakWords.getSelectionStart();
					boolean isEmotionPosition = false;
					try{
						// With the cursor at the end of the text, codePointAt throws. The
						// exception is caught and the position counts as not an emotion.
						if(cfg_emotions.isEmotionChar(ET_SpeakWords.getText().toString().codePointAt(insert))){
							isEmotionPosition = true;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					// Both branches put the same two values at the cursor. One splits and rebuilds
					// the buffer; the other inserts in place.
					if(isEmotionPosition){
						String head = text.substring(0, insert);
						String tail = text.substring(insert, text.length());
						text.delete(0, text.length());
						if(lg.isDebug()){
							lg.i(lg.fromHere(), lg._FUNC_(), ""+head+" + "+tail);
						}
						text.append(head);
						// Two values are added per emoji. The second is the first minus 0x1F600
						// plus 0xDE00, so an entry of 0x1F601 would give 0xDE01.
						text.append(String.format("%c", cfg_emotions.emotion_value[pos]));
						text.append(
								String.format(
										"%c", 
										cfg_emotions.emotion_value[pos]-0x1F600+0xDE00
										));
						text.append(tail);
					}else{
						text.insert(insert, String.format("%c", cfg_emotions.emotion_value[pos]));
						text.insert(insert+1, String.format(
								"%c", 
								cfg_emotions.emotion_value[pos]-0x1F600+0xDE00
								));
					}
					String tmp = text.toString();
					String val = "";
					int len = tmp.length();
					// Rebuilds the text: an emotion start keeps itself and the following char and
					// skips ahead, a lone emotion tail is dropped, and any other char is kept.
					for (int i = 0; i < len; i++) {
						if (DataHelper.isEmotion(tmp.codePointAt(i))) {
							val += tmp.charAt(i);
							val += tmp.charAt(i+1);
							i++;
						}else if(DataHelper.isEmotionTail(tmp.codePointAt(i))){
							
						}else{
							val += tmp.charAt(i);
						}
					}
					SpannableString spannableString = new SpannableString(val);
					List<SequenceInString> emotions = DataHelper.getEmotions(val);
					
					for(SequenceInString person : emotions){
						// The code for each span is read from the unfiltered buffer at the span's
						// start. The end is inclusive, hence end+1, and the image is lifted by 15%
						// of the line height.
						int code = text.codePointAt(person.start);
			            spannableString.setSpan(
			            		UIHelper.getEmotionSpen(
			            				getApplicationContext(), 
			            				code, 
			            				cfg_emotions.getEmotionWidthComment(code),
			            				cfg_emotions.getEmotionHeightComment(code),
			            				(int)(ET_SpeakWords.getLineHeight()*0.15)), 
			            		person.start, 
			            		person.end+1, 
			            		Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					ET_SpeakWords.setText(spannableString);

					try{
						// insert+2 puts the cursor after the two inserted chars. If the filtered
						// text is shorter than that, the exception is caught and the selection is
						// left as setText put it.
						ET_SpeakWords.setSelection(insert+2);
						if(lg.isDebug()){
							lg.i(lg.fromHere(), "ET_SpeakWords", ""+spannableString.toString());
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					
					break;
				}
				}
			}
		};
	}
	
	/**
	 * Seeds the ChoseMusic profile when launched with a file path extra, then reads the reason and
	 * music type, looks up views, and wires the buttons, the visibility toggle and Next.
	 */
	public void InitSettings(){
		// get data from outside.
		Bundle last_bundle = this.getIntent().getExtras();
		// The profile is rebuilt only for a launch that carries a non-empty KEY_FILEPATH. Any
		// other launch keeps the existing profile, for example a draft being resumed.
		if (last_bundle != null && last_bundle.containsKey(cfg_key.KEY_FILEPATH)
				&& !DataHelper.IsEmpty(last_bundle.getString(cfg_key.KEY_FILEPATH))) {
			// The whole profile is wiped first, so values from an earlier compose cannot mix with
			// the new ones.
			ConfigHelper.DestoryProfile(
					getApplicationContext(),
					cfg_cache.ChoseMusic);
			// If the player is on a post whose details are cached, the compose becomes a reply to
			// that post's author, with the song referenced by hash.
			if(PlayQueue.isPlayByMuzzikId()){
				String msgid = PlayQueue.getCurrentPlayMuzzikId();
				if(TwDetailPool.isContain(msgid)){
					//在缓存中保存的info数据中找到
					HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(msgid);
					if(data != null){
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic,
								getApplicationContext(),
								cfg_key.KEY_CHOSE_MUSIC_REASON,
								cfg_key.KEY_CHOSE_TO_REPLY);
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic, 
								getApplicationContext(),
								cfg_key.KEY_MSGID, 
								msgid);
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic, 
								getApplicationContext(),
								cfg_key.KEY_TOID, 
								(String)data.get(cfg_key.KEY_UID));
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic, 
								getApplicationContext(),
								cfg_key.KEY_TONAME, 
								UserInfoPool.isContainUser((String)data.get(cfg_key.KEY_UID))
								? UserInfoPool.getUserInfo((String)data.get(cfg_key.KEY_UID)).getName() : "");
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic,
								getApplicationContext(),
								cfg_key.KEY_MUSIC_TYPE,
								cfg_key.KEY_IN_MOVED);
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic,
								getApplicationContext(),
								cfg_key.KEY_MUSICHASH,
								PlayQueue.getCurrentPlayMusicHashCode());;
					}
				}else{
					ConfigHelper.WriteConfig(
							cfg_cache.ChoseMusic,
							getApplicationContext(),
							cfg_key.KEY_MUSIC_TYPE,
							cfg_key.KEY_IN_MOVED);
				}
			}else{
				// Playback not tied to a post makes this a new post. A local track is stored by
				// file path; anything else is stored by hash.
				ConfigHelper.WriteConfig(
						cfg_cache.ChoseMusic,
						getApplicationContext(),
						cfg_key.KEY_CHOSE_MUSIC_REASON,
						cfg_key.KEY_CHOSE_TO_PUSH);
				if(PlayQueue.isPlayLocal()){
					ConfigHelper.WriteConfig(
							cfg_cache.ChoseMusic,
							getApplicationContext(),
							cfg_key.KEY_MUSIC_TYPE,
							cfg_key.KEY_IN_LOCAL);
					ConfigHelper.WriteConfig(
							cfg_cache.ChoseMusic, 
							getBaseContext(), 
							cfg_key.KEY_FILEPATH, 
							PlayQueue.getCurrentPlayMusicFilePath());
				}else{
					ConfigHelper.WriteConfig(
							cfg_cache.ChoseMusic, 
							getApplicationContext(), 
							cfg_key.KEY_MUSIC_TYPE, 
							cfg_key.KEY_IN_MOVED);
					ConfigHelper.WriteConfig(
							cfg_cache.ChoseMusic,
							getApplicationContext(),
							cfg_key.KEY_MUSICHASH,
							PlayQueue.getCurrentPlayMusicHashCode());
					if(lg.isDebug()){
						lg.i(
								lg.fromHere(), 
								"cfg_key.KEY_MUSICHASH",
								""+PlayQueue.getCurrentPlayMuzzikId());
					}
				}
			}
			// Name, artist and duration are written for every branch above.
			ConfigHelper.WriteConfig(
					cfg_cache.ChoseMusic, 
					getBaseContext(), 
					cfg_key.KEY_MUSICNAME, 
					PlayQueue.getCurrentPlayMusicName());
			ConfigHelper.WriteConfig(
					cfg_cache.ChoseMusic, 
					getBaseContext(), 
					cfg_key.KEY_MUSICARTIST, 
					PlayQueue.getCurrentPlayMusicArtist());
			ConfigHelper.WriteConfig(
					cfg_cache.ChoseMusic, 
					getBaseContext(), 
					cfg_key.KEY_MUSICDURATION, 
					""+PlayService.getforaceDuration());
			
			String musicName = PlayQueue.getCurrentPlayMusicName();
			String musicArtist = PlayQueue.getCurrentPlayMusicArtist();
			String musicHashCode = PlayQueue.getCurrentPlayMusicHashCode();
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put(cfg_key.KEY_MUSICNAME, musicName);
			data.put(cfg_key.KEY_MUSICARTIST, musicArtist);
			data.put(cfg_key.KEY_MUSICHASH, musicHashCode);
			// Asks LyricHelper to check its cache for the current track, keyed by name, artist and
			// hash.
			LyricHelper.checkCache(data);
		}
		
		if(lg.isDebug()){
			lg.i(
				lg.fromHere(), 
				"cfg_key.KEY_MUSICNAME",
				""+ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MUSICNAME));
			lg.i(
					lg.fromHere(), 
					"cfg_key.KEY_MUSICARTIST",
					""+ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MUSICARTIST));
			lg.i(
				lg.fromHere(), 
				"cfg_key.KEY_MUSICDURATION",
				""+ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MUSICDURATION));
		}
		// choseReason decides between reply and push in CollectData.
		choseReason = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_CHOSE_MUSIC_REASON);
		musicType = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE);
		// Both branches set the same title image; they differ only in the value sent to analytics.
		if(DataHelper.IsEmpty(choseReason) || !choseReason.equals(cfg_key.KEY_CHOSE_TO_PUSH)){
			UIHelper.setImageViewResource(
					getApplicationContext(), 
					(ImageView)findViewById(R.id.title_img), 
					R.drawable.title_compose_step_one
					);
			Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), 
					cfg_key.AccumulateType.KEY_EDIT_REASON,
					cfg_key.AccumulateType.VAL_COMMENT);
		}else{
			UIHelper.setImageViewResource(
					getApplicationContext(),
					(ImageView)findViewById(R.id.title_img),
					R.drawable.title_compose_step_one
					);
			Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), 
					cfg_key.AccumulateType.KEY_EDIT_REASON,
					cfg_key.AccumulateType.VAL_POST_NEW_MUZZIK);
		}
		// These views are used later by InitMessageFromLast and SetInputListener, which is why
		// this method must run before them.
		inputArea = (FrameLayout)findViewById(R.id.input_area);
		notice_comment = (ImageView) findViewById(R.id.comment_notice);
		ET_SpeakWords = (EditText) findViewById(R.id.et_speakwords);
		ShowRet = (TextView) findViewById(R.id.comment_show_ret);
		notice_comment.setImageResource(R.drawable.bg_comment_msg);
		
		UIHelper.InitTextView(this, ET_SpeakWords, 0,
				17f, cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_MSG, "");
		UIHelper.InitTextView(this, ShowRet, 2, 9.5f,
				cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_SHOW_RET, "");
		IconButton emoButton = (IconButton) findViewById(R.id.comment_emotion);
		IconButton atButton = (IconButton) findViewById(R.id.comment_at);
		IconButton back = (IconButton)findViewById(R.id.comment_back);
		NoticeChoseMusic = (CommentNoticeChoseMusic)findViewById(R.id.comment_music_area);
		// The music area gets the shared handler, whose 8195 messages open topic search, delete
		// confirmation or ChoseMusic.
		NoticeChoseMusic.setMsgQ(message_queue);
		NoticeChoseMusic.updateState();
		
		back.setIcon(R.drawable.icon_normal_title_view_back);
		// The on-screen back button follows the same draft prompt as the hardware back key.
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AskWhetherSaveDraft();
			}
		});
		
		emoButton.setIcon(R.drawable.icon_comment_emotion);
		emoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationHelper
						.addAvatarAnimation(v, null, null);
				Analyser.submitUserActionToUmeng(
						getApplicationContext(),
						Tag,
						cfg_key.UserAction.KEY_UA_EMOTION
					);
				// Opening the emotion table hides the keyboard and the music area. Closing it
				// brings the music area back.
				if (View.GONE == findViewById(
						R.id.comment_emotion_table).getVisibility()) {
					HideKeyboard();
					findViewById(R.id.comment_emotion_table)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.comment_music_area).setVisibility(View.GONE);
				} else {
					findViewById(R.id.comment_emotion_table)
							.setVisibility(View.GONE);
					findViewById(R.id.comment_music_area).setVisibility(View.VISIBLE);
				}
			}
		});
		
		atButton.setIcon(R.drawable.icon_comment_at);
		atButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(
						getApplicationContext(),
						Tag,
						cfg_key.UserAction.KEY_UA_CONCACT_LIST
					);
				AnimationHelper.addAvatarAnimation(v,null,null);
				showAtList();
			}
		});

		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "cfg_key.KEY_MUSIC_TYPE", ""
					+ ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
							getBaseContext(), cfg_key.KEY_MUSIC_TYPE));
		}

		ET_SpeakWords.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// swallow the enter key so the message stays on one line
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					return true;
				}
				return false;
			}
		});
		
		String str = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic, 
				getApplicationContext(), 
				cfg_key.KEY_PUBLIC_TYPE);
		// Only an explicit non-public stored value keeps isSecret true. An empty value or the
		// public value makes the compose public.
		if(DataHelper.IsEmpty(str) || str.equals(cfg_key.KEY_IS_PUBLIC)){
			isSecret = false;
		}
		if(isSecret){
			UIHelper.setImageViewResource(
					getApplicationContext(), 
					imgVisiable, 
					R.drawable.icon_compose_invisible
					);
		}else{
			UIHelper.setImageViewResource(
					getApplicationContext(), 
					imgVisiable, 
					R.drawable.icon_compose_visible
					);
		}
		
		next = (RelativeLayout)findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AnimationHelper
						.addAvatarAnimation(v, null, null);
				Analyser.submitUserActionToUmeng(
						getApplicationContext(),
						Tag,
						cfg_key.UserAction.KEY_UA_NEXT
					);
				// The config reads run on a new thread, and the activity start or toast is done
				// from that thread as well.
				new Thread(){
					public void run(){
						boolean CanPush = true;
						String pushReason = ConfigHelper.ReadConfig(
								cfg_cache.ChoseMusic,
								getApplicationContext(), 
								cfg_key.KEY_CHOSE_MUSIC_REASON);
						// Only a new post with KEY_NOT_CHOSE_YET as music type is blocked.
						// Replies, and posts with any other or missing type, go on to
						// ComposeStepTwo.
						if(!DataHelper.IsEmpty(pushReason) && pushReason.equals(cfg_key.KEY_CHOSE_TO_PUSH)){
							String musicType = ConfigHelper.ReadConfig(
									cfg_cache.ChoseMusic, 
									getBaseContext(), 
									cfg_key.KEY_MUSIC_TYPE);
							if(!DataHelper.IsEmpty(musicType) && cfg_key.KEY_NOT_CHOSE_YET.equals(musicType)){
								CanPush = false;
							}
						}
						
						if(CanPush){
							Intent i = new Intent();
							i.setClass(ComposeStepOne.this, ComposeStepTwo.class);
							startActivity(i);
							overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
						}else{
							ToastHelper.SendToastMessage(
									BackgroundService.message_queue, 
									"请添加一首歌！");
						}
					}
				}.start();
			}
			
		});
		UIHelper.setImageViewResource(
				getApplicationContext(), 
				(ImageView)findViewById(R.id.icon_next), 
				R.drawable.icon_compose_next);
	}
	
	String choseReason;
	String musicType;
	
	/**
	 * Routes results by request code: 20 is the save-draft prompt, 22 the mention list, 1101 topic
	 * search and 1105 ChoseMusic.
	 */
	@Override
	protected void onActivityResult(
			int requestCode, 
			int resultCode, 
			Intent data) {
		// Results other than RESULT_OK are only logged.
		if(resultCode == RESULT_OK){
			if(lg.isDebug()){
				lg.i(lg.fromHere(), "resultCode", "requestCode = "+requestCode+" resultCode = "+resultCode);
			}
			switch(requestCode){
			case 20:{
				if(data.hasExtra("result")){
					int result = data.getIntExtra("result", 0);
					if(lg.isDebug()){
						lg.i(lg.fromHere(), "result", "result = "+result);
					}
					switch(result){
					// A prompt result of 20 keeps the compose as a draft: CollectData(true) queues
					// the task without posting it.
					case 20:
						CollectData(true);
						break;
					default:
						// Any other prompt result discards the compose. The stored task id, if
						// any, is removed from PutTask, and speakwords is cleared so onDestroy
						// does not save the text.
						String taskid = ConfigHelper.ReadConfig(
								cfg_cache.ChoseMusic,
								getApplicationContext(),
								cfg_key.KEY_ID);
						if(lg.isDebug()){
							lg.i(lg.fromHere(), "taskid", "taskid = "+taskid);
						}
						if(!DataHelper.IsEmpty(taskid)){
							PutTask.removeTask(
									lg.fromHere(), 
									Integer.parseInt(taskid));
						}
						speakwords = null;
						break;
					}
					// The activity closes after either choice.
					finish();
					overridePendingTransition(R.anim.recover, R.anim.slide_out_right);
				}
				break;
			}
			case 22:{
				// The flag is set before the text is edited, so the watcher takes its return
				// branch.
				isJustComeBackFromAtList = true;
				try {
					if (AtUserPool.size() > 0) {
						ArrayList<String> ats = AtUserPool.getAtUsers();
						StringBuffer msg = new StringBuffer(ET_SpeakWords.getText().toString());
						// Each picked user is appended as "@name " at the end of the text, and the
						// cursor moves to the end.
						for (String item : ats) {
							msg.append("@");
							msg.append(item);
							msg.append(" ");
						}
						ET_SpeakWords.setText(msg.toString());
						ET_SpeakWords.setSelection(msg.length());
					}else{
						// With no users picked, the '@' the watcher stripped earlier is put back.
						ET_SpeakWords.getText().append("@");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
			case 1101:{
				if(data.hasExtra("result")){
					int result = data.getIntExtra("result", 0);
					if(1101 == result){
						String name = data.getStringExtra(cfg_key.KEY_NAME);
						int pos = 0;
						// Example: text "hi", cursor at 2, name "rock" gives "hi#rock#" with the
						// cursor at 4+2+2 = 8. An empty name appends "##" at the end, and the
						// cursor goes to 2.
						if(name.length()>0){
							pos = ET_SpeakWords.getSelectionStart();
							String msg = ET_SpeakWords.getText().toString();
							String front = msg.substring(0,pos);
							String back = msg.substring(pos,msg.length());
							StringBuffer sb = new StringBuffer(front);
							sb.append("#");
							sb.append(name);
							sb.append("#");
							sb.append(back);
							ET_SpeakWords.setText(sb.toString());
						}else{
							StringBuffer sb = new StringBuffer(ET_SpeakWords.getText().toString());
							sb.append("#");
							sb.append(name);
							sb.append("#");
							ET_SpeakWords.setText(sb.toString());
						}
						try{
							ET_SpeakWords.setSelection(name.length()+pos+2);
						}catch(Exception e){
							if(lg.isDebug()){
								e.printStackTrace();
							}
						}
					}
				}
				break;
			}
			case 1105:{
				if(data.hasExtra("result")){
					int result = data.getIntExtra("result", 0);
					if(1105 == result){
						// Returning from ChoseMusic with result 1105 refreshes the chosen-song
						// display.
						NoticeChoseMusic.updateState();
					}
				}
				break;
			}
			default:
				break;
			}
		}else{
			if(lg.isDebug()){
				lg.e(lg.fromHere(), "resultCode != RESULT_OK", "requestCode = "+requestCode+" resultCode = "+resultCode);
			}
		}
	}
	
	
	/**
	 * Builds the task parameters from the box and the profile, then branches into the reply or
	 * push flow. isForDraft decides whether the task is only queued or also posted.
	 */
	public void CollectData(boolean isForDraft){
		HashMap<String, Object> Tw = new HashMap<String, Object>();
		speakwords = ET_SpeakWords.getText().toString();
		if(DataHelper.IsEmpty(speakwords)){
			// An empty box is still sent, with this default message.
			speakwords = "I Love This Muzzik!";
		}
		
		if(!DataHelper.IsEmpty(toPerson)){
			// A reply target is put in front as "@name ", for example "@abc hello".
			speakwords = "@"+toPerson+" "+speakwords;
		}
		Tw.put(cfg_key.KEY_MSG, speakwords);

		String imgPath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,getBaseContext(), cfg_key.KEY_IMG_PATH);
		// An image is attached only if the profile holds a path. It is sent both as its file hash
		// and as the path.
		if(!DataHelper.IsEmpty(imgPath)){
			Tw.put(cfg_key.KEY_IMAGE, FileHelper.getFileQiniuHashCode(getApplicationContext(), imgPath));
			Tw.put(cfg_key.KEY_IMG_PATH, imgPath);
		}
		
		// Reply is chosen only when choseReason equals the reply constant. A null choseReason
		// therefore goes to push.
		if(cfg_key.KEY_CHOSE_TO_REPLY.equals(choseReason)){
			Tw.put(cfg_key.KEY_MSGID, ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic,
					getApplicationContext(), 
					cfg_key.KEY_MSGID));
			String reply = ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic,
					getApplicationContext(), 
					cfg_key.KEY_REPLY);
			if(!DataHelper.IsEmpty(reply)){
				Tw.put(cfg_key.KEY_REPLY, reply);
			}
			DoReplyTw(Tw,isForDraft);
		}else{
			DoPushTw(Tw,isForDraft);
		}
	}
	
	

	/**
	 * Adds music fields for a new post, either by hash or, for a local file, by path together with
	 * file name, duration, size and bitrate, then calls DoPush.
	 */
	public void DoPushTw(HashMap<String, Object> Data, boolean isForDraft){
		// The ""+ makes a missing type the string "null", so choseType is never null and a missing
		// type is treated as not local.
		String choseType = ""+ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic,
				getBaseContext(), 
				cfg_key.KEY_MUSIC_TYPE);
		String filePath = "";
		String duration = "";
		if(lg.isDebug()){
			lg.e(lg.fromHere(), "ReplyTw", "choseType = "+choseType);
		}
		// A local song is keyed by KEY_FILEPATH; any other type is keyed by KEY_MUSICHASH.
		Data.put(
				choseType.equals(cfg_key.KEY_IN_LOCAL)?cfg_key.KEY_FILEPATH:cfg_key.KEY_MUSICHASH,
				choseType.equals(cfg_key.KEY_IN_LOCAL)?
						""+ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_FILEPATH)
					   :""+ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MUSICHASH)
		);
		
		Data.put(
				cfg_key.KEY_MUSICNAME, 
				ConfigHelper.ReadConfig(
						cfg_cache.ChoseMusic, 
						getBaseContext(), 
						cfg_key.KEY_MUSICNAME)
				);
		Data.put(
				cfg_key.KEY_MUSICARTIST, 
				ConfigHelper.ReadConfig(
						cfg_cache.ChoseMusic, 
						getBaseContext(), 
						cfg_key.KEY_MUSICARTIST)
				);
		// The current timestamp mod 3, so the colour value is always 0, 1 or 2.
		Data.put(
				cfg_key.KEY_MUSICCOLOR, 
				DataHelper.CgetCurrentTimeStamp() % 3);
		duration = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic, 
				getBaseContext(), 
				cfg_key.KEY_MUSICDURATION);
		// A value with ':' is converted by CosttimeToDuration. Any other value must be a plain
		// integer string, since Integer.parseInt is applied to it directly.
		if (!DataHelper.IsEmpty(duration)) {
			if (duration.contains(":")) {
				Data.put(cfg_key.KEY_MUSICDURATION,
						DataHelper.CosttimeToDuration(duration));
			} else {
				Data.put(cfg_key.KEY_MUSICDURATION,
						Integer.parseInt(duration));
			}
		}

		// For a local file, the duration is read again from MusicStore and replaces the stored
		// one.
		if (choseType != null && choseType.equals(cfg_key.KEY_IN_LOCAL)) {
			filePath = ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic, 
					getBaseContext(),
					cfg_key.KEY_FILEPATH);
			String hashCode = FileHelper.getFileQiniuHashCode(
					getApplicationContext(), filePath);
			Data.put(
					cfg_key.KEY_FILENAME, 
					DataHelper.GetFileNameFromFilePath(filePath));
			duration = MusicStore.GetDuration(
					getApplicationContext(), 
					filePath, 
					hashCode);
			if (!DataHelper.IsEmpty(duration)) {
				if (duration.contains(":")) {
					Data.put(cfg_key.KEY_MUSICDURATION,
							DataHelper.CosttimeToDuration(duration));
				} else {
					Data.put(cfg_key.KEY_MUSICDURATION,
							Integer.parseInt(duration));
				}
			}else{
				// When no duration is known, 4*60*1000 = 240000 is used; the existing comment
				// calls this four minutes.
				Data.put(
						cfg_key.KEY_MUSICDURATION,
						4*60*1000//默认设置为四分钟为条件
					);
			}
			// Size and bitrate are added inside the try. If the bitrate lookup throws, the size
			// has already been put and the bitrate is left out.
			try {
				File f = new File(filePath);
				Data.put(cfg_key.KEY_SIZE, "" + f.length());
				Data.put(
						cfg_key.KEY_BITRATE, 
						""+MusicStore.GetMusicBitrate(
								getApplicationContext(),
								filePath, 
								hashCode,
								(int)f.length())
					);
			} catch (Exception e) {
			}
		}

		DoPush(Data, isForDraft);
	}

	/**
	 * Turns the parameters into a PutTaskItem, stores it in PutTask, posts it to PushService
	 * unless it is a draft, then closes the activity.
	 */
	public void DoPush(HashMap<String, Object> Data, boolean isForDraft){
		if(lg.isDebug()){
			lg.e(lg.fromHere(), "DoPush", Data.toString());
		}
		
		// ServerHasFile is true when there is a non-empty music hash, or when no file name was
		// added. Only the local-file path adds KEY_FILENAME.
		boolean ServerHasFile = false;
		if(Data.containsKey(cfg_key.KEY_MUSICHASH)
			&& !DataHelper.IsEmpty((String)Data.get(cfg_key.KEY_MUSICHASH))){
			ServerHasFile = true;
		}else if(!Data.containsKey(cfg_key.KEY_FILENAME)){
			ServerHasFile = true;
		}
		PutTaskItem task = new PutTaskItem();
		
		// The string type in the parameters and the int taskType below must agree: 96 with "96",
		// 10095 with "10095".
		Data.put(cfg_key.KEY_TYPE,ServerHasFile?"96":"10095");
		String id = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic, 
				getApplicationContext(), 
				cfg_key.KEY_ID);
		// A stored KEY_ID is reused, so saving a draft again keeps the same task. Otherwise the
		// current time in seconds becomes the id.
		task.taskId = DataHelper.IsEmpty(id)?System.currentTimeMillis()/1000:Integer.parseInt(id);
		task.taskType = ServerHasFile?96:10095;
		task.params = Data;
		if(isSecret){
			task.params.put(cfg_key.KEY_PRIVATE, true);
		}
		if(lg.isDebug()){
			lg.i(lg.fromHere(), lg._FUNC_(), ""+Data.toString());
		}
		// The task is always added. The push message with the same type and id is sent only when
		// this is not a draft.
		PutTask.addTask(lg.fromHere(), task);
		if(!isForDraft){
			PushService.PostMessage(
					PutTask.makePuskTaskMessage(
							ServerHasFile?96:10095, 
							task.taskId
						)
				);
			
		}
		
		finish();
	}
	
	
	/**
	 * Reply version of DoPushTw. Music fields are added only when a song was chosen, then DoReply
	 * is called.
	 */
	public void DoReplyTw(HashMap<String, Object> Data, boolean isForDraft){
		String choseType = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic,
				getBaseContext(),
				cfg_key.KEY_MUSIC_TYPE
			);
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "choseType", "choseType = "+choseType);
		}
		// A missing or not-yet-chosen type sends the reply with no song fields.
		if(!DataHelper.IsEmpty(choseType) && !choseType.equals(cfg_key.KEY_NOT_CHOSE_YET)){
			Data.put(
					choseType.equals(cfg_key.KEY_IN_LOCAL)?cfg_key.KEY_FILEPATH:cfg_key.KEY_MUSICHASH,
					choseType.equals(cfg_key.KEY_IN_LOCAL)?
							ConfigHelper.ReadConfig(
									cfg_cache.ChoseMusic,
									getBaseContext(),
									cfg_key.KEY_FILEPATH
								)
						   :ConfigHelper.ReadConfig(
								   cfg_cache.ChoseMusic,
								   getBaseContext(),
								   cfg_key.KEY_MUSICHASH
							)
			);
			Data.put(
					cfg_key.KEY_MUSICNAME, 
					ConfigHelper.ReadConfig(
							cfg_cache.ChoseMusic,
							getBaseContext(), 
							cfg_key.KEY_MUSICNAME
						)
					);
			Data.put(
					cfg_key.KEY_MUSICARTIST, 
					ConfigHelper.ReadConfig(
							cfg_cache.ChoseMusic,
							getBaseContext(), 
							cfg_key.KEY_MUSICARTIST
						)
					);
			String duration = ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic,
					getBaseContext(), 
					cfg_key.KEY_MUSICDURATION
				);
			if (!DataHelper.IsEmpty(duration)) {
				if(duration.contains(":")){
					Data.put(
							cfg_key.KEY_MUSICDURATION, 
							DataHelper.CosttimeToDuration(duration)
						);
				}else{
					Data.put(
							cfg_key.KEY_MUSICDURATION, 
							Integer.parseInt(duration)
						);
				}
			}
			
			//如果是本地音乐，没有一些音乐名称信息，就删掉hash_code一行
			//在服务器上也不要上传这个字段上去
			if(DataHelper.IsEmpty((String)Data.get(cfg_key.KEY_MUSICNAME))
					&& DataHelper.IsEmpty((String)Data.get(cfg_key.KEY_MUSICARTIST))){
				Data.remove(cfg_key.KEY_MUSICNAME);
				Data.remove(cfg_key.KEY_MUSICARTIST);
				Data.remove(cfg_key.KEY_MUSICHASH);
			}
			
		}
		
		Data.put(
				cfg_key.KEY_MUSICCOLOR, 
				DataHelper.CgetCurrentTimeStamp() % 3
			);

		// Same local-file handling as DoPushTw: file name, duration from MusicStore or 240000,
		// size, and bitrate.
		if(!DataHelper.IsEmpty(choseType) && choseType.equals(cfg_key.KEY_IN_LOCAL)){
			String filePath = ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic, 
					getBaseContext(), 
					cfg_key.KEY_FILEPATH
				);
			String hashCode = FileHelper.getFileQiniuHashCode(
					getApplicationContext(), 
					filePath
				);
			Data.put(
					cfg_key.KEY_FILENAME, 
					DataHelper.GetFileNameFromFilePath(filePath)
				);
			String duration = MusicStore.GetDuration(
					getApplicationContext(), 
					filePath, 
					hashCode
				);
			if (!DataHelper.IsEmpty(duration)) {
				if (duration.contains(":")) {
					Data.put(cfg_key.KEY_MUSICDURATION,
							DataHelper.CosttimeToDuration(duration));
				} else {
					Data.put(cfg_key.KEY_MUSICDURATION,
							Integer.parseInt(duration));
				}
			}else{
				Data.put(
						cfg_key.KEY_MUSICDURATION,
						4*60*1000//默认设置为四分钟为条件
					);
			}
			try{
				File f = new File(filePath);
				Data.put(cfg_key.KEY_SIZE, ""+f.length());
				Data.put(
						cfg_key.KEY_BITRATE, 
						""+MusicStore.GetMusicBitrate(
								getApplicationContext(), 
								filePath, 
								hashCode, 
								(int)f.length())
					);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		DoReply(Data,isForDraft);
	}
	
	
	/**
	 * Same as DoPush but with reply types 98 and 10097.
	 */
	public void DoReply(HashMap<String, Object> Data, boolean isForDraft){
		if(lg.isDebug()){
			lg.e(lg.fromHere(), "DoReply", Data.toString());
		}
		// Read here only for logging; the type was already used in DoReplyTw.
		String choseType = ""+ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MUSIC_TYPE);
		if(lg.isDebug()){
			lg.e(lg.fromHere(), "ReplyTw", "choseType = "+choseType+" choseReason = "+choseReason);
		}
		// Same rule as DoPush: a non-empty hash, or no file name, means the server already has the
		// file.
		boolean ServerHasFile = false;
		if(Data.containsKey(cfg_key.KEY_MUSICHASH)
			&& !DataHelper.IsEmpty((String)Data.get(cfg_key.KEY_MUSICHASH))){
			ServerHasFile = true;
		}else if(!Data.containsKey(cfg_key.KEY_FILENAME)){
			ServerHasFile = true;
		}
		PutTaskItem task = new PutTaskItem();
		
		Data.put(cfg_key.KEY_TYPE,ServerHasFile?"98":"10097");
		String id = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,getApplicationContext(), cfg_key.KEY_ID);
		if(lg.isDebug()){
			lg.e(lg.fromHere(), "DoReply ", "id "+id+" ServerHasFile = "+ServerHasFile);
		}
		task.taskId = DataHelper.IsEmpty(id)?System.currentTimeMillis()/1000:Integer.parseInt(id);
		task.taskType = ServerHasFile?98:10097;
		task.params = Data;
		if(isSecret){
			task.params.put(cfg_key.KEY_PRIVATE, true);
		}
		PutTask.addTask(lg.fromHere(), task);
		if(!isForDraft){
			PushService.PostMessage(
					PutTask.makePuskTaskMessage(
							ServerHasFile?98:10097, 
							task.taskId
							)
					);
		}
		finish();
	}
	
	
	
	
	/**
	 * Saves speakwords for the next launch and drops from MuzzikMemoCache each drawable this
	 * screen sets.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		ConfigHelper.WriteConfig(
				cfg_cache.ChoseMusic, 
				getBaseContext(), 
				cfg_key.KEY_MSG, 
				speakwords
			);
		MuzzikMemoCache.removeResource(R.drawable.title_compose_step_one);
		MuzzikMemoCache.removeResource(R.drawable.icon_compose_next);
		MuzzikMemoCache.removeResource(R.drawable.icon_comment_at);
		MuzzikMemoCache.removeResource(R.drawable.icon_comment_emotion);
		MuzzikMemoCache.removeResource(R.drawable.icon_compose_add_topic);
		MuzzikMemoCache.removeResource(R.drawable.icon_compose_visible);
		MuzzikMemoCache.removeResource(R.drawable.icon_compose_invisible);
	}

	/**
	 * Ends the analytics page and saves the current text to UgcProfile and the visibility to the
	 * profile, where InitSettings reads it back.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Tag);
		MobclickAgent.onPause(getApplicationContext());
		PlayService.b();
		UgcProfile.setSpeakWords(ET_SpeakWords.getText().toString());
		if(isSecret){
			ConfigHelper.WriteConfig(
					cfg_cache.ChoseMusic,
					getApplicationContext(),
					cfg_key.KEY_PUBLIC_TYPE,
					cfg_key.KEY_IS_NOT_PUBLIC);
		}else{
			ConfigHelper.WriteConfig(
					cfg_cache.ChoseMusic,
					getApplicationContext(),
					cfg_key.KEY_PUBLIC_TYPE,
					cfg_key.KEY_IS_PUBLIC);
		}
	}

	/**
	 * Starts the analytics page. If UgcProfile reports a just-finished compose, the flag is
	 * cleared and this step closes too.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Tag);
		MobclickAgent.onResume(getApplicationContext());
		
		if(UgcProfile.isJustUgcFinish()){
			UgcProfile.setIsNotJustUgcFinish();
			finish();
		}else{
			PlayService.f();
			String ifep = ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic,
					getApplicationContext(), 
					cfg_key.KEY_IS_FROM_EDIT_PAGE);
			// KEY_IS_FROM_EDIT_PAGE is set when handler case 30 opens ChoseMusic. Once it is set,
			// every later resume refreshes the song display.
			if(!DataHelper.IsEmpty(ifep)){
				NoticeChoseMusic.updateState();
			}
			UgcProfile.setIsNotJustUgcFinish();
		}
	}	
	
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * The back key is consumed and routed to the draft prompt. All other keys keep default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AskWhetherSaveDraft();
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	/**
	 * Leaves at once when there is neither text nor a chosen song. Otherwise it opens
	 * AlertSaveDraft with request 20, whose answer onActivityResult handles.
	 */
	public void AskWhetherSaveDraft(){
		speakwords = ET_SpeakWords.getText().toString();
		
		// NoticeChoseMusic.chose_music_name must be non-null here, since its length is read
		// directly.
		if(speakwords.length()<=0 && NoticeChoseMusic.chose_music_name.length()<=0){//没有输入内容就是什么都没有，那么就结束编辑
			Analyser.submitUserActionToUmeng(
					getApplicationContext(), 
					Tag,
					cfg_key.UserAction.KEY_UA_BACK
				);
			finish();
			overridePendingTransition(R.anim.recover, R.anim.slide_out_right);
		}else{
			Analyser.submitPageUseToUmeng(
					getApplicationContext(),
					Tag,
					cfg_key.PageUse.KEY_PAGE_ALERT_DELETE_DRAFT
				);
			Intent intent = new Intent();
    		intent.setClass(this, AlertSaveDraft.class);
			startActivityForResult(intent, 20);
		}
	}
	
	CommentNoticeChoseMusic NoticeChoseMusic;
	ImageView notice_comment;
	
	/**
	 * Passes the current text to AtList. Request code 22 brings the picked users back to
	 * onActivityResult.
	 */
	public void showAtList(){
		if(lg.isDebug()){
			lg.e(lg.fromHere(), "showAtList", "showAtList");
		}
		Intent intent = new Intent();
		intent.putExtra(cfg_key.KEY_MSG, ET_SpeakWords.getText().toString());
		intent.setClass(this, AtList.class);
		startActivityForResult(intent, 22);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

  /**
   * Set by onActivityResult for request 22 and cleared by the next onTextChanged call, which then
   * skips counting and @-detection.
   */
  boolean isJustComeBackFromAtList = false;
}
