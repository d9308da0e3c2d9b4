/*
 * Edits the signed-in user's nickname. The field starts with the current profile name, a counter
 * shows how many of the 14 allowed characters are left, and the done button checks the length and
 * then posts the new name to the server on a worker thread. On success the code updates the
 * profile, the user-info cache and the stored config, broadcasts a profile update and closes the
 * screen. On failure it shows either a format toast or a duplicate-name notice, depending on the
 * error code. When the launching extras hold KEY_NAME, the duplicate notice and its divider start
 * out visible, and a successful save also opens the Recommendation screen.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import config.cfgVersion;
import config.cfg_Font;
import config.cfg_Notice;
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
import service.PlayService;

import util.DataHelper;
import util.ToastHelper;
import util.brocast.BrocastHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.ui.UIHelper;

public class EditUserName extends BaseActivity
{
	/**
	 * Counter of characters still allowed, recomputed on every edit.
	 */
	TextView ShowRet;
	
	EditText new_name;
	/**
	 * This single limit drives both the counter and the done-button check.
	 */
	final int NAME_MAX_LENGTH = 14;

	/**
	 * Duplicate-name notice, always shown or hidden together with the divider line.
	 */
	ImageView notice_name_repeat;

	RelativeLayout line ;
	
	/* 输入法 */
	InputMethodManager imm = null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath( "/" + lg._FILE_() );
		Analyser.submitPageOpenToUmeng( getApplicationContext() , Tag );
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( R.layout.activity_modefy_name );

		// transferData holds the launching intent's extras and may be null, which is why the check
		// below tests it before containsKey.
		transferData = getIntent().getExtras();
		
		InitPannel();
		if( transferData != null && transferData.containsKey( cfg_key.KEY_NAME ) )
		{
			notice_name_repeat.setVisibility( View.VISIBLE );
			line.setVisibility(View.VISIBLE);
		}
		else
		{
			notice_name_repeat.setVisibility( View.GONE );
			line.setVisibility(View.GONE);
		}
	}

	private void InitPannel()
	{
		IconButton back = (IconButton)findViewById( R.id.back );
		back.setIcon( R.drawable.icon_normal_title_view_back );
		back.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The exit animation is set after finish so that this screen fades out rather than
				// using the default transition.
				finish();
				Analyser.submitUserActionToUmeng( getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_BACK );
				overridePendingTransition( R.anim.nothing , R.anim.normal_window_disappear );
			}
		});

		new_name = (EditText)findViewById( R.id.modefy_name );
		line = (RelativeLayout)findViewById( R.id.div_line2 );
		notice_name_repeat = (ImageView)findViewById( R.id.notice_name_repeat );

		// InitTextView styles the field with empty text, and setText then fills in the profile
		// name. setSelection puts the cursor after its last character.
		UIHelper.InitTextView( this, new_name, Typeface.NORMAL, 17, cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_MSG, "" );
		new_name.setText( UserProfile.getName() );
		new_name.setHint( "                                                 " );
		new_name.setHintTextColor( cfg_Font.FontColor.WHITE );
		new_name.setSelection( new_name.length() );	
		
		ShowRet = (TextView)findViewById( R.id.show_ret );
		// The starting count is 14 minus the length of the current name, so a 9-character name
		// shows 5.
		UIHelper.InitTextView( this, ShowRet, Typeface.ITALIC, 9.5F, cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_SHOW_RET,
							""+(NAME_MAX_LENGTH - new_name.length()));
		
		// Touching anywhere in the input area opens the keyboard. Returning false lets the touch
		// continue to normal handling, so the field still receives focus and cursor placement.
		findViewById( R.id.input_area ).setOnTouchListener( new View.OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
            @Override
			public boolean onTouch(View v, MotionEvent event)
			{
				ShowKeyBoard();
				return false;
			}
		});

		ImageView modefy_title = (ImageView)findViewById(R.id.title);
		
		if( UserProfile.isChinese() )
		{
		}
		modefy_title.setImageResource(R.drawable.title_modefy_name);
		
	    RelativeLayout modefy_done = (RelativeLayout)findViewById(R.id.done_area);
	
	    modefy_done.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Names that are empty or longer than 14 characters are rejected with a toast and
				// never reach the network.
				if( new_name.getText().length() == 0 )
				{
					ToastHelper.SendToastMessage( BackgroundService.message_queue, cfg_Notice.NAME_IS_NOT_ALLOW_EMPTY );
				}
				else if( new_name.getText().length() > NAME_MAX_LENGTH )
				{
					ToastHelper.SendToastMessage( BackgroundService.message_queue, cfg_Notice.NAME_IS_TOO_LONG );
				}
				else
				{
					// The request runs off the UI thread. All feedback from it goes through
					// runOnUiThread or through toasts posted to BackgroundService.message_queue.
					new Thread()
					{
						@Override
						public void run() 
						{
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add( new BasicNameValuePair(cfg_key.KEY_NAME, new_name.getText().toString() ));
							Message rev = HttpHelper.Post(cfgUrl.modeftProfile() , 50, nameValuePairs );
							/* 成功 */
							if( HttpHelper.IsSuccessRequest(rev) )
							{
							    // The profile name is updated first because the UserInfo built on
							    // the next line reads the name back from UserProfile.
							    UserProfile.setName(new_name.getText().toString());
								UserInfoPool.addUserInfo( new UserInfo( UserProfile.getId(), UserProfile.getName(), UserProfile.getAvatar()) );
								ConfigHelper.WriteConfig( getBaseContext() , cfg_key.KEY_UNAME, new_name.getText().toString());
								/* 弹窗提示 */
								ToastHelper.SendToastMessage( BackgroundService.message_queue, "修改成功" );
								/* 通知更新 */
								Bundle bb = new Bundle();
								bb.putString( config.cfg_key.KEY_NAME , new_name.getText().toString() );
								BrocastHelper.SendUpdateProfileBrocast( getApplicationContext(),bb );

								// The follow-up screen opens only when this screen was launched
								// with KEY_NAME in its extras. Otherwise the screen just closes.
								if( transferData!=null && transferData.containsKey(cfg_key.KEY_NAME )  )
								{
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									intent.putExtras( bundle );
									intent.setClass( EditUserName.this , Recommendation.class );
									startActivity( intent );
								}
								/* 关闭界面 */
								finish();
							}
							/* 不成功 */
							else
							{
								// The two builds report errors differently. One reads a code from
								// the JSON response, and the other reads a state code from the
								// reply Bundle.
								if( cfgVersion.isLucVersion() )
								{
									try
									{
										JSONObject jsonObject = JSONHelper.getResponseFromMessage(rev);
										// optInt returns 0 when the key is missing, so no case
										// matches and the user sees nothing.
										int code = jsonObject.optInt( cfg_key.LUC.code );
										switch( code )
										{
											case 404:
											case 2011:
												// 昵称已经存在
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
										}									
									}
									catch( Exception e )
									{
										if( lg.isDebug() )
										{
											e.printStackTrace();
										}
									}
								}
								else
								{
									Bundle bundle = (Bundle)rev.obj;
									if( bundle != null )
									{
										try
										{
											// getInt returns 0 when the key is absent, which also
											// falls through both cases without any feedback.
											int StateCode = bundle.getInt( cfg_key.KEY_STATECODE );
											switch( StateCode )
											{
												case 406:
													// 昵称格式错误
													ToastHelper.SendToastMessage( BackgroundService.message_queue,
															               "昵称格式不合法,不能包含标点符号和空格" );							
													break;
												case 409:
													// 昵称已经存在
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
											}
											if( lg.isDebug() )
											{
												lg.e( lg.fromHere(), "MODEFY_NAME", "StataeCode = " + StateCode );
											}
										}
										catch( Exception e )
										{
											if( lg.isDebug() )
											{
												e.printStackTrace();
											}
										}
									}
									else
									{
										if( lg.isDebug() )
										{
											lg.e( lg.fromHere(), "MODEFY_NAME", "null == bundle");
										}
									}
								}
							}
						}
					}.start();
				}
			}
		});
		
	    new_name.addTextChangedListener(new TextWatcher()
	    {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
				// The count is recomputed from the whole text rather than from the change
				// arguments. For example, 16 characters give -2, shown in red.
				int inputLen = new_name.getText().length();
				int ret = NAME_MAX_LENGTH - inputLen;
				ShowRet.setText("" + ret );
				if( ret>=0 )
				{
					ShowRet.setTextColor( Color.rgb( 0x9f, 0xa7, 0xb7));
				}
				else
				{
					ShowRet.setTextColor( Color.rgb( 255, 0, 0));					
				}
				// Any edit hides the duplicate-name notice, since it refers to the name that was
				// last submitted.
				findViewById( R.id.notice_name_repeat ).setVisibility( View.GONE );
				line.setVisibility( View.GONE );
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{
				
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{

			}
	    });		
	}

	
	/**
	 * The InputMethodManager is fetched on first use and cached in imm. Exceptions are caught and
	 * printed, so a failure here does not stop the touch handler.
	 */
	public void ShowKeyBoard()
	{
		try
		{
			if( imm == null )
			{
				imm =  (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			}
			imm.showSoftInput( new_name, 0);
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() 
	{
	    super.onResume();
	    MobclickAgent.onResume(this);
	    // clearRunInBackground runs while this screen is in front and setRunInBackground runs when
	    // it pauses, so the pair brackets the time it is visible.
	    PlayService.clearRunInBackground();
	}

	@Override
	public void onPause() 
	{
	    super.onPause();
	    MobclickAgent.onPause(this);
	    PlayService.setRunInBackground();
	}
		
}
