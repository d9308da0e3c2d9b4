/*
 * Shows a yes/no dialog and hands the choice back to the caller as an integer "result" extra. Both
 * buttons finish with RESULT_OK, so callers must tell yes from no by that extra and not by the
 * result code. Yes sends back the caller's own extras plus result 1, and no sends a bare intent
 * with result 0. Resume and pause report to the Umeng agent and toggle PlayService's background
 * flag.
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

import service.PlayService;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class AlertPhone extends BaseActivity 
{

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
        Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_phone);
        InitPannel();
    }
    
    

    private void InitPannel()
    {
    	//设置标题图片，只显示中文
    	ImageView title = (ImageView) this.findViewById(R.id.title);
    	title.setImageResource(R.drawable.title_ask_phone_zh);
    	
    	IconButton Call = (IconButton) this.findViewById(R.id.call);
    	Call.setBackgroundResource(R.drawable.xselector_alert_yesno);
    	Call.setIcon(R.drawable.icon_alert_yes);
    	Call.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Copies the extras this activity was started with, so the caller gets its own
				// data back next to the choice.
				Intent i = DataHelper.BundleToIntent(getIntent().getExtras());
				i.putExtra("result", 1);
				AlertPhone.this.setResult(Activity.RESULT_OK, i);
				AlertPhone.this.finish();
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
				AlertPhone.this.setResult(Activity.RESULT_OK, i);
				AlertPhone.this.finish();
			}
		});
		
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	MobclickAgent.onResume(this);
    	// Together with setRunInBackground in onPause, this keeps PlayService's flag matching
    	// whether this dialog is in front.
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
