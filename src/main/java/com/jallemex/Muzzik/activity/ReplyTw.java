/*
 * Screen for writing a new post or a reply that carries a chosen song and, optionally, an image,
 * emotion characters, #topics# and @mentions, with a private/public switch. Most of its state
 * lives in the ChoseMusic config group, read and written through ConfigHelper. InitSettings may
 * rebuild that group from the song now playing, and the fields and notice views read from it,
 * while the child screens started for a result change it. onCreate must call InitMessageQueue,
 * InitSettings, InitMessageFromLast and SetInputListener in that order, because each one uses the
 * handler or views set up by a step before it. Sending runs CollectData, then DoPushTw or
 * DoReplyTw, then DoPush or DoReply, which add a PutTaskItem to PutTask and, unless it is a draft,
 * post that task to PushService.
 */
package com.jallemex.Muzzik.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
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
import com.jallemex.Muzzik.view.CommentNoticeChoseImage;
import com.jallemex.Muzzik.view.CommentNoticeChoseMusic;
import com.jallemex.Muzzik.view.EmotionTable;
import com.jallemex.Muzzik.view.IconButton;
import com.jallemex.Muzzik.view.SecretView;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Device;
import config.cfg_Font;
import config.cfg_cache;
import config.cfg_emotions;
import config.cfg_key;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import model.MusicStore;
import model.PutTask;
import model.PutTaskItem;
import model.TwDetailPool;
import model.UserInfoPool;
import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;
import service.PushService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.brocast.BrocastHelper;
import util.data.ConfigHelper;
import util.data.QiniuHashCalculator;
import util.data.lg;
import util.net.Analyser;
import util.ui.SequenceInString;
import util.ui.UIHelper;

public class ReplyTw extends BaseActivity
{
	/**
	 * Text box for the message; it is looked up in InitSettings, so any use of it before that call
	 * would hit null.
	 */
	EditText ET_SpeakWords;
	/**
	 * Handler message code that hides the keyboard and closes the screen on the main thread; the
	 * send button's worker thread posts it when it is done.
	 */
	private final int KILL_SELF = 12;
	CommentNoticeChoseMusic NoticeChoseMusic;
	CommentNoticeChoseImage NoticeChoseImage;
	EmotionTable emotion_table;
	TextView ShowRet;
	ImageView notice_comment;
	FrameLayout inputArea;
	String choseReason;
	String musicType;
	
	/**
	 * Main-thread handler built in InitMessageQueue; the notice views, emotion table, intro
	 * animation and send thread all talk to the screen through it.
	 */
	private Handler message_queue = null;

	/**
	 * Last message text; it is refreshed from the text box before sending or when back is pressed,
	 * and onDestroy writes it to KEY_MSG so InitMessageFromLast can restore it next time.
	 */
	private String speakwords = null;
	private String toid = "";
	private String toPerson = "";
	int TextLimit = 140;
	/**
	 * Created lazily by ShowKeyBoard or HideKeyboard, whichever runs first, and then reused by
	 * both.
	 */
	InputMethodManager imm = null;
	
	RelativeLayout SecretLayout;
	SecretView secret_view;
	
	/**
	 * Sets up the window, layout, handler, views and listeners, and schedules the private-post
	 * introduction the first time the screen is used.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Full screen and no title must both be requested before setContentView, because a window
		// feature cannot be requested once content has been set.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.activity_comment);

		// The handler has to exist before InitSettings hands it to the music and image notice
		// views.
		InitMessageQueue();

		InitSettings();

		// Needs ET_SpeakWords, notice_comment and ShowRet, which InitSettings finds, so it must
		// run after InitSettings.
		InitMessageFromLast();

		// Uses inputArea, which InitSettings assigns.
		SetInputListener();
		emotion_table = (EmotionTable) this
				.findViewById(R.id.comment_emotion_table);
		// The emotion table reports a tapped emotion by sending message 8255 to this queue, with
		// its index in arg1.
		emotion_table.setMessageQueue(message_queue);
		// The 500 ms delay starts the introduction chain (SHOW, then SHOW_EX, then SHUT, then
		// DELETE) after the layout has had time to appear.
		if( !UserProfile.hasShowSecretIntroduce() )
			message_queue.sendEmptyMessageDelayed(this.SHOW_MUZZIK_INTRODUCE, 500);
		
		// Tag is the page name passed to MobclickAgent in onPause and onResume.
		Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_() );
	}

	/**
	 * Any touch on the input area brings the keyboard back and swaps the emotion table for the
	 * music and image notices, undoing what the emotion button does.
	 */
	public void SetInputListener()
	{
		inputArea.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				ShowKeyBoard();
				findViewById(R.id.comment_emotion_table).setVisibility(
						View.GONE);
				findViewById(R.id.comment_music_area).setVisibility(
						View.VISIBLE);
				findViewById(R.id.comment_image_area).setVisibility(
						View.VISIBLE);
				// Returning false leaves the touch unconsumed, so the area's normal touch handling
				// still runs.
				return false;
			}
		});
	}

	/**
	 * Exceptions from the input manager are printed and ignored, so a failure only leaves the
	 * keyboard hidden.
	 */
	public void ShowKeyBoard()
	{
		try
		{
			if( imm == null )
			{
				imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			imm.showSoftInput(ET_SpeakWords, 0);
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Hides the soft keyboard for whichever view has focus; if nothing has focus, getCurrentFocus
	 * returns null and the resulting exception is caught and printed.
	 */
	public void HideKeyboard()
	{
		try
		{
			if( imm == null )
			{
				imm = (InputMethodManager) ET_SpeakWords.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * 初始化从上一播放页时传递过来的数据
	 */
	String _speakwords = "";
	/**
	 * Raw values read from the ChoseMusic group; null means the key was absent, and that decides
	 * which branch below runs.
	 */
	String _to = "";
	
	/**
	 * Restores the saved text and the reply target, sets the hint and character limit, and
	 * attaches the watcher that keeps the counter, the notice image and @ detection up to date.
	 */
	public void InitMessageFromLast()
	{
		// 以空格填充提示文字
		ET_SpeakWords
				.setHint("                                                                       ");
		
		// The notice image starts hidden; only a new post with no saved text shows it.
		notice_comment.setVisibility(View.GONE);
		try
		{
			_speakwords = ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic, getApplicationContext(),
					cfg_key.KEY_MSG);
			_to = ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic, getApplicationContext(),
					cfg_key.KEY_TOID);
			
			// Putting the cursor at the end of restored text lets typing continue where it left
			// off.
			if ( _speakwords != null )
			{
				speakwords = _speakwords;
				ET_SpeakWords.setText(speakwords);
				ET_SpeakWords.setSelection(speakwords.length());
			}
			
			// A stored target id means this is a reply; the name is taken from UserInfoPool if the
			// user is cached, otherwise from KEY_TONAME, with "" + turning a missing value into
			// the text "null".
			if( _to != null )
			{
				toid = _to;
				if( UserInfoPool.isContainUser(toid) )
				{
					toPerson = UserInfoPool.getUserInfo(toid).getName();
				}
				else
				{
					toPerson = ""
							+ ConfigHelper.ReadConfig(
									cfg_cache.ChoseMusic, getApplicationContext(),
									cfg_key.KEY_TONAME);
				}
				if( lg.isDebug() )
					lg.e(lg.fromHere(), "toPerson" , "toPerson = " + toPerson);
				 
				toPerson = DataHelper.toNameString(toPerson);
				// The hint starting with '@' is also how the text watcher tells reply mode apart;
				// for example, with toPerson "Amy" the hint begins "@Amy" and TextLimit becomes
				// 140 - (3 + 1) = 136.
				ET_SpeakWords
						.setHint("@"
								+ toPerson
								+ "                                                              ");
				ET_SpeakWords.setHintTextColor(
						cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_HINT_AT);
				// 如果是@一个人的TW，字数上限要减去"@"和名字的长度
				TextLimit = 140 - ( toPerson.length() + 1 );
			}
			else
			{
				// With no reply target, the notice image stays hidden when there is restored text
				// and shows only when there is none.
				if( _speakwords != null )
				{
					notice_comment.setVisibility(View.GONE);
				}
				else
				{
					notice_comment.setVisibility(View.VISIBLE);
				}
			}
			// add tw content edit TextWatcher to show the TextLimit;
			ET_SpeakWords.addTextChangedListener(new TextWatcher()
			{
				// Starting at -1 means the first change always counts as growth, so a lone first
				// '@' is still caught.
				int lastLength = -1;
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3)
				{
					// Set by onActivityResult after AtList returns; this pass only updates the
					// notice, so the "@" or names just inserted do not start the @ check again and
					// reopen AtList.
					if( isJustComeBackFromAtList )
					{
						isJustComeBackFromAtList = false;
						boolean isReply = false;
						CharSequence hit = ET_SpeakWords.getHint();
						if( '@' == hit.charAt(0) )
							isReply = true;
						
						if( isReply )
							notice_comment.setVisibility(View.GONE);
						else
							notice_comment.setVisibility(ET_SpeakWords.getText().length() > 0 ? View.GONE : View.VISIBLE );
					}
					else
					{
						// Counter shows the remaining budget; for example, TextLimit 136 with 10
						// characters typed shows 126, and the value goes negative past the limit.
						int inputLen = ET_SpeakWords.getText().length();
						int ret = TextLimit - inputLen;
						ShowRet.setText(""
								+ ret);
						// Only growth is checked, so deleting back to a trailing '@' does not open
						// AtList.
						if( inputLen > lastLength )
						{
							// A typed trailing '@' is removed and replaced by the AtList screen;
							// for example, "hi@" becomes "hi", and picking "bob" there later makes
							// it "hi@bob ".
							if( arg0.length() - 1 >= 0 && '@' == arg0.charAt(arg0.length() - 1) )
							{
								// This setText fires onTextChanged again with shorter text, which
								// fails the growth test, so the removal does not loop.
								ET_SpeakWords.setText(ET_SpeakWords.getText().toString()
										.subSequence(0, inputLen - 1));
                                ET_SpeakWords.setSelection(inputLen - 1);
                                showAtList();
							}
						}
						// Recorded after the possible removal, so the next call compares against
						// the text as it now stands.
						lastLength = ET_SpeakWords.getText().length();
						boolean isReply = false;
						// The hint's first character separates reply mode ('@') from a new post,
						// where the hint is all spaces.
						CharSequence hit = ET_SpeakWords.getHint();
						if( '@' == hit.charAt(0) )
							isReply = true;
						
						if( isReply )
						{
							notice_comment.setVisibility(View.GONE);
						}
						else
						{
							notice_comment.setVisibility(lastLength > 0 ? View.GONE : View.VISIBLE);
						}
						if( lg.isDebug() )
							lg.i(lg.fromHere(), "ET_SpeakWords", ""
								+ cfg_Device.getDensity() + " "
								+ ET_SpeakWords.getText().toString());
					}
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3)
				{

				}
				@Override
				public void afterTextChanged(Editable arg0)
				{
				}
			});
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		// The counter is set once here as well, because the watcher only runs on later edits and
		// text restored earlier would otherwise show no count.
		int inputLen = ET_SpeakWords.getText().length();
		int ret = TextLimit - inputLen;
		ShowRet.setText(""
				+ ret);
	}

	/**
	 * Builds the handler that serves the notice views (8195), the emotion table (8255), closing
	 * the screen, and the four steps of the introduction overlay.
	 */
	public void InitMessageQueue()
	{
		message_queue = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch( msg.what )
				{
					// Sent by the music and image notice views; the bundle's "url" int says which
					// of the four actions to start.
					case 8195:
					{
						Bundle bundle = (Bundle) msg.obj;
						switch( bundle.getInt("url") )
						{
							// Opens the music picker; the text is saved first, and the
							// KEY_IS_FROM_EDIT_PAGE flag makes onResume refresh the music notice
							// when the user comes back.
							case 30:
							{
								// 选择音乐
								speakwords = ET_SpeakWords.getText().toString();
								if( lg.isDebug() )
									lg.i(lg.fromHere(), "speakwords", speakwords);

								ConfigHelper.WriteConfig(
										cfg_cache.ChoseMusic, getApplicationContext(),
										cfg_key.KEY_IS_FROM_EDIT_PAGE, "true");
								
								Intent intent = new Intent();
								intent.setClass(ReplyTw.this, ChoseMusic.class);
								startActivityForResult(intent, 1105);
								overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
								break;
							}
							case 54:
							{
								// 选择图片
								Intent intent = new Intent(Intent.ACTION_PICK,null); 
								// Picks any image from external media; the result arrives in
								// onActivityResult under request 1034, which starts the crop flow.
								intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
								startActivityForResult(intent, 1034);
								break;
							}
							// Both delete requests open the same AlertDelete screen; their request
							// codes, 1106 for the image and 1107 for the music, tell
							// onActivityResult what to clear.
							case 64:
							{
								// 删除图片
								Intent intent = new Intent();
								intent.setClass(ReplyTw.this, AlertDelete.class);
								startActivityForResult(intent, 1106);
								break;
							}
							case 65:
							{
								// 删除音乐
								Intent intent = new Intent();
								intent.setClass(ReplyTw.this, AlertDelete.class);
								startActivityForResult(intent, 1107);
								break;
							}
							default:
								break;
						}
						break;
					}
					// Inserts the tapped emotion at the cursor and rebuilds the whole text as a
					// spannable, so every emotion in it is drawn as an image.
					case 8255:
					{
						int pos = msg.arg1;
						if( lg.isDebug() )
							lg.i(lg.fromHere(), Tag, "pos = " + pos
								+ " emotion = " + cfg_emotions.emotions[pos]);
						// Each emotion takes two chars: the first is emotion_value[pos], and the
						// second is that value minus 128512 plus 56832.
						StringBuffer text = new StringBuffer(ET_SpeakWords
								.getText().toString());
						int insert = ET_SpeakWords.getSelectionStart();
						text.insert(insert,
								String.format("%c",
										cfg_emotions.emotion_value[pos]));
						text.insert(
								insert + 1,
								String.format("%c",
										cfg_emotions.emotion_value[pos]
												- 128512
										+ 56832));
						// Rebuilds the text one char at a time: an emotion lead char is kept
						// together with the char after it, and stray tail chars without a lead are
						// dropped.
						String tmp = text.toString();
						String val = "";
						int len = tmp.length();
						for( int i = 0 ; i < len ; i++ )
						{
							if( DataHelper.isEmotion(tmp.codePointAt(i)) )
							{
								val += tmp.charAt(i);
								val += tmp.charAt(i + 1);
								i++;
							}
							else
							{
								if( !DataHelper.isEmotionTail(tmp.codePointAt(i)) )
									val += tmp.charAt(i);
							}
						}
						SpannableString spannableString = new SpannableString(
								val);
						// getEmotions returns start/end ranges in val; each range gets one image
						// span running from start to end inclusive, hence end + 1.
						ArrayList<SequenceInString> emotions = DataHelper
								.getEmotions(val);
						int code;
						for( SequenceInString person : emotions )
						{
							code = text.codePointAt(person.start);
							spannableString
									.setSpan(
											UIHelper.getEmotionSpen(
													getApplicationContext(),
													code,
													cfg_emotions.getEmotionWidthComment(code),
													cfg_emotions.getEmotionHeightComment(code),
													(int)(ET_SpeakWords.getLineHeight()*0.15)),
											person.start, person.end + 1,
											Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						}
						ET_SpeakWords.setText(spannableString);
						try
						{
							// The cursor moves past both inserted chars; if the rebuild dropped
							// chars and the text is now shorter, setSelection throws and the
							// exception is caught.
							ET_SpeakWords.setSelection(insert + 2);
							if( lg.isDebug() )
								lg.i(lg.fromHere(), "ET_SpeakWords", ""
									+ spannableString.toString());
						}
						catch( Exception e )
						{
							e.printStackTrace();
						}
						break;
					}
					// Hides the keyboard before finish, on the main thread, because the worker
					// thread that asks to close cannot touch views.
					case KILL_SELF:
					{
						HideKeyboard();
						ReplyTw.this.finish();
						break;
					}
					// Sizes the cover to the full device width and height, adds the centred intro
					// picture and a SecretView 13.5 by 69 dp from the top-left, then fades the
					// cover in.
					case SHOW_MUZZIK_INTRODUCE:
					{
						FrameLayout.LayoutParams layoutParam 
						= new FrameLayout.LayoutParams ( cfg_Device.getWidth( getApplicationContext() ), cfg_Device.getHeight( getApplicationContext() ) );
						layoutParam.gravity = Gravity.BOTTOM;
						((RelativeLayout)findViewById(R.id.introduce_cover)).setLayoutParams( layoutParam );
						
						ImageView img = new ImageView( getApplicationContext() );
						img.setImageResource( R.drawable.introduction_words_private );
						((RelativeLayout)findViewById(R.id.introduce_cover)).addView( img );
						
						RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams 
						( RelativeLayout.LayoutParams.WRAP_CONTENT,
						  RelativeLayout.LayoutParams.WRAP_CONTENT );
						param.addRule( RelativeLayout.CENTER_IN_PARENT, -1 );
						img.setLayoutParams( param );
						
						SecretView secret = new SecretView( getApplicationContext() );
						secret.setIntroduce();
						
						((RelativeLayout)findViewById(R.id.introduce_cover)).addView( secret );
						
						param = new RelativeLayout.LayoutParams 
						( RelativeLayout.LayoutParams.WRAP_CONTENT,
						(int)(20*cfg_Device.getDensity()) );
						
						param.addRule( RelativeLayout.ALIGN_PARENT_LEFT, -1 );
						param.setMargins( (int)(13.5*cfg_Device.getDensity()), (int)(69*cfg_Device.getDensity()), 0, 0);
						secret.setLayoutParams( param );
						// The fade-in helper is given the queue and SHOW_MUZZIK_INTRODUCE_EX, the
						// next step of the chain.
						AnimationHelper.addGraduallyShowAnimationEx( findViewById(R.id.introduce_cover)
						, message_queue, SHOW_MUZZIK_INTRODUCE_EX );
						// Returning true swallows every touch on the cover, so the editor below
						// cannot be used while the introduction is showing.
						findViewById(R.id.introduce_cover).setOnTouchListener( new View.OnTouchListener()
						{
							@Override
							public boolean onTouch(View arg0, MotionEvent arg1)
							{
								return true;
							}
						});
						break;
					}
					case SHOW_MUZZIK_INTRODUCE_EX:
					{
						// Keeps the introduction on screen for 2000 ms before fading it out.
						message_queue.sendEmptyMessageDelayed(SHUT_MUZZIK_INTRODUCE, 2000);
						break;
					}
					case SHUT_MUZZIK_INTRODUCE:
					{
						AnimationHelper.addGraduallyDisappearIntroduceView
						( findViewById(R.id.introduce_cover) );
						// After the 1500 ms fade-out, the keyboard comes back and the cover is
						// removed.
						message_queue.postDelayed( new Runnable()
						{
							@Override
							public void run()
							{
								ShowKeyBoard();
							}
						}, 1500 );
						message_queue.sendEmptyMessageDelayed
						( DELETE_INTRODUCE_VIEW, 1500 );
						break;
					}
					// Marks the introduction as seen, so the check in onCreate will not schedule
					// it again, then removes the cover from the root layout if it is still
					// attached.
					case DELETE_INTRODUCE_VIEW:
					{
						ConfigHelper.WriteConfig( getBaseContext(), 
								"SECRET", 
								"" + System.currentTimeMillis() );
						UserProfile.ShowSecretIntroduce();
						FrameLayout father = ((FrameLayout)findViewById(R.id.comment_root_Layout));
						RelativeLayout layout = ((RelativeLayout)findViewById(R.id.introduce_cover));
						if ( layout != null )
						{
							father.removeView( layout );
						}
						break;
					}

					default:
					{
						break;
					}
				}
			}
		};
	}
	
	/**
	 * 初始化设置
	 */
	public void InitSettings()
	{
		// When the screen is opened with a non-empty KEY_FILEPATH extra, the ChoseMusic group is
		// cleared and rebuilt from the song PlayService is playing, either as a reply to the
		// playing post or as a new post.
		Bundle last_bundle = this.getIntent().getExtras();
		
		if ( last_bundle != null && last_bundle.containsKey( cfg_key.KEY_FILEPATH ) && !DataHelper.IsEmpty( last_bundle.getString( cfg_key.KEY_FILEPATH ) ) )
		{
			ConfigHelper.DestoryProfile( getApplicationContext(), cfg_cache.ChoseMusic );
			String playid = PlayService.getPlayId();
			if ( lg.isDebug() )
				lg.i( lg.fromHere(), "[InitSettings]", playid );
			
			// Playback started from a post: if that post's details are cached in TwDetailPool,
			// this becomes a reply to its author, with the playing song stored as an online track.
			// If the details are not cached, no reason or music type is written.
			if ( DataHelper.isListenByMuzzikid( playid ) )
			{
				String msgid = DataHelper.getMuzzikidFromPlayId( playid );
				if ( TwDetailPool.isContain( msgid ) )
				{
					HashMap<String,Object> data = TwDetailPool.getTwDetailInfo( msgid );
					if ( data != null )
					{
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic, getApplicationContext(),
								cfg_key.KEY_CHOSE_MUSIC_REASON,
								cfg_key.KEY_CHOSE_TO_REPLY
								);
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic, getApplicationContext(),
								cfg_key.KEY_MSGID,
								msgid );
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic, getApplicationContext(),
								cfg_key.KEY_TOID,
								(String)data.get(cfg_key.KEY_UID) );
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic, getApplicationContext(),
								cfg_key.KEY_TONAME,
								UserInfoPool.isContainUser( (String)data.get(cfg_key.KEY_UID) )
								? UserInfoPool.getUserInfo( (String)data.get(cfg_key.KEY_UID) ).getName() : "" );
						// In this branch the music hash is taken from the playing path.
						ConfigHelper.WriteConfig(
							cfg_cache.ChoseMusic, getApplicationContext(),
								cfg_key.KEY_MUSIC_TYPE,
								cfg_key.KEY_IN_MOVED );
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic, getBaseContext(),
								cfg_key.KEY_MUSICNAME, 
								PlayService.getPlayingMusicName() );
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic, getBaseContext(),
								cfg_key.KEY_MUSICARTIST, 
								PlayService.getPlayingArtist() );
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic, getBaseContext(),
								cfg_key.KEY_MUSICHASH, 
								PlayService.getPlayingPath() );
					}
				}
			}
			else
			{
				// Any other playback becomes a new post; a name ending in mp3 marks a local file
				// stored by path, and anything else is stored as an online track with the muzzik
				// id as its hash.
				ConfigHelper.WriteConfig(
						cfg_cache.ChoseMusic, getApplicationContext(),
						cfg_key.KEY_CHOSE_MUSIC_REASON,
						cfg_key.KEY_CHOSE_TO_PUSH );
				ConfigHelper.WriteConfig(
						cfg_cache.ChoseMusic, getBaseContext(),
						cfg_key.KEY_MUSICNAME, 
						PlayService.getPlayingMusicName() );
				ConfigHelper.WriteConfig(
						cfg_cache.ChoseMusic, getBaseContext(),
						cfg_key.KEY_MUSICARTIST, 
						PlayService.getPlayingArtist() );
				
				if ( FileHelper.isMp3FileName(PlayService.getPlayId()) )
				{	// 这个音乐是一个真实的文件
					ConfigHelper.WriteConfig(
							cfg_cache.ChoseMusic, getApplicationContext(),
							cfg_key.KEY_MUSIC_TYPE,
							cfg_key.KEY_IN_LOCAL );
					ConfigHelper.WriteConfig(
							cfg_cache.ChoseMusic, getBaseContext(),
							cfg_key.KEY_FILEPATH, 
							PlayService.getPlayingPath() );
				}
				else
				{	// 这个音乐是一个在线的音乐
					ConfigHelper.WriteConfig(
						cfg_cache.ChoseMusic, getApplicationContext(),
						cfg_key.KEY_MUSIC_TYPE,
						cfg_key.KEY_IN_MOVED );
					ConfigHelper.WriteConfig(
						cfg_cache.ChoseMusic, getApplicationContext(),
						cfg_key.KEY_MUSICHASH, 
						DataHelper.getMuzzikidFromPlayId( playid ) );
					if ( lg.isDebug() )
						lg.i( lg.fromHere(), "cfg_key.KEY_MUSICHASH", DataHelper.getMuzzikidFromPlayId( playid ) +"" );
				}
			}
			// The duration is written for both branches and later parsed by DoPushTw or DoReplyTw,
			// either as clock text with ':' or as a plain integer.
			ConfigHelper.WriteConfig(
					cfg_cache.ChoseMusic, getBaseContext(),
					cfg_key.KEY_MUSICDURATION, 
					PlayService.getforaceDuration() + "" );
		}
		
		if ( lg.isDebug() )
		{
			lg.i( lg.fromHere(), "cfg_key.KEY_MUSICNAME", ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic, getBaseContext(),
					cfg_key.KEY_MUSICNAME )+"" );
			lg.i( lg.fromHere(), "cfg_key.KEY_MUSICARTIST", ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic, getBaseContext(),
					cfg_key.KEY_MUSICARTIST )+"" );
			lg.i( lg.fromHere(), "cfg_key.KEY_MUSICDURATION", ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic, getBaseContext(),
					cfg_key.KEY_MUSICDURATION )+"" );
		}
		// choseReason and musicType are fixed here for the screen's lifetime; CollectData uses
		// choseReason to choose between reply and push.
		choseReason = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic, getBaseContext(),
				cfg_key.KEY_CHOSE_MUSIC_REASON );
		musicType = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic, getApplicationContext(),
				cfg_key.KEY_MUSIC_TYPE );
		
		// Anything other than KEY_CHOSE_TO_PUSH, including an empty reason, is treated as a
		// comment for the title image and the analytics event.
		if ( !DataHelper.IsEmpty( choseReason ) && choseReason.equals( cfg_key.KEY_CHOSE_TO_PUSH ) )
		{
			((ImageView)findViewById( R.id.title_img )).setImageResource( R.drawable.title_comment_edit );
			Analyser.submitEventToUmeng(getApplicationContext(), "EDIT_REASON", "TO_POST_NEW_MUZZIK");
		}
		else
		{
			((ImageView)findViewById( R.id.title_img )).setImageResource( R.drawable.title_comment_comment );
			Analyser.submitEventToUmeng(getApplicationContext(), "EDIT_REASON", "TO_COMMENT");
		}
		
		// These views are found here, before InitMessageFromLast and SetInputListener use them.
		inputArea = (FrameLayout) this.findViewById(R.id.input_area);
		notice_comment = (ImageView) findViewById(R.id.comment_notice);
		ET_SpeakWords = (EditText) this.findViewById(R.id.et_speakwords);
		ShowRet = (TextView) findViewById(R.id.comment_show_ret);
		notice_comment.setImageResource(R.drawable.bg_comment_msg);
		UIHelper.InitTextView(
				this,
				ET_SpeakWords,
				0,
				17f,
				cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_MSG, "");
		UIHelper.InitTextView(
				this,
				ShowRet,
				2,
				9.5f,
				cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_SHOW_RET, "");

		IconButton emoBUtton = (IconButton) this
				.findViewById(R.id.comment_emotion);
		IconButton tagBUtton = (IconButton) this.findViewById(R.id.comment_topic);
		IconButton atBUtton = (IconButton) this.findViewById(R.id.comment_at);
		IconButton pushTwButton = (IconButton) this
				.findViewById(R.id.comment_done);
		IconButton back = (IconButton) findViewById(R.id.comment_back);

		NoticeChoseMusic = (CommentNoticeChoseMusic) findViewById(R.id.comment_music_area);
		// Both notice views get the handler for their 8195 messages, then updateState reads their
		// current state from config.
		NoticeChoseMusic.setMsgQ(message_queue);
		NoticeChoseMusic.updateState();
		
		NoticeChoseImage = (CommentNoticeChoseImage) findViewById(R.id.comment_image_area);
		NoticeChoseImage.setMsgQ(message_queue);
		NoticeChoseImage.updateState();
		
		// The back button and the hardware back key (onKeyDown) both go through
		// AskWhetherSaveDraft.
		back.setIcon(R.drawable.icon_normal_title_view_back);
		back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AskWhetherSaveDraft();
			}
		});

		emoBUtton.setIcon(R.drawable.icon_comment_emotion);
		emoBUtton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AnimationHelper.addAvatarAnimation(v, null, null);
				// Toggles between the emotion table and the music/image notices, hiding the
				// keyboard when the table opens.
				if( View.GONE == findViewById(R.id.comment_emotion_table)
						.getVisibility() )
				{
					HideKeyboard();
					findViewById(R.id.comment_emotion_table).setVisibility(
							View.VISIBLE);
					findViewById(R.id.comment_music_area)
							.setVisibility(View.GONE);
					findViewById(R.id.comment_image_area)
							.setVisibility(View.GONE);
				}
				else
				{
					findViewById(R.id.comment_emotion_table).setVisibility(
							View.GONE);
					findViewById(R.id.comment_music_area).setVisibility(
							View.VISIBLE);
					findViewById(R.id.comment_image_area).setVisibility(
							View.VISIBLE);
				}
			}
		});

		// Topic picker; its result comes back under request 1101 and is inserted as #name#.
		tagBUtton.setIcon(R.drawable.icon_comment_tag);
		tagBUtton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AnimationHelper.addAvatarAnimation(v, null, null);
				Intent i = new Intent();
				i.setClass(ReplyTw.this, SearchTopicForPost.class);
				startActivityForResult(i, 1101);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			}
		});

		atBUtton.setIcon(R.drawable.icon_comment_at);
		atBUtton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AnimationHelper.addAvatarAnimation(v, null, null);
				showAtList();
			}
		});

		if ( lg.isDebug() )
			lg.i( lg.fromHere(), "cfg_key.KEY_MUSIC_TYPE", ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic, getBaseContext(),
				cfg_key.KEY_MUSIC_TYPE )+"" );
		
		// Swallowing Enter keeps the message on a single line.
		ET_SpeakWords.setOnKeyListener(new OnKeyListener()
		{
			
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2)
			{
				// 屏蔽回车键
				if( keyCode == KeyEvent.KEYCODE_ENTER )
				{
					return true;
				}
				else
					return false;
			}
		});
		
		pushTwButton.setIcon(R.drawable.icon_comment_done);
		pushTwButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The checks and CollectData run on a worker thread; closing the screen is handed
				// back to the main thread through KILL_SELF.
				new Thread()
				{
					@Override
					public void run()
					{
						boolean CanPush = true;
						
						// Only a new post must carry music; a reply can be sent with
						// KEY_NOT_CHOSE_YET.
						String pushReason = ConfigHelper.ReadConfig(
								cfg_cache.ChoseMusic, getApplicationContext(),
								cfg_key.KEY_CHOSE_MUSIC_REASON );
						// 只有 pushReason = KEY_CHOSE_TO_PUSH 才可能没有选择音乐呀
						if ( !DataHelper.IsEmpty( pushReason ) && pushReason.equals(cfg_key.KEY_CHOSE_TO_PUSH) )
						{
							String musicType = ConfigHelper.ReadConfig(
									cfg_cache.ChoseMusic, getBaseContext(),
									cfg_key.KEY_MUSIC_TYPE );
							if ( !DataHelper.IsEmpty( musicType ) && cfg_key.KEY_NOT_CHOSE_YET.equals( musicType ) )
							{
								CanPush = false;
							}
						}
						//------
						// 判断 主要是为了解决只有发新的旋律的时候才要检查有没有添加音乐的问题
						//------
						if( CanPush )
						{
							// The task is saved and posted before the ChoseMusic group is cleared.
							CollectData(false);
							ConfigHelper.DestoryChoseMusicProfile(getApplicationContext());
							String id = ConfigHelper.ReadConfig(
									cfg_cache.ChoseMusic, getApplicationContext(),
									cfg_key.KEY_ID);
							// A non-empty KEY_ID is parsed as an int and broadcast so the matching
							// draft is deleted; a non-numeric value would make parseInt throw on
							// this thread.
							if ( !DataHelper.IsEmpty( id ) )
							{
								Bundle bundle = new Bundle();
								bundle.putInt( cfg_key.KEY_ID, Integer.parseInt( id ) );
								BrocastHelper.SendDeleteDraftBrocast( getApplicationContext(), bundle );
							}
							message_queue.sendEmptyMessage(KILL_SELF);
						}
						else
						{
							// The toast goes through BackgroundService's queue because this code
							// is running off the main thread.
							ToastHelper.SendToastMessage( BackgroundService.message_queue, "请添加一首歌！" );
						}
					}
				}.start();
				AnimationHelper.addAvatarAnimation(v, null, null);
				
			}
		});

		if( !DataHelper.IsEmpty(musicType) && ( musicType.equals(cfg_key.KEY_IN_LOCAL) || musicType.equals(cfg_key.KEY_IN_MOVED) ) )
		{
		}
		// Posts start private: isSecret becomes false only when KEY_PUBLIC_TYPE is empty or equals
		// KEY_IS_PUBLIC.
		String str = ConfigHelper.ReadConfig( cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_PUBLIC_TYPE );
		if ( DataHelper.IsEmpty( str ) || str.equals( cfg_key.KEY_IS_PUBLIC ) )
		{
			isSecret = false;
		}
		
		SecretLayout = (RelativeLayout)this.findViewById( R.id.secret );
		secret_view = ((SecretView)SecretLayout.findViewById( R.id.secret_view_notice ) );
		secret_view.set(isSecret);
		// Each tap flips the private flag, updates the indicator and stores the choice, so the
		// next screen and the task built in DoPush both see it.
		SecretLayout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				isSecret = ( !isSecret );
				secret_view.set( isSecret );
				if ( isSecret )
					ConfigHelper.WriteConfig( cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_PUBLIC_TYPE, cfg_key.KEY_IS_NOT_PUBLIC );
				else
					ConfigHelper.WriteConfig( cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_PUBLIC_TYPE, cfg_key.KEY_IS_PUBLIC );
			}
		});
	}
	
	
	/**
	 * Read by DoPush and DoReply, which add KEY_PRIVATE to the task when it is true.
	 */
	boolean isSecret = true;
	
	// 自定义标志，区分不同消息回调
	private final int SHOW_MUZZIK_INTRODUCE = 1034;
	/**
	 * Handler codes for the introduction steps, in chain order; they share the handler with 8195,
	 * 8255 and KILL_SELF.
	 */
	private final int SHOW_MUZZIK_INTRODUCE_EX = 1035;
	private final int SHUT_MUZZIK_INTRODUCE = 1036;
	private final int DELETE_INTRODUCE_VIEW = 1039;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if( Activity.RESULT_OK != resultCode )
		{
			if( lg.isDebug() )
				lg.e(lg.fromHere(), "resultCode != RESULT_OK", "requestCode = "
					+ requestCode + " resultCode = " + resultCode);
		}
		else
		{
			if( lg.isDebug() )
				lg.i(lg.fromHere(), "resultCode", "requestCode = "
					+ requestCode + " resultCode = " + resultCode);
			// Result 19 makes the post private and 18 makes it public; any other value leaves the
			// flag as it is but still refreshes the indicator.
			if( 10086 == requestCode )
			{ // 是否私密
				try
				{
					if( data.hasExtra("result") )
					{
						int result = data.getIntExtra("result", 0);
						if( lg.isDebug() )
							lg.i(lg.fromHere(), "result", "result = " + result);
						if( 19 == result )
						{
							isSecret = true;
							ConfigHelper.WriteConfig( cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_PUBLIC_TYPE, cfg_key.KEY_IS_NOT_PUBLIC );
						}
						else if( 18 == result )
						{
							isSecret = false;
							ConfigHelper.WriteConfig( cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_PUBLIC_TYPE, cfg_key.KEY_IS_PUBLIC );
						}
						secret_view.set( isSecret );
					}
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
			else if( 1105 == requestCode )
			{ // 返回选择的音乐
				// The music picker answers 1105 when a song was chosen; the notice then reads the
				// new song from config.
				if( data.hasExtra("result") )
				{
					int result = data.getIntExtra(
							"result", 0);
					if( 1105 == result )
					{
						NoticeChoseMusic.updateState();
					}
				}
			}
			else if( 1106 == requestCode )
			{
				if( data.hasExtra("result") )
				{
					int result = data.getIntExtra(
							"result", 0);
					// AlertDelete answers 16 for confirm; the image path is then blanked so
					// CollectData no longer attaches the image.
					if( 16 == result )
					{
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic, getApplicationContext(),
								cfg_key.KEY_IMG_PATH, "");
						NoticeChoseImage.updateState();
					}
				}
			}
			else if( 1107 == requestCode )
			{
				if( data.hasExtra("result") )
				{
					int result = data.getIntExtra(
							"result", 0);
					// After the music is removed, the type is set to KEY_NOT_CHOSE_YET, which
					// blocks sending a new post until a song is added again.
					if( 16 == result )
					{
						// 添加一个默认的音乐类型，还未选择音乐
						ConfigHelper.WriteConfig(
								cfg_cache.ChoseMusic, getApplicationContext(),
								cfg_key.KEY_MUSIC_TYPE,
								cfg_key.KEY_NOT_CHOSE_YET);
						// ~~~------
						// 更新当前的状态
						// ~~~------
						NoticeChoseMusic.updateState();
					}
				}
			}
			else if( 22 == requestCode )
			{
				isJustComeBackFromAtList = true;	// 使 onTextChanged 处理一下当前要不要显示提示

				try
				{
					// Chosen users are appended to the end of the text, not at the cursor, as
					// "@name " each; with none chosen, the '@' taken out by the watcher is put
					// back.
					if( AtUserPool.size() > 0 )
					{
						ArrayList<String> ats = AtUserPool.getAtUsers();
						StringBuffer msg = new StringBuffer(ET_SpeakWords
								.getText().toString());

						for( String item : ats )
						{
							msg.append("@");
							msg.append(item);
							msg.append(" ");
						}

						ET_SpeakWords.setText(msg.toString());
						ET_SpeakWords.setSelection(msg.length());
					}
					else
					{
						ET_SpeakWords.getText().append("@");
					}
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
			else if( 1101 == requestCode )
			{
				if( data.hasExtra("result") )
				{ // 判断是什么地方的返回结果
					int result = data.getIntExtra(
							"result", 0);
					if( 1101 == result )
					{
						String name = data
								.getStringExtra(cfg_key.KEY_NAME);// 获取话题名称
																		
						// With a non-empty topic, "#name#" goes in at the cursor; for example,
						// "abc" with the cursor at 1 and name "rock" becomes "a#rock#bc", and the
						// cursor moves to 1 + 4 + 2 = 7.
						int pos = 0;
						if( name.length() > 0 )
						{ // 插入点为当前光标位置
							pos = ET_SpeakWords.getSelectionStart();
							String msg = ET_SpeakWords.getText().toString();

							String front = msg.substring(0, pos);
							String back = msg.substring(pos, msg.length());

							StringBuffer sb = new StringBuffer(front);
							sb.append("#");
							sb.append(name);
							sb.append("#");
							sb.append(back);
							ET_SpeakWords.setText(sb.toString());
						}
						else
						{ // 插在最后
							// An empty name appends "##" at the end while pos stays 0, so the
							// cursor is set to 2.
							StringBuffer sb = new StringBuffer(ET_SpeakWords
									.getText().toString());
							sb.append("#");
							sb.append(name);
							sb.append("#");

							ET_SpeakWords.setText(sb.toString());
						}
						try
						{
							// The cursor goes just past the closing '#'; an index out of range is
							// caught and printed only in debug builds.
							ET_SpeakWords.setSelection(name.length() + pos
									+ 2);
						}
						catch( Exception e )
						{
							if( lg.isDebug() )
								e.printStackTrace();
						}
					}
				}
			}
			else if( 1034 == requestCode )
			{ // 选择图片
				try
				{
					// The picked image is saved as a full-quality JPEG named by the current
					// millisecond in the temp dir, and that copy is sent to the cropper so the
					// original is left untouched.
					originalUri = data.getData(); 
					ContentResolver resolver = getContentResolver();
					Bitmap bm = MediaStore.Images.Media.getBitmap(resolver,originalUri);
					if ( lg.isDebug() ){ lg.i( lg.fromHere(), "originalUri", ""+originalUri );}
					if ( bm != null )
					{
						long timeStamp = System.currentTimeMillis();
						String imgPath = UserProfile.getTempDir() + timeStamp +".jpg";
						FileOutputStream out = new FileOutputStream(new File(imgPath));
						bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
						bm.recycle();
						
						// startPhotoZoom sets originalUri to this copy; the crop writes back to
						// the same file, and request 1035 reads it from there.
						startPhotoZoom( Uri.fromFile( new File( imgPath ) )  );
					}
				}
				catch( Exception e )
				{
					if( lg.isDebug() ){
						e.printStackTrace();
						ToastHelper.SendToastMessage( BackgroundService.message_queue, "Before Crop Image Error" );
						}
				}
			}
			else if( 1035 == requestCode )
			{ // 裁剪图片
				try 
				{
	        	    if (originalUri != null) 
	        	    {
	        	        // The cropped image is read back from originalUri and written to a new
	        	        // temp file. Its path is stored in both TO_WHIRL_PHOTO and ChoseMusic
	        	        // before EditPhoto opens under request 1100.
	        	        Bitmap bitmap = decodeUriAsBitmap(originalUri);
						if ( bitmap != null )
						{
	        	        	UserProfile.getTempDir();
	        	        	long timeStamp = System.currentTimeMillis();
	        	            String imgPath = UserProfile.getTempDir() + timeStamp + ".jpg";
	        	            	        	            		
	        	            FileOutputStream out = new FileOutputStream(new File(imgPath));
	        	            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	        	            bitmap.recycle();
	        	            
	        	            if( lg.isDebug() )lg.i( lg.fromHere(), "StartForResult.REQUEST_CUT_PICTURE", imgPath );

	        	            ConfigHelper.WriteConfig( cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), cfg_key.KEY_IMG_PATH, imgPath );
	        	            ConfigHelper.WriteConfig( cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_IMG_PATH, imgPath );
	        	            
	        	            Intent intent = new Intent();
							intent.setClass( this, EditPhoto.class );
							this.startActivityForResult(intent, 1100);
	        	        }
	        	    }
	        	}
	        	catch (Exception e)
	        	{
	        		if( lg.isDebug() )
	        		{
	        			e.printStackTrace();
	        			ToastHelper.SendToastMessage( BackgroundService.message_queue, "try to Crop Image Error" );
	        		}
	        	}
			}
		    else if( 1100 == requestCode )
		    {
		    	if(data.hasExtra("result"))
				{
					int result = data.getIntExtra("result", 0);
					if( lg.isDebug() )
						lg.i( lg.fromHere(), "result", "result = " + result );
					// EditPhoto answers 1100 when done; the edited path is then sent to
					// BackgroundService as message 102 with type KEY_DETAIL_IMAGE, and the image
					// notice refreshes.
					if ( 1100 == result )
					{
						if ( lg.isDebug() )
						lg.i( lg.fromHere(), "StartForResult.WHIRL_PICTURE", ""+ConfigHelper.ReadConfig(
							cfg_cache.TO_WHIRL_PHOTO, getBaseContext(),
							cfg_key.KEY_IMG_PATH ) );
						
						if ( BackgroundService.message_queue != null )
						{	// 加载图片
							Bundle bundle = new Bundle();
							bundle.putString( cfg_key.KEY_TYPE, cfg_key.KEY_DETAIL_IMAGE );
							bundle.putString( cfg_key.KEY_IMG_PATH, ConfigHelper.ReadConfig(
									cfg_cache.TO_WHIRL_PHOTO, getBaseContext(),
									cfg_key.KEY_IMG_PATH ) );
							BackgroundService.PostMessage(DataHelper
									.bundlePackageToMessage(
											BackgroundService.message_queue
													.obtainMessage(),
											102,
											bundle));
						}
						NoticeChoseImage.updateState();
					}
				}
		    }
			else if( 20 == requestCode )
			{ // 是否保存草稿
				if( data.hasExtra("result") )
				{
					int result = data.getIntExtra(
							"result", 0);
					if( lg.isDebug() )
						lg.i(lg.fromHere(), "result",
							"result = " + result);
					// Answer 20 saves the post as a draft task without posting it; any other
					// answer removes the stored task id from PutTask. Both paths then close the
					// screen.
					if( 20 == result )
					{
						CollectData(true);
					}
					else
					{
						String taskid = ConfigHelper.ReadConfig( cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_ID );
						if( lg.isDebug() )
							lg.i(lg.fromHere(), "taskid", "taskid = " + taskid);
						if ( !DataHelper.IsEmpty( taskid ) )
							PutTask.removeTask( lg.fromHere(), Integer.parseInt( taskid ) );
					}
					this.finish();
					this.overridePendingTransition(R.anim.recover, R.anim.slide_out_right);
				}
			}
		}
	}
	
	/**
     * 读取图片资源问题
     * 
     * @param uri
     * @return
     */
    private Bitmap decodeUriAsBitmap(Uri uri)
    {
        // Returns null when the URI cannot be opened; decodeStream can also return null for data
        // it cannot decode, and the caller checks for both.
        Bitmap bitmap = null;
        try
        {
            bitmap = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(uri));
        }
        catch( FileNotFoundException e )
        {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }
    /**
     * Last image URI given to the cropper; the 1035 result reads from it.
     */
    Uri originalUri = null; 
	/**
	 * Asks the system crop activity for a square 600 by 600 JPEG written back over the given URI
	 * (return-data false, so no bitmap comes back in the intent). The result arrives as request
	 * 1035.
	 */
	public void startPhotoZoom(Uri uri)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		originalUri = uri;
		
		// 照片的URI地址
		intent.setDataAndType(uri, "image/*");
		
		intent.putExtra("crop", true);
		
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra( "output", uri);
		intent.putExtra( "outputFormat", Bitmap.CompressFormat.JPEG.toString() );
		
		startActivityForResult(intent, 1035);
	}

	/**
	 * Builds the task map from the text, the reply prefix and the image, then goes to DoReplyTw
	 * when choseReason is KEY_CHOSE_TO_REPLY and to DoPushTw otherwise.
	 */
	public void CollectData(boolean isForDraft)
	{
		HashMap<String, Object> Tw = new HashMap<String, Object>();
		speakwords = ET_SpeakWords.getText().toString();
		// Empty text is replaced by a default message before any reply prefix is added; for
		// example, toPerson "Amy" and text "nice" give "@Amy nice".
		if( DataHelper.IsEmpty(speakwords) )
			speakwords = "I Love this Muzzik!";
		if( !DataHelper.IsEmpty(toPerson) )
		{
			speakwords = "@" + toPerson + " " + speakwords;
		}
		Tw.put(cfg_key.KEY_MSG, speakwords);
		String imgPath = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic, getBaseContext(),
				cfg_key.KEY_IMG_PATH );
		// An empty or blanked image path adds no image keys; otherwise the file's hash and its
		// path both go in.
		if ( !DataHelper.IsEmpty( imgPath ) )
		{
			Tw.put(cfg_key.KEY_IMAGE, QiniuHashCalculator.cal_qiniu_hash(imgPath) );
			Tw.put(cfg_key.KEY_IMG_PATH, imgPath );
		}
		
		if( cfg_key.KEY_CHOSE_TO_REPLY.equals(choseReason) )
		{
			Tw.put(cfg_key.KEY_MSGID, ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic, getApplicationContext(),
					cfg_key.KEY_MSGID));
			String reply = ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic, getApplicationContext(),
					cfg_key.KEY_REPLY);

			if( !DataHelper.IsEmpty(reply) )
				Tw.put(cfg_key.KEY_REPLY, reply);

			DoReplyTw(Tw, isForDraft);
		}
		else
			DoPushTw(Tw, isForDraft);
	}

	/**
	 * Adds the music details for a new post: a local file is sent by path, and anything else by
	 * music hash.
	 */
	public void DoPushTw(HashMap<String, Object> Data, boolean isForDraft)
	{
		String choseType = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic, getBaseContext(),
				cfg_key.KEY_MUSIC_TYPE) + "";
		if( lg.isDebug() )
			lg.e(lg.fromHere(), "ReplyTw", "choseType = " + choseType);

		Data.put(
				choseType.equals(cfg_key.KEY_IN_LOCAL) ? cfg_key.KEY_FILEPATH
				: cfg_key.KEY_MUSICHASH,
				choseType.equals(cfg_key.KEY_IN_LOCAL) ? ConfigHelper.ReadConfig(
						cfg_cache.ChoseMusic, getBaseContext(),
						cfg_key.KEY_FILEPATH ) + ""
				: ConfigHelper.ReadConfig(
						cfg_cache.ChoseMusic, getBaseContext(),
						cfg_key.KEY_MUSICHASH ) + "");

		Data.put(
				cfg_key.KEY_MUSICNAME,
				ConfigHelper.ReadConfig(
						cfg_cache.ChoseMusic, getBaseContext(),
						cfg_key.KEY_MUSICNAME ));
		Data.put(
				cfg_key.KEY_MUSICARTIST,
				ConfigHelper.ReadConfig(
						cfg_cache.ChoseMusic, getBaseContext(),
						cfg_key.KEY_MUSICARTIST ));

		// The color is the time stamp mod 3, so 0, 1 or 2 for a non-negative stamp; for example,
		// 1000 % 3 = 1.
		Data.put(cfg_key.KEY_MUSICCOLOR, ( DataHelper.CgetCurrentTimeStamp() ) % 3L );

		String duration = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic, getBaseContext(),
				cfg_key.KEY_MUSICDURATION);
		// Stored durations with ':' are converted by CosttimeToDuration; others are parsed as
		// integers.
		if( !DataHelper.IsEmpty(duration) )
		{
			if( duration.contains(":") )
				Data.put(cfg_key.KEY_MUSICDURATION, DataHelper.CosttimeToDuration( duration ));
			else
				Data.put(cfg_key.KEY_MUSICDURATION, Integer.parseInt(duration));
		}

		// For a local file, the name, the duration read from the file (240000 if that comes back
		// empty), the size and the bitrate override or add to the values above.
		if( choseType != null && choseType.equals(cfg_key.KEY_IN_LOCAL) )
		{
			String filePath = ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic, getBaseContext(),
					cfg_key.KEY_FILEPATH);
			Data.put(cfg_key.KEY_FILENAME,
					DataHelper.GetFileNameFromFilePath(filePath));
			duration =  MusicStore.GetDuration(
					getApplicationContext(), filePath ) ;
			if( !DataHelper.IsEmpty(duration) )
			{
				if( duration.contains(":") )
					Data.put(cfg_key.KEY_MUSICDURATION, DataHelper.CosttimeToDuration( duration ));
				else
					Data.put(cfg_key.KEY_MUSICDURATION, Integer.parseInt(duration));
			}
			else
			{
				Data.put(cfg_key.KEY_MUSICDURATION, 240000 );
			}
			
			// Any failure reading the size or bitrate is ignored silently, so those keys may be
			// missing.
			try
			{
				File file = new File( filePath );
				Data.put(cfg_key.KEY_SIZE, file.length() + "");
				Data.put(
						cfg_key.KEY_BITRATE,
						MusicStore.GetMusicBitrate(
								getApplicationContext(), filePath,
								(int) ( file.length() ) ) + "");
			}
			catch( Exception e )
			{
			}
		}

		DoPush(Data, isForDraft);
	}

	/**
	 * Queues a new-post task: type 96 when the server is expected to have the music already, 10095
	 * when the local file must be uploaded.
	 */
	public void DoPush(HashMap<String, Object> Data, boolean isForDraft )
	{
		if( lg.isDebug() )
			lg.e(lg.fromHere(), "DoPush", Data.toString());

		boolean ServerHasFile = false;
		// A non-empty music hash, or no KEY_FILENAME at all, counts as the server having the file;
		// only a local-file post has KEY_FILENAME.
		if( Data.containsKey(cfg_key.KEY_MUSICHASH)
				&& !DataHelper.IsEmpty(
						(String) Data.get(cfg_key.KEY_MUSICHASH)))
		{
			ServerHasFile = true;
		}
		else if( !Data.containsKey(cfg_key.KEY_FILENAME) )
		{
			ServerHasFile = true;
		}

		PutTaskItem task = new PutTaskItem();

		Data.put(cfg_key.KEY_TYPE,
				ServerHasFile ? "96" : "10095");
		String id = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic, getApplicationContext(),
				cfg_key.KEY_ID);

		// A draft reuses its stored KEY_ID; a new task gets the current time in seconds, for
		// example 1234567890123 ms gives id 1234567890.
		task.taskId = DataHelper.IsEmpty(id) ? System.currentTimeMillis() / 1000L : Integer.parseInt(id);
		task.taskType = ServerHasFile ? 96
				: 10095;
		task.params = Data;
		if ( isSecret )
			task.params.put( cfg_key.KEY_PRIVATE, true );
		if( lg.isDebug() )
			lg.i(lg.fromHere(), lg._FUNC_(), Data.toString());
		// The task is added to PutTask even for a draft; only the message to PushService that
		// starts sending is skipped.
		PutTask.addTask(lg.fromHere(), task);

		// message to the push service
		if ( !isForDraft )
			PushService.PostMessage( PutTask.makePuskTaskMessage(
				ServerHasFile ? 96 : 10095,
				task.taskId ) );

		this.finish();
	}

	/**
	 * Same flow as DoPush for replies, with type 98 when the server has the file and 10097 when it
	 * must be uploaded.
	 */
	public void DoReply(HashMap<String, Object> Data, boolean isForDraft)
	{
		if( lg.isDebug() )
			lg.e(lg.fromHere(), "DoReply", Data.toString());

		boolean ServerHasFile = false;
		if( Data.containsKey(cfg_key.KEY_MUSICHASH)
				&& !DataHelper.IsEmpty(
						(String) Data.get(cfg_key.KEY_MUSICHASH)))
		{
			ServerHasFile = true;
		}
		else if( !Data.containsKey(cfg_key.KEY_FILENAME) )
		{
			ServerHasFile = true;
		}

		PutTaskItem task = new PutTaskItem();

		Data.put(cfg_key.KEY_TYPE,
				ServerHasFile ? "98"
						: "10097");
		String id = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic, getApplicationContext(),
				cfg_key.KEY_ID);

		if( lg.isDebug() )
			lg.e(lg.fromHere(), "DoReply ", "id " + id
				+ " ServerHasFile = " + ServerHasFile);
		task.taskId = DataHelper.IsEmpty(id) ? System.currentTimeMillis() / 1000L : Integer.parseInt(id);
		task.taskType = ServerHasFile ? 98
				: 10097;
		task.params = Data;
		if ( isSecret )
			task.params.put( cfg_key.KEY_PRIVATE, true );
		PutTask.addTask(lg.fromHere(), task);

		// message to the push service
		if ( !isForDraft )
			PushService.PostMessage( PutTask.makePuskTaskMessage(
				ServerHasFile ? 98 : 10097,
				task.taskId ) );

		this.finish();
	}

	/**
	 * Adds music details to a reply only when a music type is set and is not KEY_NOT_CHOSE_YET, so
	 * a reply can go without any song.
	 */
	public void DoReplyTw(HashMap<String, Object> Data, boolean isForDraft)
	{
		// add media info
		String choseType = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic, getBaseContext(),
				cfg_key.KEY_MUSIC_TYPE);
		if( choseType != null && !choseType.equals(cfg_key.KEY_NOT_CHOSE_YET) )
		{

			Data.put(
					choseType.equals(cfg_key.KEY_IN_LOCAL) ? cfg_key.KEY_FILEPATH
							: cfg_key.KEY_MUSICHASH,
					choseType.equals(cfg_key.KEY_IN_LOCAL) ? ConfigHelper.ReadConfig(
							cfg_cache.ChoseMusic,
							getBaseContext(), cfg_key.KEY_FILEPATH )
					: ConfigHelper.ReadConfig(
							cfg_cache.ChoseMusic,
							getBaseContext(), cfg_key.KEY_MUSICHASH ));

			Data.put(
					cfg_key.KEY_MUSICNAME,
					ConfigHelper.ReadConfig(
							cfg_cache.ChoseMusic,
							getBaseContext(), cfg_key.KEY_MUSICNAME ));
			Data.put(
					cfg_key.KEY_MUSICARTIST,
					ConfigHelper.ReadConfig(
							cfg_cache.ChoseMusic,
							getBaseContext(), cfg_key.KEY_MUSICARTIST ));

			String duration = ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic, getBaseContext(),
					cfg_key.KEY_MUSICDURATION);
			if( !DataHelper.IsEmpty(duration) )
			{
				if( duration.contains(":") )
					Data.put(cfg_key.KEY_MUSICDURATION, DataHelper.CosttimeToDuration( duration ));
				else
					Data.put(cfg_key.KEY_MUSICDURATION, Integer.parseInt(duration));
			}
		}

		// The color field is added whether or not the reply carries music.
		Data.put(cfg_key.KEY_MUSICCOLOR, ( DataHelper.CgetCurrentTimeStamp() ) % 3L );

		if( choseType != null && choseType.equals(cfg_key.KEY_IN_LOCAL) )
		{
			String filePath = ConfigHelper.ReadConfig(
					cfg_cache.ChoseMusic, getBaseContext(),
					cfg_key.KEY_FILEPATH);
			Data.put(cfg_key.KEY_FILENAME,
					DataHelper.GetFileNameFromFilePath(filePath));
			// For a reply with local music, the duration read from the file is used, the same way
			// as in DoPushTw. If that read is empty, 240000 is used.
			String fileDuration = MusicStore.GetDuration(
					getApplicationContext(), filePath );
			if( !DataHelper.IsEmpty(fileDuration) )
			{
				if( fileDuration.contains(":") )
					Data.put(cfg_key.KEY_MUSICDURATION, DataHelper.CosttimeToDuration( fileDuration ));
				else
					Data.put(cfg_key.KEY_MUSICDURATION, Integer.parseInt(fileDuration));
			}
			else
			{
				Data.put(cfg_key.KEY_MUSICDURATION, 240000 );
			}

			try
			{
				File file = new File( filePath );
				Data.put(cfg_key.KEY_SIZE, file.length() + "");
				Data.put(
						cfg_key.KEY_BITRATE,
						MusicStore.GetMusicBitrate(
								getApplicationContext(), filePath,
								(int) ( file.length() ) ) + "");
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}

		DoReply(Data, isForDraft);
	}

	/**
	 * Saving the text here lets InitMessageFromLast restore it the next time the screen opens.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		ConfigHelper.WriteConfig( cfg_cache.ChoseMusic, getBaseContext(),
				cfg_key.KEY_MSG, speakwords );
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(Tag);
		MobclickAgent.onPause(getApplicationContext());
		PlayService.b();
	}

	/**
	 * Resumes page analytics and refreshes the music notice when the music picker has been opened
	 * from this screen.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(Tag);
		MobclickAgent.onResume(getApplicationContext());
		MobclickAgent.onEvent(getApplicationContext(), Tag, ".onResume");
		PlayService.f();
		// KEY_IS_FROM_EDIT_PAGE is written before the music picker starts, so returning from it
		// refreshes the notice even without an OK result.
		String ifep = ConfigHelper.ReadConfig(
				cfg_cache.ChoseMusic, getApplicationContext(),
				cfg_key.KEY_IS_FROM_EDIT_PAGE );
		if ( !DataHelper.IsEmpty( ifep ) )
		{
			NoticeChoseMusic.updateState();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes through the draft prompt instead of closing the screen straight away.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			AskWhetherSaveDraft();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	// 是否 @list回来
	boolean isJustComeBackFromAtList = false;
	
	/**
	 * Closes at once when both the text and the chosen music name are empty; otherwise asks
	 * through AlertSaveDraft, whose answer comes back under request 20.
	 */
	public void AskWhetherSaveDraft()
	{		
		speakwords = ET_SpeakWords.getText().toString();
		if (  speakwords.length() <= 0 && NoticeChoseMusic.chose_music_name.length() <= 0 )
		{
			this.finish();
			this.overridePendingTransition(R.anim.recover, R.anim.slide_out_right);
		}
		else
		{
			Intent intent = new Intent();
			intent.setClass(ReplyTw.this, AlertSaveDraft.class);
			startActivityForResult(intent,
					20);
		}
	}
	
	/**
	 * The current text goes along to AtList under KEY_MSG; the result comes back under request 22,
	 * where the chosen users are read from AtUserPool.
	 */
	public void showAtList()
	{
		if( lg.isDebug() )
			lg.e(lg.fromHere(), "showAtList", "showAtList");
		Intent intent = new Intent();
		intent.putExtra(cfg_key.KEY_MSG, ET_SpeakWords.getText()
				.toString());
		intent.setClass(ReplyTw.this, AtList.class);
		startActivityForResult(intent, 22);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}
}
