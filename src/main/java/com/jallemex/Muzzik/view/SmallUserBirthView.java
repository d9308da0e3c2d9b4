/*
 * Shows a small profile row with a birthday and either a school or a company, each next to an
 * icon. The constructor inflates the layout and init styles both labels. setData fills the row
 * from a map and reports whether anything was shown.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfgVersion;
import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

public class SmallUserBirthView extends RelativeLayout{
	Context mContext;
	String Tag = "SmallUserBirthView";
	
	TextView tv_edu;
	TextView tv_birth;
	Handler message_queue;

	public SmallUserBirthView(Context context) {
		this(context, null);
	}
	
	public SmallUserBirthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.small_udetail_birth, this);
		init();
	}
	
	public void init(){
		tv_edu = (TextView) findViewById(R.id.udetail_edu);
		tv_birth = (TextView) findViewById(R.id.udetail_birth);
		UIHelper.InitTextView(mContext, tv_edu, 3, 12.0F, cfg_Font.FontColor.UserDetail.FONT_COLOE_BIRTH, "");
		UIHelper.InitTextView(mContext, tv_birth, 3, 12.0F, cfg_Font.FontColor.UserDetail.FONT_COLOE_BIRTH, "");
	}
	
	/**
	 * Returns true if the birthday or the school/company part was filled. A null map throws inside
	 * the try, so the result is false.
	 */
	public boolean setData(HashMap<String , Object> data){
		boolean hasData = false;
		try {
			if(data.containsKey(cfg_key.KEY_BIRTHDAY)){
				try {
					((ImageView)findViewById(R.id.udetail_birth_tag)).setVisibility(View.VISIBLE);
					// The birthday value's type depends on the version: a String in the Luc
					// version and a Long otherwise. A mismatch throws a ClassCastException, which
					// the inner catch absorbs, leaving hasData unchanged.
					if(cfgVersion.isLucVersion()){
						String birth = DataHelper.getDayFromTimeStamp((String)data.get(cfg_key.KEY_BIRTHDAY));
						// Dashes in the formatted day become dots.
						tv_birth.setText(birth.replace('-', '.'));
					}else{
					tv_birth.setText(DataHelper.getBirthDayFromServerTimeStamp((Long)data.get(cfg_key.KEY_BIRTHDAY)));
					}
					hasData = true;
				} catch (Exception e) {
					if(lg.isDebug())
					e.printStackTrace();
				}
			}
			// Counts only non-empty strings. A non-String value throws into the outer catch, so
			// the result keeps whatever was set before.
			if((data.containsKey(cfg_key.KEY_SCHOOL) && ((String)data.get(cfg_key.KEY_SCHOOL)).length() > 0) 
			||(data.containsKey(cfg_key.KEY_COMPANY) && ((String)data.get(cfg_key.KEY_COMPANY)).length() > 0)){
				((ImageView)findViewById(R.id.udetail_edu_tag)).setVisibility(View.VISIBLE);
				tv_edu.setVisibility(View.VISIBLE);
				if(data.containsKey(cfg_key.KEY_SCHOOL) && ((String)data.get(cfg_key.KEY_SCHOOL)).length() > 0){
				tv_edu.setText((String) data.get(cfg_key.KEY_SCHOOL));
				}
				// Runs after the school branch, so a company replaces the school text and switches
				// the icon to the company one.
				if(data.containsKey(cfg_key.KEY_COMPANY) && ((String)data.get(cfg_key.KEY_COMPANY)).length() > 0){
					tv_edu.setText((String) data.get(cfg_key.KEY_COMPANY));
					((ImageView)findViewById(R.id.udetail_edu_tag)).setImageResource(R.drawable.icon_udetail_company);
				}
				hasData = true;
			}else{
				((ImageView)findViewById(R.id.udetail_edu_tag)).setVisibility(View.GONE);
				tv_edu.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			if(lg.isDebug())
				e.printStackTrace();
		}
		return hasData;
	}
}
