/*
 * A timeline card view that inflates its own layout, fills it from one message's data map, and
 * passes taps to a page Handler set through register. The constructor and initPannel look up the
 * child views once; register then supplies the Handler and page tag; setData binds each item, and
 * updateAvatar or forceUpdateAvatar redraw the avatar later, once the user's info is pooled.
 * setData stores color_int, mark_msgid, wait_avatar_uid and the music name and artist, which the
 * click handlers and color helpers read afterwards. setData reads tag, so register must run before
 * it.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.PushMuzzikSuccessPool;
import model.UserInfoPool;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.ImgHelper;
import util.ui.UIHelper;

public class NormalContextItemFade extends RelativeLayout {
	LinearLayout avatars;
	RelativeLayout cancel;
	TextView rmdtitle;
	Context mContext;
	/**
	 * Color code from KEY_MUSICCOLOR: 1 gives pink and 2 gives orange. Any other value falls to
	 * the blue default in assignmentLine, setRecommandInfo and updateProgress.
	 */
	int color_int;
	/**
	 * Null until register is called; while null, taps on the cancel area and the recommend area do
	 * nothing.
	 */
	Handler message_queue;
	/**
	 * Id of the bound message, set near the end of setData; the cancel tap sends it as msg.obj and
	 * deletes its push record.
	 */
	public String mark_msgid = "";
	String tag;

	// layout 中的 变量声明
	public TimelineAvatarView avatar;
	public ImageView is_private;
	public RelativeLayout div_line;
	public TextView tv_time;
	public TextView tv_uname;
	public ImageView mark_reMuzzik;
	public ImageView icon_timeline_time;
	public TextView tv_reMuzziker;
	public TextView tv_msg;
	/**
	 * Set to the uid only if that user was already in UserInfoPool when setData ran, otherwise
	 * left empty. While empty, updateAvatar, forceUpdateAvatar and the avatar tap all do nothing.
	 */
	public String wait_avatar_uid = "";// 用户头像获取成功的等待id
	String musicname;
	String musicartist;
	public String upload_file_hash = "";// 本地上传的tmpmuzzik的hash值

	RelativeLayout title_area;
	TextView title;

	public NormalContextItemFade(Context context) {
		this(context, null);
	}

	public NormalContextItemFade(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as root attaches the children directly, so the findViewById calls
		// below search this view.
		LayoutInflater.from(context).inflate(R.layout.xtwlist_item_fade, this);
		mContext = context;
		rmdtitle = (TextView) findViewById(R.id.recommand_area_title);
		avatars = (LinearLayout) findViewById(R.id.recommand_area_avatar_area);
		cancel = (RelativeLayout) findViewById(R.id.recommand_area_cancel_btn_area);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (message_queue != null) {
					Message msg = new Message();
					// The message carries code 8298 and the current msgid and is handed, with the
					// Handler, to the animation helper. The push record is deleted at once,
					// without waiting for the animation.
					msg.what = 8298;
					msg.obj = mark_msgid;
					AnimationHelper.addAvatarAnimation(v.findViewById(R.id.recommand_area_cancel_btn), message_queue, msg);
					PushMuzzikSuccessPool.deletePushSuccessRecord(mark_msgid);
				}
			}
		});
		this.findViewById(R.id.recommand_area).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckSamePosters();
			}
		});
		// Must run here, because setData and the avatar methods use the fields it fills.
		initPannel();
	}

	public void initPannel() {
		avatar = (TimelineAvatarView) findViewById(R.id.avatar);
		is_private = (ImageView) findViewById(R.id.isprivate);
		tv_time = (TextView) findViewById(R.id.time);
		tv_uname = (TextView) findViewById(R.id.uname);
		tv_msg = (TextView) findViewById(R.id.msg);
		div_line = (RelativeLayout) findViewById(R.id.time_line_msg_music_div_line);
		mark_reMuzzik = (ImageView) findViewById(R.id.mark_reMuzzik);
		icon_timeline_time = (ImageView) findViewById(R.id.time_icon);
		tv_reMuzziker = (TextView) findViewById(R.id.reMuzziker);
		// Hidden by default; setData shows it only for private items.
		is_private.setVisibility(View.GONE);

		// 设置字体
		UIHelper.InitTextView(mContext, tv_uname, 2, 15, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME, "");
		UIHelper.InitTextView(mContext, tv_time, 3, 8.5f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME, "");
		UIHelper.InitTextView(mContext, tv_msg, 3, 15, "");
		tv_msg.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);

		title_area = (RelativeLayout) findViewById(R.id.title_area);
		title = (TextView) findViewById(R.id.title);
		UIHelper.InitTextView(mContext, title, 2, 13, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME, "");
		UIHelper.InitTextView(mContext, rmdtitle, 3, 10, "");
	}

	public void register(Handler msgQ, String tag) {
		message_queue = msgQ;
		this.tag = tag;
	}

	// 更新头像显示
	public void updateAvatar() {
		// 如果找不到用户信息，则说明暂未下载下来，等待下载成功
		if (!DataHelper.IsEmpty(wait_avatar_uid) && UserInfoPool.isContainUser(wait_avatar_uid)) {
			// 获取头像，并判断是否要下载头像
			int load_state = avatar.setAvatar(wait_avatar_uid, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
			// A state of 0 plays the fade-in. A state of -1 asks the page (code 8196) to load the
			// avatar, but only when the background service has no queue. Any other state does
			// nothing.
			if (load_state == 0) {
				AnimationHelper.addImageShowOutAnimation(avatar);
			} else if (load_state == -1 && BackgroundService.message_queue == null && message_queue != null) {
				// 后台服务的消息队列不存在时，通知页面处理头像加载
				message_queue.sendEmptyMessage(8196);
			}
		}
	}

	public void forceUpdateAvatar() {
		// 如果找不到用户信息，则说明暂未下载下来，等待下载成功
		if (!DataHelper.IsEmpty(wait_avatar_uid) && UserInfoPool.isContainUser(wait_avatar_uid)) {
			// 获取头像，并判断是否要下载头像
			boolean load_success = avatar.forceSetAvatar(wait_avatar_uid, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
			// Unlike updateAvatar, a failed load here never falls back to asking the page Handler.
			if (load_success) {
				AnimationHelper.addImageShowOutAnimation(avatar);
			}
		}
	}

	/**
	 * Sets the colors for the normal, uploaded state: the divider gets a plain color and the title
	 * area gets a matching drawable.
	 */
	private void assignmentLine() {
		switch (color_int) {
		case 1:
			div_line.setBackgroundColor(getResources().getColor(R.color.bg_div_timeline_msg_pink));
			title_area.setBackgroundResource(R.drawable.bg_muzzik_title_pink);
			break;
		case 2:
			div_line.setBackgroundColor(getResources().getColor(R.color.bg_div_timeline_msg_orange));
			title_area.setBackgroundResource(R.drawable.bg_muzzik_title_orange);
			break;
		default:;
			div_line.setBackgroundColor(getResources().getColor(R.color.bg_div_timeline_msg_blue));
			title_area.setBackgroundResource(R.drawable.bg_muzzik_title_blue);
			break;
		}
	}

	// 查看 相同背景的Muzzik
	public void CheckSamePosters() {
		// 友盟统计
		Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.KEY_TITLE_SAME_POSTER);
		if (message_queue != null) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put(cfg_key.KEY_MUSICNAME, musicname);
			params.put(cfg_key.KEY_MUSICARTIST, musicartist);
			// The page-switch message (code 85) carries the music name and artist stored by
			// setData and is sent after a 1000 ms delay.
			message_queue.sendMessageDelayed(DataHelper.getPageSwitchMsg(message_queue, 85, params), 1000);
		}
	}

	public void setData(HashMap<String, Object> data, boolean isFling) {
		// 设置头像
		String uid = (String) data.get(cfg_key.KEY_UID);
		String msgid = (String) data.get(cfg_key.KEY_MSGID);
		// Cleared first so that, when this view is bound again, a previous item's uid cannot
		// survive if the new user is not pooled.
		wait_avatar_uid = "";
		if (UserInfoPool.isContainUser(uid))
			wait_avatar_uid = uid;
		avatar.setAvatar(uid, UserInfoPool.getUserInfo(uid).getAvatar());
		upload_file_hash = (String) data.get(cfg_key.KEY_MUSICHASH);

		// 设置背景色
		color_int = (Integer) data.get(cfg_key.KEY_MUSICCOLOR);
		// 设置标题
		if (data.containsKey(cfg_key.KEY_TITLE)) {
			title_area.setVisibility(VISIBLE);
			title.setText((String) data.get(cfg_key.KEY_TITLE));
		} else {
			title_area.setVisibility(GONE);
		}

		// 如果是上传的卡片，且没有完成，则不要设置背景色，而设置进度条为背景色
		if (data.containsKey(cfg_key.KEY_PROGRESS)) {
			int uploadProgress = (Integer) data.get(cfg_key.KEY_PROGRESS);
			if (100 == uploadProgress) {
				assignmentLine();
			} else {
				updateProgress(uploadProgress);
			}
		} else {
			assignmentLine();
		}

		// 获取文本信息
		String msg = (String) data.get(cfg_key.KEY_MSG);

		// 获取昵称信息
		String username = UserInfoPool.getUserInfo(uid).getName();

		// 获取发送时间
		String time = (String) data.get(cfg_key.KEY_TIME);

		// Shown only when the key is present and maps to true; a missing key hides the icon.
		is_private.setVisibility((data.containsKey(cfg_key.KEY_PRIVATE) && ((Boolean) data.get(cfg_key.KEY_PRIVATE)).booleanValue()) ? View.VISIBLE : View.GONE);

		boolean needAvatarClick = true; // 缓存中的卡片，不需要头像点击

		String type = (String) data.get(cfg_key.KEY_DATATYPE);
		// KEY_DATATYPE must be non-null. Cached cards show "Now" (or its Chinese form) instead of
		// their time, and get no avatar listener here.
		if (type.equals(cfg_key.KEY_DATATYPE_CACHE)) {
			if (UserProfile.isChinese()) {
				time = "刚刚";
			} else {
				time = "Now";
			}
			needAvatarClick = false;
		}

		if (needAvatarClick) {
			avatar.setOnClickListener(new WrapperClickListener(new ClickCallback() {

				@Override
				public void onClick() {

					// 友盟统计
					Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);

					// Reads wait_avatar_uid when the tap happens, not when the listener is made,
					// so it follows the latest binding. It sends a page switch with code 22 and
					// the user's id, name and avatar.
					if (UserInfoPool.isContainUser(wait_avatar_uid)) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put(cfg_key.KEY_UID, wait_avatar_uid);
						params.put(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(wait_avatar_uid).getName());
						params.put(cfg_key.KEY_UIMG, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
						AnimationHelper.addAvatarAnimation(avatar, message_queue,
								DataHelper.getPageSwitchMsg(message_queue, 22, params));
					}

				}

				@Override
				public void onClick(View view) {
				}
			}));
		}

		tv_uname.setText(username);
		tv_time.setText(time);
		//发现页面关不显示时间
		if(tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE)){
			tv_time.setText("");
			icon_timeline_time.setVisibility(View.GONE);
		} 

		// 获取自定义主题的标签
		if (data.containsKey(cfg_key.KEY_TOPIC_LST)) {
			UIHelper.AssignmentTwContextMessageHasTopics(mContext, message_queue, tv_msg, msg, (String) data.get(cfg_key.KEY_TOPIC_LST), true, tag);
		} else {
			UIHelper.AssignmentTwContextMessage(mContext, message_queue, tv_msg, msg, true, tag);
		}

		mark_msgid = msgid;

		// Scrolls the message view back to the top, because a reused view may keep the previous
		// item's scroll offset.
		tv_msg.scrollTo(0, 0);// 恢复msg的滚动设置
		// 设置背景的音乐名称和作者
		musicname = (String) data.get(cfg_key.KEY_MUSICNAME);
		musicartist = (String) data.get(cfg_key.KEY_MUSICARTIST);

		// 清空還沒效果的標記
		mark_reMuzzik.setVisibility(View.GONE);
		tv_reMuzziker.setVisibility(View.GONE);

		// 设置横幅横幅
		setRecommandInfo();
	}

	// 根据颜色设置分隔线背景
	public void setRecommandInfo() {
		try {
			// Uses div_line, a different view from the time_line_msg_music_div_line stored in the
			// div_line field. Any exception is caught and printed only in debug builds.
			switch (color_int) {
			case 1:
				findViewById(R.id.div_line).setBackgroundResource(R.drawable.bg_timeline_pink);
				break;
			case 2:
				findViewById(R.id.div_line).setBackgroundResource(R.drawable.bg_timeline_orange);
				break;
			default:
				findViewById(R.id.div_line).setBackgroundResource(R.drawable.bg_timeline_blue);
				break;
			}
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	// 更新进度
	public void updateProgress(int progress) {
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), lg._FUNC_(), "progress = " + progress);
		}
		// The bar spans the screen width minus 45 dp and is 1.5 dp high. For example, a 1080 px
		// wide screen at density 3 gives 1080 − 135 = 945 px.
		int w = cfg_Device.getWidth(mContext) - DataHelper.dip2px(mContext, 45);
		int h = DataHelper.dip2px(mContext, 1.5f);

		Drawable d;
		switch (color_int) {
		case 1:
			d = ImgHelper.makePinkProgress(w, h, progress);
			break;
		case 2:
			d = ImgHelper.makeOrangeProgress(w, h, progress);
			break;
		default:
			d = ImgHelper.makeBlueProgress(w, h, progress);
			break;
		}
		// A null drawable leaves the divider's current background unchanged.
		if (d != null) {
			div_line.setBackgroundDrawable(d);
		}
	}

}
