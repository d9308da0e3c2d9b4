/*
 * Shows a read-only profile of the user whose uid arrives in the Intent extras, built entirely
 * from the cached user detail record stored under that uid; the screen makes no network request.
 * Each optional row is hidden when the record lacks its field, so the layout shrinks to the data
 * present. onCreate builds the handler first, then the views, fills them, and finally registers
 * broadcast receivers that deliver to that handler. Every message then passes to BaseActivity's
 * DispatchMessage.
 */
package com.jallemex.Muzzik.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.view.LeftAlignMuiscStyle;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.umeng.analytics.MobclickAgent;

import config.cfgVersion;
import config.cfg_astros;
import config.cfg_cache;
import config.cfg_key;

import org.json.JSONArray;
import org.json.JSONObject;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;

public class UserInfoDetail extends BaseActivity{
	TextView name,gender,company,birthday,school,constellation;
	NormalTitleView header;
	String uid;
	Handler message_queue;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		// Without a uid there is nothing to show, so the screen closes before any layout is set,
		// and the return keeps the rest of onCreate from running.
		if(getIntent()==null || getIntent().getExtras()==null || !getIntent().getExtras().containsKey(cfg_key.KEY_UID)){
			finish();
			return;
		}
		uid = getIntent().getExtras().getString(cfg_key.KEY_UID);
		setContentView(R.layout.activity_userinfo_detail);
		initMessageQueue();
		initPannel();
		setData();
		registerBrocast();
		// Receivers are made after initMessageQueue so they get a non-null handler. The i-th entry
		// of brocast_types pairs with the i-th code in brocats_codes, so the code list needs at
		// least as many entries.
		int len = brocast_types.size();
		for(int i=0;i<len;i++){
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i)));
		}
	}
	
	public void initMessageQueue(){
		message_queue = new Handler(){
			@Override
			public void handleMessage(Message msg){
				DispatchMessage(msg);
			}
		};
		super.message_queue = message_queue;
	}
	
	public void DispatchMessage(Message msg){
		// Message 8195 only adds a debug log of its "url"; every case, that one included, ends in
		// the base class handler.
		switch(msg.what){
			case 8195 :
				Bundle bundle =(Bundle) msg.obj;
				if(lg.isDebug()){
					lg.i(lg.fromHere(),"PAGE_SWITCH","url = "+bundle.getInt("url"));
				}
				switch(bundle.getInt("url")){
					default:
						super.DispatchMessage(msg);
				}
				break;
			default: 
				super.DispatchMessage(msg);
		}
	}

	public void initPannel(){
		header = (NormalTitleView)findViewById(R.id.header);
		header.setTitle(R.drawable.title_userinfo_detail);
		header.register(message_queue,Tag);
		header.hideBtn();
		super.message_queue = message_queue;
		
		
		name = (TextView)findViewById(R.id.userinfo_name);
		gender = (TextView)findViewById(R.id.userinfo_gender);
		school = (TextView)findViewById(R.id.userinfo_school);
		company = (TextView)findViewById(R.id.userinfo_company);
		birthday = (TextView)findViewById(R.id.userinfo_birth);
		constellation = (TextView)findViewById(R.id.userinfo_constellation);
		
		// All six value fields share one gray, rgb(85, 85, 85).
		name.setTextColor(Color.rgb(85, 85, 85));
		gender.setTextColor(Color.rgb(85, 85, 85));
		school.setTextColor(Color.rgb(85, 85, 85));
		company.setTextColor(Color.rgb(85, 85, 85));
		birthday.setTextColor(Color.rgb(85, 85, 85));
		constellation.setTextColor(Color.rgb(85, 85, 85));

		initNotifyer();
	}
	
	
	/**
	 * If the cache is empty, the fields stay as laid out. Any exception stops filling at that
	 * point, and the rows after it keep their layout defaults.
	 */
	public void setData(){
		try {
			String cache = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, getApplicationContext(), uid);
			if(!DataHelper.IsEmpty(cache)){
				UserDetailAckData data = new UserDetailAckData();
				if(data.GetData(new JSONObject(cache))!=null){
					name.setText(data.GetValuefromKey(cfg_key.KEY_UNAME));
					// Any gender value other than KEY_MALE, including a missing one, gets the
					// second label.
					gender.setText(cfg_key.KEY_MALE.equals(data.GetValuefromKey(cfg_key.KEY_GENDER))?"男":"女");
					// Contains is checked first, so length() is never called on an absent value;
					// an empty school hides the row just as a missing one does.
					if(!data.Contains(cfg_key.KEY_SCHOOL)||data.GetValuefromKey(cfg_key.KEY_SCHOOL).length()<=0){
						((RelativeLayout)findViewById(R.id.school_area)).setVisibility(View.GONE);
					}else{
						school.setText(data.GetValuefromKey(cfg_key.KEY_SCHOOL));
					}
					if(!data.Contains(cfg_key.KEY_COMPANY)||data.GetValuefromKey(cfg_key.KEY_COMPANY).length()<=0){
						((RelativeLayout)findViewById(R.id.company_area)).setVisibility(View.GONE);
					}else{
						company.setText(data.GetValuefromKey(cfg_key.KEY_COMPANY));
					}
					if(!data.Contains(cfg_key.KEY_BIRTHDAY)){
						((RelativeLayout)findViewById(R.id.birth_area)).setVisibility(View.GONE);
					}else{
						// When isLucVersion() is true, a day string is taken from the timestamp
						// and every '-' becomes '.', so "1990-05-01" shows as "1990.05.01".
						// Otherwise the value is read as a long server timestamp.
						if(cfgVersion.isLucVersion()){
							String birth = DataHelper.getDayFromTimeStamp(data.GetValuefromKey(cfg_key.KEY_BIRTHDAY));
							birthday.setText(birth.replace('-', '.'));
						}else{
							birthday.setText(DataHelper.getBirthDayFromServerTimeStamp(data.GetLong(cfg_key.KEY_BIRTHDAY)));
						}
					}
					if(!data.Contains(cfg_key.KEY_CONSTELLATION)){
						((RelativeLayout)findViewById(R.id.constellation_area)).setVisibility(View.GONE);
					}else{
						// The stored constellation value is shown through
						// cfg_astros.getAstorsToChinese.
						constellation.setText(cfg_astros.getAstorsToChinese(data.GetValuefromKey(cfg_key.KEY_CONSTELLATION)));
					}
					if(!data.Contains(cfg_key.KEY_MUSIC_STYLE)){
						((RelativeLayout)findViewById(R.id.interest_music_area)).setVisibility(View.GONE);
					}else{
						JSONArray jsonArray = (JSONArray) data.GetMetaData().get(cfg_key.KEY_MUSIC_STYLE);
						// A present but null or empty array hides the row, the same as a missing
						// key.
						if(jsonArray!=null&&jsonArray.length()>0){
							LeftAlignMuiscStyle musicStyle = (LeftAlignMuiscStyle)findViewById(R.id.edit_userinfo_music_style);
							musicStyle.setData(jsonArray);
						}else{
							((RelativeLayout)findViewById(R.id.interest_music_area)).setVisibility(View.GONE);
						}
					}
				}
			}
		} catch (Exception e) {
			if(lg.isDebug()){
				e.printStackTrace();
			}
		}  
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The Umeng session calls in onPause and onResume work as a pair.
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
}
