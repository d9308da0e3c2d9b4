/*
 * Congratulates the user on being the first to share a song. The message is identified by the
 * KEY_MSGID extra, and without that extra the activity finishes at once. onCreate creates a
 * Handler, then binds the views and registers the music item on it, then registers broadcast
 * receivers that feed the same Handler. DispatchMessage sends like and unlike requests to TwHelper
 * with an analytics event, turns player codes into musicArea state changes, and redraws the avatar
 * on one code. setData fills the avatar, music item and divider colour from the TwDetailPool
 * cache. The back key closes the dialog without animation.
 */
package com.jallemex.Muzzik.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.NormalMusicItem;
import com.umeng.analytics.MobclickAgent;

import config.cfg_key;

import java.util.HashMap;

import model.TwDetailPool;
import profile.UserProfile;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.TwHelper;
import util.ui.UIHelper;

public class FirstyPostDialog extends BaseActivity {
	Context mContext;
	
	String msgid;
	HashMap<String,Object> data;
	Handler message_queue;
	NormalMusicItem musicArea;
	TextView inspire_words;
	TextView title;
	TextView msg;
	final int REQUEST_MOVE_TW = 68;
	final int REQUEST_UN_MOVE_TW = 1069;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_notice_first_post);
		
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		// Without a message id the activity finishes before creating the handler, binding views or
		// registering any broadcast.
		if(getIntent().getExtras().containsKey(cfg_key.KEY_MSGID)){
			msgid = getIntent().getExtras().getString(cfg_key.KEY_MSGID);
			
			mContext = getApplicationContext();
			// The handler must exist before init and registerBrocast, because both pass
			// message_queue on: to musicArea and to each receiver.
			initMessageQueue();
			
			init();
			
			registerBrocast();
		}else{
			finish();
		}
	}
	

	
	@Override
	public void registerBrocast() {
		super.registerBrocast();
		addImageBrocast();
		AddPlayerBrocast();
		// brocast_types and brocats_codes are paired by index, so they must have the same length.
		// Each receiver is kept in receivers.
		for (int i = 0, len = brocast_types.size(); i < len; i++) {
			receivers.add(super.registerBrocast(message_queue,
					brocast_types.get(i), brocats_codes.get(i)));
		}
	}
	
	private void initMessageQueue() {
		// Created during onCreate, so handleMessage runs on the main thread and may touch views
		// directly.
		message_queue = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}

		};
	}
	
	@Override
	public void DispatchMessage(Message msg) {
		// Codes 68 and 1069 expect a Bundle in msg.obj. Both log the same "LIKE" event. The
		// remaining codes only change what musicArea or the avatar shows.
		switch (msg.what) {
		case REQUEST_MOVE_TW:
			Bundle MoveInfo_message = (Bundle) msg.obj;
			TwHelper.RequestMovdTw(MoveInfo_message);
			Analyser.submitEventToUmeng(getApplicationContext(), "LIKE", Tag);
			break;
		case REQUEST_UN_MOVE_TW:
			Bundle UnMoveInfo_message = (Bundle) msg.obj;
			TwHelper.RequestUnMoveTw(UnMoveInfo_message);
			Analyser.submitEventToUmeng(getApplicationContext(), "LIKE", Tag);
			break;
		case 8220 :
			musicArea.Loading();
			break;
		case 8221 :
			musicArea.Play();
			break;
		case 8222 :
		case 8227 :
		case 8260 :
			musicArea.Stop();
			break;
		case 8237:
			UIHelper.IninAvatar((ImageView) findViewById(R.id.avatar), UserProfile.getId(), UserProfile.getImg());
		}
	}
	
	public void init(){
		if(lg.isDebug())lg.e(lg.fromHere(), "init", "FUNCTION CALL");
		RelativeLayout qzone = (RelativeLayout) findViewById(R.id.icon_share_to_qzone);
		RelativeLayout moment = (RelativeLayout) findViewById(R.id.icon_share_to_moment);
		RelativeLayout weibo = (RelativeLayout) findViewById(R.id.icon_share_to_weibo);
		title = (TextView) findViewById(R.id.title);
		msg = (TextView) findViewById(R.id.msg);
		inspire_words = (TextView) findViewById(R.id.inspire_words);
		musicArea = (NormalMusicItem) findViewById(R.id.music_area);
		// The music item gets the shared handler and a prefix made from Tag plus ":".
		musicArea.register(message_queue , Tag + ":");
		
		UIHelper.InitTextView(mContext, title, Typeface.NORMAL, 20, Color.rgb(0x55, 0x55, 0x55), "恭喜 " + UserProfile.getName());
		UIHelper.InitTextView(mContext, msg, Typeface.NORMAL, 15, Color.rgb(0x77, 0x77, 0x77), "你第一个分享了这首歌，所以一周内任何人再分享，你的头像会出现在这首歌的详情页面，让所有人看到，换句话说：这首歌这周和你有关！");
				
        try {
			// A failure inside setData is swallowed here, so the dialog still shows with whatever
			// was filled before the exception.
			setData();
		} catch (Exception e) {
			if(lg.isDebug())e.printStackTrace();
		}
		
	}
	
	/**
	 * Only the field is replaced; nothing here registers musicArea or the receivers again with the
	 * new handler.
	 */
	public void register(Handler msgQ){
		message_queue = msgQ;
	}
	
	@Override
    public void onResume() {
		super.onResume();
		if(lg.isDebug())
			lg.i(lg.fromHere(),"","onResume() ");
    	MobclickAgent.onPageStart(Tag);
    	MobclickAgent.onResume(getApplicationContext());
    	Analyser.submitEventToUmeng(getApplicationContext(), Tag, "" + Tag + ".onResume");
    }
    
    @Override
    public void onPause() {
		super.onPause();
    	MobclickAgent.onPageEnd(Tag);
    	MobclickAgent.onPause(getApplicationContext());
    }
    


	public void setData(){
		if(lg.isDebug())lg.e(lg.fromHere(), msgid, "---*--- setData ---*---");
		// Data comes only from the in-memory pool; nothing is fetched when msgid is missing from
		// it.
		if(TwDetailPool.isContain(msgid)){
			data = TwDetailPool.getTwDetailInfo(msgid);
			if(lg.isDebug())lg.e(lg.fromHere(), msgid, "" + data);
			UIHelper.IninAvatar((ImageView) findViewById(R.id.avatar), UserProfile.getId(), UserProfile.getImg());
			musicArea.setData(data, false, false);
			// The unboxing cast throws if the key is absent. The exception propagates to init's
			// catch, and inspire_words is then left without its text.
			int iColor=(Integer)data.get(cfg_key.KEY_MUSICCOLOR);
			switch(iColor)
			{
			case 1:
					((RelativeLayout) findViewById(R.id.time_line_msg_music_div_line))
					.setBackgroundResource(R.drawable.bg_div_timeline_msg_pink);
					break;
			case 2:
					((RelativeLayout) findViewById(R.id.time_line_msg_music_div_line))
					.setBackgroundResource(R.drawable.bg_div_timeline_msg_orange);
					break;
			// Any value other than 1 or 2 falls through to case 0, so 5 shows the blue divider
			// just as 0 does.
			default:
			case 0:
					((RelativeLayout) findViewById(R.id.time_line_msg_music_div_line))
					.setBackgroundResource(R.drawable.bg_div_timeline_msg_blue);
					break;
			}
		}else{
			// On a miss, the avatar, music item and divider are left as laid out, but the inspire
			// text below is still set.
			if(lg.isDebug())lg.e(lg.fromHere(), msgid, "not in pool");
		}
		
		UIHelper.InitTextView(mContext, inspire_words, Typeface.NORMAL, 15, Color.rgb(0x77, 0x77, 0x77), "炫耀一下，这首歌这周和你有关！好任性");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
	        finish();
	        // The "nothing" animations suppress the exit transition. Returning true stops the
	        // default back handling from also running.
	        overridePendingTransition(R.anim.nothing, R.anim.nothing);
	        return true;
	    }
		return super.onKeyDown(keyCode, event);
	}	
}
