/*
 * Shows one font choice as a preview image with either a download button or a progress bar.
 * setData reads type, name, URL and progress from a map and chooses which control is visible, then
 * setFontTypeName picks the preview drawable from the name. Tapping download logs the action and,
 * only when a Handler is registered, hides the button, resets the bar to 0 and sends message 12325
 * carrying the URL.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_key;

import java.util.HashMap;

import profile.UserProfile;

import util.FileHelper;
import util.net.Analyser;
import util.ui.UIHelper;

public class FontListItem extends RelativeLayout {
	 ImageView font_type_name;
	 RelativeLayout download;
	 DownloadProgress download_progress;
	 Handler message_queue;
     /**
      * Both are filled by setData and read at tap time, so a reused row downloads the font it last
      * showed.
      */
     String downloadUrl = "";
     String fontName = "";
    
	public void register(Handler msg_q) {
		message_queue = msg_q;
	}
   
	public FontListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public FontListItem(Context context) {
		this(context, null);
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().  
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.font_list_item, this);
        
        font_type_name = (ImageView) findViewById(R.id.font_type_name);
        download = (RelativeLayout) findViewById(R.id.download);
        download_progress = (DownloadProgress) findViewById(R.id.download_progress);
        
        // The bar starts hidden; setData decides later.
        download_progress.setVisibility(View.GONE);
        
        UIHelper.setImageViewResource(getContext(), (ImageView) findViewById(R.id.icon_download), R.drawable.icon_download_font);
        
        download.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			//下载字体
    			Analyser.submitDataACCMULATEToUmeng(getContext(), cfg_key.UserAction.KEY_UA_DOWNLOAD_FONT, fontName);

	   			Message msg = new Message();
	   			msg.what = 12325;
	   			msg.obj = downloadUrl;
	   			
				// Without a Handler nothing changes on screen and the button stays available.
				if (message_queue != null) {
					download.setVisibility(View.GONE);
					
					download_progress.setProgress(0);
					download_progress.setVisibility(View.VISIBLE);
					
					message_queue.sendMessage(msg);
				}
    		}
    	});
        
        // The button starts hidden and only setData shows it.
        hideDownloadButton();
	}
	
	public void setData(HashMap<String, Object> data) {
		String type = (String) data.get(cfg_key.KEY_TYPE);
		
		fontName = (String) data.get(cfg_key.KEY_NAME);
		downloadUrl = (String) data.get(cfg_key.KEY_URL);
		
		// Reset first because rows are reused and the button may still be showing for a previous
		// font.
		hideDownloadButton();
		
		// Local fonts never show download controls.
		if(!type.equals(cfg_key.KEY_LOCAL)) {
			
			// Progress must be stored as an Integer; it is read only for non-local fonts.
			int progress = (Integer) data.get(cfg_key.KEY_PROGRESS);
			
			// A font file already in UserProfile.getFontDir() hides the bar whatever the progress
			// value.
			if(!FileHelper.isFileExist(UserProfile.getFontDir() + fontName)) {
				// Progress 0 shows the button, 100 hides both controls, and any other value, e.g.
				// 40, shows the bar at 40.
				if(progress == 0) {
					download_progress.setVisibility(View.GONE);
					showDownloadButton();
				}
				else if(100 == progress) {
					download_progress.setVisibility(View.GONE);
				}
				else {
					download_progress.setVisibility(View.VISIBLE);
					download_progress.setProgress(progress);
				}
			}
			else {
				download_progress.setVisibility(View.GONE);
			}
		}
		else { 
			download_progress.setVisibility(View.GONE);
		}
		
		setFontTypeName(fontName);
	}
	
	private void setFontTypeName(String fontName) {
		// Names not matched below keep the copperplate preview.
		int resId = R.drawable.icon_fonttype_copperplate ;

		if(fontName.equals("Bold")) {
			resId = R.drawable.icon_fonttype_bold;
		}
		else if(fontName.equals("Copperplate")) {
			resId = R.drawable.icon_fonttype_copperplate;
		}
		else if(fontName.equals("Bluehigh")) {
			resId = R.drawable.icon_fonttype_blue_high;
		}
		else if (fontName.equals("calico_cyrillic")) {
			resId = R.drawable.icon_fonttype_calico_cyrillic;
		}
		else if(fontName.equals("kilsonburg")) {
			resId = R.drawable.icon_fonttype_kilsonburg;
		}
		else if(fontName.equals("HLThuphap")) {
			resId = R.drawable.icon_fonttype_hlt_hup_hap;
		}
		else if(fontName.equals("SongTiHeiTi")) {
			resId = R.drawable.icon_fonttype_song_ti_hei_ti;
		}
		else if(fontName.equals("FangZhengLiBianFanTi")) {
			resId = R.drawable.icon_fonttype_fang_zheng_li_bian_fan_ti;
		}
		
		else if(fontName.equals("HanYiYanKaiTi")) {
			resId = R.drawable.icon_fonttype_han_yi_yan_kai_ti;
		}
		else if(fontName.equals("HuaKangWaWaTi")) {
			resId = R.drawable.icon_fonttype_hua_kang_wa_wa_ti;
		}
		else if(fontName.equals("FangZhengShuSong")) {
			resId = R.drawable.icon_fonttype_fang_zheng_shu_song;
		}
		else if(fontName.equals("HYQuanTangShiF")) {
			resId = R.drawable.icon_fonttype_hy_quan_tang_shif;
		}
		
		
		UIHelper.setImageViewResource(getContext(), font_type_name, resId);
	}
	
	private void showDownloadButton() {
		download.setVisibility(View.VISIBLE);
	}
	
	private void hideDownloadButton() {
		download.setVisibility(View.GONE);
	}
}
