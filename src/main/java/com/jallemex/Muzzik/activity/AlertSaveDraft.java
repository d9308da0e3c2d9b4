/*
 * Asks a yes/no question about saving a draft, reusing the delete dialog layout. The choice goes
 * back as an integer "result" extra: 20 for yes and 0 for no. Both buttons finish with RESULT_OK,
 * so the caller has to read the extra. Unlike the phone and re-post alerts, yes does not pass the
 * incoming extras back. Resume and pause report to the Umeng agent and toggle PlayService's
 * background flag.
 */
package com.jallemex.Muzzik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.IconButton;
import com.umeng.analytics.MobclickAgent;

import profile.UserProfile;

import service.PlayService;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class AlertSaveDraft extends BaseActivity 
{


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
        Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_delete);
        
        

        InitPannel();


        
    }
    
    private void InitPannel()
    {
    	//设置标题图片，中英文使用同一张图片
    	ImageView title = (ImageView) this.findViewById(R.id.title);
    	// Both branches set the same drawable, so language has no visible effect here.
    	if(UserProfile.isChinese())
    		title.setImageResource(R.drawable.title_ask_save_draft);
    	else
    		title.setImageResource(R.drawable.title_ask_save_draft);
    	
    	IconButton Delete = (IconButton) this.findViewById(R.id.delete);
    	Delete.setBackgroundResource(R.drawable.xselector_alert_yesno);
    	Delete.setIcon(R.drawable.icon_alert_yes);
    	Delete.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// A fresh intent is used, so any extras the caller passed in are not sent back
				// with the yes result.
				Intent i = new Intent();
				i.putExtra("result", 20);
				AlertSaveDraft.this.setResult(Activity.RESULT_OK, i);
				AlertSaveDraft.this.finish();
			}
		});
    	
    	IconButton cancel = (IconButton) this.findViewById(R.id.cancel);
    	cancel.setBackgroundResource(R.drawable.xselector_alert_yesno);
		cancel.setIcon(R.drawable.icon_alert_no);
		cancel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent();
				i.putExtra("result", 0);
				AlertSaveDraft.this.setResult(Activity.RESULT_OK, i);
				AlertSaveDraft.this.finish();
			}
		});
		
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	MobclickAgent.onResume(this);
    	PlayService.clearRunInBackground();
    }
    
    //程序挂起监听
    @Override
    public void onPause()
    {
    	super.onPause();
    	MobclickAgent.onPause(this);
    	PlayService.setRunInBackground();
    }
}
