/*
 * Lets a newly registering user choose a nickname and sends it to the server. onCreate builds the
 * message handler and then the panel, which prefills the field and wires the clear, touch and next
 * listeners. The next button checks the length and calls UpdateName, which posts the name on a
 * worker thread. On success it stores the name in the profile, the user cache and config, then
 * opens the avatar screen. On failure cfgVersion.isLucVersion picks one of two ways to read the
 * response, and the result either shows the repeat-name notice or sends a format toast.
 */
package com.jallemex.Muzzik.activity.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.BaseActivity;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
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

import util.DataHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;

public class RegisterCreateName extends BaseActivity {

	
	/**
	 * Upper bound checked by the next button against the character count of the field, so a
	 * 15-character name is refused before any request is made.
	 */
	final int NAME_MAX_LENGTH = 14;
	
	Handler message_queue;
	NormalTitleView header;
	RelativeLayout delete;
	EditText edit_uname;
	ImageView notice_name_repeat;
	ImageView next;
	RelativeLayout name_area;
	InputMethodManager imm = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.activity_register_create_name);
	    // The handler must exist before initPannel, because the header is registered with
	    // message_queue there; swapping these two calls would register a null handler.
	    this.InitMessageQueue();
	    this.initPannel();
	}
	
	

	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Once registration has succeeded this screen is no longer needed, so coming back to it,
		// for example by going back from a later page, closes it instead.
		if(UserProfile.isRegisterSuccess()){
			this.finish();
		}
	}
	

	
	
	public void initPannel(){
		header = (NormalTitleView)findViewById(R.id.header);
		header.register(message_queue, Tag);
		header.hideBtn();
		header.setTitle(R.drawable.title_create_uname);
		delete = (RelativeLayout)findViewById(R.id.delete);
		notice_name_repeat = (ImageView)findViewById(R.id.notice_name_repeat);
		edit_uname = (EditText)findViewById(R.id.edit_uname);
		next = (ImageView)findViewById(R.id.next);
		edit_uname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Non-empty text hides any repeat-name notice left from an earlier failed
					// attempt and shows the clear button; empty text hides only the clear button.
					if(s!=null && s.length()>0){
						notice_name_repeat.setVisibility(View.GONE);
						delete.setVisibility(View.VISIBLE);
					}else{
						delete.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					if(lg.isDebug()){
						e.printStackTrace();
					}
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		edit_uname.setTextColor(Color.rgb(0x55, 0x55, 0x55));
		// The field starts with the current timestamp as a default name; the next lines overwrite
		// it with the saved profile name when that is not empty.
		edit_uname.setText(DataHelper.CgetCurrentTimeStamp()+"");
		if(!DataHelper.IsEmpty(UserProfile.getName())){
			//如果是重新设置昵称，则加载原先的昵称
			edit_uname.setText(UserProfile.getName());
		}
		
		
		name_area = (RelativeLayout)findViewById(R.id.name_area);
		name_area.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			@SuppressLint("ClickableViewAccessibility") 
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so normal handling continues after
				// the keyboard is requested.
				ShowKeyBoard(v);
				return false;
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edit_uname.setText("");
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the length is checked here; content rules are left to the server, whose
				// rejections are handled in UpdateName.
				if(edit_uname.getText().length() == 0){
					ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.NAME_IS_NOT_ALLOW_EMPTY);
				}else if(edit_uname.getText().length() > NAME_MAX_LENGTH){
					ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.NAME_IS_TOO_LONG);
				}else{
					
					UpdateName();
				}	
			}
		});
		this.ShowKeyBoard(edit_uname);
	}
	
	
	
	public void UpdateName(){
		
		// The request runs off the UI thread; the changes to the repeat-name notice that come from
		// the result are posted back with runOnUiThread.
		Thread nt = new Thread(){
			
			@Override
			public void run(){
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_NAME, edit_uname.getText().toString()));      
				Message rev = HttpHelper.Post(cfgUrl.modeftProfile(),0,nameValuePairs);
				if(HttpHelper.IsSuccessRequest(rev)){
					// The profile, the in-memory user cache and the saved config all get the same
					// name before moving on, so later screens see the new nickname.
					UserProfile.setName(edit_uname.getText().toString());
					UserInfoPool.addUserInfo(new UserInfo(UserProfile.getId(),UserProfile.getName(),UserProfile.getAvatar()));
					ConfigHelper.WriteConfig(getBaseContext(),cfg_key.KEY_UNAME, edit_uname.getText().toString());
					nextPage();
				}else{
					// The two response formats differ: this branch reads a code from the JSON
					// body, while the else branch reads a status code from the Bundle held in
					// rev.obj.
					if(cfgVersion.isLucVersion()){
						try{
							JSONObject jsonObject = JSONHelper.getResponseFromMessage(rev);
							int code = jsonObject.optInt(cfg_key.LUC.code);
							// Code 2011 shows the same repeat-name notice as status 409 below, and
							// code 1000 sends the same format toast as 406; any other code changes
							// nothing on screen.
							if(2011 == code){
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										notice_name_repeat.setVisibility(View.VISIBLE);
									}
								});
							}else if(1000 == code){
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										ToastHelper.SendToastMessage(BackgroundService.message_queue, "昵称格式不合法,不能包含标点符号和空格");
									}
								});
							}
						}catch(Exception e){
							if(lg.isDebug()){
								e.printStackTrace();
							}
						}
					}else{
						// If the bundle is null nothing is shown; otherwise the status code is
						// also logged, but only in debug builds.
						Bundle bundle = (Bundle)(rev.obj);
						if(bundle!=null){
							try{
								int StateCode = bundle.getInt(cfg_key.KEY_STATECODE);
								switch(StateCode){
								case 409:
									//已经有这个用户名了
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											notice_name_repeat.setVisibility(View.VISIBLE);
										}
									});
									break;
								case 406:
									ToastHelper.SendToastMessage(BackgroundService.message_queue, "昵称格式不合法,不能包含标点符号和空格");
									break;
								default:break;
								}
								if(lg.isDebug()){
									lg.e(lg.fromHere(), "MODEFY_NAME","StataeCode = "+StateCode);
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		nt.start();
	}
	
	
	/**
	 * Opens the avatar step with a slide-in animation without finishing this activity; onResume
	 * closes this screen later, once registration has succeeded.
	 */
	public void nextPage(){
		Intent i = new Intent();
    	i.setClass(this , RegisterCreateAvatar.class);
    	startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		//如果点击非输入框的区域,则隐藏键盘
		HideKeyboard();
		// A touch that no child view consumes reaches here and hides the keyboard; returning false
		// reports the event as unhandled.
		return false;
	}
	
	
	public void HideKeyboard(){
		try{
			// imm is created lazily and shared with ShowKeyBoard, whichever of the two runs first.
			if(imm ==null){
				imm = (InputMethodManager)this.getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			// When no view has focus, getCurrentFocus returns null; the resulting exception is
			// caught and printed, and the keyboard stays as it is.
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	
	public void ShowKeyBoard(View view){
	    try{
	    	 // Focus is requested first so the soft keyboard attaches to this view.
	    	 view.requestFocus();
	    	 if (imm == null){
	    		 imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	 }
	    	 imm.showSoftInput(view, 0);
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	
	
	public void InitMessageQueue(){
		message_queue = new Handler() {
			@Override
			public void handleMessage(Message msg) {
    			int what = msg.what;
    			// Every message posted to this handler is passed unchanged to DispatchMessage.
    			DispatchMessage(msg);
			}
        };
  }
}
