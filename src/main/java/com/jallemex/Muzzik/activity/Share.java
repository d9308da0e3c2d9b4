/*
 * Shows one post, found by the msgid extra, with its author header and music card, and offers four
 * share targets. The post data is a map from TwDetailPool that every other method reads. onCreate
 * builds the SDK handles, picks a layout, then calls initPannel, assignment and initmessageQueue
 * in that order. A button click gives a negative message code to AnimationHelper along with the
 * Handler, and handleMessage acts on that code. It opens WXEntryActivity for WeChat or moments,
 * sends Weibo a text link plus a snapshot of the post view, or opens the system share chooser. The
 * Weibo and chooser paths run only when hasreq and tmptoken are set, and onResume clears both.
 */
package com.jallemex.Muzzik.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.headViewHolder;
import com.jallemex.Muzzik.adapter.holders.MusicHolder;
import com.jallemex.Muzzik.view.MovedButton;
import com.jallemex.Muzzik.view.PlayButton;
import com.jallemex.Muzzik.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.TwDetailPool;
import model.UserInfoPool;
import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.ToastHelper;
import util.data.lg;
import util.ui.UIHelper;

public class Share extends BaseActivity {

	/** 当前页面对应的MusicItem信息 */
	HashMap<String, Object> Twinfo;
	/**
	 * The Weibo and QQ handles are created in onCreate only when msgid is non-empty, and the Weibo
	 * API is registered before any use.
	 */
	IWeiboShareAPI weiboAPI;
	QQAuth qqAuth;
	Tencent tencent;
	QQShare qqShare;
	Handler message_queue;

	RelativeLayout btn_moment, btn_wechat, btn_weibo, btn_share;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());

		// A missing or empty msgid ends the activity at once, and none of the SDK handles, layout,
		// holders or Handler below are created.
		msgid = getIntent().getExtras().getString(cfg_key.KEY_MSGID);
		if (DataHelper.IsEmpty(msgid)) {
			finish();
		} else {
			weiboAPI = WeiboShareSDK.createWeiboAPI(this, cfgVersion.WeiBoAppKey());
			weiboAPI.registerApp();

			qqAuth = QQAuth.createInstance(cfgVersion.QQappId(), this);
			qqShare = new QQShare(getApplicationContext(), qqAuth.getQQToken());

			// Later code casts this map's values directly, e.g. KEY_MUSICCOLOR to Integer and
			// KEY_PRIVATE to Boolean.
			Twinfo = TwDetailPool.getTwDetailInfo(msgid);

			// Posts carrying KEY_IMAGE get their own layout, and both layouts must contain every
			// id that initPannel and assignment look up and cast.
			if (Twinfo.containsKey(cfg_key.KEY_IMAGE)) {
				setContentView(R.layout.activity_share_has_image);
			} else {
				setContentView(R.layout.activity_share);
			}

			// initPannel must run before assignment, which uses the holders and buttons it finds.
			// The listeners read message_queue only when clicked, so the Handler can be built
			// last.
			initPannel();
			assignment();
			initmessageQueue();
		}

	}

	/**
	 * These are the message codes the click listeners post and handleMessage switches on.
	 */
	final int SHARE_TO_WECHAT = -1;
	final int SHARE_TO_MOMENT = -2;
	final int SHARE_TO_WEIBO = -3;
	final int SHARE_TO_MORE = -4;
	/**
	 * The Weibo and share-chooser paths need both hasreq true and a non-empty tmptoken, and
	 * onResume resets them to false and empty.
	 */
	private String tmptoken = "";
	boolean hasreq = false;

	private void initmessageQueue() {
		message_queue = new Handler() {
			public void handleMessage(Message msg) { // process incoming
				// messages here
				switch (msg.what) {
					// WeChat and moments differ only in the KEY_SHARE_FOR value given to
					// WXEntryActivity, which also receives msgid to locate the post.
					case SHARE_TO_WECHAT: {
						Intent intent = new Intent();
						intent.putExtra(cfg_key.KEY_MSGID, msgid);
						intent.putExtra(cfg_key.KEY_SHARE_FOR, cfg_key.KEY_SHARE_FOR_WECHAT);
						intent.setClass(getApplicationContext(), WXEntryActivity.class);
						startActivity(intent);
					}
						break;
					case SHARE_TO_MOMENT: {
						Intent intent = new Intent();
						intent.putExtra(cfg_key.KEY_MSGID, msgid);
						intent.putExtra(cfg_key.KEY_SHARE_FOR, cfg_key.KEY_SHARE_FOR_MOMENT);
						intent.setClass(getApplicationContext(), WXEntryActivity.class);
						startActivity(intent);
					}
						break;
					case SHARE_TO_WEIBO: {
						// If the Weibo app is not installed, a toast is posted through
						// BackgroundService's queue and nothing is shared.
						if (!weiboAPI.isWeiboAppInstalled()) {
							ToastHelper.SendToastMessage(BackgroundService.message_queue, "请安装微博客户端");
						} else {

							try {

								if (hasreq && !DataHelper.IsEmpty(tmptoken)) {
									RelativeLayout rl = (RelativeLayout) (findViewById(R.id.tw_context));
									// The tw_context layout is drawn into an ARGB_8888 bitmap of
									// its current size, so the shared image matches what is on
									// screen. A zero width or height makes createBitmap throw, and
									// the catch below absorbs that.
									Bitmap bmp = Bitmap.createBitmap(rl.getWidth(), rl.getHeight(), Bitmap.Config.ARGB_8888);
									rl.draw(new Canvas(bmp));

									WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息
									TextObject textObject = new TextObject();
									// The text is a fixed Chinese invitation followed by the web
									// link built from msgid and tmptoken.
									textObject.text = "一起来用Muzzik吧 " + cfgUrl.mdetailex4Web(msgid, tmptoken) + " ";
									weiboMessage.textObject = textObject;

									ImageObject imageObject = new ImageObject();
									BitmapDrawable d = new BitmapDrawable(bmp);
									imageObject.setImageObject(d.getBitmap());
									weiboMessage.imageObject = imageObject;

									/* 创建请求对象 */
									SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
									// The current time in milliseconds serves as the request's
									// transaction id.
									request.transaction = String.valueOf(System.currentTimeMillis());
									request.multiMessage = weiboMessage;

									weiboAPI.sendRequest(request);

								}

							} catch (Exception e) {
								// Any failure while building or sending the Weibo request is only
								// printed, and only in debug builds.
								if (lg.isDebug()) {
									e.printStackTrace();
								}
							}

						}
					}
						break;
					case SHARE_TO_MORE: {
						if (hasreq && !DataHelper.IsEmpty(tmptoken)) {
							MobclickAgent.onEvent(getApplicationContext(), "SHARE_TO_WEIBO", "SHARE_TO_WEIBO");
							// The chooser shares plain text: the post's KEY_MSG, a space and the
							// same web link. Request code 1102 is checked again in
							// onActivityResult.
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_MSG) + " " + cfgUrl.mdetailex4Web(msgid, tmptoken) + " ");
							startActivityForResult(Intent.createChooser(shareIntent, "分享Muzzik"), 1102);
						}
					}
						break;
					default:
						super.dispatchMessage(msg);
						break;
				}
			}
		};
		// Share declares its own message_queue field, which hides BaseActivity's, so the Handler
		// is also stored in the inherited field.
		super.message_queue = message_queue;
	}

	headViewHolder holder;

	MusicHolder holder2;

	String msgid;

	public void initPannel() {
		holder = new headViewHolder();
		holder2 = new MusicHolder();
		// The holders keep the view references, and each Init method also sets its holder as the
		// tag of the view passed in.
		InitHeaderBarView(findViewById(R.id.upper), holder);
		InitMusicItemView(findViewById(R.id.music_item), holder2);
		btn_moment = (RelativeLayout) findViewById(R.id.btn_moment);
		btn_wechat = (RelativeLayout) findViewById(R.id.btn_wechat);
		btn_weibo = (RelativeLayout) findViewById(R.id.btn_weibo);
		btn_share = (RelativeLayout) findViewById(R.id.btn_share);
		View title = findViewById(R.id.title);
		int title_share_res = R.drawable.title_share_zh;
		if (UserProfile.isChinese()) {

		}
		title.setBackgroundResource(title_share_res);

	}

	public void assignment() {
		AssignmentHeaderView(findViewById(R.id.upper), holder);

		// The button does not send the message itself. It hands the unsent message and the Handler
		// to AnimationHelper, then logs an analytics event.
		btn_wechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Message m = message_queue.obtainMessage();
				m.what = SHARE_TO_WECHAT;
				AnimationHelper.addAvatarAnimation(arg0, message_queue, m);
				MobclickAgent.onEvent(getApplicationContext(), "SHARE_TO_WECHAT", "SHARE_TO_WECHAT");
			}
		});

		btn_moment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Message m = message_queue.obtainMessage();
				m.what = SHARE_TO_MOMENT;
				AnimationHelper.addAvatarAnimation(arg0, message_queue, m);
				MobclickAgent.onEvent(getApplicationContext(), "SHARE_TO_MOMENT", "SHARE_TO_MOMENT");
			}
		});

		btn_weibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Message m = message_queue.obtainMessage();
				m.what = SHARE_TO_WEIBO;
				AnimationHelper.addAvatarAnimation(arg0, message_queue, m);
				MobclickAgent.onEvent(getApplicationContext(), "SHARE_TO_WEIBO", "SHARE_TO_WEIBO");
			}
		});

		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only this button checks msgid before building its message, and it logs the
				// analytics event either way.
				if (!DataHelper.IsEmpty(msgid)) {
					Message m = message_queue.obtainMessage();
					m.what = SHARE_TO_MORE;
					AnimationHelper.addAvatarAnimation(arg0, message_queue, m);
				}
				MobclickAgent.onEvent(getApplicationContext(), "SHARE_TO_MORE", "SHARE_TO_MORE");
			}
		});

		String artist = (String) Twinfo.get(cfg_key.KEY_MUSICARTIST);
		String name = (String) Twinfo.get(cfg_key.KEY_MUSICNAME);
		int idx = (Integer) Twinfo.get(cfg_key.KEY_MUSICCOLOR);
		MovedButton move = (MovedButton) findViewById(R.id.moved);
		PlayButton play = (PlayButton) findViewById(R.id.play);
		// KEY_MUSICCOLOR picks the card theme: 1 is pink, 2 is orange and any other value is blue.
		// The play button is set to no color in all three cases.
		switch (idx) {
			case 1:
				findViewById(R.id.music_item).setBackgroundResource(R.drawable.bg_mdetail_pink);
				move.setDetailPink();
				play.setNoColor();
				break;
			case 2:
				findViewById(R.id.music_item).setBackgroundResource(R.drawable.bg_mdetail_orange);
				move.setDetailOrange();
				play.setNoColor();
				break;
			default:
				findViewById(R.id.music_item).setBackgroundResource(R.drawable.bg_mdetail_blue);
				move.setDetailBlue();
				play.setNoColor();
				break;
		}

		// The moved and play buttons are put in their idle state before the name and artist are
		// drawn in white.
		move.SetIsNotMoved();
		play.Stop();

		UIHelper.AssignmentMusicItemBase(getApplicationContext(), (TextView) findViewById(R.id.music_name), (TextView) findViewById(R.id.music_artist), name, artist, cfg_Font.FontColor.WHITE, cfg_Font.FontColor.WHITE);
	}

	public void InitHeaderBarView(View convertView, headViewHolder holder) {
		holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
		holder.notice_img = (ImageView) convertView.findViewById(R.id.mdetail_notice_img);
		holder.is_private = (ImageView) convertView.findViewById(R.id.isprivate);
		holder.uid = (TextView) convertView.findViewById(R.id.uid);
		holder.uname = (TextView) convertView.findViewById(R.id.uname);
		holder.msg = (TextView) convertView.findViewById(R.id.msg);
		holder.time = (TextView) convertView.findViewById(R.id.time);
		holder.notice_img_area = (RelativeLayout) convertView.findViewById(R.id.notice_img_area);
		convertView.setTag(holder);
	}

	public void InitMusicItemView(View convertView, MusicHolder holder) {
		holder.musicname = (TextView) convertView.findViewById(R.id.music_name);
		holder.musicartist = (TextView) convertView.findViewById(R.id.music_artist);
		holder.move = (MovedButton) convertView.findViewById(R.id.moved);
		holder.play = (PlayButton) convertView.findViewById(R.id.play);
		holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
		convertView.setTag(holder);
	}

	public void AssignmentHeaderView(View convertView, headViewHolder holder) {

		String userid = (String) Twinfo.get(cfg_key.KEY_UID);
		String uname = UserInfoPool.getUserInfo(userid).getName();

		// The avatar is reloaded only when the view's tag is not already this user id. For
		// example, a null tag or a different uid triggers a load.
		if (!(holder.avatar.getTag() != null && holder.avatar.getTag().equals(userid))) {
			UIHelper.InitRoundImageViewWithOutWhiteRound(holder.avatar, userid, UserInfoPool.getUserInfo(userid).getAvatar());
		}

		// The remaining header fields are refreshed only when the holder last showed a different
		// msgid, and holder.msgid is updated first.
		if (!holder.msgid.equals(msgid)) {
			holder.msgid = msgid;
			String s = (String) Twinfo.get(cfg_key.KEY_MSG);
			String s_time = (String) Twinfo.get(cfg_key.KEY_TIME);

			// The private marker shows only when KEY_PRIVATE is present and true, so a missing key
			// or false hides it.
			holder.is_private.setVisibility((!Twinfo.containsKey(cfg_key.KEY_PRIVATE) || (Boolean) Twinfo.get(cfg_key.KEY_PRIVATE) == false) ? View.GONE : View.VISIBLE);

			// notice_img is null-checked because a layout may lack it. Its icon color follows the
			// same 1/2/other mapping as the music card.
			if (holder.notice_img != null && Twinfo.containsKey(cfg_key.KEY_IMAGE)) {
				int color_int = (Integer) Twinfo.get(cfg_key.KEY_MUSICCOLOR);
				holder.notice_img.setVisibility(View.VISIBLE);
				switch (color_int) {
					case 1:
						holder.notice_img.setImageResource(R.drawable.icon_timeline_img_pink);
						break;
					case 2:
						holder.notice_img.setImageResource(R.drawable.icon_timeline_img_orange);
						break;
					default:
						holder.notice_img.setImageResource(R.drawable.icon_timeline_img_blue);
						break;
				}
			}
		}
	}

	/**
	 * Results are only logged, and only in debug builds. Request code 1102 from the share chooser
	 * also logs the returned data when it is not null.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), "resultCode", "requestCode = " + requestCode + " resultCode = " + resultCode);
			}

			if (1102 == requestCode) {
				if (lg.isDebug() && data != null) {
					lg.i(lg.fromHere(), "resultCode", "requestCode = " + requestCode + " data = " + data.toString());
				}
			}
		} else {
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "resultCode != RESULT_OK", "requestCode = " + requestCode + " resultCode = " + resultCode);
				if (data != null) {
					lg.e(lg.fromHere(), "resultCode != RESULT_OK", "requestCode = " + requestCode + " data = " + data.toString());
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), Tag, "onResume()");
		}
		// Until hasreq and tmptoken are set again, SHARE_TO_WEIBO and SHARE_TO_MORE messages do
		// nothing.
		tmptoken = "";
		hasreq = false;
		MobclickAgent.onPageStart(Tag);
		MobclickAgent.onResume(getApplicationContext());
		MobclickAgent.onEvent(getApplicationContext(), Tag, Tag + ".onResume");
	}
}
