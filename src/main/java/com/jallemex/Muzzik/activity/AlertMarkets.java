package com.jallemex.Muzzik.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.SelectMarketAdapter;
import com.umeng.analytics.MobclickAgent;

import config.cfg_key;

import java.util.ArrayList;
import java.util.List;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class AlertMarkets extends BaseActivity{
	
    ListView listview;
    SelectMarketAdapter adapter;
    PackageManager packageManager;
    
    /**
     * Package names of the installed stores that getCount found, in the order the adapter receives
     * them.
     */
    ArrayList<String> arr = new ArrayList<String>();
    /**
     * Known store package names, each compared exactly against the installed package names.
     */
    String wandoujia = "com.wandoujia.phoenix2";
    String qq ="com.tencent.android.qqdownloader";
    String xiaomi = "com.xiaomi.market";
    String baidu = "com.baidu.appsearch";
    String lenovo = "com.lenovo.leos.appstore";
    String anzhi = "cn.goapk.market";
    String AppChina = "com.yingyonghui.market";
    String oppo = "com.oppo.market";
    String qihu360 = "com.qihoo.appstore";
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		setContentView(R.layout.alert_apps);
		
		ImageView img = (ImageView)findViewById(R.id.title);
		img.setImageResource(R.drawable.title_select_market);
		
		// Has to run before setMessageQueue below hands the Handler to the adapter.
		initMessageQueue();
		packageManager = getPackageManager();
		listview = (ListView)findViewById(R.id.apps_listview);
		adapter = new SelectMarketAdapter(getApplicationContext());
		try{
			listview.setAdapter(adapter);
			getCount();
			adapter.notifyDataSetChanged();
			adapter.setMessageQueue(message_queue);
		}catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	Handler message_queue;
	public void initMessageQueue()
	{
		message_queue = new Handler()
		{

			@Override
			public void handleMessage(Message msg) {
				// Messages that carry no Bundle are ignored.
				final Bundle bundle = (Bundle)msg.obj;
				if( bundle != null )
				{
					String name = bundle.getString(cfg_key.KEY_NAME);	
					
					if(lg.isDebug())lg.i(lg.fromHere(), "handleMessage", "name = "+name);
					
					boolean isOpenMarketSuccess = true;
					try{
						Intent i = new Intent();
						// The link is built from this app's own package name, so the store opens
						// this app's page.
						Uri uri = Uri.parse("market://details?id="+getApplicationContext().getPackageName());
						 Intent it = new Intent(Intent.ACTION_VIEW, uri);
						 // setPackage confines the view intent to the chosen store, so a store
						 // that cannot handle the link makes startActivity throw instead of a
						 // chooser appearing.
						 it.setPackage(name);
						 startActivity(it); //在应用市场中打开本应用的详情页
					}catch( Exception e )
					{
						e.printStackTrace();
						isOpenMarketSuccess  = false;
					}
					
					if( !isOpenMarketSuccess )
					{
						Intent i = new Intent();
						 i = packageManager.getLaunchIntentForPackage(name);	
						 startActivity(i); //打开失败时，启动所选的应用市场
					}
				}
			}			
		};
	}
	
	/**
	 * Walks the installed packages once and inserts each matching store at index 0, so the list
	 * comes out reversed: stores found as A then B are shown as B, A. The package manager lists
	 * each package once, so no store repeats.
	 */
	public void getCount()
	{
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
		int len = packages.size();
		for (int i = 0; i < len; i++) 
		{
			PackageInfo packageInfo = packages.get(i);
			// 只统计非系统应用
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) 
			{ 
				if( baidu.equals(packageInfo.packageName) )
				{
				    arr.add(0,baidu);
				}
				else if( wandoujia.equals(packageInfo.packageName) )
				{
					arr.add(0,wandoujia);
				}
				else if( xiaomi.equals(packageInfo.packageName) )
				{
					arr.add(0, xiaomi);
				}
				else if( qq.equals(packageInfo.packageName) )
				{
					arr.add(0,qq);
				}
				else if( anzhi.equals(packageInfo.packageName) )
				{
					arr.add(0,anzhi);
				}
				else if( AppChina.equals(packageInfo.packageName) )
				{
					arr.add(0,AppChina);
				}
				else if( lenovo.equals(packageInfo.packageName) )
				{
					arr.add(0,lenovo);
				}
				else if( oppo.equals(packageInfo.packageName) )
				{
					arr.add(0,oppo);
				}
				else if( qihu360.equals(packageInfo.packageName) )
				{
					arr.add(0,qihu360);
				}
			}
		}
		
		adapter.setCount(arr);
		if(lg.isDebug())lg.i(lg.fromHere(), "INFO", "arr.size() = "+arr.size());
	}

	

	public void onDestroy()
	{
		super.onDestroy();
	
	}

	/**
	 * Back closes the popup with the fade-out animation and the key is still passed to the base
	 * class; other keys go only to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch( keyCode )
		{
			case KeyEvent.KEYCODE_BACK:
				finish();	
				overridePendingTransition(R.anim.nothing, R.anim.disappear);
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this); 
	}
	 	
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
