/*
 * Shows an upgrade prompt built from the version info JSON stored in config under KEY_VERSIONINFO:
 * the version number in one text line and the change log as a bulleted list. The Update button
 * posts message 177 to BackgroundService and closes the screen, while the cancel button only
 * closes it. While the screen is in front, PlayService's run-in-background flag is cleared, and it
 * is set again on pause.
 */
package com.jallemex.Muzzik.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.IconButton;
import com.umeng.analytics.MobclickAgent;

import config.cfgVersion;
import config.cfg_Font;
import config.cfg_key;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class Upgrade extends BaseActivity {
	private String path;
	private String version;
	private String Description;
	String Tag = "DownloadAppRemind";
	/**
	 * Parsed in onCreate and read again by ShowUpdateInfo; it stays null if the stored string does
	 * not parse.
	 */
	JSONObject appInfo ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_download_app_remind);
		String jsonString = ConfigHelper.ReadConfig(getApplicationContext(), cfg_key.KEY_VERSIONINFO);
		try {
			appInfo = new JSONObject(jsonString);
			version = appInfo.getString(cfg_key.KEY_VERSIONNUM);
		} catch (Exception e) {
			if(lg.isDebug()){
				e.printStackTrace();
			}
		}
		if(lg.isDebug()){
			lg.i(lg.fromHere(),"path",path);
			lg.i(lg.fromHere(),"vers",version);
			lg.i(lg.fromHere(),"jsonString",""+jsonString);
		}
		TextView TV_version = (TextView)findViewById(R.id.download_version);
		// The text is Chinese or English depending on UserProfile.isChinese(). If parsing failed,
		// version is null, and string concatenation prints it as "null".
		UIHelper.InitTextView(getApplicationContext(), TV_version, 0, 
				13.0F, cfg_Font.FontColor.Alert.FONT_COLOR_UPDATE_NOTICE, 
				UserProfile.isChinese()?"更新你的软件到最新版本 "+version:"Update Muzzik to version "+version);
		
		IconButton Update = (IconButton)findViewById(R.id.update);
		Update.setBackgroundResource(R.drawable.xselector_alert_yesno);
		Update.setIcon(R.drawable.icon_alert_yes);
		Update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackgroundService.PostEmptyMessage(177);
				finish();
			}
		});
		
		IconButton cancel = (IconButton)findViewById(R.id.cancel);
		cancel.setBackgroundResource(R.drawable.xselector_alert_yesno);
		cancel.setIcon(R.drawable.icon_alert_no);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ShowUpdateInfo(path, version, Description);
	}
	
	/**
	 * Joins each entry's "info" with "\r\n", each led by a bullet and five spaces, so entries "A"
	 * and "B" give "●     A\r\n●     B". The array is LUC.updateLogs when
	 * cfgVersion.isLucVersion() is true and KEY_CHANGE_LOG otherwise. Any failure, including a
	 * null appInfo, is caught and leaves the description unset.
	 */
	public void ShowUpdateInfo(String path, String version, String description){
		TextView TV_description = (TextView)findViewById(R.id.download_desciption);
		try {
			// Lets a change log longer than the view scroll inside the TextView.
			TV_description.setMovementMethod(ScrollingMovementMethod.getInstance());
			JSONArray jsonArray;
			if(cfgVersion.isLucVersion()){
				jsonArray = appInfo.getJSONArray(cfg_key.LUC.updateLogs);
			}else{
				jsonArray = appInfo.getJSONArray(cfg_key.KEY_CHANGE_LOG);
			}
			String s = "";
			for(int i =0;i<jsonArray.length();i++){
				JSONObject item = jsonArray.getJSONObject(i);
				if(i!=0){
					s+="\r\n";
				}
				s+="●"+"     "+item.getString("info");
			}
			UIHelper.InitTextView(getApplicationContext(), TV_description, 0, 
					17, cfg_Font.FontColor.Alert.FONT_COLOR_DEFAULT, s);
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		// The flag is cleared on resume and set again in onPause, so it stays set only while this
		// screen is not in front.
		PlayService.clearRunInBackground();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		PlayService.setRunInBackground();
	}
	
}
