/*
 * Lists the music files found in the user's encode directory, deletes one on request, and mirrors
 * the list to the play queue. For each file, initData looks up the file name as a key in the
 * cacheCloundMusic config, or else reads a JSON file of the same name from the "again" directory.
 * It turns that text into a row, sorts the rows newest first and hands the same list to PlayQueue
 * and the adapter. A single Handler routes play-state broadcasts to the adapter and header, and
 * opens the delete dialog whose answer returns through onActivityResult.
 */
package com.jallemex.Muzzik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.CacheMusicAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.umeng.analytics.MobclickAgent;

import config.cfg_cache;
import config.cfg_key;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

import profile.UserProfile;

import service.PlayService;

import util.DataHelper;
import util.FileHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.MuzzikMemoCache;

public class CacheMusic extends BaseActivity {
	CacheMusicAdapter adapter;
	ListView orgListView;
	/**
	 * Created on first use by getData; the adapter and PlayQueue get this same list object, so
	 * adding or removing rows here changes what they see.
	 */
	ArrayList<HashMap<String, Object>> orgData;
	NormalTitleView header;
	
	/**
	 * Stays null until initMessageQueue runs; initPannel and RegisterBrocast both pass it on.
	 */
	Handler message_queue = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_cache);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		// Must come before initPannel and RegisterBrocast, or the header and the broadcast
		// receivers would be given a null handler.
		initMessageQueue();
		initPannel();
		RegisterBrocast();
		// Deferred 80 ms on the handler, so initData fills the list only after initPannel has
		// already bound the adapter to it.
		message_queue.postDelayed(new Runnable() {

			@Override
			public void run() {
				initData();
			}
		}, 80);
		// Play-state messages are queued only when the service state is neither -1 nor 2.
		if (-1 != PlayService.getCurrentState() && 2 != PlayService.getCurrentState()) {
			// show loading state first, then the current play state
			message_queue.sendEmptyMessageDelayed(8220, 300);
			if (4 == PlayService.getCurrentState())
				message_queue.sendEmptyMessageDelayed(8227, 2000);
			else
				message_queue.sendEmptyMessageDelayed(8221, 2000);
		}
	}

	public void initMessageQueue() {
		message_queue = new Handler() {
			@Override
			public void handleMessage(final Message msg) {

				switch (msg.what) {
				// Each play-state case changes the adapter's state, then calls
				// notifyDataSetChanged so the rows redraw, then forwards the same message to the
				// header.
				case 8221:
					adapter.Play();
					adapter.notifyDataSetChanged();
					header.DispatchMessage(msg);
					break;
				case 8220:
					adapter.Loading();
					adapter.notifyDataSetChanged();
					header.DispatchMessage(msg);
					break;
				case 8222:
				case 8227:
				case 8260:
					adapter.Stop();
					adapter.notifyDataSetChanged();
					header.DispatchMessage(msg);
					break;
				case 8277:
					Analyser.submitUserActionToUmeng(
							getApplicationContext(),
							Tag,
							cfg_key.UserAction.KEY_UA_DELETE_CACHE_MUSIC);
					// arg1 carries the row index; onActivityResult reads it back from the result
					// intent under the same KEY_POSITION key.
					int position = msg.arg1;
					try {
						Intent intent = new Intent();
						intent.putExtra(cfg_key.KEY_POSITION, position);
						intent.setClass(CacheMusic.this, AlertDelete.class);
						CacheMusic.this.startActivityForResult(intent,
								1103);
					} catch (Exception e) {
						if (lg.isDebug())
							e.printStackTrace();
					}
					break;
				case 8230:
					break;
				case 12319:
					// Pushes the current list to the play queue again, starting at index 0.
					PlayQueue.reSetData(cfg_key.PageUse.KEY_PAGE_CACHE_MUSIC, getData(), 0);
					break;
				default:
					// Any code not handled here goes to the base activity's DispatchMessage.
					CacheMusic.this.DispatchMessage(msg);
				}
			}
		};
	}

	public void initPannel() {

		header = (NormalTitleView) findViewById(R.id.header);
		header.register(message_queue, Tag);
		header.setTitle(R.drawable.title_cache_music);
		orgListView = (ListView) findViewById(R.id.list);
		orgListView.setDivider(null);
		orgListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		try {
			adapter = new CacheMusicAdapter(getApplicationContext(), message_queue, getData(), 0);
			adapter.setAdapterName(Tag);
			orgListView.setAdapter(adapter);
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}

	}

	public void RegisterBrocast() {
		super.registerBrocast();
		addPlayerBrocast();
		// brocast_types and brocats_codes are read at the same index, so the codes list needs at
		// least as many entries as the types list.
		int len = brocast_types.size();
		for (int i = 0; i < len; i++) {
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue,
					brocast_types.get(i), brocats_codes.get(i)));
		}
	}

	public void initData() {

		try {
			File root = new File(UserProfile.getEncodeDir());
			// listFiles returns null if the directory is missing or unreadable; then no rows are
			// added, and an empty list is still pushed and counted below.
			File[] files = root.listFiles();
			if (files != null) {
				for (File f : files) {
					// The file name, suffix included, is both the config key and the name of the
					// fallback file in the "again" directory.
					String hashCode = DataHelper
							.GetFileNameFromFilePathWithSuffix(f.getPath());

					String cache = ConfigHelper
							.ReadConfig(cfg_cache.cacheCloundMusic,
									getApplicationContext(), hashCode);
					if (!DataHelper.IsEmpty(cache)) {
						
						tryAddCacheData(cache,
								f.lastModified() + "");
					} else {
						try {
							
							FileInputStream fin = new FileInputStream(
									UserProfile.getAgainDir() + hashCode);

							int length = fin.available(); 
							byte[] buffer = new byte[length]; 
							fin.read(buffer); 
							fin.close();
							// Decoded with the platform's default charset.
							String res = new String(buffer);
							if(lg.isDebug()){
								lg.i(lg.fromHere(), lg._FUNC_(), "res:" + res.toString());
							}

							
							tryAddCacheData(res, f.lastModified() + "");

						} catch (Exception e) {
							if (lg.isDebug())
								e.printStackTrace();

						}
					}
				}
			}

			// 通过修改时间来排序
			if (getData().size() > 0) {
				Collections.sort(getData(),
						new Comparator<HashMap<String, Object>>() {
							@Override
							public int compare(HashMap<String, Object> lhs,
									HashMap<String, Object> rhs) {
								// Sorts newest first. KEY_ADDDATE holds lastModified() as a
								// decimal string, so the ordering is by text: "999" sorts after
								// "1000". Equal stamps compare as equal.
								return ((String) rhs
										.get(cfg_key.KEY_ADDDATE)).compareTo((String) lhs
										.get(cfg_key.KEY_ADDDATE));
							}

						});
			}
			// 更新PlayQueue
			PlayQueue.reSetData(cfg_key.PageUse.KEY_PAGE_CACHE_MUSIC,
					getData(), 0);
			adapter.notifyDataSetChanged();

			InitLodingFinish();

			// Stores the row count as text, e.g. 3 rows are written as "3"; the delete path
			// rewrites it the same way.
			ConfigHelper.WriteConfig(cfg_cache.cacheCloundMusic,
					getApplicationContext(), cfg_key.KEY_TOTAL, ""
							+ getData().size());
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * optString puts "" for any missing key, while text that is not valid JSON throws and adds no
	 * row.
	 */
	public void tryAddCacheData(String cache, String downloadTime) {
		try {
			JSONObject jsonObject = new JSONObject(cache);
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put(cfg_key.KEY_MUSICHASH,
					jsonObject.optString(cfg_key.KEY_MUSICHASH));
			data.put(cfg_key.KEY_MUSICARTIST,
					jsonObject.optString(cfg_key.KEY_MUSICARTIST));
			data.put(cfg_key.KEY_MUSICNAME,
					jsonObject.optString(cfg_key.KEY_MUSICNAME));
			data.put(cfg_key.KEY_ADDDATE, downloadTime);
			getData().add(data);
		} catch (Exception e) {

			if (lg.isDebug()) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Always returns the same list once created, never null.
	 */
	public ArrayList<HashMap<String, Object>> getData() {
		if (null == orgData) {
			orgData = new ArrayList<HashMap<String, Object>>();
		}
		return orgData;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		int result = 0;
		// A cancelled or failed dialog returns here, leaving the file and the list untouched.
		if (resultCode != RESULT_OK) {
			if (lg.isDebug())
				lg.e(lg.fromHere(),
						"resultCode != RESULT_OK",
						"requestCode = " + requestCode + " resultCode = "
								+ resultCode);
			return;
		}
		if (lg.isDebug())
			lg.i(lg.fromHere(),
					"resultCode",
					"requestCode = " + requestCode + " resultCode = "
							+ resultCode);
		try {
			switch (requestCode) {

			case 1103:
				if (data.hasExtra("result")) {
					result = data.getIntExtra("result", 0);

					if (lg.isDebug())
						lg.i(lg.fromHere(),
								"result",
								"result = " + result);
					// Only a result of 16 deletes; any other value leaves everything as it was.
					if (16 == result) {

						int pos = data.getIntExtra(cfg_key.KEY_POSITION, 0);
						// pos indexes the current list, so it must still point at the row that was
						// shown when the dialog opened.
						String fname = (String) getData().get(pos).get(
								cfg_key.KEY_MUSICHASH);

						// The path is built from the row's KEY_MUSICHASH value from the JSON, not
						// from the listed file name.
						String fpath = UserProfile.getEncodeDir() + fname;
						if (FileHelper.isFileExist(fpath)) {
							File delFile = new File(fpath);
							if (delFile != null && delFile.exists()) {
								delFile.delete();
							}
						}
						// 删除数据集
						getData().remove(pos);
						adapter.notifyDataSetChanged();
						ConfigHelper.WriteConfig(cfg_cache.cacheCloundMusic,
								getApplicationContext(), cfg_key.KEY_TOTAL, ""
										+ getData().size());

					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the cached image for this resource when the activity is destroyed.
		MuzzikMemoCache.removeResource(R.drawable.icon_has_not_download_music_yet);
	}
}
