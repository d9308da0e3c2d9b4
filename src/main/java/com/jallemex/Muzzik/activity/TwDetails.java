/*
 * Shows a swipeable run of muzzik detail pages. It starts from the muzzik passed in the launching
 * intent and asks for the author's next muzzik each time the last page is built. The ordered id
 * list pos backs the ViewPager pages, and each page is a pooled Detail whose list view the adapter
 * attaches and detaches. Every view, broadcast and network event arrives as a Message on
 * message_queue and goes through DispatchMessage. That method forwards shared updates to every
 * pooled page, handles page-switch and option-dialog actions, and passes anything else to
 * BaseActivity. Confirmation activities report back through onActivityResult, which turns their
 * results into delete, delete-reply or re-muzzik requests.
 */
package com.jallemex.Muzzik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.activity.homePageData.Detail;
import com.jallemex.Muzzik.view.BasePullDownRefreshListView;
import com.jallemex.Muzzik.view.DetailNormalOptionDialog;
import com.jallemex.Muzzik.view.DetailOptionDeleteDialog;
import com.jallemex.Muzzik.view.DetailSaveImageDialog;
import com.jallemex.Muzzik.view.DetailSelfOptionDialog;
import com.jallemex.Muzzik.view.MActionBar;
import com.jallemex.Muzzik.view.MenuDialog;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.jallemex.Muzzik.view.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfg_Brocast;
import config.cfg_Error;
import config.cfg_Operate;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.DeletePool;
import model.TwDetailPool;
import model.UserInfoPool;
import profile.UserProfile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import service.BackgroundService;

import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.net.TwHelper;

public class TwDetails extends BaseActivity {
	NormalTitleView header;
	MActionBar actionbarer;
	private ViewPager mViewPager;
	PagerAdapter adapter;

	public Handler message_queue = null;

	/**
	 * Paging anchor for RequestNextMuzzik. It starts as the intent's message id and is overwritten
	 * with the last page's id whenever that page is built. It is also the id compared in the 404
	 * handling and the parent passed when a reply is deleted.
	 */
	String msgid;
	boolean is2CommentList = false;
	/**
	 * Author uid from the intent's KEY_UID, or null when that extra is absent. It names the user
	 * whose list is paged, and it is compared with the current user's id to choose between the
	 * self and normal option dialogs.
	 */
	String louzhu;

	ShareDialog shareDialog;

	/**
	 * Message ids in page order: index i backs ViewPager position i, and getCount returns its
	 * size. Entries are only ever appended, first by DealDataFromLast and then by
	 * AckRequestNextMuzzik.
	 */
	ArrayList<String> pos = new ArrayList<String>();
	DetailNormalOptionDialog normalDlg;
	DetailSelfOptionDialog selfDlg;
	DetailOptionDeleteDialog deleteDlg;
	DetailSaveImageDialog saveDlg;
	MenuDialog dialog;

	/**
	 * Carries the target message id from the message that opens an option dialog to the button
	 * message that follows. Cases 80 and 83 clear it at once. Case 88 leaves it set so that
	 * save_image can read it later.
	 */
	String click_item_msgid = "";

	/**
	 * 9235 is also one of the codes DispatchMessage routes to PublicMessage, so a message with
	 * this code reaches every pooled page.
	 */
	public final int DATA_TYPE_CHANGE = 9235;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tag is built from this source file's name and serves as the analytics page name and as
		// the tag given to the title bar and menu dialog.
		Tag = DataHelper
				.GetFileNameFromFilePath("/"
						+ lg._FILE_());

		setContentView(R.layout.activity_twdetails);

		// The queue must exist before RegisterBrocast and InitPannel run, because both hand
		// message_queue to receivers and views; called earlier, they would get null.
		InitMessageQueue();
		RegisterBrocast();

		InitPannel();
	}

	/**
	 * Binds the header and action bar to the queue and reads the intent extras into msgid, louzhu
	 * and pos. Only then does it build the adapter, because getCount reads pos.
	 */
	public void InitPannel() {
		header = (NormalTitleView) this.findViewById(R.id.header);
		header.setTitle(R.drawable.title_mdetail_zh);
		header.setMsgQ(message_queue, Tag);

		actionbarer = (MActionBar) findViewById(R.id.action_bar);
		actionbarer.register(message_queue);

		mViewPager = (ViewPager) findViewById(R.id.vPager);

		Bundle b = getIntent().getExtras();
		DealDataFromLast(b);
		initViewPager();
	}

	public void initViewPager() {
		// Leaves a 10-pixel gap between adjacent pages.
		mViewPager.setPageMargin(10);

		adapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				// Reuses the first pooled Detail whose isUsed is false and creates and appends a
				// new one only when none is free, so the pool grows only as far as the pages alive
				// at once require.
				if (mViewList == null) {
					mViewList = new ArrayList<Detail>();
				}

				int idx = -1;
				int len = mViewList.size();
				for (int i = 0; i < len; i++) {
					Detail child = mViewList.get(i);
					if (!child.isUsed) {
						idx = i;
						break;
					}
				}

				String mid;
				Detail view;
				if (idx < 0) {
					view = new Detail();
					view.init(getApplicationContext(), message_queue);
					mViewList.add(view);
				} else {
					view = mViewList.get(idx);
				}
				// The Detail gets data only when TwDetailPool already holds this id; otherwise
				// setData is not called for it.
				mid = pos.get(position);
				if (TwDetailPool.isContain(mid)) {
					view.setData(TwDetailPool.getTwDetailInfo(mid));
				}
				// Reaching the last page loads the next muzzik of the same author.
				if (position == pos.size() - 1) {
					// Example: pos = [A]. Building position 0 sets msgid = A and requests the next
					// muzzik. Once B is appended, building position 1 sets msgid = B. A request is
					// sent every time the last position is instantiated, including when that page
					// is rebuilt.
					msgid = mid;
					RequestNextMuzzik();
				}
				view.setPosition(position);
				((ViewPager) container).addView(view.listview);
				// The list view is both the attached view and the key object, which is why
				// isViewFromObject can compare by identity.
				return view.listview;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "";
			}

			@Override
			public void destroyItem(View container, int position,
					Object object) {
				// Finds the pooled Detail whose id matches the list view's posId, releases it and
				// sets position to -1 so onPageSelected no longer matches it, then detaches its
				// view. Objects of other types are ignored, and only the first match is handled.
				if (object != null
						&& object instanceof BasePullDownRefreshListView) {
					long id = -2;
					if (object instanceof BasePullDownRefreshListView) {
						id = ((BasePullDownRefreshListView) object).getPosId();
					}
					int len = mViewList.size();
					for (int i = 0; i < len; i++) {
						Detail child = mViewList.get(i);
						if (id == child.id) {
							child.release();
							child.position = -1;

							((ViewPager) container).removeView(child.listview);
							return;
						}
					}
				}
			}

			@Override
			public int getCount() {
				return pos.size();
			}
		};

		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Records the appear time on the Detail showing the selected index; BackToTop
				// later uses the latest appear time to find the visible page.
				try {
					int len = mViewList.size();
					for (int i = 0; i < len; i++) {
						Detail child = mViewList.get(i);
						if (child.position == index) {
							child.updateAppearTime();
							break;
						}
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Starts on position 0, the muzzik that opened this activity.
		mViewPager.setCurrentItem(0);
	}

	@Override
	public void DispatchMessage(Message msg) {
		// Debug logging skips four frequent message types and logs every other one with its name
		// from cfg_Operate.
		if (lg.isDebug() && cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what
				&& cfg_Operate.OperateType.SWITCH_TITLE != msg.what
				&& cfg_Operate.OperateType.REQUEST_MORE_FINISH != msg.what
				&& cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what) {
			lg.i(lg.fromHere(), "msg.what",
					"" + msg.what + " " + cfg_Operate.getMessageType(msg.what));
		}
		switch (msg.what) {
		case 35:
			AckRequestNextMuzzik(msg);
			break;
		case 68:
			RequestMovdTw((Bundle) msg.obj);
			break;
		case 78:
		case 129:
		case 131:
		case 8211:
		case 8215:
		case 8220:
		case 8221:
		case 8222:
		case 8227:
		case 8237:
		case 8260:
		case 8292:
		case 9235:
		case 10394:
		case 12302:
		case 12303:
			// These codes go to every pooled page. They include DATA_TYPE_CHANGE (9235) and 8211,
			// 8215 and 12302, the codes RegisterBrocast gives the reply and first-post broadcasts.
			PublicMessage(msg);
			break;
		case 79:
			BackToTop();
			break;
		case 1069:
			RequestUnMoveTw((Bundle) msg.obj);
			break;
		case 8195:
			DealPageSwitchMessage(msg);
			break;
		case 8230:
			DealPlayMessage(msg);
			break;
		case 8204:
			Bundle bundle = (Bundle) msg.obj;
			// Only request type 64 is handled here and other types go to the base class; a bundle
			// without KEY_REQUEST_TYPE is dropped.
			if (bundle.containsKey(cfg_key.KEY_REQUEST_TYPE)) {
				switch (bundle.getInt(cfg_key.KEY_REQUEST_TYPE)) {
				case 64:
					int StataeCode = bundle.getInt(cfg_key.KEY_STATECODE);
					// A 404 on request type 64 marks the muzzik as deleted. The cache is written
					// under mid, the id that was not found.
					if (404 == StataeCode) { // 404 = not found.
						String mid = bundle.getString(cfg_key.KEY_MSGID);
						// The muzzik is marked deleted in DeletePool, and its entry in the detail
						// cache is replaced by the cfg_Error.msg_deleted marker.
						DeletePool.DeleteTw(mid);
						ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikDetail,
								this.getApplicationContext(), mid,
								cfg_Error.msg_deleted);

						try {
							// The activity closes only when the missing muzzik is the current
							// anchor msgid. Because msgid moves as pages load, that is the latest
							// anchor rather than necessarily the first page. A null mid throws
							// here and the catch absorbs it.
							if (mid.equals(msgid)) {
								ToastHelper
										.SendToastMessage(
												BackgroundService.message_queue,
												UserProfile.isChinese() ? "来晚一步，已删除"
														: "ERROR");
								this.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					super.DispatchMessage(msg);
					break;
				}
			}

			break;

		case 12289:
			// Every option dialog created so far is dismissed, whichever one sent the click,
			// before the action is chosen by KEY_ID.
			if (deleteDlg != null)
				deleteDlg.dismiss();
			if (normalDlg != null)
				normalDlg.dismiss();
			if (selfDlg != null)
				selfDlg.dismiss();
			if (saveDlg != null)
				saveDlg.dismiss();

			Bundle btn_action = (Bundle) msg.obj;
			if (lg.isDebug())
				lg.i(lg.fromHere(), lg._FUNC_(), "" + btn_action.toString());
			switch (btn_action.getInt(cfg_key.KEY_ID)) {
			case R.id.reply_muzzik:
				// Replying needs a login token. Without one, a NoAuth event is recorded and the
				// user is sent to authorization, and the break skips the reply.
				if (DataHelper.IsEmpty(UserProfile.getToken())) {
					Analyser.submitEventToUmeng(
							this.getApplicationContext(), "reply_muzzik",
							"NoAuth");
					GotoAuth();
					break;
				} else {
					Analyser.submitEventToUmeng(
							this.getApplicationContext(), "reply_muzzik",
							"Auth");
				}
				if (btn_action.containsKey(cfg_key.KEY_MSGID)) {
					GotoReplyTwPage(btn_action.getString(cfg_key.KEY_MSGID));
				} else {
					if (lg.isDebug())
						lg.e(lg.fromHere(), "",
								"bundle.containsKey = false");
				}
				break;
			case R.id.muzzik_detail:
				if (DataHelper.IsEmpty(UserProfile.getToken())) {
					Analyser.submitEventToUmeng(
							this.getApplicationContext(), "muzzik_detail",
							"NoAuth");
				} else {
					Analyser.submitEventToUmeng(
							this.getApplicationContext(), "muzzik_detail",
							"Auth");
				}
				if (btn_action.containsKey(cfg_key.KEY_MSGID)) {
					click_item_msgid = btn_action
							.getString(cfg_key.KEY_MSGID);
					// The detail page opens only for a non-empty id that TwDetailPool holds;
					// click_item_msgid is cleared afterwards in every case.
					if (!DataHelper.IsEmpty(click_item_msgid)) {
						if (TwDetailPool.isContain(click_item_msgid)) {
							if (lg.isDebug())
								lg.e(lg.fromHere(), lg._FUNC_(),
										""
												+ TwDetailPool
														.getTwDetailInfo(click_item_msgid));
							GotoTwDetailPage(TwDetailPool
									.getTwDetailInfo(click_item_msgid));
						}
					}
					click_item_msgid = "";
				}
				break;
			case R.id.delete_muzzik:
				Analyser.submitEventToUmeng(
						this.getApplicationContext(), "delete_muzzik", "");
				if (btn_action.containsKey(cfg_key.KEY_MSGID)) {
					// The delete request goes out directly from this button, with no further
					// confirmation here.
					TwHelper.RequestDeleteTw(message_queue,
							btn_action.getString(cfg_key.KEY_MSGID));
				}
				break;
			case R.id.save_image:
				if (DataHelper.IsEmpty(UserProfile.getToken())) {
					Analyser.submitEventToUmeng(
							this.getApplicationContext(), "save_image",
							"NoAuth");
				} else {
					Analyser.submitEventToUmeng(
							this.getApplicationContext(), "save_image",
							"Auth");
				}
				try {
					// Uses the id stored by page-switch case 88 when the save dialog opened. The
					// small detail image is copied into the save directory as the MD5 of the image
					// key plus ".jpg". An existing copy is not overwritten, but the success toast
					// still shows. If the small image is not on disk, nothing is saved and only a
					// debug log is written.
					if (TwDetailPool.isContain(click_item_msgid)) {
						String imagekey = (String) TwDetailPool
								.getTwDetailInfo(click_item_msgid).get(
										cfg_key.KEY_IMAGE);
						if (!DataHelper.IsEmpty(imagekey)) {
							String filePath = UserProfile
									.getDetailImageDir()
									+ imagekey
									+ cfg_key.KEY_SMALL_DETAIL_IMAGE;
							if (FileHelper.isFileExist(filePath)) {
								String newPath = UserProfile
										.getSaveImageDir()
										+ DataHelper.stringToMD5(imagekey)
										+ ".jpg";
								if (!FileHelper.isFileExist(newPath))
									DataHelper.copyFile(filePath, newPath);
								ToastHelper.SendToastMessage(
										BackgroundService.message_queue,
										"图片保存成功");
							} else {
								if (lg.isDebug())
									lg.e(lg.fromHere(),
											"NOT DOWNLOOAD AC", ""
													+ filePath);
							}
						}
					}
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}

				break;
			default:
				break;
			}
			break;

		default:
			super.DispatchMessage(msg);
			break;
		}
	}

	public void GotoTwDetailPage(HashMap<String, Object> move2ReplyData) {
		if (lg.isDebug())
			lg.e(lg.fromHere(), "GotoTwDetailPage",
					"" + move2ReplyData.toString());
		try {
			// The intent is built from the detail map by DataHelper; any failure while building or
			// starting it is caught and only printed in debug mode.
			Intent intent = DataHelper.getTwDetailIntent(this, move2ReplyData);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	private void DealPageSwitchMessage(Message msg) {
		Bundle bundle = (Bundle) msg.obj;
		if (lg.isDebug())
			lg.i(lg.fromHere(), "PAGE_SWITCH",
					"url = " + bundle.getInt("url"));

		// The "url" value picks the destination. Value 36 is deliberately ignored, and unlisted
		// values go to the base class.
		switch (bundle.getInt("url")) {
		case 36:
			break;
		case 37:
			GoToSharePage(bundle);
			break;
		case 70:
			if (DataHelper.IsEmpty(UserProfile.getToken())) {
				GotoAuth();
				break;
			}
			// share_msgid is kept because the re-muzzik confirmation answers later, in
			// onActivityResult under request code 1108.
			share_msgid = bundle.getString(cfg_key.KEY_MSGID);
			Intent intent_remuzzik = new Intent();
			intent_remuzzik.setClass(this, AlertReMuzzik.class);
			startActivityForResult(intent_remuzzik, 1108);
			break;
		case 57:
			// dialog is only created in case 55; this case and cases 84 and 56 call dismiss on it
			// directly and rely on that having happened.
			dialog.dismiss();
			Intent intent_setting = new Intent();
			intent_setting.setClass(this, Settings.class);
			startActivity(intent_setting);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			break;
		case 84:
			dialog.dismiss();
			Intent intent4 = new Intent();
			intent4.setClass(this, InviteFriendsEx.class);
			startActivity(intent4);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			break;
		case 27:
			if (lg.isDebug())
				lg.i(lg.fromHere(), "PageSwitch",
						"TO_MSG_DETAIL_REPLY_PAGE");
			// Without a token this case starts Authorize directly rather than through GotoAuth.
			if (DataHelper.IsEmpty(UserProfile.getToken())) {
				try {
					Intent intent = new Intent();
					intent.setClass(this, Authorize.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			String msgid = bundle.getString(cfg_key.KEY_MSGID);
			GotoReplyTwPage(msgid);
			break;
		case 30:
			GotoChoseMusicPage();
			break;
		case 41:
			GotoSearchPage();
			break;
		case 22:
			Intent intent5 = DataHelper.getUserDetailIntent(bundle);
			intent5.setClass(this, UserDetail.class);
			startActivity(intent5);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			break;
		case 40:
			Intent intent_user = new Intent();
			String uname = bundle.getString(cfg_key.KEY_UNAME);
			intent_user.putExtra(cfg_key.KEY_UNAME, uname);
			if (lg.isDebug())
				lg.i(lg.fromHere(), lg._FUNC_(), "uname = " + uname);
			// The uid is added only when UserInfoPool knows the name; otherwise UserDetail
			// receives just the name.
			if (UserInfoPool.isContainUserByName(uname)) {
				intent_user.putExtra(cfg_key.KEY_UID,
						UserInfoPool.getTable().get(uname));
			}
			intent_user.setClass(this, UserDetail.class);
			startActivity(intent_user);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			break;
		case 52:
			Analyser.submitEventToUmeng(getApplicationContext(), "TO_TOPIC_DETAIL_PAGE", Tag);
			try {
				Intent topicdetail = new Intent();
				topicdetail.setClass(this, SearchTopicResult.class);
				// msg.obj is the same Bundle as bundle above.
				topicdetail.putExtra(cfg_key.KEY_TOPICID,
						((Bundle) msg.obj)
								.getString(cfg_key.KEY_TOPICID));
				topicdetail.putExtra(cfg_key.KEY_NAME,
						((Bundle) msg.obj).getString(cfg_key.KEY_NAME));
				startActivity(topicdetail);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 78:
			GoToShareDestinationPage(msg);
			break;
		case 56:
			dialog.dismiss();
			Intent intent_draft = new Intent();
			intent_draft.setClass(this, DraftBox.class);
			startActivity(intent_draft);
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.shrink);
			break;
		case 55:
			if (DataHelper.IsEmpty(UserProfile.getToken())) {
				GotoAuth();
				break;
			}
			if (dialog == null) {
				dialog = new MenuDialog(this);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setMessageQueue(message_queue, Tag);
			}
			dialog.show();
			break;
		case 34884:
			try {
				// Opens the comments on the first pooled page whose msgid matches; a page with a
				// null msgid throws into the catch and ends the search.
				String mid = bundle.getString(cfg_key.KEY_MSGID);
				int len = mViewList.size();
				for (int i = 0; i < len; i++) {
					Detail child = mViewList.get(i);
					if (child != null && child.msgid.equals(mid)) {
						child.showComments();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 83:
			if (DataHelper.IsEmpty(UserProfile.getToken())) {
				GotoAuth();
				break;
			}
			click_item_msgid = bundle.getString(cfg_key.KEY_MSGID);
			GotoReplyTwPage(click_item_msgid);
			click_item_msgid = "";
			break;
		case 80:
			click_item_msgid = bundle.getString(cfg_key.KEY_MSGID);
			if (!DataHelper.IsEmpty(click_item_msgid)) {
				// The current user as author gets the self-option dialog, and anyone else gets the
				// normal one. Each dialog is built once, registered with message_queue and reused;
				// the 12289 case dismisses them.
				if (louzhu.equals(UserProfile.getId())) {
					Analyser.submitEventToUmeng(getApplicationContext(),
							"DETAIL_COMMENT_BOX", "LouZhu");
					if (selfDlg == null) {
						selfDlg = new DetailSelfOptionDialog(this);
						selfDlg.register(message_queue);
					}
					selfDlg.show();
				} else {
					Analyser.submitEventToUmeng(getApplicationContext(),
							"DETAIL_COMMENT_BOX", "Normal");
					if (normalDlg == null) {
						normalDlg = new DetailNormalOptionDialog(this);
						normalDlg.register(message_queue);
					}
					normalDlg.show();
				}
			}
			click_item_msgid = "";
			break;
		case 88:
			if (saveDlg == null) {
				saveDlg = new DetailSaveImageDialog(this);
				saveDlg.register(message_queue);
			}
			saveDlg.show();
			// Unlike cases 80 and 83, the id is left set here so the later save_image click can
			// use it.
			click_item_msgid = bundle.getString(cfg_key.KEY_MSGID);
			break;
		case 82:
			if (DataHelper.IsEmpty(UserProfile.getToken())) {
				GotoAuth();
				break;
			}
			if (deleteDlg == null) {
				deleteDlg = new DetailOptionDeleteDialog(this);
				deleteDlg.register(message_queue);
			}
			deleteDlg.show();
			break;
		default:
			super.DispatchMessage(msg);
			break;
		}

	}

	public void GoToSharePage(Bundle bundle) {
		// The share dialog opens only for a non-empty id that TwDetailPool holds and that is not
		// marked private. A private muzzik gets a toast, and an unpooled id does nothing.
		share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		if (!DataHelper.IsEmpty(share_msgid)) {
			if (TwDetailPool.isContain(share_msgid)) {
				if (TwDetailPool.getTwDetailInfo(share_msgid).containsKey(
						cfg_key.KEY_PRIVATE)
						&& (Boolean) TwDetailPool.getTwDetailInfo(share_msgid)
								.get(cfg_key.KEY_PRIVATE)) {
					ToastHelper.SendToastMessage(message_queue, "私密的信息不可以分享哦");
				} else {
					if (shareDialog == null) {
						shareDialog = new ShareDialog(this);
						shareDialog.setCanceledOnTouchOutside(true);
						shareDialog.register(message_queue);
					}
					shareDialog.show();
				}
			}
		}
	}

	public void GoToShareDestinationPage(Message msg) {
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
		Bundle params = (Bundle) msg.obj;
		int id = params.getInt(cfg_key.KEY_ID);
		if (id == R.id.share_to_weibo) {
			try {
				// shareBmp is cleared first so a missing page cannot leave an earlier shot in
				// place. The scan has no break, so the last matching page's shot wins. The base
				// class then carries out the share in every case.
				shareBmp = null;
				try {
					int len = mViewList.size();
					for (int i = 0; i < len; i++) {
						Detail child = mViewList.get(i);
						if (child != null && child.msgid.equals(share_msgid)) {
							shareBmp = child.getMuzzikShot();
						}
					}
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.GoToShareDestinationPage(msg, Tag);
	}

	public void GotoChoseMusicPage() {
		Analyser.submitEventToUmeng(this.getApplicationContext(), "add",
				Tag);
		Analyser.submitEventToUmeng(getApplicationContext(), "MUSIC_SOURCE",
				"TO_POST_NEW_MUZZIK");

		// The ChoseMusic profile is cleared before the reason is written, so ChoseMusic sees only
		// the push reason and no leftover values.
		ConfigHelper.DestoryProfile(getApplicationContext(),
				cfg_cache.ChoseMusic);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(),
				cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
		Intent intent = new Intent();
		intent.setClass(this, ChoseMusic.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	public void GotoSearchPage() {
		Analyser.submitEventToUmeng(this.getApplicationContext(), "Search",
				"Search." + Tag);
		Intent intent = new Intent();
		intent.putExtra(cfg_key.KEY_MSG, "PageSwitch.TO_SEARCH_PAGE");
		intent.setClass(this, Search.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	/**
	 * Picks the page with the greatest last appear time, the most recently selected one. Example:
	 * times [100, 250, 180] pick index 1. Ties keep the lower index because the comparison is
	 * strict. If every time is -1 or lower, nothing scrolls.
	 */
	private void BackToTop() {
		long lastAppearTime = -1;
		int len, pos = -1;
		try {
			len = mViewList.size();
			for (int i = 0; i < len; i++) {
				Detail child = mViewList.get(i);
				if (child.getLastAppearTime() > lastAppearTime) {
					lastAppearTime = child.getLastAppearTime();
					pos = i;
				}
			}
			if (pos >= 0) {
				Detail child = mViewList.get(pos);
				child.BackToTop();
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}

		}
	}

	private void DealPlayMessage(Message msg) {
		int what = msg.what;
	}

	/**
	 * Pool of page objects shared by the adapter, PublicMessage, BackToTop and the lookups by
	 * msgid; released entries stay in the list for reuse.
	 */
	List<Detail> mViewList = new ArrayList<Detail>();

	public void RequestMovdTw(Bundle bundle) {
		// The LIKE analytics event is recorded after the request is handed to TwHelper, whatever
		// the request's outcome.
		TwHelper.RequestMovdTw(bundle);
		Analyser.submitEventToUmeng(this.getApplicationContext(), "LIKE",
				Tag);
	}

	public void DealWithAckRequestMovedTw(Message msg) {
		JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
		if (jsonObject != null) {
			if (JSONHelper.IsSuccessRequest(jsonObject)) {
			}
		}
	}

	public void RequestUnMoveTw(Bundle bundle) {
		TwHelper.RequestUnMoveTw(bundle);
	}

	public void DealWithAckRequestUnMovedTw(Message msg) {
		JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
		if (jsonObject != null) {
			if (JSONHelper.IsSuccessRequest(jsonObject)) {
			}
		}
	}

	/**
	 * Forwards the message to every pooled Detail, released ones included. The catch sits outside
	 * the loop, so an exception from one page stops delivery to the pages after it.
	 */
	private void PublicMessage(Message msg) {
		try {
			if (mViewList == null) {
				mViewList = new ArrayList<Detail>();
			}
			int len = mViewList.size();
			for (int i = 0; i < len; i++) {
				Detail child = mViewList.get(i);
				child.DispatchMessage(msg);
			}
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	public void DealDataFromLast(Bundle bundle) {
		// Seeds pos with the opening muzzik, so the pager has exactly one page until the first
		// next-muzzik reply arrives.
		msgid = bundle.getString(cfg_key.KEY_MSGID);
		if (bundle.containsKey(cfg_key.KEY_UID)) {
			louzhu = bundle.getString(cfg_key.KEY_UID);
		}
		if (bundle.containsKey(cfg_key.KEY_IS_TO_COMMENT_LIST)) {
			is2CommentList = bundle
					.getBoolean(cfg_key.KEY_IS_TO_COMMENT_LIST);
		}
		pos.add(msgid);
	}

	public void InitMessageQueue() {
		// Created on the thread running onCreate, so messages posted from background threads are
		// handled on that thread. The same handler is stored in the base class so base code posts
		// to it too.
		message_queue = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}
		};
		super.message_queue = message_queue;
	}

	public void AckRequestNextMuzzik(Message msg) {
		try {
			// The author uid comes from the request bundle; a missing UserInfoPool entry throws
			// into the outer catch and no page is added. Items are read from the last array index
			// to the first; for example, [X, Y] appends Y and then X. Each parsable item is
			// cached, appended to pos and announced to the adapter. A failing item is skipped.
			String uid = ((Bundle) msg.obj).getString(cfg_key.KEY_UID);
			JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
			JSONArray jsonArray = jsonObject
					.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			JSONObject jObject = new JSONObject();
			jObject.put(cfg_key.KEY_ID, uid);
			jObject.put(cfg_key.KEY_NAME, UserInfoPool.getUserInfo(uid)
					.getName());
			jObject.put(cfg_key.KEY_AVATAR, UserInfoPool.getUserInfo(uid)
					.getAvatar());
			int len = jsonArray.length() - 1;
			for (int i = len; i >= 0; i--) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (Data.GetData(item) != null) {
						if (lg.isDebug())
							lg.i(lg.fromHere(), "AckRequestNextMuzzik",
									Data.GetMetaData().toString());
						CacheHelper.addMusicCache(
								this.getApplicationContext(), jsonObject
										.optString(cfg_key.KEY_KEY),
								jsonObject.toString());
						// Stores the item's JSON in the detail cache under its message id so it
						// can be read back by that id.
						ConfigHelper
								.WriteConfig(cfg_cache.cacheMuzzikDetail,
										this.getApplicationContext(), Data
												.GetValuefromKey(cfg_key.KEY_MSGID),
										item.toString());
						pos.add(Data.GetValuefromKey(cfg_key.KEY_MSGID));
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
					continue;
				}
			}
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	public void RequestNextMuzzik() {
		// Runs the GET off the main thread and asks for one muzzik of louzhu after msgid. msgid is
		// read when the thread runs, not when it is started. Only successful replies are posted to
		// message_queue; failures are dropped without notice.
		new Thread() {
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_UID,
						louzhu));
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_FROM,
						msgid));
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "1"));
				String uid = louzhu;
				Message msg = HttpHelper.Get(cfgUrl.umlist(uid),
						34, nameValuePairs);
				if (HttpHelper.IsSuccessRequest(msg)) {
					message_queue.sendMessage(msg);
				}
			}
		}.start();
	}

	public void RegisterBrocast() {
		// The base, player, image and push registrations come first. Six type/code pairs are then
		// appended to the parallel lists, which the loop registers index by index, so both lists
		// must stay the same length and order. Codes 8211, 8215 and 12302 reach PublicMessage, and
		// the others fall to the base class.
		super.registerBrocast();
		this.AddPlayerBrocast();
		this.addImageBrocast();
		this.addPushMuzzikBrocast();

		brocast_types.add(cfg_Brocast.BROCAST_MOVED_SUCCESS);
		brocats_codes.add(Integer.valueOf(8234));

		brocast_types.add(cfg_Brocast.BROCAST_UN_MOVED_SUCCESS);
		brocats_codes.add(Integer.valueOf(8235));

		brocast_types.add(cfg_Brocast.BROCAST_REPLY_WITH_FILE);
		brocats_codes.add(Integer.valueOf(8215));

		brocast_types.add(cfg_Brocast.BROCAST_REPLY_SUCCESS);
		brocats_codes.add(Integer.valueOf(8211));

		brocast_types.add(cfg_Brocast.BROCAST_COMMENT);
		brocats_codes.add(Integer.valueOf(8245));

		brocast_types.add(cfg_Brocast.BROCAST_UPDATE_FIRST_POST);
		brocats_codes.add(Integer.valueOf(12302));

		int len = this.brocast_types.size();
		for (int i = 0; i < len; i++) {
			this.receivers.add(super.registerBrocast(message_queue,
					brocast_types.get(i), brocats_codes.get(i).intValue()));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page session under Tag; onResume opens a matching one.
		MobclickAgent.onPageEnd(Tag);
		MobclickAgent.onPause(this.getApplicationContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Tag);
		MobclickAgent.onResume(this.getApplicationContext());
		Analyser.submitEventToUmeng(this.getApplicationContext(), Tag, "");
	}

	private void ReMuzzik(String mid) {
		try {
			int len = mViewList.size();
			for (int i = 0; i < len; i++) {
				Detail child = mViewList.get(i);
				// Updates only the first pooled page showing mid, after the base class has handled
				// the re-muzzik itself.
				if (child != null && child.msgid.equals(mid)) {
					child.ReMuzzik();
					break;
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that is not OK is only logged; no request is sent.
		if (RESULT_OK != resultCode) {
			if (lg.isDebug())
				lg.e(lg.fromHere(), "resultCode != RESULT_OK",
						"requestCode = " + requestCode + " resultCode = "
								+ resultCode);
		} else {
			// 21: choice between deleting and hiding a muzzik
			if (21 == requestCode) {
				// Result 16 leads to the AlertDelete confirmation under request code 16, and any
				// other result leads to AlertHide under code 17. The checks below do not match
				// code 21.
				int result = 0;
				try {
					if (data.hasExtra("result")) {
						result = data.getIntExtra("result", 0);
					}
					String muzzikid = data.getStringExtra(cfg_key.KEY_MSGID);
					if (16 == result) {
						Intent intent = new Intent();
						intent.putExtra(cfg_key.KEY_MSGID, muzzikid);
						intent.setClass(TwDetails.this, AlertDelete.class);
						startActivityForResult(intent,
								16);
					} else {
						Intent intent = new Intent();
						intent.putExtra(cfg_key.KEY_MSGID, muzzikid);
						intent.setClass(TwDetails.this, AlertHide.class);
						startActivityForResult(intent, 17);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				if (16 == requestCode) {
					if (data.hasExtra("result")) {
						int result = data.getIntExtra("result", 0);
						if (lg.isDebug())
							lg.i(lg.fromHere(), "result",
									"result = " + result);
						// Only a confirmed delete (result 16) that carries an id sends the delete
						// request.
						if (16 == result
								&& data.hasExtra(cfg_key.KEY_MSGID)) {
							String muzzikid = data
									.getStringExtra(cfg_key.KEY_MSGID);
							if (lg.isDebug())
								lg.i(lg.fromHere(), "msgid",
										"msgid = " + muzzikid);
							TwHelper.RequestDeleteTw(message_queue, muzzikid);
						}
					}
				}
			} catch (Exception e) {
				if (lg.isDebug())
					e.printStackTrace();
			}

			if (17 == requestCode) {
				try {
					if (data.hasExtra("result")) {
						int result = data.getIntExtra("result", 0);
						if (lg.isDebug())
							lg.i(lg.fromHere(), "result",
									"result = " + result);
						if (17 == result
								&& data.hasExtra(cfg_key.KEY_MSGID)) {
							String rpmid = data
									.getStringExtra(cfg_key.KEY_MSGID);
							if (lg.isDebug())
								lg.i(lg.fromHere(), "msgid",
										"msgid = " + rpmid);
							// Deletes the returned reply id under the current anchor msgid as the
							// parent muzzik.
							TwHelper.RequestDeleteReply(message_queue, msgid,
									rpmid);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// 1108: result of the re-muzzik confirmation
					if (1108 == requestCode) {
						if (data.hasExtra("result")) {
							int result = data.getIntExtra("result", 0);
							if (lg.isDebug())
								lg.i(lg.fromHere(), "result",
										"result = " + result);
							// Result 23 confirms the re-muzzik, handled first by the base class
							// and then by the matching page.
							if (23 == result) {
								super.TryToReMuzzik(share_msgid);
								ReMuzzik(share_msgid);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
