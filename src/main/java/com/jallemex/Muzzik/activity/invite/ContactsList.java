/*
 * Activity that lists the phone's contacts so the user can pick some to invite by SMS or to call.
 * A background thread reads contacts and posts each one to a Handler on the main thread. There
 * each contact is de-duplicated by name into pool, and the first 20 are also put into list, which
 * backs the adapter. Further rows move from pool to list in pages of 20 as the user nears the end
 * of the list. Taps toggle a contact's selected flag and keep the adapter, the row icon and the
 * bottom ContactNavigator in step. The same Handler also carries the navigator's show, hide and
 * remove requests and the invite and call actions.
 */
package com.jallemex.Muzzik.activity.invite;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.AlertPhone;
import com.jallemex.Muzzik.activity.BaseActivity;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.ContactChoseIconView;
import com.jallemex.Muzzik.view.ContactNavigator;
import com.umeng.analytics.MobclickAgent;

import config.cfg_key;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import profile.UserProfile;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class ContactsList extends BaseActivity {
	/**
	 * Static, so at most one contact read runs at a time across all instances of this activity.
	 */
	static Object lock = new Object();
	Handler message_queue = null;
	private BasePullDownRefreshListViewEx listView;
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * pool holds every unique contact read; list holds only the rows handed to the adapter so far.
	 */
	private ArrayList<HashMap<String, Object>> pool;
	ContactNavigator actionbar;
	private ContactLstAdapter adapter;
	contactReader cReader;
	/**
	 * Count of pool rows copied into list. list is always the first appendCount rows of pool, in
	 * the same order.
	 */
	int appendCount = 0;
	/**
	 * url code that makes the Handler start a phone call.
	 */
	final int REAL_TO_TELEPHONE = 1066;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.Tag = DataHelper.GetFileNameFromFilePath("/"
				+ lg._FILE_());
		Analyser.submitPageOpenToUmeng(this.getApplicationContext(),
				this.Tag);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_contacts_list);
		ImageView title = (ImageView) findViewById(R.id.title);
		if (UserProfile.isChinese()) {
		}
		title.setImageResource(R.drawable.title_contact_zh);
		this.actionbar = (ContactNavigator) findViewById(R.id.action_bar);
		// Runs before InitListView creates the adapter, which is why hideBar checks the adapter
		// for null.
		this.hideBar(0);
		title.setBackgroundResource(R.color.bg_title);
		this.listView = (BasePullDownRefreshListViewEx) findViewById(R.id.contact_List);
		this.cReader = new contactReader();
		// The Handler must exist before the reader thread posts to it. Rows posted by the thread
		// are handled only after onCreate returns, because the Handler runs on this main thread,
		// so list, pool and the adapter exist by then.
		this.InitMessageQueue();
		this.readContacts();
		this.InitListView();
		this.actionbar.setFatherHandler(this.message_queue);
	}

	public void InitMessageQueue() {
		// Created on the main thread with no Looper argument, so every message, including those
		// from the reader thread, is handled on the UI thread.
		this.message_queue = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 8195: {
					Bundle bundle = (Bundle) msg.obj;
					int url = bundle.getInt("url");
					switch (url) {
					// Opens the confirm screen for the first selected contact only. The break
					// leaves the loop after one match, and a result comes back through
					// onActivityResult with request code 1034.
					case 32: {
						try {
							int len = list.size();
							for (int i = 0; i < len; i++) {
								if (((Boolean) list.get(i).get(
										cfg_key.KEY_IS_CHOSE))
										.booleanValue()) {
									Intent intent = new Intent();
									intent.putExtra(
											"number",
											(String) list
													.get(i)
													.get("ContactsContract.CommonDataKinds.Phone.NUMBER"));
									intent.putExtra(
											"name",
											(String) list
													.get(i)
													.get("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME"));
									intent.setClass(ContactsList.this,
											AlertPhone.class);
									ContactsList.this.startActivityForResult(
											intent, 1034);
									break;
								}
							}
						} catch (Exception e) {
						}
						break;
					}
					// Builds one SMS to every selected contact whose number is exactly 11
					// characters, and skips all others. Example: two selected 11-digit numbers A
					// and B give the address "A;B" and a prefix "@nameA @nameB ". No SMS screen
					// opens if no number qualifies.
					case 33: {
						try {
							String numbers = "";
							String names = "";
							int len = list.size();
							int sum = 0;
							for (int i = 0; i < len; i++) {
								if (((Boolean) list.get(i).get(
										cfg_key.KEY_IS_CHOSE))
										.booleanValue()) {
									String number = (String) list
											.get(i)
											.get("ContactsContract.CommonDataKinds.Phone.NUMBER");
									if (11 == number.length()) {
										// sum counts the numbers already added, so a separator
										// goes only between numbers.
										if (0 != sum) {
											numbers += ";";
										}
										numbers += number;
										names += "@"
												+ (String) list
														.get(i)
														.get("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME")
												+ " ";
										sum++;
									}
								}
							}
							lg.i(lg.fromHere(), "numbers", ""
									+ numbers);
							if (!DataHelper.IsEmpty(numbers)) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.putExtra("address", numbers);
								intent.setType("vnd.android-dir/mms-sms");
								intent.putExtra(
										"sms_body",
										names
												+ ","
												+ "我用这个音乐社交App时想到了你，很不错的产品，来一起体验吧 http://link.example/invite ");
								ContactsList.this.startActivity(intent);
							}
						} catch (Exception e) {
						}
						break;
					}
					// Dials the number carried in the bundle and records a "Phone" analytics
					// event.
					case REAL_TO_TELEPHONE:{
						MobclickAgent.onEvent(getApplicationContext(), "Phone");
						Intent call = new Intent("android.intent.action.CALL",
								Uri.parse("tel:" + bundle.getString("number")));
						ContactsList.this.startActivity(call);
						break;
					}
					}
				}
					break;
				case 10034:
					ContactsList.this.showBar();
					break;
				case 10035: {
					ContactsList.this.hideBar(200);
					break;
				}
				// Deselects a contact by display name: it drops the contact from the navigator,
				// resets the icon on its visible row, then clears the flag on every list row with
				// that name.
				case 10036: {
					Bundle bundle = (Bundle) msg.obj;
					String name = bundle
							.getString("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME");
					ContactsList.this.actionbar.removeItem(name);
					// Checks at most the first 20 child views; any exception ends the search. A
					// row that is not on screen keeps its icon until the adapter draws it again.
					for (int i = 0; i < 20;) {
						try {
							View view = ContactsList.this.listView.getChildAt(i);
							if(null != view && null != view.getTag() && view.getTag().equals(name)){
								ContactChoseIconView state = (ContactChoseIconView)view.findViewById(R.id.contacts_btn);
								state.showAddState();
								break;
							}
							i++;
						} catch (Exception e) {
							break;
						}
					}
					try {
						// Every row with that name is cleared, so duplicates in list would all be
						// deselected.
						for (int j = 0, len = list.size(); j < len; j++) {
							if (list.get(j)
									.get("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME")
									.equals(name)) {
								list.get(j).put(cfg_key.KEY_IS_CHOSE, false);
							}
						}
					} catch (Exception e) {
					}
					break;
				}
				// Any other message is treated as one contact posted by the reader thread.
				default:
					addContactData(msg);
					break;
				}
			}
		};
	}

	/**
	 * Builds one contact map, loading its photo if there is one, and adds it to pool unless its name
	 * is there already. Only the first 20 rows of pool also go into list.
	 */
	private void addContactData(Message msg) {
		Bundle bundle = (Bundle) msg.obj;
		if (null != bundle) {
			String displayName = bundle
					.getString("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME");
			String phoneNumber = bundle
					.getString("ContactsContract.CommonDataKinds.Phone.NUMBER");
			int contactId = bundle.getInt("contactId");
			Uri uri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contactId);
			// A contact without a photo yields no drawable, so no PHOTO key is put and the adapter
			// draws the default avatar.
			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(ContactsList.this
							.getContentResolver(), uri);
			Drawable icon = Drawable.createFromStream(input, null);
			// The stream is closed once decoded, and a failure to close is ignored.
			if (input != null) {
				try { input.close(); } catch (IOException e) { }
			}
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME",
					displayName);
			data.put("ContactsContract.CommonDataKinds.Phone.NUMBER",
					phoneNumber);
			data.put(cfg_key.KEY_IS_CHOSE, false);
			if (icon != null) {
				data.put("ContactsContract.CommonDataKinds.Photo.PHOTO",
						icon);
			}
			// A result above 0 means the row went into pool, and only then can it go into list; a
			// repeated name goes into neither.
			int add_state = DataHelper
					.appendElemIntoHashMap(
							this.pool,
							data,
							"ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME");
			// only the first page goes straight into the list; the rest is loaded on scroll
			if (appendCount < 20) {
				// The adapter is refreshed for each row that goes into list.
				if (add_state > 0) {
					appendCount++;
					list.add(data);
					adapter.notifyDataSetChanged();
				}
			}
			// Runs for every posted contact, so the loading bar goes away once the first contact
			// arrives.
			makeProgressBarGone();
		}
	}

	private void readContacts() {
		// Contacts are read off the main thread, and every row comes back through message_queue.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (ContactsList.lock) {
						ContactsList.this.cReader.read(ContactsList.this,
								ContactsList.this.message_queue);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (ContactsList.this != null) {
						ContactsList.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// After a failed read, a fresh reader is made on the UI thread; no
								// new read is started here.
								ContactsList.this.cReader = new contactReader();
							}
						});
					}
				}
			}
		}).start();
	}

	private void makeProgressBarGone() {
		findViewById(R.id.loding_bar).setVisibility(View.GONE);
	}

	private void InitListView() {
		this.listView.CancelPullDownRefresh();
		this.listView.setDivider(null);
		this.list = new ArrayList<HashMap<String, Object>>();
		this.pool = new ArrayList<HashMap<String, Object>>();
		this.adapter = new ContactLstAdapter(
				this,
				this.list,
				R.layout.contacts_list_item,
				new String[] {
						"ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME",
						"ContactsContract.CommonDataKinds.Phone.NUMBER" },
				new int[] {});
		this.adapter.setMessageQueue(this.message_queue);
		this.listView.setAdapter(this.adapter);
		this.adapter.notifyDataSetChanged();
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try {
					// Loads the next page once the last visible row is within 5 of the end and
					// pool still holds rows not yet shown.
					if (appendCount < pool.size()
							&& (firstVisibleItem + visibleItemCount) >= totalItemCount - 5) {
						int len = pool.size();
						// Copies up to 20 rows starting at appendCount. Example: with 55 in pool
						// and 20 shown, one scroll adds rows 20 to 39, the next adds 40 to 54.
						for (int i = appendCount, cnt = 0; i < len && cnt < 20; i++, cnt++) {
							list.add(pool.get(i));
							appendCount++;
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {

				}
			}
		});
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				try {
					// pos is one ahead of the list index, so list row i is tapped as pos i+1.
					// Tapping the count or blank row makes get throw, and the catch ends the tap
					// with no change.
					HashMap<String, Object> item = ContactsList.this.list
							.get(pos - 1);
					boolean isChose = ((Boolean) item
							.get(cfg_key.KEY_IS_CHOSE)).booleanValue();
					if (isChose) {
						isChose = false;
					} else {
						isChose = true;
					}
					// The flag is stored as a Boolean, as the adapter and the Handler expect.
					ContactsList.this.list.get(pos - 1).put(cfg_key.KEY_IS_CHOSE,
							isChose);
					ContactChoseIconView state = (ContactChoseIconView)view.findViewById(R.id.contacts_btn);
					if(isChose){						
						lg.i(lg.fromHere(), "item", "item = "
								+ item.toString());
						state.showSelectState();
						ContactsList.this.actionbar.addChoseItem(item);
					} else {
						// Deselecting goes through the Handler's 10036 case, so the navigator, the
						// visible icon and the flag are all cleared in one place.
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString(
								"ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME",
								(String) item
										.get("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME"));
						msg.what = 10036;
						msg.obj = bundle;
						if (ContactsList.this.message_queue != null) {
							ContactsList.this.message_queue.sendMessage(msg);
						}
					}

				} catch (Exception e) {

				}
			}
		});
	}

	public void showBar() {
		// The adapter gains its blank row whenever the navigator is shown.
		this.adapter.showNavigtor();
		this.adapter.notifyDataSetChanged();
		// Only animates when the bar is hidden, so repeated show requests do not replay the
		// slide-in.
		if (this.actionbar != null && View.GONE == this.actionbar.getVisibility()) {
			AnimationHelper.addBottomBarComeoutAnimation(this.actionbar,
					this.actionbar.getHeight(), 200);
			this.actionbar.show();
		}
	}

	public void hideBar(int duration) {
		// The adapter is null during the first call from onCreate.
		if (this.adapter != null) {
			this.adapter.hideNavigtor();
			this.adapter.notifyDataSetChanged();
		}
		if (this.actionbar != null) {
			this.actionbar.hide();
			AnimationHelper.addBottomBarDisappearAnimation(this.actionbar,
					this.actionbar.getHeight(), duration);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1034 is the request code used when the confirm screen opens for a selected contact.
		if (1034 == requestCode) {
			try {
				if (data.hasExtra("result")) {
					int result = data.getIntExtra("result", 0);
					// A result of 1 leads to a call. A null data intent throws, and the catch
					// ignores it.
					if (1 == result && message_queue != null) {
						Bundle bundle = new Bundle();
						bundle.putString("number", data.getStringExtra("number"));
						bundle.putString("name", data
								.getStringExtra("name"));
						// REAL_TO_TELEPHONE is given as the url that the Handler's 8195 case dials
						// on, with the number and name from the confirm screen.
						this.message_queue.sendMessage(DataHelper
								.getPageSwitchMsg(
										this.message_queue,
										REAL_TO_TELEPHONE,
										DataHelper
												.BundleToHashMap(bundle)));
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking is started here and paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
