/*
 * Lets the user pick an installed music player and launches it. onCreate scans installed packages
 * against fixed package names and then picks one of two layouts. If the Xiaomi player is present,
 * a single icon handles the pick. Otherwise a list adapter shows the collected names. Either way,
 * a click sends a Bundle holding the package name to message_queue, whose handler starts that
 * package's launch intent. The handler must exist before either path hands it out.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.SelectPlayerAdapter;
import com.umeng.analytics.MobclickAgent;

import config.cfg_key;

import java.util.ArrayList;
import java.util.List;

import service.PlayService;

import util.ClickListener.ChosePlayerListner;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class AlertPlayers extends BaseActivity  
{
	/**
	 * Package names of matching players found by getCount, newest match first; Xiaomi and Baidu
	 * never go in here, they only set flags.
	 */
	ArrayList<String> arr = new ArrayList<String>();
	SelectPlayerAdapter adapter;
	PackageManager packageManager;
	ListView listview;

	/**
	 * 网易云音乐
	 */
	String netease = "com.netease.cloudmusic";

	/**
	 * 酷狗
	 */
	String kugou = "com.kugou.android";

	/**
	 * 酷我
	 */
	String kuwo = "cn.kuwo.player";

	/**
	 * 腾讯
	 */
	String qq = "com.tencent.qqmusic";

	String ttpod = "com.sds.android.ttpod";

	/**
	 * 百度
	 */
	String baidu = "com.ting.mp3.android";

	/**
	 * 小米音乐
	 */
	String xiaomi_music_packagename = "com.miui.player";
	/**
	 * Set by getCount; Baidu's flag later makes setData replace the whole list with Baidu alone.
	 */
	boolean hasBaiduPlayer = false;
	boolean hasXiaoMiPlayer = false;
	Handler message_queue;

	/**
	 * 页面初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		packageManager = getPackageManager();

		/**
		 * 初始化消息队列，选择播放器的逻辑就从这里走，订阅消息集合
		 */
		initMessageQueue();

		/**
		 * 遍历获取已经安装的播放器
		 */
		getCount();

		// The Xiaomi check wins over everything else: the list of other players is built but never
		// shown on this path.
		if (hasXiaoMiPlayer) {
			/**
			 * 如果有小米音乐播放器，则显示小米的界面
			 */
			setContentView(R.layout.alert_apps_xiaomi);

			/**
			 * 小米界面初始化
			 */
			initProfileForXiaomi();
		} else {
			setContentView(R.layout.alert_apps);

			/**
			 * 初始化应用管理器
			 */
			packageManager = getPackageManager();

			/**
			 * 初始化数据适配器
			 */
			listview = (ListView) this.findViewById(R.id.apps_listview);
			adapter = new SelectPlayerAdapter(getApplicationContext());

			/**
			 * 绑定适配器
			 */
			try {
				listview.setAdapter(adapter);
				// setData fills the adapter after it is attached, and notifyDataSetChanged makes
				// the list redraw with the new rows.
				setData();
				adapter.notifyDataSetChanged();
				/**
				 * 设置消息队列，接收点击事件
				 */
				adapter.setMessageQueue(message_queue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化小米播放器的界面
	 */
	public void initProfileForXiaomi() 
	{

		ImageView btn = (ImageView) this.findViewById(R.id.app_two_icon);
		btn.setOnClickListener(new ChosePlayerListner(message_queue,
				xiaomi_music_packagename));
	}

	/**
	 * 消息传递队列，接收listview响应事件的回调，并发送包名
	 */
	@SuppressLint("HandlerLeak")
	public void initMessageQueue() 
	{
		// Created on the UI thread, so the handler runs messages on the main looper, where
		// starting an activity is allowed.
		message_queue = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				//这里接收消息
				Object o = msg.obj;
				String name = null;
				if (o != null) 
				{
					// Assumes every message carries a Bundle; a null obj is ignored, and a
					// different type would throw outside the try.
					Bundle bundle = (Bundle) o;
					name = bundle.getString(cfg_key.KEY_NAME);
					if (lg.isDebug()) 
					{
						lg.i(lg.fromHere(), "handleMessage","name = " + name);
					}					
					try 
					{
						Intent intent = new Intent();
						//根据包名获取播放器的启动intent并启动播放器
						intent = packageManager.getLaunchIntentForPackage(name);
						startActivity(intent);
					}	
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}
		};

	}

	/**
	 * 初始化数据
	 */
	public void getCount() 
	{

		// 查询本地已经安装过的应用
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
		// 遍历
		for (int i = 0; i < packages.size(); i++) 
		{
			PackageInfo packageInfo = packages.get(i);
			//判断程序是否存在，利用packagename判断
			if (xiaomi_music_packagename.equals(packageInfo.packageName)) 
			{
				hasXiaoMiPlayer = true;
			} 
			else if (baidu.equals(packageInfo.packageName)) 
			{
				hasBaiduPlayer = true;
			} 
			else if (netease.equals(packageInfo.packageName)) 
			{

				// Inserting at index 0 reverses scan order: if netease is seen before kugou, the
				// list ends as [kugou, netease].
				arr.add(0, netease);
			} else if (ttpod.equals(packageInfo.packageName)) 
			{

				arr.add(0, ttpod);
			} else if (qq.equals(packageInfo.packageName)) 
			{

				arr.add(0, qq);
			} else if (kuwo.equals(packageInfo.packageName)) 
			{

				arr.add(0, kuwo);
			} else if (kugou.equals(packageInfo.packageName)) 
			{
				arr.add(0, kugou);
			}
		}
	}

	public void setData() 
	{
		try 
		{
			if (hasBaiduPlayer) 
			{
				// A Baidu install hides all other players, e.g. [qq, kuwo] becomes [baidu].
				arr.clear();
				arr.add(0, baidu);
			}
			adapter.setCount(arr);
			if (lg.isDebug()) 
			{
				lg.i(lg.fromHere(), "INFO", "arr.size() = "+ arr.size());
			}
		} catch (Exception e) 
		{
			if (lg.isDebug()) 
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			// Swaps in a custom exit animation; super is still called afterwards, so the default
			// back handling also runs.
			this.overridePendingTransition(R.anim.nothing, R.anim.disappear);
		}
		return super.onKeyDown(keyCode, event);
	}
	
    	@Override
	public void onResume()
	{
	super.onResume();
	MobclickAgent.onResume(this);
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
