/*
 * Shows the phone's contacts so the user can pick some and invite them by SMS or a call. A
 * background thread passes the handler to contactReader.read. The handler treats any message with
 * an unlisted what as one contact and sends it through addContactData into pool; the first 20 also
 * enter list, the adapter's data, and scrolling near the end moves more from pool 20 at a time.
 * Tapping toggles a contact in the ContactNavigator bar, which sends page-switch messages back to
 * the handler to open the phone prompt, the SMS composer or a call.
 */
package activity.invite;

import activity.AlertPhone;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.umeng.analytics.MobclickAgent;

import config.cfg_key;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import model.UserProfile;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;

import view.BasePullDownRefreshListViewEx;
import view.ContactChoseIconView;
import view.ContactNavigator;

public class ContactsList extends Activity {
	private final String TAG = "ContactsList";
	/**
	 * The adapter's own data list; only addContactData and the scroll listener add to it, and both
	 * run on the main thread.
	 */
	private ArrayList<HashMap<String, Object>> list;

	/**
	 * Every contact kept so far by DataHelper.appendElemIntoHashMap; entries from index
	 * appendCount on wait to be shown.
	 */
	private ArrayList<HashMap<String, Object>> pool;

	private BasePullDownRefreshListViewEx listView;
	ContactNavigator actionbar;
	contactReader cReader;
	private ContactLstAdapter adapter;
	Handler message_queue = null;
	/**
	 * Static, so reads started by several instances of this activity run one at a time.
	 */
	static Object lock = new Object();
	
	/**
	 * Number of contacts moved into list, and also the pool index where the next scroll batch
	 * starts.
	 */
	int appendCount = 0;
	
	/**
	 * A page-switch url code: onActivityResult sends it and the handler matches it.
	 */
	final int REAL_TO_TELEPHONE = 1066;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_contacts_list);
		
		ImageView title =  (ImageView) findViewById(R.id.title);
		title.setImageResource(UserProfile.isChinese()? R.drawable.title_contact_zh : R.drawable.title_contact_en);
		actionbar = (ContactNavigator) findViewById(R.id.action_bar);
		// Runs before InitListView, so hideBar finds no adapter yet and only hides the bar.
		hideBar(0);
		title.setBackgroundResource(R.drawable.xbg_title);
		listView = (BasePullDownRefreshListViewEx) findViewById(R.id.contact_List);
		cReader = new contactReader();
		// Order matters: the handler must exist before readContacts passes it to the thread. The
		// handler runs on this thread, so no contact message is handled until onCreate returns,
		// and by then InitListView has created list, pool and the adapter.
		InitMessageQueue();
		readContacts();
		InitListView();
		actionbar.setFatherHandler(message_queue);
	}
	
	public void InitMessageQueue() {
		message_queue = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10034: // show bottom bar
					showBar();
					break;
				case 10035: // remove bottom bar
					hideBar(200);
					break;
				case 10036: // remove one item from bottom bar
					Bundle bundle = (Bundle) msg.obj;
					String name = bundle.getString("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME");
					actionbar.removeItem(name);
					// Scans at most the first 20 child rows, matching on the name tag the adapter
					// sets; getChildAt gives null past the last child, and the loop stops at the
					// first match.
					for (int i = 0; i < 20; ++i) {
						try {
							View view = listView.getChildAt(i);
							if (null != view) {
								if (null != view.getTag()) {
									if (view.getTag().equals(name)) {
										ContactChoseIconView state = (ContactChoseIconView) view.findViewById(R.id.contacts_btn);
										state.showAddState();
										break;
									}
								}
							}
						} catch (Exception e) {
							break;
						}
					}
					
					// Clears the flag on every list entry with that name, so the row shows the add
					// icon when redrawn even if it was off screen.
					try {
						int len = list.size();
						for (int i = 0; i < len; ++i) {
							if (((String)list.get(i).get("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME")).equals(name)) {
								list.get(i).put(cfg_key.KEY_IS_CHOSE, false);
							}
						}	
					} catch (Exception e) {
						break;
					}
					
					break;
				case 8195: // page switch
					Bundle act_args = (Bundle) msg.obj;
					int url = act_args.getInt("url");
					switch (url) {
					case 32: // to phones
						// Only the first chosen contact is offered: the inner break leaves the
						// loop once the prompt starts, and its answer comes back to
						// onActivityResult with request code 1034.
						try {
							int len = list.size();
							for (int i = 0; i < len; ++i) {
								if ((Boolean)list.get(i).get(cfg_key.KEY_IS_CHOSE)) {
									Intent i_alert_phones = new Intent();
									i_alert_phones.putExtra("number", (String)list.get(i).get("ContactsContract.CommonDataKinds.Phone.NUMBER"));
									i_alert_phones.putExtra("name", (String)list.get(i).get("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME"));
									i_alert_phones.setClass(ContactsList.this, AlertPhone.class);
									startActivityForResult(i_alert_phones, 1034);
									break;
								}
							}
						} catch (Exception e) {
							break;
						}
						break;
					case 33: // to sms
						try {
							String numbers = "";
							String names = "";
							int len = list.size();
							int sum = 0;
							for (int i = 0; i < len; ++i) {
								if ((Boolean)list.get(i).get(cfg_key.KEY_IS_CHOSE)) {
									String this_number = (String) list.get(i).get("ContactsContract.CommonDataKinds.Phone.NUMBER");
									// Only numbers of exactly 11 characters are used, and others
									// are skipped. With chosen contacts Ann (n1) and Bob (n2), the
									// address becomes "n1;n2" and the names become "@Ann @Bob ".
									if (11 == this_number.length()) {
										if (0 != sum) {
											numbers = new StringBuilder(numbers).append(";").toString();
										}
										numbers = new StringBuilder(numbers).append(this_number).toString();
										names = new StringBuilder(names)
												.append("@")
												.append((String) list.get(i).get(
														"ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME"))
												.append(" ").toString();
										++sum;
									}
								}
							}
							lg.i(lg.fromHere(), "numbers", ""+numbers);
							// Nothing is launched when no chosen contact has an 11-character
							// number.
							if (!DataHelper.IsEmpty(numbers)) {
								MobclickAgent.onEvent(ContactsList.this.getApplicationContext(), "SMS",
										"SMS" + DataHelper.CgetDetailTimeFromTimeStamp(DataHelper.CgetCurrentTimeStamp()));
								Intent i_to_sms = new Intent(Intent.ACTION_VIEW);
								i_to_sms.putExtra("address", numbers);
								i_to_sms.setType("vnd.android-dir/mms-sms");
								i_to_sms.putExtra("sms_body", new StringBuilder(names).append(",我用这个音乐社交App时想到了你，很不错的产品，来一起体验吧 http://invite.example/app ").toString());
								ContactsList.this.startActivity(i_to_sms);
							}
						} catch (Exception e) {
							break;
						}
						break;
					case REAL_TO_TELEPHONE:
						MobclickAgent.onEvent(ContactsList.this.getApplicationContext(), "Phone",
								"Phone" + DataHelper.CgetDetailTimeFromTimeStamp(DataHelper.CgetCurrentTimeStamp()));
						// ACTION_CALL dials at once and needs the CALL_PHONE permission.
						Intent i_to_pohone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+act_args.getString("number")));
						startActivity(i_to_pohone);
						break;
					}
					break;
				default:
					// Any other what is taken as a contact bundle from the reader thread.
					addContactData(msg);
					break;
				}

			}

		};
	}
	
	
	private void addContactData(Message msg) {
		Bundle _bundle = (Bundle) msg.obj;
		// A message without a bundle is dropped, and the progress bar stays up for it.
		if (_bundle == null)
			return;
		String displayName = _bundle
				.getString("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME");
		String phoneNumber = _bundle
				.getString("ContactsContract.CommonDataKinds.Phone.NUMBER");
		int contactId = _bundle.getInt("contactId");

			Uri uri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contactId);
			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(getContentResolver(), uri);
			Drawable photo;
			// openContactPhotoInputStream returns null when the contact has no photo; the map then
			// lacks the photo key and the adapter draws the default head.
			if (input == null) {
				photo = null;
			} else {
				photo = Drawable.createFromStream(input, null);
			}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME",
				displayName);
		map.put("ContactsContract.CommonDataKinds.Phone.NUMBER", phoneNumber);
		// Every map starts unchosen, because the adapter and the click handler unbox this flag and
		// need it present.
		map.put(cfg_key.KEY_IS_CHOSE, false);
		if (photo != null) {
			map.put("ContactsContract.CommonDataKinds.Photo.PHOTO", photo);
		}
		
		int add_state = DataHelper.appendElemIntoHashMap(pool, map, "ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME");
		// The first 20 contacts go straight into list, with a refresh for each. Later
		// contacts wait in pool until scrolling pulls them in.
		if (appendCount < 20) {
			// The map enters list only when the pool call returns a positive value, and
			// appendCount counts only those maps.
			if (add_state > 0) {
				++appendCount;
				list.add(map);
				adapter.notifyDataSetChanged();
			}
		}
		
		
		
		// Called for each contact, so the bar disappears once the first contact is handled.
		makeProgressBarGone();
	}
	
	private void readContacts() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					synchronized (lock) {
						// Errors from the read reach the catch below, which replaces cReader on
						// the main thread; no new read is started there.
						cReader.read(ContactsList.this, message_queue);
					}
				} catch (Exception e) {
					// 读取失败，重新创建读取器
					e.printStackTrace();
					if (null != ContactsList.this) {
						ContactsList.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								cReader = new contactReader();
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
		listView.CancelPullDownRefresh();
		listView.setDivider(null);
		list = new ArrayList<HashMap<String, Object>>();
		pool = new ArrayList<HashMap<String, Object>>();
		// The from keys match the map keys used in addContactData; to is empty because getView
		// fills its views itself.
		adapter = new ContactLstAdapter(this, list,
				R.layout.contacts_list_item, new String[] {"ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME", "ContactsContract.CommonDataKinds.Phone.NUMBER"}, new int[]{});
		adapter.setMessageQueue(message_queue);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
//				To do nothing
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				try {
					if (appendCount < pool.size()) {
						// Loads when the last visible row comes within five of totalItemCount.
						// Example: with 45 in pool and 20 in list, the first trigger appends pool
						// entries 20-39 (appendCount becomes 40), and the next one appends 40-44.
						if (firstVisibleItem+visibleItemCount >= totalItemCount-5) {
							int len = pool.size();
							int cnt = 0;
							// Starts at appendCount, so it relies on list already holding pool's
							// first appendCount entries.
							for (int i = appendCount; i < len && cnt < 20; ++i, ++cnt) {
								list.add(pool.get(i));
								++appendCount;
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
//					ignore it
				}
				
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				try {
					// pos-1 maps the list view position to list. A tap on position 0, the count
					// line, the spacer or any position out of range throws, and the catch ignores
					// the tap.
					HashMap<String, Object> item = list.get(pos-1);
					boolean isChose =(Boolean) item.get(cfg_key.KEY_IS_CHOSE);	
					if (isChose) {
						isChose = false;
					} else {
						isChose = true;
					}
					list.get(pos-1).put(cfg_key.KEY_IS_CHOSE, isChose);
					
					ContactChoseIconView state = (ContactChoseIconView) view.findViewById(R.id.contacts_btn);
					
					if (isChose) {
						lg.i(lg.fromHere(), "item", "item = " + item.toString());
						state.showSelectState();
						actionbar.addChoseItem(item);
					} else {
						// Deselecting goes through message 10036, so the bar entry, the row icon
						// and the flag are reset the same way as when the bar removes a contact.
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME", (String)item.get("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME"));
						msg.what = 10036;
						msg.obj = bundle;
						message_queue.sendMessage(msg);
					}
				} catch (Exception selected_err) {
					return;
				}
			}
		});

		
	}
	
	public void showBar() {
		// Makes getCount add the spacer row before the bar slides in.
		adapter.showNavigtor();
		adapter.notifyDataSetChanged();
		if (null != actionbar) {
			// Animates only when the bar is hidden, so repeated show messages do nothing more.
			if (View.GONE == actionbar.getVisibility()) {
				AnimationHelper.addBottomBarComeoutAnimation(actionbar, actionbar.getHeight(), 200);
				actionbar.show();
			}
		}
	}
	
	public void hideBar(int duration) {
		// Null on the first call, from onCreate before InitListView.
		if (null != adapter) {
			adapter.hideNavigtor();
			adapter.notifyDataSetChanged();			
		}
		if (null != actionbar) {
			actionbar.hide();
			AnimationHelper.addBottomBarDisappearAnimation(actionbar, actionbar.getHeight(), duration);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (1034 == requestCode) {
			try {
				// A null data intent throws here and the empty catch ends the call; only a result
				// of 1 leads to a call.
				if (data.hasExtra("result")) {
					int result = data.getIntExtra("result", 0);
					if (1 == result) {
						String name = data.getStringExtra("name");
						String number = data.getStringExtra("number");
						Bundle bundle = new Bundle();
						bundle.putString("number", number);
						bundle.putString("name", name);
						// Carries the name and number under the REAL_TO_TELEPHONE code so that the
						// handler's dialing branch reads the number.
						Message msg = DataHelper.getPageSwitchMsg(REAL_TO_TELEPHONE, DataHelper.BundleToHashMap(bundle));
						message_queue.sendMessage(msg);
					}
				}
			} catch (Exception e) {}
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // The page start here and the page end in onPause stay paired for analytics page timing.
        MobclickAgent.onPageStart("ContactsList");
        MobclickAgent.onResume(this.getApplicationContext());
        MobclickAgent.onEvent(this.getApplicationContext(), "ContactsList", "ContactsList" + ".onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ContactsList");
        MobclickAgent.onPause(this.getApplicationContext());
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent e) {        
        // Back finishes with a slide-out transition, and the key event is still passed to super
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            finish();
            overridePendingTransition(R.anim.recover, R.anim.slide_out_right);
        }                    
        return super.onKeyDown(keyCode, e);  
    }  

}
