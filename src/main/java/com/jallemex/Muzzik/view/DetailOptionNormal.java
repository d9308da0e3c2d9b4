/*
 * Shows a row of counts and icons for one message's detail view, and turns taps into page-switch
 * messages plus analytics events. The constructor inflates the layout, then initPannel finds the
 * child views and Assignment attaches the listeners. setData(HashMap, boolean) must run before the
 * update*State and goto* methods, because it stores msgid, which they use to read the detail pool
 * and to fill page-switch params. register supplies the Handler and analytics tag. The remuzzik
 * state and its icon are shared between the data setters and the remuzzik tap listener.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.MyDeleteReMuzzikAcitionRecord;
import model.MyReMuzzikAcitionRecord;
import model.TwDetailPool;

import profile.UserProfile;

import util.DataHelper;
import util.net.Analyser;
import util.ui.UIHelper;

public class DetailOptionNormal extends LinearLayout {
	/**
	 * Receives the page-switch messages; it is null until register is called, and gotoListBase
	 * sends nothing while it is null.
	 */
	Handler message_queue;
	Context mContext;
	ImageView divline_head;
	ImageView divline_bottom;
	IconButton Comment;
	IconButton ReMuzzik;
	IconButton Share;
	RelativeLayout btn_comment;
	RelativeLayout btn_remuzzik;
	RelativeLayout btn_share;
	RelativeLayout btn_like;
	OnClickListener btn_comment_clickListenr;
	OnClickListener btn_remuzzik_clickListenr;
	OnClickListener btn_share_clickListenr;
	OnClickListener btn_like_clickListenr;
	OnClickListener Comment_clickListenr;
	OnClickListener ReMuzzik_clickListenr;
	OnClickListener Share_clickListenr;
	/**
	 * Key of the shown message, set by setData and read by every pool lookup and page-switch
	 * message.
	 */
	String msgid;
	String tag;
	int Color;
	/**
	 * Drawable used when the message is remuzziked, picked from the music colour in setData; it
	 * stays 0 until then.
	 */
	int resMuzziked;
	/**
	 * Read by the remuzzik tap listener at click time to choose between remuzzik and un-remuzzik.
	 */
	boolean isRemuzzik = false;
	boolean hasComment = false;
	int reMuzzikSum = 0;
	int shareSum = 0;
	int likeSum = 0;
	int commentSum = 0;
	boolean isLike = false;

	public DetailOptionNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The layout must be inflated into this view before initPannel, or its findViewById calls
		// find nothing.
		LayoutInflater.from(context).inflate(R.layout.detail_option_normal,
				this);
		initPannel();
	}

	public DetailOptionNormal(Context context) {
		this(context, null);
	}

	public void showHeaderDivLine() {
		divline_head.setVisibility(View.VISIBLE);
	}

	public void hideHeaderDivLine() {
		divline_head.setVisibility(View.GONE);
	}

	/**
	 * Sets the default icons and then calls Assignment, which attaches listeners to the fields
	 * resolved here, so this order must be kept.
	 */
	public void initPannel() {
		divline_head = (ImageView) findViewById(R.id.div_line1);
		divline_bottom = (ImageView) findViewById(R.id.div_line2);
		btn_remuzzik = (RelativeLayout) findViewById(R.id.option_muzzik_remuzzik);
		btn_share = (RelativeLayout) findViewById(R.id.option_muzzik_share);
		btn_comment = (RelativeLayout) findViewById(R.id.option_muzzik_comment);
		btn_like = (RelativeLayout) findViewById(R.id.option_muzzik_like);
		ReMuzzik = (IconButton) findViewById(R.id.remuzzik);
		Share = (IconButton) findViewById(R.id.share);
		Comment = (IconButton) findViewById(R.id.comment);
		ReMuzzik.setIcon(R.drawable.icon_detail_un_remuzzik);
		Share.setIcon(R.drawable.icon_detail_share);
		Comment.setIcon(R.drawable.icon_detail_uncomment);
		Assignment();
	}

	public void register(Handler msgQ, String tag_) {
		message_queue = msgQ;
		tag = tag_;

	}

	/**
	 * Re-reads the comment count from the pool under msgid; the value must be present as an
	 * Integer because it is unboxed to int.
	 */
	public void updateCommentState() {
		HashMap<String, Object> tw_info = TwDetailPool
				.getTwDetailInfo(msgid);
		commentSum = (Integer) tw_info.get(cfg_key.KEY_CMTSUM);
		setData(R.id.option_muzzik_comment_sum, commentSum);
	}

	/**
	 * Stores the four counts and redraws each label. Note the parameter order (remuzzik, share,
	 * comment, like), which setData must match.
	 */
	public void InitData(int remuzzik_sum, int share_sum, int comment_sum,
			int like_sum) {
		this.reMuzzikSum = remuzzik_sum;
		this.shareSum = share_sum;
		this.likeSum = like_sum;
		this.commentSum = comment_sum;
		setData(R.id.option_muzzik_remuzzik_sum, remuzzik_sum);
		setData(R.id.option_muzzik_share_sum, shareSum);
		setData(R.id.option_muzzik_comment_sum, commentSum);
		setData(R.id.option_muzzik_like_sum, likeSum);

	}

	/**
	 * The like count is stored under KEY_MOVEDSUM in the pool.
	 */
	public void updateLikeState() {
		HashMap<String, Object> tw_info = TwDetailPool
				.getTwDetailInfo(msgid);
		likeSum = (Integer) tw_info.get(cfg_key.KEY_MOVEDSUM);
		setData(R.id.option_muzzik_like_sum, likeSum);
	}

	public void updateReMuzzikState() {
		HashMap<String, Object> tw_info = TwDetailPool
				.getTwDetailInfo(msgid);
		reMuzzikSum = (Integer) tw_info.get(cfg_key.KEY_RE_MUZZIK_SUM);
		setData(R.id.option_muzzik_remuzzik_sum, reMuzzikSum);
		// Unlike setData, this ORs with the current flag instead of the data's repost flag, so a
		// true state stays true unless the delete record clears it. This runs whether or not the
		// user is logged in.
		isRemuzzik = MyReMuzzikAcitionRecord.isTwReMuzzik(msgid)
				|| isRemuzzik;
		// a locally recorded un-remuzzik overrides every other state
		if (MyDeleteReMuzzikAcitionRecord.isDeleteTwReMuzzik(msgid)) {
			isRemuzzik = false;
		}
		if (isRemuzzik) {
			isReMuzziked();
		} else {
			isNotReMuzziked();
		}
	}

	public void updateShareState() {
		HashMap<String, Object> tw_info = TwDetailPool
				.getTwDetailInfo(msgid);
		shareSum = (Integer) tw_info.get(cfg_key.KEY_SHARE_SUM);
		setData(R.id.option_muzzik_share_sum, shareSum);
	}

	/**
	 * Copies the counts, the colour and the remuzzik state from one message's map; each count and
	 * the colour must be present as Integers.
	 */
	public void setData(HashMap<String, Object> data, boolean isFling) {
		msgid = (String) data.get(cfg_key.KEY_MSGID);
		InitData((Integer) data.get(cfg_key.KEY_RE_MUZZIK_SUM), (Integer) data
				.get(cfg_key.KEY_SHARE_SUM), (Integer) data.get(cfg_key.KEY_CMTSUM),
				(Integer) data.get(cfg_key.KEY_MOVEDSUM));
		Color = (Integer) data.get(cfg_key.KEY_MUSICCOLOR);
		// Colour 1 gives pink and 2 gives orange; any other value, for example 0 or 7, gives blue.
		switch (Color) {
		case 1:
			resMuzziked = R.drawable.icon_timeline_remuzzik_pink;
			break;
		case 2:
			resMuzziked = R.drawable.icon_timeline_remuzzik_orange;
			break;
		default:
			resMuzziked = R.drawable.icon_timeline_remuzzik_blue;
			break;
		}
		// When logged out, isRemuzzik and the icon keep their earlier values. For example, with
		// colour 2, repost false and no local records, the icon is the un-remuzzik one, but the
		// orange icon is ready if a later update sets the state.
		if (UserProfile.isLogin()) {
			isRemuzzik = MyReMuzzikAcitionRecord.isTwReMuzzik(msgid)
					|| (Boolean) data.get(cfg_key.KEY_IS_REPOST);
			if (MyDeleteReMuzzikAcitionRecord.isDeleteTwReMuzzik(msgid)) {
				isRemuzzik = false;
			}
			if (isRemuzzik) {
				isReMuzziked();
			} else {
				isNotReMuzziked();
			}
		}
	}

	/**
	 * Builds the label for one count view: for a value of 5 the text is the label, the suffix
	 * character, a space and "5"; a value of 0 or below gives the label and the suffix only. An
	 * unknown resId gives an empty label before the suffix.
	 */
	public void setData(int resId, int value) {
		String head = "";
		switch (resId) {
		case R.id.option_muzzik_like_sum:
			head = "喜欢";
			break;
		case R.id.option_muzzik_remuzzik_sum:
			head = "转发";
			break;
		case R.id.option_muzzik_share_sum:
			head = "分享";
			break;
		case R.id.option_muzzik_comment_sum:
			head = "评论";
			break;
		default:
			break;
		}

		if (value>0) {
			head = head+"数"+" "+value;
		}else {
			head = head+"数";
		}
		// Draws the text at size 10 in the shared option-sum colour.
		UIHelper.InitTextView(mContext, (TextView) findViewById(resId), 0,
				10.0F, cfg_Font.FontColor.Twlist.FONY_COLOR_TWLIST_OPTION_SUM, head);
	}

	public void isReMuzziked() {
		ReMuzzik.setIcon(resMuzziked);
	}

	public void isNotReMuzziked() {
		ReMuzzik.setIcon(R.drawable.icon_detail_un_remuzzik);
	}

	public void hasCommented() {

	}

	/**
	 * Sends a page switch for the given page code, carrying msgid as its only param.
	 */
	public void gotoListBase(int PAGW_CODE) {
		if (message_queue != null) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put(cfg_key.KEY_MSGID, msgid);
			message_queue.sendMessage(DataHelper.getPageSwitchMsg(null,
					PAGW_CODE, params));
		}
	}

	public void gotoReMuzziklist() {
		// Each goto* method sends its page switch first and then the analytics event, which is
		// sent even when no handler is registered.
		gotoListBase(66);
		SubmitBase(cfg_key.UserAction.KEY_UA_TO_RETWIT_LIST);
	}

	public void gotoSharelist() {
		gotoListBase(67);
		SubmitBase(cfg_key.UserAction.KEY_UA_TO_SHARE_LIST);
	}

	public void gotoCommentlist() {
		gotoListBase(34884);
		SubmitBase(cfg_key.UserAction.KEY_UA_TO_COMMENT_LIST);
	}

	public void gotoLikelist() {
		gotoListBase(69);
		SubmitBase(cfg_key.UserAction.KEY_UA_TO_LIKE_LIST);
	}

	public void gotoShareMuzzik() {
		gotoListBase(37);
		SubmitBase(cfg_key.UserAction.KEY_UA_SHARE);
	}

	public void gotoComment() {
		gotoListBase(83);
		SubmitBase(cfg_key.UserAction.KEY_UA_COMMENT);
	}

	public void gotoReMuzzik() {
		gotoListBase(70);
		SubmitBase(cfg_key.UserAction.KEY_UA_RETWIT);
	}

	public void gotoDeleteReMuzzik() {
		gotoListBase(96);
		SubmitBase(cfg_key.UserAction.KEY_UA_UN_RETWIT);
	}

	public void SubmitBase(String label) {
		Analyser.submitUserActionToUmeng(mContext, tag, label);
	}

	public void Assignment() {
		btn_remuzzik_clickListenr = new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoReMuzziklist();
			}
		};
		btn_remuzzik.setOnClickListener(btn_remuzzik_clickListenr);
		btn_share_clickListenr = new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoSharelist();
			}
		};
		btn_share.setOnClickListener(btn_share_clickListenr);
		btn_comment_clickListenr = new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoCommentlist();
			}
		};
		btn_comment.setOnClickListener(btn_comment_clickListenr);
		btn_like_clickListenr = new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoLikelist();
			}
		};
		btn_like.setOnClickListener(btn_like_clickListenr);
		Share_clickListenr = new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoShareMuzzik();
			}
		};
		Share.setOnClickListener(Share_clickListenr);
		Comment_clickListenr = new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoComment();
			}
		};
		Comment.setOnClickListener(Comment_clickListenr);
		// Because isRemuzzik is read at tap time, a tap acts on whatever state the last setData or
		// updateReMuzzikState left.
		ReMuzzik_clickListenr = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isRemuzzik) {
					gotoReMuzzik();
				} else {
					gotoDeleteReMuzzik();
				}
			}
		};
		ReMuzzik.setOnClickListener(ReMuzzik_clickListenr);
	}

	/**
	 * Clears only this object's listener fields; the views still hold the listeners passed to
	 * setOnClickListener.
	 */
	public void recycle() {
		btn_remuzzik_clickListenr = null;
		btn_share_clickListenr = null;
		btn_comment_clickListenr = null;
		btn_like_clickListenr = null;
		Share_clickListenr = null;
		Comment_clickListenr = null;
		ReMuzzik_clickListenr = null;

	}

}
